package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.DatabaseManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Monitoring windows opened as the sensor gauge and the menu open them, against the device stand-in
 * (see StandInDevices).
 */
public class SensorMonitoringPanelTest {

    @After
    public void closeHuds() throws Exception {
        StandInDevices.closeDialogs();
    }

    /** Before the program starts: thresholds an earlier session stored for the stand-in's sensor. */
    @BeforeClass
    public static void storeThresholdsOfAnEarlierSession() throws Exception {
        DatabaseManager.getInstance();
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + ConfigurationManager.getConfigPath() + "supernova.db");
                PreparedStatement insert = db.prepareStatement("INSERT INTO tbl_monitoredsensor (sensor, max, min) VALUES(?,?,?)")) {
            insert.setString(1, "7FF0:00000001:0"); // stubs/device/DeviceStandIn.java's RDM device, sensor 0
            insert.setInt(2, 400);
            insert.setInt(3, 10);
            insert.executeUpdate();
        }
    }

    /**
     * The thresholds an earlier session stored are monitored again once the sensor is found.
     * Thresholds are typed in the sensor's unit (the stand-in's temperature counts tenths of a
     * degree: 35.5 is raw 355) and reach DeviceController as {max, min}; the monitoring list then
     * stops monitoring the row.
     */
    @Test
    public void thresholdTypedInThePanelIsMonitoredUntilRemoved() throws Exception {
        final DeviceSensor sensor = StandInDevices.rdmDevice().getSensors().get(0);
        assertArrayEquals(new int[]{400, 10}, DeviceController.getInstance().getSensorMonitoringThresholds(sensor));
        StandInDevices.onEdt(() -> {
            new SensorMonitoringHud(sensor);
            StandInDevices.named(JTextField.class, "maxTextField").setText("35.5");
            StandInDevices.named(JTextField.class, "minTextField").setText("2");
            StandInDevices.named(JButton.class, "saveButton").doClick();
            return null;
        });
        assertArrayEquals(new int[]{355, 20}, DeviceController.getInstance().getSensorMonitoringThresholds(sensor));
        // The sensor's own poll checks them at once.
        assertTrue(sensor.isMonitored());
        assertEquals(355, sensor.getMaximumThreshold());
        assertEquals(20, sensor.getMinimumThreshold());

        StandInDevices.onEdt(() -> {
            new SensorMonitoringHud();
            JTable rows = StandInDevices.named(JTable.class, "monitoredTable");
            assertEquals(1, rows.getRowCount());
            rows.setRowSelectionInterval(0, 0);
            StandInDevices.named(JButton.class, "removeButton").doClick();
            assertEquals(0, rows.getRowCount());
            return null;
        });
        assertFalse(DeviceController.getInstance().isSensorMonitored(sensor));
        assertFalse(sensor.isMonitored());
    }
}

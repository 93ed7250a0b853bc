package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businesslogic.DeviceController;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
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

    /**
     * Thresholds are typed in the sensor's unit (the stand-in's temperature counts tenths of a
     * degree: 35.5 is raw 355) and reach DeviceController as {max, min}; the monitoring list then
     * stops monitoring the row.
     */
    @Test
    public void thresholdTypedInThePanelIsMonitoredUntilRemoved() throws Exception {
        final DeviceSensor sensor = StandInDevices.rdmDevice().getSensors().get(0);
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

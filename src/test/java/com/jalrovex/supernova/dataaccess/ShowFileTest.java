package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLayeredPane;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShowFileTest {

    /**
     * A show saved to another directory and loaded again brings back a monitored sensor's
     * thresholds; RDM polling is paused for the load, and a file of the same bare name in the
     * working directory is left alone by the save.
     */
    @Test
    public void savedShowKeepsSensorThresholds() throws Exception {
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
        RdmMessageController.getInstance();
        DeviceController dc = DeviceController.getInstance();
        dc.addActionListener(e -> { });
        DeviceBlob.setParent(new JLayeredPane());
        DeviceBlob.setIsSmall(true);

        JalroVexTransmitter tx = new JalroVexTransmitter(new byte[]{0, 0x1A, 2, 3, 4, 5},
                InetAddress.getByName("198.51.100.2"), InetAddress.getByName("255.255.255.0"), "tx", false);
        tx.setType(new byte[]{0x01, 0x01});
        tx.setLastSeen(System.currentTimeMillis());
        dc.addTransmitter(tx);
        DeviceBlob.newDeviceBlob(tx);

        // The device stays known to the controller, as after discovery; the loader looks it up by UID.
        RdmDevice device = new RdmDevice(new short[]{0x4A, 0x56, 0, 0, 0, 7});
        DeviceSensor sensor = DeviceSensor.parseSensorData(new byte[]{3, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 100, 0});
        sensor.setParentDevice(device);
        device.getSensors().add(sensor);
        dc.addRDMDevice(new JalroVexReceiver(new short[]{0x4A, 0x56, 0, 0, 1, 1}, 1), device);
        DeviceBlob.newDeviceBlob(device);
        dc.addSensorToMonitor(sensor, 80, 10);

        File dir = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "shows").toFile();
        File sameName = new File("rig");
        sameName.createNewFile();
        DiskUtilities.saveShow(new File(dir, "rig"));
        assertTrue(sameName.exists());

        dc.removeSensorFromMonitor(sensor);
        List<Object> polling = new ArrayList<Object>();
        dc.addObserver((o, arg) -> {
            if (DeviceController.RDM_OFF.equals(arg) || DeviceController.RDM_ON.equals(arg)) {
                polling.add(arg);
            }
        });
        DiskUtilities.loadShow(new File(dir, "rig.show"), false, true);

        assertArrayEquals(new int[]{80, 10}, dc.getSensorMonitoringThresholds(sensor));
        assertEquals(Arrays.asList(DeviceController.RDM_OFF, DeviceController.RDM_ON), polling);
    }
}

/*
 * Runs a whole show save and load against the discovered rig. Device controller events create the
 * UI blobs, and discovery supplies an RDM device whose first sensor is put under monitoring. The
 * test then saves the show to a temporary folder under the working directory and checks file
 * naming, a single monitor entry when there are two transmitters, and the failure status of a save
 * into a missing folder. It clears everything and loads the show back. The sensor thresholds must
 * return, and RDM polling must go off and then on around the load.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.DiscoveryController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.StatusController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;
import com.jalrovex.supernova.userinterface.components.DmxMapDevice;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShowFileTest {

    /**
     * With the stand-in rig discovered and its RDM device's sensor monitored, a show saved to
     * another directory and loaded again (after clearing, as the program does) brings the
     * sensor's thresholds back; RDM polling is paused for the load, and an existing file chosen
     * without the extension stays where it is. With a second transmitter the show still holds the
     * sensor's monitor once, and a save into a folder that is missing reports its failure.
     */
    @Test
    public void savedShowKeepsSensorThresholds() throws Exception {
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
        ConfigurationManager.writeSetting(ConfigurationValue.USE_SMALL_ICONS, true);
        SuperNovaApp.ipToUse = InetAddress.getByName("198.51.100.1");
        SuperNovaApp.broadcastToUse = InetAddress.getByName("198.51.100.255");
        // The RDM controller is created before DeviceController, as in the RDM NACK test, so the
        // controller's tasks do not race to create it.
        RdmMessageController.getInstance();
        JLayeredPane pane = new JLayeredPane();
        DeviceBlob.setParent(pane);
        DmxMapDevice.setParent(pane);
        DeviceController dc = DeviceController.getInstance();
        // Each announced radio or RDM device gets a blob on the shared pane, as the program's
        // window does.
        dc.addActionListener(e -> {
            if (e.getSource() instanceof RadioDevice) {
                DeviceBlob.newDeviceBlob((RadioDevice) e.getSource());
            } else if (e.getSource() instanceof RdmDevice) {
                DeviceBlob.newDeviceBlob((RdmDevice) e.getSource());
            }
        });
        // The test waits up to 100 × 100 ms = 10 s for a transmitter to be found before it runs
        // discovery.
        for (int i = 0; i < 100 && dc.getAllTransmitters().length == 0; i++) {
            Thread.sleep(100);
        }
        DiscoveryController.getInstance().doFullDiscovery();
        // Precondition: discovery found at least one RDM device with a sensor; otherwise this
        // index throws.
        RdmDevice device = dc.getAllRdmDevicesWithSensors()[0];
        DeviceSensor sensor = device.getSensors().get(0);
        dc.addSensorToMonitor(sensor, 80, 10);

        File dir = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "shows").toFile();
        File chosen = new File(dir, "rig");
        // The chosen file "rig" already exists and has no extension. The show goes to "rig.show",
        // which is loaded below, and "rig" must still exist afterwards.
        chosen.createNewFile();
        DiskUtilities.saveShow(chosen);
        assertTrue(chosen.exists());

        JalroVexTransmitter second = new JalroVexTransmitter(new byte[]{2, 0, 0, 0, 0, 9}, InetAddress.getByName("198.51.100.2"),
                InetAddress.getByName("255.255.255.0"), "second", false);
        second.setType(new byte[]{0x12, 0x36});
        dc.addTransmitter(second);
        File two = new File(dir, "two.show");
        assertTrue(DiskUtilities.saveShow(two));
        // Splitting on "<monitor " gives 2 pieces only if the tag appears exactly once, so the
        // second transmitter does not duplicate the sensor's monitor.
        assertEquals(2, new String(Files.readAllBytes(two.toPath())).split("<monitor ").length);
        dc.removeTransmitter(second);
        assertFalse(DiskUtilities.saveShow(new File(dir, "missing/rig")));
        // The status names the file with ".show" added, not the path that was passed in.
        assertEquals("Could not save show to file rig.show.", StatusController.getInstance().getLatestStatusMessage());

        dc.removeSensorFromMonitor(sensor);
        // All controller and UI state is cleared before the load, so anything found afterwards can
        // only have come from the file.
        dc.clearAll();
        DmxMapDevice.clearAll();
        DeviceBlob.clearAll();
        List<Object> polling = new ArrayList<Object>();
        // The observer is added after the clearing, so it records only the polling changes made by
        // the load.
        dc.addObserver((o, arg) -> {
            if (DeviceController.RDM_OFF.equals(arg) || DeviceController.RDM_ON.equals(arg)) {
                polling.add(arg);
            }
        });
        assertEquals(0, DiskUtilities.loadShow(new File(dir, "rig.show"), false, true));

        // The device and sensor are looked up again by UID and sensor id, so the check sees the
        // state that the load created.
        DeviceSensor loaded = dc.getRdmDeviceWithUid(device.getDeviceUid()).getSensorWithId(sensor.getSensorId());
        assertArrayEquals(new int[]{80, 10}, dc.getSensorMonitoringThresholds(loaded));
        assertEquals(Arrays.asList(DeviceController.RDM_OFF, DeviceController.RDM_ON), polling);
    }
}

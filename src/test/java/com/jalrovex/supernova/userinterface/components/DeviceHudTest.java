package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.RdmDevice;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Device HUDs opened as a double click opens them, against the device stand-in (see StandInDevices).
 */
public class DeviceHudTest {

    @After
    public void closeHuds() throws Exception {
        StandInDevices.closeDialogs();
    }

    @Test
    public void receiverRenamedInItsHudAnswersWithTheNewLabel() throws Exception {
        final JalroVexReceiver receiver = StandInDevices.receiver();
        // A double click on the receiver's icon, given to the main window as the screen gives it:
        // the window passes it on to the component under the pointer that takes mouse events.
        StandInDevices.onEdt(new Callable<Object>() {
            public Object call() {
                DeviceMap map = DeviceMap.getInstance();
                Point p = SwingUtilities.convertPoint(DeviceBlob.getBlobForDevice(receiver), 24, 24, map);
                EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                queue.postEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false, MouseEvent.NOBUTTON));
                for (int count = 1; count <= 2; count++) {
                    for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
                        queue.postEvent(new MouseEvent(map, id, System.currentTimeMillis(), 0, p.x, p.y, count, false, MouseEvent.BUTTON1));
                    }
                }
                return null;
            }
        });
        StandInDevices.waitFor("the receiver's HUD", 10000, () -> StandInDevices.find(JTextField.class, f -> "deviceLabelTextField".equals(f.getName())) != null);
        StandInDevices.onEdt(new Callable<Object>() {
            public Object call() {
                JTextField label = StandInDevices.find(JTextField.class, f -> "deviceLabelTextField".equals(f.getName()));
                label.setText("Stage left");
                label.postActionEvent();
                return null;
            }
        });
        // A receiver object of the same UID has no label yet, so it asks the device.
        assertEquals("Stage left", new JalroVexReceiver(receiver.getRadioDeviceUid(), receiver.getUniverse()).getDeviceLabel());
    }

    /** The hover box of an online receiver with a warning shows the warning, not "Online". */
    @Test
    public void receiverHoverBoxShowsItsWarning() throws Exception {
        final JalroVexReceiver receiver = StandInDevices.receiver();
        receiver.setWarning("Low signal strength");
        String status = StandInDevices.onEdt(new Callable<String>() {
            public String call() {
                new BasicDeviceInfoHud(receiver);
                return StandInDevices.named(JLabel.class, "statusLabel").getText();
            }
        });
        assertTrue(status, status.contains("Low signal"));
    }

    @Test
    public void rdmDeviceAddressAndPersonalitySetInItsPanelAreReadBackFromTheDevice() throws Exception {
        final RdmDevice device = StandInDevices.rdmDevice();
        assertEquals(1, device.getDmxPersonality());
        StandInDevices.onEdt(new Callable<Object>() {
            public Object call() {
                DeviceHud.showDeviceHud(device);
                JTextField address = StandInDevices.named(JTextField.class, "startAddressTextField");
                address.setText("17");
                address.postActionEvent();
                StandInDevices.named(JComboBox.class, "personalityComboBox").setSelectedIndex(1);
                return null;
            }
        });
        assertTrue(device.retrieveDeviceInfo());
        assertEquals(17, device.getDmxStartAddress());
        assertEquals(2, device.getDmxPersonality());
    }
}

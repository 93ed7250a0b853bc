package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.RdmDevice;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTextField;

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
        // A double click on the receiver's icon, through the screen as a user gives it.
        Point icon = StandInDevices.onEdt(new Callable<Point>() {
            public Point call() {
                DeviceBlob blob = DeviceBlob.getBlobForDevice(receiver);
                Point p = blob.getLocationOnScreen();
                p.translate(24, 24);
                return p;
            }
        });
        Robot robot = new Robot();
        robot.mouseMove(icon.x, icon.y);
        for (int i = 0; i < 2; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        StandInDevices.waitFor("the receiver's HUD", 5000, () -> StandInDevices.find(JTextField.class, f -> "deviceLabelTextField".equals(f.getName())) != null);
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

package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A transmitter the program cannot reach at its address, or one sharing its address with another,
 * comes up in the configuration window; the settings saved there reach the device and its next
 * announcement is read again. Runs against the device stand-in (see StandInDevices); the host's
 * route to the stand-in is taken away and given back to make the transmitter unreachable, and a
 * second stand-in process with another MAC on the same address plays the twin.
 */
public class ConfigureTransmitterHudTest {

    private static final byte[] TWIN_MAC = {2, 0, 0, 0, 0, 2};
    private Process twin;

    private static void route(String action) throws Exception {
        Process p = new ProcessBuilder("ip", "route", action, "unreachable", System.getenv("SN_DEV_IP") + "/32").inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @After
    public void giveRouteBack() throws Exception {
        new ProcessBuilder("ip", "route", "del", "unreachable", System.getenv("SN_DEV_IP") + "/32").start().waitFor();
        StandInDevices.closeDialogs();
        if (twin != null) { // the twin leaves, also from the program
            twin.destroy();
            twin.waitFor();
            final JalroVexTransmitter t = DeviceController.getInstance().getTransmitterWithMacAddress(TWIN_MAC);
            if (t != null) {
                StandInDevices.onEdt(() -> {
                    DeviceController.getInstance().removeTransmitter(t);
                    return null;
                });
            }
        }
    }

    /** Selects the transmitter's row in the Configure transmitters window, types an address, and saves. */
    private static void save(final byte[] mac, final String ip) throws Exception {
        StandInDevices.waitFor("the transmitter is listed", 60000, () -> {
            try {
                return StandInDevices.onEdt(() -> StandInDevices.find(JList.class, l -> row(l, mac) >= 0) != null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandInDevices.onEdt(() -> {
            JList<?> list = StandInDevices.find(JList.class, l -> row(l, mac) >= 0);
            list.setSelectedIndex(row(list, mac));
            StandInDevices.named(JTextField.class, "ipAddressTextField").setText(ip);
            return null;
        });
        Thread.sleep(3000); // the transmitters keep announcing themselves while the user is at the window
        StandInDevices.onEdt(() -> {
            StandInDevices.find(JButton.class, b -> "Save".equals(b.getText()) && b.isShowing()).doClick();
            return null;
        });
    }

    private static int row(JList<?> list, byte[] mac) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Object o = list.getModel().getElementAt(i);
            if (o instanceof JalroVexTransmitter && Arrays.equals(mac, ((JalroVexTransmitter) o).getMacAddress())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void sharedIpTransmitterGivenItsOwnAddressIsAdded() throws Exception {
        final JalroVexTransmitter transmitter = StandInDevices.transmitter();
        twin = new ProcessBuilder("ip", "netns", "exec", System.getenv("SN_DEV_NS"), "java", System.getProperty("basedir") + "/stubs/device/DeviceStandIn.java",
                System.getenv("SN_DEV_IP"), "--mac", "2").redirectErrorStream(true).redirectOutput(new File("twin-standin.log")).start();

        // Both are listed as sharing the address; the twin is given one of its own, and the first,
        // sharing it no more, comes back by itself and leaves the window.
        save(TWIN_MAC, "198.51.100.9");
        StandInDevices.waitFor("the twin is added at its new address", 30000, () -> {
            JalroVexTransmitter t = DeviceController.getInstance().getTransmitterWithMacAddress(TWIN_MAC);
            return t != null && "198.51.100.9".equals(t.getIp());
        });
        StandInDevices.waitFor("the first transmitter is added again", 30000, () -> DeviceController.getInstance().getTransmitterWithMacAddress(transmitter.getMacAddress()) != null);
        StandInDevices.waitFor("the first transmitter leaves the window", 5000, () -> {
            try {
                return StandInDevices.onEdt(() -> StandInDevices.find(JList.class, l -> row(l, transmitter.getMacAddress()) >= 0) == null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void faultyIpTransmitterFixedInTheHudIsReadAgain() throws Exception {
        final JalroVexTransmitter transmitter = StandInDevices.transmitter();
        route("add");
        StandInDevices.onEdt(new Callable<Object>() {
            public Object call() {
                DeviceController.getInstance().removeTransmitter(transmitter);
                return null;
            }
        });

        // Its next announcement is new to the program again; initialising it fails.
        StandInDevices.waitFor("the transmitter is listed as faulty", 20000, () -> {
            try {
                return StandInDevices.onEdt(() -> StandInDevices.find(JList.class, l -> l.getModel().getSize() > 0 && transmitter.equals(l.getModel().getElementAt(0))) != null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(0, DeviceController.getInstance().getAllTransmitters().length);

        route("del");
        StandInDevices.onEdt(new Callable<Object>() {
            public Object call() {
                StandInDevices.named(JTextField.class, "ipAddressTextField").setText(System.getenv("SN_DEV_IP"));
                StandInDevices.named(JTextField.class, "netMaskTextField").setText("255.255.0.0");
                StandInDevices.find(JButton.class, b -> "Save".equals(b.getText()) && b.isShowing()).doClick();
                return null;
            }
        });

        // The device announces the new mask, and the program reads the transmitter again.
        StandInDevices.waitFor("the transmitter is added again with the saved mask", 20000, () -> {
            for (JalroVexTransmitter t : DeviceController.getInstance().getAllTransmitters()) {
                if (t.equals(transmitter) && "255.255.0.0".equals(t.getSubNet())) {
                    return true;
                }
            }
            return false;
        });
    }
}

package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A transmitter the program cannot reach at its address comes up in the configuration window; the
 * settings saved there reach the device and its next announcement is read again. Runs against the
 * device stand-in (see StandInDevices); the host's route to the stand-in is taken away and given
 * back to make the transmitter unreachable.
 */
public class ConfigureTransmitterHudTest {

    private static void route(String action) throws Exception {
        Process p = new ProcessBuilder("ip", "route", action, "unreachable", System.getenv("SN_DEV_IP") + "/32").inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @After
    public void giveRouteBack() throws Exception {
        new ProcessBuilder("ip", "route", "del", "unreachable", System.getenv("SN_DEV_IP") + "/32").start().waitFor();
        StandInDevices.closeDialogs();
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

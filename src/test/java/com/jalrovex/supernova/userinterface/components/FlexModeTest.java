package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexReceiver.FlexMode;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.util.concurrent.Callable;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The flex mode chosen in a radio device's HUD reaches the device and is read back from it, against
 * the device stand-in (see StandInDevices). Each test gives the device its first mode back.
 */
public class FlexModeTest {

    @After
    public void closeHuds() throws Exception {
        StandInDevices.closeDialogs();
    }

    /**
     * Opens the device's HUD and picks the mode in its flex mode combo, which must be enabled.
     * Returns the HUD's panel.
     */
    private static RadioDeviceHudPanel choose(final Object device, final FlexMode mode) throws Exception {
        return StandInDevices.onEdt(new Callable<RadioDeviceHudPanel>() {
            public RadioDeviceHudPanel call() {
                if (device instanceof JalroVexTransmitter) {
                    DeviceHud.showDeviceHud((JalroVexTransmitter) device);
                } else {
                    DeviceHud.showDeviceHud((JalroVexReceiver) device);
                }
                JComboBox combo = StandInDevices.named(JComboBox.class, "flexModeComboBox");
                assertTrue("the flex mode combo is enabled", combo.isEnabled());
                combo.setSelectedItem(mode);
                return StandInDevices.find(RadioDeviceHudPanel.class, p -> p.isShowing());
            }
        });
    }

    @Test
    public void receiverFlexModeChosenInItsHudIsReadBackFromTheDevice() throws Exception {
        final JalroVexReceiver receiver = StandInDevices.receiver();
        final RadioDeviceHudPanel hud = choose(receiver, FlexMode.REPEATER);
        try {
            // A receiver object of the same UID asks the device.
            StandInDevices.waitFor("the receiver reports repeater mode", 20000,
                  () -> new JalroVexReceiver(receiver.getRadioDeviceUid(), receiver.getUniverse()).getCurrentFlexMode() == FlexMode.REPEATER);
        } finally {
            StandInDevices.waitFor("the HUD ends the change", 20000, () -> hud.flexModeTask == null);
            receiver.setCurrentFlexMode(FlexMode.RECEIVER);
        }
    }

    @Test
    public void transmitterFlexModeChosenInItsHudIsReadAgainWhenItIsFoundAgain() throws Exception {
        final JalroVexTransmitter transmitter = StandInDevices.transmitter();
        assertEquals(FlexMode.TRANSMITTER, transmitter.getCurrentFlexMode());
        choose(transmitter, FlexMode.REPEATER);
        try {
            StandInDevices.waitFor("the change is sent", 20000, () -> transmitter.getCurrentFlexMode() == FlexMode.REPEATER);
            StandInDevices.onEdt(new Callable<Object>() {
                public Object call() {
                    DeviceController.getInstance().removeTransmitter(transmitter);
                    return null;
                }
            });
            // Found again from its next announcement, it is initialised from the device.
            StandInDevices.waitFor("the transmitter is found again in repeater mode", 30000, () -> {
                JalroVexTransmitter[] found = DeviceController.getInstance().getAllTransmitters();
                return found.length > 0 && found[0].getCurrentFlexMode() == FlexMode.REPEATER;
            });
        } finally {
            StandInDevices.transmitter().setFlexMode(FlexMode.TRANSMITTER);
        }
    }
}

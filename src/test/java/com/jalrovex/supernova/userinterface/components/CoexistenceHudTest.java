/*
 * Opens the coexistence window through the transmitter's device HUD on the event thread and waits
 * until its frequency mode combo is enabled. It then moves the combo to the next entry, toggles
 * the adaptation check box, and polls the transmitter object until it reports both changes. The
 * transmitter is kept in a field so the @After method can hide this transmitter's coexistence
 * window before closing any other dialogs.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter.FrequencyMode;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The frequency mode and the adaptation switch of the coexistence window, opened from the
 * transmitter's HUD, reach the transmitter and are read back from it, against the device stand-in
 * (see StandInDevices).
 */
public class CoexistenceHudTest {

    private JalroVexTransmitter transmitter;

    /**
     * Runs after each test, pass or fail, so windows left open do not stay on screen for the next
     * test.
     */
    @After
    public void closeHuds() throws Exception {
        CoexistenceHud.hide(transmitter);
        StandInDevices.closeDialogs();
    }

    @Test
    public void frequencyModeAndAdaptationChosenInTheWindowAreReadBackFromTheTransmitter() throws Exception {
        transmitter = StandInDevices.transmitter();
        // Opening the HUD and clicking its coexistence button both happen on the event thread,
        // where Swing components are built and clicked.
        StandInDevices.onEdt(new Callable<Object>() {
            public Object call() {
                DeviceHud.showDeviceHud(transmitter);
                StandInDevices.named(JButton.class, "coexistenceButton").doClick();
                return null;
            }
        });
        // The combo being enabled is taken as the sign that the window has loaded the
        // transmitter's mode. The check itself runs on the event thread, and onEdt's checked
        // exception is wrapped so the condition lambda throws none.
        StandInDevices.waitFor("the window shows the transmitter's frequency mode", 10000, () -> {
            try {
                return StandInDevices.onEdt(() -> StandInDevices.named(JComboBox.class, "frequencyModeComboBox").isEnabled());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Read before the click so the final wait can check that adaptation flipped, whichever
        // value it started with.
        final boolean adaptation = transmitter.isAdaptationActive();
        final FrequencyMode mode = StandInDevices.onEdt(new Callable<FrequencyMode>() {
            public FrequencyMode call() {
                JComboBox combo = StandInDevices.named(JComboBox.class, "frequencyModeComboBox");
                assertEquals(transmitter.getCurrentFrequencyMode(), combo.getSelectedItem());
                // Picks the entry after the current one and wraps at the end. With three entries
                // and index 2 selected, (2 + 1) % 3 = 0, so the mode differs whenever there are at
                // least two entries.
                combo.setSelectedIndex((combo.getSelectedIndex() + 1) % combo.getItemCount());
                StandInDevices.named(JCheckBox.class, "adaptationCheckBox").doClick();
                return (FrequencyMode) combo.getSelectedItem();
            }
        });
        // The changes are polled for up to 10 seconds rather than checked once, since they must
        // reach the device first.
        StandInDevices.waitFor("the transmitter reports the new frequency mode and adaptation", 10000,
              () -> transmitter.getCurrentFrequencyMode() == mode && transmitter.isAdaptationActive() != adaptation);
    }
}

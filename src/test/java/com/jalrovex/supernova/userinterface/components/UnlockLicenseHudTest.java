package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The unlock window against the device stand-in (see StandInDevices), which accepts no licence.
 */
public class UnlockLicenseHudTest {

    @After
    public void closeHuds() throws Exception {
        StandInDevices.closeDialogs();
    }

    @Test
    public void licenceCodeIsSentAndTheDevicesRefusalIsShown() throws Exception {
        // Starts the program if needed and waits up to 30 s for the transmitter's announcement.
        final JalroVexTransmitter transmitter = StandInDevices.transmitter();
        JLabel shown = StandInDevices.onEdt(new Callable<JLabel>() {
            public JLabel call() {
                UnlockLicenseHud hud = new UnlockLicenseHud(transmitter);
                hud.getJDialog().setVisible(true);
                assertFalse(transmitter.getUnitId().isEmpty());
                assertEquals(transmitter.getUnitId(), StandInDevices.named(JTextField.class, "unitIdTextField").getText());
                StandInDevices.named(JTextField.class, "codeTextField").setText("00112233445566778899AABBCCDDEEFF");
                // The refusal label is searched for as soon as the Install click returns, so the
                // reply must already be shown by then.
                StandInDevices.find(JButton.class, b -> "Install".equals(b.getText())).doClick();
                return StandInDevices.find(JLabel.class, l -> l.getText() != null && l.getText().contains("License is invalid for this unit."));
            }
        });
        // find returns null when no label matches, so a missing refusal fails here.
        assertNotNull("the device's refusal is shown", shown);
    }
}

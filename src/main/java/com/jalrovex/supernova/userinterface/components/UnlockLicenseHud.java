/*
 * Builds a HUD dialog with a read-only unit id field, a code field and an Install button, then
 * packs it and centres it on the screen. Pressing Enter in the code field and clicking the button
 * both call install, which hands the trimmed code to the transmitter and reports the outcome in a
 * ConfirmationBox; only a successful install hides the dialog.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Shows the transmitter's unit id, which a licence is requested for, and sends a licence code
 * the user types to the transmitter. The transmitter decides; its answer is shown as the
 * licence tab of RadioDeviceHudPanel shows it. The caller makes the window visible.
 */
public class UnlockLicenseHud extends HudWindow {

    private JalroVexTransmitter transmitter;
    private JTextField codeTextField;

    public UnlockLicenseHud(JalroVexTransmitter transmitter) {
        // The title carries the trimmed device label, and the DeviceMap instance is passed to
        // HudWindow as the owner window.
        super("Unlock " + transmitter.getDeviceLabel().trim(), DeviceMap.getInstance());
        this.transmitter = transmitter;

        // A non-editable text field, unlike a label, still lets the unit id be selected.
        JTextField unitIdTextField = HudWidgetFactory.createHudTextField(transmitter.getUnitId());
        unitIdTextField.setEditable(false);
        unitIdTextField.setColumns(28);
        unitIdTextField.setName("unitIdTextField"); // NOI18N
        codeTextField = HudWidgetFactory.createHudTextField("");
        codeTextField.setName("codeTextField"); // NOI18N
        // Enter in the code field fires this action, so typing a code and pressing Enter installs
        // just as the button does.
        codeTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                install();
            }
        });
        JButton installButton = HudWidgetFactory.createHudButton("Install");
        installButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                install();
            }
        });

        // Three rows: unit id label and field, code label and field, then the button in column 1
        // at the right edge. The fields take the spare width through weightx 1, and the labels
        // keep their own size.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 10, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        panel.add(HudWidgetFactory.createHudLabel("Unit id:"), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(unitIdTextField, c);
        // gridx stays RELATIVE, so the label on the new row lands in column 0.
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panel.add(HudWidgetFactory.createHudLabel("Licence code:"), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(codeTextField, c);
        c.gridy = 2;
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(installButton, c);

        getJDialog().getContentPane().add(panel);
        // pack must run before setLocationRelativeTo, which centres using the packed size.
        getJDialog().pack();
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * As RadioDeviceHudPanel.installLicense: only a three-byte answer counts, its first byte being
     * the result code.
     */
    private void install() {
        // Leading and trailing spaces, as from a pasted code, are dropped before sending.
        byte[] response = transmitter.installLicense(codeTextField.getText().trim());
        if (response != null && response.length == 3) {
            // The result is looked up before success is tested, so both branches can show its
            // message.
            RadioDeviceHudPanel.LicenseInstallationResponse r = RadioDeviceHudPanel.LicenseInstallationResponse.ordinal(response[0]);
            // Zero is success: the message is shown and the dialog is hidden. Any other code keeps
            // it open so the user can retry.
            if (response[0] == 0) {
                new ConfirmationBox("Success", r.getMessage(), false, null);
                getJDialog().setVisible(false);
            } else {
                new ConfirmationBox("Failed", r.getMessage(), false, null);
            }
        } else {
            // Covers both a null answer and an answer whose length is not three.
            new ConfirmationBox("Failed", "No answer from the device.", false, null);
        }
    }
}

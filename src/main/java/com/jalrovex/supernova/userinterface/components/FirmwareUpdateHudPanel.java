/*
 * Builds the body of the firmware window for one device. It shows the device name, the current and
 * the offered version, a message line and two buttons. In the constructor, every device that is
 * not a JalroVexReceiver gets a disabled Upgrade button and a message instead. For a receiver,
 * Upgrade starts the over-the-air upgrade once and reports whether it started. The left button
 * starts as Cancel and becomes Close after an attempt. Either way it only hides the parent window.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.RadioDevice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Shows the device's current and new firmware version. Receivers are upgraded over the air with
 * the firmware the update check downloaded; other devices are told how to get the upgrade.
 */
public class FirmwareUpdateHudPanel extends JPanel {

    private RadioDevice device;
    private String newVersion;
    private HudWindow parent;
    private JLabel deviceLabel;
    private JLabel currentVersionLabel;
    private JLabel newVersionLabel;
    private JLabel messageLabel;
    private JButton upgradeButton;
    private JButton closeButton;

    /**
     * The fields must be set before initComponents, because the labels are built from the device
     * and the new version.
     */
    public FirmwareUpdateHudPanel(RadioDevice deviceToUpdate, String newVersion, HudWindow parent) {
	this.device = deviceToUpdate;
	this.newVersion = newVersion;
	this.parent = parent;
	initComponents();
	// Disabling Upgrade here is what keeps the cast in the upgrade handler to receivers only.
	if (!(device instanceof JalroVexReceiver)) {
	    upgradeButton.setEnabled(false);
	    messageLabel.setText("<html>Contact your distributor or refer to www.vendor.example for instructions on how to upgrade.</html>");
	}
    }

    private void upgradeButtonActionPerformed(ActionEvent evt) {
	// The button is disabled before the call and never enabled again, so each panel starts at most
	// one upgrade, whether it succeeds or not.
	upgradeButton.setEnabled(false);
	// performChipUpgrade's boolean picks the message. The new version in the success text is the
	// string given to the constructor.
	if (((JalroVexReceiver) device).performChipUpgrade()) {
	    messageLabel.setText("<html>The upgrade has started. The receiver restarts with version " + newVersion + " when it is done.</html>");
	} else {
	    messageLabel.setText("The upgrade could not be started.");
	}
	// After an attempt there is nothing left to cancel, so the same hide-only button is
	// relabelled.
	closeButton.setText("Close");
    }

    private void initComponents() {
	deviceLabel = HudWidgetFactory.createHudLabel(device.getDeviceLabel());
	currentVersionLabel = HudWidgetFactory.createHudLabel("Current version: " + device.getSoftwareVersion());
	newVersionLabel = HudWidgetFactory.createHudLabel("New version: " + newVersion);
	// A single space keeps the message row its text height until a message is set.
	messageLabel = HudWidgetFactory.createHudLabel(" ");
	upgradeButton = HudWidgetFactory.createHudButton("Upgrade");
	// Starts as Cancel. Its listener only hides the window, the same as after the relabel.
	closeButton = HudWidgetFactory.createHudButton("Cancel");

	setName("Form"); // NOI18N
	setOpaque(false);

	upgradeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		upgradeButtonActionPerformed(evt);
	    }
	});
	closeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// Hiding also takes the glass pane off the main window (FirmwareUpdateHud).
		parent.getJDialog().setVisible(false);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(deviceLabel).addComponent(currentVersionLabel).addComponent(newVersionLabel).addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(closeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(upgradeButton))).addContainerGap()));
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(deviceLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(currentVersionLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(newVersionLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(messageLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(closeButton).addComponent(upgradeButton)).addContainerGap()));
    }
}

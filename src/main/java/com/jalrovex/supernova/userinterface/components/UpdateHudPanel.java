/*
 * Shows a message with the running version and two buttons. Each button writes its choice into the
 * static value and hides the dialog. Hiding ends the caller's modal setVisible call, after which
 * the caller reads the choice through getValue.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businesslogic.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * The start-up prompt shown when a newer version exists. The dialog is made modal, so the caller's
 * setVisible(true) returns only once the user has answered or closed it.
 */
public class UpdateHudPanel extends JPanel {

    /**
     * Static, so UpdateHud.getValue reads it. Closing the dialog leaves CONTINUE.
     */
    private static int value = UpdateHud.CONTINUE;
    private HudWindow parent;
    private JLabel messageLabel;
    private JButton updateButton;
    private JButton continueButton;

    public UpdateHudPanel(HudWindow parent) {
	// initComponents runs before parent is assigned. This works because the listeners read parent
	// only when clicked, which is after construction.
	initComponents();
	this.parent = parent;
	// Resets any answer left by an earlier prompt, so a new prompt starts at CONTINUE.
	value = UpdateHud.CONTINUE;
	// The modal flag is set here, before the caller shows the dialog, because setModal takes
	// effect when the dialog is shown.
	parent.getJDialog().setModal(true);
    }

    public static int getValue() {
	return value;
    }

    private void initComponents() {
	// The HTML breaks the message into lines at each br, and the version comes from
	// Utils.getCurrentVersion.
	messageLabel = HudWidgetFactory.createHudLabel("<html>A newer version of SuperNova is available.<br><br>"
		+ "You are running version " + Utils.getCurrentVersion() + ".<br><br>"
		+ "Choose Update to download the new version, or Continue to start this version.</html>");
	updateButton = HudWidgetFactory.createHudButton("Update");
	continueButton = HudWidgetFactory.createHudButton("Continue");

	setName("Form"); // NOI18N
	setOpaque(false);

	updateButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		value = UpdateHud.UPDATE;
		// Hiding rather than disposing is enough to end the modal wait and return control to the
		// caller.
		parent.getJDialog().setVisible(false);
	    }
	});
	continueButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		value = UpdateHud.CONTINUE;
		parent.getJDialog().setVisible(false);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	// The message starts at a preferred width of 400 and may grow. Continue then Update sit
	// right-aligned beneath it.
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(continueButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(updateButton))).addContainerGap()));
	// The flexible gap pushes the buttons to the bottom edge, and the buttons are aligned on their
	// text baseline.
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(messageLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(continueButton).addComponent(updateButton)).addContainerGap()));
    }
}

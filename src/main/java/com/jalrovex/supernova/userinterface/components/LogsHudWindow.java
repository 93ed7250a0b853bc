/*
 * Opens the Logs HUD, owned by the DeviceMap singleton, at 985 by 594 centred on screen. Closing
 * only hides it, so it can be shown again.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import javax.swing.JDialog;

public class LogsHudWindow extends HudWindow {

    private LogsHudPanel panel;

    public LogsHudWindow() {
	super("Logs", DeviceMap.getInstance());
	this.getJDialog().setSize(985, 594);

	panel = new LogsHudPanel(this);
	this.getJDialog().getContentPane().add(panel);

	this.getJDialog().setLocationRelativeTo(null);
	this.getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	this.getJDialog().setVisible(true);
    }


}

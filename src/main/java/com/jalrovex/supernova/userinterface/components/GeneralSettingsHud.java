package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import javax.swing.JDialog;

/**
 * Settings window. It shows itself when built; closing hides it so the same window can be shown again.
 */
public class GeneralSettingsHud extends HudWindow {

	public GeneralSettingsHud() {
		super("Settings", DeviceMap.getInstance());

		GeneralSettingsHudPanel panel = new GeneralSettingsHudPanel(this);
		getJDialog().getContentPane().add(panel);

		getJDialog().pack();
		getJDialog().setLocationRelativeTo(null);
		getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		getJDialog().setVisible(true);
	}
}

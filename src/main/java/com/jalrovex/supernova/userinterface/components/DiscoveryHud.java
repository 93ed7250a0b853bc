/*
 * Shows one shared Discovery HUD window over the DeviceMap, holding a DiscoveryPanel through which
 * full discoveries run. showWindow builds it on the first call; later calls hand the listener to
 * the existing panel and reshow the window.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import java.awt.event.ActionListener;

import javax.swing.WindowConstants;

public class DiscoveryHud extends HudWindow {

	private ActionListener listener;
	private DiscoveryPanel panel;

	private static DiscoveryHud instance = null;

	public static void showWindow(ActionListener listener) {
		if (instance == null) {
			instance = new DiscoveryHud(listener);
		} else {
			instance.panel.addActionListener(listener);
			instance.getJDialog().setVisible(true);
		}
	}

	private DiscoveryHud(ActionListener listener) {
		super("Discovery", DeviceMap.getInstance());
		panel = new DiscoveryPanel(this, listener);
		getJDialog().getContentPane().add(panel);
		getJDialog().setSize(400, 400);
		getJDialog().setLocationRelativeTo(null);
		// Closing only hides the dialog, so showWindow can reshow the same one.
		getJDialog().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getJDialog().setVisible(true);
	}

	/** Performs a full discovery. */
	public static void performFullDiscovery() {
		// Needs showWindow first, because instance stays null until then.
		instance.panel.doFullDiscovery();
	}
}

/*
 * Opens a 400 by 240 HUD dialog titled Select interface, centred on the screen. It holds a
 * SelectInterfaceHudPanel, which receives this window so it can hide it once a choice is made.
 * Closing the dialog also only hides it.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import java.net.InterfaceAddress;
import java.util.HashMap;

import javax.swing.JFrame;

public class SelectInterfaceHud extends HudWindow {

	public SelectInterfaceHud(HashMap<String, InterfaceAddress> addresses) {
		super("Select interface");

		this.getJDialog().setSize(400, 240);

		SelectInterfaceHudPanel panel = new SelectInterfaceHudPanel(addresses, this);
		getJDialog().getContentPane().add(panel);

		this.getJDialog().setLocationRelativeTo(null);
		this.getJDialog().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.getJDialog().setVisible(true);
	}
}

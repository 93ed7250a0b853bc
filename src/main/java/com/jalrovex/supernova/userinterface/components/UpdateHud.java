/*
 * Builds a fixed-size Software Update dialog, parented to DeviceMap.getInstance(), holding an
 * UpdateHudPanel whose static result getValue passes on.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import javax.swing.JDialog;

public class UpdateHud extends HudWindow {

	public static final int UPDATE = 0;
	public static final int CONTINUE = 1;

	private UpdateHudPanel panel;

	public UpdateHud() {
		super("Software Update", DeviceMap.getInstance());
		this.getJDialog().setSize(447, 359);

		panel = new UpdateHudPanel(this);

		this.getJDialog().getContentPane().add(panel);
		this.getJDialog().setLocationRelativeTo(null);
		// Closing only hides the dialog, so the same dialog and panel can be shown again.
		this.getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

	}

	public int getValue() {
		return UpdateHudPanel.getValue();
	}
}

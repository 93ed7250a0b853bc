/*
 * Opens a Virtual Console dialog for one device or a list of devices, keeping a static reference
 * so each new request disposes the previous dialog first. Each private constructor sizes, centers
 * and shows the dialog and then starts the panel's task, after which the static entry point passes
 * the same devices to the panel for selection.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.Utils;

import java.util.ArrayList;

import javax.swing.JDialog;

public class VirtualConsoleHud extends HudWindow {

	private VirtualConsoleHudPanel panel;
	/**
	 * Stays set to the last console even after the user closes it, so a later call disposes an
	 * already disposed dialog.
	 */
	private static VirtualConsoleHud instance = null;

	/**
	 * Only one console is kept. The previous one is disposed before a new one replaces it. The
	 * constructor already shows the dialog and starts the panel task, so the selection is applied
	 * after that.
	 */
	public static void showForDevice(RdmDevice device) {
		if (instance != null)
			instance.getJDialog().dispose();

		instance = new VirtualConsoleHud(device);
		instance.getPanel().selectDevice(device);
	}

	public static void showForDevices(ArrayList<RdmDevice> devices) {
		if (instance != null)
			instance.getJDialog().dispose();

		instance = new VirtualConsoleHud(devices);
		instance.getPanel().selectDevices(devices);
	}

	private VirtualConsoleHud(RdmDevice device) {
		super("Virtual Console", DeviceMap.getInstance());

		panel = new VirtualConsoleHudPanel(this, device);

		this.getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Width is 642 on every platform; only the height differs, 600 on Windows and 580
		// elsewhere.
		if (Utils.isWindows())
			this.getJDialog().setBounds(0, 0, 642, 600);
		else
			this.getJDialog().setBounds(0, 0, 642, 580);

		// Centering runs after setBounds so it uses the final size.
		this.getJDialog().setLocationRelativeTo(null);
		this.getJDialog().getContentPane().add(panel);
		this.getJDialog().setVisible(true);

		panel.startTask();

	}

	private VirtualConsoleHud(ArrayList<RdmDevice> devices) {
		super("Virtual Console", DeviceMap.getInstance());

		panel = new VirtualConsoleHudPanel(this, devices);

		this.getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		if (Utils.isWindows())
			this.getJDialog().setBounds(0, 0, 642, 600);
		else
			this.getJDialog().setBounds(0, 0, 642, 580);

		this.getJDialog().setLocationRelativeTo(null);
		this.getJDialog().getContentPane().add(panel);
		this.getJDialog().setVisible(true);

		panel.startTask();

	}

	public VirtualConsoleHudPanel getPanel() {
		return panel;
	}
}

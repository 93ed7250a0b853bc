package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Undecorated popup frame holding a tab's TabbedLabelMenu (rename, delete). It hides itself when
 * it loses focus, and the menu hides it after a delete.
 */
@SuppressWarnings("serial")
public class TabbedLabelMenuForm extends JFrame {

	public TabbedLabelMenuForm(TabbedJLabel label) {
		setUndecorated(true);
		// The menu paints its own rounded shape; the corners are see-through where the screen
		// allows it.
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		if (device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
			setBackground(new Color(0, 0, 0, 0));
		}
		setContentPane(new TabbedLabelMenu(label, this));
		setSize(84, 52);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				setVisible(false);
			}
		});
	}
}

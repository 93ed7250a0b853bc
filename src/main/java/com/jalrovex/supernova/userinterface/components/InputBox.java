package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Creates a hud window which will warn user for an action, the user may enter a
 * number and then click ok (hence taking action) or cancel (hence no action
 * will be taken)
 * 
 */
public class InputBox extends HudWindow {

	private InputBoxPanel panel;

	/**
	 * Used to distinguish whether user pressed ok or cancel button
	 */
	public enum ReturnValue {
		Ok, Cancel, Unknown
	};

	public InputBox(ActionListener listener, String firstMessage,
			String secondMessage) {
		// Empty title; both messages are shown by the panel.
		super("", DeviceMap.getInstance());

		panel = new InputBoxPanel(this, firstMessage, secondMessage);
		panel.setVisible(true);
		panel.addActionListener(listener);

		setContentPane(panel);

		// Dialog size is copied from the panel's size as it stands here, before any layout pass.
		getJDialog().setSize(panel.getWidth(), panel.getHeight());
		getJDialog().setLocationRelativeTo(null);
		// Closing disposes the dialog, so each InputBox is shown once.
		getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getJDialog().setVisible(true);
		getJDialog().setAlwaysOnTop(true);
	}

	/**
	 * Unlike the first constructor, lets the caller control whether cancel is offered, and sets
	 * modality rather than always-on-top.
	 */
	public InputBox(String firstMessage, String secondMessage,
			boolean cancelAllowed, ActionListener listener) {
		super("", DeviceMap.getInstance());

		panel = new InputBoxPanel(this, firstMessage, secondMessage,
				cancelAllowed);
		panel.setVisible(true);
		panel.addActionListener(listener);

		setContentPane(panel);

		getJDialog().setSize(panel.getWidth(), panel.getHeight());
		getJDialog().setLocationRelativeTo(null);
		getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getJDialog().setModal(true);
		getJDialog().setVisible(true);
	}

	/**
	 * Same as the previous constructor, but also always-on-top, with modality chosen by the
	 * caller.
	 */
	public InputBox(String firstMessage, String secondMessage,
			boolean cancelAllowed, ActionListener listener, boolean modal) {
		super("", DeviceMap.getInstance());

		panel = new InputBoxPanel(this, firstMessage, secondMessage,
				cancelAllowed);
		panel.setVisible(true);
		panel.addActionListener(listener);

		setContentPane(panel);

		getJDialog().setSize(panel.getWidth(), panel.getHeight());
		getJDialog().setLocationRelativeTo(null);
		getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getJDialog().setAlwaysOnTop(true);
		getJDialog().setModal(modal);
		getJDialog().setVisible(true);
	}

}

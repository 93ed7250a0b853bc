package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Creates a hud window which will warn user for an action, the user may click ok (hence taking
 * action) or cancel (hence no action will be taken). The answer reaches the listener as an
 * ActionEvent whose command is the name of a ReturnValue.
 */
public class ConfirmationBox extends HudWindow {

	private ConfirmationBoxPanel panel;

	/**
	 * Used to distinguish whether user pressed ok or cancel button
	 */
	public enum ReturnValue {
		Ok, Cancel, Unknown
	};

	/**
	 * Both messages are shown, the second one below the first. Cancel is offered.
	 */
	public ConfirmationBox(ActionListener listener, String firstMessage,
			String secondMessage) {
		super("", DeviceMap.getInstance());

		panel = new ConfirmationBoxPanel(this, firstMessage, secondMessage, true);
		panel.addActionListener(listener);
		show(panel);
		getJDialog().setAlwaysOnTop(true);
	}

	/**
	 * The title goes to the title bar. Without cancel (and with a null listener) this is a
	 * notice with only ok.
	 */
	public ConfirmationBox(String title, String message,
			boolean cancelAllowed, ActionListener listener) {
		super(title, DeviceMap.getInstance());

		panel = new ConfirmationBoxPanel(this, message, null, cancelAllowed);
		panel.addActionListener(listener);
		show(panel);
		getJDialog().setModal(true);
	}

	/**
	 * Same as the previous constructor, but also always-on-top, with modality chosen by the
	 * caller.
	 */
	public ConfirmationBox(String title, String message,
			boolean cancelAllowed, ActionListener listener, boolean modal) {
		super(title, DeviceMap.getInstance());

		panel = new ConfirmationBoxPanel(this, message, null, cancelAllowed);
		panel.addActionListener(listener);
		show(panel);
		getJDialog().setAlwaysOnTop(true);
		getJDialog().setModal(modal);
	}

	/**
	 * As InputBox does: the box is shown before any modality is set, so the constructor never
	 * blocks its caller. Closing happens only through the panel's buttons.
	 */
	private void show(ConfirmationBoxPanel panel) {
		panel.setVisible(true);
		setContentPane(panel);
		hideCloseButton();

		getJDialog().pack();
		getJDialog().setLocationRelativeTo(null);
		getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getJDialog().setVisible(true);
	}
}

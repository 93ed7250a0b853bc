/*
 * Opens the show-loading HUD: wraps a LoadShowPanel, sizes the dialog to the panel's preferred
 * size, centres it on the frame and shows it. Closing disposes the dialog.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class LoadShowHud extends HudWindow {
    
    public LoadShowHud(JFrame parent) {
	super("Load Show", parent);

	LoadShowPanel panel = new LoadShowPanel(this);
	this.getJDialog().getContentPane().add(panel);

	this.getJDialog().setSize(panel.getPreferredSize().width, panel.getPreferredSize().height);
	this.getJDialog().setLocationRelativeTo(parent);
	this.getJDialog().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	this.getJDialog().setVisible(true);
    }
    
}

/*
 * Shows manufacturer-specific parameters for one RdmDevice in a 314 by 248 HUD placed 20 pixels
 * right of the parent HUD's dialog, with top edges aligned, kept on top of other windows. The
 * parent sets only the position.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.RdmDevice;

public class ManufacturerSpecificCommandsHud extends HudWindow {

    public ManufacturerSpecificCommandsHud(RdmDevice device, HudWindow parent) {
	super("Manufacturer Specific Parameters");

	ManufacturerSpecificCommandsHudPanel panel = new ManufacturerSpecificCommandsHudPanel(device);
	this.getJDialog().getContentPane().add(panel);


	this.getJDialog().setBounds(parent.getJDialog().getX() + parent.getJDialog().getWidth() + 20, parent.getJDialog().getY(), 314, 248);
	this.getJDialog().setVisible(true);
        this.getJDialog().setAlwaysOnTop(true);
	
    }

}

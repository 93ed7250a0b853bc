/*
 * Builds a small HUD popup, owned by the DeviceMap singleton, that shows basic details of either
 * an RDM device or a radio device next to the mouse pointer. Both constructors do the same steps:
 * title the window with the device's label, hide the close button, add a 189x150 info panel, place
 * it just below and right of the pointer, and show it at once.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;

import java.awt.MouseInfo;

/**
 * The class that creates the geographical map pop up menu
 *
 */
public class GeographicalContextMenuPanelHud extends HudWindow {

    public GeographicalContextMenuPanelHud(RdmDevice rdmDevice) {

        super(rdmDevice.getAvailableDeviceLabel(), DeviceMap.getInstance());

        hideCloseButton();
        getJDialog().getContentPane().add(new BasicDeviceInfoHudPanel(rdmDevice));
        getJDialog().setSize(189, 150);
        // The pointer is read at construction time and offset by 10 px on each axis, e.g. pointer
        // at (400, 300) puts the popup's corner at (410, 310).
        getJDialog().setLocation( MouseInfo.getPointerInfo().getLocation().x + 10, MouseInfo.getPointerInfo().getLocation().y + 10 );
        getJDialog().setVisible(true);
    }
    
    public GeographicalContextMenuPanelHud(RadioDevice radioDevice) {

        super(radioDevice.getDeviceLabel(), DeviceMap.getInstance());

        hideCloseButton();
        // Unlike the RDM variant, the receiver panel is also handed this window.
        getJDialog().getContentPane().add(new BasicReceiverInfoHudPanel(radioDevice, this));
        getJDialog().setSize(189, 150);
        getJDialog().setLocation( MouseInfo.getPointerInfo().getLocation().x + 10, MouseInfo.getPointerInfo().getLocation().y + 10 );
        getJDialog().setVisible(true);
    }

}

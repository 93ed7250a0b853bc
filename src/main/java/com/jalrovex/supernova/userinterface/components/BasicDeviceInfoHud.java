package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.awt.MouseInfo;

/**
 * Small HUD window showing a summary of one device, owned by the DeviceMap singleton. Each
 * constructor sizes, places and shows the dialog itself, so constructing an instance is enough to
 * display it. The dialog is always placed 10 px right of and below the mouse pointer; a pointer at
 * (400, 300) puts the top-left corner at (410, 310).
 */
public class BasicDeviceInfoHud extends HudWindow {

    /**
     * Construct a new Hud for viewing device info.
     *
     * @param device RdmDevice
     */
    public BasicDeviceInfoHud(final RdmDevice device) {
        //Create Hud window
        super(device.getAvailableDeviceLabel().trim(), DeviceMap.getInstance());
        hideCloseButton();

        //Create Panel to be displayed
        getJDialog().getContentPane().add(new BasicDeviceInfoHudPanel(device));

        //Size HudWindow
        getJDialog().setSize(189, 150);

        //Set Hud Location
        getJDialog().setLocation(MouseInfo.getPointerInfo().getLocation().x + 10, MouseInfo.getPointerInfo().getLocation().y + 10);

        //Display Hud Window
        getJDialog().setVisible(true);
    }

    /**
     * Construct a new Hud for viewing device info.
     *
     * @param device RadioDevice
     */
    public BasicDeviceInfoHud(final RadioDevice device) {
        //Create Hud window
        super(device.getDeviceLabel().trim(), DeviceMap.getInstance());
        hideCloseButton();

        //Create Panel to be displayed
        if (device instanceof JalroVexTransmitter) {
            getJDialog().getContentPane().add(new BasicTransmitterInfoHudPanel(device));
            getJDialog().setSize(189, 150);
        } else {
            // The cast assumes every RadioDevice that is not a JalroVexTransmitter is a
            // JalroVexReceiver; any other subclass throws ClassCastException here.
            JalroVexTransmitter tx = DeviceController.getInstance().getTransmitterForReceiver((JalroVexReceiver) device);
            if (tx.isDmxInjectionSupported()) {
                // The panel choice depends on the paired transmitter, not on the receiver itself.
                getJDialog().getContentPane().add(new BasicReceiverInfoHudPanel(device, this));
                // The receiver panel needs 50 px more height than the standard 150.
                getJDialog().setSize(189, 200);
            } else {
                // Without injection support a receiver gets the transmitter panel at the standard
                // size.
                getJDialog().getContentPane().add(new BasicTransmitterInfoHudPanel(device));
                getJDialog().setSize(189, 150);
            }
        }

        //Set Hud Location
        getJDialog().setLocation(MouseInfo.getPointerInfo().getLocation().x + 10, MouseInfo.getPointerInfo().getLocation().y + 10);

        //Display Hud Window
        getJDialog().setVisible(true);
    }

    /**
     * Construct a new Hud for viewing device info.
     *
     * @param device ArtNetDevice
     */
    public BasicDeviceInfoHud(final ArtNetDevice device) {
        //Create Hud window
        super(device.getDeviceLabel().trim(), DeviceMap.getInstance());
        hideCloseButton();

        //Create Panel to be displayed
        getJDialog().getContentPane().add(new BasicDeviceInfoHudPanel(device));

        //Size HudWindow
        getJDialog().setSize(189, 150);

        //Set Hud Location
        getJDialog().setLocation(MouseInfo.getPointerInfo().getLocation().x + 10, MouseInfo.getPointerInfo().getLocation().y + 10);

        //Display Hud Window
        getJDialog().setVisible(true);
    }
}

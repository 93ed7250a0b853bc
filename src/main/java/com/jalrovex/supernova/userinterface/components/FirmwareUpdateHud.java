/*
 * Builds a 400×240 HUD dialog owned by the DeviceMap window, holding a FirmwareUpdateHudPanel for
 * the given device and target version. The dialog is centred on screen and shown, then a new
 * CustomGlassPane is installed on DeviceMap and made visible over the main window. Closing the
 * dialog only hides it, and the hide listener turns that glass pane off again.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.RadioDevice;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.WindowConstants;

/**
 * HUD window for firmware updates
 */
public class FirmwareUpdateHud extends HudWindow {


    public FirmwareUpdateHud( RadioDevice deviceToUpdate, String newVersion ) {
        super( "Firmware upgrade", DeviceMap.getInstance() );
        getJDialog().setSize( 400, 240 );

        // The panel receives this HUD, which gives it a handle back to its window.
        FirmwareUpdateHudPanel panel = new FirmwareUpdateHudPanel( deviceToUpdate, newVersion, this );

        getJDialog().getContentPane().add( panel );

        getJDialog().setLocationRelativeTo( null );

        getJDialog().addComponentListener( new ComponentAdapter() {

            @Override
            public void componentHidden( ComponentEvent e ) {
                DeviceMap.getInstance().getGlassPane().setVisible( false );
            }
        });
        getJDialog().setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE );
        getJDialog().setVisible( true );

        DeviceMap.getInstance().setGlassPane( new CustomGlassPane( DeviceMap.getInstance() ) );
        DeviceMap.getInstance().getGlassPane().setVisible( true );
    }

}

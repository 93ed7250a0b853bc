/*
 * Opens a 450 by 400 Sensor Data HUD dialog owned by the shared DeviceMap, centred on the screen
 * and only hidden when closed. One constructor builds the SensorHudPanel for a given RdmDevice and
 * the other for a ChangeListener. Both pass this window to the panel.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.RdmDevice;

import javax.swing.JFrame;
import javax.swing.event.ChangeListener;

public class SensorHud extends HudWindow {

    public SensorHud(RdmDevice device) {
        super("Sensor Data", DeviceMap.getInstance());

        this.getJDialog().setSize(450, 400);

        SensorHudPanel sensorHudPanel = new SensorHudPanel(device, this);
        getJDialog().getContentPane().add(sensorHudPanel);

        this.getJDialog().setLocationRelativeTo(null);
        this.getJDialog().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.getJDialog().setVisible(true);
    }

    public SensorHud(ChangeListener listener) {
        super("Sensor Data", DeviceMap.getInstance());

        this.getJDialog().setSize(450, 400);

        SensorHudPanel sensorHudPanel = new SensorHudPanel(this, listener);
        getJDialog().getContentPane().add(sensorHudPanel);

        this.getJDialog().setLocationRelativeTo(null);
        this.getJDialog().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.getJDialog().setVisible(true);
    }

}

package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.RdmDevice;

import javax.swing.JDialog;

/**
 * A window that provides access to the monitoring, where monitoring entails
 * plotting of sensor graphs.
 */
public class SensorMonitoringHud extends HudWindow {

    /**
     * Creates a new SuperNova Sensor Monitoring "HUD" (auxiliary) window.
     */
    public SensorMonitoringHud() {
        // Only this constructor is public. The others are package-private, and SensorMeterPanel
        // uses the sensor and receiver ones.
        super("Sensor Monitoring", DeviceMap.getInstance());

        SensorMonitoringPanel panel = new SensorMonitoringPanel(this);

        this.getContentPane().add(panel);

        this.getJDialog().setSize(235, 278);
        this.getJDialog().setLocationRelativeTo(null);
        // Unlike SensorMeterHud's HIDE_ON_CLOSE, closing disposes the window. Each opening creates
        // a new instance, and callers need not keep a reference.
        this.getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The window shows itself on construction, so constructing it is enough to open it.
        this.getJDialog().setVisible(true);

    }

    /**
     * Creates a new SuperNova Sensor Monitoring "HUD" (auxiliary) window.
     * @param device The device for which Sensor Monitoring should be performed.
     */
    SensorMonitoringHud(RdmDevice device) {
        super("Sensor Monitoring", DeviceMap.getInstance());

        // Same size and close behaviour as the other constructors. Only the panel's target
        // differs, here an RDM device.
        SensorMonitoringPanel panel = new SensorMonitoringPanel(this, device);

        this.getContentPane().add(panel);

        this.getJDialog().setSize(235, 278);
        this.getJDialog().setLocationRelativeTo(null);
        this.getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.getJDialog().setVisible(true);
    }

    /**
     * Creates a new SuperNova Sensor Monitoring "HUD" (auxiliary) window.
     * @param device The receiver for which Sensor Monitoring should be performed.
     */
    SensorMonitoringHud(JalroVexReceiver device) {
        super("Sensor Monitoring", DeviceMap.getInstance());

        SensorMonitoringPanel panel = new SensorMonitoringPanel(this, device);

        this.getContentPane().add(panel);

        this.getJDialog().setSize(235, 278);
        this.getJDialog().setLocationRelativeTo(null);
        this.getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.getJDialog().setVisible(true);
    }

    /**
     * Creates a new SuperNova Sensor Monitoring "HUD" (auxiliary) window.
     * @param sensor The Device's sensor for which Sensor Monitoring should be performed.
     */
    SensorMonitoringHud(DeviceSensor sensor) {
        super("Sensor Monitoring", DeviceMap.getInstance());

        SensorMonitoringPanel panel = new SensorMonitoringPanel(this, sensor);

        this.getContentPane().add(panel);

        this.getJDialog().setSize(235, 278);
        this.getJDialog().setLocationRelativeTo(null);
        this.getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.getJDialog().setVisible(true);
    }
}

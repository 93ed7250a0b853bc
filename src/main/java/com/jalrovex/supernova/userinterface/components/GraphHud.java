package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.Monitorable;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

/**
 * This class is responsible for creating a window that shows the
 * device(s)' statistic(s)
 *
 */
public class GraphHud extends HudWindow {

    /**
     * Only the window from the latest show() call is kept here; hide() and setSensor() act on that
     * one.
     */
    private static GraphHud instance = null;
    private GraphHudPanel panel;

    /**
     * This method creates a graphic window
     */
    public static void show(){
        // Each call disposes the previous window, if any, then builds and displays a new one and
        // overwrites the static reference.
        if (instance != null) {
            instance.getJDialog().dispose();
        }
        instance = new GraphHud();
    }

    /**
     * This method hides the statistics window
     */
    public static void hide(){
        // Before any show() call this does nothing.
        if (instance != null) {
            instance.getJDialog().setVisible(false);
        }
    }

    private GraphHud() {
        super("Sensors", DeviceMap.getInstance());

        getJDialog().addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(WindowEvent we) {
                // Runs from the event queue the first time the dialog becomes visible, and reads
                // the static instance, not this object, so it relies on show() having assigned
                // instance by then.
                instance.panel.refreshDevices();
                
            }

            @Override
            public void windowClosing(WindowEvent we) {
            }

            @Override
            public void windowClosed(WindowEvent we) {
            }

            @Override
            public void windowIconified(WindowEvent we) {    
            }

            @Override
            public void windowDeiconified(WindowEvent we) {
            }

            @Override
            public void windowActivated(WindowEvent we) {
            }

            @Override
            public void windowDeactivated(WindowEvent we) {
            }
            
        });

        getJDialog().setSize(1050, 650);

        // Created after the listener is added but before setVisible, so the panel exists when
        // windowOpened fires.
        panel = new GraphHudPanel(this);
        getJDialog().getContentPane().add(panel);
        getJDialog().setLocationRelativeTo(null);
        // Closing only hides the dialog; the same panel stays in place until show() replaces the
        // instance.
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);
    }

    /**
     * Requires show() to have run at least once; otherwise instance is null and this throws
     * NullPointerException.
     */
    public static void setSensor(Monitorable sensor) {
        instance.panel.setSensor(sensor);
    }

}

/*
 * Opens a HUD window titled Discovery over the DeviceMap singleton, sized 5 pixels smaller than it
 * in each direction, with no close button and an InfiniteProgressPan as content. start and stop
 * are passed on to that panel's animation. Whenever the dialog is hidden, the DeviceMap glass pane
 * is hidden too.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

public class InfiniteProgressHud extends HudWindow {

    /**
     * Initialized after the HudWindow super constructor returns, so the panel exists before the
     * constructor body installs it as content pane.
     */
    private InfiniteProgressPan infiniteProgressPan = new InfiniteProgressPan(this);

    public InfiniteProgressHud() {
        super("Discovery", DeviceMap.getInstance());
        getJDialog().setSize(DeviceMap.getInstance().getWidth() - 5, DeviceMap.getInstance().getHeight() - 5);
        hideCloseButton();
        getJDialog().setContentPane(infiniteProgressPan);
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);
        // Centering runs after setVisible(true), so the dialog is shown first and then moved over
        // DeviceMap.
        getJDialog().setLocationRelativeTo(DeviceMap.getInstance());
        getJDialog().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                DeviceMap.getInstance().getGlassPane().setVisible(false);
            }
        });
    }

    public void setDialogVisible(boolean visible) {
        getJDialog().setVisible(visible);
    }

    public void start() {
        infiniteProgressPan.start();
    }

    public void stop() {
        infiniteProgressPan.stop();
    }
}

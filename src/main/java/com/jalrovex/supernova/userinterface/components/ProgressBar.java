/*
 * Shows a firmware-upgrade HUD dialog of 450 by 150 pixels, centred on the DeviceMap singleton,
 * with no close button. The dialog holds a ProgressBarPan built from the given label, and the
 * second constructor also passes the full flag. Both constructors install a new CustomGlassPane on
 * DeviceMap and make it visible. A listener hides the glass pane again whenever the dialog is
 * hidden. updateProgressBar hands each value straight to the panel.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

public class ProgressBar extends HudWindow {

    private ProgressBarPan progressPanel;

    public ProgressBar(String label) {
        super("Firmware upgrade", DeviceMap.getInstance());
        int height = 150;
        this.getJDialog().setSize(450, height);
        hideCloseButton();
        progressPanel = new ProgressBarPan(this, label);

        this.getJDialog().getContentPane().add(progressPanel);

        this.getJDialog().setLocationRelativeTo(DeviceMap.getInstance());
        this.getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        this.getJDialog().setVisible(true);

        this.getJDialog().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                DeviceMap.getInstance().getGlassPane().setVisible(false);
            }
        });
        // A fresh glass pane replaces whatever DeviceMap had before; the hide listener above looks
        // up the current glass pane when it fires, so it hides this one.
        DeviceMap.getInstance().setGlassPane(new CustomGlassPane(DeviceMap.getInstance()));
        DeviceMap.getInstance().getGlassPane().setVisible(true);
    }

    /**
     * Identical to the one-argument constructor except that full is forwarded to ProgressBarPan.
     */
    public ProgressBar(String label,boolean full) {
        super("Firmware upgrade", DeviceMap.getInstance());
        int height = 150;
        this.getJDialog().setSize(450, height);
        hideCloseButton();
        progressPanel = new ProgressBarPan(this, label,full);

        this.getJDialog().getContentPane().add(progressPanel);

        this.getJDialog().setLocationRelativeTo(DeviceMap.getInstance());
        this.getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        this.getJDialog().setVisible(true);

        this.getJDialog().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                DeviceMap.getInstance().getGlassPane().setVisible(false);
            }
        });
        DeviceMap.getInstance().setGlassPane(new CustomGlassPane(DeviceMap.getInstance()));
        DeviceMap.getInstance().getGlassPane().setVisible(true);
    }


    
    /**
     * The progress value is clamped to 0..100 further down, in
     * ProgressBarPanel.setProgress.
     */
    public void updateProgressBar(int progress) {       
    progressPanel.setProgress(progress); 
    }
}

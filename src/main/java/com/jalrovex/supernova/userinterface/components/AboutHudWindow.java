/*
 * Lazily created single About HUD dialog, parented to the DeviceMap instance. The first show()
 * builds it, and the constructor sizes, centres and displays it; later show() calls re-centre and
 * re-show that same dialog, and hide() only hides it.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import javax.swing.WindowConstants;

public class AboutHudWindow extends HudWindow {

    private static AboutHudWindow instance = null;

    /**
     * The constructor already makes the dialog visible, so the first call needs no separate show
     * step.
     */
    public static void show() {
        if (instance == null) {
            instance = new AboutHudWindow();
        } else {
            instance.getJDialog().setLocationRelativeTo(null);
            instance.getJDialog().setVisible(true);
        }
    }

    public static void hide() {
        if (instance != null) {
            instance.getJDialog().setVisible(false);
        }
    }

    private AboutHudWindow() {
        super("About", DeviceMap.getInstance());

        getJDialog().setSize(400, 150);

        AboutHudPanel panel = new AboutHudPanel(this);
        getJDialog().getContentPane().add(panel);

        getJDialog().setLocationRelativeTo(null);
        // Hiding rather than disposing on close keeps the single instance usable by later show()
        // calls.
        getJDialog().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);

    }

}

/*
 * Single Manage ports HUD dialog, parented to DeviceMap, that holds an ArtNetPortSelectorPanel.
 * show() builds it on first use and, whether it was already open or not, reloads the panel's table
 * so it reflects the current port state. hide() only hides it, keeping the instance for reuse.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

import javax.swing.WindowConstants;

public class ArtNetPortSelectorHud extends HudWindow {

    /**
     * Built and shown by the first show(), so asking isVisible() builds no window.
     */
    private static ArtNetPortSelectorHud instance = null;

    public static boolean isVisible(){
        return instance != null && instance.getJDialog().isVisible();
    }

    /**
     * Synchronized so concurrent callers cannot each see a null instance and build two dialogs.
     */
    public static synchronized void show() {
        if (instance == null) {
            instance = new ArtNetPortSelectorHud();
        }
        // On the first call the constructor has already made the dialog visible, so this branch
        // only reloads the table, which the panel constructor had loaded once already.
        if (instance.getJDialog().isVisible() ) {
            instance.panel.initializeTable();
        } else {
            instance.getJDialog().setLocationRelativeTo(null);
            instance.getJDialog().setVisible(true);
            instance.panel.initializeTable();
        }
    }

    public static void hide() {
        if (instance != null) {
            instance.getJDialog().setVisible(false);
        }
    }

    private ArtNetPortSelectorHud() {
        super("Manage ports", DeviceMap.getInstance());

       getJDialog().setSize(324, 375);

        panel = new ArtNetPortSelectorPanel(this);
       getJDialog().getContentPane().add(panel);

        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);

    }

    /**
     * Assigned in the constructor; show() uses it to reload the table.
     */
    private ArtNetPortSelectorPanel panel = null;

}

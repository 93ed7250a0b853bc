/*
 * Opens one settings window per device, keyed in a static map by the device object itself, so the
 * device's equals and hashCode decide which earlier window is replaced. Each showDeviceHud
 * overload picks the title and the panel class for its device type. It calls open to dispose of
 * any earlier dialog and register a new window, then show to put the panel in and display it.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;

import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Settings window of one device, owned by the DeviceMap instance and titled with the device
 * label. Opening a device again replaces its window, so the panel is filled anew.
 */
public class DeviceHud extends HudWindow {

    /**
     * Holds the window last opened for each device; a later open for an equal device overwrites
     * the entry.
     */
    private static HashMap<Object, DeviceHud> huds = new HashMap<Object, DeviceHud>();

    private DeviceHud(String title) {
        super(title, DeviceMap.getInstance());
    }

    public static void showDeviceHud(RadioDevice device) {
        DeviceHud hud = open(device, device.getDeviceLabel().trim());
        hud.show(new RadioDeviceHudPanel(device, hud));
    }

    public static void showDeviceHud(RdmDevice device) {
        DeviceHud hud = open(device, device.getAvailableDeviceLabel());
        hud.show(new RdmDeviceHudPanel(device, hud));
    }

    public static void showDeviceHud(ArtNetDevice device) {
        DeviceHud hud = open(device, device.getDeviceLabel().trim());
        hud.show(new ArtNetDeviceHudPanel(device, hud));
    }

    /**
     * The old dialog is disposed before the new window is made. The new window is returned so that
     * the panel constructors get it as their parent.
     */
    private static DeviceHud open(Object device, String title) {
        DeviceHud old = huds.get(device);
        if (old != null) {
            old.getJDialog().dispose();
        }
        DeviceHud hud = new DeviceHud(title);
        huds.put(device, hud);
        return hud;
    }

    /**
     * pack runs after the panel is added, so the dialog takes the panel's preferred size.
     * setLocationRelativeTo(null) centres it on the screen. Closing disposes of the dialog, while
     * the Settings window only hides.
     */
    private void show(JComponent panel) {
        getJDialog().getContentPane().add(panel);
        getJDialog().pack();
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getJDialog().setVisible(true);
    }
}

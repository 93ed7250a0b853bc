package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Floating panel of MainViewLayeredPane that lists the devices of a group blob. It is hidden
 * until a group blob is double-clicked and hidden again on the next press in the pane.
 */
public class DeviceGroupPanel extends JPanel {

    private static DeviceGroupPanel panel = null;

    public static JComponent getPanel() {
        if (panel == null) {
            panel = new DeviceGroupPanel();
        }
        return panel;
    }

    public static void hidePanel() {
        getPanel().setVisible(false);
    }

    /**
     * The screen point is converted into the blob parent's coordinates, as for the context menu,
     * and the panel is put above every other child of the pane.
     */
    public static void showPanel(Point locationOnScreen, ArrayList<DeviceBlob> blobs) {
        JComponent p = getPanel();
        p.removeAll();
        for (DeviceBlob blob : blobs) {
            p.add(HudWidgetFactory.createHudLabel(String.valueOf(blob.getDevice())));
        }
        p.setSize(p.getPreferredSize());
        Point location = new Point(locationOnScreen);
        SwingUtilities.convertPointFromScreen(location, DeviceBlob.getParentPanel());
        p.setLocation(location);
        p.setVisible(true);
        Container parent = p.getParent();
        if (parent != null) {
            parent.setComponentZOrder(p, 0);
        }
        p.revalidate();
        p.repaint();
    }

    private DeviceGroupPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(new Color(30, 30, 30, 220));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(4, 6, 4, 6)));
        setVisible(false);
    }
}

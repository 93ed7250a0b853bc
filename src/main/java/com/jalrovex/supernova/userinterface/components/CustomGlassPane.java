package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Translucent veil over the main window. While shown it takes every mouse and key event of the
 * frame, so the frame behaves as disabled under a HUD that is meant to be modal.
 */
public class CustomGlassPane extends JComponent {

    private DeviceMap frame;

    public CustomGlassPane(DeviceMap frame) {
        this.frame = frame;
        setOpaque(false);
        // Any listener makes this pane the target of the mouse events over it.
        MouseAdapter swallow = new MouseAdapter() {
        };
        addMouseListener(swallow);
        addMouseMotionListener(swallow);
        addMouseWheelListener(swallow);
        addKeyListener(new KeyAdapter() {
        });
        setFocusTraversalKeysEnabled(false);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                requestFocusInWindow();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(new Color(0, 0, 0, 90));
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}

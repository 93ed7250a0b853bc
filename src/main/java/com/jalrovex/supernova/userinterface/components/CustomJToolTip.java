package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;

/**
 * HUD-styled tooltip: light text on a translucent black rounded body.
 */
public class CustomJToolTip extends JToolTip {

    public CustomJToolTip() {
        setOpaque(false);
        setForeground(Color.WHITE);
        setFont(new Font("Tahoma", Font.PLAIN, 11));
        setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(new Color(0, 0, 0, 220));
        g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        g2d.setColor(new Color(192, 192, 192, 100));
        g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        g2d.dispose();
        // Not opaque, so the UI only draws the text over the body painted above.
        super.paintComponent(g);
    }
}

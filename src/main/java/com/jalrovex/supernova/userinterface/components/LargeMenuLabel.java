/*
 * Draws a menu label that, when selected, gets a soft dark band behind its text. The band is a
 * vertical shadow that fades in from the top, peaks at mid-height and fades out at the bottom,
 * with darker matching edges on the left and right. Unselected, the label paints like a plain
 * JLabel.
 */
package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class LargeMenuLabel extends JLabel {
    
    private boolean selected = false;
    
    /**
     * Repaints at once so the highlight appears or disappears without waiting for another paint.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        repaint();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        if (selected) {
            // The band is drawn on a copy of the Graphics so its paint and anti-aliasing hint do
            // not carry into the label's own painting. The copy is disposed before the text is
            // drawn.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            // Example: at height 30 the fill runs from fully transparent at y=0 to alpha 100 at
            // y=15, then back to transparent at y=30.
            GradientPaint p = new GradientPaint(0f, 0f, new Color(0, 0, 0, 0), 0f, (super.getHeight() / 2), new Color(0, 0, 0, 100));
            g2d.setPaint(p);
            g2d.fillRect(0, 0, getWidth(), super.getHeight() / 2);
            
            p = new GradientPaint(0f, super.getHeight() / 2, new Color(0, 0, 0, 100), 0f, super.getHeight(), new Color(0, 0, 0, 0));
            g2d.setPaint(p);
            g2d.fillRect(0, super.getHeight() / 2, getWidth(), super.getHeight() / 2);
            
            // The one-pixel side edges use the same fade with a stronger peak of alpha 200.
            p = new GradientPaint(0f, 0f, new Color(0, 0, 0, 0), 0f, super.getHeight() / 2, new Color(0, 0, 0, 200));
            g2d.setPaint(p);
            g2d.drawLine(0, 0, 0, super.getHeight() / 2);
            g2d.drawLine(getWidth() - 1, 0, getWidth() - 1, super.getHeight() / 2);
            
            p = new GradientPaint(0f, super.getHeight() / 2, new Color(0, 0, 0, 200), 0f, super.getHeight(), new Color(0, 0, 0, 0));
            g2d.setPaint(p);
            g2d.drawLine(0, super.getHeight() / 2, 0, super.getHeight());
            g2d.drawLine(getWidth() - 1, super.getHeight() / 2, getWidth() - 1, super.getHeight());
            
            
            g2d.dispose();
            
            // Text and icon are drawn last, on top of the band.
            super.paintComponent(g);
        } else {
            
            super.paintComponent(g);
        }
        
    }
}

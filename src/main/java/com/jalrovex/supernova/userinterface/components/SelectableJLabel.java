/*
 * A label that acts as one option in a group. Clicking it selects it and deselects every other
 * SelectableJLabel that is a direct child of the panel given to the constructor. Selected labels
 * have white text over a dark rounded background. Unselected ones are light gray and turn white
 * only while the mouse is over them.
 */
package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectableJLabel extends JLabel {

    /**
     * Drives both the text colour set in setSelected and the background drawn in paintComponent.
     */
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;

        if (selected) {
            this.setForeground(Color.WHITE);
        }
        else {
            this.setForeground(Color.LIGHT_GRAY);
        }
    }


    /**
     * The group to clear on click. It need not be this label's Swing parent, and if it is null a
     * click simply selects this label.
     */
    private JPanel parent;

    public SelectableJLabel(JPanel par) {
        this.parent = par;

        this.addMouseListener(new MouseAdapter() {

            // Hover colouring is skipped for selected labels, so they stay white, and for disabled
            // ones.
            public void mouseExited(MouseEvent evt) {
                if (SelectableJLabel.this.isEnabled() && !SelectableJLabel.this.isSelected()) {
                    SelectableJLabel.this.setForeground(Color.LIGHT_GRAY);
                }
            }

            public void mouseEntered(MouseEvent evt) {
                if (SelectableJLabel.this.isEnabled() && !SelectableJLabel.this.isSelected()) {
                    SelectableJLabel.this.setForeground(Color.WHITE);
                }
            }

            public void mouseClicked(MouseEvent evt) {
                if (SelectableJLabel.this.isEnabled()) {
                    if (SelectableJLabel.this.parent != null) {
                        // Only direct children are scanned. If this label is in the panel it is
                        // cleared with the rest and then reselected below.
                        for (Component c : SelectableJLabel.this.parent.getComponents()) {
                            if (c instanceof SelectableJLabel) {
                                ((SelectableJLabel)c).setSelected(false);
                            }
                        }
                    }

                    SelectableJLabel.this.setSelected(true);
                    SelectableJLabel.this.repaint();
                }

            }
        });

    }

    @Override
    protected void paintComponent(Graphics g) {
        if (this.selected) {
            // Drawing on a copy keeps the antialiasing hint and paint changes off the caller's
            // Graphics.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            Paint p = new Color(78, 78, 78, 128);
            g2d.setPaint(p);

            g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);

            Point2D start = new Point2D.Float(0, 0);
            Point2D end = new Point2D.Float(0, getHeight() - 1);
            // The gradient runs from translucent black at the top to translucent dark gray at 10%
            // of the height and keeps that colour below. For a 21-pixel-high label, end is at y 20
            // and the colour change finishes by y 2.
            float[] dist = {0.0f, 0.1f};
            Color[] colors = {new Color(0, 0, 0, 128), new Color(30, 30, 30, 128)};
            LinearGradientPaint gp = new LinearGradientPaint(start, end, dist, colors);
            g2d.setPaint(gp);

            g2d.fillRoundRect(0, 0, this.getWidth(), this.getHeight() - 1, 8, 8);
            g2d.dispose();

            // JLabel is non-opaque by default, so this draws the text over the rounded fills
            // without clearing them.
            super.paintComponent(g);
        }
        else {
            super.paintComponent(g);
        }
    }
}

/*
 * Custom-painted bar 20 pixels tall: a pale track with a fading outline and a green fill whose
 * width is proportional to current within 0..100, labelled with the percentage. In indeterminate
 * mode, a 50-pixel green block moves 10 pixels per paint and turns at the edges instead. That mode
 * is driven by a 50 ms Swing timer that only repaints. paintComponent starts the timer on first
 * paint and removeNotify stops it. setProgress clamps the value and repaints.
 */
package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * On-screen progress bar.
 */
public class ProgressBarPanel extends JPanel {

    /**
     * Creates a new instance of <code>ProgressBarPanel</code>.
     */
    public ProgressBarPanel() {
        initComponents();
    }
    private static final Color Background = new Color(189, 208, 220);
    private static final Color DarkGreen = new Color(108, 207, 63);
    private static final Color LightGreen = new Color(119, 212, 69);
    /**
     * Static and overwritten with the bar height on every paint, so all instances share the value
     * 20 after the first paint.
     */
    private static int CornerDiameter = 30;

    /**
     * Range minimum value.
     */
    short rangeMinimum = 0;
    /**
     * Range maximum value.
     */
    short rangeMaximum = 100;
    /**
     * Normal range minimum value.
     */
    short normalMinimum = 0;
    /**
     * Normal range maximum value.
     */
    short normalMaximum = 100;
    /**
     * Current progress value.
     */
    short current = 0;
    private String suffix = "%";
    private boolean full = false;

    /**
     * Restores the 0..100 range and the suffix and zeroes current; the clamp that follows cannot
     * change 0 inside that range.
     */
    public void resetToPercentage() {
        suffix = "%";
        rangeMinimum = 0;
        rangeMaximum = 100;
        normalMinimum = 0;
        normalMaximum = 100;
        current = 0;
        if (current < rangeMinimum) {
            current = rangeMinimum;
        } else if (current > rangeMaximum) {
            current = rangeMaximum;
        }
    }
    private Timer indeterminateTimer;
    /**
     * false while the indeterminate block moves right, true while it moves left.
     */
    private boolean changeDirection = false;
    /**
     * Left x of the indeterminate block; starts at 10 and moves by 10 per paint.
     */
    private int position = 10;

    /**
     * Records the mode and replaces any old timer with a new, unstarted one. paintComponent starts
     * it only when full is true, so calling this with false leaves the new timer idle and the bar
     * determinate.
     */
    public void setIndeterminate(boolean full) {
        this.full = full;
        if (indeterminateTimer != null) {
            indeterminateTimer.stop();
        }
        indeterminateTimer = new Timer(50, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                repaint();
            }
        });
    }

    /**
     * Stops the repaint timer once the panel leaves its container hierarchy, so it does not keep
     * firing for a detached panel.
     */
    @Override
    public void removeNotify() {
        if (indeterminateTimer != null) {
            indeterminateTimer.stop();
        }
        super.removeNotify();
    }

    /**
     * The int is cast to short before clamping, so values outside the short range wrap first. For
     * example, 70000 becomes 4464 and is then clamped to 100; -5 becomes 0.
     */
    public void setProgress(int current) {
        this.current = (short) current;
        if (this.current < rangeMinimum) {
            this.current = rangeMinimum;
        } else if (this.current > rangeMaximum) {
            this.current = rangeMaximum;
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        String maxRange = "100%";
        String minRange = "0%";
        String maxNormal = "100%";
        String minNormal = "0%";
        String present = current + "%";

        // Paints on a copy of the Graphics so the antialiasing hint and paint changes do not reach
        // other components; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Width is one pixel less than the panel, and the bar height is fixed at 20 whatever the
        // panel's height.
        int width = getWidth() - 1;
        int height = 20;

        int minMaxRange = rangeMaximum - rangeMinimum;
        int minMaxNormal = normalMaximum - normalMinimum;

        int x = 0;
        int y = 0;
        float pixelsPerUnit = 0.0f;
        int currX = 0;
        int normMinX = 0;
        int normMaxX = 0;
        int rangeMinX = 0;
        int rangeMaxX = width;

        CornerDiameter = height;

        // Draw back
        GradientPaint gp = new GradientPaint(x, y, Background, 0.0f, height + y,
                Background);
        g2d.setPaint(gp);

        Area a = new Area(new Area(new Rectangle2D.Double(x, y, width, height)));
        g2d.fill(a);

        // The outline paint fades from fully opaque at the top to fully transparent at the bottom
        // edge.
        gp = new GradientPaint(x, y, new Color(145, 175, 195, 255), 0.0f, height,
                new Color(145, 175, 195, 0));
        g2d.setPaint(gp);

    

            g2d.drawRect(x, y, width - 1, height);
        
        // Calculate locations
        if ((float) minMaxNormal / (float) minMaxRange >= 0.5) {
            pixelsPerUnit = (float) width / (float) minMaxRange;
            currX = (int) (pixelsPerUnit * (current - rangeMinimum));
            normMinX = (int) (pixelsPerUnit * (normalMinimum - rangeMinimum));
            normMaxX = (int) (pixelsPerUnit * (normalMaximum - rangeMinimum));
        }

        // Draw current
        gp = new GradientPaint(x, y, LightGreen, 0.0f, height + y, LightGreen);
        g2d.setPaint(gp);
        // Indeterminate mode: a 50 px block bouncing back and forth
if(full)
{   if(!indeterminateTimer.isRunning())
        indeterminateTimer.start();
// Moving right, the block advances while position+10 stays below width-50; with width 274 it stops
// at 220, because 230 is not below 224. Moving left, it steps back while position is above 0, so
// it reaches 0 before turning.
if(!changeDirection)
{
if(position+10<width-50)    
    position=position+10;
else
    changeDirection=true;
}
else if(changeDirection)
{
if(position+10>10)
    position=position-10;
else
    changeDirection=false;     
}
a = new Area(new Area(new Rectangle2D.Double(position, y, 50, height)));
}else
{        
// In determinate mode the fill runs from the left edge to currX.
a = new Area(new Area(new Rectangle2D.Double(x, y, currX, height)));
}
        g2d.fill(a);

                    int i = 0;
            gp = new GradientPaint(x, y, DarkGreen, 0.0f, height + y, DarkGreen);
            g2d.setPaint(gp);            
            for(i=0;i<currX;i+=30)
            {
            int[] xi = {i, i + 30, i + 30+15, i + 15};
            int[] yi = {height - 1 + y, y, y, height - 1 + y};
            }

            g2d.setClip(null);
            
            // The fill border and the percentage text are drawn only in determinate mode.
            if(!full)
            {
            // Paint current value border
            gp = new GradientPaint(x, y, new Color(93, 93, 93,50), 0.0f, height,
                    new Color(93, 93, 93,50));
            g2d.setPaint(gp);
            g2d.drawRect(x, y, currX, height );
            
            
            // Paint current value
            g2d.setColor(new Color(255, 255, 255, 150));
            g2d.setFont(new Font("tahoma", Font.BOLD, 9));

            Color textColor = new Color(93, 93, 93, 200);
            Color shadowColor = new Color(255, 255, 255, 150);

            g2d.setColor(shadowColor);
            // The text is drawn twice, first a light copy one pixel right and down and then the
            // grey text, which gives an embossed look. The baseline is y+8+(20-9)/2, which is 13
            // for y 0. The string starts at the horizontal middle rather than being centred on it.
            g2d.drawString(
                    present,
                    (width / 2 + 1),
                    y + 8 + (height - 9)
                    / 2 + 1);

            g2d.setColor(textColor);
            g2d.drawString(
                    present,
                    (width / 2),
                    y + 8 + (height - 9)
                    / 2);
            }
            g2d.dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // super.paintComponent fills the whole panel white, so the area below the 20-pixel bar
        // stays white; the preferred size is 275 by 169.
        setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 275, Short.MAX_VALUE)
        );        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 169, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
}

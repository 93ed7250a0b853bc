/*
 * Paints a JSlider as a console fader. A dark rounded groove is filled from the low end up to the
 * knob centre, or from the knob to the far end when the slider is inverted. The knob is a grey
 * gradient block with a centre line. The fill colour comes from the RDM slot function set through
 * setSlotLabelId: intensity slots get warm white, additive and subtractive colour slots get their
 * colour, and the rest get the default. Disabled sliders use a fill darkened twice, and no focus
 * mark is drawn.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businesslogic.RdmParameters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * HUD-look fader: a dark groove filled up to the knob in a colour that tells the slot's function
 * (red, green, blue, cyan, magenta, yellow, warm white for intensity).
 */
public class HudSliderUI extends BasicSliderUI {

    /**
     * Used when no slot is set and for every slot function the switch does not name.
     */
    private static final Color DEFAULT_FILL = new Color(174, 190, 54);
    private RdmParameters.Slot slotLabelId;

    public HudSliderUI(JSlider slider) {
        super(slider);
    }

    /**
     * Sets the slot whose function picks the fill colour.
     */
    public void setSlotLabelId(RdmParameters.Slot slotLabelId) {
        // Repaints at once so the fill colour changes without waiting for a value change.
        this.slotLabelId = slotLabelId;
        slider.repaint();
    }

    private Color getFillColor() {
        if (slotLabelId == null) {
            return DEFAULT_FILL;
        }
        switch (slotLabelId) {
        case SD_INTENSITY:
        case SD_INTENSITY_MASTER:
            return new Color(255, 226, 150);
        case SD_COLOR_ADD_RED:
            return new Color(230, 40, 40);
        case SD_COLOR_ADD_GREEN:
            return new Color(40, 200, 60);
        case SD_COLOR_ADD_BLUE:
            return new Color(50, 90, 240);
        case SD_COLOR_SUB_CYAN:
            return new Color(0, 210, 230);
        case SD_COLOR_SUB_MAGENTA:
            return new Color(220, 40, 200);
        case SD_COLOR_SUB_YELLOW:
            return new Color(240, 220, 30);
        default:
            return DEFAULT_FILL;
        }
    }

    @Override
    protected Dimension getThumbSize() {
        // The knob is 11 pixels along the track and 22 across it, swapped by orientation.
        return slider.getOrientation() == JSlider.VERTICAL ? new Dimension(22, 11) : new Dimension(11, 22);
    }

    @Override
    public void paintTrack(Graphics g) {
        // Drawing goes to a copy of the graphics, so the antialias hint and colours do not carry
        // into the rest of the slider's painting; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle t = trackRect;
        Color fill = getFillColor();
        if (!slider.isEnabled()) {
            fill = fill.darker().darker();
        }
        if (slider.getOrientation() == JSlider.VERTICAL) {
            // The groove is 6 pixels wide and centred on the track: for a track at x 10, 20 wide,
            // it starts at 10 + 10 - 3 = 17.
            int x = t.x + t.width / 2 - 3;
            g2d.setColor(new Color(20, 20, 20, 220));
            g2d.fillRoundRect(x, t.y, 6, t.height, 6, 6);
            g2d.setColor(new Color(120, 120, 120, 160));
            g2d.drawRoundRect(x, t.y, 6, t.height, 6, 6);
            // The fill ends at the knob centre. A vertical slider's low end is at the bottom, so
            // it fills from the knob down. For a track from y 0 to 100 with the knob centre at 30,
            // the fill is 70 high from 30. When inverted it fills from the top, 30 high.
            int knob = thumbRect.y + thumbRect.height / 2;
            g2d.setColor(fill);
            if (slider.getInverted()) {
                g2d.fillRoundRect(x + 1, t.y, 5, knob - t.y, 5, 5);
            } else {
                g2d.fillRoundRect(x + 1, knob, 5, t.y + t.height - knob, 5, 5);
            }
        } else {
            int y = t.y + t.height / 2 - 3;
            g2d.setColor(new Color(20, 20, 20, 220));
            g2d.fillRoundRect(t.x, y, t.width, 6, 6, 6);
            g2d.setColor(new Color(120, 120, 120, 160));
            g2d.drawRoundRect(t.x, y, t.width, 6, 6, 6);
            // Horizontal case: for a track from x 10, 100 wide, with the knob centre at 60, the
            // fill runs from 10 and is 50 wide. Inverted, it runs from 60 to the right end, also
            // 50 wide.
            int knob = thumbRect.x + thumbRect.width / 2;
            g2d.setColor(fill);
            if (slider.getInverted()) {
                g2d.fillRoundRect(knob, y + 1, t.x + t.width - knob, 5, 5, 5);
            } else {
                g2d.fillRoundRect(t.x, y + 1, knob - t.x, 5, 5, 5);
            }
        }
        g2d.dispose();
    }

    @Override
    public void paintThumb(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle r = thumbRect;
        // The gradient runs top to bottom in either orientation, light grey to darker grey. The
        // rectangle is one pixel smaller than thumbRect so the outline stays inside it.
        g2d.setPaint(new GradientPaint(r.x, r.y, new Color(200, 200, 200), r.x, r.y + r.height, new Color(110, 110, 110)));
        g2d.fillRoundRect(r.x, r.y, r.width - 1, r.height - 1, 5, 5);
        g2d.setColor(new Color(40, 40, 40));
        g2d.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, 5, 5);
        // A centre line across the knob, as on a console fader.
        g2d.setColor(new Color(30, 30, 30));
        if (slider.getOrientation() == JSlider.VERTICAL) {
            g2d.drawLine(r.x + 3, r.y + r.height / 2, r.x + r.width - 4, r.y + r.height / 2);
        } else {
            g2d.drawLine(r.x + r.width / 2, r.y + 3, r.x + r.width / 2, r.y + r.height - 4);
        }
        g2d.dispose();
    }

    /**
     * Left empty so no focus rectangle is drawn around the fader.
     */
    @Override
    public void paintFocus(Graphics g) {
    }
}

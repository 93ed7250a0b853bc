/*
 * Draws a horizontal meter for one value: either a DeviceSensor reading or a JalroVexReceiver
 * signal strength treated as a percentage, depending on which setSensor overload was called. The
 * setSensor overloads and refreshSensorValues copy the range, the normal band and the present
 * value into short fields and clamp the present value into the range. paintComponent then maps
 * those numbers to pixels and draws a 20-pixel rounded bar filled up to the present value, with
 * tick labels underneath. The fill is red outside the normal band, yellow inside the band but
 * outside the controller's monitoring thresholds, and green otherwise. Callers update the display
 * through refreshSensorValues, which repaints.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class SensorMeter extends JPanel
{

    /**
     * Each fill is a vertical gradient from its top colour to its bottom colour over the bar
     * height; the light colours fill the bar and the dark ones draw the stripes over it.
     */
    private final static Color BackgroundTop = new Color(201, 216, 226);
    private final static Color BackgroundBottom = new Color(189, 208, 220);
    private final static Color DarkGreenTop = new Color(156, 223, 93);
    private final static Color DarkGreenBottom = new Color(108, 207, 63);
    private final static Color LightGreenTop = new Color(166, 226, 102);
    private final static Color LightGreenBottom = new Color(119, 212, 69);
    private final static Color DarkRedTop = new Color(222, 92, 92);
    private final static Color DarkRedBottom = new Color(207, 63, 63);
    private final static Color LightRedTop = new Color(226, 102, 102);
    private final static Color LightRedBottom = new Color(212, 69, 69);
    private final static Color DarkYellowTop = new Color(255, 232, 92);
    private final static Color DarkYellowBottom = new Color(220, 214, 53);
    private final static Color LightYellowTop = new Color(255, 234, 105);
    private final static Color LightYellowBottom = new Color(224, 218, 61);
    /**
     * Set to the bar height on every paint, so the rounded ends are full half-circles.
     */
    private static int CornerDiameter = 30;
    /**
     * Defaults used until a setSensor call replaces them; all values are in the source's own
     * units.
     */
    short rangeMinimum = 0;
    short rangeMaximum = 12;
    short normalMinimum = 4;
    short normalMaximum = 8;
    short current = 7;
    private String suffix = "V";
    /**
     * refreshSensorValues reads rx whenever it is set, while paintComponent takes its labels from
     * sensor whenever that is set.
     */
    private DeviceSensor sensor = null;
    private JalroVexReceiver rx = null;

    /** Creates new form SensorMeter */
    public SensorMeter(DeviceSensor sensor)
    {
        initComponents();
        setSensor(sensor);
    }

    /**
     * Leaves both sources null, so the meter draws nothing of its own until setSensor is called.
     */
    public SensorMeter()
    {
        initComponents();
    }

    /**
     * Fixed percent scale: range 0 to 100, normal band 30 to 100. A reading of 120 is clamped to
     * 100, so the bar fills completely. Does not repaint.
     */
    public void setSensor(JalroVexReceiver rx)
    {
        this.suffix = "%";
        this.rx = rx;
        this.rangeMinimum = 0;
        this.rangeMaximum = 100;
        this.normalMinimum = 30;
        this.normalMaximum = 100;
        this.current = (short) rx.getSignalStrength();
        if (this.current < rangeMinimum)
        {
            this.current = rangeMinimum;
        }
        else if (this.current > rangeMaximum)
        {
            this.current = rangeMaximum;
        }
    }

    /**
     * Copies the sensor's range and normal bounds and its present value, clamping that value into
     * the range; with a range of 0 to 12 and a present value of 15, current stores 12. Does not
     * repaint.
     */
    public void setSensor(DeviceSensor sensor)
    {
        this.sensor = sensor;
        this.suffix = sensor.getSensorUnitPrefix().getTextualRepresentation() + sensor.getSensorUnit().getAbbrevation();
        this.rangeMinimum = sensor.getRangeMinimumValue();
        this.rangeMaximum = sensor.getRangeMaximumValue();
        this.normalMinimum = sensor.getNormalMinimumValue();
        this.normalMaximum = sensor.getNormalMaximumValue();
        this.current = sensor.getPresentValue();
        if (this.current < rangeMinimum)
        {
            this.current = rangeMinimum;
        }
        else if (this.current > rangeMaximum)
        {
            this.current = rangeMaximum;
        }
    }

    /**
     * Re-reads the numbers from the source that was set and repaints. A setSensor call must come
     * first, because with rx null the sensor is read. The receiver path refreshes only the present
     * value, since its bounds are fixed.
     */
    public void refreshSensorValues()
    {
        if (rx == null)
        {
            this.rangeMinimum = sensor.getRangeMinimumValue();
            this.rangeMaximum = sensor.getRangeMaximumValue();
            this.normalMinimum = sensor.getNormalMinimumValue();
            this.normalMaximum = sensor.getNormalMaximumValue();
            this.current = sensor.getPresentValue();
        }
        else
        {
            this.current = (short) rx.getSignalStrength();
        }

        // Clamping keeps the fill inside the track; the value label is read from the source, not
        // from this field.
        if (this.current < rangeMinimum)
        {
            this.current = rangeMinimum;
        }
        else if (this.current > rangeMaximum)
        {
            this.current = rangeMaximum;
        }
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // With no source, only the default painting runs.
        if (sensor == null && rx == null)
        {
            super.paintComponent(g);
        }
        else
        {
            String maxRange = "";
            String minRange = "";
            String maxNormal = "";
            String minNormal = "";
            String present = "";
            int[] limits;
            if (sensor != null)
            {
                maxRange = sensor.getRangeMaximumValueToString();
                minRange = sensor.getRangeMinimumValueToString();
                maxNormal = sensor.getNormalMaximumValueToString();
                minNormal = sensor.getNormalMinimumValueToString();
                present = sensor.getPresentValueToString();
                // limits[0] is read as the upper monitoring threshold and limits[1] as the lower
                // one; null skips the threshold check.
                limits = DeviceController.getInstance().getSensorMonitoringThresholds(sensor);
            }
            else
            {
                maxRange = "100%";
                minRange = "0%";
                maxNormal = "100%";
                minNormal = "30%";
                present = rx.getSignalStrength() + "%";
                limits = DeviceController.getInstance().getReceiverMonitoringThresholds(rx);
            }

            // Draws on a copy of the Graphics, so the hints, clip and paint set below stay off the
            // caller's context; the copy is disposed at the end.
            Graphics2D graphics2d = (Graphics2D) g.create();
            graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            GradientPaint paint;

            // The track spans the width minus one pixel and is always 20 pixels high at the top of
            // the component.
            int width = getWidth() - 1;
            int height = 20;
            int minMaxRange = rangeMaximum - rangeMinimum;
            int minMaxNormal = normalMaximum - normalMinimum;
            Area topArea;
            int x = 0;
            int y = 0;
            float pixelsPerUnit = 0;
            int currX = 0;
            int normMinX = 0;
            int normMaxX = 0;
            int rangeMinX = 0;
            int rangeMaxX = width;
            CornerDiameter = height;

            // paint the background of the entire gradient; entire component
            paint = new GradientPaint(x, y, BackgroundTop, 0,
                    height + y, BackgroundBottom);
            graphics2d.setPaint(paint);
            topArea = new Area(new Area(new RoundRectangle2D.Double(
                    x, y, width, height, CornerDiameter, CornerDiameter)));
            graphics2d.fill(topArea);

            GradientPaint borderPaint = new GradientPaint(x, y, new Color(145, 175, 195, 255),
                    0.0F, height, new Color(145, 175, 195, 0));
            graphics2d.setPaint(borderPaint);
            graphics2d.drawRoundRect(x, y, width - 1, height,
                    CornerDiameter, CornerDiameter);

            // Linear scale when the normal band covers at least half the range. Receiver example:
            // width 299, range 0 to 100, normal 30 to 100, ratio 0.7; pixelsPerUnit is 2.99, so a
            // reading of 50 gives currX 149, normMinX 89 and normMaxX 299.
            if ((float) minMaxNormal / (float) minMaxRange >= 0.5)
            {
                pixelsPerUnit = (float) width / (float) minMaxRange;
                currX = (int) (pixelsPerUnit * (current - rangeMinimum));
                normMinX = (int) (pixelsPerUnit * (normalMinimum - rangeMinimum));
                normMaxX = (int) (pixelsPerUnit * (normalMaximum - rangeMinimum));
            }
            else
            {
                // Otherwise the band gets fixed positions and only the segment holding the present
                // value is scaled. Below the band, the band starts at half the width and ends near
                // three quarters; with width 299, range 0 to 12, normal 4 to 8 and a present value
                // of 2, normMinX is 149 and currX is (149 / 4) * 2, truncated to 74.
                if (current < normalMinimum)
                {
                    normMinX = width / 2;
                    normMaxX = normMinX + normMinX / 2;
                    currX = (int) (((float) (normMinX) / (float) (normalMinimum - rangeMinimum)) * (current - rangeMinimum));
                }
                else if (current > normalMaximum)
                {
                    // Above the band, the band runs from a quarter to half the width. For a
                    // present value of 10 on the same scale, normMaxX is 148, and currX is 148 +
                    // (151 / 4) * 2 truncated, which is 223.
                    normMinX = width / 4;
                    normMaxX = normMinX + width / 4;
                    float tmp1 = rangeMaxX - normMaxX;
                    float tmp2 = rangeMaximum - normalMaximum;
                    int tmp = (int) ((tmp1 / tmp2) * (current - normalMaximum));
                    currX = normMaxX + tmp;
                }
                else
                {
                    // Inside the band, the band runs from a quarter to three quarters of the
                    // width. With the defaults (range 0 to 12, normal 4 to 8, present 7) and width
                    // 299, normMinX is 74, normMaxX 223, and currX is 74 + (149 / 4) * 3
                    // truncated, which is 185.
                    normMinX = width / 4;
                    normMaxX = normMinX + width / 2;
                    float tmp1 = normMaxX - normMinX;
                    float tmp2 = normalMaximum - normalMinimum;
                    int tmp = (int) ((tmp1 / tmp2) * (current - normalMinimum));
                    currX = normMinX + tmp;
                }
            }
            // Keeps both marks at or before the track's right end.
            if (normMaxX > rangeMaxX)
            {
                normMaxX = rangeMaxX;
            }
            if (currX > rangeMaxX)
            {
                currX = rangeMaxX;
            }

            // With controller thresholds of 7 (max) and 5 (min), a present value of 8 in a 4 to 8
            // normal band is painted yellow.
            if (current >= normalMinimum && current <= normalMaximum)
            {
                paint = new GradientPaint(x, y, LightGreenTop, 0,
                        height + y, LightGreenBottom);
                if (limits != null)
                {
                    int maxLimit = limits[0];
                    int minLimit = limits[1];
                    if (current < minLimit || current > maxLimit)
                    {
                        paint = new GradientPaint(x, y, LightYellowTop, 0,
                                height + y, LightYellowBottom);
                    }
                }
            }
            else
            {
                paint = new GradientPaint(x, y, LightRedTop, 0,
                        height + y, LightRedBottom);
            }
            graphics2d.setPaint(paint);
            // topArea now covers only the filled part, currX wide; the stripe clip below depends
            // on it.
            topArea = new Area(new Area(new RoundRectangle2D.Double(
                    x, y, currX, height, CornerDiameter,
                    CornerDiameter)));
            graphics2d.fill(topArea);

            int i = 0;
            if (current >= normalMinimum && current <= normalMaximum)
            {
                paint = new GradientPaint(x, y, DarkGreenTop, 0,
                        height + y, DarkGreenBottom);
                if (limits != null)
                {
                    int maxLimit = limits[0];
                    int minLimit = limits[1];
                    if (current < minLimit || current > maxLimit)
                    {
                        paint = new GradientPaint(x, y, DarkYellowTop, 0,
                                height + y, DarkYellowBottom);
                    }
                }

            }
            else
            {
                paint = new GradientPaint(x, y, DarkRedTop, 0,
                        height + y, DarkRedBottom);
            }
            graphics2d.setPaint(paint);
            // Clipping to the filled area keeps the stripes out of the empty track and inside the
            // rounded ends.
            graphics2d.setClip(topArea);

            // Each stripe is a slanted parallelogram with its bottom edge from i to i+15 and its
            // top edge from i+30 to i+45. Stripes start 30 pixels apart from x 0, and a new one is
            // added while its start is left of currX.
            while (i < currX)
            {
                int[] xi = {i, i + 30, i + 30 + 15, i + 15};
                int[] yi = {height - 1 + y, y, y, height - 1 + y};
                graphics2d.fillPolygon(xi, yi, 4);
                i += 30;
            }
            graphics2d.setClip(null);

            borderPaint = new GradientPaint(x, y, new Color(93, 93, 93, 50),
                    0.0F, height, new Color(93, 93, 93, 50));
            graphics2d.setPaint(borderPaint);
            // A faint grey outline drawn around the filled part only.
            graphics2d.drawRoundRect(x, y, currX, height,
                    CornerDiameter, CornerDiameter);

            // Range ticks reach 12 pixels lower than normal ticks and their labels sit one row
            // lower, so the two label rows do not overlap. The minimum label starts at the left
            // edge and the maximum label ends at the right edge.
            graphics2d.setColor(new Color(255, 255, 255, 150));
            graphics2d.setFont(new Font("tahoma", Font.PLAIN, 9));
            graphics2d.drawLine(rangeMinX, y + height + 2, rangeMinX, height + 10 + 12);
            graphics2d.drawString(minRange, rangeMinX, y + height + 2 + 20 + 12);
            FontMetrics metrics = graphics2d.getFontMetrics();
            int textWidth = metrics.stringWidth(minNormal);
            // Normal bounds are marked only when they lie strictly inside the range; a receiver's
            // normal maximum of 100 equals its range maximum, so it gets no tick.
            if (rangeMinimum < normalMinimum)
            {
                graphics2d.drawLine(normMinX, y + height + 2, normMinX, height + 10);
                graphics2d.drawString(minNormal, normMinX - textWidth / 2, y + height + 2 + 20);
            }
            textWidth = metrics.stringWidth(maxNormal);
            if (rangeMaximum > normalMaximum)
            {
                graphics2d.drawLine(normMaxX, y + height + 2, normMaxX, height + 10);
                graphics2d.drawString(maxNormal, normMaxX - textWidth / 2, y + height + 2 + 20);
            }
            textWidth = metrics.stringWidth(maxRange);
            graphics2d.drawLine(rangeMaxX, y + height + 2, rangeMaxX, height + 10 + 12);
            graphics2d.drawString(maxRange, rangeMaxX - textWidth, y + height + 2 + 20 + 12);

            graphics2d.setFont(new Font("tahoma", Font.BOLD, 9));
            metrics = graphics2d.getFontMetrics();
            textWidth = metrics.stringWidth(present);

            Color textColor = new Color(93, 93, 93, 200);
            Color shadowColor = new Color(255, 255, 255, 150);
            // Outside the normal band, text and shadow colours swap, giving light text with a dark
            // shadow.
            if (current < normalMinimum || current > normalMaximum)
            {
                Color tmpColor = textColor;
                textColor = shadowColor;
                shadowColor = tmpColor;
            }
            // The value label goes inside the fill, ending 5 pixels before its end, when it fits;
            // otherwise it starts 5 pixels past the end. With textWidth 20 and currX 20 the test
            // gives -5, so the label is drawn at x 25. The shadow is the same text offset one
            // pixel right and down, on baseline 13 for the 20-pixel bar.
            if (currX - textWidth - 5 > 0)
            {
                graphics2d.setColor(shadowColor);
                graphics2d.drawString(present, currX - textWidth - 5 + 1, y + 8 + (height - 9) / 2 + 1);
                graphics2d.setColor(textColor);
                graphics2d.drawString(present, currX - textWidth - 5, y + 8 + (height - 9) / 2);
            }
            else
            {
                graphics2d.setColor(shadowColor);
                graphics2d.drawString(present, currX + 5 + 1, y + 8 + (height - 9) / 2 + 1);
                graphics2d.setColor(textColor);
                graphics2d.drawString(present, currX + 5, y + 8 + (height - 9) / 2);
            }

            graphics2d.dispose();

            // The panel is non-opaque, so the default painting that runs after the custom drawing
            // does not fill a background over the bar.
            super.paintComponent(g);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        // Fixed 300 by 60 size: the bar uses the top 20 pixels and the lower label row's baseline
        // sits at 54.
        this.setMaximumSize(new Dimension(300, 60));
        this.setMinimumSize(new Dimension(300, 60));
        this.setName("Form"); // NOI18N
        this.setOpaque(false);
        this.setSize(new Dimension(300, 60));

        // The layout holds only an empty 300 by 60 gap, so it just reports the panel's size and
        // places no child components.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 300, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 60, Short.MAX_VALUE)
        );
    }
}

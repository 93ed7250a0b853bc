/*
 * Plots live readings of up to six device sensors or receiver signal strengths as coloured line
 * graphs inside a HUD window. A combo box lists devices; choosing one fills a side column with one
 * checkbox per sensor, or a single signal-strength checkbox for a receiver. Checking a box
 * registers the item with empty value and timestamp lists and starts a background SwingWorker if
 * none is running. That worker polls once a second while the HUD dialog is visible, stores
 * readings and asks the graph panel to repaint, which draws axes, time labels, the normal range
 * and each series. The selection list and both maps are shared between the worker and the Swing
 * thread and are guarded by the panel's own monitor.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.Monitorable;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.apache.commons.lang.ArrayUtils;

/**
 * The polling thread, painting and the checkbox handlers coordinate on this instance's monitor:
 * they touch selectedSensors and the two per-item maps inside synchronized methods or blocks, so a
 * paint never sees a selection half changed by a handler or a list mid-append.
 */
public class GraphHudPanel extends javax.swing.JPanel {

    /**
     * When true, the newest reading of each series is printed as text just right of where its line
     * starts.
     */
    private boolean showCurrent = true;
    private ToolTipPanel toolTipPanel;
    /**
     * Left margin of the plot in pixels; width - x is also where each series starts on the right,
     * and its newest value label sits 5 px beyond that.
     */
    private int x = 60;
    /**
     * Top margin in pixels; height - y is the bottom of the value scale, so the scale is height -
     * 2y pixels tall, 500 for a 600 px panel.
     */
    private int y = 50;
    /**
     * Pen positions for the polyline: paintGraphPanel moves currX left one step per reading and
     * carries the previous point in prevX and prevY, then resets them after each series.
     */
    private float currX = x;
    private int currY = y;
    private float prevX = currX;
    private int prevY = currY;
    /**
     * HUD window hosting this panel; the polling task keeps looping only while its dialog is
     * visible.
     */
    private HudWindow parent;
    /**
     * Current polling task; the checkbox handlers start a new one only when this is null or has
     * finished, under the lock, so at most one polls at a time.
     */
    private SensorDataRetrievalTask task = null;
    /**
     * Size of graphPanel, captured at the start of each paint.
     */
    int width = 0;
    int height = 0;
    private int[][] toolTipValues = null;
    /**
     * Items being plotted, in selection order: the index picks the colour from graphColors, and
     * index 0 is the one dropped when a seventh item is added.
     */
    private ArrayList<Monitorable> selectedSensors = new ArrayList<Monitorable>();
    /**
     * Readings per plotted item, oldest first; the worker either appends to these lists or
     * replaces them with the item's own monitored lists.
     */
    private HashMap<Monitorable, ArrayList<Integer>> selectedSensorsMeasurementValues = new HashMap<Monitorable, ArrayList<Integer>>();
    /**
     * Capture times in milliseconds, matching the readings by position; painting uses them only to
     * find the first, last and middle times for the axis labels.
     */
    private HashMap<Monitorable, ArrayList<Long>> measurementTimestamps = new HashMap<Monitorable, ArrayList<Long>>();
    /**
     * Six line colours, filled in the static block; indexing by position in selectedSensors stays
     * in bounds because both add paths cap the selection at six.
     */
    private static ArrayList<Color> graphColors = new ArrayList<Color>();

    /** Creates new form GraphHudPanel */
    public GraphHudPanel(HudWindow parent) {
        // The generated layout is built first so that sensorsPanel exists before its layout is
        // replaced.
        initComponents();
        this.parent = parent;
        // A vertical BoxLayout stacks the sensor checkboxes and the legend labels that buildLegend
        // appends beneath them, replacing the GroupLayout set up in initComponents.
        sensorsPanel.setLayout(new BoxLayout(sensorsPanel, javax.swing.BoxLayout.Y_AXIS));
    }

    public GraphHudPanel(HudWindow parent, DeviceSensor sensor) {
        initComponents();
        this.parent = parent;
        sensorsPanel.setLayout(new BoxLayout(sensorsPanel, javax.swing.BoxLayout.Y_AXIS));
    }

    /**
     * Creates a new instance of GraphHudPanel
     */
    public GraphHudPanel(HudWindow parent, JalroVexReceiver receiver) {
        initComponents();
        this.parent = parent;
        sensorsPanel.setLayout(new BoxLayout(sensorsPanel, javax.swing.BoxLayout.Y_AXIS));
    }

    /**
     * Paints the graph panel: it first finds the longest series and the earliest and latest
     * timestamps across all selected items, then for each item works out a value scale, draws axes
     * and labels, and walks its readings from newest to oldest drawing one segment per reading. It
     * runs under the panel's monitor so the worker cannot add readings, and the handlers cannot
     * change the selection, mid-paint. Nothing is plotted while the selection is empty.
     */
    private synchronized void paintGraphPanel(Graphics g) {
        if (selectedSensors.size() > 0) {
            // A copy of the Graphics is used so the antialiasing hint, strokes and paints set
            // below do not leak; it is disposed after the last series.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            width = graphPanel.getWidth();
            height = graphPanel.getHeight();

            // maxValues, the length of the longest series, sets the horizontal step, so all series
            // share one spacing and line up at the right edge.
            int maxValues = 0;
            // These sentinels let the first timestamp seen replace both bounds; they stay as they
            // are if no item has a timestamp yet.
            firstTime = Long.MAX_VALUE;
            lastTime = Long.MIN_VALUE;
            for (int idx = 0; idx < selectedSensors.size(); idx++) {
                Monitorable s = selectedSensors.get(idx);
                if (selectedSensorsMeasurementValues.get(s).size() > maxValues) {
                    maxValues = selectedSensorsMeasurementValues.get(s).size();
                }
                ArrayList<Long> timestamps = measurementTimestamps.get(s);
                for (Long l : timestamps) {
                    if (l < firstTime) {
                        firstTime = l;
                    }
                    if (l > lastTime) {
                        lastTime = l;
                    }
                }
            }

            // Middle label time, e.g. first 10:00:00 and last 10:02:00 give 10:01:00.
            middleTime = (firstTime + lastTime) / 2;

            for (int idx = 0; idx < selectedSensors.size(); idx++) {
                // Each series starts at the right edge of the plot, x pixels in from the panel
                // edge, with its newest reading.
                currX = width - x;
                Monitorable s = selectedSensors.get(idx);
                Color c = graphColors.get(idx);
                ArrayList<Integer> sensorValues = selectedSensorsMeasurementValues.get(s);
                // Receiver defaults that the DeviceSensor branch replaces; the strings hold the
                // axis and normal-range labels.
                int rangeMinimum = 0;
                int rangeMaximum = 0;
                int normalMinimum = 0;
                int normalMaximum = 0;
                String description = "";
                String rangeMax = "";
                String rangeMin = "";
                String normMax = "";
                String normMin = "";
                boolean paintNormalRange = true;
                // Value labels and normal-range markings are drawn only when exactly one item is
                // plotted.
                boolean paintScales = selectedSensors.size() == 1;
                if (s instanceof DeviceSensor) {
                    DeviceSensor selectedSensor = (DeviceSensor) s;
                    rangeMinimum = selectedSensor.getRangeMinimumValue();
                    rangeMaximum = selectedSensor.getRangeMaximumValue();
                    normalMinimum = selectedSensor.getNormalMinimumValue();
                    normalMaximum = selectedSensor.getNormalMaximumValue();
                    description = selectedSensor.getDescription();

                    rangeMax = selectedSensor.getRangeMaximumValueToString();
                    rangeMin = selectedSensor.getRangeMinimumValueToString();
                    normMax = selectedSensor.getNormalMaximumValueToString();
                    normMin = selectedSensor.getNormalMinimumValueToString();

                    // Lowest and highest reading of this series, used to zoom the scale onto the
                    // data.
                    int maxValue = Integer.MIN_VALUE;
                    int minValue = Integer.MAX_VALUE;

                    for (int i = 0; i < sensorValues.size(); i++) {
                        int s1 = ((Integer) sensorValues.get(i)).intValue();
                        if (s1 > maxValue) {
                            maxValue = s1;
                        }
                        if (s1 < minValue) {
                            minValue = s1;
                        }
                    }

                    // Pad the top by a quarter of the maximum, or by 5 when the maximum is 1 or
                    // less: 40 becomes 50, 1 becomes 6.
                    if (maxValue > 1) {
                        maxValue = maxValue + maxValue / 4;
                    } else {
                        maxValue = maxValue + 5;
                    }

                    // The displayed top never exceeds the sensor's range maximum, e.g. a padded 50
                    // with a sensor maximum of 45 gives 45; a normal maximum above it is pulled
                    // down so the normal band stays inside the plot.
                    rangeMaximum = Math.min(maxValue, rangeMaximum);

                    if (normalMaximum >= rangeMaximum) {
                        normalMaximum = rangeMaximum;
                    }
                    // The top label is rebuilt from the clamped value, replacing the sensor's own
                    // range string read above.
                    rangeMax = selectedSensor.toPresentationString(rangeMaximum, true);

                    // Pad the bottom the same way: 40 becomes 30, 0 becomes -5; the sensor's range
                    // minimum is then the floor.
                    if (minValue > 1) {
                        minValue = minValue - minValue / 4;
                    } else {
                        minValue = minValue - 5;
                    }

                    rangeMinimum = Math.max(minValue, rangeMinimum);

                    if (normalMinimum <= rangeMinimum) {
                        normalMinimum = rangeMinimum;
                    }

                    rangeMin = selectedSensor.toPresentationString(rangeMinimum, true);

                    // After the clamp above this holds whenever the normal minimum was at or below
                    // the displayed bottom, and then the dashed normal lines and labels are
                    // skipped.
                    if (normalMinimum <= rangeMinimum) {
                        normalMinimum = rangeMinimum;
                        paintNormalRange = false;
                    }
                } else {
                    // Any item that is not a DeviceSensor is plotted as a signal strength
                    // percentage on a fixed 0 to 100 scale with normal from 30.
                    rangeMinimum = 0;
                    rangeMaximum = 100;
                    normalMinimum = 30;
                    normalMaximum = 100;
                    description = "Signal strength";

                    rangeMax = "100%";
                    rangeMin = "0%";
                    normMax = "100%";
                    normMin = "30%";
                }

                // The two span sizes choose the scale below: a normal band covering at least half
                // the range uses one linear scale, otherwise the band is stretched.
                int minMaxRange = rangeMaximum - rangeMinimum;
                int minMaxNormal = normalMaximum - normalMinimum;
                float pixelsPerUnit = 0.0f;


                int normMinY = 0;
                int normMaxY = 0;

                // Opaque white for the axes, ticks and time labels.
                g2.setColor(new Color(255, 255, 255, 255));
                g2.setStroke(new BasicStroke(1f));

                //y axis
                g2.drawLine(x, y - 8, x, height - 50);
                //x axis
                g2.drawLine(x, height - 50, width - 42, height - 50);
                //right tick mark
                g2.drawLine(width - 50, height - 50, width - 50, height - 50 + 4);


                Font f = new Font("tahoma", Font.PLAIN, 9);
                g2.setFont(f);
                // The horizontal axis runs from x to width - 42; stepLength is a quarter of it,
                // and two steps mark the middle tick and label.
                int xLineLength = width - x - 42;
                int stepLength = xLineLength / 4;
                FontMetrics metrics = g2.getFontMetrics();
                int textWidth = metrics.stringWidth("Time") / 2;

                // Axis title centred under the middle tick, 30 px below height - y.
                g2.drawString("Time", x + stepLength * 2 - textWidth, height - y + 30);

                SimpleDateFormat sdf;
                // Time labels show only HH:mm:ss when the first and last timestamps fall on the
                // same local date; otherwise the date is included.
                SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd");
                if (datesdf.format(new Date(lastTime)).equals(datesdf.format(new Date(firstTime)))) {
                    sdf = new SimpleDateFormat("HH:mm:ss");
                } else {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }

                // Last-time label centred on the right tick at width - 50 (width - 48 minus half
                // the text), 14 px under the axis.
                textWidth = metrics.stringWidth(sdf.format(new Date(lastTime))) / 2;
                g2.drawString(sdf.format(new Date(lastTime)), width - 48 - textWidth, height - 50 + 14);
                // Middle tick and label; the timestamps only label the axis, while points are
                // spaced by reading index rather than by time.
                g2.drawLine(x + stepLength * 2, height - 50, x + stepLength * 2, height - 50 + 4);

                textWidth = metrics.stringWidth(sdf.format(new Date(middleTime))) / 2;
                g2.drawString(sdf.format(new Date(middleTime)), x + stepLength * 2 - textWidth, height - 50 + 14);
                // Left tick at x, with the first-time label centred on it.
                g2.drawLine(x, height - 50, x, height - 50 + 4);

                textWidth = metrics.stringWidth(sdf.format(new Date(firstTime))) / 2;
                g2.drawString(sdf.format(new Date(firstTime)), x - textWidth, height - 50 + 14);



                //draw vertical axis values
                if (paintScales) {
                    // Range labels are right-aligned 6 px left of the y axis, the maximum at the
                    // top margin and the minimum at height - y.
                    textWidth = metrics.stringWidth(rangeMax);
                    g2.drawString(rangeMax, x - 6 - textWidth, y + 4);

                    textWidth = metrics.stringWidth(rangeMin);
                    g2.drawString(rangeMin, x - 6 - textWidth, height - y);
                }

                // Linear case: pixelsPerUnit maps the full range onto height - 2y pixels. Example
                // with height 600, range 0 to 100, normal 30 to 100: the ratio is 0.7 and the
                // scale is 5 px per unit. normMaxY snaps to y + 4 = 54 because normal max equals
                // range max, and normMinY = 50 + 500 - 150 = 400.
                if ((float) minMaxNormal / (float) minMaxRange >= 0.5) {
                    pixelsPerUnit = (float) (height - y - y) / minMaxRange;

                    if (normalMaximum == rangeMaximum) {
                        normMaxY = y + 4;
                    } else {
                        normMaxY = y + (height - y - y) - (int) (pixelsPerUnit * (normalMaximum - rangeMinimum));
                    }
                    if (normalMinimum == rangeMinimum) {
                        normMinY = height - y;
                    } else {
                        normMinY = y + (height - y - y) - (int) (pixelsPerUnit * (normalMinimum - rangeMinimum));
                    }
                } else {
                    // Stretched case: the normal band gets half the panel height. Its top is at
                    // height/4 when readings can exceed it, otherwise at the top margin. Its
                    // bottom is at height - y when normal starts at the range minimum.
                    if (normalMaximum < rangeMaximum) {
                        normMaxY = height / 4;
                    } else {
                        normMaxY = y + 4;
                    }
                    if (normalMinimum > rangeMinimum) {
                        normMinY = normMaxY + height / 2;
                    } else {
                        normMinY = height - y;

                    }
                }


                //normal min - draw dotted line
                Stroke line = new BasicStroke(
                        1, // Width
                        BasicStroke.CAP_BUTT, // End cap
                        BasicStroke.JOIN_BEVEL, // Join style
                        0.0f, // Miter limit
                        new float[]{4}, // Dash pattern
                        0.0f); // Dash phase

                // Dashed stroke built above: 4 px dashes with 4 px gaps.
                g2.setStroke(line);

                // Half-transparent white for the dashed guides. The top guide at y is drawn for
                // every item; the normal bounds only in single-item view, and only when they
                // differ from the range ends.
                g2.setColor(new Color(255, 255, 255, 128));
                g2.drawLine(x - 4, y, width - 50, y);
                if (paintNormalRange && paintScales) {
                    if (normalMaximum != rangeMaximum) {
                        g2.drawLine(x - 4, normMaxY, width - 50, normMaxY);
                    }
                    if (normalMinimum != rangeMinimum) {
                        g2.drawLine(x - 4, normMinY, width - 50, normMinY);
                    }

                    if (normalMaximum != rangeMaximum) {
                        textWidth = metrics.stringWidth(normMax);
                        g2.drawString(normMax, x - 6 - textWidth, normMaxY + 4);

                    }
                    if (normalMinimum != rangeMinimum) {
                        textWidth = metrics.stringWidth(normMin);
                        g2.drawString(normMin, x - 6 - textWidth, normMinY + 4);
                    }
                }
                // Back to opaque white before the series stroke is set.
                g2.setColor(new Color(255, 255, 255, 255));

                int tCurrY = 0;
                // Series lines are 2 px wide.
                g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));

                // Horizontal step per reading: (width - 2x) divided by the longest series length.
                // For width 741 and 10 readings that is 621 / 10 = 62.1 px, so a shorter series
                // ends further right.
                float vPixelsPerMeasurement = 0;
                if (sensorValues.size() > 0) {
                    vPixelsPerMeasurement = (float) (width - x - x) / (float) (maxValues);
                }
                // previ ends up as the next newer reading (index j + 1), or the reading itself for
                // the newest one; together with i it decides the segment colour.
                int previ = Integer.MAX_VALUE;
                // Walks from newest to oldest, so the newest point sits at the right edge and each
                // older one a step further left.
                for (int j = sensorValues.size() - 1; j >= 0; j--) {
                    int i = ((Integer) sensorValues.get(j)).intValue();
                    previ = i;
                    if (j < sensorValues.size() - 1) {
                        previ = ((Integer) sensorValues.get(j + 1)).intValue();
                    }

                    // Linear case maps the reading straight into the plot: 30 on the example scale
                    // gives y + 500 - 150 = 400.
                    if ((float) minMaxNormal / (float) minMaxRange >= 0.5) {
                        tCurrY = (height - y - y) - (int) (pixelsPerUnit * (i - (rangeMinimum)));
                        tCurrY = y + tCurrY;
                    } else {
                        // Below normal: the strip from normMinY down to height - y covers
                        // rangeMinimum to normalMinimum, using a float ratio.
                        if (i < normalMinimum) {
                            float res = (float) (height - y - normMinY) / (float) (normalMinimum - rangeMinimum);
                            tCurrY = (int) (height - y - res * (i - rangeMinimum));
                        } else if (i > normalMaximum) {
                            int res = (normMaxY - 50) / Math.max(rangeMaximum - normalMaximum, 1);
                            tCurrY = height - y - (height - y - normMaxY + res * (i - normalMaximum));
                        } else {
                            // Inside normal: the band from normMaxY to normMinY covers the normal
                            // range, again with whole pixels per unit and a divisor of at least 1.
                            int res = (normMinY - normMaxY) / Math.max(normalMaximum - normalMinimum, 1);

                            tCurrY = height - y - (height - y - normMinY + res * (i - normalMinimum));
                        }
                    }

                    // Readings below the scale are clamped onto the x axis at height - 50.
                    if (tCurrY > height - 50) {
                        tCurrY = height - 50;
                    }

                    // For the newest reading the previous point takes the same y, so the first
                    // segment is a flat stub running from width - x one step to the left.
                    if (j == sensorValues.size() - 1) {
                        prevY = tCurrY;
                    } else {
                        prevY = currY;
                    }
                    currY = tCurrY;
                    prevX = currX;
                    currX -= vPixelsPerMeasurement;

                    // Segment colour: red when both ends lie on the same side outside the normal
                    // range, the series colour when both are inside, and a gradient between red
                    // and the series colour when the segment crosses a normal bound. A jump from
                    // one side of the band to the other uses a cyclic gradient ending at half the
                    // current y.
                    if (i < normalMinimum) {
                        if (previ < normalMinimum) {
                            g2.setColor(Color.RED);

                        } else if (previ > normalMaximum) {
                            GradientPaint gradient = new GradientPaint(Math.round(prevX), prevY, Color.RED, Math.round(currX), currY / 2, c, true);
                            g2.setPaint(gradient);
                        } else {
                            GradientPaint gradient = new GradientPaint(Math.round(prevX), prevY, c, Math.round(currX), currY, Color.RED);
                            g2.setPaint(gradient);
                        }
                    } else if (i > normalMaximum) {
                        if (previ > normalMaximum) {
                            g2.setColor(Color.RED);
                        } else if (previ < normalMinimum) {
                            GradientPaint gradient = new GradientPaint(Math.round(prevX), prevY, Color.RED, Math.round(currX), currY / 2, c, true);
                            g2.setPaint(gradient);
                        } else {
                            GradientPaint gradient = new GradientPaint(Math.round(prevX), prevY, c, Math.round(currX), currY, Color.RED);
                            g2.setPaint(gradient);
                        }
                    } else {
                        if (previ < normalMinimum) {
                            GradientPaint gradient = new GradientPaint(Math.round(prevX), prevY, Color.RED, Math.round(currX), currY, c);
                            g2.setPaint(gradient);
                        } else if (previ > normalMaximum) {
                            GradientPaint gradient = new GradientPaint(Math.round(prevX), prevY, Color.RED, Math.round(currX), currY, c);
                            g2.setPaint(gradient);
                        } else {
                            g2.setColor(c);
                        }
                    }
                    if (j >= 0) {
                        g2.drawLine(Math.round(prevX), prevY, Math.round(currX), currY);
                    }
                    // Only the newest reading is printed, beside the start of its line, with the
                    // sensor's own formatting or as a percentage for receivers.
                    if (showCurrent && j == sensorValues.size() - 1) {
                        g2.setColor(new Color(255, 255, 255, 255));
                        g2.setFont(f);

                        String currentText = "";
                        if (s instanceof DeviceSensor) {
                            currentText = ((DeviceSensor) s).toPresentationString(i, true);
                        } else {
                            currentText = i + "%";
                        }

                        g2.drawString(currentText, width - x + 5, currY + 4);
                    }

                    previ = i;

                }

                // Reset the pen before the next series; currX is reset at the top of the loop.
                currY = y;
                prevX = currX;
                prevY = currY;
            }
            g2.dispose();
        }

        // The inherited JPanel.paintComponent of this panel then runs on graphPanel's Graphics,
        // also when nothing was plotted.
        super.paintComponent(g);
    }

    /**
     * Shows a device's sensors as checkboxes and selects the device in the combo box. The combo
     * change is wrapped in blockEvents because setSelectedIndex fires the combo's action listener,
     * which would otherwise call back into this method. Sensors already plotted, or the one passed
     * in (null when called from the combo), come up checked. They are registered through
     * selectSensor, whose contains check keeps them from being added twice.
     */
    private void selectRdmDevice(RdmDevice rdmDevice, final DeviceSensor selectedSensor) {
        blockEvents = true;
        // indexOf returns -1 for a device not in devices, and setSelectedIndex(-1) clears the
        // combo selection.
        int index = ArrayUtils.indexOf(devices, rdmDevice);
        jComboBox1.setSelectedIndex(index);
        blockEvents = false;
        DeviceBlob.selectDevices(new RdmDevice[]{rdmDevice});

        // removeAll also drops the legend components; buildLegend later removes them again, which
        // does nothing for components no longer in the panel.
        sensorsPanel.removeAll();
        ArrayList<DeviceSensor> sensors = rdmDevice.getSensors();
        for (final DeviceSensor sensor : sensors) {
            final JCheckBox checkBox = HudWidgetFactory.createHudCheckBox(sensor.getDescription());
            // Each checkbox toggles its own sensor in the plot through the synchronized
            // selectSensor.
            checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    selectSensor(sensor, checkBox);
                }
            });

            sensorsPanel.add(checkBox);
            if (sensor.equals(selectedSensor) || selectedSensors.contains(sensor)) {
                checkBox.setSelected(true);
                selectSensor(sensor, checkBox);
            }
        }
        sensorsPanel.revalidate();
        sensorsPanel.repaint();
    }
    /**
     * Time span of the plotted data, recomputed from the timestamps on every paint.
     */
    private long firstTime = 0;
    private long lastTime = 0;
    private long middleTime = 0;
    private int defaultValue = Integer.MIN_VALUE;

    /**
     * Remembers an item to preselect; refreshDevices uses it instead of the first combo entry, so
     * it takes effect only when set before that call.
     */
    public void setSensor(Monitorable device) {
        deviceToSelect = device;
    }

    /**
     * Polling loop run on a worker thread while the HUD dialog is visible. Each second it copies
     * the selection under the lock, gathers one round of data per item, stores it back under the
     * lock, requests a repaint and sleeps. It returns once the dialog is hidden, after which a new
     * checkbox selection starts another task.
     */
    private class SensorDataRetrievalTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {
            while (parent.getJDialog().isVisible()) {

                ArrayList<Monitorable> sensorsSnapshot;
                synchronized (GraphHudPanel.this) {
                    // Working on a copy lets the device calls below run without holding the lock,
                    // so painting and the checkbox handlers are not held up by them.
                    sensorsSnapshot = new ArrayList<Monitorable>(selectedSensors);
                }
                if (sensorsSnapshot.size() > 0) {
                    for (int i = 0; i < sensorsSnapshot.size(); i++) {
                        Monitorable s = sensorsSnapshot.get(i);

                        ArrayList<Integer> sensorValues;
                        ArrayList<Long> timestamps;

                        if (s instanceof DeviceSensor) {

                            final DeviceSensor selectedSensor = (DeviceSensor) s;
                            // Offline items get no new data; their existing lists are kept and
                            // drawn as they are.
                            if (selectedSensor.getParentDevice().isOnline()) {

                                if (selectedSensor.isMonitored()) {
                                    // Monitored sensors keep their own history, so their lists
                                    // replace this panel's lists as a whole.
                                    sensorValues = selectedSensor.getMonitoredValues();
                                    timestamps = selectedSensor.getMonitoredTimestamps();
                                } else {
                                    // Unmonitored ones are sampled here: each pass appends one
                                    // present reading, when the device answers, and the current time.
                                    int current = selectedSensor.retrievePresentValue();
                                    // An unanswered request adds no point, so missed answers
                                    // shorten the series rather than adding a value.
                                    if (!selectedSensor.isLastRetrievalAnswered()) {
                                        continue;
                                    }
                                    synchronized (GraphHudPanel.this) {
                                        // The item may have been unchecked while the device was
                                        // being queried; without this check the lookups would
                                        // return null and the add would fail.
                                        if (!selectedSensors.contains(s)) {
                                            continue;
                                        }
                                        sensorValues = selectedSensorsMeasurementValues.get(selectedSensor);
                                        timestamps = measurementTimestamps.get(selectedSensor);
                                        sensorValues.add(current);
                                        timestamps.add(System.currentTimeMillis());
                                    }
                                }

                                // For monitored items this stores the fetched lists; for sampled
                                // ones it stores back the same lists just appended to.
                                synchronized (GraphHudPanel.this) {
                                    measurementTimestamps.put(s, timestamps);
                                    selectedSensorsMeasurementValues.put(s, sensorValues);
                                }

                            }
                        } else {
                            // Anything that is not a DeviceSensor is treated as a receiver,
                            // matching selectSensor(Monitorable).
                            final JalroVexReceiver selectedReceiver = (JalroVexReceiver) s;
                            if (selectedReceiver.isOnline()) {
                                if (selectedReceiver.isMonitored()) {
                                    sensorValues = selectedReceiver.getMonitoredValues();
                                    timestamps = selectedReceiver.getMonitoredTimestamps();
                                } else {
                                    // Signal strength is read without an answered check and stored
                                    // with the current time.
                                    int current = selectedReceiver.getSignalStrength();
                                    synchronized (GraphHudPanel.this) {
                                        if (!selectedSensors.contains(s)) {
                                            continue;
                                        }
                                        sensorValues = selectedSensorsMeasurementValues.get(selectedReceiver);
                                        timestamps = measurementTimestamps.get(selectedReceiver);
                                        sensorValues.add(current);
                                        timestamps.add(System.currentTimeMillis());
                                    }
                                }
                                synchronized (GraphHudPanel.this) {
                                    selectedSensorsMeasurementValues.put(selectedReceiver, sensorValues);
                                    measurementTimestamps.put(s, timestamps);
                                }
                            }
                        }
                    }
                }

                // repaint only queues a paint request, so Swing allows calling it from this worker
                // thread.
                graphPanel.repaint();
                // One round per second sets the sampling rate of items that are not monitored.
                Thread.sleep(1000);
            }
            return null;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel2 = new javax.swing.JLabel();
        // The combo starts with devices that have sensors only; refreshDevices later installs a
        // model that also lists the receivers.
        jComboBox1 = HudWidgetFactory.createHudComboBox(new javax.swing.DefaultComboBoxModel(DeviceController.getInstance().getAllRdmDevicesWithSensors()));
        jLabel1 = new javax.swing.JLabel();
        // graphPanel overrides paintComponent so each of its repaints goes through
        // paintGraphPanel.
        graphPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                paintGraphPanel(g);
            }
        };
        sensorsPanelWrapper = new javax.swing.JPanel();
        sensorsPanel = new javax.swing.JPanel();

        setName("Form"); // NOI18N
        setOpaque(false);
        // Preferred and initial size of 1000 by 600 pixels.
        setPreferredSize(new java.awt.Dimension(1000, 600));
        setSize(new java.awt.Dimension(1000, 600));

        // Label fonts, colours and texts come from the application framework's resource map for
        // this class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(GraphHudPanel.class);
        jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
        jLabel2.setForeground(resourceMap.getColor("jLabel2.foreground")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel(DeviceController.getInstance().getAllRdmDevicesWithSensors()));
        jComboBox1.setName("jComboBox1"); // NOI18N
        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox1ActionPerformed(evt);
            }
        });

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        graphPanel.setName("graphPanel"); // NOI18N
        graphPanel.setOpaque(false);
        graphPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                graphPanelMouseExited(evt);
            }
        });
        graphPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                graphPanelMouseMoved(evt);
            }
        });

        // The graph panel prefers 741 by 600 and may grow without limit.
        org.jdesktop.layout.GroupLayout graphPanelLayout = new org.jdesktop.layout.GroupLayout(graphPanel);
        graphPanel.setLayout(graphPanelLayout);
        graphPanelLayout.setHorizontalGroup(
            graphPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 741, Short.MAX_VALUE)
        );
        graphPanelLayout.setVerticalGroup(
            graphPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 600, Short.MAX_VALUE)
        );

        sensorsPanelWrapper.setName("sensorsPanelWrapper"); // NOI18N
        sensorsPanelWrapper.setOpaque(false);

        sensorsPanel.setName("sensorsPanel"); // NOI18N
        sensorsPanel.setOpaque(false);

        // This GroupLayout is replaced by a vertical BoxLayout in each constructor.
        org.jdesktop.layout.GroupLayout sensorsPanelLayout = new org.jdesktop.layout.GroupLayout(sensorsPanel);
        sensorsPanel.setLayout(sensorsPanelLayout);
        sensorsPanelLayout.setHorizontalGroup(
            sensorsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 225, Short.MAX_VALUE)
        );
        sensorsPanelLayout.setVerticalGroup(
            sensorsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 509, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout sensorsPanelWrapperLayout = new org.jdesktop.layout.GroupLayout(sensorsPanelWrapper);
        sensorsPanelWrapper.setLayout(sensorsPanelWrapperLayout);
        sensorsPanelWrapperLayout.setHorizontalGroup(
            sensorsPanelWrapperLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(sensorsPanelWrapperLayout.createSequentialGroup()
                .addContainerGap()
                .add(sensorsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        sensorsPanelWrapperLayout.setVerticalGroup(
            sensorsPanelWrapperLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(sensorsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Left column: jLabel1 beside the 185 px combo, then jLabel2, then the sensor column; the
        // graph panel fills the rest of the width and the full height.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(layout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jComboBox1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 185, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(sensorsPanelWrapper, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(graphPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jComboBox1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(26, 26, 26)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sensorsPanelWrapper, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(graphPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Set while this class changes the combo selection itself, so the combo's action handler skips
     * the device switch.
     */
    private boolean blockEvents = false;
    /**
     * Combo handler: devices[index] matches the combo entry because the model is built from that
     * same array. RDM devices show their sensors and anything else is treated as a receiver. The
     * legend is rebuilt even when the switch is blocked.
     */
    private void jComboBox1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBox1ActionPerformed
        if (jComboBox1.getSelectedItem() instanceof RdmDevice) {
            if (!blockEvents) {
                selectRdmDevice((RdmDevice) devices[jComboBox1.getSelectedIndex()], null);
            }
        } else {
            if (!blockEvents) {
                selectReceiver((JalroVexReceiver) devices[jComboBox1.getSelectedIndex()]);
            }
        }
        buildLegend();
    }//GEN-LAST:event_jComboBox1ActionPerformed

    private void graphPanelMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_graphPanelMouseMoved
    }//GEN-LAST:event_graphPanelMouseMoved

    private void graphPanelMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_graphPanelMouseExited
    }//GEN-LAST:event_graphPanelMouseExited

    /**
     * Receiver counterpart of selectRdmDevice: one Signal strength checkbox, checked and
     * registered again if the receiver is already plotted.
     */
    private void selectReceiver(final JalroVexReceiver receiver) {
        blockEvents = true;
        jComboBox1.setSelectedIndex(ArrayUtils.indexOf(devices, receiver));

        blockEvents = false;
        DeviceBlob.selectDevices(new JalroVexReceiver[]{receiver});

        sensorsPanel.removeAll();
        final JalroVexReceiver rx = receiver;
        final JCheckBox checkBox = HudWidgetFactory.createHudCheckBox("Signal strength");

        checkBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                selectReceiver(rx, checkBox);
            }
        });

        sensorsPanel.add(checkBox);

        if (selectedSensors.contains(receiver)) {
            checkBox.setSelected(true);
            selectReceiver(receiver, checkBox);
        }

        sensorsPanel.revalidate();
        sensorsPanel.repaint();
    }

    /**
     * Adds or removes a receiver from the plot according to its checkbox and starts polling if
     * none is running. Adding a seventh item drops the oldest, index 0, together with its data.
     * With six plotted, for example, the next pick removes the first and each remaining series
     * shifts one colour.
     */
    private synchronized void selectReceiver(JalroVexReceiver receiver, JCheckBox checkBox) {
        if (checkBox.isSelected()) {
            graphPanel.repaint();
            if (!selectedSensors.contains(receiver)) {
                selectedSensors.add(receiver);
                if (selectedSensors.size() > 6) {
                    Monitorable deviceToRemove = selectedSensors.get(0);
                    selectedSensors.remove(0);
                    selectedSensorsMeasurementValues.remove(deviceToRemove);
                    measurementTimestamps.remove(deviceToRemove);
                }
                // Fresh lists for the worker to fill; reached only for a newly added item, so
                // checking an item already plotted keeps its history.
                selectedSensorsMeasurementValues.put(receiver, new ArrayList<Integer>());
                measurementTimestamps.put(receiver, new ArrayList<Long>());
            }
            firstTime = System.currentTimeMillis();
            if (task == null || task.isDone()) {
                task = new SensorDataRetrievalTask();
                TaskExecutor.execute(task);
            }
        } else {
            // Unchecking removes the item and its readings.
            selectedSensors.remove(receiver);
            selectedSensorsMeasurementValues.remove(receiver);
        }

        buildLegend();
    }

    /**
     * Dispatches by type, treating anything that is not a DeviceSensor as a JalroVexReceiver.
     */
    private void selectSensor(Monitorable object) {
        if (object instanceof DeviceSensor) {
            selectSensor((DeviceSensor) object);
        } else {
            selectReceiver((JalroVexReceiver) object);
        }
    }

    /**
     * Switches the combo to the sensor's parent device, shows its sensors and checks this one.
     */
    private void selectSensor(DeviceSensor sensor) {
        selectRdmDevice(sensor.getParentDevice(), sensor);
        sensorsPanel.repaint();
    }
    /**
     * Components added by buildLegend, tracked so the next rebuild removes only them and keeps the
     * checkboxes.
     */
    private ArrayList<Component> legendComponents = new ArrayList<Component>();
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel graphPanel;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel sensorsPanel;
    private javax.swing.JPanel sensorsPanelWrapper;
    // End of variables declaration//GEN-END:variables

    static {
        // One colour per allowed plotted item; the first item selected is drawn green.
        graphColors.add(Color.GREEN);
        graphColors.add(Color.YELLOW);
        graphColors.add(Color.CYAN);
        graphColors.add(Color.MAGENTA);
        graphColors.add(Color.ORANGE);
        graphColors.add(Color.BLUE);
    }

    /**
     * Rebuilds the legend below the checkboxes: vertical glue pushes the labels down, then one
     * label per plotted item in its line colour, then a 50 px strut at the bottom.
     */
    private void buildLegend() {
        for (Component comp : legendComponents) {
            sensorsPanel.remove(comp);
        }

        legendComponents.clear();

        Component co = Box.createVerticalGlue();
        sensorsPanel.add(co);
        legendComponents.add(co);

        for (int idx = 0; idx < selectedSensors.size(); idx++) {
            Monitorable s = selectedSensors.get(idx);
            Color c = graphColors.get(idx);
            String labelText = "";
            if (s instanceof DeviceSensor) {
                // Sensor entries read device label : sensor; receiver entries read receiver :
                // Signal strength.
                labelText = ((DeviceSensor) s).getParentDevice().getAvailableDeviceLabel() + " : " + s.toString();
            } else {
                labelText = s.toString() + " : Signal strength";
            }
            JLabel label = HudWidgetFactory.createHudLabel(labelText);
            Font f = new Font("tahoma", Font.PLAIN, 11);
            label.setFont(f);
            label.setForeground(c);
            sensorsPanel.add(label);
            legendComponents.add(label);

        }

        Component cm = Box.createVerticalStrut(50);
        sensorsPanel.add(cm);
        legendComponents.add(cm);

        sensorsPanel.revalidate();
        sensorsPanel.repaint();
    }

    /**
     * Sensor version of the receiver toggle, with the same six-item cap, fresh lists for new items
     * and start of polling; it also records the sensor's range minimum in defaultValue.
     */
    private synchronized void selectSensor(final DeviceSensor sensor, JCheckBox checkBox) {
        if (checkBox.isSelected()) {
            graphPanel.repaint();
            if (!selectedSensors.contains(sensor)) {
                selectedSensors.add(sensor);
                if (selectedSensors.size() > 6) {
                    Monitorable deviceToRemove = selectedSensors.get(0);
                    selectedSensors.remove(0);
                    selectedSensorsMeasurementValues.remove(deviceToRemove);
                    measurementTimestamps.remove(deviceToRemove);
                }
                selectedSensorsMeasurementValues.put(sensor, new ArrayList<Integer>());
                measurementTimestamps.put(sensor, new ArrayList<Long>());
            }
            defaultValue = sensor.getRangeMinimumValue();
            firstTime = System.currentTimeMillis();
            if (task == null || task.isDone()) {
                task = new SensorDataRetrievalTask();
                TaskExecutor.execute(task);
            }
        } else {
            selectedSensors.remove(sensor);
            selectedSensorsMeasurementValues.remove(sensor);
        }

        buildLegend();
    }
    /**
     * Combo entries in order, RDM devices with sensors first, then receivers; combo indices index
     * into this array.
     */
    private Object[] devices;
    /**
     * Item set by setSensor to preselect on the next refreshDevices.
     */
    private Monitorable deviceToSelect = null;

    /**
     * Reloads the device list from DeviceController into the combo. With entries it enables the
     * combo and selects either the remembered item or index 0; selecting index 0 fires the combo
     * handler, which shows that device's sensors. With none the combo is disabled. The legend is
     * rebuilt either way.
     */
    void refreshDevices() {
        // Starting from an empty array lets addAll build the combined list in a fixed order.
        devices = new Object[0];
        devices = ArrayUtils.addAll(devices, DeviceController.getInstance().getAllRdmDevicesWithSensors());
        devices = ArrayUtils.addAll(devices, DeviceController.getInstance().getAllReceivers());

        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel(devices));
        if (jComboBox1.getItemCount() > 0) {

            jComboBox1.setEnabled(true);
            if (deviceToSelect != null) {
                selectSensor(deviceToSelect);
            } else {
                jComboBox1.setSelectedIndex(0);
            }
        } else {
            jComboBox1.setEnabled(false);
        }
        buildLegend();
    }
}

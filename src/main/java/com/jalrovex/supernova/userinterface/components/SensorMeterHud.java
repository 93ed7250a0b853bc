package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.TaskExecutor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * This class is a container for a set of sensor data panels (each panel 
 * displays a single sensor data).
 */
public class SensorMeterHud extends HudWindow {

    /**
     * Divisor for the delay between panel reads in the retrieval task. The constructors set it to
     * 1 or to the device's sensor count.
     */
    private int numSensors = 0;

    /**
     * Creates a new SuperNova "sensor gauges" HUD window (panel containing
     * a set of bargraph "gauges" for displaying sensor data on RDM devices).
     *
     * @param sensor The DeviceSensor object for which the data should be displayed.
     */
    public SensorMeterHud(DeviceSensor sensor) {
        super(sensor.getDescription(), DeviceMap.getInstance());

        int height = 115;
        int numPanels = 1;

        //Use this to set the speed of the retrieval
        this.numSensors = 1;

        getJDialog().setSize(450, height);

        this.sensorMeterPan = new JPanel();
        this.sensorMeterPan.setOpaque(false);

        this.sensorMeterPan.setLayout(new BoxLayout(sensorMeterPan, BoxLayout.Y_AXIS));

        SensorMeterPanel sensorMeterPanel = new SensorMeterPanel(
                sensor, this);

        this.sensorPanels.add(sensorMeterPanel);

        this.sensorMeterPan.add(sensorMeterPanel);

        // This window has one panel and no arrow bar, so the scroll indices never move from 0.
        this.lastComponentIndex = 0;

        getJDialog().getContentPane().add(sensorMeterPan);
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);
    }

    /**
     * Creates a new SuperNova "sensor gauges" HUD window (panel containing
     * a set of bargraph "gauges" for displaying sensor data on the device
     * connected).
     *
     * @param rx The JalroVexReceiver representing the device connected.
     */
    public SensorMeterHud(JalroVexReceiver rx) {
        super("Signal strength", DeviceMap.getInstance());
        
        int height = 115;
        int numPanels = 1;

        //Use this to set the speed of the retrieval
        this.numSensors = 1;

        getJDialog().setSize(450, height);

        this.sensorMeterPan = new JPanel();
        this.sensorMeterPan.setOpaque(false);

        this.sensorMeterPan.setLayout(new BoxLayout(sensorMeterPan, BoxLayout.Y_AXIS));

        SensorMeterPanel sensorMeterPanel = new SensorMeterPanel(
                rx, this);

        this.sensorPanels.add(sensorMeterPanel);

        this.sensorMeterPan.add(sensorMeterPanel);

        this.lastComponentIndex = 0;

        getJDialog().getContentPane().add(sensorMeterPan);
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);
    }

    /**
     * Creates a new SuperNova "sensor gauges" HUD window (panel containing
     * a set of bargraph "gauges" for displaying sensor data on that device).
     *
     * @param device The RdmDevice containing the DeviceSensor objects.
     */
    public SensorMeterHud(RdmDevice device) {
        super(device.getAvailableDeviceLabel() + " sensors", DeviceMap.getInstance());

        int height = 0;
        int numPanels = 0;

        // More than 3 sensors gives a fixed 410-pixel window with three panels plus the arrow bar.
        // Otherwise the height is 115 pixels per sensor, e.g. 2 sensors give 230.
        if (device.getSensorCount() > 3) {
            height = 410;
            numPanels = 3;
        } else {
            // There are 3 or less sensors, so set the size of the
            // dialog accordingly.
            height = 115 * device.getSensorCount();
            numPanels = device.getSensorCount();
        }

        //Use this to set the speed of the retrieval
        this.numSensors = device.getSensorCount();

        getJDialog().setSize(450, height);

        this.sensorMeterPan = new JPanel();
        this.sensorMeterPan.setOpaque(false);

        this.sensorMeterPan.setLayout(new BoxLayout(sensorMeterPan, BoxLayout.Y_AXIS));

        // A panel is built for every sensor up front. Only those added to sensorMeterPan are shown
        // and refreshed by the retrieval task.
        for (DeviceSensor sensor : device.getSensors()) {
            SensorMeterPanel sensorMeterPanel = new SensorMeterPanel(
                    sensor, this);

            this.sensorPanels.add(sensorMeterPanel);
        }

        // Shows the first numPanels sensors. With 5 sensors, panels 0 to 2 are added and
        // lastComponentIndex ends at 2.
        for (int i = 0; i < numPanels; i++) {
            SensorMeterPanel sensorMeterPanel = this.sensorPanels.get(i);
            this.sensorMeterPan.add(sensorMeterPanel);
            this.lastComponentIndex = i;
        }

        // The arrow bar is added after the three panels, so it sits at index 3. moveUp and
        // moveDown only touch indices 0 to 2.
        if (device.getSensorCount() > 3) {
            SensorMeterHudBottom hudBottom = new SensorMeterHudBottom(
                    new MouseListener() {

                        // This first listener becomes the bar's up-arrow listener, so the up arrow
                        // runs moveDown and brings back the previous sensor.
                        @Override
                        public void mouseClicked(MouseEvent me) {
                            moveDown();
                        }

                        @Override
                        public void mousePressed(MouseEvent me) {
                        }

                        @Override
                        public void mouseReleased(MouseEvent me) {
                        }

                        @Override
                        public void mouseEntered(MouseEvent me) {
                        }

                        @Override
                        public void mouseExited(MouseEvent me) {
                        }
                    },
                    new MouseListener() {

                        @Override
                        public void mouseClicked(MouseEvent me) {
                            moveUp();
                        }

                        @Override
                        public void mousePressed(MouseEvent me) {
                        }

                        @Override
                        public void mouseReleased(MouseEvent me) {
                        }

                        @Override
                        public void mouseEntered(MouseEvent me) {
                        }

                        @Override
                        public void mouseExited(MouseEvent me) {
                        }
                    });

            this.sensorMeterPan.add(hudBottom);
        }

        getJDialog().getContentPane().add(sensorMeterPan);
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);
    }
    /**
     * Field initializers run before any constructor body, so sensorPanels already exists when the
     * constructors above fill it. firstComponentIndex and lastComponentIndex bound the sensors
     * currently shown.
     */
    private int firstComponentIndex = 0;
    private int lastComponentIndex = 0;
    private ArrayList<SensorMeterPanel> sensorPanels =
            new ArrayList<SensorMeterPanel>();
    private JPanel sensorMeterPan;
    private SensorDataRetrievalTask task;

    /**
     * Shifts the visible window one sensor toward the start. It drops the bottom panel at index 2
     * and inserts the previous sensor at the top. It assumes exactly three panels at indices 0 to
     * 2.
     */
    private void moveDown() {
        if (firstComponentIndex > 0 && firstComponentIndex < (sensorPanels.size() - 1)) {
            // Ok, so we can now move in the list...
            this.sensorMeterPan.remove(2);
            this.sensorMeterPan.add(this.sensorPanels.get(firstComponentIndex - 1), 0);
            this.sensorMeterPan.validate();
            firstComponentIndex--;
            lastComponentIndex--;
        }
    }

    /**
     * Shifts the visible window one sensor toward the end. It drops the top panel and puts the
     * next sensor at index 2, ahead of the arrow bar at index 3.
     */
    private void moveUp() {
        if (lastComponentIndex > 0 && lastComponentIndex < (sensorPanels.size() - 1)) {
            // Ok, so we can now move in the list...
            this.sensorMeterPan.remove(0);
            this.sensorMeterPan.add(this.sensorPanels.get(lastComponentIndex + 1), 2);
            this.sensorMeterPan.validate();
            firstComponentIndex++;
            lastComponentIndex++;
        }
    }

    /**
     * Call this after construction. The constructors already show the dialog, and the worker stops
     * as soon as the dialog is hidden. Each call starts a new worker, and the task field keeps
     * only the latest.
     */
    public void startSensorDataRetrievalTask() {
        this.task = new SensorDataRetrievalTask();
        TaskExecutor.execute(task);
    }

    /**
     * This class reads/processes sensor data.
     */
    private class SensorDataRetrievalTask extends SwingWorker<Object, Void> {

        /**
         * Polls until the dialog is hidden, either by closing it (HIDE_ON_CLOSE) or by a panel's
         * icon click. The delay after each panel is max(1000 / numSensors, 100) ms: 1 sensor gives
         * 1000, 4 give 250, and 20 are held at 100.
         */
        @Override
        protected Object doInBackground() throws Exception {
            while (getJDialog().isVisible()) {

                try {
                    // Reload the sensor data for each of the visible panels...
                    for (Component c : sensorMeterPan.getComponents()) {
                        if (c instanceof SensorMeterPanel) {
                            DeviceSensor sensor = ((SensorMeterPanel) c).getSensor();

                            // Signal-strength panels have no DeviceSensor, so only their display
                            // is refreshed.
                            if (sensor != null) {
                                try {
                                    sensor.retrievePresentValue();
                                } catch (Exception e) {
                                    // A failed read on one sensor must not skip the other visible panels.
                                    e.printStackTrace();
                                }
                            }

                            ((SensorMeterPanel) c).refreshSensorValues();

                            // Add a small delay to ensure the sensor has 1 second
                            // before we read again...
                            Thread.sleep(Math.max(1000 / numSensors, 100));
                        }
                    }
                } catch (Exception e) {
                    // Waits the same delay after a failure so a repeating error does not spin the
                    // loop. The loop keeps running until the dialog is hidden.
                    Thread.sleep(Math.max(1000 / numSensors, 100));
                }
            }

            return null;
        }
    }
}

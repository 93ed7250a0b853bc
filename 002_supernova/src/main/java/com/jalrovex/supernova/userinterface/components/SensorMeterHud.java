/*
 * Opens a HUD window of stacked SensorMeterPanel meters: one for a single sensor or for a
 * receiver's signal strength, or one per sensor of a device, with at most three shown at once. For
 * devices with more than three sensors a SensorMeterHudBottom bar is added. Its two click handlers
 * call moveDown and moveUp to slide a three-panel window over sensorPanels, tracked by
 * firstComponentIndex and lastComponentIndex. Each constructor makes the dialog visible.
 * startSensorDataRetrievalTask then polls the shown meters with RDM SENSOR_VALUE requests while
 * the dialog stays visible, so it is called after construction and again after the window is shown
 * anew.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class SensorMeterHud extends HudWindow {

    /**
     * Counts all sensors of the source, not only the visible meters, and sets the per-meter
     * polling delay; it is 1 for the single-sensor and receiver constructors.
     */
    private int numSensors = 0;

    public SensorMeterHud(DeviceSensor sensor) {
        super(sensor.getDescription(), DeviceMap.getInstance());
        // 115 px is the height given to each meter panel, so a single meter fills one slot.
        int height = 115;
        int numPanels = 1;
        numSensors = 1;
        getJDialog().setSize(450, height);
        sensorMeterPan = new JPanel();
        sensorMeterPan.setOpaque(false);
        sensorMeterPan.setLayout(new BoxLayout(sensorMeterPan, BoxLayout.Y_AXIS));

        SensorMeterPanel sensorMeterPanel = new SensorMeterPanel(sensor, this);
        sensorPanels.add(sensorMeterPanel);
        sensorMeterPan.add(sensorMeterPanel);
        lastComponentIndex = 0;

        getJDialog().getContentPane().add(sensorMeterPan);
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);

    }

    public SensorMeterHud(JalroVexReceiver rx) {
        super("Signal strength", DeviceMap.getInstance());
        int height = 115;
        int numPanels = 1;
        numSensors = 1;
        getJDialog().setSize(450, height);
        sensorMeterPan = new JPanel();
        sensorMeterPan.setOpaque(false);
        sensorMeterPan.setLayout(new BoxLayout(sensorMeterPan, BoxLayout.Y_AXIS));

        SensorMeterPanel sensorMeterPanel = new SensorMeterPanel(rx, this);
        sensorPanels.add(sensorMeterPanel);
        sensorMeterPan.add(sensorMeterPanel);
        lastComponentIndex = 0;

        getJDialog().getContentPane().add(sensorMeterPan);
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);

    }

    public SensorMeterHud(RdmDevice device) {
        super(device.getAvailableDeviceLabel() + " sensors", DeviceMap.getInstance());
        int height = 0;
        int numPanels = 0;
        // With more than three sensors the window is capped at 410 px for three meters plus the
        // bottom bar; otherwise it is 115 px per sensor, so two sensors give 230 px.
        if (device.getSensorCount() > 3) {
            height = 410;
            numPanels = 3;
        } else {
            height = device.getSensorCount() * 115;
            numPanels = device.getSensorCount();
        }
        numSensors = device.getSensorCount();
        getJDialog().setSize(450, height);

        sensorMeterPan = new JPanel();
        sensorMeterPan.setOpaque(false);
        sensorMeterPan.setLayout(new BoxLayout(sensorMeterPan, BoxLayout.Y_AXIS));

        // A panel is created for every sensor, but only the first numPanels go into the container;
        // the rest wait in sensorPanels until moveUp brings them in.
        for (DeviceSensor sensor : device.getSensors()) {
            SensorMeterPanel sensorMeterPanel = new SensorMeterPanel(sensor, this);
            sensorPanels.add(sensorMeterPanel);
        }
        for (int i = 0; i < numPanels; i++) {
            SensorMeterPanel sensorMeterPanel = sensorPanels.get(i);
            sensorMeterPan.add(sensorMeterPanel);
            lastComponentIndex = i;
        }

        if (device.getSensorCount() > 3) {
            // The first listener calls moveDown and the second calls moveUp.
            SensorMeterHudBottom hudBottom = new SensorMeterHudBottom(new MouseListener() {

                public void mouseClicked(MouseEvent me) {
                    moveDown();
                }

                public void mousePressed(MouseEvent me) {
                }

                public void mouseReleased(MouseEvent me) {
                }

                public void mouseEntered(MouseEvent me) {
                }

                public void mouseExited(MouseEvent me) {
                }
            }, new MouseListener() {

                public void mouseClicked(MouseEvent me) {
                    moveUp();
                }

                public void mousePressed(MouseEvent me) {
                }

                public void mouseReleased(MouseEvent me) {
                }

                public void mouseEntered(MouseEvent me) {
                }

                public void mouseExited(MouseEvent me) {
                }
            });
            // Added after the meters, so the bar sits at container index 3 while the meters fill
            // indexes 0 to 2, the positions moveUp and moveDown remove from and insert at.
            sensorMeterPan.add(hudBottom);
        }

        getJDialog().getContentPane().add(sensorMeterPan);
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getJDialog().setVisible(true);
    }

    /**
     * Indexes into sensorPanels of the top and bottom meters shown; for a device with more than
     * three sensors they start at 0 and 2 and always move together.
     */
    private int firstComponentIndex = 0;
    private int lastComponentIndex = 0;
    private java.util.ArrayList<SensorMeterPanel> sensorPanels = new ArrayList<SensorMeterPanel>();
    private javax.swing.JPanel sensorMeterPan;
    private SensorDataRetrievalTask task;

    /**
     * With 5 sensors showing panels 2 to 4, this removes container index 2 (panel 4) and inserts
     * panel 1 on top, leaving 1 to 3; at firstComponentIndex 0 it does nothing.
     */
    private void moveDown() {
        if (firstComponentIndex > 0 && firstComponentIndex < sensorPanels.size() - 1) {
            sensorMeterPan.remove(2);
            sensorMeterPan.add(sensorPanels.get(firstComponentIndex - 1), 0);
            sensorMeterPan.validate();
            firstComponentIndex--;
            lastComponentIndex--;
        }
    }

    /**
     * With 5 sensors, each call shifts the window from 0-2 to 1-3, then to 2-4, and stops once
     * lastComponentIndex reaches 4, the last panel; the new panel goes in at index 2, ahead of the
     * bottom bar.
     */
    private void moveUp() {
        if (lastComponentIndex > 0 && lastComponentIndex < sensorPanels.size() - 1) {

            sensorMeterPan.remove(0);
            sensorMeterPan.add(sensorPanels.get(lastComponentIndex + 1), 2);
            sensorMeterPan.validate();
            firstComponentIndex++;
            lastComponentIndex++;
        }
    }

    /**
     * Each call starts a new worker; if the dialog is not visible its loop ends at once.
     */
    public void startSensorDataRetrievalTask() {
        task = new SensorDataRetrievalTask();
        TaskExecutor.execute(task);
    }

    private class SensorDataRetrievalTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {
            // The dialog hides on close, so closing it ends polling after the current pause.
            while (getJDialog().isVisible()) {

                try {
                    // Iterates the container's current children, so only visible meters are polled
                    // and the instanceof test skips the bottom bar; with 6 sensors and 3 shown,
                    // each meter waits 166 ms, about half a second per pass.
                    for (Component c : sensorMeterPan.getComponents()) {
                        if (c instanceof SensorMeterPanel) {
                            DeviceSensor sensor = ((SensorMeterPanel) c).getSensor();

                            // A panel without a sensor sends no request but is still refreshed and
                            // still takes its share of the pause.
                            if (sensor != null) {

                                RdmResponse response = RdmMessageController.getInstance().sendGetMessage(sensor.getParentDevice(), RdmParameters.RdmParameter.SENSOR_VALUE, new short[]{(short) sensor.getSensorId()}, 0);

                                if (response != null) {
                                    short[] payload = response.getParameterData();
                                    // Same layout as the other reply parsing: index 0 is skipped,
                                    // and pairs 1-2, 3-4 and 5-6 give present, lowest and highest.
                                    int j = 1;
                                    int presentValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
                                    int lowestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
                                    int highestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});

                                    sensor.setPresentValue((short) presentValue);
                                    sensor.setLowestDetectedValue((short) lowestValue);
                                    sensor.setHighestDetectedValue((short) highestValue);
                                }
                            }
                            ((SensorMeterPanel) c).refreshSensorValues();
                            // spread the polling over about a second, waiting at least 100 ms per sensor
                            Thread.sleep(Math.max((1000 / numSensors), 100));
                        }
                    }
                } catch (Exception e) {
                    // An exception abandons the rest of the pass; this waits one per-sensor delay
                    // before the visibility check starts a new pass.
                    Thread.sleep(Math.max((1000 / numSensors), 100));
                }

            }


            return null;

        }
    }
}

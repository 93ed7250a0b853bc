/*
 * Shows live RDM sensor readings in a read-only table inside a HUD window, either for one device
 * or for the sensors of every device the DeviceController knows. Each constructor fills the table
 * once from the cached DeviceSensor values. It then starts a SensorRetrievalTask that sends
 * SENSOR_VALUE GET requests, writes the decoded values back into those same DeviceSensor objects
 * and fires a property change. The listener registered in the constructor then rebuilds the table
 * model from the updated objects. The running flag, shared by the dialog's hide listener and the
 * worker loop, ends polling. In single-device mode a double click opens a SensorMonitoringHud for
 * the row's sensor; in all-device mode Enter hands the selected sensors to the caller's
 * ChangeListener.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

public class SensorHudPanel extends javax.swing.JPanel {

    /**
     * Read by the worker thread and cleared either by the dialog's hide listener or by the worker
     * itself, hence volatile; once false, the polling loop exits after finishing its current pass.
     */
    private volatile boolean running = true;
    private HudWindow parent;
    private SensorRetrievalTask task;
    /**
     * In the all-device view this holds every device's sensors concatenated in device order and
     * only sizes the row arrays; in the single-device view it is the device's sensor list, indexed
     * directly by table row.
     */
    private ArrayList<DeviceSensor> sensors = new ArrayList<DeviceSensor>();
    private RdmDevice device;
    private RdmDevice[] devices;
    private Timer t;
    /**
     * Selects both the worker's loop behavior and which input handler reacts; the all-device
     * constructor sets it to false, the single-device constructor leaves it true.
     */
    private boolean singleDevice = true;
    /**
     * Only set by the all-device constructor; it receives the selected sensors when Enter is
     * typed.
     */
    private ChangeListener listener;

    public SensorHudPanel(HudWindow parentHud, ChangeListener listener) {
        initComponents();
        this.listener = listener;
        this.parent = parentHud;
        // Hiding the dialog clears running, so the background poll stops instead of continuing for
        // an invisible window.
        this.parent.getJDialog().addComponentListener(new ComponentListener() {

            public void componentResized(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
                running = false;
            }
        });
        singleDevice = false;
        devices = DeviceController.getInstance().getAllRdmDevices();


        // Collecting every sensor first gives the row count; for example, two devices with 2 and 3
        // sensors yield a 5-row table.
        for (RdmDevice device : devices) {
            if (device.getSensors().size() > 0) {
                sensors.addAll(device.getSensors());
            }
        }

        // Six columns per row: device, sensor id, DMX start address, present value text, lowest
        // and highest detected value.
        Object[][] data = new Object[sensors.size()][6];

        int j = 0;
        int sensorPointer = 0;

        // sensorPointer advances once per sensor across all devices, while j walks the six columns
        // and is reset for the next row.
        for (int i = 0; i < devices.length; i++) {
            RdmDevice device = devices[i];
            for (int k = 0; k < device.getSensors().size(); k++) {
                DeviceSensor sensor = device.getSensors().get(k);
                data[sensorPointer][j++] = device;
                data[sensorPointer][j++] = sensor.getSensorId();
                data[sensorPointer][j++] = device.getDmxStartAddress();
                data[sensorPointer][j++] = sensor.getPresentValueToString();
                data[sensorPointer][j++] = sensor.getLowestDetectedValue();
                data[sensorPointer++][j++] = sensor.getHighestDetectedValue();
                j = 0;

            }

        }


        // Every cell is read-only; the table is only a display and a source of selections.
        DefaultTableModel tableModel = new DefaultTableModel(data, new String[]{"Device", "Id", "DMX.", "Current", "Min.", "Max."}) {

            public boolean isCellEditable(int row, int column) {
                return false;
                //all cells false
            }
        };

        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable1.setModel(tableModel);
        task = new SensorRetrievalTask();

        // Runs once per polling pass and rebuilds the whole six-column model from the sensor
        // objects the worker just updated, so the table shows the new present, lowest and highest
        // values.
        task.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent arg0) {

                Object[][] data = new Object[sensors.size()][6];


                int pointer = 0;
                int sensorPointer = 0;

                // Uses the same row layout as the initial fill, so each row still maps to the same
                // device and sensor after a refresh.
                for (int i = 0; i < devices.length; i++) {
                    RdmDevice device = devices[i];
                    for (int k = 0; k < device.getSensors().size(); k++) {
                        DeviceSensor sensor = device.getSensors().get(k);
                        data[sensorPointer][pointer++] = device;
                        data[sensorPointer][pointer++] = sensor.getSensorId();
                        data[sensorPointer][pointer++] = device.getDmxStartAddress();
                        data[sensorPointer][pointer++] = sensor.getPresentValueToString();
                        data[sensorPointer][pointer++] = sensor.getLowestDetectedValue();
                        data[sensorPointer++][pointer++] = sensor.getHighestDetectedValue();
                        pointer = 0;

                    }

                }


                DefaultTableModel tableModel = new DefaultTableModel(data, new String[]{"Device", "Id", "DMX", "Current", "Min.", "Max."}) {

                    public boolean isCellEditable(int row, int column) {
                        return false;
                        //all cells false
                    }
                };

                jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                jTable1.setModel(tableModel);
            }
        });

        // Starts polling; in this mode the worker makes a single pass over all devices and then
        // stops.
        TaskExecutor.execute(task);

    }

    /**
     * Builds the view for one device, one row per sensor, and keeps polling until the dialog is
     * hidden.
     */
    public SensorHudPanel(RdmDevice device, HudWindow parentHud) {
        initComponents();
        this.parent = parentHud;

        this.device = device;
        this.parent.getJDialog().addComponentListener(new ComponentListener() {

            public void componentResized(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
                running = false;
            }
        });
        // Table rows follow this list's order, which lets the double-click handler map a selected
        // row straight back to its sensor.
        sensors = this.device.getSensors();
        // Four columns: the sensor object itself, present value text, and the normal minimum and
        // maximum as text.
        Object[][] data = new Object[sensors.size()][4];
        int j = 0;

        for (int i = 0; i < sensors.size(); i++) {

            DeviceSensor sensor = sensors.get(i);

            data[i][j++] = sensor;
            data[i][j++] = sensor.getPresentValueToString();
            data[i][j++] = sensor.getNormalMinimumValueToString();
            data[i][j++] = sensor.getNormalMaximumValueToString();
            j = 0;
        }

        DefaultTableModel tableModel = new DefaultTableModel(data, new String[]{"Sensor", "Current", "Min.", "Max."}) {

            public boolean isCellEditable(int row, int column) {
                return false;
                //all cells false
            }
        };

        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable1.setModel(tableModel);





        task = new SensorRetrievalTask();

        // Rebuilds the four-column model after each polling pass; of the values the worker writes,
        // only the present value appears here, since lowest and highest detected values are not
        // shown in this view.
        task.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent arg0) {

                Object[][] data = new Object[sensors.size()][4];
                int j = 0;

                for (int i = 0; i < sensors.size(); i++) {

                    DeviceSensor sensor = (DeviceSensor) sensors.get(i);

                    data[i][j++] = sensor;
                    data[i][j++] = sensor.getPresentValueToString();
                    data[i][j++] = sensor.getNormalMinimumValueToString();
                    data[i][j++] = sensor.getNormalMaximumValueToString();
                    j = 0;
                }

                DefaultTableModel tableModel = new DefaultTableModel(data, new String[]{"Sensor", "Current", "Min.", "Max."}) {

                    @Override
                    public boolean isCellEditable(int row, int column) {
                        return false;
                        //all cells false
                    }
                };


                jTable1.setModel(tableModel);
            }
        });

        TaskExecutor.execute(task);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        // Creates the iTunes-styled table from the Mac widgets library; the placeholder model set
        // below is replaced by each constructor.
        jTable1 = MacWidgetFactory.createITunesTable(null);

        setName("Form"); // NOI18N
        setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setOpaque(false);

        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Sensor", "Current", "Min.", "Max."
            }
        ));
        jTable1.setName("jTable1"); // NOI18N
        jTable1.setOpaque(false);
        // Multiple-interval selection lets the Enter handler collect several sensors at once.
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTable1KeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Acts only in the single-device view and only on double clicks; the selected row index is
     * used as the index into sensors, and after opening the monitoring HUD this window is hidden,
     * which also ends polling.
     */
    private void jTable1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        if (singleDevice && evt.getClickCount() == 2) {
            int selectedRow = jTable1.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            DeviceSensor sensor = sensors.get(selectedRow);
            if (sensor != null) {
                new SensorMonitoringHud(sensor);
                parent.getJDialog().setVisible(false);
            }

        }
    }//GEN-LAST:event_jTable1MouseClicked

    /**
     * Acts only in the all-device view; with no row selected nothing happens and the HUD stays
     * open, otherwise the listener gets a ChangeEvent whose source is the list of selected sensors
     * and the HUD is hidden.
     */
    private void jTable1KeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTable1KeyTyped
        if (evt.getKeyChar() == KeyEvent.VK_ENTER && !singleDevice) {
            int[] selectedRows = jTable1.getSelectedRows();
            ArrayList<DeviceSensor> selectedSensors = new ArrayList<DeviceSensor>();
            if (selectedRows.length > 0) {
                for (int selectedRow : selectedRows) {
                    RdmDevice selectedDevice = (RdmDevice) jTable1.getModel().getValueAt(selectedRow, 0);
                    // Reads the device from column 0 and the sensor id from column 1, then uses
                    // that id as the position in the device's sensor list; a row with id 2 picks
                    // device.getSensors().get(2).
                    DeviceSensor sensor = selectedDevice.getSensors().get(Integer.parseInt(jTable1.getModel().getValueAt(selectedRow, 1).toString()));
                    selectedSensors.add(sensor);
                }
                listener.stateChanged(new ChangeEvent(selectedSensors));
                parent.getJDialog().setVisible(false);
            }
        }
    }//GEN-LAST:event_jTable1KeyTyped

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    // End of variables declaration//GEN-END:variables

    private class SensorRetrievalTask extends SwingWorker<Object, Void> {

        /**
         * Polls on a background thread until running is false; each pass updates the DeviceSensor
         * objects shown in the table, fires "updated" so the registered listener rebuilds the
         * model, then waits one second.
         */
        @Override
        protected Object doInBackground() throws Exception {

            while (running) {

                try {

                    if (!singleDevice) {

                        for (int i = 0; i < devices.length; i++) {
                            RdmDevice device = devices[i];
                            for (DeviceSensor sensor : device.getSensors()) {
                                RdmResponse response = RdmMessageController.getInstance().sendGetMessage(device, RdmParameters.RdmParameter.SENSOR_VALUE, new short[]{(short) sensor.getSensorId()}, 0);

                                if (response != null) {
                                    short[] payload = response.getParameterData();
                                    // Starts at index 1, skipping the sensor number that opens an
                                    // RDM SENSOR_VALUE reply; pairs 1-2, 3-4 and 5-6 are joined
                                    // into the present, lowest and highest values, each narrowed
                                    // to short when stored.
                                    int j = 1;
                                    int presentValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
                                    int lowestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
                                    int highestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});

                                    sensor.setPresentValue((short) presentValue);
                                    sensor.setLowestDetectedValue((short) lowestValue);
                                    sensor.setHighestDetectedValue((short) highestValue);
                                    // The 10 ms pause follows only a non-null reply; when no reply
                                    // arrives the next request goes out immediately.
                                    Thread.sleep(10);
                                }

                            }

                        }
                        // The all-device view polls only once; the property change and one-second
                        // sleep below still run before the loop condition ends it.
                        running = false;
                    } else {

                        for (int i = 0; i < sensors.size(); i++) {
                            DeviceSensor sensor = sensors.get(i);
                            // The sensor number sent here is the loop index i, the sensor's
                            // position in the device's list, not getSensorId().
                            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(device, RdmParameters.RdmParameter.SENSOR_VALUE, new short[]{(short) i}, 0);

                            if (response != null) {
                                short[] payload = response.getParameterData();
                                int j = 1;
                                int presentValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
                                int lowestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
                                int highestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});

                                sensor.setPresentValue((short) presentValue);
                                sensor.setLowestDetectedValue((short) lowestValue);
                                sensor.setHighestDetectedValue((short) highestValue);
                                Thread.sleep(10);
                            }

                        }
                    }
                } catch (Exception e) {
                }



                // Reached even when the empty catch above swallowed an exception mid-pass; the
                // distinct old and new values keep the event from being suppressed, and
                // SwingWorker delivers it to listeners on the event dispatch thread.
                firePropertyChange("updated", "1", "2");
                Thread.sleep(1000);
            }

            return null;
        }
    }
}

/*
 * Shows live sensor readings in a table inside a HUD dialog, in one of two modes picked by the
 * constructor. One mode lists every sensor of every device the DeviceController returns, and Enter
 * hands the selected sensors to a ChangeListener; the other lists the sensors of one device, and a
 * double-click opens a monitoring HUD for a sensor. Each constructor fills the table once, then
 * starts a SensorRetrievalTask through TaskExecutor that reads the sensors in the background and
 * fires a property change after each pass. The constructor's listener answers each change by
 * building a new table model from the sensor objects' current values. Hiding the parent dialog
 * clears the shared running flag, which ends the polling loop.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

public class SensorHudPanel extends JPanel
{
    /**
     * Shared between the event thread, which clears it when the dialog is hidden, and the worker
     * thread, which loops while it is set; volatile so the worker sees the change.
     */
    private volatile boolean running = true;
    private HudWindow parent;
    private SensorRetrievalTask task;
    /**
     * Sensors shown in the table. The all-devices constructor gathers every device's sensors here,
     * so its size sizes the table; the single-device constructor stores what the device's
     * getSensors returns, so a table row index is also an index into this list.
     */
    private ArrayList<DeviceSensor> sensors = new ArrayList<DeviceSensor>();
    private RdmDevice device;
    private RdmDevice[] devices;
    private Timer t;
    /**
     * True for the single-device constructor; the all-devices constructor sets it false. It picks
     * the polling style in the task and which of the click or Enter handlers acts.
     */
    private boolean singleDevice = true;
    /**
     * Receives the sensors chosen with Enter in all-devices mode; only the first constructor sets
     * it.
     */
    private ChangeListener listener;

    /**
     * Builds the all-devices view, one row per sensor across all devices.
     */
    public SensorHudPanel(HudWindow parentHud, ChangeListener listener)
    {
        initComponents();
        this.listener = listener;
        parent = parentHud;

        // Hiding the HUD stops the worker loop; the other component events are ignored.
        parent.getJDialog().addComponentListener(new ComponentListener()
        {

            @Override
            public void componentResized(ComponentEvent e)
            {
            }

            @Override
            public void componentMoved(ComponentEvent e)
            {
            }

            @Override
            public void componentShown(ComponentEvent e)
            {
            }

            @Override
            public void componentHidden(ComponentEvent e)
            {
                running = false;
            }
        });

        singleDevice = false;
        devices = DeviceController.getInstance().getAllRdmDevices();
        for (RdmDevice device : devices)
        {
            // Devices without sensors add nothing here and produce no rows below.
            if (device.getSensors().size() > 0)
            {
                sensors.addAll(device.getSensors());
            }
        }

        // Rows are filled device by device in the same order the sensors list was built, with
        // sensorPointer running across devices; devices with 2 and 3 sensors give rows 0 to 1 and
        // 2 to 4. Column 0 holds the device object and column 1 the sensor id, which the Enter
        // handler reads back.
        Object[][] data = new Object[sensors.size()][6];
        int sensorPointer = 0;
        for (int i = 0; i < devices.length; i++)
        {
            RdmDevice device = devices[i];
            int j = 0;
            for (int k = 0; k < device.getSensors().size(); k++)
            {
                DeviceSensor sensor = (DeviceSensor) device.getSensors().get(k);
                data[sensorPointer][j++] = device;
                data[sensorPointer][j++] = sensor.getSensorId();
                data[sensorPointer][j++] = device.getDmxStartAddress();
                data[sensorPointer][j++] = sensor.getPresentValueToString();
                data[sensorPointer][j++] = sensor.getNormalMinimumValueToString();
                // The post-increment moves to the next row only after the last column is written;
                // j is then reset for the next sensor.
                data[sensorPointer++][j++] = sensor.getNormalMaximumValueToString();
                j = 0;
            }
        }
        DefaultTableModel tableModel = new DefaultTableModel(data, new String[]
                {
                    "Device", "Id", "DMX.", "Current", "Min.", "Max."
                })
        {

            // Cells are read-only, so the table serves only for display and selection.
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };

        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable1.setModel(tableModel);

        task = new SensorRetrievalTask();
        // SwingWorker delivers its property changes on the event thread, so the table can be
        // rebuilt here. Its own state events (started, done) reach this listener too and also
        // trigger a rebuild. Replacing the whole model clears the table's selection on each
        // refresh.
        task.addPropertyChangeListener(new PropertyChangeListener()
        {

            @Override
            public void propertyChange(PropertyChangeEvent arg0)
            {
                Object[][] data = new Object[sensors.size()][6];
                int sensorPointer = 0;
                for (int i = 0; i < devices.length; i++)
                {
                    RdmDevice device = devices[i];
                    int j = 0;
                    for (int k = 0; k < device.getSensors().size(); k++)
                    {
                        DeviceSensor sensor = (DeviceSensor) device.getSensors().get(k);
                        data[sensorPointer][j++] = device;
                        data[sensorPointer][j++] = sensor.getSensorId();
                        data[sensorPointer][j++] = device.getDmxStartAddress();
                        data[sensorPointer][j++] = sensor.getPresentValueToString();
                        data[sensorPointer][j++] = sensor.getNormalMinimumValueToString();
                        data[sensorPointer++][j++] = sensor.getNormalMaximumValueToString();
                        j = 0;
                    }
                }
                DefaultTableModel tableModel = new DefaultTableModel(data, new String[]
                        {
                            "Device", "Id", "DMX", "Current", "Min.", "Max."
                        })
                {

                    @Override
                    public boolean isCellEditable(int row, int column)
                    {
                        return false;
                    }
                };

                jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                jTable1.setModel(tableModel);
            }
        });
        // Polling starts only after the table already holds the initial values.
        TaskExecutor.execute(task);
    }

    /**
     * Builds the single-device view with one row per sensor of the given device; singleDevice
     * keeps its default of true.
     */
    public SensorHudPanel(RdmDevice device, HudWindow parentHud)
    {
        initComponents();
        parent = parentHud;
        this.device = device;

        parent.getJDialog().addComponentListener(new ComponentListener()
        {

            @Override
            public void componentResized(ComponentEvent e)
            {
            }

            @Override
            public void componentMoved(ComponentEvent e)
            {
            }

            @Override
            public void componentShown(ComponentEvent e)
            {
            }

            @Override
            public void componentHidden(ComponentEvent e)
            {
                running = false;
            }
        });
        sensors = this.device.getSensors();
        // Column 0 holds the sensor object itself, so its toString is what the table shows there.
        Object[][] data = new Object[sensors.size()][4];
        int j = 0;
        for (int i = 0; i < sensors.size(); i++)
        {
            DeviceSensor sensor = sensors.get(i);
            data[i][j++] = sensor;
            data[i][j++] = sensor.getPresentValueToString();
            data[i][j++] = sensor.getNormalMinimumValueToString();
            data[i][j++] = sensor.getNormalMaximumValueToString();
            j = 0;
        }
        DefaultTableModel tableModel = new DefaultTableModel(data, new String[]
                {
                    "Sensor", "Current", "Min.", "Max."
                })
        {

            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };

        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable1.setModel(tableModel);

        task = new SensorRetrievalTask();
        task.addPropertyChangeListener(new PropertyChangeListener()
        {

            @Override
            public void propertyChange(PropertyChangeEvent arg0)
            {
                // Same layout as the initial model; the sensor objects now hold the values the
                // task has just retrieved.
                Object[][] data = new Object[sensors.size()][4];
                int j = 0;
                for (int i = 0; i < sensors.size(); i++)
                {
                    DeviceSensor sensor = (DeviceSensor) sensors.get(i);
                    data[i][j++] = sensor;
                    data[i][j++] = sensor.getPresentValueToString();
                    data[i][j++] = sensor.getNormalMinimumValueToString();
                    data[i][j++] = sensor.getNormalMaximumValueToString();
                    j = 0;
                }
                DefaultTableModel tableModel = new DefaultTableModel(data, new String[]
                        {
                            "Sensor", "Current", "Min.", "Max."
                        })
                {

                    @Override
                    public boolean isCellEditable(int row, int column)
                    {
                        return false;
                    }
                };

                jTable1.setModel(tableModel);
            }
        });
        TaskExecutor.execute(task);
    }

    /**
     * Background poller for both modes. In all-devices mode one full pass reads each sensor once
     * and clears running, so the loop ends after that pass's update and one-second sleep. In
     * single-device mode it repeats, about one second plus 10 ms per sensor each round, until the
     * dialog is hidden.
     */
    private class SensorRetrievalTask extends SwingWorker<Object, Void>
    {

        @Override
        protected Object doInBackground()
                throws Exception
        {
            while (running)
            {

                try
                {
                    if (!singleDevice)
                    {
                        for (int i = 0; i < devices.length; i++)
                        {
                            RdmDevice device = devices[i];
                            for (DeviceSensor sensor : device.getSensors())
                            {
                                sensor.retrievePresentValue();
                                // The 10 ms pause spaces out successive sensor requests.
                                Thread.sleep(10L);
                            }
                        }
                        // If a read throws before this line, running stays true and the whole pass
                        // is repeated on the next iteration.
                        running = false;
                    }
                    else
                    {
                        for (int i = 0; i < sensors.size(); i++)
                        {
                            DeviceSensor sensor = (DeviceSensor) sensors.get(i);
                            sensor.retrievePresentValue();
                            Thread.sleep(10L);
                        }
                    }
                }
                catch (Exception e)
                {
                }
                // Fired even after a failed pass, so the table refreshes with whatever values the
                // sensors hold. Old and new values differ, so the event is never dropped as a
                // no-op.
                firePropertyChange("updated", "1", "2");
                // This sleep is outside the try, so an interrupt here ends doInBackground with the
                // exception instead of being swallowed.
                Thread.sleep(1000L);
            }
            return null;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        jScrollPane1 = new JScrollPane();
        jTable1 = MacWidgetFactory.createITunesTable(null);

        setName("Form"); // NOI18N
        setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setOpaque(false);

        // Placeholder four-by-four model; each constructor replaces it before the panel is used.
        jTable1.setModel(new DefaultTableModel(
                new Object[][]
                {
                    {
                        null, null, null, null
                    },
                    {
                        null, null, null, null
                    },
                    {
                        null, null, null, null
                    },
                    {
                        null, null, null, null
                    }
                },
                new String[]
                {
                    "Sensor", "Current", "Min.", "Max."
                }));
        jTable1.setName("jTable1"); // NOI18N
        jTable1.setOpaque(false);
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable1.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseClicked(MouseEvent evt)
            {
                jTable1MouseClicked(evt);
            }
        });
        jTable1.addKeyListener(new KeyAdapter()
        {

            // On the press: before the typed event, the table's own Enter key has moved the
            // selection to the next row.
            @Override
            public void keyPressed(KeyEvent evt)
            {
                jTable1KeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        // The scroll pane fills the panel, preferring 249 by 300 pixels and growing without limit.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));
    }
    // Code for dispatching events from components to event handlers.

    private void jTable1MouseClicked(MouseEvent evt)
    {
        // Double-click acts only in single-device mode, where table rows line up by index with the
        // sensors list.
        if (singleDevice)
        {
            if (evt.getClickCount() == 2)
            {
                int selectedRow = jTable1.getSelectedRow();
                // getSelectedRow returns -1 when no row is selected.
                if (selectedRow < 0)
                {
                    return;
                }
                DeviceSensor sensor = (DeviceSensor) sensors.get(selectedRow);

                if (sensor != null)
                {
                    // Hiding the dialog afterwards also stops the polling loop through the
                    // component listener.
                    new SensorMonitoringHud(sensor);
                    parent.getJDialog().setVisible(false);
                }
            }
        }
    }

    private void jTable1KeyTyped(KeyEvent evt)
    {
        // Enter acts only in all-devices mode, where the listener field is set.
        if ((evt.getKeyChar() == '\n') && !singleDevice)
        {
            int[] selectedRows = jTable1.getSelectedRows();
            ArrayList<DeviceSensor> selectedSensors = new ArrayList<DeviceSensor>();
            if (selectedRows.length > 0)
            {
                for (int selectedRow : selectedRows)
                {
                    RdmDevice selectedDevice = (RdmDevice) jTable1.getModel().getValueAt(selectedRow, 0);
                    // Column 1 holds the sensor id, which is parsed and used as the index into the
                    // device's sensor list.
                    DeviceSensor sensor = selectedDevice.getSensors().get(Integer.parseInt(jTable1.getModel().getValueAt(selectedRow, 1).toString()));
                    selectedSensors.add(sensor);
                }
                // The event's source is the list of chosen sensors, in ascending row order.
                listener.stateChanged(new ChangeEvent(selectedSensors));
                // Hidden only when at least one row was chosen; hiding also stops polling.
                parent.getJDialog().setVisible(false);
            }

        }
    }

    private JScrollPane jScrollPane1;
    private JTable jTable1;
}

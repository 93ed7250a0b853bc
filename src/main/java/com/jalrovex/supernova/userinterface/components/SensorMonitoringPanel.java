/*
 * Edits or lists monitoring thresholds held by DeviceController and works in one of two layouts.
 * The list layout, built by the HudWindow-only constructor, fills a table with every monitored
 * sensor and receiver. It keeps an index-matched list so that a selected row can be removed. The
 * threshold layout, built for a device, receiver or sensor, shows the current maximum and minimum
 * (or defaults), saves them with Monitor, and clears them with Stop. Both Monitor and Stop close
 * the dialog. Thresholds travel as int arrays ordered maximum then minimum.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

/**
 * Sets the monitoring thresholds of a sensor or of a receiver's signal strength in DeviceController.
 * Sensor thresholds are entered in the sensor's unit and stored as raw values; signal strength is in
 * percent. Without a device, the panel lists what is monitored and stops monitoring the chosen row.
 */
public class SensorMonitoringPanel extends JPanel {

    /**
     * Window whose dialog is disposed after a successful save or a removal.
     */
    private HudWindow parent;
    /**
     * The sensor is checked first everywhere, so the receiver counts only when no sensor is set.
     * In device mode the sensor follows the combo selection.
     */
    private DeviceSensor sensor;
    private JalroVexReceiver receiver;
    /**
     * Rows of the list form: each is a DeviceSensor or a JalroVexReceiver.
     */
    private ArrayList<Object> monitored = new ArrayList<Object>();

    /**
     * Which widgets exist depends on the layout: list mode creates only the title, table, scroll
     * pane and remove button, and threshold mode creates all but the table. Methods of one layout
     * must not be called in the other.
     */
    private JLabel titleLabel;
    private JComboBox sensorComboBox;
    private JLabel rangeLabel;
    private JLabel maxLabel;
    private JLabel minLabel;
    private JTextField maxTextField;
    private JTextField minTextField;
    private JLabel messageLabel;
    private JButton saveButton;
    private JButton removeButton;
    private JTable monitoredTable;
    private JScrollPane monitoredScrollPane;

    /**
     * Lists the monitored sensors and receivers.
     */
    public SensorMonitoringPanel(HudWindow parent) {
	this.parent = parent;
	// Widgets come first because loadMonitored writes into monitoredTable and removeButton.
	initListComponents();
	loadMonitored();
    }

    /**
     * Picks one of the device's sensors.
     */
    public SensorMonitoringPanel(HudWindow parent, RdmDevice device) {
	this.parent = parent;
	initThresholdComponents(device.getDeviceLabel(), true);
	// The model selects the first sensor. With an empty sensor list the selection is null, so
	// sensor and receiver both stay null and showThresholds takes its no-sensors branch.
	sensorComboBox.setModel(new DefaultComboBoxModel(device.getSensors().toArray()));
	sensorComboBox.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		sensor = (DeviceSensor) sensorComboBox.getSelectedItem();
		showThresholds();
	    }
	});
	// Setting the model fires no action here because the listener was attached afterward, so the
	// first sensor is read explicitly.
	sensor = (DeviceSensor) sensorComboBox.getSelectedItem();
	showThresholds();
    }

    public SensorMonitoringPanel(HudWindow parent, JalroVexReceiver receiver) {
	this.parent = parent;
	this.receiver = receiver;
	// The sensor combo stays hidden; only the receiver's percentage thresholds are edited.
	initThresholdComponents(receiver.getDeviceLabel() + ": signal strength", false);
	showThresholds();
    }

    public SensorMonitoringPanel(HudWindow parent, DeviceSensor sensor) {
	this.parent = parent;
	this.sensor = sensor;
	// The title combines the sensor's device label and description, since there is no combo to
	// show which sensor is meant.
	initThresholdComponents(sensor.getParentDevice().getDeviceLabel() + ": " + sensor.getDescription(), false);
	showThresholds();
    }

    /**
     * Fills the fields with the current thresholds, or with the normal range when not monitored.
     */
    private void showThresholds() {
	// Holds maximum at index 0 and minimum at index 1, the order DeviceController uses.
	int[] thresholds;
	if (sensor != null) {
	    rangeLabel.setText("Normal: " + sensor.getNormalMinimumValueToString() + " to " + sensor.getNormalMaximumValueToString());
	    thresholds = DeviceController.getInstance().getSensorMonitoringThresholds(sensor);
	    if (thresholds == null) {
		// An unmonitored sensor starts from its normal range, e.g. a normal range of 10 to 80
		// fills the maximum field from 80 and the minimum from 10.
		thresholds = new int[]{sensor.getNormalMaximumValue(), sensor.getNormalMinimumValue()};
	    }
	    // Raw values are converted to the sensor's unit text, the inverse of the getRealValue
	    // conversion done on save.
	    maxTextField.setText(sensor.toPresentationString(thresholds[0], false));
	    minTextField.setText(sensor.toPresentationString(thresholds[1], false));
	    // Stop is enabled only when there is something to stop.
	    removeButton.setEnabled(DeviceController.getInstance().isSensorMonitored(sensor));
	} else if (receiver != null) {
	    rangeLabel.setText("Signal strength in %");
	    thresholds = DeviceController.getInstance().getReceiverMonitoringThresholds(receiver);
	    if (thresholds == null) {
		// Default percentages for an unmonitored receiver: 100 maximum and 30 minimum.
		thresholds = new int[]{100, 30};
	    }
	    maxTextField.setText("" + thresholds[0]);
	    minTextField.setText("" + thresholds[1]);
	    // A non-null threshold array is what marks the receiver as monitored.
	    removeButton.setEnabled(DeviceController.getInstance().getReceiverMonitoringThresholds(receiver) != null);
	} else {
	    // A device without sensors.
	    rangeLabel.setText("This device has no sensors.");
	    // Neither a sensor nor a receiver is set, so both buttons are disabled and no fields are
	    // filled.
	    saveButton.setEnabled(false);
	    removeButton.setEnabled(false);
	}
    }

    /**
     * Both fields are parsed before DeviceController is called, so one bad field stores nothing.
     * The dialog then stays open with the message.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
	try {
	    if (sensor != null) {
		// Typed values are in the sensor's unit and getRealValue turns them into raw ints; they
		// are stored maximum first, matching the array order read back by showThresholds.
		int max = sensor.getRealValue(Float.parseFloat(maxTextField.getText().trim()));
		int min = sensor.getRealValue(Float.parseFloat(minTextField.getText().trim()));
		DeviceController.getInstance().addSensorToMonitor(sensor, max, min);
	    } else {
		// Receiver thresholds are whole percentages, so "12.5" fails here and shows the message
		// instead of saving.
		int max = Integer.parseInt(maxTextField.getText().trim());
		int min = Integer.parseInt(minTextField.getText().trim());
		DeviceController.getInstance().addReceiverToMonitor(receiver, max, min);
	    }
	    // Reached only after a successful store; a parse error skips the close.
	    parent.getJDialog().dispose();
	} catch (NumberFormatException e) {
	    messageLabel.setText("Enter numbers.");
	}
    }

    private void removeButtonActionPerformed(ActionEvent evt) {
	if (sensor != null) {
	    DeviceController.getInstance().removeSensorFromMonitor(sensor);
	} else {
	    DeviceController.getInstance().removeReceiverFromMonitor(receiver);
	}
	// Closes whether or not the item was being monitored.
	parent.getJDialog().dispose();
    }

    /**
     * Rebuilds the list from DeviceController's monitored sensors and receivers.
     */
    private void loadMonitored() {
	// Cleared before refilling so that index i of monitored always matches row i of the new model.
	monitored.clear();
	DefaultTableModel model = new DefaultTableModel(new String[]{"Monitored", "Min", "Max"}, 0) {

	    @Override
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }
	};
	// Min shows thresholds[1] and Max thresholds[0]; a sensor stored as {80, 10} appears with Min
	// 10 and Max 80.
	for (DeviceSensor s : DeviceController.getInstance().getMonitoredSensors().keySet()) {
	    int[] thresholds = DeviceController.getInstance().getMonitoredSensors().get(s);
	    monitored.add(s);
	    model.addRow(new Object[]{s.getParentDevice().getDeviceLabel() + ": " + s.getDescription(), s.toPresentationString(thresholds[1], true), s.toPresentationString(thresholds[0], true)});
	}
	// Receivers are appended after all sensors, in both the table and monitored, keeping the two
	// in the same order.
	for (JalroVexReceiver r : DeviceController.getInstance().getMonitoredReceivers().keySet()) {
	    int[] thresholds = DeviceController.getInstance().getMonitoredReceivers().get(r);
	    monitored.add(r);
	    model.addRow(new Object[]{r.getDeviceLabel(), thresholds[1] + "%", thresholds[0] + "%"});
	}
	// The new model starts with no selection, so Stop monitoring is disabled until a row is
	// picked.
	monitoredTable.setModel(model);
	removeButton.setEnabled(false);
    }

    private void removeSelectedActionPerformed(ActionEvent evt) {
	int row = monitoredTable.getSelectedRow();
	if (row >= 0) {
	    // The selected row number indexes monitored directly, which relies on the rows matching
	    // the order loadMonitored built.
	    Object item = monitored.get(row);
	    if (item instanceof DeviceSensor) {
		DeviceController.getInstance().removeSensorFromMonitor((DeviceSensor) item);
	    } else {
		// Anything that is not a DeviceSensor is treated as a receiver, the only other kind
		// loadMonitored adds.
		DeviceController.getInstance().removeReceiverFromMonitor((JalroVexReceiver) item);
	    }
	    // Rebuilding shows the removal and resets the button state.
	    loadMonitored();
	}
    }

    private void initListComponents() {
	titleLabel = HudWidgetFactory.createHudLabel("Monitored sensors and receivers");
	monitoredTable = MacWidgetFactory.createITunesTable(null);
	monitoredScrollPane = new JScrollPane(monitoredTable);
	removeButton = HudWidgetFactory.createHudButton("Stop monitoring");

	setName("Form"); // NOI18N
	setOpaque(false);
	monitoredTable.setName("monitoredTable"); // NOI18N
	monitoredTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	removeButton.setName("removeButton"); // NOI18N

	monitoredTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

	    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		// Stop monitoring is usable only while a row is selected.
		removeButton.setEnabled(monitoredTable.getSelectedRow() >= 0);
	    }
	});
	removeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		removeSelectedActionPerformed(evt);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(titleLabel).addComponent(monitoredScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addComponent(removeButton, GroupLayout.Alignment.TRAILING)).addContainerGap()));
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(monitoredScrollPane, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeButton).addContainerGap()));
    }

    /**
     * The combo is always created because other methods refer to it; withSensorChoice only
     * controls whether it is shown.
     */
    private void initThresholdComponents(String title, boolean withSensorChoice) {
	titleLabel = HudWidgetFactory.createHudLabel(title);
	sensorComboBox = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
	rangeLabel = HudWidgetFactory.createHudLabel(" ");
	maxLabel = HudWidgetFactory.createHudLabel("Maximum");
	minLabel = HudWidgetFactory.createHudLabel("Minimum");
	maxTextField = HudWidgetFactory.createHudTextField("");
	minTextField = HudWidgetFactory.createHudTextField("");
	messageLabel = HudWidgetFactory.createHudLabel(" ");
	saveButton = HudWidgetFactory.createHudButton("Monitor");
	removeButton = HudWidgetFactory.createHudButton("Stop");

	setName("Form"); // NOI18N
	setOpaque(false);
	sensorComboBox.setVisible(withSensorChoice);
	maxTextField.setName("maxTextField"); // NOI18N
	minTextField.setName("minTextField"); // NOI18N
	saveButton.setName("saveButton"); // NOI18N
	removeButton.setName("removeButton"); // NOI18N

	saveButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		saveButtonActionPerformed(evt);
	    }
	});
	removeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		removeButtonActionPerformed(evt);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	// Title, combo and range label prefer 200 pixels and the two text fields 100, and all may
	// stretch; the captions share one column so both fields line up.
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addComponent(sensorComboBox, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addComponent(rangeLabel, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(maxLabel).addComponent(minLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(maxTextField, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE).addComponent(minTextField, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))).addComponent(messageLabel).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(removeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveButton))).addContainerGap()));
	// A stretchable gap before the buttons pushes Stop and Monitor to the bottom when the dialog
	// grows taller.
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(sensorComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rangeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(maxLabel).addComponent(maxTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(minLabel).addComponent(minTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(messageLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(removeButton).addComponent(saveButton)).addContainerGap()));
    }
}

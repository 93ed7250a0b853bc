/*
 * A HUD dialog that collects how one named frame plays as a cue and hands the result to
 * StreamingAcnController.addToCue as a StreamingAcnMessage. The constructor builds the fields,
 * wires their listeners and shows the dialog at once. enableFields switches between the timed and
 * the Triggered inputs each time the occurrence changes. The chosen sensors reach the dialog
 * through the ChangeListener given to SensorHud. add checks the input, picks one of two
 * StreamingAcnMessage constructors and hides the dialog only when the cue was added.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.protocol.acn.StreamingAcnMessage;
import com.jalrovex.supernova.businessentities.protocol.acn.StreamingAcnMessage.Occurance;
import com.jalrovex.supernova.businesslogic.StreamingAcnController;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Asks how a cue of the virtual console's frame plays: its occurrence, the (first) time of a timed
 * one, its fade time, and for a Triggered one the sensors (picked in SensorHud), the trigger value
 * in the first sensor's unit and the minutes to wait. Add puts it into the cue list.
 */
public class AddCueHud extends HudWindow {

    /**
     * One pattern both prefills the time field and parses it back in add, so the prefilled text
     * always parses.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String name;
    private short[] frame;
    /**
     * Starts empty, so a Triggered cue with no sensors chosen is refused in add before
     * sensors.get(0) is reached.
     */
    private ArrayList<DeviceSensor> sensors = new ArrayList<DeviceSensor>();
    private JComboBox occurrenceComboBox;
    private JTextField timeTextField;
    private JTextField fadeTimeTextField;
    private JButton sensorsButton;
    private JLabel sensorsLabel;
    private JTextField triggerValueTextField;
    private JTextField minutesTextField;

    public AddCueHud(String name, short[] frame) {
        super("Add " + name, DeviceMap.getInstance());
        this.name = name;
        this.frame = frame;

        occurrenceComboBox = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(Occurance.values()));
        occurrenceComboBox.setSelectedItem(Occurance.Once);
        occurrenceComboBox.setName("occurrenceComboBox"); // NOI18N
        // Prefilled with the current time, so a cue that is not Triggered can be added without
        // typing a time.
        timeTextField = HudWidgetFactory.createHudTextField(new SimpleDateFormat(TIME_FORMAT).format(new Date()));
        timeTextField.setName("timeTextField"); // NOI18N
        fadeTimeTextField = HudWidgetFactory.createHudTextField("0");
        fadeTimeTextField.setName("fadeTimeTextField"); // NOI18N
        sensorsButton = HudWidgetFactory.createHudButton("Choose...");
        sensorsButton.setName("sensorsButton"); // NOI18N
        sensorsLabel = HudWidgetFactory.createHudLabel("none (select rows, then Enter)");
        triggerValueTextField = HudWidgetFactory.createHudTextField("0");
        triggerValueTextField.setName("triggerValueTextField"); // NOI18N
        minutesTextField = HudWidgetFactory.createHudTextField("0");
        minutesTextField.setName("minutesTextField"); // NOI18N
        JButton addButton = HudWidgetFactory.createHudButton("Add");
        addButton.setName("addButton"); // NOI18N

        occurrenceComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableFields();
            }
        });
        sensorsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SensorHud(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        // The event source carries the chosen sensors; the list is replaced rather
                        // than extended, and the label shows its toString.
                        sensors = (ArrayList<DeviceSensor>) e.getSource();
                        sensorsLabel.setText(sensors.toString());
                    }
                });
            }
        });
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 10, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // labels has seven entries and fields eight. The loop puts each field in column 1 of its
        // own row and a label in column 0 only while one is left, so the empty label sits beside
        // sensorsLabel and the Add button in the last row has none.
        String[] labels = {"Occurrence:", "Time:", "Fade time:", "Sensors:", "", "Trigger value:", "Minutes to wait:"};
        JComponent[] fields = {occurrenceComboBox, timeTextField, fadeTimeTextField, sensorsButton, sensorsLabel, triggerValueTextField, minutesTextField, addButton};
        for (c.gridy = 0; c.gridy < fields.length; c.gridy++) {
            c.gridx = 0;
            if (c.gridy < labels.length) {
                panel.add(HudWidgetFactory.createHudLabel(labels[c.gridy]), c);
            }
            c.gridx = 1;
            panel.add(fields[c.gridy], c);
        }
        // Called once here so the initial Once selection disables the Triggered inputs before any
        // change event arrives.
        enableFields();

        getJDialog().getContentPane().add(panel);
        getJDialog().pack();
        getJDialog().setLocationRelativeTo(null);
        getJDialog().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getJDialog().setVisible(true);
    }

    /** A timed cue takes a time; a Triggered one its sensors, trigger value and minutes to wait. */
    private void enableFields() {
        // Only Triggered counts; every other occurrence is treated as timed.
        boolean triggered = occurrenceComboBox.getSelectedItem() == Occurance.Triggered;
        timeTextField.setEnabled(!triggered);
        sensorsButton.setEnabled(triggered);
        triggerValueTextField.setEnabled(triggered);
        minutesTextField.setEnabled(triggered);
    }

    private void add() {
        Occurance occurrence = (Occurance) occurrenceComboBox.getSelectedItem();
        StreamingAcnMessage cue;
        try {
            int fadeTime = Integer.parseInt(fadeTimeTextField.getText().trim());
            // The 0..255 range makes the (byte) cast below keep all eight bits; for example 200 is
            // stored as byte -56, which is 200 unsigned. An out-of-range value takes the same path
            // as unreadable text.
            if (fadeTime < 0 || fadeTime > 255) {
                throw new NumberFormatException();
            }
            if (occurrence != Occurance.Triggered) {
                // A parse failure throws a ParseException, which the catch below handles; the time
                // becomes milliseconds since the epoch.
                long time = new SimpleDateFormat(TIME_FORMAT).parse(timeTextField.getText().trim()).getTime();
                cue = new StreamingAcnMessage(name, frame, time, occurrence, (byte) fadeTime);
            } else if (sensors.isEmpty()) {
                new ConfirmationBox("Add to cue", "Choose the sensors that trigger the cue.", false, null);
                return;
            } else {
                // Only the first sensor's getRealValue converts the entered value, even when
                // several sensors are chosen.
                int triggerValue = sensors.get(0).getRealValue(Float.parseFloat(triggerValueTextField.getText().trim()));
                cue = new StreamingAcnMessage(name, frame, occurrence, (byte) fadeTime, sensors, triggerValue, Integer.parseInt(minutesTextField.getText().trim()));
            }
        } catch (Exception ex) {
            // Every parse or range failure ends here, and the dialog stays open so the values can
            // be corrected.
            new ConfirmationBox("Add to cue", "Enter the time as " + TIME_FORMAT + " and the other values as numbers.", false, null);
            return;
        }
        StreamingAcnController.getInstance().addToCue(cue);
        // Reached only after a successful addToCue; the dialog is hidden, not disposed.
        getJDialog().setVisible(false);
    }
}

/*
 * Builds a two-column grid of captions and widgets for one RdmDevice: read-only info rows first,
 * then editable label, DMX address and personality, then one optional row for each setting the
 * device reports supporting, then a right-aligned button strip. Every widget is filled from the
 * device before its listener is attached, so building the panel sends nothing to the device. Each
 * listener calls one change or set method on the device. The text fields and the footprint label
 * are then rewritten from the device's values. The row counter shared by addRow and the button
 * strip decides the order of rows.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DMXPersonality;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.RdmParameters.LampOnMode;
import com.jalrovex.supernova.businesslogic.RdmParameters.LampState;
import com.jalrovex.supernova.businesslogic.RdmParameters.PowerState;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * HUD panel of one RDM device: its info, label, DMX start address and personality, identify, the
 * settings the device supports, and the buttons to its sensors and manufacturer parameters. Every
 * change is sent to the device when it is made; the fields then show what the device answered.
 */
public class RdmDeviceHudPanel extends JPanel {

    /**
     * Every listener reads and changes this same device; the anonymous classes capture the final
     * constructor parameter, which is the same object.
     */
    private RdmDevice device;
    /**
     * Window whose dialog title follows label changes; it is also handed to the manufacturer
     * parameter HUD.
     */
    private HudWindow parent;
    /**
     * Next free grid row. addRow and the button strip each take one row and advance it, so rows
     * appear in call order, e.g. the six fixed info rows take rows 0 to 5.
     */
    private int row = 0;

    /**
     * Kept as fields because their listeners rewrite them with the device's answer after a change.
     */
    private JTextField labelTextField;
    private JTextField startAddressTextField;
    private JComboBox personalityComboBox;
    /**
     * A field because a personality change alters the footprint, which the personality listener
     * then shows here.
     */
    private JLabel footprintLabel;

    public RdmDeviceHudPanel(final RdmDevice device, final HudWindow parent) {
        this.device = device;
        this.parent = parent;
        setOpaque(false);
        setLayout(new GridBagLayout());

        addRow("Manufacturer:", HudWidgetFactory.createHudLabel(device.getManufacturerLabel()));
        addRow("Model:", HudWidgetFactory.createHudLabel(device.getDeviceModelDescription()));
        addRow("Software:", HudWidgetFactory.createHudLabel(device.getSoftwareVersion()));
        addRow("UID:", HudWidgetFactory.createHudLabel(device.getDeviceUidString()));
        footprintLabel = HudWidgetFactory.createHudLabel("" + device.getDmxFootprint());
        addRow("Footprint:", footprintLabel);
        addRow("Sub-devices:", HudWidgetFactory.createHudLabel("" + device.getSubDeviceCount()));
        // Optional rows appear only when the device reports the parameter, so the row count and
        // later row positions vary per device.
        if (device.supportsParameter(RdmParameter.DEVICE_HOURS)) {
            addRow("Device hours:", HudWidgetFactory.createHudLabel(device.getDeviceHours()));
        }
        if (device.supportsParameter(RdmParameter.LAMP_HOURS)) {
            addRow("Lamp hours:", HudWidgetFactory.createHudLabel(device.getLampHours()));
        }
        if (device.supportsParameter(RdmParameter.E137_MINIMUM_LEVEL)) {
            // Shows minimum and maximum joined by " - ", e.g. 0 and 255 give "0 - 255".
            addRow("Level range:", HudWidgetFactory.createHudLabel(device.getDimmerInfoMinimumLevel() + " - " + device.getDimmerInfoMaximumLevel()));
        }

        labelTextField = HudWidgetFactory.createHudTextField(device.getDeviceLabel());
        labelTextField.setColumns(16);
        labelTextField.setName("labelTextField"); // NOI18N
        // Disabled when the label can't be changed, but it still shows the current label.
        labelTextField.setEnabled(device.supportsDeviceLabel());
        // A text field's action fires on Enter, so edits are sent only when confirmed.
        labelTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The field shows what changeDeviceLabel returns rather than the typed text, and
                // the dialog title is refreshed from the device.
                labelTextField.setText(device.changeDeviceLabel(labelTextField.getText()));
                parent.getJDialog().setTitle(device.getAvailableDeviceLabel());
            }
        });
        addRow("Label:", labelTextField);

        startAddressTextField = HudWidgetFactory.createHudTextField("" + device.getDmxStartAddress());
        startAddressTextField.setColumns(5);
        startAddressTextField.setName("startAddressTextField"); // NOI18N
        startAddressTextField.setEnabled(device.supportsParameter(RdmParameter.DMX_START_ADDRESS));
        startAddressTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Text that is not a number skips the change. Either way the field is
                    // rewritten from getDmxStartAddress, so "abc" reverts to the current address;
                    // trimming lets " 12 " parse as 12.
                    device.changeDMXStartAddress(Integer.parseInt(startAddressTextField.getText().trim()));
                } catch (NumberFormatException ex) {
                }
                startAddressTextField.setText("" + device.getDmxStartAddress());
            }
        });
        addRow("DMX address:", startAddressTextField);

        DMXPersonality current = device.getCurrentDmxPersonality();
        personalityComboBox = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(device.getDmxPersonalities()));
        personalityComboBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof DMXPersonality) {
                    // Shows number, description and footprint, e.g. personality 2 described as
                    // "Extended" with footprint 16 renders "2: Extended (16)".
                    value = ((DMXPersonality) value).getPersonality() + ": " + ((DMXPersonality) value).getDescription() + " (" + ((DMXPersonality) value).getFootprint() + ")";
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        // Selected before the listener is added, so showing the current personality sends no
        // change.
        personalityComboBox.setSelectedItem(current);
        personalityComboBox.setName("personalityComboBox"); // NOI18N
        personalityComboBox.setEnabled(device.supportsParameter(RdmParameter.DMX_PERSONALITY));
        personalityComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DMXPersonality p = (DMXPersonality) personalityComboBox.getSelectedItem();
                // An action also fires when the same entry is picked again; comparing personality
                // numbers means only a real change is sent, after which the footprint is read
                // again.
                if (p != null && p.getPersonality() != device.getDmxPersonality()) {
                    device.changeDMXPersonality(p.getPersonality());
                    footprintLabel.setText("" + device.getDmxFootprint());
                }
            }
        });
        addRow("Personality:", personalityComboBox);

        if (device.supportsParameter(RdmParameter.LAMP_STATE)) {
            final JComboBox lampState = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(LampState.values()));
            // Initial state is set before the listener exists, the same order used for the other
            // settings below, so no command is sent while the panel is built.
            lampState.setSelectedItem(device.getLampState());
            lampState.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.changeLampState((LampState) lampState.getSelectedItem());
                }
            });
            addRow("Lamp state:", lampState);
        }
        if (device.supportsParameter(RdmParameter.LAMP_ON_MODE)) {
            final JComboBox lampOnMode = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(LampOnMode.values()));
            lampOnMode.setSelectedItem(device.getLampOnMode());
            lampOnMode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.changeLampOnMode((LampOnMode) lampOnMode.getSelectedItem());
                }
            });
            addRow("Lamp on mode:", lampOnMode);
        }
        if (device.supportsParameter(RdmParameter.POWER_STATE)) {
            final JComboBox powerState = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(PowerState.values()));
            // Power state starts with nothing selected, so no current state is shown and any pick
            // sends a change.
            powerState.setSelectedIndex(-1);
            powerState.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.changePowerState((PowerState) powerState.getSelectedItem());
                }
            });
            addRow("Power state:", powerState);
        }
        if (device.supportsParameter(RdmParameter.DISPLAY_LEVEL)) {
            // Negative readings start the slider at 0; the slider covers 0 to 255.
            final JSlider displayLevel = new JSlider(0, 255, Math.max(0, device.getDisplayLevel()));
            displayLevel.setOpaque(false);
            displayLevel.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Only the final value is sent when the user releases the slider, so a drag
                    // from 0 to 255 sends one command instead of one per step.
                    if (!displayLevel.getValueIsAdjusting()) {
                        device.setDisplayLevel(displayLevel.getValue());
                    }
                }
            });
            addRow("Display level:", displayLevel);
        }
        if (device.supportsParameter(RdmParameter.DISPLAY_INVERT)) {
            final JComboBox displayInvert = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(new String[]{"Off", "On", "Auto"}));
            int invert = device.getDisplayInvert();
            // Values 0, 1 and 2 select Off, On and Auto by position; 3 or above leaves nothing
            // selected. The chosen position is sent back as the value.
            displayInvert.setSelectedIndex(invert < 3 ? invert : -1);
            displayInvert.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.setDisplayInvert(displayInvert.getSelectedIndex());
                }
            });
            addRow("Display invert:", displayInvert);
        }
        if (device.supportsParameter(RdmParameter.PAN_INVERT)) {
            final JCheckBox panInvert = HudWidgetFactory.createHudCheckBox("");
            // Ticked only when the device reports exactly 1; the listener sends 1 when ticked and
            // 0 when not, the same mapping as tilt invert and pan/tilt swap below.
            panInvert.setSelected(device.getPanInvert() == 1);
            panInvert.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.setPanInvert(panInvert.isSelected() ? 1 : 0);
                }
            });
            addRow("Pan invert:", panInvert);
        }
        if (device.supportsParameter(RdmParameter.TILT_INVERT)) {
            final JCheckBox tiltInvert = HudWidgetFactory.createHudCheckBox("");
            tiltInvert.setSelected(device.getTiltInvert() == 1);
            tiltInvert.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.setTiltInvert(tiltInvert.isSelected() ? 1 : 0);
                }
            });
            addRow("Tilt invert:", tiltInvert);
        }
        if (device.supportsParameter(RdmParameter.PAN_TILT_SWAP)) {
            final JCheckBox panTiltSwap = HudWidgetFactory.createHudCheckBox("");
            panTiltSwap.setSelected(device.getPanTiltSwap() == 1);
            panTiltSwap.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.setPanTiltSwap(panTiltSwap.isSelected() ? 1 : 0);
                }
            });
            addRow("Pan/tilt swap:", panTiltSwap);
        }
        if (device.supportsParameter(RdmParameter.E137_CURVE)) {
            // The lists come from the device, and the casts in the listeners rely on those element
            // types.
            final JComboBox curve = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(device.getDimmerCurves()));
            curve.setSelectedItem(device.getCurrentDimmerCurve());
            curve.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.setDimmerCurve((RdmDevice.DimmerCurve) curve.getSelectedItem());
                }
            });
            addRow("Dimmer curve:", curve);
        }
        if (device.supportsParameter(RdmParameter.E137_OUTPUT_RESPONSE_TIME)) {
            final JComboBox responseTime = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(device.getOutputTimeResponses()));
            responseTime.setSelectedItem(device.getCurrentOutputTimeResponse());
            responseTime.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.setOutputTimeResponse((RdmDevice.OutputTimeResponse) responseTime.getSelectedItem());
                }
            });
            addRow("Response time:", responseTime);
        }
        if (device.supportsParameter(RdmParameter.E137_MODULATION_FREQUENCY)) {
            final JComboBox frequency = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(device.getModulationFrequencies()));
            frequency.setSelectedItem(device.getCurrentModulationFrequency());
            frequency.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    device.setModulationFrequency((RdmDevice.ModulationFrequency) frequency.getSelectedItem());
                }
            });
            addRow("Modulation:", frequency);
        }

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        JButton identifyButton = HudWidgetFactory.createHudButton("Identify");
        identifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                device.identifyDevice();
                // The device is passed to DeviceBlob.setIdentifyStatus after identifyDevice has
                // been called.
                DeviceBlob.setIdentifyStatus(device);
            }
        });
        buttons.add(identifyButton);
        JButton sensorsButton = HudWidgetFactory.createHudButton("Sensors");
        // Each click opens a new SensorHud; the button is disabled when hasSensors is false.
        sensorsButton.setEnabled(device.hasSensors());
        sensorsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SensorHud(device);
            }
        });
        buttons.add(sensorsButton);
        JButton parametersButton = HudWidgetFactory.createHudButton("Manufacturer parameters");
        // Enabled only when the device has at least one manufacturer specific parameter.
        parametersButton.setEnabled(device.getManufacturerSpecificParameters().length > 0);
        parametersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new ManufacturerSpecificCommandsHud(device, parent);
            }
        });
        buttons.add(parametersButton);
        // The button strip takes the row after the last settings row, spans both columns and sits
        // at the right.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row++;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(8, 6, 6, 6);
        add(buttons, c);
    }

    /**
     * The caption lands in column 0 because its row is still empty. The constraints object is
     * reused for column 1 because GridBagLayout copies constraints on add. Fill and weight let the
     * control take up any extra width.
     */
    private void addRow(String text, Component component) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row++;
        c.insets = new Insets(3, 10, 3, 6);
        c.anchor = GridBagConstraints.WEST;
        add(HudWidgetFactory.createHudLabel(text), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(component, c);
    }
}

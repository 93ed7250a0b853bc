/*
 * Lays out one Art-Net node's settings as rows of labels and text fields and writes the edited
 * values back when Save is pressed. The fields are filled from the node's current values. The row
 * counter makes addRow and the Save button stack in the order they are added. save copies the
 * names, address, mask, switches and per-port universes into the node and skips any field that
 * cannot be read. It then calls applyPortSettings and saveSettings in that order and refreshes the
 * node's label and the window title.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice.ArtNetPort;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * HUD panel of one Art-Net node: short and long name, IP address and mask, net and sub switch and
 * the universe of every port. Save sets them on the node, applies the port settings and sends
 * them with saveSettings (ArtAddress, and ArtIpProg when the address or mask changed).
 */
public class ArtNetDeviceHudPanel extends JPanel {

    private ArtNetDevice device;
    private HudWindow parent;
    /**
     * Next free grid row. Each addRow call and the Save button take one row and advance the
     * counter, so rows appear in the order they are added.
     */
    private int row = 0;

    private JTextField shortNameTextField;
    private JTextField longNameTextField;
    private JTextField ipAddressTextField;
    private JTextField netMaskTextField;
    private JTextField netSwitchTextField;
    private JTextField subSwitchTextField;
    /**
     * Parallel arrays indexed by port number, the same index save passes to getPortSettings.
     */
    private JTextField[] outputUniverseTextFields;
    private JTextField[] inputUniverseTextFields;

    public ArtNetDeviceHudPanel(ArtNetDevice device, HudWindow parent) {
        this.device = device;
        this.parent = parent;
        setOpaque(false);
        setLayout(new GridBagLayout());

        addRow("Manufacturer:", HudWidgetFactory.createHudLabel(device.getManufacturerName().trim()), null);
        shortNameTextField = HudWidgetFactory.createHudTextField(device.getDeviceLabel());
        shortNameTextField.setColumns(18);
        addRow("Short name:", shortNameTextField, null);
        longNameTextField = HudWidgetFactory.createHudTextField(device.getLongName());
        addRow("Long name:", longNameTextField, null);
        // Filled from getNewIpAddress and getNewNetMask, the same values save sets back.
        ipAddressTextField = HudWidgetFactory.createHudTextField(device.getNewIpAddress().getHostAddress());
        addRow("IP address:", ipAddressTextField, null);
        netMaskTextField = HudWidgetFactory.createHudTextField(device.getNewNetMask().getHostAddress());
        addRow("Net mask:", netMaskTextField, null);
        netSwitchTextField = HudWidgetFactory.createHudTextField("" + device.getNetSwitch());
        addRow("Net switch:", netSwitchTextField, null);
        subSwitchTextField = HudWidgetFactory.createHudTextField("" + device.getSubSwitch());
        addRow("Sub switch:", subSwitchTextField, null);

        // Header row: "Port" in column 0, with the two universe headings in columns 1 and 2 above
        // the per-port fields.
        addRow("Port", HudWidgetFactory.createHudLabel("Output universe"), HudWidgetFactory.createHudLabel("Input universe"));
        int ports = device.getTotalNumberOfPorts();
        outputUniverseTextFields = new JTextField[ports];
        inputUniverseTextFields = new JTextField[ports];
        for (int i = 0; i < ports; i++) {
            ArtNetPort port = device.getPortSettings(i);
            outputUniverseTextFields[i] = HudWidgetFactory.createHudTextField("" + port.getOutputUniverse());
            inputUniverseTextFields[i] = HudWidgetFactory.createHudTextField("" + port.getInputUniverse());
            addRow(port.toString(), outputUniverseTextFields[i], inputUniverseTextFields[i]);
        }

        JButton saveButton = HudWidgetFactory.createHudButton("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        // Save takes the row after the last port, in column 2 at its right edge.
        c.gridy = row++;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(8, 6, 6, 10);
        add(saveButton, c);
    }

    /**
     * A field that is no address or number is coloured red and leaves its setting as it was.
     */
    private void save() {
        // Names are taken as typed, without checks.
        device.setShortName(shortNameTextField.getText());
        device.setLongName(longNameTextField.getText());
        // Reset to white before each attempt so a field corrected since the last Save loses its
        // red. InetAddress.getByName also accepts a host name and looks it up.
        ipAddressTextField.setForeground(Color.WHITE);
        try {
            device.setNewIpAddress(InetAddress.getByName(ipAddressTextField.getText().trim()));
        } catch (UnknownHostException ex) {
            ipAddressTextField.setForeground(Color.RED);
        }
        netMaskTextField.setForeground(Color.WHITE);
        try {
            device.setNewNetMask(InetAddress.getByName(netMaskTextField.getText().trim()));
        } catch (UnknownHostException ex) {
            netMaskTextField.setForeground(Color.RED);
        }
        // Parsed once before the loop and then applied to every port.
        Integer netSwitch = number(netSwitchTextField);
        Integer subSwitch = number(subSwitchTextField);
        for (int i = 0; i < outputUniverseTextFields.length; i++) {
            ArtNetPort port = device.getPortSettings(i);
            Integer output = number(outputUniverseTextFields[i]);
            // Comparing an Integer with an int unboxes it, so this compares values, and only a
            // changed universe is set.
            if (output != null && output != port.getOutputUniverse()) {
                port.setOutputUniverse(output);
            }
            Integer input = number(inputUniverseTextFields[i]);
            if (input != null && input != port.getInputUniverse()) {
                port.setInputUniverse(input);
            }
            // The net switch is set on every port whenever it can be read, while the sub switch is
            // set only where it differs.
            if (netSwitch != null) {
                port.setNetSwitch(netSwitch);
            }
            if (subSwitch != null && subSwitch != port.getSubSwitch()) {
                port.setSubSwitch(subSwitch);
            }
        }
        // Port settings are applied before saveSettings, so the settings that are sent include the
        // changed universes and switches.
        device.applyPortSettings();
        device.saveSettings();
        // Runs after the names are set, so the refreshed label and title show the new short name.
        DeviceBlob.updateDeviceLabel(device);
        parent.getJDialog().setTitle(device.getDeviceLabel());
    }

    /**
     * Returns null and turns the field red for text Integer.valueOf rejects, such as "" or "1.5".
     * There is no range check, so "-3" passes.
     */
    private Integer number(JTextField field) {
        field.setForeground(Color.WHITE);
        try {
            return Integer.valueOf(field.getText().trim());
        } catch (NumberFormatException ex) {
            field.setForeground(Color.RED);
            return null;
        }
    }

    /**
     * The label always goes in column 0. weightx 1 gives the field columns any spare width.
     */
    private void addRow(String text, Component first, Component second) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row++;
        c.insets = new Insets(3, 10, 3, 6);
        c.anchor = GridBagConstraints.WEST;
        add(HudWidgetFactory.createHudLabel(text), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // With no second component, the first spans columns 1 and 2; otherwise the first takes
        // column 1 and the second column 2.
        if (second == null) {
            c.gridwidth = 2;
        }
        add(first, c);
        if (second != null) {
            c.gridx = 2;
            add(second, c);
        }
    }
}

/*
 * Keeps a list of transmitters that need new IP settings, with a reason for each, and shows them
 * in one window made on first use. addDevice, addDevices and removeDevice queue their work on the
 * event thread, where the list, the reasons map and the list model are changed. showHud() copies
 * into the model any listed transmitter it lacks. save() sends the edited settings for the
 * selected transmitter and then drops it from all three. The list passed to the constructor is
 * stored as is, so changes made here are seen by whoever else holds it.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the transmitters that could not be initialised (network error, faulty IP settings, or an
 * IP address shared with another transmitter) and lets the user give the selected one a new IP
 * address, net mask and DHCP setting. After saving, the transmitter is forgotten as seen, so its
 * next announcement is read again. The window is only made, owned by the DeviceMap instance, when
 * the first transmitter is added; the constructor shows nothing.
 */
public class ConfigureTransmitterHud {

    /**
     * The reason given to every transmitter added through addDevices().
     */
    private static final String SHARED_IP_ADDRESS = "Shared IP address";

    private ArrayList<JalroVexTransmitter> transmitters;
    /**
     * Text shown at the end of each row; a transmitter added again keeps only its latest reason.
     */
    private HashMap<JalroVexTransmitter, String> reasons = new HashMap<JalroVexTransmitter, String>();

    /**
     * Null until showHud() first runs; the list model, list, fields and check box are created
     * together with it in createHud().
     */
    private HudWindow hud = null;
    private DefaultListModel transmitterListModel;
    private JList transmitterList;
    private JTextField ipAddressTextField;
    private JTextField netMaskTextField;
    private JCheckBox dhcpCheckBox;

    public ConfigureTransmitterHud(ArrayList<JalroVexTransmitter> transmitters) {
        this.transmitters = transmitters;
    }

    public void addDevice(final JalroVexTransmitter transmitter, final String reason) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                add(transmitter, reason);
                showHud();
            }
        });
    }

    public void addDevices(final ArrayList<JalroVexTransmitter> transmitters) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (JalroVexTransmitter transmitter : transmitters) {
                    add(transmitter, SHARED_IP_ADDRESS);
                }
                showHud();
            }
        });
    }

    /**
     * A transmitter that has been read again and added leaves the list.
     */
    public void removeDevice(final JalroVexTransmitter transmitter) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Acts only when the transmitter was in the list. The window hides when the last
                // transmitter leaves; otherwise the first row is selected if the removed one held
                // the selection.
                if (transmitters.remove(transmitter)) {
                    reasons.remove(transmitter);
                    transmitterListModel.removeElement(transmitter);
                    if (transmitters.isEmpty()) {
                        hud.getJDialog().setVisible(false);
                    } else if (transmitterList.getSelectedIndex() < 0) {
                        transmitterList.setSelectedIndex(0);
                    }
                }
            }
        });
    }

    private void add(JalroVexTransmitter transmitter, String reason) {
        // The contains check keeps a transmitter from appearing twice, while its reason is
        // replaced every time.
        if (!transmitters.contains(transmitter)) {
            transmitters.add(transmitter);
        }
        reasons.put(transmitter, reason);
    }

    private void showHud() {
        if (hud == null) {
            createHud();
        }
        // The model follows the order of the transmitters list and gains only missing entries, so
        // repeated calls add no duplicates.
        for (JalroVexTransmitter transmitter : transmitters) {
            if (!transmitterListModel.contains(transmitter)) {
                transmitterListModel.addElement(transmitter);
            }
        }
        // A row's text depends on the reasons map, which may have changed for a transmitter
        // already shown.
        transmitterList.repaint();
        // Selecting a row fires the selection listener, which fills the fields for that
        // transmitter.
        if (transmitterList.getSelectedIndex() < 0) {
            transmitterList.setSelectedIndex(0);
        }
        hud.getJDialog().setVisible(true);
    }

    private void createHud() {
        hud = new HudWindow("Configure transmitters", DeviceMap.getInstance());

        transmitterListModel = new DefaultListModel();
        transmitterList = new JList(transmitterListModel);
        transmitterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        transmitterList.setVisibleRowCount(5);
        transmitterList.setBackground(Color.DARK_GRAY);
        transmitterList.setForeground(Color.WHITE);
        transmitterList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JalroVexTransmitter transmitter = (JalroVexTransmitter) value;
                // Row text is the label, MAC, current IP and reason, separated by three spaces.
                // The renderer is handed this string instead of the transmitter itself.
                String text = transmitter.getDeviceLabel() + "   " + mac(transmitter.getMacAddress()) + "   " + transmitter.getIp() + "   " + reasons.get(transmitter);
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        transmitterList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                JalroVexTransmitter transmitter = (JalroVexTransmitter) transmitterList.getSelectedValue();
                if (transmitter != null) {
                    ipAddressTextField.setText(transmitter.getIp());
                    netMaskTextField.setText(transmitter.getSubNet());
                    dhcpCheckBox.setSelected(transmitter.getDhcpEnabled());
                    // With DHCP on, the IP address and net mask cannot be edited; the DHCP box
                    // listener below applies the same rule when the user toggles it.
                    ipAddressTextField.setEnabled(!dhcpCheckBox.isSelected());
                    netMaskTextField.setEnabled(!dhcpCheckBox.isSelected());
                }
            }
        });

        ipAddressTextField = HudWidgetFactory.createHudTextField("");
        ipAddressTextField.setColumns(15);
        ipAddressTextField.setName("ipAddressTextField"); // NOI18N
        netMaskTextField = HudWidgetFactory.createHudTextField("");
        netMaskTextField.setName("netMaskTextField"); // NOI18N
        dhcpCheckBox = HudWidgetFactory.createHudCheckBox("DHCP");
        dhcpCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ipAddressTextField.setEnabled(!dhcpCheckBox.isSelected());
                netMaskTextField.setEnabled(!dhcpCheckBox.isSelected());
            }
        });
        JButton saveButton = HudWidgetFactory.createHudButton("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        JPanel settings = new JPanel(new GridBagLayout());
        settings.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 6, 3, 6);
        c.anchor = GridBagConstraints.WEST;
        settings.add(HudWidgetFactory.createHudLabel("IP address:"), c);
        settings.add(ipAddressTextField, c);
        settings.add(dhcpCheckBox, c);
        c.gridy = 1;
        settings.add(HudWidgetFactory.createHudLabel("Net mask:"), c);
        // The net mask field stretches to its column, whose width the 15-column IP field sets.
        // Fill is then reset so the save button keeps its own size.
        c.fill = GridBagConstraints.HORIZONTAL;
        settings.add(netMaskTextField, c);
        c.fill = GridBagConstraints.NONE;
        settings.add(saveButton, c);

        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
        panel.add(HudWidgetFactory.createHudLabel("These transmitters could not be set up. Give them valid IP settings:"), BorderLayout.NORTH);
        panel.add(new JScrollPane(transmitterList), BorderLayout.CENTER);
        panel.add(settings, BorderLayout.SOUTH);

        hud.getJDialog().getContentPane().add(panel);
        hud.getJDialog().pack();
        hud.getJDialog().setLocationRelativeTo(null);
        hud.getJDialog().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }

    /**
     * An empty address, or one that does not resolve, colours its field red and nothing is sent.
     */
    private void save() {
        JalroVexTransmitter transmitter = (JalroVexTransmitter) transmitterList.getSelectedValue();
        if (transmitter == null) {
            return;
        }
        // Both fields are checked before either result is tested, so each bad field turns red in
        // the same click.
        InetAddress ipAddress = address(ipAddressTextField);
        InetAddress netMask = address(netMaskTextField);
        if (ipAddress == null || netMask == null) {
            return;
        }
        // Order matters here: the settings are stored, then sent, and only then is the transmitter
        // forgotten as seen, so its next announcement is read again.
        transmitter.setIpSettings(ipAddress, netMask, dhcpCheckBox.isSelected());
        transmitter.saveIpSettings();
        DeviceController.getInstance().removeSeenTransmitter(transmitter);

        transmitters.remove(transmitter);
        reasons.remove(transmitter);
        transmitterListModel.removeElement(transmitter);
        if (transmitters.isEmpty()) {
            hud.getJDialog().setVisible(false);
        } else {
            // The saved transmitter was the selected one, so the first remaining row is selected
            // to refill the fields.
            transmitterList.setSelectedIndex(0);
        }
    }

    private InetAddress address(JTextField field) {
        // Reset to white so a field marked red by an earlier save clears once it holds a valid
        // address.
        field.setForeground(Color.WHITE);
        try {
            if (field.getText().trim().isEmpty()) {
                throw new UnknownHostException("no address"); // getByName("") would be the loopback address
            }
            // A literal address is parsed directly; other text is looked up as a host name, and a
            // name that does not resolve lands in the catch.
            return InetAddress.getByName(field.getText().trim());
        } catch (UnknownHostException ex) {
            field.setForeground(Color.RED);
            return null;
        }
    }

    /**
     * Writes each byte as two upper-case hex digits joined by colons: bytes 0x00, 0x1B and 0xC5
     * give "00:1B:C5". A negative byte such as -1 prints as FF, and an empty array gives "".
     */
    private static String mac(byte[] macAddress) {
        StringBuilder sb = new StringBuilder();
        for (byte b : macAddress) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}

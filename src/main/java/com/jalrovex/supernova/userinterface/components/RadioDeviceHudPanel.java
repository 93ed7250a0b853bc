/*
 * Swing panel, hosted in a HudWindow, that reads and edits one RadioDevice across four tabs:
 * device information, IP settings, per-port source and protocol settings, and licenses. Four
 * SelectableJLabel controls switch the disabled tab pane and call populateInfo with the tab index.
 * populateInfo fills the widgets while consumeEvents is false, so the widgets' listeners do not
 * write the shown values back into the device. After that, listeners store user edits in the
 * device object at once. The apply button runs SaveSettingsTask on TaskExecutor, which pushes the
 * settings, waits for the device to come back and reads them again.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.License;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexReceiver.FlexMode;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter.ProxyMode;
import com.jalrovex.supernova.businessentities.ManagementProtocol.Mode;
import com.jalrovex.supernova.businessentities.ManagementProtocol.Protocol;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * HUD panel showing device information, network, port and license settings of a radio device.
 */
public class RadioDeviceHudPanel extends javax.swing.JPanel {

    /**
     * Non-null only while a save is running; the completion listener set up in
     * applyButtonActionPerformed clears it once the worker reports done.
     */
    private SaveSettingsTask task = null;
    /**
     * Host window; its JDialog receives the progress glass panes and title changes, and it is
     * hidden whenever another HUD (coexistence, unlock, firmware) is opened.
     */
    private HudWindow parent;
    private FlexMode newFlexModeToBeSet = null;
    /**
     * Guard read by the listeners that write to the device. populateInfo and
     * setPortAndProxySettings clear it while they select items programmatically, because a
     * JComboBox fires its action listeners on setSelectedItem. They set it back to true when they
     * finish. Handlers that do not check it write to the device on every event.
     */
    private boolean consumeEvents = true;
    /**
     * Items of sourceComboBox. Handlers compare the selected item with these constants using
     * equals, so every model and every comparison must use the same constant. XLR is offered on
     * devices with one input; XLR A and XLR B are offered on two-port, merge-capable transmitters.
     */
    private final static String XLR = "XLR";
    private final static String XLR_A = "XLR A";
    private final static String XLR_B = "XLR B";
    private final static String Ethernet = "Ethernet";
    /**
     * Radio is the only source offered when the device is not acting as a transmitter. MergeWithA
     * and MergeWithB name the other port, whose XLR input is merged with Ethernet.
     */
    private final static String Radio = "Radio";
    private final static String MergeWithA = "Ethernet and XLR A";
    private final static String MergeWithB = "Ethernet and XLR B";
    /**
     * Device shown by this panel; handlers read and write its per-port values using portComboBox's
     * selected index (0 for Port A, 1 for Port B) as the port number.
     */
    private RadioDevice device;
    private ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(RadioDeviceHudPanel.class);
    private Mode lastKnownPortAMode;
    private Protocol lastKnownPortAProtocol;
    private Mode lastKnownPortBMode;
    private Protocol lastKnownPortBProtocol;
    private ProxyMode lastKnownPortAProxyMode;
    private ProxyMode lastKnownPortBProxyMode;

    /**
     * Lays out the protocol-settings rows (universe, subnet, priority, source IP and the
     * sixteen-bit checkbox) for the selected port. It relabels each row to fit the given protocol
     * and loads its value from the device. A stored value outside the protocol's range is shown as
     * the protocol's minimum, and every shown number is the stored value plus the display offset.
     * A null protocol hides every row. The method reads sourceComboBox and ends in
     * showOrHideProxyFields, so the source and protocol boxes must already hold their current
     * selections.
     */
    private void showOrHideCorrectProtocolFields(Protocol protocol) {
        if (protocol != null) {
            // Heading built from the protocol's toString and wrapped in HTML, so the &nbsp;
            // entities render as an indent.
            protocolSettingsLabel.setText("<html><body>&nbsp;&nbsp;&nbsp;" + protocol.toString() + " Settings</body></html>");
            // Hidden by default for every protocol; only KiNet2 with a non-Ethernet source shows
            // it again further down.
            sixteenBitCheckBoxPanel.setVisible(false);
            int port = portComboBox.getSelectedIndex();

            switch (protocol) {
                // KiNet1 hides the subnet row but still fills its field; setDeviceSubnet parses
                // that field on apply, so a valid number is written back even though the row is
                // not visible.
                case KiNet1:
                    subnetPanel.setVisible(false);
                    subnetLabel.setText("Port:");
                    subnetTextField.setText("" + adjustSubnetToValidRange(device.getSubnetForPort(port), protocol));
                    universePanel.setVisible(true);
                    universeLabel.setText("Universe:");
                    universeTextField.setText("" + adjustUniverseToValidRange(device.getUniverseForPort(port), protocol));
                    sourcePanel.setVisible(false);
                    // With a non-Ethernet source, the priority row is reused as a Destination IP
                    // field. setDevicePriority treats KiNet text as an address string, not as a
                    // number.
                    if (!((String) sourceComboBox.getSelectedItem()).equals(Ethernet)) {
                        priorityPanel.setVisible(true);
                        subnetPriority.setText("Destination IP:");
                        priorityTextField.setText(device.getKiNetDestinationIpForPort(port).getHostAddress());
                    } else {
                        priorityPanel.setVisible(false);
                    }
                    break;
                // KiNet2 matches KiNet1 except that the subnet row is visible and the sixteen-bit
                // checkbox can appear.
                case KiNet2:
                    subnetPanel.setVisible(true);
                    subnetLabel.setText("Port:");
                    subnetTextField.setText("" + adjustSubnetToValidRange(device.getSubnetForPort(port), protocol));
                    universePanel.setVisible(true);
                    universeLabel.setText("Universe:");
                    universeTextField.setText("" + adjustUniverseToValidRange(device.getUniverseForPort(port), protocol));
                    sourcePanel.setVisible(false);
                    if (!((String) sourceComboBox.getSelectedItem()).equals(Ethernet)) {
                        priorityPanel.setVisible(true);
                        subnetPriority.setText("Destination IP:");
                        priorityTextField.setText(device.getKiNetDestinationIpForPort(port).getHostAddress());

                        // The checkbox is backed by the port's universe-is-channel value, and any
                        // non-zero value shows as checked. sixteenBitCheckBoxActionPerformed
                        // writes back 1 or 0.
                        sixteenBitCheckBoxPanel.setVisible(true);
                        sixteenBitCheckBox.setSelected(device.getUniverseIsChannelForPort(port) != 0);
                    } else {
                        priorityPanel.setVisible(false);
                    }
                    break;
                // ArtNet shows subnet and universe and hides priority. Even so, setDevicePriority
                // on apply still parses the hidden priority field into the universe-is-channel
                // slot for ArtNet.
                case ArtNet:
                    subnetPanel.setVisible(true);
                    subnetLabel.setText("Subnet:");
                    subnetTextField.setText("" + adjustSubnetToValidRange(device.getSubnetForPort(port), protocol));
                    universePanel.setVisible(true);
                    universeLabel.setText("Universe:");
                    universeTextField.setText("" + adjustUniverseToValidRange(device.getUniverseForPort(port), protocol));
                    sourcePanel.setVisible(false);
                    priorityPanel.setVisible(false);
                    break;
                case ArtNet3:
                    subnetPanel.setVisible(true);
                    subnetLabel.setText("Subnet:");
                    subnetTextField.setText("" + adjustSubnetToValidRange(device.getSubnetForPort(port), protocol));
                    universePanel.setVisible(true);
                    universeLabel.setText("Universe:");
                    universeTextField.setText("" + adjustUniverseToValidRange(device.getUniverseForPort(port), protocol));
                    sourcePanel.setVisible(false);
                    // ArtNet3 reuses the priority row as Net and reads it from the
                    // universe-is-channel slot, which is the slot setDevicePriority writes for
                    // ArtNet3. Display and store therefore agree on where Net is kept.
                    priorityPanel.setVisible(true);
                    subnetPriority.setText("Net");
                    priorityTextField.setText("" + adjustPriorityToValidRange(device.getUniverseIsChannelForPort(port), protocol));
                    break;
                // Pathport shows only the universe row.
                case Pathport:
                    universePanel.setVisible(true);
                    universeLabel.setText("Universe:");
                    universeTextField.setText("" + adjustUniverseToValidRange(device.getUniverseForPort(port), protocol));
                    subnetPanel.setVisible(false);
                    sourcePanel.setVisible(false);
                    priorityPanel.setVisible(false);
                    break;
                // ShowNet relabels the subnet and universe rows; the values still pass through the
                // same range adjustment.
                case ShowNet:
                    subnetPanel.setVisible(true);
                    subnetLabel.setText("XDMX Net Slot:");
                    subnetTextField.setText("" + adjustSubnetToValidRange(device.getSubnetForPort(port), protocol));
                    universePanel.setVisible(true);
                    universeLabel.setText("Slot:");
                    universeTextField.setText("" + adjustUniverseToValidRange(device.getUniverseForPort(port), protocol));
                    sourcePanel.setVisible(false);
                    priorityPanel.setVisible(false);
                    break;
                // These three protocols share one layout. The universe row is always shown; the
                // priority row is shown only when the source is not Ethernet.
                case StreamingACNStandard:
                case StreamingACNDraft:
                case EtcNet3:
                    universePanel.setVisible(true);
                    universeLabel.setText("Universe:");
                    universeTextField.setText("" + adjustUniverseToValidRange(device.getUniverseForPort(port), protocol));
                    subnetPriority.setText("Priority");
                    if (!((String) sourceComboBox.getSelectedItem()).equals(Ethernet)) {
                        priorityPanel.setVisible(true);
                        priorityTextField.setText("" + adjustPriorityToValidRange(device.getPriorityForPort(port), protocol));
                    } else {
                        priorityPanel.setVisible(false);
                    }
                    subnetPanel.setVisible(false);
                    sourcePanel.setVisible(false);
                    break;
                // EtcNet2 shows one stored value in two ways: the subnet row becomes vPort and the
                // universe row becomes EDMX Start. universeTextFieldKeyReleased and
                // subnetTextFieldKeyReleased keep the two in step as the user types.
                case EtcNet2:
                    subnetPanel.setVisible(true);
                    subnetLabel.setText("vPort:");
                    universePanel.setVisible(true);
                    universeLabel.setText("EDMX Start:");
                    eDmxSource source = device.getSourceIpForPort(port);
                    // A stored NotSet is shown as index 0, the first listed source, rather than as
                    // NotSet. That selection fires sourceIpComboBoxActionPerformed, which has no
                    // consumeEvents check, so the first source is then stored for the port.
                    if (source.equals(eDmxSource.NotSet)) {
                        sourceIpComboBox.setSelectedIndex(0);
                    } else {
                        sourceIpComboBox.setSelectedItem(device.getSourceIpForPort(port));
                    }
                    subnetPriority.setText("Priority");
                    priorityPanel.setVisible(true);
                    priorityTextField.setText("" + adjustPriorityToValidRange(device.getPriorityForPort(port), protocol));
                    // Converts the stored value to a channel start: when universe-is-channel is 0,
                    // the number is multiplied by 512. Example: stored 3 with flag 0 becomes 1536.
                    // Because 1536 is a multiple of 512, vPort shows 3 plus the offset. A stored
                    // 1000 with flag 1 is not a multiple, so vPort shows 0.
                    long universe = device.getUniverseForPort(port);
                    boolean universeIsChannel = device.getUniverseIsChannelForPort(port) != 0;
                    if (!universeIsChannel) {
                        universe *= 512l;
                    }
                    if (universe % 512 == 0) {
                        subnetTextField.setText("" + (universe / 512 + protocol.universeDisplayOffset));
                    } else {
                        subnetTextField.setText("0");
                    }
                    // Unlike the other protocols, the EDMX start is not range-adjusted; it shows
                    // the possibly scaled value plus the universe display offset.
                    universeTextField.setText("" + (universe + protocol.universeDisplayOffset));
                    sourcePanel.setVisible(true);
                    break;
                // Every protocol not listed above clears the heading and hides all rows.
                default:
                    protocolSettingsLabel.setText("<html><body>&nbsp;</body></html>");
                    universePanel.setVisible(false);
                    priorityPanel.setVisible(false);
                    subnetPanel.setVisible(false);
                    sourcePanel.setVisible(false);
                    break;
            }
        } else {
            universePanel.setVisible(false);
            priorityPanel.setVisible(false);
            subnetPanel.setVisible(false);
            sourcePanel.setVisible(false);
            protocolSettingsLabel.setText("<html><body>&nbsp;</body></html>");
        }
        // Whether the proxy row is visible depends on both source and protocol, so it is
        // recomputed on every layout change.
        showOrHideProxyFields();
    }

    /**
     * Converts a stored subnet to display form. A value inside [subnetMin, subnetMax] returns
     * value + subnetDisplayOffset; anything else returns subnetMin + offset. Example with min 0,
     * max 15 and offset 0: 7 shows 7 and 20 shows 0. With offset 1, the same inputs show 8 and 1.
     * Only the display changes; the device keeps 20 until the field is written back.
     */
    private int adjustSubnetToValidRange(short subnetForPort, final Protocol protocol) {
        if (subnetForPort < protocol.subnetMin || subnetForPort > protocol.subnetMax) {
            return protocol.subnetMin + protocol.subnetDisplayOffset;
        }
        return subnetForPort + protocol.subnetDisplayOffset;
    }

    /**
     * Same rule for universes, using long so large stored values are not truncated. Example with
     * min 0, max 32767 and offset 1: stored 40000 shows as 1.
     */
    private long adjustUniverseToValidRange(long universeForPort, final Protocol protocol) {
        if (universeForPort < protocol.universeMin || universeForPort > protocol.universeMax) {
            return protocol.universeMin + protocol.universeDisplayOffset;
        }
        return universeForPort + protocol.universeDisplayOffset;
    }

    /**
     * Same rule for priorities. Example with min 0, max 200 and offset 0: a stored -5 shows as 0.
     */
    private int adjustPriorityToValidRange(short priorityForPort, final Protocol protocol) {
        if (priorityForPort < protocol.priorityMin || priorityForPort > protocol.priorityMax) {
            return protocol.priorityMin + protocol.priorityDisplayOffset;
        }
        return priorityForPort + protocol.priorityDisplayOffset;
    }

    /**
     * Colours the IP field red when the IP or mask text does not parse, or when the IP is not
     * usable as a host address in that subnet; otherwise it stays white. Every rejection is raised
     * as UnknownHostException, so one catch covers all of them. The mask field is only read here;
     * netMaskTextFieldKeyReleased judges its shape.
     */
    private void validateIpAddress() {
        // Reset first, so the red state clears as soon as the text becomes acceptable.
        ipAddressTextField.setForeground(Color.WHITE);
        try {
            InetAddress ipAddress = InetAddress.getByName(ipAddressTextField.getText());
            InetAddress subnetAddress = InetAddress.getByName(netMaskTextField.getText());

            // Both addresses are packed into ints by the same helper. The bitwise tests below work
            // bit by bit on the two ints, so their outcome does not depend on which byte lands
            // where.
            int ip = Utils.byteArrayToInt(ipAddress.getAddress());
            int subnet = Utils.byteArrayToInt(subnetAddress.getAddress());

            // Reject the broadcast address and the network address of the subnet
            if ((ip | subnet) == -1) {
                throw new UnknownHostException();
            }
            if ((ip & ~subnet) == 0) {
                throw new UnknownHostException();
            }
            if (ipAddress.isMulticastAddress()) {
                throw new UnknownHostException();
            }
            if (ipAddress.isLoopbackAddress()) {
                throw new UnknownHostException();
            }
        } catch (UnknownHostException ex) {
            ipAddressTextField.setForeground(Color.RED);
        }
    }

    public static enum eDmxSource {

        EDMXSource1("236.1.0.39"),
        EDMXSource2("236.1.0.40"),
        EDMXSource3("236.1.0.41"),
        EDMXSource4("236.1.0.42"),
        EDMXSource5("236.1.0.43"),
        EDMXSource6("236.1.0.49"),
        EDMXSource7("236.1.0.50"),
        EDMXSource8("236.1.0.51"),
        EDMXSource9("236.1.0.52"),
        EDMXSource10("236.1.0.53"),
        EDMXSource11("236.1.0.54"),
        EDMXSource12("236.1.0.58"),
        EDMXSource13("236.1.0.59"),
        EDMXSource14("236.1.0.60"),
        EDMXSource15("236.1.0.61"),
        EDMXSource16("236.1.0.62"),
        EDMXSource17("236.1.0.63"),
        EDMXSource18("236.1.0.70"),
        EDMXSource19("236.1.0.71"),
        EDMXSource20("236.1.0.72"),
        EDMXSource21("236.1.0.74"),
        EDMXSource22("236.1.0.75"),
        EDMXSource23("236.1.0.76"),
        EDMXSource24("236.1.0.78"),
        EDMXSource25("236.1.0.79"),
        EDMXSource26("236.1.0.83"),
        NotSet("0.0.0.0");
        private String sourceIp;

        /**
         * Walks the constants in declaration order and returns the first whose address text equals
         * the argument's getHostAddress, comparing as strings. Any address not in the list gives
         * NotSet. A null argument throws NullPointerException on the first comparison.
         */
        public static eDmxSource getByName(InetAddress portASource) {
            for (eDmxSource source : eDmxSource.values()) {
                if (source.toString().equals(portASource.getHostAddress())) {
                    return source;
                }
            }
            eDmxSource source = eDmxSource.NotSet;
            source.sourceIp = portASource.getHostAddress();
            return source;
        }

        /**
         * Turns the stored text back into raw address bytes; a literal dotted address needs no
         * name lookup. If parsing fails, the exception is logged at Debug level and a new
         * four-byte array is returned.
         */
        public byte[] getIpAddress() {
            try {
                return InetAddress.getByName(sourceIp).getAddress();
            } catch (UnknownHostException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            }
            return new byte[4];
        }

        /**
         * Overridden so the combo box shows addresses and getByName can compare constants by
         * address text.
         */
        public String toString() {
            return sourceIp;
        }

        eDmxSource(String sourceIp) {
            this.sourceIp = sourceIp;
        }
    }

    /** Creates new form RadioDeviceHudPanel */
    public RadioDeviceHudPanel(RadioDevice device, HudWindow parent) {
        // Must run first: it creates every widget that the following lines and populateInfo use.
        initComponents();
        this.parent = parent;
        this.device = device;
        // The tab pane is disabled in initComponents, so tabs change only through the navigation
        // labels calling setSelectedIndex.
        jTabbedPane1.setUI(new com.jalrovex.supernova.userinterface.components.CWTabbedPaneUI());
        jTabbedPane1.setSelectedIndex(0);
        // Tab 0 is device info. Selecting its label, the tab and its content together keeps all
        // three in step, as every label click handler does.
        selectLabel((SelectableJLabel) deviceInfoLabel);
        populateInfo(0);
        // Without Ethernet, the network and port labels are disabled, and their click handlers
        // ignore clicks on a disabled label, so tabs 1 and 2 cannot be reached.
        if (!device.supportsEthernet()) {
            networkLabel.setEnabled(false);
            portLabel.setEnabled(false);
        }

        // The same mechanism keeps the license tab (3) unreachable on devices without Unity
        // support.
        if (!device.supportsUnity()) {
            licenseLabel.setEnabled(false);
        }
    }

    /**
     * Fills the tab at index (0 info, 1 network, 2 ports, 3 licenses) from the device; tabs 1 and
     * 2 first ask the device for fresh settings. consumeEvents is false during the fill, so widget
     * selections made here do not write back into the device. Any other index only refreshes the
     * transmitter IP fields done before the switch.
     */
    private void populateInfo(int index) {
        consumeEvents = false;
        // Transmitter IP fields are refreshed on every tab change, not only when the network tab
        // is shown.
        if (device instanceof JalroVexTransmitter) {
            ipAddressTextField.setText(((JalroVexTransmitter) device).getIp());
            netMaskTextField.setText(((JalroVexTransmitter) device).getSubNet());
            dhcpCheckBox.setSelected(((JalroVexTransmitter) device).getDhcpEnabled());
        }

        switch (index) {
            case 0: {
                // Info tab: static labels, counters, Unity state and the per-device-type controls.
                manufacturerLabel.setText(device.getManufacturerLabel());
                String deviceModelLabelStr = device.getDeviceModelLabel();
                deviceModelLabel.setText(deviceModelLabelStr);
                resourceMap.getIcon(deviceModelLabelStr.toUpperCase().replaceAll(" ", "_").replaceAll("-", "_"));
                deviceLabel.setVisible(true);
                deviceLabel.setText(device.getDeviceLabel());
                // Devices without label support lose the edit icon; deviceLabelMouseClicked
                // separately refuses to enter edit mode for them.
                if (!device.supportsDeviceLabel()) {
                    deviceLabel.setIcon(null);
                }
                // Start in display mode; the edit field and its confirm icon appear only after the
                // label is clicked.
                deviceLabelTextField.setVisible(false);
                deviceLabelTextFieldIcon.setVisible(false);
                softwareVersionLabel.setText(device.getSoftwareVersion());
                // The version label's icon is removed when Utils.hasInternetConnection(1000) is
                // false. Clicking the label still runs softwareVersionLabelMouseClicked.
                if (!Utils.hasInternetConnection(1000)) {
                    softwareVersionLabel.setIcon(null);
                }
                bootloaderVersionLabel.setText(device.getBootSoftwareVersion());
                deviceHoursLabel.setText("" + device.getDeviceHours());
                powerCyclesLabel.setText("" + device.getPowerCycles());
                // Transmitter branch. Unity shows Yes, Locked or No. RDM state and display mode
                // are disabled, the coexistence button is shown, and output power and flex mode
                // come from the device.
                if (device instanceof JalroVexTransmitter) {
                    if (((JalroVexTransmitter) device).supportsUnity()) {
                        if (((JalroVexTransmitter) device).isUnityEnabled()) {
                            unityLabel.setText("Yes");
                        } else {
                            unityLabel.setText("Locked");
                        }
                    } else {
                        unityLabel.setText("No");
                    }

                    rdmStateComboBox.setEnabled(false);
                    coexistenceButton.setVisible(true);
                    displayModeComboBox.setEnabled(false);
                    // A level of -1 disables the power box. Otherwise the model lists the device's
                    // supported levels, or every OutputPower value when it reports none. The
                    // selection uses OutputPower.values()[level], so level indexes the full enum,
                    // not the possibly shorter supported list. Example: level 2 picks the third
                    // constant, and outputPowerComboBoxActionPerformed writes its ordinal, 2,
                    // back.
                    int outputPowerLevel = ((JalroVexTransmitter) device).getOutputPowerLevel();
                    if (outputPowerLevel == -1) {
                        outputPowerComboBox.setEnabled(false);
                    } else {
                        JalroVexTransmitter.OutputPower[] powerLevels = ((JalroVexTransmitter) device).getSupportedOutputPowerLevels();
                        if (powerLevels.length == 0) {
                            powerLevels = JalroVexTransmitter.OutputPower.values();
                        }
                        outputPowerComboBox.setModel(new DefaultComboBoxModel(powerLevels));
                        outputPowerComboBox.setSelectedItem(JalroVexTransmitter.OutputPower.values()[outputPowerLevel]);
                        outputPowerComboBox.setEnabled(true);
                    }

                    // Flex mode is enabled only when the transmitter type supports flex and the
                    // device lists at least one mode; the current mode is then selected.
                    if (((JalroVexTransmitter) device).getType().supportsFlex()) {
                        FlexMode flexModes[] = ((JalroVexTransmitter) device).getSupportedFlexModes();
                        if (flexModes.length > 0) {
                            flexModeComboBox.setModel(new DefaultComboBoxModel(flexModes));
                            FlexMode mode = ((JalroVexTransmitter) device).getCurrentFlexMode();
                            flexModeComboBox.setSelectedItem(mode);
                            flexModeComboBox.setEnabled(true);
                        } else {
                            flexModeComboBox.setEnabled(false);
                        }
                    } else {
                        flexModeComboBox.setEnabled(false);
                    }
                } else {
                    unitySupportLabel.setVisible(false);
                    unityLabel.setVisible(false);
                    rdmStateComboBox.setEnabled(true);
                    // RDM state is not read from the device; it reflects whether DeviceController
                    // currently holds a block for this receiver.
                    if (DeviceController.getInstance().isReceiverRdmBlocked((JalroVexReceiver) device)) {
                        rdmStateComboBox.setSelectedItem(JalroVexReceiver.RdmState.Disabled);
                    } else {
                        rdmStateComboBox.setSelectedItem(JalroVexReceiver.RdmState.Enabled);
                    }
                    coexistenceButton.setVisible(false);
                    outputPowerComboBox.setEnabled(false);
                    FlexMode flexModes[] = ((JalroVexReceiver) device).getSupportedFlexModes();
                    if (flexModes.length > 0) {
                        flexModeComboBox.setModel(new DefaultComboBoxModel(flexModes));
                        FlexMode currentFlexMode = ((JalroVexReceiver) device).getCurrentFlexMode();
                        flexModeComboBox.setSelectedItem(currentFlexMode);
                    } else {
                        flexModeComboBox.setEnabled(false);
                    }
                    // A negative display mode disables the box. Otherwise the value is the index
                    // into the three entries set in initComponents: ALWAYS ON, ALWAYS OFF, ON AT
                    // FAILURE.
                    int disp = ((JalroVexReceiver) device).getDisplayMode();
                    if (disp >= 0) {
                        displayModeComboBox.setSelectedIndex(disp);
                    } else {
                        displayModeComboBox.setEnabled(false);
                    }

                }
                // The info tab has no apply button. Its controls (power, flex, display mode, RDM)
                // act through their own listeners rather than through SaveSettingsTask.
                applyButton.setVisible(false);
                break;
            }
            case 1:
                if (device.supportsEthernet()) {
                    // Asks the device for its IP settings before populateIpSettingFields reads
                    // them through the device's getters.
                    device.getIpSettings();

                    populateIpSettingFields();

                    applyButton.setVisible(true);
                }
                break;
            case 2:
                if (device.supportsEthernet()) {
                    // Ports tab order: IP settings, protocol settings, then the snapshot taken by
                    // saveCurrentSettings, then the port and source models, then the selection of
                    // port 0. The snapshot must come before any widget event can change the
                    // device, because hasSettingsChanged compares against it.
                    consumeEvents = false;
                    device.getIpSettings();
                    populateIpSettingFields();
                    device.getProtocolSettings();
                    saveCurrentSettings();

                    // Single-port transmitters and every receiver get only Port A, disabled, so
                    // the port index is always 0 for them.
                    if ((device instanceof JalroVexTransmitter && ((JalroVexTransmitter) device).getType().getNumberOfPorts() == 1) || device instanceof JalroVexReceiver) {
                        portComboBox.setModel(new DefaultComboBoxModel(new String[]{"Port A"}));
                        portComboBox.setEnabled(false);
                    } else {
                        portComboBox.setModel(new DefaultComboBoxModel(new String[]{"Port A", "Port B"}));
                        portComboBox.setEnabled(true);
                    }

                    // A transmitter without flex, or with flex in TRANSMITTER mode, chooses among
                    // XLR and Ethernet sources; two-port merge-capable units get per-port XLR and
                    // merge entries. All other devices see only Radio, disabled.
                    if ((device instanceof JalroVexTransmitter && ((device.supportsFlex() && device.getCurrentFlexMode().equals(FlexMode.TRANSMITTER)) || !device.supportsFlex()))) {
                        if (((JalroVexTransmitter) device).supportsMerge() && ((JalroVexTransmitter) device).getType().getNumberOfPorts() == 2) {
                            // This merge entry names port B because port 0 is about to be
                            // selected; setPortAndProxySettings rebuilds the list for whichever
                            // port is chosen.
                            sourceComboBox.setModel(new DefaultComboBoxModel(new String[]{XLR_A, XLR_B, Ethernet, MergeWithB}));
                            sourceComboBox.setEnabled(true);
                        } else {
                            sourceComboBox.setModel(new DefaultComboBoxModel(new String[]{XLR, Ethernet}));
                            sourceComboBox.setEnabled(true);
                        }
                    } else {
                        sourceComboBox.setModel(new DefaultComboBoxModel(new String[]{Radio}));
                        sourceComboBox.setEnabled(false);
                    }
                    // Rebuilds the source, protocol and proxy models for the selected port. It
                    // ends by setting consumeEvents back to true, so the port selection below runs
                    // its handlers with device writes enabled.
                    setPortAndProxySettings();

                    // Selecting index 0 fires portComboBoxActionPerformed, which maps port 0's
                    // stored mode and protocol onto a source choice. The protocol rows are then
                    // laid out for port 0's protocol.
                    portComboBox.setSelectedIndex(0);
                    showOrHideCorrectProtocolFields(device.getProtocolForPort(0));

                    applyButton.setVisible(true);
                    consumeEvents = true;
                    if (hasSettingsChanged()) {
                    }
                }
                break;
            case 3:
                // Licenses exist only on transmitters; for receivers the tab stays as last filled.
                if (device instanceof JalroVexTransmitter) {
                    populateTable(true);
                }
                break;
        }
        // Restored on every path, including indexes the switch does not handle.
        consumeEvents = true;
    }

    /**
     * Replaces the license table model with one row per license from the transmitter. Column 0
     * holds the License object, column 1 holds "Unlocked" or "Locked". No cell is ever editable:
     * rows with an unlocked license return false early, and canEdit is false for both columns
     * anyway. The device must be a JalroVexTransmitter because of the cast.
     */
    private void populateTable(boolean refresh) {

        ArrayList<License> licenses = ((JalroVexTransmitter) device).getAvailableLicenses(true);

        Object[][] licenseData = new Object[licenses.size()][2];
        // j is the column index and is reset after each row, so every row gets exactly two cells:
        // 0 and 1.
        int j = 0;
        int i = 0;
        for (i = 0; i < licenses.size(); ++i) {
            License license = licenses.get(i);
            licenseData[i][j++] = license;
            licenseData[i][j++] = license.isUnlocked() ? "Unlocked" : "Locked";
            j = 0;
        }

        jTable1.setModel(new javax.swing.table.DefaultTableModel(
                licenseData,
                new String[]{
                    "License Name", "Status"
                }) {

            Class[] types = new Class[]{
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[]{
                false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Looks up the License in column 0 of the same row, so the check is per row
                // whichever column is asked about.
                if (getValueAt(rowIndex, 0) instanceof License) {
                    License l = (License) getValueAt(rowIndex, 0);
                    if (l.isUnlocked()) {
                        return false;
                    }
                }
                return canEdit[columnIndex];
            }
        });


        // Both the row and the column selection listeners clear the selection as soon as it
        // changes, so clicks never leave cells highlighted.
        jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                jTable1.clearSelection();
            }
        });
        jTable1.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                jTable1.clearSelection();
            }
        });

        // Columns keep their widths; users cannot drag the header borders.
        jTable1.getTableHeader().setResizingAllowed(false);


    }

    /**
     * Copies IP, mask and DHCP flag from the device. With DHCP on, the address and mask fields
     * become read-only; dhcpCheckBoxActionPerformed applies the same rule when the box is toggled.
     */
    private void populateIpSettingFields() {
        ipAddressTextField.setText(device.getIp());
        netMaskTextField.setText(device.getSubNet());
        dhcpCheckBox.setSelected(device.getDhcpEnabled());
        ipAddressTextField.setEditable(!device.getDhcpEnabled());
        netMaskTextField.setEditable(!device.getDhcpEnabled());
    }

    /**
     * Only marks the clicked label as selected; nothing here clears the selection of the others.
     */
    private void selectLabel(SelectableJLabel source) {
        source.setSelected(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Navigation labels are SelectableJLabel instances built with this panel; their click
        // handlers choose tab and content.
        deviceInfoLabel = new com.jalrovex.supernova.userinterface.components.SelectableJLabel(this);
        portLabel = new com.jalrovex.supernova.userinterface.components.SelectableJLabel(this);
        networkLabel = new com.jalrovex.supernova.userinterface.components.SelectableJLabel(this);
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel19 = new javax.swing.JLabel();
        unitySupportLabel = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        manufacturerLabel = new javax.swing.JLabel();
        deviceModelLabel = new javax.swing.JLabel();
        deviceLabel = new javax.swing.JLabel();
        softwareVersionLabel = new javax.swing.JLabel();
        bootloaderVersionLabel = new javax.swing.JLabel();
        // Text fields, check boxes, buttons and combo boxes come from HudWidgetFactory, so they
        // match the HUD window's look.
        deviceLabelTextField = com.explodingpixels.macwidgets.HudWidgetFactory.createHudTextField("");
        deviceLabelTextFieldIcon = new javax.swing.JLabel();
        deviceHoursLabel = new javax.swing.JLabel();
        powerCyclesLabel = new javax.swing.JLabel();
        // These combo models are placeholders. populateInfo and setPortAndProxySettings install
        // the device-specific models before the user sees them.
        outputPowerComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
        flexModeComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
        displayModeComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
        rdmStateComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(JalroVexReceiver.RdmState.values()));
        unityLabel = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        ipAddressTextField = com.explodingpixels.macwidgets.HudWidgetFactory.createHudTextField("");
        netMaskTextField = com.explodingpixels.macwidgets.HudWidgetFactory.createHudTextField("");
        dhcpCheckBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudCheckBox("");
        jPanel2 = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        portComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
        jPanel11 = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        enableEthernetCheckBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudCheckBox("");
        jPanel12 = new javax.swing.JPanel();
        jLabel18 = new javax.swing.JLabel();
        sourceComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
        jPanel13 = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        protocolComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
        proxyPanel = new javax.swing.JPanel();
        proxyLabel = new javax.swing.JLabel();
        proxyModeComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel());
        protocolSettingsLabel = new javax.swing.JLabel();
        universePanel = new javax.swing.JPanel();
        universeLabel = new javax.swing.JLabel();
        universeTextField = com.explodingpixels.macwidgets.HudWidgetFactory.createHudTextField("");
        subnetPanel = new javax.swing.JPanel();
        subnetLabel = new javax.swing.JLabel();
        subnetTextField = com.explodingpixels.macwidgets.HudWidgetFactory.createHudTextField("");
        priorityPanel = new javax.swing.JPanel();
        subnetPriority = new javax.swing.JLabel();
        priorityTextField = com.explodingpixels.macwidgets.HudWidgetFactory.createHudTextField("");
        sourcePanel = new javax.swing.JPanel();
        sourceIpLabel = new javax.swing.JLabel();
        // Every eDmxSource constant in declaration order, so index 0 is the first source and
        // NotSet is the last item.
        sourceIpComboBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(eDmxSource.values()));
        sixteenBitCheckBoxPanel = new javax.swing.JPanel();
        universeLabel1 = new javax.swing.JLabel();
        sixteenBitCheckBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudCheckBox("");
        jPanel9 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Table built by MacWidgetFactory; the model set below is an empty placeholder that
        // populateTable replaces.
        jTable1 = com.explodingpixels.macwidgets.MacWidgetFactory.createITunesTable(null);
        jButton1 = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("");
        jButton2 = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("");
        jLabel22 = new javax.swing.JLabel();
        identifyDeviceButton = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("");
        applyButton = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("");
        coexistenceButton = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("");
        licenseLabel = new com.jalrovex.supernova.userinterface.components.SelectableJLabel(this);

        setName("Form"); // NOI18N
        setOpaque(false);

        // Local map that shadows the field; every font, colour, icon and text below is looked up
        // by a key named after its widget.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(RadioDeviceHudPanel.class);
        deviceInfoLabel.setFont(resourceMap.getFont("deviceInfoLabel.font")); // NOI18N
        deviceInfoLabel.setForeground(resourceMap.getColor("deviceInfoLabel.foreground")); // NOI18N
        deviceInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        deviceInfoLabel.setIcon(resourceMap.getIcon("deviceInfoLabel.icon")); // NOI18N
        deviceInfoLabel.setText(resourceMap.getString("deviceInfoLabel.text")); // NOI18N
        deviceInfoLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        deviceInfoLabel.setName("deviceInfoLabel"); // NOI18N
        // The enter and exit handlers shared by the four navigation labels only test isEnabled;
        // the click handlers do the tab switching.
        deviceInfoLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                deviceInfoLabelMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                labelMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                labelMouseEntered(evt);
            }
        });

        portLabel.setFont(resourceMap.getFont("portLabel.font")); // NOI18N
        portLabel.setForeground(resourceMap.getColor("portLabel.foreground")); // NOI18N
        portLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        portLabel.setIcon(resourceMap.getIcon("portLabel.icon")); // NOI18N
        portLabel.setText(resourceMap.getString("portLabel.text")); // NOI18N
        portLabel.setName("portLabel"); // NOI18N
        portLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                portLabelMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                labelMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                labelMouseEntered(evt);
            }
        });

        networkLabel.setFont(resourceMap.getFont("networkLabel.font")); // NOI18N
        networkLabel.setForeground(resourceMap.getColor("networkLabel.foreground")); // NOI18N
        networkLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        networkLabel.setIcon(resourceMap.getIcon("networkLabel.icon")); // NOI18N
        networkLabel.setText(resourceMap.getString("networkLabel.text")); // NOI18N
        networkLabel.setName("networkLabel"); // NOI18N
        networkLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                networkLabelMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                labelMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                labelMouseEntered(evt);
            }
        });

        // Disabled so users cannot click tabs directly; the navigation labels call
        // setSelectedIndex instead.
        jTabbedPane1.setEnabled(false);
        jTabbedPane1.setName("jTabbedPane1"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);

        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setOpaque(false);

        jLabel5.setFont(resourceMap.getFont("jLabel5.font")); // NOI18N
        jLabel5.setForeground(resourceMap.getColor("jLabel5.foreground")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel4.setFont(resourceMap.getFont("jLabel4.font")); // NOI18N
        jLabel4.setForeground(resourceMap.getColor("jLabel4.foreground")); // NOI18N
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N

        jLabel6.setFont(resourceMap.getFont("jLabel6.font")); // NOI18N
        jLabel6.setForeground(resourceMap.getColor("jLabel6.foreground")); // NOI18N
        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N

        jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
        jLabel2.setForeground(resourceMap.getColor("jLabel2.foreground")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel7.setFont(resourceMap.getFont("jLabel7.font")); // NOI18N
        jLabel7.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N

        jLabel8.setFont(resourceMap.getFont("jLabel8.font")); // NOI18N
        jLabel8.setForeground(resourceMap.getColor("jLabel8.foreground")); // NOI18N
        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N

        jLabel9.setFont(resourceMap.getFont("jLabel9.font")); // NOI18N
        jLabel9.setForeground(resourceMap.getColor("jLabel9.foreground")); // NOI18N
        jLabel9.setText(resourceMap.getString("jLabel9.text")); // NOI18N
        jLabel9.setName("jLabel9"); // NOI18N

        jLabel10.setFont(resourceMap.getFont("jLabel10.font")); // NOI18N
        jLabel10.setForeground(resourceMap.getColor("jLabel10.foreground")); // NOI18N
        jLabel10.setText(resourceMap.getString("jLabel10.text")); // NOI18N
        jLabel10.setName("jLabel10"); // NOI18N

        jLabel11.setFont(resourceMap.getFont("jLabel11.font")); // NOI18N
        jLabel11.setForeground(resourceMap.getColor("jLabel11.foreground")); // NOI18N
        jLabel11.setText(resourceMap.getString("jLabel11.text")); // NOI18N
        jLabel11.setName("jLabel11"); // NOI18N

        jLabel19.setFont(resourceMap.getFont("jLabel19.font")); // NOI18N
        jLabel19.setForeground(resourceMap.getColor("jLabel19.foreground")); // NOI18N
        jLabel19.setText(resourceMap.getString("jLabel19.text")); // NOI18N
        jLabel19.setName("jLabel19"); // NOI18N

        unitySupportLabel.setFont(resourceMap.getFont("unitySupportLabel.font")); // NOI18N
        unitySupportLabel.setForeground(resourceMap.getColor("unitySupportLabel.foreground")); // NOI18N
        unitySupportLabel.setText(resourceMap.getString("unitySupportLabel.text")); // NOI18N
        unitySupportLabel.setName("unitySupportLabel"); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel6Layout = new org.jdesktop.layout.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2)
                    .add(unitySupportLabel)
                    .add(jLabel4)
                    .add(jLabel5)
                    .add(jLabel6)
                    .add(jLabel7)
                    .add(jLabel8)
                    .add(jLabel9)
                    .add(jLabel10)
                    .add(jLabel11)
                    .add(jLabel19))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(unitySupportLabel)
                .add(20, 20, 20)
                .add(jLabel4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel8)
                .add(18, 18, 18)
                .add(jLabel9)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel10)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel11)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel19)
                .addContainerGap(84, Short.MAX_VALUE))
        );

        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setOpaque(false);

        manufacturerLabel.setFont(resourceMap.getFont("manufacturerLabel.font")); // NOI18N
        manufacturerLabel.setForeground(resourceMap.getColor("manufacturerLabel.foreground")); // NOI18N
        manufacturerLabel.setText(resourceMap.getString("manufacturerLabel.text")); // NOI18N
        manufacturerLabel.setName("manufacturerLabel"); // NOI18N

        deviceModelLabel.setFont(resourceMap.getFont("deviceModelLabel.font")); // NOI18N
        deviceModelLabel.setForeground(resourceMap.getColor("deviceModelLabel.foreground")); // NOI18N
        deviceModelLabel.setText(resourceMap.getString("deviceModelLabel.text")); // NOI18N
        deviceModelLabel.setName("deviceModelLabel"); // NOI18N

        deviceLabel.setFont(resourceMap.getFont("deviceLabel.font")); // NOI18N
        deviceLabel.setForeground(resourceMap.getColor("deviceLabel.foreground")); // NOI18N
        deviceLabel.setIcon(resourceMap.getIcon("deviceLabel.icon")); // NOI18N
        deviceLabel.setText(resourceMap.getString("deviceLabel.text")); // NOI18N
        deviceLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        deviceLabel.setName("deviceLabel"); // NOI18N
        deviceLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                deviceLabelMouseClicked(evt);
            }
        });

        softwareVersionLabel.setFont(resourceMap.getFont("softwareVersionLabel.font")); // NOI18N
        softwareVersionLabel.setForeground(resourceMap.getColor("softwareVersionLabel.foreground")); // NOI18N
        softwareVersionLabel.setIcon(resourceMap.getIcon("softwareVersionLabel.icon")); // NOI18N
        softwareVersionLabel.setText(resourceMap.getString("softwareVersionLabel.text")); // NOI18N
        softwareVersionLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        softwareVersionLabel.setName("softwareVersionLabel"); // NOI18N
        softwareVersionLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                softwareVersionLabelMouseClicked(evt);
            }
        });

        bootloaderVersionLabel.setFont(resourceMap.getFont("bootloaderVersionLabel.font")); // NOI18N
        bootloaderVersionLabel.setForeground(resourceMap.getColor("bootloaderVersionLabel.foreground")); // NOI18N
        bootloaderVersionLabel.setText(resourceMap.getString("bootloaderVersionLabel.text")); // NOI18N
        bootloaderVersionLabel.setName("bootloaderVersionLabel"); // NOI18N

        deviceLabelTextField.setText(resourceMap.getString("deviceLabelTextField.text")); // NOI18N
        deviceLabelTextField.setName("deviceLabelTextField"); // NOI18N
        deviceLabelTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deviceLabelTextFieldActionPerformed(evt);
            }
        });

        deviceLabelTextFieldIcon.setIcon(resourceMap.getIcon("deviceLabelTextFieldIcon.icon")); // NOI18N
        deviceLabelTextFieldIcon.setText(resourceMap.getString("deviceLabelTextFieldIcon.text")); // NOI18N
        deviceLabelTextFieldIcon.setName("deviceLabelTextFieldIcon"); // NOI18N
        deviceLabelTextFieldIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                deviceLabelTextFieldIconMouseClicked(evt);
            }
        });

        deviceHoursLabel.setFont(resourceMap.getFont("deviceHoursLabel.font")); // NOI18N
        deviceHoursLabel.setForeground(resourceMap.getColor("deviceHoursLabel.foreground")); // NOI18N
        deviceHoursLabel.setText(resourceMap.getString("deviceHoursLabel.text")); // NOI18N
        deviceHoursLabel.setName("deviceHoursLabel"); // NOI18N

        powerCyclesLabel.setFont(resourceMap.getFont("powerCyclesLabel.font")); // NOI18N
        powerCyclesLabel.setForeground(resourceMap.getColor("powerCyclesLabel.foreground")); // NOI18N
        powerCyclesLabel.setText(resourceMap.getString("powerCyclesLabel.text")); // NOI18N
        powerCyclesLabel.setName("powerCyclesLabel"); // NOI18N

        // Placeholder entries; transmitters get OutputPower values in populateInfo, and the
        // handler casts the selected item to OutputPower.
        outputPowerComboBox.setModel(new DefaultComboBoxModel(new String[] { "10 mW", "50 mW", "100 mW", "300 mW" }));
        outputPowerComboBox.setName("outputPowerComboBox"); // NOI18N
        outputPowerComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outputPowerComboBoxActionPerformed(evt);
            }
        });

        // Placeholder listing every FlexMode; populateInfo swaps in the device's supported modes.
        flexModeComboBox.setModel(new DefaultComboBoxModel(FlexMode.values()));
        flexModeComboBox.setName("flexModeComboBox"); // NOI18N
        flexModeComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                flexModeComboBoxActionPerformed(evt);
            }
        });

        // Entries in index order. displayModeComboBoxActionPerformed sends the selected index, so
        // reordering these changes what the receiver is told.
        displayModeComboBox.setModel(new DefaultComboBoxModel(new String[] { "ALWAYS ON", "ALWAYS OFF", "ON AT FAILURE" }));
        displayModeComboBox.setName("displayModeComboBox"); // NOI18N
        displayModeComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                displayModeComboBoxActionPerformed(evt);
            }
        });

        // The model is assigned twice, with the same RdmState values both times; populateInfo
        // selects Enabled or Disabled from DeviceController's block list.
        rdmStateComboBox.setModel(new javax.swing.DefaultComboBoxModel(JalroVexReceiver.RdmState.values()));
        rdmStateComboBox.setName("rdmStateComboBox"); // NOI18N
        rdmStateComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdmStateComboBoxActionPerformed(evt);
            }
        });

        unityLabel.setFont(resourceMap.getFont("unityLabel.font")); // NOI18N
        unityLabel.setForeground(resourceMap.getColor("unityLabel.foreground")); // NOI18N
        unityLabel.setText(resourceMap.getString("unityLabel.text")); // NOI18N
        unityLabel.setName("unityLabel"); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel7Layout = new org.jdesktop.layout.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(unityLabel)
                    .add(deviceModelLabel)
                    .add(jPanel7Layout.createSequentialGroup()
                        .add(deviceLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(deviceLabelTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(deviceLabelTextFieldIcon))
                    .add(softwareVersionLabel)
                    .add(bootloaderVersionLabel)
                    .add(deviceHoursLabel)
                    .add(powerCyclesLabel)
                    .add(manufacturerLabel)
                    .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, rdmStateComboBox, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, displayModeComboBox, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, flexModeComboBox, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, outputPowerComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(69, Short.MAX_VALUE))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(manufacturerLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(deviceModelLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(unityLabel)
                .add(20, 20, 20)
                .add(jPanel7Layout.createParallelGroup(jPanel7Layout.LEADING, false)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, deviceLabelTextField, 0, 0, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, deviceLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(deviceLabelTextFieldIcon))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(softwareVersionLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bootloaderVersionLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(deviceHoursLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(powerCyclesLabel)
                .add(18, 18, 18)
                .add(outputPowerComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(flexModeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(displayModeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(rdmStateComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(40, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(60, 60, 60))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Tabs are added in the order info (0), network (1), ports (2), licenses (3). These
        // indexes must stay aligned with populateInfo's switch and the label click handlers.
        jTabbedPane1.addTab(resourceMap.getString("jPanel1.TabConstraints.tabTitle"), jPanel1); // NOI18N

        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setOpaque(false);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setOpaque(false);

        jLabel3.setFont(resourceMap.getFont("jLabel3.font")); // NOI18N
        jLabel3.setForeground(resourceMap.getColor("jLabel3.foreground")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        jLabel12.setFont(resourceMap.getFont("jLabel12.font")); // NOI18N
        jLabel12.setForeground(resourceMap.getColor("jLabel12.foreground")); // NOI18N
        jLabel12.setText(resourceMap.getString("jLabel12.text")); // NOI18N
        jLabel12.setName("jLabel12"); // NOI18N

        jLabel13.setFont(resourceMap.getFont("jLabel13.font")); // NOI18N
        jLabel13.setForeground(resourceMap.getColor("jLabel13.foreground")); // NOI18N
        jLabel13.setText(resourceMap.getString("jLabel13.text")); // NOI18N
        jLabel13.setName("jLabel13"); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel13)
                    .add(jLabel3))
                .addContainerGap(24, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
                .add(jLabel12)
                .add(0, 0, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel3)
                .add(14, 14, 14)
                .add(jLabel12)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel13)
                .addContainerGap(310, Short.MAX_VALUE))
        );

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setOpaque(false);

        ipAddressTextField.setText(resourceMap.getString("ipAddressTextField.text")); // NOI18N
        ipAddressTextField.setName("ipAddressTextField"); // NOI18N
        // Validation runs on every key release, so the field colour follows the text as it is
        // typed.
        ipAddressTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                ipAddressTextFieldKeyReleased(evt);
            }
        });

        netMaskTextField.setText(resourceMap.getString("netMaskTextField.text")); // NOI18N
        netMaskTextField.setName("netMaskTextField"); // NOI18N
        netMaskTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                netMaskTextFieldKeyReleased(evt);
            }
        });

        dhcpCheckBox.setText(resourceMap.getString("dhcpCheckBox.text")); // NOI18N
        dhcpCheckBox.setName("dhcpCheckBox"); // NOI18N
        // Toggling DHCP writes straight to the device and locks or unlocks the address fields.
        dhcpCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dhcpCheckBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, netMaskTextField)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, ipAddressTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE))
                    .add(dhcpCheckBox))
                .addContainerGap(232, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(ipAddressTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(netMaskTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(dhcpCheckBox)
                .addContainerGap(267, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab(resourceMap.getString("jPanel5.TabConstraints.tabTitle"), jPanel5); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setOpaque(false);

        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setOpaque(false);
        jPanel10.setPreferredSize(new java.awt.Dimension(404, 40));

        jLabel14.setFont(resourceMap.getFont("jLabel14.font")); // NOI18N
        jLabel14.setForeground(resourceMap.getColor("jLabel14.foreground")); // NOI18N
        jLabel14.setText(resourceMap.getString("jLabel14.text")); // NOI18N
        jLabel14.setName("jLabel14"); // NOI18N

        // Placeholder; populateInfo sets either Port A alone or Port A and Port B.
        portComboBox.setModel(new DefaultComboBoxModel(new String[] { "Port A", "Port B" }));
        portComboBox.setName("portComboBox"); // NOI18N
        // A port change rebuilds the source models and maps the stored mode onto a source choice.
        portComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                portComboBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel10Layout = new org.jdesktop.layout.GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .add(jLabel14)
                .add(87, 87, 87)
                .add(portComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(151, Short.MAX_VALUE))
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .add(jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel14)
                    .add(portComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        jPanel10Layout.linkSize(new java.awt.Component[] {jLabel14, portComboBox}, org.jdesktop.layout.GroupLayout.VERTICAL);

        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setOpaque(false);

        jLabel15.setFont(resourceMap.getFont("jLabel15.font")); // NOI18N
        jLabel15.setForeground(resourceMap.getColor("jLabel15.foreground")); // NOI18N
        jLabel15.setText(resourceMap.getString("jLabel15.text")); // NOI18N
        jLabel15.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel15.setName("jLabel15"); // NOI18N
        jLabel15.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        enableEthernetCheckBox.setText(resourceMap.getString("enableEthernetCheckBox.text")); // NOI18N
        enableEthernetCheckBox.setName("enableEthernetCheckBox"); // NOI18N
        enableEthernetCheckBox.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        enableEthernetCheckBox.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        // Reached both from user clicks and from sourceComboBoxActionPerformed, which calls the
        // handler with a null event.
        enableEthernetCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableEthernetCheckBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel11Layout = new org.jdesktop.layout.GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel11Layout.createSequentialGroup()
                .add(jLabel15, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(enableEthernetCheckBox)
                .add(298, 298, 298))
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jLabel15, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
            .add(enableEthernetCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
        );

        jPanel12.setName("jPanel12"); // NOI18N
        jPanel12.setOpaque(false);
        jPanel12.setPreferredSize(new java.awt.Dimension(404, 40));

        jLabel18.setFont(resourceMap.getFont("jLabel18.font")); // NOI18N
        jLabel18.setForeground(resourceMap.getColor("jLabel18.foreground")); // NOI18N
        jLabel18.setText(resourceMap.getString("jLabel18.text")); // NOI18N
        jLabel18.setName("jLabel18"); // NOI18N

        // Placeholder; the real items are the String constants at the top of the class.
        sourceComboBox.setModel(new DefaultComboBoxModel(new String[] { "XLR", "Ethernet" }));
        sourceComboBox.setName("sourceComboBox"); // NOI18N
        sourceComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sourceComboBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel12Layout = new org.jdesktop.layout.GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel12Layout.createSequentialGroup()
                .add(jLabel18)
                .add(72, 72, 72)
                .add(sourceComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(182, Short.MAX_VALUE))
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel12Layout.createSequentialGroup()
                .add(jPanel12Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel18)
                    .add(sourceComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        jPanel12Layout.linkSize(new java.awt.Component[] {jLabel18, sourceComboBox}, org.jdesktop.layout.GroupLayout.VERTICAL);

        jPanel13.setName("jPanel13"); // NOI18N
        jPanel13.setOpaque(false);
        jPanel13.setPreferredSize(new java.awt.Dimension(404, 40));

        jLabel16.setFont(resourceMap.getFont("jLabel16.font")); // NOI18N
        jLabel16.setForeground(resourceMap.getColor("jLabel16.foreground")); // NOI18N
        jLabel16.setText(resourceMap.getString("jLabel16.text")); // NOI18N
        jLabel16.setName("jLabel16"); // NOI18N

        // Model set in setPortAndProxySettings from the device's supported protocols.
        protocolComboBox.setName("protocolComboBox"); // NOI18N
        protocolComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                protocolComboBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel13Layout = new org.jdesktop.layout.GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout.setHorizontalGroup(
            jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .add(jLabel16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 97, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(protocolComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(182, Short.MAX_VALUE))
        );
        jPanel13Layout.setVerticalGroup(
            jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .add(jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(protocolComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        jPanel13Layout.linkSize(new java.awt.Component[] {jLabel16, protocolComboBox}, org.jdesktop.layout.GroupLayout.VERTICAL);

        proxyPanel.setName("proxyPanel"); // NOI18N
        proxyPanel.setOpaque(false);
        proxyPanel.setPreferredSize(new java.awt.Dimension(404, 40));

        proxyLabel.setFont(resourceMap.getFont("proxyLabel.font")); // NOI18N
        proxyLabel.setForeground(resourceMap.getColor("proxyLabel.foreground")); // NOI18N
        proxyLabel.setText(resourceMap.getString("proxyLabel.text")); // NOI18N
        proxyLabel.setName("proxyLabel"); // NOI18N

        // Model set in setPortAndProxySettings to every ProxyMode value; showOrHideProxyFields
        // chooses the selection.
        proxyModeComboBox.setName("proxyModeComboBox"); // NOI18N
        proxyModeComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                proxyModeComboBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout proxyPanelLayout = new org.jdesktop.layout.GroupLayout(proxyPanel);
        proxyPanel.setLayout(proxyPanelLayout);
        proxyPanelLayout.setHorizontalGroup(
            proxyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(proxyPanelLayout.createSequentialGroup()
                .add(proxyLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 97, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(proxyModeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(182, 182, 182))
        );
        proxyPanelLayout.setVerticalGroup(
            proxyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(proxyPanelLayout.createSequentialGroup()
                .add(proxyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(proxyLabel)
                    .add(proxyModeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        proxyPanelLayout.linkSize(new java.awt.Component[] {proxyLabel, proxyModeComboBox}, org.jdesktop.layout.GroupLayout.VERTICAL);

        protocolSettingsLabel.setFont(resourceMap.getFont("protocolSettingsLabel.font")); // NOI18N
        protocolSettingsLabel.setForeground(resourceMap.getColor("protocolSettingsLabel.foreground")); // NOI18N
        protocolSettingsLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        protocolSettingsLabel.setText(resourceMap.getString("protocolSettingsLabel.text")); // NOI18N
        protocolSettingsLabel.setName("protocolSettingsLabel"); // NOI18N

        universePanel.setName("universePanel"); // NOI18N
        universePanel.setOpaque(false);
        universePanel.setPreferredSize(new java.awt.Dimension(404, 40));

        universeLabel.setFont(resourceMap.getFont("universeLabel.font")); // NOI18N
        universeLabel.setForeground(resourceMap.getColor("universeLabel.foreground")); // NOI18N
        universeLabel.setText(resourceMap.getString("universeLabel.text")); // NOI18N
        universeLabel.setName("universeLabel"); // NOI18N

        universeTextField.setText(resourceMap.getString("universeTextField.text")); // NOI18N
        universeTextField.setName("universeTextField"); // NOI18N
        // Universe, subnet and priority fields push to the device when focus leaves, and clamp to
        // range on key release; their key-typed handlers are empty.
        universeTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                universeTextFieldFocusLost(evt);
            }
        });
        universeTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                universeTextFieldKeyTyped(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                universeTextFieldKeyReleased(evt);
            }
        });

        org.jdesktop.layout.GroupLayout universePanelLayout = new org.jdesktop.layout.GroupLayout(universePanel);
        universePanel.setLayout(universePanelLayout);
        universePanelLayout.setHorizontalGroup(
            universePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(universePanelLayout.createSequentialGroup()
                .add(universeLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 109, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(universeTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(198, Short.MAX_VALUE))
        );
        universePanelLayout.setVerticalGroup(
            universePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(universePanelLayout.createSequentialGroup()
                .add(universePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(universeLabel)
                    .add(universeTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        universePanelLayout.linkSize(new java.awt.Component[] {universeLabel, universeTextField}, org.jdesktop.layout.GroupLayout.VERTICAL);

        subnetPanel.setName("subnetPanel"); // NOI18N
        subnetPanel.setOpaque(false);
        subnetPanel.setPreferredSize(new java.awt.Dimension(404, 40));

        subnetLabel.setFont(resourceMap.getFont("subnetLabel.font")); // NOI18N
        subnetLabel.setForeground(resourceMap.getColor("subnetLabel.foreground")); // NOI18N
        subnetLabel.setText(resourceMap.getString("subnetLabel.text")); // NOI18N
        subnetLabel.setName("subnetLabel"); // NOI18N

        subnetTextField.setText(resourceMap.getString("subnetTextField.text")); // NOI18N
        subnetTextField.setName("subnetTextField"); // NOI18N
        subnetTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                subnetTextFieldFocusLost(evt);
            }
        });
        subnetTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                subnetTextFieldKeyTyped(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                subnetTextFieldKeyReleased(evt);
            }
        });

        org.jdesktop.layout.GroupLayout subnetPanelLayout = new org.jdesktop.layout.GroupLayout(subnetPanel);
        subnetPanel.setLayout(subnetPanelLayout);
        subnetPanelLayout.setHorizontalGroup(
            subnetPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(subnetPanelLayout.createSequentialGroup()
                .add(subnetLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 109, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(subnetTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(198, Short.MAX_VALUE))
        );
        subnetPanelLayout.setVerticalGroup(
            subnetPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(subnetPanelLayout.createSequentialGroup()
                .add(subnetPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(subnetLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(subnetTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        priorityPanel.setName("priorityPanel"); // NOI18N
        priorityPanel.setOpaque(false);
        priorityPanel.setPreferredSize(new java.awt.Dimension(404, 40));

        subnetPriority.setFont(resourceMap.getFont("subnetPriority.font")); // NOI18N
        subnetPriority.setForeground(resourceMap.getColor("subnetPriority.foreground")); // NOI18N
        subnetPriority.setText(resourceMap.getString("subnetPriority.text")); // NOI18N
        subnetPriority.setName("subnetPriority"); // NOI18N

        priorityTextField.setText(resourceMap.getString("priorityTextField.text")); // NOI18N
        priorityTextField.setName("priorityTextField"); // NOI18N
        priorityTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                priorityTextFieldFocusLost(evt);
            }
        });
        priorityTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                priorityTextFieldKeyReleased(evt);
            }
        });

        org.jdesktop.layout.GroupLayout priorityPanelLayout = new org.jdesktop.layout.GroupLayout(priorityPanel);
        priorityPanel.setLayout(priorityPanelLayout);
        priorityPanelLayout.setHorizontalGroup(
            priorityPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(priorityPanelLayout.createSequentialGroup()
                .add(subnetPriority, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 109, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(priorityTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(198, Short.MAX_VALUE))
        );
        priorityPanelLayout.setVerticalGroup(
            priorityPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(priorityPanelLayout.createSequentialGroup()
                .add(priorityPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(subnetPriority, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(priorityTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        sourcePanel.setName("sourcePanel"); // NOI18N
        sourcePanel.setOpaque(false);
        sourcePanel.setPreferredSize(new java.awt.Dimension(404, 40));

        sourceIpLabel.setFont(resourceMap.getFont("sourceIpLabel.font")); // NOI18N
        sourceIpLabel.setForeground(resourceMap.getColor("sourceIpLabel.foreground")); // NOI18N
        sourceIpLabel.setText(resourceMap.getString("sourceIpLabel.text")); // NOI18N
        sourceIpLabel.setName("sourceIpLabel"); // NOI18N

        // Every selection, including programmatic ones, stores the chosen source on the selected
        // port.
        sourceIpComboBox.setName("sourceIpComboBox"); // NOI18N
        sourceIpComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sourceIpComboBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout sourcePanelLayout = new org.jdesktop.layout.GroupLayout(sourcePanel);
        sourcePanel.setLayout(sourcePanelLayout);
        sourcePanelLayout.setHorizontalGroup(
            sourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(sourcePanelLayout.createSequentialGroup()
                .add(sourceIpLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 110, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sourceIpComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(197, Short.MAX_VALUE))
        );
        sourcePanelLayout.setVerticalGroup(
            sourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(sourcePanelLayout.createSequentialGroup()
                .add(sourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(sourceIpLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(sourceIpComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        // Row holding the sixteen-bit checkbox; only the KiNet2 layout makes it visible.
        sixteenBitCheckBoxPanel.setName(""); // NOI18N
        sixteenBitCheckBoxPanel.setOpaque(false);
        sixteenBitCheckBoxPanel.setPreferredSize(new java.awt.Dimension(404, 40));

        universeLabel1.setFont(resourceMap.getFont("universeLabel1.font")); // NOI18N
        universeLabel1.setForeground(resourceMap.getColor("universeLabel1.foreground")); // NOI18N
        universeLabel1.setText(resourceMap.getString("universeLabel1.text")); // NOI18N
        universeLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        universeLabel1.setName("universeLabel1"); // NOI18N

        sixteenBitCheckBox.setText(resourceMap.getString("sixteenBitCheckBox.text")); // NOI18N
        sixteenBitCheckBox.setName("sixteenBitCheckBox"); // NOI18N
        sixteenBitCheckBox.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        sixteenBitCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sixteenBitCheckBoxActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout sixteenBitCheckBoxPanelLayout = new org.jdesktop.layout.GroupLayout(sixteenBitCheckBoxPanel);
        sixteenBitCheckBoxPanel.setLayout(sixteenBitCheckBoxPanelLayout);
        sixteenBitCheckBoxPanelLayout.setHorizontalGroup(
            sixteenBitCheckBoxPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(sixteenBitCheckBoxPanelLayout.createSequentialGroup()
                .add(universeLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 109, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(sixteenBitCheckBox)
                .addContainerGap(302, Short.MAX_VALUE))
        );
        sixteenBitCheckBoxPanelLayout.setVerticalGroup(
            sixteenBitCheckBoxPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(universeLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
            .add(sixteenBitCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(protocolSettingsLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
                .add(20, 20, 20))
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                        .add(jPanel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 31, Short.MAX_VALUE))
                    .add(jPanel12, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .add(jPanel11, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel13, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .add(proxyPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .add(universePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .add(priorityPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .add(sourcePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .add(subnetPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .add(sixteenBitCheckBoxPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Rows are stacked in this fixed order. showOrHideCorrectProtocolFields and
        // showOrHideProxyFields change only visibility and labels, never the order.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel12, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(proxyPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(protocolSettingsLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(universePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(subnetPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(priorityPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sourcePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sixteenBitCheckBoxPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab(resourceMap.getString("jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "License Name", "Status"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable1.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
        jTable1.setName("jTable1"); // NOI18N
        // Rows cannot be selected; populateTable also clears any cell selection that does occur.
        jTable1.setRowSelectionAllowed(false);
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);
        // Header texts come from resource keys title0 and title2; populateTable's model later
        // supplies its own column names.
        if (jTable1.getColumnModel().getColumnCount() > 0) {
            jTable1.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("jTable1.columnModel.title0")); // NOI18N
            jTable1.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("jTable1.columnModel.title2")); // NOI18N
        }

        // jButton1 opens the license unlock HUD; jButton2 installs licenses from a file.
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jLabel22.setFont(resourceMap.getFont("jLabel22.font")); // NOI18N
        jLabel22.setForeground(resourceMap.getColor("jLabel22.foreground")); // NOI18N
        jLabel22.setText(resourceMap.getString("jLabel22.text")); // NOI18N
        jLabel22.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel22.setName("jLabel22"); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel9Layout = new org.jdesktop.layout.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel9Layout.createSequentialGroup()
                        .add(jButton2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 140, Short.MAX_VALUE)
                        .add(jButton1))
                    .add(jLabel22, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(jLabel22)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 222, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButton2)
                    .add(jButton1))
                .addContainerGap(102, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab(resourceMap.getString("jPanel9.TabConstraints.tabTitle"), jPanel9); // NOI18N

        // The three bottom buttons sit under the tabs: apply (shown only on tabs 1 and 2),
        // identify, and coexistence (shown only for transmitters).
        identifyDeviceButton.setText(resourceMap.getString("identifyDeviceButton.text")); // NOI18N
        identifyDeviceButton.setName("identifyDeviceButton"); // NOI18N
        identifyDeviceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                identifyDeviceButtonActionPerformed(evt);
            }
        });

        applyButton.setText(resourceMap.getString("applyButton.text")); // NOI18N
        applyButton.setName("applyButton"); // NOI18N
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        coexistenceButton.setText(resourceMap.getString("coexistenceButton.text")); // NOI18N
        coexistenceButton.setName("coexistenceButton"); // NOI18N
        coexistenceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                coexistenceButtonActionPerformed(evt);
            }
        });

        licenseLabel.setFont(resourceMap.getFont("licenseLabel.font")); // NOI18N
        licenseLabel.setForeground(resourceMap.getColor("licenseLabel.foreground")); // NOI18N
        licenseLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        licenseLabel.setIcon(resourceMap.getIcon("licenseLabel.icon")); // NOI18N
        licenseLabel.setText(resourceMap.getString("licenseLabel.text")); // NOI18N
        licenseLabel.setName("licenseLabel"); // NOI18N
        licenseLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                licenseLabelMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                labelMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                labelMouseEntered(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(deviceInfoLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 67, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(networkLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(portLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(licenseLabel)
                .add(37, 37, 37))
            .add(jTabbedPane1)
            .add(layout.createSequentialGroup()
                .add(8, 8, 8)
                .add(applyButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(identifyDeviceButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(coexistenceButton)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The four navigation labels are forced to one width here and to one height below.
        layout.linkSize(new java.awt.Component[] {deviceInfoLabel, licenseLabel, networkLabel, portLabel}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(networkLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(portLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
                    .add(licenseLabel)
                    .add(deviceInfoLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jTabbedPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 430, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, coexistenceButton)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, applyButton)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, identifyDeviceButton))
                .addContainerGap())
        );

        layout.linkSize(new java.awt.Component[] {deviceInfoLabel, licenseLabel, networkLabel, portLabel}, org.jdesktop.layout.GroupLayout.VERTICAL);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * The hover handlers cast the source and test isEnabled but change nothing.
     */
    private void labelMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labelMouseEntered
        if (((SelectableJLabel) evt.getSource()).isEnabled()) {
        }
    }//GEN-LAST:event_labelMouseEntered

    private void labelMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labelMouseExited
        if (((SelectableJLabel) evt.getSource()).isEnabled()) {
        }
    }//GEN-LAST:event_labelMouseExited

    /**
     * Ignored while the label is disabled (no Unity support); otherwise selects the label, shows
     * tab 3 and fills it.
     */
    private void licenseLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_licenseLabelMouseClicked
        if (((SelectableJLabel) evt.getSource()).isEnabled()) {
            selectLabel((SelectableJLabel) evt.getSource());
            jTabbedPane1.setSelectedIndex(3);
            populateInfo(3);
        }
    }//GEN-LAST:event_licenseLabelMouseClicked

    /**
     * No enabled check: the info tab is always available.
     */
    private void deviceInfoLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_deviceInfoLabelMouseClicked
        selectLabel((SelectableJLabel) evt.getSource());
        jTabbedPane1.setSelectedIndex(0);
        populateInfo(0);
    }//GEN-LAST:event_deviceInfoLabelMouseClicked

    /**
     * Ignored while the label is disabled (no Ethernet); otherwise shows and fills tab 1.
     */
    private void networkLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_networkLabelMouseClicked
        if (((SelectableJLabel) evt.getSource()).isEnabled()) {
            selectLabel((SelectableJLabel) evt.getSource());
            jTabbedPane1.setSelectedIndex(1);
            populateInfo(1);
        }
    }//GEN-LAST:event_networkLabelMouseClicked

    /**
     * Sets the device's identify state, then tells DeviceBlob so its display follows.
     */
    private void identifyDeviceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_identifyDeviceButtonActionPerformed
        device.setIdentifyState();
        DeviceBlob.setIdentifyStatus(device);
    }//GEN-LAST:event_identifyDeviceButtonActionPerformed

    /**
     * Starts SaveSettingsTask behind a progress glass pane on the host dialog. The listener runs
     * on each property change of the worker; once isDone is true, it stops the pane and clears
     * task. The pane is fetched back from the dialog and cast, so it must still be an
     * InfiniteProgressPanel when the task finishes.
     */
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed

        // The text says rebooting because SaveSettingsTask marks the device offline and waits for
        // it to return.
        InfiniteProgressPanel glassPane = new InfiniteProgressPanel(parent.getJDialog(), "Rebooting device...");
        parent.getJDialog().setGlassPane(glassPane);

        task = new SaveSettingsTask();
        glassPane.start();
        task.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {

                // SwingWorker fires several property changes; the isDone test makes only the final
                // one act, and clearing task keeps later calls from acting twice.
                if (task != null && task.isDone()) {
                    ((InfiniteProgressPanel) parent.getJDialog().getGlassPane()).interrupt();
                    task = null;
                }
            }
        });
        TaskExecutor.execute(task);


    }//GEN-LAST:event_applyButtonActionPerformed

    /**
     * Commits the edited label. The device is sent the text only when it differs from the shown
     * label; then the dialog title and label are updated and the panel returns to display mode.
     * Pressing Enter in the field does the same through deviceLabelTextFieldActionPerformed.
     */
    private void deviceLabelTextFieldIconMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_deviceLabelTextFieldIconMouseClicked
        if (!deviceLabelTextField.getText().equals(deviceLabel.getText())) {
            device.updateDeviceLabel(deviceLabelTextField.getText());
        }

        parent.getJDialog().setTitle(deviceLabelTextField.getText());
        deviceLabel.setText(deviceLabelTextField.getText());
        deviceLabel.setVisible(true);
        deviceLabelTextField.setVisible(false);
        deviceLabelTextFieldIcon.setVisible(false);
    }//GEN-LAST:event_deviceLabelTextFieldIconMouseClicked

    /**
     * Enters edit mode only for devices that support labels. The field starts with the current
     * label text and replaces the label, with the confirm icon beside it.
     */
    private void deviceLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_deviceLabelMouseClicked
        if (device.supportsDeviceLabel()) {
            deviceLabelTextField.setText(deviceLabel.getText());
            deviceLabel.setVisible(false);
            deviceLabelTextField.setVisible(true);
            deviceLabelTextFieldIcon.setVisible(true);
        }
    }//GEN-LAST:event_deviceLabelMouseClicked

    /**
     * Ignored while the label is disabled (no Ethernet); otherwise shows tab 2 and runs its full
     * population sequence.
     */
    private void portLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_portLabelMouseClicked
        if (((SelectableJLabel) evt.getSource()).isEnabled()) {
            selectLabel((SelectableJLabel) evt.getSource());
            jTabbedPane1.setSelectedIndex(2);
            populateInfo(2);
        }
    }//GEN-LAST:event_portLabelMouseClicked

    /**
     * Non-null only while a flex-mode change is running; cleared by the completion listener in
     * flexModeComboBoxActionPerformed.
     */
    SetFlexModeTask flexModeTask = null;

    /**
     * Background worker that sends one flex mode to the device, then sleeps five seconds before
     * finishing, so the progress overlay stays up while the device switches modes.
     */
    private class SetFlexModeTask extends SwingWorker<Object, Void> {

        private FlexMode flexMode;

        public SetFlexModeTask(FlexMode flexMode) {
            this.flexMode = flexMode;
        }

        @Override
        protected Object doInBackground() throws Exception {

            try {
                // Every device that is not a receiver is treated as a transmitter here.
                if (device instanceof JalroVexReceiver) {
                    ((JalroVexReceiver) device).setCurrentFlexMode(flexMode);
                } else {
                    ((JalroVexTransmitter) device).setFlexMode(flexMode);
                }
                Thread.sleep(5000);
            } catch (Exception e) {
            }
            
            return null;
        }
    }

    /**
     * Handles a user change of flex mode; nothing happens while consumeEvents is false. A
     * transmitter has its controller state cleared before the change. A receiver switching to
     * TRANSMITTER needs confirmation and is handled inside the dialog callback. Every other real
     * change starts SetFlexModeTask behind a progress overlay and refills tab 0 when the task is
     * done.
     */
    private void flexModeComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_flexModeComboBoxActionPerformed
        if (consumeEvents) {
            FlexMode flexMode = (FlexMode) flexModeComboBox.getSelectedItem();
            boolean set = false;
            if (device instanceof JalroVexTransmitter) {
                if (((JalroVexTransmitter) device).getType().supportsFlex()) {
                    // Only an actual change counts. DeviceController's state for this transmitter
                    // is cleared and its coexistence HUD hidden before the worker sends the new
                    // mode.
                    if (!((JalroVexTransmitter) device).getCurrentFlexMode().equals(flexModeComboBox.getSelectedItem())) {
                        set = true;
                        DeviceController.getInstance().clearAllForTransmitter((JalroVexTransmitter) device);
                        CoexistenceHud.hide((JalroVexTransmitter) device);
                    }
                    flexModeComboBox.setSelectedItem((JalroVexTransmitter) device);
                }
            } else if (device instanceof JalroVexReceiver && !flexMode.equals(((JalroVexReceiver) device).getCurrentFlexMode())) {
                set = true;
                // set is reset so no worker starts now. On OK the mode is set directly and the
                // receiver is dropped from DeviceController. On cancel the box returns to the
                // current mode, which runs this handler again and finds nothing to change.
                if (flexMode.equals(FlexMode.TRANSMITTER)) {
                    set = false;
                    new ConfirmationBox(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                                ((JalroVexReceiver) device).setCurrentFlexMode(FlexMode.TRANSMITTER);
                                DeviceController.getInstance().removeReceiver((JalroVexReceiver) device);
                            } else {
                                flexModeComboBox.setSelectedItem(((JalroVexReceiver) device).getCurrentFlexMode());
                            }
                        }
                    }, "Are you sure you want to use this device as a transmitter?", "You will need to connect to the device by Ethernet in order to reconfigure it.");
                }
            }
            // When the worker is done, tab 0 is refilled so the controls match the new mode.
            if (set) {

                InfiniteProgressPanel glassPane = new InfiniteProgressPanel(parent.getJDialog(), "Rebooting device...");
                parent.getJDialog().setGlassPane(glassPane);

                flexModeTask = new SetFlexModeTask(flexMode);
                glassPane.start();
                flexModeTask.addPropertyChangeListener(new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (flexModeTask != null && flexModeTask.isDone()) {
                            ((InfiniteProgressPanel) parent.getJDialog().getGlassPane()).interrupt();
                            flexModeTask = null;
                            populateInfo(0);
                        }
                    }
                });
                TaskExecutor.execute(flexModeTask);
            }
        }
    }//GEN-LAST:event_flexModeComboBoxActionPerformed

    /**
     * Rebuilds the source models for the newly chosen port, then maps its stored mode and protocol
     * onto a source choice. Selecting that choice fires sourceComboBoxActionPerformed, which sets
     * the Ethernet checkbox and, because setPortAndProxySettings left consumeEvents true, writes
     * to the device. A mode that is neither DMX_IN nor DMX_OUT leaves the source as
     * setPortAndProxySettings chose it.
     */
    private void portComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_portComboBoxActionPerformed
        setPortAndProxySettings();
        int port = portComboBox.getSelectedIndex();
        Mode mode = device.getModeForPort(port);
        Protocol protocol = device.getProtocolForPort(port);

        // A flex device not in TRANSMITTER mode takes its input from the radio link.
        if (device.supportsFlex() && !device.getCurrentFlexMode().equals(FlexMode.TRANSMITTER)) {
            sourceComboBox.setSelectedItem(Radio);
        } else if (mode.equals(Mode.DMX_IN)) {
            // An input port selects its own XLR: XLR A for port 0, XLR B for port 1, or plain XLR
            // on units without merge.
            if (device.supportsMerge()) {
                sourceComboBox.setSelectedItem(port == 0 ? XLR_A : XLR_B);
            } else {
                sourceComboBox.setSelectedItem(XLR);
            }
        } else if (mode.equals(Mode.DMX_OUT)) {

            // An output fed by the other port (protocol OtherPort) shows that port's XLR: port 0
            // shows XLR B.
            if (protocol.equals(Protocol.OtherPort)) {
                sourceComboBox.setSelectedItem(port == 0 ? XLR_B : XLR_A);
            } else if (device.supportsMerge() && device.getModeForPort(port == 0 ? 1 : 0).equals(Mode.DMX_IN) && device.getProtocolForPort(port == 0 ? 1 : 0).equals(Protocol.OtherPort)) {
                sourceComboBox.setSelectedItem(port == 0 ? MergeWithB : MergeWithA);
            } else {
                sourceComboBox.setSelectedItem(Ethernet);
            }
        }
    }//GEN-LAST:event_portComboBoxActionPerformed

    /**
     * Syncs the protocol box with the checkbox. Checking it enables the box and selects the port's
     * protocol, or a default when none is set. Unchecking it resets the stored protocol to None
     * (unless it is OtherPort and only while consumeEvents is true), then disables and clears the
     * box. Each selection fires protocolComboBoxActionPerformed, which stores the protocol and
     * lays out the rows.
     */
    private void enableEthernetCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enableEthernetCheckBoxActionPerformed
        int port = portComboBox.getSelectedIndex();
        Protocol protocol = null;


        if (enableEthernetCheckBox.isSelected()) {
            protocolComboBox.setEnabled(true);
            // Default when no network protocol is stored: ArtNet3 if the device supports it,
            // otherwise ArtNet.
            if (device.getProtocolForPort(port).equals(Protocol.None) || device.getProtocolForPort(port).equals(Protocol.OtherPort)) {
                protocol = Protocol.ArtNet;
                if (device.supportsProtocol(Protocol.ArtNet3)) {
                    protocol = Protocol.ArtNet3;
                }
                protocolComboBox.setSelectedItem(protocol);
            } else {
                protocolComboBox.setSelectedItem(device.getProtocolForPort(port));
            }
        } else {

            // An OtherPort link is kept, because it records that this port outputs the other
            // port's input rather than a network protocol.
            if (!device.getProtocolForPort(port).equals(Protocol.OtherPort) && consumeEvents) {
                device.setProtocolForPort(port, Protocol.None);
            }
            protocolComboBox.setEnabled(false);
            // Clearing the selection while the box is disabled sends
            // protocolComboBoxActionPerformed down its disabled branch, which hides every protocol
            // row.
            protocolComboBox.setSelectedIndex(-1);
        }
    }//GEN-LAST:event_enableEthernetCheckBoxActionPerformed

    /**
     * Applies the chosen source to the selected port. Mode and protocol are written only while
     * consumeEvents is true; the Ethernet checkbox is set either way. For XLR A and XLR B, the
     * port's own letter means its XLR input (DMX_IN). The other letter means it outputs the other
     * port's input (DMX_OUT with protocol OtherPort).
     */
    private void sourceComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sourceComboBoxActionPerformed
        int port = portComboBox.getSelectedIndex();
        Protocol protocol = device.getProtocolForPort(port);

        // Radio: the box is locked, and DMX_IN is stored only when a network protocol is already
        // set, which also ticks the checkbox.
        if (sourceComboBox.getSelectedItem().equals(Radio)) {
            sourceComboBox.setEnabled(false);
            enableEthernetCheckBox.setEnabled(true);

            if (!protocol.equals(Protocol.None) && !protocol.equals(Protocol.OtherPort)) {
                device.setModeForPort(port, Mode.DMX_IN);
                enableEthernetCheckBox.setSelected(true);
            } else {
                enableEthernetCheckBox.setSelected(false);
            }


        } else if (sourceComboBox.getSelectedItem().equals(Ethernet)) {


            // Ethernet source: any OtherPort link is cleared to None, the port becomes an output,
            // and the checkbox is forced on and locked.
            if (protocol.equals(Protocol.OtherPort) && consumeEvents) {
                device.setProtocolForPort(portComboBox.getSelectedIndex(), Protocol.None);
            }
            if (consumeEvents) {
                device.setModeForPort(port, Mode.DMX_OUT);
            }
            enableEthernetCheckBox.setEnabled(false);
            enableEthernetCheckBox.setSelected(true);

        } else if (sourceComboBox.getSelectedItem().equals(MergeWithA) || sourceComboBox.getSelectedItem().equals(MergeWithB)) {

            // Merge: this port outputs, and the other port becomes an input with protocol
            // OtherPort. That is exactly the pattern portComboBoxActionPerformed recognises as a
            // merge.
            if (consumeEvents) {
                device.setModeForPort(port, Mode.DMX_OUT);
                device.setModeForPort(port == 0 ? 1 : 0, Mode.DMX_IN);
                device.setProtocolForPort(port == 0 ? 1 : 0, Protocol.OtherPort);
            }
            enableEthernetCheckBox.setEnabled(false);
            enableEthernetCheckBox.setSelected(true);
        } else if (sourceComboBox.getSelectedItem().equals(XLR) || (port == 0 && sourceComboBox.getSelectedItem().equals(XLR_A)) || (port == 1 && sourceComboBox.getSelectedItem().equals(XLR_B))) {
            // Own XLR input: the port becomes DMX_IN and the checkbox is editable.
            if (consumeEvents) {
                device.setModeForPort(port, Mode.DMX_IN);
            }
            enableEthernetCheckBox.setEnabled(true);
            enableEthernetCheckBox.setSelected(false);

            // An input port still marked OtherPort is reset to None, unless the other port is an
            // output; in that case the link stays.
            if (device.getProtocolForPort(port).equals(Protocol.OtherPort) && device.getModeForPort(port).equals(Mode.DMX_IN) && !device.getModeForPort(port == 0 ? 1 : 0).equals(Mode.DMX_OUT)) {
                if (consumeEvents) {
                    device.setProtocolForPort(port, Protocol.None);

                }
            }
            // The checkbox follows the protocol read on entry, before the changes above. Example:
            // an entry protocol of ArtNet leaves it ticked.
            if (protocol.equals(Protocol.None) || protocol.equals(Protocol.OtherPort)) {
                enableEthernetCheckBox.setSelected(false);
            } else {
                enableEthernetCheckBox.setSelected(true);
            }
        } else if ((port == 1 && sourceComboBox.getSelectedItem().equals(XLR_A)) || (port == 0 && sourceComboBox.getSelectedItem().equals(XLR_B))) {

            // The other port's XLR: this port outputs the other port's input, so Ethernet is off
            // and locked.
            if (consumeEvents) {
                device.setModeForPort(port, Mode.DMX_OUT);
                device.setProtocolForPort(port, Protocol.OtherPort);
            }
            enableEthernetCheckBox.setEnabled(false);
            enableEthernetCheckBox.setSelected(false);
        }
        // The null event is never read by that handler; the call aligns the protocol box with the
        // checkbox just set.
        enableEthernetCheckBoxActionPerformed(null);
    }//GEN-LAST:event_sourceComboBoxActionPerformed

    /**
     * Shows the proxy row only on transmitters whose type supports proxy. With its own XLR as
     * source it reads "RDM Proxy:", and with Ethernet plus ArtNet or ArtNet3 it reads "RDM:"; in
     * both cases the port's proxy mode is selected. Otherwise the row is hidden and Disabled is
     * selected, which proxyModeComboBoxActionPerformed stores whenever consumeEvents is true.
     */
    private void showOrHideProxyFields() {
        if (device instanceof JalroVexTransmitter && ((JalroVexTransmitter) device).getType().supportsProxy()) {

            int port = portComboBox.getSelectedIndex();

            if (sourceComboBox.getSelectedItem().equals(XLR) || (port == 0 && sourceComboBox.getSelectedItem().equals(XLR_A)) || (port == 1 && sourceComboBox.getSelectedItem().equals(XLR_B))) {
                proxyPanel.setVisible(true);
                proxyLabel.setText("RDM Proxy:");
                proxyModeComboBox.setEnabled(true);
                proxyModeComboBox.setSelectedItem(((JalroVexTransmitter) device).getProxyMode(port));
            } else if ((port == 1 && sourceComboBox.getSelectedItem().equals(XLR_A)) || (port == 0 && sourceComboBox.getSelectedItem().equals(XLR_B))) {
                proxyPanel.setVisible(false);
                proxyModeComboBox.setEnabled(false);
                proxyModeComboBox.setSelectedItem(ProxyMode.Disabled);
            } else if (sourceComboBox.getSelectedItem().equals(Ethernet)) {
                // The protocol box must hold a selection here, since equals is called on it.
                Protocol protocol = (Protocol) protocolComboBox.getSelectedItem();
                if (protocol.equals(Protocol.ArtNet) || protocol.equals(Protocol.ArtNet3)) {

                    proxyPanel.setVisible(true);

                    proxyLabel.setText("RDM:");
                    proxyModeComboBox.setEnabled(true);
                    proxyModeComboBox.setSelectedItem(((JalroVexTransmitter) device).getProxyMode(port));
                } else {
                    proxyPanel.setVisible(false);
                    proxyModeComboBox.setEnabled(false);
                    proxyModeComboBox.setSelectedItem(ProxyMode.Disabled);
                }
            } else {
                proxyPanel.setVisible(false);
                proxyModeComboBox.setEnabled(false);
                proxyModeComboBox.setSelectedItem(ProxyMode.Disabled);
            }
        } else {
            proxyPanel.setVisible(false);
            proxyModeComboBox.setEnabled(false);
            proxyModeComboBox.setSelectedItem(ProxyMode.Disabled);
        }
    }

    /**
     * An enabled box stores the selected protocol (only while consumeEvents is true) and lays out
     * its rows. A disabled box resets the stored protocol to None unless it is OtherPort, and
     * hides the rows.
     */
    private void protocolComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_protocolComboBoxActionPerformed
        if (protocolComboBox.isEnabled()) {
            Protocol protocol = (Protocol) protocolComboBox.getSelectedItem();

            if (consumeEvents) {
                device.setProtocolForPort(portComboBox.getSelectedIndex(), protocol);
            }
            showOrHideCorrectProtocolFields(protocol);

        } else {
            if (!device.getProtocolForPort(portComboBox.getSelectedIndex()).equals(Protocol.OtherPort)) {
                device.setProtocolForPort(portComboBox.getSelectedIndex(), Protocol.None);
            }
            showOrHideCorrectProtocolFields(null);
        }
    }//GEN-LAST:event_protocolComboBoxActionPerformed

    /**
     * Stores the selected proxy mode for the selected port, but only on proxy-capable transmitters
     * and only while consumeEvents is true.
     */
    private void proxyModeComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_proxyModeComboBoxActionPerformed
        if (consumeEvents && device instanceof JalroVexTransmitter && ((JalroVexTransmitter) device).getType().supportsProxy()) {
            ProxyMode mode = (ProxyMode) proxyModeComboBox.getSelectedItem();
            ((JalroVexTransmitter) device).setPortProxyMode(portComboBox.getSelectedIndex(), mode);
        }
    }//GEN-LAST:event_proxyModeComboBoxActionPerformed

    /**
     * Opens the coexistence HUD for the transmitter and hides this dialog.
     */
    private void coexistenceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_coexistenceButtonActionPerformed
        if (device instanceof JalroVexTransmitter) {
            CoexistenceHud.show((JalroVexTransmitter) device);
            parent.getJDialog().setVisible(false);
        }
    }//GEN-LAST:event_coexistenceButtonActionPerformed

    /**
     * The device's DHCP flag is set first, and the fields' editability is then read back from the
     * device.
     */
    private void dhcpCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dhcpCheckBoxActionPerformed
        device.setDhcpEnabled(dhcpCheckBox.isSelected());
        ipAddressTextField.setEditable(!device.getDhcpEnabled());
        netMaskTextField.setEditable(!device.getDhcpEnabled());
    }//GEN-LAST:event_dhcpCheckBoxActionPerformed

    /**
     * Sends the selected index (0 to 2, as listed in initComponents) to receivers; ignored during
     * population.
     */
    private void displayModeComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_displayModeComboBoxActionPerformed
        if (device instanceof JalroVexReceiver && consumeEvents) {
            ((JalroVexReceiver) device).setDisplayMode(displayModeComboBox.getSelectedIndex());
        }
    }//GEN-LAST:event_displayModeComboBoxActionPerformed

    /**
     * Sends the selected OutputPower's ordinal as the level; populateInfo uses the same index into
     * OutputPower.values() to select it.
     */
    private void outputPowerComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_outputPowerComboBoxActionPerformed
        if (device instanceof JalroVexTransmitter && consumeEvents) {
            ((JalroVexTransmitter) device).setOutputPowerLevel(((JalroVexTransmitter.OutputPower) outputPowerComboBox.getSelectedItem()).ordinal());
        }
    }//GEN-LAST:event_outputPowerComboBoxActionPerformed

    /**
     * Parses the universe field and stores the number minus the display offset. For EtcNet2 the
     * flag is set to 1 first, because that field holds an EDMX start rather than a universe.
     * Example: with an offset of 1, the text "1025" stores 1024. Text that is not a number makes
     * parseLong throw before anything is stored, and the exception is ignored.
     */
    private void setDeviceUniverse() {
        try {
            Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
            long universe = Long.parseLong(universeTextField.getText());
            if (protocol.equals(Protocol.EtcNet2)) {
                device.setUniverseIsChannelForPort(portComboBox.getSelectedIndex(), (short) 1);
            }
            device.setUniverseForPort(portComboBox.getSelectedIndex(), universe - protocol.universeDisplayOffset);
        } catch (Exception e) {
        }
    }

    /**
     * Parses the subnet field as a short and stores it minus the subnet display offset. Example:
     * "3" with offset 1 stores 2. Text that is not a number or does not fit a short stores
     * nothing.
     */
    private void setDeviceSubnet() {
        try {
            Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
            short subnet = Short.parseShort(subnetTextField.getText());

            device.setSubnetForPort(portComboBox.getSelectedIndex(), (short) (subnet - protocol.subnetDisplayOffset));
        } catch (Exception e) {
        }
    }

    /**
     * The priority field means different things per protocol. For ArtNet and ArtNet3 it is Net,
     * stored in the universe-is-channel slot. For KiNet1 and KiNet2 it is the destination IP text.
     * For every other protocol it is a priority, stored minus its display offset.
     */
    private void setDevicePriority() {
        try {
            Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
            if (protocol.equals(Protocol.ArtNet) || protocol.equals(Protocol.ArtNet3)) {
                short priority = Short.parseShort(priorityTextField.getText());
                device.setUniverseIsChannelForPort(portComboBox.getSelectedIndex(), (short) (priority - protocol.priorityDisplayOffset));
            } else if (protocol.equals(Protocol.KiNet1) || protocol.equals(Protocol.KiNet2)) {
                device.setKiNetDestinationIpForPort(portComboBox.getSelectedIndex(), priorityTextField.getText());
            } else {
                short priority = Short.parseShort(priorityTextField.getText());
                device.setPriorityForPort(portComboBox.getSelectedIndex(), (short) (priority - protocol.priorityDisplayOffset));
            }
        } catch (Exception e) {
        }
    }
    /**
     * An empty field is refilled with the protocol's minimum plus offset before storing, so
     * leaving it blank stores the minimum.
     */
    private void universeTextFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_universeTextFieldFocusLost
        if (universeTextField.getText().length() == 0) {
            Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());

            universeTextField.setText("" + (protocol.universeMin + protocol.universeDisplayOffset));
        }
        setDeviceUniverse();
    }//GEN-LAST:event_universeTextFieldFocusLost

    /**
     * EtcNet2 gets no refill, since its vPort field is derived from the EDMX start; the empty text
     * then fails to parse and nothing is stored.
     */
    private void subnetTextFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_subnetTextFieldFocusLost
        if (subnetTextField.getText().length() == 0) {
            Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
            if (!protocol.equals(Protocol.EtcNet2)) {
                subnetTextField.setText("" + (protocol.subnetMin + protocol.subnetDisplayOffset));
            }
        }
        setDeviceSubnet();
    }//GEN-LAST:event_subnetTextFieldFocusLost

    /**
     * KiNet gets no refill, since there the field holds an IP address, which has no numeric
     * minimum.
     */
    private void priorityTextFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_priorityTextFieldFocusLost
        if (priorityTextField.getText().length() == 0) {
            Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
            if (!protocol.equals(Protocol.KiNet1) && !protocol.equals(Protocol.KiNet2)) {
                priorityTextField.setText("" + (protocol.priorityMin + protocol.priorityDisplayOffset));
            }
        }
        setDevicePriority();
    }//GEN-LAST:event_priorityTextFieldFocusLost

    /**
     * No consumeEvents check, so programmatic selections such as the one in
     * showOrHideCorrectProtocolFields are stored too.
     */
    private void sourceIpComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sourceIpComboBoxActionPerformed
        eDmxSource sourceIp = (eDmxSource) sourceIpComboBox.getSelectedItem();
        device.setSourceIpForPort(portComboBox.getSelectedIndex(), sourceIp);
    }//GEN-LAST:event_sourceIpComboBoxActionPerformed

    private void universeTextFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_universeTextFieldKeyTyped
    }//GEN-LAST:event_universeTextFieldKeyTyped

    private void subnetTextFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_subnetTextFieldKeyTyped
    }//GEN-LAST:event_subnetTextFieldKeyTyped

    /**
     * Clamps the typed universe to [min + offset, max + offset], except for EtcNet2. Example with
     * min 0, max 63999 and offset 1: typing 0 becomes 1. For EtcNet2 it updates vPort from the
     * EDMX start instead.
     */
    private void universeTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_universeTextFieldKeyReleased
        Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
        if (universeTextField.getText().length() > 0 && !protocol.equals(Protocol.EtcNet2)) {
            long universe = Long.parseLong(universeTextField.getText());

            if (universe < protocol.universeMin + protocol.universeDisplayOffset) {
                universeTextField.setText("" + (protocol.universeMin + protocol.universeDisplayOffset));
            } else if (universe > protocol.universeMax + protocol.universeDisplayOffset) {
                universeTextField.setText("" + (protocol.universeMax + protocol.universeDisplayOffset));
            }

        }
        if (protocol.equals(Protocol.EtcNet2) && universeTextField.getText().length() > 0) {
            // Example with offset 1: "1025" gives edmx 1024, which is a multiple of 512, so vPort
            // shows 1024 / 512 + 1 = 3. "1000" is not a multiple, so vPort shows 0.
            int edmx = Short.parseShort(universeTextField.getText()) - protocol.universeDisplayOffset;

            if (edmx % 512 == 0) {
                subnetTextField.setText("" + (edmx / 512 + protocol.universeDisplayOffset));
            } else {
                subnetTextField.setText("0");
            }
        }
    }//GEN-LAST:event_universeTextFieldKeyReleased

    /**
     * Clamps the typed subnet to the protocol's display range, except for EtcNet2, where it
     * derives the EDMX start from vPort.
     */
    private void subnetTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_subnetTextFieldKeyReleased
        Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
        if (subnetTextField.getText().length() > 0 && !protocol.equals(Protocol.EtcNet2)) {
            int universe = Integer.parseInt(subnetTextField.getText());

            if (universe < protocol.subnetMin + protocol.subnetDisplayOffset) {
                subnetTextField.setText("" + (protocol.subnetMin + protocol.subnetDisplayOffset));
            } else if (universe > protocol.subnetMax + protocol.subnetDisplayOffset) {
                subnetTextField.setText("" + (protocol.subnetMax + protocol.subnetDisplayOffset));
            }

        }
        if (protocol.equals(Protocol.EtcNet2)
                && subnetTextField.getText().length() > 0) {
            // Inverse of the universe handler. With offset 1, vPort 3 gives (3 - 1) * 512 + 1 =
            // 1025, which maps back to vPort 3. vPort 0 or below leaves the EDMX start unchanged.
            int vPort = Short.parseShort(subnetTextField.getText());
            if (vPort > 0) {
                universeTextField.setText("" + ((vPort - 1) * 512 + protocol.universeDisplayOffset));
            }
        }
    }//GEN-LAST:event_subnetTextFieldKeyReleased

    /**
     * Clamps numeric priorities; KiNet is skipped because its field holds an address.
     */
    private void priorityTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_priorityTextFieldKeyReleased
        Protocol protocol = device.getProtocolForPort(portComboBox.getSelectedIndex());
        if (!protocol.equals(Protocol.KiNet1) && !protocol.equals(Protocol.KiNet2) && priorityTextField.getText().length() > 0) {
            int priority = Integer.parseInt(priorityTextField.getText());
            if (priority < protocol.priorityMin + protocol.priorityDisplayOffset) {
                priorityTextField.setText("" + (protocol.priorityMin + protocol.priorityDisplayOffset));
            } else if (priority > protocol.priorityMax + protocol.priorityDisplayOffset) {
                priorityTextField.setText("" + (protocol.priorityMax + protocol.priorityDisplayOffset));
            }
        }
    }//GEN-LAST:event_priorityTextFieldKeyReleased

    /**
     * validateIpAddress runs first because it resets the colour. The field then also turns red
     * when DeviceController reports another transmitter using the typed address.
     */
    private void ipAddressTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_ipAddressTextFieldKeyReleased
        validateIpAddress();

        if (DeviceController.getInstance().hasTransmitterThisIpAddress(ipAddressTextField.getText(), device)) {
            ipAddressTextField.setForeground(Color.RED);
        }
    }//GEN-LAST:event_ipAddressTextFieldKeyReleased

    /**
     * Accepts a mask only when its int form is a run of 1 bits above a run of 0 bits, with at
     * least one of each. Whatever the result, finally re-checks the IP against the new mask.
     */
    private void netMaskTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_netMaskTextFieldKeyReleased
        try {
            InetAddress subnetAddress = InetAddress.getByName(netMaskTextField.getText());

            int netMask = Utils.byteArrayToInt(subnetAddress.getAddress());
            boolean hasFoundZeroes = false;
            boolean hasFoundOnes = false;

            // Scans from bit 0 upward: a 1 seen before any 0, or a 0 after a 1, fails. Example:
            // 0xFFFFFF00 has eight 0s then twenty-four 1s and passes. 0xFF00FF00 fails at bit 16.
            // All-ones fails at bit 0, and all-zeros fails the check after the loop.
            for (int i = 0; i < 32; ++i) {
                if ((netMask & 0x01) == 1) {
                    hasFoundOnes = true;
                    if (!hasFoundZeroes) {
                        throw new UnknownHostException();
                    }
                } else {
                    hasFoundZeroes = true;
                    if (hasFoundOnes) {
                        throw new UnknownHostException();
                    }
                }
                netMask = netMask >> 1;
            }
            if (hasFoundOnes && hasFoundZeroes) {
                netMaskTextField.setForeground(Color.WHITE);
            } else {
                throw new UnknownHostException();
            }

        } catch (UnknownHostException ex) {
            netMaskTextField.setForeground(Color.RED);
        } finally {
            validateIpAddress();
        }
    }//GEN-LAST:event_netMaskTextFieldKeyReleased

    /**
     * Disabled adds a DeviceController RDM block for this receiver; any other state removes it.
     * The cast assumes a receiver, which holds because the box is enabled only for receivers.
     */
    private void rdmStateComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdmStateComboBoxActionPerformed
        if (rdmStateComboBox.getSelectedItem().equals(JalroVexReceiver.RdmState.Disabled)) {
            DeviceController.getInstance().addReceiverRdmBlock((JalroVexReceiver) device);
        } else {
            DeviceController.getInstance().removeReceiverRdmBlock((JalroVexReceiver) device);
        }
    }//GEN-LAST:event_rdmStateComboBoxActionPerformed

    private void jTable1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
    }//GEN-LAST:event_jTable1MouseClicked

    /**
     * Opens the unlock HUD for this transmitter and hides this dialog.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        new UnlockLicenseHud(((JalroVexTransmitter) device)).getJDialog().setVisible(true);
        parent.getJDialog().setVisible(false);
    }//GEN-LAST:event_jButton1ActionPerformed
    ArrayList<License> installedLicenses = new ArrayList<License>();

    /**
     * Lets the user pick a license file and installs each whitespace-separated code in it through
     * installLicense, in order. It stops at the first code that fails; installLicense has already
     * shown the reason. If at least one code succeeded, it reports how many and refills the
     * license table.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed

        JFileChooser fc = new JFileChooser();
        FileFilter f = new FileFilter() {

            // Directories are always accepted so the user can browse; files need the lrl
            // extension, in any letter case.
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                }

                String extension = getExtension(pathname);

                if (extension != null && extension.equalsIgnoreCase("lrl")) {
                    return true;
                } else {
                    return false;
                }
            }

            // Returns the lower-cased text after the last dot, or null when there is no dot, the
            // dot is the first character, or it is the last. Example: "keys.LRL" gives "lrl";
            // ".lrl" gives null.
            private String getExtension(File f) {
                String ext = null;
                String s = f.getName();
                int i = s.lastIndexOf('.');

                if (i > 0 && i < s.length() - 1) {
                    ext = s.substring(i + 1).toLowerCase();
                }
                return ext;
            }

            public String getDescription() {
                return "Device License files";
            }
        };
        fc.addChoosableFileFilter(f);

        int i = 0;
        boolean showSuccessMessage = false;
        int returnValue = fc.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();

            try {
                Scanner sc = new Scanner(file);
                while (sc.hasNext()) {
                    String code = sc.next();
                    // i counts only successful codes. Example: a file with codes A, B, C where B
                    // fails installs A, shows B's failure, and reports 1 license.
                    if (!installLicense(code)) {
                        break;
                    }
                    showSuccessMessage = true;
                    ++i;
                }
            } catch (FileNotFoundException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            }
            if (showSuccessMessage) {
                new ConfirmationBox("Success", "Successfully installed " + (i) + " licenses.", false, null);
                populateTable(true);
            }
        }

    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Same commit as deviceLabelTextFieldIconMouseClicked, triggered by Enter in the field.
     */
    private void deviceLabelTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deviceLabelTextFieldActionPerformed
        if (!deviceLabelTextField.getText().equals(deviceLabel.getText())) {
            device.updateDeviceLabel(deviceLabelTextField.getText());
        }

        parent.getJDialog().setTitle(deviceLabelTextField.getText());
        deviceLabel.setText(deviceLabelTextField.getText());
        deviceLabel.setVisible(true);
        deviceLabelTextField.setVisible(false);
        deviceLabelTextFieldIcon.setVisible(false);
    }//GEN-LAST:event_deviceLabelTextFieldActionPerformed

    /**
     * Checked stores 1 and unchecked stores 0 in the port's universe-is-channel slot, which
     * showOrHideCorrectProtocolFields reads as non-zero meaning checked.
     */
    private void sixteenBitCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sixteenBitCheckBoxActionPerformed
        device.setUniverseIsChannelForPort(portComboBox.getSelectedIndex(), (short) (sixteenBitCheckBox.isSelected() ? 1 : 0));
    }//GEN-LAST:event_sixteenBitCheckBoxActionPerformed

    /**
     * Asks the device whether an update exists; null means none. Transmitters, and receivers that
     * support OTA upgrade, get a confirm dialog that hides this HUD and opens the firmware update
     * HUD. Other receivers get an informational message only.
     */
    private void softwareVersionLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_softwareVersionLabelMouseClicked
        final String newVersion = device.checkForUpdate();
        if (newVersion != null) {
            if (device instanceof JalroVexTransmitter) {
                new ConfirmationBox("Update exists", "An update exists for your product. Do you wish to perform an upgrade?", true, new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                            parent.getJDialog().setVisible(false);
                            new FirmwareUpdateHud(device, newVersion);
                        }
                    }
                });
            } else {
                if (((JalroVexReceiver) device).supportsOtaUpgrade()) {
                    new ConfirmationBox("Update exists", "An update exists for your product. Do you wish to perform an upgrade?", true, new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                                parent.getJDialog().setVisible(false);
                                new FirmwareUpdateHud(device, newVersion);
                            }
                        }
                    });
                } else {
                    new ConfirmationBox("Update exists", "An update exists for your product. "
                            + "Contact your distributor or refer to www.vendor.example for instructions "
                            + "on how to upgrade.", false, null);
                }
            }

        } else {
            new ConfirmationBox("No update", "Your product has the latest firmware.", false, null);
        }
    }//GEN-LAST:event_softwareVersionLabelMouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton applyButton;
    /**
     * Widget fields assigned by initComponents; the constructor must call it before any other
     * method touches them.
     */
    private javax.swing.JLabel bootloaderVersionLabel;
    private javax.swing.JButton coexistenceButton;
    private javax.swing.JLabel deviceHoursLabel;
    private javax.swing.JLabel deviceInfoLabel;
    private javax.swing.JLabel deviceLabel;
    private javax.swing.JTextField deviceLabelTextField;
    private javax.swing.JLabel deviceLabelTextFieldIcon;
    private javax.swing.JLabel deviceModelLabel;
    private javax.swing.JCheckBox dhcpCheckBox;
    private javax.swing.JComboBox displayModeComboBox;
    private javax.swing.JCheckBox enableEthernetCheckBox;
    private javax.swing.JComboBox flexModeComboBox;
    private javax.swing.JButton identifyDeviceButton;
    private javax.swing.JTextField ipAddressTextField;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JLabel licenseLabel;
    private javax.swing.JLabel manufacturerLabel;
    private javax.swing.JTextField netMaskTextField;
    private javax.swing.JLabel networkLabel;
    private javax.swing.JComboBox outputPowerComboBox;
    /**
     * Its selected index is the port number passed to every per-port device call.
     */
    private javax.swing.JComboBox portComboBox;
    private javax.swing.JLabel portLabel;
    private javax.swing.JLabel powerCyclesLabel;
    private javax.swing.JPanel priorityPanel;
    /**
     * Holds a priority, ArtNet3's Net, or a KiNet destination IP, depending on the protocol;
     * subnetPriority is its label.
     */
    private javax.swing.JTextField priorityTextField;
    private javax.swing.JComboBox protocolComboBox;
    private javax.swing.JLabel protocolSettingsLabel;
    private javax.swing.JLabel proxyLabel;
    private javax.swing.JComboBox proxyModeComboBox;
    private javax.swing.JPanel proxyPanel;
    private javax.swing.JComboBox rdmStateComboBox;
    private javax.swing.JCheckBox sixteenBitCheckBox;
    private javax.swing.JPanel sixteenBitCheckBoxPanel;
    private javax.swing.JLabel softwareVersionLabel;
    /**
     * Items are the class's String constants; handlers cast or compare them as strings.
     */
    private javax.swing.JComboBox sourceComboBox;
    private javax.swing.JComboBox sourceIpComboBox;
    private javax.swing.JLabel sourceIpLabel;
    private javax.swing.JPanel sourcePanel;
    private javax.swing.JLabel subnetLabel;
    private javax.swing.JPanel subnetPanel;
    private javax.swing.JLabel subnetPriority;
    private javax.swing.JTextField subnetTextField;
    private javax.swing.JLabel unityLabel;
    private javax.swing.JLabel unitySupportLabel;
    private javax.swing.JLabel universeLabel;
    private javax.swing.JLabel universeLabel1;
    private javax.swing.JPanel universePanel;
    private javax.swing.JTextField universeTextField;
    // End of variables declaration//GEN-END:variables

    enum LicenseInstallationResponse {

        /**
         * Codes match the first byte of installLicense's three-byte reply. Success (0) never
         * reaches the lookup, because installLicense returns true on it first.
         */
        Success(0, "Successfully installed license."),
        AlreadyInstalled(1, "License already installed."),
        WrongLicenseForUnit(2, "License incompatible for this unit."),
        WrongUnitForLicense(3, "License is invalid for this unit."),
        EverythingWrong(4, "Invalid license file.");
        private int value;
        private String message;

        private LicenseInstallationResponse(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /**
         * This looks up by the code value, not by declaration position, although the two coincide
         * for these constants (Success is 0, EverythingWrong is 4). An unknown code returns
         * EverythingWrong.
         */
        public static LicenseInstallationResponse ordinal(int code) {
            for (LicenseInstallationResponse r : LicenseInstallationResponse.values()) {
                if (r.value == code) {
                    return r;

                }
            }
            return EverythingWrong;
        }
    };

    /**
     * Sends one code to the transmitter. Only a three-byte reply whose first byte is 0 counts as
     * success. Any other first byte shows a Failed box with the mapped message; for example, {2,
     * x, x} shows "License incompatible for this unit." Negative or unknown bytes map to
     * EverythingWrong. Replies of any other length fail with no message.
     */
    private boolean installLicense(String licenseCode) {
        byte[] response = ((JalroVexTransmitter) device).installLicense(licenseCode);
        if (response.length == 3) {
            switch (response[0]) {
                case 0:
                    return true;
                default:
                    LicenseInstallationResponse r = LicenseInstallationResponse.ordinal(response[0]);
                    new ConfirmationBox("Failed", r.getMessage(), false, null);
                    break;
            }

        }
        return false;
    }

    /**
     * Rebuilds the source, protocol and proxy models for the selected port with consumeEvents
     * false. For Ethernet devices whose port mode is Disabled, it picks a default source and turns
     * Ethernet off. It ends by refreshing the proxy row and setting consumeEvents to true, so
     * callers that cleared it themselves find it true afterwards.
     */
    private void setPortAndProxySettings() {
        consumeEvents = false;
        int port = portComboBox.getSelectedIndex();

        if ((device instanceof JalroVexTransmitter && ((device.supportsFlex() && device.getCurrentFlexMode().equals(FlexMode.TRANSMITTER)) || !device.supportsFlex()))) {
            if (((JalroVexTransmitter) device).supportsMerge() && ((JalroVexTransmitter) device).getType().getNumberOfPorts() == 2) {
                // The merge entry names the other port: port 0 merges with B, port 1 with A.
                if (port == 0) {
                    sourceComboBox.setModel(new DefaultComboBoxModel(new String[]{XLR_A, XLR_B, Ethernet, MergeWithB}));
                } else {
                    sourceComboBox.setModel(new DefaultComboBoxModel(new String[]{XLR_A, XLR_B, Ethernet, MergeWithA}));
                }
            } else {
                sourceComboBox.setModel(new DefaultComboBoxModel(new String[]{XLR, Ethernet}));
            }
        } else {
            sourceComboBox.setModel(new DefaultComboBoxModel(new String[]{Radio}));
        }

        // A DefaultComboBoxModel built from an array selects its first item, so the protocol box
        // shows the first supported protocol until something selects another.
        protocolComboBox.setModel(new DefaultComboBoxModel(device.getSupportedProtocols()));
        proxyModeComboBox.setModel(new DefaultComboBoxModel(JalroVexTransmitter.ProxyMode.values()));
        if (device.supportsEthernet()) {

            protocolComboBox.setModel(new DefaultComboBoxModel(device.getSupportedProtocols()));
            proxyModeComboBox.setModel(new DefaultComboBoxModel(JalroVexTransmitter.ProxyMode.values()));


            // Disabled port: Radio is chosen for flex devices not in TRANSMITTER mode, otherwise
            // XLR. The Ethernet checkbox is cleared and the protocol box disabled.
            Mode mode = device.getModeForPort(port);
            if (mode.equals(Mode.Disabled)) {
                if (device.supportsFlex()) {
                    if (!device.getCurrentFlexMode().equals(FlexMode.TRANSMITTER)) {
                        sourceComboBox.setSelectedItem(Radio);
                    } else {
                        sourceComboBox.setSelectedItem(XLR);
                    }
                } else {
                    sourceComboBox.setSelectedItem(XLR);
                }
                enableEthernetCheckBox.setSelected(false);
                protocolComboBox.setEnabled(false);
            }
        }
        showOrHideProxyFields();
        consumeEvents = true;
    }

    /**
     * Compares the device's current modes, protocols and proxy modes with the snapshot from
     * saveCurrentSettings, and returns true on the first difference. Port 1 is checked only on
     * two-port transmitters, and proxy modes only on transmitters, mirroring what the snapshot
     * fills. saveCurrentSettings must run first, or equals is called on a null slot.
     */
    private boolean hasSettingsChanged() {
        if (!lastKnownPortModes[0].equals(device.getModeForPort(0))) {
            return true;
        }
        if (!lastKnownPortProtocols[0].equals(device.getProtocolForPort(0))) {
            return true;
        }
        if (device instanceof JalroVexTransmitter && ((JalroVexTransmitter) device).getType().getNumberOfPorts() == 2) {
            if (!lastKnownPortModes[1].equals(device.getModeForPort(1))) {
                return true;
            }
            if (!lastKnownPortProtocols[1].equals(device.getProtocolForPort(1)) && ((JalroVexTransmitter) device).getType().getNumberOfPorts() == 2) {
                return true;
            }
        }
        if (device instanceof JalroVexTransmitter) {
            if (!lastKnownPortProxyModes[0].equals(((JalroVexTransmitter) device).getProxyMode(0))) {
                return true;
            }
            if (((JalroVexTransmitter) device).getType().getNumberOfPorts() == 2 && !lastKnownPortProxyModes[1].equals(((JalroVexTransmitter) device).getProxyMode(1))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Snapshot arrays indexed by port number, filled by saveCurrentSettings.
     */
    private Mode lastKnownPortModes[] = new Mode[2];
    private Protocol lastKnownPortProtocols[] = new Protocol[2];
    private ProxyMode lastKnownPortProxyModes[] = new ProxyMode[2];

    /**
     * Records port 0's mode and protocol for every device. It also records proxy modes for
     * transmitters, and all of port 1 for two-port transmitters. Slots for other devices stay
     * null.
     */
    private void saveCurrentSettings() {
        lastKnownPortModes[0] = device.getModeForPort(0);
        lastKnownPortProtocols[0] = device.getProtocolForPort(0);
        if (device instanceof JalroVexTransmitter) {
            lastKnownPortProxyModes[0] = ((JalroVexTransmitter) device).getProxyMode(0);
            if (((JalroVexTransmitter) device).getType().getNumberOfPorts() == 2) {
                lastKnownPortModes[1] = device.getModeForPort(1);
                lastKnownPortProtocols[1] = device.getProtocolForPort(1);
                lastKnownPortProxyModes[1] = ((JalroVexTransmitter) device).getProxyMode(1);
            }
        }
    }

    /**
     * Pushes the panel's edits to the device and waits for it to return. Field values go in first,
     * then protocol and proxy settings are saved, then IP settings. The device is marked offline
     * and the task waits until it is back. Settings are then read again and the snapshot retaken.
     * Any exception is logged at Debug level and ends the sequence where it occurred.
     */
    private class SaveSettingsTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {
            try {

                // Field values are copied into the device before saving, because focus-lost
                // handlers may not have run for the field last edited.
                setDeviceUniverse();
                setDeviceSubnet();
                setDevicePriority();
                // On transmitters, each save is followed by a 500 ms pause before the next
                // request.
                device.saveProtocolSettings();
                if (device instanceof JalroVexTransmitter) {
                    Thread.sleep(500);

                    if (((JalroVexTransmitter) device).getType().supportsProxy()) {
                        ((JalroVexTransmitter) device).saveProxySettings();
                        Thread.sleep(500);
                    }
                }
                // Text that does not parse as an address makes getByName throw here; the IP save
                // and the wait that follows are then skipped.
                device.setIpSettings(
                        InetAddress.getByName(ipAddressTextField.getText()),
                        InetAddress.getByName(netMaskTextField.getText()),
                        dhcpCheckBox.isSelected());

                device.saveIpSettings();
                // The task waits 2.5 seconds after saving the IP settings, then marks the device
                // offline and starts the timer for the wait below.
                Thread.sleep(2500);
                device.setOffline();
                long timeAtReboot = System.currentTimeMillis();


                if (device instanceof JalroVexTransmitter) {

                    // Polls every 10 ms for up to 10,000 ms. Example: a transmitter back after 3.2
                    // s ends the loop then; one that never returns ends it after 10 s.
                    while (!((JalroVexTransmitter) device).isOnline() && System.currentTimeMillis() - timeAtReboot < 10000) {
                        Thread.sleep(10);
                    }
                    // A transmitter still unreachable after the wait is removed from
                    // DeviceController, and this dialog is hidden.
                    if (!((JalroVexTransmitter) device).isReachable()) {
                        DeviceController.getInstance().removeTransmitter((JalroVexTransmitter) device);
                        parent.getJDialog().setVisible(false);
                    }
                } else {

                    // Receivers are not polled; after 2 seconds they are simply marked online.
                    Thread.sleep(2000);
                    device.setOnline();
                }

                // Reads the protocol settings again and retakes the snapshot, so later comparisons
                // start from what the device reports after the save.
                device.getProtocolSettings();
                saveCurrentSettings();
            } catch (Exception ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            }
            return null;
        }
    }
}

/*
 * Fills a transparent Swing panel with a short summary of one device: maker and model on top, two
 * caption/value rows, a coloured status line and a bottom label. Each constructor first calls
 * initComponents, which creates the labels, styles them from the application's resource map and
 * lays them out, then overwrites the label text with device data. The ArtNetDevice constructor
 * reuses the two rows for IP address and port count. The RdmDevice constructor keeps the captions
 * loaded from resources and shows DMX start address and footprint.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.commons.lang.WordUtils;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class BasicDeviceInfoHudPanel extends JPanel {

    /**
     * Creates new form BasicDeviceInfoHudPanel
     */
    public BasicDeviceInfoHudPanel(ArtNetDevice device) {
        // Must come first: the label fields stay null until initComponents assigns them, so any
        // setText before this call would throw a NullPointerException.
        initComponents();
        
        //Populate Label Information (and Label Formatting)
        manufacturerLabel.setText(device.getManufacturerName().trim());
        deviceModelLabel.setText(device.getLongName().trim());
        jLabel3.setText("IP Address:");
        // The row built for the start address shows the node's IP address here, in the textual
        // form that getHostAddress returns.
        startAddressLabel.setText(device.getIpAddress().getHostAddress());
        jLabel5.setText("No. Ports:");
        // Appending an empty string turns the int port count into text, which the next check
        // compares as a string.
        footprintLabel.setText(device.getTotalNumberOfPorts() + "");
        // A node reporting 0 ports shows "N/A" in place of its IP address, because the check reads
        // the footprint label's text, "0".
        if (footprintLabel.getText().equals("0")) {
            startAddressLabel.setText("N/A");
        }
        
        //Set Status Label Text and Color
        if (device.isOnline()) {
            // The failed report is tested before the blocked-port check, so a node with both a
            // failed report and no unblocked ports shows the report text, not "Blocked".
            if (device.getLastNodeReportCode().isFailure()) {
                statusLabel.setForeground(Color.ORANGE);
                // WordUtils.wrap breaks the text at spaces into lines of about 15 characters
                // joined by "<br />", and the html wrapper lets the JLabel render those breaks.
                // With false as the last argument, words longer than 15 characters are not split.
                // Example: "Power supply low" becomes "Power supply<br />low", because adding "
                // low" to the 12-character "Power supply" would make 16.
                statusLabel.setText("<html><body>" + WordUtils.wrap(device.getLastNodeReportText(), 15, "<br />", false) + "</body></html>");
            }
            else if (!device.hasUnblockedPorts()) {
                statusLabel.setForeground(Color.ORANGE);
                statusLabel.setText("Blocked");
            }
            else {
                statusLabel.setForeground(Color.GREEN);
                statusLabel.setText("Online");
            }
            
        } else {
            // An offline node shows red "Offline" whatever its report code or port state, because
            // that code is only checked in the online branch.
            statusLabel.setForeground(Color.RED);
            statusLabel.setText("Offline");
        }
    }
    
    /**
     * Unlike the ArtNetDevice constructor, this one does not set the row captions, so they keep
     * the text loaded from the resource map.
     */
    public BasicDeviceInfoHudPanel(RdmDevice device) {
        initComponents();
        
        //Populate Label Information (and Label Formatting)
        manufacturerLabel.setText(device.getManufacturerLabel());
        deviceModelLabel.setText(device.getDeviceModelDescription());
        int startAddress = device.getDmxStartAddress();
        startAddressLabel.setText(startAddress + ""); 
        footprintLabel.setText(device.getDmxFootprint() + "");
        // A footprint of 0 hides the start address. For example, a device reporting start address
        // 1 and footprint 0 shows "N/A" and "0".
        if (footprintLabel.getText().equals("0")) {
           startAddressLabel.setText("N/A");
        }
        
        //Set Status Label Text and Color
        if (device.isOnline()) {
            // Warnings are wrapped the same way as the ArtNetDevice report text: about 15
            // characters per line, with html line breaks.
            if (device.hasWarnings()) {
                statusLabel.setForeground(Color.ORANGE);
                statusLabel.setText("<html><body>" + WordUtils.wrap(device.getWarningText(), 15, "<br />", false) + "</body></html>");
            } else {
                statusLabel.setForeground(Color.GREEN);
                statusLabel.setText("Online");
            }
        } else {
            statusLabel.setForeground(Color.RED);
            statusLabel.setText("Offline");
        }
    }
    

    /**
     * Sets defaults only: every label's text is loaded here and then replaced by a constructor.
     * setOpaque(false) lets the parent window's background show through the panel.
     */
    private void initComponents() {

        manufacturerLabel = new JLabel();
        deviceModelLabel = new JLabel();
        jLabel3 = new JLabel();
        startAddressLabel = new JLabel();
        jLabel5 = new JLabel();
        footprintLabel = new JLabel();
        jLabel7 = new JLabel();
        statusLabel = new JLabel();
        jLabel1 = new JLabel();

        setName("Form"); // NOI18N
        setOpaque(false);

        // The resource map is looked up for this class, and each value's key is the label's name
        // plus a property. Every label except statusLabel and jLabel1 takes its foreground from
        // the key "jLabel7.foreground".
        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(BasicDeviceInfoHudPanel.class);
        manufacturerLabel.setFont(resourceMap.getFont("manufacturerLabel.font")); // NOI18N
        manufacturerLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        // The two header lines and jLabel1 are centred. The caption/value labels keep the default
        // alignment.
        manufacturerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        manufacturerLabel.setText(resourceMap.getString("manufacturerLabel.text")); // NOI18N
        manufacturerLabel.setName("manufacturerLabel"); // NOI18N

        deviceModelLabel.setFont(resourceMap.getFont("deviceModelLabel.font")); // NOI18N
        deviceModelLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        deviceModelLabel.setHorizontalAlignment(SwingConstants.CENTER);
        deviceModelLabel.setText(resourceMap.getString("deviceModelLabel.text")); // NOI18N
        deviceModelLabel.setName("deviceModelLabel"); // NOI18N

        jLabel3.setFont(resourceMap.getFont("jLabel3.font")); // NOI18N
        jLabel3.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        startAddressLabel.setFont(resourceMap.getFont("startAddressLabel.font")); // NOI18N
        startAddressLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        startAddressLabel.setText(resourceMap.getString("startAddressLabel.text")); // NOI18N
        startAddressLabel.setName("startAddressLabel"); // NOI18N

        jLabel5.setFont(resourceMap.getFont("jLabel5.font")); // NOI18N
        jLabel5.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N

        footprintLabel.setFont(resourceMap.getFont("footprintLabel.font")); // NOI18N
        footprintLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        footprintLabel.setText(resourceMap.getString("footprintLabel.text")); // NOI18N
        footprintLabel.setName("footprintLabel"); // NOI18N

        jLabel7.setFont(resourceMap.getFont("jLabel7.font")); // NOI18N
        jLabel7.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N

        statusLabel.setFont(resourceMap.getFont("statusLabel.font")); // NOI18N
        statusLabel.setForeground(resourceMap.getColor("statusLabel.foreground")); // NOI18N
        statusLabel.setText(resourceMap.getString("statusLabel.text")); // NOI18N
        statusLabel.setName("statusLabel"); // NOI18N

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); // NOI18N
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Across the panel, jLabel1 and the two header labels are 179 wide, and the header labels
        // are fixed at that width. Each value label sits after its caption and can stretch to fill
        // the remaining width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
                    .addComponent(manufacturerLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deviceModelLabel, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(startAddressLabel, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jLabel7))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                            .addComponent(footprintLabel, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Down the panel, rows stack top to bottom, and each caption/value pair shares a baseline.
        // The gap before jLabel1 is at least 22 and can grow, which pushes jLabel1 to the bottom
        // edge when the panel is taller than needed.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(manufacturerLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deviceModelLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(startAddressLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(footprintLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(statusLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addContainerGap())
        );
    }

    /**
     * Assigned only in initComponents. Afterwards only the constructors change their text and the
     * status colour.
     */
    private JLabel deviceModelLabel;
    private JLabel footprintLabel;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel manufacturerLabel;
    private JLabel startAddressLabel;
    private JLabel statusLabel;
}

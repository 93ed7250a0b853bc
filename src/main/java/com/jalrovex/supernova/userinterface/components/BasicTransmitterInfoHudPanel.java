/*
 * Fills a transparent HUD panel with a short summary of one radio device. The constructor calls
 * initComponents to build nine labels from this class's resource map, then replaces their text
 * with device data. A receiver shows its port letter and signal strength; any other device is cast
 * to a transmitter and shows its IP address and receiver count in the same two rows. The status
 * row is set last, as green "Online" or red "Offline".
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Uses the same left/right label pairs as the receiver panel, but has only the universe, signal
 * and status rows plus the header and bottom labels.
 */
public class BasicTransmitterInfoHudPanel extends javax.swing.JPanel {
    private javax.swing.JLabel deviceModelLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel manufacturerLabel;
    private javax.swing.JLabel rssiLabel;
    private javax.swing.JLabel rssiLeftLabel;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel universeLabel;
    private javax.swing.JLabel universeLeftLabel;

    /**
     * The device is read once, during construction, and the labels are not updated afterwards.
     */
    public BasicTransmitterInfoHudPanel(RadioDevice device) {
        // Creates the labels; every setText call below depends on it.
        initComponents();
        // Update device info
        manufacturerLabel.setText(device.getManufacturerLabel());
        deviceModelLabel.setText(device.getDeviceModelLabel());
        // If the device is a receiver
        if (device instanceof JalroVexReceiver) {
            // Update universe info
            int universe = ((JalroVexReceiver)device).getUniverse();
            // Starts as "A": universe 1 gives A, universe 2 gives B, and any other value, such as
            // 0 or 3, keeps A.
            String port = "A";
            switch(universe) {
                case 1:
                    port = "A";
                    break;
                case 2:
                    port = "B";
                    break;
            }
            universeLabel.setText(port);
            // Update signal strenght info
            rssiLabel.setText(String.valueOf(((JalroVexReceiver)device).getSignalStrength()) + "%");
            // Look up the corresponding Transmitter
            DeviceController.getInstance().getTransmitterForReceiver((JalroVexReceiver) device);
        } else {
            // Any device that is not a JalroVexReceiver is cast to JalroVexTransmitter, so
            // another RadioDevice type fails here. The two rows are relabelled to show the IP
            // address and the number of receivers.
            universeLeftLabel.setText("IP Address:");
            // The universe row is reused to show the transmitter's IP address, as getIp returns
            // it.
            universeLabel.setText(((JalroVexTransmitter)device).getIp());
            rssiLeftLabel.setText("No. Receivers:");
            // The count is the size of the receiver collection the controller returns for this
            // device, so an empty result shows 0.
            rssiLabel.setText(String.valueOf(DeviceController.getInstance().getReceiversForTransmitter(device).size()));
        }
        // Update Status info
        if (device.isOnline()) {
            // There is no warning handling in this panel: an online device always shows a green
            // "Online", whatever the receiver's state.
            statusLabel.setForeground(Color.GREEN);
            statusLabel.setText("Online");
        } else {
            // An offline device always shows a red "Offline".
            statusLabel.setForeground(Color.RED);
            statusLabel.setText("Offline");
        }
    }

    public BasicTransmitterInfoHudPanel(ArtNetDevice device) {
    }

    /**
     * Creates the nine labels and takes each font, colour and starting text from the resource map
     * for this class, then arranges them with GroupLayout. The header and row labels take their
     * foreground from the jLabel7.foreground key.
     */
    private void initComponents() {

        manufacturerLabel = new javax.swing.JLabel();
        deviceModelLabel = new javax.swing.JLabel();
        universeLeftLabel = new javax.swing.JLabel();
        universeLabel = new javax.swing.JLabel();
        rssiLeftLabel = new javax.swing.JLabel();
        rssiLabel = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        statusLabel = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        // Non-opaque, so the panel paints no background and the containing window shows through.
        setOpaque(false);

        // Resources are looked up for this class, so its keys resolve against this panel's
        // resource bundle rather than the receiver panel's.
        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(BasicTransmitterInfoHudPanel.class);
        manufacturerLabel.setFont(resourceMap.getFont("manufacturerLabel.font")); // NOI18N
        manufacturerLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        manufacturerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        manufacturerLabel.setText(resourceMap.getString("manufacturerLabel.text")); // NOI18N
        manufacturerLabel.setName("manufacturerLabel"); // NOI18N

        deviceModelLabel.setFont(resourceMap.getFont("deviceModelLabel.font")); // NOI18N
        deviceModelLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        deviceModelLabel.setHorizontalAlignment(SwingConstants.CENTER);
        deviceModelLabel.setText(resourceMap.getString("deviceModelLabel.text")); // NOI18N
        deviceModelLabel.setName("deviceModelLabel"); // NOI18N

        universeLeftLabel.setFont(resourceMap.getFont("universeLeftLabel.font")); // NOI18N
        universeLeftLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        universeLeftLabel.setText(resourceMap.getString("universeLeftLabel.text")); // NOI18N
        universeLeftLabel.setName("universeLeftLabel"); // NOI18N

        universeLabel.setFont(resourceMap.getFont("universeLabel.font")); // NOI18N
        universeLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        universeLabel.setText(resourceMap.getString("universeLabel.text")); // NOI18N
        universeLabel.setName("universeLabel"); // NOI18N

        rssiLeftLabel.setFont(resourceMap.getFont("rssiLeftLabel.font")); // NOI18N
        rssiLeftLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        rssiLeftLabel.setText(resourceMap.getString("rssiLeftLabel.text")); // NOI18N
        rssiLeftLabel.setName("rssiLeftLabel"); // NOI18N

        rssiLabel.setFont(resourceMap.getFont("rssiLabel.font")); // NOI18N
        rssiLabel.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        rssiLabel.setText(resourceMap.getString("rssiLabel.text")); // NOI18N
        rssiLabel.setName("rssiLabel"); // NOI18N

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
        this.setLayout(layout);
        // Across: a fixed 10-pixel left margin, then row names at their natural width, a fixed
        // 20-pixel gap, and values (default width 92) that stretch. The header labels and jLabel1
        // each sit in their own sequential group, ending in a 21-pixel container gap or a fixed
        // 12-pixel gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(universeLeftLabel)
                            .addComponent(rssiLeftLabel)
                            .addComponent(jLabel7))
                        .addGap(20, 20, 20)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(universeLabel, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                            .addComponent(rssiLabel, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                            .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE))
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(deviceModelLabel, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                        .addContainerGap(21, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(manufacturerLabel, GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE)
                        .addGap(12, 12, 12))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                        .addContainerGap(21, Short.MAX_VALUE))))
        );
        // Down: manufacturer, model, then three baseline-aligned rows (universe, signal and
        // status). A stretchable gap, preferred 52 pixels, follows them and pushes jLabel1 toward
        // the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(manufacturerLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deviceModelLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(universeLeftLabel)
                    .addComponent(universeLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rssiLeftLabel)
                    .addComponent(rssiLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(statusLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 52, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addContainerGap())
        );
    }
}

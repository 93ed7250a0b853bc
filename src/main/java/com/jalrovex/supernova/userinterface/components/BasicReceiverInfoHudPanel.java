/*
 * Fills a transparent HUD panel with the details of one radio device. The constructor first calls
 * initComponents to build the labels and layout, then replaces their resource-map text with values
 * read from the device. A receiver shows its port letter and signal strength and, when its
 * transmitter supports DMX injection, the source, refresh rate and channel count for the matching
 * transmitter port; without injection those rows are hidden. Any other device hides the
 * refresh-rate and channel rows and reuses two rows for an IP address and a receiver count. A
 * final online check colours the status label, and a local flag keeps it from replacing a receiver
 * warning.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.ManagementProtocol;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.commons.lang.WordUtils;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Labels come in left/right pairs that GroupLayout places as a two-column grid: the left label
 * names a row and the right label holds its value, with jLabel7 sitting beside statusLabel.
 */
public class BasicReceiverInfoHudPanel extends javax.swing.JPanel {
    private javax.swing.JLabel channelsLabelLeft;
    private javax.swing.JLabel channelsLabelRight;
    private javax.swing.JLabel deviceModelLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel manufacturerLabel;
    private javax.swing.JLabel refreshRateLabelLeft;
    private javax.swing.JLabel refreshRateLabelRight;
    private javax.swing.JLabel rssiLabel;
    private javax.swing.JLabel rssiLeftLabel;
    private javax.swing.JLabel sourceLabelLeft;
    private javax.swing.JLabel sourceLabelRight;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel universeLabel;
    private javax.swing.JLabel universeLeftLabel;

    /**
     * All values are read once, during construction; nothing in this class updates the labels
     * afterwards, so the panel shows the device as it was when the panel was built.
     */
    public BasicReceiverInfoHudPanel(RadioDevice device, HudWindow parent) {
        // Must run before any setText call below, because it creates every label field and they
        // are null until then.
        initComponents();
        // Set only when a receiver's warning text is written to statusLabel, so the final status
        // block leaves that text and its orange colour in place.
        boolean warningShown = false;
        // Update device info
        manufacturerLabel.setText(device.getManufacturerLabel());
        deviceModelLabel.setText(device.getDeviceModelLabel());
        // If the device is a receiver
        if (device instanceof JalroVexReceiver) {
            // Update universe info
            int universe = ((JalroVexReceiver)device).getUniverse();
            // Starts as "A": universe 1 gives A, universe 2 gives B, and any other value, such as
            // 0 or 3, matches no case and keeps A.
            String port = "A";
            switch (universe) {
                case 1:
                    port = "A";
                    break;
                case 2:
                    port = "B";
                    break;
            }
            universeLabel.setText(port);
            // Update signal strenght info
            rssiLabel.setText(String.valueOf(((JalroVexReceiver)device).getLastKnownSignalStrength()) + "%");
            // Fetch the corresponding Transmitter and its current mode
            JalroVexTransmitter tx = DeviceController.getInstance().getTransmitterForReceiver((JalroVexReceiver) device);
            // tx is used without a null check, so the controller must return a transmitter for
            // this receiver. When DMX injection is not supported, the else branch hides the
            // source, refresh-rate and channel rows instead of filling them.
            if (tx.isDmxInjectionSupported()) {
                // The transmitter's port getters are called with universe - 1, so receiver
                // universe 1 reads port 0 and universe 2 reads port 1.
                ManagementProtocol.Mode mode = tx.getModeForPort(universe - 1);
                ManagementProtocol.Protocol pr = tx.getProtocolForPort(universe - 1);
                // Apply the protocol's display offset to the universe number
                long uni = tx.getUniverseForPort(universe - 1) + pr.universeDisplayOffset;
                int snet = tx.getSubnetForPort(universe - 1);
                // Only a DMX_OUT port shows a network protocol as its source; any other mode is
                // reported as XLR.
                if (mode.equals(ManagementProtocol.Mode.DMX_OUT)) {
                    // Both Art-Net variants show the universe and the subnet; for example, a port
                    // universe of 3 with a display offset of 1 and subnet 2 gives "ArtNet 4:2", or
                    // "ArtNet3 4:2" for the other constant.
                    if (pr.equals(ManagementProtocol.Protocol.ArtNet) || pr.equals(ManagementProtocol.Protocol.ArtNet3)) {
                        sourceLabelRight.setText(pr.name() + " " + uni + ":" + snet);
                    } else if (pr.equals(ManagementProtocol.Protocol.StreamingACNDraft) || pr.equals(ManagementProtocol.Protocol.StreamingACNStandard)) {
                        // Both sACN variants share one short prefix and show no subnet; for
                        // example, a displayed universe of 5 gives "sACN 5".
                        sourceLabelRight.setText("sACN " + uni + "");
                    } else {
                        // Any other protocol shows its enum constant name followed by the
                        // displayed universe.
                        sourceLabelRight.setText(pr.name() + " " + uni + "");
                    }
                } else {
                    sourceLabelRight.setText("XLR");
                }
                // Update status info
                if (device.isOnline()) {
                    // A warning turns the status orange and replaces "Online" with the warning
                    // text.
                    if(((JalroVexReceiver)device).hasWarnings()) {
                        statusLabel.setForeground(Color.ORANGE);
                        warningShown = true;
                        // The text is wrapped in HTML so the label can show several lines.
                        // WordUtils.wrap breaks at spaces into lines of about 15 characters, joins
                        // them with <br />, and leaves longer words whole because wrapLongWords is
                        // false.
                        statusLabel.setText(
                                "<html><body>" +
                                    WordUtils.wrap(((JalroVexReceiver)device).getWarningText(), 15, "<br />", false) +
                                "</body></html>"
                            );
                    } else {
                        // The final status block would set the same colour and text, because
                        // warningShown stays false on this path.
                        statusLabel.setForeground(Color.GREEN);
                        statusLabel.setText("Online");
                    }
                    // The refresh rate and channel count are fetched from the transmitter only
                    // while the receiver is online.
                    refreshRateLabelRight.setText(tx.getDmxRefreshRate(universe) + " Hz");
                    channelsLabelRight.setText("" + tx.getNoOfDmxChannels(universe));
                } else {
                    // An offline receiver shows 0 Hz and 0 channels instead of the transmitter's
                    // figures.
                    refreshRateLabelRight.setText("0 Hz");
                    channelsLabelRight.setText("0");
                }
            } else {
                // Both labels of each unused row are hidden, and by default GroupLayout treats
                // invisible components as absent, so the hidden rows collapse rather than leaving
                // blank space.
                sourceLabelRight.setVisible(false);
                sourceLabelLeft.setVisible(false);
                channelsLabelRight.setVisible(false);
                channelsLabelLeft.setVisible(false);
                refreshRateLabelRight.setVisible(false);
                refreshRateLabelLeft.setVisible(false);
            }
        } else {
            // Any device that is not a JalroVexReceiver is cast to JalroVexTransmitter.
            // Another RadioDevice type fails here with a ClassCastException.
            refreshRateLabelLeft.setVisible(false);
            refreshRateLabelRight.setVisible(false);
            channelsLabelLeft.setVisible(false);
            channelsLabelRight.setVisible(false);
            // The universe and signal rows are reused: their left labels are renamed, and the
            // right labels hold the transmitter's IP address and its receiver count.
            universeLeftLabel.setText("IP Address:");
            universeLabel.setText(((JalroVexTransmitter)device).getIp());
            rssiLeftLabel.setText("No. Receivers:");
            // The count is the size of the collection the controller returns for this device, so
            // an empty result shows 0.
            rssiLabel.setText(String.valueOf(DeviceController.getInstance().getReceiversForTransmitter(device).size()));
        }
        // Update Status info
        if (device.isOnline()) {
            // This block runs last for every device, so its colour and text replace any status
            // that was set above, except a warning shown for the receiver.
            if (!warningShown) {
                statusLabel.setForeground(Color.GREEN);
                statusLabel.setText("Online");
            }
        } else {
            // Offline always wins here; a receiver warning is only ever set for an online device,
            // so this branch never hides one.
            statusLabel.setForeground(Color.RED);
            statusLabel.setText("Offline");
        }
    }

    /**
     * Creates all fifteen labels and takes each font, colour and starting text from the resource
     * map for this class, then arranges the labels with GroupLayout. Several labels take their
     * foreground from the jLabel7.foreground key instead of their own key.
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
        refreshRateLabelLeft = new javax.swing.JLabel();
        refreshRateLabelRight = new javax.swing.JLabel();
        channelsLabelLeft = new javax.swing.JLabel();
        channelsLabelRight = new javax.swing.JLabel();
        sourceLabelLeft = new javax.swing.JLabel();
        sourceLabelRight = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        // Non-opaque, so the panel paints no background of its own and the containing window shows
        // through.
        setOpaque(false);

        // The map is looked up for this class, so keys such as manufacturerLabel.text resolve
        // against this panel's resources; the constructor later overwrites the text of the value
        // labels.
        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(BasicReceiverInfoHudPanel.class);
        manufacturerLabel.setFont(resourceMap.getFont("manufacturerLabel.font")); // NOI18N
        // Shares the jLabel7.foreground colour so the header labels and the row labels use one
        // colour.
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

        refreshRateLabelLeft.setFont(resourceMap.getFont("refreshRateLabelLeft.font")); // NOI18N
        refreshRateLabelLeft.setForeground(resourceMap.getColor("refreshRateLabelLeft.foreground")); // NOI18N
        refreshRateLabelLeft.setText(resourceMap.getString("refreshRateLabelLeft.text")); // NOI18N
        refreshRateLabelLeft.setName("refreshRateLabelLeft"); // NOI18N

        refreshRateLabelRight.setFont(resourceMap.getFont("refreshRateLabelRight.font")); // NOI18N
        refreshRateLabelRight.setForeground(resourceMap.getColor("refreshRateLabelRight.foreground")); // NOI18N
        refreshRateLabelRight.setText(resourceMap.getString("refreshRateLabelRight.text")); // NOI18N
        refreshRateLabelRight.setName("refreshRateLabelRight"); // NOI18N

        channelsLabelLeft.setFont(resourceMap.getFont("channelsLabelLeft.font")); // NOI18N
        channelsLabelLeft.setForeground(resourceMap.getColor("channelsLabelLeft.foreground")); // NOI18N
        channelsLabelLeft.setText(resourceMap.getString("channelsLabelLeft.text")); // NOI18N
        channelsLabelLeft.setName("channelsLabelLeft"); // NOI18N

        channelsLabelRight.setFont(resourceMap.getFont("channelsLabelRight.font")); // NOI18N
        channelsLabelRight.setForeground(resourceMap.getColor("channelsLabelRight.foreground")); // NOI18N
        channelsLabelRight.setText(resourceMap.getString("channelsLabelRight.text")); // NOI18N
        channelsLabelRight.setName("channelsLabelRight"); // NOI18N

        sourceLabelLeft.setFont(resourceMap.getFont("sourceLabelLeft.fonts")); // NOI18N
        sourceLabelLeft.setForeground(resourceMap.getColor("sourceLabelLeft.foreground")); // NOI18N
        sourceLabelLeft.setText(resourceMap.getString("sourceLabelLeft.text")); // NOI18N
        sourceLabelLeft.setName("sourceLabelLeft"); // NOI18N

        sourceLabelRight.setFont(resourceMap.getFont("sourceLabelRight.font")); // NOI18N
        sourceLabelRight.setForeground(resourceMap.getColor("sourceLabelRight.foreground")); // NOI18N
        sourceLabelRight.setText(resourceMap.getString("sourceLabelRight.text")); // NOI18N
        sourceLabelRight.setName("sourceLabelRight"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Across: manufacturerLabel, deviceModelLabel and jLabel1 span the full width. Below them,
        // a column of row names (default width 102) and a column of values (default width 97) sit
        // side by side, separated by a related gap, and both columns may stretch up to
        // Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(deviceModelLabel, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(manufacturerLabel, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel7, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                            .addComponent(channelsLabelLeft, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                            .addComponent(refreshRateLabelLeft, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                            .addComponent(rssiLeftLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                            .addComponent(sourceLabelLeft, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                            .addComponent(universeLeftLabel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sourceLabelRight, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                            .addComponent(universeLabel, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                            .addComponent(rssiLabel, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                            .addComponent(refreshRateLabelRight, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                            .addComponent(channelsLabelRight, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                            .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Down: manufacturer, model, then six baseline-aligned rows (universe, source, signal,
        // refresh rate, channels and status), then jLabel1. The trailing container gap absorbs any
        // extra height.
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
                    .addComponent(sourceLabelLeft)
                    .addComponent(sourceLabelRight))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rssiLeftLabel)
                    .addComponent(rssiLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(refreshRateLabelLeft)
                    .addComponent(refreshRateLabelRight))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(channelsLabelLeft)
                    .addComponent(channelsLabelRight))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(statusLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}

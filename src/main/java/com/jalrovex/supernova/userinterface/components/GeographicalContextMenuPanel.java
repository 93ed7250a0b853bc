/*
 * Shows a translucent rounded popup of clickable labels that act on the device blobs selected on a
 * map, such as identify, link, unlink, discover, monitor, remove, align and group. When the popup
 * is shown, the overridden setVisible reads the current blob selection. One blob goes through
 * setDeviceBlob, which picks labels by the runtime type of its device; more than one gets a fixed
 * multi-select set. The panel is then sized from the count of visible labels. Each click handler
 * acts on the stored deviceBlob, or on the whole selection when it is null, and then hides the
 * popup. Hiding clears the stored blob and hides every label, so the next showing starts from a
 * blank state.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.DiscoveryController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class GeographicalContextMenuPanel extends JPanel {

    /**
     * Application resource map for this class, used by setDeviceBlob to swap the icon of
     * dmxControlLabel between the "lock_edit" and "dmxControlLabel.icon" keys; initComponents
     * makes its own local lookup of the same map.
     */
    private ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(GeographicalContextMenuPanel.class);
    BufferedImage shadow;
    /**
     * Set by either setDevice overload and cleared to null whenever the popup is hidden.
     */
    private Object device;
    /**
     * The single blob the handlers act on; null while hidden or when more than one blob is
     * selected, and handlers such as identifyAllLabelMouseClicked branch on that.
     */
    private DeviceBlob deviceBlob;

    public GeographicalContextMenuPanel() {

        // The label fields are created in initComponents, and the overridden setVisible called
        // below reads all of them, so this call has to come first.
        initComponents();

        // Kept non-opaque so Swing does not fill a full rectangle behind the rounded shape drawn
        // in paintComponent, leaving the corners see-through.
        setOpaque(false);

        setSize(130, 200);

        // Goes through the override, which hides every label and then calls setSize(); with no
        // visible label that gives 130 by 0, so the 130 by 200 above does not last past
        // construction.
        setVisible(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the graphics context so the antialiasing hint and colors set here do
        // not carry over to the caller's context; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Black with alpha 200 of 255, so the background is mostly opaque but lets a little of the
        // map show through.
        g2d.setColor(new Color(0, 0, 0, 200));
        // Width and height are reduced by one so the outline drawn next stays inside the component
        // bounds; 16 is the corner arc in both directions.
        g2d.fillRoundRect(0, 0, getWidth()-1, getHeight()-1, 16, 16);
        g2d.setColor(new Color(192, 192, 192, 100));
        g2d.drawRoundRect(0, 0, getWidth()-1, getHeight()-1, 16, 16);

        // Runs after the custom background; because the panel is not opaque the superclass does
        // not fill over the rounded shape, and child labels are painted later by paintChildren.
        super.paintComponent(g2d);

        g2d.dispose();
    }

    /**
     * Precondition: deviceBlob is non-null, since its device is read at once. Types are tested in
     * order: Art-Net, transmitter, receiver, RDM. The Art-Net branch sets every label itself and
     * returns; the others fall through to a shared tail that shows identify and hides the align
     * and group labels. A device of none of these types gets only the tail. This method does not
     * resize the panel; setVisible calls setSize() afterwards.
     */
    public void setDeviceBlob(DeviceBlob deviceBlob) {
        this.deviceBlob = deviceBlob;

        // Hidden up front; of the device branches below only the transmitter one shows it again.
        removeLabel.setVisible(false);

        if(deviceBlob.getDevice() instanceof ArtNetDevice) {
            ArtNetDevice temp = (ArtNetDevice) deviceBlob.getDevice();
            discoverDevicesLabel.setVisible(true);
            // Stays visible but disabled when the Art-Net device has no unblocked ports; the click
            // handler checks isEnabled and does nothing in that case.
            discoverDevicesLabel.setEnabled(((ArtNetDevice) deviceBlob.getDevice()).hasUnblockedPorts());

            unlinkLabel.setVisible(false);
            unlinkLabel1.setVisible(false);
            linkLabel.setVisible(false);
            linkLabel1.setVisible(false);

            // Identify is hidden for Art-Net devices, and the early return below skips the tail
            // that would show it again.
            identifyAllLabel.setVisible(false);

            alignHorizontalLabel.setVisible(false);
            alignVerticalLabel.setVisible(false);

            monitoringLabel.setVisible(false);

            groupDevicesLabel.setVisible(false);

            removeLabel.setVisible(false);
            // The same label opens the port selector for Art-Net devices and the virtual console
            // for RDM devices, so each branch has to set both the text and the icon, or it would
            // keep whatever the last device left there.
            dmxControlLabel.setText("Manage ports");
            dmxControlLabel.setIcon(resourceMap.getIcon("lock_edit"));
            

            dmxControlLabel.setVisible(true);
            // Skips the shared tail at the end of the method.
            return;

        } else if(deviceBlob.getDevice() instanceof JalroVexTransmitter) {
            discoverDevicesLabel.setVisible(true);
            // Discovery is offered but disabled while the transmitter is in proxy mode.
            discoverDevicesLabel.setEnabled(! ((JalroVexTransmitter) deviceBlob.getDevice()).isInProxyMode() );

            dmxControlLabel.setVisible(false);

            monitoringLabel.setVisible(false);

            removeLabel.setVisible(true);

            JalroVexTransmitter temp = (JalroVexTransmitter) deviceBlob.getDevice();
            if(temp.isRemoteLinkAndUnlinkSupported()) {
                // One port gives plain Link and Unlink; two ports gives separate port A and port B
                // rows, which the handlers map to link or unlink with 1 and 2. Any other count
                // matches no case, so the four labels keep whatever visibility they already had.
                switch(temp.getType().getNumberOfPorts()) {
                    case 1 :
                        linkLabel.setVisible(true);
                        // Text is reset each time because the two-port case and the receiver
                        // branch write other text into the same labels.
                        linkLabel.setText("Link");

                        linkLabel1.setVisible(false);

                        unlinkLabel.setVisible(true);
                        unlinkLabel.setText("Unlink");

                        unlinkLabel1.setVisible(false);

                        break;
                    case 2 :
                        linkLabel.setVisible(true);
                        linkLabel.setText("Link Port A");

                        linkLabel1.setVisible(true);
                        linkLabel1.setText("Link Port B");

                        unlinkLabel.setVisible(true);
                        unlinkLabel.setText("Unlink Port A");

                        unlinkLabel1.setVisible(true);
                        unlinkLabel1.setText("Unlink Port B");
                        
                        break;
                }
            } else {
                linkLabel.setVisible(false);
                linkLabel1.setVisible(false);

                unlinkLabel.setVisible(false);
                unlinkLabel1.setVisible(false);
            }
            
        } else if(deviceBlob.getDevice() instanceof JalroVexReceiver) {
            discoverDevicesLabel.setVisible(true);
            // Unlike transmitters and Art-Net devices, receivers always get an enabled discovery
            // entry.
            discoverDevicesLabel.setEnabled(true);

            monitoringLabel.setVisible(true);

            dmxControlLabel.setVisible(false);

            JalroVexReceiver temp = (JalroVexReceiver) deviceBlob.getDevice();

            // When remote link and unlink are not supported, this branch leaves the link and
            // unlink labels untouched.
            if(temp.isRemoteLinkAndUnlinkSupported()) {
                // A flex receiver in repeater mode gets "Link nodes" and "Unlink nodes" on the
                // second rows, handled by linkNodes and unLinkNodes. The first unlink row calls
                // unLink(1) in its handler; no plain link row is offered to receivers.
                if (temp.supportsFlex() && temp.getCurrentFlexMode().equals(JalroVexReceiver.FlexMode.REPEATER)) {
                    linkLabel.setVisible(false);
                    linkLabel1.setVisible(true);
                    linkLabel1.setText("Link nodes");

                    unlinkLabel.setVisible(true);
                    unlinkLabel.setText("Unlink");

                    unlinkLabel1.setVisible(true);
                    unlinkLabel1.setText("Unlink nodes");
                } else {
                    linkLabel.setVisible(false);
                    linkLabel1.setVisible(false);

                    unlinkLabel.setVisible(true);
                    unlinkLabel.setText("Unlink");

                    unlinkLabel1.setVisible(false);
                }
            }
        } else if(deviceBlob.getDevice() instanceof RdmDevice) {
            discoverDevicesLabel.setVisible(false);
            RdmDevice temp = (RdmDevice) deviceBlob.getDevice();
            linkLabel.setVisible(false);
            linkLabel1.setVisible(false);

            unlinkLabel.setVisible(false);
            // Text is reset even though the label is hidden, so no earlier port-specific caption
            // remains on it.
            unlinkLabel.setText("Unlink");

            unlinkLabel1.setVisible(false);

            // Stays false for RDM devices reached over Art-Net; otherwise the device controller is
            // asked for the transmitter serving this device, and that transmitter decides whether
            // DMX injection is possible.
            boolean dmxControl = false;

            if(!((RdmDevice) (deviceBlob.getDevice())).isOnArtNet()) {
                dmxControl = DeviceController.getInstance().getTransmitterForRDMDevice((RdmDevice) (deviceBlob.getDevice())).isDmxInjectionSupported();
            }

            dmxControlLabel.setText("Virtual Console");
            dmxControlLabel.setIcon(resourceMap.getIcon("dmxControlLabel.icon"));

            // The virtual console needs both a non-zero DMX footprint and injection support: a
            // device with footprint 0 never shows it, and a footprint of 24 shows it only if
            // dmxControl is true.
            if(temp.getDmxFootprint()>0) {
                dmxControlLabel.setVisible(dmxControl);
            } else {
                dmxControlLabel.setVisible(false);
            }

            // Monitoring is offered only for RDM devices that report sensors.
            monitoringLabel.setVisible(temp.hasSensors());
        }

        // Shared tail for transmitters, receivers, RDM devices and devices of none of the tested
        // types; it is skipped only by the Art-Net early return.
        identifyAllLabel.setEnabled(true);
        identifyAllLabel.setVisible(true);

        alignHorizontalLabel.setVisible(false);
        alignVerticalLabel.setVisible(false);

        groupDevicesLabel.setVisible(false);
    }

    /**
     * Both overloads store into the same Object field, so the last call wins whatever its type.
     */
    public void setDevice(RadioDevice device) {
        this.device = device;
    }

    public void setDevice(RdmDevice device) {
        this.device = device;
    }

    /**
     * Order matters: label visibility is settled first, then setSize() counts the visible labels,
     * and only then is the panel shown or hidden, so it appears at its final height. If a blob was
     * set through setDeviceBlob before showing, the selection is not consulted.
     */
    @Override
    public void setVisible(boolean visible) {

         // Hiding resets both references and every label, so a later show with no blob set starts
         // from all labels hidden.
         if(visible == false) {
             device = null;
             deviceBlob = null;

            unlinkLabel.setVisible(false);
            unlinkLabel1.setVisible(false);
            linkLabel.setVisible(false);
            linkLabel1.setVisible(false);

            identifyAllLabel.setVisible(false);

            alignHorizontalLabel.setVisible(false);
            alignVerticalLabel.setVisible(false);

            monitoringLabel.setVisible(false);

            groupDevicesLabel.setVisible(false);

            removeLabel.setVisible(false);
            dmxControlLabel.setVisible(false);
            discoverDevicesLabel.setVisible(false);
         } else if(deviceBlob == null) {
             // Exactly one selected blob is handled like a right-click on that blob. With nothing
             // selected, neither branch runs, every label stays hidden and the panel gets height
             // 0.
             if(DeviceBlob.getSelectedDevices().size() == 1) {
                setDeviceBlob(DeviceBlob.getSelectedDevices().get(0));
             }

             // In multi-select mode deviceBlob stays null, which makes identify act on every
             // selected blob. Four rows are visible: identify, two align rows and group, giving a
             // height of 4 × 22 = 88 pixels.
             if(DeviceBlob.getSelectedDevices().size() > 1) {

                identifyAllLabel.setEnabled(true);
                identifyAllLabel.setVisible(true);

                unlinkLabel.setVisible(false);
                unlinkLabel1.setVisible(false);
                linkLabel.setVisible(false);
                linkLabel1.setVisible(false);

                alignHorizontalLabel.setVisible(true);
                alignVerticalLabel.setVisible(true);

                monitoringLabel.setVisible(false);

                groupDevicesLabel.setVisible(true);

                removeLabel.setVisible(false);
                dmxControlLabel.setVisible(false);
                discoverDevicesLabel.setVisible(false);
            }
         }

         // Must come after every visibility change above, since the height is derived from how
         // many labels are visible.
         setSize();

        // The superclass call does the actual showing or hiding once the content and size are
        // settled.
        super.setVisible(visible);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        identifyAllLabel = new JLabel();
        linkLabel = new JLabel();
        unlinkLabel = new JLabel();
        alignHorizontalLabel = new JLabel();
        alignVerticalLabel = new JLabel();
        linkLabel1 = new JLabel();
        unlinkLabel1 = new JLabel();
        groupDevicesLabel = new JLabel();
        monitoringLabel = new JLabel();
        removeLabel = new JLabel();
        dmxControlLabel = new JLabel();
        discoverDevicesLabel = new JLabel();

        // Local map from the same lookup as the field; it shadows the field within this method
        // only.
        ResourceMap resourceMap = ((SuperNovaApp)Application.getInstance(SuperNovaApp.class)).getContext().getResourceMap(GeographicalContextMenuPanel.class);
        setForeground(resourceMap.getColor("Form.foreground")); // NOI18N
        setName("Form"); // NOI18N
        setOpaque(false);
        // The preferred size plays no part in the popup's real bounds, which are set directly by
        // setSize().
        setPreferredSize(new Dimension(73, 116));

        identifyAllLabel.setFont(resourceMap.getFont("identifyAllLabel.font")); // NOI18N
        identifyAllLabel.setForeground(resourceMap.getColor("identifyAllLabel.foreground")); // NOI18N
        identifyAllLabel.setIcon(resourceMap.getIcon("identifyAllLabel.icon")); // NOI18N
        identifyAllLabel.setText(resourceMap.getString("identifyAllLabel.text")); // NOI18N
        // Starts disabled; setDeviceBlob and the multi-select branch of setVisible enable it
        // before it is shown.
        identifyAllLabel.setEnabled(false);
        identifyAllLabel.setName("identifyAllLabel"); // NOI18N
        // Each label sends clicks to its own handler and hover events to shared handlers that
        // change the foreground color.
        identifyAllLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                identifyAllLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        linkLabel.setFont(resourceMap.getFont("linkLabel.font")); // NOI18N
        linkLabel.setForeground(resourceMap.getColor("linkLabel.foreground")); // NOI18N
        linkLabel.setIcon(resourceMap.getIcon("linkLabel.icon")); // NOI18N
        linkLabel.setText(resourceMap.getString("linkLabel.text")); // NOI18N
        linkLabel.setName("linkLabel"); // NOI18N
        // The link and unlink labels reuse the identify hover handlers, so every row highlights
        // the same way.
        linkLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                linkLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        unlinkLabel.setFont(resourceMap.getFont("unlinkLabel.font")); // NOI18N
        unlinkLabel.setForeground(resourceMap.getColor("unlinkLabel.foreground")); // NOI18N
        unlinkLabel.setIcon(resourceMap.getIcon("unlinkLabel.icon")); // NOI18N
        unlinkLabel.setText(resourceMap.getString("unlinkLabel.text")); // NOI18N
        unlinkLabel.setName("unlinkLabel"); // NOI18N
        unlinkLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                unlinkLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        alignHorizontalLabel.setFont(resourceMap.getFont("alignHorizontalLabel.font")); // NOI18N
        alignHorizontalLabel.setForeground(resourceMap.getColor("alignHorizontalLabel.foreground")); // NOI18N
        alignHorizontalLabel.setIcon(resourceMap.getIcon("alignHorizontalLabel.icon")); // NOI18N
        alignHorizontalLabel.setText(resourceMap.getString("alignHorizontalLabel.text")); // NOI18N
        alignHorizontalLabel.setName("alignHorizontalLabel"); // NOI18N
        alignHorizontalLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                alignHorizontalLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        alignVerticalLabel.setFont(resourceMap.getFont("alignVerticalLabel.font")); // NOI18N
        alignVerticalLabel.setForeground(resourceMap.getColor("alignVerticalLabel.foreground")); // NOI18N
        alignVerticalLabel.setIcon(resourceMap.getIcon("alignVerticalLabel.icon")); // NOI18N
        alignVerticalLabel.setText(resourceMap.getString("alignVerticalLabel.text")); // NOI18N
        alignVerticalLabel.setName("alignVerticalLabel"); // NOI18N
        alignVerticalLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                alignVerticalLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        linkLabel1.setFont(resourceMap.getFont("linkLabel1.font")); // NOI18N
        linkLabel1.setForeground(resourceMap.getColor("linkLabel1.foreground")); // NOI18N
        linkLabel1.setIcon(resourceMap.getIcon("linkLabel1.icon")); // NOI18N
        linkLabel1.setText(resourceMap.getString("linkLabel1.text")); // NOI18N
        linkLabel1.setName("linkLabel1"); // NOI18N
        linkLabel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                linkLabel1MouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        unlinkLabel1.setFont(resourceMap.getFont("unlinkLabel1.font")); // NOI18N
        unlinkLabel1.setForeground(resourceMap.getColor("unlinkLabel1.foreground")); // NOI18N
        unlinkLabel1.setIcon(resourceMap.getIcon("unlinkLabel1.icon")); // NOI18N
        unlinkLabel1.setText(resourceMap.getString("unlinkLabel1.text")); // NOI18N
        unlinkLabel1.setName("unlinkLabel1"); // NOI18N
        unlinkLabel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                unlinkLabel1MouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        groupDevicesLabel.setFont(resourceMap.getFont("groupDevicesLabel.font")); // NOI18N
        groupDevicesLabel.setForeground(resourceMap.getColor("groupDevicesLabel.foreground")); // NOI18N
        // The group and monitoring icons are read from file-style keys rather than the "name.icon"
        // keys used by the other labels.
        groupDevicesLabel.setIcon(resourceMap.getIcon("shape_group.png")); // NOI18N
        groupDevicesLabel.setText(resourceMap.getString("groupDevicesLabel.text")); // NOI18N
        groupDevicesLabel.setName("groupDevicesLabel"); // NOI18N
        groupDevicesLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                groupDevicesLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        monitoringLabel.setFont(resourceMap.getFont("monitoringLabel.font")); // NOI18N
        monitoringLabel.setForeground(resourceMap.getColor("monitoringLabel.foreground")); // NOI18N
        monitoringLabel.setIcon(resourceMap.getIcon("monitor.png")); // NOI18N
        monitoringLabel.setText(resourceMap.getString("monitoringLabel.text")); // NOI18N
        monitoringLabel.setName("monitoringLabel"); // NOI18N
        monitoringLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                monitoringLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                identifyAllLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                identifyAllLabelMouseEntered(evt);
            }
        });

        removeLabel.setBackground(resourceMap.getColor("removeLabel.background")); // NOI18N
        removeLabel.setFont(resourceMap.getFont("removeLabel.font")); // NOI18N
        removeLabel.setForeground(resourceMap.getColor("removeLabel.foreground")); // NOI18N
        removeLabel.setIcon(resourceMap.getIcon("delete.png")); // NOI18N
        removeLabel.setText(resourceMap.getString("removeLabel.text")); // NOI18N
        removeLabel.setName("removeLabel"); // NOI18N
        // The remove label's hover handlers only forward to the shared identify hover handlers.
        removeLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                removeLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                removeLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                removeLabelMouseEntered(evt);
            }
        });

        dmxControlLabel.setFont(resourceMap.getFont("dmxControlLabel.font")); // NOI18N
        dmxControlLabel.setForeground(resourceMap.getColor("dmxControlLabel.foreground")); // NOI18N
        dmxControlLabel.setIcon(resourceMap.getIcon("dmxControlLabel.icon")); // NOI18N
        dmxControlLabel.setText(resourceMap.getString("dmxControlLabel.text")); // NOI18N
        // Fixed 59 by 16 minimum and maximum; the layout below uses the preferred size for this
        // label.
        dmxControlLabel.setMaximumSize(new  Dimension(59, 16));
        dmxControlLabel.setMinimumSize(new  Dimension(59, 16));
        dmxControlLabel.setName("dmxControlLabel"); // NOI18N
        dmxControlLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                dmxControlLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                dmxControlLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                dmxControlLabelMouseEntered(evt);
            }
        });

        discoverDevicesLabel.setFont(resourceMap.getFont("discoverDevicesLabel.font")); // NOI18N
        discoverDevicesLabel.setForeground(resourceMap.getColor("discoverDevicesLabel.foreground")); // NOI18N
        discoverDevicesLabel.setIcon(resourceMap.getIcon("discoverDevicesLabel.icon")); // NOI18N
        discoverDevicesLabel.setText(resourceMap.getString("discoverDevicesLabel.text")); // NOI18N
        discoverDevicesLabel.setMaximumSize(new  Dimension(59, 16));
        discoverDevicesLabel.setMinimumSize(new  Dimension(59, 16));
        discoverDevicesLabel.setName("discoverDevicesLabel");
        discoverDevicesLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                discoverDevicesLabelMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                discoverDevicesLabelMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                discoverDevicesLabelMouseEntered(evt);
            }
        });



        // GroupLayout stacks all twelve labels in one left-aligned column. GroupLayout honors
        // component visibility by default, so hidden labels take no space and the visible ones
        // close up without gaps.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(alignVerticalLabel)
                    .addComponent(unlinkLabel1)
                    .addComponent(monitoringLabel)
                    .addComponent(alignHorizontalLabel)
                    .addComponent(removeLabel)
                    .addComponent(groupDevicesLabel)
                    .addComponent(dmxControlLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(identifyAllLabel, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                    .addComponent(linkLabel1)
                    .addComponent(unlinkLabel)
                    .addComponent(discoverDevicesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(linkLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical order, top to bottom: identify, discover, link, second link, unlink, second
        // unlink, align horizontal, align vertical, group, monitoring, remove, DMX control, with
        // zero gaps between rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(identifyAllLabel)
                .addGap(0, 0, 0)
                .addComponent(discoverDevicesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(linkLabel)
                .addGap(0, 0, 0)
                .addComponent(linkLabel1)
                .addGap(0, 0, 0)
                .addComponent(unlinkLabel)
                .addGap(0, 0, 0)
                .addComponent(unlinkLabel1)
                .addGap(0, 0, 0)
                .addComponent(alignHorizontalLabel)
                .addGap(0, 0, 0)
                .addComponent(alignVerticalLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(groupDevicesLabel)
                .addGap(0, 0, 0)
                .addComponent(monitoringLabel)
                .addGap(0, 0, 0)
                .addComponent(removeLabel)
                .addGap(0, 0, 0)
                .addComponent(dmxControlLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives all twelve labels the same height, so each visible row is as tall as every other
        // one, in line with the fixed per-row height used by setSize().
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {alignHorizontalLabel, alignVerticalLabel, discoverDevicesLabel, dmxControlLabel, groupDevicesLabel, identifyAllLabel, linkLabel, linkLabel1, monitoringLabel, removeLabel, unlinkLabel, unlinkLabel1});
    }// </editor-fold>//GEN-END:initComponents

    /**
     * With a single blob only that blob's identifyOnOrOff is called. In multi-select mode it is
     * called on every selected blob, so three selected blobs are each toggled once.
     */
    private void identifyAllLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_identifyAllLabelMouseClicked
        if(deviceBlob != null) {
            deviceBlob.identifyOnOrOff();
        } else {
            ArrayList<DeviceBlob> temp = DeviceBlob.getSelectedDevices();
            for(DeviceBlob blob : temp) {
                blob.identifyOnOrOff();
            }
        }

        // Closing also clears deviceBlob and hides all labels through the override.
        setVisible(false);

    }//GEN-LAST:event_identifyAllLabelMouseClicked

    /**
     * Shared hover handler for all rows: it highlights white on enter, and the exit handler below
     * restores light gray. Disabled labels are skipped so they keep their disabled look, for
     * example discover on a proxy-mode transmitter.
     */
    private void identifyAllLabelMouseEntered(MouseEvent evt) {//GEN-FIRST:event_identifyAllLabelMouseEntered
        if (evt.getSource() instanceof JLabel) {
            JLabel temp = (JLabel) evt.getSource();

            if (temp.isEnabled()) {
                temp.setForeground(Color.WHITE);
            }
        }
    }//GEN-LAST:event_identifyAllLabelMouseEntered

    private void identifyAllLabelMouseExited(MouseEvent evt) {//GEN-FIRST:event_identifyAllLabelMouseExited
        if (evt.getSource() instanceof JLabel) {
            JLabel temp = (JLabel) evt.getSource();

            if (temp.isEnabled()) {
                temp.setForeground(Color.LIGHT_GRAY);
            }
        }
    }//GEN-LAST:event_identifyAllLabelMouseExited

    /**
     * The first selected blob is the anchor, so the loop starts at index 1. For example, blobs at
     * (10,50), (80,120) and (200,30) end at (10,50), (80,50) and (200,50). With an empty selection
     * the popup just closes.
     */
    private void alignHorizontalLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_alignHorizontalLabelMouseClicked
        ArrayList<DeviceBlob> selectedBlobs = DeviceBlob.getSelectedDevices();
        if(! selectedBlobs.isEmpty() ) {
            /* Give all selected blobs the y position of the first one */
            DeviceBlob firstBlob = selectedBlobs.get(0);
            for(int i=1; i<selectedBlobs.size() ; i++) {
                DeviceBlob temp = selectedBlobs.get(i);
                temp.setLocation(temp.getX(), firstBlob.getY());
            }

            // Repaints once after all moves rather than once per blob.
            DeviceBlob.repaintAll();
        }

        setVisible(false);
    }//GEN-LAST:event_alignHorizontalLabelMouseClicked

    /**
     * Same scheme as horizontal alignment but copies x: blobs at (10,50), (80,120) and (200,30)
     * end at (10,50), (10,120) and (10,30).
     */
    private void alignVerticalLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_alignVerticalLabelMouseClicked
        ArrayList<DeviceBlob> selectedBlobs = DeviceBlob.getSelectedDevices();
        if(!selectedBlobs.isEmpty()) {
            /* Give all selected blobs the x position of the first one */
            DeviceBlob firstBlob = selectedBlobs.get(0);
            for(int i=1; i<selectedBlobs.size(); i++) {
                DeviceBlob temp = selectedBlobs.get(i);
                temp.setLocation(firstBlob.getX(),temp.getY() );
            }

            DeviceBlob.repaintAll();
        }

        setVisible(false);
    }//GEN-LAST:event_alignVerticalLabelMouseClicked

    /**
     * Only transmitters are linked here; the popup closes whether or not a link was started.
     */
    private void linkLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_linkLabelMouseClicked
        if(deviceBlob != null && deviceBlob.getDevice() instanceof JalroVexTransmitter) {
            ((RadioDevice) (deviceBlob.getDevice())).link(1);  //We know this should be in port A, hence value of 1
        }

        setVisible(false);
    }//GEN-LAST:event_linkLabelMouseClicked

    /**
     * Both device cases ask for confirmation first. The popup stays open until the box returns the
     * Ok action command, and any other answer leaves it open. The device is read from deviceBlob
     * inside the callback, when the answer arrives. Any other device closes the popup at once.
     */
    private void unlinkLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_unlinkLabelMouseClicked
        if(deviceBlob != null && deviceBlob.getDevice() instanceof JalroVexTransmitter) {
            new ConfirmationBox("Unlink all", "Are you sure you want to unlink all receivers?", true, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                        ((JalroVexTransmitter) (deviceBlob.getDevice())).unLink(1);

                        // Close the context menu after a link operation
                        setVisible(false);
                    }
                }
            },true);



        } else if(deviceBlob != null && deviceBlob.getDevice() instanceof JalroVexReceiver) {
            // For a receiver the first unlink row always calls unLink(1).
            new ConfirmationBox("Unlink", "Are you sure you want to unlink this receiver?", true, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                        ((RadioDevice) (deviceBlob.getDevice())).unLink(1); // We know that this
                                                                             // should be on port a

                        // Close the context menu after a link operation
                        setVisible(false);
                    }
                }
            },true);
        } else {
            setVisible(false);
        }


        
    }//GEN-LAST:event_unlinkLabelMouseClicked

    /**
     * Transmitters link port 2 and close the popup. Flex receivers in repeater mode run linkNodes
     * instead, which matches the "Link nodes" text set in setDeviceBlob.
     */
    private void linkLabel1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_linkLabel1MouseClicked
        if(deviceBlob != null && deviceBlob.getDevice() instanceof JalroVexTransmitter) {
            ((RadioDevice) (deviceBlob.getDevice())).link(2); //We know this should be on port B, hence value of 2.
            setVisible(false);
        } else if(deviceBlob.getDevice() instanceof JalroVexReceiver) {
            JalroVexReceiver temp = (JalroVexReceiver) deviceBlob.getDevice();
            if (temp.supportsFlex() && temp.getCurrentFlexMode().equals(JalroVexReceiver.FlexMode.REPEATER)) {
                temp.linkNodes();

                // Close the context menu after a link operation
                setVisible(false);
            }
        } else {
            setVisible(false);
        }
        
    }//GEN-LAST:event_linkLabel1MouseClicked

    /**
     * Mirrors unlinkLabelMouseClicked for the second row: transmitters unlink port 2 after
     * confirmation, and repeater-mode receivers unlink their nodes after confirmation.
     */
    private void unlinkLabel1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_unlinkLabel1MouseClicked
        if(deviceBlob != null && deviceBlob.getDevice() instanceof JalroVexTransmitter) {
            new ConfirmationBox("Unlink all", "Are you sure you want to unlink all receivers?", true, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                        ((RadioDevice) (deviceBlob.getDevice())).unLink(2);

                        // Close the context menu after a link operation
                        setVisible(false);
                    }
                }
            },true);
        } else if(deviceBlob.getDevice() instanceof JalroVexReceiver) {
            // Declared final so the anonymous listener below can capture it.
            final JalroVexReceiver temp = (JalroVexReceiver) deviceBlob.getDevice();
            if (temp.supportsFlex() && temp.getCurrentFlexMode().equals(JalroVexReceiver.FlexMode.REPEATER)) {
                new ConfirmationBox("Unlink all", "Are you sure you want to unlink all receivers from this repeater?", true, new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                            temp.unLinkNodes();

                            // Close the context menu after a link operation
                            setVisible(false);
                        }
                    }
                },true);
            }
        } else {
            setVisible(false);
        }
        
    }//GEN-LAST:event_unlinkLabel1MouseClicked

    /**
     * The whole current selection is handed to the device map's addTab; this row is shown only in
     * multi-select mode.
     */
    private void groupDevicesLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_groupDevicesLabelMouseClicked
        DeviceMap.getInstance().addTab(DeviceBlob.getSelectedDevices());

        // Close the context menu after a grouping operation
        setVisible(false);
    }//GEN-LAST:event_groupDevicesLabelMouseClicked

    /**
     * Reads the device through deviceBlob, so it relies on the single-blob mode in which this row
     * is shown. The local variable shadows the field of the same name. A meter HUD is created for
     * a receiver or an RDM device and its sensor data retrieval task is started.
     */
    private void monitoringLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_monitoringLabelMouseClicked
        if(monitoringLabel.isEnabled()) {
            Object device = deviceBlob.getDevice();

            if( device instanceof JalroVexReceiver) {
                SensorMeterHud h = new SensorMeterHud((JalroVexReceiver) device);
                h.startSensorDataRetrievalTask();
            } else if( device instanceof RdmDevice) {
                SensorMeterHud h = new SensorMeterHud((RdmDevice) device);
                h.startSensorDataRetrievalTask();
            }
        }

        setVisible(false);
    }//GEN-LAST:event_monitoringLabelMouseClicked

    /**
     * The cast to the transmitter class holds because setDeviceBlob shows this row only in the
     * transmitter branch.
     */
    private void removeLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_removeLabelMouseClicked
        DeviceController.getInstance().removeAndIgnoreTransmitter((JalroVexTransmitter) deviceBlob.getDevice());

        // Close the context menu after a remove operation
        setVisible(false);
    }//GEN-LAST:event_removeLabelMouseClicked

    private void removeLabelMouseEntered(MouseEvent evt) {//GEN-FIRST:event_removeLabelMouseEntered
        identifyAllLabelMouseEntered(evt);
    }//GEN-LAST:event_removeLabelMouseEntered

    private void removeLabelMouseExited(MouseEvent evt) {//GEN-FIRST:event_removeLabelMouseExited
        identifyAllLabelMouseExited(evt);
    }//GEN-LAST:event_removeLabelMouseExited

    /**
     * Dispatches on the same types that set this label's text: Art-Net devices open the port
     * selector and RDM devices open the virtual console for that device.
     */
    private void dmxControlLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_dmxControlLabelMouseClicked
        if(deviceBlob.getDevice() instanceof ArtNetDevice) {
            ArtNetPortSelectorHud.show();
        } else if(deviceBlob.getDevice() instanceof RdmDevice) {
            VirtualConsoleHud.showForDevice((RdmDevice) deviceBlob.getDevice());
        }
        setVisible(false);
    }//GEN-LAST:event_dmxControlLabelMouseClicked

    private void dmxControlLabelMouseEntered(MouseEvent evt) {//GEN-FIRST:event_dmxControlLabelMouseEntered
        identifyAllLabelMouseEntered(evt);
    }//GEN-LAST:event_dmxControlLabelMouseEntered

    private void dmxControlLabelMouseExited(MouseEvent evt) {//GEN-FIRST:event_dmxControlLabelMouseExited
        identifyAllLabelMouseExited(evt);
    }//GEN-LAST:event_dmxControlLabelMouseExited

    /**
     * A click on the disabled label does nothing and leaves the popup open. Otherwise discovery
     * runs through the method matching the device type, and the popup closes.
     */
    private void discoverDevicesLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_discoverDevicesLabelMouseClicked
        if(discoverDevicesLabel.isEnabled()) {
            Object o = deviceBlob.getDevice();
            if(o instanceof JalroVexTransmitter) {
                DiscoveryController.getInstance().doDiscoveryOnTransmitter((JalroVexTransmitter) o);
            } else if(o instanceof JalroVexReceiver) {
                DiscoveryController.getInstance().doDiscoveryOnReceiver((JalroVexReceiver) o);
            } else if(o instanceof ArtNetDevice) {
                DiscoveryController.getInstance().doDiscoveryOnArtNetDevice((ArtNetDevice) o);
            }

            setVisible(false);
        }
    }//GEN-LAST:event_discoverDevicesLabelMouseClicked

    private void discoverDevicesLabelMouseExited(MouseEvent evt) {//GEN-FIRST:event_discoverDevicesLabelMouseExited
        identifyAllLabelMouseExited(evt);
    }//GEN-LAST:event_discoverDevicesLabelMouseExited

    private void discoverDevicesLabelMouseEntered(MouseEvent evt) {//GEN-FIRST:event_discoverDevicesLabelMouseEntered
        identifyAllLabelMouseEntered(evt);
    }//GEN-LAST:event_discoverDevicesLabelMouseEntered

    /**
     * Counts only visible child components and allows 22 pixels per row at a fixed width of 130.
     * For example, a two-port transmitter with remote link support shows discover, four link and
     * unlink rows, remove and identify, which is 7 × 22 = 154 pixels.
     */
    private void setSize() {
        int itemCount = 0;
        for( Component c : getComponents()) {
            if(c.isVisible()) {
                itemCount++;
            }
        }

        setSize(130,itemCount*22); //Height of 22 pixels per visible item
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel alignHorizontalLabel;
    private JLabel alignVerticalLabel;
    /**
     * Visible for transmitters, receivers and Art-Net devices, but enabled only when setDeviceBlob
     * finds discovery possible.
     */
    private JLabel discoverDevicesLabel;
    /**
     * Shared by two actions: port management for Art-Net devices and the virtual console for RDM
     * devices.
     */
    private JLabel dmxControlLabel;
    private JLabel groupDevicesLabel;
    /**
     * Used in both single-blob and multi-select mode; its handler picks the target from whether
     * deviceBlob is null.
     */
    private JLabel identifyAllLabel;
    private JLabel linkLabel;
    /**
     * Second link row: port B for two-port transmitters, or "Link nodes" for repeater-mode
     * receivers.
     */
    private JLabel linkLabel1;
    private JLabel monitoringLabel;
    private JLabel removeLabel;
    private JLabel unlinkLabel;
    /**
     * Second unlink row: port B for two-port transmitters, or "Unlink nodes" for repeater-mode
     * receivers.
     */
    private JLabel unlinkLabel1;
    // End of variables declaration//GEN-END:variables

}

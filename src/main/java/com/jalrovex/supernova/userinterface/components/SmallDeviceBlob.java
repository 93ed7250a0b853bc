/*
 * Shows a device as a 24×24 icon that can be selected by clicking and moved by dragging inside its
 * parent. The constructor for radio devices picks an icon resource derived from the device's model
 * label. The constructor for RDM devices keeps the icon set up by initComponents. Each constructor
 * attaches a SmallDeviceBlobDragger, whose press handler records the grab offset and adjusts the
 * selection. Its drag handler then reuses that offset to place the blob, so a drag relies on a
 * preceding press.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class SmallDeviceBlob extends DeviceBlob {

    private ResourceMap resourceMap;

    public SmallDeviceBlob(RadioDevice device) {
        super(device);
        initComponents();

        // Kept in a field so the lookups below use the resources belonging to this class.
        resourceMap = ((SuperNovaApp) Application.getInstance(SuperNovaApp.class)).getContext().getResourceMap(SmallDeviceBlob.class);
        Icon icon = null;
        // The resource key is the model label in upper case with spaces turned into underscores,
        // so a label "Model A" looks up "MODEL_A".
        icon = resourceMap.getIcon(device.getDeviceModelLabel().toUpperCase().replaceAll(" ", "_"));   // TODO this assumes all images are uppercase
        if (icon == null) {
            // A model with no matching resource falls back to a shared default device icon.
            icon = resourceMap.getIcon("LUMEN_RADIO_DEVICE");
        }
        jLabel1.setIcon(icon);
        // Matches the 24×24 preferred size set in initComponents.
        setSize(24, 24);
        setVisible(true);
        
        // The dragger is not stored anywhere. It stays alive through the mouse listeners it
        // registers on this blob.
        new SmallDeviceBlobDragger(this);

    }

    public SmallDeviceBlob(RdmDevice device) {
        super(device);
        initComponents();

        resourceMap = ((SuperNovaApp) Application.getInstance(SuperNovaApp.class)).getContext().getResourceMap(SmallDeviceBlob.class);
        // Unlike the radio constructor, the icon from initComponents is left in place and the size
        // is not set here.
        new SmallDeviceBlobDragger(this);
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(24, 24));

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(SmallDeviceBlob.class);
        jLabel1.setIcon(resourceMap.getIcon("jLabel1.icon")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(0, 24, Short.MAX_VALUE)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(0, 24, Short.MAX_VALUE)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));
    }
    // Variables declaration - do not modify                     
    private javax.swing.JLabel jLabel1;
    // End of variables declaration                   
    private class SmallDeviceBlobDragger {

        /**
         * The blob that is moved. Its location is relative to its parent, while mouse points are
         * converted to screen coordinates.
         */
        private SmallDeviceBlob fComponent;

        public SmallDeviceBlobDragger(SmallDeviceBlob component) {
            fComponent = component;
            fComponent.addMouseListener(createMouseListener());
            fComponent.addMouseMotionListener(createMouseMotionListener());
        }

        /**
         * Offset between the press point on screen and the blob's location in its parent. It is
         * set on each press and read on each drag.
         */
        private int x1;
        private int y1;
        private Point lastPoint;

        private MouseListener createMouseListener() {
            return new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    Point clickPoint = new Point(e.getPoint());
                    SwingUtilities.convertPointToScreen(clickPoint, fComponent);
                    // For example, a blob at x 100 pressed at screen x 530 gives x1 430. A later
                    // drag to screen x 540 then places the blob at 110, which is 10 to the right.
                    x1 = clickPoint.x - fComponent.getX();
                    y1 = clickPoint.y - fComponent.getY();
                    lastPoint = clickPoint;

                    // A plain left single click on a blob that is not selected replaces the
                    // selection with this blob's device. A press on an already selected blob, or
                    // with another button, leaves the selection as it is.
                    if (e.getSource() instanceof DeviceBlob) {
                        DeviceBlob device = (DeviceBlob) e.getSource();
                        // left-click for single selecting
                        if (e.getButton() == MouseEvent.BUTTON1 && (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) {
                            // ctrl-click leaves the selection unchanged
                        } else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 && !device.isSelected()) {
                            selectDevices(new Object[]{device.getDevice()});
                        }
                    }
                }
            };
        }

        private MouseMotionAdapter createMouseMotionListener() {
            return new MouseMotionAdapter() {

                @Override
                public void mouseDragged(MouseEvent e) {
                    Point dragPoint = new Point(e.getPoint());
                    SwingUtilities.convertPointToScreen(dragPoint, fComponent);
                    int xMove = dragPoint.x - x1;
                    int yMove = dragPoint.y - y1;
                    // A move is applied only while the new top-left corner stays strictly inside
                    // the parent, with the blob fully within it. In a parent 400 wide, a 24-wide
                    // blob can take x from 1 to 375. A drag point outside that range leaves the
                    // blob where it last was, on both axes, rather than clamping it.
                    if (xMove > 0 && yMove > 0 && xMove < getParentComponent().getWidth() - fComponent.getWidth() && yMove < getParentComponent().getHeight() - fComponent.getHeight()) {
                        fComponent.setLocation(xMove, yMove);
                        lastPoint = dragPoint;
                    }

                }
            };
        }
    }
}

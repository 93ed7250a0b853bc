/*
 * Wraps a single resource-styled button, with the icon "blue_button" and text from the resource
 * map, in a panel laid out to hold just that button at a fixed 61 by 63 pixels. A drag handler is
 * registered on the button, but its method body is empty, so dragging has no effect.
 */
package com.jalrovex.supernova.userinterface.components;

import javax.swing.GroupLayout;

public class DeviceButton extends javax.swing.JPanel {

    /** Creates new form DeviceButton */
    public DeviceButton() {
        initComponents();
    }

    private void initComponents() {
        jButton1 = new javax.swing.JButton();

        setName("Form"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(DeviceButton.class);
        jButton1.setIcon(resourceMap.getIcon("blue_button")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                jButton1MouseDragged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The minimum and maximum are both the preferred size, so the width of 61 and the height
        // of 63 do not stretch with the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE));

    }

    private void jButton1MouseDragged(java.awt.event.MouseEvent evt) {
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButton1;
    // End of variables declaration
}

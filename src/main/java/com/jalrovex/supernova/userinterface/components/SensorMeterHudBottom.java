package com.jalrovex.supernova.userinterface.components;

import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * This class defines a component that contains Up/Down arrows for windows
 * that display a variable number of sensor data (readings) "gauges".
 */
public class SensorMeterHudBottom extends JPanel {

    /**
     * Both are null after the no-argument constructor. Clicks are forwarded to them as they are,
     * so click handling needs the two-argument constructor.
     */
    private MouseListener upButtonListener;
    private MouseListener downButtonListener;

    /** 
     * Creates a new SensorMeterHudBottom that has no event handlers attached.
     */
    public SensorMeterHudBottom() {
        initComponents();
    }

    /**
     * Creates a new SensorMeterHudBottom with attached event handlers for
     * the up and down buttons.
     *
     * @param upButtonListener The MouseListener handling up button events.
     * @param downButtonListener The MouseListener handling down button events.
     */
    public SensorMeterHudBottom(MouseListener upButtonListener,
            MouseListener downButtonListener) {
        initComponents();
        // Assigning after initComponents works because the label handlers read these fields at
        // click time, not when the handlers are attached.
        this.upButtonListener = upButtonListener;
        this.downButtonListener = downButtonListener;
    }

    /**
     * Initialises the UI component.
     */
    private void initComponents() {

        downButton = new javax.swing.JLabel();
        upButton = new javax.swing.JLabel();

        setMinimumSize(new java.awt.Dimension(462, 52));
        setName("Form"); // NOI18N
        setOpaque(false);
        setSize(new java.awt.Dimension(462, 52));

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(SensorMeterHudBottom.class);
        downButton.setIcon(resourceMap.getIcon("downButton.icon")); // NOI18N
        downButton.setText(resourceMap.getString("downButton.text")); // NOI18N
        downButton.setName("downButton"); // NOI18N
        downButton.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                downButtonMouseClicked(evt);
            }
        });

        upButton.setIcon(resourceMap.getIcon("upButton.icon")); // NOI18N
        upButton.setText(resourceMap.getString("upButton.text")); // NOI18N
        upButton.setName("upButton"); // NOI18N
        upButton.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                upButtonMouseClicked(evt);
            }
        });

        // The buttons are right-aligned with an 8-pixel right margin after a gap of at least 438
        // pixels, within the 462-pixel width. The up arrow sits above the down arrow.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap(438, Short.MAX_VALUE).add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, upButton).add(org.jdesktop.layout.GroupLayout.TRAILING, downButton)).add(8, 8, 8)));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(upButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(downButton).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    private void upButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_upButtonMouseClicked
        // Only the click is forwarded. Press, release and hover events on the label are not passed
        // on.
        this.upButtonListener.mouseClicked(evt);
    }//GEN-LAST:event_upButtonMouseClicked

    private void downButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_downButtonMouseClicked
        this.downButtonListener.mouseClicked(evt);
    }//GEN-LAST:event_downButtonMouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel downButton;
    private javax.swing.JLabel upButton;
    // End of variables declaration//GEN-END:variables
}

package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;

import java.awt.Color;

import javax.swing.JPanel;

/** This class defines a single sensor (reading) "gauge" for display in
 * HUD windows. */
public class SensorMeterPanel extends JPanel {

    /**
     * Each two-argument constructor sets exactly one of rx and sensor. The blank constructor
     * leaves both null.
     */
    private JalroVexReceiver rx = null;
    private DeviceSensor sensor = null;
    private HudWindow parent;

    /** 
     * Creates a new blank SensorMeterPanel.
     */
    public SensorMeterPanel() {
        initComponents();
    }

    /** 
     * Creates a new SensorMeterPanel for displaying the sensor (reading) 
     * specified using the parent window specified.
     *
     * @param sensor The DeviceSensor representing the sensor for which the
     * reading should be displayed.
     * @param parent The parent HudWindow to use when closing the window
     * after a click has been detected.
     */
    public SensorMeterPanel(DeviceSensor sensor, HudWindow parent) {
        // initComponents must run first because it creates jLabel2 and sensorMeter1. The bundle
        // text it puts on jLabel2 is replaced here by the sensor description.
        initComponents();
        this.sensor = sensor;
        this.jLabel2.setText(sensor.getDescription());
        this.sensorMeter1.setSensor(sensor);
        this.parent = parent;
    }

    /** 
     * Creates a new SensorMeterPanel for displaying the device signal
     * strength using the parent window specified.
     *
     * @param rx The {@link JalroVexReceiver} pertaining to the receiver attached
     * to the system.
     * @param parent The parent HudWindow to use when closing the window
     * after a click has been detected.
     */
    public SensorMeterPanel(JalroVexReceiver rx, HudWindow parent) {
        initComponents();
        this.rx = rx;
        // Fixed text replaces the bundle text. getSensor stays null for this panel, and
        // SensorMeterHud's retrieval task checks for that before reading a value.
        this.jLabel2.setText("Signal strength");
        this.sensorMeter1.setSensor(rx);
        this.parent = parent;
    }

    /** 
     * Returns the JalroVexReceiver attached to the system, or null if this
     * meter is not used for displaying signal strength.
     *
     * @return The JalroVexReceiver object, if one is defined, or null otherwise.
     */
    public JalroVexReceiver getReceiver() {
        return this.rx;
    }

    /** 
     * Returns the DeviceSensor that this meter is associated with, or null
     * if this meter is used for displaying the signal strength.
     *
     * @return The DeviceSensor object, if one is defined, or null otherwise.
     */
    public DeviceSensor getSensor() {
        return this.sensor;
    }

    /** 
     * Updates the sensor value displayed using the most recent sensor reading
     * available.
     */
    public void refreshSensorValues() {
        // Only redraws from the latest reading. Fetching a new value is left to the caller, as
        // SensorMeterHud's task does with retrievePresentValue.
        this.sensorMeter1.refreshSensorValues();
    }

    /** 
     * Initialises the components of this panel.
     */
    private void initComponents() {

        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        sensorMeter1 = new com.jalrovex.supernova.userinterface.components.SensorMeter();
        jLabel1 = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        setOpaque(false);

        // Style 1 is Font.BOLD. The other labels use 0, Font.PLAIN.
        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel2.setForeground(new java.awt.Color(255, 255, 255));
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/jalrovex/supernova/userinterface/components/Bundle"); // NOI18N
        jLabel2.setText(bundle.getString("SensorMeterPanel.jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel3.setFont(new java.awt.Font("Tahoma", 0, 11));
        jLabel3.setForeground(java.awt.Color.lightGray);
        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/jalrovex/supernova/userinterface/components/resources/monitor.png"))); // NOI18N
        jLabel3.setText(bundle.getString("SensorMeterPanel.jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        // jLabel3 and jLabel1 act as icon buttons: white while hovered, light grey otherwise, and
        // a click opens another window.
        jLabel3.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel3MouseClicked(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                jLabel3MouseExited(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jLabel3MouseEntered(evt);
            }
        });

        sensorMeter1.setName("sensorMeter1"); // NOI18N

        org.jdesktop.layout.GroupLayout sensorMeter1Layout = new org.jdesktop.layout.GroupLayout(sensorMeter1);
        sensorMeter1.setLayout(sensorMeter1Layout);
        sensorMeter1Layout.setHorizontalGroup(
            sensorMeter1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 422, Short.MAX_VALUE)
        );
        sensorMeter1Layout.setVerticalGroup(
            sensorMeter1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 48, Short.MAX_VALUE)
        );

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 11));
        jLabel1.setForeground(java.awt.Color.lightGray);
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/jalrovex/supernova/userinterface/components/resources/chart_curve.png"))); // NOI18N
        jLabel1.setText(bundle.getString("SensorMeterPanel.jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jLabel1.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel1MouseClicked(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                jLabel1MouseExited(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jLabel1MouseEntered(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // The gap of at least 267 pixels pushes the two icon labels to the right edge, away from
        // the sensor title.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(sensorMeter1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 267, Short.MAX_VALUE)
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3)))
                .addContainerGap())
        );
        // sensorMeter1 is fixed at 48 pixels high. The three labels share a baseline row above it.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jLabel3)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sensorMeter1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 48, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(32, Short.MAX_VALUE))
        );
    }

    private void jLabel3MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel3MouseClicked
        // A null rx means a sensor panel, or a blank one with no sensor either, so the monitoring
        // window gets this.sensor.
        if (this.rx == null) {
            new SensorMonitoringHud(this.sensor);
        } else {
            new SensorMonitoringHud(this.rx);
        }

        // Resets the hover colour before hiding, so the label is light grey when the window is
        // shown again.
        jLabel3.setForeground(Color.LIGHT_GRAY);

        // When the parent is a SensorMeterHud, hiding it also ends its retrieval loop, which runs
        // only while the dialog is visible.
        if (this.parent != null) {
            this.parent.getJDialog().setVisible(false);
        }
    }//GEN-LAST:event_jLabel3MouseClicked

    private void jLabel3MouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel3MouseEntered
        jLabel3.setForeground(Color.WHITE);
    }//GEN-LAST:event_jLabel3MouseEntered

    private void jLabel3MouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel3MouseExited
        jLabel3.setForeground(Color.LIGHT_GRAY);
    }//GEN-LAST:event_jLabel3MouseExited

    private void jLabel1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel1MouseClicked
        GraphHud.show();
        // A signal-strength panel has only rx set, so the receiver is passed instead.
        GraphHud.setSensor(this.sensor != null ? this.sensor : this.rx);

        jLabel1.setForeground(Color.LIGHT_GRAY);

        if (this.parent != null) {
            this.parent.getJDialog().setVisible(false);
        }
    }//GEN-LAST:event_jLabel1MouseClicked

    private void jLabel1MouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel1MouseEntered
        jLabel1.setForeground(Color.WHITE);
    }//GEN-LAST:event_jLabel1MouseEntered

    private void jLabel1MouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel1MouseExited
        jLabel1.setForeground(Color.LIGHT_GRAY);
    }//GEN-LAST:event_jLabel1MouseExited
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private com.jalrovex.supernova.userinterface.components.SensorMeter sensorMeter1;
    // End of variables declaration//GEN-END:variables
}

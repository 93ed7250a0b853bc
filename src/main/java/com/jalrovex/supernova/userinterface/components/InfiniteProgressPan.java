/*
 * Content of the discovery HUD: a status label, an InfiniteProgressPanel2 animation and a Cancel
 * button stacked in one centred column. start and stop only forward to the animation component.
 * Pressing Cancel raises the stopFullDiscovery flag on the DiscoveryController singleton. Hovering
 * the button turns its text green, and leaving it turns the text white. The label text is white or
 * black depending on the dark colour scheme setting.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businesslogic.DiscoveryController;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class InfiniteProgressPan extends JPanel {

    private HudWindow parent;

    public InfiniteProgressPan(HudWindow parent) {
        initComponents();
        // Non-opaque so the HUD window's own background shows through; initComponents also sets a
        // fully transparent background colour.
        this.setOpaque(false);
        this.parent = parent;
    }

    /**
     * Delegates to the animation component; nothing in this class tracks whether it is running.
     */
    public void start() {
        infiniteProgressPanel21.start();
    }

    public void stop() {
        infiniteProgressPanel21.stop();
    }

// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        infiniteProgressPanel21 = new com.jalrovex.supernova.userinterface.components.InfiniteProgressPanel2();
        // The button has mac_widgets' one HUD look, while the label's colour below is read from
        // ConfigurationManager.
        jButton1 = HudWidgetFactory.createHudButton("");
        jLabel1 = new JLabel();

        // Alpha 0 gives fully transparent black, matching the non-opaque setting made in the
        // constructor.
        setBackground(new java.awt.Color(0, 0, 0, 0));


        GroupLayout infiniteProgressPanel21Layout = new GroupLayout(infiniteProgressPanel21);
        infiniteProgressPanel21.setLayout(infiniteProgressPanel21Layout);
        // The animation panel gets an empty layout that only reserves a preferred size of 253 by
        // 181 pixels, free to grow without limit.
        infiniteProgressPanel21Layout.setHorizontalGroup(
            infiniteProgressPanel21Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 253, Short.MAX_VALUE))
        ;
        infiniteProgressPanel21Layout.setVerticalGroup(
            infiniteProgressPanel21Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 181, Short.MAX_VALUE))
        ;


        jButton1.setText("Cancel");
        // Hover listener that switches the HUD button's text between a green on entry and white on
        // exit.
        jButton1.addMouseListener(new MouseAdapter() {

            public void mouseExited(MouseEvent evt) {
                jButton1MouseExited(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                jButton1MouseEntered(evt);
            }
        });
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // The setting is read once, while the panel is built, so changing it later does not
        // recolour a panel that is already open.
        jLabel1.setForeground(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DARK_COLOR_SCHEME) ? new Color(255, 255, 255) : new Color(0, 0, 0));

        jLabel1.setText("Discovery running!");


        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, all three components share one centred column between stretchable gaps of
        // preferred 100 and 97 pixels, so they stay near the middle as the dialog widens.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(0, 100, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                .addComponent(infiniteProgressPanel21, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jButton1)
                .addComponent(jLabel1))
                .addContainerGap(97, Short.MAX_VALUE))
                );
        // Vertically the order is label, animation, button, between two stretchable gaps, with a
        // fixed 18 pixels between animation and button and a preferred 37 pixels below the button.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(infiniteProgressPanel21, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButton1)
                .addContainerGap(37, Short.MAX_VALUE))
                );

    }// </editor-fold>

    private void jButton1MouseEntered(MouseEvent evt) {
        // The green is applied directly to the foreground and overrides the HUD button's own text
        // colour while the pointer is over it.
        jButton1.setForeground(new java.awt.Color(174, 190, 54));
    }

    private void jButton1MouseExited(MouseEvent evt) {
        // Sets white on exit, whatever colour the button had before the pointer entered.
        jButton1.setForeground(java.awt.Color.WHITE);
    }
    // Variables declaration - do not modify
    private JButton jButton1;
    private JLabel jLabel1;
    private com.jalrovex.supernova.userinterface.components.InfiniteProgressPanel2 infiniteProgressPanel21;// End of variables declaration

    private void jButton1ActionPerformed(ActionEvent evt) {
        // This handler only sets the flag; it neither hides the dialog nor stops the animation.
        DiscoveryController.getInstance().stopFullDiscovery = true;

    }
}

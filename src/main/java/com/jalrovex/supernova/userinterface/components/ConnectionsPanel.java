/*
 * Builds a panel with a name field and an add button above an empty placeholder area, and keeps a
 * source list model with a connected and a discovered category. Pressing the button adds the
 * field's text as a connected row and clears the field. Double-clicking a row with the left button
 * moves it between the two categories, and the row's icon is the only record of which category it
 * is in. The button handler and the click listener share the model, the two categories and the
 * field resource map.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListControlBar;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.jalrovex.supernova.SuperNovaApp;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class ConnectionsPanel extends javax.swing.JPanel {

    /** Creates new form ConnectionsPanel */
    public ConnectionsPanel() {
        model.addCategory(categoryConnected);
        model.addCategory(categoryDiscovered);
        sourceList = new SourceList(model);
        sourceList.useIAppStyleScrollBars();
        SourceListControlBar ctrlBar = new SourceListControlBar();
        // No action listener is passed for the plus and minus buttons, so no code in this class
        // runs when they are pressed; rows are added through jButton3 instead.
        ctrlBar.createAndAddButton(MacIcons.PLUS, null);
        ctrlBar.createAndAddButton(MacIcons.MINUS, null);
        sourceList.installSourceListControlBar(ctrlBar);

        // Double-clicking an item toggles it between connected and disconnected.
        SourceListClickListener clickListener = new SourceListClickListener() {

            @Override
            public void sourceListItemClicked(SourceListItem item, Button button, int clickCount) {
                boolean isLeftButton = (button == Button.LEFT);
                // Only a left double-click acts; single clicks and other buttons fall through
                // untouched.
                if (isLeftButton && clickCount == 2) {

                    // Connection state is read only from the item's icon. Any icon other than the
                    // "disconnected" one counts as connected, so the item is switched to
                    // disconnected and moved from the connected to the discovered category.
                    if (item.getIcon().equals(resourceMap.getIcon("disconnected"))) {
                        item.setIcon(resourceMap.getIcon("connected"));
                        // The item is moved from the discovered category to the connected category.
                        model.removeItemFromCategory(item, categoryDiscovered);
                        model.addItemToCategory(item, categoryConnected);
                    } else {
                        item.setIcon(resourceMap.getIcon("disconnected"));
                        model.removeItemFromCategory(item, categoryConnected);
                        model.addItemToCategory(item, categoryDiscovered);
                    }
                }
            }

            @Override
            public void sourceListCategoryClicked(SourceListCategory category, Button button, int clickCount) {
            }
        };
        sourceList.addSourceListClickListener(clickListener);
        // initComponents runs last, after the model and source list exist, and creates the widgets
        // that the button handler reads.
        initComponents();
    }

    private void initComponents() {
        jLabel1 = HudWidgetFactory.createHudLabel("Label");
        jLabel2 = HudWidgetFactory.createHudLabel("Label");
        jTextField1 = HudWidgetFactory.createHudTextField("Text field");
        jButton3 = HudWidgetFactory.createHudButton("Button");
        jSeparator1 = new javax.swing.JSeparator();
        jPanel1 = new javax.swing.JPanel();

        // This local map is fetched for the same class as the field of the same name and shadows
        // it here; the form's texts and background come from it, while the click and button
        // handlers use the field.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(ConnectionsPanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jTextField1.setText(resourceMap.getString("jTextField1.text")); // NOI18N
        jTextField1.setName("jTextField1"); // NOI18N

        jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
        jButton3.setName("jButton3"); // NOI18N
        // This is the button's only handler; it forwards to jButton3ActionPerformed, which adds
        // the row.
        jButton3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jSeparator1.setName("jSeparator1"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        // jPanel1 is non-opaque, so the panel's resource background shows through the empty area.
        jPanel1.setOpaque(false);

        // jPanel1 has no children; its layout only gives it a 353 by 189 preferred size that may
        // shrink to zero and grow without limit.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 353, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 189, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Across: the separator and label1 span the width inside container gaps, with the
        // separator at least its default size and 333 preferred. The input row is indented 10
        // pixels, and its text field, 184 preferred, is the only part of that row that stretches.
        // jPanel1 spans the full width with no gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGap(10, 10, 10).addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton3)).addComponent(jLabel1)).addContainerGap()).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Down: label1, then the label2 row aligned on the text baseline, then a separator fixed
        // at 10 pixels, and jPanel1 taking all the remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButton3)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * The new row always starts in the connected category with the connected icon, so a later
     * double-click moves it to discovered. Empty text and repeated text are both added as new
     * rows, since nothing checks them.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        // Add item
        model.addItemToCategory(new SourceListItem(jTextField1.getText(), resourceMap.getIcon("connected")), categoryConnected);

        // Empty field
        jTextField1.setText("");
    }
    // Variables declaration - do not modify
    private javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTextField jTextField1;
    // End of variables declaration
    private SourceList sourceList;
    /**
     * Shared by the source list, the click listener and the button handler; rows move between the
     * two categories below only through this model.
     */
    private SourceListModel model = new SourceListModel();
    private SourceListCategory categoryConnected = new SourceListCategory("Connected devices");
    private SourceListCategory categoryDiscovered = new SourceListCategory("Discovered devices");
    /**
     * Supplies the "connected" and "disconnected" icons whose equality decides a row's state.
     */
    private ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(ConnectionsPanel.class);
}

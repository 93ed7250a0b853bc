package com.jalrovex.supernova.userinterface.components;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class GeneralSettingsHudPanel extends JPanel {


    /** Creates new form GeneralSettingsHudPanel */
    public GeneralSettingsHudPanel() {


        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setName("Form"); // NOI18N
        // This explicit preferred size (378 x 438) overrides what the layout alone would ask for
        // (339 x 368).
        setPreferredSize(new Dimension(378, 438));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 339, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 368, Short.MAX_VALUE)
        );
    }// </editor-fold>
}

package com.jalrovex.supernova.userinterface.components;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class GeographicalContextMenuPan extends JPanel {

    /** Creates new form GeographicalContextMenuPan */
    public GeographicalContextMenuPan() {
        // setSize gives real bounds even where no layout manager applies the preferred size; both
        // are 200 x 300.
        initComponents();        
        this.setSize(200, 300);
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setName("Form"); // NOI18N
        // Not opaque, so the parent shows through wherever no child paints.
        setOpaque(false);
        setPreferredSize(new Dimension(200, 300));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 200, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>
    
}

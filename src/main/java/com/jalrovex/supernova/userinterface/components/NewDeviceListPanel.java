/*
 * Builds a source list with one category holding three items and shows it in a separate 300 by 600
 * HUD window titled Device List. The window is placed relative to this panel and disposed when
 * closed. The panel itself stays empty and transparent, and its layout only reserves its size.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class NewDeviceListPanel extends JPanel {

    private SourceList sourceList;
    private SourceListModel model = new SourceListModel();
    private SourceListCategory category = new SourceListCategory("Foo");


    public NewDeviceListPanel() {
        initComponents();
        model.addCategory(category);
        model.addItemToCategory(new SourceListItem("1"), category);
        model.addItemToCategory(new SourceListItem("2"), category);
        model.addItemToCategory(new SourceListItem("3"), category);

        // The list is created after the category and items are already in the model, so it starts
        // out showing them.
        sourceList = new SourceList(model);
        // The window is created and shown from the constructor, so each new panel opens its own
        // HUD.
        HudWindow hud = new HudWindow("Device List");
        hud.getJDialog().setSize(300, 600);
        hud.getJDialog().setLocationRelativeTo(this);
        hud.getJDialog().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        hud.getJDialog().setVisible(true);
        hud.setContentPane(sourceList.getComponent());
    }

    private void initComponents() {
        this.setName("Form");
        this.setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Both gaps start at 0 and can grow without limit, so 841 by 528 is only the preferred
        // size.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 841, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 528, Short.MAX_VALUE)
        );
    }

}

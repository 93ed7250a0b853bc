/*
 * Shows the streaming ACN cue list in a dark HUD window beside a parent HUD window. The list is
 * filled once from the controller's current cue list, one text item per message. The window then
 * registers as a controller listener and appends an item for each change event whose source is a
 * message. Items are only ever added here, never removed.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListControlBar;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.jalrovex.supernova.businessentities.protocol.acn.StreamingAcnMessage;
import com.jalrovex.supernova.businesslogic.StreamingAcnController;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StreamingAcnCueHud extends HudWindow implements ChangeListener {

    SourceListModel model = new SourceListModel();
    /**
     * Each cue appears as an item in this single category.
     */
    SourceListCategory category = new SourceListCategory("Cue list");

    /**
     * Creates a HUD window showing the cue list, placed to the right of the
     * parent window.
     */
    public StreamingAcnCueHud(HudWindow parent) {
        super("Cue list");
        model.addCategory(category);

        StreamingAcnController.getInstance();
        for (StreamingAcnMessage message : StreamingAcnController.getInstance().getCueList()) {
            model.addItemToCategory(new SourceListItem(message.toString()), category);
        }
        final SourceList sourceList = new SourceList(model);
        sourceList.installSourceListControlBar(new SourceListControlBar());
        sourceList.setColorScheme(new SourceListDarkColorScheme());
        getJDialog().getContentPane().add(sourceList.getComponent());
        // The window is 200 wide, 20 pixels to the right of the parent's right edge, with the same
        // top and height as the parent.
        getJDialog().setBounds(parent.getJDialog().getX() + parent.getJDialog().getWidth() + 20, parent.getJDialog().getY(), 200, parent.getJDialog().getHeight());
        getJDialog().setVisible(true);
        getJDialog().setAlwaysOnTop(true);
        // Registered after the initial fill, so only messages reported from now on are appended.
        StreamingAcnController.getInstance().addChangeListener(this);
    }

    private class SourceListCueItem extends SourceListItem {

        public SourceListCueItem(String title) {
            super(title);
        }

        public SourceListCueItem(StreamingAcnMessage message) {
            super(message.toString());
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Events whose source is not a message are ignored.
        if (e.getSource() instanceof StreamingAcnMessage) {
            StreamingAcnMessage message = (StreamingAcnMessage) e.getSource();
            model.addItemToCategory(new SourceListItem(message.toString()), category);
        }
    }
}

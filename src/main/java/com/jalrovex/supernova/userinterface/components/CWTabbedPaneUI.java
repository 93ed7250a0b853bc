package com.jalrovex.supernova.userinterface.components;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane look without a tab strip or content border: only the selected page shows. The
 * owner switches pages itself (the device HUD does so through its selectable labels).
 */
public class CWTabbedPaneUI extends BasicTabbedPaneUI {

    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

    @Override
    protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
        return 0;
    }

    @Override
    protected int calculateTabAreaWidth(int tabPlacement, int vertRunCount, int maxTabWidth) {
        return 0;
    }

    @Override
    protected Insets getTabAreaInsets(int tabPlacement) {
        return NO_INSETS;
    }

    @Override
    protected Insets getContentBorderInsets(int tabPlacement) {
        return NO_INSETS;
    }

    @Override
    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
    }

    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
    }
}

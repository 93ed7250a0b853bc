package com.jalrovex.supernova.userinterface.components;

import javax.swing.JPanel;

/**
 * Value tooltip of the graph HUD. GraphHudPanel only declares a field of this type.
 */
public class ToolTipPanel extends JPanel {
}

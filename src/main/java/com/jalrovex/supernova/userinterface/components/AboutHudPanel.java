/*
 * Builds the content of the About window as two HUD labels: the product name in bold 18-point type
 * above "Version " plus the version Utils.getCurrentVersion reports. A GroupLayout centres the
 * pair both across and down the panel.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businesslogic.Utils;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Content of the About window: the product name and the running version.
 */
public class AboutHudPanel extends JPanel {

    private JLabel nameLabel;
    private JLabel versionLabel;

    public AboutHudPanel(HudWindow parent) {
	initComponents();
    }

    private void initComponents() {
	nameLabel = HudWidgetFactory.createHudLabel("SuperNova");
	// Utils.getCurrentVersion falls back to version.properties and then to "2.0.0", so this label
	// always shows a dotted version number.
	versionLabel = HudWidgetFactory.createHudLabel("Version " + Utils.getCurrentVersion());

	setName("Form"); // NOI18N
	// Not opaque, so the panel paints no background of its own and the HUD window's background
	// shows behind the labels.
	setOpaque(false);

	nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 18f));

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	// The container gaps on both sides can grow to Short.MAX_VALUE, so spare width is shared
	// between them and the centre-aligned labels stay in the middle.
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(nameLabel).addComponent(versionLabel)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	// The same flexible gaps above and below keep the two labels centred vertically, with only a
	// related-size gap between them.
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(nameLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(versionLabel).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }
}

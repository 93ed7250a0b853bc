/*
 * Lets the user pick which network interface address the application uses. The constructor
 * receives a map from display keys to InterfaceAddress, fills the combo box with the keys and
 * preselects the one whose interface name matches the last-used setting. Pressing OK, or releasing
 * Enter in the combo box, runs selectNic. It copies the chosen address and broadcast address into
 * SuperNovaApp's static fields, saves the interface name as the new last-used setting and hides
 * the parent HUD window.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.InterfaceAddress;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;

public class SelectInterfaceHudPanel extends JPanel {

	// Variables declaration - do not modify
	private JButton jButton1;
	private JComboBox jComboBox1;
	private JLabel jLabel1;
	// End of variables declaration
	private HudWindow parent;

	/**
	 * Keys are the texts shown in the combo box. selectNic looks the selected key up here to get
	 * the address.
	 */
	private HashMap<String, InterfaceAddress> addresses = new HashMap<>();

	public SelectInterfaceHudPanel(HashMap<String, InterfaceAddress> addresses, HudWindow parent) {
		this.initComponents();

		String lastUsedNicName = null;

		this.addresses = addresses;

		// Each key must contain a colon, and the interface name is the text before the first one,
		// so a key like eth0:something yields eth0. A key without a colon makes substring(0, -1)
		// throw. If several keys share the saved name, the last one in HashMap iteration order,
		// which is unspecified, is preselected.
		for (String address : addresses.keySet()) {
			String nic = address.substring(0, address.indexOf(":"));

			if (nic.equals(ConfigurationManager.readSettingAsString(ConfigurationManager.ConfigurationValue.LAST_USED_INTERFACE))) {
				lastUsedNicName = address;
			}
		}

		// This replaces the placeholder model set in initComponents with the map's keys.
		jComboBox1.setModel(new DefaultComboBoxModel<>(this.addresses.keySet().toArray()));

		if (lastUsedNicName != null) {
			jComboBox1.setSelectedItem(lastUsedNicName);
		} else {
			jComboBox1.setSelectedIndex(0);
		}

		// parent is assigned after the combo box selection. That selection fires only the empty
		// jComboBox1ActionPerformed, so nothing needs parent earlier.
		this.parent = parent;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jLabel1 = new JLabel();
		jComboBox1 = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(new String[] {}));
		jButton1 = HudWidgetFactory.createHudButton("OK");

		setName("Form"); // NOI18N
		setOpaque(false);
		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				formKeyReleased(evt);
			}
		});

		ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(SelectInterfaceHudPanel.class);
		jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
		jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); // NOI18N
		jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
		jLabel1.setName("jLabel1"); // NOI18N

		jComboBox1.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		jComboBox1.setName("jComboBox1"); // NOI18N
		jComboBox1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBox1ActionPerformed(evt);
			}
		});
		jComboBox1.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				jComboBox1KeyReleased(evt);
			}
		});

		jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
		jButton1.setName("jButton1"); // NOI18N
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
			layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE).add(jComboBox1, 0, 366, Short.MAX_VALUE)
				.add(GroupLayout.TRAILING, jButton1)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
			layout.createSequentialGroup().addContainerGap().add(jLabel1).add(18, 18, 18).add(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(jButton1).addContainerGap()));
	}// </editor-fold>

	private void jButton1ActionPerformed(ActionEvent evt) {
		selectNic();
	}

	private void jComboBox1ActionPerformed(ActionEvent evt) {
	}

	/**
	 * Releasing Enter while the combo box has focus confirms the choice, the same as the OK
	 * button.
	 */
	private void jComboBox1KeyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			selectNic();
		}
	}

	private void formKeyReleased(KeyEvent evt) {
	}

	/**
	 * The selection is read as text and used as the map key, so the combo box must hold exactly
	 * the map's own keys.
	 */
	private void selectNic() {
		String value = jComboBox1.getSelectedItem().toString();
		InterfaceAddress nic = addresses.get(value);

		SuperNovaApp.ipToUse = nic.getAddress();
		// InterfaceAddress.getBroadcast returns null for IPv6 addresses, so broadcastToUse can be
		// null.
		SuperNovaApp.broadcastToUse = nic.getBroadcast();


		// Only the interface name before the first colon is saved, which is the same part the
		// constructor compares against. storeSettings then persists it at once.
		ConfigurationManager.writeSetting(ConfigurationManager.ConfigurationValue.LAST_USED_INTERFACE, value.substring(0, value.indexOf(":")));
		ConfigurationManager.storeSettings();

		// The dialog is hidden, not disposed, matching the window's HIDE_ON_CLOSE setting.
		parent.getJDialog().setVisible(false);
	}
}

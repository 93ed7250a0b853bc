/*
 * Borderless single-field input panel: pressing Enter passes the field's text to the
 * ActionListener given at construction. Font and initial text come from the application resource
 * map for this class, and the layout fixes the field's width.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class AddDevicePanel extends JPanel {

	/**
	 * Gets one ActionEvent per Enter press, with this panel as source, id 0 and the field's
	 * current text as the action command; it is called without a null check, so it must not be
	 * null.
	 */
	private ActionListener listener;

	public AddDevicePanel(ActionListener listener) {
		initComponents();
		this.listener = listener;
	}

    private void initComponents() {

        jTextField1 = new JTextField();

        setName("Form"); // NOI18N
        setOpaque(false);

        // Font and text are read from the keys jTextField1.font and jTextField1.text in the
        // SuperNovaApp resource map for AddDevicePanel.
        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(AddDevicePanel.class);
        jTextField1.setFont(resourceMap.getFont("jTextField1.font")); // NOI18N
        jTextField1.setText(resourceMap.getString("jTextField1.text", new Object[] {})); // NOI18N
        jTextField1.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
        jTextField1.setName("jTextField1"); // NOI18N
        // keyTyped goes to a handler with an empty body; only keyPressed acts.
        jTextField1.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextField1KeyTyped(evt);
            }
            public void keyPressed(KeyEvent evt) {
                jTextField1KeyPressed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Minimum and maximum are both the preferred size with a preferred width of 122, so the
        // field stays 122 pixels wide whatever the panel's size.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
    }

    private void jTextField1KeyTyped(KeyEvent evt) {

    }

    /**
     * Enter is tested in keyPressed because keyTyped events carry no key code.
     */
    private void jTextField1KeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // The text is sent as typed, untrimmed and possibly empty, and the field is not
            // cleared afterwards.
            listener.actionPerformed(new ActionEvent(this, 0, jTextField1.getText()));
        }
    }

        private JTextField jTextField1;

}

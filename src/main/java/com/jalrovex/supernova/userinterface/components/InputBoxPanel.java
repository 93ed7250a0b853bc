/*
 * Builds the body of a HUD input dialog: a message label, a text field preloaded with a starting
 * value, and Ok and Cancel buttons. The owning HudWindow is kept so that each button, and Enter in
 * the field, can hide that window's dialog. The single listener registered through
 * addActionListener is told the outcome. Its command string is a ConfirmationBox.ReturnValue name,
 * and for Ok the event's source is the field's text. Register the listener before the dialog is
 * shown, or the choice is not reported.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class InputBoxPanel extends javax.swing.JPanel {
    
    private ConfirmationBox.ReturnValue returnValue = ConfirmationBox.ReturnValue.Unknown;
    /**
     * Only one listener is held; see addActionListener.
     */
    private ActionListener listener;
    /**
     * Used only to reach the dialog that gets hidden, so it must be non-null by the time a button
     * or Enter is pressed.
     */
    private HudWindow parent;
    private javax.swing.JLabel firstMessageLabel;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JTextField jTextField1;    
    
    /**
     * The two constructors differ only in whether Cancel is shown; this one leaves it visible.
     * initComponents must run first because it creates the label and field that the following
     * lines write to.
     */
    public InputBoxPanel(HudWindow parent, String firstMessage, String secondMessage) {
        super();
        initComponents();
        this.parent = parent;
        
        // Fixed 400 by 150 size. The layout lets the label and field stretch past their 360-pixel
        // preferred width to fill it.
        this.setSize(400, 150);
        // A message longer than 50 chars is split into two HTML lines at the last space within its
        // first 50 chars. Example: 60 chars with that space at index 44 gives chars 0–43, then the
        // trimmed rest. A message with no space in its first 50 chars is shown unsplit.
        if (firstMessage.length() > 50 && firstMessage.substring(0, 50).lastIndexOf(" ") >= 0) {
            firstMessage = "<html>" + firstMessage.substring(0, firstMessage.substring(0, 50).lastIndexOf(" ")) + 
        	    "<br />" + firstMessage.substring(firstMessage.substring(0, 50).lastIndexOf(" ")).trim() + "</html>";
        }
        // Replaces the placeholder text that initComponents loaded from the resource map.
        firstMessageLabel.setText(firstMessage);
        // The field is seeded with the unsplit text. This is only the starting text: Ok returns
        // whatever the field holds when it is pressed.
        jTextField1.setText(secondMessage);
        
    }
    
    /**
     * Passing false for cancelAllowed hides Cancel, which leaves Ok and Enter as the panel's own
     * ways to close the dialog.
     */
    public InputBoxPanel(HudWindow parent, String firstMessage, String secondMessage, boolean cancelAllowed) {
        super();
        initComponents();
        jButton2.setVisible(cancelAllowed);
        
        this.parent = parent;
        
        this.setSize(400, 150);
        // Same 50-character split as in the other constructor.
        if (firstMessage.length() > 50 && firstMessage.substring(0, 50).lastIndexOf(" ") >= 0) {
            firstMessage = "<html>" + firstMessage.substring(0, firstMessage.substring(0, 50).lastIndexOf(" ")) + 
        	    "<br />" + firstMessage.substring(firstMessage.substring(0, 50).lastIndexOf(" ")).trim() + "</html>";
        }
        firstMessageLabel.setText(firstMessage);
        jTextField1.setText(secondMessage);
        
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

	// Both buttons start blank and get their captions from the resource map below.
	jButton1 = HudWidgetFactory.createHudButton("");
	jButton2 = HudWidgetFactory.createHudButton("");
	firstMessageLabel = new javax.swing.JLabel();
	jTextField1 = HudWidgetFactory.createHudTextField("");

	setName("Form"); // NOI18N
	setOpaque(false);
	addComponentListener(new java.awt.event.ComponentAdapter() {
	    @Override
	    public void componentShown(java.awt.event.ComponentEvent evt) {
		formComponentShown(evt);
	    }
	});

	// Ok caption. Each resource lookup here goes through the SuperNovaApp application context and
	// InputBoxPanel's resource map.
	jButton1.setText(org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(InputBoxPanel.class).getString("jButton1.text")); // NOI18N
	jButton1.setName("jButton1"); // NOI18N
	jButton1.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		jButton1ActionPerformed(evt);
	    }
	});

	// Cancel caption.
	jButton2.setText(org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(InputBoxPanel.class).getString("jButton2.text")); // NOI18N
	jButton2.setName("jButton2"); // NOI18N
	jButton2.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		jButton2ActionPerformed(evt);
	    }
	});

	firstMessageLabel.setFont(org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(InputBoxPanel.class).getFont("firstMessageLabel.font")); // NOI18N
	firstMessageLabel.setForeground(org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(InputBoxPanel.class).getColor("firstMessageLabel.foreground")); // NOI18N
	firstMessageLabel.setText(org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(InputBoxPanel.class).getString("firstMessageLabel.text")); // NOI18N
	// Top alignment keeps a short message at the top when the layout makes the label taller than
	// its text.
	firstMessageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
	firstMessageLabel.setName("firstMessageLabel"); // NOI18N

	jTextField1.setText(org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(InputBoxPanel.class).getString("jTextField1.text")); // NOI18N
	jTextField1.setName("jTextField1"); // NOI18N
	// Enter in the field leads to the same outcome as Ok.
	jTextField1.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		jTextField1ActionPerformed(evt);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	setLayout(layout);
	// Horizontally, Cancel then Ok sit right-aligned in one row, and the label and field each span
	// the width between the container gaps.
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButton2).addPreferredGap(LayoutStyle.RELATED).add(jButton1)).add(firstMessageLabel, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE).add(jTextField1, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)).addContainerGap()));
	// Vertically, the label takes any spare height and the field keeps its preferred height. A
	// fixed 20-pixel gap follows, then the baseline-aligned button row, then a fixed 17-pixel
	// bottom margin.
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(firstMessageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(20, 20, 20).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButton1).add(jButton2)).add(17, 17, 17)));
    }// </editor-fold>//GEN-END:initComponents

/**
 * Cancel tells the listener first, with the button as source and Cancel as command, and only then
 * hides the dialog. The field's text is not passed on.
 */
private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
					if (listener != null) {
					    listener.actionPerformed(new ActionEvent(evt.getSource(), 0, ConfirmationBox.ReturnValue.Cancel.toString()));
					}
					parent.getJDialog().setVisible(false);
}//GEN-LAST:event_jButton2ActionPerformed

/**
 * Ok hides the dialog first and then reports Ok. The field's current text is passed as the event
 * source, so the listener reads the entered value with getSource().
 */
private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
					parent.getJDialog().setVisible(false);
					if (listener != null) {
					    listener.actionPerformed(new ActionEvent(jTextField1.getText(), 0, ConfirmationBox.ReturnValue.Ok.toString()));
					}
}//GEN-LAST:event_jButton1ActionPerformed

/**
 * Same as Ok; fired when Enter is pressed in the field.
 */
private void jTextField1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextField1ActionPerformed
						      parent.getJDialog().setVisible(false);
						      if (listener != null) {
							  listener.actionPerformed(new ActionEvent(jTextField1.getText(), 0, ConfirmationBox.ReturnValue.Ok.toString()));
						      }
}//GEN-LAST:event_jTextField1ActionPerformed

private void formComponentShown(ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
}//GEN-LAST:event_formComponentShown

    /**
     * Package-private. A later call replaces the earlier listener, and null stops reporting.
     */
    void addActionListener(ActionListener listener) {
	this.listener = listener;	
    }
}

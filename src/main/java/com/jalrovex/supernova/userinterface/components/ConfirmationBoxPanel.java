package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Panel for a HUD confirmation box: one or two message labels and the ok and cancel buttons. The
 * result goes to one listener as an ActionEvent whose command is the name of a
 * ConfirmationBox.ReturnValue; its source is the ConfirmationBox.
 */
public class ConfirmationBoxPanel extends javax.swing.JPanel {

    private ActionListener listener;
    private HudWindow parent;
    private javax.swing.JLabel firstMessageLabel;
    private javax.swing.JLabel secondMessageLabel;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;

    /**
     * A null second message leaves the second label out. Messages wrap at the label width.
     */
    public ConfirmationBoxPanel(HudWindow parent, String firstMessage, String secondMessage, boolean cancelAllowed) {
        super();
        initComponents();
        this.parent = parent;
        // With cancel hidden, the box can only be closed by Ok.
        jButton2.setVisible(cancelAllowed);

        firstMessageLabel.setText("<html><body style='width: 330px'>" + firstMessage + "</body></html>");
        if (secondMessage != null) {
            secondMessageLabel.setText("<html><body style='width: 330px'>" + secondMessage + "</body></html>");
        } else {
            secondMessageLabel.setVisible(false);
        }
    }

    private void initComponents() {

	jButton1 = HudWidgetFactory.createHudButton("OK");
	jButton2 = HudWidgetFactory.createHudButton("Cancel");
	firstMessageLabel = new javax.swing.JLabel();
	secondMessageLabel = new javax.swing.JLabel();

	setName("Form"); // NOI18N
	setOpaque(false);

	jButton1.setName("jButton1"); // NOI18N
	jButton1.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		jButton1ActionPerformed(evt);
	    }
	});

	jButton2.setName("jButton2"); // NOI18N
	jButton2.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		jButton2ActionPerformed(evt);
	    }
	});

	firstMessageLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
	firstMessageLabel.setForeground(Color.WHITE);
	firstMessageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
	firstMessageLabel.setName("firstMessageLabel"); // NOI18N

	secondMessageLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
	secondMessageLabel.setForeground(Color.LIGHT_GRAY);
	secondMessageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
	secondMessageLabel.setName("secondMessageLabel"); // NOI18N

	GroupLayout layout = new GroupLayout(this);
	setLayout(layout);
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButton2).addPreferredGap(LayoutStyle.RELATED).add(jButton1)).add(firstMessageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(secondMessageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(firstMessageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(secondMessageLabel).add(20, 20, 20).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButton1).add(jButton2)).add(17, 17, 17)));
    }

    /**
     * Ok and Cancel both close the box first, then notify the listener.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
	parent.getJDialog().dispose();
	if (listener != null) {
	    listener.actionPerformed(new ActionEvent(parent, 0, ConfirmationBox.ReturnValue.Cancel.toString()));
	}
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
	parent.getJDialog().dispose();
	if (listener != null) {
	    listener.actionPerformed(new ActionEvent(parent, 0, ConfirmationBox.ReturnValue.Ok.toString()));
	}
    }

    /**
     * Only one listener is kept; null leaves the box with no listener.
     */
    void addActionListener(ActionListener listener) {
	this.listener = listener;
    }
}

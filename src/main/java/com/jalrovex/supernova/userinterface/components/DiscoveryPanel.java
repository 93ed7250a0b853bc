/*
 * Builds the body of the Discovery window. It has a button that runs a full discovery and three
 * check boxes that switch incremental discovery, RDM discovery and RDM polling in
 * DeviceController. The boxes are read from the controller each time the window is shown. Each box
 * writes its own switch back only when the user clicks it. A full discovery dims the main window
 * behind a progress window and runs off the event thread. When it ends, every registered listener
 * gets an ActionEvent with this panel as source.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.DiscoveryController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

/**
 * Content of the Discovery window: starts a full discovery and holds the discovery switches of
 * DeviceController. The listeners are told when a full discovery has finished.
 */
public class DiscoveryPanel extends JPanel {

    private HudWindow parent;
    /**
     * Listeners are called in the order they were added, and the same listener added twice is
     * called twice.
     */
    private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
    private JLabel infoLabel;
    private JButton discoverButton;
    private JCheckBox incrementalCheckBox;
    private JCheckBox rdmAllowedCheckBox;
    private JCheckBox rdmPollingCheckBox;
    private JButton closeButton;

    /**
     * initComponents runs before parent is set. This is safe because the Close button only reads
     * parent when it is clicked.
     */
    public DiscoveryPanel(HudWindow parent, ActionListener listener) {
	initComponents();
	this.parent = parent;
	addActionListener(listener);
	// The window is hidden and shown again, so the switches are read on every showing.
	parent.getJDialog().addComponentListener(new ComponentAdapter() {

	    @Override
	    public void componentShown(ComponentEvent e) {
		readSwitches();
	    }
	});
    }

    public void addActionListener(ActionListener listener) {
	listeners.add(listener);
    }

    /**
     * Runs DiscoveryController's full discovery on a worker thread behind the discovery progress
     * window, whose Cancel stops it. The listeners are called on the event thread when it ends.
     */
    public void doFullDiscovery() {
	// The button stays disabled until done runs, so a second discovery cannot be started from this
	// panel meanwhile.
	discoverButton.setEnabled(false);

	// A new glass pane is put on the main frame for each discovery, replacing any set before.
	DeviceMap.getInstance().setGlassPane(new CustomGlassPane(DeviceMap.getInstance()));
	DeviceMap.getInstance().getGlassPane().setVisible(true);
	final InfiniteProgressHud progressHud = new InfiniteProgressHud();
	progressHud.start();

	TaskExecutor.execute(new SwingWorker<Object, Void>() {

	    // Runs on the worker thread, so the event thread and the progress window keep working
	    // during the discovery.
	    @Override
	    protected Object doInBackground() throws Exception {
		DiscoveryController.getInstance().doFullDiscovery();
		return null;
	    }

	    @Override
	    protected void done() {
		progressHud.stop();
		progressHud.setDialogVisible(false);
		discoverButton.setEnabled(true);
		for (ActionListener listener : listeners) {
		    listener.actionPerformed(new ActionEvent(DiscoveryPanel.this, ActionEvent.ACTION_PERFORMED, "Discovery finished"));
		}
	    }
	});
    }

    /**
     * setSelected does not fire the boxes' action listeners, so showing the window only mirrors
     * the controller and changes no switch.
     */
    private void readSwitches() {
	incrementalCheckBox.setSelected(DeviceController.getInstance().isIncrementalDiscoveryRunning());
	rdmAllowedCheckBox.setSelected(DeviceController.getInstance().isRdmAllowed());
	rdmPollingCheckBox.setSelected(DeviceController.getInstance().isRdmPollingRunning());
    }

    private void initComponents() {
	infoLabel = HudWidgetFactory.createHudLabel("<html>A full discovery searches every transmitter, receiver and RDM device again.</html>");
	discoverButton = HudWidgetFactory.createHudButton("Full discovery");
	incrementalCheckBox = HudWidgetFactory.createHudCheckBox("Look for new devices periodically");
	rdmAllowedCheckBox = HudWidgetFactory.createHudCheckBox("Discover RDM devices");
	rdmPollingCheckBox = HudWidgetFactory.createHudCheckBox("Poll RDM devices");
	closeButton = HudWidgetFactory.createHudButton("Close");

	setName("Form"); // NOI18N
	setOpaque(false);

	discoverButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		doFullDiscovery();
	    }
	});
	incrementalCheckBox.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// The box's new state picks the call: checked starts incremental discovery, unchecked
		// stops it.
		if (incrementalCheckBox.isSelected()) {
		    DeviceController.getInstance().startIncrementalDiscovery();
		} else {
		    DeviceController.getInstance().stopIncrementalDiscovery();
		}
	    }
	});
	rdmAllowedCheckBox.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// Unlike the other two boxes, this one passes its state straight to a single setter.
		DeviceController.getInstance().setIsRdmAllowed(rdmAllowedCheckBox.isSelected());
	    }
	});
	rdmPollingCheckBox.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		if (rdmPollingCheckBox.isSelected()) {
		    DeviceController.getInstance().startRdmPolling();
		} else {
		    DeviceController.getInstance().stopRdmPolling();
		}
	    }
	});
	closeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// The Close button only hides the window, so the same panel and its listeners stay for the
		// next showing.
		parent.getJDialog().setVisible(false);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(infoLabel, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE).addComponent(discoverButton).addComponent(incrementalCheckBox).addComponent(rdmAllowedCheckBox).addComponent(rdmPollingCheckBox).addComponent(closeButton, GroupLayout.Alignment.TRAILING)).addContainerGap()));
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(infoLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(discoverButton).addGap(24).addComponent(incrementalCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rdmAllowedCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rdmPollingCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(closeButton).addContainerGap()));
    }
}

/*
 * selectDevices rebuilds the faders and points StreamingAcnController at a transmitter and
 * universe. Each fader move reaches stateChanged, which writes the level into dmxFrame and the
 * slot. startTask runs a background loop that sends a copy of dmxFrame every FRAME_INTERVAL
 * milliseconds for as long as the dialog is visible. The event thread writes dmxFrame, transmitter
 * and universe, and the worker thread reads them. A null transmitter therefore means nothing is
 * sent, so selectDevices must succeed before any frames go out.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.DmxSlot;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.StreamingAcnController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A fader per DMX slot of the selected devices, a 16-bit one for a slot and its fine slot. The
 * levels form one DMX frame that is streamed as streaming ACN to the universe of the first
 * selected device while the window is shown.
 */
public class VirtualConsoleHudPanel extends JPanel implements ChangeListener {

    /**
     * Time between two frames sent by the task.
     */
    private static final int FRAME_INTERVAL = 100;

    /**
     * Its dialog's visibility ends the streaming loop, and it owns the cue list window.
     */
    private HudWindow parent;
    /**
     * Start code at index 0, then one level per DMX address.
     */
    private short[] dmxFrame = new short[513];
    /**
     * Stays null until the controller has been initialised for it, and the loop skips sending
     * while it is null.
     */
    private JalroVexTransmitter transmitter;
    private int universe;
    /**
     * Counts Add to cue presses over the panel's lifetime, so cues are named Cue 1, Cue 2 and so
     * on. selectDevices does not reset it.
     */
    private int cueNumber = 0;

    private JLabel deviceLabel;
    private JPanel faderPanel;
    private JScrollPane faderScrollPane;
    private JButton addToCueButton;
    private JButton playCueButton;
    private JButton cueListButton;

    public VirtualConsoleHudPanel(HudWindow parent, RdmDevice device) {
	// Only the components are built here; the faders and the stream come from selectDevice or
	// selectDevices.
	initComponents();
	this.parent = parent;
    }

    public VirtualConsoleHudPanel(HudWindow parent, ArrayList<RdmDevice> devices) {
	initComponents();
	this.parent = parent;
    }

    public void selectDevice(RdmDevice device) {
	ArrayList<RdmDevice> selection = new ArrayList<RdmDevice>();
	selection.add(device);
	selectDevices(selection);
    }

    /**
     * Builds the faders of the devices' slots, each starting at the slot's last known level, and
     * points the streaming ACN controller at the first device's transmitter and universe.
     */
    public void selectDevices(ArrayList<RdmDevice> devices) {
	// The task sends nothing until the controller points at the new stream.
	transmitter = null;
	// Old faders are dropped, and a fresh frame starts at zero for every address.
	faderPanel.removeAll();
	dmxFrame = new short[513];

	JalroVexTransmitter firstTransmitter = null;
	int firstUniverse = 0;
	StringBuilder labels = new StringBuilder();
	for (RdmDevice device : devices) {
	    // The stream target comes from the first device that has a transmitter. For example, if A
	    // has none and B has one, B's transmitter and universe are used for all faders.
	    if (firstTransmitter == null) {
		firstTransmitter = DeviceController.getInstance().getTransmitterForRDMDevice(device);
		if (firstTransmitter != null) {
		    firstUniverse = DeviceController.getInstance().getReceiverForRDMDevice(device).getUniverse();
		}
	    }
	    labels.append(labels.length() > 0 ? ", " : "").append(device.getDeviceLabel());
	    // A fine slot joins the fader of its primary slot, which then sets 16 bits.
	    HashMap<Integer, StreamingAcnChannelAdjustmentPanel> faders = new HashMap<Integer, StreamingAcnChannelAdjustmentPanel>();
	    // The map is per device and holds only primary faders keyed by slot id. A fine slot
	    // therefore joins only an earlier-listed primary of the same device, and a second fine
	    // slot for the same primary gets its own fader.
	    for (DmxSlot slot : device.getSlotInfo()) {
		StreamingAcnChannelAdjustmentPanel primary = faders.get(slot.getPrimarySlotId());
		if (slot.getSlotType() == RdmParameters.SlotType.ST_SEC_FINE && primary != null && !primary.hasSecondaryChannel()) {
		    int fineValue = slot.getLastKnownValue();
		    // The DMX address is the start address plus the slot id, which is also the frame
		    // index. For example, start 10 and slot 3 give index 13, clear of the start code at
		    // index 0.
		    primary.setSecondarySlot(slot, device.getDmxStartAddress() + slot.getSlotId());
		    primary.setSecondaryChannelValue(fineValue);
		    continue;
		}
		StreamingAcnChannelAdjustmentPanel fader = new StreamingAcnChannelAdjustmentPanel(this);
		fader.setPrimarySlot(slot, device.getDmxStartAddress() + slot.getSlotId(), 0);
		fader.setPrimaryChannelValue(slot.getLastKnownValue());
		faderPanel.add(fader);
		faders.put(slot.getSlotId(), fader);
	    }
	}
	deviceLabel.setText(labels.toString());
	// revalidate recomputes the layout after the removes and adds, and repaint clears the pixels
	// of removed faders.
	faderPanel.revalidate();
	faderPanel.repaint();

	try {
	    // If no device had a transmitter, firstTransmitter is null here.
	    StreamingAcnController.getInstance().initialize(firstTransmitter, firstUniverse);
	    // Both fields are set only after initialize succeeds, with transmitter last because the
	    // worker tests it. On IOException, transmitter stays null and nothing is sent.
	    universe = firstUniverse;
	    transmitter = firstTransmitter;
	} catch (IOException ex) {
	    Logger.getLogger(VirtualConsoleHudPanel.class.getName()).log(Level.SEVERE, null, ex);
	}
    }

    /**
     * A fader moved: its level goes into the frame and into its slot, a 16-bit fader's into both.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
	StreamingAcnChannelAdjustmentPanel fader = (StreamingAcnChannelAdjustmentPanel) e.getSource();
	// The primary channel is the DMX address and is used directly as the frame index. The level is
	// cast to short.
	dmxFrame[fader.getPrimaryChannel()] = (short) fader.getPrimaryChannelValue();
	fader.getPrimarySlot().setLastKnownValue(fader.getPrimaryChannelValue());
	if (fader.hasSecondaryChannel()) {
	    dmxFrame[fader.getSecondaryChannel()] = (short) fader.getSecondaryChannelValue();
	    fader.getSecondarySlot().setLastKnownValue(fader.getSecondaryChannelValue());
	}
    }

    /**
     * Streams the frame while the window is shown. While the cue plays, the controller streams the
     * cue instead.
     */
    public void startTask() {
	// The loop tests visibility before the first frame, so startTask must be called once the
	// dialog is shown; otherwise it returns at once.
	TaskExecutor.execute(new SwingWorker<Object, Void>() {

	    @Override
	    protected Object doInBackground() throws Exception {
		while (parent.getJDialog().isVisible()) {
		    if (transmitter != null && !StreamingAcnController.getInstance().isCuePlaying()) {
			// The clone gives the controller a snapshot that fader moves on the event thread
			// cannot change mid-send.
			StreamingAcnController.getInstance().send(dmxFrame.clone(), transmitter, universe);
		    }
		    // A 100 ms pause gives about ten frames a second.
		    Thread.sleep(FRAME_INTERVAL);
		}
		return null;
	    }
	});
    }

    private void initComponents() {
	deviceLabel = HudWidgetFactory.createHudLabel(" ");
	// The faders run left to right with no gaps. Because the vertical scroll bar is never shown,
	// overflow scrolls sideways.
	faderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	faderScrollPane = new JScrollPane(faderPanel);
	addToCueButton = HudWidgetFactory.createHudButton("Add to cue");
	playCueButton = HudWidgetFactory.createHudButton("Play cue");
	cueListButton = HudWidgetFactory.createHudButton("Cue list");

	setName("Form"); // NOI18N
	setOpaque(false);
	faderPanel.setName("faderPanel"); // NOI18N
	faderPanel.setOpaque(false);
	faderScrollPane.setOpaque(false);
	faderScrollPane.getViewport().setOpaque(false);
	faderScrollPane.setBorder(null);
	faderScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

	addToCueButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// The counter is incremented first, so the first cue is Cue 1. The cue receives a copy of
		// the frame, so later fader moves leave it unchanged.
		cueNumber++;
		new AddCueHud("Cue " + cueNumber, dmxFrame.clone());
	    }
	});
	playCueButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// Toggles playback, and the button text names the action the next click performs.
		if (StreamingAcnController.getInstance().isCuePlaying()) {
		    StreamingAcnController.getInstance().stopCue();
		    playCueButton.setText("Play cue");
		} else {
		    StreamingAcnController.getInstance().startCue();
		    playCueButton.setText("Stop cue");
		}
	    }
	});
	cueListButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		new StreamingAcnCueHud(parent);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	// The label and the fader scroller span the full width, with a preferred width of 600, and the
	// three cue buttons are right-aligned below them.
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(deviceLabel, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE).addComponent(faderScrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(addToCueButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(playCueButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cueListButton))).addContainerGap()));
	// The fader scroller starts at a height of 450 and takes any extra vertical space.
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(deviceLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(faderScrollPane, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(addToCueButton).addComponent(playCueButton).addComponent(cueListButton)).addContainerGap()));
    }
}

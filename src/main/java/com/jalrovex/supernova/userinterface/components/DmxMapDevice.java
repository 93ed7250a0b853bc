/*
 * Draws each RDM device's DMX footprint as a draggable panel on a channel grid inside a shared
 * JLayeredPane, and writes a new start address back to the device when a drag ends. Static methods
 * pick the current set of devices, create one hidden panel per device and per sub-device, and then
 * show, refresh or hide those panels as the set changes. Each panel keeps its channels as ordered
 * {first, last} pairs in slots. setStartPosition turns the first channel into a grid cell.
 * fixSubBlobsIfNeeded splits off a DmxMapSubDevice when the footprint crosses a multiple of 32. A
 * WindowDragger per panel maps pointer moves to a channel, pushes colliding panels aside and
 * commits the address on release.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * One instance draws one device or sub-device. The class-wide state is the registries rdmDevices
 * and rdmSubDevices, the current set devicesInUniverse, the parent pane and the grid width
 * numSlotsX, and every instance shares it.
 */
public class DmxMapDevice extends JPanel implements Comparable, MouseMotionListener, MouseListener {

	public static int ROUNDED_RECT_DIAMETER = 8;
	/**
	 * The devices that belong to the current view. repaintAndShowAll shows their panels and hides
	 * every other registered panel.
	 */
	private static ArrayList<RdmDevice> devicesInUniverse = new ArrayList<>();

	/**
	 * Replaces the current set but creates no panels, so newDmxMapDevice must already have run for
	 * each device before updateAll or repaintAndShowAll reads the set.
	 */
	static void setUniverse(int universe) {
		devicesInUniverse  = DeviceController.getInstance().getRDMDevicesForUniverse(universe);
	}

	static void setTransmitterAndPort(String transmitterAndPort) {
		devicesInUniverse  = DeviceController.getInstance().getDevicesForTransmitter(transmitterAndPort);
	}

	/**
	 * Re-reads the address and footprint of every visible panel in the current set, including its
	 * sub-device panels, and repaints it. rdmDevices must hold a panel for each device here,
	 * because a missing entry gives null and the isVisible call on it fails.
	 */
	static void updateAll() {
		for(RdmDevice device :devicesInUniverse) {

			DmxMapDevice blob = rdmDevices.get(device);
			if(blob.isVisible()) {
				blob.updateInformation();
				blob.repaint();
			}
			if(device.hasSubDevices()) {
				for(RdmSubDevice sdevice : device.getSubDevices()) {
					blob= rdmSubDevices.get(sdevice);
					if(blob != null && blob.isVisible()) {
						blob.updateInformation();
						blob.repaint();

					}
				}
			}

		}
	}

	/**
	 * Unlike the String overload, this one also registers a hidden panel for each returned device,
	 * so a later repaintAndShowAll finds them.
	 */
	public static void setTransmitterAndPort(JalroVexTransmitter transmitter, int port) {

		devicesInUniverse = DeviceController.getInstance().getDevicesForTransmitter(transmitter, port);

		for (RdmDevice device : devicesInUniverse) {
			DmxMapDevice.newDmxMapDevice(device);
		}
	}


	public static void setTransmitterAndPort() {
		RdmDevice[] devices = DeviceController.getInstance().getAllRdmDevices();
		// Clears the list object stored by the last setter in place and then refills it with every
		// known device. No panels are created here.
		devicesInUniverse.clear();

		for(RdmDevice device : devices) {
			devicesInUniverse.add(device);
		}


	}

	/**
	 * A panel that is being dragged has highlight set, so it is skipped and a device update cannot
	 * pull it away from the pointer.
	 */
	public static void update(RdmDevice device) {

		DmxMapDevice blob = rdmDevices.get(device);
		if (blob != null && blob.visible && !blob.isGrabbed()) {
			blob.updateInformation();
			blob.repaint();

		}
	}
	private static boolean shallRepaint = true;


	static void shallRepaint(boolean b) {
		shallRepaint = b;

	}

	/**
	 * Only panels in rdmDevices are moved. Panels kept for sub-devices in rdmSubDevices are left
	 * where they are.
	 */
	static void repositionAll() {
		for(DmxMapDevice blob : rdmDevices.values()) {
			blob.setStartPosition();
		}
	}

	/**
	 * Same as the transmitter overload, but the device list comes straight from the Art-Net port.
	 */
	static void setArtNetPort(ArtNetDevice.ArtNetPort port) {
		devicesInUniverse = port.getRdmDevices();
		for (RdmDevice device : devicesInUniverse) {
			DmxMapDevice.newDmxMapDevice(device);
		}

	}


	/**
	 * Gradient pairs for the header bar and slot boxes. Normal and offline colors use alpha 200,
	 * and the highlight pair used while dragging uses alpha 50.
	 */
	protected Color TOP_COLOR_TOP = new Color(36,  123,  90, 200);
	protected Color TOP_COLOR_BOTTOM = new Color(22,  76, 117, 200);
	protected Color TOP_COLOR_TOP_HIGHTLIGHT = new Color(113,	183,	237, 50);
	protected Color TOP_COLOR_BOTTOM_HIGHTLIGHT = new Color(49,  125,  181, 50);

	protected Color TOP_COLOR_TOP_DMX = new Color(36,  123,  90, 200);
	protected Color TOP_COLOR_BOTTOM_DMX = new Color(22,  76, 117, 200);

	protected Color TOP_COLOR_TOP_OFFLINE = new Color(131,	131,	131, 200);
	protected Color TOP_COLOR_BOTTOM_OFFLINE = new Color(109,	109,	109, 200);

	/**
	 * Ordered {first, last} channel pairs. A single channel has equal ends, for example {10,10},
	 * and a range such as {4,5} is drawn as one box two slots wide. Callers that read slots.get(0)
	 * assume the list is not empty.
	 */
	protected ArrayList<int[]> slots = new ArrayList<int[]>();
	/**
	 * With the default HEIGHT_OFFSET of 0, one grid row is 0 + 20 + 15 + 4 = 39 pixels high in
	 * every row calculation below.
	 */
	public static float DEVICE_BOX_HEIGHT =  20.0f;
	public static float SLOT_BOX_HEIGHT =  15.0f;
	public static int SLOT_BOX_WIDTH = 20;

	private boolean initialized = false;
	/**
	 * The number of entries of slots this panel paints. fixSubBlobsIfNeeded lowers it when the
	 * tail of the footprint moves to subBlob.
	 */
	protected int numSlots;
	private int numChans;
	/**
	 * A list kept sorted by first channel that checkForCollisions scans. Only the five-argument
	 * constructor adds to it.
	 */
	public static ArrayList<DmxMapDevice> blobs = new ArrayList<>();
	/**
	 * Chooses which of the four fixed slot layouts the five-argument constructor uses next.
	 */
	private static int demoLayoutCount = 0;
	public static int  numSlotsX;
	public static int numBlobsY;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Set by updateFootprint. On mouse release each panel with it set gets flashBlob, and
	 * flashComponent clears both flags after one white frame.
	 */
	private boolean hasChanged = false;
	private boolean flashBlob = false;
	private boolean blink = false;
	protected RdmDevice device;
	/**
	 * This panel's own visibility flag, which paintComponent and the static show/hide methods
	 * read. setVisible writes it.
	 */
	protected boolean visible = true;
	/**
	 * One pane shared by all panels. setParent or a layout constructor must set it before
	 * newDmxMapDevice, remove or a split adds or removes panels.
	 */
	protected static JLayeredPane parent;
	/**
	 * True while the panel is being dragged. It selects the translucent colors, and isGrabbed
	 * reports it.
	 */
	protected boolean highlight = false;

	public static int HEIGHT_OFFSET=0;
	protected int startAddress = 0;
	protected int footPrint = 0;
	private boolean isInitialized = false;
	protected String deviceLabel = "";

	/**
	 * Set when the device reports a footprint outside 1..512. Such a panel is never shown.
	 */
	private boolean doNotPaint = false;

	/**
	 * Registries of panels keyed by device. The LinkedHashMap keeps insertion order for the loops
	 * that walk them.
	 */
	public static LinkedHashMap<RdmDevice, DmxMapDevice> rdmDevices = new LinkedHashMap<>();
	public static LinkedHashMap<RdmSubDevice, DmxMapDevice> rdmSubDevices = new LinkedHashMap<>();

	/**
	 * An extra panel for the channels after a multiple-of-32 boundary. It is null while the
	 * footprint fits before the next boundary.
	 */
	protected DmxMapSubDevice subBlob = null;
	protected boolean paintLabel = true;


	public static void removeAllBlobs() {

		// The keys are copied first because remove deletes entries from rdmDevices, and doing that
		// while iterating its keySet would throw ConcurrentModificationException.
		ArrayList<RdmDevice> devices = new ArrayList<>();
		for(RdmDevice device: rdmDevices.keySet()) {
			devices.add(device);
		}
		for(RdmDevice device: devices) {
			remove(device);
		}
	}

	/**
	 * Does nothing for an unregistered device. Otherwise it detaches the sub-device panels, then
	 * this panel's split panel, then the map entry, and finally the panel itself from parent.
	 */
	public static void remove(RdmDevice device) {
		if(rdmDevices.containsKey(device)) {
			if(device.hasSubDevices()) {
				for(RdmSubDevice subDevice : device.getSubDevices()) {
					remove(subDevice);
				}
			}
			DmxMapDevice blob = rdmDevices.get(device);
			blob.removeSubBlobs();
			rdmDevices.remove(device);
			parent.remove(blob);
		}

	}

	/**
	 * Does nothing for an unregistered sub-device.
	 */
	public static void remove(RdmSubDevice device) {
		DmxMapDevice blob = rdmSubDevices.get(device);
		if(blob != null) {
			blob.removeSubBlobs();

			rdmSubDevices.remove(device);
			parent.remove(blob);
		}
	}

	public static void setParent(JLayeredPane parent) {

		DmxMapDevice.parent = parent;
	}

	/**
	 * Adding the same device twice does nothing. Sub-devices are registered only when their parent
	 * device is new, and each panel starts hidden until repaintAndShowAll initializes it.
	 */
	public static void newDmxMapDevice(RdmDevice device) {
		if(!rdmDevices.containsKey(device)) {
			DmxMapDevice newBlob = new DmxMapDevice(device);
			newBlob.visible = false;
			rdmDevices.put(device, newBlob	);
			parent.add(newBlob);

			if(device.hasSubDevices()) {
				for(RdmSubDevice subDevice : device.getSubDevices()) {
					if(!rdmSubDevices.containsKey(subDevice)) {

						DmxMapDevice newSBlob = new DmxMapDevice(subDevice);
						newSBlob.visible = false;
						rdmSubDevices.put(subDevice, newSBlob	);
						parent.add(newSBlob);
					}
				}
			}
		}
	}

	public static void clearAll() {
		removeAllBlobs();
		// These clears also drop entries the removal pass did not reach, for example sub-devices
		// whose parent was never registered, but they do not detach those panels from parent.
		rdmDevices.clear();
		rdmSubDevices.clear();

	}

	public DmxMapDevice(RdmDevice device) {
		this.device = device;

	}


	/**
	 * The assignment to the RdmDevice field compiles, so RdmSubDevice is a subtype of RdmDevice.
	 */
	public DmxMapDevice(RdmSubDevice device) {
		this.device = device;

	}

	public static void visible(boolean visible) {

		if(visible) {
			repaintAndShowAll();
		} else {
			hideAll();
		}
	}


	/**
	 * Repaints the panel only if the device is in the current set, matched with equals.
	 */
	public static void repaint(RdmDevice rdmDevice) {

		for(RdmDevice device : devicesInUniverse ) {
			if(device.equals(rdmDevice)) {

				DmxMapDevice blob= rdmDevices.get(device);
				blob.repaint();
			}
		}
	}


	/**
	 * Works in three steps for each hidden panel in the current set. It initializes the panel the
	 * first time, refreshes it unless it is being dragged, and shows it unless its footprint is
	 * invalid. It then hides the panels and sub-device panels of every registered device outside
	 * the set.
	 */
	public static void repaintAndShowAll() {

		for(RdmDevice deviceInUniverse : devicesInUniverse) {
			DmxMapDevice blob = rdmDevices.get(deviceInUniverse);
			if(!blob.visible) {
				if (!blob.isInitialized())
					blob.initialize();
				if(!blob.highlight)
					blob.updateInformation();
				// A panel whose footprint turned invalid during updateInformation is explicitly
				// kept hidden here.
				if(blob.doNotPaint) {
					blob.setVisible(false);
					blob.repaint();
				} else {

					blob.setVisible(true);
					blob.repaint();
				}
			}

			if(deviceInUniverse.hasSubDevices()) {
				for(RdmSubDevice device : deviceInUniverse.getSubDevices()) {

					if(rdmSubDevices.containsKey(device)) {
						DmxMapDevice sBlob = rdmSubDevices.get(device);
						if(!sBlob.visible) {
							if (!sBlob.isInitialized())
								sBlob.initialize();
							if(!sBlob.highlight)
								sBlob.updateInformation();
							if(!sBlob.doNotPaint) {
								sBlob.setVisible(true);
								sBlob.repaint();
							}
						}
					}
				}
			}
		}
		// Second pass: devices that were registered earlier but are not in the current set get
		// hidden.
		for(RdmDevice device : rdmDevices.keySet()) {
			if(!devicesInUniverse.contains(device)) {
				DmxMapDevice blob = rdmDevices.get(device);
				if(blob.isVisible()) {
					blob.setVisible(false);
					blob.repaint();

				}
				if(device.hasSubDevices()) {
					for(RdmSubDevice sdevice : device.getSubDevices()) {
						if(rdmSubDevices.containsKey(sdevice)) {
							DmxMapDevice sBlob = rdmSubDevices.get(sdevice);
							sBlob.setVisible(false);
							sBlob.repaint();

						}
					}
				}
			}
		}

	}

	/**
	 * Hides every panel in both registries, whatever set is current.
	 */
	public static void hideAll() {


		for(DmxMapDevice blob :  rdmDevices.values()) {
			if(blob.visible) {

				blob.setVisible(false);
				blob.repaint();
			}
		}

		for(DmxMapDevice blob : rdmSubDevices.values()) {
			if(blob.visible) {
				blob.setVisible(false);
				blob.repaint();
			}
		}
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	public DmxMapDevice() {

	}

	/**
	 * The grid dimensions and the parent pane are static, so this constructor changes them for
	 * every panel already created.
	 */
	public DmxMapDevice(JLayeredPane parent, RdmDevice device, int numSlotsX, int numBlobsY, int panelWidth, int panelHeight) {

		DmxMapDevice.numBlobsY = numBlobsY;
		DmxMapDevice.numSlotsX = numSlotsX;
		this.panelHeight = panelHeight;
		this.panelWidth = panelWidth;
		this.device = device;
		DmxMapDevice.parent = parent;
	}




	/**
	 * Called on each refresh. It rebuilds slots as one pair per channel, so start 10 with
	 * footprint 3 gives {10,10},{11,11},{12,12}, and then repositions the panel. A footprint of 0
	 * or above 512 hides the panel instead.
	 */
	private void updateInformation() {
		startAddress = device.getDmxStartAddress();

		footPrint = device.getDmxFootprint();
		if(footPrint > 0 && footPrint <= 512) {
			doNotPaint = false;

			deviceLabel = device.getAvailableDeviceLabel();

			numSlots = footPrint;
			slots.clear();
			for (int i = startAddress; i < startAddress + footPrint; i++) {
				slots.add(new int[]{i, i});
			}
			setStartPosition();
		} else {
			doNotPaint = true;
			setVisible(false);

		}
	}
	private int imageOffset = 0;
	/**
	 * Runs once per panel, guarded by isInitialized in repaintAndShowAll. Unlike updateInformation
	 * it does not clear slots, and it attaches the drag listeners only when the footprint is
	 * valid.
	 */
	public void initialize(){
		// The icon is looked up by the text of the device's coarse product category. When it is
		// found, it is scaled to 15x15, and the label moves right by imageOffset, so the label
		// starts at x = 24 instead of 5.
		ImageIcon img = resourceMap.getImageIcon(device.getProductCategory().getCoarseCategory().toString());



		if(img!=null) {
			image = img.getImage().getScaledInstance(15, 15, Image.SCALE_AREA_AVERAGING);
			imageOffset = 19;
		}

		startAddress = device.getDmxStartAddress();

		footPrint = device.getDmxFootprint();
		if(footPrint > 0 && footPrint <= 512) {

			deviceLabel = device.getAvailableDeviceLabel();

			numSlots = footPrint;
			for (int i = startAddress; i < startAddress + footPrint; i++) {
				slots.add(new int[]{i, i});
			}

			new WindowDragger(this);

			setStartPosition();
		} else {
			doNotPaint = true;

		}
		isInitialized = true;
	}


	/**
	 * Builds a panel from one of four fixed slot layouts, chosen by demoLayoutCount. From the
	 * fifth call on no slots are added, so slots stays empty.
	 */
	public DmxMapDevice(JLayeredPane parent, int numSlotsX, int numBlobsY,int panelWidth, int panelHeight) {
		DmxMapDevice.numBlobsY = numBlobsY;
		DmxMapDevice.numSlotsX = numSlotsX;
		this.panelHeight = panelHeight;
		this.panelWidth = panelWidth;
		DmxMapDevice.parent = parent;

		if(demoLayoutCount==0) {
			slots.add(new int[] {1,1});
			slots.add(new int[] {2,2});
			slots.add(new int[] {3,3});
			slots.add(new int[] {4,5});
			demoLayoutCount++;
		} else if(demoLayoutCount==1) {
			slots.add(new int[] {6,6});
			slots.add(new int[] {7,7});
			slots.add(new int[] {8,8});
			slots.add(new int[] {9,10});
			demoLayoutCount++;
		} else if(demoLayoutCount==2) {
			slots.add(new int[] {100,101});
			slots.add(new int[] {102,102});
			slots.add(new int[] {103,103});
			demoLayoutCount++;
		}else if(demoLayoutCount==3) {
			slots.add(new int[] {510,510});
			slots.add(new int[] {511,511});
			slots.add(new int[] {512,512});
			demoLayoutCount++;
		}
		numSlots = slots.size();

		// Counts channels, with a range counting last - first + 1. The first layout
		// {1},{2},{3},{4-5} gives 1+1+1+2 = 5.
		numChans = 0;
		for(int[] range : slots) {
			if(range[0] ==  range[1]) {
				numChans++;
			} else {
				numChans += (range[1] -  range[0])+1;
			}
		}

		new WindowDragger(this);
		blobs.add(this);
		// Sorted through compareTo, which orders by first channel.
		Collections.sort(blobs);
		setStartPosition();


	}

	/**
	 * Walks upward from the first channel to the first multiple of 32 that lies before the last
	 * channel. If one is found, the panel keeps the channels up to that boundary and subBlob gets
	 * the rest. Example: start 30, footprint 6 covers 30..35, and the walk stops at 32, so extra =
	 * 35 - 32 = 3, this panel paints 3 slots and the sub-panel starts at 33 with 3. The width of
	 * 32 is fixed and does not follow numSlotsX.
	 */
	protected void fixSubBlobsIfNeeded() {

		boolean subBlobNeeded = false;
		int chan =slots.get(0)[0];

		// The loop bound is the last channel, first + footPrint - 1. A boundary equal to the last
		// channel needs no split.
		while(chan<(slots.get(0)[0] + footPrint -1)) {

			if(chan%32!=0) {
				chan++;
			} else {

				int extra = (slots.get(0)[0] + footPrint -1)- chan;

				if(extra > 0) {
					numSlots= footPrint - extra;
				} else {
					numSlots= footPrint;
				}


				// An existing sub-panel is reused with new bounds. Otherwise a new one is created
				// and added to parent.
				if(subBlob!=null) {
					subBlob.setNewFootPrint(extra);
					subBlob.setNewStartAddress(chan+1);
					subBlob.setVisible(true);
				} else {
					subBlob = new DmxMapSubDevice(chan+1, extra, highlight, deviceLabel, !paintLabel, this, this, device);
					subBlob.setParentBlob(this);
					parent.add(subBlob);
				}
				parent.repaint();
				subBlobNeeded = true;
				break;
			}
		}

		// No boundary was crossed, so the whole footprint is painted here and any earlier
		// sub-panel is detached.
		if(!subBlobNeeded) {
			numSlots = footPrint;
			if(subBlob!=null) {
				subBlob.removeYourSelf();
				subBlob = null;
			}
		}
	}

	/**
	 * Shifts every pair by the same amount so that the first pair starts at firstChannel. For
	 * example {10,10},{11,11} with firstChannel 14 becomes {14,14},{15,15}. hasChanged is set even
	 * when nothing moved.
	 */
	private void updateFootprint(int firstChannel) {


		if(firstChannel > slots.get(0)[0]) {
			/* Footprint moved to the right */
			int difference = firstChannel - slots.get(0)[0];
			for(int[] i : slots) {
				i[0] += difference;
				i[1] += difference;
			}
		} else if(firstChannel < slots.get(0)[0]) {
			/* Footprint moved to the left */

			int difference = slots.get(0)[0] - firstChannel;
			for(int[] i : slots) {
				i[0] -= difference;
				i[1] -= difference;
			}
		}
		hasChanged = true;
	}


	/**
	 * Shifts the slots first and then asks the device for the address. Collisions are resolved and
	 * the panel is repositioned only when the device reports back the same address. If it reports
	 * another one, the slots stay shifted and the panel is not moved.
	 */
	public void setNewStartChannel(int firstChannel) {
		updateFootprint(firstChannel);
		if(device.changeDMXStartAddress(firstChannel) == firstChannel ) {
			checkForCollisions(true);
			setStartPosition();
		}
	}

	/**
	 * Commits the first channel that the drag already wrote into slots. This is what the release
	 * handler calls.
	 */
	private void setNewStartChannel() {
		int firstChannel = slots.get(0)[0];
		updateFootprint(firstChannel);
		int newStartAddress = device.changeDMXStartAddress(firstChannel);
		if( newStartAddress == firstChannel ) {
			checkForCollisions(true);
			setStartPosition();
		}
	}

	/**
	 * A match is counted only when an endpoint of another panel's slot equals this panel's first
	 * or last channel, so slots lying strictly between them are not matched. With move, the other
	 * panel is pushed to lastChan + 1, which runs its own check in turn. Without move, it is only
	 * flagged to blink.
	 */
	public void checkForCollisions(boolean move) {
		int firstChan = slots.get(0)[0];
		int lastChan = slots.get(slots.size()-1)[1];


		for(DmxMapDevice blob : blobs) {
			if(blob != this) {

				for(int i = 0; i < blob.getSlots().size(); i++) {
					if(blob.getSlots().get(i)[0] == firstChan || blob.getSlots().get(i)[1] == firstChan) {
						if(move) {
							// Example: this panel ends at 511, so 511 + 1 = 512 >= 512 and the
							// other panel wraps to channel 1 instead of 512.
							if(lastChan + 1 >= 512) {
								blob.setNewStartChannel(1);
							} else {
								blob.setNewStartChannel(lastChan+1);
							}
						} else {
							blob.blink = true;
							blob.repaint();
						}

						continue;
					}
					if(blob.getSlots().get(i)[0] == lastChan || blob.getSlots().get(i)[1] == lastChan) {
						if(move) {
							if(lastChan + 1 >= 512) {
								blob.setNewStartChannel(1);
							} else {
								blob.setNewStartChannel(lastChan+1);
							}
						} else {
							blob.blink = true;
							blob.repaint();
						}
						continue;
					}
				}
			}
		}
	}




	/**
	 * The width is footPrint * 20 pixels. The cell is row (first - 1) / numSlotsX and column
	 * (first - 1) % numSlotsX. With numSlotsX 32 and first channel 40 that is row 1, column 7, so
	 * the location is (7 * 20 + 5, 39) = (145, 39). numSlotsX must be set to a nonzero value
	 * before this runs.
	 */
	protected void setStartPosition() {
		setSize(footPrint * SLOT_BOX_WIDTH, 40);
		if(slots.get(slots.size()-1)[0]> numSlotsX) {

			int yPos = (int) (((slots.get(0)[0]-1)/ numSlotsX)*(HEIGHT_OFFSET+DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT+4.0f));
			int xPos =  ((slots.get(0)[0]-1) % numSlotsX) * SLOT_BOX_WIDTH;
			setLocation((xPos)+5,yPos);
		} else {

			// Every pair starts within the first row, so the first channel gives x and y stays 0,
			// which matches the row formula for row 0.
			setLocation(((slots.get(0)[0]-1) * SLOT_BOX_WIDTH)+5,0);
		}

		// The split is recomputed after every move because a new position can cross a different
		// multiple of 32.
		fixSubBlobsIfNeeded();

	}


	public int [] getChannels(int slot) {
		return slots.get(slot);
	}

	public ArrayList<int[]> getSlots() {
		return slots;
	}


	/**
	 * Orders by first channel only, so panels with the same start compare equal. Any other object
	 * compares as smaller, with -1.
	 */
	public int compareTo(Object o) {
		int ret = -1;
		if(o instanceof DmxMapDevice) {
			int myLowChan = slots.get(0)[0];
			int otherLowChan = ((DmxMapDevice)o).getChannels(0)[0];

			if(myLowChan == otherLowChan) {
				ret = 0;
			} else if(myLowChan < otherLowChan) {
				ret = -1;
			} else {
				ret = 1;
			}
		}

		return ret;
	}

	public boolean equals(Object o) {

		if(o instanceof DmxMapDevice) {
			DmxMapDevice d = (DmxMapDevice)o;
			// The loop returns on its first pass, so beyond the slot count only the first pair
			// decides. Two empty slot lists give false.
			if(d.slots.size() != slots.size()) {
				return false;
			}

			// Only the first slot is compared
			for(int i = 0; i < d.slots.size();i++) {
				int[] mySlots = slots.get(i);
				int[] otherSlots = d.slots.get(i);
				if(mySlots[0]==otherSlots[0] && mySlots[1]== otherSlots[1]) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		} else return false;
	}


	/**
	 * The sub-panel gets the same highlight, so both parts of a split footprint change color
	 * together.
	 */
	protected void setHighlight(boolean highlight) {
		this.highlight = highlight;
		if (subBlob != null) {
			subBlob.setHighlight(highlight);
		}
		this.repaint();
	}


	/**
	 * Handles drags that start on the sub-panel. The grab offset is taken from subBlob, the
	 * pointer is snapped to a row and column, and the first channel of the whole footprint is
	 * found by subtracting the channels this panel paints. If this is a DmxMapSubDevice, its
	 * parent panel is shifted instead.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if(subBlob != null) {
			if(subBlob.isVisible()) {

				setHighlight(true);
				parent.setLayer(subBlob, JLayeredPane.DRAG_LAYER);
				Point dragPoint = new Point(e.getPoint());
				SwingUtilities.convertPointToScreen(dragPoint, subBlob);

				SwingUtilities.convertPointFromScreen(dragPoint, parent);

//the new x is the x position of the mouse minus the distance between the
				//click point to the actual x position of the window
				int x = dragPoint.x-dX;

// same for y
				int y = dragPoint.y-dY;

				// Integer division snaps y to a 39-pixel row. For example, y = 50 gives row 1.
				y = (int) (y/(HEIGHT_OFFSET+DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT+4.0f));
				int newY = (int) (y *(HEIGHT_OFFSET+DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT+4.0f));

				// Row 1 with x = 105 and numSlotsX 32 gives 32 + 1 + 105 / 20 = 38.
				int newChan = ((y * numSlotsX)+1) + ((x/SLOT_BOX_WIDTH));
				// Keeps the footprint within channel 512. For example, footprint 6 dropped at 510
				// would end at 515, so it is moved to 507, which ends at 512.
				if(newChan +(footPrint-1) >= 513) {

					newChan = (513 - footPrint);
					newY = (int) ((newChan/32)*(HEIGHT_OFFSET+DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT+4.0f));
				} else if (newChan<1){
					newChan=1;
					newY = (int) ((newChan/32)*(HEIGHT_OFFSET+DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT+4.0f));
				}

				// The grabbed sub-panel starts this many channels after the footprint's first
				// channel, so subtracting it gives the start of the whole footprint.
				int newFootPrint = footPrint - subBlob.numSlots;
				int newStartChannel = (newChan - newFootPrint);


				if (this instanceof  DmxMapSubDevice ) {

					((DmxMapSubDevice) this).getParentBlob().updateFootprint(newStartChannel);
					((DmxMapSubDevice) this).getParentBlob().setStartPosition();
				} else {

					updateFootprint(newStartChannel);
					setStartPosition();

				}
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	private int dX;
	private int dY;

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * Stores the click offset against subBlob's position in parent coordinates. subBlob must not
	 * be null here.
	 */
	@Override
	public void mousePressed(MouseEvent e) {

		Point clickPoint = new Point(e.getPoint());
		clickPoint = SwingUtilities.convertPoint(subBlob, clickPoint, parent);

		dX = clickPoint.x -  subBlob.getX();
// same for y
		dY = clickPoint.y -  subBlob.getY();

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		setHighlight(false);
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * While the mouse button holds the panel, the highlight flag also serves as the grab flag.
	 */
	private boolean isGrabbed() {
		return highlight;
	}

	private void removeSubBlobs() {
		if(subBlob !=null) {
			subBlob.removeYourSelf();
		}
	}

	private static ArrayList<DmxMapDevice> selectedDevices = new ArrayList<>();


	/**
	 * Attaches its own click, press, release and drag handlers to the given component, and keeps
	 * the grab offset in its own dX and dY.
	 */
	public class WindowDragger {
		private Component fComponent;
		private int dX;
		private int dY;

		public WindowDragger(Component component) {
			/* save the component to control */
			fComponent = component;

			/* attach mouse listeners */
			fComponent.addMouseListener(createMouseListener());
			fComponent.addMouseMotionListener(createMouseMotionListener());

		}

		private MouseListener createMouseListener() {
			return new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// A left double click opens the virtual console. This happens only for devices
					// that are not on Art-Net and whose transmitter supports DMX injection.
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
						if(!device.isOnArtNet() &&
								DeviceController.getInstance().getTransmitterForRDMDevice(device).isDmxInjectionSupported() ) {
							VirtualConsoleHud.showForDevice(device);
						}

						e.consume();
					}
				}



				@Override
				public void mousePressed(MouseEvent e) {
					// A left press records the grab offset (in the parent's coordinates, as the
					// drag uses) and may start identifying.
					if(e.getButton() == MouseEvent.BUTTON1) {
						Point clickPoint = new Point(e.getPoint());
						clickPoint = SwingUtilities.convertPoint(fComponent, clickPoint, parent);
						dX = clickPoint.x - fComponent.getX();
						dY = clickPoint.y - fComponent.getY();
						boolean identifyDevices = ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.IDENTIFY_IN_DMX_MAP);
						if (identifyDevices) {
							DmxMapDevice.this.device.startIdentifyingThread();
						}
					}
				}

				// On release the panel goes back to the default layer. It then pushes aside any
				// panel at its ends, commits its address to the device, and marks every panel with
				// hasChanged to flash once.
				@Override
				public void mouseReleased(MouseEvent e) {

					setHighlight(false);

					parent.setLayer(fComponent, JLayeredPane.DEFAULT_LAYER);


					// The collision pass runs before the commit, so the panels it pushes get their
					// own addresses first.
					checkForCollisions(true);

					setNewStartChannel();
					for (DmxMapDevice blob: blobs) {
						if (blob.hasChanged) {

							blob.flashBlob = true;
							blob.repaint();
						}
					}
					boolean identifyDevices = ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.IDENTIFY_IN_DMX_MAP);
					if (identifyDevices) {
						DmxMapDevice.this.device.stopIdentifyingThread();
					}
				}
			};
		}

		/**
		 * Drags do nothing for hidden or offline devices. During a drag the panel follows the
		 * pointer and snaps to the grid, and the slots and split are updated live. Colliding
		 * panels are only flagged to blink, and the device address is not changed until release.
		 */
		private MouseMotionAdapter createMouseMotionListener() {
			return new MouseMotionAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {

					if (DmxMapDevice.this.visible && DmxMapDevice.this.device.isOnline()) {

						setHighlight(true);
						parent.setLayer(fComponent, JLayeredPane.DRAG_LAYER);
						Point dragPoint = new Point(e.getPoint());
						SwingUtilities.convertPointToScreen(dragPoint, fComponent);

						SwingUtilities.convertPointFromScreen(dragPoint, parent);

//the new x is the x position of the mouse minus the distance between the
						//click point to the actual x position of the window

// same for y
						fComponent.setLocation(dragPoint.x - dX, dragPoint.y - dY);
						// The component is first placed exactly under the pointer, and its
						// location is then read back and snapped. x is clamped at 0 so the column
						// cannot go negative.
						int x = fComponent.getLocation().x;
						int y = fComponent.getLocation().y;
						if (x < 0)
							x = 0;

						// A negative y gives a negative or zero row. Any channel that comes out
						// below 1 is clamped to 1 in the branch below.
						y = (int) (y / (HEIGHT_OFFSET + DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT + 4.0f));
						int newY = (int) (y * (HEIGHT_OFFSET + DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT + 4.0f));

						int newChan = ((y * numSlotsX) + 1) + ((x / SLOT_BOX_WIDTH));
						// The row for a clamped end position is taken from the channel, assuming
						// 32 channels per row. For example, 507 gives (507 - 1) / 32 = 15, so y =
						// 15 * 39 = 585.
						if (newChan + (footPrint - 1) >= 513) {

							newChan = (513 - footPrint);
							newY = (int) (((newChan - 1) / 32) * (HEIGHT_OFFSET + DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT + 4.0f));
						} else if (newChan < 1) {
							newChan = 1;
							newY = (int) ((newChan / 32) * (HEIGHT_OFFSET + DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT + 4.0f));
						}

						// Snapped x uses numSlotsX, plus the same 5-pixel margin as
						// setStartPosition.
						int newX = ((newChan - 1) % numSlotsX) * SLOT_BOX_WIDTH;
						fComponent.setLocation(newX + 5, newY);

						// Only the in-memory slots move here. setNewStartChannel on release writes
						// to the device.
						updateFootprint(newChan);
						fixSubBlobsIfNeeded();
						checkForCollisions(false);
					}
				}
			};
		}
	}



	/**
	 * Paints the header and every painted slot box in opaque white, with the channel number or
	 * "first-last" text. The flags are reset at the end, so the next repaint goes back to the
	 * normal colors.
	 */
	public void flashComponent(Graphics g) {

		Graphics2D graphics2d = (Graphics2D) g.create();
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Paint oldPaint = graphics2d.getPaint();
		GradientPaint paint;
        // White
		paint = new GradientPaint(0.0f, 0.0f, new Color(255,255,255, 255),
				0.0f, DEVICE_BOX_HEIGHT/2.0f, new Color(255, 255, 255, 255));
		graphics2d.setPaint(paint);

		Area topArea = new Area(new Area(new RoundRectangle2D.Double(0.0f, 0.0f, this.getWidth(), (DEVICE_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
		graphics2d.fill(topArea);



        /* Draw border */
		GradientPaint borderPaint = new GradientPaint(0.0f, 0.0f, new Color(255,255,255, 255), 0.0f , (DEVICE_BOX_HEIGHT), new Color(255,255,255, 0));
		graphics2d.setPaint(borderPaint);
		graphics2d.drawRoundRect(0, 0, this.getWidth() - 1, (int)DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);


		int slotBoxWidth = SLOT_BOX_WIDTH;

		int slotBoxOffset = 0;

		slotBoxOffset = 0;

		paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255,255,255, 255),
				0.0f, (DEVICE_BOX_HEIGHT+(SLOT_BOX_HEIGHT/2.0f)), new Color(255,255,255,255));

		graphics2d.setPaint(paint);

		// The cast applies before the division, so the size is 15 / 2 = 7 points.
		graphics2d.setFont(new Font("tahoma", 0, (int)SLOT_BOX_HEIGHT/2));

		for(int i = 0; i < numSlots; i++) {

			paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255,255,255, 255),
					0.0f, (DEVICE_BOX_HEIGHT+(SLOT_BOX_HEIGHT/2.0f)), new Color(255,255,255,255));

			graphics2d.setPaint(paint);

			// A range box is 20 pixels per channel wide, so {4,5} takes 40 pixels, and
			// slotBoxOffset moves past it to start the next box.
			int [] range = slots.get(i);
			if(range[0] == range[1]) {
				Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT+2.0f), slotBoxWidth, (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
				graphics2d.fill(slotArea);



				paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255,255,255, 255),
						0.0f, (DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT), new Color(255,255,255, 0));
				graphics2d.setPaint(paint);
				graphics2d.drawRoundRect(slotBoxOffset, (int)DEVICE_BOX_HEIGHT+2, slotBoxWidth -1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);

				graphics2d.setPaint(new Color(255,255,255, 255));

				// The text baseline is (int)(8 + 20 + 7.5) = 35.
				graphics2d.drawString(String.valueOf(range[0]), slotBoxOffset + 4, (int) (8.0f + DEVICE_BOX_HEIGHT + (SLOT_BOX_HEIGHT/2.0f)));

				slotBoxOffset += slotBoxWidth;
			} else {
				Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT+2.0f), (slotBoxWidth)*((range[1]- range[0])+1), (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
				graphics2d.fill(slotArea);




				paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255,255,255, 255),
						0.0f, (DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT), new Color(255,255,255, 0));
				graphics2d.setPaint(paint);
				graphics2d.drawRoundRect(slotBoxOffset, (int)DEVICE_BOX_HEIGHT+2, ((slotBoxWidth)*((range[1]- range[0])+1))-1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);


				graphics2d.setPaint(new Color(255,255,255, 255));

				graphics2d.drawString(("" +  range[0] + "-" + range[1]) , slotBoxOffset + 4, (int) (8.0f + DEVICE_BOX_HEIGHT + (SLOT_BOX_HEIGHT/2.0f)));

				slotBoxOffset += ((slotBoxWidth)*((range[1]-  range[0])+1));
			}
		}

		graphics2d.setPaint(oldPaint);
		graphics2d.dispose();
		super.paintComponent(g);
		hasChanged = false;
		flashBlob = false;
	}

	/**
	 * Stores visibility in the visible field that paintComponent checks, without calling the
	 * superclass method, and passes the same state to the sub-panel.
	 */
	public void setVisible(boolean b) {
		visible = b;
		if(subBlob!=null) {
			subBlob.setVisible(visible);
			subBlob.repaint();
		}
	}

	/**
	 * Resolved for every instance at construction. This requires the Swing Application Framework
	 * instance of SuperNovaApp to exist.
	 */
	private ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(DmxMapDevice.class);
	protected Image image;
	/**
	 * Panels that are not DmxMapSubDevice and are visible draw one style, in this order of
	 * precedence: a one-time white flash, gray when the device is offline, translucent while
	 * dragged, otherwise the normal colors. Only the first numSlots pairs are drawn, and the
	 * sub-panel draws the rest of a split footprint.
	 */
	@Override
	protected void paintComponent(Graphics g) {

		// Instances of DmxMapSubDevice that reach this method get only the default panel painting
		// in the else branch.
		if(!(this instanceof DmxMapSubDevice)) {
			if(visible) {

				if(flashBlob) {
					flashComponent(g);
				} else {
					if (!device.isOnline()) {

						Graphics2D graphics2d = (Graphics2D) g.create();
						graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						Paint oldPaint = graphics2d.getPaint();
						GradientPaint paint;
						paint = new GradientPaint(0.0f, 0.0f, TOP_COLOR_TOP_OFFLINE,
								0.0f, DEVICE_BOX_HEIGHT/2.0f, TOP_COLOR_BOTTOM_OFFLINE);
						graphics2d.setPaint(paint);

						Area topArea = new Area(new Area(new RoundRectangle2D.Double(0.0f, 0.0f, this.getWidth(), (DEVICE_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
						graphics2d.fill(topArea);



						/* Draw border */
						GradientPaint borderPaint = new GradientPaint(0.0f, 0.0f, new Color(255, 255, 255, 255), 0.0f, (DEVICE_BOX_HEIGHT), new Color(255, 255, 255, 0));
						graphics2d.setPaint(borderPaint);
						graphics2d.drawRoundRect(0, 0, this.getWidth() - 1, (int) DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);

						if(paintLabel) {
							graphics2d.setPaint(new Color(255,255,255, 255));
							graphics2d.setFont(new Font("tahoma", 0, 9));
							// The label baseline is 4 + 10 = 14 pixels, just below the middle of
							// the 20-pixel header.
							graphics2d.drawString(deviceLabel, (imageOffset+5), 4 + (DEVICE_BOX_HEIGHT/2.0f));
						}
						if(image!=null) {
							graphics2d.drawImage(image, 4,2,null);
						}


						int slotBoxWidth = SLOT_BOX_WIDTH;

						int slotBoxOffset = 0;

						slotBoxOffset = 0;

						paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), TOP_COLOR_TOP_OFFLINE,
								0.0f, (DEVICE_BOX_HEIGHT+(SLOT_BOX_HEIGHT/2.0f)), TOP_COLOR_BOTTOM_OFFLINE);

						graphics2d.setPaint(paint);

						graphics2d.setFont(new Font("tahoma", 0, 9));
						// In this and the two other style branches, single-channel boxes are drawn
						// without a number and only ranges get "first-last" text.
						for (int i = 0; i < numSlots; i++) {

							paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), TOP_COLOR_TOP_OFFLINE,
									0.0f, (DEVICE_BOX_HEIGHT + (SLOT_BOX_HEIGHT / 2.0f)), TOP_COLOR_BOTTOM_OFFLINE);

							graphics2d.setPaint(paint);




							int[] range = slots.get(i);
							if (range[0] == range[1]) {
								Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT + 2.0f), slotBoxWidth, (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
								graphics2d.fill(slotArea);

								paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255, 255, 255, 255),
										0.0f, (DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT), new Color(255, 255, 255, 0));
								graphics2d.setPaint(paint);
								graphics2d.drawRoundRect(slotBoxOffset, (int) DEVICE_BOX_HEIGHT + 2, slotBoxWidth - 1, (int) SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);

								graphics2d.setPaint(new Color(255, 255, 255, 255));


								if(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DMX_MONITORING)) {

									if (device.hasDmx(range[0]) && DeviceController.getInstance().getTransmitterForRDMDevice(device).isDmxInjectionSupported()) {

									}
								}
								slotBoxOffset += slotBoxWidth;
							} else {
								Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT + 2.0f), (slotBoxWidth) * ((range[1] - range[0]) + 1), (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
								graphics2d.fill(slotArea);




								paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255, 255, 255, 255),
										0.0f, (DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT), new Color(255, 255, 255, 0));
								graphics2d.setPaint(paint);
								graphics2d.drawRoundRect(slotBoxOffset, (int) DEVICE_BOX_HEIGHT + 2, ((slotBoxWidth) * ((range[1] - range[0]) + 1)) - 1, (int) SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);


								graphics2d.setPaint(new Color(255, 255, 255, 255));

								graphics2d.drawString(("" + range[0] + "-" + range[1]), slotBoxOffset + 4, (int) (8.0f + DEVICE_BOX_HEIGHT + (SLOT_BOX_HEIGHT / 2.0f)));

								slotBoxOffset += ((slotBoxWidth) * ((range[1] - range[0]) + 1));
							}
						}

						graphics2d.setPaint(oldPaint);
						graphics2d.dispose();


					} else if (highlight) {
						Graphics2D graphics2d = (Graphics2D) g.create();
						graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						Paint oldPaint = graphics2d.getPaint();
						GradientPaint paint;
						paint = new GradientPaint(0.0f, 0.0f, TOP_COLOR_TOP_HIGHTLIGHT,
								0.0f, DEVICE_BOX_HEIGHT / 2.0f, TOP_COLOR_BOTTOM_HIGHTLIGHT);
						graphics2d.setPaint(paint);

						Area topArea = new Area(new Area(new RoundRectangle2D.Double(0.0f, 0.0f, this.getWidth(), (DEVICE_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
						graphics2d.fill(topArea);



						/* Draw border */
						GradientPaint borderPaint = new GradientPaint(0.0f, 0.0f, new Color(255, 255, 255, 255), 0.0f, (DEVICE_BOX_HEIGHT), new Color(255, 255, 255, 0));
						graphics2d.setPaint(borderPaint);
						graphics2d.drawRoundRect(0, 0, this.getWidth() - 1, (int) DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);
						if(paintLabel) {
							graphics2d.setPaint(new Color(255,255,255, 255));
							graphics2d.setFont(new Font("tahoma", 0, 9));
							graphics2d.drawString(deviceLabel, (imageOffset+5), 4 + (DEVICE_BOX_HEIGHT/2.0f));
						}
						if(image!=null) {
							graphics2d.drawImage(image, 4,2,null);
						}


						int slotBoxWidth = SLOT_BOX_WIDTH;

						int slotBoxOffset = 0;

						slotBoxOffset = 0;

						paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), TOP_COLOR_TOP_HIGHTLIGHT,
								0.0f, (DEVICE_BOX_HEIGHT+(SLOT_BOX_HEIGHT/2.0f)), TOP_COLOR_BOTTOM_HIGHTLIGHT);

						graphics2d.setPaint(paint);

						graphics2d.setFont(new Font("tahoma", 0, 9));
						for (int i = 0; i < numSlots; i++) {

							paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), TOP_COLOR_TOP_HIGHTLIGHT,
									0.0f, (DEVICE_BOX_HEIGHT + (SLOT_BOX_HEIGHT / 2.0f)), TOP_COLOR_BOTTOM_HIGHTLIGHT);

							graphics2d.setPaint(paint);



							int[] range = slots.get(i);
							if (range[0] == range[1]) {
								Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT + 2.0f), slotBoxWidth, (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
								graphics2d.fill(slotArea);



								paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255, 255, 255, 255),
										0.0f, (DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT), new Color(255, 255, 255, 0));
								graphics2d.setPaint(paint);
								graphics2d.drawRoundRect(slotBoxOffset, (int) DEVICE_BOX_HEIGHT + 2, slotBoxWidth - 1, (int) SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);

								graphics2d.setPaint(new Color(255, 255, 255, 255));


								if(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DMX_MONITORING)) {
									if (device.hasDmx(range[0]) && DeviceController.getInstance().getTransmitterForRDMDevice(device).isDmxInjectionSupported()) {

									}
								}
								slotBoxOffset += slotBoxWidth;
							} else {
								Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT + 2.0f), (slotBoxWidth) * ((range[1] - range[0]) + 1), (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
								graphics2d.fill(slotArea);




								paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255, 255, 255, 255),
										0.0f, (DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT), new Color(255, 255, 255, 0));
								graphics2d.setPaint(paint);
								graphics2d.drawRoundRect(slotBoxOffset, (int) DEVICE_BOX_HEIGHT + 2, ((slotBoxWidth) * ((range[1] - range[0]) + 1)) - 1, (int) SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);


								graphics2d.setPaint(new Color(255, 255, 255, 255));

								graphics2d.drawString(("" + range[0] + "-" + range[1]), slotBoxOffset + 4, (int) (8.0f + DEVICE_BOX_HEIGHT + (SLOT_BOX_HEIGHT / 2.0f)));

								slotBoxOffset += ((slotBoxWidth) * ((range[1] - range[0]) + 1));
							}
						}

						graphics2d.setPaint(oldPaint);
						graphics2d.dispose();


					} else {

						// Normal style. This branch also runs initComponents, once, the first time
						// it paints.
						Graphics2D graphics2d = (Graphics2D) g.create();
						graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						Paint oldPaint = graphics2d.getPaint();
						GradientPaint paint;
						paint = new GradientPaint(0.0f, 0.0f, TOP_COLOR_TOP,
								0.0f, DEVICE_BOX_HEIGHT/2.0f, TOP_COLOR_BOTTOM);
						graphics2d.setPaint(paint);

						Area topArea = new Area(new Area(new RoundRectangle2D.Double(0.0f, 0.0f, this.getWidth(), (DEVICE_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
						graphics2d.fill(topArea);



						/* Draw border */
						GradientPaint borderPaint = new GradientPaint(0.0f, 0.0f, new Color(255,255,255, 255), 0.0f , (DEVICE_BOX_HEIGHT), new Color(255,255,255, 0));
						graphics2d.setPaint(borderPaint);
						graphics2d.drawRoundRect(0, 0, this.getWidth() - 1, (int)DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);
						if(paintLabel) {
							graphics2d.setPaint(new Color(255,255,255, 255));
							graphics2d.setFont(new Font("tahoma", 0, 9));
							graphics2d.drawString(deviceLabel, (imageOffset + 5), 4 + (DEVICE_BOX_HEIGHT/2.0f));
						}

						if(image!=null) {
							graphics2d.drawImage(image, 4,2,null);
						}

						int slotBoxWidth = SLOT_BOX_WIDTH;

						int slotBoxOffset = 0;

						slotBoxOffset = 0;

						paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), TOP_COLOR_TOP,
								0.0f, (DEVICE_BOX_HEIGHT+(SLOT_BOX_HEIGHT/2.0f)), TOP_COLOR_BOTTOM);

						graphics2d.setPaint(paint);

						graphics2d.setFont(new Font("tahoma", 0, 9));

						for(int i = 0; i < numSlots; i++) {

							paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), TOP_COLOR_TOP,
									0.0f, (DEVICE_BOX_HEIGHT+(SLOT_BOX_HEIGHT/2.0f)), TOP_COLOR_BOTTOM);

							graphics2d.setPaint(paint);



							int [] range = slots.get(i);
							if(range[0] == range[1]) {
								Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT+2.0f), slotBoxWidth, (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
								graphics2d.fill(slotArea);



								paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255,255,255, 255),
										0.0f, (DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT), new Color(255,255,255, 0));
								graphics2d.setPaint(paint);
								graphics2d.drawRoundRect(slotBoxOffset, (int)DEVICE_BOX_HEIGHT+2, slotBoxWidth -1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);

								graphics2d.setPaint(new Color(255,255,255, 255));


								if(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DMX_MONITORING)) {
									if (device.hasDmx(range[0]) && DeviceController.getInstance().getTransmitterForRDMDevice(device).isDmxInjectionSupported()) {

									}
								}
								slotBoxOffset += slotBoxWidth;
							} else {
								Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, (DEVICE_BOX_HEIGHT+2.0f), (slotBoxWidth)*((range[1]- range[0])+1), (SLOT_BOX_HEIGHT), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
								graphics2d.fill(slotArea);




								paint = new GradientPaint(0.0f, (DEVICE_BOX_HEIGHT), new Color(255,255,255, 255),
										0.0f, (DEVICE_BOX_HEIGHT+SLOT_BOX_HEIGHT), new Color(255,255,255, 0));
								graphics2d.setPaint(paint);
								graphics2d.drawRoundRect(slotBoxOffset, (int)DEVICE_BOX_HEIGHT+2, ((slotBoxWidth)*((range[1]- range[0])+1))-1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER);


								graphics2d.setPaint(new Color(255,255,255, 255));

								graphics2d.drawString(("" +  range[0] + "-" + range[1]) , slotBoxOffset + 4, (int) (8.0f + DEVICE_BOX_HEIGHT + (SLOT_BOX_HEIGHT/2.0f)));

								slotBoxOffset += ((slotBoxWidth)*((range[1]-  range[0])+1));
							}
						}

						graphics2d.setPaint(oldPaint);
						graphics2d.dispose();
						if(!initialized) {
							initComponents();
							initialized = true;
						}


					}
				}
			}
		} else {
			if (this instanceof DmxMapSubDevice) {
				super.paintComponent(g);
			}
		}

	}

	/**
	 * Fixes the size hints at 200x75 and turns opacity off, so Swing does not fill the rectangle
	 * behind the rounded shapes.
	 */
	private void initComponents() {
		setMaximumSize(new Dimension(200, 75));
		setMinimumSize(new Dimension(200, 75));
		setName("Form");
		setOpaque(false);
		setPreferredSize(new Dimension(200, 75));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGap(0, 200, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGap(0, 75, Short.MAX_VALUE)
		);
	}
}

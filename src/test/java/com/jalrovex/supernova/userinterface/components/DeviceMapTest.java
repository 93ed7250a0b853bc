package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The program started as a user starts it, against the device stand-in: runs under Xvfb inside
 * stubs/netns.sh.
 */
public class DeviceMapTest {

	/** Clicks the view switch's label. */
	private static void showView(final DeviceMap map, final String view) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (LargeMenuLabel label : StandInDevices.all(map.getContentPane(), LargeMenuLabel.class)) {
					if (view.equals(label.getText())) {
						label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
					}
				}
			}
		});
	}

	@Test
	public void discoveredTransmitterShowsOnTheMapInTheListAndInAGroupTab() throws Exception {
		final JalroVexTransmitter transmitter = StandInDevices.transmitter();
		final DeviceMap map = DeviceMap.getInstance();
		assertTrue(map.isVisible());
		assertEquals(System.getenv("SN_HOST_IP"), SuperNovaApp.ipToUse.getHostAddress());

		// A new icon is shown by the map's next paint.
		StandInDevices.waitFor("the transmitter's icon is on the map", 5000,
				() -> DeviceBlob.getBlobForDevice(transmitter) != null && DeviceBlob.getBlobForDevice(transmitter).isVisible());
		final DeviceBlob blob = DeviceBlob.getBlobForDevice(transmitter);

		// The list view: its table holds a row for the transmitter.
		showView(map, "List");
		boolean listed = false;
		for (int i = 0; i < 100 && !listed; i++) {
			Thread.sleep(100);
			for (JTable table : StandInDevices.all(map.getContentPane(), JTable.class)) {
				for (int row = 0; row < table.getRowCount(); row++) {
					for (int col = 0; col < table.getColumnCount(); col++) {
						listed |= String.valueOf(table.getValueAt(row, col)).contains(transmitter.getDeviceLabel());
					}
				}
			}
		}
		assertTrue("the list view has a row for the transmitter", listed);

		// Back on the map, a group tab made of the transmitter's icon is selected and shows that
		// icon alone.
		showView(map, "Map");
		final ArrayList<DeviceBlob> group = new ArrayList<DeviceBlob>();
		group.add(blob);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				map.addTab(group);
			}
		});
		List<TabbedJLabel> tabs = StandInDevices.all(map.getContentPane(), TabbedJLabel.class);
		TabbedJLabel tab = tabs.get(tabs.size() - 1);
		assertTrue(tab.isSelected());
		assertFalse(tabs.get(0).isSelected());
		assertEquals(1, tab.getDeviceList().size());
		assertTrue(blob.isVisible());
		for (DeviceBlob other : DeviceBlob.getArtNetDevices().values()) {
			assertFalse("a device outside the group is hidden", other.isVisible());
		}
	}

	/**
	 * With "identify in device list" on, a click on the transmitter's row starts identifying and a
	 * Ctrl-click that empties the selection stops it.
	 */
	@Test
	public void emptyingTheListSelectionStopsIdentifying() throws Exception {
		final JalroVexTransmitter transmitter = StandInDevices.transmitter();
		ConfigurationManager.writeSetting(ConfigurationValue.IDENTIFY_IN_DEVICE_LIST, true);
		showView(DeviceMap.getInstance(), "List");
		StandInDevices.waitFor("the list's transmitter row", 10000, () -> row(transmitter) != null);
		click(row(transmitter), 0);
		assertTrue(transmitter.isIdentifying());
		click(row(transmitter), InputEvent.CTRL_DOWN_MASK);
		assertFalse(transmitter.isIdentifying());
		showView(DeviceMap.getInstance(), "Map");
		StandInDevices.waitFor("the map again", 10000, () -> DeviceBlob.getBlobForDevice(transmitter).isVisible());
	}

	/** The device list's table and the transmitter's row in it, or null. */
	private static Object[] row(JalroVexTransmitter transmitter) {
		for (JTable table : StandInDevices.all(DeviceMap.getInstance().getContentPane(), JTable.class)) {
			for (int row = 0; row < table.getRowCount(); row++) {
				if ("jTable1".equals(table.getName()) && transmitter.getDeviceUidString().equals(table.getValueAt(row, 1))) {
					return new Object[] { table, row };
				}
			}
		}
		return null;
	}

	/** A left click on the row, pressed and released as the screen gives it. */
	private static void click(final Object[] row, final int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable table = (JTable) row[0];
				Rectangle cell = table.getCellRect((Integer) row[1], 2, true);
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
					table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), modifiers | InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
	}

	/**
	 * The device stand-in stopped (SIGSTOP) answers nothing: the RDM device goes offline (at the
	 * latest with its transmitter, 15 s after its last announcement), and the RDM device's own poll
	 * brings it back online once the stand-in runs again.
	 */
	@Test
	public void rdmDeviceGoesOfflineWhileTheStandInIsStopped() throws Exception {
		final RdmDevice device = StandInDevices.rdmDevice();
		assertTrue(device.isOnline());
		String pid = null;
		Process pids = new ProcessBuilder("ip", "netns", "pids", System.getenv("SN_DEV_NS")).start();
		for (String line : new String(pids.getInputStream().readAllBytes()).split("\\s+")) {
			if (ProcessHandle.of(Long.parseLong(line)).flatMap(p -> p.info().commandLine()).orElse("").contains("DeviceStandIn")) {
				pid = line;
			}
		}
		new ProcessBuilder("kill", "-STOP", pid).start().waitFor();
		try {
			StandInDevices.waitFor("the RDM device offline", 25000, () -> !device.isOnline());
		} finally {
			new ProcessBuilder("kill", "-CONT", pid).start().waitFor();
		}
		StandInDevices.waitFor("the RDM device online again", 15000, () -> device.isOnline());
	}
}

package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;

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

		StandInDevices.waitFor("the transmitter's icon", 5000, () -> DeviceBlob.getBlobForDevice(transmitter) != null);
		final DeviceBlob blob = DeviceBlob.getBlobForDevice(transmitter);
		assertTrue("the transmitter's icon is on the map", blob.isVisible());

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
}

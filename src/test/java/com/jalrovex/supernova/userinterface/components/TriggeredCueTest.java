package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.protocol.acn.StreamingAcnMessage.Occurance;

import java.awt.event.KeyEvent;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * A Triggered cue built in the console's cue form, its sensor picked in the sensor picker, plays
 * while the sensor reads the trigger value: the stand-in's temperature (see StandInDevices) rests
 * at 25.0. Its own class, because its cue stays in the console's cue list for the rest of the process.
 */
public class TriggeredCueTest {

	@Test
	public void triggeredCuePlaysWhileItsSensorReadsTheTriggerValueUntilStopped() throws Exception {
		final RdmDevice device = StandInDevices.rdmDevice();
		MulticastSocket listener = new MulticastSocket(5568);
		listener.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.0.2"), 0),
				NetworkInterface.getByInetAddress(InetAddress.getByName(System.getenv("SN_HOST_IP"))));
		listener.setSoTimeout(10000);
		StandInDevices.onEdt(() -> {
			VirtualConsoleHud.showForDevice(device);
			JSlider fader = StandInDevices.find(JSlider.class, s -> s.getParent() instanceof StreamingAcnChannelAdjustmentPanel);
			fader.setValue(66);
			StandInDevices.find(JButton.class, b -> "Add to cue".equals(b.getText())).doClick();
			fader.setValue(0);
			StandInDevices.named(JComboBox.class, "occurrenceComboBox").setSelectedItem(Occurance.Triggered);
			StandInDevices.named(JButton.class, "sensorsButton").doClick();
			return null;
		});
		StandInDevices.waitFor("the sensor picker lists the temperature", 10000, () -> {
			try {
				return StandInDevices.onEdt(() -> sensorTable() != null && sensorTable().getRowCount() > 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		StandInDevices.onEdt(() -> {
			JTable table = sensorTable();
			table.setRowSelectionInterval(0, 0);
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			StandInDevices.named(JTextField.class, "triggerValueTextField").setText("25.0");
			StandInDevices.named(JButton.class, "addButton").doClick();
			return null;
		});
		// Drops the packets the console sent while its fader stood at the cue's level.
		drain(listener);
		press("Play cue");
		assertEquals(66, levelStreamed(listener, device));

		// Stop ends the cue's stream within about a second though the trigger still holds (the
		// console streams its own frame again); Play starts it again.
		press("Stop cue");
		Thread.sleep(1500);
		drain(listener);
		assertNotEquals("a stopped cue is still streamed", 66, levelStreamed(listener, device));
		press("Play cue");
		assertEquals(66, levelStreamed(listener, device));
		press("Stop cue");
		listener.close();
	}

	private static void press(String buttonText) throws Exception {
		StandInDevices.onEdt(() -> {
			StandInDevices.find(JButton.class, b -> buttonText.equals(b.getText())).doClick();
			return null;
		});
	}

	private static void drain(MulticastSocket listener) throws Exception {
		byte[] buffer = new byte[1024];
		listener.setSoTimeout(1);
		try {
			for (;;) {
				listener.receive(new DatagramPacket(buffer, buffer.length));
			}
		} catch (SocketTimeoutException drained) {
		}
	}

	/** The device's level in the packets streamed within 5 s, once it reads 66 or at the end. */
	private static int levelStreamed(MulticastSocket listener, RdmDevice device) throws Exception {
		byte[] buffer = new byte[1024];
		listener.setSoTimeout(10000);
		int level = -1;
		for (long end = System.currentTimeMillis() + 5000; level != 66 && System.currentTimeMillis() < end;) {
			listener.receive(new DatagramPacket(buffer, buffer.length));
			level = buffer[125 + device.getDmxStartAddress()] & 0xFF;
		}
		return level;
	}

	private static JTable sensorTable() {
		return StandInDevices.find(JTable.class, t -> SwingUtilities.getAncestorOfClass(SensorHudPanel.class, t) != null && t.isShowing());
	}
}

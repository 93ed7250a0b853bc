package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.StreamingAcnController;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The virtual console opened for the stand-in's RDM device (see StandInDevices), whose transmitter
 * streams port A as streaming ACN on universe 1 (multicast group 239.255.0.2). The test listens for
 * the packets itself.
 */
public class VirtualConsoleHudPanelTest {

    private RdmDevice device;
    private MulticastSocket listener;
    private byte[] buffer = new byte[1024];

    @Before
    public void listen() throws Exception {
        device = StandInDevices.rdmDevice();
        listener = new MulticastSocket(5568);
        listener.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.0.2"), 0),
                NetworkInterface.getByInetAddress(InetAddress.getByName(System.getenv("SN_HOST_IP"))));
        listener.setSoTimeout(10000);
    }

    @After
    public void closeHuds() throws Exception {
        listener.close();
        StreamingAcnController.getInstance().stopCue();
        StandInDevices.closeDialogs();
    }

    /** The level of a DMX channel (1..512) in the next packet. */
    private int nextLevel(int channel) throws Exception {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        listener.receive(packet);
        // 125 bytes of E1.31 layers, then the start code and slots 1..512.
        assertEquals(638, packet.getLength());
        return buffer[125 + channel] & 0xFF;
    }

    /** The device's first fader moved to 200 goes out as level 200 at the device's start address. */
    @Test
    public void faderMoveStreamsItsLevel() throws Exception {
        StandInDevices.onEdt(() -> {
            VirtualConsoleHud.showForDevice(device);
            StandInDevices.find(JSlider.class,
                    s -> s.getParent() instanceof StreamingAcnChannelAdjustmentPanel).setValue(200);
            return null;
        });
        int level = -1;
        for (long end = System.currentTimeMillis() + 5000; level != 200 && System.currentTimeMillis() < end;) {
            level = nextLevel(device.getDmxStartAddress());
        }
        assertEquals(200, level);
    }

    /**
     * In the "RGB 16 bit" personality red is a slot and its fine slot: one fader, and 0x1234 typed
     * into it goes out as 0x12 and 0x34 in the two channels.
     */
    @Test
    public void sixteenBitFaderSetsCoarseAndFineChannels() throws Exception {
        assertEquals(2, device.changeDMXPersonality(2));
        try {
            int faders = StandInDevices.onEdt(() -> {
                VirtualConsoleHud.showForDevice(device);
                StreamingAcnChannelAdjustmentPanel red = StandInDevices.find(StreamingAcnChannelAdjustmentPanel.class, p -> true);
                JTextField value = StandInDevices.all(red, JTextField.class).get(0);
                value.setText("0x1234");
                value.postActionEvent();
                return StandInDevices.all(red.getParent(), StreamingAcnChannelAdjustmentPanel.class).size();
            });
            assertEquals(3, faders);
            int coarse = -1, fine = -1;
            for (long end = System.currentTimeMillis() + 5000; (coarse != 0x12 || fine != 0x34) && System.currentTimeMillis() < end;) {
                coarse = nextLevel(device.getDmxStartAddress());
                fine = buffer[125 + device.getDmxStartAddress() + 1] & 0xFF;
            }
            assertEquals(0x12, coarse);
            assertEquals(0x34, fine);
        } finally {
            device.changeDMXPersonality(1);
        }
    }

    /**
     * A cue added for a time a few seconds ahead and played: nothing is streamed while it waits
     * (the console stops streaming its faders), and its frame comes at its time.
     */
    @Test
    public void timedCueIsSentAtItsTimeAndNotBefore() throws Exception {
        final long at = (System.currentTimeMillis() / 1000 + 6) * 1000;
        StandInDevices.onEdt(() -> {
            VirtualConsoleHud.showForDevice(device);
            JSlider fader = StandInDevices.find(JSlider.class, s -> s.getParent() instanceof StreamingAcnChannelAdjustmentPanel);
            fader.setValue(77);
            StandInDevices.find(JButton.class, b -> "Add to cue".equals(b.getText())).doClick();
            StandInDevices.named(JTextField.class, "timeTextField").setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at));
            StandInDevices.named(JButton.class, "addButton").doClick();
            fader.setValue(0);
            StandInDevices.find(JButton.class, b -> "Play cue".equals(b.getText())).doClick();
            return null;
        });
        // Drops the faders' packets sent before the cue started playing.
        Thread.sleep(1000);
        listener.setSoTimeout(1);
        try {
            for (;;) {
                nextLevel(1);
            }
        } catch (SocketTimeoutException drained) {
        }
        listener.setSoTimeout(10000);
        int level = nextLevel(device.getDmxStartAddress());
        long sent = System.currentTimeMillis();
        assertTrue("sent " + (at - sent) + " ms before its time", sent >= at);
        assertTrue("sent " + (sent - at) + " ms after its time", sent < at + 2500);
        assertEquals(77, level);
    }
}

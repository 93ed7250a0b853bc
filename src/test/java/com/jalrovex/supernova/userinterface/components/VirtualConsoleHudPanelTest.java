package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.RdmDevice;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The virtual console opened for the stand-in's RDM device (see StandInDevices), whose transmitter
 * streams port A as streaming ACN on universe 1 (multicast group 239.255.0.2). The test listens for
 * the packets itself.
 */
public class VirtualConsoleHudPanelTest {

    @After
    public void closeHuds() throws Exception {
        StandInDevices.closeDialogs();
    }

    /** The device's first fader moved to 200 goes out as level 200 at the device's start address. */
    @Test
    public void faderMoveStreamsItsLevel() throws Exception {
        final RdmDevice device = StandInDevices.rdmDevice();
        MulticastSocket listener = new MulticastSocket(5568);
        listener.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.0.2"), 0),
                NetworkInterface.getByInetAddress(InetAddress.getByName(System.getenv("SN_HOST_IP"))));
        listener.setSoTimeout(5000);
        try {
            StandInDevices.onEdt(() -> {
                VirtualConsoleHud.showForDevice(device);
                StandInDevices.find(JSlider.class,
                        s -> s.getParent() instanceof StreamingAcnChannelAdjustmentPanel).setValue(200);
                return null;
            });

            byte[] buffer = new byte[1024];
            int level = -1;
            for (long end = System.currentTimeMillis() + 5000; level != 200 && System.currentTimeMillis() < end;) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                listener.receive(packet);
                // 125 bytes of E1.31 layers, then the start code and slots 1..512.
                assertEquals(638, packet.getLength());
                level = buffer[125 + device.getDmxStartAddress()] & 0xFF;
            }
            assertEquals(200, level);
        } finally {
            listener.close();
        }
    }
}

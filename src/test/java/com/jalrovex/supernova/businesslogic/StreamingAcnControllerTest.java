/*
 * Checks that StreamingAcnController turns a DMX frame sent from one transmitter port into a
 * multicast sACN packet for that port's universe, once for the standard protocol and once for the
 * draft. Each test builds a new transmitter with zero-based port settings, joins the universe's
 * group on the E1.31 port, and only then calls initialize and send with the one-based port number.
 */
package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.ManagementProtocol.Protocol;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StreamingAcnControllerTest {

    /**
     * A level streamed from port 2 goes to port 2's universe (shown as 300, so group
     * 239.255.1.44): an E1.31 packet with that universe and the level in its slot.
     */
    @Test
    public void levelArrivesOnThePortsUniverse() throws Exception {
        JalroVexTransmitter tx = transmitter();

        // The socket joins the group before anything is sent, because a multicast packet that
        // arrives before the join is not delivered to this socket.
        try (MulticastSocket listener = new MulticastSocket(5568)) {
            listener.joinGroup(InetAddress.getByName("239.255.1.44"));
            // If nothing arrives within 5 s, receive throws SocketTimeoutException, so a lost
            // packet fails the test instead of hanging it.
            listener.setSoTimeout(5000);
            // Frame index 0 is the start code, so frame index 10 is channel 10; the standard
            // header ends with the start code at byte 125, so channel 10 is at byte 135 and the
            // packet is 126 + 512 = 638 bytes.
            short[] frame = new short[513];
            frame[10] = 200;
            StreamingAcnController.getInstance().initialize(tx, 2);
            StreamingAcnController.getInstance().send(frame, tx, 2);

            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            listener.receive(packet);
            assertEquals(638, packet.getLength());
            // The universe is read high byte first: 300 is 0x012C, which also gives the group
            // 239.255.1.44.
            assertEquals(300, (buffer[113] & 0xFF) << 8 | (buffer[114] & 0xFF));
            assertEquals(200, buffer[125 + 10] & 0xFF);
        }
    }

    /** Port 1 streams the draft protocol to universe 1 (group 239.255.0.1): all 512 channels. */
    @Test
    public void draftPortSendsTheLastChannel() throws Exception {
        JalroVexTransmitter tx = transmitter();

        try (MulticastSocket listener = new MulticastSocket(5568)) {
            listener.joinGroup(InetAddress.getByName("239.255.0.1"));
            listener.setSoTimeout(5000);
            short[] frame = new short[513];
            frame[512] = 77;
            StreamingAcnController.getInstance().initialize(tx, 1);
            StreamingAcnController.getInstance().send(frame, tx, 1);

            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            listener.receive(packet);
            // Frame index 512 lands at byte 601, the last byte of the 602-byte draft packet, so
            // channel 512 is not cut off.
            assertEquals(602, packet.getLength());
            assertEquals(77, buffer[601] & 0xFF);
        }
    }

    private static JalroVexTransmitter transmitter() throws Exception {
        JalroVexTransmitter tx = new JalroVexTransmitter(new byte[]{0, 0x1A, 2, 3, 4, 6},
                InetAddress.getByName("198.51.100.2"), InetAddress.getByName("255.255.255.0"), "tx", false);
        tx.setType(new byte[]{0x01, 0x01});
        tx.setRadioDeviceUid(1, new short[]{0x4A, 0x56, 0, 0, 0, 1});
        tx.setRadioDeviceUid(2, new short[]{0x4A, 0x56, 0, 0, 0, 2});
        // The setters take zero-based indexes: index 0 is port 1, whose universe 0 is shown as 1,
        // and index 1 is port 2, whose universe 299 is shown as 300.
        tx.setProtocolForPort(0, Protocol.StreamingACNDraft);
        tx.setUniverseForPort(0, 0);
        tx.setProtocolForPort(1, Protocol.StreamingACNStandard);
        tx.setUniverseForPort(1, 299);
        return tx;
    }
}

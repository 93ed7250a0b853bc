package com.jalrovex.supernova.businesslogic.license;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetPacket;
import com.jalrovex.supernova.businessentities.artnet.ArtPollReplyPacket;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.DatabaseManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * DeviceController opens the program's sockets, so this runs only inside the stand-in network
 * namespace (stubs/netns.sh sets SN_HOST_IP) and under a display (the port selector opens).
 */
public class LicenseManagerTest {

    private static final boolean[] ALL_BLOCKED = {true, true, true, true};

    @BeforeClass
    public static void insideNamespace() throws Exception {
        Assume.assumeNotNull(System.getenv("SN_HOST_IP"));
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
        SuperNovaApp.ipToUse = InetAddress.getByName(System.getenv("SN_HOST_IP"));
        DeviceController.getInstance().addActionListener(e -> { });
    }

    /** An Art-Net node as ArtNetController builds it from the node's ArtPollReply. */
    private static ArtNetDevice node(int lastIpByte) {
        byte[] reply = new byte[239];
        System.arraycopy("Art-Net\0".getBytes(StandardCharsets.US_ASCII), 0, reply, 0, 8);
        reply[8] = 0x00;
        reply[9] = 0x21;
        byte[] ip = {(byte) 198, 51, 100, (byte) lastIpByte};
        System.arraycopy(ip, 0, reply, 10, 4);
        reply[20] = 0x12;
        reply[21] = 0x34;
        System.arraycopy("node".getBytes(StandardCharsets.US_ASCII), 0, reply, 26, 4);
        reply[173] = 4;
        for (int i = 174; i < 178; i++) {
            reply[i] = (byte) 0x80;
        }
        ArtNetDevice device = new ArtNetDevice();
        device.initialize((ArtPollReplyPacket) ArtNetPacket.parseBytes(reply));
        return device;
    }

    /** A never-seen node comes up blocked; the choices saved for it come back when it is seen again. */
    @Test
    public void savedPortChoicesComeBackAndNewNodesStartBlocked() throws Exception {
        DeviceController dc = DeviceController.getInstance();
        ArtNetDevice seen = node(70);
        assertTrue(dc.addArtNetDevice(seen));
        assertArrayEquals(ALL_BLOCKED, seen.isBlocked());

        // The test unblocks port 2 itself and saves, as the port selector's OK does.
        seen.getAllPorts().get(1).isBlocked(false);
        LicenseManager.getInstance().saveArtNetPorts(dc.getAllArtNetPorts());
        dc.removeArtNetDevice(seen);

        ArtNetDevice again = node(70);
        assertTrue(dc.addArtNetDevice(again));
        assertArrayEquals(new boolean[]{true, false, true, true}, again.isBlocked());

        // Stored for the next start, under the node's address and OEM code.
        boolean stored = false;
        for (ArtNetDevice known : DatabaseManager.getInstance().getKnownArtNetNodes()) {
            if (known.getIpAddress().equals(again.getIpAddress())) {
                assertArrayEquals(new boolean[]{true, false, true, true}, known.getDummyPortSettings());
                stored = true;
            }
        }
        assertTrue(stored);

        ArtNetDevice other = node(71);
        assertTrue(dc.addArtNetDevice(other));
        assertArrayEquals(ALL_BLOCKED, other.isBlocked());
        dc.removeArtNetDevice(again);
        dc.removeArtNetDevice(other);
    }

    /** With no licence no port stays active: blockArtNetPorts blocks every active one. */
    @Test
    public void blockArtNetPortsBlocksActivePortsPastTheLicence() throws Exception {
        DeviceController dc = DeviceController.getInstance();
        ArtNetDevice device = node(72);
        dc.addArtNetDevice(device);
        device.getAllPorts().get(0).isBlocked(false);
        device.getAllPorts().get(3).isBlocked(false);
        assertEquals(2, dc.getActiveArtNetPorts().size());

        dc.blockArtNetPorts();

        assertEquals(0, LicenseManager.getInstance().getNumberOfUnlockedPorts());
        assertArrayEquals(ALL_BLOCKED, device.isBlocked());
        dc.removeArtNetDevice(device);
    }
}

package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JLayeredPane;

import org.apache.commons.lang.ArrayUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The wired devices here hang off a transmitter played by a socket of this test on the host's own
 * address: it answers a GET of DMX_PERSONALITY_DESCRIPTION with "data out of range" and every
 * other RDM request with "unknown PID".
 */
public class RdmNackTest {

    private static final String HOST = "198.51.100.1";

    @BeforeClass
    public static void setUp() throws Exception {
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
        ConfigurationManager.writeSetting(ConfigurationValue.USE_SMALL_ICONS, true);
        SuperNovaApp.ipToUse = InetAddress.getByName(HOST);
        // Made before the device controller, whose tasks would race to make it too.
        RdmMessageController.getInstance();
        DeviceBlob.setParent(new JLayeredPane());

        DatagramSocket transmitter = new DatagramSocket(50001, InetAddress.getByName(HOST));
        Thread answer = new Thread(() -> {
            byte[] buffer = new byte[600];
            while (true) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    transmitter.receive(request);
                    // 6 header bytes, count, 'R' and the receiver UID, then the RDM request (from 14):
                    // destination UID at 3, PID at 21.
                    short[] uid = new short[6];
                    for (int i = 0; i < 6; i++) {
                        uid[i] = (short) (buffer[17 + i] & 0xFF);
                    }
                    boolean description = buffer[36] == (byte) (short) RdmParameter.DMX_PERSONALITY_DESCRIPTION.getValue()[1];
                    byte[] rdm = nack(uid, buffer[35], buffer[36], description ? 0x0006 : 0x0000);
                    byte[] reply = ArrayUtils.addAll(new byte[]{42, buffer[1], buffer[2], 1, (byte) (rdm.length + 1), 0, 0x72}, rdm);
                    transmitter.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                } catch (Exception e) {
                }
            }
        });
        answer.setDaemon(true);
        answer.start();
    }

    /** An RDM NACK_REASON response from the device: the reason is two bytes, high first. */
    private static byte[] nack(short[] uid, byte pidHigh, byte pidLow, int reason) {
        byte[] m = new byte[28];
        m[0] = (byte) 0xCC;
        m[1] = 0x01;
        m[2] = 26;
        for (int i = 0; i < 6; i++) {
            m[9 + i] = (byte) uid[i];
        }
        m[16] = 0x02;
        m[20] = 0x21;
        m[21] = pidHigh;
        m[22] = pidLow;
        m[23] = 2;
        m[24] = (byte) (reason >> 8);
        m[25] = (byte) reason;
        int sum = 0;
        for (int i = 0; i < 26; i++) {
            sum += m[i] & 0xFF;
        }
        m[26] = (byte) (sum >> 8);
        m[27] = (byte) sum;
        return m;
    }

    private static RdmDevice wiredDevice(int last) throws Exception {
        RdmDevice device = new RdmDevice(new short[]{0x4A, 0x56, 0, 0, 0, (short) last});
        device.setUniverse(1);
        JalroVexTransmitter tx = new JalroVexTransmitter(new byte[]{0, 0x1A, 2, 3, 4, (byte) last},
                InetAddress.getByName(HOST), InetAddress.getByName("255.255.255.0"), "tx", false);
        tx.setType(new byte[]{0x01, 0x01});
        DeviceController.getInstance().addWiredRdmDevice(tx, device);
        return device;
    }

    /** A hardware-fault NACK read by the RDM parser raises the device's warning. */
    @Test
    public void hardwareFaultNackRaisesWarning() throws Exception {
        RdmDevice device = wiredDevice(0x20);
        DeviceBlob.newDeviceBlob(device);

        device.update(new RdmResponse(nack(device.getDeviceUid(), (byte) 0, (byte) 0x31, 0x0002)));

        assertTrue(device.hasWarnings());
        assertEquals("Hardware fault!", device.getWarningText());
    }

    /**
     * A GET answered with "data out of range" comes back as that NACK, and the device keeps the
     * parameter (an unknown-PID reading would drop it for the session).
     */
    @Test
    public void dataOutOfRangeNackKeepsTheParameter() throws Exception {
        RdmDevice device = wiredDevice(0x21);
        device.getSupportedParameters().add(RdmParameter.DMX_PERSONALITY_DESCRIPTION);

        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(device, RdmParameter.DMX_PERSONALITY_DESCRIPTION, new short[]{9}, 0);

        assertNotNull(response);
        assertEquals(6, response.getParameterData()[0] << 8 | response.getParameterData()[1]);
        assertTrue(device.getSupportedParameters().contains(RdmParameter.DMX_PERSONALITY_DESCRIPTION));
    }
}

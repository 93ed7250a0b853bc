package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter;
import com.jalrovex.supernova.config.ConfigurationManager;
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

public class RdmNackTest {

    @BeforeClass
    public static void setUp() throws Exception {
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
        // Made before the device controller, whose tasks would race to make it too.
        RdmMessageController.getInstance();
        DeviceBlob.setParent(new JLayeredPane());
        DeviceBlob.setIsSmall(true);
    }

    /** An RDM NACK_REASON response from the given device: the reason is two bytes, high first. */
    private static byte[] nack(short[] uid, RdmParameter parameter, int reason) {
        byte[] m = new byte[28];
        m[0] = (byte) 0xCC;
        m[1] = 0x01;
        m[2] = 26;
        for (int i = 0; i < 6; i++) {
            m[9 + i] = (byte) uid[i];
        }
        m[16] = 0x02;
        m[20] = 0x21;
        m[21] = (byte) (short) parameter.getValue()[0];
        m[22] = (byte) (short) parameter.getValue()[1];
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

    /** A hardware-fault NACK read by the RDM parser raises the device's warning. */
    @Test
    public void hardwareFaultNackRaisesWarning() {
        RdmDevice device = new RdmDevice(new short[]{0x4A, 0x56, 0, 0, 0, 0x20});
        DeviceBlob.newDeviceBlob(device);

        device.update(new RdmResponse(nack(device.getDeviceUid(), RdmParameter.SENSOR_VALUE, 0x0002)));

        assertTrue(device.hasWarnings());
        assertEquals("Hardware fault!", device.getWarningText());
    }

    /**
     * A GET answered with "data out of range" comes back as that NACK, and the device keeps the
     * parameter (an unknown-PID reading would drop it for the session). The transmitter's side is
     * a socket in this test answering on the transmitter port.
     */
    @Test
    public void dataOutOfRangeNackKeepsTheParameter() throws Exception {
        RdmDevice device = new RdmDevice(new short[]{0x4A, 0x56, 0, 0, 0, 0x21});
        device.setUniverse(1);
        device.getSupportedParameters().add(RdmParameter.DMX_PERSONALITY_DESCRIPTION);
        JalroVexTransmitter tx = new JalroVexTransmitter(new byte[]{0, 0x1A, 2, 3, 4, 7},
                InetAddress.getLoopbackAddress(), InetAddress.getByName("255.0.0.0"), "tx", false);
        tx.setType(new byte[]{0x01, 0x01});
        DeviceController.getInstance().addWiredRdmDevice(tx, device);

        try (DatagramSocket transmitter = new DatagramSocket(50001, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try {
                    byte[] buffer = new byte[600];
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    transmitter.receive(request);
                    byte[] rdm = nack(device.getDeviceUid(), RdmParameter.DMX_PERSONALITY_DESCRIPTION, 0x0006);
                    byte[] reply = ArrayUtils.addAll(new byte[]{42, buffer[1], buffer[2], 1,
                            (byte) (rdm.length + 1), 0, 0x72}, rdm);
                    transmitter.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                } catch (Exception e) {
                }
            });
            answer.start();

            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(device, RdmParameter.DMX_PERSONALITY_DESCRIPTION, new short[]{9}, 0);
            answer.join(5000);

            assertNotNull(response);
            assertEquals(6, response.getParameterData()[0] << 8 | response.getParameterData()[1]);
            assertTrue(device.getSupportedParameters().contains(RdmParameter.DMX_PERSONALITY_DESCRIPTION));
        }
    }
}

package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.DatagramTransport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Opens the program's sockets, so it runs only inside the stand-in network namespace
 * (stubs/netns.sh sets SN_HOST_IP) and under a display (DeviceController builds a HUD). The test
 * answers as a unicast transmitter on the host address, with one wired RDM device that has one
 * sensor and one sub-device with one sensor; replies are built in the layout DatagramTransport
 * and RdmResponse parse.
 */
public class DeviceSensorTest {

    private DatagramSocket transmitterSocket;
    private Thread transmitter;
    /** While set, the transmitter answers SENSOR_VALUE requests with "device timed out" (type 't'). */
    private volatile boolean sensorSilent;

    @Before
    public void startTransmitter() throws Exception {
        Assume.assumeNotNull(System.getenv("SN_HOST_IP"));
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
        InetAddress host = InetAddress.getByName(System.getenv("SN_HOST_IP"));
        SuperNovaApp.ipToUse = host;
        transmitterSocket = new DatagramSocket(new InetSocketAddress(host, DatagramTransport.getREMOTE_PORT()));
        transmitter = new Thread(this::answer);
        transmitter.setDaemon(true);
        transmitter.start();
    }

    @After
    public void stopTransmitter() {
        if (transmitterSocket != null) {
            transmitterSocket.close();
        }
    }

    /** Present values come from the addressed sub-device: 215 from the root, 318 from sub-device 1. */
    @Test
    public void sensorValuesOfDeviceAndSubDevice() throws Exception {
        RdmDevice device = initializedWiredDevice();

        assertEquals(1, device.getSensors().size());
        assertEquals(215, device.getSensors().get(0).retrievePresentValue());
        assertEquals(1, device.getSubDevices().size());
        RdmSubDevice subDevice = device.getSubDevices().get(0);
        assertEquals(1, subDevice.getSensors().size());
        assertEquals(318, subDevice.getSensors().get(0).retrievePresentValue());
        assertEquals(318, subDevice.getSensors().get(0).getPresentValue());
    }

    /**
     * A poll the device does not answer ends at once, and is neither stored nor checked against
     * the thresholds.
     */
    @Test(timeout = 20000)
    public void unansweredPollRaisesNoWarning() throws Exception {
        RdmDevice device = initializedWiredDevice();
        DeviceSensor sensor = device.getSensors().get(0);
        sensor.setMinimumThreshold(100);
        sensor.setMaximumThreshold(300);
        sensor.pollMyself();
        assertFalse(device.hasWarnings());

        sensorSilent = true;
        sensor.pollMyself();
        assertFalse("the range minimum was taken for a reading", device.hasWarnings());
    }

    private static RdmDevice initializedWiredDevice() throws Exception {
        JalroVexTransmitter tx = new JalroVexTransmitter(new byte[]{2, 0, 0, 0, 0, 1},
                InetAddress.getByName(System.getenv("SN_HOST_IP")), InetAddress.getByName("255.255.255.0"), "tx", false);
        tx.setMulticastSupported(false);
        RdmDevice device = new RdmDevice(new short[]{0x12, 0x34, 0, 0, 0, 9});
        device.setIsOnWire(true);
        DeviceController.getInstance().addWiredRdmDevice(tx, device);

        // Discovery initialises a device in two steps: DEVICE_INFO, then everything else.
        assertTrue(device.initialize());
        device.initialize();
        return device;
    }

    private void answer() {
        byte[] buffer = new byte[512];
        while (!transmitterSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                transmitterSocket.receive(packet);
                byte[] in = Arrays.copyOf(packet.getData(), packet.getLength());
                // NovaNet header (6), packet count, 'R', receiver UID (6), then the RDM frame.
                if (in[0] != 42 || in[7] != 0x52) {
                    continue;
                }
                byte[] request = Arrays.copyOfRange(in, 14, in.length);
                boolean silent = sensorSilent && request[21] == 0x02 && request[22] == 0x01;
                byte[] frame = silent ? new byte[0] : rdmReply(request);
                if (frame == null) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int length = frame.length + 1;
                out.write(new byte[]{42, in[1], in[2], 1, (byte) length, (byte) (length >> 8), (byte) (silent ? 0x74 : 0x72)});
                out.write(frame);
                transmitterSocket.send(new DatagramPacket(out.toByteArray(), out.size(), packet.getSocketAddress()));
            } catch (Exception e) {
                // closed
            }
        }
    }

    private static byte[] rdmReply(byte[] request) {
        int subDevice = ((request[18] & 0xFF) << 8) | (request[19] & 0xFF);
        int pid = ((request[21] & 0xFF) << 8) | (request[22] & 0xFF);
        int firstData = request[23] > 0 ? request[24] & 0xFF : 0;
        if (subDevice > 1) {
            return null;
        }
        int responseType = 0x00;
        byte[] data;
        switch (pid) {
            case 0x0050: // SUPPORTED_PARAMETERS
                data = new byte[]{0x02, 0x00, 0x02, 0x01};
                break;
            case 0x0060: // DEVICE_INFO: one sensor each, the root has one sub-device
                data = new byte[]{0x01, 0x00, 0x00, 0x01, 0x01, 0x00, 0, 0, 0, 1, 0, 4, 1, 1, 0, 1,
                    0, (byte) (subDevice == 0 ? 1 : 0), 1};
                break;
            case 0x0200: // SENSOR_DEFINITION
                data = new byte[]{(byte) firstData, 0x00, 0x01, 0x00, 0, 0, 0x03, (byte) 0xE8, 0, 0, 0, 100, 0,
                    'T', 'e', 'm', 'p'};
                break;
            case 0x0201: // SENSOR_VALUE
                int value = subDevice == 0 ? 215 : 318;
                data = new byte[]{(byte) firstData, (byte) (value >> 8), (byte) value, 0, 10, 0x01, (byte) 0xF4, 0, 0};
                break;
            default: // NACK, unknown PID
                responseType = 0x02;
                data = new byte[]{0x00, 0x00};
        }
        byte[] frame = new byte[24 + data.length + 2];
        frame[0] = (byte) 0xCC;
        frame[1] = 0x01;
        frame[2] = (byte) (24 + data.length);
        System.arraycopy(request, 9, frame, 3, 6);
        System.arraycopy(request, 3, frame, 9, 6);
        frame[15] = request[15];
        frame[16] = (byte) responseType;
        frame[17] = 0;
        frame[18] = request[18];
        frame[19] = request[19];
        frame[20] = 0x21;
        frame[21] = request[21];
        frame[22] = request[22];
        frame[23] = (byte) data.length;
        System.arraycopy(data, 0, frame, 24, data.length);
        int sum = 0;
        for (int i = 0; i < 24 + data.length; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[24 + data.length] = (byte) (sum >> 8);
        frame[25 + data.length] = (byte) sum;
        return frame;
    }
}

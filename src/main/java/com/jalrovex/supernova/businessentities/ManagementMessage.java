package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.Utils;

import java.net.InetAddress;

import org.apache.commons.lang.ArrayUtils;

/**
 *
 * Representative object of a management message
 *
 */
public class ManagementMessage extends ManagementProtocol {

    private byte[] stream; //< Byte stream containing the message to be sent to the lighting network

    /**
     * Gets a new SET_BOX_DEFINITION management message
     * @param transmitter the transmitter in which this message will be sent to
     * @return new SET_BOX_DEFINITION management message
     */
    public static ManagementMessage getSetPortDefinitionMessage(JalroVexTransmitter transmitter) {
        // One 59-byte block follows per port, in port order. The number of ports comes from the
        // transmitter type.
        int numberOfPorts = transmitter.getType().getNumberOfPorts();
        short[] stream = new short[]{};

        stream = ArrayUtils.addAll(stream, SET_BOX_DEFINITION_COMMAND);
        stream = ArrayUtils.addAll(stream, Utils.byteArrayToShortArray(transmitter.getMacAddress()));
        // Four zero bytes follow the MAC address before the first port block.
        stream = ArrayUtils.addAll(stream, new short[]{0, 0, 0, 0});

        for (int port = 0; port < numberOfPorts; ++port) {
            stream = ArrayUtils.add(stream, transmitter.getProtocolForPort(port).getValue());
            stream = ArrayUtils.add(stream, transmitter.getModeForPort(port).getValue());

            stream = ArrayUtils.add(stream, (short) 0);
            // These two values are fixed and written for every port.
            stream = ArrayUtils.add(stream, (short) 25);


            stream = ArrayUtils.add(stream, transmitter.getSubnetForPort(port));

            // The universe is split across the block. Bits 0-15 go here, low byte first, and bits
            // 16-31 go near the end. Universe 0x00010203 gives 0x03, 0x02 here and 0x01, 0x00
            // later. The (byte) cast can give negative shorts, but only the low 8 bits survive the
            // final byte conversion.
            stream = ArrayUtils.addAll(stream, new short[]{(byte) ((transmitter.getUniverseForPort(port) >> 0) & 0xff), (byte) ((transmitter.getUniverseForPort(port) >> 8) & 0xff)});

            stream = ArrayUtils.add(stream, transmitter.getUniverseIsChannelForPort(port));
            if (transmitter.getProtocolForPort(port).equals(Protocol.KiNet1) || transmitter.getProtocolForPort(port).equals(Protocol.KiNet2)) {

                stream = ArrayUtils.addAll(stream, Utils.byteArrayToReversedShortArray(transmitter.getKiNetDestinationIpForPort(port).getAddress()));
            } else {
                stream = ArrayUtils.addAll(stream, Utils.byteArrayToReversedShortArray(transmitter.getSourceIpForPort(port).getIpAddress()));
            }

            stream = ArrayUtils.add(stream, (short) 0);
            stream = ArrayUtils.addAll(stream, new short[]{0, 2});

            // Art-Net ports get 5 here and all other protocols get 1.
            if (transmitter.getProtocolForPort(port).equals(Protocol.ArtNet3) || transmitter.getProtocolForPort(port).equals(Protocol.ArtNet)) {
                stream = ArrayUtils.add(stream, (short) 5);
            } else {
                stream = ArrayUtils.add(stream, (short) 1);
            }

            stream = ArrayUtils.add(stream, (short) transmitter.getPriorityForPort(port));

            stream = ArrayUtils.addAll(stream, new short[]{(byte) ((transmitter.getUniverseForPort(port) >> 16) & 0xff), (byte) ((transmitter.getUniverseForPort(port) >> 24) & 0xff)});

            // Forty zero bytes close the block. The 19 bytes of fields plus these 40 give the
            // 59-byte stride that the response parser reads back.
            stream = ArrayUtils.addAll(stream, new short[40]); //RESERVED BYTES
        }

        return new ManagementMessage(stream);
    }

    /**
     * Gets a new READ_PRODUCT_INFORMATION management message
     * @param transmitter the transmitter to which this message will be sent
     * @return new READ_PRODUCT_INFORMATION management message
     */
    public static ManagementMessage getProductInformationMessage(JalroVexTransmitter transmitter) {
        short[] stream = new short[]{};

        stream = ArrayUtils.addAll(stream, READ_PRODUCT_INFORMATION_COMMAND);
        stream = ArrayUtils.addAll(stream, Utils.byteArrayToShortArray(transmitter.getMacAddress()));
        stream = ArrayUtils.addAll(stream, PASSWORD);

        return new ManagementMessage(stream);
    }

    /**
     * Gets a new WRITE_IP_SETTINGS_COMMAND management message
     * @param transmitter the transmitter to which this message will be sent
     * @param ipAddress the wanted ip address
     * @param subnet the wanted subnet mask
     * @param dhcp if dhcp is enabled
     * @return new WRITE_IP_SETTINGS_COMMAND management message
     */
    public static ManagementMessage getChangeIPSettingsMessage(JalroVexTransmitter transmitter, InetAddress ipAddress, InetAddress subnet, boolean dhcp) {
        short[] stream = new short[]{};

        stream = ArrayUtils.addAll(stream, WRITE_IP_SETTINGS_COMMAND);
        stream = ArrayUtils.addAll(stream, Utils.byteArrayToShortArray(transmitter.getMacAddress()));
        // The IP address goes in network order, while the subnet mask is reversed.
        stream = ArrayUtils.addAll(stream, Utils.byteArrayToShortArray(ipAddress.getAddress()));
        stream = ArrayUtils.addAll(stream, Utils.byteArrayToReversedShortArray(subnet.getAddress()));

        if (dhcp) {
            // 2 enables DHCP.
            stream = ArrayUtils.add(stream, (short) 2);
        } else {
            stream = ArrayUtils.add(stream, (short) 0); //0x00 Disable
        }

        return new ManagementMessage(stream);
    }

    /**
     * Gets a new SET_DEVICE_LABEL management message
     * @param transmitter the transmitter to which this message will be sent
     * @param deviceLabel the device label String
     * @return new SET_DEVICE_LABEL management message
     */
    public static ManagementMessage getChangeDeviceLabelMessage(JalroVexTransmitter transmitter, String deviceLabel) {
        short[] stream = new short[]{};
        stream = ArrayUtils.addAll(stream, SET_DEVICE_LABEL);
        stream = ArrayUtils.addAll(stream, Utils.byteArrayToShortArray(transmitter.getMacAddress()));
        stream = ArrayUtils.add(stream, (short) deviceLabel.length());
        // The label field holds a fixed 31 entries, and unused entries stay 0. A label longer than
        // 31 characters throws ArrayIndexOutOfBoundsException. Each char keeps only its low 8
        // bits.
        short[] deviceLabelArray = new short[31];

        for (int i = 0; i < deviceLabel.toCharArray().length; ++i) {
            deviceLabelArray[i] = (short) deviceLabel.toCharArray()[i];
        }

        stream = ArrayUtils.addAll(stream, deviceLabelArray);

        return new ManagementMessage(stream);
    }

    /**
     * Constructor with byte stream
     * @param stream byte stream representation of the message to be sent to the lighting network
     */
    private ManagementMessage(byte[] stream) {
        this.stream = stream;
    }

    /**
     * Constructor with short stream
     * @param stream short stream representation of the message to be sent to the lighting network
     */
    private ManagementMessage(short[] stream) {
        // Each short is narrowed to its low 8 bits, so 300 (0x12C) becomes 0x2C.
        byte[] byteStream = new byte[stream.length];

        for (int i = 0; i < stream.length; ++i) {
            byteStream[i] = (byte) stream[i];
        }

        this.stream = byteStream;
    }

    /**
     * Gets the byte array of the stream to be sent over the lighting network
     * @return the byte stream of the message to be transmitted over the lighting network
     */
    public byte[] getByteStream() {
        return this.stream;
    }
}

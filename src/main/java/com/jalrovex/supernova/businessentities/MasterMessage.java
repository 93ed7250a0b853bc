/*
 * Builds the byte requests sent to a transmitter, one static factory per request. Most streams
 * start with 0x47 or 0x53, then a selector byte, then any value bytes; the two label requests
 * instead start with 0x06 or 0x07 and carry the universe as their second byte. Each factory wraps
 * its array in the private constructor and then attaches the target transmitter and a universe
 * through the setters. Device-wide queries and every frequency-blocking request fix the universe
 * at 1; the others pass the caller's universe through. toByteStream hands back the very array the
 * factory filled.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.dataaccess.ISendable;

import org.apache.commons.lang.ArrayUtils;

/**
 * Instances come only from the static factories because the constructor is private, but host and
 * universe stay changeable afterwards through the public setters.
 */
public class MasterMessage extends RadioMessage implements ISendable {

    /**
     * Universe the request targets; the label, version, counter, injection-support and blocking
     * factories set it to 1 whatever the caller asked for.
     */
    private int universe;
    private JalroVexTransmitter host;

    /**
     * Whole wire message, header bytes included, held by reference and returned as-is by
     * toByteStream.
     */
    private byte[] byteStream;

    public static MasterMessage getRdmBroadcastTimeoutMessage(JalroVexTransmitter device, int universe, int timeout) {
        // The division is done in floating point, so Math.ceil rounds the slot count up.
        // For example, timeout 3 gives 3000 / 640 = 4.6875, rounded up to 5 time slots.
        int timeSlots = (int) Math.ceil((timeout * 1000) / 640.0);

        byte[] stream = new byte[5];
        stream[0] = 0x53;
        stream[1] = 0x01;
        // Byte 2 picks which timeout is set: 0x02 here, 0x01 in getRdmTimeoutMessage and 0x00 in
        // getRadioTimeoutMessage, with the first two bytes identical in all three.
        stream[2] = 0x02;
        // The slot count goes out low byte first: 5 slots gives 0x05, 0x00 and 1000 slots gives
        // 0xE8, 0x03; counts above 65535 keep only their low 16 bits.
        stream[3] = (byte) timeSlots;
        stream[4] = (byte) (timeSlots >> 8);

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    public static MasterMessage getRdmTimeoutMessage(JalroVexTransmitter device, int universe, int timeout) {
        // Same rounding-up conversion and two-byte slot layout as the broadcast timeout, with kind
        // byte 0x01.
        int timeSlots = (int) Math.ceil((timeout * 1000) / 640.0);

        byte[] stream = new byte[5];
        stream[0] = 0x53;
        stream[1] = 0x01;
        stream[2] = 0x01;
        stream[3] = (byte) timeSlots;
        stream[4] = (byte) (timeSlots >> 8);

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    public static MasterMessage getRadioTimeoutMessage(JalroVexTransmitter device, int universe, int timeout) {
        // Same rounding-up conversion and two-byte slot layout as the broadcast timeout, with kind
        // byte 0x00.
        int timeSlots = (int) Math.ceil((timeout * 1000) / 640.0);

        byte[] stream = new byte[5];
        stream[0] = 0x53;
        stream[1] = 0x01;
        stream[2] = 0x00;
        stream[3] = (byte) timeSlots;
        stream[4] = (byte) (timeSlots >> 8);

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    // outputPowerModeList
    public static MasterMessage getSupportedOutputPowerModes(JalroVexTransmitter host, int universe) {

        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x1A;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        mess.setUniverse(universe);
        return mess;
    }

    public static MasterMessage getSupportedFlexModes(JalroVexTransmitter host, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x0C;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        mess.setUniverse(universe);
        return mess;

    }

    /**
     * Shares selector 0x0D with getCurrentFlexMode; this 0x53 form adds one value byte taken from
     * the mode's getValue.
     */
    public static MasterMessage setFlexMode(JalroVexTransmitter host, int universe, JalroVexReceiver.FlexMode mode) {
        byte[] stream = new byte[3];
        stream[0] = 0x53;
        stream[1] = 0x0D;
        stream[2] = mode.getValue();

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        mess.setUniverse(universe);
        return mess;
    }

    public static MasterMessage getCurrentFlexMode(JalroVexTransmitter host, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x0D;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getDeviceUidMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x04;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    /**
     * The requested universe travels inside the stream as byte 1, cut to its low 8 bits, while the
     * message's own universe is fixed to 1.
     */
    static MasterMessage getManufacturerLabelMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x07;
        stream[1] = (byte) universe;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);   // manufacturer label is independent of radio
        return mess;
    }

    /**
     * Same two-byte layout as getManufacturerLabelMessage, with 0x06 as the first byte.
     */
    static MasterMessage getDeviceModelLabelMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x06;
        stream[1] = (byte) universe;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);   // device label is independent of radio
        return mess;
    }

    static MasterMessage getSoftwareVersionMessage(JalroVexTransmitter device) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x07;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);   // software version is independent of radio
        return mess;
    }

    static MasterMessage getBootSoftwareVersionMessage(JalroVexTransmitter device) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x06;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);   // boot software version is independent of radio
        return mess;
    }

    static MasterMessage getPowerCyclesMessage(JalroVexTransmitter device) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x08;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);   // power cycles are independent of radio
        return mess;
    }

    static MasterMessage getDeviceHoursMessage(JalroVexTransmitter device) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x09;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);   // device hours are independent of radio
        return mess;
    }

    static MasterMessage getDmxRefreshRateMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x03;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getNoOfDmxChannelsMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x02;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    /**
     * true is sent as value byte 0x01 and false as 0x00.
     */
    static MasterMessage getIdentifyMessage(JalroVexTransmitter device, int universe, boolean state) {
        byte[] stream = new byte[3];
        stream[0] = 0x53;
        stream[1] = 0x05;
        stream[2] = (byte) (state ? 0x01 : 0x00);

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    /**
     * Logout and getLoginMessage share selector 0x0B and differ only in the value byte, 0x00 here
     * and 0x01 for login.
     */
    static MasterMessage getLogoutMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[3];
        stream[0] = 0x53;
        stream[1] = 0x0B;
        stream[2] = 0x00;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getLoginMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[3];
        stream[0] = 0x53;
        stream[1] = 0x0B;
        stream[2] = 0x01;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getSetOutputPowerMessage(JalroVexTransmitter device, int universe, int powerLevel) {
        byte[] stream = new byte[3];
        stream[0] = 0x53;
        stream[1] = 0x0A;
        // Only the low 8 bits of powerLevel are sent, so 300 arrives as 44 (0x12C cut to 0x2C);
        // getOutputPowerMessage uses the same selector 0x0A without a value.
        stream[2] = (byte) powerLevel;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getOutputPowerMessage(JalroVexTransmitter device, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x0A;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(universe);
        return mess;
    }
    //<editor-fold defaultstate="collapsed" desc="frequency modes">

    static MasterMessage getFrequencyMode(JalroVexTransmitter host, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x0F;
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getSupportedFrequencyModes(JalroVexTransmitter host, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x0E;
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getSetFrequencyModeMessage(JalroVexTransmitter transmitter, int universe, int frequencyMode) {
        byte[] stream = new byte[3];
        stream[0] = 0x53;
        stream[1] = 0x0F;
        // Only the low 8 bits of frequencyMode are sent; selector 0x0F matches getFrequencyMode.
        stream[2] = (byte) frequencyMode;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(transmitter);
        mess.setUniverse(universe);
        return mess;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="dmx injection">
    static MasterMessage getInjectDmxMessage(JalroVexTransmitter transmitter, int universe, int startAddress, byte[] values) {
        byte[] stream = new byte[6];
        stream[0] = 0x53;
        stream[1] = 0x20;
        // The address is sent zero-based and low byte first: startAddress 1 becomes 0x00, 0x00,
        // and startAddress 300 becomes 299, sent as 0x2B, 0x01.
        stream[2] = (byte) (startAddress - 1);
        stream[3] = (byte) ((startAddress - 1) >> 8);
        // The value count follows in the same low-byte-first order, so 3 values give 0x03, 0x00
        // and a 9-byte stream once the values are appended; values must be non-null because its
        // length is read here.
        stream[4] = (byte) values.length;
        stream[5] = (byte) (values.length >> 8);

        // ArrayUtils.addAll returns a new array with the six header bytes followed by the values,
        // leaving the caller's values array untouched.
        stream = ArrayUtils.addAll(stream, values);

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(transmitter);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getIsDmxInjectionSupported(JalroVexTransmitter host) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x20;
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        mess.setUniverse(1);   // querying is independent of the current universe
        return mess;
    }

    static MasterMessage getDmxData(JalroVexTransmitter host, int port, int dmxStartAddress, int dmxFootprint) {
        byte[] stream = new byte[5];
        stream[0] = 0x47;
        stream[1] = 0x21;
        // Unlike getInjectDmxMessage, the start address is sent as given and high byte first, so
        // 300 gives 0x01, 0x2C.
        stream[2] = (byte) (dmxStartAddress >> 8);
        stream[3] = (byte) dmxStartAddress;
        // The footprint gets a single byte, so 256 arrives as 0.
        stream[4] = (byte) dmxFootprint;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(host);
        // The port argument is stored as the message's universe.
        mess.setUniverse(port);
        return mess;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="frequency blocking">

    public static MasterMessage getBlockedFrequenciesMessage(JalroVexTransmitter device) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x00;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);
        return mess;
    }

    public static MasterMessage newBlockFrequencyMessage(JalroVexTransmitter device, int firstBlockedChannel, int lastBlockedChannel) {
        // One byte per channel, 84 channels indexed 0 to 83; the range is inclusive at both ends,
        // so 10 to 12 sets bytes 10, 11 and 12 to 0x01. A first channel above the last blocks
        // nothing, and an index outside 0 to 83 throws ArrayIndexOutOfBoundsException.
        byte[] channels = new byte[84];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = 0x00; //unblock all channels
        }
        for (int i = firstBlockedChannel; i <= lastBlockedChannel; i++) {
            channels[i] = 0x01;
        }
        // Two header bytes followed by the 84 channel bytes give an 86-byte stream.
        byte[] stream = new byte[channels.length + 2];
        stream[0] = 0x53;
        stream[1] = 0x00;
        for (int i = 2; i < stream.length; i++) {
            stream[i] = channels[i - 2];
        }
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);
        return mess;
    }

    public static MasterMessage newUnBlockFrequencyMessage(JalroVexTransmitter device, int firstUnBlockedChannel, int lastUnBlockedChannel) {
        byte[] channels = new byte[84];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = 0x00;
        }
        for (int i = firstUnBlockedChannel; i <= lastUnBlockedChannel; i++) {
            channels[i] = 0x00;
        }
        byte[] stream = new byte[channels.length + 2];
        stream[0] = 0x53;
        stream[1] = 0x00;
        for (int i = 2; i < stream.length; i++) {
            stream[i] = channels[i - 2];
        }
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);
        return mess;
    }

    /**
     * Writes 0x01 into the caller's blockedFrequencies array itself, so the caller keeps the
     * updated table; channels outside the range keep what the array held, and the stream length
     * follows the array's length.
     */
    public static MasterMessage newBlockFrequencyMessage(JalroVexTransmitter device, byte[] blockedFrequencies, int firstBlockedChannel, int lastBlockedChannel) {
        for (int i = firstBlockedChannel; i <= lastBlockedChannel; i++) {
            blockedFrequencies[i] = 0x01;
        }
        byte[] stream = new byte[blockedFrequencies.length + 2];
        stream[0] = 0x53;
        stream[1] = 0x00;
        for (int i = 2; i < stream.length; i++) {
            stream[i] = blockedFrequencies[i - 2];
        }
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);
        return mess;
    }

    /**
     * Sends the given table unchanged after the two header bytes, so its length sets the stream
     * length; an empty array yields just the header.
     */
    public static MasterMessage newBlockFrequencyMessage(JalroVexTransmitter device, byte[] channels) {
          byte[] stream = new byte[channels.length + 2];
           stream[0] = 0x53;
        stream[1] = 0x00;
        for (int i = 2; i < stream.length; i++) {
            stream[i] = channels[i - 2];
        }
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);
        return mess;
    }

    /**
     * Clears the inclusive range to 0x00 in the caller's array in place, leaves every other
     * channel as it was, then sends the whole table with the same header as the blocking
     * overloads.
     */
    public static MasterMessage newUnBlockFrequencyMessage(JalroVexTransmitter device, byte[] blockedFrequencies, int firstUnBlockedChannel, int lastUnBlockedChannel) {
        for (int i = firstUnBlockedChannel; i <= lastUnBlockedChannel; i++) {
            blockedFrequencies[i] = 0x00;
        }
        byte[] stream = new byte[blockedFrequencies.length + 2];
        stream[0] = 0x53;
        stream[1] = 0x00;
        for (int i = 2; i < stream.length; i++) {
            stream[i] = blockedFrequencies[i - 2];
        }
        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(device);
        mess.setUniverse(1);
        return mess;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="adaptive frequency hopping">
    static MasterMessage getSetAdaptationModeMessage(JalroVexTransmitter transmitter, int universe, boolean state) {
        byte[] stream = new byte[3];
        stream[0] = 0x53;
        stream[1] = 0x30;

        // true becomes value 1 and false 0; getGetAdaptationModeMessage reads the same selector
        // 0x30 with no value byte.
        stream[2] = (byte) (state ? 1 : 0);

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(transmitter);
        mess.setUniverse(universe);
        return mess;
    }

    static MasterMessage getGetAdaptationModeMessage(JalroVexTransmitter transmitter, int universe) {
        byte[] stream = new byte[2];
        stream[0] = 0x47;
        stream[1] = 0x30;

        MasterMessage mess = new MasterMessage(stream);
        mess.setHost(transmitter);
        mess.setUniverse(universe);
        return mess;
    }

    @Override
    public JalroVexTransmitter getHost() {
        return host;
    }

    @Override
    public int getUniverse() {
        return universe;
    }

    //</editor-fold>
    @Override
    public void setHost(JalroVexTransmitter host) {
        this.host = host;
    }

    @Override
    public void setUniverse(int universe) {
        this.universe = universe;
    }

    /**
     * Keeps the factory's array by reference, so the bytes built there are the bytes toByteStream
     * returns.
     */
    private MasterMessage(byte[] byteStream) {
        this.byteStream = byteStream;
    }

    @Override
    public byte[] toByteStream() {
        return byteStream;
    }

    @Override
    public char getCommand() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

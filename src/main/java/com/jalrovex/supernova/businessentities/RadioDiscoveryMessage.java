/*
 * Builds outgoing radio discovery frames: a unique-branch request carrying lower and upper UID
 * bounds, a mute or unmute request for one UID, and an identify request. Each factory fills a byte
 * array and wraps it with the private constructor. The overloads that take a transmitter and
 * universe also attach them through the ISendable setters, while the others leave host null and
 * universe 0. toByteStream hands back the array as built.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.dataaccess.ISendable;

public class RadioDiscoveryMessage implements ISendable {
    /**
     * Second-byte codes for discovery frames; RadioDiscoveryResponseMessage.parseMessage tests
     * incoming codes 1, 2 and 3 with the same numbering.
     */
    public static final short RADIO_DISC_UNIQUE_BRANCH = 0x00; //Returns Radio Disc Unique Branch Response
    public static final short RADIO_DISC_NO_NODE_RESPONSE = 0x01; //Returns "No" response "No"
    public static final short RADIO_DISC_SINGLE_NODE_RESPONSE = 0x02; //Returns "One" Radio Device UID
    public static final short RADIO_DISC_MULTIPLE_NODE_RESPONSE = 0x03; //Returns "Many" responses "Many"
    public static final short RADIO_DISC_MUTE = 0x04;//Returns either Radio Disc Mute Ack or Radio Disc Mute Nack

    public static final short RADIO_DISC_MUTE_ACK = 0x05;
    public static final short RADIO_DISC_MUTE_NACK = 0x06;
    public static final short RDM_DISCOVERY = 0x07;

    /**
     * Mode byte for mute frames, plus the sub-command written into identify frames.
     */
    public static final short MUTE = 0x01;
    public static final short UNMUTE = 0x00;
    public static final short SET_IDENTIFY = 0x01;

    private JalroVexTransmitter host;
    private byte[] byteStream;
    private int universe;

    @Override
    public JalroVexTransmitter getHost() {
        return host;
    }

    @Override
    public int getUniverse() {
        return universe;
    }

    @Override
    public void setHost(JalroVexTransmitter host) {
        this.host = host;
    }

    @Override
    public void setUniverse(int universe) {
        this.universe = universe;
    }

    private RadioDiscoveryMessage(byte[] byteStream) {
        this.byteStream = byteStream;
    }

    public static RadioDiscoveryMessage getRadioDiscoveryMessage(short[] lower, short[] upper) {
        // Layout is 'D', the branch code, then lower, then upper. The j counter walks down from
        // index 5, so each array is expected to hold six elements and goes out reversed: with
        // lower = {0,1,2,3,4,5}, bytes 2 to 7 are 5,4,3,2,1,0, giving a 14-byte frame. The (byte)
        // cast keeps the low eight bits of each short.
        byte[] stream = new byte[lower.length + upper.length + 2];
        stream[0] = 'D';
        stream[1] = RADIO_DISC_UNIQUE_BRANCH;
        int j = 5;
        for (int i = 0; i < lower.length; i++) {
            stream[i + 2] = (byte)lower[j--];
        }
        j = 5;
        for (int i = 0; i < upper.length; i++) {
            stream[i + 2 + lower.length] = (byte)upper[j--];
        }

        return new RadioDiscoveryMessage(stream);
    }

    public static RadioDiscoveryMessage getRadioDiscoveryMessage(short[] lower, short[] upper, JalroVexTransmitter transmitter, int universe) {
        byte[] stream = new byte[lower.length + upper.length + 2];
        stream[0] = 'D';
        stream[1] = RADIO_DISC_UNIQUE_BRANCH;
        int j = 5;
        for (int i = 0; i < lower.length; i++) {
            stream[i + 2] = (byte)lower[j--];
        }

        j = 5;
        for (int i = 0; i < upper.length; i++) {
            stream[i + 2 + lower.length] = (byte)upper[j--];
        }

        RadioDiscoveryMessage message = new RadioDiscoveryMessage(stream);
        message.setHost(transmitter);
        message.setUniverse(universe);
        return message;
    }

    public static RadioDiscoveryMessage getRadioDiscoveryMuteMessage(short[] uid, short mode) {
        // Frame is 'D', the mute code, MUTE or UNMUTE, then the UID elements reversed, nine bytes
        // in all for a six-element uid.
        byte[] stream = new byte[uid.length + 3];
        stream[0] = 'D';
        stream[1] = RADIO_DISC_MUTE;
        stream[2] = (byte)mode;

        int j = 5;

        for (int i = 0; i < uid.length; i++) {
            stream[i + 3] = (byte)uid[j--];
        }
        return new RadioDiscoveryMessage(stream);
    }

    public static RadioDiscoveryMessage getRadioDiscoveryMuteMessage(short[] uid, short mode, JalroVexTransmitter transmitter, int universe) {
        byte[] stream = new byte[uid.length + 3];
        stream[0] = 'D';
        stream[1] = RADIO_DISC_MUTE;
        stream[2] = (byte)mode;

        int j = 5;

        for (int i = 0; i < uid.length; i++) {
            stream[i + 3] = (byte)uid[j--];
        }

        RadioDiscoveryMessage mess = new RadioDiscoveryMessage(stream);
        mess.setHost(transmitter);
        mess.setUniverse(universe);
        return mess;
    }

    public static RadioDiscoveryMessage getIdentifyMessage(short[] uid, boolean state) {
        // Starts with 'N' and has no code byte: the reversed UID fills bytes 1 to 6, then
        // SET_IDENTIFY and the on or off flag sit at fixed offsets 7 and 8, which line up only
        // when uid has six elements.
        byte[] stream = new byte[uid.length + 3];
        stream[0] = 'N';

        int j = 5;
        for (int i = 0; i < uid.length; i++) {
            stream[i + 1] = (byte)uid[j--];
        }
        stream[7] = SET_IDENTIFY;
        stream[8] = (byte)(state ? 0x01 : 0x00);
        return new RadioDiscoveryMessage(stream);
    }

    @Override
    public byte[] toByteStream() {
        return byteStream;
    }

    @Override
    public char getCommand() {
        return 'D';
    }

}

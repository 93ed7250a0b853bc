/*
 * Builds the payloads sent to a transmitter through static factories. Each factory pairs a command
 * byte (4, 6 or 7) with a short data array, the target transmitter and a universe number. Several
 * factories share a command and differ only in the leading data byte. The private constructor
 * stores the array as given, and toByteStream hands back that same array. Only host and universe
 * can be changed after construction.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;

public class NovaNetMessage implements NovaNet {

    private byte[] stream;
    private byte command;
    private JalroVexTransmitter host;
    private int universe;

    /**
     * Creates a message to install a new license onto the transmitter. Note that
     * there is no method in this factory for removing licenses.
     */
    static NovaNetMessage getInstallLicenseMessage(JalroVexTransmitter host, int universe, String activationCode) {
        // The payload starts with the single 0x03 byte, and the decoded activation code is
        // appended after it.
        byte[] messageStream = new byte[1];
        messageStream[0] = 0x03;

        try {
            // The hex text is decoded and the bytes are reversed, so "0A0B0C" ends up as 0x03,
            // 0x0C, 0x0B, 0x0A.
            byte[] tempArray = Hex.decodeHex(activationCode.toCharArray());
            ArrayUtils.reverse(tempArray);
            messageStream = (byte[]) ArrayUtils.addAll(messageStream, tempArray);
        } catch (DecoderException ex) {
            // If the code is not valid hex, such as an odd length or a non-hex character, the
            // failure is logged and the message carries only the leading 0x03 byte.
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        }

        return new NovaNetMessage((byte) 7, messageStream, host, universe);
    }

    /**
     * Creates a message that resets the transmitter.
     */
    static public NovaNetMessage getResetMessage(JalroVexTransmitter host, int universe) {
        // A reset carries no data bytes, so toByteStream returns an empty array for it.
        byte[] messageStream = new byte[0];
        return new NovaNetMessage((byte) 4, messageStream, host, universe);
    }

    /**
     * Creates a message that gets all protocols the transmitter supports.
     */
    static public NovaNetMessage getSupportedProtocolsMessage(JalroVexTransmitter host, int universe) {
        byte[] data = new byte[1];
        data[0] = 0x00;
        return new NovaNetMessage((byte) 6, data, host, universe);
    }

    static public NovaNetMessage getNumberOfSupportedLicensesMessage(JalroVexTransmitter host, int universe) {
        byte[] data = new byte[1];
        data[0] = 0x00;
        return new NovaNetMessage((byte) 7, data, host, universe);
    }

    static public NovaNetMessage getLicenseDescriptionMessage(JalroVexTransmitter host, int universe, int index) {
        byte[] data = new byte[3];
        data[0] = 0x01;
        // The index goes out low byte first, in two bytes. For example, 258 becomes 0x02, 0x01,
        // and any bits above 16 are dropped.
        data[1] = (byte) index;
        data[2] = (byte) (index >> 8);
        return new NovaNetMessage((byte) 7, data, host, universe);
    }

    static public NovaNetMessage getUnitIdMessage(JalroVexTransmitter host, int universe) {
        byte[] data = new byte[1];
        data[0] = 0x02;
        return new NovaNetMessage((byte) 7, data, host, universe);
    }

    static public NovaNetMessage getPortProtocolAndModeMessage(JalroVexTransmitter host, int universe) {
        byte[] data = new byte[1];
        data[0] = 0x02;
        return new NovaNetMessage((byte) 6, data, host, universe);
    }

    static public NovaNetMessage getSetPortProtocolAndModeMessage(JalroVexTransmitter host, int universe, ManagementProtocol.Mode trasmitOrReceiver, ManagementProtocol.Protocol protocol) {
        byte[] data = new byte[3];
        data[0] = 0x03;
        // The protocol byte comes before the mode byte. Each cast keeps only the low 8 bits of
        // getValue.
        data[1] = (byte) protocol.getValue();
        data[2] = (byte) trasmitOrReceiver.getValue();
        return new NovaNetMessage((byte) 6, data, host, universe);
    }

    static public NovaNetMessage getProxySettingsMessage(JalroVexTransmitter host, int universe) {
        byte[] data = new byte[1];
        data[0] = 0x04;
        return new NovaNetMessage((byte) 6, data, host, universe);
    }

    static public NovaNetMessage getSetProxySettingsMessage(JalroVexTransmitter host, int universe, JalroVexTransmitter.ProxyMode mode, int interval) {
        byte[] data = new byte[2];
        data[0] = 0x05;
        data[1] = (byte) mode.getValue();

        // The interval is turned into four bytes by Utils and appended after the mode, so the
        // payload grows from 2 to 6 bytes.
        byte[] lengthArray = Utils.intToFourByteArray(interval);
        data = (byte[]) ArrayUtils.addAll(data, lengthArray);
        return new NovaNetMessage((byte) 6, data, host, universe);
    }

    static public NovaNetMessage getIsWiredRdmSupportedMessage(JalroVexTransmitter host, int universe) {
        byte[] data = new byte[1];
        data[0] = 0x06;
        return new NovaNetMessage((byte) 6, data, host, universe);
    }

    static public NovaNetMessage getApplySettingsMessage(JalroVexTransmitter host, int universe) {
        byte[] data = new byte[1];
        // A cast is needed because 0xFF is out of range for a signed byte literal; it is stored as
        // -1.
        data[0] = (byte) 0xFF;
        return new NovaNetMessage((byte) 6, data, host, universe);
    }

    private NovaNetMessage(byte command, byte[] data, JalroVexTransmitter host, int universe) {
        this.host = host;
        this.universe = universe;
        this.command = command;
        // The array is kept without copying, so whoever holds it can still change the bytes sent.
        this.stream = data;
    }

    public byte[] toByteStream() {
        return this.stream;
    }

    public byte getCommand() {
        return this.command;
    }

    public JalroVexTransmitter getHost() {
        return this.host;
    }

    public int getUniverse() {
        return this.universe;
    }

    public void setHost(JalroVexTransmitter host) {
        this.host = host;
    }

    public void setUniverse(int universe) {
        this.universe = universe;
    }
}

/*
 * Splits a received byte message into a one-byte command and the bytes that follow, and hands the
 * data back raw, cut or padded to a fixed length, or as characters. parseMessage is the only way
 * to get an instance, because the constructor is private.
 */
package com.jalrovex.supernova.businessentities;

public class MasterMessageResponse {

    private byte command;
    private byte[] data;

    public byte getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Copies the first length bytes, padding with 0x00 past the data's end: data {1, 2} with
     * length 4 gives {1, 2, 0, 0}.
     */
    byte[] getData(int length) {
        byte[] retData = new byte[length];
        for (int j = 0; j < length; j++) {
            if (j < data.length) {
                retData[j] = data[j];
            } else {
                retData[j] = 0x00;
            }
        }
        return retData;
    }

    public String getDataString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The cast sign-extends, so byte 0xE9 becomes U+FFE9 while 0x00 to 0x7F map one to
            // one.
            sb.append((char) b);
        }
        return sb.toString();
    }

    public static MasterMessageResponse parseMessage(byte[] messageData) {
        // A null result means no message, one shorter than the two header bytes, or one whose
        // first byte is 'e'.
        if ((messageData == null) || (messageData.length < 2) || (messageData[0] == 'e')) {
            return null;
        }
        // Byte 0 is otherwise ignored: {0x00, 0x04, 0x0A} gives command 0x04 and data {0x0A}, and
        // a two-byte message gives empty data.
        byte[] data = new byte[messageData.length - 2];
        byte command = messageData[1];
        for (int i = 0; i < data.length; i++) {
            data[i] = messageData[i + 2];
        }
        return new MasterMessageResponse(command, data);
    }

    private MasterMessageResponse(byte command, byte[] data) {
        this.command = command;
        this.data = data;
    }

}

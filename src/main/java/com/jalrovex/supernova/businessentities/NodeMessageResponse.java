package com.jalrovex.supernova.businessentities;

import org.apache.commons.lang.ArrayUtils;

public class NodeMessageResponse {

    private byte command;
    private byte[] data;

    public byte getCommand() {
        return command;
    }

    public byte[] getData() {
        return this.data;
    }

    public byte[] getData(int start, int length) {
        // subarray clamps out-of-range indices, so reading past the end returns a shorter array
        // instead of throwing.
        return ArrayUtils.subarray(data, start, start + length);
    }

    public String getDataString() {

        StringBuilder sb = new StringBuilder();

        // Only the first five bytes are read, null bytes are skipped
        for (int i = 0; i < 5; i++) {
            // This reads data[0] to data[4] unconditionally, so data must hold five bytes or this
            // throws.
            if (data[i] != 0) {
                sb.append((char) data[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Returns null for null input, for input shorter than two bytes, for a first byte other than
     * 'n', and for a command byte of 0xff. Everything after the first two bytes becomes the data.
     */
    public static NodeMessageResponse parseMessage(byte[] messageData) {

        if (messageData != null && messageData.length >= 2) {

            byte[] data = new byte[messageData.length - 2];
            // Not nodeMessageResponse
            if (messageData[0] != (byte) 'n' || messageData[1] == (byte) 0xff) {

                return null;
            } else {

                byte command = messageData[1];

                for (int i = 0; i < data.length; i++) {
                    data[i] = messageData[i + 2];
                }
                return new NodeMessageResponse(command, data);
            }
        } else {

            return null;
        }
    }

    private NodeMessageResponse(byte command, byte[] data) {

        this.command = command;
        this.data = data;
    }

    /**
     * Pads with zeros or truncates: 3 data bytes with length 5 give those 3 bytes, then 0, 0.
     */
    byte[] getData(int length) {

        byte[] retData = new byte[length];

        for (int j = 0; j < length; j++) {

            if (j < data.length) {

                retData[j] = data[j];
            } else {

                retData[j] = 0;
            }
        }

        return retData;
    }
}

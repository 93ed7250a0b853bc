/*
 * Decodes a radio discovery reply, through the static parseMessage, into an emptiness flag, a
 * single-response flag, the raw code and a six-element UID, which read-only getters then expose.
 */
package com.jalrovex.supernova.businessentities;

public class RadioDiscoveryResponseMessage {
    private short[] uid;
    private boolean isEmpty;
    private boolean isSingleResponse;
    private short command;


    private RadioDiscoveryResponseMessage(short command, boolean isEmpty, boolean isSingleResponse, short[] uid) {
        this.command = command;
        this.isEmpty = isEmpty;
        this.isSingleResponse = isSingleResponse;
        this.uid = uid;
    }

    /**
     * Empty when the stream is null or shorter than two bytes, when it does not start with 'd', or
     * when the code is 1. Code 3 is neither empty nor single.
     */
    public static RadioDiscoveryResponseMessage parseMessage(byte[] messageStream) {
        boolean isEmpty = false;
        boolean isSingleResponse = false;
        // Stays 5 when the stream is missing, too short or not led by 'd'; otherwise it holds the
        // second byte as a signed value.
        short command = 5;
        // Stays all zero unless a single response is parsed.
        short[] uid = new short[6];

        if (messageStream != null && messageStream.length >= 2) {
            if (messageStream[0] == 'd') {
                command = (short) messageStream[1];
                // Codes other than 1, 2 and 3 match no branch, which leaves both flags false while
                // command still holds the code.
                if (messageStream[1] == 3) // Many
                {
                    isSingleResponse = false;
                } else if (messageStream[1] == 2) //One
                {
                    isSingleResponse = true;
                    // Reads bytes 2 to 7, so a code-2 stream needs at least eight bytes. Masking
                    // with 0xff turns a byte such as -1 into 255. The order is reversed, so byte 2
                    // lands in uid[5] and byte 7 in uid[0].
                    int j = 5;
                    for (int i = 0; i < uid.length; i++) {
                        uid[j--] = (short) ((int) messageStream[i + 2] & 0xff);
                    }
                } else if (messageStream[1] == 1) // No
                {

                    isEmpty = true;
                }
            } else {
                isEmpty = true;

            }
        } else {
            isEmpty = true;
        }

        return new RadioDiscoveryResponseMessage(command, isEmpty, isSingleResponse, uid);
    }

    public boolean isSingleResponse() {
        return isSingleResponse;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public short[] getRadioDeviceUid() {
        return uid;
    }

    public short getCommand() {
        return command;
    }

}

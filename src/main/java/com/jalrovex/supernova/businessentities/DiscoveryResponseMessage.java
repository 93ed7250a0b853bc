package com.jalrovex.supernova.businessentities;

/**
 * Representative object of an RDM Discovery Response Message (RDM DISCOVERY_COMMAND_RESPONSE)
 */
public class DiscoveryResponseMessage {

    public static final short RESPONSE_EMPTY = (short) 0;
    public static final short RESPONSE_COLLISION = (short) 1;
    private short[] deviceUid; //< The UID of the device that answered the discovery ping
    private short command; //< The command the reciever wants to send
    private boolean isEmpty; //< If the response is empty
    private boolean isSingleResponse; //< If there is a single response

    /**
     * Constructs a response from already parsed values
     * @param command The command that the reciever would like to send
     * @param isEmpty If the responce is empty
     * @param isSingleResponse If there is a single responce
     * @param uid The declared (read: possibly mangled) UID of the responding device
     */
    private DiscoveryResponseMessage(short command, boolean isEmpty, boolean isSingleResponse, short[] uid) {
        this.command = command;
        this.isEmpty = isEmpty;
        this.isSingleResponse = isSingleResponse;
        this.deviceUid = uid;
    }

    /**
     * UID of the device that responded to the discovery request
     * @return UID in the form of a series of unsigned shorts
     */
    public short[] getDeviceUid() {
        return deviceUid;
    }

    /**
     * Checks if this was a single response
     * @return true if single response, else false
     */
    public boolean isSingleResponse() {
        return isSingleResponse;
    }

    /**
     * Sets if this message is a single reponse
     * @param isSingleResponse true if single response, else false
     */
    public void setIsSingleResponse(boolean isSingleResponse) {
        this.isSingleResponse = isSingleResponse;
    }

    /**
     * Checks if the reponse is an empty responce
     * @return true if empty responce, else false
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Sets if this responce is a empty response
     * @param isEmpty true if empty responce, else false
     */
    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    /**
     * Tries to generate a DiscoveryResponseMessage from a byte stream
     * @param messageStream The byte stream recieved from the lighting network
     * @return The generated DiscoveryResponseMessage
     */
    public static DiscoveryResponseMessage parseMessage(byte[] messageStream) {
        boolean isEmpty = false;
        boolean isSingleResponse = false;
        // Stays 5 unless a single response is parsed.
        short command = 5;
        // Stays all zeros for every outcome but a single response.
        short[] uid = new short[6];

        // Null or zero-length input counts as an empty response.
        if (messageStream != null && messageStream.length >= 1) {
            if (messageStream[0] == 0x64) {
                // A leading 0x64 without 0x07 next, or a stream shorter than 3 bytes, sets neither
                // flag. That is the same outcome as a collision.
                if (messageStream.length >= 3 && messageStream[1] == 0x07) {
                    if (messageStream[2] == RESPONSE_EMPTY) {
                        isEmpty = true;
                    } else if (messageStream[2] == RESPONSE_COLLISION) {
                        isSingleResponse = false;
                    } else if (messageStream.length < uid.length + 3) {
                        isEmpty = true;
                    } else {
                        isSingleResponse = true;
                        // Byte 1 is always 0x07 in this branch, so command becomes 7.
                        command = (short) messageStream[1];
                        for (int i = 0; i < uid.length; i++) {
                            // Masking reads each byte as unsigned, so 0xF0 becomes 240 rather than
                            // -16.
                            uid[i] = (short) (messageStream[i + 3] & 0xFF);
                        }
                    }
                }
            } else if (messageStream[0] == 0x74) {
                isEmpty = true;
            } else {
                isEmpty = true;
            }
        } else {
            isEmpty = true;
        }
        return new DiscoveryResponseMessage(command, isEmpty, isSingleResponse, uid);
    }
}

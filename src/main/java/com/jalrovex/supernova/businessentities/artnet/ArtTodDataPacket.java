package com.jalrovex.supernova.businessentities.artnet;

import org.apache.commons.lang.ArrayUtils;

public class ArtTodDataPacket extends ArtNetPacket {
    protected ArtTodDataPacket(byte[] data) {
        this.data = data;
    }

    private byte byteAt(int index) {
        return index < data.length ? data[index] : 0;
    }

    public byte getNetSwitch() {
        return byteAt(21);
    }

    public byte getAddress() {
        return byteAt(23);
    }

    public int getUidTotal() {
        return ((byteAt(24) & 0xFF) << 8) | (byteAt(25) & 0xFF);
    }

    /**
     * Signed byte: counts above 127 are negative, so getTod reads it as unsigned.
     */
    public byte getUidCount() {
        return byteAt(27); 
    }

    public byte[] getTod() {
        // Six bytes per UID, so a count of 3 covers bytes 28 to 45. The range is clamped at the
        // end of the data.
        return ArrayUtils.subarray(data, 28, 28 + (6 * (getUidCount() & 0xFF)));
    }

    public byte getBlockCount() {
        return byteAt(26);
    }


    /*
        Port number from byte 13; values above 4 are folded back modulo 4.
    */
    public byte getPort() {
        byte port = byteAt(13);

        // 4 stays 4, 5 becomes 1 and 8 becomes 0. Negative values, from bytes above 127, are not
        // folded.
        if(port > 4)
        {
            port = (byte) (port % 4);
        }

        return port;
    }
}

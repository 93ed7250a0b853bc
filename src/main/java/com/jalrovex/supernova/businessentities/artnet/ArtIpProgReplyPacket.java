package com.jalrovex.supernova.businessentities.artnet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

public class ArtIpProgReplyPacket extends ArtNetPacket {
    public ArtIpProgReplyPacket(byte[] data) {
        // The array is kept as given, not copied, so later changes to it show through the getters.
        this.data=data;
    }

    /**
     * Gets the final IP assigned to the node
     * 
     * @return final IP
     */
    @Override
    public InetAddress getIpAddress() {
        try {
            // Bytes 16 to 19 hold the address; subarray's end index is exclusive. A reply shorter
            // than 20 bytes yields fewer than four bytes, getByAddress rejects that, and null is
            // returned.
            return InetAddress.getByAddress(ArrayUtils.subarray(data, 16, 20));
        } catch (UnknownHostException ex) {
            Logger.getLogger(ArtIpProgReplyPacket.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Gets the final net mask assigned to the node
     *
     * @return net mask
     */
    InetAddress getNetMask() {
        try {
            // Bytes 20 to 23 hold the mask; a reply shorter than 24 bytes gives null, as above.
            return InetAddress.getByAddress(ArrayUtils.subarray(data, 20, 24));
        } catch (UnknownHostException ex) {
            Logger.getLogger(ArtIpProgReplyPacket.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}

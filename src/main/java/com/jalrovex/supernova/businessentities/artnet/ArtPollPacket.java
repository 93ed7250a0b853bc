/*
 * Wraps a poll datagram, keeping its bytes with no accessors of its own.
 */
package com.jalrovex.supernova.businessentities.artnet;

public class ArtPollPacket extends ArtNetPacket {
    protected ArtPollPacket(byte[] data) {
        this.data = data;
    }
}

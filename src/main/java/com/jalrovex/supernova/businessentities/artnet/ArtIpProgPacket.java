/*
 * Placeholder Art-Net packet type that adds nothing to ArtNetPacket.
 */
package com.jalrovex.supernova.businessentities.artnet;

public class ArtIpProgPacket extends ArtNetPacket {
    public ArtIpProgPacket() {
        super();
    }
}

package com.jalrovex.supernova.businesslogic.artnet;

import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;

import java.net.DatagramSocket;

import org.junit.Test;

public class ArtNetControllerTest {

    /**
     * With the Art-Net port already held by another program, a discovery request on an Art-Net
     * port fails as an I/O error, which the controller logs, and reaches its caller as no error.
     */
    @Test
    public void portHeldByAnotherProgram() throws Exception {
        try (DatagramSocket otherProgram = new DatagramSocket(ArtNetController.ArtNetPort)) {
            ArtNetController.getInstance().sendArtTodControlPacket(new ArtNetDevice.ArtNetPort(new ArtNetDevice(), 0), true);
        }
    }
}

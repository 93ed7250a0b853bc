/*
 * Wraps an RDM reply datagram. At construction everything from offset 24 onward is handed to
 * RdmResponse, and the net switch and address are read from bytes 21 and 23, reading as 0 when the
 * array is shorter.
 */
package com.jalrovex.supernova.businessentities.artnet;

import com.jalrovex.supernova.businessentities.RdmResponse;

import org.apache.commons.lang.ArrayUtils;

public class ArtRdmResponse extends ArtNetPacket {
    private RdmResponse rdmResponse;
    private byte[] data;

    public ArtRdmResponse(byte[] data) {
        this.data = data;
        byte[] rdmResponseData = ArrayUtils.subarray(data, 24, data.length);
        rdmResponse = new RdmResponse(rdmResponseData);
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

    public RdmResponse getRdmResponse() {
        return rdmResponse;
    }
}

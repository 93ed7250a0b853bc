/*
 * Holds fixed value sequences for the root, framing and DMP layers of an E1.31 packet, plus a
 * maximum packet length, for implementing classes to use without qualification.
 */
package com.jalrovex.supernova.businessentities.protocol.acn;

public interface E131 {
    final static short[] RootLayerPreambleSize = {0x00, 0x10};
    final static short[] RootLayerPostAmbleSize = {0x00, 0x00};
    final static short[] RootLayerAcnPacketIdentifier = {0x41, 0x53, 0x43, 0x2D, 0x45, 0x31, 0x2E, 0x31, 0x37, 0x00, 0x00, 0x00};
    final static short[] RootLayerVectorDraft = {0x00, 0x00, 0x00, 3};
    final static short[] RootLayerVector = {0x00, 0x00, 0x00, 4};

    final static short[] FramingLayerVector = {0x00, 0x00, 0x00, 0x02};

    final static short[] DmpLayerVector = {0x02};
    /**
     * Stored as short so that values above 127, such as 0xa1, fit without a cast.
     */
    final static short[] DmpLayerAddressTypeAndDataType = {0xa1};
    final static short[] DmpLayerFirstPropertyAddress = {0x00, 0x00};
    final static short[] DmpLayerAddressIncrement = {0x00, 0x01};

    final static int E131_MAXIMUM_LENGTH = 638;
}

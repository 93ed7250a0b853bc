/*
 * Recognises raw Art-Net datagrams and wraps them in typed packet objects. parseBytes checks the
 * eight-byte header and reads the two opcode bytes at offsets 8 and 9. It looks them up through
 * OpCode.getByValue and builds the matching subclass, which keeps the raw array in data for its
 * getters to read, and then stores the opcode on the packet. Callers get null for a missing
 * header, an unknown opcode, or an opcode with no packet class here.
 */
package com.jalrovex.supernova.businessentities.artnet;

import java.net.InetAddress;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public abstract class ArtNetPacket {
    public static final byte[] ArtNetVersion = {0x00, 0x0E};
    public static final String ArtNetHeaderIdentifier = "Art-Net\0";
    protected byte[] data;

    private InetAddress ipAddress;

    public void setIpAddress(InetAddress address) {
        ipAddress = address;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public enum OpCode {
        OpPoll(new byte[]{0x00, 0x20}),
        OpPollReply(new byte[]{0x00, 0x21}),
        OpTodRequest(new byte[]{0x00, (byte) 0x80}),
        OpTodData(new byte[]{0x00, (byte) 0x81}),
        OpTodControl(new byte[]{0x00, (byte) 0x82}),
        OpRdm(new byte[]{0x00, (byte) 0x83}),
        OpAddress(new byte[]{0x00, (byte) 0x60}),
        OpIpProg(new byte[]{0x00, (byte) 0xF8}),
        OpIpProgReply(new byte[]{0x00, (byte) 0xF9});

        private byte[] value;

        OpCode(byte[] value) {
            this.value = value;
        }

        public byte[] getValue() {
            return value;
        }

        /**
         * Only the first two bytes are compared, so a longer array matches on its prefix; null or
         * shorter input gives null.
         */
        public static OpCode getByValue(byte[] value) {
            if (value == null || value.length < 2) {
                return null;
            }

            for (OpCode opCode : OpCode.values()) {
                if (opCode.value[0] == value[0] && opCode.value[1] == value[1]) {
                    return opCode;
                }
            }

            return null;
        }
    }

    public static ArtNetPacket parseBytes(byte[] data) {
        // subarray clips at the array end and returns null for null input, so short or null data
        // fails this comparison and the method returns null.
        if (Arrays.equals(ArrayUtils.subarray(data, 0, 8), ArtNetHeaderIdentifier.getBytes())) {
            OpCode opCode = OpCode.getByValue(ArrayUtils.subarray(data, 8, 10));
            if (opCode == null) {
                return null;
            }

            // OpTodRequest, OpTodControl, OpAddress and OpIpProg are known opcodes but fall
            // through every branch, leaving packet null. Example: bytes 8 and 9 of 0x00, 0x21 give
            // OpPollReply and an ArtPollReplyPacket.
            ArtNetPacket packet = null;
            if (opCode.equals(OpCode.OpPoll)) {
                packet = new ArtPollPacket(data);
            } else if (opCode.equals(OpCode.OpPollReply)) {
                packet = new ArtPollReplyPacket(data);
            } else if (opCode.equals(OpCode.OpTodData)) {
                packet = new ArtTodDataPacket(data);
            } else if (opCode.equals(OpCode.OpRdm)) {
                packet = new ArtRdmResponse(data);
            } else if (opCode.equals(OpCode.OpIpProgReply)) {
                packet = new ArtIpProgReplyPacket(data);
            }

            if (packet != null) {
                // Set here because the subclass constructors only store the data.
                packet.opCode = opCode;
            }

            return packet;
        } else {
            return null;
        }
    }

    protected OpCode opCode = null;

    public OpCode getOpCode() {
        return opCode;
    }
}

/*
 * Reads the fields of a poll-reply datagram straight from the raw bytes at fixed offsets.
 * Single-byte fields go through byteAt, which yields 0 past the end. Multi-byte fields use
 * ArrayUtils.subarray, which clips to the available bytes, so a truncated reply gives zeros or
 * shorter arrays rather than exceptions. Names are read as runs of bytes ending at the first zero,
 * and the node report is split into a code looked up in NodeReportCode and the text after it.
 */
package com.jalrovex.supernova.businessentities.artnet;

import com.jalrovex.supernova.businesslogic.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.ArrayUtils;

public class ArtPollReplyPacket extends ArtNetPacket {
    protected ArtPollReplyPacket(byte[] data) {
        this.data = data;
    }

    private byte byteAt(int index) {
        return index < data.length ? data[index] : 0;
    }

    public byte getNetSwitch() {
        return byteAt(18);
    }

    public byte getSubSwitch() {
        return byteAt(19);
    }

    /**
     * Four bytes each, at 186 to 189 for inputs and 190 to 193 for outputs.
     */
    public byte[] getSwIn() {
        return ArrayUtils.subarray(data, 186, 190);
    }

    public byte[] getSwOut() {
        return ArrayUtils.subarray(data, 190, 194);
    }

    /**
     * Reads up to 18 bytes from offset 26 and stops at the first zero; each byte becomes one char.
     */
    public String getShortName() {
        String shortName = "";
        byte[] shortNameBytes = ArrayUtils.subarray(data, 26, 44);

        for (int i = 0; i < shortNameBytes.length; i++) {
            if (shortNameBytes[i] == 0) {
                break;
            } else {
                shortName += (char) shortNameBytes[i];
            }
        }

        return shortName;
    }

    public byte[] getManufacturerId() {
        byte[] manufacturerId = ArrayUtils.subarray(data, 24, 26);
        return manufacturerId;
    }

    /**
     * Ignores the value stored by setIpAddress and decodes offsets 10 to 13 instead; fewer than
     * four bytes there makes getByAddress throw, so null is returned.
     */
    @Override
    public InetAddress getIpAddress() {
        try {
            return InetAddress.getByAddress(ArrayUtils.subarray(data, 10, 14));
        } catch (UnknownHostException ex) {
            return null;
        }
    }

    /**
     * Tests bit 0x02 of byte 23, so a status of 0x03 gives true and 0x01 gives false.
     */
    boolean supportsRdm() {
        byte status = byteAt(23);

        return (status & 0x02) == 0x02 ? true : false;
    }

    String getLongName() {
        String longName = "";
        byte[] longNameBytes = ArrayUtils.subarray(data, 44, 108);

        for (int i = 0; i < longNameBytes.length; i++) {
            if (longNameBytes[i] == 0) {
                break;
            } else {
                longName += (char) longNameBytes[i];
            }
        }

        return longName;
    }

    /**
     * Big-endian from bytes 172 and 173; masking with 0xFF stops sign extension, so 0x01, 0x80
     * gives 384 instead of a negative value.
     */
    int getNumberOfPorts() {
        return ((byteAt(172) & 0xFF) << 8) | (byteAt(173) & 0xFF);
    }

    byte[] getPortTypes() {
        return ArrayUtils.subarray(data, 174, 178);
    }

    ArtNetDevice.StyleCode getStyleCode() {
        return ArtNetDevice.StyleCode.byValue(byteAt(200));
    }

    InetAddress getBindIp() {
        try {
            return InetAddress.getByAddress(ArrayUtils.subarray(data, 207, 211));
        } catch (UnknownHostException ex) {
            return null;
        }
    }

    int getBindIndex() {
        return byteAt(211);
    }

    byte[] getMacAddress() {
        return ArrayUtils.subarray(data, 201, 207);
    }

    byte getStatus2() {
        return byteAt(212);
    }

    /**
     * The five bytes at 108 to 112 are turned into text and matched against the codes; anything
     * unmatched becomes RcUnknown.
     */
    public NodeReportCode getNodeReportCode() {
        return NodeReportCode.getByValue(Utils.byteArrayToString(new byte[]{byteAt(108), byteAt(109), byteAt(110), byteAt(111), byteAt(112)}));
    }

    /**
     * Takes bytes 114 to 171 up to the first zero and drops everything through the closing bracket
     * and the character after it, so "#0001 [0042] Power OK" yields "Power OK". Math.min keeps the
     * start index within the string when the bracket is the last character.
     */
    public String getNodeReportText() {
        byte[] stringData = ArrayUtils.subarray(data, 114, 172);

        for (int i = 0; i < stringData.length; i++) {
            if (stringData[i] == 0) {
                stringData = ArrayUtils.subarray(stringData, 0, i);
                break;
            }
        }

        if (stringData.length == 0) {
            return "";
        }

        String data = Utils.byteArrayToString(stringData);
        return data.substring(Math.min(data.indexOf("]") + 2, data.length()));
    }

    byte[] getOemCode() {
        return ArrayUtils.subarray(data, 20, 22);
    }

    public enum NodeReportCode {
        RcDebug("#0000", false),
        RcPowerOk("#0001", false),
        RcPowerFail("#0002", true),
        RcSocketWr1("#0003", true),
        RcParseFail("#0004", true),
        RcUdpFail("#0005", true),
        RcShNameOk("#0006", false),
        RcLoNameOk("#0007", false),
        RcDmxError("#0008", true),
        RcDmxUdpFull("#0009", true),
        RcDmxRxFull("#000A", true),
        RcSwitchErr("#000B", true),
        RcConfigErr("#000C", true),
        RcDmxShort("#000D", true),
        RcFirmwareFail("#000E", true),
        RcUserFail("#000F", true),
        RcUnknown("", false);

        private boolean isFailure;
        private String hexCode;

        NodeReportCode(String hexCode, boolean isFailure) {
            this.isFailure = isFailure;
            this.hexCode = hexCode;
        }

        public boolean isFailure() {
            return isFailure;
        }

        /**
         * Upper-cases the input, so "#000a" matches RcDmxRxFull; no match returns RcUnknown.
         */
        public static NodeReportCode getByValue(String hexCode) {
            for (NodeReportCode nrc : NodeReportCode.values()) {
                if (hexCode.toUpperCase().equals(nrc.hexCode)) {
                    return nrc;
                }
            }
            return RcUnknown;
        }
    }
}

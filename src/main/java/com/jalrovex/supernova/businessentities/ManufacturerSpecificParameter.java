/*
 * Holds one manufacturer-specific parameter description for an RDM device, built by parsePayload
 * from a payload with one byte value per array element. parsePayload writes the private fields
 * directly in wire order, while the getters and setters let other code read or change them
 * afterwards. Equality and hashing use only the PID, so descriptions with the same PID count as
 * equal however their other fields differ, and toString falls back to a hex PID label when no
 * description text is set.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.Utils;

import org.apache.commons.codec.binary.Hex;

/**
 * The manufacturer specific parameter.
 *
 */
public class ManufacturerSpecificParameter {

    /**
     * Read big-endian from the first two payload bytes; it is also the whole identity used by
     * equals and hashCode.
     */
    private short pid;  // 16bits
    private byte payloadSize;  // 8bits

    private RdmParameters.DataType dataType;  // 8bits

    private RdmParameters.ParameterDescriptionCommandClass commandClass;  // 8bits

    private byte type;  // 8bits

    private RdmParameters.SensorUnit unit;  // 8bits

    private RdmParameters.SensorUnitPrefix prefix;  // 8bits

    /**
     * Each of the three limits is read as four big-endian bytes, so a leading byte of 0x80 or more
     * gives a negative value; for example 0xFF, 0xFF, 0xFF, 0xFE reads as -2.
     */
    private int minValue;  // 32 bits signed
    private int maxValue;  // 32 bits signed
    private int defaultValue;  // 32 bits signed

    private String description;

    public short getPid() {
        return pid;
    }

    public void setPid(short pid) {
        this.pid = pid;
    }

    public byte getPayloadSize() {
        return payloadSize;
    }

    public void setPayloadSize(byte payloadSize) {
        this.payloadSize = payloadSize;
    }

    public RdmParameters.DataType getDataType() {
        return dataType;
    }

    public void setDataType(RdmParameters.DataType dataType) {
        this.dataType = dataType;
    }

    public RdmParameters.ParameterDescriptionCommandClass getCommandClass() {
        return commandClass;
    }

    public void setCommandClass(RdmParameters.ParameterDescriptionCommandClass commandClass) {
        this.commandClass = commandClass;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public RdmParameters.SensorUnit getUnit() {
        return unit;
    }

    public void setUnit(RdmParameters.SensorUnit unit) {
        this.unit = unit;
    }

    public RdmParameters.SensorUnitPrefix getPrefix() {
        return prefix;
    }

    public void setPrefix(RdmParameters.SensorUnitPrefix prefix) {
        this.prefix = prefix;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        // Only the PID is compared, which keeps equals consistent with hashCode.
        if (o instanceof ManufacturerSpecificParameter &&
                ((ManufacturerSpecificParameter)o).getPid() == pid) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The short is widened to int, so a PID with the top bit set, such as 0x8001, gives a
        // negative hash of -32767.
        return pid;
    }

    @Override
    public String toString() {
        // A null or empty description yields "PID_" plus the uppercase hex of the bytes returned
        // by Utils.shortToByteArray for the PID.
        if (description == null || description.equals("")) {
            // return PID instead
            return "PID_" + String.valueOf(Hex.encodeHex(Utils.shortToByteArray(pid))).toUpperCase();
        }
        return description;
    }

    /** Parses a parameter description payload.
     * @param payload the payload, one byte value per element
     * @return ManufacturerSpecificParameter if the parse succeeds, else null
     */
    public static ManufacturerSpecificParameter parsePayload(short[] payload) {
        // check payload length first
        if (payload.length < 20 || payload.length > 52) {  // 20 + (0..32)
            // The fixed header is 20 bytes (2 for the PID, six single bytes, three 4-byte values),
            // and at most 32 description bytes may follow; a shorter or longer payload returns
            // null instead of a partly filled object.
            return null;
        }
        // parse header
        ManufacturerSpecificParameter parameter = new ManufacturerSpecificParameter();
        // Elements are shifted and ORed as bytes, so each must lie in 0..255 or its high bits
        // would mix into neighbouring bytes; for example 0x80 then 0x01 gives PID 0x8001, which as
        // a short is -32767.
        int i = 0;
        // PID
        parameter.pid = (short)(payload[i++] << 8 | payload[i++]);
        // Payload size
        parameter.payloadSize = (byte)payload[i++];
        // data type
        parameter.dataType = RdmParameters.DataType.getDataType(payload[i++]);
        // command class
        parameter.commandClass = RdmParameters.ParameterDescriptionCommandClass.getParameterDescriptionCommandClass(payload[i++]);
        // type
        parameter.type = (byte)payload[i++];
        // unit
        parameter.unit = RdmParameters.SensorUnit.getSensorUnit(payload[i++]);
        // prefix
        parameter.prefix = RdmParameters.SensorUnitPrefix.getSensorUnitPrefix(payload[i++]);
        // min value
        parameter.minValue = payload[i++] << 24 | payload[i++] << 16 | payload[i++] << 8 | payload[i++];
        // max value
        parameter.maxValue = payload[i++] << 24 | payload[i++] << 16 | payload[i++] << 8 | payload[i++];
        // default value
        parameter.defaultValue = payload[i++] << 24 | payload[i++] << 16 | payload[i++] << 8 | payload[i++];
        // description
        char[] description = new char[payload.length - i];
        // At this point i is 20, so a 25-element payload yields a 5-character description.
        int j = 0;
        while (i < payload.length) {
            // Each byte becomes one char directly, with no charset decoding and no trimming of
            // trailing zero bytes.
            description[j++] = (char)payload[i++];
        }
        parameter.description = new String(description);
        return parameter;
    }

    public void parseResponse(byte[] response) {
    }
}

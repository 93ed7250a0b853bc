/*
 * Holds one sensor's definition, parsed from a raw byte array by parseSensorData, and its latest
 * readings, fetched from the parent device by a SENSOR_VALUE get request in retrievePresentValue.
 * Raw short values are scaled by the unit prefix's multiplication and division factors for
 * display, and getRealValue turns a scaled value back into a raw one. Each answered poll is saved
 * through DatabaseManager and raises or clears a warning, which is always forwarded to the parent
 * device. setParentDevice must be called before any reading, polling or warning, because
 * parseSensorData and the copy constructor both leave parentDevice null.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;

import java.util.ArrayList;

public class DeviceSensor extends Monitorable {

    @Override
    public String toString() {
        return getDescription();
    }

    public String getDescription() {
        return description;
    }

    public short getNormalMaximumValue() {
        return normalMaximumValue;
    }

    public short getNormalMinimumValue() {
        return normalMinimumValue;
    }

    public short getRangeMaximumValue() {
        return rangeMaximumValue;
    }

    public short getRangeMinimumValue() {
        return rangeMinimumValue;
    }

    public int getSensorId() {
        return sensorId;
    }

    public RdmParameters.SensorType getSensorType() {
        return sensorType;
    }

    public RdmParameters.SensorUnit getSensorUnit() {
        return sensorUnit;
    }

    public RdmParameters.SensorUnitPrefix getSensorUnitPrefix() {
        return sensorUnitPrefix;
    }

    public boolean isLowHighValueSupported() {
        return isLowHighValueSupported;
    }

    public boolean isRecordedValueSupported() {
        return isRecordedValueSupported;
    }

    public short getHighestDetectedValue() {
        return highestDetectedValue;
    }

    public void setHighestDetectedValue(short highestDetectedValue) {
        this.highestDetectedValue = highestDetectedValue;
    }

    public short getLowestDetectedValue() {
        return lowestDetectedValue;
    }

    public void setLowestDetectedValue(short lowestDetectedValue) {
        this.lowestDetectedValue = lowestDetectedValue;
    }

    /**
     * hasRetrievedValue turns true after the first answered request and stays true;
     * lastRequestAnswered reflects only the most recent request.
     */
    private boolean hasRetrievedValue = false;
    private boolean lastRequestAnswered = false;

    private int sensorId;
    private RdmParameters.SensorType sensorType;
    private RdmParameters.SensorUnit sensorUnit;
    private RdmParameters.SensorUnitPrefix sensorUnitPrefix;
    private short rangeMinimumValue;
    private short rangeMaximumValue;
    private short normalMinimumValue;
    private short normalMaximumValue;
    private boolean isLowHighValueSupported;
    private boolean isRecordedValueSupported;

    /**
     * The first call sends a request. If that request is unanswered, hasRetrievedValue stays
     * false, so every later call sends another, and the stored presentValue (0 before any answer)
     * is returned rather than the range minimum that retrievePresentValue gives back.
     */
    public short getPresentValue() {
        if (hasRetrievedValue == false)
            retrievePresentValue();
        return presentValue;
    }

    public void setPresentValue(short presentValue) {
        this.presentValue = presentValue;
    }

    public short getRecordedValue() {
        return recordedValue;
    }

    public void setRecordedValue(short recordedValue) {
        this.recordedValue = recordedValue;
    }

    public void setParentDevice(RdmDevice parentDevice) {
        this.parentDevice = parentDevice;
    }

    /**
     * The value is multiplied by the prefix factor as an int and divided only when the division
     * factor is not 1. Example: value 2500 with factors 1 and 1000.0 gives "2.5", while value 25
     * with factors 10 and 1.0 gives "250". Any suffix is the prefix text followed by the unit
     * abbreviation, after a space.
     */
    public String toPresentationString(int value, boolean includeSuffix) {
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

        String suffix = "";
        if (includeSuffix)
            suffix = " " + getSensorUnitPrefix().getTextualRepresentation()
                    + getSensorUnit().getAbbrevation();
        if (divisionFactor == 1.0f)
            return String.valueOf((value) * multiplicationFactor) + suffix;
        else
            return String.valueOf((value * multiplicationFactor) / divisionFactor) + suffix;
    }

    public ArrayList<Integer> getMonitoredValues() {
        return DatabaseManager.getInstance().getSensorValues(this);
    }

    public ArrayList<Long> getMonitoredTimestamps() {
        return DatabaseManager.getInstance().getSensorTimestamps(this);
    }

    /**
     * Each call loads the full timestamp list just to read its first entry, and an empty history
     * makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public long getFirstMonitoredTimestamp()
    {
        ArrayList<Long> timeStamps = DatabaseManager.getInstance().getSensorTimestamps(this);
        return timeStamps.get(0).longValue();
    }

    /**
     * This has the same cost as the first-timestamp lookup; on an empty list, get(-1) throws.
     */
    public long getLastMonitoredTimestamp()
    {
        ArrayList<Long> timeStamps = DatabaseManager.getInstance().getSensorTimestamps(this);
        return timeStamps.get(timeStamps.size() - 1).longValue();
    }

    /**
     * Runs only while RDM polling is on. The reading is stored before the range check, so
     * out-of-range values are recorded too. If the request fails, nothing is stored or
     * compared.
     */
    @Override
    protected void pollMyself() {
        if (DeviceController.getInstance().isRdmPollingRunning()) {
            // A failed request returns the range minimum, so the flag below, not this value,
            // decides whether to continue.
            short presentValue = retrievePresentValue();
            if (lastRequestAnswered == false)
                return;
            DatabaseManager.getInstance().saveSensorValue(this, presentValue);
            // The raw unscaled reading is compared here, not the presentation value.
            if (presentValue < getMinimumThreshold()) {
                setWarning(getDescription() + " is out of range.");
            } else if (presentValue > getMaximumThreshold()) {
                setWarning(getDescription() + " is out of range.");
            } else {
                clearWarning();
            }
        }
    }

    /**
     * Warnings are kept on the parent device, so a sensor has no warning state of its own.
     */
    @Override
    protected void setWarning(String warning) {
        parentDevice.setWarning(warning);
    }

    @Override
    protected void clearWarning() {
        parentDevice.clearWarning();
    }

    @Override
    protected void clearWarning(boolean override) {
        parentDevice.clearWarning(override);
    }

    /**
     * Selects which stored value getRepresentationValue scales.
     */
    public enum SensorValueType {
        RangeMinimum,
        RangeMaximum,
        NormalMinimum,
        NormalMaximum,
        Present
    }

    /**
     * This is the inverse of the presentation scaling, and the cast truncates toward zero.
     * Example: 2.5 with factors 1 and 1000.0 gives 2500, and 7.9 with factors 1 and 1.0 gives 7.
     */
    public int getRealValue(float representation) {
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        if (divisionFactor == 1.0f)
            return (int) (representation / multiplicationFactor);
        else
            return (int) ((representation / multiplicationFactor) * divisionFactor);
    }

    public float getRepresentationValue(SensorValueType valueType) {
        float value = 0;
        switch (valueType) {
            case RangeMinimum:
                value = (float) getRangeMinimumValue();
                break;
            case RangeMaximum:
                value = (float) getRangeMaximumValue();
                break;
            case NormalMinimum:
                value = (float) getNormalMinimumValue();
                break;
            case NormalMaximum:
                value = (float) getNormalMaximumValue();
                break;
            // Present and any unlisted case go through getPresentValue, which may send a device
            // request.
            case Present:
            default:
                value = (float) getPresentValue();
                break;
        }
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        if (divisionFactor == 1.0f)
            return (value * multiplicationFactor);
        else
            return (value * multiplicationFactor) / divisionFactor;
    }

    public String getPresentValueToString() {
        // This can trigger a device request on first use, unlike the other ToString methods, which
        // only read stored limits.
        Short value = getPresentValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

        String suffix = " " + getSensorUnitPrefix().getTextualRepresentation()
                + getSensorUnit().getAbbrevation();
        if (divisionFactor == 1.0f)
            return String.valueOf((value * multiplicationFactor)) + suffix;
        else
            return String.valueOf((value * multiplicationFactor) / divisionFactor) + suffix;
    }

    public String getNormalMinimumValueToString() {
        Short value = getNormalMinimumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

        String suffix = " " + getSensorUnitPrefix().getTextualRepresentation()
                + getSensorUnit().getAbbrevation();
        if (divisionFactor == 1.0f) {
            return String.valueOf((value * multiplicationFactor)) + suffix;
        }
        return String.valueOf((value * multiplicationFactor) / divisionFactor) + suffix;
    }

    public String getNormalMaximumValueToString() {
        Short value = getNormalMaximumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

        String suffix = " " + getSensorUnitPrefix().getTextualRepresentation()
                + getSensorUnit().getAbbrevation();
        if (divisionFactor == 1.0f) {
            return String.valueOf((value * multiplicationFactor)) + suffix;
        }
        return String.valueOf((value * multiplicationFactor) / divisionFactor) + suffix;
    }

    public String getRangeMinimumValueToString() {
        Short value = getRangeMinimumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

        String suffix = " " + getSensorUnitPrefix().getTextualRepresentation()
                + getSensorUnit().getAbbrevation();
        if (divisionFactor == 1.0f) {
            return String.valueOf((value * multiplicationFactor)) + suffix;
        }
        return String.valueOf((value * multiplicationFactor) / divisionFactor) + suffix;
    }

    public String getRangeMaximumValueToString() {
        Short value = getRangeMaximumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

        String suffix = " " + getSensorUnitPrefix().getTextualRepresentation()
                + getSensorUnit().getAbbrevation();
        if (divisionFactor == 1.0f) {
            return String.valueOf((value * multiplicationFactor)) + suffix;
        }
        return String.valueOf((value * multiplicationFactor) / divisionFactor) + suffix;
    }

    private String description = "";
    private short presentValue;
    private short lowestDetectedValue;
    private short highestDetectedValue;
    private short recordedValue;
    private RdmDevice parentDevice = null;

    public RdmDevice getParentDevice() {
        return parentDevice;
    }

    private DeviceSensor() {
    }

    /**
     * Sensors are equal only when their parents are equal and their ids match. A null parent on
     * this sensor throws NullPointerException.
     */
    @Override
    public boolean equals (Object o)
    {
      if (o instanceof DeviceSensor)
      {
        DeviceSensor otherSensor = (DeviceSensor)o;
        // First check for the same parent
        if (getParentDevice().equals(otherSensor.getParentDevice()))
        {
            return (getSensorId() == otherSensor.getSensorId());
        }
      }
      return false;
    }

    /**
     * Copies the definition and the last readings, but not parentDevice or the retrieval flags, so
     * the copy has no parent and fetches anew on its first getPresentValue.
     */
    public DeviceSensor(DeviceSensor sensor) {
        this.sensorId = sensor.sensorId;
        this.sensorType = sensor.sensorType;
        this.sensorUnit = sensor.sensorUnit;
        this.sensorUnitPrefix = sensor.sensorUnitPrefix;
        this.rangeMaximumValue = sensor.rangeMaximumValue;
        this.rangeMinimumValue = sensor.rangeMinimumValue;
        this.normalMaximumValue = sensor.normalMaximumValue;
        this.normalMinimumValue = sensor.normalMinimumValue;
        this.isLowHighValueSupported = sensor.isLowHighValueSupported;
        this.isRecordedValueSupported = sensor.isRecordedValueSupported;
        this.description = sensor.description;
        this.presentValue = sensor.presentValue;
        this.lowestDetectedValue = sensor.lowestDetectedValue;
        this.highestDetectedValue = sensor.highestDetectedValue;
        this.recordedValue = sensor.recordedValue;
    }

    /**
     * The expected layout is byte 0 for the id, bytes 1 to 3 for type, unit and prefix codes,
     * bytes 4 to 11 for four two-byte values (range min, range max, normal min, normal max), byte
     * 12 for the flags, and the description from byte 13 onward. An array shorter than 13 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public static DeviceSensor parseSensorData(byte[] sensorData) {
        DeviceSensor sensor = new DeviceSensor();
        int i = 0;
        // The byte is sign-extended, so values above 127 become negative ids.
        sensor.sensorId = sensorData[i++];
        // Masking with 0xFF maps each code byte to 0..255 before lookup.
        sensor.sensorType = RdmParameters.SensorType.getSensorType((short)((short)sensorData[i++] & 0xFF));
        sensor.sensorUnit = RdmParameters.SensorUnit.getSensorUnit((short)((short)sensorData[i++] & 0xFF));
        sensor.sensorUnitPrefix = RdmParameters.SensorUnitPrefix.getSensorUnitPrefix((short)((short)sensorData[i++] & 0xFF));
        // Array initializers run left to right, so the byte at the lower index is passed first.
        sensor.rangeMinimumValue = Utils.byteArrayToShort(new byte[]{sensorData[i++], sensorData[i++]});
        sensor.rangeMaximumValue = Utils.byteArrayToShort(new byte[]{sensorData[i++], sensorData[i++]});
        sensor.normalMinimumValue = Utils.byteArrayToShort(new byte[]{sensorData[i++], sensorData[i++]});
        sensor.normalMaximumValue = Utils.byteArrayToShort(new byte[]{sensorData[i++], sensorData[i++]});
        byte recordedValueSupported = sensorData[i++];
        // Bit 0 of the flags byte marks recorded-value support, and bit 1 marks low/high support.
        if ((recordedValueSupported & 1) == 0) {
            sensor.isRecordedValueSupported = false;
        } else {
            sensor.isRecordedValueSupported = true;
        }
        if ((recordedValueSupported & 2) == 0) {
            sensor.isLowHighValueSupported = false;
        } else {
            sensor.isLowHighValueSupported = true;
        }

        // The description stops at the first zero byte or at the end of the array, with each byte
        // cast straight to a char.
        while (i < sensorData.length && sensorData[i] != 0) {
            sensor.description += (char) sensorData[i++];
        }

        return sensor;
    }

    public short retrievePresentValue() {
        // The sensor number sent is this sensor's position in the parent's list, which indexOf
        // finds using equals above. A sensor missing from that list yields -1.
        int index = parentDevice.getSensors().indexOf(this);
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(parentDevice,
                RdmParameters.RdmParameter.SENSOR_VALUE, new short[]{(short) index}, 0);
        if (response != null) {
            short[] payload = response.getParameterData();
            // Element 0 of the payload is skipped. Pairs 1-2, 3-4 and 5-6 give the present, lowest
            // and highest values, each narrowed to short, and no recorded value is read.
            int j = 1;
            int presentValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
            int lowestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
            int highestValue = Utils.twoShortArrayToInt(new Short[]{payload[j++], payload[j++]});
            this.setPresentValue((short) presentValue);
            this.setLowestDetectedValue((short) lowestValue);
            this.setHighestDetectedValue((short) highestValue);
            hasRetrievedValue = true;
            lastRequestAnswered = true;
            return (short) presentValue;
        }
        // On no response, the range minimum is returned, the stored values and hasRetrievedValue
        // are left unchanged, and the request is marked unanswered.
        lastRequestAnswered = false;
        return getRangeMinimumValue();

    }

}

/*
 * Models one sensor of an RdmDevice: parseSensorData builds its definition from raw bytes, and
 * setParentDevice must be called before any value is fetched, warned on or compared. Live readings
 * come from an RDM SENSOR_VALUE GET sent through RdmMessageController, addressed by the sensor's
 * position in the parent's sensor list. When polled, a fresh reading is saved through
 * DatabaseManager and checked against the inherited thresholds, with warnings raised or cleared on
 * the parent device. Display helpers scale raw values by the unit prefix's multiplication and
 * division factors and can append the prefix and unit abbreviation.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter;
import com.jalrovex.supernova.businesslogic.RdmParameters.SensorType;
import com.jalrovex.supernova.businesslogic.RdmParameters.SensorUnit;
import com.jalrovex.supernova.businesslogic.RdmParameters.SensorUnitPrefix;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;

import java.util.ArrayList;

public class DeviceSensor extends Monitorable {

    /**
     * Shows the parsed description, which is empty when the device sent none.
     */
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

    public SensorType getSensorType() {
        return sensorType;
    }

    public SensorUnit getSensorUnit() {
        return sensorUnit;
    }

    public SensorUnitPrefix getSensorUnitPrefix() {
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
     * Set once an answered retrieval stores a value; until then each getPresentValue call queries
     * the device again.
     */
    private boolean hasRetrievedValue = false;
    
    /**
     * True when the most recent retrievePresentValue got an answer from the device.
     */
    private boolean lastRetrievalAnswered = false;

    public boolean isLastRetrievalAnswered() {
        return lastRetrievalAnswered;
    }
    
    /**
     * Returns the stored field, not retrievePresentValue's result, so an unanswered query yields
     * the last stored value, 0 before any answer, rather than the range-minimum fallback.
     */
    public short getPresentValue() {
    	if(!hasRetrievedValue) {
    		retrievePresentValue();
    	}
        return presentValue;
    }
    
    /**
     * Does not set hasRetrievedValue, so a later getPresentValue still queries the device if none
     * has answered yet.
     */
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
     * Returns the value represented in a human readable form.
     * 
     * @param value
     *            The value to be transformed into a string
     * @param attachSign
     *            True if the sensor unit description string should be added to
     *            the returned String.
     * @return The human readable String.
     */
    public String toPresentationString(int value, boolean attachSign) {
        // Division is skipped when the factor is exactly 1, so the result stays an int and prints
        // without a trailing .0; e.g. value 25 with factors 1 and 10 gives 2.5, with factors 1 and
        // 1 gives 25.
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        String unit = "";

        if (attachSign) {
            unit = " " + getSensorUnitPrefix().getTextualRepresentation() + getSensorUnit().getAbbrevation();
        }

        if(divisionFactor == 1.0f) {
        	return (value * multiplicationFactor) + unit;
        }
        else {
        	return (value * multiplicationFactor) / divisionFactor + unit;
        }
    }
    
    /**
     * Both lists are fetched from DatabaseManager for this sensor on each call; nothing is cached
     * here.
     */
    public ArrayList<Integer> getMonitoredValues() {
    	return DatabaseManager.getInstance().getSensorValues(this);
    }
    
    public ArrayList<Long> getMonitoredTimestamps() {
    	return DatabaseManager.getInstance().getSensorTimestamps(this);
    }
    
    /**
     * Takes the first entry of the stored timestamp list; with no stored values, get(0) throws
     * IndexOutOfBoundsException.
     */
    public long getFirstMonitoredTimestamp() {
    	ArrayList<Long> timeStamps = DatabaseManager.getInstance().getSensorTimestamps(this);
    	
    	return timeStamps.get(0).longValue();
    }
    
    /**
     * Same as above for the last entry; an empty list makes the index -1 and throws.
     */
    public long getLastMonitoredTimestamp() {
    	ArrayList<Long> timeStamps = DatabaseManager.getInstance().getSensorTimestamps(this);
    	
    	return timeStamps.get(timeStamps.size() - 1).longValue();
    }
    
    /**
     * Runs only while RDM polling is on. It always fetches a fresh value instead of the cached
     * one and, when the device answers, stores it, then raises or clears the warning on the
     * parent device against the thresholds.
     */
    @Override
    protected void pollMyself() {
    	if(DeviceController.getInstance().isRdmPollingRunning()) {
	    	short presentValue = retrievePresentValue();
	    	// A silent device leaves both the database and the parent's warning state untouched
	    	// for this round.
	    	if(!lastRetrievalAnswered) {
	    		return;
	    	}
	    	DatabaseManager.getInstance().saveSensorValue(this, presentValue);
	    	
	    	// Compares the raw reading against the inherited thresholds; both sides give the same
	    	// message.
	    	if(presentValue < getMinimumThreshold()) {
	    		setWarning(getDescription() + " is out of range.");
	    	} else if(presentValue > getMaximumThreshold()) {
	    		setWarning(getDescription() + " is out of range.");
	    	} else {
	    		clearWarning();
	    	}
    	}
    }
    
    /**
     * Warnings live on the parent device, so these overrides fail if no parent was set.
     */
    @Override
    protected void setWarning(String warning) {
    	this.parentDevice.setWarning(warning);
    }
    
    @Override
    protected void clearWarning() {
    	this.parentDevice.clearWarning();
    }
    
    @Override
    protected void clearWarning(boolean override) {
    	this.parentDevice.clearWarning(override);
    }
    
    /**
     * Chooses which stored value getRepresentationValue scales.
     */
    public enum SensorValueType {
        RangeMinimum, RangeMaximum, NormalMinimum, NormalMaximum, Present
    };

    /**
     * Inverse of the display scaling, truncated toward zero by the int cast; e.g. 2.5 with factors
     * 1 and 10 gives 25.
     */
    public int getRealValue(float representation) {
    	Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
    	Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

    	if(divisionFactor == 1.0f) {
    		return (int) (representation / multiplicationFactor);
    	}
    	else {
    		return (int) (representation / multiplicationFactor * divisionFactor);
    	}
    }
    
    public float getRepresentationValue(SensorValueType valueType)
    {
    	// Works in float throughout, so a float comes back even when division is skipped.
    	float value = 0.0f;
    	
    	switch(valueType) 
    	{
    		case RangeMinimum:
    			value = getRangeMinimumValue();
    			break;
    		case RangeMaximum:
        		value = getRangeMaximumValue();
        		break;
        	case NormalMinimum:
        		value = getNormalMinimumValue();
        		break;
        	case NormalMaximum:
        		value = getNormalMaximumValue();
        		break;
        	// Present goes through getPresentValue and may send a request to the device.
        	case Present:
        	default:
        		value = getPresentValue();
        		break;
    	}
    	
    	Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();

        if(divisionFactor == 1.0f) {
        	return value * multiplicationFactor;
        }
        else {
        	return value * multiplicationFactor / divisionFactor;
        }
    }
    
    /**
     * Same scaling as toPresentationString with the unit always attached; reading the value may
     * trigger a device query.
     */
    public String getPresentValueToString() {
    	Short value = getPresentValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        String unit = " " + getSensorUnitPrefix().getTextualRepresentation() + getSensorUnit().getAbbrevation();

        if(divisionFactor == 1.0f) {
        	return (value * multiplicationFactor) + unit;
        }
        else {
        	return (value * multiplicationFactor) / divisionFactor + unit;
        }
    }
    
    /**
     * Formats the stored normal minimum; no device query is made here or in the three methods
     * below.
     */
    public String getNormalMinimumValueToString() {
    	Short value = getNormalMinimumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        String unit = " " + getSensorUnitPrefix().getTextualRepresentation() + getSensorUnit().getAbbrevation();

        if(divisionFactor == 1.0f) {
        	return (value * multiplicationFactor) + unit;
        }
        else {
        	return (value * multiplicationFactor) / divisionFactor + unit;
        }
    }
    
    public String getNormalMaximumValueToString() {
    	Short value = getNormalMaximumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        String unit = " " + getSensorUnitPrefix().getTextualRepresentation() + getSensorUnit().getAbbrevation();

        if(divisionFactor == 1.0f) {
        	return (value * multiplicationFactor) + unit;
        }
        else {
        	return (value * multiplicationFactor) / divisionFactor + unit;
        }
    }
    
    public String getRangeMinimumValueToString() {
    	Short value = getRangeMinimumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        String unit = " " + getSensorUnitPrefix().getTextualRepresentation() + getSensorUnit().getAbbrevation();

        if(divisionFactor == 1.0f) {
        	return (value * multiplicationFactor) + unit;
        }
        else {
        	return (value * multiplicationFactor) / divisionFactor + unit;
        }
    }
    
    public String getRangeMaximumValueToString() {
    	Short value = getRangeMaximumValue();
        Short multiplicationFactor = getSensorUnitPrefix().getMultiplicationFactor();
        Float divisionFactor = getSensorUnitPrefix().getDivisionFactor();
        String unit = " " + getSensorUnitPrefix().getTextualRepresentation() + getSensorUnit().getAbbrevation();

        if(divisionFactor == 1.0f) {
        	return (value * multiplicationFactor) + unit;
        }
        else {
        	return (value * multiplicationFactor) / divisionFactor + unit;
        }
    }
    
    /**
     * Starts empty so parseSensorData can append characters to it.
     */
    private String description = "";

    private int sensorId;
    private SensorType sensorType;
    private SensorUnit sensorUnit;
    private SensorUnitPrefix sensorUnitPrefix;
    private short rangeMinimumValue;
    private short rangeMaximumValue;
    private short normalMinimumValue;
    private short normalMaximumValue;
    private short presentValue;
    private short lowestDetectedValue;
    private short highestDetectedValue;
    private short recordedValue;
    private boolean isRecordedValueSupported;
    private boolean isLowHighValueSupported;
    /**
     * Null until setParentDevice; retrieval, warnings and equals all dereference it.
     */
    private RdmDevice parentDevice = null;

    public RdmDevice getParentDevice() {
        return parentDevice;
    }

    /**
     * Instances come only from parseSensorData or the copy constructor.
     */
    private DeviceSensor() {
    }
    
    /**
     * Equal when the parents are equal and sensor ids match; ArrayList.indexOf in
     * retrievePresentValue depends on this to find the sensor's index. A null parent on this side
     * throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
    	if(o instanceof DeviceSensor) {
    		DeviceSensor otherSensor = (DeviceSensor) o;

    		if(getParentDevice().equals(otherSensor.getParentDevice())) {
    			return getSensorId() == otherSensor.getSensorId();
	    	}
    	}
    	return false;
    }

    /**
     * Copies the definition and cached readings but not the parent or the retrieval flags, so the
     * copy needs setParentDevice before it can fetch values and will query the device on its first
     * getPresentValue.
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
     * Layout: byte 0 id, read as a signed byte; 1 type, 2 unit and 3 prefix, each masked to 0 to
     * 255; 4-11 four two-byte values (range min, range max, normal min, normal max); 12 flags; 13
     * onward the description. Fewer than 13 bytes throws ArrayIndexOutOfBoundsException.
     */
    public static DeviceSensor parseSensorData(byte[] sensorData) {
        DeviceSensor sensor = new DeviceSensor();
        int i = 0;
        sensor.sensorId = sensorData[i++];
        sensor.sensorType = SensorType.getSensorType((short) (sensorData[i++] & 0xFF));
        sensor.sensorUnit = SensorUnit.getSensorUnit((short) (sensorData[i++] & 0xFF));
        sensor.sensorUnitPrefix = SensorUnitPrefix.getSensorUnitPrefix((short) (sensorData[i++] & 0xFF));
        sensor.rangeMinimumValue = (short) Utils.byteArrayToShort(new byte[] { sensorData[i++], sensorData[i++] });
        sensor.rangeMaximumValue = (short) Utils.byteArrayToShort(new byte[] { sensorData[i++], sensorData[i++] });
        sensor.normalMinimumValue = (short) Utils.byteArrayToShort(new byte[] { sensorData[i++], sensorData[i++] });
        sensor.normalMaximumValue = (short) Utils.byteArrayToShort(new byte[] { sensorData[i++], sensorData[i++] });
        
        byte recordedValueSupported = sensorData[i++];
        
        // Bit 0 marks recorded-value support and bit 1 low/high support; e.g. flags 0x02 gives
        // false and true.
        if ((recordedValueSupported & 0x01) == 0) {
        	sensor.isRecordedValueSupported = false;
        }
        else
        {
        	sensor.isRecordedValueSupported = true;
        }
        
        if ((recordedValueSupported & 0x02) == 0) {
        	sensor.isLowHighValueSupported = false;
        }
        else
        {
        	sensor.isLowHighValueSupported = true;
        }
        
        // Reads characters up to a zero byte or the end of the array, one char per byte.
        while(i < sensorData.length && sensorData[i] != 0) {
        	sensor.description += (char) sensorData[i++];
        }

        return sensor;

    }
    
  public short retrievePresentValue() {
  	
      // The position in the parent's list, found via equals, is sent as the single parameter value
      // along with the parent's sub-device.
      int index = this.parentDevice.getSensors().indexOf(this);
      
      RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this.parentDevice, RdmParameter.SENSOR_VALUE, new short[] { (short) index }, this.parentDevice.subDevice);
      // Recorded before parsing so pollMyself can tell an answer from silence.
      lastRetrievalAnswered = response != null;

      if(response != null)
      {
      	// Element 0 is skipped; 1-2, 3-4 and 5-6 combine into present, lowest and highest, each
      	// narrowed to short, so the payload needs at least seven elements.
      	short[] payload = response.getParameterData();
      	int j = 1;
      	int myPresentValue = Utils.twoShortArrayToInt(new Short[] { payload[j++], payload[j++] });
      	int lowestValue = Utils.twoShortArrayToInt(new Short[] { payload[j++], payload[j++] });
      	int highestValue = Utils.twoShortArrayToInt(new Short[] { payload[j++], payload[j++] });

      	setPresentValue((short) myPresentValue);
      	setLowestDetectedValue((short) lowestValue);
      	setHighestDetectedValue((short) highestValue);
      	
      	hasRetrievedValue = true;

      	return (short) myPresentValue;
      }
      // Without a response, fall back to the range minimum.
      return getRangeMinimumValue();
  }

}

/*
 * Models one RDM responder and turns GET and SET requests, sent through the RdmMessageController
 * singleton, into typed getters and setters. Setup happens in stages: the first initialize call
 * reads DEVICE_INFO into the int fields, and the second fetches supported parameters, their
 * descriptions, personalities, sensors and sub-devices, then marks the device pollable. A polling
 * loop calls pollMyself, which alternates QUEUED_MESSAGE and DEVICE_INFO and passes each reply, or
 * null, to update. update moves the device between online and offline and refreshes the DeviceBlob
 * and DmxMapDevice views. Labels, slot lists and E1.37 option lists are cached after the first
 * successful fetch, and several getters send a request on every call.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.RdmParameters.DataType;
import com.jalrovex.supernova.businesslogic.RdmParameters.LampOnMode;
import com.jalrovex.supernova.businesslogic.RdmParameters.LampState;
import com.jalrovex.supernova.businesslogic.RdmParameters.PowerState;
import com.jalrovex.supernova.businesslogic.RdmParameters.ProductCategory;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmResponseType;
import com.jalrovex.supernova.businesslogic.RdmParameters.ResponseNackReasonCode;
import com.jalrovex.supernova.businesslogic.RdmParameters.Slot;
import com.jalrovex.supernova.businesslogic.RdmParameters.SlotType;
import com.jalrovex.supernova.businesslogic.RdmParameters.StatusType;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.logging.Notifier;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;
import com.jalrovex.supernova.userinterface.components.DmxMapDevice;

import java.util.ArrayList;

import javax.swing.SwingWorker;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;

import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_CURVE;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_CURVE_DESCRIPTION;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_DIMMER_INFO;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_MAXIMUM_LEVEL;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_MINIMUM_LEVEL;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_MODULATION_FREQUENCY;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_MODULATION_FREQUENCY_DESCRIPTION;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_OUTPUT_RESPONSE_TIME;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.E137_OUTPUT_RESPONSE_TIME_DESCRIPTION;
import static com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter.SENSOR_DEFINITION;

/**
 * Warning state (hasWarnings, warningText, warningIconDisplayedAtTime, okToClearWarnings) is
 * inherited, and this class only sets and clears it.
 */
public class RdmDevice extends Pollable {

    private int consecutivePollings = 0;
    /**
     * setOffline sets this after its first lost-communication notice, and setOnline clears it
     * after sending the restored notice. This gives one notice per outage rather than one per
     * failed poll.
     */
    private boolean loggedError = false;
    /**
     * pollMyself does nothing while this is false. It becomes true through setIsPollable or on the
     * second, full stage of initialize.
     */
    private boolean isPollable = false;

    /**
     * getAvailableDeviceLabel treats the text "N/A" as missing, so with this value it moves on to
     * the model description.
     */
    private String internalDeviceLabel = "N/A";

    /**
     * Cache filled by getSlotInfo(boolean) and searched by getSlot. getDefaultSlotValues writes
     * default values only into slots already held here.
     */
    private ArrayList<DmxSlot> slots = new ArrayList<DmxSlot>();

    /**
     * Passed as the sub-device argument of every GET and SET this class sends. It starts at 0.
     */
    protected int subDevice = 0;

    @Override
    public void startPolling() {
    }

    @Override
    public void stopPolling() {
    }

    /**
     * An empty string means not fetched yet. Each lazily cached label below uses the same
     * convention.
     */
    private String manufacturerLabel = "";

    public String getManufacturerLabel() {
        // A failed request returns "N/A" without caching it, so the next call sends the request
        // again. A device whose label really is empty is also queried on every call.
        if (manufacturerLabel.equals("")) {
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.MANUFACTURER_LABEL, null, subDevice);
            if (response == null || !response.isValidAndAcknowledged()) {
                return "N/A";
            } else {
                manufacturerLabel = response.getParameterDataAsString();
                return manufacturerLabel;
            }
        }
        return manufacturerLabel;
    }
    private String deviceModelDescription = "";

    public String getDeviceModelDescription() {
        // Same lazy-cache rule as getManufacturerLabel, for DEVICE_MODEL_DESCRIPTION.
        if (deviceModelDescription.equals("")) {
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DEVICE_MODEL_DESCRIPTION, null, subDevice);
            if (response == null || !response.isValidAndAcknowledged()) {
                return "N/A";
            } else {
                deviceModelDescription = response.getParameterDataAsString();
                return deviceModelDescription;
            }
        }
        return deviceModelDescription;
    }

    public ProductCategory getProductCategory() {
        // Null until parseDeviceInfo has handled a DEVICE_INFO reply. After that it is never null,
        // because parsing falls back to PRODUCT_CATEGORY_NOT_DECLARED.
        return productCategory;
    }
    private String deviceLabel = "";

    /**
     * Returns the label of this RDM device
     *
     * @return
     */
    public String getDeviceLabel() {
        // The raw reply is cached and trimmed on each return. changeDeviceLabel overwrites the
        // cache after an acknowledged SET, so a rename needs no re-read.
        if (deviceLabel.equals("")) {
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DEVICE_LABEL, null, subDevice);
            if (response == null || !response.isValidAndAcknowledged()) {
                return "N/A";
            } else {
                deviceLabel = response.getParameterDataAsString();
                return deviceLabel.trim();
            }
        }
        return deviceLabel.trim();
    }
    private String softwareVersion = "";

    public String getSoftwareVersion() {
        // Same lazy-cache rule, for SOFTWARE_VERSION_LABEL. The text label is separate from the
        // numeric softwareVersionID parsed out of DEVICE_INFO.
        if (softwareVersion.equals("")) {
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.SOFTWARE_VERSION_LABEL, null, subDevice);
            if (response == null || !response.isValidAndAcknowledged()) {
                return "N/A";
            } else {
                softwareVersion = response.getParameterDataAsString();
                return softwareVersion;
            }
        }
        return softwareVersion;
    }

    public int getDeviceModelId() {
        // This and the next three getters return values parsed from the last DEVICE_INFO reply,
        // and all are 0 before the first one.
        return deviceModelId;
    }

    public int getSoftwareVersionID() {
        return softwareVersionID;
    }

    public int getSubDeviceCount() {
        return subDeviceCount;
    }

    public int getSensorCount() {
        return sensorCount;
    }
    private String bootloaderVersion = "";

    public String getBootloaderVersion() {
        // Same lazy-cache rule, for BOOT_SOFTWARE_VERSION_LABEL.
        if (bootloaderVersion.equals("")) {
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.BOOT_SOFTWARE_VERSION_LABEL, null, subDevice);
            if (response == null || !response.isValidAndAcknowledged()) {
                return "N/A";
            } else {
                bootloaderVersion = response.getParameterDataAsString();
                return bootloaderVersion;
            }
        }
        return bootloaderVersion;
    }

    /**
     * Returns the DMX512 start address of this device.
     *
     * @return
     */
    public int getDmxStartAddress() {
        // Set by parseDeviceInfo and by an acknowledged changeDMXStartAddress.
        return dmx512StartAddress;
    }

    public void setDmxStartAdress(int startAddress) {
    }

    /**
     * Returns the DMX512 personalities that this device provides, as specified
     * by E1.20.
     *
     * @return an array of the supported personalities
     */
    public DMXPersonality[] getDmxPersonalities() {
        // Returns a new array, so callers cannot grow the list. It is empty until
        // retrievePersonalities has run through initializeFull or getCurrentDmxPersonality, or
        // until copyInfoFrom has shared another device's list.
        DMXPersonality[] personalities = new DMXPersonality[this.personalities.size()];
        this.personalities.toArray(personalities);
        return personalities;
    }
    /**
     * Set only by retrievePersonalities. It lets getCurrentDmxPersonality fetch descriptions on
     * first use.
     */
    private boolean hasFetchedPersonalities = false;
    public DMXPersonality getCurrentDmxPersonality() {
        if (!hasFetchedPersonalities) {
            retrievePersonalities();
        }
        // dmx512Personality counts from 1 and the list from 0. For example, personality 2 of 3
        // maps to index 1, and a value of 0 gives -1, which returns null.
        int currentPersonality = dmx512Personality-1;
        if(currentPersonality >= 0 && currentPersonality < personalities.size()) {
            return personalities.get(currentPersonality);
        } else {
            return null;
        }
    }

    public int getCurrentDmxPersonalityIndex() {
        // The result is -1 before any DEVICE_INFO has been parsed.
        return dmx512Personality - 1;
    }

    public int getDmxFootprint() {
        return dmx512Footprint;
    }

    /**
     * Get the device hours
     *
     * @return
     */
    public String getDeviceHours() {
        // Not cached: every call sends a request. Utils.shortArrayToInt combines the reply bytes
        // into one int, which is returned as decimal text, and "N/A" is returned on failure. The
        // next three counters work the same way.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DEVICE_HOURS, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] parameterData = response.getParameterData();
            int deviceHours = Utils.shortArrayToInt(parameterData);
            return String.valueOf(deviceHours);
        } else {
            return "N/A";
        }
    }

    /**
     * Get the power cycles
     *
     * @return
     */
    public String getPowerCycles() {
        // The local is named deviceHours, but it holds the power-cycle count.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DEVICE_POWER_CYCLES, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] parameterData = response.getParameterData();
            int deviceHours = Utils.shortArrayToInt(parameterData);
            return String.valueOf(deviceHours);
        } else {
            return "N/A";
        }
    }

    /**
     * Get the lamp hours
     *
     * @return
     */
    public String getLampHours() {
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.LAMP_HOURS, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] parameterData = response.getParameterData();
            int deviceHours = Utils.shortArrayToInt(parameterData);
            return String.valueOf(deviceHours);
        } else {
            return "N/A";
        }
    }

    /**
     * Get the lamp strikes
     *
     * @return
     */
    public String getLampStrikes() {
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.LAMP_STRIKES, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] parameterData = response.getParameterData();
            int deviceHours = Utils.shortArrayToInt(parameterData);
            return String.valueOf(deviceHours);
        } else {
            return "N/A";
        }
    }

    /**
     * Returns the display invert value of this device, or 3 if it could not be
     * read
     *
     * @return
     */
    public int getDisplayInvert() {
        // Only the first data byte is read. 3 is returned as the failure marker because it lies
        // outside the values the setter sends.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DISPLAY_INVERT, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return (int) response.getParameterData()[0];
        } else {
            return 3;
        }
    }

    /**
     * Returns the display level of this device, or -1 if it could not be read
     *
     * @return
     */
    public int getDisplayLevel() {
        // -1 marks a failed read, because the first byte can only be 0 to 255.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DISPLAY_LEVEL, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return (int) response.getParameterData()[0];
        } else {
            return -1;
        }
    }

    // TODO: Change name of function
    public String convertFieldDataToString(Object data) {
        // A Short becomes decimal text. A Short[] is unboxed and combined into one int by
        // Utils.shortArrayToInt. Any other object uses its own toString, and a null argument
        // reaches data.toString and throws NullPointerException.
        if (data instanceof Short) {
            return Short.toString((Short) data);
        } else if (data instanceof Short[]) {
            return Integer.toString(Utils.shortArrayToInt(ArrayUtils.toPrimitive((Short[]) data)));
        } else {
            return data.toString();
        }
    }

    /**
     * Remembers what was polled last, so getNextPollingParameter can alternate. It is null before
     * the first poll.
     */
    private RdmParameter lastPollingParameter;

    /**
     * Alternates between QUEUED_MESSAGE (if supported) and DEVICE_INFO
     *
     * @return
     */
    public RdmParameter getNextPollingParameter() {
        // With QUEUED_MESSAGE supported, the sequence is QUEUED_MESSAGE, DEVICE_INFO,
        // QUEUED_MESSAGE, and so on. Without it, every poll is DEVICE_INFO. Support is read from
        // the cached list on each call, so it takes effect once retrieveSupportedParameters has
        // filled that list.
        if (lastPollingParameter == null) {
            if (supportedParameters.contains(RdmParameter.QUEUED_MESSAGE)) {
                lastPollingParameter = RdmParameter.QUEUED_MESSAGE;
                return RdmParameter.QUEUED_MESSAGE;
            } else {
                lastPollingParameter = RdmParameter.DEVICE_INFO;
                return RdmParameter.DEVICE_INFO;
            }
        } else if (lastPollingParameter.equals(RdmParameter.QUEUED_MESSAGE)) {
            lastPollingParameter = RdmParameter.DEVICE_INFO;
            return RdmParameter.DEVICE_INFO;
        } else {
            if (supportedParameters.contains(RdmParameter.QUEUED_MESSAGE)) {
                lastPollingParameter = RdmParameter.QUEUED_MESSAGE;
                return RdmParameter.QUEUED_MESSAGE;
            } else {
                lastPollingParameter = RdmParameter.DEVICE_INFO;
                return RdmParameter.DEVICE_INFO;
            }
        }
    }

    public boolean isPolling() {
        return isPolling;
    }
    private boolean isPolling = false;

    /**
     * GETs the next polling parameter (QUEUED_MESSAGE asks for error status messages) and lets
     * update turn the answer, or its absence, into online, offline or a warning. A device removed
     * with its transmitter during a polling round is skipped.
     */
    @Override
    public void pollMyself() {
        // Nothing is sent, and the online state stays as it was, unless the device is pollable and
        // is either on Art-Net or has a transmitter registered in DeviceController.
        if (isPollable() && (isOnArtNet() || DeviceController.getInstance().getTransmitterForRDMDevice(this) != null)) {
            RdmParameter parameter = getNextPollingParameter();
            // QUEUED_MESSAGE gets a one-byte payload holding the STATUS_ERROR status type.
            // DEVICE_INFO gets no payload.
            short[] statusType = parameter.equals(RdmParameter.QUEUED_MESSAGE) ? new short[]{StatusType.STATUS_ERROR.getValue()} : null;
            update(RdmMessageController.getInstance().sendGetMessage(this, parameter, statusType, subDevice, true));
        }
    }

    /**
     * Filled by retrieveParameterDescriptions. copyInfoFrom can replace it with another device's
     * list object, after which both devices share one list.
     */
    private ArrayList<ManufacturerSpecificParameter> manufacturerSpecificParameters = new ArrayList<ManufacturerSpecificParameter>();

    /**
     * Returns manufacturer specific parameters, if supported
     *
     * @return
     */
    public ManufacturerSpecificParameter[] getManufacturerSpecificParameters() {
        // Returns a new array sized to the list, so callers cannot change the stored list.
        ManufacturerSpecificParameter[] manufSpecArray = new ManufacturerSpecificParameter[manufacturerSpecificParameters.size()];
        manufSpecArray = manufacturerSpecificParameters.toArray(manufSpecArray);
        return manufSpecArray;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on UID values, compared position by position over the other device's
        // UID. Labels, sub-device number and online state play no part, and any object that is not
        // an RdmDevice is unequal.
        if (o instanceof RdmDevice) {
            RdmDevice otherDevice = (RdmDevice) o;
            short[] otherDeviceUid = otherDevice.getDeviceUid();
            for (int i = 0; i < otherDeviceUid.length; i++) {
                if (otherDeviceUid[i] != deviceUid[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The short[] constructor points this at the same array as deviceUid, so a change to one shows
     * in the other.
     */
    public short[] fakeUid = new short[6];

    /**
     * A null reply means no answer and sends a root device offline. A NACK is checked for a
     * hardware fault. Any other reply is parsed when it is DEVICE_INFO. Every branch except null
     * then marks the device online.
     */
    public void update(RdmResponse response) {
        if (response == null) { // no response
            // Sub-devices skip this branch, because their parent's setOffline already sends each
            // of them offline.
            if (!(this instanceof RdmSubDevice)) {
                setOffline();
                DeviceBlob.setOffline(this);
                DmxMapDevice.update(this);
            }
            return;
        } else if (response.getResponseType().equals(RdmResponseType.RESPONSE_TYPE_NACK_REASON)) {
            // The NACK reason is the two data bytes, high byte first. Only a hardware-fault reason
            // raises a warning, and other NACK reasons are otherwise ignored.
            if ((response.getParameterData()[0] << 8 | response.getParameterData()[1]) == ResponseNackReasonCode.NR_HARDWARE_FAULT.getValue()) {
                setWarning("Hardware fault!");
            }
        } else {
            RdmParameter param = response.getParameterId();
            if (param.equals(RdmParameter.STATUS_MESSAGES)) {
                // STATUS_MESSAGES replies are not parsed here. They only count as a sign of life
                // at the end of the method.
                System.out.print("");
            } else if (param.equals(RdmParameter.DEVICE_INFO)) {
                // Polled DEVICE_INFO updates the start address, footprint and personality, so a
                // change made on the fixture itself shows on the DMX map.
                parseDeviceInfo(response.getParameterData());
                DmxMapDevice.update(this);
            }
        }
        // Any response, including a NACK, means the device is reachable
        DeviceBlob.setOnline(this);
        setOnline();
    }

    public Short isIdentifying() {
        // May also hold IDENTIFY_UNKNOWN, or any raw byte the device returned to an
        // IDENTIFY_DEVICE GET.
        return isIdentifying;
    }

    /**
     * Returns the best label of this device.
     *
     * @return
     */
    public String getAvailableDeviceLabel() {
        // Tries the device label, internalDeviceLabel, the model description, the manufacturer
        // label, and finally the category or the UID. Each uncached getter sends a request, so an
        // unreachable device can cost three failed requests for one label.
        String devLab = getDeviceLabel();
        if (devLab.equals("N/A")) {
            devLab = internalDeviceLabel;
        }
        if (devLab.equals("N/A")) {
            devLab = getDeviceModelDescription();
        }
        if (devLab.equals("N/A")) {
            devLab = getManufacturerLabel();
        }
        if (devLab.equals("N/A")) {
            if (productCategory != null) {
                // Underscores in the category's fixed string become spaces. The UID string is used
                // only when DEVICE_INFO was never parsed and the category is still null.
                devLab = productCategory.toFixedString().replace("_", " ");
            } else {
                devLab = getDeviceUidString();
            }
        }
        return devLab.trim();
    }

    /**
     * Returns the label of this device, formatted for use in RDM Blobs.
     *
     * @return
     */
    public String getFormattedDeviceLabel() {
        // Labels over 12 characters are split over two HTML lines. The split is at the last space
        // in the first 12 characters if that space is at index 8 or later, and at 12 otherwise.
        String devLab = getAvailableDeviceLabel();
        if (devLab.length() > 12) {
            // "Moving Head Spot 1" has its last space within the first 12 at index 11, giving
            // "Moving Head" and " Spot 1". "Par 64 Floodlight" has its last space at 6, below 8,
            // so it splits at 12 into "Par 64 Flood" and "light".
            int whereToSplit = devLab.substring(0, 12).lastIndexOf(" ");
            if (whereToSplit == -1) {
                whereToSplit = 12;
            } else if (whereToSplit < 8) {
                whereToSplit = 12;
            }
            devLab = "<html><center>" + devLab.substring(0, whereToSplit) + "<br>" + devLab.substring(whereToSplit) + "</center></html>";
        }
        return devLab;
    }

    /**
     * Returns the cached label of this device, formatted for use in RDM Blobs.
     *
     * @return
     */
    public String getOfflineDeviceLabel() {
        // Reads the cached field directly, so no request is sent to a device known to be offline.
        // The result is not trimmed, and it is an empty string if no label was ever fetched.
        String devLab = deviceLabel;
        if (devLab.length() > 12) {
            int whereToSplit = devLab.substring(0, 12).lastIndexOf(" ");
            if (whereToSplit == -1) {
                whereToSplit = 12;
            } else if (whereToSplit < 8) {
                whereToSplit = 12;
            }
            devLab = "<html><center>" + devLab.substring(0, whereToSplit) + "<br>" + devLab.substring(whereToSplit) + "</center></html>";
        }
        return devLab;
    }
    /**
     * Two-byte PIDs with a high byte of 128 or more, collected by retrieveSupportedParameters.
     * retrieveParameterDescriptions then asks the device to describe each one.
     */
    protected ArrayList<short[]> pidsToRequestDetailsAbout = new ArrayList<short[]>();

    /**
     * Retrieve details about the parameters that were not known to E1.20
     */
    private void retrieveParameterDescriptions() {
        // Look for parameter descriptions for the parameters we are interested in.
        // Whenever a new parameter is found, we add it to the list of manufacturer specific parameters.
        if (pidsToRequestDetailsAbout.size() > 0) {
            // One PARAMETER_DESCRIPTION request is sent per PID. Failed requests and payloads that
            // parsePayload rejects with null are skipped, and contains stops a parameter from
            // being listed twice.
            for (short[] pid : pidsToRequestDetailsAbout) {
                RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.PARAMETER_DESCRIPTION, pid, subDevice);
                if ((response != null) && (response.isValidAndAcknowledged())) {
                    short[] payload = response.getParameterData();
                    ManufacturerSpecificParameter parameter = ManufacturerSpecificParameter.parsePayload(payload);
                    if (parameter != null) {
                        if (!manufacturerSpecificParameters.contains(parameter)) {
                            manufacturerSpecificParameters.add(parameter);
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieve the supported RDM parameters from the device. This is stored in
     * the supportedParameters list.
     */
    protected synchronized void retrieveSupportedParameters() {
        // The method is synchronized, so concurrent callers such as supportsParameter do not both
        // fetch. The flag is set after the attempt whether or not it succeeded, so later calls
        // return without sending anything.
        if (!isSupportedParametersSet) {
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.SUPPORTED_PARAMETERS, null, subDevice);
            if ((response != null) && (response.isValidAndAcknowledged())) {
                short[] payload = response.getParameterData();
                // The payload is a run of two-byte PIDs, high byte first. A pair such as 0x80,0x01
                // has a high byte of 128 or more, which is the E1.20 manufacturer-specific range
                // from 0x8000, so it is queued for a description. A lower pair is looked up as a
                // standard parameter.
                for (int i = 0; i < payload.length; i += 2) {
                    if (payload[i] >= 128) {
                        short[] pid = {payload[i], payload[i + 1]};
                        pidsToRequestDetailsAbout.add(pid);
                    } else {
                        RdmParameter param = RdmParameter.getRDMParameter(new Short[]{payload[i], payload[i + 1]});
                        if ((param != null) && (!supportedParameters.contains(param))) {
                            supportedParameters.add(param);
                            // Adds the companion parameters that RdmParameter lists for a
                            // supported one, so supportsParameter reports them too.
                            ArrayList<RdmParameter> requiredParameters = RdmParameter.getRequiredParameters(param);
                            if (requiredParameters.size() > 0) {
                                supportedParameters.addAll(requiredParameters);
                            }
                        }
                    }
                }
            }
        }
        isSupportedParametersSet = true;
    }

    /**
     * TODO: Allow the TX to change the sensor state
     */
    public void retrieveSensorInformation() {
        // Sensors are numbered from 0 to sensorCount - 1, so DEVICE_INFO must be parsed first or
        // no request is sent.
        for (int i = 0; i < sensorCount; i++) {

            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, SENSOR_DEFINITION, new short[]{(short) i}, subDevice);
            if ((response != null) && (response.isValidAndAcknowledged())) {
                short[] payload = response.getParameterData();
                byte[] payloadBytes = new byte[payload.length];
                // Narrowing to byte keeps the low eight bits of each value, the form
                // parseSensorData takes.
                for (int j = 0; j < payload.length; j++) {
                    payloadBytes[j] = (byte) payload[j];
                }
                DeviceSensor sensor = DeviceSensor.parseSensorData(payloadBytes);
                sensor.setParentDevice(this);
                // contains keeps a sensor already held, for example from an earlier call, from
                // being added twice.
                if (!sensorList.contains(sensor)) {
                    sensorList.add(sensor);
                }
            }
        }
    }

    /**
     * Retrieve the description of the DMX personalities, as specified by E1.20
     * The personalities are stored in the personalities list.
     */
    private void retrievePersonalities() {
        // Personality descriptions are requested for numbers 1 to the count from DEVICE_INFO,
        // which parseDeviceInfo raises to at least 1.
        short personalityCount = (short) dmx512PersonalityCount;
        personalities = new ArrayList<DMXPersonality>();
        for (short i = 1; i <= personalityCount; i++) {
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DMX_PERSONALITY_DESCRIPTION, new short[]{i}, subDevice);
            if ((response != null) && (response.isValidAndAcknowledged())) {
                short[] payload = response.getParameterData();
                personalities.add(DMXPersonality.parsePersonalityData(i, payload));
            } else {
                // A failed description still adds an empty DMXPersonality, so list index n - 1
                // always belongs to personality n, as getCurrentDmxPersonality assumes.
                personalities.add(new DMXPersonality());
            }
        }
        hasFetchedPersonalities = true;
    }

    /**
     * Retrieve all the sub devices associated with the device
     */
    private void retrieveSubDevices() {
        // Probes sub-device numbers 1 to 512 with DEVICE_INFO until as many have answered as
        // DEVICE_INFO reported. For example, a count of 2 with sub-devices at 1 and 5 sends
        // requests for 1 to 5 and then stops.
        int subDeviceCount = this.subDeviceCount;
        int foundDevices = subDevices.size();
        if (subDeviceCount > 0) {
            for (int i = 1; i <= 512; i++) {
                if (foundDevices != subDeviceCount) {
                    RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DEVICE_INFO, null, i);
                    if ((response != null) && (response.isValidAndAcknowledged())) {
                        // This local shadows the subDevice field. The number i is passed to the
                        // new object.
                        RdmSubDevice subDevice = new RdmSubDevice(this, i);
                        // Copies the Art-Net flag and port, so the sub-device's own requests
                        // travel the same way as the parent's.
                        if (this.isOnArtNet()) {
                            subDevice.isOnArtNet(true);
                            subDevice.setArtNetPort(this.getArtNetPort());
                        }
                        if (subDevice.initialize()) {
                            subDevices.add(subDevice);
                        } else {
                            DatabaseManager.getInstance().logToDatabase("Failed retrieving Device Info for " + this.getDeviceUidString() + ":" + i, LogLevel.Debug);
                        }
                        // Counted even when initialize failed, so a sub-device that answers but
                        // fails setup still uses up one of the expected slots.
                        foundDevices++;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * @return true for devices that can have a changed device label
     */
    public boolean supportsDeviceLabel() {
        // Checks only the cached list, unlike supportsParameter, which fetches the list on a miss.
        return supportedParameters.contains(RdmParameter.DEVICE_LABEL);
    }

    /**
     * Used for assigning a new label for the device.
     *
     * @param newLabel
     * @return
     */
    public String changeDeviceLabel(String newLabel) {
        // The label is trimmed and cut to E1.20's 32-character limit, so a 40-character name sends
        // only its first 32 characters.
        newLabel = newLabel.trim();
        if (newLabel.length() > 32) {
            newLabel = newLabel.substring(0, 32);
        }
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.DEVICE_LABEL, Utils.stringToShortArray(newLabel), subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            // The cache and the blob change only after an acknowledgement. On failure the method
            // returns the previous cached label, which is an empty string if none was ever
            // fetched.
            deviceLabel = newLabel;
            DeviceBlob.updateDeviceLabel(this);
        }
        return deviceLabel;
    }

    /**
     * Synchronized so a polling thread reads the value another thread set. initialize also writes
     * the field directly on its second stage.
     */
    public synchronized void setIsPollable(boolean b) {
        isPollable = b;
    }

    public synchronized boolean isPollable() {
        return isPollable;
    }

    /**
     *
     * @param currentParameter
     * @param payload
     * @return
     */
    public Object getManufacturerSpecificParameterValue(ManufacturerSpecificParameter currentParameter, short[] payload) {

        // Any non-null reply with data is decoded, whether or not it was acknowledged. The
        // parameter's declared data type chooses how the shorts are read.
        RdmResponse response = RdmMessageController.getInstance().sendManufacturerSpecificGetMessage(this, currentParameter, payload);
        if (response != null && response.getParameterData().length > 0) {
            if (currentParameter.getDataType().equals(DataType.DS_ASCII)) {
                StringBuilder text = new StringBuilder();
                short[] responsePayload = response.getParameterData();
                for (short s : responsePayload) {
                    // Each data value becomes one char.
                    text.append((char) s);
                }
                return text.toString();
            } else if (currentParameter.getDataType().equals(DataType.DS_BIT_FIELD)) {
                StringBuilder bits = new StringBuilder();
                short[] responsePayload = response.getParameterData();
                for (short s : responsePayload) {
                    // Each byte becomes binary text without leading zeros. For example, 0x05,0x80
                    // gives "101" + "10000000" = "10110000000".
                    bits.append(Integer.toBinaryString((short) (s & 0xFF)));
                }
                return bits.toString();
            } else if (currentParameter.getDataType().equals(DataType.DS_NOT_DEFINED)) {
                return null;
            } else if (currentParameter.getDataType().equals(DataType.DS_SIGNED_BYTE)) {
                // The cast makes values of 128 and above negative, so 0xFF gives -1.
                Byte b = (byte) response.getParameterData()[0];
                return (Object) b;
            } else if (currentParameter.getDataType().equals(DataType.DS_SIGNED_DWORD)) {
                // The four bytes form a big-endian int. For example, 0x00,0x00,0x01,0x2C gives
                // 300.
                int i = response.getParameterData()[0] << 24
                        | response.getParameterData()[1] << 16
                        | response.getParameterData()[2] << 8
                        | response.getParameterData()[3];
                return (Object) i;
            } else if (currentParameter.getDataType().equals(DataType.DS_SIGNED_WORD)) {
                // Two bytes, high byte first, are narrowed to short, so 0xFF,0xFE gives -2.
                short s = (short) (response.getParameterData()[0] << 8 | response.getParameterData()[1]);
                return (Object) s;
            } else if (currentParameter.getDataType().equals(DataType.DS_UNSIGNED_BYTE)) {
                // Returns 0 to 255 as a Short.
                Short s = (short) (response.getParameterData()[0] & 0xFF);
                return (Object) s;
            } else if (currentParameter.getDataType().equals(DataType.DS_UNSIGNED_DWORD)) {
                // The first byte is widened to long before the shift, so the top bit does not
                // become a sign. 0xFF,0xFF,0xFF,0xFF gives 4294967295.
                long i = (long) (response.getParameterData()[0] & 0xFF) << 24
                        | (short) (response.getParameterData()[1] & 0xFF) << 16
                        | (short) (response.getParameterData()[2] & 0xFF) << 8
                        | (short) (response.getParameterData()[3] & 0xFF);
                return (Object) i;
            } else if (currentParameter.getDataType().equals(DataType.DS_UNSIGNED_WORD)) {
                // Two masked bytes, high byte first, so 0x12,0x34 gives 4660.
                int i = (short) (response.getParameterData()[0] & 0xFF) << 8
                        | (short) (response.getParameterData()[1] & 0xFF);
                return (Object) i;
            }
        }
        // Also returned for DS_NOT_DEFINED, for a missing or empty reply, and for any data type
        // not listed above.
        return null;
    }

    /**
     *
     * @param currentParameter
     * @param value
     * @return
     */
    public boolean setManufacturerSpecificParameterValue(ManufacturerSpecificParameter currentParameter, String value) {

        short[] payload = new short[0];

        // DS_ASCII sends one value per character. DS_BIT_FIELD parses the text as binary, for
        // example "101" as 5. Every other type parses it as decimal, so text that does not fit the
        // type throws NumberFormatException to the caller.
        if (currentParameter.getDataType().equals(DataType.DS_ASCII)) {
            char[] charArray = value.toCharArray();
            payload = new short[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                payload[i] = (short) charArray[i];
            }
        } else if (currentParameter.getDataType().equals(DataType.DS_BIT_FIELD)) {
            long longValue = Long.parseLong(value, 2);
            payload = Utils.longToShortArray(longValue);
        } else if (currentParameter.getDataType().equals(DataType.DS_NOT_DEFINED)) {
            long longValue = Long.parseLong(value);
            payload = Utils.longToShortArray(longValue);
        } else if (currentParameter.getDataType().equals(DataType.DS_SIGNED_BYTE)) {
            long longValue = Long.parseLong(value);
            payload = Utils.longToShortArray(longValue);
        } else if (currentParameter.getDataType().equals(DataType.DS_SIGNED_DWORD)) {
            long longValue = Long.parseLong(value);
            payload = Utils.longToShortArray(longValue);
        } else if (currentParameter.getDataType().equals(DataType.DS_SIGNED_WORD)) {
            long longValue = Long.parseLong(value);
            payload = Utils.longToShortArray(longValue);
        } else if (currentParameter.getDataType().equals(DataType.DS_UNSIGNED_BYTE)) {
            long longValue = Long.parseLong(value);
            payload = Utils.longToShortArray(longValue);
        } else if (currentParameter.getDataType().equals(DataType.DS_UNSIGNED_DWORD)) {
            long longValue = Long.parseLong(value);
            payload = Utils.longToShortArray(longValue);
        } else if (currentParameter.getDataType().equals(DataType.DS_UNSIGNED_WORD)) {
            long longValue = Long.parseLong(value);
            payload = Utils.longToShortArray(longValue);
        }

        /**
         * need to ensure that the payload size fits the expected payload size
         */
        int first = payload.length - currentParameter.getPayloadSize();
        int last = payload.length;
        payload = (short[]) ArrayUtils.subarray(payload, first, last);
        RdmResponse response = RdmMessageController.getInstance().sendManufacturerSpecificSetMessage(this, currentParameter, payload);
        if (response != null) {
            // Both ACK and ACK_TIMER count as success. A NACK, any other reply type or no reply
            // returns false.
            if (response.getResponseType().equals(RdmResponseType.RESPONSE_TYPE_ACK)) {
                return true;
            } else if (response.getResponseType().equals(RdmResponseType.RESPONSE_TYPE_ACK_TIMER)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True until the first getSlotInfo() call. changeDMXPersonality sets it again because a new
     * personality can change the slots.
     */
    private boolean shouldFetchSlotInfo = true;

    public DmxSlot[] getSlotInfo() {
        // The first call fetches slot data and later calls reuse the cache. Default values are
        // still requested on every call.
        DmxSlot[] slotInfo = getSlotInfo(shouldFetchSlotInfo);
        if (shouldFetchSlotInfo) {
            shouldFetchSlotInfo = false;
        }
        return slotInfo;
    }

    /**
     * Always fetches again, and does not change shouldFetchSlotInfo.
     */
    public DmxSlot[] refreshSlotInfo() {
        return getSlotInfo(true);
    }

    /**
     *
     * @param refresh
     * @return
     */
    private DmxSlot[] getSlotInfo(boolean refresh) {
        // Fetches when asked or when nothing is cached. Clearing first keeps slots from an old
        // personality out of the new list.
        if (refresh || slots.isEmpty()) {
            slots.clear();
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.SLOT_INFO, null, subDevice);
            if (response != null && response.isValidAndAcknowledged()) {
                short[] payload = response.getParameterData();
                short payloadLength = response.getParameterDataLength();
                // Each slot takes five bytes: a two-byte id, a type byte and a two-byte label id.
                // For example, 0x00,0x03,0x00,0x00,0x02 gives slot 3, the type for byte 0x00, and
                // label id 2.
                for (int i = 0; i < payloadLength;) {
                    int slotId = payload[i++] << 8 | payload[i++];
                    SlotType slotType = SlotType.getSlotType(payload[i++]);
                    // An unrecognised type byte becomes ST_SEC_UNDEFINED, so every slot has a
                    // type.
                    if (slotType == null) {
                        slotType = SlotType.ST_SEC_UNDEFINED;
                    }
                    int slotLabelId = payload[i++] << 8 | payload[i++];
                    DmxSlot dmxSlot = new DmxSlot(slotId, slotType, slotLabelId);
                    // Each slot sends its own SLOT_DESCRIPTION request, so a 16-slot device costs
                    // 17 requests here plus one for default values.
                    getSlotDescription(dmxSlot);
                    slots.add(dmxSlot);
                }
            } else {
                // Without SLOT_INFO, one primary slot with an undefined label is made for each
                // footprint channel, numbered from 0. Descriptions are still requested.
                for (int i = 0; i < getDmxFootprint();) {
                    DmxSlot dmxSlot = new DmxSlot(i++, SlotType.ST_PRIMARY, Slot.SD_UNDEFINED.getValue());
                    getSlotDescription(dmxSlot);
                    slots.add(dmxSlot);
                }
            }
        }
        // Runs even when the cache was reused, so every call sends one DEFAULT_SLOT_VALUE request.
        getDefaultSlotValues();
        DmxSlot[] slotsArray = new DmxSlot[slots.size()];
        slots.toArray(slotsArray);
        return slotsArray;
    }

    /**
     * Returns the slot with the Id of slotId
     *
     * @param slotId
     * @return
     */
    public DmxSlot getSlot(int slotId) {
        // Searches only the cached slots, so the result is null until getSlotInfo has filled them.
        for (DmxSlot slot : slots) {
            if (slot.getSlotId() == slotId) {
                return slot;
            }
        }
        return null;
    }

    public void getSlotDescriptions() {
    }

    /**
     * Returns the slot description of the slot with a given id.
     *
     * @param id
     * @return
     */
    public String getSlotDescription(int id) {
        // The slot id is sent as two bytes, high byte first, so id 258 is sent as 1, 2.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.SLOT_DESCRIPTION, new short[]{(short) ((id >> 8) & 0xFF), (short) (id & 0xFF)}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] payload = response.getParameterData();
            short payloadLength = response.getParameterDataLength();
            // Text starts after the two bytes that open the reply. Copying stops at the first zero
            // or at the end of the payload.
            int i = 2;
            int stringLength = payloadLength - i;
            char paramData[] = new char[stringLength];
            int offset = i;
            while (i - offset < stringLength && payload[i] != 0x00) {
                paramData[i - offset] = (char) payload[i++];
            }
            // Unfilled array entries stay as zero chars, which trim removes along with surrounding
            // spaces. The method returns null when the request fails.
            return new String(paramData).trim();
        }
        return null;
    }

    /**
     * Retrieves the slot description of the supplied Slot Object
     *
     * @param slot
     */
    public void getSlotDescription(DmxSlot slot) {
        // Same request and decoding as getSlotDescription(int). On failure the slot keeps its
        // previous description.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.SLOT_DESCRIPTION, new short[]{(short) ((slot.getSlotId() >> 8) & 0xFF), (short) (slot.getSlotId() & 0xFF)}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] payload = response.getParameterData();
            short payloadLength = response.getParameterDataLength();
            int i = 2;
            int stringLength = payloadLength - i;
            char paramData[] = new char[stringLength];
            int offset = i;
            while (i - offset < stringLength && payload[i] != 0x00) {
                paramData[i - offset] = (char) payload[i++];
            }
            slot.setSlotDescription(new String(paramData).trim());
        }
    }

    /**
     * Retrieve the default values of all slots.
     *
     */
    public void getDefaultSlotValues() {
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DEFAULT_SLOT_VALUE, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] payload = response.getParameterData();
            short payloadLength = response.getParameterDataLength();
            for (int i = 0; i < payloadLength;) {
                // Each entry is three bytes: a two-byte slot id, high byte first, then one value
                // byte. For example, 0x00,0x02,0x80 sets slot 2 to 128. Ids not in the cache are
                // skipped.
                int slotId = payload[i++] << 8 | payload[i++];
                DmxSlot slot = getSlot(slotId);
                int defaultSlotValue = payload[i++];
                if (slot != null) {
                    slot.setDefaultSlotValue(defaultSlotValue);
                }
            }
        }
    }

    /**
     * Checks if there are any sensors.
     */
    public boolean hasSensors() {
        // Reflects only the sensors found so far by retrieveSensorInformation or copied by
        // copyInfoFrom, and sends no request.
        return sensorList.size() > 0;
    }

    /**
     * Shows, logs and notifies the supplied warning
     *
     * @param string
     */
    @Override
    public void setWarning(String string) {
        // Every call logs and notifies again. Repeated hardware-fault NACKs during polling
        // therefore produce repeated entries.
        hasWarnings = true;
        warningText = string;
        DeviceBlob.showWarningIcon(this);
        // Remember when the icon was shown, so that it is not cleared too early
        warningIconDisplayedAtTime = System.currentTimeMillis();
        DatabaseManager.getInstance().logToDatabase(string, LogLevel.Warning);
        Notifier.sendNotification(this, string);
    }

    /**
     * Clears a warning associated with the device, unless okToClearWarnings()
     * reports that the warning was shown too recently.
     */
    @Override
    public void clearWarning() {
        if (okToClearWarnings()) {
            hasWarnings = false;
            warningText = "";
            DeviceBlob.hideWarningIcon(this);
        }
    }

    /**
     * Clears the warning if override is true, regardless of when it was shown.
     *
     * @param override
     */
    @Override
    public void clearWarning(boolean override) {
        // Passing false changes nothing.
        if (override) {
            hasWarnings = false;
            warningText = "";
            DeviceBlob.hideWarningIcon(this);
        }
    }

    private void changeSensorOwner() {
        for (DeviceSensor sensor : sensorList) {
            sensor.setParentDevice(this);
        }
    }

    /**
     * Each sensor is copied through DeviceSensor's copy constructor and given this device as
     * parent, so updates to the copies do not reach the source device's sensors. The parameter
     * shadows the field.
     */
    private void copySensorList(ArrayList<DeviceSensor> sensorList) {
        this.sensorList = new ArrayList<DeviceSensor>();
        for (DeviceSensor sensor : sensorList) {
            DeviceSensor newSensor = new DeviceSensor(sensor);
            newSensor.setParentDevice(this);
            this.sensorList.add(newSensor);
        }
    }

    /**
     * Set the display invert state of the device.
     *
     * @param selectedIndex
     * @return
     */
    public boolean setDisplayInvert(int selectedIndex) {
        // The chosen index goes out as the single data byte. The result is true only for a valid,
        // acknowledged reply.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.DISPLAY_INVERT, new short[]{(short) selectedIndex}, subDevice);
        return response != null && response.isValidAndAcknowledged();
    }

    /**
     * Set the display level state of the device.
     *
     * @param value
     * @return
     */
    public boolean setDisplayLevel(int value) {
        // Values are narrowed to short before sending. Callers keep them in the 0 to 255 range of
        // one data byte.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.DISPLAY_LEVEL, new short[]{(short) value}, subDevice);

        return response != null && response.isValidAndAcknowledged();
    }

    /**
     * Set the pan invert state of the device.
     *
     * @param selectedIndex
     * @return
     */
    public boolean setPanInvert(int selectedIndex) {
        // The same single-byte SET pattern is used for tilt invert and pan-tilt swap below.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.PAN_INVERT, new short[]{(short) selectedIndex}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the tilt invert state of the device.
     *
     * @param selectedIndex
     * @return
     */
    public boolean setTiltInvert(int selectedIndex) {
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.TILT_INVERT, new short[]{(short) selectedIndex}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the pan-tilt swap state of the device.
     *
     * @param selectedIndex
     * @return
     */
    public boolean setPanTiltSwap(int selectedIndex) {
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.PAN_TILT_SWAP, new short[]{(short) selectedIndex}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return true;
        } else {
            return false;
        }
    }

    public LampState getLampState() {
        // Returns null when the GET fails. Otherwise the first data byte is mapped through
        // LampState.getLampState.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.LAMP_STATE, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            LampState state = LampState.getLampState(response.getParameterData()[0]);
            return state;
        } else {
            return null;
        }
    }

    public LampOnMode getLampOnMode() {
        // Same pattern as getLampState, mapped through LampOnMode.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.LAMP_ON_MODE, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            LampOnMode state = LampOnMode.getLampOnMode(response.getParameterData()[0]);
            return state;
        } else {
            return null;
        }
    }

    public int getTiltInvert() {
        // -1 marks a failed read, because a data byte cannot be negative. The same holds for
        // getPanInvert and getPanTiltSwap.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.TILT_INVERT, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return (int) response.getParameterData()[0];
        } else {
            return -1;
        }
    }

    /**
     * Returns the current pan invert value of the device, or -1 if it could
     * not be read.
     *
     * @return
     */
    public int getPanInvert() {
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.PAN_INVERT, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return (int) response.getParameterData()[0];
        } else {
            return -1;
        }
    }

    /**
     * Returns the current pan-tilt swap value of this device, or -1 if it
     * could not be read.
     *
     * @return
     */
    public int getPanTiltSwap() {
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.PAN_TILT_SWAP, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return (int) response.getParameterData()[0];
        } else {
            return -1;
        }
    }

    /**
     * Returns true if the supplied RdmParameter is supported by this device
     *
     * @param rdmParameter
     * @return
     */
    public boolean supportsParameter(RdmParameter rdmParameter) {
        // A miss calls retrieveSupportedParameters, which sends a request only on its first run,
        // so later misses cost no traffic.
        if (supportedParameters.contains(rdmParameter)) {
            return true;
        } else {
            retrieveSupportedParameters();
            return supportedParameters.contains(rdmParameter);
        }
    }

    /**
     *
     * @return true if this device has DMX State, false if the DMX Port is
     * disabled (if OnArtNet()) is true, this will always return false.
     */
    public boolean hasDmx() {
        // Passes the device's last channel. For example, start 10 with footprint 5 checks
        // channel 14 against the transmitter's channel count.
        return hasDmx(dmx512StartAddress + dmx512Footprint - 1);
    }

    /**
     *
     * @param channel
     * @return true if this device has DMX State, false if the DMX Port is
     * disabled (if OnArtNet()) is true, this will always return false.
     */
    public boolean hasDmx(int channel) {
        // Art-Net devices always get false. Otherwise both a transmitter and a receiver must be
        // registered, and the transmitter must report DMX on the receiver's universe.
        if (isOnArtNet()) {
            return false;
        }
        JalroVexTransmitter tx = DeviceController.getInstance().getTransmitterForRDMDevice(this);
        JalroVexReceiver rx = DeviceController.getInstance().getReceiverForRDMDevice(this);
        if (tx == null || rx == null) {
            return false;
        }
        if (tx.hasDmx(rx.getUniverse())) {
            // 0xFFFF skips the channel-count check. Any other channel must be within the
            // transmitter's channel count, so channel 14 passes on a 512-channel universe.
            if (channel == 0xFFFF) {
                return true;
            } else if (channel <= tx.getNoOfDmxChannels(rx.getUniverse())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Defaults to 1. hasDmx asks the receiver for its universe and does not read this field.
     */
    private int universe = 1;

    /**
     *
     * @return the universe
     */
    public int getUniverse() {
        return universe;
    }

    /**
     * Set the universe.
     *
     * @param universe
     */
    public void setUniverse(int universe) {
        this.universe = universe;
    }

    /**
     * Sends an unmute and then a mute message for this device on the supplied
     * transmitter, port, and initializes the device if it responds.
     *
     * @param rx the receiver to which this device is connected to
     * @param tx the transmitter to which this device is connected to
     * @param port the port of the transmitter
     * @return true if the operation is successful, false instead
     *
     */
    public boolean muteAndInitialize(JalroVexReceiver rx, JalroVexTransmitter tx, int port) {
        // Unmutes first, so a device muted by earlier discovery will answer the mute. Any non-null
        // mute reply leads to initialize, which runs only the next stage, basic or full.
        RdmMessageController.getInstance().sendUnmuteMessage(deviceUid, tx, rx);
        RdmResponse response = RdmMessageController.getInstance().sendMuteMessage(this, rx, tx, port);
        if (response != null) {
            return initialize();
        } else {
            return false;
        }
    }

    /**
     * Sends an unmute and then a mute message for this device on the supplied
     * transmitter, port, and initializes the device if it responds.
     *
     *
     * @param tx the transmitter to which this device is connected to
     * @param port the port of the transmitter
     * @return true if the operation is successful, false instead
     *
     */
    public boolean muteAndInitialize(JalroVexTransmitter tx, int port) {
        // A new receiver with a six-zero UID is built for each of the two messages, carrying only
        // the port.
        RdmMessageController.getInstance().sendUnmuteMessage(deviceUid, tx, new JalroVexReceiver(new short[6], port)); // placeholder receiver
        RdmResponse response = RdmMessageController.getInstance().sendMuteMessage(this, new JalroVexReceiver(new short[6], port), tx, port);
        if (response != null) {
            return initialize();
        } else {
            return false;
        }
    }

    public DeviceSensor getSensorWithId(int id) {
        // Linear search over the sensors found so far. Returns null when no sensor has that id.
        for (DeviceSensor sensor : sensorList) {
            if (sensor.getSensorId() == id) {
                return sensor;
            }
        }
        return null;
    }

    /**
     * @return the isOnWire
     */
    public boolean isOnWire() {
        return isOnWire;
    }

    /**
     * @param isOnWire the isOnWire to set
     */
    public void setIsOnWire(boolean isOnWire) {
        this.isOnWire = isOnWire;
    }
    private boolean isOnWire = false;
    private short[] realUid;

    public void setRealUid(short[] deviceUid) {
        this.realUid = deviceUid;
    }

    public void startIdentifyingThread() {
        // Runs on TaskExecutor as a SwingWorker, so the SET and GET round-trips do not block the
        // calling thread, such as the UI thread.
        IdentifyDeviceTask task = new IdentifyDeviceTask(IDENTIFY_ON);
        TaskExecutor.execute(task);
    }

    public void stopIdentifyingThread() {
        IdentifyDeviceTask task = new IdentifyDeviceTask(IDENTIFY_OFF);
        TaskExecutor.execute(task);
    }

    /**
     * Iff set to true, commands to this device will be sent through Artnet.
     *
     * @param isOnArtNet
     */
    public void isOnArtNet(boolean isOnArtNet) {
        // Also read by retrieveSubDevices, which copies the flag to each sub-device.
        this.isOnArtNet = isOnArtNet;
    }

    /**
     *
     * @return true if this device shall be controlled through Artnet, false if
     * it shall be controller through the hardware (if possible)
     */
    public boolean isOnArtNet() {
        return isOnArtNet;
    }

    /**
     * Set the artnet port to which this device is connected.
     *
     * @param port
     */
    public void setArtNetPort(byte port) {
        // Stays -1 until set, as getArtNetPort's comment states.
        artNetPort = port;
    }

    /**
     *
     * @return the artnet port to which this device is connected. Note that -1
     * will be returned for devices that are not connected to an Artnet network
     */
    public byte getArtNetPort() {
        return artNetPort;
    }

    public boolean isMonitored() {
        // True if at least one sensor is monitored, false when there are none.
        for (DeviceSensor sensor : sensorList) {
            if (sensor.isMonitored()) {
                return true;
            }
        }
        return false;
    }

    // E1.37-7 Dimmer Info
    public int getDimmerInfoMinimumLevel() {
        // The first two data bytes form a 16-bit value, high byte first, so 0x01,0x00 gives 256.
        // -1 marks failure. getDimmerInfoMaximumLevel works the same way.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_MINIMUM_LEVEL, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return (int) (response.getParameterData()[0] << 8 | response.getParameterData()[1]);
        }
        return -1;
    }

    public int getDimmerInfoMaximumLevel() {
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_MAXIMUM_LEVEL, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return (int) (response.getParameterData()[0] << 8 | response.getParameterData()[1]);
        }
        return -1;
    }

    public int[] getDimmerInfo() {
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_DIMMER_INFO, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            // Four 16-bit values, high byte first, are read from the first eight data bytes.
            return new int[]{
                (int) (response.getParameterData()[0] << 8 | response.getParameterData()[1]),
                (int) (response.getParameterData()[2] << 8 | response.getParameterData()[3]),
                (int) (response.getParameterData()[4] << 8 | response.getParameterData()[5]),
                (int) (response.getParameterData()[6] << 8 | response.getParameterData()[7])
            };
        }
        // On failure this returns four zeros, which cannot be told apart from a device that
        // reports zeros.
        return new int[4];
    }

    public boolean setDimmerCurve(DimmerCurve newDimmerCurve) {
        // Sends the curve number, which getDimmerCurves assigned from 1 upward. True only on a
        // valid, acknowledged reply.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, E137_CURVE, new short[]{(short) newDimmerCurve.curve}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setOutputTimeResponse(OutputTimeResponse newOutputTimeResponse) {
        // Same pattern as setDimmerCurve, for output response time numbers.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, E137_OUTPUT_RESPONSE_TIME, new short[]{(short) newOutputTimeResponse.outputTime}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setModulationFrequency(ModulationFrequency newModulationFrequency) {
        // Same pattern, for modulation frequency numbers.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, E137_MODULATION_FREQUENCY, new short[]{(short) newModulationFrequency.frequency}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return true;
        } else {
            return false;
        }
    }

    private JalroVexReceiver boundRx = null;

    /**
     * Package-private, so only classes in this package can bind a receiver.
     */
    void setBoundReceiver(JalroVexReceiver rx) {
        boundRx = rx;
    }

    public JalroVexReceiver getBoundReceiver() {
        return boundRx;
    }

    /**
     * Inner class that pairs the number sent in a SET with the device's description. toString
     * returns the description. OutputTimeResponse and ModulationFrequency below follow the same
     * shape.
     */
    public class DimmerCurve {

        protected byte curve;
        protected String curveDescription;

        public DimmerCurve(byte curve, String curveDescription) {
            this.curve = curve;
            this.curveDescription = curveDescription;
        }

        @Override
        public String toString() {
            return curveDescription;
        }
    }

    public class OutputTimeResponse {

        protected byte outputTime;
        protected String outputTimeDescription;

        public OutputTimeResponse(byte outputTime, String outputTimeDescription) {
            this.outputTimeDescription = outputTimeDescription;
            this.outputTime = outputTime;
        }

        @Override
        public String toString() {
            return outputTimeDescription;
        }
    }

    public class ModulationFrequency {

        protected byte frequency;
        protected String frequencyDescription;

        public ModulationFrequency(byte frequency, String frequencyDescription) {
            this.frequencyDescription = frequencyDescription;
            this.frequency = frequency;
        }

        @Override
        public String toString() {
            return frequencyDescription;
        }
    }

    /**
     * Null means not fetched yet. An empty list means fetched, but the device gave no entries or
     * did not answer, and it is not fetched again.
     */
    protected ArrayList<DimmerCurve> dimmerCurves = null;
    protected ArrayList<OutputTimeResponse> outputTimeResponses = null;
    protected ArrayList<ModulationFrequency> modulationFrequencies = null;
    /**
     * Six values. The first two are compared in copyInfoFrom and form the part before the colon in
     * getDeviceUidString.
     */
    private short[] deviceUid;
    /**
     * copyInfoFrom can replace this with another device's list object, and parseDeviceInfo and
     * retrieveSupportedParameters add to whichever list is held.
     */
    protected ArrayList<RdmParameter> supportedParameters;
    private ArrayList<DeviceSensor> sensorList;
    private ArrayList<DMXPersonality> personalities;

    protected String getoutputTimeResponseDescription(byte outputTime) {
        // Text is read from data index 1 onward. Without a valid reply, a generated name such as
        // "Output 3" is used.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_OUTPUT_RESPONSE_TIME_DESCRIPTION, new short[]{outputTime}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return response.getParameterDataAsString(1);
        }
        return "Output " + outputTime;
    }

    public OutputTimeResponse[] getOutputTimeResponses() {
        if (outputTimeResponses == null) {
            outputTimeResponses = new ArrayList<OutputTimeResponse>();
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_OUTPUT_RESPONSE_TIME, null, subDevice);
            if (response != null && response.isValidAndAcknowledged()) {
                short[] payload = response.getParameterData();
                // Data byte 1 holds the count. Descriptions are requested for numbers 1 to count,
                // so a count of 3 sends three description requests and gives entries 1, 2 and 3.
                short numberOfResponses = payload[1];
                int i = 1;
                while (outputTimeResponses.size() < numberOfResponses) {
                    String dimmerDescription = getoutputTimeResponseDescription((byte) i);
                    OutputTimeResponse dc = new OutputTimeResponse((byte) i, dimmerDescription);
                    outputTimeResponses.add(dc);
                    i++;
                }
            }
        }
        OutputTimeResponse[] outputTimeResponsesArray = new OutputTimeResponse[outputTimeResponses.size()];
        outputTimeResponses.toArray(outputTimeResponsesArray);
        return outputTimeResponsesArray;
    }

    public OutputTimeResponse getCurrentOutputTimeResponse() {
        // Data byte 0 is the current number, matched against the cached list. Call
        // getOutputTimeResponses first so that list exists. Returns null when nothing matches.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_OUTPUT_RESPONSE_TIME, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] payload = response.getParameterData();
            short currentCurve = payload[0];
            for (OutputTimeResponse curve : outputTimeResponses) {
                if (curve.outputTime == currentCurve) {
                    return curve;
                }
            }
        }
        return null;
    }

    protected String getModulationFrequencyDescription(byte curve) {
        // Text starts at data index 5, after the bytes that open the reply. The fallback is a
        // generated name such as "Modulation 2".
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_MODULATION_FREQUENCY_DESCRIPTION, new short[]{curve}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return response.getParameterDataAsString(5);
        }
        return "Modulation " + curve;
    }

    public ModulationFrequency[] getModulationFrequencies() {
        if (modulationFrequencies == null) {
            modulationFrequencies = new ArrayList<ModulationFrequency>();
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_MODULATION_FREQUENCY, null, subDevice);
            if (response != null && response.isValidAndAcknowledged()) {
                short[] payload = response.getParameterData();
                // Same count-then-describe loop as getOutputTimeResponses, read from the E1.37
                // modulation frequency reply.
                short numberOfCurves = payload[1];
                int i = 1;
                while (modulationFrequencies.size() < numberOfCurves) {
                    String dimmerDescription = getModulationFrequencyDescription((byte) i);
                    ModulationFrequency dc = new ModulationFrequency((byte) i, dimmerDescription);
                    modulationFrequencies.add(dc);
                    i++;
                }
            }
        }
        ModulationFrequency[] dimmerCurvesArray = new ModulationFrequency[modulationFrequencies.size()];
        modulationFrequencies.toArray(dimmerCurvesArray);
        return dimmerCurvesArray;
    }

    // MODULATION
    public ModulationFrequency getCurrentModulationFrequency() {
        // Needs the list filled by getModulationFrequencies. Data byte 0 is matched by number.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_MODULATION_FREQUENCY, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] payload = response.getParameterData();
            short currentCurve = payload[0];
            for (ModulationFrequency curve : modulationFrequencies) {
                if (curve.frequency == currentCurve) {
                    return curve;
                }
            }
        }
        return null;
    }

    // CURVES
    protected String getDimmerCurveDescription(byte curve) {
        // Text starts at data index 1. The fallback is a generated name such as "Curve 4".
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_CURVE_DESCRIPTION, new short[]{curve}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            return response.getParameterDataAsString(1);
        }
        return "Curve " + curve;
    }

    public DimmerCurve[] getDimmerCurves() {
        if (dimmerCurves == null) {
            dimmerCurves = new ArrayList<DimmerCurve>();
            RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_CURVE, null, subDevice);
            if (response != null && response.isValidAndAcknowledged()) {
                short[] payload = response.getParameterData();
                // Byte 1 of the curve reply gives the number of curves, and each is then described
                // by number starting at 1.
                short numberOfCurves = payload[1];
                int i = 1;
                while (dimmerCurves.size() < numberOfCurves) {
                    String dimmerDescription = getDimmerCurveDescription((byte) i);
                    DimmerCurve dc = new DimmerCurve((byte) i, dimmerDescription);
                    dimmerCurves.add(dc);
                    i++;
                }
            }
        }
        DimmerCurve[] dimmerCurvesArray = new DimmerCurve[dimmerCurves.size()];
        dimmerCurves.toArray(dimmerCurvesArray);
        return dimmerCurvesArray;
    }

    public DimmerCurve getCurrentDimmerCurve() {
        // Byte 0 is the active curve, looked up in the list that getDimmerCurves filled. Call that
        // method first.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, E137_CURVE, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] payload = response.getParameterData();
            short currentCurve = payload[0];
            for (DimmerCurve curve : dimmerCurves) {
                if (curve.curve == currentCurve) {
                    return curve;
                }
            }
        }
        return null;
    }

    private class IdentifyDeviceTask extends SwingWorker<Object, Void> {

        private short modeToBeSet;

        public IdentifyDeviceTask(short mode) {
            modeToBeSet = mode;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // modeToBeSet is a primitive short, so the Short constant is unboxed and values are
            // compared, not references.
            if (modeToBeSet == IDENTIFY_ON) {
                startIdentifying();
            } else {
                stopIdentifying();
            }
            return null;
        }
    }

    /**
     * Sends ON, then records ON before confirming. A one-byte GET reply replaces that value.
     * Without one, ON stays, and the SET's own reply is not checked. stopIdentifying mirrors this
     * with OFF.
     */
    public void startIdentifying() {
        // Send mesage
        RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.IDENTIFY_DEVICE, new short[]{IDENTIFY_ON}, subDevice);
        isIdentifying = IDENTIFY_ON;
        RdmResponse response1 = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.IDENTIFY_DEVICE, null, subDevice);
        if (response1 != null) {
            short[] responseData = response1.getParameterData();
            if (responseData.length == 1) {
                isIdentifying = responseData[0];
            }
        }
        DeviceBlob.getBlobForDevice(this).setIdentifyStatus(isIdentifying);
    }

    public void stopIdentifying() {
        // Send mesage
        RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.IDENTIFY_DEVICE, new short[]{IDENTIFY_OFF}, subDevice);
        isIdentifying = IDENTIFY_OFF;
        RdmResponse response1 = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.IDENTIFY_DEVICE, null, subDevice);
        if (response1 != null) {
            short[] responseData = response1.getParameterData();
            if (responseData.length == 1) {
                isIdentifying = responseData[0];
            }
        }
        DeviceBlob.getBlobForDevice(this).setIdentifyStatus(isIdentifying);
    }

    /**
     * The constants are declared in DEVICE_INFO payload order, and each length is a byte count:
     * 2+2+2+4+2+2+2+2+1 = 19 bytes. parseDeviceInfo walks values() in this order, so reordering or
     * resizing shifts every later field.
     */
    public enum DeviceInfo {

        RDMProtocolVersion(2),
        DeviceModelID(2),
        ProductCategory(2),
        SoftwareVersionID(4),
        DMX512Footprint(2),
        DMX512Personality(2), // Current personality is the first byte, total number is the second byte
        DMX512StartAddress(2),
        SubDeviceCount(2),
        SensorCount(1);
        private int length;

        DeviceInfo(int length) {
            this.length = length;
        }

        public int getLength() {
            return length;
        }
    }
    /**
     * Possible identify statuses.
     */
    public static final Short IDENTIFY_OFF = 0x00;
    public static final Short IDENTIFY_ON = 0x01;
    public static final Short IDENTIFY_UNKNOWN = 0x02;
    /**
     * Filled by retrieveSubDevices. setOffline and setOnline pass state changes down to each
     * entry.
     */
    private ArrayList<RdmSubDevice> subDevices = new ArrayList<RdmSubDevice>();
    /**
     * Whether this device is currently reachable.
     */
    protected boolean online = true;
    private Short isIdentifying = IDENTIFY_OFF;
    /**
     * These two flags form initialize's stage machine. The basic flag is set only after a parsed
     * DEVICE_INFO, and the full flag after initializeFull or a successful copyInfoFrom.
     */
    private boolean isBasicInitialized = false;
    private boolean isFullyInitialized = false;
    private boolean notificationSent = false;
    protected boolean isSupportedParametersSet = false;
    private int rdmProtocolVersion;
    private int deviceModelId;
    private ProductCategory productCategory;
    private int softwareVersionID;
    private int dmx512Footprint;
    private int dmx512Personality;
    private int dmx512PersonalityCount;
    protected int dmx512StartAddress;
    private int subDeviceCount;
    private int sensorCount;
    private boolean isOnArtNet;
    private byte artNetPort = -1;

    /*
     * Constructors
     */
    public RdmDevice() {
        // Builds a device with a fixed six-value UID and the default parameter set.
        deviceUid = new short[]{0x4C, 0x55, (short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xAA};
        supportedParameters = new ArrayList<RdmParameter>();
        personalities = new ArrayList<DMXPersonality>();
        setDefaultSupportedParameters();
    }

    public RdmDevice(Short[] deviceUid) {
        this(ArrayUtils.toPrimitive(deviceUid));
        setDefaultSupportedParameters();
    }

    public RdmDevice(short[] deviceUid) {
        // The caller's array is kept as deviceUid and fakeUid, not copied, so later changes to it
        // change this device's identity.
        this.deviceUid = deviceUid;
        this.fakeUid = deviceUid;
        supportedParameters = new ArrayList<RdmParameter>();
        sensorList = new ArrayList<DeviceSensor>();
        personalities = new ArrayList<DMXPersonality>();
        setDefaultSupportedParameters();
    }

    /**
     * Sets the default supported parameters, these parameters are required by
     * E1.20
     */
    public void setDefaultSupportedParameters() {
        // Seeds the list so supportsParameter reports these eight parameters before
        // SUPPORTED_PARAMETERS has been fetched.
        supportedParameters.add(RdmParameter.DISC_UNIQUE_BRANCH);
        supportedParameters.add(RdmParameter.DISC_MUTE);
        supportedParameters.add(RdmParameter.DISC_UN_MUTE);
        supportedParameters.add(RdmParameter.SUPPORTED_PARAMETERS);
        supportedParameters.add(RdmParameter.PARAMETER_DESCRIPTION);
        supportedParameters.add(RdmParameter.DEVICE_INFO);
        supportedParameters.add(RdmParameter.SOFTWARE_VERSION_LABEL);
        supportedParameters.add(RdmParameter.IDENTIFY_DEVICE);

    }

    /*
     * Getters
     */
    public final boolean hasSubDevices() {
        // Has a side effect: if fewer sub-devices are held than DEVICE_INFO reported, it probes
        // for the rest. It returns true whenever the count is above zero, even if probing finds
        // fewer.
        if (this.subDeviceCount > 0) {
            if (this.subDevices.size() != subDeviceCount) {
                retrieveSubDevices();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns all subDevices of this device. You might wish to call this after
     * initializing your slave to ensure that all subdevices have been
     * recovered. Note, use hasSubDevices() to be sure.
     *
     * @return
     */
    public ArrayList<RdmSubDevice> getSubDevices() {
        return subDevices;
    }

    /**
     * Copies the parameters, personalities and sensors of the supplied device
     * to this device, if this device is not fully initialized and both devices
     * share the manufacturer ID, device model ID and software version ID.
     *
     * @param device
     */
    public void copyInfoFrom(RdmDevice device) {
        // The source device is advanced one initialize stage, which is only DEVICE_INFO if it was
        // not yet basic-initialized.
        if (!device.isFullyInitialized) {
            device.initialize();
        }
        if (!this.equals(device) && !this.isFullyInitialized) {
            // Copying happens only when the first two UID values, the model id and the software
            // version id all match. The two model and version getters read parsed DEVICE_INFO, so
            // both devices must have been read.
            if (this.deviceUid[0] == device.deviceUid[0] && this.deviceUid[1] == device.deviceUid[1]) { // one last check
                if (this.getDeviceModelId() == device.getDeviceModelId()) {
                    if (this.getSoftwareVersionID() == device.getSoftwareVersionID()) {
                        // The parameter lists and personalities are shared by reference, so later
                        // changes through either device affect both. Sensors are copied, and
                        // sub-devices are probed separately.
                        this.manufacturerSpecificParameters = device.manufacturerSpecificParameters;
                        this.supportedParameters = device.supportedParameters;
                        this.isSupportedParametersSet = true;
                        this.personalities = device.personalities;
                        this.copySensorList(device.sensorList);
                        this.retrieveSubDevices();
                        this.isFullyInitialized = true;
                    }
                }
            }
        }
    }

    /**
     *
     * Initializes this device. The first call performs the basic
     * initialization, the following call the full initialization.
     *
     * @return true if this is a valid DMX Device
     */
    public boolean initialize() {
        // The first call reads DEVICE_INFO and returns whether that worked. A failure leaves the
        // stage unchanged, so the next call tries again. The second call runs the full fetch and
        // enables polling, and later calls return true without sending anything.
        if (!isBasicInitialized) {
            return initializeBasic();
        } else if (!isFullyInitialized) {
            initializeFull();
            isPollable = true;
            return true;
        } else {
            return true;
        }
    }

    /**
     * Performs the basic initialization by retrieving the device info.
     *
     * @return
     */
    public boolean initializeBasic() {
        // The flag check makes a second call return false even though the device is set up.
        if (!isBasicInitialized && retrieveDeviceInfo()) {
            isBasicInitialized = true;
            return true;
        }
        return false;
    }

    /**
     * Fully initializes the device by fetching all information it can provide
     */
    public void initializeFull() {
        // The order matters. Supported parameters fill the PID queue that descriptions use.
        // Personalities, sensors and sub-devices each loop over counts parsed from DEVICE_INFO,
        // which initializeBasic must have read first.
        if (!isFullyInitialized) {
            retrieveSupportedParameters();
            retrieveParameterDescriptions();
            retrievePersonalities();
            retrieveSensorInformation();
            retrieveSubDevices();
            isFullyInitialized = true;
        }
    }

    /**
     * Return a list of the RDM parameters supported by this device
     *
     * @return
     */
    public ArrayList<RdmParameter> getSupportedParameters() {
        return supportedParameters;
    }

    public ArrayList<DeviceSensor> getSensors() {
        return sensorList;
    }

    public short[] getDeviceUid() {
        return deviceUid;
    }

    /**
     * Sets this device & the devices subdevices to offline
     */
    public void setOffline() {
        // Sub-devices go offline with their parent. The notice and database entry go out once
        // until setOnline clears loggedError, while the blob and repaint update on every call.
        online = false;
        if (subDevices.size() > 0) {
            for (RdmSubDevice sDevice : subDevices) {
                sDevice.setOffline();
            }
        }
        if (!loggedError) {
            Notifier.sendNotification(this, "Lost communication with " + getAvailableDeviceLabel());
            DatabaseManager.getInstance().logToDatabase("Lost communication with " + getAvailableDeviceLabel(), LogLevel.Error);
            loggedError = true;
        }
        DeviceBlob.setOffline(this);
        DeviceController.getInstance().shallRepaint(true);
    }

    /**
     * Sets this device & the devices subdevices to online
     */
    public void setOnline() {
        // A restored notice goes out only after a loss was logged. Map, blob and repaint updates
        // happen only on a change from offline to online, so steady polling causes no redraw.
        if (loggedError) {
            Notifier.sendNotification(this, "Established communication with " + getAvailableDeviceLabel());

            DatabaseManager.getInstance().logToDatabase("Established communication with " + getAvailableDeviceLabel(), LogLevel.Information);
            loggedError = false;
        }
        notificationSent = false;
        if (subDevices.size() > 0) {
            for (RdmSubDevice sDevice : subDevices) {
                sDevice.setOnline();
            }
        }

        if (!online) {
            DmxMapDevice.repaint(this);
            online = true;
            DeviceBlob.setOnline(this);
            DeviceController.getInstance().shallRepaint(true);
        }
    }

    /**
     * Returns true if this device was can be reached on the network and provide
     * timely communication responses to RDM requests.
     *
     * @return
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * @return The concatenated UID of this device
     */
    public String getDeviceUidString() {
        // Hex.encodeHex gives two lowercase hex digits per byte, which are upper-cased. The
        // manufacturer part and the device part are joined by a colon.
        char[] manufacturerUidChar = Hex.encodeHex(Utils.shortArrayToByteArray(deviceUid, 0, 2));
        char[] deviceUidChar = Hex.encodeHex(Utils.shortArrayToByteArray(deviceUid, 2, 6));

        String deviceUidString = String.copyValueOf(manufacturerUidChar).toUpperCase();
        deviceUidString += ":";
        deviceUidString += String.copyValueOf(deviceUidChar).toUpperCase();

        return deviceUidString;
    }

    @Override
    public String toString() {
        // Uses getAvailableDeviceLabel, so printing a device whose labels are not cached can send
        // RDM requests.
        return getAvailableDeviceLabel();
    }

    /**
     * Sets the display invert state of the device
     *
     * @param state true if the display shall be inverted, false instead
     */
    public void changeDisplayInvertState(boolean state) {
        // The reply is ignored, so callers cannot tell whether the device applied the change. The
        // three change methods that follow behave the same way.
        RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.DISPLAY_INVERT, new short[]{state ? (short) 1 : (short) 0}, subDevice);
    }

    /**
     * Pans or unpans the device
     *
     * @param state true if the pan shall be inverted, false instead
     */
    public void changePanInvertState(boolean state) {
        RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.PAN_INVERT, new short[]{state ? (short) 1 : (short) 0}, subDevice);
    }

    /**
     * Tilts or untilts the device
     *
     * @param state true if the tilt shall be inverted, false instead
     */
    public void changeTiltInvertState(boolean state) {
        RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.TILT_INVERT, new short[]{state ? (short) 1 : (short) 0}, subDevice);
    }

    /**
     * Swaps or un-swaps the device
     *
     * @param state true if pan and tilt shall be swapped, false instead
     */
    public void changePanTiltSwapState(boolean state) {
        RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.PAN_TILT_SWAP, new short[]{state ? (short) 1 : (short) 0}, subDevice);
    }

    /**
     * Sets the lamp state
     *
     * @param state the new state of the lamp
     */
    public boolean changeLampState(LampState state) {
        // Sends the enum's value as the single data byte. True only on a valid, acknowledged
        // reply. changeLampOnMode follows the same pattern.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.LAMP_STATE, new short[]{state.getValue()}, subDevice);
        return response != null && response.isValidAndAcknowledged();
    }

    /**
     * Sets the lamp on mode
     *
     * @param mode the new lamp on mode of the device
     */
    public boolean changeLampOnMode(LampOnMode mode) {
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.LAMP_ON_MODE, new short[]{mode.getValue()}, subDevice);
        return response != null && response.isValidAndAcknowledged();
    }

    /**
     * Sets the power state of the RDM device
     *
     * @param state the power state
     */
    public void changePowerState(PowerState state) {
        // No result is returned, so a failed power change is not reported.
        RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.POWER_STATE, new short[]{state.getValue()}, subDevice);
    }

    /*
     * Configuration
     */
    /**
     * @return The index of the currently active DMX Personality (1-indexed)
     */
    public int getDmxPersonality() {
        // Counts from 1 and is 0 before DEVICE_INFO, unlike getCurrentDmxPersonalityIndex.
        return dmx512Personality;
    }

    /**
     * Changes the active DMX Personality to the supplied value, which should be
     * between 1 and the number of personalities of the device
     *
     * @param personality
     * @return the new value of this DMX Personality
     */
    public int changeDMXPersonality(int personality) {
        // After an acknowledgement DEVICE_INFO is read again, because footprint and personality
        // may change, and slots are marked for a fresh fetch. If that read fails, or the SET is
        // refused, the old personality is returned.
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.DMX_PERSONALITY, new short[]{(short) personality}, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            retrieveDeviceInfo();
            shouldFetchSlotInfo = true;
            DmxMapDevice.update(this);
        }
        return dmx512Personality;
    }

    /**
     * @return the start address of the DMX Device
     */
    public int changeDMXStartAddress(int newAddress) {
        // Utils.intToShortArray converts the address into the data values sent. The cached address
        // changes only on acknowledgement, and DEVICE_INFO is not read again.
        Short newAddressArray[] = Utils.intToShortArray(newAddress);
        RdmResponse response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.DMX_START_ADDRESS, ArrayUtils.toPrimitive(newAddressArray), subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            this.dmx512StartAddress = newAddress;
            DeviceController.getInstance().shallRepaint(true);
            DmxMapDevice.update(this);
        }
        return dmx512StartAddress;
    }

    /**
     * Sends the identify message and returns the current onIdentifyStatus of
     * the Device
     *
     * @return the identify state (0x00 for of, otherwise on)
     */
    private Short sendIdentifyMessage() {
        Short deviceIsIdentifying = isIdentifying;
        RdmResponse response = null;
        // The switch unboxes isIdentifying. 0 requests ON, 1 requests OFF, and any other value,
        // such as IDENTIFY_UNKNOWN, requests ON.
        switch (isIdentifying) {
            case 0x00:
                response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.IDENTIFY_DEVICE, new short[]{IDENTIFY_ON}, subDevice);
                deviceIsIdentifying = new Short(IDENTIFY_ON);
                break;
            case 0x01:
                response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.IDENTIFY_DEVICE, new short[]{IDENTIFY_OFF}, subDevice);
                deviceIsIdentifying = new Short(IDENTIFY_OFF);
                break;
            default:
                response = RdmMessageController.getInstance().sendSetMessage(this, RdmParameter.IDENTIFY_DEVICE, new short[]{IDENTIFY_ON}, subDevice);
                deviceIsIdentifying = new Short(IDENTIFY_ON);
        }

        // Confirm status change by asking device directly
        response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.IDENTIFY_DEVICE, null, subDevice);
        // The returned state is the device's one-byte reply to the GET. Any other reply or none
        // gives IDENTIFY_UNKNOWN.
        if (response != null) {
            short[] responseData = response.getParameterData();
            if (responseData.length == 1) {
                return responseData[0];
            }
        }
        return IDENTIFY_UNKNOWN;
    }

    /**
     * Tells the device to identify or to stop identifying itself. This method
     * sets the value of the onIdentifyStatus
     *
     * @return unknown, identifying or not identifying
     */
    public Short identifyDevice() {
        // Stores the confirmed state, so a failed confirmation leaves isIdentifying at
        // IDENTIFY_UNKNOWN and the next call turns identify on.
        isIdentifying = sendIdentifyMessage();
        return isIdentifying;
    }

    /**
     * Retrieves basic information about the device, such as footprint,
     * personality count, start address, sub device count and sensor count.
     *
     * @return
     */
    public boolean retrieveDeviceInfo() {
        // Returns false without touching any fields when there is no valid, acknowledged reply.
        RdmResponse response = RdmMessageController.getInstance().sendGetMessage(this, RdmParameter.DEVICE_INFO, null, subDevice);
        if (response != null && response.isValidAndAcknowledged()) {
            short[] payload = response.getParameterData();
            parseDeviceInfo(payload);
            return true;
        }
        return false;
    }

    public ArrayList<DMXPersonality> getPersonalities() {
        return personalities;
    }

    /**
     * Walks the DeviceInfo constants, adding each field's length to the offset. A short payload
     * makes the copy throw, which ends parsing with earlier fields updated and later ones
     * unchanged. For example, 10 bytes fill version, model, category and software id, then stop at
     * the footprint.
     */
    protected void parseDeviceInfo(short[] payload) {
        int offset = 0;
        DeviceInfo[] deviceInfos = DeviceInfo.values();
        for (DeviceInfo deviceInfoParameter : deviceInfos) {
            try {
                offset += parseDeviceInfo(payload, offset, deviceInfoParameter);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Copies the field's bytes starting at offset into a new array, stores the decoded value in
     * the matching field, and returns the byte count for the caller's running offset.
     */
    protected int parseDeviceInfo(short[] payload, int offset, DeviceInfo deviceInfoParameter) {
        short[] deviceInfoData = new short[deviceInfoParameter.getLength()];
        for (int i = 0; i < deviceInfoParameter.getLength(); i++) {
            deviceInfoData[i] = payload[i + offset];
        }
        switch (deviceInfoParameter) {
            case RDMProtocolVersion:
                rdmProtocolVersion = Utils.twoShortArrayToInt(ArrayUtils.toObject(deviceInfoData));
                break;
            case DeviceModelID:
                deviceModelId = Utils.twoShortArrayToInt(ArrayUtils.toObject(deviceInfoData));
                break;
            case ProductCategory:
                ProductCategory category = ProductCategory.getProductCategory(deviceInfoData[0], deviceInfoData[1]);
                if (category == null) {
                    // Devices with this manufacturer ID may report the category bytes swapped
                    if (deviceUid[0] == 0x52 && deviceUid[1] == 0x53) {
                        category = ProductCategory.getProductCategory(deviceInfoData[1], deviceInfoData[0]);
                    }
                    if (category == null) {
                        // If the exact pair, and the swapped pair for that manufacturer, both
                        // fail, the first byte alone chooses a coarse category. NOT_DECLARED is
                        // the last fallback.
                        category = ProductCategory.getCoarseProductCategory(deviceInfoData[0]);
                    }
                }
                if (category == null) {
                    category = ProductCategory.PRODUCT_CATEGORY_NOT_DECLARED;
                }
                this.productCategory = category;
                break;
            case SoftwareVersionID:
                softwareVersionID = Utils.shortArrayToInt(deviceInfoData);
                break;
            case DMX512Footprint:
                dmx512Footprint = Utils.shortArrayToInt(deviceInfoData);
                // A footprint above zero means the device uses DMX channels, so DMX_START_ADDRESS
                // is added to the supported list even if SUPPORTED_PARAMETERS did not include it.
                if (dmx512Footprint > 0 && !supportedParameters.contains(RdmParameter.DMX_START_ADDRESS)) {
                    supportedParameters.add(RdmParameter.DMX_START_ADDRESS);
                }
                break;
            case DMX512Personality:
                // The current personality comes first and counts from 1. getCurrentDmxPersonality
                // subtracts one to index the list.
                dmx512Personality = (int) deviceInfoData[0];
                dmx512PersonalityCount = (int) deviceInfoData[1];
                // Treat a personality count of 0 as a single personality
                if (this.dmx512PersonalityCount == 0) {
                    this.dmx512PersonalityCount = 1;
                }
                break;
            case DMX512StartAddress:
                dmx512StartAddress = Utils.shortArrayToInt(deviceInfoData);
                break;
            case SubDeviceCount:
                subDeviceCount = Utils.shortArrayToInt(deviceInfoData);
                break;
            case SensorCount:
                // A single byte, so the count is at most 255. retrieveSensorInformation uses it as
                // its loop bound.
                sensorCount = Utils.shortArrayToInt(deviceInfoData);
                break;
            default: {
            }
        }
        return deviceInfoParameter.getLength();
    }
}

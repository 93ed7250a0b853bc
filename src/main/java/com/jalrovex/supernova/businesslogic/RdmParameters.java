/*
 * Holds RDM protocol constants as nested enums, each pairing its constants with the numeric codes
 * they are sent as, and turns received codes back into constants. Most enums follow one pattern: a
 * private constructor stores the code, getValue returns it, and a static lookup scans values() in
 * declaration order and returns the first constant whose code equals the argument, or null when
 * none does. RdmParameter adds flags for GET and SET support and PDL presence, plus a pairing
 * between optional parameters and another parameter ID. ProductCategory matches on a coarse and
 * fine pair, and SensorUnitPrefix and SensorUnit carry display text and scaling factors. The enums
 * share no state, and no call order is needed.
 */
package com.jalrovex.supernova.businesslogic;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Declares only nested enums and has no fields or methods of its own, so callers reach everything
 * as RdmParameters.EnumName.
 */
public class RdmParameters {

    /**
     * Each response class is its request class plus one (0x10 to 0x11, 0x20 to 0x21, 0x30 to
     * 0x31), so the low bit separates a response from the request it answers.
     */
    public enum RdmCommandClass {
	DISCOVERY_COMMAND((short) 0x10), DISCOVERY_COMMAND_RESPONSE((short) 0x11), GET_COMMAND((short) 0x20), GET_COMMAND_RESPONSE(
		(short) 0x21), SET_COMMAND((short) 0x30), SET_COMMAND_RESPONSE((short) 0x31);

	private Short value;

	private RdmCommandClass(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	/**
	 * Scans values(), which builds a fresh array on each call, and compares with Short.equals on
	 * the numeric value. getRdmCommandClass((short) 0x21) gives GET_COMMAND_RESPONSE, while an
	 * unlisted code such as 0x40, or a null argument, gives null.
	 */
	public static RdmCommandClass getRdmCommandClass(final Short value) {
	    for (RdmCommandClass rdmCommandClass : RdmCommandClass.values()) {
		if (rdmCommandClass.getValue().equals(value)) {
		    return rdmCommandClass;
		}
	    }

	    return null;

	}
    }

    /**
     * Each constant holds its parameter ID as a two-element array, high word first, then whether
     * GET and SET are allowed. Last comes either the required flag or, for the E1.37 description
     * constants, the ID pair of the parameter they go with. For example, DMX_START_ADDRESS is
     * {0x0000, 0x00F0} and allows GET and SET as a required parameter, while RECORD_SENSORS allows
     * only SET.
     */
    public enum RdmParameter {

	// Discovery Response Parameters
	DISC_UNIQUE_BRANCH(new Short[] { 0x0000, 0x0001 }, false, false, true), DISC_MUTE(new Short[] { 0x0000, 0x0002 }, false, false, true), DISC_UN_MUTE(
		new Short[] { 0x0000, 0x0003 }, false, false, true),

	// Network Management Parameters
	PROXIED_DEVICES(new Short[] { 0x0000, 0x0010 }, true, false, false), PROXIED_DEVICE_COUNT(new Short[] { 0x0000, 0x0011 }, true, false, false), COMMS_STATUS(
		new Short[] { 0x0000, 0x0015 }, true, true, false),

	// Status Collection Parameters
	QUEUED_MESSAGE(new Short[] { 0x0000, 0x0020 }, true, false, false), STATUS_MESSAGES(new Short[] { 0x0000, 0x0030 }, true, false, false), STATUS_ID_DESCRIPTION(new Short[] {
		0x0000, 0x0031 }, true, false, false), CLEAR_STATUS_ID(new Short[] { 0x0000, 0x0032 }, true, true, false), SUB_DEVICE_STATUS_REPORT_THRESHOLD(new Short[] { 0x0000, 0x0033 }, true,
		true, false),

	// RDM Information Parameters
	SUPPORTED_PARAMETERS(new Short[] { 0x0000, 0x0050 }, true, false, true), PARAMETER_DESCRIPTION(new Short[] { 0x0000, 0x0051 }, true, false, true),

	// Product Information Parameters
	DEVICE_INFO(new Short[] { 0x0000, 0x0060 }, true, false, true), PRODUCT_DETAIL_ID_LIST(new Short[] { 0x0000, 0x0070 }, true, false, false), DEVICE_MODEL_DESCRIPTION(new Short[] {
		0x0000, 0x0080 }, true, false, false), MANUFACTURER_LABEL(new Short[] { 0x0000, 0x0081 }, true, false, false), DEVICE_LABEL(new Short[] { 0x0000, 0x0082 }, true, true, false),
	FACTORY_DEFAULTS(new Short[] { 0x0000, 0x0090 }, true, true, false), LANGUAGE_CAPABILITIES(new Short[] { 0x0000, 0x00A0 }, true, false, false), LANGUAGE(new Short[] { 0x0000, 0x00B0 },
		true, true, false), SOFTWARE_VERSION_LABEL(new Short[] { 0x0000, 0x00C0 }, true, false, true), BOOT_SOFTWARE_VERSION_ID(new Short[] { 0x0000, 0x00C1 }, true, false, false),
	BOOT_SOFTWARE_VERSION_LABEL(new Short[] { 0x0000, 0x00C2 }, true, false, false), DMX_PERSONALITY(new Short[] { 0x0000, 0x00E0 }, true, true, false), DMX_PERSONALITY_DESCRIPTION(
		new Short[] { 0x0000, 0x00E1 }, true, false, false), DMX_START_ADDRESS(new Short[] { 0x0000, 0x00F0 }, true, true, true),

	// Product Slot Parameters
	SLOT_INFO(new Short[] { 0x0001, 0x0020 }, true, false, false), SLOT_DESCRIPTION(new Short[] { 0x0001, 0x0021 }, true, false, false), DEFAULT_SLOT_VALUE(new Short[] { 0x0001,
		0x0022 }, true, false, false),

	// Product Sensor Parameters
	SENSOR_DEFINITION(new Short[] { 0x0002, 0x0000 }, true, false, false), SENSOR_VALUE(new Short[] { 0x0002, 0x0001 }, true, true, false), RECORD_SENSORS(new Short[] { 0x0002,
		0x0002 }, false, true, false),

	// Power and Lamp Parameters
	DEVICE_HOURS(new Short[] { 0x0004, 0x0000 }, true, true, false), LAMP_HOURS(new Short[] { 0x0004, 0x0001 }, true, true, false), LAMP_STRIKES(new Short[] { 0x0004, 0x0002 }, true,
		true, false), LAMP_STATE(new Short[] { 0x0004, 0x0003 }, true, true, false), LAMP_ON_MODE(new Short[] { 0x0004, 0x0004 }, true, true, false), DEVICE_POWER_CYCLES(new Short[] {
		0x0004, 0x0005 }, true, true, false),

	// Display Parameters
	DISPLAY_INVERT(new Short[] { 0x0005, 0x0000 }, true, true, false), DISPLAY_LEVEL(new Short[] { 0x0005, 0x0001 }, true, true, false),

	// Configuration Parameters
	PAN_INVERT(new Short[] { 0x0006, 0x0000 }, true, true, false), TILT_INVERT(new Short[] { 0x0006, 0x0001 }, true, true, false), PAN_TILT_SWAP(new Short[] { 0x0006, 0x0002 }, true,
		true, false), REAL_TIME_CLOCK(new Short[] { 0x0006, 0x0003 }, true, true, false),

	// Control Parameters
	IDENTIFY_DEVICE(new Short[] { 0x0010, 0x0000 }, true, true, true), RESET_DEVICE(new Short[] { 0x0010, 0x0001 }, true, true, false), POWER_STATE(new Short[] { 0x0010, 0x0010 }, true,
		true, false), PERFORM_SELFTEST(new Short[] { 0x0010, 0x0020 }, true, true, false), SELF_TEST_DESCRIPTION(new Short[] { 0x0010, 0x0021 }, true, true, false), CAPTURE_PRESET(new Short[] {
		0x0010, 0x0030 }, true, true, false), PRESET_PLAYBACK(new Short[] { 0x0010, 0x0031 }, true, true, false),

	// E1.37 Parameters
	E137_DIMMER_INFO(new Short[] { 0x0003, 0x0040 }, true, false, false), E137_MINIMUM_LEVEL(new Short[] { 0x0003, 0x0041 }, true, true, false), E137_MAXIMUM_LEVEL(new Short[] { 0x0003,
		0x0042 }, true, true, false), E137_CURVE(new Short[] { 0x0003, 0x0043 }, true, true, false), E137_CURVE_DESCRIPTION(new Short[] { 0x0003, 0x0044 }, true, false, new short[] { 0x0003,
		0x0043 }), E137_OUTPUT_RESPONSE_TIME(new Short[] { 0x0003, 0x0045 }, true, true, false), E137_OUTPUT_RESPONSE_TIME_DESCRIPTION(new Short[] { 0x0003, 0x0046 }, true, false, new short[] {
		0x0003, 0x0045 }), E137_MODULATION_FREQUENCY(new Short[] { 0x0003, 0x0047 }, true, true, false), E137_MODULATION_FREQUENCY_DESCRIPTION(new Short[] { 0x0003, 0x0048 }, true, false,
		new short[] { 0x0003, 0x0047 });

	/**
	 * Two-element ID compared as a whole by getRDMParameter, so both words and the array length
	 * must agree for a match.
	 */
	private Short[] value;

	private boolean getAllowed;
	private boolean setAllowed;
	/**
	 * True only for constants built by the flag constructor with true passed in; the requiredFor
	 * constructor always stores false.
	 */
	private boolean required;
	/**
	 * Null for every constant built by the flag constructor. It is set only on the three E1.37
	 * description constants, each holding the ID of the entry just before it, such as {0x0003,
	 * 0x0043}, the ID of E137_CURVE.
	 */
	private short[] requiredFor;

	/**
	 * Parameters whose presence in the PDL is given by the required flag.
	 */
	private RdmParameter(final Short[] value, final boolean getAllowed, final boolean setAllowed, final boolean required) {
	    // requiredFor stays null here, and isRequiredFor treats null as never pairing.
	    this.value = value;
	    this.getAllowed = getAllowed;
	    this.setAllowed = setAllowed;
	    this.required = required;
	}

	/**
	 * Optional parameters which are still in PDL together with the parameter given by requiredFor.
	 */
	private RdmParameter(final Short[] value, final boolean getAllowed, final boolean setAllowed, final short[] requiredFor) {
	    this.value = value;
	    this.getAllowed = getAllowed;
	    this.setAllowed = setAllowed;
	    // A paired constant is never also flagged required; its PDL presence is expressed only
	    // through requiredFor.
	    this.required = false;
	    this.requiredFor = requiredFor;
	}

	/**
	 * Returns the constant's own array, not a copy. Lookups compare against this same array, so
	 * writing into it would change which IDs later match.
	 */
	public Short[] getValue() {
	    return value;
	}

	public boolean isGetAllowed() {
	    return getAllowed;
	}

	public boolean isSetAllowed() {
	    return setAllowed;
	}

	public boolean isRequired() {
	    return required;
	}

	/**
	 * Private so the pair is read only through isRequiredFor, which needs the other constant's
	 * pair as well as its own.
	 */
	private short[] getRequiredFor() {
	    return requiredFor;
	}

	/**
	 * Determines if optional parameter is required (in PDL) for the same parameter as the given one.
	 * 
	 * @param pid
	 */
	public boolean isRequiredFor(final RdmParameter pid) {
	    // If either side has no pair, the result is false. So any constant built by the flag
	    // constructor gives false for every argument, itself included.
	    if (this.requiredFor == null || pid.getRequiredFor() == null) {
		return false;
	    } else {
		// Compares the two primitive shorts one by one, and the test is symmetric. In the table
		// above each pair belongs to exactly one constant: for example, only
		// E137_CURVE_DESCRIPTION holds {0x0003, 0x0043}. So a description constant matches only
		// itself.
		return (pid.getRequiredFor()[0] == this.requiredFor[0]) && (pid.getRequiredFor()[1] == this.requiredFor[1]);

	    }
	}

	/**
	 * Gives required (in PDL) parameters for given optional device parameter
	 * 
	 * @param optionalParameter
	 */
	public static ArrayList<RdmParameter> getRequiredParameters(final RdmParameter optionalParameter) {
	    // A new list is built on every call, so callers may keep or change it freely.
	    final ArrayList<RdmParameter> required = new ArrayList<RdmParameters.RdmParameter>();

	    // Visits every constant and adds one element per constant whose pair equals the argument's
	    // pair. An unpaired argument such as DEVICE_INFO yields an empty list, and
	    // E137_CURVE_DESCRIPTION yields one element.
	    for (final RdmParameter pid : RdmParameter.values()) {
		if (pid.isRequiredFor(optionalParameter)) {
		    required.add(optionalParameter);
		}
	    }

	    return required;
	}

	/**
	 * Arrays.equals checks the length first, then each Short by equals. So {0x0000, 0x0060} gives
	 * DEVICE_INFO, while a null array, a one-element array or an unlisted pair gives null.
	 */
	public static RdmParameter getRDMParameter(final Short[] value) {
	    for (RdmParameter rdmParameter : RdmParameter.values()) {

		if (Arrays.equals(rdmParameter.getValue(), value)) {
		    return rdmParameter;
		}
	    }

	    return null;

	}
    }

    /**
     * Codes run without gaps from 0x00 to 0x04, so the lookup below gives null for anything above
     * 0x04, for negative codes and for null.
     */
    public enum StatusType {
	STATUS_NONE((short) 0x00), STATUS_GET_LAST_MESSAGE((short) 0x01), STATUS_ADVISORY((short) 0x02), STATUS_WARNING((short) 0x03), STATUS_ERROR((short) 0x04);

	private Short value;

	private StatusType(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static StatusType getStatusType(final Short value) {
	    for (StatusType statusType : StatusType.values()) {
		if (statusType.getValue().equals(value)) {
		    return statusType;
		}
	    }

	    return null;

	}
    }

    /**
     * ACK, ACK_TIMER, NACK_REASON and ACK_OVERFLOW take 0x00 to 0x03 in that order; the lookup
     * gives null for any other code.
     */
    public enum RdmResponseType {
	RESPONSE_TYPE_ACK((short) 0x00), RESPONSE_TYPE_ACK_TIMER((short) 0x01), RESPONSE_TYPE_NACK_REASON((short) 0x02), RESPONSE_TYPE_ACK_OVERFLOW((short) 0x03);

	private Short value;

	private RdmResponseType(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static RdmResponseType getRdmResponseType(final Short value) {
	    for (RdmResponseType rdmResponseType : RdmResponseType.values()) {
		if (rdmResponseType.getValue().equals(value)) {
		    return rdmResponseType;
		}
	    }

	    return null;

	}
    }

    /**
     * Codes run without gaps from 0x00 to 0x0A, one per constant, so getResponseNackReasonCode
     * returns null exactly for codes outside that range or for null.
     */
    public enum ResponseNackReasonCode {
	NR_UNKNOWN_PID((short) 0x00), NR_FORMAT_ERROR((short) 0x01), NR_HARDWARE_FAULT((short) 0x02), NR_PROXY_REJECT((short) 0x03), NR_WRITE_PROTECT((short) 0x04), NR_UNSUPPORTED_COMMAND_CLASS(
		(short) 0x05), NR_DATA_OUT_OF_RANGE((short) 0x06), NR_BUFFER_FULL((short) 0x07), NR_PACKET_SIZE_UNSUPPORTED((short) 0x08), NR_SUB_DEVICE_OUT_OF_RANGE((short) 0x09), NR_PROXY_BUFFER_FULL(
		(short) 0x0A);

	private Short value;

	private ResponseNackReasonCode(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static ResponseNackReasonCode getResponseNackReasonCode(final Short value) {
	    for (ResponseNackReasonCode responseNackReasonCode : ResponseNackReasonCode.values()) {
		if (responseNackReasonCode.getValue().equals(value)) {
		    return responseNackReasonCode;
		}
	    }

	    return null;

	}
    }

    /**
     * POWER_STATE_NORMAL is (short) 0xFF, which fits in a short and stays 255. A byte must
     * therefore be widened as unsigned before lookup, because -1 does not match it.
     */
    public enum PowerState {
	POWER_STATE_FULL_OFF((short) 0x00), POWER_STATE_SHUTDOWN((short) 0x01), POWER_STATE_STANDBY((short) 0x02), POWER_STATE_NORMAL((short) 0xFF);

	private Short value;

	private PowerState(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static PowerState getPowerState(final Short value) {
	    for (PowerState powerState : PowerState.values()) {
		if (powerState.getValue().equals(value)) {
		    return powerState;
		}
	    }

	    return null;

	}
    }

    /**
     * CC_GET_SET is CC_GET | CC_SET (0x01 | 0x02 = 0x03), but the lookup compares whole values. So
     * 0x03 yields the single constant CC_GET_SET, never the two single classes.
     */
    public enum ParameterDescriptionCommandClass {
	CC_GET((short) 0x01), CC_SET((short) 0x02), CC_GET_SET((short) 0x03);

	private Short value;

	private ParameterDescriptionCommandClass(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static ParameterDescriptionCommandClass getParameterDescriptionCommandClass(final Short value) {
	    for (ParameterDescriptionCommandClass parameterDescriptionCommandClass : ParameterDescriptionCommandClass.values()) {
		if (parameterDescriptionCommandClass.getValue().equals(value)) {
		    return parameterDescriptionCommandClass;
		}
	    }

	    return null;

	}
    }

    /**
     * Scaling is carried in one of two ways. PREFIX_DECI and PREFIX_CENTI have no symbol and a
     * divisor of 10 or 100, while PREFIX_DECA and PREFIX_HECTO have no symbol and a multiplier of
     * 10 or 100. Every other prefix keeps both factors at 1 and shows its scale only through its
     * symbol.
     */
    public enum SensorUnitPrefix {
	// Generic Prefixes
	PREFIX_NONE((short) 0x00), PREFIX_DECI((short) 0x01, 10f, (short) 1, ""), PREFIX_CENTI((short) 0x02, 100f, (short) 1, ""), PREFIX_MILLI((short) 0x03, 1f, (short) 1, "m"), PREFIX_MICRO(
		(short) 0x04, 1f, (short) 1, "\u00b5"), PREFIX_NANO((short) 0x05, 1f, (short) 1, "n"), PREFIX_PICO((short) 0x06, 1f, (short) 1, "p"), PREFIX_FEMTO((short) 0x07, 1f, (short) 1, "f"), PREFIX_ATTO(
		(short) 0x08, 1f, (short) 1, "a"), PREFIX_ZEPTO((short) 0x09, 1f, (short) 1, "z"), PREFIX_YOCTO((short) 0x0A, 1f, (short) 1, "y"),
	// Prefixes applied as a multiplication factor
	PREFIX_DECA((short) 0x11, 1f, (short) 10, ""), PREFIX_HECTO((short) 0x12, 1f, (short) 100, ""),
	// More Generic Prefixes
	PREFIX_KILO((short) 0x13, 1f, (short) 1, "k"), PREFIX_MEGA((short) 0x14, 1f, (short) 1, "M"), PREFIX_GIGA((short) 0x15, 1f, (short) 1, "G"), PREFIX_TERRA((short) 0x16, 1f, (short) 1,
		"T"), PREFIX_PETA((short) 0x17, 1f, (short) 1, "P"), PREFIX_EXA((short) 0x18, 1f, (short) 1, "E"), PREFIX_ZETTA((short) 0x19, 1f, (short) 1, "Z"), PREFIX_YOTTA((short) 0x1A, 1f,
		(short) 1, "Y");

	private Short value;
	/**
	 * Divisor for the constant; it is 1 except for PREFIX_DECI at 10 and PREFIX_CENTI at 100.
	 */
	private Float divisionFactor;
	/**
	 * Multiplier for the constant; it is 1 except for PREFIX_DECA at 10 and PREFIX_HECTO at 100.
	 */
	private Short multiplicationFactor;

	/**
	 * The empty initializer is always overwritten, because the one-argument constructor delegates
	 * with "" and the four-argument constructor stores what it is given.
	 */
	private String textualRepresentation = "";

	/**
	 * Used only by PREFIX_NONE, giving it both factors at 1 and an empty symbol.
	 */
	private SensorUnitPrefix(final Short value) {
	    this(value, 1f, (short) 1, "");
	}

	private SensorUnitPrefix(final Short value, final Float divisionFactor, final Short multiplicationFactor, final String textualRepresentation) {
	    this.value = value;
	    this.multiplicationFactor = multiplicationFactor;
	    this.divisionFactor = divisionFactor;
	    this.textualRepresentation = textualRepresentation;
	}

	public String getTextualRepresentation() {
	    return this.textualRepresentation;
	}

	public Short getMultiplicationFactor() {
	    return multiplicationFactor;
	}

	public Float getDivisionFactor() {
	    return divisionFactor;
	}

	public Short getValue() {
	    return value;
	}

	/**
	 * Codes jump from 0x0A (PREFIX_YOCTO) to 0x11 (PREFIX_DECA), so 0x0B to 0x10 give null, as do
	 * null and any code above 0x1A.
	 */
	public static SensorUnitPrefix getSensorUnitPrefix(final Short value) {
	    for (SensorUnitPrefix sensorUnitPrefix : SensorUnitPrefix.values()) {
		if (sensorUnitPrefix.getValue().equals(value)) {
		    return sensorUnitPrefix;
		}
	    }

	    return null;

	}

    }

    /**
     * Each unit keeps a display abbreviation next to its code; UNITS_UNKNOWN is (short) 0xFF,
     * which stays 255.
     */
    public enum SensorUnit {
	UNITS_NONE((short) 0x00), UNITS_CENTIGRADE((short) 0x01, "\u00B0C"), UNITS_VOLTS_DC((short) 0x02, "V DC"), UNITS_VOLTS_AC_PEAK((short) 0x03, "V AC"), UNITS_VOLTS_AC_RMS(
		(short) 0x04, "V AC RMS"), UNITS_AMPERE_DC((short) 0x05, "A DC"), UNITS_AMPERE_AC_PEAK((short) 0x06, "A AC"), UNITS_AMPERE_AC_RMS((short) 0x07, "A AC RMS"), UNITS_HERTZ(
		(short) 0x08, "Hz"), UNITS_OHM((short) 0x09, "Ohm"), UNITS_WATT((short) 0x0A, "W"), UNITS_KILOGRAM((short) 0x0B, "Kg"), UNITS_METERS((short) 0x0C, "m"), UNITS_METERS_SQUARED(
		(short) 0x0D, "m^2"), UNITS_METERS_CUBED((short) 0x0E, "m^3"), UNITS_KILOGRAMMES_PER_METER_CUBED((short) 0x0F, "Kg/m^3"), UNITS_METERS_PER_SECOND((short) 0x10, "m/s"), UNITS_METERS_PER_SECOND_SQUARED(
		(short) 0x11, "m/s^2"), UNITS_NEWTON((short) 0x12, "N"), UNITS_JOULE((short) 0x13, "J"), UNITS_PASCAL((short) 0x14, "Pa"), UNITS_SECOND((short) 0x15, "sec"), UNITS_DEGREE(
		(short) 0x16, "\u00B0"), UNITS_STERADIAN((short) 0x17, "sr"), UNITS_CANDELA((short) 0x18, "cd"), UNITS_LUMEN((short) 0x19, "lm"), UNITS_LUX((short) 0x1A, "lx"), UNITS_IRE(
		(short) 0x1B, "IRE"), UNITS_BYTE((short) 0x1C, "B"), UNITS_UNKNOWN((short) 0xFF, "");

	private Short value;
	/**
	 * Empty for UNITS_NONE and UNITS_UNKNOWN, so appending it after a number adds nothing for
	 * those two.
	 */
	private String abbrevation;

	private SensorUnit(final Short value) {
	    this(value, "");
	}

	private SensorUnit(final Short value, final String abbrevation) {
	    this.value = value;
	    this.abbrevation = abbrevation;
	}

	public String getAbbrevation() {
	    return this.abbrevation;
	}

	public Short getValue() {
	    return value;
	}

	/**
	 * Unlike the other lookups, this one never returns null.
	 */
	public static SensorUnit getSensorUnit(final Short value) {
	    for (SensorUnit sensorUnit : SensorUnit.values()) {
		if (sensorUnit.getValue().equals(value)) {
		    return sensorUnit;
		}
	    }

	    // Any unlisted code, or a null argument, falls back to UNITS_UNKNOWN. So
	    // getSensorUnit((short) 0x30) yields UNITS_UNKNOWN with an empty abbreviation.
	    return SensorUnit.UNITS_UNKNOWN;

	}

    }

    /**
     * Codes run without gaps from 0x00 to 0x20, then SENS_OTHER jumps to 0x7F, so getSensorType
     * returns null for 0x21 to 0x7E.
     */
    public enum SensorType {
	SENS_TEMPERATURE((short) 0x00), SENS_VOLTAGE((short) 0x01), SENS_CURRENT((short) 0x02), SENS_FREQUENCY((short) 0x03), SENS_RESISTANCE((short) 0x04), SENS_POWER((short) 0x05), SENS_MASS(
		(short) 0x06), SENS_LENGTH((short) 0x07), SENS_AREA((short) 0x08), SENS_VOLUME((short) 0x09), SENS_DENSITY((short) 0x0A), SENS_VELOCITY((short) 0x0B), SENS_ACCELERATION(
		(short) 0x0C), SENS_FORCE((short) 0x0D), SENS_ENERGY((short) 0x0E), SENS_PRESSURE((short) 0x0F), SENS_TIME((short) 0x10), SENS_ANGLE((short) 0x11), SENS_POSITION_X((short) 0x12), SENS_POSITION_Y(
		(short) 0x13), SENS_POSITION_Z((short) 0x14), SENS_ANGULAR_VELOCITY((short) 0x15), SENS_LUMINOUS_INTENSITY((short) 0x16), SENS_LUMINOUS_FLUX((short) 0x17), SENS_ILLUMINANCE((short) 0x18), SENS_CHROMINANCE_RED(
		(short) 0x19), SENS_CHROMINANCE_GREEN((short) 0x1A), SENS_CHROMINANCE_BLUE((short) 0x1B), SENS_CONTACTS((short) 0x1C), SENS_MEMORY((short) 0x1D), SENS_ITEMS((short) 0x1E), SENS_HUMIDITY(
		(short) 0x1F), SENS_COUNTER_16BIT((short) 0x20), SENS_OTHER((short) 0x7F);

	private Short value;

	private SensorType(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static SensorType getSensorType(final Short value) {
	    for (SensorType sensorType : SensorType.values()) {
		if (sensorType.getValue().equals(value)) {
		    return sensorType;
		}
	    }

	    return null;

	}

    }

    /**
     * The high byte groups slot kinds: 0x00 intensity, 0x01 pan and tilt, 0x02 color, 0x03 wheels,
     * 0x04 beam shaping, 0x05 lamp and fixture control. SD_UNDEFINED is (short) 0xFFFF, which is
     * stored as -1, so getSlot finds it only when given -1.
     */
    public enum Slot {
	SD_INTENSITY((short) 0x0001), SD_INTENSITY_MASTER((short) 0x0002), SD_PAN((short) 0x0101), SD_TILT((short) 0x0102), SD_COLOR_WHEEL((short) 0x0201), SD_COLOR_SUB_CYAN(
		(short) 0x0202), SD_COLOR_SUB_YELLOW((short) 0x0203), SD_COLOR_SUB_MAGENTA((short) 0x0204), SD_COLOR_ADD_RED((short) 0x0205), SD_COLOR_ADD_GREEN((short) 0x0206), SD_COLOR_ADD_BLUE(
		(short) 0x0207), SD_COLOR_CORRECTION((short) 0x0208), SD_COLOR_SCROLL((short) 0x0209), SD_COLOR_SEMAPHORE((short) 0x0210), SD_STATIC_GOBO_WHEEL((short) 0x0301), SD_ROTO_GOBO_WHEEL(
		(short) 0x0302), SD_PRISM_WHEEL((short) 0x0303), SD_EFFECTS_WHEEL((short) 0x0304), SD_BEAM_SIZE_IRIS((short) 0x0401), SD_EDGE((short) 0x0402), SD_FROST((short) 0x0403), SD_STROBE(
		(short) 0x0404), SD_ZOOM((short) 0x0405), SD_FRAMING_SHUTTER((short) 0x0406), SD_SHUTTER_ROTATE((short) 0x407), SD_DOUSER((short) 0x0408), SD_BARN_DOOR((short) 0x0409), SD_LAMP_CONTROL(
		(short) 0x0501), SD_FIXTURE_CONTROL((short) 0x0502), SD_FIXTURE_SPEED((short) 0x0503), SD_MACRO((short) 0x0504), SD_UNDEFINED((short) 0xFFFF);

	private Short value;

	private Slot(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static Slot getSlot(final Short value) {
	    for (Slot slot : Slot.values()) {
		if (slot.getValue().equals(value)) {
		    return slot;
		}
	    }

	    return null;

	}

    }

    /**
     * Primary is 0x00 and the secondary kinds follow from 0x01 to 0x07; ST_SEC_UNDEFINED is
     * (short) 0xFF, which stays 255.
     */
    public enum SlotType {
	ST_PRIMARY((short) 0x00), ST_SEC_FINE((short) 0x01), ST_SEC_TIMING((short) 0x02), ST_SEC_SPEED((short) 0x03), ST_SEC_CONTROL((short) 0x04), ST_SEC_INDEX((short) 0x05), ST_SEC_ROTATION(
		(short) 0x06), ST_SEC_INDEX_ROTATE((short) 0x07), ST_SEC_UNDEFINED((short) 0xFF);

	private Short value;

	private SlotType(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static SlotType getSlotType(final Short value) {
	    for (SlotType slotType : SlotType.values()) {
		if (slotType.getValue().equals(value)) {
		    return slotType;
		}
	    }

	    return null;

	}

    }

    /**
     * The high nibble groups the messages: 0x0_ sensor, 0x1_ lamp, 0x2_ temperature and range,
     * 0x3_ voltage, current and phase, 0x4_ dimmer, 0x5_ readiness. Codes inside a group's gaps
     * give null from getStatusMessage.
     */
    public enum StatusMessage {
	STS_CAL_FAIL((short) 0x01), STS_SENS_NOT_FOUND((short) 0x02), STS_SENS_ALWAYS_ON((short) 0x03), STS_LAMP_DOUSED((short) 0x11), STS_LAMP_STRIKE((short) 0x12), STS_OVERTEMP((short) 0x21), STS_UNDERTEMP(
		(short) 0x22), STS_SENS_OUT_RANGE((short) 0x23), STS_OVERVOLTAGE_((short) 0x31), STS_UNDERVOLTAGE_PHASE((short) 0x32), STS_OVERCURRENT((short) 0x33), STS_UNDERCURRENT((short) 0x34), STS_PHASE(
		(short) 0x35), STS_PHASE_ERROR((short) 0x36), STS_AMPS((short) 0x37), STS_VOLTS((short) 0x38), STS_DIMSLOT_OCCUPIED((short) 0x41), STS_BREAKER_TRIP((short) 0x42), STS_WATTS((short) 0x43), STS_DIM_FAILURE(
		(short) 0x44), STS_DIM_PANIC((short) 0x45), STS_READY((short) 0x50), STS_NOT_READY((short) 0x51), STS_LOW_FLUID((short) 0x52);

	private Short value;

	private StatusMessage(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static StatusMessage getStatusMessage(final Short value) {
	    for (StatusMessage statusMessage : StatusMessage.values()) {
		if (statusMessage.getValue().equals(value)) {
		    return statusMessage;
		}
	    }

	    return null;

	}

    }

    /**
     * Codes run without gaps from 0x00 to 0x08, so getDataType returns null only for codes outside
     * that range or for null.
     */
    public enum DataType {
	DS_NOT_DEFINED((short) 0x00), DS_BIT_FIELD((short) 0x01), DS_ASCII((short) 0x02), DS_UNSIGNED_BYTE((short) 0x03), DS_SIGNED_BYTE((short) 0x04), DS_UNSIGNED_WORD((short) 0x05), DS_SIGNED_WORD(
		(short) 0x06), DS_UNSIGNED_DWORD((short) 0x07), DS_SIGNED_DWORD((short) 0x08);

	private Short value;

	private DataType(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static DataType getDataType(final Short value) {
	    for (DataType dataType : DataType.values()) {
		if (dataType.getValue().equals(value)) {
		    return dataType;
		}
	    }

	    return null;

	}

    }

    /**
     * Each category is a pair of a coarse group code and a fine code, where fine 0x00 marks the
     * group itself and 0xFF that group's other entry. The same fine code appears in many groups,
     * so a constant is identified only by both codes together.
     */
    public enum ProductCategory {
	// NOT DECLARED
	PRODUCT_CATEGORY_NOT_DECLARED((short) 0x0000, (short) 0x00),
	// FIXTURE
	PRODUCT_CATEGORY_FIXTURE((short) 0x0001, (short) 0x00), PRODUCT_CATEGORY_FIXTURE_FIXED((short) 0x0001, (short) 0x01), PRODUCT_CATEGORY_FIXTURE_MOVING_YOKE((short) 0x0001, (short) 0x02), PRODUCT_CATEGORY_FIXTURE_MOVING_MIRROR(
		(short) 0x0001, (short) 0x03), PRODUCT_CATEGORY_FIXTURE_OTHER((short) 0x0001, (short) 0xFF),
	// FIXTURE ACCESSORY
	PRODUCT_CATEGORY_FIXTURE_ACCESSORY((short) 0x0002, (short) 0x00), PRODUCT_CATEGORY_FIXTURE_ACCESSORY_COLOR((short) 0x0002, (short) 0x01), PRODUCT_CATEGORY_FIXTURE_ACCESSORY_YOKE((short) 0x0002,
		(short) 0x02), PRODUCT_CATEGORY_FIXTURE_ACCESSORY_MIRROR((short) 0x0002, (short) 0x03), PRODUCT_CATEGORY_FIXTURE_ACCESSORY_EFFECT((short) 0x0002, (short) 0x04), PRODUCT_CATEGORY_FIXTURE_ACCESSORY_BEAM(
		(short) 0x0002, (short) 0x05), PRODUCT_CATEGORY_FIXTURE_ACCESSORY_OTHER((short) 0x0002, (short) 0xFF),
	// PROJECTOR
	PRODUCT_CATEGORY_PROJECTOR((short) 0x0003, (short) 0x00), PRODUCT_CATEGORY_PROJECTOR_FIXED((short) 0x0003, (short) 0x01), PRODUCT_CATEGORY_PROJECTOR_MOVING_YOKE((short) 0x0003, (short) 0x02), PRODUCT_CATEGORY_PROJECTOR_MOVING_MIRROR(
		(short) 0x0003, (short) 0x03), PRODUCT_CATEGORY_PROJECTOR_OTHER((short) 0x0003, (short) 0xFF),
	// ATMOSPHERIC
	PRODUCT_CATEGORY_ATMOSPHERIC((short) 0x0004, (short) 0x00), PRODUCT_CATEGORY_ATMOSPHERIC_EFFECT((short) 0x0004, (short) 0x01), PRODUCT_CATEGORY_ATMOSPHERIC_PYRO((short) 0x0004, (short) 0x02), PRODUCT_CATEGORY_ATMOSPHERIC_OTHER(
		(short) 0x0004, (short) 0xFF),
	// DIMMER
	PRODUCT_CATEGORY_DIMMER((short) 0x0005, (short) 0x00), PRODUCT_CATEGORY_DIMMER_AC_INCANDESCENT((short) 0x0005, (short) 0x01), PRODUCT_CATEGORY_DIMMER_AC_FLUORESCENT((short) 0x0005, (short) 0x02), PRODUCT_CATEGORY_DIMMER_AC_COLDCATHODE(
		(short) 0x0005, (short) 0x03), PRODUCT_CATEGORY_DIMMER_AC_NONDIM((short) 0x0005, (short) 0x04), PRODUCT_CATEGORY_DIMMER_AC_ELV((short) 0x0005, (short) 0x05), PRODUCT_CATEGORY_DIMMER_AC_OTHER(
		(short) 0x0005, (short) 0x06), PRODUCT_CATEGORY_DIMMER_DC_LEVEL((short) 0x0005, (short) 0x07), PRODUCT_CATEGORY_DIMMER_DC_PWM((short) 0x0005, (short) 0x08), PRODUCT_CATEGORY_DIMMER_CS_LED(
		(short) 0x0005, (short) 0x09), PRODUCT_CATEGORY_DIMMER_OTHER((short) 0x0005, (short) 0xFF),
	// POWER CONTROL
	PRODUCT_CATEGORY_POWER((short) 0x0006, (short) 0x00), PRODUCT_CATEGORY_POWER_CONTROL((short) 0x0006, (short) 0x01), PRODUCT_CATEGORY_POWER_SOURCE((short) 0x0006, (short) 0x02), PRODUCT_CATEGORY_POWER_OTHER(
		(short) 0x0006, (short) 0xFF),
	// SCENIC DRIVE
	PRODUCT_CATEGORY_SCENIC((short) 0x0007, (short) 0x00), PRODUCT_CATEGORY_SCENIC_DRIVE((short) 0x0007, (short) 0x01), PRODUCT_CATEGORY_SCENIC_OTHER((short) 0x0007, (short) 0xFF),
	// DATA
	PRODUCT_CATEGORY_DATA((short) 0x0008, (short) 0x00), PRODUCT_CATEGORY_DATA_DISTRIBUTION((short) 0x0008, (short) 0x01), PRODUCT_CATEGORY_DATA_CONVERSION((short) 0x0008, (short) 0x02), PRODUCT_CATEGORY_DATA_OTHER(
		(short) 0x0008, (short) 0xFF),
	// AV
	PRODUCT_CATEGORY_AV((short) 0x0009, (short) 0x00), PRODUCT_CATEGORY_AV_AUDIO((short) 0x0009, (short) 0x01), PRODUCT_CATEGORY_AV_VIDEO((short) 0x0009, (short) 0x02), PRODUCT_CATEGORY_AV_OTHER(
		(short) 0x0009, (short) 0xFF),
	// Monitor
	PRODUCT_CATEGORY_MONITOR((short) 0x000A, (short) 0x00), PRODUCT_CATEGORY_MONITOR_ACLINEPOWER((short) 0x000A, (short) 0x01), PRODUCT_CATEGORY_MONITOR_DCPOWER((short) 0x000A, (short) 0x02), PRODUCT_CATEGORY_MONITOR_ENVIRONMENTAL(
		(short) 0x000A, (short) 0x03), PRODUCT_CATEGORY_MONITOR_OTHER((short) 0x000A, (short) 0xFF),
	// Control
	PRODUCT_CATEGORY_CONTROL((short) 0x0070, (short) 0x00), PRODUCT_CATEGORY_CONTROL_CONTROLLER((short) 0x0070, (short) 0x01), PRODUCT_CATEGORY_CONTROL_BACKUPDEVICE((short) 0x0070, (short) 0x02), PRODUCT_CATEGORY_CONTROL_OTHER(
		(short) 0x0070, (short) 0xFF),
	// Test
	PRODUCT_CATEGORY_TEST((short) 0x0071, (short) 0x00), PRODUCT_CATEGORY_TEST_EQUIPMENT((short) 0x0071, (short) 0x01), PRODUCT_CATEGORY_TEST_EQUIPMENT_OTHER((short) 0x0071, (short) 0xFF),
	// Other
	PRODUCT_CATEGORY_OTHER((short) 0x007F, (short) 0xFF);

	/**
	 * Group code shared by every constant of a group, such as 0x0005 for all dimmer entries.
	 */
	private Short coarse;
	/**
	 * Code within the group; on its own it identifies nothing.
	 */
	private Short fine;

	private ProductCategory(final Short coarse, final Short fine) {
	    this.coarse = coarse;
	    this.fine = fine;
	}

	public Short getCoarse() {
	    return coarse;
	}

	public Short getFine() {
	    return fine;
	}

	/**
	 * Both codes must match, and a null argument matches nothing. (0x0001, 0x02) gives
	 * PRODUCT_CATEGORY_FIXTURE_MOVING_YOKE, while (0x0001, 0x04) gives null.
	 */
	public static ProductCategory getProductCategory(final Short coarse, final Short fine) {
	    for (ProductCategory productCategory : ProductCategory.values()) {
		if (productCategory.getCoarse().equals(coarse) && productCategory.getFine().equals(fine)) {
		    return productCategory;
		}
	    }

	    return null;

	}

	/**
	 * Returns the first constant in declaration order with the given group code. Each group lists
	 * its fine 0x00 entry first, so 0x0005 yields PRODUCT_CATEGORY_DIMMER. The 0x007F group holds
	 * only PRODUCT_CATEGORY_OTHER, with fine 0xFF, so that constant is what 0x007F yields.
	 */
	public static ProductCategory getCoarseProductCategory(final Short coarse) {
	    for (ProductCategory productCategory : ProductCategory.values()) {
		if (productCategory.getCoarse().equals(coarse)) {
		    return productCategory;
		}
	    }

	    return null;

	}

	/**
	 * PRODUCT_CATEGORY_DIMMER_DC_PWM gives PRODUCT_CATEGORY_DIMMER, and a group's head constant
	 * returns itself.
	 */
	public ProductCategory getCoarseCategory() {
	    return getCoarseProductCategory(this.coarse);
	}

	/**
	 * This enum does not override toString, so super.toString() is the constant name. Only the
	 * prefix is removed: PRODUCT_CATEGORY_AV_VIDEO becomes AV_VIDEO, and the underscores stay.
	 */
	public String toFixedString() {
	    return super.toString().replace("PRODUCT_CATEGORY_", "");
	}

    }

    /**
     * The high byte groups details by kind, from 0x00 light sources up to 0x0A power sources.
     * PRODUCT_DETAIL_OTHER at 0x7FFF is the largest positive short, so every code in this enum is
     * non-negative.
     */
    public enum ProductDetail {
	// NOT DEFINED
	PRODUCT_DETAIL_NOT_DECLARED((short) 0x00),
	// Light sources
	PRODUCT_DETAIL_ARC((short) 0x01), PRODUCT_DETAIL_METAL_HALIDE((short) 0x02), PRODUCT_DETAIL_INCANDESCENT((short) 0x03), PRODUCT_DETAIL_LED((short) 0x04), PRODUCT_DETAIL_FLUROESCENT(
		(short) 0x05), PRODUCT_DETAIL_COLDCATHODE((short) 0x06), PRODUCT_DETAIL_ELECTROLUMINESCENT((short) 0x07), PRODUCT_DETAIL_LASER((short) 0x08), PRODUCT_DETAIL_FLASHTUBE((short) 0x09),
	// Fixture Accessory
	PRODUCT_DETAIL_COLORSCROLLER((short) 0x0100), PRODUCT_DETAIL_COLORWHEEL((short) 0x0101), PRODUCT_DETAIL_COLORCHANGE((short) 0x0102), PRODUCT_DETAIL_IRIS_DOUSER((short) 0x0103), PRODUCT_DETAIL_DIMMING_SHUTTER(
		(short) 0x0104), PRODUCT_DETAIL_PROFILE_SHUTTER((short) 0x0105), PRODUCT_DETAIL_BARNDOOR_SHUTTER((short) 0x0106), PRODUCT_DETAIL_EFFECTS_DISC((short) 0x0107), PRODUCT_DETAIL_GOBO_ROTATOR(
		(short) 0x0108),
	// Projector
	PRODUCT_DETAIL_VIDEO((short) 0x0200), PRODUCT_DETAIL_SLIDE((short) 0x0201), PRODUCT_DETAIL_FILM((short) 0x0202), PRODUCT_DETAIL_OILWHEEL((short) 0x0203), PRODUCT_DETAIL_LCDGATE((short) 0x0204),
	// Atmospheric
	PRODUCT_DETAIL_FOGGER_GLYCOL((short) 0x0300), PRODUCT_DETAIL_FOGGER_MINERALOIL((short) 0x0301), PRODUCT_DETAIL_FOGGER_WATER((short) 0x0302), PRODUCT_DETAIL_C02((short) 0x0303), PRODUCT_DETAIL_LN2(
		(short) 0x0304), PRODUCT_DETAIL_BUBBLE((short) 0x0305), PRODUCT_DETAIL_FLAME_PROPANE((short) 0x0306), PRODUCT_DETAIL_FLAME_OTHER((short) 0x0307), PRODUCT_DETAIL_OLEFACTORY_STIMULATOR(
		(short) 0x0308), PRODUCT_DETAIL_SNOW((short) 0x309), PRODUCT_DETAIL_WATER_JET((short) 0x030A), PRODUCT_DETAIL_WIND((short) 0x030B), PRODUCT_DETAIL_CONFETTI((short) 0x030C), PRODUCT_DETAIL_HAZARD(
		(short) 0x030D),
	// Dimmer / Power Control
	PRODUCT_DETAIL_PHASE_CONTROL((short) 0x0400), PRODUCT_DETAIL_REVERSE_PHASE_CONTROL((short) 0x0401), PRODUCT_DETAIL_SINE((short) 0x0402), PRODUCT_DETAIL_PWM((short) 0x0403), PRODUCT_DETAIL_DC(
		(short) 0x0404), PRODUCT_DETAIL_HFBALLAST((short) 0x0405), PRODUCT_DETAIL_HFHV_NEONBALLAST((short) 0x0406), PRODUCT_DETAIL_HFHV_EL((short) 0x0407), PRODUCT_DETAIL_MHR_BALLAST(
		(short) 0x0408), PRODUCT_DETAIL_BITANGLE_MODULATION((short) 0x0409), PRODUCT_DETAIL_FREQUENCY_MODULATION((short) 0x040a), PRODUCT_DETAIL_HIGHFREQUENCY_12V((short) 0x40B), PRODUCT_DETAIL_RELAY_MECHANICAL(
		(short) 0x40C), PRODUCT_DETAIL_RELAY_ELECTRONIC((short) 0x040D), PRODUCT_DETAIL_SWITCH_ELECTRONIC((short) 0x40E), PRODUCT_DETAIL_CONTACTOR((short) 0x40F),
	// Scenic
	PRODUCT_DETAIL_MIRRORBALL_ROTATOR((short) 0x500), PRODUCT_DETAIL_OTHER_ROTATOR((short) 0x501), PRODUCT_DETAIL_KABUKI_DROP((short) 0x502), PRODUCT_DETAIL_CURTAIN((short) 0x503), PRODUCT_DETAIL_LINESET(
		(short) 0x0504), PRODUCT_DETAIL_MOTOR_CONTROL((short) 0x0505), PRODUCT_DETAIL_DAMPER_CONTROL((short) 0x0506),
	// Data
	PRODUCT_DETAIL_SPLITTER((short) 0x0600), PRODUCT_DETAIL_ETHERNET_NODE((short) 0x0601), PRODUCT_DETAIL_MERGE((short) 0x0602), PRODUCT_DETAIL_DATAPATCH((short) 0x0603), PRODUCT_DETAIL_WIRELESS_LINK(
		(short) 0x0604),
	// Data conversion
	PRODUCT_DETAIL_PROTOCOL_CONVERTOR((short) 0x0701), PRODUCT_DETAIL_ANALOG_DEMULTIPLEX((short) 0x0702), PRODUCT_DETAIL_ANALOG_MULTIPLEX((short) 0x0703), PRODUCT_DETAIL_SWITCH_PANEL((short) 0x0704),
	// A/V
	PRODUCT_DETAIL_ROUTER((short) 0x0800), PRODUCT_DETAIL_FADER((short) 0x0801), PRODUCT_DETAIL_MIXER((short) 0x0802),
	/**
	 * Changeover and test details share the 0x09 high byte.
	 */
	PRODUCT_DETAIL_CHANGEOVER_MANUAL((short) 0x0900), PRODUCT_DETAIL_CHANGEOVER_AUTO((short) 0x901), PRODUCT_DETAIL_TEST((short) 0x0902),
	// Power Source
	PRODUCT_DETAIL_GFI_RCD((short) 0x0A00), PRODUCT_DETAIL_BATTERY((short) 0x0A01), PRODUCT_DETAIL_CONTROLLABLE_BREAKER((short) 0x0A02),
	// Other
	PRODUCT_DETAIL_OTHER((short) 0x7FFF);

	private Short value;

	private ProductDetail(final Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	/**
	 * Exact match only; unlisted codes such as 0x000A, or null, give null.
	 */
	public static ProductDetail getProductDetail(final Short value) {
	    for (ProductDetail productDetail : ProductDetail.values()) {
		if (productDetail.getValue().equals(value)) {
		    return productDetail;
		}
	    }

	    return null;

	}

    }

    /**
     * Offers only getValue and no lookup, so a received start code must be compared against SC_RDM
     * (0xCC) or SC_DISC (0xCA) directly. Both stay positive when cast to short.
     */
    public enum StartCode {
	SC_RDM((short) 0xCC), SC_DISC((short) 0xCA);

	private Short value;

	private StartCode(Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}
    }

    /**
     * Single constant, again without a lookup method.
     */
    public enum SubStartCode {
	SC_SUB_MESSAGE((short) 0x01);

	private Short value;

	private SubStartCode(Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}
    }

    /**
     * Values are Doubles. BROADCAST_ALL_DEVICES_ID is parsed from a hexadecimal floating-point
     * string, a form Double.valueOf accepts when it carries the p binary exponent.
     */
    public enum DeviceUID {
	BROADCAST_ALL_DEVICES_ID(Double.valueOf("0xFFFFFFFFFFFFp0")), SUB_DEVICE_ALL_CALL(65535.0);

	private Double value;

	private DeviceUID(Double value) {
	    this.value = value;
	}

	public Double getValue() {
	    return value;
	}

	public static DeviceUID getDeviceUID(final Short value) {
	    for (DeviceUID deviceUID : DeviceUID.values()) {
		// The null test runs first, so a null argument gives null instead of failing on unboxing.
		// The mask reads the short as unsigned: (short) 0xFFFF, stored as -1, becomes 65535.0 and
		// matches SUB_DEVICE_ALL_CALL.
		if (value != null && deviceUID.getValue().doubleValue() == (value & 0xFFFF)) {
		    return deviceUID;
		}
	    }

	    return null;

	}
    }

    /**
     * PRESET_PLAYBACK_ALL is (short) 0xFFFF, stored as -1. PRESET_PLAYBACK_SCENE stores a lower
     * value of 0x01 and an upper value of (short) 0xFFFE, stored as -2.
     */
    public enum PresetPlayback {
	PRESET_PLAYBACK_OFF((short) 0), PRESET_PLAYBACK_ALL((short) 0xFFFF), PRESET_PLAYBACK_SCENE((short) 0x01, (short) 0xFFFE);

	private Short value;
	/**
	 * Null for the two single-value constants; only PRESET_PLAYBACK_SCENE sets it, through the
	 * two-argument constructor.
	 */
	private Short upper = null;

	private PresetPlayback(Short value) {
	    this.value = value;
	}

	private PresetPlayback(Short lower, Short upper) {
	    this.value = lower;
	    this.upper = upper;
	}

	public Short getValue() {
	    return value;
	}

	public Short getUpper() {
	    return upper;
	}

	/**
	 * Matches on the stored value alone and never consults upper. So 0x0001 gives
	 * PRESET_PLAYBACK_SCENE, 0x0000 gives PRESET_PLAYBACK_OFF, and 0x0002 gives null.
	 */
	public static PresetPlayback getPresetPlayback(final Short value) {
	    for (PresetPlayback presetPlayback : PresetPlayback.values()) {
		if (presetPlayback.getValue().equals(value)) {
		    return presetPlayback;
		}
	    }

	    return null;

	}
    }

    /**
     * Codes run from 0x00 to 0x03, and the lookup returns null for anything else.
     */
    public enum LampOnMode {
	LAMP_ON_MODE_OFF((short) 0x00), LAMP_ON_MODE_DMX((short) 0x01), LAMP_ON_MODE_ON((short) 0x02), LAMP_ON_MODE_AFTER_CAL((short) 0x03);

	private Short value;

	private LampOnMode(Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static LampOnMode getLampOnMode(final Short value) {
	    for (LampOnMode lampOnMode : LampOnMode.values()) {
		if (lampOnMode.getValue().equals(value)) {
		    return lampOnMode;
		}
	    }

	    return null;

	}

	@Override
	public String toString() {
	    // LAMP_ON_MODE_AFTER_CAL prints as AFTER CAL. name() is unchanged, so Enum.valueOf must be
	    // given the constant name, not this display text.
	    return super.toString().replace("LAMP_ON_MODE_", "").replace("_", " ");
	}

    }

    public enum LampState {
	/**
	 * LAMP_ERROR sits apart at 0x7F, so codes 0x05 to 0x7E give null from getLampState.
	 */
	LAMP_OFF((short) 0x00), LAMP_ON((short) 0x01), LAMP_STRIKE((short) 0x02), LAMP_STANDBY((short) 0x03), LAMP_NOT_PRESENT((short) 0x04), LAMP_ERROR((short) 0x7F);

	private Short value;

	private LampState(Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static LampState getLampState(final Short value) {
	    for (LampState lampState : LampState.values()) {
		if (lampState.getValue().equals(value)) {
		    return lampState;
		}
	    }

	    return null;

	}

	@Override
	public String toString() {
	    // LAMP_NOT_PRESENT prints as NOT PRESENT and LAMP_ON as ON. LAMP_ appears only as the
	    // prefix in these names, so each replace removes just that prefix. As with LampOnMode,
	    // only name() works with valueOf.
	    return super.toString().replace("LAMP_", "").replace("_", " ");
	}

    }

    /**
     * Only 0x00 (off) and 0xFF (all) have constants, so any individual test number from 0x01 to
     * 0xFE gives null from getSelfTest.
     */
    public enum SelfTest {
	SELF_TEST_OFF((short) 0x00), SELF_TEST_ALL((short) 0xFF);

	private Short value;

	private SelfTest(Short value) {
	    this.value = value;
	}

	public Short getValue() {
	    return value;
	}

	public static SelfTest getSelfTest(final Short value) {
	    for (SelfTest selfTest : SelfTest.values()) {
		if (selfTest.getValue().equals(value)) {
		    return selfTest;
		}
	    }

	    return null;

	}

    }

}

/*
 * Shared numeric vocabulary for radio get and set messages: the command characters and the
 * parameter or query codes that say what a message reads or writes. It holds only constants.
 */
package com.jalrovex.supernova.businessentities;

public abstract class RadioMessage {
    /**
     * Command characters for get and set messages.
     */
    public final static char GET_MESSAGE = 'G';
    public final static char SET_MESSAGE = 'S';

    public final static short BLOCK_FREQUENCY = 0x00;

    /**
     * Several values repeat under different names: 0x04 is both GET_DEVICE_UID and
     * GET_SOFTWARE_VERSION, and 0x05 is both PARAM_IDENTIFY and GET_BOOTLOADER_VERSION, so a code
     * alone does not say which constant was meant.
     */
    public static final short GET_SIGNAL_STRENGTH = 0x00;
    public static final short SET_IDENTIFY = 0x01;
    public static final short GET_IDENTIFY = 0x02;
    public static final short GET_PRODUCT_ID = 0x03;
    public static final short GET_DEVICE_UID = 0x04;
    public static final short PARAM_BOOTLOADER_VERSION = 0x06;
    public static final short PARAM_SOFTWARE_VERSION = 0x07;
    public static final short PARAM_DEVICE_HOURS = 0x09;
    public static final short PARAM_POWER_CYCLES = 0x08;
    public static final short PARAM_IDENTIFY = 0x05;
    public static final short GET_SOFTWARE_VERSION = 0x04;
    public static final short GET_BOOTLOADER_VERSION = 0x05;
    public static final short GET_MODEL_LABEL = 0x06;
    public static final short GET_MANUFACTURER_LABEL = 0x07;
    public static final short GET_DEVICE_HOURS = 0x08;
    public static final short GET_POWER_CYCLES = 0x09;
    /**
     * 0xFE and 0xFF are 254 and 255 as shorts; narrowed to a byte they become -2 and -1, so a
     * received byte must be masked with 0xff before it is compared with these.
     */
    public static final short GET_SUPPORTED_QIDS = 0xFE;
    public static final short UNKNOWN_QID = 0xFF;
    public static final short GET_DISPLAY_OFF = 0x0A;
    public static final short SET_DISPLAY_OFF = 0x0B;

    public static final short PARAM_LOGIN_LOGOUT = 0x0B;
    public static final short SET_LOGOUT_START = 0x0C;
    public static final short SET_LOGOUT_NODES = 0x0D;
    public static final short SET_LOGIN_NODES = 0x0E;

    public static final short GET_RDM_BLOCK = 0x22;
    public static final short SET_RDM_BLOCK = 0x23;

    public static final short PARAM_OUTPUT_POWER = 0x0A;
    public static final short PARAM_DMX_N_CHANNELS = 0x02;
    public static final short PARAM_DMX_REFRESH_PERIOD = 0x03;
    public static final short SUPPORTED_OUTPUT_POWER_MODES = 0x1A;
    public static final short SUPPORTED_FREQUENCY_MODES = 0x0E;
    public static final short PARAM_FREQUENCY_MODE = 0x0F;

    public static final short PARAM_LIGHT_DATA = 0x20;
    public static final short PARAM_DMX_DATA = 0x21;
    public static final short GET_FLEX_MODE = 0x0F;
    public static final short SET_FLEX_MODE = 0x10;
    public static final short GET_SUPPORTED_FLEX_MODES = 0x11;

    /**
     * RADIO_TIMEOUT, RDM_TIMEOUT and RDM_BROADCAST_TIMEOUT take 0, 1 and 2, values that other
     * constants here also use.
     */
    public static final short PARAM_TIMEOUTS = 0x01;
    public static final short RADIO_TIMEOUT = 0x00;
    public static final short RDM_TIMEOUT = 0x01;
    public static final short RDM_BROADCAST_TIMEOUT = 0x02;

    public static final short CURRENT_FLEX_MODE = 0x0D;
    public static final short SUPPORTED_FLEX_MODES = 0x0C;

    /**
     * The box and port codes lie from 0x80 to 0x93, which is 128 to 147 as shorts, and the (short)
     * casts change no value; as a signed byte 0x83 becomes -125, so the same masking applies.
     */
    public static final short GET_BOX_SETTINGS_IP = (short)0x83;
    public static final short GET_BOX_SETTINGS_MASK = (short)0x84;
    public static final short GET_BOX_NUMBER_OF_SUPPORTED_PROTOCOLS = (short)0x85;
    public static final short GET_BOX_SUPPORTED_PROTOCOLS = (short)0x86;
    public static final short GET_BOX_NAME = (short)0x89;
    public static final short GET_PORT_SETTINGS_ONE = (short)0x80;
    public static final short GET_PORT_SETTINGS_TWO = (short)0x81;
    public static final short GET_PORT_SETTINGS_THREE = (short)0x8A;
    public static final short GET_PORT_SETTINGS_SOURCE = (short)0x82;

    /**
     * Writes use 0x90 to 0x93, apart from the 0x80 to 0x8A read codes above.
     */
    public static final short SET_BOX_IP_SETTINGS = (short)0x91;
    public static final short SET_BOX_NAME = (short)0x90;

    public static final short SET_PORT_SETTINGS = (short)0x92;
    public static final short SET_PORT_SETTINGS_PART_TWO = (short)0x93;

    public static final short GET_RDM_BINDING_UID = 0x24;

    /**
     * 0xA3 and 0xA4 are 163 and 164, also above 127, the largest signed-byte value.
     */
    public static final short CCI_FIRMWARE_STATUS = 0xA3;
    public static final short CCI_FIRMWARE_BLOCK = 0xA4;
}

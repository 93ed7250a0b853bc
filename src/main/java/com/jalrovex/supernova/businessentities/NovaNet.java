/*
 * Groups short codes into responses, commands, information codes and license information codes.
 * Values repeat across groups: 0 is NOVANET_DATA_TO_PORT, GET_SUPPORTED_PROTOCOLS_LIST and
 * GET_N_SUPPORTED_LICENSES. A code is therefore only distinct within its own group.
 */
package com.jalrovex.supernova.businessentities;

public interface NovaNet {

    // Responses
    public static final short NOVANET_DATA_TO_PORT = 0;
    public static final short NOVANET_DATA_FROM_PORT = 1;

    public static final short NOVANET_TIMED_OUT = 2;
    public static final short NOVANET_INFO = 3;
    public static final short NOVANET_RESET = 4;

    // Commands
    public static final short NOVANET_PORTSETTINGS = 6;
    public static final short NOVANET_LICENSE_SETTINGS = 7;

    // Information codes
    public static final short GET_SUPPORTED_PROTOCOLS_LIST = 0;
    public static final short GET_PROTOCOL_LABEL = 1;
    public static final short GET_PORT_PROTOCOL_AND_MODE = 2;
    public static final short SET_PORT_PROTOCOL_AND_MODE = 3;
    public static final short GET_PROXY_SETTINGS = 4;
    public static final short SET_PROXY_SETTINGS = 5;
    public static final short GET_IS_WIRED_RDM_SUPPORTED = 6;
    public static final short GET_FLEX_MODE = 7;
    public static final short SET_FLEX_MODE = 8;
    public static final short GET_SUPPORTED_FLEX_MODES = 9;

    // License information codes
    public static final short GET_N_SUPPORTED_LICENSES = 0;
    public static final short GET_LICENSE_DESCRIPTION = 1;
    public static final short GET_UNIT_ID = 2;
    public static final short INSTALL_LICENSE = 3;

    /**
     * (short) 0xff is 255, not -1, because 0xff is the int 255 and fits in a short; it would
     * become -1 only as a byte.
     */
    public static final short APPLY_SETTINGS = (short) 0xff;

    /**
     * At 123, this is distinct from every code above, which stay at 9 or below apart from
     * APPLY_SETTINGS.
     */
    public static final short ERROR_CODE_PROXY_MODE = 0x7b;
}

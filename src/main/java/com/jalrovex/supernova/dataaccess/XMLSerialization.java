/*
 * Element and attribute names for the show XML format, kept together as string constants. The
 * class is abstract and has no instance state, so it is used only through its static fields.
 */
package com.jalrovex.supernova.dataaccess;

public abstract class XMLSerialization {

    ///Transmitter tags
    public static final String TRANSMITTER_TYPE = "type";
    /**
     * Port, network, position and device-information names below are also transmitter tags; the
     * two ports use the separate names port_a and port_b.
     */
    public static final String PORT_A = "port_a";
    public static final String PORT_B = "port_b";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String IP_ADDRESS = "ip_address";
    public static final String SUBNET = "subnet";
    public static final String DHCP = "dhcp";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String DEVICE_LABEL = "device_label";
    public static final String SOFTWARE_VERSION = "software_version";
    public static final String BOOT_SOFTWARE_VERSION = "boot_software_version";
    public static final String DEVICE_HOURS = "device_hours";
    public static final String DEVICE_MODEL_LABEL = "device_model_label";
    public static final String MANUFACTURER_LABEL = "manufacturer_label";
    public static final String POWER_CYCLES = "power_cycles";
    /**
     * Takes the same value as the POLLING_ENABLED ISendable-independent polling flag stored per
     * transmitter under this name.
     */
    public static final String POLLING_ENABLED = "polling_enabled";

    
    ///Common tags
    public static final String UID = "uid";
    public static final String PORT = "port";
    /**
     * Same string as TRANSMITTER_TYPE, so both constants match the same "type" name in the
     * document.
     */
    public static final String TYPE = "type";
    
    //other
    public static final String INFO = "info";
    public static final String PARAMETERS = "parameters";
    public static final String MONITOR = "monitor";
    
    public static final String RADIO = "radio";
    /**
     * Kept apart from WDEVICE, so wireless and wired devices can be told apart by the element name
     * alone.
     */
    public static final String DEVICE = "device";
    
    //Wired device node tag
    public static final String WDEVICE = "wdevice";
    
    ///Actual root node tag
    public static final String SHOW = "show";
    
    ///Transmitter node tag
    public static final String TRANSMITTER = "tx";
    
    ///Receiver node tag and universe attribute
    public static final String RECEIVER = "rx";
    /**
     * Holds the universe number, paired with the rx receiver tag above.
     */
    public static final String UNIVERSE = "universe";
}

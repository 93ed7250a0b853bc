package com.jalrovex.supernova.businessentities;

import java.util.ArrayList;

/**
 * The Management Protocol.
 *
 */
public abstract class ManagementProtocol {

    /**
     * The DHCP status codes are 2 for on and 0 for off, not 1 and 0.
     */
    static final short DHCP_ON = (short) 2;
    static final short DHCP_OFF = (short) 0;

    static final short[] I_AM_ALIVE_COMMAND = {1, 0};

    static final short[] WRITE_PRODUCT_INFORMATION_COMMAND = {103, 0};
    static final short[] READ_PRODUCT_INFORMATION_COMMAND = {104, 0};
    static final short[] READ_PRODUCT_INFORMATION_COMMAND_ACK = {105, 0};
    static final short[] WRITE_IP_SETTINGS_COMMAND = {6, 0};

    static final short[] SET_DEVICE_LABEL = {4, 0};

    static final short[] PASSWORD = {239, 190, 173, 222};
    static final short[] SET_BOX_DEFINITION_COMMAND = {2, 0};

    /**
     * The message Type.
     *
     */
    public enum MessageType {
        I_AM_ALIVE,
        WRITE_PRODUCT_INFORMATION,
        READ_PRODUCT_INFORMATION,
        READ_PRODUCT_INFORMATION_ACK,
        WRITE_IP_SETTINGS
    }

    /**
     * The Management parameter.
     *
     */
    public enum ManagementParameter {
        MAC_ADDRESS,
        IP_ADDRESS,
        SUBNET,
        DEVICE_LABEL,
        DHCP_STATUS,
        MANUFACTURER_CODE,
        PRODUCT_ID,
        PORT_A_MODE,
        PORT_B_MODE,
        PORT_A_PROTOCOL,
        PORT_B_PROTOCOL,
        PORT_A_SUBNET,
        PORT_B_SUBNET,
        PORT_A_UNIVERSE,
        PORT_B_UNIVERSE,
        PORT_A_SOURCE,
        PORT_B_SOURCE,
        PORT_A_PRIORITY,
        PORT_B_PRIORITY,
        PORT_A_UNIVISCHAN,
        PORT_B_UNIVISCHAN,
        MULTICAST_SUPPORTED
    }

    /**
     * The Mode.
     *
     */
    public enum Mode {
        Disabled((short) 0, "Disabled"),
        DMX_OUT((short) 1, "DMX Out"),
        DMX_IN((short) 2, "DMX In");

        /**
         * The wire code sent for the mode, kept apart from the display name and the ordinal.
         */
        private short value;
        private String name;

        private Mode(short value, String name) {
            this.value = value;
            this.name = name;
        }

        public short getValue() {
            return this.value;
        }

        public String toString() {
            return this.name;
        }

        /**
         * An unknown or null name falls back to Disabled rather than failing. A null name matches
         * nothing, because equals(null) is false.
         */
        public static Mode getByName(String name) {
            for (Mode p : Mode.values()) {
                if (p.toString().equals(name)) {
                    return p;
                }
            }
            return Disabled;
        }

        /**
         * An unknown code also falls back to Disabled, so an unknown code looks the same as a real
         * 0.
         */
        public static Mode getByValue(short value) {
            for (Mode m : Mode.values()) {
                if (m.getValue() == value) {
                    return m;
                }
            }
            return Disabled;
        }

        /**
         * The names come out in declaration order, so index k matches Mode.values()[k].
         */
        public static String[] getModeNames() {
            String[] names = new String[Mode.values().length];
            int i = 0;
            for (Mode p : Mode.values()) {
                names[i++] = p.toString();
            }
            return names;
        }
    }

    /**
     * The Protocol.
     *
     */
    public enum Protocol {
        None((short) 0, "None", false,
                0,  // universe min
                Long.MAX_VALUE,  // universe max
                0,  // universe display offset
                0,  // subnet min
                Integer.MAX_VALUE,  // subnet max
                0,  // subnet display offset
                0,  // priority min
                Integer.MAX_VALUE,  // priority max
                0  // priority display offset
                ),
        /**
         * Constants built with the three-argument constructor keep the field defaults: universe
         * 0..Long.MAX_VALUE, subnet and priority 0..Integer.MAX_VALUE, and all offsets 0.
         */
        SandNetDMX((short) 2, "SandNet DMX", false),
        ArtNet((short) 4, "Art-Net", true,
                0,  // universe min
                15, // universe max
                0,  // universe display offset
                0,  // subnet min
                15, // subnet max
                0,  // subnet display offset
                0,  // priority min
                0,  // priority max
                0   // priority display offset
                ),
        Horizon((short) 5, "Horizon", false),
        Compulite((short) 6, "Compulite", false),
        AvabIPX((short) 7, "AVAB IPX", false),
        Pathport((short) 8, "Pathport", false,
                0,  // universe min
                127,  // universe max
                1,  // universe display offset
                0,  // subnet min
                0,  // subnet max
                0,  // subnet display offset
                0,  // priority min
                0,  // priority max
                0   // priority display offset
                ),
        ShowNet((short) 9, "ShowNet", false,
                0,  // universe min
                511,  // universe max
                1,  // universe display offset
                0,  // subnet min
                63,  // subnet max
                1,  // subnet display offset
                0,  // priority min
                0,  // priority max
                0   // priority display offset
                ),
        Hydra((short) 10, "Hydra", false),
        OtherPort((short) 12, "OtherPort", false),
        SandNetIPX((short) 13, "SandNet IPX", false),
        StreamingACNDraft((short) 14, "Streaming ACN (Draft)", true,
                0,  // universe min
                63998,  // universe max
                1,  // universe display offset
                0,  // subnet min
                0,  // subnet max
                0,  // subnet display offset
                0,  // priority min
                200,  // priority max
                0   // priority display offset
                ),
        ColorNet((short) 15, "ColorNet", false),
        StreamingACNStandard((short) 16, "Streaming ACN", false,
                0,  // universe min
                63998,  // universe max
                1,  // universe display offset
                0,  // subnet min
                0,  // subnet max
                0,  // subnet display offset
                0,  // priority min
                200,  // priority max
                0   // priority display offset
                ),
        EtcNet2((short) 17, "ETCNet2", false,
                0,  // universe min
                32766,  // universe max
                1,  // universe display offset
                0,  // subnet min
                0,  // subnet max
                0,  // subnet display offset
                1,  // priority min
                20,  // priority max
                0   // priority display offset
                ),
        EtcNet3((short) 18, "ETCNet3", false,
                0,  // universe min
                63998,  // universe max
                1,  // universe display offset
                0,  // subnet min
                0,  // subnet max
                0,  // subnet display offset
                0,  // priority min
                200,  // priority max
                0   // priority display offset
                ),
        ArtNet3((short) 19, "Art-Net", false,
                0,  // universe min
                15, // universe max
                0,  // universe display offset
                0,  // subnet min
                15, // subnet max
                0,  // subnet display offset
                0,  // priority min
                127,  // priority max
                0   // priority display offset
                ),
        /**
         * The universe limits are longs because KiNet allows up to 0xFFFFFFFF (4294967295), which
         * does not fit in a signed int.
         */
        KiNet1((short) 30, "KiNet V1", false,
                0,  // universe min
                0xFFFFFFFFL,  // universe max
                0,  // universe display offset
                0,  // subnet min
                0,  // subnet max
                0,  // subnet display offset
                0,  // priority min
                0,  // priority max
                0   // priority display offset
                ),
        KiNet2((short) 31, "KiNet V2", false,
                0,  // universe min
                0xFFFFFFFFL,  // universe max
                0,  // universe display offset
                0,  // subnet min
                16, // subnet max
                0,  // subnet display offset
                0,  // priority min
                0,  // priority max
                0   // priority display offset
                );

        /**
         * The wire codes have gaps (1, 3, 11 and 20..29 are unused), so the lookups scan by value
         * instead of using ordinal().
         */
        private short value;
        private String name;
        /**
         * This flag is read only by getStandardProtocols.
         */
        private boolean enabled;
        // the universe configuration parameters
        public long universeMin = 0;
        public long universeMax = Long.MAX_VALUE;
        /**
         * The display offset is stored per protocol beside the raw range, for example Pathport
         * 0..127 with offset 1.
         */
        public int universeDisplayOffset = 0;
        // the subnet configuration parameters
        public int subnetMin = 0;
        public int subnetMax = Integer.MAX_VALUE;
        public int subnetDisplayOffset = 0;
        // the priority configuration parameters
        public int priorityMin = 0;
        public int priorityMax = Integer.MAX_VALUE;
        public int priorityDisplayOffset = 0;

        private Protocol(final short value, final String name, final boolean enabled) {
            this.value = value;
            this.name = name;
            this.enabled = enabled;
        }

        private Protocol(final short value, final String name, final boolean enabled,
                final long universeMin, final long universeMax, final int universeDisplayOffset,
                final int subnetMin, final int subnetMax, final int subnetDisplayOffset,
                final int priorityMin, final int priorityMax, final int priorityDisplayOffset) {
            this.value = value;
            this.name = name;
            this.enabled = enabled;
            this.universeMin = universeMin;
            this.universeMax = universeMax;
            this.universeDisplayOffset = universeDisplayOffset;
            this.subnetMin = subnetMin;
            this.subnetMax = subnetMax;
            this.subnetDisplayOffset = subnetDisplayOffset;
            this.priorityMin = priorityMin;
            this.priorityMax = priorityMax;
            this.priorityDisplayOffset = priorityDisplayOffset;
        }

        public short getValue() {
            return this.value;
        }

        public String toString() {
            return this.name;
        }

        /**
         * This returns the first constant whose display name matches. ArtNet and ArtNet3 are both
         * named "Art-Net", so this always yields ArtNet (code 4). An unknown or null name yields
         * None.
         */
        public static Protocol getByName(final String name) {
            for (Protocol p : Protocol.values()) {
                if (p.toString().equals(name)) {
                    return p;
                }
            }
            return None;
        }

        /**
         * Unlike getByName, an unknown code returns null here, so callers must check for null.
         */
        public static Protocol getByValue(short value) {
            for (Protocol p : Protocol.values()) {
                if (p.getValue() == value) {
                    return p;
                }
            }
            return null;
        }

        /**
         * Only constants flagged enabled are returned, in declaration order: ArtNet and
         * StreamingACNDraft.
         */
        public static Protocol[] getStandardProtocols() {
            ArrayList<Protocol> protocols = new ArrayList<>();
            for (Protocol p : Protocol.values()) {
                if (p.enabled) {
                    protocols.add(p);
                }
            }
            Protocol[] protocolsArray = new Protocol[protocols.size()];
            return protocols.toArray(protocolsArray);
        }

        /**
         * Every constant is listed, including disabled ones, so "Art-Net" appears twice.
         */
        public static String[] getProtocolNames() {
            String[] names = new String[Protocol.values().length];
            int i = 0;
            for (Protocol p : Protocol.values()) {
                names[i++] = p.toString();
            }
            return names;
        }
    }
}

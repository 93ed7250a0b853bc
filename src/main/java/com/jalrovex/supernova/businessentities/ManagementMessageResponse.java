/*
 * Parses raw management-protocol replies into a typed response. parseMessage compares the first
 * two bytes with the READ_PRODUCT_INFORMATION ack code and the I_AM_ALIVE code, checks that the
 * stream is long enough for that type, then copies fields at fixed offsets into a map keyed by
 * ManagementParameter. Callers read the result back through getMessageType and getParameter. A
 * null return means the command code was not recognised, the stream was too short, or an address
 * could not be built.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang.ArrayUtils;

/**
 *
 * Representative object of a management message response
 *
 */
public class ManagementMessageResponse extends ManagementProtocol {

    /**
     * Set only through the private setter, so only parseMessage assigns it.
     */
    private MessageType type; //< The type of management messages
    /**
     * Values differ by key (byte arrays, InetAddress, String, Boolean, Protocol, Mode, Short,
     * Long), so callers must cast according to the key they ask for.
     */
    private HashMap<ManagementParameter, Object> parameters; //< Defined parameters in the management message 

    /**
     * Tries to parse a binary array of data into a management message response
     *
     * @param stream the binary array of data representing the management message
     * @return a new ManagementMessageResponse, null if parsing fails
     */
    public static ManagementMessageResponse parseMessage(byte[] stream) {
        // Two bytes are needed to read the command code, so null or shorter input returns null
        // instead of throwing.
        if (stream == null || stream.length < 2) {
            return null;
        }

        byte h = stream[0];
        byte l = stream[1];

        //Tries to read the Management Command one byte at a time by comparing low and high bytes to definitions
        ManagementMessageResponse response = new ManagementMessageResponse();

        if (h == READ_PRODUCT_INFORMATION_COMMAND_ACK[0]
                && l == READ_PRODUCT_INFORMATION_COMMAND_ACK[1]) {

            // 12 bytes cover the command (2), MAC (6), manufacturer code (2) and product id (2),
            // so indexes 0 to 11 are in range.
            if (stream.length < 12) {
                return null;
            }

            response.setMessageType(MessageType.READ_PRODUCT_INFORMATION_ACK);

            //Get data
            byte[] macAddressArray = Arrays.copyOfRange(stream, 2, 8);
            byte[] manufacturerCodeArray = Arrays.copyOfRange(stream, 8, 10);
            byte[] productIdArray = Arrays.copyOfRange(stream, 10, 12);

            //Package into message
            response.addParameter(ManagementParameter.MAC_ADDRESS, macAddressArray);
            response.addParameter(ManagementParameter.MANUFACTURER_CODE, manufacturerCodeArray);
            response.addParameter(ManagementParameter.PRODUCT_ID, productIdArray);

            return response;

        } else if (h == I_AM_ALIVE_COMMAND[0] && l == I_AM_ALIVE_COMMAND[1]) {
            // The highest index read is stream[170] (the DHCP byte), so 171 bytes are the minimum
            // that avoids an out-of-range read.
            if (stream.length < 171) {
                return null;
            }
            // An UnknownHostException from building any InetAddress is logged at Debug level and
            // turns the whole parse into null.
            try {
                response.setMessageType(MessageType.I_AM_ALIVE);
                //Get the data from array

                byte[] macAddressArray = Arrays.copyOfRange(stream, 2, 8); //6
                byte[] versionArray = Arrays.copyOfRange(stream, 8, 12); //4
                ArrayUtils.reverse(versionArray);
                int version = Utils.byteArrayToInt(versionArray);
                // Keeps only bits 16 to 31 of the converted int. For example, 0x02030000 becomes
                // 0x0203, which is 515.
                version = (int) ((version >> 16) & 0xFFFF);

                // Bytes 166 to 169 hold the subnet in reversed order, so they are flipped before
                // being turned into an address.
                byte[] subNetArray = Arrays.copyOfRange(stream, 166, 170); //4
                ArrayUtils.reverse(subNetArray);

                byte[] deviceLabelArray = Arrays.copyOfRange(stream, 131, 161); //30
                int i;
                // Scans for the first zero byte to trim the padding. If there is none, i ends at
                // 30 and the whole region is kept as the label.
                for (i = 0; i < deviceLabelArray.length; ++i) {
                    if (deviceLabelArray[i] == 0x0000) {
                        break;
                    }
                }
                deviceLabelArray = Arrays.copyOfRange(deviceLabelArray, 0, i);
                byte dhcp = stream[170];

                //Package to message
                int index = 0;
                String deviceLabel = Utils.byteArrayToString(deviceLabelArray);

                // index 0 selects the port A block. Its fields sit at offsets 12, 13, 16 to 24 and
                // 28 to 30 of the stream.
                Protocol aProt = Protocol.getByValue((short) stream[index + 12]);
                Mode aMode = Mode.getByValue((short) stream[index + 13]);
                short aSubNet = (short) stream[index + 16];
                short aUniverseIsChannel = (short) stream[index + 19];
                byte[] aSourceIp = ArrayUtils.subarray(stream, index + 20, index + 24); //4
                // The IP arrives in reversed byte order, so it is flipped before InetAddress reads
                // it.
                ArrayUtils.reverse(aSourceIp);
                InetAddress portASource = InetAddress.getByAddress(aSourceIp);

                short aPriority = (short) stream[index + 28];
                // The universe is split on the wire: the low bytes are at 17 (bits 0-7) and 18
                // (bits 8-15), and the high bytes are at 29 and 30. Each byte is masked to undo
                // sign extension. For example, 17=0x05, 18=0x01, 29=0, 30=0 gives 0x0105 = 261.
                long aUniverse = ((long) stream[index + 30] << 24) & 0xFF000000L | ((long) stream[index + 29] << 16) & 0x00FF0000 | ((long) stream[index + 18] << 8) & 0x0000FF00 | ((long) stream[index + 17] << 0) & 0x000000FF;

                // The port B block uses the same layout shifted by 59 bytes, so its protocol is at
                // 71 and its highest byte is at 89.
                index = 59;
                Protocol bProt = Protocol.getByValue((short) stream[index + 12]);
                Mode bMode = Mode.getByValue((short) stream[index + 13]);
                short bSubNet = (short) stream[index + 16];
                short bUniverseIsChannel = (short) stream[index + 19];
                byte[] bSourceIp = ArrayUtils.subarray(stream, index + 20, index + 24); //4
                ArrayUtils.reverse(bSourceIp);
                InetAddress portBSource = InetAddress.getByAddress(bSourceIp);

                short bPriority = (short) stream[index + 28];
                long bUniverse = ((long) stream[index + 30] << 24) & 0xFF000000L | ((long) stream[index + 29] << 16) & 0x00FF0000 | ((long) stream[index + 18] << 8) & 0x0000FF00 | ((long) stream[index + 17] << 0) & 0x000000FF;

                response.addParameter(ManagementParameter.MAC_ADDRESS, macAddressArray);
                response.addParameter(ManagementParameter.SUBNET, InetAddress.getByAddress(subNetArray));
                response.addParameter(ManagementParameter.DEVICE_LABEL, deviceLabel);
                // dhcp is a signed byte, so only values 1 to 127 give true.
                response.addParameter(ManagementParameter.DHCP_STATUS, (dhcp > 0) ? new Boolean(true) : new Boolean(false));
                response.addParameter(ManagementParameter.PORT_A_MODE, aMode);
                response.addParameter(ManagementParameter.PORT_B_MODE, bMode);
                response.addParameter(ManagementParameter.PORT_A_PROTOCOL, aProt);
                response.addParameter(ManagementParameter.PORT_B_PROTOCOL, bProt);
                response.addParameter(ManagementParameter.PORT_A_SUBNET, aSubNet);
                response.addParameter(ManagementParameter.PORT_B_SUBNET, bSubNet);
                response.addParameter(ManagementParameter.PORT_A_UNIVERSE, aUniverse);
                response.addParameter(ManagementParameter.PORT_B_UNIVERSE, bUniverse);
                response.addParameter(ManagementParameter.PORT_A_SOURCE, portASource);
                response.addParameter(ManagementParameter.PORT_B_SOURCE, portBSource);
                response.addParameter(ManagementParameter.PORT_A_PRIORITY, aPriority);
                response.addParameter(ManagementParameter.PORT_B_PRIORITY, bPriority);
                response.addParameter(ManagementParameter.PORT_A_UNIVISCHAN, aUniverseIsChannel);
                response.addParameter(ManagementParameter.PORT_B_UNIVISCHAN, bUniverseIsChannel);

                // Multicast support is inferred from the version field: 515 (0x0203) and above
                // report true.
                response.addParameter(ManagementParameter.MULTICAST_SUPPORTED, version >= 515);

                return response;
            } catch (UnknownHostException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                return null;
            }

        } else {
            // Any other command code is not handled and gives null.
            return null;
        }
    }

    /**
     * Private constructor, initializes the parameter hashmap
     */
    private ManagementMessageResponse() {
        // The map is created here so that addParameter can be called right after construction.
        parameters = new HashMap<ManagementParameter, Object>();
    }

    /**
     * Gets the type of this management message
     * @return the type of message
     */
    public MessageType getMessageType() {
        return this.type;
    }

    /**
     * Sets the type of this management message
     * @param type the management message type
     */
    private void setMessageType(MessageType type) {
        this.type = type;
    }

    /**
     * Adds a parameter to the management message response
     * @param parameter the parameter type
     * @param data the specific parameter data
     */
    public void addParameter(ManagementParameter parameter, Object data) {
        // Adding a key that is already present replaces its earlier value.
        parameters.put(parameter, data);
    }

    /**
     * Gets a parameter from the parameter hashmap
     * @param parameter the requested parameter
     * @return the specific parameter data
     */
    public Object getParameter(ManagementParameter parameter) {
        // Parameters that were never added return null.
        if (parameters.containsKey(parameter)) {
            return parameters.get(parameter);
        } else {
            return null;
        }
    }
}

/*
 * Models one wireless receiver node that is reached through its transmitter. Nearly every query or
 * setting builds a NodeMessage addressed by the receiver's uid, the transmitter that
 * DeviceController pairs with it, and its universe, then sends it synchronously through
 * RdmMessageController; a null response counts as no answer. Labels, versions, product id,
 * supported protocols, flex modes and IP settings are fetched lazily on first use and cached in
 * fields, so later calls mostly return the stored value without traffic. Settings for the single
 * port sit in parallel arrays: getProtocolSettings fills them from the device, and the two-part
 * saveProtocolSettings writes them back, each part acknowledged. Polling reads signal strength to
 * drive online, offline and warning state. A SwingWorker uploads firmware in blocks of 12-byte
 * sub-blocks and polls the device status between blocks.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;
import com.jalrovex.supernova.userinterface.components.RadioDeviceHudPanel;

import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingWorker;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;

public class JalroVexReceiver extends RadioDevice {

    /**
     * Identifies the receiver in every outgoing message and drives equals, hashCode and the UID
     * string; the constructor stores the caller's array itself, not a copy.
     */
    private short[] uid;
    /**
     * Universe the receiver sits on under its transmitter; it is passed with every message and
     * read by hasDmx and getUniverseLetter.
     */
    private int universe;
    /**
     * Stays -1 until a display query or set gets a reply; after that it holds the last status byte
     * the device reported.
     */
    private int displayMode = -1;
    /**
     * Last mode confirmed by the device; null until getCurrentFlexMode or setCurrentFlexMode
     * receives a recognised value.
     */
    private FlexMode currentFlexMode = null;
    /**
     * Empty until getSupportedFlexModes gets a reply; supportsFlex treats an empty array as no
     * flex support.
     */
    private FlexMode[] supportedFlexModes = new FlexMode[0];
    /**
     * Filled by retrieveSupportedProtocols; getSupportedProtocols takes an empty array as the
     * signal to query again.
     */
    private ManagementProtocol.Protocol[] supportedProtocols = new ManagementProtocol.Protocol[0];
    /**
     * supportsEthernet becomes true only when getIpSettings parses an IP reply. The two
     * hasRetrieved flags record that a query was attempted, reply or not, so the lazy checks ask
     * the device only once.
     */
    private boolean supportsEthernet = false;
    private boolean hasRetrievedIpSettings = false;
    private boolean hasRetrievedFlexModes = false;
    /**
     * Per-port settings are kept in parallel arrays sized by DEFAULT_NUMBER_OF_PORTS, which is 1.
     * Index 0 is therefore the only valid port, and any other index passed to the port accessors
     * throws ArrayIndexOutOfBoundsException.
     */
    private RadioDeviceHudPanel.eDmxSource[] portSourceIp = new RadioDeviceHudPanel.eDmxSource[DEFAULT_NUMBER_OF_PORTS];
    private ManagementProtocol.Mode[] portMode = new ManagementProtocol.Mode[DEFAULT_NUMBER_OF_PORTS];
    private ManagementProtocol.Protocol[] portProtocol = new ManagementProtocol.Protocol[DEFAULT_NUMBER_OF_PORTS];
    private short[] portSubnet = new short[DEFAULT_NUMBER_OF_PORTS];
    private long[] portUniverse = new long[DEFAULT_NUMBER_OF_PORTS];
    private short[] portPriority = new short[DEFAULT_NUMBER_OF_PORTS];
    private short[] universeIsChannel = new short[DEFAULT_NUMBER_OF_PORTS];
    /**
     * Set by getDeviceLabel: true when the device returned label text, false when the model label
     * was used in its place.
     */
    private boolean supportsDeviceLabel = false;
    /**
     * Destination address for port 0. getProtocolSettings fills it from the same reply bytes as
     * the source, and setKiNetDestinationIpForPort parses it from text.
     */
    private InetAddress[] kiNetDestinationIp = new InetAddress[DEFAULT_NUMBER_OF_PORTS];

    @Override
    public boolean supportsMerge() {
          return false;
    }

    @Override
    public boolean supportsFlex() {
        // Only the first call queries the device. hasRetrievedFlexModes is set even when no reply
        // came, so a silent device reports no flex support from then on without further traffic.
        if (!hasRetrievedFlexModes) {
            getSupportedFlexModes();
        }
        return (supportedFlexModes.length > 0);
    }

    @Override
    public ManagementProtocol.Protocol[] getSupportedProtocols() {
        // Queries only after getIpSettings has marked the device as Ethernet-capable, and only
        // while the cached list is empty. A device that reports no usable protocols is asked again
        // on each call.
        if (supportsEthernet) {
            if (supportedProtocols.length == 0) {
                retrieveSupportedProtocols();
            }
        }
        return supportedProtocols;
    }

    @Override
    public void saveProtocolSettings() {
        // Uses a budget of 100 retries, so part one can be attempted up to 101 times, with a 100
        // ms pause before each retry.
        saveProtocolSettings(100);
    }

    public boolean hasDmx(){
        // Asks the transmitter that DeviceController pairs with this receiver whether DMX is
        // present on this receiver's universe.
        return DeviceController.getInstance().getTransmitterForReceiver(this).hasDmx(universe);
    }
    

    /**
     * Writes the port 0 settings in two phases; part one must be acknowledged with data byte 0x1
     * before part two is sent. Any other byte causes a 100 ms pause and a recursive retry with one
     * fewer retry, and at 0 the call stops silently. A null response ends the attempt at once
     * without a retry, and an interrupt during the pause is logged and also ends it.
     */
    public void saveProtocolSettings(int retries) {
        NodeMessage message = NodeMessage.setProtocolSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), 0, portMode[0], portProtocol[0], portUniverse[0], portSubnet[0], portPriority[0], portSourceIp[0], universeIsChannel[0], kiNetDestinationIp[0]);
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            byte responseData = response.getData()[0];
            if (responseData == 0x1) {
                // Part two gets its own fresh budget of 100 retries, however many retries part one
                // used.
                saveProtocolSettingsPartTwo(100);
            } else {
                try {
                    Thread.sleep(100);
                    if (retries > 0) {
                        // Each retry adds one level of recursion, so a budget of 100 can mean up
                        // to 100 nested calls.
                        saveProtocolSettings(retries - 1);
                    }
                } catch (InterruptedException ex) {
                    DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                }
            }
        }
    }

    public void saveProtocolSettingsPartTwo(int retries) {
        // Uses the same acknowledge-and-retry scheme as part one, applied to the second message;
        // here an acknowledgement simply ends the call.
        NodeMessage message = NodeMessage.setProtocolSettingsPartTwo(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), 0, portMode[0], portProtocol[0], portUniverse[0], portSubnet[0], portPriority[0], portSourceIp[0], universeIsChannel[0], kiNetDestinationIp[0]);
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            byte responseData = response.getData()[0];
            if (responseData != 0x1) {
                try {
                    Thread.sleep(100);
                    if (retries > 0) {
                        saveProtocolSettingsPartTwo(retries - 1);
                    }
                } catch (InterruptedException ex) {
                    DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                }
            }
        }
    }

    @Override
    public void getProtocolSettings() {
        // Reads the port 0 settings with four queries whose selectors 0x80, 0x81, 0x8a and 0x82
        // pick which settings come back. Each step runs only if the previous required reply
        // arrived. The fields are written together only after the last reply, so a missing reply
        // leaves every cached setting unchanged.
        NodeMessage message = NodeMessage.getProtocolSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), 0, 0x80);
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            byte[] responseData = response.getData();
            // The 0x80 reply carries the protocol in byte 1 and the mode in byte 2; byte 0 of each
            // reply is not read.
            ManagementProtocol.Protocol protocol = ManagementProtocol.Protocol.getByValue((short) responseData[1]);
            ManagementProtocol.Mode mode = ManagementProtocol.Mode.getByValue((short) responseData[2]);

            // The 0x80 reply is kept because its bytes 3 and 4 supply the low half of the universe
            // computed below.
            byte[] tempResponseData = responseData; // just for the universe:

            message = NodeMessage.getProtocolSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), 0, 0x81);
            response = RdmMessageController.getInstance().sendNodeMessage(message);
            if (response != null) {
                responseData = response.getData();
                // Subnet and priority are masked to 0..255, so a byte 0xC8 becomes 200 rather than
                // -56. universeIsChannel keeps the signed byte value.
                short subNet = (short) (0xFF & ((short) responseData[1]));
                short universeIsChannel = (short) responseData[2];
                short priority = (short) (0xFF & responseData[3]);

                message = NodeMessage.getProtocolSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), 0, 0x8a);
                response = RdmMessageController.getInstance().sendNodeMessage(message);

                // The 0x8a query is optional: without a reply, the upper universe bytes fall back
                // to zero and the sequence continues.
                if (response == null) {
                    responseData = new byte[]{0, 0, 0};
                } else {
                    responseData = response.getData();
                }

                // Builds an unsigned 32-bit universe. Bytes 1 and 2 of the 0x8a reply form the
                // high half, and bytes 3 and 4 of the 0x80 reply form the low half. Example: 0x8a
                // bytes 0x00,0x01 and 0x80 bytes 0x02,0x03 give 0x00010203 = 66051. The masks stop
                // sign extension of bytes above 0x7F.
                long protocolUniverse = ((long) responseData[1] << 24) & 0xFF000000L
                        | ((long) responseData[2] << 16) & 0x00FF0000L
                        | ((long) tempResponseData[3] << 8) & 0x0000FF00L
                        | ((long) tempResponseData[4]) & 0x000000FFL;

                message = NodeMessage.getProtocolSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), 0, 0x82);
                response = RdmMessageController.getInstance().sendNodeMessage(message);
                if (response != null) {
                    responseData = response.getData();

                    // Bytes 1 to 4 of the 0x82 reply form one IPv4 address, used both as the
                    // destination address and to look up the DMX source entry.
                    final byte[] sourceIp = ArrayUtils.subarray(responseData, 1, 5);

                    portMode[0] = mode;
                    portProtocol[0] = protocol;
                    portUniverse[0] = protocolUniverse;
                    portSubnet[0] = subNet;
                    this.universeIsChannel[0] = universeIsChannel;
                    portPriority[0] = priority;
                    // If the bytes cannot form an address, the source is reset to NotSet while the
                    // destination keeps its previous value.
                    try {
                        kiNetDestinationIp[0] = InetAddress.getByAddress(sourceIp);
                        portSourceIp[0] = RadioDeviceHudPanel.eDmxSource.getByName(InetAddress.getByAddress(sourceIp));
                    } catch (UnknownHostException ex) {
                        DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                        portSourceIp[0] = RadioDeviceHudPanel.eDmxSource.NotSet;
                    }
                }
            }
        }
    }

    @Override
    public void setIpSettings(InetAddress ipAddress, InetAddress subNet, boolean dhcp) {
        this.ipAddress = ipAddress;
        this.subNet = subNet;
        dhcpEnabled = dhcp;
    }

    @Override
    public void saveIpSettings() {
        saveIpSettings(100);
    }

    /**
     * Sends the stored address, mask and DHCP flag. A reply whose first byte is not 0x1 triggers a
     * 100 ms pause and a recursive retry until the budget is used up. A null reply ends the call
     * without retrying.
     */
    public void saveIpSettings(int retries) {

        NodeMessage message = NodeMessage.setIpSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), ipAddress, subNet, dhcpEnabled);
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);

        if (response != null) {
            byte responseData = response.getData()[0];
            if (responseData != 0x1) {

                try {
                    Thread.sleep(100);
                    if (retries > 0) {
                        saveIpSettings(retries - 1);
                    }
                } catch (InterruptedException ex) {
                    DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                }
            }
        }
    }

    @Override
    public short getSubnetForPort(int port) {
        return portSubnet[port];
    }

    @Override
    public long getUniverseForPort(int port) {
        return portUniverse[port];
    }

    @Override
    public short getPriorityForPort(int port) {
        return portPriority[port];
    }

    @Override
    public RadioDeviceHudPanel.eDmxSource getSourceIpForPort(int port) {
        return portSourceIp[port];
    }

    @Override
    public void setSubnetForPort(int port, short subnet) {
        portSubnet[port] = subnet;
    }

    @Override
    public void setUniverseForPort(int port, long universe) {
        portUniverse[port] = universe;
    }

    @Override
    public void setPriorityForPort(int port, short priority) {
        portPriority[port] = priority;
    }

    @Override
    public void setSourceIpForPort(int port, RadioDeviceHudPanel.eDmxSource sourceIp) {
        portSourceIp[port] = sourceIp;
    }

    @Override
    public ManagementProtocol.Protocol getProtocolForPort(int port) {
        return portProtocol[port];
    }

    @Override
    public ManagementProtocol.Mode getModeForPort(int port) {
        return portMode[port];
    }

    @Override
    public void setProtocolForPort(int port, ManagementProtocol.Protocol protocol) {
        portProtocol[port] = protocol;
    }

    @Override
    public void setModeForPort(int port, ManagementProtocol.Mode mode) {
        portMode[port] = mode;
    }

    @Override
    public void setUniverseIsChannelForPort(int port, short universeIsChannel) {
        this.universeIsChannel[port] = universeIsChannel;
    }

    @Override
    public short getUniverseIsChannelForPort(int port) {
        return universeIsChannel[port];
    }

    @Override
    public boolean supportsUnity() {
        return false;
    }

    /**
     * Changes only the local value; later messages are addressed with the new universe.
     */
    public void setUniverse(int universe) {
        this.universe = universe;
    }

    public void linkNodes() {
        // Fire-and-forget: any reply is discarded. unLinkNodes below follows the same pattern.
        NodeMessage message = NodeMessage.getLinkNodesMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        RdmMessageController.getInstance().sendNodeMessage(message);
    }

    public void unLinkNodes() {
        NodeMessage message = NodeMessage.getUnlinkNodesMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        RdmMessageController.getInstance().sendNodeMessage(message);
    }

    @Override
    public void setKiNetDestinationIpForPort(int port, String text) {
        try {
            kiNetDestinationIp[port] = InetAddress.getByName(text);
        } catch (UnknownHostException ex) {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        }
    }

    @Override
    public InetAddress getKiNetDestinationIpForPort(int port) {
        return kiNetDestinationIp[port];
    }

    @Override
    public String checkForUpdate() {
        // Prefers the product id as the firmware lookup key and falls back to the model label when
        // the device reports no product id. Either call may query the device on first use.
        if (getProductId() != null) {
            return Utils.checkIfNewFirmwareExists(getProductId(), softwareVersion);
        } else {
            return Utils.checkIfNewFirmwareExists(getDeviceModelLabel(), softwareVersion);
        }
    }

    @Override
    public String refreshSoftwareVersion() {
        // Always queries the device, unlike getSoftwareVersion, which queries only while its
        // cached value is empty.
        NodeMessage message = NodeMessage.getSoftwareVersionMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            int major = response.getData()[0];
            int minor = response.getData()[1];
            int revision = response.getData()[2];

            // Enables remote link and unlink for firmware 1.2.21 and later: 1.2.21, 1.3.0 and
            // 2.0.0 pass, while 1.2.20 does not. This method only ever sets the flag, never clears
            // it.
            if (major >= 2 || (major == 1 && (minor > 2 || (minor == 2 && revision >= 21)))) {
                remoteLinkAndUnlinkSupported = true;
            }
            // The three version bytes are appended as signed decimals joined by dots, so bytes 1,
            // 2, 21 give "1.2.21".
            String ret = "";
            ret = ret + response.getData()[0];
            ret = ret + '.';
            ret = ret + response.getData()[1];
            ret = ret + '.';
            ret = ret + response.getData()[2];

            softwareVersion = ret;
        } else {
            // With no reply, any previous version string is replaced by "N/A".
            softwareVersion = "N/A";
        }
        return softwareVersion;
    }

    @Override
    public void stopIdentifying() {
        // The flag and the UI blob are updated after sending, whether or not the device answered;
        // startIdentifying below does the same.
        NodeMessage message = NodeMessage.getIdentifyMessage(uid, false, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        RdmMessageController.getInstance().sendNodeMessage(message);
        isIdentifying = false;
        DeviceBlob.getBlobForDevice(this).setIdentifyStatus(isIdentifying);
    }

    @Override
    public void startIdentifying() {
        NodeMessage message = NodeMessage.getIdentifyMessage(uid, true, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        RdmMessageController.getInstance().sendNodeMessage(message);
        isIdentifying = true;
        DeviceBlob.getBlobForDevice(this).setIdentifyStatus(isIdentifying);
    }

    /**
     * Returns values to be monitored.
     *
     * @return ArrayList containing values from a sensor device.
     */
    public ArrayList<Integer> getMonitoredValues() {
        // Reads stored samples for this receiver from the database, with no device traffic.
        return DatabaseManager.getInstance().getSensorValues(this);
    }

    /**
     * Returns timestamps for monitored values
     *
     * @return long timestamps
     */
    public ArrayList<Long> getMonitoredTimestamps() {
        return DatabaseManager.getInstance().getSensorTimestamps(this);
    }

    /**
     * Returns first timestamps for monitored values
     *
     * @return long timestamp
     */
    public long getFirstMonitoredTimestamp() {
        ArrayList<Long> timeStamps = DatabaseManager.getInstance().getSensorTimestamps(this);
        // With no stored timestamps, get(0) throws IndexOutOfBoundsException; the last-timestamp
        // lookup below fails the same way.
        return (long) timeStamps.get(0);
    }

    /**
     * Returns last timestamps for monitored values
     *
     * @return long timestamp
     */
    public long getLastMonitoredTimestamp() {
        ArrayList<Long> timeStamps = DatabaseManager.getInstance().getSensorTimestamps(this);
        return (long) timeStamps.get(timeStamps.size() - 1);
    }

    @Override
    protected void pollMyself() {
        // call the method that gathers the current status
        int signal = getSignalStrength();
        // A zero reading also stands for no reply or a non-zero response command. It gets one
        // second attempt before the receiver is declared offline.
        if (signal == 0) {
            signal = getSignalStrength();
        }
        if (signal == 0) {
            setOffline();
        } else {
            setOnline(signal);
            // Samples are stored only for monitored receivers. The warning check uses inclusive
            // thresholds: with limits 20 and 80, a reading of 80 clears the warning and 81 sets
            // it.
            if (isMonitored()) {
                // insert values to database now when they were retrieved
                DatabaseManager.getInstance().saveSensorValue(this, (short) signal);

                // Send warning if device's signal strength is out of range
                if (signal >= getMinimumThreshold() && signal <= getMaximumThreshold()) {
                    clearWarning();
                } else {
                    setWarning(getDeviceLabel() + " signal strength is out of range.");
                }

            }
        }
    }

    private RdmDevice boundRdmDevice = null;

    /**
     * Links both sides, so the RDM device learns about this receiver too. A null argument throws
     * NullPointerException at the second statement.
     */
    public void setBoundRdmDevice(RdmDevice rdmDevice) {
        boundRdmDevice = rdmDevice;
        rdmDevice.setBoundReceiver(this);
    }

    public RdmDevice getBoundRdmDevice() {
        return boundRdmDevice;
    }

    public boolean supportsOtaUpgrade() {
        // Any reply to a firmware status query counts as OTA support; the reply content is not
        // examined.
        NodeMessage nm = NodeMessage.getChipFirmwareStatusMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(nm);
        return (response != null);
    }

    /**
     * The worker used in performing the actual firmware upload procedure. Sending the packets can take time, hence we
     * use a thread.
     *
     * @see SwingWorker
     */
    private class ChipUpgradeTask extends SwingWorker<Object, Void> {

        /**
         * Receiver being upgraded; its uid, universe and paired transmitter address every firmware
         * message.
         */
        private JalroVexReceiver receiver;

        public ChipUpgradeTask(JalroVexReceiver receiver) {
            super();
            this.receiver = receiver;
        }

        @Override
        protected void done() {
            try {
                if (!Boolean.TRUE.equals(get())) {
                    SuperNovaApp.debug("Firmware upgrade did not complete.");
                }
            } catch (Exception ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            }
        }

        @Override
        protected Object doInBackground() throws Exception {
            // The whole image is read into memory from firmware.cci under
            // ConfigurationManager.path. A missing file makes the RandomAccessFile constructor
            // throw, which ends the task.
            String filePath = ConfigurationManager.path + "firmware.cci";
            RandomAccessFile file = new RandomAccessFile(filePath, "r");

            byte fileBytes[];
            try {
                fileBytes = new byte[(int) file.length()];
                file.read(fileBytes);
            } finally {
                file.close();
            }

            SuperNovaApp.debug("Transmitting " + filePath + " to device. Length: " + fileBytes.length);

            int offset = 0;
            int blockSize = 0;

            // determine the number of bytes in every block
            blockSize |= ((int) fileBytes[offset++] & 0xFF) << 8;
            // The block size is taken from the first two header bytes, big-endian: bytes 0x01,0x20
            // give 288.
            blockSize |= ((int) fileBytes[offset++] & 0xFF);

            // the next two header bytes are not used
            offset += 2;

            // determine the number of bytes per sub-block
            int subBlockSize = 12;

            // determine total number of blocks
            int blockNumber = 1;
            // Divides the full file length, header included, by the block size and discards any
            // remainder. For example, a 4-byte header plus two 288-byte blocks is 580 bytes, and
            // 580 / 288 = 2. A block size of zero makes this division throw ArithmeticException.
            // The count is used only to recognise the last block.
            int numberOfBlocks = ((int) fileBytes.length / blockSize);

            // loop through all the bytes in the file
            while (offset < fileBytes.length) {
                // get the sub-buffer of the current block
                byte[] buffer = Arrays.copyOfRange(fileBytes, offset, offset + blockSize);

                // loop through the bytes in the current block in multiples of 'subBlockSize'
                for (byte subBlock = 0; subBlock < 24; subBlock++) {

                    // calculate the number of bytes in the current sub-block that is "padded"
                                                  int bytesPadded = (subBlock + 1) * subBlockSize - blockSize;
                    // Each block is always sent as 24 sub-blocks of 12 bytes, 288 bytes in all;
                    // when blockSize is smaller, sub-blocks past its end are cut short. With
                    // blockSize 250, sub-block 20 gives 21*12-250 = 2 padded bytes and copies 10.
                    // Sub-block 21 gives 14 and copies none, leaving only zeros after the
                    // sub-block number.
                    if (bytesPadded < 0) {
                        bytesPadded = 0;
                    }

                    // copy the sub-block bytes from this block into an array that fits in 'subBlockSize'
                    byte[] subBuffer = new byte[(int) (subBlockSize + 1)];

                    // set the first byte to the current sub-block number
                    subBuffer[0] = subBlock;

                    // loop through the rest of the bytes in this sub-block and copy them into the sub buffer
                    for (int i = 0; i < subBuffer.length - bytesPadded - 1; i++) {
                        // buffer came from Arrays.copyOfRange, which fills positions past the end
                        // of the file with zeros, so the final block can be indexed in full even
                        // when the file ends early. Each message is 13 bytes: the sub-block number
                        // followed by up to 12 data bytes.
                        subBuffer[i + 1] = buffer[(subBlock * subBlockSize) + i];
                    }

                    // create the node message for the sub block
                    NodeMessage nm = NodeMessage.getChipFirmwareBlockMessage(receiver.uid, DeviceController.getInstance().getTransmitterForReceiver(receiver), receiver.getUniverse(), subBuffer);

                    // Send node message and check for response. If no response:
                    //   1. message was lost and sub-block was not received
                    //   2. there was an error in parsing of the sub-block data
                    NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(nm);
                    // A missing reply to any sub-block aborts the whole upload with false; no
                    // sub-block is retried.
                    if (response == null) {
                        SuperNovaApp.debug("Did not receive response to Firmware Block Message for sub-block " + subBlock + ".");
                        return false;
                    }
                }

                // The retry counters are reset for each block. Both bootloader counters allow ten
                // 100 ms waits. statusRetries is shared by busy replies and missing replies, and
                // because of the post-decrement the upload fails on the eleventh such event.
                int enterBootloaderRetries = 10;
                int exitBootloaderRetries = 10;
                int statusRetries = 10;
                boolean sendNextBlock = false;
                // the receiver (should) have entered the bootloader mode at this point
                while (!sendNextBlock) {
                    // create a Chip Firmware Status message
                    NodeMessage nm = NodeMessage.getChipFirmwareStatusMessage(receiver.uid, DeviceController.getInstance().getTransmitterForReceiver(receiver), receiver.getUniverse());

                    // send message and check for response
                    NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(nm);
                    // Byte 1 non-zero means the device is still busy; otherwise bytes 0 and 2
                    // decide by block position. For block 1, byte 0 non-zero moves on; byte 0 zero
                    // waits and retries when byte 2 is non-zero and fails when byte 2 is zero. For
                    // a middle block, byte 2 non-zero moves on and zero fails. For the last block,
                    // byte 0 zero finishes with true.
                    if (response != null) {
                        // check bootloader status of receiver
                        if (response.getData()[1] == 0) {
                            // if this is the first block
                            if (blockNumber == 1) {
                                // check that the receiver has not reset itself
                                if (response.getData()[0] == 0) {
                                    // check if firmware verification passed 
                                    if(response.getData()[2] != 0){
                                        // decrease the number of retries and wait 100 ms before trying again if there are retries left
                                        if (enterBootloaderRetries == 0) {
                                            // no more retries left! upload is "over"!
                                            SuperNovaApp.debug("Device did not enter bootloader mode.");
                                            return false;
                                        } else {
                                            enterBootloaderRetries--;
                                            Thread.sleep(100);
                                        }
                                    } else {
                                        SuperNovaApp.debug("Device failed to parse firmware.");
                                        return false;
                                    }
                                } else {
                                    sendNextBlock = true;
                                    Thread.sleep(100);
                                }
                            } else {
                                // check if this was the last block

                                if (blockNumber == numberOfBlocks) {
                                    // check if the receiver has not reset itself
                                    if (response.getData()[0] == 0) {
                                        // this is it! the whole file has been transmitted
                                        SuperNovaApp.debug("All blocks sent!");
                                        // Re-reads the version from the device before reporting
                                        // success, so the cached version reflects the new
                                        // firmware.
                                        receiver.refreshSoftwareVersion();
                                        return true;
                                    } else {
                                        // check if firmware verification passsed
                                        if(response.getData()[2] != 0){
                                            // decrease number of retries and wait 100 ms before trying again if there are retries left
                                            if (exitBootloaderRetries == 0) {
                                                // no more retries! upload is "over"!
                                                SuperNovaApp.debug("Device did not exit bootloader mode.");
                                                return false;
                                            } else {
                                                exitBootloaderRetries--;
                                                Thread.sleep(100);
                                            }
                                        } else {
                                            SuperNovaApp.debug("Device failed to parse firmware.");
                                            return false;
                                        }
                                    }
                                } else {
                                    // if firmware failed to parse something is wrong with the file
                                    if (response.getData()[2] != 0) {
                                        sendNextBlock = true;
                                        Thread.sleep(100);
                                    } else {
                                        // can't other than return false. should really give an error return enum.
                                        SuperNovaApp.debug("Device failed to parse firmware.");
                                        return false;
                                    }
                                }
                            }
                        } else if (statusRetries-- == 0) {
                            SuperNovaApp.debug("Device stayed busy writing the firmware.");
                            return false;
                        } else {
                            // device is busy writing the packet. wait 100 ms before trying again
                            Thread.sleep(100);
                        }
                    } else if (statusRetries-- == 0) {
                        SuperNovaApp.debug("Device did not answer the firmware status request.");
                        return false;
                    } else {
                        // no response from the device. wait 100 ms before trying again
                        Thread.sleep(100);
                    }
                }

                // increment the offset by the block size so the next block can be retrieved
                offset += blockSize;
                // increment block counter
                blockNumber++;

                // blockNumber has already been incremented, so this logs the number of the block
                // about to be sent.
                SuperNovaApp.debug("Sending block " + blockNumber + "...");
            }
            // Reached only when the loop runs past the end of the data without returning from the
            // last-block status check.
            SuperNovaApp.debug("All blocks sent!");
            receiver.refreshSoftwareVersion();
            return true;
        }
    }

    /**
     * Initiate a chip upgrade procedure. This will start off by checking if a new firmware is available. The actual
     * firmware upgrade is performed inside a thread.
     *
     */
    public boolean performChipUpgrade() {

        // checks if a new firmware is available
        checkForUpdate();

        // worker that uploads the firmware
        ChipUpgradeTask cut = new ChipUpgradeTask(this);

        // Returns true as soon as TaskExecutor accepts the worker, not when the upload succeeds;
        // the outcome is only logged by the worker's done method. The value returned by
        // checkForUpdate above is not used before the upload starts.
        try {
            // get a thread to update the firmware
            TaskExecutor.execute(cut);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Byte codes for the three flex roles. getByValue maps a received byte back and returns null
     * for any other value, so callers must allow for null.
     */
    public enum FlexMode {

        TRANSMITTER((byte) 0x0), RECEIVER((byte) 0x01), REPEATER((byte) 0x02);
        private byte value;

        private FlexMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }

        public static FlexMode getByValue(byte value) {
            for (FlexMode mode : values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Only stores uid and universe; the getters fetch device details lazily.
     */
    public JalroVexReceiver(short[] uid, int universe) {
        this.uid = uid;
        this.universe = universe;
    }

    /**
     * A compile-time constant, so the instance field initialisers above can use it even though it
     * is declared here.
     */
    private static final int DEFAULT_NUMBER_OF_PORTS = 1;

    /**
     * Sends Number Supported Protocols and Supported Protocols messages to get the supported protocols.
     */
    public void retrieveSupportedProtocols() {
        NodeMessage message = NodeMessage.getNumberOfSupportedProtocols(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            int numberOfSupportedProtocols = response.getData()[0];
            // Each page carries up to four protocol codes in bytes 1 to 4, so the page count
            // rounds up: 6 protocols give ceil(6/4.0) = 2 pages. The count byte is signed, so a
            // value of 128 or more reads as negative and yields no pages.
            int numberOfPages = (int) Math.ceil(numberOfSupportedProtocols / 4.0);
            for (int i = 0; i < numberOfPages; i++) {
                message = NodeMessage.getSupportedProtocols(uid, i, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
                response = RdmMessageController.getInstance().sendNodeMessage(message);
                if (response != null) {
                    // skip first byte.
                    for (int j = 1; j < 5; j++) { // 4 protocols can be reported per node message
                        // Codes are masked to 0..255 before lookup. Unknown codes and None are
                        // dropped, which also skips unused slots on a partly filled last page.
                        // Each protocol is appended to the existing array rather than replacing
                        // it.
                        ManagementProtocol.Protocol protocol = ManagementProtocol.Protocol.getByValue((short) (0xFF & ((short) response.getData()[j])));
                        if (protocol != null && !protocol.equals(ManagementProtocol.Protocol.None)) {
                            supportedProtocols = (ManagementProtocol.Protocol[]) ArrayUtils.add(supportedProtocols, protocol);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void getIpSettings() {
        NodeMessage message = NodeMessage.getIpSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            try {
                // The first four data bytes arrive in reverse order and are flipped before the
                // address is built: reply bytes a, b, c, d give the address d.c.b.a. The subnet
                // mask below is decoded the same way.
                byte[] ipData = ArrayUtils.subarray(response.getData(), 0, 4);
                ArrayUtils.reverse(ipData);
                ipAddress = InetAddress.getByAddress(ipData);

                byte dhcp = response.getData()[4];
                // Byte 4 is the DHCP flag; any non-zero value means enabled.
                dhcpEnabled = (dhcp != 0) ? true : false;

                message = NodeMessage.getSubnetSettings(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
                response = RdmMessageController.getInstance().sendNodeMessage(message);
                if (response != null) {
                    byte[] maskData = ArrayUtils.subarray(response.getData(), 0, 4);
                    ArrayUtils.reverse(maskData);
                    subNet = InetAddress.getByAddress(maskData);
                }
                // Ethernet support is inferred from a parsed IP reply. A missing subnet reply
                // leaves the mask unchanged but still counts. An exception, such as one from a
                // short reply, skips this line.
                supportsEthernet = true;
            } catch (Exception ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            }
        }
        // Set even when nothing was learned, so supportsEthernet queries the device only once.
        hasRetrievedIpSettings = true;
    }

    @Override
    public boolean supportsEthernet() {
        if (!hasRetrievedIpSettings) {
            getIpSettings();
        }
        return supportsEthernet;
    }

    public int getGlobalUniverse() {
        // Delegates to DeviceController, which works out the global number; the local universe
        // field is not read here.
        return DeviceController.getInstance().getGlobalUniverseForReceiver(this);
    }

    public int getUniverse() {
        return universe;
    }

    public String getUniverseLetter() {
        // Universe 2 maps to "B"; 1 and every other value map to "A".
        switch (universe) {
            case 1:
                return "A";
            case 2:
                return "B";
            default:
                return "A";
        }
    }

    public short[] getRadioDeviceUid() {
        return uid;
    }

    @Override
    public boolean setIdentifyState() {
        // The new state is computed from the cached flag, and the flag flips whether or not the
        // device answered. Unlike startIdentifying and stopIdentifying, this does not update the
        // UI blob.
        NodeMessage message = NodeMessage.getIdentifyMessage(uid, !isIdentifying, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        RdmMessageController.getInstance().sendNodeMessage(message);
        isIdentifying = !isIdentifying;
        return isIdentifying;
    }

    public int getDisplayMode() {
        // Queries the device on every call; without a reply it returns the previously known mode,
        // which starts at -1.
        NodeMessage message = NodeMessage.getIsDisplayOffMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            int status = response.getData()[0];
            displayMode = status;
        }
        return displayMode;
    }

    public int setDisplayMode(int mode) {
        // Returns the status byte the device sends back, which may differ from the requested mode.
        // Without a reply, the cached value is returned unchanged.
        NodeMessage message = NodeMessage.getSetDisplayOffMessage(uid, mode, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            int status = response.getData()[0];
            displayMode = status;
        }
        return displayMode;
    }

    /**
     * Starts at 100, so a receiver reads as full strength before its first poll. getSignalStrength
     * overwrites it on every call, with 0 on failure.
     */
    private int lastKnownSignalStrength = 100;

    /**
     * @return signal strength in percent 0-100
     */
    public int getLastKnownSignalStrength() {
        return lastKnownSignalStrength;
    }

    /**
     * Get the signal strength
     *
     * @return the signal strength
     */
    public int getSignalStrength() {
        NodeMessage message = NodeMessage.getSignalStrengthMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            // Only a reply with command 0 carries a reading; any other command counts as no
            // signal.
            if (response.getCommand() == 0) {
                short signalStrengthShort = (short) (0xFF & response.getData()[0]);
                // Scales the unsigned raw byte 0..255 to a whole percentage, truncating: 255 gives
                // 100 and 200 gives 78. A raw 1 gives 0, which then cannot be told apart from no
                // reply.
                int signalStrength = (signalStrengthShort * 100) / 255;
                lastKnownSignalStrength = signalStrength;
                return signalStrength;
            } else {
                lastKnownSignalStrength = 0;
                return 0;
            }
        } else {
            lastKnownSignalStrength = 0;
            return 0;
        }
    }

    @Override
    public String toString() {
        // Returns the device label, which may trigger device queries on first use.
        return this.getDeviceLabel();
    }

    @Override
    public String getDeviceUidString() {
        // Hex-encodes two slices of uid selected through Utils, manufacturer part first, and joins
        // them as upper-case text separated by a colon.
        char[] manufacturerUidChar = Hex.encodeHex(Utils.shortArrayToByteArray(uid, 0, 2));
        char[] deviceUidChar = Hex.encodeHex(Utils.shortArrayToByteArray(uid, 2, 6));
        String deviceUidString = String.copyValueOf(manufacturerUidChar).toUpperCase();
        deviceUidString += ":";
        deviceUidString += String.copyValueOf(deviceUidChar).toUpperCase();
        return deviceUidString;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the uid values after converting each to a long, so two distinct receiver
        // objects with the same uid are equal.
        if (o instanceof JalroVexReceiver) {
            long thisUid = Utils.shortArrayToLong(this.uid);
            long otherUid = Utils.shortArrayToLong(((JalroVexReceiver) o).getRadioDeviceUid());
            return (thisUid == otherUid);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Arrays.hashCode(this.uid);
        return hash;
    }

    private byte[] productId = null;

    public byte[] getProductId() {
        // Keeps querying until a usable id arrives. A reply whose first three data bytes are all
        // zero returns null without caching, so the next call asks again; no reply also leaves the
        // field null. Otherwise the first four data bytes are cached.
        if (productId == null) {
            NodeMessage message = NodeMessage.getProductIdMessage(getRadioDeviceUid(), DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
            NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
            if (response != null) {
                byte[] data = response.getData();
                if (data[0] == 0 && data[1] == 0 && data[2] == 0) {
                    return null;
                }
                productId = response.getData(0, 4);
            }
        }
        return productId;
    }

    @Override
    public String getManufacturerLabel() {
        // Cached once non-empty. The label is built from six paged replies, and a missing page is
        // skipped rather than aborting the read. If every page is empty the label becomes "N/A",
        // which then stays cached.
        if (manufacturerLabel.equals("")) {
            String ret = "";
            for (int i = 0; i < 6; i++) { // 32(max) / 6 => 6 runs
                NodeMessage message = NodeMessage.getManufacturerLabelMessage(uid, i, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
                NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
                if (response != null) {
                    ret += response.getDataString();
                }
            }
            if (!ret.equals("")) {
                manufacturerLabel = ret;
            } else {
                manufacturerLabel = "N/A";
            }
        }
        return manufacturerLabel;
    }

    @Override
    public String getDeviceModelLabel() {
        // Same six-page fetch and "N/A" fallback as the manufacturer label.
        if (deviceModelLabel.equals("")) {
            String ret = "";
            for (int i = 0; i < 6; i++) { // 32(max) / 6 => 6 runs
                NodeMessage message = NodeMessage.getDeviceModelLabelMessage(uid, i, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
                NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
                if (response != null) {
                    ret += response.getDataString();
                }
            }
            if (!ret.equals("")) {
                deviceModelLabel = ret;
            } else {
                deviceModelLabel = "N/A";
            }
        }
        return deviceModelLabel;
    }

    @Override
    public String getSoftwareVersion() {
        // Queries only while the cached value is empty. An "N/A" from a failed query is kept, so
        // later calls return it without retrying; refreshSoftwareVersion forces a fresh read.
        if (softwareVersion.equals("")) {
            NodeMessage message = NodeMessage.getSoftwareVersionMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
            NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
            if (response != null) {
                int major = response.getData()[0];
                int minor = response.getData()[1];
                int revision = response.getData()[2];

                if (major >= 2 || (major == 1 && (minor > 2 || (minor == 2 && revision >= 21)))) {
                    remoteLinkAndUnlinkSupported = true;
                }
                String ret = "";
                ret = ret + response.getData()[0];
                ret = ret + '.';
                ret = ret + response.getData()[1];
                ret = ret + '.';
                ret = ret + response.getData()[2];
                softwareVersion = ret;
            } else {
                softwareVersion = "N/A";
            }
        }
        return softwareVersion;
    }

    private short[] rdmBindingUid = null;

    public short[] getRdmBindingUid() {
        return rdmBindingUid;
    }

    /**
     * Gets, and stores, the set RDM binding UID for this JalroVex receiver. The RDM binding UID
     * consists of six bytes. The first two are the manufacturer UID and the last four are the
     * device UID. The two parts are fetched with two different messages and combined here.
     *
     * @return true if a non-zero RDM binding UID is known
     */
    public boolean fetchRdmBindingUid() {
        if (rdmBindingUid == null) {
            NodeMessage firstMessage
                    = NodeMessage.getRdmBindingUidMessage(
                    uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), (byte) 0x01);
            NodeMessageResponse firstResponse = RdmMessageController.getInstance().sendNodeMessage(firstMessage);

            NodeMessage secondMessage
                    = NodeMessage.getRdmBindingUidMessage(
                    uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), (byte) 0x00);
            NodeMessageResponse secondResponse = RdmMessageController.getInstance().sendNodeMessage(secondMessage);
            // Both queries are always sent, and both replies are needed: selector 0x01 supplies
            // the manufacturer part and 0x00 the device part.
            if (firstResponse != null && secondResponse != null) {
                byte[] manufacturerData = firstResponse.getData();
                byte[] deviceData = secondResponse.getData();

                short[] tmpRdmBindingUid = new short[6];

                // Bytes 1 and 2 of the first reply and bytes 1 to 4 of the second are masked to
                // 0..255; byte 0 of each is skipped.
                tmpRdmBindingUid[0] = (short) ((0xFF) & manufacturerData[1]);
                tmpRdmBindingUid[1] = (short) ((0xFF) & manufacturerData[2]);

                for (int i = 0; i < 4; i++) {
                    tmpRdmBindingUid[i + 2] = (short) ((0xFF) & deviceData[i + 1]);
                }

                // The combined value is kept only if at least one element is non-zero. Otherwise
                // rdmBindingUid stays null and the next call queries again.
                for (int i = 0; i < tmpRdmBindingUid.length; i++) {
                    if (tmpRdmBindingUid[i] != 0) {
                        rdmBindingUid = tmpRdmBindingUid;
                        break;
                    }
                }
            }
        }
        return (rdmBindingUid != null);
    }

    @Override
    public String getBootSoftwareVersion() {
        // Queries the device only while the field holds "N/A".
        if (bootSoftwareVersion.equals("N/A")) {
            NodeMessage message = NodeMessage.getBootSoftwareVersionMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
            NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
            if (response != null) {
                String ret = "";
                ret = ret + response.getData()[0];
                ret = ret + '.';
                ret = ret + response.getData()[1];
                ret = ret + '.';
                ret = ret + response.getData()[2];

                // Bytes are signed, so a version part of 128 or more reads as negative. Such a
                // reply is not stored, and the device is asked again next time.
                if (response.getData()[0] >= 0 && response.getData()[1] >= 0 && response.getData()[2] >= 0) {
                    bootSoftwareVersion = ret;
                }

            }
        }
        return bootSoftwareVersion;
    }

    @Override
    public String getDeviceHours() {
        NodeMessage message = NodeMessage.getDeviceHoursMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            // Utils turns the first four data bytes into a minute count. -1 is treated as no value
            // and keeps the previous text.
            byte[] data = response.getData(4);
            int minutes = Utils.byteArrayToInt(data);
            if (minutes != -1) {
                long min = minutes & 0xFFFFFFFF;
                // Integer division drops partial hours, so 150 minutes shows as 2.
                int hours = (int) (min / 60);
                deviceHours = String.valueOf(hours);
            }
        }
        return deviceHours;
    }

    @Override
    public String getPowerCycles() {
        NodeMessage message = NodeMessage.getPowerCyclesMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);
        if (response != null) {
            byte[] data = response.getData(4);
            // Same four-byte decoding as device hours: -1 keeps the previous value, and a call
            // without a reply returns the cached text.
            int cycles = Utils.byteArrayToInt(data);
            if (cycles != -1) {
                powerCycles = String.valueOf(cycles);
            }
        }
        return powerCycles;
    }

    @Override
    public void updateDeviceLabel(String deviceLabel) {
        // 12 ascii chars will fit into an rdm packet, so 3 sends need to be done.
        final int numberOfPackets = 3;
        // pad with null chars, so that no garbage will be left
        while (deviceLabel.length() < 30) {
            // A label shorter than 30 characters is padded with NUL to 30, then one NUL terminator
            // is added, giving 31 characters. Longer labels get no padding, only the terminator.
            deviceLabel += (char) 0;
        }

        // append a terminating null char
        deviceLabel += (char) 0;

        // Sends 12-character slices starting at 0, 12 and 24, with the last slice cut at the
        // string end, so a padded 31-character label goes out as 12, 12 and 7 characters.
        // Characters past position 36 are never sent, and replies are ignored.
        for (int numberOfPacketsSent = 0; numberOfPacketsSent < numberOfPackets; numberOfPacketsSent++) {
            // send the require numberOfPackets messages to the device.
            int whereToStart = numberOfPacketsSent * 12;
            int whereToStop = whereToStart + 12;
            if (whereToStop > deviceLabel.length()) {
                whereToStop = deviceLabel.length();
            }
            char[] deviceLabelArray = (char[]) ArrayUtils.subarray(deviceLabel.toCharArray(), whereToStart, whereToStop);
            NodeMessage message = NodeMessage.setDeviceLabelMessage(uid, numberOfPacketsSent, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse(), deviceLabelArray);
            RdmMessageController.getInstance().sendNodeMessage(message);
        }
        // String.trim removes leading and trailing characters at or below the space character, so
        // the NUL padding is stripped. Leading and trailing spaces of the given text are removed
        // as well.
        this.deviceLabel = deviceLabel.trim();

        // Make sure that changes are reflected in the UI
        DeviceBlob.updateDeviceLabel(this);

    }

    @Override
    public String getDeviceLabel() {
        // Queried only while the cached label is empty. Up to eight pages are read, and in each
        // one byte 0 is skipped. Characters are taken until the first zero byte, which ends the
        // whole read, as does a missing reply.
        if (deviceLabel.equals("")) {
            StringBuilder sb = new StringBuilder();
            boolean foundNull = false;
            for (int i = 0; i < 8; i++) {
                NodeMessage message = NodeMessage.getDeviceLabelMessage(uid, i, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
                NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(message);

                if (response == null) {
                    break;
                }

                byte[] data = response.getData();
                for (int j = 1; j < data.length; j++) {
                    if (data[j] == (byte) 0) {
                        foundNull = true;
                        break;
                    }
                    sb.append((char) data[j]);
                }
                if (foundNull) {
                    break;
                }
            }

            // Without label text from the device, the model label is fetched if needed and used
            // instead, and supportsDeviceLabel is set to false.
            if (!sb.toString().equals("")) {
                deviceLabel = sb.toString();
                supportsDeviceLabel = true;
            } else {
                if (this.deviceModelLabel.equals("")) {
                    getDeviceModelLabel();
                }
                deviceLabel = deviceModelLabel;
                supportsDeviceLabel = false;
            }
        }

        return deviceLabel;
    }

    @Override
    public boolean supportsDeviceLabel() {
        return supportsDeviceLabel;
    }

    @Override
    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    @Override
    public void link(int universe) {
    }

    @Override
    public void unLink(int universe) {
        // Sends a logout and then removes the receiver from DeviceController. The reply is not
        // checked, so the removal happens even if the device did not answer.
        NodeMessage message = NodeMessage.getLogoutMessage(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        RdmMessageController.getInstance().sendNodeMessage(message);
        DeviceController.getInstance().removeReceiver(this);
    }

    public FlexMode[] getSupportedFlexModes() {
        NodeMessage nodeMessage = NodeMessage.getSupportedFlexModes(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(nodeMessage);
        if (response != null) {
            byte[] data = response.getData();
            // Byte 0 holds the count and the mode codes start at byte 2; byte 1 is not read. An
            // unknown code leaves a null entry in the array. Without a reply the previous array is
            // kept, but the retrieval flag is still set.
            int numberOfFlexModes = data[0];
            supportedFlexModes = new FlexMode[numberOfFlexModes];
            for (int i = 0; i < numberOfFlexModes; i++) {
                supportedFlexModes[i] = FlexMode.getByValue(data[2 + i]);
            }
        }
        hasRetrievedFlexModes = true;
        return supportedFlexModes;
    }

    @Override
    public FlexMode getCurrentFlexMode() {
        // only query device if we have information that it supports flex
        if (supportsFlex()) {
            // supportsFlex may itself query the supported modes on first use. A reply with an
            // unknown mode keeps the cached value, so this can return the last confirmed mode or
            // null.
            NodeMessage nodeMessage = NodeMessage.getCurrentFlexMode(uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
            NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(nodeMessage);
            if (response != null) {
                byte[] data = response.getData();
                FlexMode flexMode = FlexMode.getByValue(data[0]);
                if (flexMode != null) {
                    currentFlexMode = flexMode;
                }
            }
            return currentFlexMode;
        } else {
            // device does not support flex
            return null;
        }
    }

    public boolean setCurrentFlexMode(FlexMode newFlexMode) {
        NodeMessage nodeMessage = NodeMessage.setCurrentFlexMode(newFlexMode, uid, DeviceController.getInstance().getTransmitterForReceiver(this), getUniverse());
        NodeMessageResponse response = RdmMessageController.getInstance().sendNodeMessage(nodeMessage);
        if (response != null) {
            byte[] data = response.getData();
            FlexMode flexMode = FlexMode.getByValue(data[0]);
            // Succeeds only if the device sends back the requested mode; otherwise the cached mode
            // is left as it was and false is returned.
            if (flexMode != null && flexMode.equals(newFlexMode)) {
                currentFlexMode = flexMode;
                return true;
            }
        }
        return false;
    }

    public enum RdmState {
        Disabled, Enabled
    }

    public boolean isRdmEnabled() {
        return (rdmState == RdmState.Enabled);
    }

    public RdmState getRdmState() {
        return rdmState;
    }
    /**
     * A local setting only, Enabled by default; changing it sends no device message.
     */
    private RdmState rdmState = RdmState.Enabled;

    public void setRdmState(RdmState state) {
        rdmState = state;
    }

    @Override
    public boolean supportsProtocol(ManagementProtocol.Protocol protocol) {
        // Checks the cached list without querying, so before the list is fetched it reports false
        // for every protocol.
        return ArrayUtils.contains(supportedProtocols, protocol);
    }

}

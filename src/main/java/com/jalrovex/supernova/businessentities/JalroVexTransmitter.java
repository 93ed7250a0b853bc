/*
 * Models one network-attached JalroVex wireless DMX/RDM transmitter, identified and compared by
 * its MAC address. Device queries go out as MasterMessage or NovaNetMessage through
 * RdmMessageController, and configuration changes are queued as ManagementMessage through
 * DeviceController. Call setType first: it picks the Type and sizes the per-port DMX arrays, and
 * initialize, pollMyself and most per-port loops read the port count and capability flags from
 * that Type. Per-port settings live in two-element arrays with the first port at index 0. Some
 * methods take that 0-based port and others take a 1-based universe. Several getters cache their
 * first successful answer: unit id, software version, licenses and DMX injection support.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.Base32;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.logging.Notifier;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;
import com.jalrovex.supernova.userinterface.components.DeviceMap;
import com.jalrovex.supernova.userinterface.components.RadioDeviceHudPanel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;

/**
 * Represents a JalroVex transmitter that can be identified by its MAC address.
 */
public class JalroVexTransmitter extends RadioDevice implements EthernetNode

{

    private boolean multicastSupported = false;
    /**
     * Every per-port array below gets two slots whatever the Type's port count, so on one-port
     * types index 1 is simply never filled by the device.
     */
    private static final int DEFAULT_NUMBER_OF_PORTS = 2;
    private byte[] macAddress;
    /**
     * Six UID elements per port, filled by initialize from the first six response bytes.
     * getDeviceUidString treats elements 0 to 2 as one part and 2 to 6 as the other.
     */
    private short[][] portRadioUid = new short[DEFAULT_NUMBER_OF_PORTS][6];
    /**
     * Holds ProxyMode per port, 0 for the first port and 1 for the second. Entries stay null until
     * retrieveCurrentProxyConfiguration or setProxySettings stores a device reply, and
     * isInProxyMode and saveProxySettings read them directly.
     */
    private ProxyMode[] portProxyMode = new ProxyMode[DEFAULT_NUMBER_OF_PORTS];
    /**
     * Proxy delay per port, decoded from the reply bytes that follow the mode byte.
     */
    private int[] portProxyDelay = new int[DEFAULT_NUMBER_OF_PORTS];
    private RadioDeviceHudPanel.eDmxSource[] portSourceIp = new RadioDeviceHudPanel.eDmxSource[DEFAULT_NUMBER_OF_PORTS];
    private ManagementProtocol.Mode[] portMode = new ManagementProtocol.Mode[DEFAULT_NUMBER_OF_PORTS];
    private ManagementProtocol.Protocol[] portProtocol = new ManagementProtocol.Protocol[DEFAULT_NUMBER_OF_PORTS];
    /**
     * Subnet, universe, priority and universe-is-channel values are held locally per port through
     * the setters. They reach the device only when saveProtocolSettings queues a port definition
     * message built from this object.
     */
    private short[] portSubnet = new short[DEFAULT_NUMBER_OF_PORTS];
    private long[] portUniverse = new long[DEFAULT_NUMBER_OF_PORTS];
    private short[] portPriority = new short[DEFAULT_NUMBER_OF_PORTS];
    private short[] universeIsChannel = new short[DEFAULT_NUMBER_OF_PORTS];
    /**
     * Set only by setType. initialize, pollMyself and the two-port checks dereference it, so
     * setType must run before them.
     */
    private Type type;
    /**
     * Null until initialize runs. It then gets the standard list for Legacy types, or the list
     * parsed from the device for the others. getAvailableLicenses iterates it.
     */
    private ManagementProtocol.Protocol[] supportedProtocols;
    private JalroVexReceiver.FlexMode currentFlexMode = null;
    /**
     * Milliseconds since the epoch. The constructor sets it and setLastSeen updates it, and
     * pollMyself compares it with the current time to decide offline and removal.
     */
    private long lastSeen;
    private String portASourceIp = "";
    private String portBSourceIp = "";
    /**
     * Updated only by checkIsUnityEnabled, and only when a one-byte reply arrives.
     */
    private boolean isUnityEnabled = false;
    /**
     * Per-port destination address, indexed 0 or 1 like the other port arrays.
     */
    private InetAddress[] kiNetDestinationIp = new InetAddress[DEFAULT_NUMBER_OF_PORTS];



    public boolean isUnityEnabled()
    {
        return isUnityEnabled;
    }


    @Override
    public void updateDeviceLabel(String label)
    {
        // Labels of 32 or more characters are dropped without any local change or device message.
        // A 31-character label passes.
        if(label.length()<32)
        {
            // The local label is set first, then the change is queued for the device, then the map
            // blob is refreshed so it shows the new label immediately.
            this.deviceLabel = label;
            ManagementMessage msg = ManagementMessage.getChangeDeviceLabelMessage(this, label);
            DeviceController.getInstance().queueManagementMessage(msg);
            DeviceBlob.updateDeviceLabel(this);
        }
    }


    @Override
    public void setDeviceLabel(String label)
    {
        // Unlike updateDeviceLabel this changes only the local field and sends nothing to the
        // device.
        this.deviceLabel = label;
    }



    @Override
    public String toString()
    {
        return getDeviceLabel();
    }


    public boolean hasDmx(int port)
    {
        // Maps 1 to index 0 and 2 to index 1, while 0 stays 0. So both 0 and 1 address the first
        // port. hasDmx is null until setType has run.
        if(port > 0)
            port = port -1;
        return hasDmx[port];
    }

    public byte[] getDmxData(int universe, int startAddress, int length)
    {
        // Synchronous request. When no response arrives an empty array is returned, so callers see
        // a zero length rather than null.
        MasterMessage msg = MasterMessage.getDmxData(this, universe, startAddress, length);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if(response!=null)
            return response.getData();
        else
            return new byte[0];
    }

    /**
     * Cached license list, built on the first call or when refresh is true, and returned as the
     * same list object each time.
     */
    private ArrayList<License> licenses = new ArrayList<License>();
    public ArrayList<License> getAvailableLicenses(boolean refresh)
    {
        if(licenses.isEmpty() || refresh)
        {
            // A rebuild starts from scratch so entries are not duplicated across refreshes.
            licenses.clear();
            // One always-enabled pseudo license per supported protocol, which requires
            // supportedProtocols to be set by initialize.
            for(ManagementProtocol.Protocol protocol : supportedProtocols)
            {
                licenses.add(new License(protocol.toString() + " protocol", true));
            }
            if(this.getType().supportsProxy())
            {
                licenses.add(new License("RDM Proxy", true));
            }

            // All license queries go to universe 1 only.
            final int universe = 1;
            int nbrOfLicensesSupported;
            NovaNetMessage msg;
            byte[] response;
            msg = NovaNetMessage.getNumberOfSupportedLicensesMessage(this, universe);
            response = RdmMessageController.getInstance().sendNovaNetMessage(msg);

            if(response!=null && response.length >=2)
            {
                // The count is 16 bits little-endian. Bytes 0x03, 0x00 give 3 licenses, and each
                // is fetched below by index 0 to 2.
                nbrOfLicensesSupported = (response[0] & 0xFF) | (response[1] & 0xFF) << 8;

                for(int i = 0; i<nbrOfLicensesSupported; i++)
                {
                     msg = NovaNetMessage.getLicenseDescriptionMessage(this, universe, i);
                     response = RdmMessageController.getInstance().sendNovaNetMessage(msg);
                     // Replies of four bytes or fewer are skipped, so such a license gets no
                     // entry.
                     if(response.length>4)
                     {
                         // Byte 0 is the high byte and byte 1 the low byte, so 0x01, 0x02 give id
                         // 258.
                         int id = response[1] | (response[0] & 0xFF) << 8;

                         //indication of activation, zero is not activated
                         boolean enabled = response[2] != 0;

                         // Byte 3 is the label length. The label is read only when the reply is
                         // exactly that long plus the four header bytes. A length of 5 needs a
                         // 9-byte reply, and otherwise the label stays empty.
                         int strLength = response[3] & 0xFF;
                         String label = "";
                         if(strLength > 0 && response.length == 4+strLength)
                         {
                            //char array
                            for(int j = 0;j<strLength; j++)
                            {
                                // Each byte becomes one char on its own, with no character set
                                // decoding.
                                label += (char)response[j+4];
                            }
                         }

                         licenses.add(new License(label, enabled, id));
                     }
                }

            }
            else
            {
                // When the license count query fails, supportsUnity is cleared even though the
                // protocol entries are still returned.
                supportsUnity = false;
            }
        }

        // This is the internal cached list, so changes made by a caller persist into later calls.
        return licenses;

    }

    private String unitId = "";
    /**
     * An empty unitId means not yet obtained, so failed lookups are retried on the next call.
     */
    public String getUnitId()
    {
        //get the id once
        if(unitId.equals(""))
        {
            final int universe = 1;

            NovaNetMessage msg  = NovaNetMessage.getUnitIdMessage(this, universe);
            byte[] response;

            response = RdmMessageController.getInstance().sendNovaNetMessage(msg);

            // Only a reply of exactly 16 bytes is accepted. Any other length, or no reply, clears
            // supportsUnity and leaves unitId empty.
            if(response!=null && response.length == 16)
            {
                // The reply is reversed in place before being Base32 encoded into the unit id.
                ArrayUtils.reverse(response);
                unitId = Base32.encode(response);
                // This is the main place supportsUnity becomes true. checkIsUnityEnabled depends
                // on it, which is why initialize calls getUnitId before checkIsUnityEnabled.
                supportsUnity = true;
            }
            else
            {
                supportsUnity = false;
            }
        }
        return unitId;


    }

    /**
     * Returns the raw reply, possibly null, without interpreting it. Callers must parse the result
     * themselves.
     */
    public byte[] installLicense(String license)
    {
        final int universe = 1;
        byte[] response = null;

        NovaNetMessage msg = NovaNetMessage.getInstallLicenseMessage(this, universe, license);
        response = RdmMessageController.getInstance().sendNovaNetMessage(msg);

        return response;
    }

    private boolean supportsUnity = false;
    @Override
    public boolean supportsUnity()
    {
        return supportsUnity;
    }


    /**
     * The port here is 0-based, unlike the universe arguments used by the DMX methods.
     */
    public ProxyMode getProxyMode(int port)
    {
        return portProxyMode[port];
    }

    public void setPortProxyMode(int port, ProxyMode proxyMode)
    {
        portProxyMode[port] = proxyMode;
    }

    public void setKiNetDestinationIpForPort(int port, InetAddress kiNetDestinationIp) {
        this.kiNetDestinationIp[port] = kiNetDestinationIp;
    }

    @Override
    public void setKiNetDestinationIpForPort(int port, String kiNetDestinationIpString)
    {
        try
        {
            // Resolves a hostname or literal. On failure the previous address is kept and the
            // exception is only logged.
            this.kiNetDestinationIp[port] = InetAddress.getByName(kiNetDestinationIpString);
        }
        catch (UnknownHostException ex)
        {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        }
    }

    @Override
    public InetAddress getKiNetDestinationIpForPort(int port) {
        return this.kiNetDestinationIp[port];
    }

    /**
     * Local cache of the device's adaptation state, starting true and refreshed by initialize and
     * turnAdaptationOnOrOff.
     */
    private boolean adaptationActive = true;
    public void turnAdaptationOnOrOff()
    {
        final int universe = 1;
        // The inverse of the cached flag is sent, not the inverse of a fresh device read. A stale
        // cache therefore sends the same state as the device already has.
        MasterMessage msg = MasterMessage.getSetAdaptationModeMessage(this, universe, !adaptationActive );
        RdmMessageController.getInstance().sendMasterMessageNoRetries(msg);

        if(this.getType().getNumberOfPorts() == 2)
        {
            final int universe2 = 2;
            msg = MasterMessage.getSetAdaptationModeMessage(this, universe2, !adaptationActive );
            RdmMessageController.getInstance().sendMasterMessageNoRetries(msg);
        }

        // After the set messages, the flag is re-read from port 1 so the cache follows what the
        // device reports.
        adaptationActive = isAdaptationActive();
    }

    public boolean isAdaptationActive()
    {

        MasterMessage msg = MasterMessage.getGetAdaptationModeMessage(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if(response != null)
        {
            byte[] data = response.getData();
            // A first data byte of 0 means inactive. Any other value, or no response at all, is
            // reported as active.
            if(data[0]==0)
                return false;
        }
        return true;
    }

    public boolean isInProxyMode()
    {
        // Proxy mode counts as on if any port is not Disabled. The second slot is consulted only
        // for two-port types.
        if(!this.getProxyMode(0).equals(ProxyMode.Disabled))
            return true;
        if(this.getType().getNumberOfPorts() == 2)
        {
            if(!this.getProxyMode(1).equals(ProxyMode.Disabled))
                return true;
        }
        return false;
    }

    @Override
    public String checkForUpdate() {
        // Uses the softwareVersion field as last stored by getSoftwareVersion, without fetching it
        // again.
        return Utils.checkIfNewFirmwareExists(type.productId, this.softwareVersion);
    }

    @Override
    public void stopIdentifying() {
        // Identify is switched off on each port. The local flag and blob are updated whether or
        // not the device answered.
        MasterMessage msg = MasterMessage.getIdentifyMessage(this, 1, false);
        RdmMessageController.getInstance().sendMasterMessage(msg);
        if(this.getType().getNumberOfPorts() == 2)
        {
            msg = MasterMessage.getIdentifyMessage(this, 2, false);
            RdmMessageController.getInstance().sendMasterMessage(msg);
        }
        this.isIdentifying = false;
        DeviceBlob.getBlobForDevice(this).setIdentifyStatus(this.isIdentifying);
    }

    @Override
    public void startIdentifying() {
        // Mirrors stopIdentifying with the flag set to true.
        MasterMessage msg = MasterMessage.getIdentifyMessage(this, 1, true);
        RdmMessageController.getInstance().sendMasterMessage(msg);
        if(this.getType().getNumberOfPorts() == 2)
        {
            msg = MasterMessage.getIdentifyMessage(this, 2, true);
            RdmMessageController.getInstance().sendMasterMessage(msg);
        }
        this.isIdentifying = true;
        DeviceBlob.getBlobForDevice(this).setIdentifyStatus(this.isIdentifying);
    }

    @Override
    protected void pollMyself()
    {
        long now = System.currentTimeMillis();

        // Two timeouts apply. After 15 s unseen the device is marked offline, and after 30 s it is
        // removed. Last seen 20 s ago gives offline only, and 31 s ago gives removal and stops
        // polling.
        if(getLastSeen() + 15000L < now)
        {
            setOffline();

            if(getLastSeen() + 30000L < now)
            {

                Notifier.sendNotification(this, this.getDeviceLabel()+" has been offline for 30 seconds. Removing.");
                DatabaseManager.getInstance().logToDatabase(this.getDeviceLabel()+" has been offline for 30 seconds. Removing.", LogLevel.Error);
                               
                // The transmitter is removed from the controller before polling stops, so this
                // poll is the last one.
                DeviceController.getInstance().removeTransmitter(this);
                stopPolling();
            }
        }
        else
        {
            // Port index i is 0-based, and the device is queried with universe i + 1.
            for(int i = 0;i<getType().getNumberOfPorts(); i++)
            {

                // The setting is re-read for every port on every poll, so turning monitoring off
                // takes effect on the next pass.
                if(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DMX_MONITORING))
                {
                    // retrieveNoOfDmxChannels queries the device and stores the count. A reply of
                    // -1 (no response) or 0 counts as no DMX. A repaint is requested only when
                    // this flips the port's previous flag.
                    if(hasDmx[i] != retrieveNoOfDmxChannels(i+1)>0)
                    {
                        DeviceController.getInstance().shallRepaint(true);
                    }

                    // Reads the count that the retrieve call just above stored, so there is no
                    // second device query.
                    hasDmx[i] = this.getNoOfDmxChannels(i+1)>0;

                    // The return value is dropped. The rate is kept for getDmxRefreshRate.
                    this.retrieveDmxRefreshRate(i+1);

                    lastHasDmxCheckedTime[i] = System.currentTimeMillis();

                    // Monitoring is per transmitter, so it runs while any of its ports has DMX.
                    if(hasDmx[0] || hasDmx[hasDmx.length - 1])
                        DeviceMap.getInstance().startDmxMonitoring(this);
                    else
                        DeviceMap.getInstance().stopDmxMonitoring(this);
                }

            }
        }

    }

    /**
     * Constant true, with no network check.
     */
    public boolean isUnicastReachable()
    {
        return true;
    }


    /**
     * The ordinal of each constant is its wire value. setFrequencyMode sends ordinal(), and the
     * getters index values() with received bytes, so reordering constants changes the protocol
     * mapping.
     */
    public enum FrequencyMode
    {
        TwoFour("2.4 GHz"),
        FiveEight("5.8 GHz"),
        Mixed("Mixed");

        private String name;

        private FrequencyMode(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public FrequencyMode[] getSupportedFrequencyModes()
    {
        ArrayList<FrequencyMode> supportedFrequencyModes = new ArrayList<FrequencyMode>();

        MasterMessage msg = MasterMessage.getSupportedFrequencyModes(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if(response!=null)
        {
            byte[] data = response.getData();

            // Byte 0 of the reply is skipped. Every later byte must be 0, 1 or 2 to index
            // values(), so data {x, 0, 2} yields TwoFour and Mixed.
            for(int i = 1; i<data.length;i++)
            {
                FrequencyMode frequencyMode =  FrequencyMode.values()[data[i]];
                if(frequencyMode != null)
                    supportedFrequencyModes.add(frequencyMode);
            }
        }

        FrequencyMode[] frequencyModeArray = new FrequencyMode[supportedFrequencyModes.size()];
        supportedFrequencyModes.toArray(frequencyModeArray);

        return frequencyModeArray;
    }

    public FrequencyMode getCurrentFrequencyMode()
    {
        MasterMessage msg = MasterMessage.getFrequencyMode(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if(response !=null)
        {
            byte[] data = response.getData();
            // The first data byte indexes values() directly. Null is returned when the device does
            // not answer.
            FrequencyMode frequencyMode = FrequencyMode.values()[data[0]];
            return frequencyMode;
        }
        return null;
    }

    /*
    * Set frequency mode on both ports
     */
    public void setFrequencyMode(FrequencyMode frequencyMode)
    {
        // Both universes are sent the mode without checking the type's port count, and without
        // retries.
        MasterMessage msg = MasterMessage.getSetFrequencyModeMessage(this, 1, frequencyMode.ordinal());
        MasterMessage msg2 = MasterMessage.getSetFrequencyModeMessage(this, 2, frequencyMode.ordinal());
        RdmMessageController.getInstance().sendMasterMessageNoRetries(msg);
        RdmMessageController.getInstance().sendMasterMessageNoRetries(msg2);
    }

    public void setSourceIp(String sourceIp, int port)
    {
        // Port 0 sets the A address and 1 sets the B address. Other port values are ignored
        // without error.
        switch(port)
        {
            case 0:
                portASourceIp = sourceIp;
                break;

            case 1:
                portBSourceIp = sourceIp;
                break;
        }
    }


    /**
     * Legacy types skip the protocol and proxy queries in initialize and get the standard protocol
     * list instead.
     */
    public enum Protocol
    {
        Legacy,
        NovaNet,
        Comet;
    }


    /**
     * Arguments per constant are product id bytes, RDM support, proxy support, model label,
     * protocol, port count, and optionally flex and dual band. setType takes the first constant
     * whose id equals the reported bytes. Several constants share an empty id, so an empty
     * reported id resolves to TX2_DMX.
     */
    public enum Type
    {
        TX2_DMX(new byte[]{}, false, false, "", Protocol.Legacy, 2),
        TX2_DMX_MKII(new byte[]{}, false, false, "", Protocol.NovaNet, 2),
        TX2_RDM_PROXY(new byte[]{0x01,0x01}, true, true, "", Protocol.NovaNet, 2),
        TX2_RDM(new byte[]{}, true, false, "", Protocol.Legacy, 2),
        TX1_OUTDOOR_SPEZIAL(new byte[]{0x12,0x34}, true, true, "", Protocol.NovaNet, 1),
        TX1_OUTDOOR_SPEZIALER(new byte[]{0x12,0x35}, true, true, "", Protocol.Legacy, 1),
        OUTDOOR_FLEX(new byte[]{}, true, true, "CRMX Outdoor Flex", Protocol.NovaNet, 1, true),
        FX2_RDM(new byte[]{}, true, true, "", Protocol.NovaNet, 2, true),
        FX_RDM(new byte[]{0x12,0x36}, true, true, "", Protocol.NovaNet, 1, true),
        TX2_RDM_DUAL_BAND(new byte[]{0x13,0x37}, true, false, "", Protocol.Legacy, 2, false, true),
        COOPER_TX_RDM(new byte[]{}, true, true, "ZeroWire TX RDM", Protocol.NovaNet, 1, false);

        private byte[] productId;
        private boolean supportsRdm;
        private boolean supportsProxy;
        private String deviceModelLabel;
        private Protocol protocol;
        /**
         * The default is overwritten by every constructor.
         */
        private int numberOfPorts = DEFAULT_NUMBER_OF_PORTS;
        private boolean suppportsFlex = false;
        private boolean supportsDualBand = false;


        private Type(byte[] productId, boolean supportsRdm, boolean supportsProxy, String deviceModelLabel, Protocol protocol, int numberOfPorts)
        {
            // The six-argument form delegates with flex set to false.
            this(productId, supportsRdm, supportsProxy, deviceModelLabel, protocol, numberOfPorts, false);
        }

        private Type(byte[] productId, boolean supportsRdm, boolean supportsProxy, String deviceModelLabel, Protocol protocol, int numberOfPorts, boolean flex)
        {
            this.productId = productId;
            this.supportsRdm = supportsRdm;
            this.supportsProxy = supportsProxy;
            this.deviceModelLabel = deviceModelLabel;
            this.protocol = protocol;
            this.numberOfPorts = numberOfPorts;
            this.suppportsFlex = flex;
        }

        private Type(byte[] productId, boolean supportsRdm, boolean supportsProxy, String deviceModelLabel, Protocol protocol, int numberOfPorts, boolean flex, boolean dualBand)
        {
            this.productId = productId;
            this.supportsRdm = supportsRdm;
            this.supportsProxy = supportsProxy;
            this.deviceModelLabel = deviceModelLabel;
            this.protocol = protocol;
            this.numberOfPorts = numberOfPorts;
            this.suppportsFlex = flex;
            this.supportsDualBand = true;
        }

        public boolean supportsDualBand()
        {
            return supportsDualBand;
        }


        public byte[] getProductId()
        {
            return productId;
        }


        public boolean supportsRdm()
        {
            return supportsRdm;
        }

        public boolean supportsProxy()
        {
            return this.supportsProxy;
        }

        public String getDeviceModelLabel()
        {
            return this.deviceModelLabel;
        }


        public Protocol getProtocol()
        {
            return this.protocol;
        }

        public int getNumberOfPorts()
        {
            return this.numberOfPorts;
        }

        public boolean supportsFlex()
        {
            return suppportsFlex;
        }

    }

    /**
     * Each mode carries its wire value, 0x01 for Disabled and 0x05 for Enabled. Both lookups fall
     * back to Disabled, so getByValue((short) 3) returns Disabled.
     */
    public enum ProxyMode
    {
        Disabled((short)0x01, "Disabled"),
        Enabled((short)0x05, "Enabled");

        private short value;
        private String name;

        private ProxyMode(short value, String name)
        {
            this.value = value;
            this.name = name;
        }

        public short getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return name;
        }

        /**
         * Compares against the display name exactly, case included.
         */
        public static ProxyMode getByName(String name)
        {
            for(ProxyMode p : ProxyMode.values())
            {
                if(p.toString().equals(name))
                    return p;
            }
            return Disabled;
        }

        public static ProxyMode getByValue(short value)
        {
            for(ProxyMode m : ProxyMode.values())
            {
                if(m.getValue() == value)
                    return m;
            }
            return Disabled;
        }
    }

    /**
     * Type is not set here, so setType must follow before initialize. lastSeen starts at the
     * current time so pollMyself does not mark a new device offline at once.
     */
    public JalroVexTransmitter(byte[] macAddress, InetAddress ipAddress, InetAddress subNet, String deviceLabel, Boolean dhcp_enabled)
    {
        super();
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.subNet = subNet;
        this.deviceLabel = deviceLabel;
        this.dhcpEnabled = dhcp_enabled;
        this.manufacturerLabel = "JalroVex";
        lastSeen = System.currentTimeMillis();
    }




    @Override
    public JalroVexReceiver.FlexMode getCurrentFlexMode()
    {
        return this.currentFlexMode;
    }

    @Override
    public ManagementProtocol.Protocol[] getSupportedProtocols()
    {
        return supportedProtocols;
    }




    /**
     * Leaves macAddress null. Arrays.equals treats two null arrays as equal, so two such instances
     * compare equal.
     */
    public JalroVexTransmitter()
    {
    }


    public byte[] getMacAddress()
    {
        return macAddress;
    }

    public short[] getRadioDeviceUid(int universe)
    {
        // Accepts a 1-based universe, but 0 also maps to the first port, for example 0 to index 0,
        // 1 to index 0 and 2 to index 1.
        if(universe > 0)
        {
            universe = universe -1;
        }

        return portRadioUid[universe];
    }

    public void setRadioDeviceUid(int universe, short[] radioDeviceUid)
    {
        // Strictly 1-based, so 1 writes index 0 and 2 writes index 1.
        portRadioUid[universe-1] = radioDeviceUid;
    }

    @Override
    public String getDeviceUidString()
    {
        // The single-argument form reports the first port's UID.
        return getDeviceUidString(1);
    }

    public String getDeviceUidString(int universe)
    {
        // The two element ranges of the port UID are hex encoded, uppercased and joined with a
        // colon.
        char[] manufactuerUidChar = Hex.encodeHex(Utils.shortArrayToByteArray(getRadioDeviceUid(universe), 0, 2));

        char[] deviceUidChar = Hex.encodeHex(Utils.shortArrayToByteArray(getRadioDeviceUid(universe), 2, 6));

        String deviceUidString = String.copyValueOf(manufactuerUidChar).toUpperCase();
        deviceUidString += ":";
        deviceUidString += String.copyValueOf(deviceUidChar).toUpperCase();

        return deviceUidString;
    }

    /**
     * Sets the inverse of current identify state
     * @return the new identify state
     */
    @Override
    public boolean setIdentifyState()
    {
        // Toggles identify on each port from the cached flag, then flips the flag whether or not
        // the device answered. Unlike start and stop, this does not update the blob.
        MasterMessage msg = MasterMessage.getIdentifyMessage(this, 1, !this.isIdentifying);
        RdmMessageController.getInstance().sendMasterMessage(msg);
        if(this.getType().getNumberOfPorts() == 2)
        {
            msg = MasterMessage.getIdentifyMessage(this, 2, !this.isIdentifying);
            RdmMessageController.getInstance().sendMasterMessage(msg);
        }

        this.isIdentifying = !this.isIdentifying;

        return this.isIdentifying;
    }

    /**
     * Initializes connection to transmitter by obtaining UID, Protocol and Proxy config, to be used in futher communication
     * @return connection ok
     */
    public boolean initialize() {

        //first reset both ports
        resetDevice(1);
        // The resets are fire-and-forget. The 500 ms sleep further down gives them time to finish
        // before the RDM queries.
        if(this.getType().getNumberOfPorts() == 2)
        {
            resetDevice(2);
        }


        //get the unique device id
        getUnitId();


        if (type.supportsFlex())
        {
            retrieveFlexConfiguration();
        }



        // Reads type directly, so setType must already have matched a Type.
        if (type.protocol.equals(Protocol.Legacy))
        {
            supportedProtocols = ManagementProtocol.Protocol.getStandardProtocols();
        } else
        {
            supportedProtocols = retrieveSupportedProtocols();

            // A failed proxy read aborts initialization before the UID reads and reports false.
            if (!retrieveCurrentProxyConfiguration())
            {
                return false;
            }
        }


        //wait for the reset to finsish
        try
        {
            // An interrupt during the wait is logged, and initialization continues.
            Thread.sleep(500);
        } catch (InterruptedException ex)
        {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        }


        if (this.getType().supportsRdm())
        {
           // ret ends true only if port 1 answered and, for two-port types, port 2 answered too.
           boolean ret = false;

           MasterMessage msg = MasterMessage.getDeviceUidMessage(this, 1);
           MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
           if (response != null)
           {

               byte[] responseData = response.getData();
               // Only the first six reply bytes are copied, each cast from byte to short.
               for (int i = 0; i < 6; i++)
               {
                   portRadioUid[0][i] = (short) responseData[i];
               }
               ret = true;
           }
           else
           {
               ret = false;
           }

           if (this.getType().getNumberOfPorts() == 2) {
               msg = MasterMessage.getDeviceUidMessage(this, 2);
               response = RdmMessageController.getInstance().sendMasterMessage(msg);
               if (response != null)
               {

                   byte[] responseData = response.getData();
                   for (int i = 0; i < 6; i++)
                   {
                       portRadioUid[1][i] = (short) responseData[i];
                   }

               }
               else
               {
                   ret = false;
               }
           }

            // The result is not used here. The call just refreshes isUnityEnabled.
            checkIsUnityEnabled();


           // Re-syncs the adaptation cache from the device after the resets.
           adaptationActive = isAdaptationActive();


           return ret;
       }
       else
       {
           // Types without RDM report success without reading any UID.
           return true;
       }


    }

    public boolean checkIsUnityEnabled() {

        // Without Unity support no query is sent and the previous flag is returned unchanged.
        if(this.supportsUnity)
        {

            NovaNetMessage msg = NovaNetMessage.getIsWiredRdmSupportedMessage(this, 1);
            byte[] responseStream = RdmMessageController.getInstance().sendNovaNetMessage(msg);
            // Only a one-byte reply is used. The value 1 means enabled and anything else means
            // disabled, while other lengths leave the flag as it was.
            if (responseStream != null && responseStream.length == 1)
            {
                if (responseStream[0] == (byte) 1)
                {
                    isUnityEnabled = true;
                } else
                {
                    isUnityEnabled = false;
                }
            }
        }

        return isUnityEnabled;


    }
    
    @Override
    public boolean equals(Object o)
    {
        // Identity is the MAC bytes alone, so two objects for the same device are equal even if
        // their IP or label differ.
        if(o instanceof JalroVexTransmitter)
        {
            if(Arrays.equals(macAddress, ((JalroVexTransmitter)o).getMacAddress()))
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Hashes only the MAC, consistent with equals. The result is 23 * 7 +
        // Arrays.hashCode(mac).
        hash = 23 * hash + Arrays.hashCode(this.macAddress);
        return hash;
    }


    @Override
    public String getManufacturerLabel()
    {
        return manufacturerLabel;
    }

    @Override
    public String getDeviceModelLabel()
    {
        return type.getDeviceModelLabel();
    }


    @Override
    public String refreshSoftwareVersion()
    {
        // Clearing the field forces getSoftwareVersion to query the device again.
        softwareVersion = "";
        return getSoftwareVersion();
    }

    @Override
    public String getSoftwareVersion()
    {
        // An empty string marks the version as not yet known, so it is fetched at most once per
        // successful read.
        if(softwareVersion.equals(""))
        {
            MasterMessage msg = MasterMessage.getSoftwareVersionMessage(this);
            MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
            if(response!=null)
            {
                int major = response.getData()[0];
                int minor = response.getData()[1];
                int revision = response.getData()[2];

                // Remote link and unlink is flagged from version 1.2.21 on. 1.2.20 does not
                // qualify, while 1.2.21, 1.3.0 and 2.0.0 do. This branch only ever sets the flag,
                // never clears it.
                if(major >= 2 || (major == 1 && (minor>2 || (minor == 2 && revision >= 21))))
                    this.remoteLinkAndUnlinkSupported = true;


                if(response!=null)
                {
                    String ret = "";
                    ret += response.getData()[0];
                    ret += '.';
                    ret += response.getData()[1];
                    ret += '.';
                    ret += response.getData()[2];

                    // Stored as major.minor.revision in decimal, for example 1.2.21.
                    softwareVersion = ret;

                }
            }
            else
            {
                // Staying empty on no response makes the next call retry.
                softwareVersion = "";
            }
        }

        return softwareVersion;
    }

    @Override
    public String getBootSoftwareVersion()
    {

        // Queried on every call. No response, or any negative part, leaves the previously stored
        // boot version in place.
        MasterMessage msg = MasterMessage.getBootSoftwareVersionMessage(this);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if(response!=null)
        {
            String ret = "";
            ret += response.getData()[0];
            ret += '.';
            ret += response.getData()[1];
            ret += '.';
            ret += response.getData()[2];

            //only accept the version when no part is negative
            if(response.getData()[0]>=0 && response.getData()[1]>=0 && response.getData()[2]>=0)
                bootSoftwareVersion = ret;

        }

        return bootSoftwareVersion;

    }


    @Override
    public String getDeviceHours()
    {
        if(this.getType().supportsRdm())
        {
            MasterMessage msg = MasterMessage.getDeviceHoursMessage(this);
            MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
            if(response!=null)
            {
                // getData(4) supplies four bytes, which Utils.byteArrayToInt turns into a minute
                // count.
                byte[] data = response.getData(4);

                int minutes = Utils.byteArrayToInt(data);

                //-1 means no valid value was read
                if(minutes!=-1)
                {
                    // Whole hours by integer division, so 125 minutes become 2.
                    long min = minutes & 0xFFFFFFFF;
                    int hours = (int) (min / 60);
                    deviceHours = String.valueOf(hours);
                }
            }

            // Without a valid reply the previously stored value is returned.
            return deviceHours;
        }
        else
        {
            return "";
        }

    }



    @Override
    public String getPowerCycles()
    {
        if(this.getType().supportsRdm())
        {
            // Same pattern as getDeviceHours, but the count is stored as it is.
            MasterMessage msg = MasterMessage.getPowerCyclesMessage(this);
            MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
            if(response!=null)
            {
                byte[] data = response.getData(4);
                int cycles = Utils.byteArrayToInt(data);
                if(cycles!=-1)
                    powerCycles = String.valueOf(cycles);
            }

            return powerCycles;
        }
        else
        {
            return "";
        }

    }

    @Override
    public String getDeviceLabel()
    {
        return deviceLabel;
    }


    @Override
    public boolean supportsEthernet()
    {
        return true;
    }

    
    @Override
    public void setIpSettings(InetAddress ipAddress, InetAddress subNet, boolean dhcp)
    {
        // Local only. Nothing reaches the device until saveIpSettings queues the change.
        this.ipAddress=ipAddress;
        this.subNet = subNet;
        this.dhcpEnabled = dhcp;


    }

    @Override
    public void saveIpSettings()
    {
        ManagementMessage msg = ManagementMessage.getChangeIPSettingsMessage(this, ipAddress, subNet, dhcpEnabled);
        DeviceController.getInstance().queueManagementMessage(msg);
    }

    public boolean isReachable()
    {
        // A UID query on universe 1 without retries serves as the probe. Any answer counts as
        // reachable.
        MasterMessage msg = MasterMessage.getDeviceUidMessage(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessageNoRetries(msg);
        if(response != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets the transmitter type according to the product ID. Also initializes dmx port lists
     * @param id product ID
     * @return true if a matching type was found
     */
    public boolean setType(byte[] id)
    {
        for(Type t: Type.values())
        {
            if(Arrays.equals(t.getProductId(), id))
            {
                // Every match replaces the DMX arrays, sized to the type's port count, so earlier
                // DMX flags and times are discarded.
                this.type = t;
                hasDmx = new boolean[this.type.numberOfPorts];
                lastHasDmxCheckedTime = new long[this.type.numberOfPorts];
                return true;
            }
        }
        // On no match, type and the DMX arrays keep their previous values.
        return false;
    }

    public Type getType()
    {
        return type;
    }

    @Override
    public void getIpSettings()
    {

    }



    @Override
    public short getSubnetForPort(int port)
    {
        // The per-port accessors from here on take a 0-based port index.
        return portSubnet[port];
    }

    @Override
    public long getUniverseForPort(int port)
    {
        return portUniverse[port];
    }

    @Override
    public short getPriorityForPort(int port)
    {
        return portPriority[port];
    }

    @Override
    public RadioDeviceHudPanel.eDmxSource getSourceIpForPort(int port)
    {
        return portSourceIp[port];
    }

    @Override
    public void setSubnetForPort(int port, short subnet)
    {
        portSubnet[port] = subnet;
    }

    @Override
    public void setUniverseForPort(int port, long universe)
    {
        portUniverse[port] = universe;
    }

    @Override
    public void setPriorityForPort(int port, short priority)
    {
        portPriority[port] = priority;
    }

    @Override
    public void setSourceIpForPort(int port, RadioDeviceHudPanel.eDmxSource sourceIp)
    {
        portSourceIp[port] = sourceIp;
    }

    @Override
    public ManagementProtocol.Protocol getProtocolForPort(int port)
    {
        return portProtocol[port];
    }

    @Override
    public ManagementProtocol.Mode getModeForPort(int port)
    {
        return portMode[port];
    }

    @Override
    public void setProtocolForPort(int port, ManagementProtocol.Protocol protocol)
    {
        portProtocol[port] = protocol;
    }

    @Override
    public void setModeForPort(int port, ManagementProtocol.Mode mode)
    {
        portMode[port] = mode;
    }

    @Override
    public void getProtocolSettings()
    {
        
    }

    @Override
    public void setUniverseIsChannelForPort(int port, short universeIsChannel)
    {
        this.universeIsChannel[port] = universeIsChannel;
    }

    @Override
    public void saveProtocolSettings()
    {
        // The message is built from this object's current fields, so the port setters must run
        // before this call.
        ManagementMessage msg = ManagementMessage.getSetPortDefinitionMessage(this);
        DeviceController.getInstance().queueManagementMessage(msg);
    }

    @Override
    public short getUniverseIsChannelForPort(int port)
    {
        return universeIsChannel[port];
    }

    private boolean retrieveCurrentProxyConfiguration()
    {
        // Types without proxy support succeed without any query and leave the proxy arrays null.
        if(type.supportsProxy())
        {
             NovaNetMessage msg = NovaNetMessage.getProxySettingsMessage(this, 1);            
             byte[] responseStream = RdmMessageController.getInstance().sendNovaNetMessage(msg);

             if(responseStream != null && responseStream.length>0)
             {
                // Byte 0 is the mode, and an unknown value becomes Disabled. The remaining bytes
                // are decoded by Utils.byteArrayToInt as the delay.
                ProxyMode proxy = ProxyMode.getByValue((short) responseStream[0]);
                portProxyMode[0] = proxy;
                byte[] intArray = ArrayUtils.subarray(responseStream, 1, responseStream.length);
                int proxyDelay = Utils.byteArrayToInt(intArray);
                portProxyDelay[0] = proxyDelay;

                // For two-port types, a failed second-port read fails the whole retrieval even
                // though port 0 is already stored.
                if (this.getType().getNumberOfPorts() == 2)
                {
                    msg = NovaNetMessage.getProxySettingsMessage(this, 2);
                    responseStream = RdmMessageController.getInstance().sendNovaNetMessage(msg);

                    if(responseStream != null && responseStream.length>0)
                    {
                       proxy = ProxyMode.getByValue((short) responseStream[0]);
                       portProxyMode[1] = proxy;
                       intArray = ArrayUtils.subarray(responseStream, 1, responseStream.length);
                       proxyDelay = Utils.byteArrayToInt(intArray);
                       portProxyDelay[1] = proxyDelay;
                    }
                    else
                    {
                        return false;
                    }
                }
             }
             else
             {
                 return false;
             }
        }

        return true;
    }

    /**
     * Set only by retrieveSupportedProtocols, when the device lists OtherPort.
     */
    private boolean supportsMerge = false;

    @Override
    public boolean supportsMerge()
    {
        return supportsMerge;
    }

    @Override
    public boolean supportsDeviceLabel()
    {
        return true;
    }

    private ManagementProtocol.Protocol[] retrieveSupportedProtocols()
    {
        NovaNetMessage msg = NovaNetMessage.getSupportedProtocolsMessage(this, 1);
        byte[] responseStream = RdmMessageController.getInstance().sendNovaNetMessage(msg);

        ArrayList<ManagementProtocol.Protocol> protocols = new ArrayList<ManagementProtocol.Protocol>();
        // A null reply skips the loop and yields an empty array.
        for (int i = 0; responseStream != null && i < responseStream.length; i++)
        {
            //parse each byte as an protocol shortcut
            ManagementProtocol.Protocol p = ManagementProtocol.Protocol.getByValue((short) responseStream[i]);
            // Bytes that map to None or to no protocol are skipped. OtherPort marks merge support
            // instead of being listed.
            if (p != null && !p.equals(ManagementProtocol.Protocol.None))
            {
                if (p.equals(ManagementProtocol.Protocol.OtherPort))
                {
                    supportsMerge = true;
                } else
                {
                    protocols.add(p);
                }
            }
        }
        
        // Assigns the field as well as returning the array, and initialize assigns the same array
        // again.
        supportedProtocols = new ManagementProtocol.Protocol[protocols.size()];
        protocols.toArray(supportedProtocols);
        
        return supportedProtocols;

    }


    public void saveProxySettings()
    {
        // Resends the cached per-port values. Port B values are passed even for one-port types,
        // where setProxySettings ignores them.
        setProxySettings(portProxyMode[0], portProxyDelay[0], portProxyMode[1], portProxyDelay[1]);
    }

    public void setProxySettings(ProxyMode portAProxyMode, int portAProxyDelay, ProxyMode portBProxyMode, int portBProxyDelay)
    {

        NovaNetMessage msg = NovaNetMessage.getSetProxySettingsMessage(this, 1, portAProxyMode, portAProxyDelay);
        byte[] responseStream = RdmMessageController.getInstance().sendNovaNetMessage(msg);

        // The cache is updated from the device's reply, not from the arguments. With no reply the
        // old values stay.
        if(responseStream != null && responseStream.length>0)
        {
            ProxyMode proxy = ProxyMode.getByValue((short) responseStream[0]);
            portProxyMode[0] = proxy;

            byte[] intArray = ArrayUtils.subarray(responseStream, 1, responseStream.length);
            int proxyDelay = Utils.byteArrayToInt(intArray);
            portProxyDelay[0] = proxyDelay;
        }

        if(this.getType().getNumberOfPorts() == 2)
        {
            msg = NovaNetMessage.getSetProxySettingsMessage(this, 2, portBProxyMode, portBProxyDelay);
            responseStream = RdmMessageController.getInstance().sendNovaNetMessage(msg);

            if(responseStream != null && responseStream.length>0)
            {
                ProxyMode proxy = ProxyMode.getByValue((short) responseStream[0]);
                portProxyMode[1] = proxy;

                byte[] intArray = ArrayUtils.subarray(responseStream, 1, responseStream.length);
                int proxyDelay = Utils.byteArrayToInt(intArray);
                portProxyDelay[1] = proxyDelay;
            }
        }
    }

    /**
     * Sent to universe 1, and also to universe 2 for two-port types. Replies are not checked.
     */
    public void applyNovaNetSettings()
    {
        NovaNetMessage msg = NovaNetMessage.getApplySettingsMessage(this, 1);
        RdmMessageController.getInstance().sendNovaNetMessage(msg);
        if(this.getType().getNumberOfPorts() == 2)
        {
            msg = NovaNetMessage.getApplySettingsMessage(this, 2);
            RdmMessageController.getInstance().sendNovaNetMessage(msg);
        }
    }

    @Override
    public void link(int universe)
    {
        // Sent without retries, and the reply is ignored.
        MasterMessage msg = MasterMessage.getLoginMessage(this, universe);
        RdmMessageController.getInstance().sendMasterMessageNoRetries(msg);
    }

    @Override
    public void unLink(int universe)
    {
        MasterMessage msg = MasterMessage.getLogoutMessage(this, universe);
        RdmMessageController.getInstance().sendMasterMessageNoRetries(msg);

        // After the logout, every receiver the controller associates with this transmitter and
        // universe is removed from it.
        ArrayList<JalroVexReceiver> receivers = DeviceController.getInstance().getReceiversForTransmitter(this, universe);
        for(JalroVexReceiver receiver:receivers)
        {
            DeviceController.getInstance().removeReceiver(receiver);
        }
    }




    /**
     * The ordinal is the wire level from 0 to 3, matching the range checks in the power level
     * methods below.
     */
    public enum OutputPower
    {
        Minimum,
        Low,
        Normal,
        High;
    }

    /**
     * Indexed by universe - 1, so universe must be 1 or 2. It holds -1 after no reply, 0 for a
     * non-positive period, and otherwise Hz.
     */
    private int[] dmxRefreshRate = new int[2];
    public int retrieveDmxRefreshRate(int universe)
    {
         int dmxRefreshInHz;
         MasterMessage msg = MasterMessage.getDmxRefreshRateMessage(this, universe);
         MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
         if (response != null && response.getData().length>=4)
         {
             byte[] data = response.getData();
             // A 32-bit big-endian period treated as microseconds. A period of 22727 gives 1000000
             // / 22727 = 44 Hz by integer division.
             int refreshInPeriod = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
             if(refreshInPeriod>0)
             {
                 dmxRefreshInHz = 1000000 / refreshInPeriod;
                 dmxRefreshRate[universe-1] = dmxRefreshInHz;
             }
             else
             {
                 dmxRefreshRate[universe-1] = 0;
             }
         }
         else
         {
             dmxRefreshRate[universe-1] = -1;
         }

        return dmxRefreshRate[universe-1];

    }

    /**
     * Indexed by universe - 1. It holds -1 after no reply, 0 for an out-of-range count, and
     * otherwise the channel count.
     */
    private int[] nDmxChannels = new int[2];
    public int retrieveNoOfDmxChannels(int universe)
    {
        int dmxChannels;
        MasterMessage msg = MasterMessage.getNoOfDmxChannelsMessage(this, universe);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if (response != null && response.getData().length>=2)
        {
             byte[] data = response.getData();
             // A 16-bit big-endian count, so 0x02, 0x00 give 512. Values from 513 up are stored as
             // 0.
             int numberOfChannels = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);

             //only valid range is 0-512, anything else is an error
             if(numberOfChannels >512)
             {
                 nDmxChannels[universe-1] = 0;
             }
             else
             {
                 dmxChannels = numberOfChannels;
                 nDmxChannels[universe-1] = dmxChannels;
             }

         }
         else
         {
             nDmxChannels[universe-1] = -1;
         }


        return nDmxChannels[universe-1];
    }

    /**
    * @param universe port number, 1 or 2
    * @return last retrieved dmx refresh rate of the port
    */
    public int getDmxRefreshRate(int universe)
    {
        // Returns the value from the last retrieveDmxRefreshRate, with no device query.
        return dmxRefreshRate[universe-1];
    }


    /**
    * @param universe port number, 1 or 2
    * @return last retrieved nbr of channels in universe
    */
    public int getNoOfDmxChannels(int universe)
    {
        // Returns the value from the last retrieveNoOfDmxChannels, which pollMyself keeps current
        // while DMX monitoring is on.
        return nDmxChannels[universe-1];
    }



    public OutputPower[] getSupportedOutputPowerLevels()
    {
        ArrayList<OutputPower> supportedOutputPowerLevels = new ArrayList<OutputPower>();

        MasterMessage msg = MasterMessage.getSupportedOutputPowerModes(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if(response!=null)
        {
            byte[] data = response.getData();

            // Same layout as the frequency reply. Byte 0 is skipped and each later byte must be 0
            // to 3 to index values().
            for(int i = 1; i<data.length;i++)
            {
                OutputPower frequencyMode =  OutputPower.values()[data[i]];
                if(frequencyMode != null)
                    supportedOutputPowerLevels.add(frequencyMode);
            }
        }

        OutputPower[] outputPowerArray = new OutputPower[supportedOutputPowerLevels.size()];
        supportedOutputPowerLevels.toArray(outputPowerArray);

        return outputPowerArray;
    }


    public int getOutputPowerLevel()
    {
        MasterMessage msg = MasterMessage.getOutputPowerMessage(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if(response!=null)
        {
            byte[] data = response.getData();
            int gain = (int)data[0];

            // Only levels 0 to 3 are passed through. Any other byte, or no response, gives -1.
            if(gain >=0 && gain<=3)
                return gain;
            else
                return -1;

        }

        return -1;
    }

    public void setOutputPowerLevel(int powerLevel)
    {
        // Out-of-range levels are ignored without a message. Valid ones go to each port of the
        // type.
        if(powerLevel >=0 && powerLevel <=3)
        {
            MasterMessage msg = MasterMessage.getSetOutputPowerMessage(this, 1, powerLevel);
            RdmMessageController.getInstance().sendMasterMessage(msg);
            if(this.getType().getNumberOfPorts() == 2)
            {
                msg = MasterMessage.getSetOutputPowerMessage(this, 2, powerLevel);
                RdmMessageController.getInstance().sendMasterMessage(msg);
            }



        }
    }


    public void setLastSeen(long lastSeen)
    {
        this.lastSeen = lastSeen;
    }

    public long getLastSeen()
    {
        return lastSeen;
    }

    public void resetDevice(int universe)
    {
        NovaNetMessage msg = NovaNetMessage.getResetMessage(this, universe);
        // No reply is awaited, which is why initialize sleeps after resetting.
        RdmMessageController.getInstance().sendNovaNetMessageNoReturn(msg);
    }







    public JalroVexReceiver.FlexMode[] getSupportedFlexModes() 
    {
        ArrayList<JalroVexReceiver.FlexMode> flexModes = new ArrayList<JalroVexReceiver.FlexMode>();

        MasterMessage msg = MasterMessage.getSupportedFlexModes(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if (response != null)
        {
            byte[] data = response.getData();

            //skip the first two bytes
            for (int i = 2; i < data.length; i++)
            {
                JalroVexReceiver.FlexMode flexMode = JalroVexReceiver.FlexMode.getByValue(data[i]);
                if (flexMode != null)
                {
                    flexModes.add(flexMode);
                }
            }
        }

        JalroVexReceiver.FlexMode[] flexModeArray = new JalroVexReceiver.FlexMode[flexModes.size()];
        flexModes.toArray(flexModeArray);

        return flexModeArray;
    }


    private void retrieveFlexConfiguration()
    {
        MasterMessage msg = MasterMessage.getCurrentFlexMode(this, 1);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if (response != null)
        {
            byte[] data = response.getData();
            // Every recognised byte overwrites the previous one, so the last recognised mode in
            // the reply wins.
            for (int i = 0; i < data.length; i++)
            {
                JalroVexReceiver.FlexMode flexMode = JalroVexReceiver.FlexMode.getByValue(data[i]);
                if (flexMode != null)
                {
                    currentFlexMode = flexMode;
                }
            }
        }
    }

    public boolean setFlexMode(JalroVexReceiver.FlexMode flexMode)
    {
        MasterMessage msg = MasterMessage.setFlexMode(this, 1, flexMode);
        MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
        if (response != null)
        {
            //wait 2 seconds after setting the flex mode
            try
            {
                // The 2 s wait happens only after the device answered. The cached mode changes
                // after the wait, and an interrupt returns false without changing it.
                Thread.sleep(2000);

                this.currentFlexMode = flexMode;
                
                return true;

            }
            catch (InterruptedException ex)
            {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                return false;
            }

        }
        return false;
    }

    private boolean supportsDmxInjection = false;
    private boolean knowsIfSupportsDmxInjection = false;
    public boolean isDmxInjectionSupported()
    {

        // Any response at all counts as support, and none counts as no support.
        if(!knowsIfSupportsDmxInjection)
        {
            MasterMessage msg = MasterMessage.getIsDmxInjectionSupported(this);
            MasterMessageResponse response = RdmMessageController.getInstance().sendMasterMessage(msg);
            if (response != null)
            {
                supportsDmxInjection = true;
            }
            else
            {
                supportsDmxInjection = false;
            }
        }
        // Set after the first call whatever the outcome, so a missed reply is never queried again.
        knowsIfSupportsDmxInjection = true;

        return supportsDmxInjection;

    }

    public void injectDmx(int universe, int startAddress, byte[] dmx)
    {
        MasterMessage msg = MasterMessage.getInjectDmxMessage(this, universe, startAddress, dmx);
        // Sent without retries, and the reply is ignored.
        RdmMessageController.getInstance().sendMasterMessageNoRetries(msg);
    }

    @Override
    public boolean supportsFlex()
    {
        return this.type.supportsFlex();
    }


    /**
     * hasDmx stores per port whether DMX channels were found at the last check.
     * Indexed by port, starting at 0.
     */
    public boolean[] hasDmx;
    /**
     * lastHasDmxCheckedTime stores per port the system time of the last DMX check.
     */
    public long[] lastHasDmxCheckedTime;

    public boolean getMulticastSupported() {
        return multicastSupported;
    }

    public void setMulticastSupported(boolean multicastSupported) {
        this.multicastSupported = multicastSupported;
    }

    @Override
    public boolean supportsProtocol(ManagementProtocol.Protocol protocol) {
        // ArrayUtils.contains returns false while supportedProtocols is still null, that is,
        // before initialize.
        return ArrayUtils.contains(this.supportedProtocols, protocol);
    }
}

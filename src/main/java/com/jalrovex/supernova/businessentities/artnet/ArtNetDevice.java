/*
 * Models an Art-Net node built from poll replies. reInitialize and initialize copy fields from an
 * ArtPollReplyPacket, and buildPortSettings wraps each port in an ArtNetPort view that reads and
 * writes the device's swIn/swOut bytes and switch values. Edits are staged first: port setters and
 * the setNew* methods change temporary fields and per-port change flags, applyPortSettings commits
 * them locally, and saveSettings sends them through ArtNetController and clears the flags. Bound
 * sub devices sit in a 255-slot array indexed by bind index, and port, RDM, name and save
 * operations recurse into them. pollMyself marks the node offline, and later removes it, when
 * nothing refreshes lastSeen.
 */
package com.jalrovex.supernova.businessentities.artnet;

import com.jalrovex.supernova.businessentities.EthernetNode;
import com.jalrovex.supernova.businessentities.Pollable;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.artnet.ArtNetController;
import com.jalrovex.supernova.businesslogic.artnet.PlasaManufacturerList;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.logging.Notifier;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

/**
 * A representation of an ArtNet device. Every device has ports
 * that are represented with ArtNetPorts. This class contains 
 * references to individual ports which can be modified. Modifications
 * are done locally and saved to the device on a save method.
 * 
 */
public class ArtNetDevice extends Pollable implements EthernetNode {
    /**
     * A class that represent a specific port on a node.
     */
    public static class ArtNetPort implements Comparable {
        /**
         * Constructor for an ArtNetPort belonging to a node.
         * 
         * @param parent The parent
         * @param index Internal index
         */
        public ArtNetPort(ArtNetDevice parent, int index) {
            // internalIndex is this port's slot in the parent's portSettings, swIn/swOut and
            // change-flag arrays, so it must stay below both numberOfPorts and 4.
            this.parent = parent;
            this.internalIndex = index;
        }

        /**
         * Stays 0 for ports of a top-level device. For a sub device's ports, reBuildPortSettings
         * sets it to a 1-based number that continues after the parent's ports, and compareTo sorts
         * on it.
         */
        public int getParentIndex() {
            return parentIndex;
        }

        /**
         * Gets the port address.
         * 
         * @return The address of the port.
        */
        public byte getAddress() {
            return address;
        }

        public boolean isBlocked() {
            return isBlocked;
        }

        /*
         * Blocking a port removes its RDM devices from the device view.
         */
        public void isBlocked(boolean blocked) {
            // Unblocking does not bring back the RDM devices removed here; they have to be added
            // again through addRdmDevice.
            isBlocked = blocked;
            if (isBlocked && !rdmDevices.isEmpty()) {
                for (RdmDevice d : rdmDevices) {
                    d.stopPolling();
                    DeviceBlob.removeRdmDevice(d);
                }
                rdmDevices.clear();
            }
        }

        public int getPortType() {
            return portType;
        }

        public void setOutputUniverse(int value) {
            outputUniverse = value;
            // Marks only the output flag for this port; saveSettings resets all flags after
            // sending.
            parent.hasOutputSettingsChanged[internalIndex] = true;
        }

        public int getOutputUniverse() {
            return outputUniverse;
        }

        public void setInputUniverse(int value) {
            inputUniverse = value;
            parent.hasInputSettingsChanged[internalIndex] = true;
        }

        public int getInputUniverse() {
            return inputUniverse;
        }

        public void setNetSwitch(int value) {
            // Only the parent's staged value changes; netSwitch itself takes it when
            // applyPortSettings runs. Every port of the device shares this one value.
            parent.tempNetSwitch = (byte) value;
        }

        public int getNetSwitch() {
            return parent.netSwitch;
        }

        public void setSubSwitch(int value) {
            parent.tempSubSwitch = (byte) value;

            // Put the sub switch into the high nibble of both swOut and swIn
            byte swValue = (byte) ((parent.swOut[internalIndex] & 0x0F) | (byte) (value << 4));
            parent.swOut[internalIndex] = swValue;
            parent.swIn[internalIndex] = swValue;
            // Only the input flag is raised, even though swOut was changed as well.
            parent.hasInputSettingsChanged[internalIndex] = true;
        }

        public int getSubSwitch() {
            // If neither byte carries a per-port sub switch in its high nibble, the device-wide
            // subSwitch is used instead. Otherwise the >> 4 & 0x0F pair turns a sign-extended byte
            // such as 0x83 back into 8.
            if ((parent.swIn[internalIndex] & 0xF0) == 0
                    && (parent.swOut[internalIndex] & 0xF0) == 0) {
                return parent.getSubSwitch();
            }
            return (parent.swOut[internalIndex] >> 4) & 0x0F;
        }

        @Override
        public String toString() {
            return portName;
        }

        public ArtNetDevice getParentDevice() {
            return parent;
        }

        public int getPortIndex() {
            return internalIndex;
        }

        public String getPortKey() {
            return parent.getIpAddress().getHostAddress() + internalIndex;
        }

        public ArrayList<RdmDevice> getRdmDevices() {
            return rdmDevices;
        }

        public void addRdmDevice(RdmDevice dev) {
            rdmDevices.add(dev);
        }

        public boolean containsRdmDevice(RdmDevice dev) {
            // A sub device counts as present when its root device is in the list, so a port
            // matches every sub device of an RDM device it holds.
            if (rdmDevices.isEmpty()) {
                return false;
            }
            if (dev instanceof RdmSubDevice) {
                return rdmDevices.contains(((RdmSubDevice) dev).getRootDevice());
            } else {
                if (rdmDevices.contains(dev)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * -1 marks a value that reBuildPortSettings has not filled yet.
         */
        private int outputUniverse = -1;
        private int inputUniverse = -1;
        private int portType = -1;
        private ArtNetDevice parent;
        private boolean isBlocked = false;
        private String portName;
        private byte address;
        private int internalIndex;
        private int parentIndex;
        private ArrayList<RdmDevice> rdmDevices = new ArrayList<>();

        @Override
        public int compareTo(Object o) {
            // Any object that is not an ArtNetPort compares as equal, so the order is defined only
            // among ports.
            if (o instanceof ArtNetPort) {
                Integer compareIndex = ((ArtNetPort) o).getParentIndex();
                Integer myIndex = this.getParentIndex();
                return myIndex.compareTo(compareIndex);
            }
            return 0;
        }

        private void clearRdmDevices() {
            // Stops polling before removing the device from the view, the same steps
            // isBlocked(true) takes.
            for (RdmDevice device : rdmDevices) {
                device.stopPolling();
                DeviceBlob.removeRdmDevice(device);
            }
            rdmDevices.clear();
        }
    }

    private boolean offLine = false;
    private ArtNetDevice parentDevice;
    private StyleCode styleCode;
    /**
     * Slot n holds the sub device whose bind index is n + 1. Empty slots are null, and every loop
     * over this array checks for null.
     */
    private ArtNetDevice[] subDevices = new ArtNetDevice[255];

    private byte netSwitch;
    private byte subSwitch;
    private byte[] swIn;
    private byte[] swOut;
    private byte status2;
    private byte[] portTypes;
    private String manufacturerName;
    private byte[] oemCode;
    private boolean supportsRdm;

    private int numberOfPorts = 0;
    private String shortName;
    private String longName;
    private InetAddress ipAddress;
    private InetAddress bindIp;
    private int bindIndex;
    private byte[] macAddress;
    private InetAddress netMask;
    private boolean requestInProgress = false;
    private boolean hasAskedForTod = false;
    private ArtPollReplyPacket.NodeReportCode lastNodeReportCode;
    private String lastNodeReportText;
    
    /**
     * Staged copies of netSwitch and subSwitch. Port setters write them, and applyPortSettings
     * copies them into the live fields.
     */
    private byte tempNetSwitch;
    private byte tempSubSwitch;

    // Dummy ports
    private boolean[] dummyPortSettings = new boolean[]{true, true, true, true};

    // External ports
    private ArtNetPort[] portSettings;

    /**
     * Fixed at four entries, so the per-port flag accessors support port indexes 0 to 3 only.
     */
    private boolean[] hasOutputSettingsChanged = new boolean[]{false, false, false, false};
    private boolean[] hasInputSettingsChanged = new boolean[]{false, false, false, false};
    private long lastSeen;
    
    /**
     * Staged address and mask that saveSettings compares against the live ones. Whenever the live
     * values are set from a packet, these are reset to match, so no change is pending.
     */
    private InetAddress newIpAddress; 
    private InetAddress newNetMask; 

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ArtNetDevice)) {
            return false;
        }
        ArtNetDevice other1 = (ArtNetDevice) other;

        // Identity is the IP address alone, which matches hashCode. Two objects for the same node
        // at one address therefore count as the same device.
        return other1.getIpAddress().equals(this.getIpAddress());
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + (this.ipAddress != null ? this.ipAddress.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return getDeviceLabel();
    }

    /**
     * Re-initializes the ArtDevice object from an ArtPollReply packet.
     * It does not create new ports.
     * @param packet ArtPollReplyPacket containing the data.
     */
    public void reInitialize(ArtPollReplyPacket packet) {
        byte[] mIds = packet.getManufacturerId();
        // The byte order of the returned manufacturer id is reversed before the lookup.
        ArrayUtils.reverse(mIds);
        manufacturerName = PlasaManufacturerList.getManufacturerName(mIds);
        shortName = packet.getShortName();
        longName = packet.getLongName();
        ipAddress = packet.getIpAddress();
        newIpAddress = ipAddress;
        try {
            netMask = InetAddress.getByAddress(new byte[]{
                -1, 0, 0, 0
            });
            newNetMask = netMask;
        } catch (UnknownHostException ex) {
            Logger.getLogger(ArtNetDevice.class.getName()).log(Level.SEVERE, null, ex);
        }
        oemCode = packet.getOemCode();
        supportsRdm = packet.supportsRdm();
        numberOfPorts = packet.getNumberOfPorts();
        portTypes = packet.getPortTypes();
        styleCode = packet.getStyleCode();
        bindIp = packet.getBindIp();
        bindIndex = packet.getBindIndex();

        netSwitch = packet.getNetSwitch();
        // Set temp settings
        tempNetSwitch = netSwitch;
        subSwitch = packet.getSubSwitch();
        // Set temp settings
        tempSubSwitch = subSwitch;
        swIn = packet.getSwIn();
        swOut = packet.getSwOut();
        status2 = packet.getStatus2();
        
        lastNodeReportCode = packet.getNodeReportCode();
        lastNodeReportText = packet.getNodeReportText();
        
        macAddress = packet.getMacAddress();
    }

    /**
     * Initializes the ArtNetDevice after a poll reply packet from the
     * network.
     * 
     * @param packet The reply packet.
     */
    public void initialize(ArtPollReplyPacket packet) {
        // reInitialize must run first, because it sets numberOfPorts, which sizes the array, and
        // portTypes and the switches that buildPortSettings reads.
        reInitialize(packet);

        // Initialize ports
        portSettings = new ArtNetPort[numberOfPorts];
        buildPortSettings();
        setLastSeen(System.currentTimeMillis());
    }

    /**
     * Adds a sub device to this device.
     * 
     * @param bindIndex The bind index (1-based)
     * @param device The ArtNetDevice to add.
     * @return True if the device was successfully added.
     */
    public boolean addSubDevice(int bindIndex, ArtNetDevice device) {
        // Duplicates are detected through equals, which compares IP addresses.
        for (ArtNetDevice d : getSubDevices()) {
            if (d.equals(device)) {
                return false;
            }
        }
        // The parent must be set before the ports are built so that their names and parentIndex
        // use the parent's short name and numbering. For example, with a parent that has 4 ports,
        // the sub's first port becomes "Name:5" with parentIndex 5. The sub device must already
        // have its portSettings array from initialize.
        device.parentDevice = this;
        device.buildPortSettings();
        // A bind index of 0 or above 255 falls outside the array and throws before the sub device
        // is stored or starts polling.
        subDevices[bindIndex - 1] = device;
        device.startPolling();
        return true;
    }
    
    private void setOutputUniverse(int port, int value) {
        // Only the low nibble is kept, so any per-port sub switch that ArtNetPort.setSubSwitch put
        // in the high nibble is cleared. After that, the port's getSubSwitch falls back to the
        // device value.
        swOut[port] = (byte) (value & 0x0F);
    }

    private byte getOutputUniverse(int port) {
        return (byte) (swOut[port] & 0x0F);
    }

    private void setInputUniverse(int port, int value) {
        swIn[port] = (byte) (value & 0x0F);
    }

    private byte getInputUniverse(int port) {
        return (byte) (swIn[port] & 0x0F);
    }

    public byte getNetSwitch() {
        return netSwitch;
    }

    public byte getSubSwitch() {
        return subSwitch;
    }

    public byte[] getSwIn() {
        return swIn;
    }

    public byte[] getSwOut() {
        return swOut;
    }

    /**
     * @return the manufacturerName
     */
    public String getManufacturerName() {
        return manufacturerName;
    }

    /**
     * @return the bindIndex
     */
    public int getBindIndex() {
        return bindIndex;
    }

    /**
     * @return the bindIp
     */
    public InetAddress getBindIp() {
        return bindIp;
    }

    public byte getAddress(int port) {
        // Shifts bind before masking and masking before OR-ing, so this is subSwitch in the high
        // nibble and the port's universe in the low one. For example, subSwitch 2 with swOut 0x07
        // gives 0x27.
        return (byte) (getSubSwitch() << 4 | getSwOut()[port] & 0x0F);
    }
    
    public void setShortName(String text) {
        shortName = text;
        // Sub devices receive the same name. Port names keep the old text until
        // reBuildPortSettings runs.
        for (ArtNetDevice dev : subDevices) {
            if (dev != null) {
                dev.setShortName(text);
            }
        }
    }
    
    public void setLongName(String text) {
        longName = text;
        for (ArtNetDevice dev : subDevices) {
            if (dev != null) {
                dev.setLongName(text);
            }
        }
    }

    /**
     * Updates the existing ArtNetPort objects in place from the current switch bytes and port
     * types, so portSettings must already hold a port for every index.
     */
    public void reBuildPortSettings() {
        for (int i = 0; i < numberOfPorts; i++) {
            ArtNetPort ps;
            ps = portSettings[i];

            String portKey = getIpAddress().getHostAddress() + ":" + i;

            if (portSettings[i] != null) {
                ps.isBlocked = portSettings[i].isBlocked;
            }

            ps.address = getAddress(i);
            ps.outputUniverse = getOutputUniverse(i);
            ps.inputUniverse = getInputUniverse(i);
            ps.portType = portTypes[i];

            if (parentDevice != null) {
                // getAllPorts() counts the parent's ports of every kind, including blocked ones
                // and those of sub devices added earlier. Numbering therefore depends on the order
                // in which sub devices are added.
                ps.portName = parentDevice.shortName + ":" + (parentDevice.getAllPorts().size() + i + 1);
                ps.parentIndex = parentDevice.getAllPorts().size() + i + 1; 
            } else {
                ps.portName = shortName + ":" + (i + 1);
            }

            portSettings[i] = ps;
        }
    }

    /**
     * Create port settings for all ports.
     */
    private void buildPortSettings() {
        for (int i = 0; i < numberOfPorts; i++) {
            ArtNetPort ps;
            // New port objects replace the old ones, so blocked state and RDM lists on earlier
            // ports are not carried over.
            ps = new ArtNetPort(this, i);
            portSettings[i] = ps;
        }

        reBuildPortSettings();
    }

    /**
     *  Used to apply temporary port settings.
     */
    public void applyPortSettings() {
        // Apply changes locally
        for (int i = 0; i < numberOfPorts; i++) {
            ArtNetPort ps = portSettings[i];
            // Writes the staged universes into the low nibbles of swOut and swIn. ArtNetController
            // reads them when saveSettings sends the address packet.
            setOutputUniverse(i, ps.outputUniverse);
            setInputUniverse(i, ps.inputUniverse);
            
            // These assignments sit inside the loop, so on a device with no ports the staged
            // switches are never committed.
            netSwitch = tempNetSwitch;
            subSwitch = tempSubSwitch;
        }
        for (ArtNetDevice dev : subDevices) {
            if (dev != null) {
                dev.applyPortSettings();
            }
        }
    }

    /**
     * Sends changes to the device. Changes are initially only applied
     * locally and have to be saved to the device.
     */
    public void saveSettings() {
        // The address packet goes out first. An address change follows only when the staged IP or
        // mask differs from the live one. This comparison needs newIpAddress and newNetMask set,
        // which reInitialize or parseArtNetPacket does.
        ArtNetController.getInstance().sendArtAddressPacket(this);
        
        // Check if ip has been changed
        if (!newIpAddress.equals(ipAddress) || !newNetMask.equals(netMask)) {
            // The reply is used at once, so this call hands back the device's IP-programming
            // reply.
            ArtIpProgReplyPacket pckt = ArtNetController.getInstance().sendIpProgPacket(this, false);
            
            // Check if save was successfull and update local references
            if (pckt.getIpAddress().equals(newIpAddress) && pckt.getNetMask().equals(newNetMask)) {
                DatabaseManager.getInstance().updateSeenNodeIpAddress(ipAddress, oemCode, newIpAddress);
                ipAddress = newIpAddress;
                netMask = newNetMask;
            }
        }
        
        for (ArtNetDevice dev : subDevices) {
            if (dev != null) {
                dev.saveSettings();
            }
        }
        // Flags are cleared only after the sub devices have saved. The sub devices clear their own
        // flags.
        hasOutputSettingsChanged = new boolean[]{false, false, false, false};
        hasInputSettingsChanged = new boolean[]{false, false, false, false};
    }

    public ArrayList<ArtNetDevice> getSubDevices() {
        // Returns a new list holding only the filled slots, in bind-index order. Changing the list
        // does not change the device.
        ArrayList<ArtNetDevice> subDevices = new ArrayList<>();
        for (ArtNetDevice subDevice : this.subDevices) {
            if (subDevice != null) {
                subDevices.add(subDevice);
            }
        }
        return subDevices;
    }

    public InetAddress getNetMask() {
        return netMask;
    }

    public void parseArtNetPacket(ArtNetPacket packet) {
        if (packet instanceof ArtIpProgReplyPacket){
            // Only IP-programming replies are handled; other packet types are ignored. Staged
            // values are reset so that no address change remains pending.
            this.ipAddress = ((ArtIpProgReplyPacket)packet).getIpAddress();
            newIpAddress = ipAddress;
            this.netMask = ((ArtIpProgReplyPacket)packet).getNetMask();
            newNetMask = netMask;
        }
    }

    public void setNewIpAddress(InetAddress newAddress) {
        newIpAddress = newAddress;
    }

    public void setNewNetMask(InetAddress newAddress) {
        newNetMask = newAddress;
    }

    public InetAddress getNewIpAddress() {
        return newIpAddress;
    }

    public InetAddress getNewNetMask() {
        return newNetMask;
    }

    public boolean containsRdmDevice(RdmDevice dev) {
        // Only this device's own ports are searched, not those of sub devices.
        for (ArtNetPort port : portSettings) {
            if (port.containsRdmDevice(dev)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<RdmDevice> getRdmDevices(boolean includeSubDevices) {
        ArrayList<RdmDevice> devices = new ArrayList<>();
        // With the flag set, the search goes one level down, since each sub device is asked with
        // includeSubDevices false.
        for (ArtNetPort port : portSettings) {
            devices.addAll(port.getRdmDevices());
        }
        if (includeSubDevices) {
            for (ArtNetDevice subDevice : getSubDevices()) {
                devices.addAll(subDevice.getRdmDevices(false));
            }
        }
        return devices;
    }

    public void setLastSeen(long timestamp) {
        lastSeen = timestamp;
        // Each poll reply ends up here, which clears the offline state that pollMyself sets.
        offLine = false;
        DeviceBlob.setOnline(this);
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setOffLine() {
        offLine = true;
        DeviceBlob.setOffline(this);
        // RDM devices on the sub devices are also marked offline.
        for (RdmDevice rdm : getRdmDevices(true)) {
            rdm.setOffline();
        }
    }

    public boolean isOnline() {
        return !offLine;
    }

    public ArtNetDevice getParentDevice() {
        return parentDevice;
    }

    public ArtPollReplyPacket.NodeReportCode getLastNodeReportCode() {
        return lastNodeReportCode;
    }

    public void setLastNodeReportCode(ArtPollReplyPacket.NodeReportCode nrc) {
        lastNodeReportCode = nrc;
    }

    public String getLastNodeReportText() {
        return lastNodeReportText;
    }

    public void setLastNodeReportText(String text) {
        lastNodeReportText = text;
    }

    public void blockPorts(boolean[] blockedPorts) {
        for (int i = 0; i < portSettings.length; i++) {
            // blockedPorts needs at least as many entries as there are ports, in port order.
            portSettings[i].isBlocked(blockedPorts[i]);
        }
    }

    public boolean[] isBlocked() {
        boolean[] blockedPorts = new boolean[portSettings.length];
        for (int i = 0; i < portSettings.length; i++) {
            blockedPorts[i] = portSettings[i].isBlocked();
        }
        return blockedPorts;
    }

    public ArrayList<ArtNetPort> getAllPorts(boolean includeBlocked, boolean includeSubDevices) {
        ArrayList<ArtNetPort> allPorts = new ArrayList<>();
        for (ArtNetPort port : portSettings) {
            if (port != null) {
                // This condition reduces to: include the port when it is not blocked or when
                // includeBlocked is set.
                if (!port.isBlocked || port.isBlocked && includeBlocked) {
                    allPorts.add(port);
                }
            }
        }
        if (includeSubDevices) {
            for (ArtNetDevice subDev : subDevices) {
                if (subDev != null) {
                    // Recursion goes all the way down, with the same flags passed to each level.
                    allPorts.addAll(subDev.getAllPorts(includeBlocked, includeSubDevices));
                }
            }
        }
        return allPorts;
    }

    public ArrayList<ArtNetPort> getAllPorts(boolean includeBlocked) {
        return getAllPorts(includeBlocked, true);
    }

    public ArrayList<ArtNetPort> getAllPorts() {
        return getAllPorts(true);
    }

    public ArrayList<ArtNetPort> getUnblockedPorts() {
        return getAllPorts(false);
    }

    public ArrayList<ArtNetPort> getUnblockedPorts(boolean includeSubDevices) {
        return getAllPorts(false, includeSubDevices);
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public boolean hasUnblockedPorts() {
        for (ArtNetPort port : portSettings) {
            // Checks the device's own ports before the sub devices. The first unblocked port found
            // ends the search.
            if (!port.isBlocked()) {
                return true;
            }
        }
        for (ArtNetDevice subDevice : subDevices) {
            if (subDevice != null) {
                if (subDevice.hasUnblockedPorts()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void blockPort(int port, boolean blocked) {
        dummyPortSettings[port] = blocked;
    }

    public boolean[] getDummyPortSettings() {
        return dummyPortSettings;
    }

    public void initializeDummy(InetAddress ipAddress, int oemCodeHi, int oemCodeLo) {
        // Sets only the address and OEM code. Ports, names and staged addresses are left
        // unchanged, so calls that loop over portSettings still depend on an earlier initialize.
        this.ipAddress = ipAddress;
        this.oemCode = new byte[]{(byte) oemCodeHi, (byte) oemCodeLo};
    }

    @Override
    protected void pollMyself() {
        long timeNow = System.currentTimeMillis();
        // Nothing happens while a request is in progress. For example, with lastSeen at 1000, a
        // poll at 17000 marks the device offline, and one at 31001 also removes it and stops
        // polling.
        if (getLastSeen() + 15000 < timeNow && !isRequestInProgress()) {
            setOffLine();
            if (getLastSeen() + 30000 < timeNow) {
                Notifier.sendNotification(this, this.getDeviceLabel() + " has been offline for 30 seconds. Removing.");
                DatabaseManager.getInstance().logToDatabase(this.getDeviceLabel() + " has been offline for 30 seconds. Removing.", LogLevel.Error);
                DeviceController.getInstance().removeArtNetDevice(this);
                this.stopPolling();
            }
        }
    }

    @Override
    protected void setWarning(String warning) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void clearWarning() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void clearWarning(boolean force) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void requestInProgress(boolean b) {
        requestInProgress = b;
    }

    public boolean isRequestInProgress() {
        return requestInProgress;
    }

    public void hasAskedForTod(boolean b) {
        hasAskedForTod = b;
    }

    public boolean hasAskedForTod() {
        return hasAskedForTod;
    }

    public boolean hasOutputSettingsChanged(int i) {
        return hasOutputSettingsChanged[i];
    }

    public boolean hasInputSettingsChanged(int i) {
        return hasInputSettingsChanged[i];
    }

    public void clearRdmDevices() {
        for (ArtNetPort p : portSettings) {
            p.clearRdmDevices();
        }
    }

    public enum StyleCode {

        StNode((byte) 0x00),
        StController((byte) 0x01),
        StMedia((byte) 0x02),
        StRoute((byte) 0x03),
        StBackup((byte) 0x04),
        StConfig((byte) 0x05),
        StVisual((byte) 0x06);
        private byte value;

        private StyleCode(byte value) {
            this.value = value;
        }

        /**
         * Returns null for a byte that matches no constant.
         */
        public static StyleCode byValue(byte value) {
            for (StyleCode styleCode : values()) {
                if (styleCode.value == value) {
                    return styleCode;
                }
            }
            return null;
        }
    }

    public StyleCode getStyleCode() {
        return styleCode;
    }

    public enum PortType {

        /**
         * The two values above the protocol field are direction flags.
         */
        ArtNetOutput(0x80),
        ArtNetInput(0x40),
        // 0-5: Protocol
        Dmx512(0x00),
        Midi(0x01),
        Avab(0x02),
        ColortranCMX(0x03),
        Adb625(0x04),
        ArtNet(0x05);
        private final byte bitField;

        private PortType(int bitField) {
            this.bitField = (byte) bitField;
        }

        public byte getBitField() {
            return bitField;
        }
    }

    public byte[] getPortTypes() {
        return portTypes;
    }

    public int getNumberOfPorts() {
        return this.numberOfPorts;
    }

    public int getTotalNumberOfPorts() {
        int nPorts = getNumberOfPorts();
        // Only direct sub devices are added to the count.
        for (ArtNetDevice dev : this.subDevices) {
            if (dev != null) {
                nPorts += dev.getNumberOfPorts();
            }
        }
        return nPorts;
    }

    public String getDeviceLabel() {
        // Falls back to an empty string so toString and notifications never get null.
        return this.shortName != null ? this.shortName : "";
    }

    public InetAddress getIpAddress() {
        return this.ipAddress;
    }

    public byte[] getOemCode() {
        return this.oemCode;
    }

    public boolean supportsRdm() {
        return this.supportsRdm;
    }

    public String getLongName() {
        return this.longName;
    }

    /**
     * Checks if the device supports ArtNet3
     */
    public boolean supportsArtNet3() {
        // Tests bit 3 of status2, that is mask 0x08.
        return (this.status2 & 1 << 3) != 0;
    }

    /**
     * selectedIndex counts across this device's ports first and then each sub device in slot
     * order. For example, with 4 own ports and subs of 2 and 4 ports, index 7 skips 4 and 2 and
     * maps to port 1 of the second sub. An index past the total returns null, and a negative index
     * throws.
     */
    public ArtNetPort getPortSettings(int selectedIndex) {       
        if (selectedIndex >= numberOfPorts) { 
            int offSet = numberOfPorts; 
            for(ArtNetDevice subDevice : subDevices) { 
                if (subDevice != null) {    
                    if (selectedIndex < offSet+subDevice.numberOfPorts) {
                        selectedIndex -= offSet;
                        return subDevice.getPortSettings(selectedIndex); 
                    } else {
                        offSet += subDevice.numberOfPorts;
                    }
                }    
            }
            return null;
        }      
        return portSettings[selectedIndex]; 
    }
}

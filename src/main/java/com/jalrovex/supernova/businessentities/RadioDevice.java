/*
 * Abstract base for a networked radio device: it holds the device's labels, version strings and IP
 * settings, plus the protocol, mode, subnet and universe of its two ports, and declares the
 * device-specific operations that subclasses supply. Each change to the warning or online state is
 * passed on to the user interface through DeviceBlob. Going offline sends one notification per
 * outage, guarded by a flag; coming back online clears that flag and sends a matching recovery
 * message. When a transmitter goes offline, the receivers and wired RDM devices that
 * DeviceController lists for it are taken offline too.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.logging.Notifier;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;
import com.jalrovex.supernova.userinterface.components.RadioDeviceHudPanel;

import java.net.InetAddress;
import java.util.ArrayList;

public abstract class RadioDevice extends Monitorable {
    /**
     * Readable through isIdentifying; this class never assigns it after initialization, and the
     * field is protected so subclasses can change it.
     */
    protected boolean isIdentifying = false;
    /**
     * Starts true, so a new device counts as online before any poll; only setOffline clears it,
     * and both setOnline overloads set it again.
     */
    private boolean online = true;

    protected String deviceLabel = "";
    protected String manufacturerLabel = "";
    protected String deviceModelLabel = "";
    protected String softwareVersion = "";
    /**
     * These three strings read N/A until a setter stores a value, unlike the labels above, which
     * start empty.
     */
    protected String bootSoftwareVersion = "N/A";
    protected String deviceHours = "N/A";
    protected String powerCycles = "N/A";

    private boolean notificationSent = false;
    /**
     * True from the first setOffline of an outage until the next setOnline; it limits the
     * lost-communication notification and log entry to one per outage, and it decides whether
     * setOnline reports recovery.
     */
    private boolean loggedError = false;

    /**
     * Paired flags: isRemoteLinkAndUnlinkSupported consults the Known flag to decide whether to
     * query before returning the support value.
     */
    protected boolean remoteLinkAndUnlinkSupported = false;
    protected boolean remoteLinkAndUnlinkSupportedKnown = false;

    protected InetAddress ipAddress = null;
    protected InetAddress subNet = null;

    protected boolean dhcpEnabled = false;

    /**
     * Both ports, A and B, default to Disabled, no protocol, subnet 0 and universe 0 until a
     * setter or subclass changes them.
     */
    protected ManagementProtocol.Mode portAMode = ManagementProtocol.Mode.Disabled;
    protected ManagementProtocol.Mode portBMode = ManagementProtocol.Mode.Disabled;
    protected ManagementProtocol.Protocol portAProtocol = ManagementProtocol.Protocol.None;
    protected ManagementProtocol.Protocol portBProtocol = ManagementProtocol.Protocol.None;
    protected short portASubNet = 0;
    protected short portBSubNet = 0;
    protected short portAUniverse = 0;
    protected short portBUniverse = 0;

    public abstract boolean supportsMerge();

    @Override
    protected abstract void pollMyself();

    @Override
    public void setWarning(String string) {
        hasWarnings = true;
        warningText = string;
        DeviceBlob.showWarningIcon(this);
        warningIconDisplayedAtTime = System.currentTimeMillis();
    }

    @Override
    public void clearWarning() {
        if (okToClearWarnings()) {
            hasWarnings = false;
            warningText = "";
            DeviceBlob.hideWarningIcon(this);
        }
    }

    @Override
    public void clearWarning(boolean override) {
        if (override) {
            hasWarnings = false;
            warningText = "";
            DeviceBlob.hideWarningIcon(this);
        }
    }

    public boolean getDhcpEnabled() {
        return dhcpEnabled;
    }

    public void setDhcpEnabled(boolean dhcpEnabled) {
        this.dhcpEnabled = dhcpEnabled;
    }

    /**
     * subNet starts null, so setSubNet must run first, or this call throws NullPointerException;
     * the result is the text form of the address, for example 255.255.255.0.
     */
    public String getSubNet() {
        return subNet.getHostAddress();
    }

    public void setSubNet(InetAddress subNet) {
        this.subNet = subNet;
    }

    public void setIp(InetAddress ip) {
        ipAddress = ip;
    }

    /**
     * Same precondition as getSubNet: setIp must have stored an address, otherwise ipAddress is
     * null and the call throws.
     */
    public String getIp() {
        return ipAddress.getHostAddress();
    }

    public ManagementProtocol.Mode getPortAMode() {
        return portAMode;
    }

    public void setPortAMode(ManagementProtocol.Mode portAMode) {
        this.portAMode = portAMode;
    }

    public ManagementProtocol.Mode getPortBMode() {
        return portBMode;
    }

    public void setPortBMode(ManagementProtocol.Mode portBMode) {
        this.portBMode = portBMode;
    }

    public ManagementProtocol.Protocol getPortAProtocol() {
        return portAProtocol;
    }

    public void setPortAProtocol(ManagementProtocol.Protocol portAProtocol) {
        this.portAProtocol = portAProtocol;
    }

    public ManagementProtocol.Protocol getPortBProtocol() {
        return portBProtocol;
    }

    public void setPortBProtocol(ManagementProtocol.Protocol portBProtocol) {
        this.portBProtocol = portBProtocol;
    }

    public short getPortASubNet() {
        return portASubNet;
    }

    public void setPortASubNet(short portASubNet) {
        this.portASubNet = portASubNet;
    }

    public short getPortBSubNet() {
        return portBSubNet;
    }

    public void setPortBSubNet(short portBSubNet) {
        this.portBSubNet = portBSubNet;
    }

    public short getPortAUniverse() {
        return portAUniverse;
    }

    public void setPortAUniverse(short portAUniverse) {
        this.portAUniverse = portAUniverse;
    }

    public short getPortBUniverse() {
        return portBUniverse;
    }

    public void setPortBUniverse(short portBUniverse) {
        this.portBUniverse = portBUniverse;
    }

    public abstract boolean supportsEthernet();

    /**
     * When support is still unknown, calls getSoftwareVersion only for its side effects and
     * discards the returned string; whatever remoteLinkAndUnlinkSupported holds afterwards is
     * returned, which is false if nothing set it.
     */
    public boolean isRemoteLinkAndUnlinkSupported() {
        if(!remoteLinkAndUnlinkSupportedKnown)
            getSoftwareVersion();

        return remoteLinkAndUnlinkSupported;
    }

    public abstract void link(int channel);

    public abstract void unLink(int channel);

    public boolean isIdentifying() {
        return isIdentifying;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * The UI is updated and online cleared on every call, but the notification and the Error
     * database entry go out only while loggedError is false, so repeated failed polls produce one
     * message.
     */
    public void setOffline() {
        DeviceBlob.setOffline(this);
        online = false;
        if(!loggedError) {
            Notifier.sendNotification(this, "Lost communication with " + getDeviceLabel());
            DatabaseManager.getInstance().logToDatabase("Lost communication with " + getDeviceLabel(), LogLevel.Error);
            loggedError = true;
        }

        // Only transmitters cascade: each receiver and wired RDM device that DeviceController
        // lists for this transmitter is set offline too, and each receiver's own setOffline sends
        // its own one-time notification.
        if(this instanceof JalroVexTransmitter) {
            ArrayList<JalroVexReceiver> receivers = DeviceController.getInstance().getReceiversForTransmitter(this);
            for(JalroVexReceiver receiver: receivers) {
                receiver.setOffline();
            }

            for(RdmDevice rdmDevice : DeviceController.getInstance().getWiredRdmDevicesForTransmitter((JalroVexTransmitter) this)) {
                rdmDevice.setOffline();
            }
        }
    }

    /**
     * A recovery notice and an Information log entry go out only if a lost-communication message
     * was sent earlier, so a device that never dropped stays silent.
     */
    public void setOnline() {
        if (loggedError) {
            Notifier.sendNotification(this, "Established communication with " + getDeviceLabel());
            DatabaseManager.getInstance().logToDatabase("Established communication with " + getDeviceLabel(), LogLevel.Information);
            loggedError = false;
        }
        notificationSent = false;
        online = true;
        DeviceBlob.setOnline(this);
    }

    /**
     * Same bookkeeping as setOnline(), but a receiver is shown through the DeviceBlob.setOnline
     * overload that also takes signalStrength; any other device ignores the value.
     */
    public void setOnline(int signalStrength) {
        if (loggedError) {
            Notifier.sendNotification(this, "Established communication with " + getDeviceLabel());
            DatabaseManager.getInstance().logToDatabase("Established communication with " + getDeviceLabel(), LogLevel.Information);
            loggedError = false;
        }
        notificationSent = false;
        online = true;
        if (this instanceof JalroVexReceiver) {
            DeviceBlob.setOnline((JalroVexReceiver)this, signalStrength);
        } else {
            DeviceBlob.setOnline(this);
        }
    }

    public abstract boolean setIdentifyState();

    public abstract String getManufacturerLabel();

    public abstract String getDeviceModelLabel();

    public abstract String getDeviceLabel();

    public abstract void setDeviceLabel(String label);

    public abstract String refreshSoftwareVersion();

    public abstract String getSoftwareVersion();

    public abstract String getBootSoftwareVersion();

    public abstract String getDeviceHours();

    public abstract String getPowerCycles();

    public abstract String getDeviceUidString();

    public void setManufacturerLabel(String manufacturerLabel) { this.manufacturerLabel = manufacturerLabel; }

    public void setDeviceModelLabel(String deviceModelLabel) {
        this.deviceModelLabel = deviceModelLabel;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;

    }

    public void setBootSoftwareVersion(String bootSoftwareVersion) {
        this.bootSoftwareVersion = bootSoftwareVersion;
    }

    public void setDeviceHours(String deviceHours) {
        this.deviceHours = deviceHours;
    }

    public void setPowerCycles(String powerCycles) {
        this.powerCycles = powerCycles;
    }

    /**
     * Default answer for every subclass that does not override it.
     */
    public boolean supportsDeviceLabel() {
        return false;
    }

    public abstract void getIpSettings();
    public abstract void setIpSettings(InetAddress localIp, InetAddress netMask, boolean isDHCP);
    public abstract void saveIpSettings();

    public abstract boolean supportsFlex();
    public abstract JalroVexReceiver.FlexMode getCurrentFlexMode();

    public abstract ManagementProtocol.Protocol[] getSupportedProtocols();
    public abstract void saveProtocolSettings();
    public abstract void getProtocolSettings();

    /**
     * Per-port accessors take a port number; which numbers are valid is decided by each subclass.
     */
    public abstract short getSubnetForPort(int port);
    public abstract long getUniverseForPort(int port);
    public abstract short getPriorityForPort(int port);
    public abstract RadioDeviceHudPanel.eDmxSource getSourceIpForPort(int port);
    public abstract ManagementProtocol.Protocol getProtocolForPort(int port);
    public abstract ManagementProtocol.Mode getModeForPort(int port);
    public abstract short getUniverseIsChannelForPort(int port);

    public abstract void setSubnetForPort(int port, short value);
    public abstract void setUniverseForPort(int port, long value);
    public abstract void setPriorityForPort(int port, short value);
    public abstract void setSourceIpForPort(int port, RadioDeviceHudPanel.eDmxSource value);
    public abstract void setProtocolForPort(int port, ManagementProtocol.Protocol value);
    public abstract void setModeForPort(int port, ManagementProtocol.Mode value);
    public abstract void setUniverseIsChannelForPort(int port, short value);

    public abstract void updateDeviceLabel(String value);

    public abstract boolean supportsProtocol(ManagementProtocol.Protocol protocol);
    public abstract boolean supportsUnity();
    public abstract void setKiNetDestinationIpForPort(int port, String ipAddress);
    public abstract InetAddress getKiNetDestinationIpForPort(int port);

    public abstract String checkForUpdate();

    public abstract void stopIdentifying();
    public abstract void startIdentifying();

}

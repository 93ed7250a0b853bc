package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.EthernetNode;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.ManagementMessage;
import com.jalrovex.supernova.businessentities.ManagementMessageResponse;
import com.jalrovex.supernova.businessentities.ManagementProtocol.ManagementParameter;
import com.jalrovex.supernova.businessentities.ManagementProtocol.MessageType;
import com.jalrovex.supernova.businessentities.ManagementProtocol.Mode;
import com.jalrovex.supernova.businessentities.ManagementProtocol.Protocol;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice.ArtNetPort;
import com.jalrovex.supernova.businesslogic.artnet.ArtNetController;
import com.jalrovex.supernova.businesslogic.license.LicenseManager;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.dataaccess.DiskUtilities;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.userinterface.components.ArtNetPortSelectorHud;
import com.jalrovex.supernova.userinterface.components.ConfigureTransmitterHud;
import com.jalrovex.supernova.userinterface.components.ConfirmationBox;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;
import com.jalrovex.supernova.userinterface.components.DmxMapDevice;
import com.jalrovex.supernova.userinterface.components.RadioDeviceHudPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.commons.lang.ArrayUtils;

/**
 * Singleton holding the device model: transmitters with their receivers, RDM devices per receiver,
 * wired RDM devices per transmitter, and Art-Net nodes. Creating it starts background tasks, so
 * the first getInstance() call also starts discovery, the multicast listener, and autosave or
 * restore. Observers receive the string constants below as notification arguments; device
 * additions go to the single ActionListener instead.
 */
public class DeviceController extends Observable {

    public static final String RESTORE_SHOW = "restore_show";
    public static final String RESTORED_SHOW = "restored_show";
    public static final String RDM_OFF = "rdm off";
    public static final String RDM_ON = "rdm on";
    /*
     * Singleton instance
     */
    private static DeviceController instance = null;
    private ArrayList<ArtNetDevice> artNetDevices;
    /*
     * RDM devices wired directly to each transmitter
     */
    private HashMap<JalroVexTransmitter, ArrayList<RdmDevice>> wiredDevices;
    /*
     * All connected transmitters. Stored as map for uniqueness- must check "contains" on the key only.
     */
    private LinkedHashMap<JalroVexTransmitter, ArrayList<JalroVexReceiver>> radios;
    /**
     * Values are {maximum, minimum} thresholds, in that order. The same order is written to the
     * database and read back in addReceiver.
     */
    private HashMap<JalroVexReceiver, int[]> receiversToMonitor = new HashMap<JalroVexReceiver, int[]>();
    /**
     * Values are {maximum, minimum}, keyed by the sensor object, as stored by addSensorToMonitor.
     */
    private HashMap<DeviceSensor, int[]> sensorsToMonitor = new HashMap<DeviceSensor, int[]>();
    /*
     * RDM devices by the receiver they are on
     */
    public HashMap<JalroVexReceiver, ArrayList<RdmDevice>> devices;
    private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
    /**
     * This single listener receives all device events. It must be set through addActionListener
     * before any transmitter, receiver or Art-Net node is added, since those paths call it without
     * a null check.
     */
    private ActionListener listener;
    public static final String ARTNET_DEVICE_ADDED = "artnet_device_added";
    public static final String ARTNET_DEVICE_REMOVED = "artnet_device_removed";
    public static final String RADIO_ADDED = "radio_added";
    public static final String RADIO_REMOVED = "radio_removed";
    public static final String RDM_DEVICE_ADDED = "rdm_device_added";
    public static final String RDM_DEVICE_REMOVED = "rdm_device_removed";
    public static final String WIRED_RDM_DEVICE_ADDED = "wired_rdm_device_added";
    private RdmDevicePollingTask rdmDevicePollingtask = null;
    private ArtRdmDevicePollingTask artRdmDevicePollingTask = null;
    private QueueSender queueSender = null;
    private javax.swing.Timer timer;
    private ArrayList<String> discoveredDevices = new ArrayList<String>();
    /*
     * Map with the transmitter MAC address string as key, transmitter object as values. Used for multicasts search.
     */
    private HashMap<String, JalroVexTransmitter> seenDevices = new HashMap<String, JalroVexTransmitter>();
    /**
     * Keys, like those of seenDevices, are Arrays.toString of the MAC bytes. Bytes print signed,
     * so a byte 0xFF shows as -1 in the key. The multicast listener skips announcements from these
     * MACs. Nothing here removes entries, so an ignore lasts for the rest of the session.
     */
    private ArrayList<String> ignoredDevices = new ArrayList<String>();
    /**
     * MACs, keyed as in seenDevices, of the seen transmitters that wait in the configuration
     * window only because they shared their address with another.
     */
    private HashSet<String> sharedIpDevices = new HashSet<String>();
    /**
     * Entries are UID strings, each at most once, so one removal unblocks the receiver.
     */
    private ArrayList<String> blockedRdmReceivers = new ArrayList<String>();

    public void addReceiverRdmBlock(JalroVexReceiver receiver) {
        if (!isReceiverRdmBlocked(receiver)) {
            blockedRdmReceivers.add(receiver.getDeviceUidString());
        }
    }

    public void removeReceiverRdmBlock(JalroVexReceiver receiver) {
        blockedRdmReceivers.remove(receiver.getDeviceUidString());
    }

    public boolean isReceiverRdmBlocked(JalroVexReceiver receiver) {
        return blockedRdmReceivers.contains(receiver.getDeviceUidString());
    }
    MulticastListenerTask mcTask = null;
    StardustListenerTask sdTask = null;
    /**
     * List of management messages that should be transmitted on the multicast channel the next time the thread running
     * it gives up.
     */
    private Queue<ManagementMessage> queuedMessages = new ConcurrentLinkedQueue<ManagementMessage>();

    /**
     * Add a management control message to be transmitted as soon as possible.
     *
     * @param newMessage The message to be sent
     */
    public void queueManagementMessage(ManagementMessage newMessage) {
        // Messages are sent by MulticastListenerTask, one per loop pass before each receive. With
        // no incoming traffic a message can wait for the 2.1 s receive timeout or until the next
        // listener run.
        queuedMessages.add(newMessage);
    }
    private ConfigureTransmitterHud configureHud = new ConfigureTransmitterHud(new ArrayList<JalroVexTransmitter>());
    private boolean paused = false;
    private boolean incrementalDiscoveryRunning = false;

    public void startIncrementalDiscovery() {
        incrementalDiscoveryRunning = true;
    }

    public void stopIncrementalDiscovery() {
        incrementalDiscoveryRunning = false;
    }

    public boolean isIncrementalDiscoveryRunning() {
        return incrementalDiscoveryRunning;
    }
    private boolean signalStrengthPollingRunning = true;

    public void startSignalStrengthPolling() {
        signalStrengthPollingRunning = true;
    }

    public void stopSignalStrengthPolling() {
        signalStrengthPollingRunning = false;
    }

    public boolean isSignalStrengthPollingRunning() {
        return signalStrengthPollingRunning;
    }
    private boolean rdmPollingRunning = true;

    public void startRdmPolling() {
        rdmPollingRunning = true;

        // The polling tasks are created once and never replaced; later calls only set the flag.
        // Neither task exists before the first call, since the constructor does not start them.
        if (rdmDevicePollingtask == null) {
            this.rdmDevicePollingtask = new RdmDevicePollingTask();
            TaskExecutor.execute(this.rdmDevicePollingtask);
        }
        if (artRdmDevicePollingTask == null) {
            artRdmDevicePollingTask = new ArtRdmDevicePollingTask();
            TaskExecutor.execute(artRdmDevicePollingTask);
        }
    }

    public void stopRdmPolling() {
        rdmPollingRunning = false;
    }

    public boolean isRdmPollingRunning() {
        // A pause stops both RDM polling loops without touching rdmPollingRunning, so resuming
        // restores the previous state.
        return rdmPollingRunning && !paused;
    }

    public boolean isRunning() {
        return rdmPollingRunning;
    }

    public void pausePolling() {
        paused = true;
    }

    public void resumePolling() {
        paused = false;
    }

    /**
     * true resumes polling and false pauses it.
     */
    public void resumePolling(boolean resume) {
        paused = !resume;
    }

    public boolean isRdmAllowed() {
        return isRdmAllowed;
    }

    public void setIsRdmAllowed(boolean isRdmAllowed) {
        this.isRdmAllowed = isRdmAllowed;
    }
    private boolean isRdmAllowed = true;
    private java.util.Timer saveDevicesTimer;
    /*
     * Transient storage of monitored stuff will be read from database
     */
    private HashMap<String, int[]> receiverKeysToMonitor;
    private HashMap<String, int[]> sensorKeysToMonitor;

    public void stopPolling() {
        // Clears the same flag as stopRdmPolling, and also tells observers with RDM_OFF.
        rdmPollingRunning = false;

        setChanged();
        notifyObservers(RDM_OFF);
    }

    /**
     * Get singleton instance
     *
     * @return singleton instance
     */
    public static DeviceController getInstance() {
        // Created lazily on first use. The constructor starts tasks and timers, so whichever
        // thread calls first triggers that startup.
        if (instance == null) {
            instance = new DeviceController();
        }

        return instance;
    }

    /**
     * Start polling for RDM devices
     */
    public void startPolling() {
        // Sets the same flag as startRdmPolling, but creates no polling task. Observers are told
        // with RDM_ON.
        rdmPollingRunning = true;

        setChanged();
        notifyObservers(RDM_ON);
    }

    /**
     * Get the device with the given UID
     *
     * @param deviceUid, uid to search for
     * @return the device corresponding to the uid, null if uid was not among known devices
     */
    public RdmDevice getRDMDevice(String deviceUid) {
        for (RdmDevice device : getAllRdmDevices()) {
            if (device.getDeviceUidString().equals(deviceUid)) {
                return device;
            }
        }
        return null;
    }

    public RdmDevice getDevice(short[] deviceUid) {
        for (RdmDevice device : getAllRdmDevices()) {
            if (Arrays.equals(device.getDeviceUid(), deviceUid)) {
                return device;
            }
        }
        return null;
    }

    public Object getDevice(String deviceUid) {
        // RDM devices are searched first and need an exact UID string match. Radio devices then
        // match when their UID string merely contains the argument, so a partial UID can return a
        // receiver or a transmitter, receivers before transmitters.
        for (RdmDevice device : getAllRdmDevices()) {
            if (device.getDeviceUidString().equals(deviceUid)) {
                return device;
            }
        }

        for (RadioDevice device : getAllRadioDevices()) {
            if (device.getDeviceUidString().contains(deviceUid)) {
                return device;
            }
        }

        return null;
    }

    /**
     * Add an action listener to this
     *
     * @param listener the listener to be added
     */
    public void addActionListener(ActionListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.listener = listener;
    }

    /*
     * Private constructor for singleton
     */
    private DeviceController() {

        // The license manager and the collections are set up before any task below starts. The
        // multicast listener reads radios, and addArtNetDevice uses the license manager.
        lm = LicenseManager.getInstance();
        /*
         * Init things
         */
        this.artNetDevices = new ArrayList<ArtNetDevice>();
        this.wiredDevices = new HashMap<JalroVexTransmitter, ArrayList<RdmDevice>>();
        this.radios = new LinkedHashMap<JalroVexTransmitter, ArrayList<JalroVexReceiver>>();
        this.devices = new HashMap<JalroVexReceiver, ArrayList<RdmDevice>>();
        /*
         * Get monitored receivers and sensors from the last lingering session! Always read them from db - and only read them once during the whole application lifecycle.
         */
        receiverKeysToMonitor = DatabaseManager.getInstance().getMonitoredReceivers();
        // These key maps only seed thresholds when devices appear, in addReceiver and
        // resumeSensorMonitoring, each key once; later monitor changes go to the database directly.
        sensorKeysToMonitor = DatabaseManager.getInstance().getMonitoredSensors();

        /*
         * Start some things
         */
        this.queueSender = new QueueSender();
        // QueueSender loops for the whole session.
        TaskExecutor.execute(queueSender);

        this.incrementalDiscoveryTask = new IncrementalDiscoveryTask();
        // This task also loops for the whole session, and only runs discovery while
        // incrementalDiscoveryRunning is set.
        TaskExecutor.execute(this.incrementalDiscoveryTask);

        /*
         * Start multicast listener. IMPORTANT :To make it possible to have multiple JalroVex transmitter search programs
         * on the LAN at the same time, the multicast listener task is run intermittedly
         */
        mcTask = new MulticastListenerTask();
        TaskExecutor.execute(mcTask);

        Action listenForTransmittersAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A new listener is started only when the previous one has finished. So at most
                // one listener socket is open at a time, and the port is free between runs.
                if (mcTask.isDone()) {
                    mcTask = new MulticastListenerTask();
                    TaskExecutor.execute(mcTask);
                }
            }
        };
        // The check runs every 3000 ms. This is a Swing timer, so the check runs on the event
        // dispatch thread.
        new Timer(3000, listenForTransmittersAction).start();

        if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.AUTO_RESTORE)) {
            /*
             * Offer to restore the autosaved show after 1000 ms
             */
            java.util.Timer timer = new java.util.Timer();
            // The task re-reads AUTO_RESTORE when it fires. If the setting is off by then, no
            // autosave is started either.
            timer.schedule(new RestoreDevicesTask(), 1000);

        } else {
            /*
             * At least save the contents of the device list if restore is not allowed
             */
            startDeviceSaving();
        }

        /*
         * Start listening for ArtNet traffic
         */
        try {
            // A failure here is only logged. Construction still completes, without Art-Net
            // listening.
            ArtNetController.getInstance().startListenerTask();
        } catch (UnknownHostException ex) {
            Logger.getLogger(DeviceController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    private HashMap<RdmDevice, ArrayList<RdmDevice>> proxiedDevices = new HashMap<RdmDevice, ArrayList<RdmDevice>>();
    private IncrementalDiscoveryTask incrementalDiscoveryTask;
    private LicenseManager lm;
    private boolean showPortSelectionWindow = false;

    public boolean deviceHasProxiedDevices(RdmDevice device) {
        // Keys are found by equals/hashCode. The two lookups below compare list entries with ==,
        // so a proxied device is found only as the exact instance that was registered.
        return proxiedDevices.containsKey(device);
    }

    public boolean deviceIsAProxiedDevice(RdmDevice device) {
        // Linear scan over every proxy list, using identity comparison.
        for (RdmDevice proxy : proxiedDevices.keySet()) {
            for (RdmDevice proxiedDevice : proxiedDevices.get(proxy)) {
                if (proxiedDevice == device) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setProxiedDeviceConnection(RdmDevice proxy, RdmDevice proxiedDevice) {
        // Appends without a duplicate check, so a pair registered twice is listed twice.
        if (!proxiedDevices.containsKey(proxy)) {
            ArrayList<RdmDevice> devices = new ArrayList<RdmDevice>();
            devices.add(proxiedDevice);
            proxiedDevices.put(proxy, devices);
        } else {
            ArrayList<RdmDevice> devices = proxiedDevices.get(proxy);
            devices.add(proxiedDevice);
        }
    }

    public RdmDevice getProxyForDevice(RdmDevice rdmDevice) {
        // If one instance is listed under several proxies, the first proxy in HashMap iteration
        // order is returned.
        for (RdmDevice proxy : proxiedDevices.keySet()) {
            for (RdmDevice proxiedDevice : proxiedDevices.get(proxy)) {
                if (proxiedDevice == rdmDevice) {
                    return proxy;
                }
            }
        }
        return null;
    }

    public ArtNetDevice getArtNetDeviceByNetAndAddress(byte netSwitch, byte address) {
        return null;
    }

    public void resumeSensorMonitoring(RdmDevice device) {
        for (DeviceSensor sensor : device.getSensors()) {
            // The key format is "<parent UID string>:<sensor id>". values[0] is the maximum and
            // values[1] the minimum. The sensor goes into sensorsToMonitor, as one monitored in
            // this session (the list, the Monitor window and Stop read it), and the key is used once.
            String key = sensor.getParentDevice().getDeviceUidString() + ":" + sensor.getSensorId();
            if (sensorKeysToMonitor.containsKey(key)) {
                int[] values = sensorKeysToMonitor.remove(key);
                sensorsToMonitor.put(sensor, values);
                sensor.setMaximumThreshold(values[0]);
                sensor.setMinimumThreshold(values[1]);
                sensor.startPolling();
            }
        }
    }
    private ArrayList<RdmDevice> knownRdmDevices = new ArrayList<RdmDevice>();

    public boolean addRdmDevice(InetAddress ip, byte netSwitch, byte address, byte port, RdmDevice device) {
        // How the search will work:
        // Starting at the root: Accept only devices with net/address identical to a desired place
        for (ArtNetDevice artNetDevice : artNetDevices) {
            // A root node is only considered once it has asked for its TOD. The device goes to the
            // first unblocked port whose net switch and address both match and that does not hold
            // it yet, and the search stops there.
            if (artNetDevice.getIpAddress().equals(ip) && artNetDevice.hasAskedForTod()) {
                for (ArtNetDevice.ArtNetPort devicePort : artNetDevice.getUnblockedPorts()) {
                    if (devicePort.getAddress() == address && devicePort.getNetSwitch() == netSwitch && !devicePort.containsRdmDevice(device) && !devicePort.isBlocked()) {
                        devicePort.addRdmDevice(device);
                        // Make sure it is known that this device is on Art-Net
                        device.isOnArtNet(true);
                        // The port argument is only recorded on the device. The port object is
                        // chosen by net switch and address, not by this value.
                        device.setArtNetPort(port);
                        return true;
                    }
                }
            }
            // Sub-nodes are scanned for every root, whether or not the root's IP matched. They are
            // gated on the root's hasAskedForTod, not on their own.
            for (ArtNetDevice subDevice : artNetDevice.getSubDevices()) {
                if (subDevice.getIpAddress().equals(ip) && artNetDevice.hasAskedForTod()) {
                    for (ArtNetDevice.ArtNetPort devicePort : subDevice.getUnblockedPorts()) {
                        if (devicePort.getAddress() == address && devicePort.getNetSwitch() == netSwitch && !devicePort.containsRdmDevice(device) && !devicePort.isBlocked()) {
                            devicePort.addRdmDevice(device);
                            // Make sure it is known that this device is on Art-Net
                            device.isOnArtNet(true);
                            device.setArtNetPort(port);

                            return true;
                        }
                    }
                }
            }
        }
        // Also returned when the device is already on the matching port, so a repeated TOD entry
        // is never added twice.
        return false;
    }

    /**
     * Get the node object and port to which this rdm device is connected
     *
     * @param device the device to find connection for
     * @return the port, null if no such port
     */
    public ArtNetDevice.ArtNetPort getArtNetPortForRdmDevice(RdmDevice device) {
        for (ArtNetDevice artNetDevice : artNetDevices) {
            for (ArtNetPort port : artNetDevice.getAllPorts(false, false)) {
                if (port.containsRdmDevice(device)) {
                    return port;
                }
            }
            for (ArtNetDevice subDevice : artNetDevice.getSubDevices()) {
                for (ArtNetPort port : subDevice.getAllPorts(false, false)) {
                    if (port.containsRdmDevice(device)) {
                        return port;
                    }
                }
            }
        }
        return null;
    }

    public ArtNetDevice getArtNetDeviceForRdmDevice(RdmDevice device) {
        for (ArtNetDevice artNetDevice : artNetDevices) {
            if (artNetDevice.containsRdmDevice(device)) {
                return artNetDevice;
            }
            for (ArtNetDevice subDevice : artNetDevice.getSubDevices()) {
                if (subDevice.containsRdmDevice(device)) {
                    return subDevice;
                }
            }
        }
        return null;
    }

    /**
     * Get the rdm devices for a specific art net device
     *
     * @param device
     * @return
     */
    public RdmDevice[] getRdmDevicesForArtNetDevice(ArtNetDevice device, boolean includeSubDevices) {
        ArrayList<RdmDevice> devices = device.getRdmDevices(includeSubDevices);
        RdmDevice[] deviceArray = new RdmDevice[devices.size()];
        devices.toArray(deviceArray);
        return deviceArray;
    }

    public void updateDevice(RdmResponse rdmResponse) {
    }

    public ArtNetDevice getArtNetDeviceByIpAddress(InetAddress ipAddress) {
        // Each root is checked before its own sub-nodes, and the first IP match wins.
        for (ArtNetDevice device : artNetDevices) {
            if (device.getIpAddress().equals(ipAddress)) {
                return device;
            }
            for (ArtNetDevice subDevice : device.getSubDevices()) {
                if (subDevice.getIpAddress().equals(ipAddress)) {
                    return subDevice;
                }
            }
        }
        return null;
    }

    private int getTotalNumberOfArtNetPorts() {
        int ports = 0;
        for (ArtNetDevice device : artNetDevices) {
            ports += device.getTotalNumberOfPorts();
        }
        return ports;
    }

    public ArrayList<ArtNetPort> getAllArtNetPorts() {
        ArrayList<ArtNetPort> ports = new ArrayList<ArtNetPort>();
        for (ArtNetDevice device : artNetDevices) {
            ports.addAll(device.getAllPorts());
        }
        return ports;
    }

    public ArrayList<ArtNetPort> getActiveArtNetPorts() {
        ArrayList<ArtNetPort> allPorts = getAllArtNetPorts();
        ArrayList<ArtNetPort> activePorts = new ArrayList<ArtNetPort>();
        for (ArtNetPort port : allPorts) {
            if (!port.isBlocked()) {
                activePorts.add(port);
            }
        }
        return activePorts;
    }

    public boolean isReceiverMonitored(JalroVexReceiver aThis) {
        return receiversToMonitor.containsKey(aThis);
    }

    public void blockArtNetPorts() {
        // Ports keep their order from getActiveArtNetPorts. The first allowedPorts stay open and
        // every later one is blocked. With 2 unlocked ports and 5 active ones, ports 3 to 5 get
        // blocked. Ports that are already blocked are not counted, and nothing here unblocks a
        // port.
        ArrayList<ArtNetPort> activePorts = getActiveArtNetPorts();
        int allowedPorts = lm.getNumberOfUnlockedPorts();
        int nActivePorts = 0;
        for (ArtNetPort port : activePorts) {
            if (nActivePorts >= allowedPorts) {
                port.isBlocked(true);
            }
            nActivePorts++;
        }
    }

    /**
     * Offers to restore autosave.show from the working directory. It runs once, 1000 ms after
     * construction, on a java.util.Timer thread.
     */
    private class RestoreDevicesTask extends TimerTask {

        /**
         * Runs after 1000 ms
         */
        @Override
        public void run() {
            restoreDevices();
        }

        private void restoreDevices() {
            if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.AUTO_RESTORE)) {
                if (new File("autosave.show").exists()) {
                    new ConfirmationBox("Restore show", "A show file that was automatically saved was found. Do you wish to restore the show from that file?", true,
                            new ActionListener() {
                        /**
                         * Only load if asked to do so
                         */
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Saving starts only after the load finishes, in LoadShowTask's
                            // finally block. So the periodic save cannot overwrite autosave.show
                            // before it has been read.
                            if (e.getActionCommand().equals(ConfirmationBox.ReturnValue.Ok.toString())) {
                                /*
                                 * Notify other parts that we're loading
                                 */
                                setChanged();
                                notifyObservers(RESTORE_SHOW);

                                /*
                                 * Load show on separate thread
                                 */
                                LoadShowTask loadTask = new LoadShowTask();
                                TaskExecutor.execute(loadTask);

                            } else {
                                /*
                                 * If not loading, at least save to auto-save for future reference
                                 */
                                startDeviceSaving();
                            }
                        }
                    });
                } else {
                    // With no autosave file, periodic saving starts right away.
                    startDeviceSaving();
                }
            }
        }
    }

    public RdmDevice getRdmDeviceWithUid(short[] uid) {
        RdmDevice[] devices = getAllRdmDevices();
        for (RdmDevice device : devices) {
            if (Arrays.equals(device.getDeviceUid(), uid)) {
                return device;
            }
        }
        return null;
    }

    public JalroVexReceiver getReceiverWithUid(short[] uid) {
        JalroVexReceiver[] receivers = getAllReceivers();
        for (JalroVexReceiver receiver : receivers) {
            if (Arrays.equals(receiver.getRadioDeviceUid(), uid)) {
                return receiver;
            }
        }
        return null;
    }
    /*
     * Load show on separate thread
     */

    private class LoadShowTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {

            // All three models are cleared first, so the loaded show replaces the current one
            // instead of merging into it.
            try {
                /*
                 * Remove all the present devices
                 */
                DeviceController.getInstance().clearAll();
                DmxMapDevice.clearAll();
                DeviceBlob.clearAll();


                DiskUtilities.loadShow(new File("autosave.show"), false, true);

            } catch (Exception e) {
                // Can't do much useful even though failed
                Logger.getLogger(DeviceController.class.getName()).log(Level.SEVERE, null, e);
            } finally {
                // RESTORED_SHOW is sent when the load ends, whether it succeeded or failed.
                // Observers are notified on the worker thread, not the event dispatch thread.
                setChanged();
                notifyObservers(RESTORED_SHOW);
                /*
                 * Resume the periodic autosave
                 */
                startDeviceSaving();
            }
            return null;
        }
    }

    public void stopDeviceSaving() {
        // Cancelling discards every pending save. The next startDeviceSaving creates a fresh
        // timer, because a cancelled java.util.Timer cannot schedule again.
        if (saveDevicesTimer != null) {
            saveDevicesTimer.cancel();
            saveDevicesTimer = null;
        }
    }

    public void startDeviceSaving() {

        // AUTO_SAVE is a period in seconds, and "0" or a non-numeric value disables autosave. Only
        // one save is scheduled here; SaveDevicesTask reschedules itself. Each further call to
        // this method starts one more such chain on the same timer.
        if (!ConfigurationManager.readSettingAsString(ConfigurationValue.AUTO_SAVE).equals("0") && Utils.isNumber(ConfigurationManager.readSettingAsString(ConfigurationValue.AUTO_SAVE))) {
            if (saveDevicesTimer == null) {
                saveDevicesTimer = new java.util.Timer();
            }
            /*
             * Fetch period, save ever so often
             */
            timerInterval = ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.AUTO_SAVE);
            // AUTO_SAVE "60" gives 60 * 1000 = 60000 ms until the first save.
            saveDevicesTimer.schedule(new SaveDevicesTask(), timerInterval * 1000);
        }
    }
    private boolean hasRestoredDevices = true;
    private int timerInterval = 0;

    /**
     * Periodically saves the show to the autosave file
     */
    class SaveDevicesTask extends TimerTask {

        /**
         * Save the show unless discovery is running, then schedule the next save
         */
        @Override
        public void run() {
            // The save is skipped while discovery runs, but the next one is still scheduled. It
            // uses the interval from the latest startDeviceSaving call.
            if (!DiscoveryController.getInstance().isDiscoveryRunning()) {
                if (DiskUtilities.saveShow(new File("autosave.show"))) {
                    StatusController.getInstance().setStatusMessage("Automatically saved show.");
                }
            }
            /*
             * Repeatedly save devices configuration to show file
             */
            saveDevicesTimer.schedule(new SaveDevicesTask(), timerInterval * 1000);
        }
    }

    /**
     * Remove all receivers of the given transmitter
     */
    public void clearAllReceivers(JalroVexTransmitter transmitter) {
        // The receivers are copied to an array first, because removeReceiver removes from this
        // same list. The transmitter must be a key in radios, or get() returns null.
        JalroVexReceiver[] receivers = new JalroVexReceiver[this.radios.get(transmitter).size()];
        this.radios.get(transmitter).toArray(receivers);
        for (JalroVexReceiver rx : receivers) {
            removeReceiver(rx);
        }
    }

    /**
     * Remove all receivers of all transmitters, keeping the transmitters
     */
    public void clearAllReceivers() {
        // Copies are iterated because removeReceiver changes the lists held in radios.
        JalroVexTransmitter[] transmitters = new JalroVexTransmitter[this.radios.size()];
        this.radios.keySet().toArray(transmitters);
        for (JalroVexTransmitter transmitter : transmitters) {
            JalroVexReceiver[] receivers = new JalroVexReceiver[this.radios.get(transmitter).size()];
            this.radios.get(transmitter).toArray(receivers);
            for (JalroVexReceiver rx : receivers) {
                removeReceiver(rx);
            }

            // Each transmitter stays registered with a fresh empty receiver list.
            this.radios.put(transmitter, new ArrayList<JalroVexReceiver>());
        }

    }

    /**
     * Remove all RDM units of a receiver from the view
     *
     * @param receiver
     */
    public void clearAllRdmUnits(JalroVexReceiver receiver) {
        DeviceBlob.removeReceiverUnits(receiver);

    }

    /**
     * Nuke it all
     */
    public void clearAll() {
        // Transmitters survive with empty receiver lists. Art-Net nodes, seen and ignored
        // transmitters, proxy links and monitor maps are left as they are, and the view is not
        // touched here.
        this.wiredDevices.clear();
        this.devices.clear();
        // The keys are copied before clear() so that the same transmitters can be put back.
        JalroVexTransmitter[] transmitters = new JalroVexTransmitter[radios.size()];
        radios.keySet().toArray(transmitters);
        radios.clear();

        for (JalroVexTransmitter device : transmitters) {
            radios.put(device, new ArrayList<JalroVexReceiver>());
        }
    }

    public ArtNetDevice[] getAllArtNetNodes(boolean includeSubDevices) {
        ArrayList<ArtNetDevice> tempArtNetDevices = new ArrayList<ArtNetDevice>();
        for (ArtNetDevice device : this.artNetDevices) {
            tempArtNetDevices.add(device);
            if (includeSubDevices) {
                for (ArtNetDevice subDevice : device.getSubDevices()) {
                    tempArtNetDevices.add(subDevice);
                }
            }
        }
        ArtNetDevice[] nodes = new ArtNetDevice[tempArtNetDevices.size()];
        tempArtNetDevices.toArray(nodes);
        return nodes;
    }

    public ArtNetDevice[] getAllArtNetNodes() {
        return getAllArtNetNodes(true);

    }

    /**
     * Get all known radio devices
     *
     * @return an array of radio devices
     */
    public RadioDevice[] getAllRadioDevices() {
        // Starting from a RadioDevice[0] makes ArrayUtils.addAll build RadioDevice arrays, so the
        // casts hold. Receivers come first, then transmitters.
        RadioDevice[] radioDevices = new RadioDevice[0];
        radioDevices = (RadioDevice[]) ArrayUtils.addAll(radioDevices, this.getAllReceivers());
        radioDevices = (RadioDevice[]) ArrayUtils.addAll(radioDevices, this.getAllTransmitters());
        return radioDevices;
    }

    /**
     * Get all known transmitters
     *
     * @return an array of radio devices
     */
    public JalroVexTransmitter[] getAllTransmitters() {
        JalroVexTransmitter[] radioDevices = new JalroVexTransmitter[this.radios.keySet().size()];
        this.radios.keySet().toArray(radioDevices);
        return radioDevices;
    }

    /**
     * Get all known receivers
     *
     * @return an array of radio devices
     */
    public JalroVexReceiver[] getAllReceivers() {
        // Receivers are taken from the devices map, not from radios. A receiver created through
        // addRDMDevice is listed here even if no transmitter holds it.
        JalroVexReceiver[] radioDevices = new JalroVexReceiver[this.devices.keySet().size()];
        this.devices.keySet().toArray(radioDevices);
        return radioDevices;
    }

    /**
     * Return all RdmDevices that have sensors present
     *
     * @return
     */
    public RdmDevice[] getAllRdmDevicesWithSensors() {

        RdmDevice[] allDevices = this.getAllRdmDevices();
        ArrayList<RdmDevice> rdmDevices = new ArrayList<RdmDevice>();
        for (RdmDevice device : allDevices) {
            if (device.hasSensors()) {
                rdmDevices.add(device);
            }
        }

        // Wired devices are among getAllRdmDevices already.
        RdmDevice[] rdmDeviceArray = new RdmDevice[rdmDevices.size()];
        rdmDevices.toArray(rdmDeviceArray);
        return rdmDeviceArray;
    }

    public RdmDevice[] getAllArtRdmDevices() {
        ArrayList<RdmDevice> rdmDevices = new ArrayList<RdmDevice>();

        for (ArtNetDevice artNetDevice : this.artNetDevices) {
            rdmDevices.addAll(artNetDevice.getRdmDevices(true));
        }

        RdmDevice[] rdmDeviceArray = new RdmDevice[rdmDevices.size()];
        rdmDevices.toArray(rdmDeviceArray);
        return rdmDeviceArray;
    }

    /**
     * Get all found RDM devices
     *
     * @return an array of RDM devices
     */
    public RdmDevice[] getAllRdmDevices(boolean includeArtNet) {
        // Order: wireless devices per receiver, then wired devices, then Art-Net devices including
        // those on sub-nodes. Duplicates across these maps are not filtered.
        ArrayList<RdmDevice> rdmDevices = new ArrayList<RdmDevice>();
        for (JalroVexReceiver device : devices.keySet()) {
            rdmDevices.addAll(devices.get(device));
        }

		/*
         * All wired devices too
         */
        for (JalroVexTransmitter transmitter : this.wiredDevices.keySet()) {
            rdmDevices.addAll(this.wiredDevices.get(transmitter));
        }

        if (includeArtNet) {

            for (ArtNetDevice artNetDevice : this.artNetDevices) {
                rdmDevices.addAll(artNetDevice.getRdmDevices(true));
            }
        }

        RdmDevice[] rdmDeviceArray = new RdmDevice[rdmDevices.size()];
        rdmDevices.toArray(rdmDeviceArray);
        return rdmDeviceArray;
    }

    /**
     * Get all found RDM devices
     *
     * @return an array of RDM devices
     */
    public RdmDevice[] getAllRdmDevices() {
        return getAllRdmDevices(true);
    }

    /**
     * Get all known RDM devices for a specific receiver
     *
     * @param radioDevice
     * @return an array of RDM devices, empty array if it was not found
     */
    public RdmDevice[] getAllRdmDevicesForReceiver(JalroVexReceiver radioDevice) {
        // Returns a copy. An unknown receiver yields an empty array, not null.
        if (devices.containsKey(radioDevice)) {
            RdmDevice[] rdmDevices = new RdmDevice[devices.get(radioDevice).size()];
            devices.get(radioDevice).toArray(rdmDevices);
            return rdmDevices;
        }
        return new RdmDevice[0];
    }

    /**
     * Get the radio device connected to a specific RDM Device
     *
     * @param device
     * @return the radio device, null if device was not among the connected RDM devices
     */
    public JalroVexReceiver getReceiverForRDMDevice(RdmDevice device) {
        // Wireless devices are matched with equals. A wired device gets a new placeholder receiver
        // with a new short[6] UID and the device's universe. The placeholder is created on every
        // call and never registered, so it is not a key of devices or radios.
        for (JalroVexReceiver radioDevice : devices.keySet()) {
            for (RdmDevice rdmDevice : devices.get(radioDevice)) {
                if (rdmDevice.equals(device)) {
                    return radioDevice;
                }
            }
        }
		/*
         * Try wired devices
         */
        for (JalroVexTransmitter transmitter : this.wiredDevices.keySet()) {
            for (RdmDevice rdmDevice : this.wiredDevices.get(transmitter)) {
                if (rdmDevice.equals(device)) {
                    return new JalroVexReceiver(new short[6], device.getUniverse());
                }
            }
        }

        /*
         * Maybe this is a wired one? Similar handling is done in RdmDevice when it is added
         */
        if (device.isOnWire()) {
            // This also covers wired devices not yet in wiredDevices, based on the device's own
            // flag.
            JalroVexReceiver receiver = new JalroVexReceiver(new short[6], device.getUniverse());
            return receiver;
        }

        return null;
    }

    /**
     * Get the receivers on a specific universe of a transmitter
     *
     * @param transmitter
     * @param universe
     * @return the receivers of the transmitter on that universe
     */
    public ArrayList<JalroVexReceiver> getReceiversForTransmitter(JalroVexTransmitter transmitter, int universe) {
        ArrayList<JalroVexReceiver> receivers = new ArrayList<JalroVexReceiver>();
        // The transmitter must be a key in radios, since an unknown one makes get() return null.
        for (JalroVexReceiver receiver : this.radios.get(transmitter)) {

            if (receiver.getUniverse() == universe) {
                receivers.add(receiver);
            }
        }
        return receivers;
    }

    /**
     * Get the transmitter this receiver is connected to
     *
     * @param rDevice the receiver to be checked
     * @return the transmitter object this receiver is connected to, null if it was not connected to anything
     */
    public JalroVexTransmitter getTransmitterForReceiver(JalroVexReceiver rDevice) {
        // Returns null for a receiver held by no transmitter, including the placeholder from
        // getReceiverForRDMDevice.
        for (JalroVexTransmitter radioDevice : this.radios.keySet()) {
            for (JalroVexReceiver device : this.radios.get(radioDevice)) {
                if (device.equals(rDevice)) {
                    return radioDevice;
                }
            }
        }
        return null;
    }

    /**
     * Get the transmitter connected to a specific RDM device
     *
     * @param device
     * @return the transmitter, null if the RDM device was not associated with any transmitter
     */
    public JalroVexTransmitter getTransmitterForRDMDevice(RdmDevice device) {
        // For a wired device the placeholder receiver matches no transmitter. tx is then null, and
        // the wired map decides.
        JalroVexReceiver receiver = this.getReceiverForRDMDevice(device);

        JalroVexTransmitter tx = this.getTransmitterForReceiver(receiver);
        if (tx == null) {
			/*
             * Try wired devices
             */
            for (JalroVexTransmitter transmitter : this.wiredDevices.keySet()) {
                // All lists are scanned. If the device is under several transmitters, the last one
                // found wins.
                for (RdmDevice rdmDevice : this.wiredDevices.get(transmitter)) {
                    if (rdmDevice.equals(device)) {
                        tx = transmitter;
                    }
                }
            }
        }
        return tx;
    }

    /**
     * Add a receiver
     *
     * @param receiver
     */
    public void addReceiver(JalroVexTransmitter transmitter, JalroVexReceiver receiver) {
        // The transmitter must already be in radios (through addTransmitter), or the get() below
        // returns null.
        if (!this.devices.containsKey(receiver)) { // Should never get into it twice
            this.devices.put(receiver, new ArrayList<RdmDevice>());
            this.radios.get(transmitter).add(receiver);

            /*
             * Restore monitoring thresholds if stored in database
             */
            String key = receiver.getDeviceUidString();
            // Thresholds from the previous session are applied to the receiver and it goes into
            // receiversToMonitor, as one monitored in this session; the key is used once.
            if (receiverKeysToMonitor.containsKey(key)) {
                int[] values = receiverKeysToMonitor.remove(key);
                receiversToMonitor.put(receiver, values);
                receiver.setMaximumThreshold(values[0]);
                receiver.setMinimumThreshold(values[1]);
            }

            // RADIO_ADDED is fired here only when fetchRdmBindingUid() returns false. When it
            // returns true, this method fires no event.
            if (!receiver.fetchRdmBindingUid()) {
                this.listener.actionPerformed(new ActionEvent(receiver, 0, DeviceController.RADIO_ADDED));
            }

            /*
             * Finally start listening for signal strengths
             */
            receiver.startPolling();

        }
    }

    /**
     * Add a transmitter
     *
     * @param transmitter
     */
    public boolean addTransmitter(JalroVexTransmitter transmitter) {
        // radios is keyed on transmitter equality, so a known transmitter returns false and fires
        // nothing.
        if (!this.radios.containsKey(transmitter)) { // Should never get into it twice
            this.radios.put(transmitter, new ArrayList<JalroVexReceiver>());
            transmitter.startPolling();
            configureHud.removeDevice(transmitter); // set up now, so no longer listed for configuring
            this.listener.actionPerformed(new ActionEvent(transmitter, 0, DeviceController.RADIO_ADDED));
            return true;
        }

        return false;
    }

    /**
     * Add an art net device
     *
     * @param device
     * @return success or not
     */
    public boolean addArtNetDevice(ArtNetDevice device) {

        boolean showSelectorWindow = false;
        boolean isRoot = false;
        /*
         * For licensing purposes
         */
        boolean[] portsToBlock = lm.isDeviceKnown(device);
        // null means the license manager does not know this node. All four ports then start
        // blocked, and the port selector is shown so the user can unlock them.
        if (portsToBlock == null) {
            System.out.println("New device found!");
            portsToBlock = new boolean[]{true, true, true, true};
            /*
             * User should be allowed to toggle them
             */
            showSelectorWindow = true;
        }

        /*
         * Block and unblock accordingly
         */
        device.blockPorts(portsToBlock);


        /*
         * If they provide no bind index as a root device SHOULD do, add them as is
         */
        if (device.getBindIndex() == 0) {
            isRoot = true;
        } else /*
         * At least try, if their bind addr is their ip addr => they are a root
         */
        {
            // A node with bind index 0, or whose bind IP equals its own IP, is treated as a root.
            if (device.getBindIp().equals(device.getIpAddress())) {
                isRoot = true;
            }
        }

        if (isRoot) {
            // A root that is already listed returns false, with no event and no polling restart.
            if (!this.artNetDevices.contains(device)) {
                this.artNetDevices.add(device);
                device.startPolling();
                this.listener.actionPerformed(new ActionEvent(device, 0, DeviceController.ARTNET_DEVICE_ADDED));
                // An open selector is shown again so that it includes the new node.
                if (showSelectorWindow || ArtNetPortSelectorHud.isVisible()) {
                    ArtNetPortSelectorHud.show();
                }
                return true;
            }
        } else // Not a root, so let us check if it has a root loitering somewhere
		{
            // A sub-node is attached to the first root whose IP equals its bind IP. If no such
            // root is known yet, or addSubDevice refuses it, the node is dropped and false is
            // returned. Sub-nodes fire no ARTNET_DEVICE_ADDED event and are not started here.
            InetAddress bindIp = device.getBindIp();
            for (ArtNetDevice existingDevice : this.artNetDevices) {
                if (existingDevice.getIpAddress().equals(bindIp)) {
                    boolean success = existingDevice.addSubDevice(device.getBindIndex(), device);
                    if (success) {
                        if (device.hasUnblockedPorts()) {
                            DeviceBlob.hideLockedIcon(existingDevice);
                        }
                        if (showSelectorWindow || ArtNetPortSelectorHud.isVisible()) {
                            ArtNetPortSelectorHud.show();
                        }
                        return true;
                    }
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Remove art net device and all associated rdm devices
     *
     * @param device
     */
    public void removeArtNetDevice(ArtNetDevice device) {
        ArrayList<RdmDevice> rdmDevices = device.getRdmDevices(true);
        for (RdmDevice rdmDevice : rdmDevices) {
            this.removeRdmDevice(rdmDevice);
            DeviceBlob.removeRdmDevice(rdmDevice);
        }
        DeviceBlob.removeArtNetDevice(device);
        this.artNetDevices.remove(device);
    }

    /**
     * Remove a transmitter together with its receivers and wired devices
     *
     * @param transmitter
     */
    public void removeTransmitter(JalroVexTransmitter transmitter) {
        transmitter.stopPolling();
        // The one-argument overload returns the live list from radios. It is copied because
        // removeReceiver removes from that list.
        ArrayList<JalroVexReceiver> receivers = this.getReceiversForTransmitter(transmitter);
        JalroVexReceiver[] receiversToRemove = new JalroVexReceiver[receivers.size()];
        receivers.toArray(receiversToRemove);
        for (JalroVexReceiver receiver : receiversToRemove) {
            this.removeReceiver(receiver);
        }

		/* 
         * Removing a transmitter should also remove all wired devices
         */
        if (this.wiredDevices.containsKey(transmitter)) {
            for (RdmDevice device : this.wiredDevices.get(transmitter)) {
                DeviceBlob.removeWiredRdmDevice(device);
            }

            this.wiredDevices.remove(transmitter);
        }

        // Dropping the seen entry makes the next announcement from this MAC count as new, so
        // product information is requested again.
        this.seenDevices.remove(Arrays.toString(transmitter.getMacAddress()));
        this.radios.remove(transmitter);
        DeviceBlob.removeTransmitter(transmitter);

        // With no transmitters left, the view's placement position is reset.
        if (this.radios.isEmpty()) {
            DeviceBlob.resetLastLocation();
        }

    }

    public void removeSeenTransmitter(JalroVexTransmitter transmitter) {
        // The transmitter stays in radios; only its next announcement is treated as new.
        this.seenDevices.remove(Arrays.toString(transmitter.getMacAddress()));
    }

    /**
     * Remove a receiver and all its devices
     *
     * @param receiver
     */
    public void removeReceiver(JalroVexReceiver receiver) {
        // The receiver must belong to a transmitter. Otherwise tx is null, radios.get(null)
        // returns null, and the remove throws. The receiver's RDM device list goes with its
        // devices entry.
        DeviceBlob.removeReceiver(receiver);

        JalroVexTransmitter tx = this.getTransmitterForReceiver(receiver);
        this.radios.get(tx).remove(receiver);
        // Remove this device from the radio devices list
        this.devices.remove(receiver);
    }

    /**
     * Recheck all currently connected receivers and devices and send the info to the listener
     */
    public void propagateDevices() {
        // Fires the add event again for every known device and restarts its polling. Sensor
        // thresholds come back only from the keys read from the database.
        for (JalroVexReceiver receiver : this.devices.keySet()) {
            for (RdmDevice device : this.devices.get(receiver)) {
                this.listener.actionPerformed(new ActionEvent(device, 0, DeviceController.RDM_DEVICE_ADDED));
                resumeSensorMonitoring(device);
                device.startPolling();

            }
        }

		/*
         * Activate wired devices as well
         */
        for (JalroVexTransmitter transmitter : this.wiredDevices.keySet()) {
            for (RdmDevice rdmDevice : this.wiredDevices.get(transmitter)) {
                this.listener.actionPerformed(new ActionEvent(rdmDevice, 0, DeviceController.WIRED_RDM_DEVICE_ADDED));
                /*
                 * Resume monitoring if not already present
                 */
                resumeSensorMonitoring(rdmDevice);
                rdmDevice.startPolling();

            }
        }

    }

    /**
     * Recheck all currently connected art net devices and send the info to the listener
     */
    public void propagateArtNetDevices() {

        for (ArtNetDevice artNetDevice : this.artNetDevices) {
            for (RdmDevice device : artNetDevice.getRdmDevices(true)) {
                this.listener.actionPerformed(new ActionEvent(device, 0, DeviceController.RDM_DEVICE_ADDED));
                resumeSensorMonitoring(device);
                device.startPolling();

            }
        }
    }

    /**
     * Add a rdm device to a receiver
     *
     * @param radioDevice
     * @param rdmDevice
     * @return false if it was already known
     */
    public boolean addRDMDevice(JalroVexReceiver radioDevice, RdmDevice rdmDevice) {
        // A receiver not yet in devices gets a new list here, but it is not added to any
        // transmitter's list in radios.
        if (this.devices.containsKey(radioDevice)) {
            /*
             * Ensure device is not already registered
             */
            ArrayList<RdmDevice> deviceList = this.devices.get(radioDevice);
            // The duplicate check uses RdmDevice.equals; the same check applies to wired devices
            // below.
            if (deviceList.contains(rdmDevice)) {
                return false;
            }
            deviceList.add(rdmDevice);
            this.devices.put(radioDevice, deviceList);
            return true;
        } else {
            ArrayList<RdmDevice> deviceList = new ArrayList<RdmDevice>();
            deviceList.add(rdmDevice);
            this.devices.put(radioDevice, deviceList);
            return true;
        }
    }

    /**
     * Add a wired rdm device to a transmitter
     *
     * @param transmitter
     * @param rdmDevice
     * @return false if it was already known
     */
    public boolean addWiredRdmDevice(JalroVexTransmitter transmitter, RdmDevice rdmDevice) {
        if (this.wiredDevices.containsKey(transmitter)) {
            /*
             * Ensure device is not already registered
             */
            ArrayList<RdmDevice> deviceList = this.wiredDevices.get(transmitter);
            if (deviceList.contains(rdmDevice)) {
                return false;
            }
            deviceList.add(rdmDevice);
            this.wiredDevices.put(transmitter, deviceList);
            return true;
        } else {
            ArrayList<RdmDevice> deviceList = new ArrayList<RdmDevice>();
            deviceList.add(rdmDevice);
            this.wiredDevices.put(transmitter, deviceList);
            return true;
        }
    }

    /**
     * Add a new rdm device manually
     *
     * @param deviceUid
     * @return the device added
     */
    public RdmDevice addNewDevice(String deviceUid) {
        // The UID string is parsed as hex. The device is only created, not registered anywhere.
        RdmDevice newDevice = new RdmDevice(Utils.hexStringToShortArray(deviceUid));
        return newDevice;
    }

    /**
     * Copy the configuration between all available devices, then initialize each of them
     */
    public void initializeAll() {
        /*
         * Copy Start address config first
         */
        for (RdmDevice device : this.getAllRdmDevices()) {
            // Each device in turn is the source for all devices, itself included. A failure for
            // one device is swallowed so the rest still run. Initialization happens only after all
            // copying is done.
            try {
                this.initializeAllAlike(device);
            } catch (Exception e) {
            }
        }

        for (RdmDevice device : this.getAllRdmDevices()) {
            try {
                device.initialize();

            } catch (Exception e) {
            }

        }
    }

    /**
     * Copies into all N devices on each call, so initializeAll does N × N copies; 20 devices mean
     * 400 copyInfoFrom calls.
     */
    private void initializeAllAlike(RdmDevice originalDevice) {
        for (RdmDevice device : this.getAllRdmDevices()) {
            device.copyInfoFrom(originalDevice);
        }
    }

    /**
     * Get the devices connected to a specific universe global, think of there being one pair of receivers for each
     * transmitter, from left to right, i.e. universe 3 should correspond to receiver 1 of the second transmitter
     *
     * @param universe
     * @return an array with the devices, empty if they were not found
     */
    public ArrayList<RdmDevice> getRDMDevicesForUniverse(int universe) {

        // Integer division runs before Math.ceil, so ceil gets a whole number and changes nothing.
        // Universes pair up per transmitter in the insertion order of radios. Universe 1 gives
        // transmitter 0, card 1. Universe 3 gives (3 - 1) / 2 = 1, the second transmitter, and 3 %
        // 2 = 1 picks its universe 1. Universe 4 gives index 1, and 4 % 2 = 0 picks its universe
        // 2.
        int transmitteri = (int) Math.ceil((universe - 1) / 2);
        int radioCard = universe % 2;
        int transmitterUniverse = 0;
        if (radioCard == 0) {
            transmitterUniverse = 2;
        } else {
            transmitterUniverse = 1;
        }

        ArrayList<RdmDevice> rdmDevices = new ArrayList<RdmDevice>();
        // An index past the number of known transmitters gives an empty list. keySet().toArray()
        // follows the LinkedHashMap insertion order, which keeps the index stable between calls.
        if (radios.keySet().toArray().length > transmitteri) {
            JalroVexTransmitter transmitter = (JalroVexTransmitter) this.radios.keySet().toArray()[transmitteri];
            for (JalroVexReceiver receiver : this.radios.get(transmitter)) {
                if (receiver.getUniverse() == transmitterUniverse) {
                    for (RdmDevice rdmDevice : this.getAllRdmDevicesForReceiver(receiver)) {
                        rdmDevices.add(rdmDevice);
                    }
                }
            }
        }
        return rdmDevices;
    }

    public void patchCurrentUniverse(EthernetNode node, ArtNetPort port) {
        ArrayList<RdmDevice> devicesInUniverse = null;
        // Only ArtNetDevice nodes fill the list. For any other node the list stays null and the
        // loop below throws.
        if (node instanceof ArtNetDevice) {
            devicesInUniverse = port.getRdmDevices();
        } 

        // Offline devices and devices with a zero footprint are skipped. Each online device, then
        // its sub-devices, are packed back to back from channel 1. Footprints 4 and 6 give start
        // addresses 1 and 5, and a next device would start at 11.
        int startChan = 1;
        for (RdmDevice device : devicesInUniverse) {
            if (device.isOnline()) {
                if (device.getDmxFootprint() > 0) {
                    device.changeDMXStartAddress(startChan);
                    startChan += device.getDmxFootprint();
                }



                if (device.hasSubDevices()) {
                    for (RdmSubDevice sdevice : device.getSubDevices()) {
                        if (sdevice.getDmxFootprint() > 0) {
                            sdevice.changeDMXStartAddress(startChan);
                            startChan += sdevice.getDmxFootprint();
                        }
                    }
                }
            }
        }

    }

    /**
     * Find the devices in this universe and patch them "after each other"
     *
     * @param node
     * @param port
     */
    public void patchCurrentUniverse(EthernetNode node, int port) {
        ArrayList<RdmDevice> devicesInUniverse = null;
        // The node must be a JalroVexTransmitter, where port is 0-based, or an ArtNetDevice,
        // where port is ignored and the node's own devices without sub-nodes are used. Any other
        // node leaves the list null.
        if (node instanceof JalroVexTransmitter) {
            devicesInUniverse = this.getDevicesForTransmitter((JalroVexTransmitter) node, port);
        } else if (node instanceof ArtNetDevice) {
            devicesInUniverse = ((ArtNetDevice) node).getRdmDevices(false);
        }

        // Same packing as the ArtNetPort overload: online devices and their sub-devices back to
        // back from channel 1, skipping zero footprints.
        int startChan = 1;
        for (RdmDevice device : devicesInUniverse) {
            if (device.isOnline()) {
                if (device.getDmxFootprint() > 0) {
                    device.changeDMXStartAddress(startChan);
                    startChan += device.getDmxFootprint();
                }



                if (device.hasSubDevices()) {
                    for (RdmSubDevice sdevice : device.getSubDevices()) {
                        if (sdevice.getDmxFootprint() > 0) {
                            sdevice.changeDMXStartAddress(startChan);
                            startChan += sdevice.getDmxFootprint();
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the global universe for this receiver given the others currently found
     *
     * @param receiver
     * @return the ordinal number of this devices universe
     */
    public int getGlobalUniverseForReceiver(JalroVexReceiver receiver) {
        // Each transmitter before the one that holds the receiver adds two, and the one that
        // holds it adds the receiver's universe minus one; one more is added at the end. With two
        // transmitters and the receiver on universe 1 of the second, this gives 2 + (1 - 1) + 1 =
        // 3. A receiver held by no transmitter gets twice the transmitter count plus one.
        int i = 0;
        for (JalroVexTransmitter transmitter : this.radios.keySet()) {
            if (this.radios.get(transmitter).contains(receiver)) {
                i += receiver.getUniverse() - 1; // So that we dont count twice
                break;
            } else {
                i += 2;
            }
        }

        return i + 1;


    }

    /**
     * Get the devices connected via wire, i.e., directly to a transmitter
     *
     * @param transmitter
     * @return the array with devices, empty if it was not found
     */
    public ArrayList<RdmDevice> getWiredRdmDevicesForTransmitter(JalroVexTransmitter transmitter) {
        // Returns the live list. An unknown transmitter gets a new empty list that is not stored.
        if (this.wiredDevices.containsKey(transmitter)) {
            return this.wiredDevices.get(transmitter);
        }
        return new ArrayList<RdmDevice>();
    }

    public ArrayList<JalroVexReceiver> getReceiversForTransmitter(RadioDevice transmitter) {
        // Returns the live list from radios, so callers that remove receivers must iterate a copy.
        if (this.radios.containsKey(transmitter)) {
            return this.radios.get(transmitter);
        }
        return new ArrayList<JalroVexReceiver>();
    }

    /**
     * Check if any of our transmitters are currently in PROXY mode
     * @return true if they are.
     */
    public boolean isAnyTransmitterInProxyMode() {
        for (JalroVexTransmitter tx : radios.keySet()) {
            if (tx.isInProxyMode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return all devices for a specific port of a transmitter.
     * @param transmitter
     * @param port 0-based port
     * @return 
     */
    public ArrayList<RdmDevice> getDevicesForTransmitter(JalroVexTransmitter transmitter, int port) {

        int portn = 1;
        ArrayList<RdmDevice> rdmDevices = new ArrayList<RdmDevice>();



        // port is 0-based, while receiver and wired universes are 1-based, so port 0 means
        // universe 1.
        portn = port + 1;

        // A null transmitter gives an empty list. One missing from radios makes get() return null,
        // and the loop throws.
        if (transmitter != null) {
            /*
             * Firstly, check the wireless devices attached to universe
             */
            ArrayList<JalroVexReceiver> receivers = this.radios.get(transmitter);
            for (JalroVexReceiver receiver : receivers) {
                if (receiver.getUniverse() == portn) {
                    // addReceiver gives every receiver in radios a devices entry, so this get() is
                    // not null.
                    rdmDevices.addAll(this.devices.get(receiver));
                }
            }

            /*
             * Then, check the wired devices attached to universe
             */
            if (this.wiredDevices.containsKey(transmitter)) {
                for (RdmDevice rdmDevice : this.wiredDevices.get(transmitter)) {
                    if (rdmDevice.getUniverse() == portn) {
                        rdmDevices.add(rdmDevice);
                    }
                }
            }
        }
        return rdmDevices;
    }

    public ArrayList<RdmDevice> getDevicesForTransmitter(String transmitterAndPort) {


        ArrayList<RdmDevice> rdmDevices = new ArrayList<RdmDevice>();
        // The expected form is "<ip>:<letter>"; without a colon, the index 1 access throws. "A"
        // maps to universe 1 and "B" to 2; any other letter falls back to 1.
        String ip = transmitterAndPort.split(":")[0];
        String portLetter = transmitterAndPort.split(":")[1];
        JalroVexTransmitter transmitter = null;
        int port = 1;

        if (portLetter.equals("A")) {
            port = 1;
        } else if (portLetter.equals("B")) {
            port = 2;
        }

        // The first transmitter whose getIp() equals the string wins. No match gives an empty
        // list.
        for (JalroVexTransmitter tx : radios.keySet()) {
            if (tx.getIp().equals(ip)) {
                transmitter = tx;
                break;
            }
        }

        if (transmitter != null) {
            /*
             * Firstly, check the wireless devices attached to universe
             */
            ArrayList<JalroVexReceiver> receivers = this.radios.get(transmitter);
            for (JalroVexReceiver receiver : receivers) {
                if (receiver.getUniverse() == port) {
                    rdmDevices.addAll(this.devices.get(receiver));
                }
            }

            /*
             * Then, check the wired devices attached to universe
             */
            if (this.wiredDevices.containsKey(transmitter)) {
                for (RdmDevice rdmDevice : this.wiredDevices.get(transmitter)) {
                    if (rdmDevice.getUniverse() == port) {
                        rdmDevices.add(rdmDevice);
                    }
                }
            }
        }
        return rdmDevices;
    }

    /**
     * Remove this transmitter and ignore it from now on
     *
     * @param jalroVexTransmitter
     */
    public void removeAndIgnoreTransmitter(JalroVexTransmitter jalroVexTransmitter) {
        // The MAC is ignored before removal, so an announcement arriving during removal is already
        // skipped rather than recorded as new.
        ignoredDevices.add(Arrays.toString(jalroVexTransmitter.getMacAddress()));
        this.removeTransmitter(jalroVexTransmitter);
    }

    /**
     * Check if there is a transmitter other than this one that has that ip address
     *
     * @param ip
     * @return
     */
    public boolean hasTransmitterThisIpAddress(String ip, RadioDevice device) {

        // Checks every announced transmitter, not only the added ones.
        for (JalroVexTransmitter tx : this.seenDevices.values()) {
            if (!tx.equals(device) && tx.getIp().equals(ip)) {
                
                return true;
            }
        }

        return false;
    }

    public JalroVexTransmitter getTransmitterWithMacAddress(byte[] macAddressArray) {
        // Only added transmitters are searched, not seenDevices.
        for (JalroVexTransmitter transmitter : this.getAllTransmitters()) {
            if (Arrays.equals(macAddressArray, transmitter.getMacAddress())) {
                return transmitter;
            }
        }
        return null;

    }
    private boolean shallRepaint = false;

    public void shallRepaint(boolean b) {
        this.shallRepaint = b;
    }

    public void clearAllForTransmitter(JalroVexTransmitter transmitter) {
        // The transmitter itself stays in radios, with an empty receiver list.
        this.clearAllReceivers(transmitter);



        if (this.wiredDevices.containsKey(transmitter)) {

            for (RdmDevice device : this.wiredDevices.get(transmitter)) {

                DeviceBlob.removeWiredRdmDevice(device);


            }


            this.wiredDevices.remove(transmitter);


        }
    }

    public void removeAllWiredDevicesBut(JalroVexTransmitter transmitter, HashMap<JalroVexTransmitter, ArrayList<RdmDevice>> temporaryWiredDeviceList) {
        ArrayList<RdmDevice> devicesToRemove = new ArrayList<RdmDevice>();

        // Nothing happens for a transmitter without wired devices. Devices found in the temporary
        // map by equals are kept and take that copy's universe. The others are collected first and
        // removed after the loop, so the list is not changed while it is iterated.
        if (this.wiredDevices.containsKey(transmitter)) {


            if (temporaryWiredDeviceList.containsKey(transmitter)) {
                for (RdmDevice device : this.wiredDevices.get(transmitter)) {


                    if (temporaryWiredDeviceList.get(transmitter).contains(device)) {
                        device.setUniverse(temporaryWiredDeviceList.get(transmitter).get(temporaryWiredDeviceList.get(transmitter).indexOf(device)).getUniverse());
                        continue;
                    }

                    devicesToRemove.add(device);

                }

            } else {
                // Wipe them all, the transmitter should be gone anyway.
                for (RdmDevice device : this.wiredDevices.get(transmitter)) {
                    DeviceBlob.removeWiredRdmDevice(device);


                }
                this.wiredDevices.remove(transmitter);
            }

        }

        /*
         * Remove devices outside the scope of view
         */
        for (RdmDevice device : devicesToRemove) {
            // This only has entries when the transmitter was still a key above, so get() is not
            // null.
            this.wiredDevices.get(transmitter).remove(device);
            DeviceBlob.removeWiredRdmDevice(device);


        }

    }

    public void removeAllWirelessDevicesBut(JalroVexTransmitter transmitter, HashMap<JalroVexReceiver, ArrayList<RdmDevice>> temporaryRDMDeviceList) {
        // The transmitter must be in radios. Its receivers without an entry in the temporary map
        // are removed.
        ArrayList<JalroVexReceiver> receivers = this.radios.get(transmitter);
        ArrayList<JalroVexReceiver> receiversToRemove = new ArrayList<JalroVexReceiver>();
        ArrayList<RdmDevice> rdmDevicesToRemove = new ArrayList<RdmDevice>();
        for (JalroVexReceiver receiver : receivers) {

            if (temporaryRDMDeviceList.containsKey(receiver)) {
                /*
                 * RX is still here. Cleanup RDM devices within it
                 */
                receivers.get(receivers.indexOf(receiver)).setUniverse(receiver.getUniverse()); // Make sure main gui is right
                ArrayList<RdmDevice> rdmDevices = this.devices.get(receiver);
                // Iterate a copy since devices are removed from the same list
                for (RdmDevice device : new ArrayList<RdmDevice>(rdmDevices)) {
                    if (!temporaryRDMDeviceList.get(receiver).contains(device)) {
                        this.devices.get(receiver).remove(device);
                        DeviceBlob.removeRdmDevice(device);
                    }
                }

                continue;
            }
            receiversToRemove.add(receiver);

        }

        for (JalroVexReceiver receiver : receiversToRemove) {
            this.removeReceiver(receiver);
        }
    }

    void removeAllWirelessDevicesBut(JalroVexReceiver receiver, ArrayList<RdmDevice> rdmDevices) {


        // Nothing happens for an unknown receiver. Devices to drop are collected first so the list
        // is not changed while it is iterated.
        if (this.devices.containsKey(receiver)) {
            ArrayList<RdmDevice> rdmDevicesToRemove = new ArrayList<RdmDevice>();
            /*
             * Remove devices outside the scope of view within this receiver
             */
            for (RdmDevice device : this.devices.get(receiver)) {
                if (!rdmDevices.contains(device)) {
                    rdmDevicesToRemove.add(device);
                }
            }

            for (RdmDevice device : rdmDevicesToRemove) {

                this.devices.get(receiver).remove(device);
                DeviceBlob.removeRdmDevice(device);


            }
        }
    }

    /**
     * Removes the first occurrence from the first list that holds it, wired lists before wireless
     * ones. Art-Net port lists and DeviceBlob are not updated here.
     */
    public void removeRdmDevice(RdmDevice rdmDevice) {

        for (JalroVexTransmitter tx : this.wiredDevices.keySet()) {
            if (this.wiredDevices.get(tx).contains(rdmDevice)) {
                this.wiredDevices.get(tx).remove(rdmDevice);
                return;
            }
        }


        for (JalroVexReceiver rx : this.devices.keySet()) {
            if (this.devices.get(rx).contains(rdmDevice)) {
                this.devices.get(rx).remove(rdmDevice);
                return;
            }
        }


    }

    /**
     * Sends a StarNet request on the multicast group and waits for one response
     */
    private class StardustListenerTask extends SwingWorker<Object, Void> {

        private static final String GROUP = "237.200.10.1";
        private static final int REQUEST_PORT = 56141;
        private static final int RESPONSE_PORT = 56142;

        @Override
        protected Object doInBackground() throws Exception {

            // One socket on RESPONSE_PORT both sends the request and waits for the reply. It joins
            // the group before sending, so a multicast reply is not missed.
            MulticastSocket responseSocket = new MulticastSocket(RESPONSE_PORT);
            InetAddress group = InetAddress.getByName(GROUP);

            responseSocket.joinGroup(group);
            // The receive below throws SocketTimeoutException after 1000 ms without a reply, which
            // ends doInBackground with that exception.
            responseSocket.setSoTimeout(1000);

            // Request layout: the 8-byte header, bytes 1 to 3 of the four-byte form of 2, one zero
            // byte, two 6-byte fields, four zero bytes, then the four-byte form of 0. That is 8 +
            // 3 + 1 + 6 + 6 + 4 + 4 = 32 bytes.
            byte[] sbuf = new byte[0];

            sbuf = ArrayUtils.addAll(sbuf, "StarNet\0".getBytes());
            sbuf = ArrayUtils.addAll(sbuf, ArrayUtils.subarray(Utils.intToFourByteArray(2), 1, 4));
            sbuf = ArrayUtils.add(sbuf, (byte) 0);
            sbuf = ArrayUtils.addAll(sbuf, new byte[]{(byte) 0x4C, (byte) 0x55, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            sbuf = ArrayUtils.addAll(sbuf, new byte[]{(byte) 0x4C, (byte) 0x55, (byte) 0xEE, (byte) 0xEE, (byte) 0xEE, (byte) 0xEE});
            sbuf = ArrayUtils.addAll(sbuf, new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00});
            sbuf = ArrayUtils.addAll(sbuf, Utils.intToFourByteArray(0));

            DatagramPacket spacket = new DatagramPacket(sbuf, sbuf.length, group, REQUEST_PORT);

            responseSocket.send(spacket);
            // The 500 ms pause comes before the receive. A reply arriving during the pause waits
            // in the socket buffer.
            Thread.sleep(500);

            byte[] rbuf = new byte[16384];
            DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);


            responseSocket.receive(rpacket);


            return null;
        }
    }

    /**
     * This is a thread that listens for JalroVex management messages and sends them upwards so they hit whoever
     * should catch'em
     */
    private class MulticastListenerTask extends SwingWorker<Object, Void> {

        public static final String NETWORK_ERROR = "Network error";
        public static final String FAULTY_IP_SETTINGS = "Faulty IP settings";


        /*
         * Multicast address and port used for the management messages
         */
        public static final String MULTICAST_IP = "237.1.1.1";
        public static final int MULTICAST_PORT = 37895;

        /**
         * Find the seen transmitters that share the ip address of this one.
         *
         * @param transmitter
         * @return the duplicates including the given transmitter, empty if there are none
         */
        public ArrayList<JalroVexTransmitter> checkForDuplicateIp(JalroVexTransmitter transmitter) {
            // The given transmitter is added once, right after the first other transmitter found
            // with the same IP. Equality decides which entries count as the same device.
            ArrayList<JalroVexTransmitter> duplicates = new ArrayList<JalroVexTransmitter>();
            for (JalroVexTransmitter tx : seenDevices.values()) {
                // One not heard for 15 s (offline) shares nothing.
                if (!tx.equals(transmitter) && tx.getIp().equals(transmitter.getIp()) && tx.getLastSeen() + 15000L > System.currentTimeMillis()) {
                    if (!duplicates.contains(tx)) {
                        duplicates.add(tx);
                        if (!duplicates.contains(transmitter)) {
                            duplicates.add(transmitter);
                        }
                    }

                }
            }
            return duplicates;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // The loop runs until 2.1 s pass without any datagram. The socket is then released,
            // and the 3 s Swing timer in the constructor starts a new task.
            boolean noDevices = false;
            boolean wantUpdate = false;
            int sameDevice = 0;

            MulticastSocket socket = new MulticastSocket(MULTICAST_PORT);
            InetAddress group = InetAddress.getByName(MULTICAST_IP);
            /*
             * Intf
             */
            socket.setInterface(SuperNovaApp.ipToUse);
            // setInterface must come before joinGroup, because the join and the later sends use
            // the interface set on the socket.
            socket.joinGroup(group);
            socket.setSoTimeout(2100);

            // Datagrams longer than 256 bytes are cut to 256. The same buffer is reused for every
            // receive, and the parser is given the buffer rather than the received length.
            byte[] buf = new byte[256];
            DatagramPacket rpacket = new DatagramPacket(buf, buf.length);

            while (!noDevices) {

                try {
                    // At most one queued message leaves per pass, and it is sent before waiting for
                    // traffic.
                    if (!queuedMessages.isEmpty()) {
                        ManagementMessage message = queuedMessages.poll();
                        DatagramPacket spacket = new DatagramPacket(message.getByteStream(), message.getByteStream().length, group, MULTICAST_PORT);
                        socket.send(spacket);
                    }

                    socket.receive(rpacket);

                    ManagementMessageResponse response = ManagementMessageResponse.parseMessage(buf);

                    if (response != null) {
                        // The datagram's sender address is stored as the IP_ADDRESS parameter
                        // before the fields below are read, so the transmitter is addressed where
                        // the packet came from.
                        response.addParameter(ManagementParameter.IP_ADDRESS, rpacket.getAddress());

                        // Handling depends on the type of message
                        if (response.getMessageType().equals(MessageType.I_AM_ALIVE)) {

                            byte[] mac = (byte[]) response.getParameter(ManagementParameter.MAC_ADDRESS);
                            InetAddress ip = (InetAddress) response.getParameter(ManagementParameter.IP_ADDRESS);
                            InetAddress subnet = (InetAddress) response.getParameter(ManagementParameter.SUBNET);
                            String deviceLabel = response.getParameter(ManagementParameter.DEVICE_LABEL).toString();
                            boolean dhcp = (Boolean) response.getParameter(ManagementParameter.DHCP_STATUS);

							/*
                             * Add a transmitter/responder
                             */
                            JalroVexTransmitter transmitter = new JalroVexTransmitter(mac, ip, subnet, deviceLabel, dhcp);
                            // Set the port settings reported by the transmitter
                            transmitter.setModeForPort(0, (Mode) response.getParameter(ManagementParameter.PORT_A_MODE));
                            transmitter.setModeForPort(1, (Mode) response.getParameter(ManagementParameter.PORT_B_MODE));

                            // In every pair here, index 0 takes the port A value and index 1 the
                            // port B value.
                            transmitter.setProtocolForPort(0, (Protocol) response.getParameter(ManagementParameter.PORT_A_PROTOCOL));
                            transmitter.setProtocolForPort(1, (Protocol) response.getParameter(ManagementParameter.PORT_B_PROTOCOL));

                            transmitter.setSubnetForPort(0, (Short) response.getParameter(ManagementParameter.PORT_A_SUBNET));
                            transmitter.setSubnetForPort(1, (Short) response.getParameter(ManagementParameter.PORT_B_SUBNET));

                            transmitter.setUniverseForPort(0, (Long) response.getParameter(ManagementParameter.PORT_A_UNIVERSE));
                            transmitter.setUniverseForPort(1, (Long) response.getParameter(ManagementParameter.PORT_B_UNIVERSE));

                            transmitter.setPriorityForPort(0, (Short) response.getParameter(ManagementParameter.PORT_A_PRIORITY));
                            transmitter.setPriorityForPort(1, (Short) response.getParameter(ManagementParameter.PORT_B_PRIORITY));

                            transmitter.setSourceIpForPort(0, RadioDeviceHudPanel.eDmxSource.getByName((InetAddress) response.getParameter(ManagementParameter.PORT_A_SOURCE)));
                            transmitter.setSourceIpForPort(1, RadioDeviceHudPanel.eDmxSource.getByName((InetAddress) response.getParameter(ManagementParameter.PORT_B_SOURCE)));

                            // PORT_A_SOURCE and PORT_B_SOURCE feed both the DMX source set above
                            // and the KiNET destination set here.
                            transmitter.setKiNetDestinationIpForPort(0, (InetAddress) response.getParameter(ManagementParameter.PORT_A_SOURCE));
                            transmitter.setKiNetDestinationIpForPort(1, (InetAddress) response.getParameter(ManagementParameter.PORT_B_SOURCE));

                            transmitter.setUniverseIsChannelForPort(0, (Short) response.getParameter(ManagementParameter.PORT_A_UNIVISCHAN));
                            transmitter.setUniverseIsChannelForPort(1, (Short) response.getParameter(ManagementParameter.PORT_B_UNIVISCHAN));
                            transmitter.setMulticastSupported((Boolean) response.getParameter(ManagementParameter.MULTICAST_SUPPORTED));

                            /*
                             * Fetch the product data if it's New Thing
                             */
                            if (!ignoredDevices.contains(Arrays.toString((byte[]) response.getParameter(ManagementParameter.MAC_ADDRESS)))) {
                                // A MAC seen for the first time is stored and sent a product
                                // information request. Only the ACK handled below decides whether
                                // it becomes a transmitter.
                                if (!seenDevices.containsKey(Arrays.toString((byte[]) response.getParameter(ManagementParameter.MAC_ADDRESS)))) {
                                    seenDevices.put(Arrays.toString((byte[]) response.getParameter(ManagementParameter.MAC_ADDRESS)), transmitter);

                                    ManagementMessage message = ManagementMessage.getProductInformationMessage(transmitter);

                                    DatagramPacket spacket = new DatagramPacket(message.getByteStream(), message.getByteStream().length, group, MULTICAST_PORT);

                                    socket.send(spacket);
                                } else {
                                    /*
                                     * We've seen it before. If we know it, set it to online and refresh ip and label
                                     */

                                    if (radios.containsKey(transmitter)) {
                                        // Only transmitters already in radios are refreshed; of
                                        // seen ones still waiting in the configuration window only
                                        // the time last heard is kept (below).
                                        // The object built above only serves as the lookup key,
                                        // and the stored instance is the one updated.
                                        for (JalroVexTransmitter tx : radios.keySet()) {
                                            if (tx.equals(transmitter)) {
                                                tx.setOnline();
                                                tx.setLastSeen(System.currentTimeMillis());
                                                tx.setIp((InetAddress) response.getParameter(ManagementParameter.IP_ADDRESS));
                                                tx.setSubNet((InetAddress) response.getParameter(ManagementParameter.SUBNET));
                                                tx.setDeviceLabel(response.getParameter(ManagementParameter.DEVICE_LABEL).toString());
                                                tx.setDhcpEnabled((Boolean) response.getParameter(ManagementParameter.DHCP_STATUS));
                                            }
                                        }
                                    } else if (!seenDevices.get(Arrays.toString(mac)).getIp().equals(transmitter.getIp())
                                            || sharedIpDevices.contains(Arrays.toString(mac)) && checkForDuplicateIp(seenDevices.get(Arrays.toString(mac))).isEmpty()) {
                                        // One that now announces from another address (new IP
                                        // settings), or that no longer shares its address, is
                                        // read again at its next announcement.
                                        seenDevices.remove(Arrays.toString(mac));
                                    } else {
                                        seenDevices.get(Arrays.toString(mac)).setLastSeen(System.currentTimeMillis());
                                    }
                                }
                            }

                        } else // Else it should be a product info ack.
						// Always check for the super nova manufacturer id
                        {
                            if (response.getMessageType().equals(MessageType.READ_PRODUCT_INFORMATION_ACK)) {
                                // Product information carrying any other manufacturer code is
                                // ignored.
                                byte[] manufacturerCode = new byte[]{(byte) 0x55, (byte) 0x4C};
                                if (Arrays.equals(manufacturerCode, (byte[]) response.getParameter(ManagementParameter.MANUFACTURER_CODE))) {
                                    // Skip model id and hw rev as they are of no interest here
                                    byte[] productId = (byte[]) response.getParameter(ManagementParameter.PRODUCT_ID);
                                    /*
                                     * Get the original transmitter
                                     */

                                    JalroVexTransmitter transmitter = seenDevices.get(Arrays.toString((byte[]) response.getParameter(ManagementParameter.MAC_ADDRESS)));
                                    // The ACK must match a MAC already in seenDevices, and setType
                                    // must accept the product id. Otherwise the ACK is dropped.
                                    if (transmitter != null) {
                                        if (transmitter.setType(productId)) {
                                            sharedIpDevices.remove(Arrays.toString(transmitter.getMacAddress()));

                                            /*
                                             * Transmitters sharing an ip address need to be confirmed in the
                                             * configuration window before adding
                                             */

                                            if (checkForDuplicateIp(transmitter).isEmpty()) {
                                                /*
                                                 * Initialise unicast tx, check errors
                                                 */
                                                if (transmitter.initialize()) {
                                                    // A failed initialize sends the transmitter to the
                                                    // configuration window: with NETWORK_ERROR when it
                                                    // supports multicast, otherwise with
                                                    // FAULTY_IP_SETTINGS. addTransmitter returns false
                                                    // for a known transmitter, so repeated ACKs never
                                                    // add it twice.
                                                    getInstance().addTransmitter(transmitter); // Initialization succeeded, add it proper
                                                } else if (transmitter.getMulticastSupported()) {
                                                    configureHud.addDevice(transmitter, NETWORK_ERROR);
                                                } else {
                                                    configureHud.addDevice(transmitter, FAULTY_IP_SETTINGS); // This transmitter has faulty ip info
                                                }

                                            } else {
                                                // Every transmitter sharing the IP, this one
                                                // included, is listed in the configuration window.
                                                // Those without multicast support are removed from
                                                // the model, and only a multicast-capable
                                                // transmitter is initialized and added.
                                                ArrayList<JalroVexTransmitter> transmittersWithDuplicateIps = this.checkForDuplicateIp(transmitter);
                                                configureHud.addDevices(transmittersWithDuplicateIps);
                                                for (JalroVexTransmitter tempTransmitter : transmittersWithDuplicateIps) {
                                                    if (!tempTransmitter.getMulticastSupported()) {

                                                        /*
                                                         * Remove the duplicates that do not support multicast
                                                         */
                                                        getInstance().removeTransmitter(tempTransmitter);
                                                        // It waits in the configuration window until
                                                        // it no longer shares its address.
                                                        seenDevices.put(Arrays.toString(tempTransmitter.getMacAddress()), tempTransmitter);
                                                        sharedIpDevices.add(Arrays.toString(tempTransmitter.getMacAddress()));
                                                    }
                                                }
                                                // Initialise mc tx, there is only one acceptable
                                                if (transmitter.getMulticastSupported()) {
                                                    /*
                                                     * Initialise multicast tx, check for errors
                                                     */
                                                    if (transmitter.initialize()) {
                                                        getInstance().addTransmitter(transmitter); // Initialization succeeded, add it proper
                                                    }
                                                    // Initialization failed, let the user configure it
                                                    else {
                                                        configureHud.addDevice(transmitter, NETWORK_ERROR);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                } // Not a device that we like

                            }

                        }
                    }

                } catch (SocketTimeoutException ex) {
                    // A timeout ends this run. Other IO errors are logged at debug level, and the
                    // loop keeps going.
                    noDevices = true;
                } catch (IOException e) {
                    DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
                } catch (Exception es) {
                    System.out.println(es.getMessage());

                }

            }

            // Leaving and closing frees the port and the group membership until the next run
            // starts.
            socket.leaveGroup(group);
            socket.close();

            return null;

        }
    }

    /**
     * Runs for the whole session and sends at most one queued RDM message per 50 ms pass, so at
     * most 20 messages a second.
     */
    private class QueueSender extends SwingWorker<Object, Void> {

        /**
         * In this thread the queued RDM messages are sent.
         */
        @Override
        protected Object doInBackground() throws Exception {
            while (true) {
                if (RdmMessageController.getInstance().hasQueuedMessageToSend()) {
                    RdmMessageController.getInstance().sendNextQueuedMessage();
                }
                Thread.sleep(50);
            }
        }
    }

    /**
     * Periodically runs incremental discovery while it is enabled.
     */
    private class IncrementalDiscoveryTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {


            // The setting is read on every pass and used as milliseconds of sleep, so a change
            // takes effect on the next pass.
            while (true) {
                if (incrementalDiscoveryRunning) {
                    try {
                        DiscoveryController.getInstance().startIncrementalDiscovery();
                    } catch (Exception e) {
                        DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
                        // On failure the sleep below is skipped, and the next attempt follows at
                        // once.
                        continue;
                    }
                }


                // Wait around for a while
                try {
                    Thread.sleep(ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.DEVICE_POLLING_FREQUENCY));
                } catch (Exception ee) {
                    DatabaseManager.getInstance().logExceptionToDatabase(ee, LogLevel.Debug);
                }
            }
        }
    }
    private boolean pauseMonitoring = false;

    /**
     * Returns the live map, so changes by callers affect monitoring directly.
     */
    public HashMap<DeviceSensor, int[]> getMonitoredSensors() {
        return sensorsToMonitor;
    }

    public HashMap<JalroVexReceiver, int[]> getMonitoredReceivers() {
        return receiversToMonitor;
    }

    /**
     * Returns null if sensor is NOT monitored
     *
     * @param sensor
     * @return minimum and maximum thresholds, null if sensor is not monitored
     */
    public int[] getSensorMonitoringThresholds(DeviceSensor sensor) {
        // Element 0 is the maximum threshold and element 1 the minimum.
        if (sensorsToMonitor.containsKey(sensor)) {
            return sensorsToMonitor.get(sensor);
        }
        return null;
    }

    /**
     *
     * @param receiver
     * @return minimum and maximum thresholds for receiver, null if it is not monitored
     */
    public int[] getReceiverMonitoringThresholds(JalroVexReceiver receiver) {

        if (receiversToMonitor.containsKey(receiver)) {
            return receiversToMonitor.get(receiver);
        }
        return null;
    }

    public boolean isSensorMonitored(DeviceSensor sensor) {
        return sensorsToMonitor.containsKey(sensor);
    }

    public void addSensorToMonitor(DeviceSensor sensorToAdd, int maxValue, int minValue) {
        pauseMonitoring = true;

        // Thresholds are stored as {max, min}, both in the map and in the database.
        sensorsToMonitor.put(sensorToAdd, new int[]{maxValue, minValue});
        DatabaseManager.getInstance().addSensorMonitor(sensorToAdd, new int[]{maxValue, minValue});
        // The sensor's own poll checks these thresholds, as after a restart (resumeSensorMonitoring).
        sensorToAdd.setMaximumThreshold(maxValue);
        sensorToAdd.setMinimumThreshold(minValue);
        sensorToAdd.startPolling();
        DeviceBlob.showMonitorIcon(sensorToAdd.getParentDevice());

        /*
         * Finally we can let go
         */
        pauseMonitoring = false;
    }

    public void removeSensorFromMonitor(DeviceSensor sensorToRemove) {
        pauseMonitoring = true;

        // Also hides the monitor icon of the parent device, even if another of its sensors is
        // still monitored.
        sensorsToMonitor.remove(sensorToRemove);
        DatabaseManager.getInstance().removeSensorMonitor(sensorToRemove);
        sensorToRemove.stopPolling();
        DeviceBlob.hideMonitorIcon(sensorToRemove.getParentDevice());

        pauseMonitoring = false;
    }

    public void addReceiverToMonitor(JalroVexReceiver receiverToAdd, int maxValue, int minValue) {
        pauseMonitoring = true;

        receiversToMonitor.put(receiverToAdd, new int[]{maxValue, minValue});
        DatabaseManager.getInstance().addReceiverMonitor(receiverToAdd, new int[]{maxValue, minValue});
        receiverToAdd.setMaximumThreshold(maxValue);
        receiverToAdd.setMinimumThreshold(minValue);
        DeviceBlob.showMonitorIcon(receiverToAdd);

        /*
         * Finally we can let go
         */
        pauseMonitoring = false;
    }

    public void removeReceiverFromMonitor(JalroVexReceiver receiverToRemove) {
        pauseMonitoring = true;

        receiversToMonitor.remove(receiverToRemove);
        DatabaseManager.getInstance().removeReceiverMonitor(receiverToRemove);
        // Stopping clears the thresholds; the signal strength is polled on as before.
        receiverToRemove.stopPolling();
        receiverToRemove.startPolling();
        DeviceBlob.hideMonitorIcon(receiverToRemove);

        pauseMonitoring = false;
    }

    /**
     * Tells whether lists must be redrawn
     *
     * @return true if lists must be repainted
     */
    public boolean shallRepaint() {
        return shallRepaint;
    }
    private DeviceSensor[] deviceSensors = new DeviceSensor[0];

    /**
     * Polls wired and wireless RDM devices, since getAllRdmDevices(false) leaves out Art-Net.
     * Art-Net devices have their own task below.
     */
    private class RdmDevicePollingTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {

            while (true) {

                // A fresh snapshot is taken each round, so devices added meanwhile are polled from
                // the next round. N devices at a delay of D ms take about N × D ms per round; 10
                // devices at 200 ms take 2 s.
                RdmDevice[] devicesToPoll;
                try {
                    devicesToPoll = DeviceController.getInstance().getAllRdmDevices(false);
                } catch (ConcurrentModificationException | NullPointerException e) {
                    // The device maps changed while the snapshot was taken; take it again.
                    continue;
                }
                int idx = 0;

                if (devicesToPoll.length == 0) {
                    // Nothing to poll. Lets take a nap.
                    Thread.sleep(ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.DEVICE_POLLING_FREQUENCY));
                } else {

                    // Pausing or stopping ends the round early, and the next round starts again
                    // from the first device.
                    while (idx < devicesToPoll.length && DeviceController.getInstance().isRdmPollingRunning()) {

                        RdmDevice currentDevice = devicesToPoll[idx];
                        currentDevice.pollMyself();
                        idx++;
                        Thread.sleep(ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.DEVICE_POLLING_FREQUENCY));
                    }
                }
            }
        }
    }

    /**
     * Polls RDM devices on Art-Net nodes, including sub-nodes, with the same delay per device.
     */
    private class ArtRdmDevicePollingTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {

            while (true) {

                RdmDevice[] devicesToPoll;
                try {
                    devicesToPoll = DeviceController.getInstance().getAllArtRdmDevices();
                } catch (ConcurrentModificationException e) {
                    // The node list changed while the snapshot was taken; take it again.
                    continue;
                }
                int idx = 0;

                if (devicesToPoll.length == 0) {
                    // Nothing to poll. Lets take a nap.
                    Thread.sleep(ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.DEVICE_POLLING_FREQUENCY));
                } else {

                    while (idx < devicesToPoll.length && DeviceController.getInstance().isRdmPollingRunning()) {

                        RdmDevice currentDevice = devicesToPoll[idx];
                        currentDevice.pollMyself();
                        idx++;
                        Thread.sleep(ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.DEVICE_POLLING_FREQUENCY));
                    }
                }
            }
        }
    }
}

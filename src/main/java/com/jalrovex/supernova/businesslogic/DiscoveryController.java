/*
 * Finds the devices reachable through the system's transmitters, radio receivers and Art-Net
 * nodes, and hands them to DeviceController. Receivers are found by a binary search over a radio
 * UID range. RDM devices are found by a binary search over the RDM UID range, either through each
 * receiver or directly on a transmitter's wired port. Each search sends a discovery request for a
 * range, mutes a lone responder and splits the range in halves on collisions. New RDM devices wait
 * in two staging maps in this singleton and are copied into DeviceController, initialized and
 * propagated only once the searches end. Full, per-transmitter and per-receiver runs pause polling
 * while they work and restore it afterwards; Art-Net nodes are only sent table-of-devices requests
 * here.
 */
package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.DiscoveryMessage;
import com.jalrovex.supernova.businessentities.DiscoveryResponseMessage;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter.ProxyMode;
import com.jalrovex.supernova.businessentities.RadioDiscoveryMessage;
import com.jalrovex.supernova.businessentities.RadioDiscoveryResponseMessage;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice.ArtNetPort;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter;
import com.jalrovex.supernova.businesslogic.artnet.ArtNetController;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;
import com.jalrovex.supernova.userinterface.components.DmxMapDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * One instance serves every discovery entry point, so the staging maps and flags below are shared
 * by full, incremental, per-transmitter and per-receiver runs alike.
 */
public class DiscoveryController extends Observable {

    private static DiscoveryController instance = null;
    /**
     * All-0xFF UID used as the destination of unmute and radio unmute broadcasts, so every
     * listening device on the port is addressed.
     */
    private static final short[] BROADCAST_UID = {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
    /**
     * Bounds of the full RDM search; the upper one ends in 0xFE, so the all-0xFF broadcast UID is
     * never a candidate.
     */
    private static final short[] RDM_LOWEST_UID = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final short[] RDM_HIGHEST_UID = {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFE};
    /**
     * Bounds of the radio receiver search; they leave out both the all-zero and the all-0xFF UID.
     */
    private static final short[] RADIO_LOWEST_UID = {0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    private static final short[] RADIO_HIGHEST_UID = {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFE};
    /**
     * The RdmMessageController singleton that sends every RDM, discovery and radio-discovery
     * message here; its reply objects drive each decision in the searches.
     */
    private RdmMessageController controller;
    /**
     * Staging map of RDM devices found behind each radio receiver in the current run. addRDMDevice
     * fills it, and the end of each run copies it into DeviceController and initializes each
     * device.
     */
    private HashMap<JalroVexReceiver, ArrayList<RdmDevice>> temporaryRDMDeviceList = new HashMap<>();
    /**
     * Same staging for devices found on a transmitter's own wire, filled by addWiredRdmDevice; one
     * list per transmitter holds the devices of both ports.
     */
    private HashMap<JalroVexTransmitter, ArrayList<RdmDevice>> temporaryWiredDeviceList = new HashMap<>();
    /**
     * Set by the discovery progress window's Cancel; a full discovery checks it between its
     * searches and commits what it has found so far.
     */
    public volatile boolean stopFullDiscovery = false;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DiscoveryController getInstance() {
        if (instance == null) {
            instance = new DiscoveryController();
        }
        return instance;
    }

    private DiscoveryController() {
        controller = RdmMessageController.getInstance();
    }

    /**
     * Receivers are registered with DeviceController at once, unlike RDM devices, which wait in
     * the staging maps until a run ends.
     */
    private void addRadioDevice(JalroVexTransmitter transmitter, JalroVexReceiver device) {
        DeviceController.getInstance().addReceiver(transmitter, device);
    }

    /**
     * Stages device under radioDevice and returns true only when it was not already in that
     * receiver's list, with ArrayList.contains deciding equality. The false return for a repeat is
     * what lets the repeated passes in startBranchDiscovery stop, and it keeps one device from
     * being counted twice.
     */
    private boolean addRDMDevice(JalroVexReceiver radioDevice, RdmDevice device) {
        if (temporaryRDMDeviceList.containsKey(radioDevice)) {
            ArrayList<RdmDevice> deviceList = temporaryRDMDeviceList.get(radioDevice);
            if (deviceList.contains(device)) {
                return false;
            } else {
                deviceList.add(device);
                temporaryRDMDeviceList.put(radioDevice, deviceList);

            }
        } else {
            ArrayList<RdmDevice> deviceList = new ArrayList<>();
            deviceList.add(device);
            temporaryRDMDeviceList.put(radioDevice, deviceList);
        }

        return true;
    }

    /**
     * Wired counterpart of addRDMDevice, keyed by transmitter; it returns false for a device
     * already staged on that transmitter, from either port.
     */
    private boolean addWiredRdmDevice(JalroVexTransmitter transmitter, RdmDevice device, int universe) {
        if (temporaryWiredDeviceList.containsKey(transmitter)) {
            ArrayList<RdmDevice> deviceList = temporaryWiredDeviceList.get(transmitter);
            if (deviceList.contains(device)) {
                return false;
            } else {
                deviceList.add(device);
                temporaryWiredDeviceList.put(transmitter, deviceList);

            }
        } else {
            ArrayList<RdmDevice> deviceList = new ArrayList<>();
            deviceList.add(device);
            temporaryWiredDeviceList.put(transmitter, deviceList);
        }

        return true;
    }

    /**
     * Refreshes discovery without first clearing what DeviceController knows. Receivers are
     * rechecked, then the known RDM devices are muted so that only new ones answer the branch
     * search. Unlike doFullDiscovery it neither pauses polling nor sets isDiscoveryRunning, and
     * only the radio-side staging map is cleared at the start.
     */
    public void startIncrementalDiscovery() {
        temporaryRDMDeviceList.clear();
        // Unmutes all receivers, drops those that no longer answer a directed mute, then searches
        // for new ones.
        startIncrementalRadioDiscovery();

        // All RDM work, the wired search included, is skipped when RDM is not allowed or no
        // receiver is known.
        if (DeviceController.getInstance().isRdmAllowed() && DeviceController.getInstance().getAllReceivers().length > 0) {

            for (JalroVexTransmitter transmitter : DeviceController.getInstance().getAllTransmitters()) {

                // Broadcast unmutes on the RDM side of each port; a second port is handled only
                // when the type reports exactly two.
                if (transmitter.getType().supportsRdm()) {
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 1);
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 1);

                    if (transmitter.getType().getNumberOfPorts() == 2) {
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 2);
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 2);
                    }
                }

                // Wired messages carry a receiver object with an all-zero six-element UID on the
                // port number, the same form discoverWiredBranch builds for its own requests.
                if (transmitter.isUnityEnabled()) {
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 1));
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 1));
                    // A zero-valued IDENTIFY_DEVICE broadcast; in RDM a value of 0 turns identify
                    // off.
                    controller.sendWiredBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[1], transmitter, 1);
                    startWiredDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, transmitter, 1);

                    if (transmitter.getType().getNumberOfPorts() == 2) {
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 2));
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 2));
                        controller.sendWiredBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[1], transmitter, 2);
                        startWiredDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, transmitter, 2);
                    }
                }
            }

            // Muting every device DeviceController already lists keeps them out of the branch
            // search below, so that search turns up only devices not yet known.
            muteKnownDevices();

            for (JalroVexReceiver device : DeviceController.getInstance().getAllReceivers()) {
                startBranchDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, device, DeviceController.getInstance().getTransmitterForReceiver(device), device.getUniverse());
            }

            // Staged wired devices are committed only after every search has finished; each is
            // added to DeviceController and then initialized.
            for (JalroVexTransmitter transmitter : temporaryWiredDeviceList.keySet()) {
                for (RdmDevice rdmDevice : temporaryWiredDeviceList.get(transmitter)) {
                    DeviceController.getInstance().addWiredRdmDevice(transmitter, rdmDevice);
                    rdmDevice.initialize();
                }
            }

            for (JalroVexReceiver radioDevice : temporaryRDMDeviceList.keySet()) {
                for (RdmDevice rdmDevice : temporaryRDMDeviceList.get(radioDevice)) {
                    DeviceController.getInstance().addRDMDevice(radioDevice, rdmDevice);
                    rdmDevice.initialize();
                }
            }
            DeviceController.getInstance().initializeAll();
            DeviceController.getInstance().propagateDevices();
        }
    }

    /**
     * Asks one Art-Net node for the RDM table of devices on each unblocked port. The node's RDM
     * list is cleared and the node marked as asked only when at least one port is unblocked, so a
     * node with every port blocked keeps its previous list.
     */
    private void doArtNetDiscovery(ArtNetDevice deviceToDiscover) {

        ArrayList<ArtNetPort> activePorts = deviceToDiscover.getUnblockedPorts();
        HashMap<String, ArtNetPort> portsToDiscover = new HashMap<>();

        if (!activePorts.isEmpty()) {
            deviceToDiscover.clearRdmDevices();
            deviceToDiscover.hasAskedForTod(true);
        }

        // One TOD request per distinct net/switch + address combination
        for (ArtNetPort port : activePorts) {
            // Keys built by string concatenation; the later port in list order replaces an earlier
            // one with the same key. For example, net/switch 0 with address 1 gives key "01" on
            // both ports and one request.
            String key = port.getNetSwitch() + "" + port.getAddress();
            portsToDiscover.put(key, port);
        }

        for (ArtNetPort port : portsToDiscover.values()) {
            ArtNetController.getInstance().sendArtTodControlPacket(port, true);
            try {
                // A 100 ms pause separates requests; an interrupt is logged and the loop goes on
                // with the next port.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.getLogger(DiscoveryController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Sends the requests to every Art-Net node in turn and synchronously, so the caller waits
     * about 100 ms per distinct port key on each node; no replies are read here.
     */
    private void doArtNetDiscovery() {

        for (ArtNetDevice device : DeviceController.getInstance().getAllArtNetNodes()) {
            doArtNetDiscovery(device);
        }

    }

    /**
     * Rebuilds the device picture from scratch. The order is: wired RDM search on every
     * transmitter, then all receivers are cleared and found again by radio, then each receiver's
     * bound RDM device is muted directly, then a branch search runs behind every receiver, and
     * finally the staging maps are committed.
     */
    public void doFullDiscovery() {

        isDiscoveryRunning = true;
        stopFullDiscovery = false;
        int nDevices = 0;
        // Polling state is captured before it is stopped, so startPolling at the end runs only if
        // polling was active on entry.
        boolean isPolling = DeviceController.getInstance().isRunning();

        if (isPolling) {
            DeviceController.getInstance().stopPolling();
        }

        StatusController.getInstance().setStatusMessage("Discovery running...");
        SuperNovaApp.debug("Running full discovery...");

        // The clearing of staging maps, UI device maps and DeviceController's lists happens only
        // when RDM is allowed; otherwise only the receiver search below runs.
        if (DeviceController.getInstance().isRdmAllowed()) {
            temporaryRDMDeviceList.clear();
            temporaryWiredDeviceList.clear();
            DmxMapDevice.clearAll();
            DeviceBlob.clearAll();
            DeviceController.getInstance().clearAll();
            doArtNetDiscovery();

            for (JalroVexTransmitter transmitter : DeviceController.getInstance().getAllTransmitters()) {
                // Checked once per transmitter, so a transmitter whose search has begun finishes
                // both of its ports first.
                if (stopFullDiscovery) {
                    break;
                }

                if (transmitter.getType().supportsRdm()) {
                    SuperNovaApp.debug("Umuting all RDM devices on " + transmitter.getDeviceLabel() + " port 1...");
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 1);
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 1);
                    controller.sendBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[1], transmitter, 1);

                    if (transmitter.getType().getNumberOfPorts() == 2) {
                        SuperNovaApp.debug("Umuting all RDM devices on " + transmitter.getDeviceLabel() + " port 2...");
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 2);
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 2);
                        controller.sendBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[1], transmitter, 2);
                    }
                }

                if (transmitter.isUnityEnabled()) {
                    SuperNovaApp.debug("Umuting all wired RDM devices on " + transmitter.getDeviceLabel() + " port 1...");
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 1));
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 1));
                    controller.sendWiredBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[1], transmitter, 1);
                    // Each wired search returns how many devices it staged, which feeds the final
                    // count.
                    nDevices += startWiredDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, transmitter, 1);

                    if (transmitter.getType().getNumberOfPorts() == 2) {
                        SuperNovaApp.debug("Umuting all wired RDM devices on " + transmitter.getDeviceLabel() + " port 2...");
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 2));
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 2));
                        controller.sendWiredBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[1], transmitter, 2);
                        nDevices += startWiredDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, transmitter, 2);
                    }
                }
            }
        }

        // After a cancel the receiver clear and radio search are skipped, but the binding-UID
        // mutes below still run over whatever receivers DeviceController then lists.
        if (!stopFullDiscovery) {
            // Receivers are cleared and rediscovered even when RDM is not allowed.
            DeviceController.getInstance().clearAllReceivers();
            unMuteRadios();
            startRadioDiscovery();
        }

        if (DeviceController.getInstance().isRdmAllowed()) {

            for (JalroVexReceiver rx : DeviceController.getInstance().getAllReceivers()) {

                // A receiver that reports an RDM binding UID gets that device muted by direct
                // address before any branch search, so it is staged and already silent when the
                // search sweeps its range.
                short[] rdmBindingUid = rx.getRdmBindingUid();

                if (rdmBindingUid != null) {

                    SuperNovaApp.debug("Found RDM binding UID. Attempting to mute " + Utils.shortArrayToHexString(rdmBindingUid));

                    RdmDevice rdmDevice = new RdmDevice(rdmBindingUid);
                    RdmResponse muteResponse = controller.sendMuteMessage(rdmDevice, rx, DeviceController.getInstance().getTransmitterForReceiver(rx), rx.getUniverse());

                    if (muteResponse != null) {
                        SuperNovaApp.debug("Muted " + Utils.shortArrayToHexString(rdmBindingUid));
                        // The binding is recorded only when the mute gets a reply, and nDevices
                        // counts it only when it was new to the staging list.
                        rx.setBoundRdmDevice(rdmDevice);
                        if (addRDMDevice(rx, rdmDevice)) {
                            nDevices++;
                        }

                    } else {
                        SuperNovaApp.debug("No mute response from " + Utils.shortArrayToHexString(rdmBindingUid));
                    }
                }
            }

            for (JalroVexReceiver device : DeviceController.getInstance().getAllReceivers()) {
                // Checked before each receiver, so a receiver whose search has begun is searched
                // over its whole range.
                if (stopFullDiscovery) {
                    break;
                }
                nDevices += startBranchDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, device, DeviceController.getInstance().getTransmitterForReceiver(device), device.getUniverse());
            }

            for (JalroVexTransmitter transmitter : temporaryWiredDeviceList.keySet()) {
                for (RdmDevice rdmDevice : temporaryWiredDeviceList.get(transmitter)) {
                    DeviceController.getInstance().addWiredRdmDevice(transmitter, rdmDevice);
                    rdmDevice.initialize();
                }
            }

            for (JalroVexReceiver radioDevice : temporaryRDMDeviceList.keySet()) {
                for (RdmDevice rdmDevice : temporaryRDMDeviceList.get(radioDevice)) {
                    DeviceController.getInstance().addRDMDevice(radioDevice, rdmDevice);
                    rdmDevice.initialize();
                }
            }
            DeviceController.getInstance().initializeAll();
            DeviceController.getInstance().propagateDevices();
        }

        // Every transmitter is stamped as seen at the end, whether or not anything answered on it.
        for (JalroVexTransmitter transmitter : DeviceController.getInstance().getAllTransmitters()) {
            transmitter.setLastSeen(System.currentTimeMillis());
        }

        if (isPolling) {
            DeviceController.getInstance().startPolling();
        }
        // The reported total is nDevices plus the number of receivers that hold staged RDM
        // devices.
        StatusController.getInstance().setStatusMessage("Discovery finished. Found " + (nDevices + temporaryRDMDeviceList.keySet().size()) + " devices.");
        isDiscoveryRunning = false;

    }

    /**
     * Repeats full-range wired passes until one pass stages nothing; a pass that meets only
     * already-staged devices sums to 0 because addWiredRdmDevice rejects repeats. Each pass starts
     * discoverWiredBranch with a retry budget of 2, and the sum of all passes is returned.
     */
    public int startWiredDiscovery(short[] lower, short[] upper, JalroVexTransmitter transmitter, int universe) {
        int i = 1;
        int sum = 0;

        while (i != 0) {
            i = discoverWiredBranch(lower, upper, transmitter, universe, 2);
            sum += i;
        }
        return sum;
    }

    /**
     * Each pass starts discoverBranch with a retry budget of 2; the returned sum adds up what
     * every pass staged.
     */
    public int startBranchDiscovery(short[] lower, short[] upper, JalroVexReceiver device, JalroVexTransmitter transmitter, int universe) {
        int sum = 0;
        int i = 1;

        // The loop repeats passes over lower..upper until one pass adds nothing. This ends only because
        // addRDMDevice returns false for a device already in the list, so a pass that re-finds
        // known devices sums to 0.
        while (i != 0) {
            i = discoverBranch(lower, upper, device, transmitter, universe, 2);
            sum += i;
        }
        return sum;
    }

    /**
     * For each RDM-capable transmitter it sets the port's timeouts and then broadcasts a radio
     * unmute twice, on port 1 and, for two-port types, port 2. Transmitters without RDM support
     * get neither.
     */
    public void unMuteRadios() {
        for (JalroVexTransmitter device : DeviceController.getInstance().getAllTransmitters()) {
            if (device.getType().supportsRdm()) {
                controller.setTransmitterTimeouts(device, 1);
                unMuteRadio(BROADCAST_UID, device, 1);
                unMuteRadio(BROADCAST_UID, device, 1);

                if (device.getType().getNumberOfPorts() == 2) {
                    controller.setTransmitterTimeouts(device, 2);
                    unMuteRadio(BROADCAST_UID, device, 2);
                    unMuteRadio(BROADCAST_UID, device, 2);
                }
            }
        }

    }

    /**
     * Same steps as the no-argument overload, for a single transmitter.
     */
    public void unMuteRadios(JalroVexTransmitter device) {
        if (device.getType().supportsRdm()) {
            controller.setTransmitterTimeouts(device, 1);
            unMuteRadio(BROADCAST_UID, device, 1);
            unMuteRadio(BROADCAST_UID, device, 1);

            if (device.getType().getNumberOfPorts() == 2) {
                controller.setTransmitterTimeouts(device, 2);
                unMuteRadio(BROADCAST_UID, device, 2);
                unMuteRadio(BROADCAST_UID, device, 2);
            }
        }

    }

    /**
     * Sends a directed radio mute to each known receiver on RDM-capable transmitters and drops the
     * receivers that do not confirm. Passing 3 as the retry count means muteRadio makes a single
     * attempt here.
     */
    public void muteKnownRadios() {
        ArrayList<JalroVexReceiver> missingDevices = new ArrayList<>();
        for (JalroVexTransmitter device : DeviceController.getInstance().getAllTransmitters()) {
            if (device.getType().supportsRdm()) {
                for (JalroVexReceiver receiver : DeviceController.getInstance().getReceiversForTransmitter(device)) {
                    if (!muteRadio(receiver.getRadioDeviceUid(), 3, device, receiver.getUniverse())) {
                        missingDevices.add(receiver);
                    }
                }
            }
        }

        // Removal waits until every transmitter has been walked, so the receiver lists are not
        // changed while they are iterated.
        for (JalroVexReceiver receiver : missingDevices) {
            DeviceController.getInstance().removeReceiver(receiver);
        }
    }

    /**
     * Two radio unmute broadcasts on one port, without the timeout setup or the RDM-support check
     * of the other overloads.
     */
    public void unMuteRadios(JalroVexTransmitter transmitter, int universe) {
        unMuteRadio(BROADCAST_UID, transmitter, universe);
        unMuteRadio(BROADCAST_UID, transmitter, universe);
    }

    /**
     * Searches the radio range on every transmitter; discoverRadio itself skips transmitters and
     * ports that are not searched.
     */
    public void startRadioDiscovery() {
        for (JalroVexTransmitter device : DeviceController.getInstance().getAllTransmitters()) {
            startRadioDiscovery(device);
        }
    }

    public void startRadioDiscovery(JalroVexTransmitter device) {
        discoverRadio(RADIO_LOWEST_UID, RADIO_HIGHEST_UID, device, 1);
        if (device.getType().getNumberOfPorts() == 2) {
            discoverRadio(RADIO_LOWEST_UID, RADIO_HIGHEST_UID, device, 2);
        }
    }

    /**
     * Flag 0 in the radio mute message is the unmute form; muteRadio sends the same message with
     * 1. No reply is read.
     */
    private void unMuteRadio(short[] uid, JalroVexTransmitter transmitter, int universe) {
        SuperNovaApp.debug("Umuting receivers on " + transmitter.getDeviceLabel() + " port " + universe);
        RadioDiscoveryMessage muteMessage = RadioDiscoveryMessage.getRadioDiscoveryMuteMessage(uid, (short) 0, transmitter, universe);
        controller.sendRadioDiscoveryMessage(muteMessage);
    }

    /**
     * Returns true when the reply carries command 5. Command 6 sends the mute again while retries
     * is under 3, raising retries each time, so a call starting at 0 sends at most four messages
     * and one starting at 3 sends one. Any other command gives false at once.
     */
    private boolean muteRadio(short[] uid, int retries, JalroVexTransmitter transmitter, int universe) {
        RadioDiscoveryMessage muteMessage = RadioDiscoveryMessage.getRadioDiscoveryMuteMessage(uid, (short) 1, transmitter, universe);
        RadioDiscoveryResponseMessage muteResponse = controller.sendRadioDiscoveryMessage(muteMessage);

        if (muteResponse.getCommand() == 5) {
            return true;
        } else if (muteResponse.getCommand() == 6) {
            if (retries < 3) {
                retries++;
                return muteRadio(uid, retries, transmitter, universe);
            }
        }

        return false;
    }

    /**
     * Recursive receiver search over lower..upper on one port; each receiver found is registered
     * with DeviceController at once through addRadioDevice. Every path returns true, so wherever a
     * range is split both halves are searched, left first.
     */
    private boolean discoverRadio(short[] lower, short[] upper, JalroVexTransmitter transmitter, int universe) {

        if (transmitter.getType().supportsRdm()) {

            // Only discover receivers when the flex unit is acting as a transmitter
            if (transmitter.getType().supportsFlex()) {
                JalroVexReceiver.FlexMode mode = transmitter.getCurrentFlexMode();
                if (mode == null || !mode.equals(JalroVexReceiver.FlexMode.TRANSMITTER)) {
                    return true;
                }
            }

            // Proxy mode index 0 belongs to port 1 and index 1 to port 2; a port whose proxy mode
            // is anything but Disabled is left out of the search.
            if (transmitter.getType().supportsProxy()) {
                switch (universe) {
                    case 1:
                        if (!transmitter.getProxyMode(0).equals(ProxyMode.Disabled)) {
                            return true;
                        }
                        break;
                    case 2:
                        if (!transmitter.getProxyMode(1).equals(ProxyMode.Disabled)) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }

            // A one-UID range skips the discovery request and tries a directed mute straight away;
            // a reply registers the receiver.
            if (Utils.shortArrayToLong(upper) == Utils.shortArrayToLong(lower)) {
                JalroVexReceiver receiver = new JalroVexReceiver(lower, universe);
                if (muteRadio(receiver.getRadioDeviceUid(), 0, transmitter, universe)) {
                    addRadioDevice(transmitter, receiver);
                }
                return true;
            }

            SuperNovaApp.debug("Doing radio discovery between " + Utils.shortArrayToHexString(lower) + " and " + Utils.shortArrayToHexString(upper));

            RadioDiscoveryMessage message = RadioDiscoveryMessage.getRadioDiscoveryMessage(lower, upper, transmitter, universe);
            RadioDiscoveryResponseMessage response = controller.sendRadioDiscoveryMessage(message);

            if (response.isSingleResponse()) {

                SuperNovaApp.debug("Got single response from " + Utils.shortArrayToHexString(response.getRadioDeviceUid()));

                JalroVexReceiver receiver = new JalroVexReceiver(response.getRadioDeviceUid(), universe);

                // After a successful mute the same range is asked again: an empty reply means the
                // muted receiver was alone, anything else splits the range and searches both
                // halves.
                if (muteRadio(response.getRadioDeviceUid(), 0, transmitter, universe)) {
                    SuperNovaApp.debug("Muted " + Utils.shortArrayToHexString(response.getRadioDeviceUid()));
                    addRadioDevice(transmitter, receiver);
                    RadioDiscoveryResponseMessage secondResponse = controller.sendRadioDiscoveryMessage(message);

                    if (secondResponse.isEmpty()) {
                        return true;
                    } else if (discoverRadio(lower, branchLeft(lower, upper), transmitter, universe)) {
                        return discoverRadio(branchRight(lower, upper), upper, transmitter, universe);
                    }

                } else {
                    // A lone reply that cannot be muted is handled like a collision and the range
                    // is split.
                    SuperNovaApp.debug("Failed to mute " + Utils.shortArrayToHexString(response.getRadioDeviceUid()) + ", branching...");
                    if (discoverRadio(lower, branchLeft(lower, upper), transmitter, universe)) {
                        return discoverRadio(branchRight(lower, upper), upper, transmitter, universe);
                    }
                }

            } else if (response.isEmpty()) {
                // An empty reply ends this branch; no further request is sent for it.
                SuperNovaApp.debug("Empty response, branching...");
                return true;

            } else {
                SuperNovaApp.debug("Collisions detected ,branching...");
                if (discoverRadio(lower, branchLeft(lower, upper), transmitter, universe)) {
                    return discoverRadio(branchRight(lower, upper), upper, transmitter, universe);
                }
            }
        }

        return true;
    }

    /**
     * True when uid lies in lower..upper, both ends included, and its last four bytes are not all
     * 0xFF. For example, a uid of bytes 12 34 FF FF FF FF is rejected even inside the range. In
     * leaf calls lower, upper and uid are equal, so only the second test can fail.
     */
    private boolean isValidUidWithinRange(short[] lower, short[] upper, short[] uid) {
        long lowerValue = Utils.shortArrayToLong(lower);
        long upperValue = Utils.shortArrayToLong(upper);
        long manufacturerBroadcastValue = Utils.shortArrayToLong(new short[]{uid[0], uid[1], 0xFF, 0xFF, 0xFF, 0xFF});
        long deviceValue = Utils.shortArrayToLong(uid);
        if (lowerValue <= deviceValue && upperValue >= deviceValue && manufacturerBroadcastValue != deviceValue) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binary search for RDM devices on the transmitter's own wire for one port; it returns how
     * many devices this branch newly staged. retries is the budget for re-sending a request that
     * got an empty reply: a single or colliding reply resets it to 2, and each empty reply spends
     * one.
     */
    private int discoverWiredBranch(short[] lower, short[] upper, JalroVexTransmitter transmitter, int universe, int retries) {

        JalroVexReceiver dummyReceiver = new JalroVexReceiver(new short[6], universe);

        // A one-UID range is probed with a directed mute instead of a discovery request; 1 is
        // returned only for a device that answers and was not staged before.
        if (Utils.shortArrayToLong(upper) == Utils.shortArrayToLong(lower)) {

            if (isValidUidWithinRange(lower, upper, upper)) {
                RdmDevice device = new RdmDevice(upper);
                device.setIsOnWire(true);
                device.setUniverse(universe);
                RdmResponse muteResponse = controller.sendMuteMessage(device, dummyReceiver, transmitter, universe);

                if (muteResponse != null) {
                    if (addWiredRdmDevice(transmitter, device, universe)) {
                        return 1;
                    }
                }
            }
            return 0;
        }

        DiscoveryMessage message = DiscoveryMessage.getDiscoveryMessage(dummyReceiver, lower, upper, transmitter, universe);
        DiscoveryResponseMessage response = controller.sendDiscoveryMessage(message);

        // A lone, readable reply resets the empty-reply budget for the halves searched below.
        if (response.isSingleResponse()) {
            retries = 2;

            // A reply naming a UID outside the range or a manufacturer-wide UID is not used, and
            // the range is split instead.
            if (isValidUidWithinRange(lower, upper, response.getDeviceUid())) {
                RdmDevice device = new RdmDevice(response.getDeviceUid());
                device.setUniverse(universe);
                device.setIsOnWire(true);
                RdmResponse muteResponse = controller.sendMuteMessage(device, dummyReceiver, transmitter, universe);

                if (muteResponse != null) {
                    if (addWiredRdmDevice(transmitter, device, universe)) {
                        // Devices proxied by the new device are muted and staged before the range
                        // is asked again.
                        int ret = checkForProxiedDevices(muteResponse, device, dummyReceiver, transmitter, universe, true);

                        // The repeat request decides whether more devices share the range: an
                        // empty reply ends the branch, otherwise both halves are searched.
                        DiscoveryResponseMessage secondResponse = controller.sendDiscoveryMessage(message);
                        if (secondResponse.isEmpty()) {
                            return 1 + ret;

                        } else {
                            return 1 + ret
                                    + (discoverWiredBranch(lower, branchLeft(lower, upper), transmitter, universe, retries))
                                    + (discoverWiredBranch(branchRight(lower, upper), upper, transmitter, universe, retries));
                        }

                    } else {
                        // A device already staged is not counted again, and the range is still
                        // split with both halves searched.
                        return discoverWiredBranch(lower, branchLeft(lower, upper), transmitter, universe, retries)
                                + discoverWiredBranch(branchRight(lower, upper), upper, transmitter, universe, retries);
                    }

                } else {
                    return (discoverWiredBranch(lower, branchLeft(lower, upper), transmitter, universe, retries))
                            + (discoverWiredBranch(branchRight(lower, upper), upper, transmitter, universe, retries));
                }

            } else {
                return (discoverWiredBranch(lower, branchLeft(lower, upper), transmitter, universe, retries))
                        + (discoverWiredBranch(branchRight(lower, upper), upper, transmitter, universe, retries));
            }

        } else if (response.isEmpty()) {
            // Starting from 2, a silent range is asked three times in total: the budget goes 2 to
            // 1 to 0, and the third empty reply returns 0.
            if (retries == 0) {
                retries = 2;
            } else {
                retries--;
                return discoverWiredBranch(lower, upper, transmitter, universe, retries);
            }

            return 0;

        } else {
            // Several replies at once: both halves are searched with a fresh budget of 2.
            retries = 2;
            return (discoverWiredBranch(lower, branchLeft(lower, upper), transmitter, universe, retries))
                    + (discoverWiredBranch(branchRight(lower, upper), upper, transmitter, universe, retries));
        }

    }

    /**
     * Same search as discoverWiredBranch, but requests go through a radio receiver, found devices
     * are staged under it with addRDMDevice, and devices are neither marked as on the wire nor
     * given a universe here.
     */
    private int discoverBranch(short[] lower, short[] upper, JalroVexReceiver receiver, JalroVexTransmitter transmitter, int universe, int retries) {

        if (Utils.shortArrayToLong(upper) == Utils.shortArrayToLong(lower)) {

            if (isValidUidWithinRange(lower, upper, upper)) {
                SuperNovaApp.debug("In leaf, attempting to mute " + Utils.shortArrayToHexString(upper));
                RdmDevice device = new RdmDevice(upper);
                RdmResponse muteResponse = controller.sendMuteMessage(device, receiver, transmitter, universe);

                if (muteResponse != null) {
                    SuperNovaApp.debug("Muted " + Utils.shortArrayToHexString(upper));
                    if (addRDMDevice(receiver, device)) {
                        return 1;
                    }
                }

                SuperNovaApp.debug("No mute response from " + Utils.shortArrayToHexString(upper));
            }

            return 0;
        }

        SuperNovaApp.debug("Doing RDM discovery between " + Utils.shortArrayToHexString(lower) + " and " + Utils.shortArrayToHexString(upper) + " via " + Utils.shortArrayToHexString(receiver.getRadioDeviceUid()));

        DiscoveryMessage message = DiscoveryMessage.getDiscoveryMessage(receiver, lower, upper, transmitter, universe);
        DiscoveryResponseMessage response = controller.sendDiscoveryMessage(message);

        // A lone reply resets the empty-reply budget to 2 before any split below.
        if (response.isSingleResponse()) {

            SuperNovaApp.debug("Got single response from " + Utils.shortArrayToHexString(response.getDeviceUid()));

            retries = 2;

            // Out-of-range and manufacturer-wide UIDs are not muted; the range is split instead.
            if (isValidUidWithinRange(lower, upper, response.getDeviceUid())) {
                RdmDevice device = new RdmDevice(response.getDeviceUid());
                RdmResponse muteResponse = controller.sendMuteMessage(device, receiver, transmitter, universe);

                if (muteResponse != null) {

                    SuperNovaApp.debug("Muted " + Utils.shortArrayToHexString(response.getDeviceUid()));
                    if (addRDMDevice(receiver, device)) {
                        // Proxied devices are muted and staged under the same receiver before the
                        // range is asked again.
                        int ret = checkForProxiedDevices(muteResponse, device, receiver, transmitter, universe, false);

                        DiscoveryResponseMessage secondResponse = controller.sendDiscoveryMessage(message);
                        if (secondResponse.isEmpty()) {
                            return 1 + ret;

                        } else {
                            return 1 + ret
                                    + (discoverBranch(lower, branchLeft(lower, upper), receiver, transmitter, universe, retries))
                                    + (discoverBranch(branchRight(lower, upper), upper, receiver, transmitter, universe, retries));
                        }

                    } else {
                        return discoverBranch(lower, branchLeft(lower, upper), receiver, transmitter, universe, retries)
                                + discoverBranch(branchRight(lower, upper), upper, receiver, transmitter, universe, retries);
                    }

                } else {
                    SuperNovaApp.debug("Failed to mute " + Utils.shortArrayToHexString(response.getDeviceUid()) + ", branching...");
                    return (discoverBranch(lower, branchLeft(lower, upper), receiver, transmitter, universe, retries))
                            + (discoverBranch(branchRight(lower, upper), upper, receiver, transmitter, universe, retries));
                }

            } else {
                SuperNovaApp.debug(Utils.shortArrayToHexString(response.getDeviceUid()) + " is not within current UID range, branching...");
                return (discoverBranch(lower, branchLeft(lower, upper), receiver, transmitter, universe, retries))
                        + (discoverBranch(branchRight(lower, upper), upper, receiver, transmitter, universe, retries));
            }

        } else if (response.isEmpty()) {
            SuperNovaApp.debug("Empty response, branching...");
            // With a budget of 2 a silent range gets three requests before this branch returns 0.
            if (retries == 0) {
                retries = 2;
            } else {
                retries--;
                return discoverBranch(lower, upper, receiver, transmitter, universe, retries);
            }

            return 0;

        } else {
            // Colliding replies: both halves are searched with a fresh budget of 2.
            SuperNovaApp.debug("Collisions detected, branching...");
            retries = 2;
            return (discoverBranch(lower, branchLeft(lower, upper), receiver, transmitter, universe, retries))
                    + (discoverBranch(branchRight(lower, upper), upper, receiver, transmitter, universe, retries));
        }
    }

    /**
     * Upper bound of the left half, the integer midpoint of the two values. For example, lower 0
     * and upper 9 give 4, so the halves are 0..4 and 5..9. Lower 6 and upper 7 give 6..6 and 7..7,
     * which reach the one-UID case.
     */
    private short[] branchLeft(short[] lower, short[] upper) {

        long upperValue = Utils.shortArrayToLong(upper);
        long lowerValue = Utils.shortArrayToLong(lower);

        long midValue = (upperValue + lowerValue) / 2;

        short[] newUpper = Utils.longToShortArray(midValue);
        return newUpper;
    }

    /**
     * Lower bound of the right half, one above branchLeft's midpoint, so the two halves meet with
     * neither overlap nor gap.
     */
    private short[] branchRight(short[] lower, short[] upper) {

        long upperValue = Utils.shortArrayToLong(upper);
        long lowerValue = Utils.shortArrayToLong(lower);

        long midValue = ((upperValue + lowerValue) / 2) + 1;

        short[] newLower = Utils.longToShortArray(midValue);
        return newLower;
    }

    /**
     * The order matters. Receivers are unmuted and the known ones muted again, so only unmuted new
     * receivers answer the radio search that follows. Known receivers that fail to mute are
     * dropped along the way.
     */
    private void startIncrementalRadioDiscovery() {
        unMuteRadios();
        muteKnownRadios();
        startRadioDiscovery();
    }

    /**
     * Sends a directed mute to each RDM device DeviceController knows on RDM-capable transmitters,
     * both behind receivers and on the wire; replies are ignored. Each wired device is muted
     * through whatever receiver DeviceController maps it to.
     */
    private void muteKnownDevices() {
        for (JalroVexTransmitter transmitter : DeviceController.getInstance().getAllTransmitters()) {
            if (transmitter.getType().supportsRdm()) {
                for (JalroVexReceiver receiver : DeviceController.getInstance().getReceiversForTransmitter(transmitter)) {
                    for (RdmDevice device : DeviceController.getInstance().getAllRdmDevicesForReceiver(receiver)) {
                        muteRDMDevice(device, receiver, transmitter);
                    }
                }
                for (RdmDevice device : DeviceController.getInstance().getWiredRdmDevicesForTransmitter(transmitter)) {
                    muteRDMDevice(device, DeviceController.getInstance().getReceiverForRDMDevice(device), transmitter);
                }
            }
        }
    }

    /**
     * The mute goes out on the receiver's universe.
     */
    private void muteRDMDevice(RdmDevice device, JalroVexReceiver receiver, JalroVexTransmitter transmitter) {
        controller.sendMuteMessage(device, receiver, transmitter, receiver.getUniverse());
    }

    /**
     * For a device whose mute reply has a second control-field byte of exactly 1, it reads the
     * proxied device count and UID list, then mutes and stages each listed device. It recurses
     * into any of them that also report proxies. onWire picks the wired or radio staging map, and
     * each newly staged device is linked to its proxy in DeviceController. A missing reply or one
     * of unexpected length ends the process without error.
     */
    private int checkForProxiedDevices(RdmResponse muteResponse, RdmDevice device, JalroVexReceiver receiver, JalroVexTransmitter transmitter, int universe, boolean onWire) {

        // The instanceof test also rules out a null parameter array.
        if (muteResponse.getParameterData() instanceof short[] && muteResponse.getParameterData().length > 1) {
            short[] controlField = muteResponse.getParameterData();

            if (controlField[1] == 1) {
                RdmResponse response = RdmMessageController.getInstance().sendForcedGetMessage(device, transmitter, receiver, RdmParameter.PROXIED_DEVICE_COUNT, null, 0);
                // The count reply is accepted only at exactly three bytes. Its first two bytes
                // form the count through Utils.twoShortArrayToInt, after being copied into a boxed
                // Short array because that helper takes Short[].
                if (response != null && response.getParameterDataLength() == 3 && response.getParameterData().length == 3) {
                    short[] payload = response.getParameterData();
                    short[] deviceCountArray = new short[]{payload[0], payload[1]};
                    Short[] deviceCountArrayFixed = new Short[deviceCountArray.length];
                    for (int j = 0; j < deviceCountArray.length; j++) {
                        deviceCountArrayFixed[j] = deviceCountArray[j];
                    }

                    int deviceCount = Utils.twoShortArrayToInt(deviceCountArrayFixed);

                    if (deviceCount > 0) {
                        response = RdmMessageController.getInstance().sendForcedGetMessage(device, transmitter, receiver, RdmParameter.PROXIED_DEVICES, null, 0);

                        // The UID list must hold exactly six bytes per counted device; for
                        // example, a count of 2 needs 12 bytes, read as two UIDs from offsets 0
                        // and 6.
                        if (response != null && deviceCount * 6 == response.getParameterDataLength()) {
                            payload = response.getParameterData();
                            int count = 0;
                            for (int i = 0; i < payload.length; i += 6) {
                                short[] uid = new short[6];
                                // Masking with 255 turns a negative short into its unsigned byte
                                // value, for example -1 into 255.
                                uid[0] = (short) (payload[i] & 255);
                                uid[1] = (short) (payload[i + 1] & 255);
                                uid[2] = (short) (payload[i + 2] & 255);
                                uid[3] = (short) (payload[i + 3] & 255);
                                uid[4] = (short) (payload[i + 4] & 255);
                                uid[5] = (short) (payload[i + 5] & 255);

                                RdmDevice newDevice = new RdmDevice(uid);
                                RdmResponse newMuteResponse = controller.sendMuteMessage(newDevice, receiver, transmitter, universe);

                                // A listed device that does not answer the mute, or is already
                                // staged, is skipped and not recursed into, which also ends a
                                // cycle of devices that list each other.
                                if (newMuteResponse != null) {
                                    if (onWire) {
                                        if (addWiredRdmDevice(transmitter, newDevice, universe)) {
                                            DeviceController.getInstance().setProxiedDeviceConnection(device, newDevice);
                                            count++;
                                            count += checkForProxiedDevices(newMuteResponse, newDevice, receiver, transmitter, universe, onWire);
                                        }

                                    } else {
                                        if (addRDMDevice(receiver, newDevice)) {
                                            DeviceController.getInstance().setProxiedDeviceConnection(device, newDevice);
                                            count++;
                                            count += checkForProxiedDevices(newMuteResponse, newDevice, receiver, transmitter, universe, onWire);
                                        }
                                    }
                                }
                            }

                            return 0;
                        }
                    }
                }

            }
        }

        return 0;
    }

    /**
     * Wraps the single-transmitter run in a SwingWorker and passes it to TaskExecutor.
     */
    public void doDiscoveryOnTransmitter(JalroVexTransmitter transmitter) {

        TransmitterDiscoveryTask task = new TransmitterDiscoveryTask(transmitter);
        TaskExecutor.execute(task);

    }

    private void doWiredDiscovery() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Reports the flag set by full, per-transmitter and per-receiver runs.
     */
    boolean isDiscoveryRunning() {
        return isDiscoveryRunning;
    }
    private boolean isDiscoveryRunning = false;

    /**
     * Runs synchronously, so the caller waits through the 100 ms pause for each distinct port key.
     */
    public void doDiscoveryOnArtNetDevice(ArtNetDevice artNetDevice) {
        doArtNetDiscovery(artNetDevice);
    }

    /**
     * Runs performDiscoveryOnTransmitter in doInBackground with a spinner on the transmitter's
     * blob. The finally block stops the spinner and posts the status even when discovery throws,
     * in which case the count shown is 0.
     */
    private class TransmitterDiscoveryTask extends SwingWorker<Object, Void> {

        private JalroVexTransmitter transmitter;

        public TransmitterDiscoveryTask(JalroVexTransmitter transmitter) {
            this.transmitter = transmitter;
        }

        @Override
        protected Object doInBackground() throws Exception {
            int found = 0;
            try {
                StatusController.getInstance().setStatusMessage("Discovery running...");
                DeviceBlob.startSpinnerOnDevice(transmitter);
                found = performDiscoveryOnTransmitter(transmitter);
            } finally {
                StatusController.getInstance().setStatusMessage("Discovery finished. Found " + found + " devices.");
                DeviceBlob.stopSpinnerOnDevice(transmitter);
            }
            return null;
        }
    }

    public void doDiscoveryOnReceiver(JalroVexReceiver receiver) {
        ReceiverDiscoveryTask task = new ReceiverDiscoveryTask(receiver);
        TaskExecutor.execute(task);

    }

    /**
     * Same steps as TransmitterDiscoveryTask for one receiver, run in straight sequence.
     */
    private class ReceiverDiscoveryTask extends SwingWorker<Object, Void> {

        private JalroVexReceiver receiver;

        public ReceiverDiscoveryTask(JalroVexReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        protected Object doInBackground() throws Exception {
            StatusController.getInstance().setStatusMessage("Discovery running...");
            DeviceBlob.startSpinnerOnDevice(receiver);
            int found = performDiscoveryOnReceiver(receiver);
            StatusController.getInstance().setStatusMessage("Discovery finished. Found " + found + " devices.");
            DeviceBlob.stopSpinnerOnDevice(receiver);
            return null;
        }
    }

    /**
     * Rediscovers one transmitter. The wired search runs first, then clearAllForTransmitter drops
     * the transmitter's known devices, and its receivers and their RDM devices are found again.
     * The staged wired devices survive the clear because they sit in this class's map and are
     * committed afterwards. Transmitters without RDM support are skipped entirely.
     */
    private int performDiscoveryOnTransmitter(JalroVexTransmitter transmitter) {
        isDiscoveryRunning = true;

        int nDevices = 0;

        if (transmitter.getType().supportsRdm()) {
            
            boolean isPolling = DeviceController.getInstance().isRunning();

            if (isPolling) {
                DeviceController.getInstance().stopPolling();
            }

            temporaryRDMDeviceList.clear();
            temporaryWiredDeviceList.clear();

            if (DeviceController.getInstance().isRdmAllowed()) {
                controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 1);
                controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 1);
                controller.sendBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[]{0}, transmitter, 1);

                if (transmitter.getType().getNumberOfPorts() == 2) {
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 2);
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, 2);
                    controller.sendBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[]{0}, transmitter, 2);
                }

                if (transmitter.isUnityEnabled()) {
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 1));
                    controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 1));
                    controller.sendWiredBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[]{0}, transmitter, 1);
                    nDevices += startWiredDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, transmitter, 1);

                    if (transmitter.getType().getNumberOfPorts() == 2) {
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 2));
                        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, new JalroVexReceiver(new short[6], 2));
                        controller.sendWiredBroadcastMessage(RdmParameter.IDENTIFY_DEVICE, new short[]{0}, transmitter, 2);
                        nDevices += startWiredDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, transmitter, 2);
                    }
                }
            }
            
            // Runs even when RDM is not allowed, so this transmitter's receivers are always
            // searched again.
            DeviceController.getInstance().clearAllForTransmitter(transmitter);
            unMuteRadios(transmitter);
            startRadioDiscovery(transmitter);

            if (DeviceController.getInstance().isRdmAllowed()) {

                for (JalroVexReceiver receiver : DeviceController.getInstance().getReceiversForTransmitter(transmitter)) {
                    nDevices += startBranchDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, receiver, transmitter, receiver.getUniverse());
                }

                // Only this transmitter's wired list is committed. The radio-side map was cleared
                // above, so it holds only devices found behind this transmitter's receivers.
                if (temporaryWiredDeviceList.containsKey(transmitter)) {
                    for (RdmDevice rdmDevice : temporaryWiredDeviceList.get(transmitter)) {
                        DeviceController.getInstance().addWiredRdmDevice(transmitter, rdmDevice);
                        rdmDevice.initialize();
                    }
                }

                for (JalroVexReceiver radioDevice : temporaryRDMDeviceList.keySet()) {
                    for (RdmDevice rdmDevice : temporaryRDMDeviceList.get(radioDevice)) {
                        DeviceController.getInstance().addRDMDevice(radioDevice, rdmDevice);
                        rdmDevice.initialize();
                    }
                }
                DeviceController.getInstance().initializeAll();
                DeviceController.getInstance().propagateDevices();
            }

            transmitter.setLastSeen(System.currentTimeMillis());

            if (isPolling) {
                DeviceController.getInstance().startPolling();
            }

        }
        isDiscoveryRunning = false;
        // The result adds the number of receivers that hold staged RDM devices to nDevices, as
        // doFullDiscovery does.
        return nDevices + temporaryRDMDeviceList.keySet().size();
    }

    /**
     * Re-runs the RDM search behind one receiver. When the receiver is RDM-blocked or RDM is not
     * allowed, it returns 0 before touching polling or the running flag. The receiver's known RDM
     * units are cleared before the search, so devices that stop answering are not listed
     * afterwards.
     */
    private int performDiscoveryOnReceiver(JalroVexReceiver receiver) {

        if (DeviceController.getInstance().isReceiverRdmBlocked(receiver) || !DeviceController.getInstance().isRdmAllowed()) {
            return 0;
        }

        isDiscoveryRunning = true;

        JalroVexTransmitter transmitter = DeviceController.getInstance().getTransmitterForReceiver(receiver);

        boolean isPolling = DeviceController.getInstance().isRunning();
        if (isPolling) {
            DeviceController.getInstance().stopPolling();
        }

        int nDevices;

        temporaryRDMDeviceList.clear();

        DeviceController.getInstance().clearAllRdmUnits(receiver);

        // The unmute goes through the receiver itself, so only devices behind it are addressed.
        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, receiver);
        controller.sendUnmuteMessage(BROADCAST_UID, transmitter, receiver);
        nDevices = startBranchDiscovery(RDM_LOWEST_UID, RDM_HIGHEST_UID, receiver, transmitter, receiver.getUniverse());
        ArrayList<RdmDevice> rdmDevices = (ArrayList<RdmDevice>) temporaryRDMDeviceList.get(receiver);

        if (rdmDevices == null) {
            rdmDevices = new ArrayList<>();
        }

        // Commit, initialization and propagation happen only when the search staged something for
        // this receiver.
        if (temporaryRDMDeviceList.containsKey(receiver)) {

            for (RdmDevice rdmDevice : temporaryRDMDeviceList.get(receiver)) {
                DeviceController.getInstance().addRDMDevice(receiver, rdmDevice);
                rdmDevice.initialize();
            }

            DeviceController.getInstance().initializeAll();
            DeviceController.getInstance().propagateDevices();
        }

        transmitter.setLastSeen(System.currentTimeMillis());

        if (isPolling) {
            DeviceController.getInstance().startPolling();
        }

        isDiscoveryRunning = false;
        // The result is the branch-search count alone, without the per-receiver term the other
        // runs add.
        return nDevices;
    }
}

/*
 * Rebuilds the live device setup from a saved show XML file. loadFile parses the file into the
 * shared static dom and hands off to parseForDevices. That method walks each transmitter element
 * and matches it by MAC address to a transmitter the DeviceController already knows. It then
 * re-creates that transmitter's receivers, radio RDM devices and wired devices and restores their
 * positions; for version 200 and later files it also restores polling blocks, patch values, proxy
 * links and monitors. The three-argument loadFile must store its flags in static fields before
 * parsing, because parseForDevices reads them there, while readTransmittersFromFile reuses the
 * same dom only to collect transmitter MAC addresses.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Element and attribute names such as SHOW, TRANSMITTER, UID and X are not declared in this class
 * and are reached through XMLSerialization, so both reading methods look up the same names that
 * class defines.
 */
public class RobTheXMLReader extends XMLSerialization {

    /**
     * Holds the last parsed document. loadFile and readTransmittersFromFile both overwrite it, and
     * parseForDevices reads it without a parameter, so the dom must be assigned before
     * parseForDevices is called.
     */
    private static Document dom;

    /**
     * Parses the file into the shared dom and returns the missing-device count, or -1 after a SAX,
     * IO or parser setup failure.
     */
    public static int loadFile(File file) {
        try {
            // A new factory is built on every call, so the feature settings below apply only to
            // this parse.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from show files
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            // Builder creation can throw ParserConfigurationException, which is handled by the
            // third catch below.
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parsing replaces the shared dom only on success; if parse throws, the previous
            // document stays in the field.
            dom = db.parse(file);
            // Only the three checked exceptions below are caught here, so a runtime exception
            // thrown while walking the devices passes to the caller instead of becoming -1.
            return parseForDevices();
        } catch (SAXException ex) {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        } catch (IOException ex) {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        } catch (ParserConfigurationException ex) {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        }
        // Reached only after one of the caught exceptions, which is how DiskUtilities.loadShow
        // tells a parse failure apart from a count of zero missing devices.
        return -1;
    }
    /**
     * Version of the last parsed show. Receiver polling flags, wired devices, repatching, proxies
     * and monitors are read only when it is at least 200.
     */
    private static int xmlVersion = 100;

    /**
     * Returns the number of missing items: unknown transmitters, receivers without a positive
     * signal, and devices that fail mute and initialize. A transmitter whose processing throws is
     * not counted.
     */
    private static int parseForDevices() {
        // Keyed by the proxy UID string exactly as written in the file. For example, two devices
        // both saved with proxy "12345" end up in one list of two under that key.
        HashMap<String, ArrayList<RdmDevice>> proxiedDevices = new HashMap<String, ArrayList<RdmDevice>>();

        // Accumulates across all transmitters and is returned as is, including on an early abort.
        int missingDevices = 0;
        // The root decides the whole load. Any other root returns 0 without touching the
        // DeviceController.
        Element rootElement = dom.getDocumentElement();

        // If the root is not a show element, nothing is loaded and 0 is returned.
        if (rootElement.getNodeName().equals(SHOW)) {
            // getAttribute returns an empty string for an absent attribute, so the isEmpty check
            // is what catches a file with no version.
            String tempVersion = rootElement.getAttribute("version");
            // Reset on every load so a version from a previously loaded file never carries over. A
            // file with no version stays at 100, and every version-gated block below is skipped.
            xmlVersion = 100;
            if (tempVersion != null && !tempVersion.isEmpty()) {
                // Dots are removed before parsing, so "2.0.0" becomes 200 and "1.0.0" becomes 100.
                // A non-numeric version throws NumberFormatException, and loadFile does not catch
                // it.
                tempVersion = tempVersion.replace(".", "");
                xmlVersion = Integer.parseInt(tempVersion);
            }


            // getElementsByTagName matches all descendants, not only direct children. The same is
            // true for every lookup below.
            NodeList radioList = rootElement.getElementsByTagName(TRANSMITTER);
            // With no transmitter elements, the proxy linking and initializeAll block further down
            // is skipped as well, since it sits inside this if.
            if (radioList != null && radioList.getLength() > 0) {
                for (int i = 0; i < radioList.getLength(); i++) {
                    Element radioElement = (Element) radioList.item(i);
                    if (radioElement != null) {
                        // Any exception inside one transmitter is logged, and the loop moves on to
                        // the next transmitter. Anything already added for that transmitter stays
                        // added.
                        try {
                            // A transmitter element is read before any lookup, so a malformed
                            // attribute here throws into the catch and the transmitter is neither
                            // loaded nor counted missing.
                            String macAddress = radioElement.getAttribute(MAC_ADDRESS);
                            String x = radioElement.getAttribute(RobTheXMLReader.X);
                            String y = radioElement.getAttribute(RobTheXMLReader.Y);

                            // Coordinates are parsed before the MAC lookup. A non-numeric x or y
                            // throws NumberFormatException and skips this transmitter without
                            // counting it.
                            int rX = Integer.parseInt(x);
                            int rY = Integer.parseInt(y);

                            // The MAC attribute is split on ':' into bytes, matching the form that
                            // readTransmittersFromFile returns.
                            byte[] macAddressArray = Utils.separatedDecimalStringToByteArray(macAddress, ':');

                            // Matching is done only against transmitters the DeviceController
                            // already holds, so loading cannot create transmitters, only place
                            // them.
                            JalroVexTransmitter tx = DeviceController.getInstance().getTransmitterWithMacAddress(macAddressArray);
                            // A transmitter that is not currently known counts as one missing
                            // device, and its whole subtree is skipped. The abort flag is not
                            // checked here.
                            if (tx == null) {
                                missingDevices++;
                                continue;
                            } else {
                                // Stores the saved canvas position for the matched transmitter
                                // before any of its children are rebuilt.
                                DeviceBlob.setPosition(tx, rX, rY);
                            }

                            NodeList receiverList = radioElement.getElementsByTagName(RobTheXMLReader.RECEIVER);
                            if (receiverList != null && receiverList.getLength() > 0) {
                                for (int j = 0; j < receiverList.getLength(); j++) {
                                    Element receiverElement = (Element) receiverList.item(j);

                                    if (receiverElement != null) {
                                        // The receiver's UID, coordinates and universe are all
                                        // parsed before the receiver object exists, so a bad value
                                        // throws before anything is added for it.
                                        String uid = receiverElement.getAttribute(RobTheXMLReader.UID);
                                        // UIDs are stored as decimal longs and turned back into
                                        // short arrays.
                                        long longUid = Long.parseLong(uid);
                                        // The decimal long is expanded into the short-array UID
                                        // form used by the receiver constructor and the
                                        // DeviceController lookups.
                                        short[] uidArray = Utils.longToShortArray(longUid);

                                        x = receiverElement.getAttribute(RobTheXMLReader.X);
                                        y = receiverElement.getAttribute(RobTheXMLReader.Y);
                                        // The universe is passed to the receiver constructor and
                                        // is reused below when each device under this receiver is
                                        // muted and initialized.
                                        int universe = Integer.parseInt(receiverElement.getAttribute(RobTheXMLReader.UNIVERSE));

                                        rX = Integer.parseInt(x);
                                        rY = Integer.parseInt(y);

                                        // A fresh receiver object is built from the saved UID
                                        // rather than looked up, so its live state comes only from
                                        // what addReceiver does with it.
                                        JalroVexReceiver rx = new JalroVexReceiver(uidArray, universe);

                                        // An absent polling_enabled attribute reads as the empty
                                        // string and parses as false, so that receiver is blocked
                                        // from RDM polling.
                                        if (xmlVersion >= 200) {
                                            // Boolean.parseBoolean accepts only "true" ignoring
                                            // case, so any other text, including "yes" or "1",
                                            // also blocks polling.
                                            boolean pollingEnabled = Boolean.parseBoolean(receiverElement.getAttribute(RobTheXMLReader.POLLING_ENABLED));
                                            if (!pollingEnabled) {
                                                // The block is registered before addReceiver below,
                                                // so the receiver is already excluded from RDM
                                                // polling when it joins the controller.
                                                DeviceController.getInstance().addReceiverRdmBlock(rx);
                                            }
                                        }

                                        // The receiver is added before its signal is checked. With
                                        // no positive signal it is removed again and counted as
                                        // missing.
                                        DeviceController.getInstance().addReceiver(tx, rx);
                                        // The signal strength is read only after addReceiver, so
                                        // it reflects whatever addReceiver did with the receiver;
                                        // a value of 0 or below counts as absent.
                                        int signal = rx.getSignalStrength();
                                        if (signal > 0) {
                                            // Only receivers that answered get their saved
                                            // position restored; removed receivers keep none.
                                            DeviceBlob.setPosition(rx, rX, rY);

                                            // Devices are only reached through a receiver with a
                                            // positive signal, so a missing receiver counts once
                                            // and its devices are not counted individually.
                                            NodeList deviceList = receiverElement.getElementsByTagName(RobTheXMLReader.DEVICE);
                                            if (deviceList != null && deviceList.getLength() > 0) {
                                                for (int k = 0; k < deviceList.getLength(); k++) {
                                                    Element deviceElement = (Element) deviceList.item(k);

                                                    if (deviceElement != null) {
                                                        String ruid = deviceElement.getAttribute(RobTheXMLReader.UID);
                                                        // The device UID is parsed the same way as the
                                                        // receiver UID, as a decimal long turned into a
                                                        // short array.
                                                        long longrUid = Long.parseLong(ruid);
                                                        short[] ruidArray = Utils.longToShortArray(longrUid);

                                                        int dX = Integer.parseInt(deviceElement.getAttribute(RobTheXMLReader.X));
                                                        int dY = Integer.parseInt(deviceElement.getAttribute(RobTheXMLReader.Y));

                                                        RdmDevice rdmDevice = new RdmDevice(ruidArray);
                                                        // The device is registered with the receiver before
                                                        // it is contacted, which is why the failure branch
                                                        // must remove it explicitly.
                                                        DeviceController.getInstance().addRDMDevice(rx, rdmDevice);

                                                        // A device that fails mute and initialize is removed
                                                        // and counted as missing. Aborting here also skips
                                                        // proxy linking, initializeAll and the monitors.
                                                        if (rdmDevice.muteAndInitialize(rx, tx, universe)) {

                                                            // Full initialization runs only after mute and
                                                            // initialize succeeded, so the start address and
                                                            // personality compared below come from the live
                                                            // device.
                                                            rdmDevice.initializeFull();
                                                            if (xmlVersion >= 200) {
                                                                // If the info element is absent, item(0) is null and
                                                                // the resulting exception ends this transmitter
                                                                // through the outer catch.
                                                                if (repatchAutomatically) {
                                                                    NodeList deviceInfoElementList = deviceElement.getElementsByTagName(RobTheXMLReader.INFO);
                                                                    Element deviceInfoElement = (Element) deviceInfoElementList.item(0);
                                                                    // Attribute names come from the DeviceInfo enum's
                                                                    // toString, so the saved names must match those enum
                                                                    // constants.
                                                                    int savedStartAddress = Integer.parseInt(deviceInfoElement.getAttribute(RdmDevice.DeviceInfo.DMX512StartAddress.toString()));
                                                                    int savedPersonality = Integer.parseInt(deviceInfoElement.getAttribute(RdmDevice.DeviceInfo.DMX512Personality.toString()));
                                                                    // The device is written to only when the saved value
                                                                    // differs from its current one.
                                                                    if (savedStartAddress != rdmDevice.getDmxStartAddress()) {
                                                                        // For example, a saved start address of 1 on a
                                                                        // device now at 101 sends one change, while an equal
                                                                        // value sends nothing.
                                                                        rdmDevice.changeDMXStartAddress(savedStartAddress);
                                                                    }
                                                                    if (savedPersonality != rdmDevice.getDmxPersonality()) {
                                                                        rdmDevice.changeDMXPersonality(savedPersonality);
                                                                    }
                                                                }

                                                                // Proxied devices are grouped by proxy UID and
                                                                // linked after all devices are added, so a proxy
                                                                // listed later in the file can still be found.
                                                                String proxyUid = deviceElement.getAttribute("proxy");
                                                                // getAttribute returns an empty string when "proxy"
                                                                // is absent, so only devices that name a proxy are
                                                                // grouped.
                                                                if (proxyUid != null && !proxyUid.isEmpty()) {
                                                                    ArrayList<RdmDevice> tmpList;
                                                                    // The list is created on the first device naming
                                                                    // this proxy and reused for later ones; the put
                                                                    // stores the same list again for an existing key.
                                                                    if (!proxiedDevices.containsKey(proxyUid)) {
                                                                        tmpList = new ArrayList<RdmDevice>();
                                                                    } else {
                                                                        tmpList = proxiedDevices.get(proxyUid);
                                                                    }
                                                                    tmpList.add(rdmDevice);
                                                                    proxiedDevices.put(proxyUid, tmpList);
                                                                }
                                                            }

                                                            // Called after each successful device, so
                                                            // controller-wide state is refreshed once per device
                                                            // rather than once per load.
                                                            DeviceController.getInstance().propagateDevices();
                                                            // The saved position is applied only to devices that
                                                            // stay in the model.
                                                            DeviceBlob.setPosition(rdmDevice, dX, dY);
                                                        } else {
                                                            // Removing the device undoes the addRDMDevice call
                                                            // above, so a failed device leaves nothing behind.
                                                            DeviceController.getInstance().removeRdmDevice(rdmDevice);
                                                            missingDevices++;

                                                            if (abortIfDeviceIsMissing) {
                                                                // The returned count includes everything counted so
                                                                // far. For example, one unknown transmitter and then
                                                                // one failed device returns 2.
                                                                return missingDevices;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Removal undoes the addReceiver call above. Any
                                            // polling block added for this receiver is not undone
                                            // here.
                                            DeviceController.getInstance().removeReceiver(rx);
                                            missingDevices++;

                                            if (abortIfDeviceIsMissing) {
                                                // Aborting on a dead receiver returns at once, so
                                                // later receivers, wired devices and monitors of
                                                // every transmitter are skipped.
                                                return missingDevices;
                                            }
                                        }
                                    }
                                }
                            }

                            // Check for wired devices
                            if (xmlVersion >= 200) {
                                // Wired devices are handled only for version 200 and later files
                                // and hang from the transmitter itself rather than from a
                                // receiver.
                                NodeList deviceList = radioElement.getElementsByTagName(RobTheXMLReader.WDEVICE);
                                if (deviceList != null && deviceList.getLength() > 0) {
                                    for (int k = 0; k < deviceList.getLength(); k++) {
                                        Element deviceElement = (Element) deviceList.item(k);

                                        if (deviceElement != null) {
                                            String ruid = deviceElement.getAttribute(RobTheXMLReader.UID);
                                            long longrUid = Long.parseLong(ruid);
                                            // The port is required: a missing or non-numeric port
                                            // attribute throws before the device is created, and
                                            // the outer catch ends this transmitter.
                                            int port = Integer.parseInt(deviceElement.getAttribute(RobTheXMLReader.PORT));
                                            short[] ruidArray = Utils.longToShortArray(longrUid);

                                            int dX = Integer.parseInt(deviceElement.getAttribute(RobTheXMLReader.X));
                                            int dY = Integer.parseInt(deviceElement.getAttribute(RobTheXMLReader.Y));

                                            RdmDevice rdmDevice = new RdmDevice(ruidArray);
                                            // A wired device uses its port number as its universe.
                                            rdmDevice.setUniverse(port);
                                            // Added directly to the transmitter without a
                                            // receiver, and before the device is contacted, for
                                            // the same reason as radio devices.
                                            DeviceController.getInstance().addWiredRdmDevice(tx, rdmDevice);

                                            // A failed wired device is handled the same way as a
                                            // failed radio device: removed, counted as missing,
                                            // and possibly aborting.
                                            if (rdmDevice.muteAndInitialize(tx, port)) {
                                                rdmDevice.initializeFull();

                                                // This repatching sits inside the version check
                                                // above, so unlike the radio path no separate
                                                // version test is needed here.
                                                if (repatchAutomatically) {
                                                    NodeList deviceInfoElementList = deviceElement.getElementsByTagName(RobTheXMLReader.INFO);
                                                    Element deviceInfoElement = (Element) deviceInfoElementList.item(0);
                                                    int savedStartAddress = Integer.parseInt(deviceInfoElement.getAttribute(RdmDevice.DeviceInfo.DMX512StartAddress.toString()));
                                                    int savedPersonality = Integer.parseInt(deviceInfoElement.getAttribute(RdmDevice.DeviceInfo.DMX512Personality.toString()));
                                                    if (savedStartAddress != rdmDevice.getDmxStartAddress()) {
                                                        rdmDevice.changeDMXStartAddress(savedStartAddress);
                                                    }
                                                    if (savedPersonality != rdmDevice.getDmxPersonality()) {
                                                        rdmDevice.changeDMXPersonality(savedPersonality);
                                                    }
                                                }

                                                // Wired devices feed the same proxiedDevices map as
                                                // radio devices, so a proxy can be linked across
                                                // both kinds.
                                                String proxyUid = deviceElement.getAttribute("proxy");
                                                if (proxyUid != null && !proxyUid.isEmpty()) {
                                                    ArrayList<RdmDevice> tmpList;
                                                    if (!proxiedDevices.containsKey(proxyUid)) {
                                                        tmpList = new ArrayList<RdmDevice>();
                                                    } else {
                                                        tmpList = proxiedDevices.get(proxyUid);
                                                    }
                                                    tmpList.add(rdmDevice);
                                                    proxiedDevices.put(proxyUid, tmpList);
                                                }

                                                // As with radio devices, the controller is refreshed
                                                // after every successful wired device.
                                                DeviceController.getInstance().propagateDevices();
                                                DeviceBlob.setPosition(rdmDevice, dX, dY);
                                            } else {
                                                // Undoes addWiredRdmDevice so a wired device that
                                                // did not answer is not left registered.
                                                DeviceController.getInstance().removeRdmDevice(rdmDevice);
                                                missingDevices++;

                                                if (abortIfDeviceIsMissing) {
                                                    return missingDevices;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // This block runs once for every transmitter that reaches it, so each
                            // monitor element is applied again after each such transmitter; what
                            // repeated adds do is left to the DeviceController.
                            if (xmlVersion >= 200) {
                                // Monitors are looked up from the whole document, not from this
                                // transmitter.
                                NodeList monitorList = rootElement.getElementsByTagName(RobTheXMLReader.MONITOR);

                                if (monitorList != null && monitorList.getLength() > 0) {
                                    for (int k = 0; k < monitorList.getLength(); k++) {
                                        Element monitorElement = (Element) monitorList.item(k);
                                        // The type, UID, max and min are parsed before the type is
                                        // checked, so a malformed monitor of any type throws and
                                        // skips the remaining monitors for this pass.
                                        String type = monitorElement.getAttribute(RobTheXMLReader.TYPE);
                                        short[] uid = Utils.longToShortArray(Long.parseLong(monitorElement.getAttribute(RobTheXMLReader.UID)));
                                        int max = Integer.parseInt(monitorElement.getAttribute("max"));
                                        int min = Integer.parseInt(monitorElement.getAttribute("min"));

                                        // Only "rdm" and "rx" monitor types are handled. A missing
                                        // device, sensor or receiver is ignored without counting
                                        // as missing.
                                        if (type.equals("rdm")) {
                                            // Only devices already restored can be monitored, so
                                            // monitors processed after an early transmitter may
                                            // not yet find devices loaded under later
                                            // transmitters.
                                            RdmDevice device = DeviceController.getInstance().getRdmDeviceWithUid(uid);
                                            if (device != null) {
                                                // The sensor attribute is parsed only for rdm
                                                // monitors; rx monitors need only the UID and
                                                // limits.
                                                int id = Integer.parseInt(monitorElement.getAttribute("sensor"));
                                                DeviceSensor sensor = device.getSensorWithId(id);
                                                if (sensor != null) {
                                                    DeviceController.getInstance().addSensorToMonitor(sensor, max, min);
                                                }
                                            }
                                        } else if (type.equals("rx")) {
                                            // Receivers are found by UID in the controller, which
                                            // includes receivers restored above and any it already
                                            // held.
                                            JalroVexReceiver receiver = DeviceController.getInstance().getReceiverWithUid(uid);
                                            if (receiver != null) {
                                                DeviceController.getInstance().addReceiverToMonitor(receiver, max, min);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Logged at Debug level only; the transmitter is not counted as
                            // missing, and the loop moves on to the next transmitter.
                            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                        }
                    }
                }
                // Runs once after every transmitter has been processed, so every restored device
                // can serve as a proxy regardless of file order.
                try {
                    // A proxy UID with no matching device is skipped, and its proxied
                    // devices stay unlinked.
                    for (String s : proxiedDevices.keySet()) {
                        ArrayList<RdmDevice> proxiedDevicesForProxy = proxiedDevices.get(s);
                        // A proxy key that is not a decimal long throws here and the catch skips
                        // all remaining links and initializeAll.
                        long longrUid = Long.parseLong(s);
                        short[] ruidArray = Utils.longToShortArray(longrUid);
                        RdmDevice proxy = DeviceController.getInstance().getRdmDeviceWithUid(ruidArray);
                        if (proxy != null) {
                            for (RdmDevice proxiedDevice : proxiedDevicesForProxy) {
                                // Each proxied device in the list is linked to the same proxy one
                                // by one.
                                DeviceController.getInstance().setProxiedDeviceConnection(proxy, proxiedDevice);
                            }
                        }
                    }

                    // Runs only after all proxy links are in place and only when at least one
                    // transmitter element exists.
                    DeviceController.getInstance().initializeAll();
                } catch (Exception ex) {
                    // A failure in linking or initializeAll is logged but does not change the
                    // returned count.
                    DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
                }
            }
        }
        // Zero here means either a full load or a file whose root was not a show element.
        return missingDevices;
    }
    /**
     * These flags are set by loadFile(File, boolean, boolean) and keep their values for later
     * plain loadFile(File) calls.
     */
    private static boolean abortIfDeviceIsMissing = false;
    /**
     * With these defaults, a plain loadFile(File) before any three-argument call repatches
     * automatically and does not abort on a missing device.
     */
    private static boolean repatchAutomatically = true;

    /**
     * Both flags must be stored before parsing, because parseForDevices reads them from the static
     * fields.
     */
    static int loadFile(File file, boolean abortIfDeviceIsMissing, boolean repatchAutomatically) {
        // Assigned through the class name because the parameters shadow the static fields of the
        // same names.
        RobTheXMLReader.abortIfDeviceIsMissing = abortIfDeviceIsMissing;
        RobTheXMLReader.repatchAutomatically = repatchAutomatically;
        // Delegates to the one-argument loadFile, which parses and then runs parseForDevices with
        // the flags just stored.
        return RobTheXMLReader.loadFile(file);
    }

    /**
     * Collects the MAC address of every transmitter element without consulting the
     * DeviceController, so unknown transmitters are included too.
     */
    static ArrayList<byte[]> readTransmittersFromFile(File file) {
        ArrayList<byte[]> macAddresses = new ArrayList<byte[]>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            // Overwrites the shared dom that loadFile also uses, with the same entity settings as
            // loadFile.
            dom = dbf.newDocumentBuilder().parse(file);
        } catch (SAXException | IOException | ParserConfigurationException ex) {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            // A parse failure gives an empty list, the same result as a valid file with no
            // transmitters.
            return macAddresses;
        }
        Element rootElement = dom.getDocumentElement();
        // A root other than a show element also yields an empty list.
        if (rootElement.getNodeName().equals(SHOW)) {
            NodeList radioList = rootElement.getElementsByTagName(TRANSMITTER);
            if (radioList != null && radioList.getLength() > 0) {
                for (int i = 0; i < radioList.getLength(); i++) {
                    Element radioElement = (Element) radioList.item(i);
                    if (radioElement != null) {
                        String macAddress = radioElement.getAttribute(MAC_ADDRESS);
                        // Split on ':' the same way as during loading, so these byte arrays match
                        // what getTransmitterWithMacAddress receives.
                        byte[] macAddressArray = Utils.separatedDecimalStringToByteArray(macAddress, ':');

                        // Addresses are kept in file order, and duplicates in the file appear more
                        // than once.
                        macAddresses.add(macAddressArray);
                    }
                }
            }
        }

        return macAddresses;
    }
}

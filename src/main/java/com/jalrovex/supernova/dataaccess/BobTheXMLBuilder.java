/*
 * Turns the device layout held by DeviceController into a JDOM document and writes it to a ".show"
 * file, taking each device's on-screen position from the DeviceBlob maps. build fills the static
 * document, using generateReceiverElement for each receiver's subtree, then calls writeToFile,
 * which reads the same static document and file. Because that state is static and shared, one
 * build must finish before another starts. Radio-attached and wired RDM devices get the same
 * "info" and "parameters" children. A write failure is logged and reported as false, not thrown.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.logging.LogLevel;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class BobTheXMLBuilder extends XMLSerialization {

    /**
     * Document being assembled; each build call replaces it before writeToFile serializes it.
     */
    private static Document doc;
    /**
     * Target file set by build; writeToFile may replace it with a copy of the path that ends in
     * ".show".
     */
    private static File file = null;

    private static final Namespace NSPACE_JALROVEX = Namespace.getNamespace("JalroVex",
            "http://www.jalrovex.com/rdm/1/0");

    /**
     * Builds a "show" document and writes it to the given file. The root carries the version. It
     * holds one "tx" element per transmitter, and each "tx" holds its "rx" elements (with their
     * "device" children) followed by its wired "wdevice" elements. "monitor" elements are added to
     * the root, not to the "tx". Returns whether the file was written.
     */
    public static boolean build(File file) {
        // Must be stored before writeToFile runs, because writeToFile reads only this static
        // field, not a parameter.
        BobTheXMLBuilder.file = file;
        doc = new Document();

        Element rootElement = new Element("show");
        addAttributeToElement(rootElement, "version", Utils.getCurrentVersion());
        doc.setRootElement(rootElement);


        // Add in all transmitters and their RDM devices
        for (JalroVexTransmitter transmitter : DeviceController.getInstance().getAllTransmitters()) {
            // Every transmitter is expected to have a blob in the radio-device map, since its x
            // and y are read below without a check.
            DeviceBlob blob = (DeviceBlob) DeviceBlob.getRadioDevices().get(transmitter);
            Element radioElem = new Element("tx");

            // Get params for transmitter
            JalroVexTransmitter.Type type = transmitter.getType();
            short[] uid1 = transmitter.getRadioDeviceUid(1);
            // Placeholder for single-port types; it and l_uid2 are only replaced and written when
            // the type has more than one port.
            short[] uid2 = new short[]{0};
            if (type.getNumberOfPorts() > 1) {
                uid2 = transmitter.getRadioDeviceUid(2);
            }
            byte[] macAddress = transmitter.getMacAddress();
            boolean dhcp = transmitter.getDhcpEnabled();

            // Each UID is collapsed into one long so it can be written as a plain decimal
            // attribute.
            long l_uid1 = Utils.shortArrayToLong(uid1);
            long l_uid2 = 0;
            if (type.getNumberOfPorts() > 1) {
                l_uid2 = Utils.shortArrayToLong(uid2);
            }

            // Start creating XML
            addAttributeToElement(radioElem, "type", type.toString());
            // port_a is always present, while port_b appears only for multi-port types, so readers
            // must treat port_b as optional.
            addAttributeToElement(radioElem, "port_a", String.valueOf(l_uid1));
            if (type.getNumberOfPorts() > 1) {
                addAttributeToElement(radioElem, "port_b", String.valueOf(l_uid2));
            }
            // The MAC bytes are written in decimal, joined by colons.
            addAttributeToElement(radioElem, "mac_address", Utils.byteArrayToSeparatedDecimalString(macAddress, ':'));
            addAttributeToElement(radioElem, "ip_address", transmitter.getIp());
            addAttributeToElement(radioElem, "subnet", transmitter.getSubNet());
            addAttributeToElement(radioElem, "dhcp", String.valueOf(dhcp));
            addAttributeToElement(radioElem, "x", String.valueOf(blob.getX()));
            addAttributeToElement(radioElem, "y", String.valueOf(blob.getY()));
            // Additional elements
            addAttributeToElement(radioElem, "device_label", transmitter.getDeviceLabel());
            addAttributeToElement(radioElem, "software_version", transmitter.getSoftwareVersion());
            addAttributeToElement(radioElem, "boot_software_version", transmitter.getBootSoftwareVersion());
            addAttributeToElement(radioElem, "device_hours", transmitter.getDeviceHours());
            addAttributeToElement(radioElem, "device_model_label", transmitter.getDeviceModelLabel());
            addAttributeToElement(radioElem, "manufacturer_label", transmitter.getManufacturerLabel());
            addAttributeToElement(radioElem, "power_cycles", transmitter.getPowerCycles());

            // Append all receivers associated with this transmitter, with their rdm devices
            for (JalroVexReceiver receiver : DeviceController.getInstance().getReceiversForTransmitter(transmitter, 1)) {
                radioElem.addContent(generateReceiverElement(receiver));
            }

            for (JalroVexReceiver receiver : DeviceController.getInstance().getReceiversForTransmitter(transmitter, 2)) {
                radioElem.addContent(generateReceiverElement(receiver));
            }

            // Append all wired rdm devices for this Transmitter
            for (RdmDevice rdmDevice : DeviceController.getInstance().getWiredRdmDevicesForTransmitter(transmitter)) {
                // Wired devices take their coordinates from the RDM-device map, not the
                // radio-device map used for transmitters and receivers.
                DeviceBlob rdmBlob = (DeviceBlob) DeviceBlob.getRdmDevices().get(rdmDevice);
                Element rdmElem = new Element("wdevice");
                short[] rdmUid = rdmDevice.getDeviceUid();
                long rdmLUid = Utils.shortArrayToLong(rdmUid);
                rdmElem.setAttribute(new Attribute("uid", String.valueOf(rdmLUid)));
                // For wired devices the universe is stored under "port", whereas receivers store
                // theirs under "universe".
                rdmElem.setAttribute(new Attribute("port", String.valueOf(rdmDevice.getUniverse())));

                rdmElem.setAttribute(new Attribute("x", String.valueOf(rdmBlob.getX())));
                rdmElem.setAttribute(new Attribute("y", String.valueOf(rdmBlob.getY())));

                // if the device has a proxy, specify it
                if (DeviceController.getInstance().deviceIsAProxiedDevice(rdmDevice)) {
                    RdmDevice proxy = DeviceController.getInstance().getProxyForDevice(rdmDevice);
                    rdmElem.setAttribute(new Attribute("proxy",
                            String.valueOf(Utils.shortArrayToLong(proxy.getDeviceUid()))));
                }

                // Create info subelement
                Element deviceInfoElement = new Element("info");
                // Store DMX information
                deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.DMX512StartAddress.toString(),
                        String.valueOf(rdmDevice.getDmxStartAddress())));
                deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.DMX512Personality.toString(),
                        String.valueOf(rdmDevice.getDmxPersonality())));
                deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.DMX512Footprint.toString(),
                        String.valueOf(rdmDevice.getDmxFootprint())));
                deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.ProductCategory.toString(),
                        rdmDevice.getProductCategory().toString()));
                
                // Add info subelement
                rdmElem.addContent(deviceInfoElement);


                // Create parameters subelement
                Element parametersElement = new Element("parameters");

                // Store parameters
                parametersElement.setAttribute(RdmParameters.RdmParameter.MANUFACTURER_LABEL.toString(),
                        rdmDevice.getManufacturerLabel());
                parametersElement.setAttribute(RdmParameters.RdmParameter.DEVICE_MODEL_DESCRIPTION.toString(),
                        rdmDevice.getDeviceModelDescription());
                parametersElement.setAttribute(RdmParameters.RdmParameter.SOFTWARE_VERSION_LABEL.toString(),
                        rdmDevice.getSoftwareVersion());
                parametersElement.setAttribute(RdmParameters.RdmParameter.BOOT_SOFTWARE_VERSION_LABEL.toString(),
                        rdmDevice.getBootloaderVersion());
                
                // Add parameters subelement
                rdmElem.addContent(parametersElement);

                // Add rdm device to transmitter
                radioElem.addContent(rdmElem);

            } // end loop through rdm devices

            // Add transmitter element to root element
            rootElement.addContent(radioElem);

        } // end loop through transmitters

        // Add all monitored sensors and receivers to the root element
        HashMap<DeviceSensor, int[]> monitoredSensors = DeviceController.getInstance().getMonitoredSensors();
        HashMap<JalroVexReceiver, int[]> monitoredReceivers = DeviceController.getInstance().getMonitoredReceivers();
        // When both maps are empty, no "monitor" element is written.
        if (monitoredSensors.size() > 0 || monitoredReceivers.size() > 0) {
            // Add RDM sensors
            for (DeviceSensor s : monitoredSensors.keySet()) {
                Element monitorElement = new Element("monitor");
                int[] thresholds = monitoredSensors.get(s);
                // A sensor monitor is identified by its parent device's UID plus the sensor id; a
                // receiver monitor below uses the receiver's radio UID alone.
                long rdmUid = Utils.shortArrayToLong(s.getParentDevice().getDeviceUid());
                int sensorId = s.getSensorId();
                monitorElement.setAttribute("type", "rdm");
                monitorElement.setAttribute("uid", String.valueOf(rdmUid));
                monitorElement.setAttribute("sensor", String.valueOf(sensorId));
                monitorElement.setAttribute("max", String.valueOf(thresholds[0]));
                monitorElement.setAttribute("min", String.valueOf(thresholds[1]));
                rootElement.addContent(monitorElement);
            }
            // add RX devices
            for (JalroVexReceiver receiver : monitoredReceivers.keySet()) {
                Element monitorElement = new Element("monitor");
                int[] thresholds = monitoredReceivers.get(receiver);
                long uid = Utils.shortArrayToLong(receiver.getRadioDeviceUid());
                monitorElement.setAttribute("type", "rx");
                monitorElement.setAttribute("uid", String.valueOf(uid));
                monitorElement.setAttribute("max", String.valueOf(thresholds[0]));
                monitorElement.setAttribute("min", String.valueOf(thresholds[1]));
                rootElement.addContent(monitorElement);
            }
        }

        // The method's result is simply whether the write succeeded; the built document stays in
        // the static field either way.
        return writeToFile();
    }

    /**
     * Wraps the Attribute construction so the transmitter and receiver attributes can be set in
     * one line each.
     */
    private static void addAttributeToElement(Element element, String key, String value) {
        element.setAttribute(new Attribute(key, value));
    }

    /**
     * Builds one "rx" element with a "device" child for every RDM device that DeviceController
     * lists for the receiver; build calls it for the receivers on both ports.
     */
    private static Element generateReceiverElement(JalroVexReceiver receiver) {
        // Get the proper device blob
        DeviceBlob rblob = (DeviceBlob) DeviceBlob.getRadioDevices().get(receiver);

        // Get receiver UID and Universe
        Element rradioElem = new Element("rx");
        short[] uid = receiver.getRadioDeviceUid();
        long l_uid = Utils.shortArrayToLong(uid);
        rradioElem.setAttribute(new Attribute("uid", String.valueOf(l_uid)));

        addAttributeToElement(rradioElem, "universe", String.valueOf(receiver.getUniverse()));

        rradioElem.setAttribute(new Attribute("x", String.valueOf(rblob.getX())));
        rradioElem.setAttribute(new Attribute("y", String.valueOf(rblob.getY())));
        // Additional elements
        addAttributeToElement(rradioElem, "device_label", receiver.getDeviceLabel());
        addAttributeToElement(rradioElem, "software_version", receiver.getSoftwareVersion());
        addAttributeToElement(rradioElem, "boot_software_version", receiver.getBootSoftwareVersion());
        addAttributeToElement(rradioElem, "device_hours", receiver.getDeviceHours());
        addAttributeToElement(rradioElem, "device_model_label", receiver.getDeviceModelLabel());
        addAttributeToElement(rradioElem, "manufacturer_label", receiver.getManufacturerLabel());
        addAttributeToElement(rradioElem, "power_cycles", receiver.getPowerCycles());
        // polling_enabled is the inverse of the controller's blocked flag: a blocked receiver is
        // saved as "false".
        addAttributeToElement(rradioElem, "polling_enabled",
                String.valueOf(!DeviceController.getInstance().isReceiverRdmBlocked(receiver)));


        // Grab RDM devices from device controller for the current RX and add them as children
        for (RdmDevice rdmDevice : DeviceController.getInstance().getAllRdmDevicesForReceiver(receiver)) {
            // Each RDM device under a receiver must have a blob in the RDM-device map for its
            // coordinates.
            DeviceBlob rdmBlob = (DeviceBlob) DeviceBlob.getRdmDevices().get(rdmDevice);
            Element rdmElem = new Element("device");
            short[] rdmUid = rdmDevice.getDeviceUid();
            long rdmLUid = Utils.shortArrayToLong(rdmUid);
            rdmElem.setAttribute(new Attribute("uid", String.valueOf(rdmLUid)));
            rdmElem.setAttribute(new Attribute("x", String.valueOf(rdmBlob.getX())));
            rdmElem.setAttribute(new Attribute("y", String.valueOf(rdmBlob.getY())));



            // if the device has a proxy, specify it
            if (DeviceController.getInstance().deviceIsAProxiedDevice(rdmDevice)) {
                RdmDevice proxy = DeviceController.getInstance().getProxyForDevice(rdmDevice);
                rdmElem.setAttribute(new Attribute("proxy",
                        String.valueOf(Utils.shortArrayToLong(proxy.getDeviceUid()))));
            }


            // Create info subelement
            Element deviceInfoElement = new Element("info");
            // Store DMX information
            deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.DMX512StartAddress.toString(),
                    String.valueOf(rdmDevice.getDmxStartAddress())));
            deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.DMX512Personality.toString(),
                    String.valueOf(rdmDevice.getDmxPersonality())));
            deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.DMX512Footprint.toString(),
                    String.valueOf(rdmDevice.getDmxFootprint())));
            deviceInfoElement.setAttribute(new Attribute(RdmDevice.DeviceInfo.ProductCategory.toString(),
                    rdmDevice.getProductCategory().toString()));
            // Add info subelement
            rdmElem.addContent(deviceInfoElement);


            // Create parameters subelement
            Element parametersElement = new Element("parameters");

            // Store parameters
            parametersElement.setAttribute(RdmParameters.RdmParameter.MANUFACTURER_LABEL.toString(),
                    rdmDevice.getManufacturerLabel());
            parametersElement.setAttribute(RdmParameters.RdmParameter.DEVICE_MODEL_DESCRIPTION.toString(),
                    rdmDevice.getDeviceModelDescription());
            parametersElement.setAttribute(RdmParameters.RdmParameter.SOFTWARE_VERSION_LABEL.toString(),
                    rdmDevice.getSoftwareVersion());
            parametersElement.setAttribute(RdmParameters.RdmParameter.BOOT_SOFTWARE_VERSION_LABEL.toString(),
                    rdmDevice.getBootloaderVersion());

            // Add parameters subelement
            rdmElem.addContent(parametersElement);

            // Add the RDM element to RX
            rradioElem.addContent(rdmElem);
        }
        // The element is returned detached; build attaches it to the transmitter element.
        return rradioElem;
    }

    /**
     * This function writes the actual XML to disk, and returns false when that fails.
     */
    private static boolean writeToFile() {
        try {
            // Appends the extension when it is missing, so "layout" becomes "layout.show" and
            // "layout.xml" becomes "layout.xml.show"; the static field keeps the new name.
            if (!file.getName().endsWith(".show")) {
                file = new File(file.getAbsolutePath() + ".show");
            }
            XMLOutputter serializer = new XMLOutputter();
            Format xmlOutputFormat = Format.getPrettyFormat();
            // With empty elements expanded, a childless element such as "info" is written with an
            // explicit end tag instead of the self-closing form.
            xmlOutputFormat.setExpandEmptyElements(true);
            serializer.setFormat(xmlOutputFormat);
            FileOutputStream foStream = new FileOutputStream(file);
            // The inner finally closes the stream even when output throws; the exception then
            // reaches the outer catches and the method returns false.
            try {
                serializer.output(doc, foStream);
            } finally {
                foStream.close();
            }
            return true;
        } catch (TransformerFactoryConfigurationError tfce) {
            // TransformerFactoryConfigurationError is an Error, not an Exception, so it needs its
            // own catch; it is only printed to standard error.
            tfce.printStackTrace();
        } catch (Exception ex) {
            // Every other failure, such as an unwritable path, is logged to the database at debug
            // level.
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
        }
        // Reached only when one of the catches ran.
        return false;
    }
}

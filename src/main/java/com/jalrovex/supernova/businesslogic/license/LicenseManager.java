package com.jalrovex.supernova.businesslogic.license;

import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the Art-Net nodes seen before, with the blocked flags of their ports, and the number of
 * ports the licence unlocks.
 */
public class LicenseManager {

    private static LicenseManager instance = null;
    private ArrayList<ArtNetDevice> knownNodes;

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    private LicenseManager() {
        // The known nodes are read once; saveArtNetPorts keeps this list in step with the database.
        knownNodes = DatabaseManager.getInstance().getKnownArtNetNodes();
        if (knownNodes == null) {
            knownNodes = new ArrayList<ArtNetDevice>();
        }
    }

    /**
     * The number of Art-Net ports the licence unlocks. No licence is held, so none is unlocked.
     */
    public int getNumberOfUnlockedPorts() {
        return 0;
    }

    /**
     * Returns the blocked flag of each port of a node seen before, or null for a node never seen.
     */
    public synchronized boolean[] isDeviceKnown(ArtNetDevice device) {
        ArtNetDevice known = findKnownNode(device);
        if (known == null) {
            return null;
        }
        return known.getDummyPortSettings().clone();
    }

    /**
     * Stores the blocked flags of the given ports, blocked ones included.
     */
    public synchronized void saveArtNetPorts(ArrayList<ArtNetDevice.ArtNetPort> ports) {
        DatabaseManager.getInstance().saveArtNetNodes(ports);
        for (ArtNetDevice.ArtNetPort port : ports) {
            ArtNetDevice device = port.getParentDevice();
            ArtNetDevice known = findKnownNode(device);
            if (known == null) {
                known = new ArtNetDevice();
                known.initializeDummy(device.getIpAddress(), device.getOemCode()[0], device.getOemCode()[1]);
                knownNodes.add(known);
            }
            known.blockPort(port.getPortIndex(), port.isBlocked());
        }
    }

    private ArtNetDevice findKnownNode(ArtNetDevice device) {
        // Nodes are told apart by address and OEM code, as the database stores them.
        for (ArtNetDevice known : knownNodes) {
            if (known.getIpAddress().equals(device.getIpAddress()) && Arrays.equals(known.getOemCode(), device.getOemCode())) {
                return known;
            }
        }
        return null;
    }
}

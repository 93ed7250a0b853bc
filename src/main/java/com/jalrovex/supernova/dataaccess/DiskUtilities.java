/*
 * Save and load actions for show files go through the XML writer and reader classes, and each
 * outcome is reported as a status message. loadShow stops device polling before reading and
 * restarts it afterwards, but only if polling was running when the call began.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.StatusController;

import java.io.File;
import java.util.ArrayList;

public class DiskUtilities {

    /**
     * Saves the show and returns whether the file was written; a failure is also shown as the
     * status message.
     */
    public static boolean saveShow(File file) {
        // A name without the extension gets it appended, so "gig" becomes "gig.show", while
        // "gig.show" is kept as it is.
        if (!file.getName().endsWith(".show")) {
            file = new File(file.getPath() + ".show");
        }
        if (!BobTheXMLBuilder.build(file)) {
            StatusController.getInstance().setStatusMessage("Could not save show to file " + file.getName() + ".");
            return false;
        }
        return true;
    }

    /**
     * Returns the reader's count unchanged: negative means the load failed, zero means nothing is
     * missing, and a positive value is the number of missing devices.
     */
    public static int loadShow(File file, boolean abortIfDeviceIsMissing, boolean repatchAutomatically) {
        // The earlier polling state is kept here so that the restart at the end only happens when
        // polling had been running.
        boolean isPolling = DeviceController.getInstance().isRunning();
        if (isPolling) {
            DeviceController.getInstance().stopPolling();
        }

        int missing = RobTheXMLReader.loadFile(file, abortIfDeviceIsMissing, repatchAutomatically);

        if (missing < 0) {
            StatusController.getInstance().setStatusMessage("Could not load show from file " + file.getName() + ".");
        } else if (missing > 0) {
            StatusController.getInstance().setStatusMessage("Successfully loaded show from file " + file.getName() + ". " + missing + " devices missing.");
        } else {
            StatusController.getInstance().setStatusMessage("Successfully loaded show from file " + file.getName() + ".");
        }

        // Runs whatever the load result was, so a failed load still restores polling.
        if (isPolling) {
            DeviceController.getInstance().startPolling();
        }
        return missing;
    }

    public static ArrayList<byte[]> getTransmittersFromFile(File file) {
        return RobTheXMLReader.readTransmittersFromFile(file);
    }
}

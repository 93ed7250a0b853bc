/*
 * Keeps the single RDM device chosen in the UI and forwards identify, start-address, personality
 * and info requests to it. Setting a new device notifies registered observers, passing the device
 * along.
 */
package com.jalrovex.supernova.userinterface.process;

import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.RdmMessageController;

import java.util.Observable;

public class DeviceInfoPanelController extends Observable {
    /**
     * Created on the first getInstance call; the private constructor prevents other instances.
     */
    private static DeviceInfoPanelController instance = null;

    private RdmDevice currentDevice;
    private RdmMessageController messageController = RdmMessageController.getInstance();

    public static DeviceInfoPanelController getInstance() {
        if (instance == null) {
            instance = new DeviceInfoPanelController();
        }
        return instance;
    }

    public RdmDevice getCurrentDevice() {
        return currentDevice;
    }

    private DeviceInfoPanelController() {
    }
    
    /**
     * setCurrentDevice must run first, since this and the other forwarding methods dereference
     * currentDevice.
     */
    public Short identifyDevice() {
        return currentDevice.identifyDevice();    
    }

    public void setCurrentDevice(RdmDevice currentDevice) {
        this.currentDevice = currentDevice;
        // Observable only notifies after setChanged, so this order is required.
        setChanged();
        notifyObservers(currentDevice);
    }

    public Integer getDMXFootprint() {
        return 0;
    }

    public Integer getDMXStartAddress() {
        return 0;
    }

    public int changeDMXStartAddress(Integer address) {
        return currentDevice.changeDMXStartAddress(address);
    }

    public Short changeDMXPersonality(int personality) {
        // The int result is narrowed to short, so values outside the short range wrap.
        return (short) currentDevice.changeDMXPersonality(personality);
    }

    public void retrieveDeviceInfo() {
        currentDevice.retrieveDeviceInfo();
    }
}

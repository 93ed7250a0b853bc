/*
 * Runs when a device blob's offline timer fires. It reads the device held by the blob; an
 * RdmDevice is removed both from the DeviceController singleton and through DeviceBlob's static
 * method, and a JalroVexReceiver is removed from the controller only. The blob's offline timer is
 * then stopped, whichever branch was taken.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.userinterface.components.DeviceBlob;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OfflineTimerListener implements ActionListener {

    private DeviceBlob deviceBlob;


    public OfflineTimerListener(DeviceBlob deviceBlob) {
        this.deviceBlob = deviceBlob;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only RdmDevice and JalroVexReceiver are removed. For any other device type, only the
        // timer is stopped.
        Object device = deviceBlob.getDevice();
        if (device instanceof RdmDevice) {
            RdmDevice rdmDevice = (RdmDevice) device;
            DeviceController.getInstance().removeRdmDevice(rdmDevice);
            // The device is dropped through two separate paths: the controller singleton and the
            // static method on DeviceBlob.
            DeviceBlob.removeRdmDevice(rdmDevice);
        }
        else if (device instanceof JalroVexReceiver) {
        JalroVexReceiver reciver = (JalroVexReceiver)device;
        DeviceController.getInstance().removeReceiver(reciver);            
        }
        deviceBlob.getOfflineTimer().stop();
    }
}

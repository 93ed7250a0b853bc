/*
 * Swing list model that reads size and elements from DeviceController's device array on every
 * call, ignoring DefaultListModel's own storage.
 */
package com.jalrovex.supernova.userinterface.process;

import com.jalrovex.supernova.businesslogic.DeviceController;

import javax.swing.DefaultListModel;

public class DeviceListPanelModel extends DefaultListModel {

    DeviceController controller = DeviceController.getInstance();

    @Override
    public int getSize() {
        return controller.getAllRdmDevices().length;
    }

    @Override
    public Object getElementAt(int i) {
        return controller.getAllRdmDevices()[i];
    }
}

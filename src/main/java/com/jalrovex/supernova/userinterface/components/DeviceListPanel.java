/*
 * Shows a single-selection list of RdmDevice objects and passes the clicked device to
 * DeviceInfoPanelController. Devices enter by two paths: addElement, which has DeviceController
 * create a device from a string and lists the result, and update, which DiscoveryController calls
 * as an observer with a discovered device. A click sets the current device again only when the
 * selected index differs from the last one handled.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.DiscoveryController;
import com.jalrovex.supernova.userinterface.process.DeviceInfoPanelController;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Panel for the device list. Contains the logic for adding devices, clicking devices etc.
 */
public class DeviceListPanel extends javax.swing.JPanel implements Observer {

    private DeviceInfoPanelController controller;
    /**
     * Holds the index last passed to the controller; it is -1 before any selection, which matches
     * getSelectedIndex when nothing is selected.
     */
    private int lastSelected = -1;

    public DeviceListPanel() {
        controller = DeviceInfoPanelController.getInstance();
        initComponents();

        // Registered after initComponents, so update never finds jList1 unset.
        DiscoveryController.getInstance().addObserver(this);
    }

    public void addElement(String element) {
        // The list shows the device the controller returns, not the string itself.
        RdmDevice device = DeviceController.getInstance().addNewDevice(element);
        ((DefaultListModel)jList1.getModel()).addElement(device);
    }
    
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        jList1 = new JList<RdmDevice>();
        setName("Form"); // NOI18N
        // 182 by 455 matches the preferred sizes the layout gives the scroll pane.
        setPreferredSize(new Dimension(182, 455));

        jScrollPane2.setBorder(null);
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(DeviceListPanel.class);
        jList1.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jList1.border.title"))); // NOI18N
        jList1.setModel(new DefaultListModel<RdmDevice>());
        // With single selection, getSelectedIndex names the one row that was clicked.
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList1.setName("jList1"); // NOI18N
        jList1.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                jList1MouseClicked(evt);
            }
        });
        jList1.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                jList1ValueChanged(evt);
            }
        });
        jScrollPane2.setViewportView(jList1);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE));
    }

    private void jList1ValueChanged(ListSelectionEvent evt) {
    }

    private void jList1MouseClicked(MouseEvent evt) {
        int index = jList1.getSelectedIndex();
        // Clicking the row already handled does nothing. For example, clicking row 2 twice sets
        // the device once, and a click with nothing ever selected compares -1 with -1 and is
        // skipped.
        if (index != lastSelected) {
            Object o = jList1.getModel().getElementAt(index);
            if (o instanceof RdmDevice) {
                controller.setCurrentDevice((RdmDevice) o);
            }
            // This is updated even when the element is not an RdmDevice.
            lastSelected = index;
        }
    }

    @Override
    public void update(Observable observable, Object arg) {

        // Other observables, and arguments that are not RdmDevice, are ignored.
        if (observable instanceof DiscoveryController && arg instanceof RdmDevice) {
            // Registers the device's UID string with the controller and discards the result;
            // unlike addElement, the list gets the discovered object itself.
            DeviceController.getInstance().addNewDevice(((RdmDevice) arg).getDeviceUidString());
            ((DefaultListModel) jList1.getModel()).addElement((RdmDevice) arg);
        }
    }
    // Variables declaration - do not modify

    private JList jList1;
    private JScrollPane jScrollPane2;
    // End of variables declaration
}

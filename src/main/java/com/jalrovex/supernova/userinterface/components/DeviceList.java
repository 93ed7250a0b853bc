/*
 * Shows a HUD window listing RDM devices and radio receivers from DeviceController under one
 * Devices category, with plus and minus buttons below. Every setVisible call clears the rows and
 * rebuilds them from the controller before showing or hiding the window. The plus button puts a
 * blank row at the top and opens a small overlay holding an AddDevicePanel; when that panel fires,
 * the controller creates the device, and the blank row takes its text and device. The minus button
 * removes a selected RDM row from the list, the controller and DeviceBlob.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * HUD panel that displays devices.
 */
public class DeviceList extends HudWindow {

    public SourceList sourceList;
    /**
     * This model is replaced by initializeSourceList, so every later use sees the model the source
     * list was built on.
     */
    private SourceListModel model = new SourceListModel();
    private SourceListCategory category = new SourceListCategory("Devices");
    private DeviceInfoHud deviceHud = null;
    private DeviceController deviceController = DeviceController.getInstance();
    /**
     * Holds the most recently opened add overlay; each press of the plus button replaces it.
     */
    private JDialog dialog;

    /**
     * Class for radio device list items.
     */
    private class SourceListRadioDeviceItem extends SourceListItem {

        private RadioDevice device;
        private SourceListCategory category;

        public SourceListRadioDeviceItem(RadioDevice device, SourceListCategory category) {
            super(device.toString());
            this.device = device;
            this.category = category;
        }

        public SourceListRadioDeviceItem(String string) {
            super(string);
        }

        public RadioDevice getDevice() {
            return device;
        }

        public void setDevice(RadioDevice device) {
            this.device = device;
        }

        public SourceListCategory getCategory() {
            return category;
        }
    }

    /**
     * Class for RDM device list items.
     */
    private class SourceListRDMDeviceItem extends SourceListItem {

        private RdmDevice device;
        /**
         * Lets the minus button remove the row from the category it was added to.
         */
        private SourceListCategory category;

        public SourceListRDMDeviceItem(RdmDevice device, SourceListCategory category) {
            super(device.toString());
            this.device = device;
            this.category = category;
        }

        /**
         * Used for the plus button's blank row. The device and category stay null until setDevice
         * fills in the device; the category is never set afterwards.
         */
        public SourceListRDMDeviceItem(String string) {
            super(string);
        }

        public RdmDevice getDevice() {
            return device;
        }

        public void setDevice(RdmDevice device) {
            this.device = device;
        }

        public SourceListCategory getCategory() {
            return category;
        }
    }

    public SourceList getSourceList() {
        return this.sourceList;
    }

    private void initializeSourceList() {

        // Creates a fresh model on each call; the constructor calls this once, before any listener
        // reads model or sourceList.
        model = new SourceListModel();
        model.addCategory(category);
        sourceList = new SourceList(model);
        sourceList.useIAppStyleScrollBars();
        sourceList.setColorScheme(new SourceListDarkColorScheme());
        setContentPane(sourceList.getComponent());
    }

    /**
     * Fill the list with RDM devices and receivers.
     */
    private void fillSourceList() {

        // The rows are first copied into an array, so the removal loop runs over a fixed snapshot
        // rather than over the list getItems returned.
        List<SourceListItem> itemList = category.getItems();
        SourceListItem[] items = new SourceListItem[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            items[i] = itemList.get(i);
        }

        // Clear the old list
        for (SourceListItem item : items) {
            model.removeItemFromCategory(item, category);
        }

        // RDM devices are added before receivers, so they appear first. A row added with the plus
        // button is dropped here and comes back only if the controller lists it.
        for (RdmDevice rdmDevice : deviceController.getAllRdmDevices()) {
            SourceListItem newItem = new SourceListRDMDeviceItem(rdmDevice, category);
            model.addItemToCategory(newItem, category);
        }

        for (RadioDevice radioDevice : deviceController.getAllReceivers()) {
            SourceListItem newItem = new SourceListRadioDeviceItem(radioDevice, category);
            model.addItemToCategory(newItem, category);
        }
    }

    /**
     * Constructor.
     */
    public DeviceList(JFrame owner) {
        super("Device List", owner);
        initializeSourceList();

        /**
         * Plus button listener
         */
        ActionListener plusButtonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final SourceListRDMDeviceItem item = new SourceListRDMDeviceItem("");
                // Index 0 puts the blank row at the top, under the overlay placed below.
                model.addItemToCategory(item, category, 0);

                final JDialog overlay = new JDialog(owner);
                dialog = overlay;
                dialog.setAlwaysOnTop(true);
                dialog.setUndecorated(true);
                // The overlay is placed 20 pixels right of and 40 below the HUD's top-left corner,
                // at 122 by 16.
                dialog.setBounds(getJDialog().getBounds().x + 20, getJDialog().getBounds().y + 40,
                        122, 16);

                dialog.add(new AddDevicePanel(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        // Only events whose source is the AddDevicePanel are acted on, and the
                        // action command carries the text passed to addNewDevice. If the panel
                        // never fires, the blank row stays until the next refill.
                        if (evt.getSource() instanceof AddDevicePanel) {

                            RdmDevice device =
                                    DeviceController.getInstance().addNewDevice(evt.getActionCommand());
                            item.setText(device.toString());
                            item.setDevice(device);
                            // The overlay itself is disposed, but dialog still refers to it.
                            overlay.dispose();
                        }
                    }
                }));
                dialog.setVisible(true);
            }
        };

        /**
         * Minus button listener.
         */
        ActionListener minusButtonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SourceListItem item = sourceList.getSelectedItem();
                // Only RDM devices are removed, from the list, the controller and the map. Radio
                // rows are left in place, and so is a click with nothing selected, since null fails
                // the instanceof test.
                if (item instanceof SourceListRDMDeviceItem) {
                    sourceList.getModel().removeItemFromCategory(item, ((SourceListRDMDeviceItem) item).getCategory());
                    deviceController.removeRdmDevice(((SourceListRDMDeviceItem) item).getDevice());
                    DeviceBlob.removeRdmDevice(((SourceListRDMDeviceItem) item).getDevice());
                }
            }
        };
        /**
         * Listener for the source list.
         */
        SourceListClickListener listener = new SourceListClickListener() {

            public void sourceListItemClicked(SourceListItem item, Button button, int clickCount) {
                boolean isLeftButton = (button == Button.LEFT);
                // A left double-click is checked by row type, but both branches are empty, so it
                // changes nothing.
                if (isLeftButton && clickCount == 2) {
                    if (item instanceof SourceListRDMDeviceItem) {
                    } else if (item instanceof SourceListRadioDeviceItem) {
                    }
                }
            }

            @Override
            public void sourceListCategoryClicked(SourceListCategory category, Button button, int clickCount) {
                /* Does nothing */
            }
        };
        sourceList.addSourceListClickListener(listener);
        // The plus and minus listeners go to a bottom bar in the dialog's south region.
        getJDialog().add(new HudBottomPanel(plusButtonListener, minusButtonListener), BorderLayout.SOUTH);
        getJDialog().setSize(200, 400);
        // The HUD opens 10 pixels right of and 100 below the owner's top-left corner, at 200 by
        // 400, above other windows; closing it disposes the dialog.
        getJDialog().setLocation(owner.getLocation().x + 10, owner.getLocation().y + 100);
        getJDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getJDialog().setAlwaysOnTop(true);
    }

    /**
     * Refills the rows on every call, including calls that hide the window, and resets the size to
     * 200 by 400 after the visibility change.
     */
    public void setVisible(boolean visible) {
        fillSourceList();
        getJDialog().setVisible(visible);
        getJDialog().setSize(200, 400);
    }
}

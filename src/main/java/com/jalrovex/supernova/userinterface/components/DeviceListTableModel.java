/*
 * Backs a Swing JTable with a cached grid of nine display columns in one of two modes: rows are
 * the sub devices of one RDM device, or rows are a list of RDM devices, radio devices and Art-Net
 * nodes, taken either from the DeviceController or from a selected tab. populateData builds the
 * whole cache, and it must run before the table reads cells, because getValueAt and getColumnClass
 * read only that cache. refreshRow later rewrites the cached rows of one device and fires a full
 * data-changed event. Offline devices show "N/A" in most columns, and start addresses above 512
 * show as 0.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmParameters;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class DeviceListTableModel extends AbstractTableModel {
	/**
	 * Parent device in sub-device mode; when it is null the model is in list mode, and every
	 * method below branches on it.
	 */
	private RdmDevice device;
	/**
	 * Headers for list mode; getColumnCount uses this array's length in both modes, so this array,
	 * subColumnNames and the nine-wide rows built by populateData must stay the same length.
	 */
	private String[] columnNames = { "Node:Port", "UID", "Device Label",
			"Manufacturer", "Device Model", "Category", "DMX Start Address",
			"DMX Footprint", "SW Version" };
	/**
	 * Sub-device headers; only column 1 differs, holding the "UID:sub device" text that refreshRow
	 * matches against.
	 */
	private String[] subColumnNames = { "Node:Port", "UID:Sub device",
			"Device Label", "Manufacturer", "Device Model", "Category",
			"DMX Start Address", "DMX Footprint", "SW Version" };

	/**
	 * Display values as [row][column], filled by populateData and patched in place by refreshRow;
	 * it is null until populateData runs and is not resized when the device list changes
	 * afterwards.
	 */
	private Object data[][];

	private RdmParameters.RdmParameter columnNameMapping[] = { null,
			RdmParameters.RdmParameter.DEVICE_LABEL,
			RdmParameters.RdmParameter.MANUFACTURER_LABEL,
			RdmParameters.RdmParameter.DEVICE_MODEL_DESCRIPTION, null, null,
			null, null, RdmParameters.RdmParameter.SOFTWARE_VERSION_LABEL };

	/**
	 * Sub-device mode: rows are the given device's sub devices, and getRowCount follows their
	 * count.
	 */
	public DeviceListTableModel(RdmDevice device) {
		super();
		this.device = device;
		this.transmitter = null;
	}

	private JalroVexTransmitter transmitter = null;
	private int port;

	/**
	 * List mode: the All tab appends RDM devices, radio devices and Art-Net nodes, in that order,
	 * from the DeviceController; any other tab's list replaces the empty list set by the field
	 * initializer.
	 */
	public DeviceListTableModel(TabbedJLabel selectedTab) {
		super();
		if (selectedTab.isAllTab()) {
			deviceList.addAll(Arrays.asList(DeviceController.getInstance()
					.getAllRdmDevices()));
			deviceList.addAll(Arrays.asList(DeviceController.getInstance()
					.getAllRadioDevices()));
			deviceList.addAll(Arrays.asList(DeviceController.getInstance()
					.getAllArtNetNodes(false)));
		}
		else
			deviceList = selectedTab.getDeviceList();
		
	}

	/**
	 * Rebuilds the whole cache from the current devices; getRowCount reads the live list while
	 * getValueAt reads only this cache, so rows added after the last call have no cached cells.
	 */
	public void populateData() {

		if (device != null) {
			// Sized by getRowCount, which uses getSubDevices().size(), or 0
			// without sub devices.
			int rowCount = getRowCount();
			data = new Object[rowCount][9];
			for (int i = 0; i < rowCount; i++) {
				RdmSubDevice subDevice = (RdmSubDevice) device.getSubDevices().get(i);
				// Online state comes from the parent device, not the sub device, and column 0
				// joins the parent's transmitter label and its receiver's universe letter, e.g.
				// "TX1:A".
				if (device.isOnline()) {
					int j = 0;
					data[i][j++] = DeviceController.getInstance()
							.getTransmitterForRDMDevice(device).getDeviceLabel()
							+ ":"
							+ DeviceController.getInstance()
									.getReceiverForRDMDevice(device)
									.getUniverseLetter();
					data[i][j++] = subDevice.getDeviceUidString() + ":"
							+ subDevice.getSubDevice();
					data[i][j++] = subDevice.getDeviceLabel();
					data[i][j++] = subDevice.getManufacturerLabel();
					data[i][j++] = subDevice.getDeviceModelDescription();
					data[i][j++] = subDevice.getProductCategory()
							.toFixedString();
					// Start addresses above 512, beyond one DMX universe, become 0: 600 shows 0,
					// and 17 shows 17; the result is an Integer either way.
					data[i][j++] = subDevice.getDmxStartAddress() > 512 ? 0
							: Integer
									.valueOf(subDevice.getDmxStartAddress());
					data[i][j++] = subDevice.getDmxFootprint();
					data[i][j++] = subDevice.getSoftwareVersion();

				} else {
					int j = 0;
					data[i][j++] = DeviceController.getInstance()
							.getTransmitterForRDMDevice(device).getDeviceLabel()
							+ ":"
							+ DeviceController.getInstance()
									.getReceiverForRDMDevice(device)
									.getUniverseLetter();
					// Offline rows keep only the UID, without the ":" and sub-device number
					// written for online rows.
					data[i][j++] = subDevice.getDeviceUidString();
					data[i][j++] = "N/A";
					data[i][j++] = "N/A";
					data[i][j++] = "N/A";
					data[i][j++] = "N/A";
					data[i][j++] = "N/A";
					data[i][j++] = "N/A";
					data[i][j++] = "N/A";
				}
			}

		} else {

			data = new Object[getRowCount()][9];

			for (int i = 0; i < this.getRowCount(); i++) {
				// Types are tested as ArtNetDevice, then RdmDevice, then RadioDevice; an element
				// of any other type leaves every cell of its row null.
				Object listDevice = null;
				listDevice = deviceList.get(i);
				if (listDevice instanceof ArtNetDevice) {
					ArtNetDevice device = (ArtNetDevice) listDevice;
					if (device.isOnline()) {
						int j = 0;
						// An Art-Net node has no UID, so its label fills both column 0 and column
						// 2, and start address and footprint are fixed at 0.
						data[i][j++] = device.getDeviceLabel();
						data[i][j++] = "N/A";// UID
						data[i][j++] = device.getDeviceLabel();
						data[i][j++] = device.getManufacturerName();
						data[i][j++] = device.getLongName();
						data[i][j++] = RdmParameters.ProductCategory.PRODUCT_CATEGORY_DATA_DISTRIBUTION
								.toFixedString();// category
						data[i][j++] = 0; // DMX start address
						data[i][j++] = 0; // footprint
						data[i][j++] = "N/A";

					} else {
						int j = 0;
						data[i][j++] = device.getDeviceLabel();
						data[i][j++] = "N/A";// UID
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";// category
						data[i][j++] = "N/A";// DMX start address
						data[i][j++] = "N/A";// footprint
						data[i][j++] = "N/A";

					}
				} else if (listDevice instanceof RdmDevice) {
					RdmDevice device = (RdmDevice) listDevice;
					// Column 0 says how the device is reached: its Art-Net port's text when it is
					// on Art-Net, otherwise transmitter label, ":" and universe letter.
					String label = "";
					if (device.isOnArtNet())
						label = DeviceController.getInstance()
								.getArtNetPortForRdmDevice(device).toString();
					else
						label = DeviceController.getInstance()
								.getTransmitterForRDMDevice(device)
								.getDeviceLabel()
								+ ":"
								+ DeviceController.getInstance()
										.getReceiverForRDMDevice(device)
										.getUniverseLetter();
					if (device.isOnline()) {
						int j = 0;
						data[i][j++] = label;
						data[i][j++] = device.getDeviceUidString();// UID
						data[i][j++] = device.getDeviceLabel();
						data[i][j++] = device.getManufacturerLabel();
						data[i][j++] = device.getDeviceModelDescription();
						data[i][j++] = device.getProductCategory()
								.toFixedString();// category
						data[i][j++] = device.getDmxStartAddress() > 512 ? 0
								: Integer.valueOf(device.getDmxStartAddress());// DMX
																				// start
																				// address
						data[i][j++] = device.getDmxFootprint();// footprint
						data[i][j++] = device.getSoftwareVersion();

					} else {
						int j = 0;
						data[i][j++] = label;
						data[i][j++] = device.getDeviceUidString();// UID
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";// category
						data[i][j++] = "N/A";// DMX start address
						data[i][j++] = "N/A";// footprint
						data[i][j++] = "N/A";

					}

				} else if (listDevice instanceof RadioDevice) {
					RadioDevice device = (RadioDevice) listDevice;
					if (device.isOnline()) {
						int j = 0;
						// A receiver is labelled through its transmitter; any other radio device
						// is cast to JalroVexTransmitter and fails if it is neither.
						if (device instanceof JalroVexReceiver)
							data[i][j++] = DeviceController.getInstance()
									.getTransmitterForReceiver(
											(JalroVexReceiver) device)
									.getDeviceLabel()
									+ ":"
									+ ((JalroVexReceiver) device)
											.getUniverseLetter();
						else
							data[i][j++] = ((JalroVexTransmitter) device)
									.getDeviceLabel();
						data[i][j++] = device.getDeviceUidString();// UID
						data[i][j++] = device.getDeviceLabel();
						data[i][j++] = device.getManufacturerLabel();
						data[i][j++] = device.getDeviceModelLabel();
						data[i][j++] = RdmParameters.ProductCategory.PRODUCT_CATEGORY_DATA_DISTRIBUTION
								.toFixedString();// category
						data[i][j++] = 0; // DMX start address
						data[i][j++] = 0; // footprint
						data[i][j++] = device.getSoftwareVersion();
					} else {
						int j = 0;
						if (device instanceof JalroVexReceiver)
							data[i][j++] = DeviceController.getInstance()
									.getTransmitterForReceiver(
											(JalroVexReceiver) device)
									.getDeviceLabel()
									+ ":"
									+ ((JalroVexReceiver) device)
											.getUniverseLetter();
						else
							data[i][j++] = ((JalroVexTransmitter) device)
									.getDeviceLabel();
						data[i][j++] = device.getDeviceUidString();// UID
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";
						data[i][j++] = "N/A";// category
						data[i][j++] = "N/A";// DMX start address
						data[i][j++] = "N/A";// footprint
						data[i][j++] = "N/A";
					}

				}

			}

		}

	}

	/**
	 * The header text switches with the mode; col must be 0 to 8.
	 */
	public String getColumnName(int col) {
		if (device != null)
			return subColumnNames[col];
		else
			return columnNames[col];
	}

	/**
	 * Only two columns can be edited: Device Label for online Art-Net nodes and for online devices
	 * that support a label, and DMX Start Address for online RDM devices whose footprint is above
	 * 0, so a footprint of 0 stays read-only. The name tests use columnNames in both modes, which
	 * works because both arrays hold these names at the same indexes.
	 */
	public boolean isCellEditable(int row, int col) {
		if (columnNames[col].equals("Device Label")) {
			// An offline Art-Net node falls through to the radio and RDM checks below.
			if (getDeviceAt(row) instanceof ArtNetDevice) {
				ArtNetDevice ad = (ArtNetDevice) getDeviceAt(row);
				if (ad.isOnline())
					return true;
			}

			if (getDeviceAt(row) instanceof RadioDevice) {
				RadioDevice rd = (RadioDevice) getDeviceAt(row);
				if (rd.isOnline() && rd.supportsDeviceLabel())
					return true;
			} else if (getDeviceAt(row) instanceof RdmDevice) {
				RdmDevice rd = (RdmDevice) getDeviceAt(row);
				if (rd.isOnline() && rd.supportsDeviceLabel())
				return true;
			}

		} else if (columnNames[col].equals("DMX Start Address")){
			if(getDeviceAt(row) instanceof RdmDevice){
				RdmDevice rd = (RdmDevice)getDeviceAt(row);
				if(rd.isOnline() && rd.getDmxFootprint()>0) return true;
			}
			
			
		} 
			return false;

	}


	/**
	 * Takes the class of row 0's cached value, so it needs populateData and at least one row, and
	 * it follows that row: an online device gives Integer for the start-address column, and an
	 * offline one gives String for "N/A".
	 */
	public Class getColumnClass(int col) {

		return getValueAt(0, col).getClass();

	}

	/**
	 * Rows for list mode; the initializer runs before either constructor body, so the All-tab
	 * constructor can append to this list.
	 */
	private ArrayList<Object> deviceList = new ArrayList<Object>();

	@Override
	public int getRowCount() {
		// In sub-device mode, a device without sub devices gives 0 rows.
		if (device == null) {
			return deviceList.size();
		} else {
			if (device.hasSubDevices())
				return device.getSubDevices().size();
			else
				return 0;
		}
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Returns the live object behind a row, used by the edit checks and by refreshRow; the index
	 * is applied to the current list, not to the cache.
	 */
	public Object getDeviceAt(int rowIndex) {
		if (device == null)
			return deviceList.get(rowIndex);
		else
			return device.getSubDevices().get(rowIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Reads only the cache, so a cell shows what populateData or refreshRow last wrote there.
		return data[rowIndex][columnIndex];
	}



	/**
	 * Rewrites each cached row whose column 1 matches this device's UID text (an Art-Net node's own
	 * row), then notifies listeners that all data changed.
	 */
	public void refreshRow(int rowIndex) {
		// The row index only picks the device; every cache row is then scanned, so each row
		// showing that device is rewritten.
		Object deviceObject = getDeviceAt(rowIndex);

		for (int i = 0; i < data.length; i++) {
			if (deviceObject instanceof RdmSubDevice) {
				RdmSubDevice subDevice = (RdmSubDevice) deviceObject;
				if (data[i][1].equals(subDevice.getDeviceUidString() + ":"
						+ subDevice.getSubDevice())) {
					int j = 0;
					String label = "";

					// Unlike populateData, an Art-Net parent is labelled with its node's device
					// label rather than the port text, and the online state is not checked here.
					if (this.device.isOnArtNet())

						label = DeviceController.getInstance()
								.getArtNetDeviceForRdmDevice(this.device)
								.getDeviceLabel();
					else
						label = DeviceController.getInstance()
								.getTransmitterForRDMDevice(this.device)
								.getDeviceLabel()
								+ ":"
								+ DeviceController.getInstance()
										.getReceiverForRDMDevice(this.device)
										.getUniverseLetter();

					data[i][j++] = label;
					data[i][j++] = subDevice.getDeviceUidString() + ":"
							+ subDevice.getSubDevice();
					data[i][j++] = subDevice.getDeviceLabel();
					data[i][j++] = subDevice.getManufacturerLabel();
					data[i][j++] = subDevice.getDeviceModelDescription();
					data[i][j++] = subDevice.getProductCategory()
							.toFixedString();// category
					data[i][j++] = subDevice.getDmxStartAddress()> 512 ? 0
									: Integer.valueOf(subDevice
											.getDmxStartAddress());// DMX start address
					data[i][j++] = subDevice.getDmxFootprint();
					data[i][j++] = subDevice.getSoftwareVersion();

				}
			} else if (deviceObject instanceof RdmDevice) {

				RdmDevice device = (RdmDevice) deviceObject;

				// Rows are matched by the UID text in column 1, as written by populateData.
				if (data[i][1].equals(device.getDeviceUidString())) {
					int j = 0;
					String label = "";
					if (device.isOnArtNet())
						label = DeviceController.getInstance()
								.getArtNetPortForRdmDevice(device).toString();
					else
						label = DeviceController.getInstance()
								.getTransmitterForRDMDevice(device)
								.getDeviceLabel()
								+ ":"
								+ DeviceController.getInstance()
										.getReceiverForRDMDevice(device)
										.getUniverseLetter();

					data[i][j++] = label;
					data[i][j++] = device.getDeviceUidString();
					if (!device.isOnline()) {
						// When offline, j is 2 here, so columns 2 to 8 (seven cells) become "N/A",
						// and continue moves on to the next row without writing online values.
						Arrays.fill(data[i], j, data[i].length, "N/A");
						continue;
					}
					data[i][j++] = device.getDeviceLabel();
					data[i][j++] = device.getManufacturerLabel();
					data[i][j++] = device.getDeviceModelDescription();
					data[i][j++] = device.getProductCategory().toFixedString();// category
					data[i][j++] = device
							.getDmxStartAddress() > 512 ? 0
							: Integer.valueOf(device.getDmxStartAddress());// DMX
																				// start
																				// address
					data[i][j++] = device.getDmxFootprint();
					data[i][j++] = device.getSoftwareVersion();
				}

			} else if (deviceObject instanceof RadioDevice) {
				// Matching rows are filled with online values, or placeholders while offline.
				final RadioDevice device = (RadioDevice) deviceObject;
				int j = 0;
				if (data[i][1].equals(device.getDeviceUidString())) {
					if (device instanceof JalroVexReceiver)
						data[i][j++] = DeviceController.getInstance()
								.getTransmitterForReceiver(
										(JalroVexReceiver) device)
								.getDeviceLabel()
								+ ":"
								+ ((JalroVexReceiver) device)
										.getUniverseLetter();
					else
						data[i][j++] = ((JalroVexTransmitter) device)
								.getDeviceLabel();
					data[i][j++] = device.getDeviceUidString();// UID
					if (!device.isOnline()) {
						Arrays.fill(data[i], j, data[i].length, "N/A");
						continue;
					}
					data[i][j++] = device.getDeviceLabel();
					data[i][j++] = device.getManufacturerLabel();
					data[i][j++] = device.getDeviceModelLabel();
					data[i][j++] = RdmParameters.ProductCategory.PRODUCT_CATEGORY_DATA_DISTRIBUTION
							.toFixedString();// category
					data[i][j++] = 0; // DMX start address
					data[i][j++] = 0; // footprint
					data[i][j++] = device.getSoftwareVersion();
				}

			} else if (deviceObject instanceof ArtNetDevice) {
				final ArtNetDevice device = (ArtNetDevice) deviceObject;
				// Art-Net rows have no UID text: only this node's own row is rewritten, and only online.
				if (device.isOnline() && getDeviceAt(i) == device) {
					int j = 0;
					data[i][j++] = device.getDeviceLabel();
					data[i][j++] = "N/A";// UID
					data[i][j++] = device.getDeviceLabel();
					data[i][j++] = device.getManufacturerName();
					data[i][j++] = device.getLongName();
					data[i][j++] = RdmParameters.ProductCategory.PRODUCT_CATEGORY_DATA_DISTRIBUTION
							.toFixedString();// category
					data[i][j++] = 0; // DMX start address
					data[i][j++] = 0; // footprint
					data[i][j++] = "N/A";
				}
			}
		}
		// A single full data-changed event after the scan makes the JTable re-read every cell.
		fireTableDataChanged();
	}

	/**
	 * Renders like the default renderer but without a border; the renderer itself is the returned
	 * component and is reused for each painted cell.
	 */
	static class StringCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The border is replaced after super, which sets a focus border when hasFocus is true,
			// so focused cells draw none.
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			// Do the following to disable the border.
			setBorder(BorderFactory.createEmptyBorder());

			return this;
		}
	}

	/**
	 * The same borderless rendering, with Integer values shown through setValue.
	 */
	static class IntegerCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			// Do the following to disable the border.
			setBorder(BorderFactory.createEmptyBorder());

			return this;
		}

		/**
		 * Integer values are shown as their number; any other value is shown as the default
		 * renderer shows it.
		 */
		public void setValue(final Object value) {

			if (value instanceof Integer)
				setText(value.toString());
			else
				super.setValue(value);
		}

	}

}

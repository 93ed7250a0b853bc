package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.codec.binary.Hex;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * 
 * The main panel for housing different views of the device blobs
 * 
 */
public class MainViewLayeredPane extends JLayeredPane {

	/** Alpha for the fill of the group selection square
	 * when fading it out
	 * 
	 */
	private int fillAlpha = 10;
	/** Alpha for the border of the group selection square
	 * when fading it out
	 * 
	 */
	private int borderAlpha = 100;
	
	/** Is the pane visible
	 * 
	 */
	private boolean visible = false;

	/** Enum for the DMX Map view
	 * 
	 */
	public static final int DMX_MAP = 0;
	
	/** Enum for the topology view
	 * 
	 */
	public static final int TOPOLOGY = 1;
	
	/** Enum for the geographic view
	 * 
	 */
	public static final int GEOGRAPHICAL = 2;
	
	/** Enum for the list view
	 * 
	 */
	public static final int DEVICE_LIST = 3;

	/** Current mode
	 * 
	 */
	public int view = GEOGRAPHICAL;

	/** Slot box width
	 * 
	 */
	private int slotBoxWidth = 0;
	/** The number of device "blobs" along the y axis
	 * 
	 */
	private int numBlobsY = 0;
	/** The number of slot "blobs" along the x axis
	 * 
	 */
	private int numSlotsX = 0;

	/** Width of this pane
	 * 
	 */
	private int width = 0;
	
	/** Height of this pane
	 * 
	 */
	private int height = 0;

	/** Are there lines to and between devices on screen
	 * 
	 */
	private static boolean paintLines = true;
	
	/** Master intensity of lines being painted
	 * 
	 */
	private int lineIntensity = 200;
	
	/** The big panel for showing the table list view if the user switches to this view
	 * 
	 */
	private DeviceListBigPanel bigPanel = null;

	/** Location at which the user first clicked when "selecting devices"
	 * 
	 * We assign the x and y coords to these variables
	 */
	int fX, fY;

	/** Current location of the mouse after the drag operation
	 * 
	 * We assign the x and y coords to these variables
	 */
	int lX, lY;

	/** Paint the group selection square (when the user drags a square on screen)
	 * 
	 */
	private boolean paintGroupSquare = false;

	/** Should we fade out the group selection square
	 * 
	 */
	private boolean fadeOutGroupSquare = false;

	/** The geographical context menu panel that we show when the user clicks on the
	 * geographical view
	 * 
	 */
	GeographicalContextMenuPanel pan;

	/** Glass pane for disabling user interaction while we repaint or change views
	 * 
	 */
	private InfiniteProgressPanel glassPane;

	/** Currently shown transmitter that we are injecting data into (if any)
	 * 
	 */
	private JalroVexTransmitter currentTransmitter;

	/** Have we been initialized yet, you must always initialize
	 * 
	 */
	private boolean initialized = false;
	
	/** Call this immediately after instantiating the pane
	 * 
	 */
	public void initialize() {
		// The guard keeps repeated calls from registering the listeners and adding the context
		// panel a second time. paintComponent draws nothing until this has run.
		if (!initialized) { 
			System.out.println("Initialized...");
			// The blob classes hold this pane statically, so all blobs paint into one pane.
			DeviceBlob.setParent(this);
			DmxMapDevice.setParent(this);
			addListener(this);
			addMouseListeners(this);
	
			pan = new GeographicalContextMenuPanel();
			add(pan);
	
			add(DeviceGroupPanel.getPanel());

			initialized = true;
		}
	}
	
	/** Change the intensity of the lines
	 * 
	 * @param intensity An int representing the intensity of the lines, the higher, the whiter.
	 */
	public void changeLineIntensity(int intensity) {
		lineIntensity = intensity;
		repaint();
	}
	
	/**
	 * Adds the listener that creates blobs for devices added by the device controller.
	 * 
	 * @param parent
	 *            The layered pane
	 */
	private void addListener(final MainViewLayeredPane parent) {
		// The event source decides which kind of blob is made. Any other source only causes a
		// repaint.
		DeviceController.getInstance().addActionListener(
				new ActionListener() {
					/**
					 * called when the device controller adds a new device
					 * 
					 * @param arg0
					 *            The event
					 */
					public void actionPerformed(ActionEvent arg0) {
						if (arg0.getSource() instanceof RadioDevice) {
							RadioDevice rDevice = (RadioDevice) arg0
									.getSource();
							DeviceBlob.newDeviceBlob(rDevice);
						} else if (arg0.getSource() instanceof RdmDevice) {
							RdmDevice rDevice = (RdmDevice) arg0.getSource();
							DeviceBlob.newDeviceBlob(rDevice);
						} else if (arg0.getSource() instanceof ArtNetDevice) {
							System.out.println("Device added from listener...");
							ArtNetDevice device = (ArtNetDevice) arg0.getSource();
							DeviceBlob.newDeviceBlob(device);
						}

						parent.repaint();
					}
				});
	}

	/** Change the universe that we are reading
	 * 
	 * @param universe
	 */
	public void setUniverse(int universe) {
		DmxMapDevice.setUniverse(universe);
	}

	/** Port number of currently focused traffic (for monitoring)
	 * 
	 */
	private int portn = 1;
	
	/**
	 * Sets the transmitter that will send the data for the blobs
	 * 
	 * @param transmitter
	 *            The device that will be sending the DMX data
	 * @param port
	 *            the port number of the transmitter to send DMX data for
	 */
	public void setTransmitterAndPort(JalroVexTransmitter transmitter,
			int port) {
		// Blobs from the previous transmitter or port are cleared before the new source is set.
		DmxMapDevice.removeAllBlobs();
		DmxMapDevice.setTransmitterAndPort(transmitter, port);
		currentTransmitter = transmitter;
		// portn stores port + 1, and that is the value passed to hasDmx, getDmxData and
		// getNoOfDmxChannels. Port 0 is therefore queried as 1.
		portn = port+1;
	}

	/**
	 * Initialize the DMX Map for sending Art-Net or E1.31
	 * 
	 */
	public void setTransmitterAndPort() {
		DmxMapDevice.setTransmitterAndPort();
		// A null transmitter makes startDmxMonitoring and the per slot value drawing do nothing.
		currentTransmitter = null;
	}

	/** The current view of this screen
	 * 
	 * INTERNAL USE ONLY
	 * 
	 * @return
	 */
	public int getView() {
		return view;
	}

	/** Initialize the use of Art-Net in the DMX Map
	 * 
	 * @param port The Art-Net port to show in the DMX Map
	 */
	void setArtNetPort(com.jalrovex.supernova.businessentities.artnet.ArtNetDevice.ArtNetPort port) {
		DmxMapDevice.removeAllBlobs();
		// Old blobs are cleared before switching the map to the Art-Net port.
		DmxMapDevice.setArtNetPort(port);
	}

	/** Current tab that we are displaying
	 * 
	 */
 private TabbedJLabel selectedTab = null;

 /** Change to this specified view from the tabbed pane
  * 
  * @param view
  * @param selectedTab
  */
 void changeView(int view, TabbedJLabel selectedTab) {
		// selectedTab must be set before changeView, because the list worker builds its model from
		// it.
		this.selectedTab = selectedTab;
		changeView(view);
	}

 /** Update the selected tab
  * 
  * @param selectedTab
  */
 void updateSelectedTab(TabbedJLabel selectedTab) {
		this.selectedTab = selectedTab;
		reloadSelectedView();
	}

	/** Swing worker for retrieving data when we change the view
	 * 
	 *
	 */
	private class PanelDataRetriever extends SwingWorker<Object, Void> {
		
		protected Object doInBackground() throws Exception {
			// Polling is paused while the table model is filled and resumed once the panel has
			// been added.
			DeviceController.getInstance().pausePolling();
			DeviceListTableModel model = new DeviceListTableModel(selectedTab);
			model.populateData();
				bigPanel.setModel(model);
			bigPanel.setVisible(true);
			// The spinner is stopped only after the panel is made visible.
			glassPane.interrupt();
			bigPanel.setSize(getWidth(), getHeight());
				add(bigPanel);
			DeviceController.getInstance().resumePolling();
			return null;
		}
	}

	/** Reload the selected view after the user clicks on the refresh button
	 * 
	 * INTERNAL USE ONLY
	 * 
	 */
	public void reloadSelectedView() {
		// Dropping the panel forces changeView to rebuild the list data instead of reusing it.
		if (bigPanel != null) {
			remove(bigPanel);
			bigPanel = null;
		}
		changeView(view);
	}

	/**Switch to a specified view
	 * 
	 * @param view the code for the view to choose
	 */
	private void changeView(int view) {
		// <-- Sets the selected view from the view menu.

		this.view = view;

		// <-- Hide the context pane if it is visible
		if (pan != null) {
			if (pan.isVisible()) {
				pan.setVisible(false);
			}
		}

		// <-- Check the view type and carry out different functions depending
		// on the selected view
		// Handle the DEVICE_LIST case.

		if (view == DEVICE_LIST) {
			// paintLines is static and so shared. It is switched back on when paintComponent draws
			// the geographical view.
			paintLines = false;
			// On the first visit the table model is built in the background. Later visits reuse
			// the existing panel and only show and add it again.
			if (bigPanel == null) {
				bigPanel = new DeviceListBigPanel();

				glassPane = new InfiniteProgressPanel(getRootPane(), "Retrieving device information");
				getRootPane().setGlassPane(glassPane);
				glassPane.start();

				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
				}
				TaskExecutor.execute(new PanelDataRetriever());
			} else {
				glassPane = new InfiniteProgressPanel(getRootPane(), "Retrieving device information");
				getRootPane().setGlassPane(glassPane);
				glassPane.start();
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
				}
				TaskExecutor.execute(new SwingWorker<Object, Void>() {
					protected Object doInBackground() throws Exception {
						bigPanel.setVisible(true);
						glassPane.interrupt();
						bigPanel.setSize(getWidth(), getHeight());
						add(bigPanel);
						return null;
					}});
			}
		} else {
			// Leaving the list view discards the panel, so returning to it loads fresh data.
			if (bigPanel != null) {
				bigPanel.setVisible(false); // <-- Hide it if it is there!
				bigPanel = null;
			}

			if (view == DMX_MAP) {
				if (ConfigurationManager
						.readSettingAsBoolean(
								ConfigurationManager.ConfigurationValue.DMX_MONITORING)) {
					startDmxMonitoring();
				}
			}
		}
	}

	/** Paint the group square for use in selecting multiple devices at once
	 * 
	 * @param gr a Graphics object to draw to
	 */
	protected void paintGroupSquare(Graphics gr) {
		if (paintGroupSquare && view == GEOGRAPHICAL) {
			Graphics2D g = (Graphics2D) gr.create();

			//
			// Draw line (for rectangle boundaries)
			//
			Paint oldPaint = g.getPaint();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.setPaint(new Color(192, 192, 192, 100));
			// The four branches cover each drag direction, so the rectangle always has positive
			// width and height. A drag with no horizontal or vertical extent matches no branch and
			// draws nothing.
			if (fY < lY && fX < lX) {
				g.drawRect(fX, fY, lX - fX, lY - fY);
			} else if (fY > lY && fX > lX) {
				g.drawRect(lX, lY, fX - lX, fY - lY);
			} else if (fY < lY && fX > lX) {
				g.drawRect(lX, fY, fX - lX, lY - fY);
			} else if (fY > lY && fX < lX) {
				g.drawRect(fX, lY, lX - fX, fY - lY);
			}

			//
			// Fill in the rectangle
			//
			g.setPaint(new Color(255, 255, 255, 10));
			if (fY < lY && fX < lX) {
				g.fillRect(fX, fY, lX - fX, lY - fY);
			} else if (fY > lY && fX > lX) {
				g.fillRect(lX, lY, fX - lX, fY - lY);
			} else if (fY < lY && fX > lX) {
				g.fillRect(lX, fY, fX - lX, lY - fY);
			} else if (fY > lY && fX < lX) {
				g.fillRect(fX, lY, lX - fX, fY - lY);
			}

			g.dispose();
		}
		
		if (!paintGroupSquare && fadeOutGroupSquare && view == GEOGRAPHICAL) {
			// <-- Copied from above (paintGroupSquare)
			Graphics2D g = (Graphics2D) gr.create();

			//
			// Draw line (for rectangle boundaries)
			//
			Paint oldPaint = g.getPaint();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.setPaint(new Color(192, 192, 192, borderAlpha));
			if (fY < lY && fX < lX) {
				g.drawRect(fX, fY, lX - fX, lY - fY);
			} else if (fY > lY && fX > lX) {
				g.drawRect(lX, lY, fX - lX, fY - lY);
			} else if (fY < lY && fX > lX) {
				g.drawRect(lX, fY, fX - lX, lY - fY);
			} else if (fY > lY && fX < lX) {
				g.drawRect(fX, lY, lX - fX, fY - lY);
			}

			//
			// Fill in the rectangle
			//
			g.setPaint(new Color(255, 255, 255, fillAlpha));
			if (fY < lY && fX < lX) {
				g.fillRect(fX, fY, lX - fX, lY - fY);
			} else if (fY > lY && fX > lX) {
				g.fillRect(lX, lY, fX - lX, fY - lY);
			} else if (fY < lY && fX > lX) {
				g.fillRect(lX, fY, fX - lX, lY - fY);
			} else if (fY > lY && fX < lX) {
				g.fillRect(fX, lY, lX - fX, fY - lY);
			}
			
			// Each fade paint lowers the fill alpha by 1 from 10 and the border alpha by 10 from
			// 100. Both reach 0 on the tenth paint.
			fillAlpha = (fillAlpha > 0) ? fillAlpha - 1 : 0; // Fill alphas are low so that we don't just get a white square
			borderAlpha = (borderAlpha > 0) ? borderAlpha - 10 : 0;
			
			// Check if need to stop
			if (fillAlpha == 0 && borderAlpha == 0) {
				fadeOutGroupSquare = false;
				// The reset values must keep the border alpha a multiple of 10. Otherwise the
				// steps of 10 would pass below zero, and Color rejects a negative alpha.
				fillAlpha = 10;
				borderAlpha = 100;
			}
			
			// Repainting from inside paint drives the fade. Every fade frame schedules the next
			// one until the alphas reach 0.
			repaint();
			
			g.dispose();
		}
	}

	/** Paint the lines between devices on the screen that are relevant
	 * 
	 * @param gr a Graphics object to draw to
	 */
	protected void paintLines(Graphics gr) {
		
		// Get the icon dimensions
		int lineOffset = ConfigurationManager.readSettingAsBoolean
				(ConfigurationManager.ConfigurationValue.USE_SMALL_ICONS) ? 5 : 10;

		// Lines start and end at the horizontal centre of each icon, lineOffset pixels above its
		// bottom edge. With small icons, an icon at x 100, y 50, size 40 by 40 is anchored at
		// (120, 85).
		if (paintLines && lineIntensity > 0) { // <-- If we need to
			Graphics2D g = (Graphics2D) gr.create();
			Paint oldPaint = g.getPaint();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			// Draw lines between each Art-Net device and any RDM devices that it is controlling
			Set<ArtNetDevice> artNetDevices = DeviceBlob.getArtNetDevices().keySet();
			for (ArtNetDevice artNetDevice : artNetDevices) {
				if (artNetDevice.supportsRdm()) {
					DeviceBlob artNetBlob = DeviceBlob.getArtNetDevices().get(artNetDevice);
					
					RdmDevice[] rdmDevices = DeviceController.getInstance().getRdmDevicesForArtNetDevice(artNetDevice, true);
					for (RdmDevice rdmDevice : rdmDevices) {
						DeviceBlob rdmBlob = DeviceBlob.getRdmDevices().get(rdmDevice);
						if (rdmBlob != null && artNetBlob.isVisible() && rdmBlob.isVisible()) { // <-- Extra validation can only help in this case
							// Get the x and y points for the lines
							int radioBlobX = (artNetBlob.getIconX() + (artNetBlob.getIconWidth()) / 2);
							int radioBlobY = (artNetBlob.getIconY() + artNetBlob.getIconHeight()) - lineOffset;

							int rdmDeviceBlobX = (rdmBlob.getIconX() + (rdmBlob.getIconWidth()) / 2);
							int rdmDeviceBlobY = (rdmBlob.getIconY() + rdmBlob.getIconHeight()) - lineOffset;
							
							java.awt.Stroke line = new BasicStroke(1f);

							g.setStroke(line);

							// Art-Net to RDM links use only grey for online and red for offline.
							// Receiver and wired links further down also use green when DMX is
							// present.
							if (rdmDevice.isOnline()) {
								g.setPaint(new Color(192, 192, 192, lineIntensity));
							} else {
								g.setPaint(new Color(206, 24, 24, lineIntensity));
							}

							g.drawLine(radioBlobX, radioBlobY, rdmDeviceBlobX, rdmDeviceBlobY);
							
							
							// We should also draw the lines to any sub devices on the RDM device
							if (rdmDevice.hasSubDevices()) { // <-- We don't want to repeat this check if there are none
								for (DeviceBlob subBlob : rdmBlob.getRdmSubDevices()) {
									RdmSubDevice subDevice = (RdmSubDevice) subBlob.getDevice();
									
									// Skip sub devices whose blob is hidden
									if (!subBlob.isVisible()) {
										continue;
									}
									
									int subDeviceBlobX = (subBlob.getIconX() + (subBlob.getIconWidth()) / 2);
									int subDeviceBlobY = (subBlob.getIconY() + subBlob.getIconHeight()) - lineOffset;
									
									if (subDevice.isOnline()) {
										if (subDevice.hasDmx()) {
											g.setPaint(new Color(37, 206, 24, lineIntensity)); // <-- Green if we have DMX
										} else {
											g.setPaint(new Color(192, 192, 192, lineIntensity));
										}
									} else {
										g.setPaint(new Color(206, 24, 24, lineIntensity)); // <-- Red if not
									}
									
									g.drawLine(rdmDeviceBlobX, rdmDeviceBlobY, subDeviceBlobX, subDeviceBlobY);
								} // <-- We have subDevices
							} // We don't have sub devices
						}
					} // rdmDevices
				}
			} // artNetDevices

			// Loop through each RadioDevice and link any RdmDevices found with the communication path
			for (RadioDevice radioDevice : DeviceController.getInstance().getAllRadioDevices()) {
				// A receiver bound to an RDM device draws its links from that device's blob
				// instead of its own.
				if (radioDevice instanceof JalroVexReceiver) {
					DeviceBlob radioBlob = null;
					JalroVexReceiver rx = (JalroVexReceiver) radioDevice;
					if (rx.getBoundRdmDevice() != null) {
						radioBlob = DeviceBlob.getBlobForDevice(rx.getBoundRdmDevice());
					} else {
						radioBlob = DeviceBlob.getBlobForDevice(radioDevice);
					}
					// A receiver with no blob yet draws no links.
					if (radioBlob != null) {
						// Fetch the list of RdmDevices
						RdmDevice[] rdmDevices = 
								DeviceController.getInstance().getAllRdmDevicesForReceiver((JalroVexReceiver) radioDevice);
						for (RdmDevice rdmDevice : rdmDevices) {
							DeviceBlob rdmBlob = DeviceBlob.getRdmDevices().get(rdmDevice);

							if (rdmBlob != null && radioBlob.isVisible() && rdmBlob.isVisible()) { // <-- Extra validation can only help in this case
								// Get the x and y points for the lines
								int radioBlobX = (radioBlob.getIconX() + (radioBlob.getIconWidth()) / 2);
								int radioBlobY = (radioBlob.getIconY() + radioBlob.getIconHeight()) - lineOffset;

								int rdmDeviceBlobX = (rdmBlob.getIconX() + (rdmBlob.getIconWidth()) / 2);
								int rdmDeviceBlobY = (rdmBlob.getIconY() + rdmBlob.getIconHeight()) - lineOffset;
								
								java.awt.Stroke line = new BasicStroke(1f);

								g.setStroke(line);

								if (rdmDevice.isOnline()) {
									if (rdmDevice.hasDmx()) {
										g.setPaint(new Color(37, 206, 24, lineIntensity)); // <-- Green if we have DMX
									} else {
										g.setPaint(new Color(192, 192, 192, lineIntensity));
									}
								} else {
									g.setPaint(new Color(206, 24, 24, lineIntensity)); // <-- Red if not
								}


								// A proxied RDM device is linked to its proxy's blob rather than
								// to the receiver.
								if (DeviceController.getInstance().deviceIsAProxiedDevice(rdmDevice)) {
									// It may actually be proxied behind another device
									RdmDevice proxy = DeviceController.getInstance().getProxyForDevice(rdmDevice);
									DeviceBlob proxyBlob = DeviceBlob.getRdmDevices().get(proxy);

									// Get the x and y points for the proxy
									int proxyBlobX = (proxyBlob.getIconX() + (proxyBlob.getIconWidth()) / 2);
									int proxyBlobY = (proxyBlob.getIconY() + proxyBlob.getIconHeight()) - lineOffset;

									g.drawLine(proxyBlobX, proxyBlobY, rdmDeviceBlobX, rdmDeviceBlobY);
								} else {
									g.drawLine(radioBlobX, radioBlobY, rdmDeviceBlobX, rdmDeviceBlobY);
								}
								
								// We should also draw the lines to any sub devices on the RDM device
								if (rdmDevice.hasSubDevices()) { // <-- We don't want to repeat this check if there are none
									for (DeviceBlob subBlob : rdmBlob.getRdmSubDevices()) {
										RdmSubDevice subDevice = (RdmSubDevice) subBlob.getDevice();
										
										// Skip sub devices whose blob is hidden
										if (!subBlob.isVisible()) {
											continue;
										}
										
										int subDeviceBlobX = (subBlob.getIconX() + (subBlob.getIconWidth()) / 2);
										int subDeviceBlobY = (subBlob.getIconY() + subBlob.getIconHeight()) - lineOffset;
										
										if (subDevice.isOnline()) {
											if (subDevice.hasDmx()) {
												g.setPaint(new Color(37, 206, 24, lineIntensity)); // <-- Green if we have DMX
											} else {
												g.setPaint(new Color(192, 192, 192, lineIntensity));
											}
										} else {
											g.setPaint(new Color(206, 24, 24, lineIntensity)); // <-- Red if not
										}
										
										g.drawLine(rdmDeviceBlobX, rdmDeviceBlobY, subDeviceBlobX, subDeviceBlobY);
									} // <-- We have subDevices
								} // We don't have sub devices
							}
						} // rdmDevices
					} // We don't have a blob for the device
				} else if (radioDevice instanceof JalroVexTransmitter) { // <-- (Handle transmitter to receiver links here)
					DeviceBlob radioBlob = DeviceBlob.getRadioDevices().get(radioDevice);
					// Loop though all of the Receivers for this transmitter
					ArrayList<JalroVexReceiver> receivers = DeviceController.getInstance()
							.getReceiversForTransmitter(radioDevice);
					
					for (JalroVexReceiver radiosDevice : receivers) {
						// The transmitter itself is skipped if it shows up in its own receiver
						// list.
						if (!radiosDevice.equals(radioDevice) && radiosDevice instanceof JalroVexReceiver) {
							
							DeviceBlob radiosBlob = null;
							if (radiosDevice.getBoundRdmDevice() != null) {
								radiosBlob = DeviceBlob.getBlobForDevice(radiosDevice.getBoundRdmDevice());
							} else {
								radiosBlob = DeviceBlob.getBlobForDevice(radiosDevice);
							}

							if (radiosBlob != null && radioBlob != null && radiosBlob.isVisible() && radioBlob.isVisible()) {
								try {
									// Get the x and y points for each device
									int radioBlobX = (radioBlob.getIconX() + (radioBlob.getIconWidth()) / 2);
									int radioBlobY = (radioBlob.getIconY() + radioBlob.getIconHeight()) - lineOffset;
									
									// Get the x and y points for the second device
									int radiosBlobX = (radiosBlob.getIconX() + (radiosBlob.getIconWidth()) / 2);
									int radiosBlobY = (radiosBlob.getIconY() + radiosBlob.getIconHeight()) - lineOffset;

									int startX = radioBlobX;
									int startY = radioBlobY;

									int endX = radiosBlobX;
									int endY = radiosBlobY;

									
									// The dashed stroke used on all Receivers in this loop
									java.awt.Stroke line = new BasicStroke(1f, BasicStroke.CAP_BUTT,
											java.awt.BasicStroke.JOIN_BEVEL, 0, new float[] { 5 }, 0);

									g.setStroke(line);

									if (radiosDevice.isOnline()) {
										if (radiosDevice.hasDmx()) {
											g.setPaint(new Color(37, 206, 24, lineIntensity)); // <-- Green if we have DMX
										} else {
											g.setPaint(new Color(192, 192, 192, lineIntensity));
										}
									} else {
										g.setPaint(new Color(206, 24, 24, lineIntensity)); // <-- Red if not
									}

									g.drawLine(startX, startY, endX, endY);
								} catch (Exception e) {
									e.getMessage();
								}
							}
						}
					}
					
					// We should also look for the hard wired connections if any and display it accordingly
					ArrayList<RdmDevice> wiredDevices = DeviceController.getInstance()
							.getWiredRdmDevicesForTransmitter((JalroVexTransmitter) radioDevice);
					
					// Hard wired RDM devices get solid links from the transmitter, and proxied
					// devices are again drawn from their proxy.
					for (RdmDevice rdmDevice : wiredDevices) {
						DeviceBlob rdmBlob = DeviceBlob.getRdmDevices().get(rdmDevice);

						if (rdmBlob != null && radioBlob != null && radioBlob.isVisible() && rdmBlob.isVisible()) { // <-- Extra validation can only help in this case
							// Get the x and y points for the lines
							int radioBlobX = (radioBlob.getIconX() + (radioBlob.getIconWidth()) / 2);
							int radioBlobY = (radioBlob.getIconY() + radioBlob.getIconHeight()) - lineOffset;

							int rdmDeviceBlobX = (rdmBlob.getIconX() + (rdmBlob.getIconWidth()) / 2);
							int rdmDeviceBlobY = (rdmBlob.getIconY() + rdmBlob.getIconHeight()) - lineOffset;
							
							java.awt.Stroke line = new BasicStroke(1f);

							g.setStroke(line);

							if (rdmDevice.isOnline()) {
								if (rdmDevice.hasDmx()) {
									g.setPaint(new Color(37, 206, 24, lineIntensity)); // <-- Green if we have DMX
								} else {
									g.setPaint(new Color(192, 192, 192, lineIntensity));
								}
							} else {
								g.setPaint(new Color(206, 24, 24, lineIntensity)); // <-- Red if not
							}


							if (DeviceController.getInstance().deviceIsAProxiedDevice(rdmDevice)) {
								// It may actually be proxied behind another device
								RdmDevice proxy = DeviceController.getInstance().getProxyForDevice(rdmDevice);
								DeviceBlob proxyBlob = DeviceBlob.getRdmDevices().get(proxy);

								// Get the x and y points for the proxy
								int proxyBlobX = (proxyBlob.getIconX() + (proxyBlob.getIconWidth()) / 2);
								int proxyBlobY = (proxyBlob.getIconY() + proxyBlob.getIconHeight()) - lineOffset;

								g.drawLine(proxyBlobX, proxyBlobY, rdmDeviceBlobX, rdmDeviceBlobY);
							} else {
								g.drawLine(radioBlobX, radioBlobY, rdmDeviceBlobX, rdmDeviceBlobY);
							}

							// We should also draw the lines to any sub devices on the RDM device
							if (rdmDevice.hasSubDevices()) { // <-- We don't want to repeat this check if there are none
								for (DeviceBlob subBlob : rdmBlob.getRdmSubDevices()) {
									RdmSubDevice subDevice = (RdmSubDevice) subBlob.getDevice();

									int subDeviceBlobX = (subBlob.getIconX() + (subBlob.getIconWidth()) / 2);
									int subDeviceBlobY = (subBlob.getIconY() + subBlob.getIconHeight()) - lineOffset;

									if (subDevice.isOnline()) {
										if (subDevice.hasDmx()) {
											g.setPaint(new Color(37, 206, 24, lineIntensity)); // <-- Green if we have DMX
										} else {
											g.setPaint(new Color(192, 192, 192, lineIntensity));
										}
									} else {
										g.setPaint(new Color(206, 24, 24, lineIntensity)); // <-- Red if not
									}

									g.drawLine(rdmDeviceBlobX, rdmDeviceBlobY, subDeviceBlobX, subDeviceBlobY);
								} // <-- We have subDevices
							} // We don't have sub devices
						}
					} // wiredDevices
				}
			}

			// Reset the paint
			g.setPaint(oldPaint);
			g.dispose();
		}
	} // <-- paintLines

	/** ResourceManager variable
	 * 
	 */
	private ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(MainViewLayeredPane.class);

	/** The image to write to
	 * 
	 */
	protected Image image;

	/**
	 * Number of repaints <-- INTERNAL USE ONLY
	 */
	long repaints = 0;

	/** Should the grid extend to the edge of the screen?
	 * 
	 */
	private boolean fillScreen = false;
	
	/**
	 * Default paintComponent method for the layered pane
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (initialized) {
			Graphics2D graphics2d = (Graphics2D) g.create();
			graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
	
			height = getHeight() - 5;
			width = getWidth() - 5;
	
			// These DmxMapDevice fields are static and shared. They are rewritten on every paint,
			// before any size derived from them is computed.
			DmxMapDevice.numBlobsY = 16;
			DmxMapDevice.numSlotsX = 32;
	
			// <-- Set the width
			slotBoxWidth = width / DmxMapDevice.numSlotsX;
	
			// <-- Update the DmxMapDevice SLOT_BOX_WIDTH
			DmxMapDevice.SLOT_BOX_WIDTH = slotBoxWidth;
	
			// The grid width is snapped to a whole number of slots. In that example it becomes 31
			// * 32 = 992, so the row boxes end exactly at the last slot.
			width = slotBoxWidth * DmxMapDevice.numSlotsX; // <-- Adjust the window
																	// width accordingly.
	
			int totalHeight = (int) (DmxMapDevice.DEVICE_BOX_HEIGHT
					+ DmxMapDevice.SLOT_BOX_HEIGHT + 4)
					* DmxMapDevice.numBlobsY;
	
			// The spare height is split into numBlobsY + 2 shares, which is 18 for 16 rows. If the
			// pane is shorter than totalHeight, the result is negative and rows overlap.
			int heightDiff = (height - totalHeight) / (DmxMapDevice.numBlobsY + 2);
	
			DmxMapDevice.HEIGHT_OFFSET = heightDiff;
	
			if (visible) {
				DmxMapDevice.visible(view == DMX_MAP);
				
				DeviceBlob.visible(view == GEOGRAPHICAL);
	
				if (view == GEOGRAPHICAL) {
					paintLines = true;
				} else if (view == DEVICE_LIST) {
					super.paintComponent(g);
				} else if (view == DMX_MAP) {
					// <-- DMX_MAP
					paintLines = false;
					graphics2d.setFont(new Font("tahoma", Font.PLAIN, 9));
					// The starting location of the device box
					int deviceBlobOffset = 0;
					int chan = 1;
					for (int j = 0; j < DmxMapDevice.numBlobsY; j++) {						
						graphics2d.setPaint(new Color(255, 255, 255, 0));
						graphics2d.drawRoundRect(5, deviceBlobOffset, width,
								(int) DmxMapDevice.DEVICE_BOX_HEIGHT,
								DmxMapDevice.ROUNDED_RECT_DIAMETER,
								DmxMapDevice.ROUNDED_RECT_DIAMETER);
	
						// Start to draw the "slot" boxes
						int slotBoxOffset = 5;
						graphics2d.setPaint(new Color(255, 255, 255, 128));
						for (int i = 0; i < (int) DmxMapDevice.numSlotsX; i++) {
							/*
							*	Channel Name to draw and Index
							*	Containing Rectangle to draw in
							*	Device Value Index [monitoring] to draw
							*/
							
							graphics2d.drawRoundRect(slotBoxOffset, deviceBlobOffset
									+ (int) DmxMapDevice.DEVICE_BOX_HEIGHT + 2, slotBoxWidth,
									(int) DmxMapDevice.SLOT_BOX_HEIGHT - 1,
									DmxMapDevice.ROUNDED_RECT_DIAMETER,
									DmxMapDevice.ROUNDED_RECT_DIAMETER);
							// chan runs from 1 to 512 over 16 rows of 32 slots, which matches the
							// 512 entries of dmxData. Changing numBlobsY or numSlotsX changes that
							// count.
							graphics2d.drawString(String.valueOf(chan++),
									slotBoxOffset + 5,
									deviceBlobOffset
											+ DmxMapDevice.DEVICE_BOX_HEIGHT
											+ DmxMapDevice.SLOT_BOX_HEIGHT + 12.0f);
	
							// Just make sure that the current transmitter can actually
							// send DMX data if it wants
							if (ConfigurationManager
									.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DMX_MONITORING)) {
								if (currentTransmitter != null
										&& currentTransmitter.hasDmx(portn)
										&& currentTransmitter.isDmxInjectionSupported()
										&& chan - 1 <= currentTransmitter.getNoOfDmxChannels(portn)) {
									// chan was already advanced by the channel label above, so
									// chan - 1 is this slot's 1-based channel and chan - 2 its
									// index into dmxData; the first slot shows "1" and reads index
									// 0. Masking with 0xFF turns the signed byte into 0..255, so a
									// byte of -1 reads as 255.
									int dmxValue = (short) dmxData[chan - 2] & 0xFF;
									// The fill width is the slot width scaled by value / 255. For
									// a 31 px slot and a value of 128, that gives 15.56, drawn as
									// 15 px.
									double fill = (float) slotBoxWidth
											* (float) (((float) dmxValue) / 255.0);
	
									// Actively make the box filled visiable 
									if (dmxValue > 0 && ConfigurationManager
											.readSettingAsBoolean((ConfigurationManager.ConfigurationValue.DMX_GRAPHICAL_DISPLAY))) {
										graphics2d.setPaint(new Color(255, 255, 255, 200));
										graphics2d.fillRoundRect(slotBoxOffset, deviceBlobOffset
												+ (int) DmxMapDevice.DEVICE_BOX_HEIGHT + 2,
												(int) fill, (int) DmxMapDevice.SLOT_BOX_HEIGHT - 1,
												DmxMapDevice.ROUNDED_RECT_DIAMETER,
												DmxMapDevice.ROUNDED_RECT_DIAMETER);
									}
	
									// Default format: decimal value padded to three digits
									String stringToPaint = Utils.padString(
											String.valueOf(dmxValue),
											Utils.PadType.PAD_BEFORE, "0", 3);
	
									if (ConfigurationManager.readSettingAsString(
													ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY)
											.equalsIgnoreCase(
													ConfigurationManager.DmxDisplayMode.HEX.toString())) {
										// Render the value as hex
										stringToPaint = "0x";
										// This gives "0x" plus two uppercase hex digits from the
										// raw byte, so 255 shows as 0xFF.
										char[] stringToPaintChar = Hex
												.encodeHex(new byte[] { dmxData[chan - 2] });
										stringToPaint = stringToPaint
												.concat(String.copyValueOf(stringToPaintChar)
														.toUpperCase());
									} else if (ConfigurationManager.readSettingAsString(
													ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY)
											.equalsIgnoreCase(
													ConfigurationManager.DmxDisplayMode.PERCENT.toString())) {
										// The percentage is truncated, not rounded, so 128 shows
										// as 50% and 255 as 100%.
										float val = (dmxData[chan - 2] & 0xFF);
										val /= 255;
										stringToPaint = String
												.valueOf((int) (val * 100)) + "%";
									}
	
									// Draw dmx number
									graphics2d.setPaint(new Color(37, 206, 24, 200));
	
									FontMetrics metrics = graphics2d.getFontMetrics();
									metrics.getHeight();
	
									// Use dark text when it fits inside the filled part
									int w = metrics.stringWidth(stringToPaint);
									// Text switches to dark only when the whole label fits inside
									// the filled part. A zero value has no fill, so its label
									// stays green.
									if (w <= fill)
										graphics2d.setPaint(new Color(0, 0, 0, 200));
	
									graphics2d
											.drawString(
													stringToPaint,
													slotBoxOffset + 5,
													deviceBlobOffset
															+ (int) (DmxMapDevice.DEVICE_BOX_HEIGHT + 7.0f
															+ (DmxMapDevice.SLOT_BOX_HEIGHT / 2.0f)));
								}
							}
	
							graphics2d.setPaint(new Color(255, 255, 255, 128));
	
							slotBoxOffset += slotBoxWidth;
						}
	
						// Increment the deviceBlobOffset by the current box height
						// This is done for each blob
						deviceBlobOffset += heightDiff
								+ 4
								+ (int) DmxMapDevice.SLOT_BOX_HEIGHT
								+ (int) DmxMapDevice.DEVICE_BOX_HEIGHT;
					}
					graphics2d.dispose();
				}
	
				// Paint the lines between devices, and the group square (used in
				// the geographical view)
				paintLines(g);
				paintGroupSquare(g);
	
			} else {
				super.paintComponent(g);
			}
			
			// The controller's flag is cleared before repainting, so one request causes exactly
			// one extra repaint.
			if (DeviceController.getInstance().shallRepaint()) {
				DeviceController.getInstance().shallRepaint(false);
				repaint();
			}
		}
	}

	/** Show the context menu depending on the type of object passed to it 
	 * 
	 * @param device
	 */
	public void showContextMenu(Object device) {
		if (device instanceof RdmDevice) {
			showContextMenu((RdmDevice) device);
		} else if (device instanceof RadioDevice) {
			showContextMenu((RadioDevice) device);
		} else if (device instanceof ArtNetDevice) {
			pan.setVisible(true);
		}
	}
	
	/** Return whether the context menu is currently visible
	 * 
	 * @return boolean visible
	 */
	public boolean isContextMenuVisible() {
		return pan.isVisible();
	}
	
	/** Show the contextual menu (a.k.a. right click menu)
	 * 
	 * @param blob Current DeviceBlob for which the context menu is being displayed
	 * @param e Mouse event containing location at which to show the context menu 
	 */
	public void showContextMenu(DeviceBlob blob, MouseEvent e) {
		pan.setDeviceBlob(blob); // <-- Set the current DeviceBlob for which the context menu is being viewed for
		pan.setVisible(true);
		// The screen position is converted into the blob parent's coordinates before the menu is
		// placed.
		Point p = e.getLocationOnScreen();
		SwingUtilities.convertPointFromScreen(p, DeviceBlob.getParentPanel());
		
		pan.setLocation(p);
		// Z order 0 puts the menu above every other child of the pane.
		this.setComponentZOrder(pan, 0);
	}

	/**
	 * Show the context pane at a particular radio device object
	 * 
	 * @param device 
	 */
	public void showContextMenu(RadioDevice device) {
		pan.setVisible(true);
		pan.setDevice(device);
	}

	/**
	 * show the context pane at a particular rdm device
	 * 
	 * @param device 
	 *            The RDM device that we are showing the
	 *            device context pane at
	 */
	public void showContextMenu(RdmDevice device) {
		pan.setVisible(true);
		pan.setDevice(device);
	}

	/** Hide the GeographicalContextMenuPanel
	 * 
	 */
	public void hideContextMenu() {
		pan.setVisible(false);
	}

	/** Set the visibility of this panel
	 * 
	 */
	@Override
	public void setVisible(boolean visible) {
		// The override only records the flag and repaints; Swing's own visibility is left
		// unchanged. While the flag is false, this pane paints like a plain layered pane and the
		// DMX loop stops.
		this.visible = visible;
		repaint();
	}

	/** Add mouse listeners to track the dragging and the right click of the mouse
	 * 
	 * @param parent This MainViewLayeredPane to add the event listeners to
	 */
	private void addMouseListeners(final JComponent parent) {
		addMouseListener(new MouseAdapter() {
			/** Handle user clicks and show the correct menu depending on the
			 * mouse click type
			 * 
			 */
			public void mouseClicked(MouseEvent e) {
				// A left click hides the menu and clears the selection. Any other button shows the
				// menu at the click point.
				if (e.getButton() == MouseEvent.BUTTON1) {
					pan.setVisible(false);
					DeviceBlob.selectDevices(null);
				} else {
					pan.setVisible(true);
					pan.setLocation(e.getPoint());
				}
			}

			/** Mouse is currently being pressed down
			 * 
			 */
			public void mousePressed(MouseEvent e) {
				Point clickPoint = new Point(e.getPoint());
				// The press point is the fixed corner of any selection square that the following
				// drag draws.
				fX = clickPoint.x;
				fY = clickPoint.y;
				pan.setVisible(false);
				DeviceGroupPanel.hidePanel();
			}

			/** Mouse is currently being released from a click
			 * 
			 */
			public void mouseReleased(MouseEvent e) {
				if (view == GEOGRAPHICAL) {
					// The fade starts only if a square was actually drawn, so a click without a
					// drag starts no fade.
					if (paintGroupSquare) {
						fadeOutGroupSquare = true;
					} else {
						fadeOutGroupSquare = false;
					}
					
					paintGroupSquare = false;
					parent.repaint();
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			/** Mouse is currently being dragged
			 * 
			 */
			public void mouseDragged(MouseEvent e) {
				if (view == GEOGRAPHICAL) {
					fadeOutGroupSquare = false;
					paintGroupSquare = true;
					Point dragPoint = new Point(e.getPoint());
					lX = dragPoint.x;
					lY = dragPoint.y;

					// The selection is recomputed on every drag event from the fixed corner and
					// the current point.
					DeviceBlob.selectDevicesWithinBounds(fX, fY, lX, lY);
					// Repaint panel
					parent.repaint();
				}
			}
		});
	}

	/** The current DMX Data
	 * 
	 */
	public static byte[] dmxData = new byte[512];

	/** Index into which we saved the data temporarily while reading it
	 * 
	 */
	private int dmxDataRetrievalIndex = 0;

	/** How many channels to retrieve at a time
	 * 
	 */
	private int dmxDataChannelsToRetrieve = 128;

	/**
	 * Swing Worker Task for reading DMX remote injection data.
	 */
	private DmxDataRetrievalTask task = null;

	/** Start monitoring the DMX data that is being injected/read 
	 * 
	 */
	public void startDmxMonitoring() {
		// Only one retrieval task runs at a time. The listener clears task once it is done, so a
		// later call can start a fresh one.
		if (currentTransmitter != null && task == null) {
			task = new DmxDataRetrievalTask();
			task.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent pce) {
					if (task != null && task.isDone()) {
						task = null;
					}
				}
			});
			TaskExecutor.execute(task);
		}
	}

	/** Update the progress spinner so that it shows the correct caption
	 * 
	 * @param message Message to decorate the progress spinner
	 */
	void startSpinner(String message) {
		glassPane = new InfiniteProgressPanel(getRootPane(), message);
		getRootPane().setGlassPane(glassPane);
		glassPane.start();
	}

	/** Stop the spinner
	 * 
	 */
	void stopSpinner() {
		glassPane.interrupt();
	}

	/** Stop DMX monitoring for this specified transmitter
	 * 
	 * @param transmitter
	 */
	void stopDmxMonitoring(JalroVexTransmitter transmitter) {
		// This acts only for the transmitter currently shown, and only while its task is still
		// running.
		if (transmitter.equals(currentTransmitter) && task != null && !task.isDone()) {
			task.cancel(false);
			repaint();
		}
	}

	/** Start DMX monitoring for this transmitter
	 * 
	 * @param transmitter
	 */
	void startDmxMonitoring(JalroVexTransmitter transmitter) {
		if (transmitter.equals(currentTransmitter))
		{
			startDmxMonitoring();
		}
	}

	/**
	 * DMX data retrieval task asynchronously retrieves data for currently open
	 * TX device
	 */
	private class DmxDataRetrievalTask extends SwingWorker<Object, Void> {
		@Override
		protected Object doInBackground() throws Exception {
			// The loop runs only while the pane is visible, the DMX map is shown, monitoring is
			// enabled, the transmitter still has injectable DMX on portn and the task is not
			// cancelled. Leaving any of these ends the task.
			while (visible
					&& view == DMX_MAP
					&& ConfigurationManager
							.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DMX_MONITORING)
					&& currentTransmitter.isDmxInjectionSupported()
					&& currentTransmitter.hasDmx(portn)
					&& !isCancelled()) {
				dmxData = Utils
						.mergeArraysHtp(
								dmxData,
								currentTransmitter.getDmxData(portn,
										dmxDataRetrievalIndex,
										dmxDataChannelsToRetrieve),
								dmxDataRetrievalIndex);
				// Data is read in blocks of 128 channels at the current index. With 512 channels
				// the index goes 0, 128, 256, 384, then wraps, which is one full pass per second
				// at the 250 ms pause.
				dmxDataRetrievalIndex += dmxDataChannelsToRetrieve;
				if (dmxDataRetrievalIndex >= currentTransmitter.getNoOfDmxChannels(portn))
				{
					// Clear the channels beyond the transmitter's channel count
					for (int i = currentTransmitter.getNoOfDmxChannels(portn); i < dmxData.length; i++)
					{
						dmxData[i] = 0;
					}
					dmxDataRetrievalIndex = 0;
				}
				repaint(); // <-- repaint after each iteration
				// The 250 ms pause sets the polling rate for each 128 channel block.
				Thread.sleep(250);
			} // while
			
			// A final repaint after the loop ends makes the map redraw with the monitoring state
			// as it now is.
			repaint();
			return null;
		}
	}
}

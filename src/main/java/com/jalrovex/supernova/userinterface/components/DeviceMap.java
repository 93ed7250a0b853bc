/*
 * Builds and runs the application's single main frame. It puts the device pane in the centre, a
 * strip of group tabs, three view switches and card-switched controls for each view along the top,
 * and status and polling labels along the bottom. It listens to StatusController and
 * DeviceController and pushes their news onto the event thread. It starts RDM polling and,
 * depending on settings, discovery. The menu opens the other windows and passes reloadListener to
 * those that change the device set, so the shown view is rebuilt when they report back. showView
 * keeps the view labels, the control card and the pane's view in step.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice.ArtNetPort;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.StatusController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.dataaccess.DiskUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main window: the device views of MainViewLayeredPane with the tab strip, the view switch
 * and each view's controls above, a status line below and the menu that opens the other windows.
 */
@SuppressWarnings("serial")
public class DeviceMap extends JFrame {

	/**
	 * Built lazily under the class lock, so concurrent first callers share one frame.
	 */
	private static DeviceMap instance = null;

	/**
	 * The instance is set before its contents are built, because building them starts
	 * DeviceController, whose windows take this frame as owner. Building it does not show it.
	 */
	public static synchronized DeviceMap getInstance() {
		// initialize runs only on the first call; later calls return the stored frame as it is.
		if (instance == null) {
			instance = new DeviceMap();
			instance.initialize();
		}
		return instance;
	}

	private MainViewLayeredPane mainView;
	private JPanel tabPanel;
	private TabbedJLabel allTab;
	private TabbedJLabel currentTab;
	private JPanel viewControls;
	private JComboBox<DmxSource> dmxSource;
	private JLabel statusLabel;
	private JLabel pollingLabel;
	private LogsHudWindow logs;
	private GeneralSettingsHud settings;
	/**
	 * Read once in the constructor from the configuration; a later change to the setting is not
	 * seen by isDarkColorScheme.
	 */
	private boolean darkColorScheme;
	/**
	 * Only used by requestToggleFullScreen to remember which way the next toggle goes;
	 * normalBounds is only written on the fallback path.
	 */
	private boolean fullScreen = false;
	private Rectangle normalBounds;
	/**
	 * Counts every group tab made so far and is never decreased, so names are not reused: the
	 * first group is Group 1, the next Group 2.
	 */
	private int groupCount = 0;

	/**
	 * The three arrays run in parallel. Index i is the label, the view constant and the name of
	 * the control card for one view, so they must keep the same length and order.
	 */
	private final LargeMenuLabel[] viewLabels = new LargeMenuLabel[3];
	private static final int[] VIEWS = { MainViewLayeredPane.GEOGRAPHICAL, MainViewLayeredPane.DMX_MAP,
			MainViewLayeredPane.DEVICE_LIST };
	private static final String[] VIEW_NAMES = { "Map", "DMX", "List" };

	private DeviceMap() {
		super("SuperNova");
		darkColorScheme = ConfigurationManager.readSettingAsBoolean(ConfigurationValue.DARK_COLOR_SCHEME);
	}

	private void initialize() {
		// With DO_NOTHING_ON_CLOSE the frame only closes through the windowClosing handler below,
		// which saves settings and ends the process.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setSize(1024, 700);
		setLocationRelativeTo(null);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(Color.DARK_GRAY);

		// The pane registers DeviceController's one listener; it must be the first to start it.
		mainView = new MainViewLayeredPane();
		mainView.initialize();
		mainView.setVisible(true);
		getContentPane().add(mainView, BorderLayout.CENTER);

		JPanel top = new JPanel(new BorderLayout());
		top.setBackground(Color.DARK_GRAY);
		tabPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		tabPanel.setOpaque(false);
		// The All tab has no blob list of its own. It is handed to DeviceBlob as the global tab.
		allTab = new TabbedJLabel(tabPanel, null);
		allTab.setIsAllTab(true);
		allTab.setText("All");
		addTabToStrip(allTab);
		DeviceBlob.setGlobalTab(allTab);
		top.add(tabPanel, BorderLayout.WEST);

		JPanel views = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
		views.setOpaque(false);
		for (int i = 0; i < viewLabels.length; i++) {
			// A final copy of the loop index is needed for the anonymous listener, so each label
			// opens its own view.
			final int index = i;
			viewLabels[i] = new LargeMenuLabel();
			viewLabels[i].setText(VIEW_NAMES[i]);
			viewLabels[i].setForeground(Color.WHITE);
			viewLabels[i].addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					showView(index);
				}
			});
			views.add(viewLabels[i]);
		}
		top.add(views, BorderLayout.CENTER);
		top.add(createViewControls(), BorderLayout.EAST);
		getContentPane().add(top, BorderLayout.NORTH);

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setBackground(Color.DARK_GRAY);
		statusLabel = new JLabel(" ");
		statusLabel.setForeground(Color.WHITE);
		pollingLabel = new JLabel(" ");
		pollingLabel.setForeground(Color.LIGHT_GRAY);
		bottom.add(statusLabel, BorderLayout.CENTER);
		bottom.add(pollingLabel, BorderLayout.EAST);
		getContentPane().add(bottom, BorderLayout.SOUTH);

		setJMenuBar(createMenu());

		// The observer may be notified off the event thread, so the label is updated through
		// invokeLater. An empty or null message becomes a space, which keeps the status line one
		// text row high.
		StatusController.getInstance().addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String message = StatusController.getInstance().getLatestStatusMessage();
						statusLabel.setText(message == null || message.isEmpty() ? " " : message);
					}
				});
			}
		});
		// RESTORE_SHOW and RESTORED_SHOW bracket a show restore with a spinner, and the view is
		// reloaded once the restore is done. RDM_ON and RDM_OFF only change the polling text. Any
		// other notification is ignored.
		DeviceController.getInstance().addObserver(new Observer() {
			public void update(Observable o, final Object arg) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (DeviceController.RESTORE_SHOW.equals(arg)) {
							mainView.startSpinner("Restoring show...");
						} else if (DeviceController.RESTORED_SHOW.equals(arg)) {
							mainView.stopSpinner();
							mainView.reloadSelectedView();
						} else if (DeviceController.RDM_ON.equals(arg)) {
							pollingLabel.setText("Polling  ");
						} else if (DeviceController.RDM_OFF.equals(arg)) {
							pollingLabel.setText("Polling paused  ");
						}
					}
				});
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// The setting is read when the window first opens, not when the frame is built.
				if (ConfigurationManager.readSettingAsBoolean(ConfigurationValue.PERFORM_DISCOVERY_AT_STARTUP)) {
					DiscoveryHud.showWindow(reloadListener);
					// The transmitters are added from their announcements after the window opens:
					// the discovery starts once the first one is.
					final javax.swing.Timer firstTransmitter = new javax.swing.Timer(500, null);
					// The Swing timer fires every 500 ms on the event thread. It stops itself on
					// the first tick that finds a transmitter, then starts the full discovery
					// once.
					firstTransmitter.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (DeviceController.getInstance().getAllTransmitters().length > 0) {
								firstTransmitter.stop();
								DiscoveryHud.performFullDiscovery();
							}
						}
					});
					firstTransmitter.start();
				}
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Settings are written before System.exit, since nothing runs after it.
				ConfigurationManager.storeSettings();
				System.exit(0);
			}
		});

		// The pane places blobs by its own width, so it is laid out before devices arrive.
		validate();
		DeviceBlob.setIsSmall(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.USE_SMALL_ICONS));
		// Selecting the All tab reports a left click to the strip listener, which sets currentTab.
		// So showView(0) below passes the All tab, not null, to the pane.
		allTab.setSelected(true);
		showView(0);

		// RDM polling always starts here; incremental discovery starts only when its setting is
		// on.
		DeviceController.getInstance().startRdmPolling();
		if (ConfigurationManager.readSettingAsBoolean(ConfigurationValue.START_INCREMENTAL_DISCOVERY_AT_STARTUP)) {
			DeviceController.getInstance().startIncrementalDiscovery();
		}
	}

	/** Reloads the shown view when a window that changes the devices reports back. */
	private final ActionListener reloadListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			mainView.reloadSelectedView();
		}
	};

	/**
	 * Each card is added under the VIEW_NAMES entry of its view, which is the key showView later
	 * uses to flip the CardLayout.
	 */
	private JPanel createViewControls() {
		viewControls = new JPanel(new CardLayout());
		viewControls.setOpaque(false);

		JPanel map = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		map.setOpaque(false);
		JLabel lines = new JLabel("Lines");
		lines.setForeground(Color.WHITE);
		// The range 0 to 255 starts at 200, but the pane only hears of a value when the slider
		// changes. The starting 200 is not sent to it here.
		final JSlider intensity = new JSlider(0, 255, 200);
		intensity.setOpaque(false);
		intensity.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent e) {
				mainView.changeLineIntensity(intensity.getValue());
			}
		});
		map.add(lines);
		map.add(intensity);
		viewControls.add(map, VIEW_NAMES[0]);

		JPanel dmx = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dmx.setOpaque(false);
		dmxSource = new JComboBox<DmxSource>();
		// removeAllItems and the addItem calls in fillDmxSources fire this listener as the
		// selection changes. That is why showDmxSource returns early on an empty selection.
		dmxSource.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showDmxSource();
			}
		});
		JButton patch = new JButton("Auto-patch");
		patch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A transmitter entry patches with its own port number. An Art-Net entry patches
				// with the port's parent device. All devices patches nothing. Every case then
				// redraws the chosen source.
				DmxSource source = (DmxSource) dmxSource.getSelectedItem();
				if (source != null && source.transmitter != null) {
					DeviceController.getInstance().patchCurrentUniverse(source.transmitter, source.port);
				} else if (source != null && source.artNetPort != null) {
					DeviceController.getInstance().patchCurrentUniverse(source.artNetPort.getParentDevice(), source.artNetPort);
				}
				showDmxSource();
			}
		});
		JButton console = new JButton("Virtual console");
		console.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The virtual console gets a new list built from the keys of
				// DmxMapDevice.rdmDevices.
				VirtualConsoleHud.showForDevices(new ArrayList<RdmDevice>(DmxMapDevice.rdmDevices.keySet()));
			}
		});
		dmx.add(dmxSource);
		dmx.add(patch);
		dmx.add(console);
		viewControls.add(dmx, VIEW_NAMES[1]);

		JPanel list = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		list.setOpaque(false);
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(reloadListener);
		list.add(refresh);
		viewControls.add(list, VIEW_NAMES[2]);
		return viewControls;
	}

	private JMenuBar createMenu() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("SuperNova");
		addItem(file, "Discovery...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DiscoveryHud.showWindow(reloadListener);
			}
		});
		addItem(file, "Connections", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ConnectionsHud(DeviceMap.this, reloadListener);
			}
		});
		addItem(file, "Load show...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new LoadShowHud(DeviceMap.this);
			}
		});
		addItem(file, "Save show...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveShow();
			}
		});
		addItem(file, "Sensor monitoring", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new SensorMonitoringHud();
			}
		});
		addItem(file, "Graphs", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GraphHud.show();
			}
		});
		addItem(file, "Art-Net ports", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ArtNetPortSelectorHud.show();
			}
		});
		addItem(file, "Logs", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The Logs and Settings windows are made on first use, and the same window is
				// shown again on later choices.
				if (logs == null) {
					logs = new LogsHudWindow();
				} else {
					logs.getJDialog().setVisible(true);
				}
			}
		});
		addItem(file, "Settings", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (settings == null) {
					settings = new GeneralSettingsHud();
				} else {
					settings.getJDialog().setVisible(true);
				}
			}
		});
		addItem(file, "About", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutHudWindow.show();
			}
		});
		addItem(file, "Full screen", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				requestToggleFullScreen();
			}
		});
		bar.add(file);
		return bar;
	}

	/**
	 * Each item gets exactly the one listener passed in and is appended in call order, which sets
	 * the menu order.
	 */
	private static void addItem(JMenu menu, String text, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(action);
		menu.add(item);
	}

	private void saveShow() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("SuperNova show (*.show)", "show"));
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			DiskUtilities.saveShow(chooser.getSelectedFile());
		}
	}

	/** Shows view number index of VIEWS and its controls. */
	private void showView(int index) {
		// Exactly one view label ends up selected. The control card and the pane's view follow the
		// same index.
		for (int i = 0; i < viewLabels.length; i++) {
			viewLabels[i].setSelected(i == index);
		}
		((CardLayout) viewControls.getLayout()).show(viewControls, VIEW_NAMES[index]);
		// The DMX source list is refilled before the pane switches, so its first entry is already
		// chosen when the DMX map appears.
		if (VIEWS[index] == MainViewLayeredPane.DMX_MAP) {
			fillDmxSources();
		}
		// currentTab is the last tab that reported a left click, so the new view keeps the open
		// group.
		mainView.changeView(VIEWS[index], currentTab);
	}

	/** One entry of the DMX map's source chooser: a transmitter port, an Art-Net port or all devices. */
	private static class DmxSource {
		private final String label;
		private final JalroVexTransmitter transmitter;
		private final int port;
		private final ArtNetPort artNetPort;

		DmxSource(String label, JalroVexTransmitter transmitter, int port, ArtNetPort artNetPort) {
			this.label = label;
			this.transmitter = transmitter;
			this.port = port;
			this.artNetPort = artNetPort;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/** Rebuilt on each visit of the DMX map, since devices arrive at any time. */
	private void fillDmxSources() {
		// A transmitter gets one entry per port, named with its label and a letter. For two ports,
		// label T gives "T A" and "T B", and any port after the first is marked B. Art-Net ports
		// follow, and All devices is always last. Adding the first item to the emptied box selects
		// it and shows it.
		dmxSource.removeAllItems();
		for (JalroVexTransmitter tx : DeviceController.getInstance().getAllTransmitters()) {
			for (int p = 0; p < tx.getType().getNumberOfPorts(); p++) {
				dmxSource.addItem(new DmxSource(tx.getDeviceLabel() + " " + (p == 0 ? "A" : "B"), tx, p, null));
			}
		}
		for (ArtNetPort port : DeviceController.getInstance().getActiveArtNetPorts()) {
			dmxSource.addItem(new DmxSource(port.toString(), null, 0, port));
		}
		dmxSource.addItem(new DmxSource("All devices", null, 0, null));
	}

	private void showDmxSource() {
		DmxSource source = (DmxSource) dmxSource.getSelectedItem();
		if (source == null) {
			return;
		}
		if (source.transmitter != null) {
			mainView.setTransmitterAndPort(source.transmitter, source.port);
		} else if (source.artNetPort != null) {
			mainView.setArtNetPort(source.artNetPort);
		} else {
			mainView.setTransmitterAndPort();
		}
		mainView.repaint();
		// Monitoring is restarted on each source change only while the DMX monitoring setting is
		// on.
		if (ConfigurationManager.readSettingAsBoolean(ConfigurationValue.DMX_MONITORING)) {
			mainView.startDmxMonitoring();
		}
	}

	private void addTabToStrip(final TabbedJLabel tab) {
		// A tab selected by a click, by code or after a delete reports a BUTTON1 click.
		tab.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only left clicks on enabled tabs change currentTab and the pane's group.
				if (e.getButton() == MouseEvent.BUTTON1 && tab.isEnabled()) {
					currentTab = tab;
					if (mainView != null) {
						mainView.updateSelectedTab(tab);
					}
				}
			}
		});
		tabPanel.add(tab);
		tabPanel.revalidate();
		tabPanel.repaint();
	}

	/** Makes a tab for a group of devices and selects it. */
	public void addTab(ArrayList<DeviceBlob> blobs) {
		// The blob list is copied, so later changes to the caller's list do not change the group.
		TabbedJLabel tab = new TabbedJLabel(tabPanel, new ArrayList<DeviceBlob>(blobs));
		// The counter is raised before use: the first group tab is named Group 1.
		tab.setText("Group " + (++groupCount));
		addTabToStrip(tab);
		tab.setSelected(true);
	}

	public boolean isDarkColorScheme() {
		return darkColorScheme;
	}

	/**
	 * Switches between a window covering the screen and the window's former bounds: maximised
	 * where the window manager offers it, else sized to the screen.
	 */
	public void requestToggleFullScreen() {
		// When the window manager supports MAXIMIZED_BOTH, only that bit of the extended state is
		// set or cleared. The other state bits are kept.
		fullScreen = !fullScreen;
		if (getToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH)) {
			setExtendedState(fullScreen ? getExtendedState() | JFrame.MAXIMIZED_BOTH : getExtendedState() & ~JFrame.MAXIMIZED_BOTH);
		} else if (fullScreen) {
			// Without maximising, the current bounds are saved before the frame is sized to its
			// screen's bounds, and restored on the next toggle.
			normalBounds = getBounds();
			setBounds(getGraphicsConfiguration().getBounds());
		} else {
			setBounds(normalBounds);
		}
		validate();
	}

	/**
	 * Passes through to the pane for callers outside this class.
	 */
	public void startDmxMonitoring(JalroVexTransmitter transmitter) {
		mainView.startDmxMonitoring(transmitter);
	}

	public void stopDmxMonitoring(JalroVexTransmitter transmitter) {
		mainView.stopDmxMonitoring(transmitter);
	}
}

/*
 * Shows a dark HUD window titled "Connections" whose source list holds one row per transmitter
 * known to DeviceController, each labelled with its IP and the connected icon. The constructor
 * builds the list, wires a component listener to the HUD's dialog, sizes and shows the dialog, and
 * only then fills in the rows. When the dialog is hidden, the listener passed in is notified, so
 * the owner can react to the HUD closing.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmMessageController;

import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Tiny HUD displaying connections.
 */
public class ConnectionsHud extends HudWindow {

	public SourceList sourceList;
	private SourceListModel model = new SourceListModel();
	private SourceListCategory discoveredCategory = new SourceListCategory("Discovered devices");
	private SourceListCategory connectedCategory = new SourceListCategory("Connected devices");
	private RdmMessageController deviceController = RdmMessageController.getInstance();
	/**
	 * Icons are looked up by the keys "connected" and "disconnected" in this class's resource map.
	 */
	private ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(ConnectionsHud.class);
	private Icon connectedIcon;
	private Icon disconnectedIcon;
	private JDialog dialog;
	private ActionListener actionListener;
	private InfiniteProgressPanel glassPane;

	/**
	 * Constructor
	 * @param owner Parent frame
	 * @param acListener Listener notified when the HUD is hidden
	 */
	public ConnectionsHud(JFrame owner, ActionListener acListener) {
		super("Connections", owner);

		actionListener = acListener;

		connectedIcon = resourceMap.getIcon("connected");
		disconnectedIcon = resourceMap.getIcon("disconnected");
		model.addCategory(connectedCategory);

		sourceList = new SourceList(model);
		sourceList.useIAppStyleScrollBars();
		sourceList.setColorScheme(new SourceListDarkColorScheme());
		
		getJDialog().addComponentListener(new ComponentListener() {

			@Override
			public void componentResized(ComponentEvent event) {}

			@Override
			public void componentMoved(ComponentEvent event) {
				// An overlay held in dialog follows the HUD: it is kept 20 pixels right of and 60
				// below the HUD's top-left corner, at a fixed 122 by 16.
				if(dialog != null) {
					dialog.setBounds(getJDialog().getBounds().x + 20, getJDialog().getBounds().y + 60, 122, 16);
				}
				
			}

			@Override
			public void componentShown(ComponentEvent event) {}

			@Override
			public void componentHidden(ComponentEvent event) {
				if(dialog != null) {
					dialog.setVisible(false);
				}
				// The listener is passed a null event, so it must not read the event it receives.
				actionListener.actionPerformed(null);
			}
			
		});

		setContentPane(sourceList.getComponent());

		// The width is fixed at 400 and the height is the owner's height less 400, so a
		// 1000-pixel-high owner gives a 400 by 600 HUD.
		getJDialog().setSize(400, owner.getHeight() - 400);
		getJDialog().setLocationRelativeTo(owner);
		// Closing only hides the dialog, which fires componentHidden above and so notifies the
		// owner's listener.
		getJDialog().setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		getJDialog().setVisible(true);

		for(JalroVexTransmitter device : DeviceController.getInstance().getAllTransmitters()) {
			SourceListItem item = new SourceListItem(device.getIp(), connectedIcon);
			model.addItemToCategory(item, connectedCategory);
		}
	}


}

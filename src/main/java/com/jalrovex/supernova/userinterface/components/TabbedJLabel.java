package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents an element on the top toolbar of the userinterface.
 * Each tabbed label controls the display of a group of objects on the display area.
 */
@SuppressWarnings("serial")
public class TabbedJLabel extends JLabel {
	// The top panel with tabs
	private JPanel parent;
	// Is this the ALL-tab?
	private boolean isAllTab = false;

	public JPanel getParentPanel() {
		return parent;
	}

	public void setIsAllTab(boolean isAllTab) {
		this.isAllTab = isAllTab;
	}

	public boolean isAllTab() {
		return this.isAllTab;
	}

	// The objects associated with this tab
	private ArrayList<DeviceBlob> devices;

	// The menu controller
	private TabbedLabelMenuForm menu;

	// Create a new tabbed label
	public TabbedJLabel(JPanel parentPanel, ArrayList<DeviceBlob> devices) {
		// Fixed 74x25 size; setSize places the label even when the parent has no layout, and the
		// preferred size serves layouts that ask for one.
		this.setSize(74, 25);
		this.setPreferredSize(new Dimension(74, 25));
		this.setHorizontalAlignment(CENTER);
		this.setForeground(Color.LIGHT_GRAY);
		this.setFont(new Font("tahoma", 0, 11));
		this.parent = parentPanel;
		this.devices = devices;
		this.menu = new TabbedLabelMenuForm(this);

		if (devices != null) {
			// Add ourself to the nodes
			for (DeviceBlob b : devices) {
				// Hands each device this tab together with the device's current coordinates. A
				// null list is allowed here and leaves the tab with no devices.
				b.setTabPosition(this, b.getX(), b.getY());
			}
		}

		// Add the selectability
		this.addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent evt) {
				if (TabbedJLabel.this.isEnabled()) {
					if (!TabbedJLabel.this.isSelected()) {
						TabbedJLabel.this.setForeground(Color.LIGHT_GRAY);
					}

				}
			}

			public void mouseEntered(MouseEvent evt) {
				if (TabbedJLabel.this.isEnabled()) {
					if (!TabbedJLabel.this.isSelected()) {
						TabbedJLabel.this.setForeground(Color.WHITE);
					}
				}
			}

			public void mouseClicked(MouseEvent evt) {
				// If it is a right click, launch the menu for renaming + deleting
				if (evt.getButton() == MouseEvent.BUTTON3) {
					// Make sure it's not the all-nodes tab
					if (!isAllTab) {
						Point clickLocation = evt.getLocationOnScreen();

						// If the location exceeds the screen, move the menu back inside it
						if (clickLocation.x + TabbedJLabel.this.getWidth() > Toolkit.getDefaultToolkit()
								.getScreenSize().width) {
							// Shifts x left so that x plus the label's width stays within the
							// screen width. For example, a screen 1920 wide, a width of 74 and a
							// click at 1900 give x = 1846. The y value is left as it is.
							clickLocation.x = Toolkit.getDefaultToolkit().getScreenSize().width
									- TabbedJLabel.this.getWidth();
						}
						menu.setLocation(clickLocation);
						menu.setVisible(true);
					}

				} else { // Otherwise, just use the left click for selecting
					if (isEnabled()) {
						// Passes false because setSelected(true, true) sends a synthetic click
						// that ends up in this handler. Passing true here would select the tab
						// again without end.
						setSelected(true, false);
						repaint();
					}
				}
			}
		});

	}

	/** =========================== Selectability of the tab ========================== **/
	// Selection control
	private boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	// Just select the tab
	public void setSelected(boolean selected) {
		// Defaults to sending the synthetic click event.
		setSelected(selected, true);
	}

	// Select the tab and trigger the appropriate event?
	public void setSelected(boolean selected, boolean triggerEvent) {
		this.selected = selected;

		if (this.selected) {

			// Deselect all other labels with the same parent (assuming instance
			// of TabbedLabels)
			if (parent != null) {
				// Siblings are cleared with the one-argument overload. Its false branch only
				// recolours, so no event is sent for them. Components that are not TabbedJLabel
				// are skipped.
				for (Component l : parent.getComponents()) {
					if (l instanceof TabbedJLabel && !l.equals(this)) {
						((TabbedJLabel) l).setSelected(false);
					}
				}
			}

			setForeground(Color.WHITE);

			// Show only the devices belonging to the selected tab
			if (this.isAllTab) {
				DeviceBlob.setVisibleDevices(null);
				DeviceBlob.showAll();
				DeviceBlob.selectGlobalTab();
			} else {
				// A tab that is not the all-tab needs a non-null device list here. The loop below
				// would throw NullPointerException on null, unlike the constructor and
				// getDeviceList.
				DeviceBlob.hideAllExcept(devices);

				// Mark this tab as the selected one on its devices
				for (DeviceBlob blob : devices) {
					blob.setSelectedTab(this);
				}
			}

			// If this is a trigger event
			if (triggerEvent) {
				// A left click with count 1 at (0,0), dispatched synchronously to every mouse
				// listener, including this label's own. That listener re-enters with triggerEvent
				// false.
				MouseEvent evt = new MouseEvent(this, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						MouseEvent.BUTTON1_DOWN_MASK, 0, 0, 1, false, MouseEvent.BUTTON1);
				processMouseEvent(evt);
			}
		} else {
			setForeground(Color.LIGHT_GRAY);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (selected) {
			// Draws on a copy so the hints and paints do not carry over to
			// super.paintComponent(g).
			Graphics2D g2d = (Graphics2D) g.create();

			// Enable AA
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Paint edges
			g2d.setColor(new Color(78, 78, 78, 255));
			g2d.drawRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 5, 5, 5);

			// Paint background
			g2d.setPaint(new Color(30, 30, 30, 255));
			// Fills to the full height, past the outline's bottom, so a selected tab has no bottom
			// edge. The unselected tab stops 6 pixels short.
			g2d.fillRoundRect(1, 1, this.getWidth() - 2, this.getHeight(), 5, 5);

			// Repaint all the shadows

			// Top shadow..
			GradientPaint topShadow = new GradientPaint(2, 2, new Color(0, 0, 0, 255), 2, 10, new Color(30, 30, 30, 0));
			g2d.setPaint(topShadow);
			g2d.fillRect(2, 2, getWidth() - 4, 10);

			// Left Shadow
			GradientPaint leftShadow = new GradientPaint(1, 0, new Color(0, 0, 0, 255), 7, 0,
					new Color(30, 30, 30, 0));
			g2d.setPaint(leftShadow);
			g2d.fillRect(1, 2, 6, getHeight() - 7);

			// Right Shadow
			GradientPaint rightShadow = new GradientPaint(getWidth() - 8, 0, new Color(30, 30, 30, 0), getWidth() - 2,
					0, new Color(0, 0, 0, 255));
			g2d.setPaint(rightShadow);
			g2d.fillRect(getWidth() - 8, 2, 6, getHeight() - 7);
			g2d.dispose();

		}

		else {

			Graphics2D g2d = (Graphics2D) g.create();

			// Enable AA
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Paint edges
			g2d.setColor(new Color(78, 78, 78, 255));
			g2d.drawRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 6, 5, 5);

			// Paint background
			g2d.setPaint(new Color(50, 50, 50, 255));
			g2d.fillRect(1, 1, this.getWidth() - 2, this.getHeight() - 6);
			g2d.dispose();

		}

		// The text is painted last, over the custom background.
		super.paintComponent(g);
	}

	// Return the list of device objects
	public ArrayList<Object> getDeviceList() {
		// Create a new list of devices
		ArrayList<Object> list = new ArrayList<Object>();

		// Add the device of each blob
		if (devices != null) {
			for (DeviceBlob device : devices) {
				list.add(device.getDevice());
			}
		}

		return list;
	}
}

/*
 * Shows DatabaseManager's event log and message log in two read-only tables and refreshes both
 * whenever the HUD dialog is shown, when Refresh is pressed, and after Clear has run
 * emptyDatabase. initComponents creates, names, wires and lays out the widgets. The constructor
 * then stores the parent window and hooks the dialog's componentShown event to loadLogs. Each load
 * replaces both table models instead of editing rows. Close only hides the dialog, so the same
 * panel and listener serve every later showing.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.jalrovex.supernova.dataaccess.DatabaseManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the event log and the message log kept in the database (the newest 100 rows of each), and
 * empties both on Clear.
 */
public class LogsHudPanel extends JPanel {

    /**
     * Headers for the two tables; the row arrays returned by getAllEventLogs and getAllMessageLogs
     * are laid out against these columns in this order.
     */
    private static final String[] EVENT_COLUMNS = {"Time", "Level", "Message"};
    private static final String[] MESSAGE_COLUMNS = {"Time", "Type", "Sub type", "Level", "Source", "Destination", "Command", "Parameter data"};

    /**
     * Window whose dialog Close hides and whose showing triggers a reload; the Close listener
     * reads this field only when clicked, so setting it after initComponents is enough.
     */
    private HudWindow parent;
    private JLabel eventLabel;
    private JLabel messageLabel;
    private JTable eventTable;
    private JTable messageTable;
    private JScrollPane eventScrollPane;
    private JScrollPane messageScrollPane;
    private JButton refreshButton;
    private JButton clearButton;
    private JButton closeButton;

    /**
     * initComponents must run first because loadLogs, reached through the shown listener, writes
     * into eventTable and messageTable.
     */
    public LogsHudPanel(HudWindow parent) {
	initComponents();
	this.parent = parent;
	// The window is hidden and shown again, so the logs are read on every showing.
	parent.getJDialog().addComponentListener(new ComponentAdapter() {

	    @Override
	    public void componentShown(ComponentEvent e) {
		// This also covers the first showing, so the constructor does no load of its own.
		loadLogs();
	    }
	});
    }

    /**
     * Reads both logs again from the database.
     */
    private void loadLogs() {
	// Both queries run on the calling thread, which is the event dispatch thread for the button
	// and shown events that reach here.
	eventTable.setModel(new ReadOnlyTableModel(DatabaseManager.getInstance().getAllEventLogs(), EVENT_COLUMNS));
	messageTable.setModel(new ReadOnlyTableModel(DatabaseManager.getInstance().getAllMessageLogs(), MESSAGE_COLUMNS));
    }

    /**
     * Cells never accept edits, so double-clicking a log row opens no editor and the rows stay
     * exactly as read.
     */
    private class ReadOnlyTableModel extends DefaultTableModel {

	public ReadOnlyTableModel(Object[][] data, String[] columns) {
	    super(data, columns);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
	    return false;
	}
    }

    /**
     * The tables start without log data; they receive their real models only from loadLogs.
     */
    private void initComponents() {
	eventLabel = HudWidgetFactory.createHudLabel("Event log");
	messageLabel = HudWidgetFactory.createHudLabel("Message log");
	eventTable = MacWidgetFactory.createITunesTable(null);
	messageTable = MacWidgetFactory.createITunesTable(null);
	eventScrollPane = new JScrollPane(eventTable);
	messageScrollPane = new JScrollPane(messageTable);
	refreshButton = HudWidgetFactory.createHudButton("Refresh");
	clearButton = HudWidgetFactory.createHudButton("Clear logs");
	closeButton = HudWidgetFactory.createHudButton("Close");

	setName("Form"); // NOI18N
	setOpaque(false);
	eventTable.setName("eventTable"); // NOI18N
	messageTable.setName("messageTable"); // NOI18N
	eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	messageTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	clearButton.setName("clearButton"); // NOI18N

	refreshButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		loadLogs();
	    }
	});
	clearButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// The database is emptied first and then read back, so the tables show whatever remains
		// after emptyDatabase.
		DatabaseManager.getInstance().emptyDatabase();
		loadLogs();
	    }
	});
	closeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent evt) {
		// Hidden rather than disposed, so the next setVisible(true) fires componentShown again and
		// reloads the logs.
		parent.getJDialog().setVisible(false);
	    }
	});

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	// Both scroll panes prefer 940 pixels of width and may grow without limit; the three buttons
	// share one row aligned to the trailing edge.
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(eventLabel).addComponent(eventScrollPane, GroupLayout.DEFAULT_SIZE, 940, Short.MAX_VALUE).addComponent(messageLabel).addComponent(messageScrollPane, GroupLayout.DEFAULT_SIZE, 940, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(refreshButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clearButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(closeButton))).addContainerGap()));
	// Each table prefers 200 pixels of height and grows with the window; an UNRELATED gap
	// separates the event section from the message section.
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(eventLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(eventScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(messageLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(messageScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(refreshButton).addComponent(clearButton).addComponent(closeButton)).addContainerGap()));
    }
}

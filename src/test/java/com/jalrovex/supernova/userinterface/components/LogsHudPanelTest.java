/*
 * Writes one Error event to the database with the log level at Information and opens the logs
 * window. It checks that the event table shows that single event's level and message. Then it
 * clicks Clear and checks that both the table and the database are empty.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Needs a display (Xvfb) and, since the window is owned by the main window, a network namespace
 * (see StandInDevices).
 */
public class LogsHudPanelTest {

    @After
    public void closeHuds() throws Exception {
        StandInDevices.closeDialogs();
    }

    @Test
    public void showsALoggedEventUntilCleared() throws Exception {
        StandInDevices.start();
        // Set before logToDatabase; the test relies on this level letting the Error entry be
        // stored.
        ConfigurationManager.writeSetting(ConfigurationValue.LOG_LEVEL, LogLevel.Information.toString());
        DatabaseManager.getInstance().logToDatabase("Lost communication with Stage left", LogLevel.Error);

        StandInDevices.onEdt(() -> new LogsHudWindow());
        // The logs are read when the window shows, on the event thread.
        StandInDevices.onEdt(() -> {
            JTable events = StandInDevices.named(JTable.class, "eventTable");
            // Exactly one row, so the test depends on the event log holding no earlier entries.
            assertEquals(1, events.getRowCount());
            assertEquals(LogLevel.Error, events.getValueAt(0, 1));
            assertEquals("Lost communication with Stage left", events.getValueAt(0, 2));

            StandInDevices.named(JButton.class, "clearButton").doClick();
            assertEquals(0, events.getRowCount());
            return null;
        });
        // Clearing must empty the stored log as well, not only the table model.
        assertEquals(0, DatabaseManager.getInstance().getAllEventLogs().length);
    }
}

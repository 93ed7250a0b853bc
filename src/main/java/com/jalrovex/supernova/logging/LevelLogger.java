/*
 * Appends timestamped DMX channel levels to a text file that is opened lazily on first use.
 * logFrame passes each nonzero slot of a frame to logLevel, which initializes on demand, writes
 * one line and flushes it. I/O failures go to the database exception log instead of being thrown.
 */
package com.jalrovex.supernova.logging;

import com.jalrovex.supernova.dataaccess.DatabaseManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class LevelLogger {

	private static boolean isInitialized = false;
	private static File logFile = null;
	private static String fileName = "acn.log";
	private static FileWriter writer = null;

	/**
	 * If the file cannot be created this returns before setting isInitialized, so the next call
	 * tries again; if only the writer fails, it is marked initialized with writer still null, and
	 * later calls write nothing.
	 */
	private static void initialize() {
		if (!isInitialized) {
			logFile = new File(fileName);
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException ex) {
					DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
					return;
				}
			}
			try {
				// FileWriter without an append flag truncates an existing file, so the log
				// restarts empty on each run.
				writer = new FileWriter(logFile);
			} catch (IOException ex) {
				DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			}
		}
		isInitialized = true;
	}

	public static void logFrame(byte[] dmxFrame) {
		for (int i = 0; i < dmxFrame.length; i++) {
			if (dmxFrame[i] != 0) {
				logLevel(i, dmxFrame[i]);
			}
		}
	}
	public static void logLevel(int channel, byte level) {
		if (!isInitialized) {
			initialize();
		}
		if (writer == null) {
			return;
		}
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		try {
			// Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -56 is logged as
			// 200.
			writer.append(date.toString() + ": Chan: " + channel + " Level: " + (level & 0x00FF) + " \r\n");
			writer.flush();
		} catch (IOException ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}


	}
}

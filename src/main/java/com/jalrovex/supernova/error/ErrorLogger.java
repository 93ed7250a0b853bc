/*
 * Static error-reporting helpers: logError prints an exception's stack trace, showError writes a
 * line to standard error, and getLogger returns the named java.util.logging logger.
 */
package com.jalrovex.supernova.error;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.util.logging.Logger;

public class ErrorLogger {

	private static BufferedWriter writer;
	private static PrintWriter pStream;

	public static void logError(Exception e) {
		e.printStackTrace();
	}

	public static Logger getLogger(String name, Exception ex) {
		return Logger.getLogger(name);
	}

	public static void showError(String message) {
		System.err.println(message);
	}
}

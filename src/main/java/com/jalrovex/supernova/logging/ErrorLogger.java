/*
 * Static error-reporting helpers: logError prints a stack trace, showError writes a line to
 * standard error, getLogger returns the java.util.logging logger named by its first argument, and
 * logInfo has an empty body.
 */
package com.jalrovex.supernova.logging;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.util.logging.Logger;

public class ErrorLogger {

	private static BufferedWriter writer;
	private static PrintWriter pStream;

	public static void logError(Exception e) {
		e.printStackTrace();
	}

	public static void logInfo(String s) {

	}

	public static Logger getLogger(String name, Exception ex) {
		return Logger.getLogger(name);
	}

	public static void showError(String message) {
		System.err.println(message);
	}
}

/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.common;

public class ErrorLogger {

	public static void log(Throwable t) {
		System.err.println("testin: " + t);
	}
}

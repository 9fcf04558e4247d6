/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.common;

/** The agent runs no background tasks here, so there is nothing to stop. */
public class ServiceController {

	public static void stop() {
	}
}

/*
 * Plain holder for version details: a version string, a download URL, a message and an integer
 * usability flag.
 */
package com.evtetro.vch.model;

public class AppVersion {

	public String newVersion;
	public String downloadURL;
	public String verMessage;
	public int versionCanUse;

}

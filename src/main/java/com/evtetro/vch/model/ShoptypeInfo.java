/*
 * Describes one shop type by its ico, tid, val, sub_type and egname strings.
 */
package com.evtetro.vch.model;

public class ShoptypeInfo {
	public String ico;
	public String tid;
	public String val;
	public String sub_type;
	public String egname;

}

/*
 * Holds only a name string and no other order fields.
 */
package com.evtetro.vch.model;

public class OrderInfo {
	
	public String name;
}

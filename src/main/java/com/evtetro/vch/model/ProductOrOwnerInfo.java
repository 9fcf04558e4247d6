/*
 * Holds id, name, unit, owning uid and price, all as strings.
 */
package com.evtetro.vch.model;

public class ProductOrOwnerInfo {
	
	public String id;
	public String name;
	public String unit;
	public String uid;
	public String price; // 金额

}

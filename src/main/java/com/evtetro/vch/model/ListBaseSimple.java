/*
 * Minimal order record holding id, user, parent id, note and cost, all as strings.
 */
package com.evtetro.vch.model;

public class ListBaseSimple {
	
	public String id;
	public String uid;
	public String pid; // 父id
	public String add_cost; // 备注
	public String cost;
	

}

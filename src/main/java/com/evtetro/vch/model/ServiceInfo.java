/*
 * Generic name and value pair of strings for a service interface entry.
 */
package com.evtetro.vch.model;

/**
 * 服务接口信息
 * 
 * 
 */

public class ServiceInfo {

	public String name;
	public String val;
}

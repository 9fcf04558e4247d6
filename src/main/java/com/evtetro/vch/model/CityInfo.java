/*
 * Wraps a single city name string and holds no other state.
 */
package com.evtetro.vch.model;

/**
 * 城市信息
 * 
 * */

public class CityInfo {

	public String city_Name; // 城市名
	
}

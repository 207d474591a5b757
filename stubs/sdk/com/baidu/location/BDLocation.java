/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one
 * location result, holding the city the device reported (null when it reported none).
 */
package com.baidu.location;

public class BDLocation {

	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}

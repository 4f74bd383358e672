// Stand-in for the Baidu location SDK: one position fix with its address parts, read from the system
// properties dahuo.lat, dahuo.lng, dahuo.city, dahuo.district, dahuo.street, dahuo.streetno, dahuo.addr;
// by default Shanghai, People's Square.
package com.baidu.location;

public class BDLocation {
	private final double latitude = Double.parseDouble(System.getProperty("dahuo.lat", "31.2304"));
	private final double longitude = Double.parseDouble(System.getProperty("dahuo.lng", "121.4737"));
	private final String city = System.getProperty("dahuo.city", "上海市");
	private final String district = System.getProperty("dahuo.district", "黄浦区");
	private final String street = System.getProperty("dahuo.street", "人民大道");
	private final String streetNumber = System.getProperty("dahuo.streetno", "200号");

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Gives the city here; the Baidu SDK returns the province.
	 */
	public String getProvince() {
		return city;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return System.getProperty("dahuo.addr", city + district + street + streetNumber);
	}
}

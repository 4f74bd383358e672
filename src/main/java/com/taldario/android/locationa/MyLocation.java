/*
 * Plain holder for raw latitude and longitude, Baidu coordinates under separate names, address
 * fields and a task id. Each is set or read with no checks.
 */
package com.taldario.android.locationa;

/**
 * 一次定位结果: 原始坐标, 百度坐标和地址
 */
public class MyLocation {
	private double latitude, longitude;
	private double lat_baidu, lon_baidu;
	private String realAddress, city, province, district, street, streetNo, deviceName;
	private int taskId;

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLat_baidu(double lat_baidu) {
		this.lat_baidu = lat_baidu;
	}
	public void setLon_baidu(double lon_baidu) {
		this.lon_baidu = lon_baidu;
	}
	/** 百度 (国内) 坐标 */
	public double getRealLatitude() {
		return lat_baidu;
	}
	public double getRealLongitude() {
		return lon_baidu;
	}
	public String getRealAddress() {
		return realAddress;
	}
	public void setRealAddress(String realAddress) {
		this.realAddress = realAddress;
	}
	public String getCity() {
		return city;
	}
	public String getProvince() {
		return province;
	}
	public String getDistrict() {
		return district;
	}
	public String getStreet() {
		return street;
	}
	public String getStreetNo() {
		return streetNo;
	}
	public String getDeviceName() {
		return deviceName;
	}
	/** -99 表示来自第二套定位系统 */
	public int getTaskId() {
		return taskId;
	}
}

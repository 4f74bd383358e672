/*
 * Record of a viewed dish. The six-argument constructor sets every field except id, there are no
 * setters, and both constructors leave id at 0. cid is stored but has no getter.
 */
package com.calrilix.bean;

/** 足迹: 看过的菜 (xUtils DbUtils 表, 主键 id) */
public class foodLogItem {
	private int id;
	private int cid;
	private int fid;
	private String fname;
	/**
	 * The price is kept as text, so it is stored exactly as passed, with no number parsing or
	 * formatting.
	 */
	private String price;
	private String nickname;
	private String fpic;

	public foodLogItem() {
	}

	public foodLogItem(int cid, int fid, String fname, String price, String nickname, String fpic) {
		this.cid = cid;
		this.fid = fid;
		this.fname = fname;
		this.price = price;
		this.nickname = nickname;
		this.fpic = fpic;
	}

	public int getId() {
		return id;
	}
	public int getFid() {
		return fid;
	}
	public String getFname() {
		return fname;
	}
	public String getPrice() {
		return price;
	}
	public String getNickname() {
		return nickname;
	}
	public String getFpic() {
		return fpic;
	}
}

/*
 * Mutable bean for one cart row: each accessor pair reads or writes one field with no checks, so
 * callers decide what num, price and hasDeliver hold. Unset int fields stay 0 and unset strings
 * stay null until a setter fills them.
 */
package com.calrilix.bean;

/** 购物车一行 (xUtils DbUtils 表, 主键 id) */
public class CartItem {
	private int id;
	private int cid;
	private int fid;
	private String fname;
	private String food_kind;
	private String fpic;
	private String hgid;
	private int hid;
	private int num;
	/**
	 * Unit price is held as a double, unlike foodLogItem, which keeps its price as a String.
	 */
	private double price;
	private int hasDeliver;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getFood_kind() {
		return food_kind;
	}
	public void setFood_kind(String food_kind) {
		this.food_kind = food_kind;
	}
	public String getFpic() {
		return fpic;
	}
	public void setFpic(String fpic) {
		this.fpic = fpic;
	}
	public String getHgid() {
		return hgid;
	}
	public void setHgid(String hgid) {
		this.hgid = hgid;
	}
	public int getHid() {
		return hid;
	}
	public void setHid(int hid) {
		this.hid = hid;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getHasDeliver() {
		return hasDeliver;
	}
	public void setHasDeliver(int hasDeliver) {
		this.hasDeliver = hasDeliver;
	}
}

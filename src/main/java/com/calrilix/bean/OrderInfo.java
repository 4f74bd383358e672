/*
 * Carries the details of one ordered food item (names, ids, quantity, unit price, picture and a
 * cart flag) and exposes a single process-wide instance that screens fill and read. The static
 * instance is created lazily on first request. The eight-argument getInstance overwrites that
 * instance's fields in place, so every holder of an earlier reference sees the new values.
 */
package com.calrilix.bean;

public class OrderInfo {
	String nname;
	String fname;
	int cid;
	int num;
	float price;
	
	private String pic;
	private int type;
	private String foodKindName;
	private String hid;
	int fsid;

	/**
	 * Starts at 0 and changes only through its setter.
	 */
	private int fromCart=0;

	public int getFromCart() {
		return fromCart;
	}
	public void setFromCart(int fromCart) {
		this.fromCart = fromCart;
	}
	public String getFoodKindName() {
		return foodKindName;
	}
	public void setFoodKindName(String foodKindName) {
		this.foodKindName = foodKindName;
	}

	public String getHid() {
		return hid;
	}
	public void setHid(String hid) {
		this.hid = hid;
	}

	/**
	 * Shared instance. setInstance may replace it with any object, including null, after which the
	 * next getInstance builds a fresh empty one.
	 */
	private static OrderInfo orderInfo;
	public static OrderInfo getInstance() {
		if (orderInfo == null) {
			orderInfo = new OrderInfo();
		}
		return orderInfo;
	}

	public static OrderInfo setInstance(OrderInfo o) {
		orderInfo = o;
		return orderInfo;
	}

	/**
	 * 填充共享的订单实例并返回
	 * 
	 * @param fname
	 *            菜名字
	 * @param num
	 *            数量
	 * @param price
	 *            单价
	 * @return
	 */
	public static OrderInfo getInstance(String nname,String pic,int type,int cid, String fname, int fsid,
			int num, float price) {
		// Only the eight passed values are written; foodKindName, hid and fromCart keep whatever
		// an earlier fill left on the shared object.
		if (orderInfo == null) {
			orderInfo = new OrderInfo();
		}
		orderInfo.setType(type);
		orderInfo.setCid(cid);
		orderInfo.setFname(fname);
		orderInfo.setFsid(fsid);
		orderInfo.setNname(nname);
		orderInfo.setNum(num);
		orderInfo.setPrice(price);
		orderInfo.setPic(pic);
		
		return orderInfo;
	}

	public String getNname() {
		return nname;
	}

	public void setNname(String nname) {
		this.nname = nname;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public int getFsid() {
		return fsid;
	}

	public void setFsid(int fid) {
		this.fsid = fid;
	}


	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
	
}

/*
 * Holds a cook's verification data as plain fields: four strings and an issign flag, each written
 * by its setter with no checks.
 */
package com.calrilix.bean;

/** 厨师认证资料 */
public class Cook_auth {
	private String healthPic;
	private String realname;
	private String idno;
	private String pic;
	/**
	 * This is a boxed Integer, so it stays null until setIssign is called. A caller that unboxes
	 * getIssign before then gets a NullPointerException.
	 */
	private Integer issign;

	public String getHealthPic() {
		return healthPic;
	}
	public void setHealthPic(String healthPic) {
		this.healthPic = healthPic;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getIdno() {
		return idno;
	}
	public void setIdno(String idno) {
		this.idno = idno;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public Integer getIssign() {
		return issign;
	}
	public void setIssign(int issign) {
		this.issign = issign;
	}
}

/*
 * Holds one comment's date, star-level type and content as public strings, each with a plain
 * getter and setter.
 */
package com.taldario.msapp.bean;

public class CommentInfo {
	public String comment_date;
	/**
	 * The star level is kept as a string, not a number.
	 */
	public String comment_star_level_type;
	public String comment_content;

	public String getComment_date() {
		return comment_date;
	}
	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}
	public String getComment_star_level_type() {
		return comment_star_level_type;
	}
	public void setComment_star_level_type(String comment_star_level_type) {
		this.comment_star_level_type = comment_star_level_type;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
}

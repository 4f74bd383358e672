/*
 * Returns the name of the folder holding path: "/a/b/c.jpg" gives "b", and a bare name with no
 * parent gives "".
 */
package com.taldario.framework.widget.MultiAlbum;

import java.io.File;

/**
 * 相册工具
 */
public class Util {

	/** 图片所在目录的名字 (即相册名) */
	public static String getDir(String path) {
		String p = new File(path).getParent();
		return p == null ? "" : new File(p).getName();
	}
}

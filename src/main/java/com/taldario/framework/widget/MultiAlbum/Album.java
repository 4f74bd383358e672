package com.taldario.framework.widget.MultiAlbum;

/**
 * 相册专辑实体模型
 * 		1.相册名称
 * 		2.相册数量
 * 		3.封面
 */
public class Album {

	/**相册名称*/
	public String mName;
	/**相册封面url*/
	public String mCoverUrl;
	/**相册数量*/
	public String mNum;
	
}

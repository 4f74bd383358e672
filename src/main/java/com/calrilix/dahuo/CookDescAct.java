/*
 * Edits the cook's self-introduction text and a grid of photos, then posts both to the server. On
 * create it loads the saved text and comma-separated photo URLs, adds one tile per URL and then a
 * trailing "add" tile that opens the camera. The tile's tag is what marks a real photo: the add
 * tile has none, a new photo gets its full URL only when its upload succeeds, and getUrls and
 * upload collect tags only. Picking a picture turns the last tile into a photo (selPicCallback),
 * then the upload result either tags it or removes it. btn_ok checks the text and posts the text
 * with the joined tags, then finishes on success.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.cookdesc)
public class CookDescAct extends CameraActivity  {
	/**
	 * Tile limit counting the add tile: selPicCallback appends a new add tile only while fewer
	 * than nine tiles exist, so a full grid holds nine photos and no add tile.
	 */
	private final int MAX_IMAGE_NUMBER = 9;
	FlowLayout mGridLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Configures the camera base (crop on, upload endpoint) before its onCreate runs.
		isNeedCut=true;
		setUploadUrl(DdUtil.getUrl(mthis, R.string.UploadPicController));
		super.onCreate(savedInstanceState);		
		DdUtil.setTitle(mthis, "自我介绍");
		mGridLayout = (FlowLayout) findViewById(R.id.pic_flow);
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookDesc)+"?cid="+DdUtil.getCookId(mthis),
				DdUtil.LoadingType.PAGELOADING,new OnCallBack(){
			@SuppressWarnings("unchecked")
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				HashMap<String, Object> imap=(HashMap<String, Object>)DdUtil.getInfoMap(j);
				// Without an info object only the add tile is shown.
				if(imap.get("info")!=null){
					HashMap<String,Object> info=(HashMap<String, Object>) DdUtil.getHashMap(imap.get("info"));
					String desc=DdUtil.getStr(info.get("desc"));
					if(desc.length()>0){
						aq.id(R.id.desc).text(desc);
					}
					String pics=DdUtil.getStr(info.get("pics"));
					if(pics.length()>0){
						String[] list=pics.split(",");
						if(list.length>0){
							for (String imgsrc : list) {
								addImage(imgsrc);
							}
						}
					}
				}
				// The add tile is always appended last after loading, whatever the number of saved
				// photos.
				addImage();
			}

			public void onGetBinError(String msg) {
			}

			public void onGet(int percent) {
			}
		});
	}
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// Only the text is required; the photo list may be empty.
		if(aq.id(R.id.desc).getText().length()==0){
			DdUtil.showTip(mthis, "简介不能为空!");
		}else{
			upload();
		}
	}
	/**
	 * Joins the dealpic form of each tagged tile's tag with commas and drops the leading comma.
	 * For example, tags a and b give ",a,b" and then "a,b", and no tags give "". Untagged tiles
	 * (the add tile, or a photo whose upload has not finished) are skipped.
	 */
	private String getUrls() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			View view = mGridLayout.getChildAt(i);
			if (view.getTag() != null) {
				sb.append("," +DdUtil.dealpic(view.getTag()));
			}
		}
		return sb.length() > 0 ? sb.substring(1) : "";
	}
	/**
	 * A null url builds the add tile that opens the camera. Otherwise it builds a photo tile
	 * tagged with the url, where a click opens the image browser on all URLs and a long press
	 * offers deletion. Either tile is appended at the end of the grid.
	 */
	private void addImage(String url) {
		final View imgView = View.inflate(this, R.layout.item_photo, null);
		ImageView img = (ImageView) imgView.findViewById(R.id.img);
		if (url == null) {
			img.setImageResource(R.drawable.addpic);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePicture();
				}
			});
		} else {				
			aq.id(img).image(url);
			imgView.setTag(url);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = DdUtil.dealpic(v.getTag());
					Intent it = new Intent(mthis, ImageBrower.class);
					it.putExtra("urls", getUrls());
					it.putExtra("url", tag);
					startActivity(it);
				}
			});

			imgView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					showDeletePictureDialog(v);
					return true;
				}
			});
		}
		mGridLayout.addView(imgView);
	}
	@Override
	public void submitFinishCallback(String pbrs) {
		try {
			JSONObject jo=JSON.parseObject(pbrs);
			if(jo.get("infoMap")!=null){
				String img=( (JSONObject)jo.get("infoMap")).getString("img");
				imgViewLast.setTag(DdUtil.getImgBaseUrl(mthis)+img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void submitFailCallback() {
		// Checked before removal: the failed tile is last only when no add tile followed it (grid
		// was full), so removing it needs a new add tile.
		boolean wasLast = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1) == imgViewLast;
		mGridLayout.removeView(imgViewLast);
		if (wasLast) {
			addImage();
		}
	}
	/**
	 * Joins the tags as stored, without dealpic, into the comma-separated pics value sent with the
	 * text and cook credentials.
	 */
	public void upload() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			if(mGridLayout.getChildAt(i).getTag()!=null){
				sb.append("," +  mGridLayout.getChildAt(i).getTag());
			}
		}
		String imgurlall = "";
		if (sb.length() > 0) {
			imgurlall = sb.substring(1);
		}
		DdUtil.log("imgs:结束上传");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", DdUtil.getCookId(mthis));	
		params.put("cpass",DdUtil.getCookPass( mthis));
		params.put("desc", aq.id(R.id.desc).getText().toString());
		params.put("pics", imgurlall);
		String url=DdUtil.getUrl(mthis, R.string.ChangeCookDesc);
		DdUtil.log(DdUtil.getPostUrl(url, params));
		DdUtil.getJson(mthis, url, params, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				DdUtil.getInfoMap(j);
				// On a success status the local upload folder is cleared and the screen closes.
				DdUtil.dealStatus(mthis, j, new ICallBack(){
					public void OnCallBack() {
						DdUtil.delFolder(mthis, DdUtil.IMGFILEPATH_UPIMGS, null);
						finish();
					}						
				});
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
	}
	/**
	 * Confirms, then removes the tile and restores an add tile if none remains. For example, with
	 * nine photos and no add tile, deleting one leaves eight children whose last (index 7) is
	 * tagged, so an add tile is appended. If only one tile is left, its image is reset to the add
	 * icon.
	 */
	private void showDeletePictureDialog(final View v) {
		DDAlert.showAlert(mthis, "", null, "删除照片", new IChoiceCallBack() {
			@Override
			public void OnCallBack(int whichButton) {
				if (whichButton == 0) {			
					mGridLayout.removeView(v);
					if (mGridLayout.getChildCount() == 1) {
						View imgView = mGridLayout.getChildAt(0);
						ImageView img = (ImageView) imgView
								.findViewById(R.id.img);
						aq.id(img).image(R.drawable.addpic);
					}
					if (mGridLayout.getChildCount() == MAX_IMAGE_NUMBER - 1) {
						View view = mGridLayout.getChildAt(
								MAX_IMAGE_NUMBER - 2);
						if (view != null && view.getTag() != null) {
							addImage();
						}
					} else if (mGridLayout.getChildCount() == 0) {
						addImage();
					}
				}
			}
		});
	}

	private void addImage() {
		addImage(null);
	}

	/**
	 * Tile most recently filled by selPicCallback; both upload callbacks act on whichever tile
	 * this points to at that moment.
	 */
	View imgViewLast;

	@Override
	public void selPicCallback() {
		// The tile being filled is the current last child, the add tile. It shows the picked image
		// and gets photo handlers, but its tag stays unset until the upload succeeds.
		imgViewLast = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1);
		ImageView img = (ImageView) imgViewLast.findViewById(R.id.img);		
		img.setImageURI(bmp);

		imgViewLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = DdUtil.dealpic(v.getTag());
				Intent it = new Intent(mthis, ImageBrower.class);
				it.putExtra("urls", getUrls());
				it.putExtra("url", tag);
				startActivity(it);
			}
		});

		imgViewLast.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				showDeletePictureDialog(v);
				return true;
			}
		});

		// With nine tiles now present the grid is full and no new add tile is appended.
		if (mGridLayout.getChildCount() < MAX_IMAGE_NUMBER) {
			addImage();
		}
	}
}

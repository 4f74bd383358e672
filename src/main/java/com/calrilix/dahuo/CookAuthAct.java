/*
 * Lets the user collect up to nine certificate photos for one document type and submit them as a
 * comma-separated list of uploaded image urls. onCreate builds photo tiles in a FlowLayout from
 * the pics of the matching type in the passed-in json, then appends an add tile whose click starts
 * the camera flow of CameraActivity. After an upload, submitFinishCallback pairs each local file
 * with a returned image name, tags the last tile with the full url and calls selPicCallback, which
 * turns that tile into a photo tile and appends a fresh add tile. A view tag marks a tile as an
 * uploaded photo, and getUrls and upload read only tagged tiles.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.DDApplication;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.imgUtl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.cookauth_set)
public class CookAuthAct extends CameraActivity {
	// 所有图片的容器
	FlowLayout mGridLayout;
	// 前一个view，添加图片的按钮
	View imgViewLast;

	/**
	 * Counts all children of mGridLayout, the add tile included: selPicCallback appends a new add
	 * tile only while fewer than nine children exist, so a full grid holds nine photo tiles and no
	 * add tile.
	 */
	private final int MAX_IMAGE_NUMBER = 9;
	/**
	 * Document type from the intent, 1 to 5 with 1 as default; it picks the title, selects which
	 * json entry is loaded and is sent as type on upload. Any other value leaves the title empty.
	 */
	int tp;

	String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both settings are made before super.onCreate runs the CameraActivity setup: no cropping,
		// and picture uploads go to the UploadPicController url.
		isNeedCut = false;
		setUploadUrl(DdUtil.getUrl(mthis, R.string.UploadPicController));
		super.onCreate(savedInstanceState);
		String json = DdUtil.getStr(getIntent().getStringExtra("json"));
		tp = getIntent().getIntExtra("tp", 1);
		String txt = "";
		switch (tp) {
		case 1:
			txt = "营业执照";
			break;
		case 2:
			txt = "进口关单";
			break;
		case 3:
			txt = "检疫证明";
			break;
		case 4:
			txt = "食品经营/流通许可证（若需要）";
			break;
		case 5:
			txt = "健康证明";
			break;

		}
		aq.id(R.id.tit_set).text(txt);
		DdUtil.setTitle(mthis, txt);
		mGridLayout = (FlowLayout) findViewById(R.id.pic_flow);
		// An empty json extra skips loading; otherwise only the first result entry whose type
		// equals tp is used, and its pics string is split on commas, e.g. "a.jpg,b.jpg" gives two
		// photo tiles ahead of the add tile.
		if (json.length() > 0) {
			JsonResult4 j = JSON.parseObject(json,
					new TypeReference<JsonResult4>() {
					}, Feature.OrderedField);
			for (Object obj : j.getResultList()) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) obj;
				int type = DdUtil.getInt(map.get("type"));
				if (type == tp) {
					String pics = DdUtil.getStr(map.get("pics"));
					if (pics.length() > 0) {
						String[] list = pics.split(",");
						if (list.length > 0) {
							for (String imgsrc : list) {
								addImage(imgsrc);
							}
						}
					}
					break;
				}
			}
		}
		// The add tile goes last, because selPicCallback and submitFinishCallback always fill the
		// last child.
		addImage();
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		upload();
	}

	private String getUrls() {
		StringBuffer sb = new StringBuffer();
		// Tiles without a tag, such as the add tile, are skipped. Each entry gets a leading comma
		// and the first one is cut off, so tags a and b give "a,b", and no tagged tile gives "".
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			View view = mGridLayout.getChildAt(i);
			if (view.getTag() != null) {
				sb.append("," + DdUtil.dealpic(view.getTag()));
			}
		}
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 */
	private void addImage(String url) {
		View imgView = View.inflate(this, R.layout.item_photo, null);
		ImageView img = (ImageView) imgView.findViewById(R.id.img);
		// A null url makes the add tile, which shows the add picture, calls takePicture on click
		// and keeps a null tag. Any other url makes a photo tile tagged with that url, whose click
		// opens ImageBrower on it with all urls and whose long press asks to delete it.
		if (url == null) {
			img.setImageResource(R.drawable.addpic);
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					takePicture();
				}
			});
		} else {
			// The shown image comes from imgUtl.getS200(url), while the tag keeps the url
			// unchanged for getUrls and upload.
			aq.id(img).image(imgUtl.getS200(url));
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
					// 如果设置了震动，则震动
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
		// Pairs the i-th path in toUploadimgs with the i-th object of the response list. Each pass
		// fills the current last tile, which is the add tile, and selPicCallback then appends a
		// fresh add tile for the next pass. Any exception, such as a missing list entry or an
		// unreadable file, stops the loop and leaves the tiles already filled in place.
		try {
			JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("list") != null) {
				JSONArray list = (JSONArray) jo.get("list");
				int i = 0;
				for (String fl : DDApplication.getInstance().toUploadimgs) {

					imgViewLast = mGridLayout.getChildAt(mGridLayout
							.getChildCount() - 1);
					Uri uri = Uri.fromFile(new File(fl));
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half width and half height, a quarter of the
					// pixels, e.g. a 4000x3000 photo becomes 2000x1500.
					options.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeStream(
							getContentResolver().openInputStream(uri), null,
							options);
					aq.id(imgViewLast.findViewById(R.id.img)).image(bitmap);
					// Setting the tag before selPicCallback marks the tile as uploaded, so getUrls
					// and upload include it and submitFailCallback keeps it.
					imgViewLast.setTag(DdUtil.getImgBaseUrl(mthis)
							+ ((JSONObject) list.get(i)).getString("img"));
					selPicCallback();
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void submitFailCallback() {
		// imgViewLast is the tile most recently filled by selPicCallback or submitFinishCallback;
		// a tile that already has its uploaded url is kept.
		if (imgViewLast != null && imgViewLast.getTag() == null)
			mGridLayout.removeView(imgViewLast);
	}

	public void upload() {
		// Sends the raw tags of all photo tiles, comma-joined, as pics for type tp; unlike getUrls
		// it does not pass them through dealpic. With no tagged tile nothing is sent and the
		// screen stays open.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			if (mGridLayout.getChildAt(i).getTag() != null) {
				sb.append("," + mGridLayout.getChildAt(i).getTag());
			}
		}
		if (sb.length() > 0) {
			String imgurlall = sb.substring(1);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cid", DdUtil.getCookId(mthis));
			params.put("type", tp);
			params.put("pics", imgurlall);
			String url = DdUtil.getUrl(mthis, R.string.setShopAuth);
			DdUtil.log(DdUtil.getPostUrl(url, params));
			DdUtil.getJson(mthis, url, params, DdUtil.LoadingType.SYSTEMLOADING,
					new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							DdUtil.getInfoMap(j);
							DdUtil.dealStatus(mthis, j, new ICallBack() {

								@Override
								public void OnCallBack() {
									// When dealStatus calls back, the folder at IMGFILEPATH_UPIMGS
									// is deleted before the screen closes.
									DdUtil.delFolder(mthis,
											DdUtil.IMGFILEPATH_UPIMGS, null);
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
	}

	/**
	 * 删除照片对话框
	 */
	private void showDeletePictureDialog(final View v) {

		DDAlert.showAlert(mthis, "", null, "删除照片", new IChoiceCallBack() {

			@Override
			public void OnCallBack(int whichButton) {
				// Button 0 confirms the deletion; any other choice leaves the grid as it is.
				if (whichButton == 0) {
					mGridLayout.removeView(v);

					// 如果只剩第一张照片，删除照片后要重新添加添加照片的按钮
					if (mGridLayout.getChildCount() == 1) {
						View imgView = mGridLayout.getChildAt(0);
						ImageView img = (ImageView) imgView
								.findViewById(R.id.img);
						aq.id(img).image(R.drawable.addpic);

					}
					// Eight children after a removal means either seven photos plus the add tile,
					// or eight photos left from a full grid with no add tile. Only in the second
					// case is the last child tagged, so an add tile is appended, e.g. nine photos,
					// delete one, eight photos plus the add tile.
					if (mGridLayout.getChildCount() == MAX_IMAGE_NUMBER - 1) {
						View view = mGridLayout.getChildAt(mGridLayout
								.getChildCount() - 1);
						if (null != view) {
							// 如果最后一个按钮是拍照按钮，但tag不为null，即不为拍照按钮
							if (null != view.getTag()) {
								addImage();
							}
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

	@Override
	public void selPicCallback() {
		// The last child is the add tile that received the new photo; its click listener is
		// replaced, so it stops calling takePicture and instead browses or offers deletion like a
		// loaded photo tile.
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
				// 如果设置了震动，则震动
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				showDeletePictureDialog(v);
				return true;
			}
		});
		// Below nine children a new add tile is appended; when the ninth photo fills the grid,
		// none is added.
		if (mGridLayout.getChildCount() < MAX_IMAGE_NUMBER) {
			addImage();
		}

	}

}

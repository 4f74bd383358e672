/*
 * Collects a review for one order, a batch of orders, or an existing review being edited, and
 * posts it to the server. onCreate reads the intent extras into fields, preloads the text, ratings
 * and photos when editing, and attaches listeners that keep star_rating, r1, r2 and r3 in step
 * with the four rating bars. Photos are children of a FlowLayout: each tagged child holds an image
 * URL, and an untagged trailing child is the add button that calls takePicture. imgViewLast marks
 * the tile being filled, and selPicCallback turns it into a photo tile. btn_okClick validates the
 * input, may warn about a low rating, then calls upload, which picks one of three endpoints.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.DpUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;
import framework.util.imgUtl;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.dianping)
public class DianpingAct extends CameraActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so they already hold these values while the
		// inherited onCreate runs.
		isNeedCut = false;
		maxnum = MAX_IMAGE_NUMBER;
		super.onCreate(savedInstanceState);
		oid = getIntent().getIntExtra("oid", -1);
		cid = getIntent().getIntExtra("cid", -1);
		fsid = getIntent().getIntExtra("fsid", -1);
		cname = DdUtil.getStr(getIntent().getStringExtra("cname"));
		rb = (RatingBar) findViewById(R.id.rb);
		rb1 = (RatingBar) findViewById(R.id.rb1);
		rb2 = (RatingBar) findViewById(R.id.rb2);
		rb3 = (RatingBar) findViewById(R.id.rb3);

		cookname = getIntent().getStringExtra("cookname");
		cphone = getIntent().getStringExtra("cphone");
		oid_s = DdUtil.getStr(getIntent().getStringExtra("oid_s"));
		isall = DdUtil.getStr(getIntent().getStringExtra("isall"));
		DdUtil.setTitle(mthis, "点评" + cname, "发送", new ICallBack() {

			@Override
			public void OnCallBack() {
				btn_okClick(null);
			}
		});
		mGridLayout = (FlowLayout) findViewById(R.id.pic_flow);
		id = getIntent().getIntExtra("id", -1);

		// oid_s is a comma-separated list of orders reviewed together; for example, "12,15,20"
		// shows 3 items. In this mode no add tile is created here, so the photo grid starts empty.
		if (oid_s.length() > 0) {
			aq.id(R.id.ll_oids).visible();
			aq.id(R.id.ll_top_blank).gone();
			String[] strs = oid_s.split(",");
			aq.id(R.id.txt_oids).text("您将点评的共 " + strs.length + " 件商品");
		} else {
			addImage();
		}
		// An id other than -1 means an existing review is being edited, and its values arrive as
		// intent extras.
		if (id != -1) {
			// 初始化修改传递过来的内容。
			// 是否匿名显示
			if (getIntent().getIntExtra("is_anonymous", 0) == 1) {
				chk_is_anonymousClick(findViewById(R.id.chk_is_anonymous));
			}
			// Each rating extra is an int that defaults to 5 and is converted to the Float fields.
			star_rating = DdUtil.getFloat(getIntent().getIntExtra("star_rating", 5));
			r1 = DdUtil.getFloat(getIntent().getIntExtra("r1", 5));
			r2 = DdUtil.getFloat(getIntent().getIntExtra("r2", 5));
			r3 = DdUtil.getFloat(getIntent().getIntExtra("r3", 5));
			if (star_rating > 0) {
				aq.id(R.id.ll_line_dps).visible();
				aq.id(R.id.smile_ll).visible();
				rb1.setRating(r1);
				rb2.setRating(r2);
				rb3.setRating(r3);
			} else {
				aq.id(R.id.ll_line_dps).gone();
				aq.id(R.id.smile_ll).gone();
			}

			dianpin = DdUtil.getStr(getIntent().getStringExtra("dianpin"));

			dppics = DdUtil.getStr(getIntent().getStringExtra("dppics"));
			// The rating is set before rb's listener is attached below, so that listener's
			// visibility and anonymity logic does not run for this loaded value.
			rb.setRating(star_rating);

			// This drops everything up to and including the first "】" when it is not at index 0;
			// for example, "【外观】很好" becomes "很好".
			if (dianpin.indexOf("】") > 0) {
				dianpin = dianpin.substring(dianpin.indexOf("】") + 1);
			}
			aq.id(R.id.dianpin).text(dianpin);
			if (dppics.length() > 0) {

				try {

					// dppics is a JSON array of objects with an "imgsrc" key. Each URL is written
					// onto the current last child, which starts as the add tile from addImage(),
					// and selPicCallback then turns that tile into a photo and appends a fresh add
					// tile for the next entry.
					ArrayList<HashMap<String, Object>> dppics_list = JSON
							.parseObject(
									dppics,
									new TypeReference<ArrayList<HashMap<String, Object>>>() {
									});
					if (dppics_list.size() > 0) {
						for (HashMap<String, Object> dppicMap : dppics_list) {
							imgViewLast = mGridLayout.getChildAt(mGridLayout
									.getChildCount() - 1);
							imgViewLast.setTag(dppicMap.get("imgsrc"));
							selPicCallback();
						}

					}
				} catch (Exception e) {
					// If parsing fails partway, the tiles filled before the failure stay in the
					// grid.
					e.printStackTrace();
				}

			}

		}
		// A rating of 0 hides the three sub-rating rows. Five stars also clears and hides the
		// anonymity option, while any lower rating shows it.
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				star_rating = rating;
				if (rating > 0) {
					aq.id(R.id.ll_line_dps).visible();
					aq.id(R.id.smile_ll).visible();
				} else {
					aq.id(R.id.ll_line_dps).gone();
					aq.id(R.id.smile_ll).gone();
				}
				// 五星好评时设置为不匿名
				if (rating == 5) {
					is_anonymous = 0;
					aq.id(R.id.chk_is_anonymous).image(R.drawable.f_kind_unsel);

					// 满意后取消匿名和隐私信息，此链接就不显示了
					aq.id(R.id.ll_is_anonymous).gone();
					aq.id(R.id.tip_is_anonymous).gone();
				} else {

					// 非满意需要显示出匿名链接
					aq.id(R.id.ll_is_anonymous).visible();
					aq.id(R.id.tip_is_anonymous).visible();
				}

			}
		});
		rb1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				r1 = rating;

			}
		});
		rb2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				r2 = rating;

			}
		});
		rb3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				r3 = rating;

			}
		});
	}

	/**
	 * The title-bar send action calls this with a null view. The checks run in a fixed order: the
	 * overall rating, then the three sub-ratings, then the text message from DpUtil.checkDp. Each
	 * failing check shows a tip and stops.
	 */
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		String chk = DpUtil.checkDp(aq.id(R.id.dianpin).getText().toString());
		if (star_rating == 0) {
			DdUtil.showTip(mthis, "请选择星级!");
			return;
		}
		if (r1 == 0) {
			DdUtil.showTip(mthis, "请选择外观!");
			return;
		}

		if (r2 == 0) {
			DdUtil.showTip(mthis, "请选择品质!");
			return;
		}
		if (r3 == 0) {
			DdUtil.showTip(mthis, "请选择服务!");
			return;
		}
		if (chk.length() > 0) {
			DdUtil.showTip(mthis, chk);
			return;
		}
		// 如果低于等于3星，要提醒。
		if (star_rating <= 3) {
			// At 3 stars or fewer, the upload runs only if the user confirms in the warning
			// dialog.
			showBad_dp_Dlg(new ICallBack() {

				@Override
				public void OnCallBack() {
					upload();
				}
			});
		} else {
			upload();
		}

	}

	/**
	 * Toggles is_anonymous between 0 and 1 and swaps the check image on the given view. onCreate
	 * calls it once with the checkbox view to preselect anonymity when editing.
	 */
	@OnClick(R.id.chk_is_anonymous)
	public void chk_is_anonymousClick(View v) {
		if (is_anonymous == 1) {
			is_anonymous = 0;
			aq.id(v).image(R.drawable.f_kind_unsel);

		} else {
			is_anonymous = 1;
			aq.id(v).image(R.drawable.f_kind_sel);
		}
	}

	FlowLayout mGridLayout;
	private final int MAX_IMAGE_NUMBER = 9;
	int cid;
	int fsid;
	String cname;
	int oid;
	int id;
	/**
	 * A value of 0 means nothing has been chosen yet. upload sends intValue(), so 3.5 would be
	 * sent as 3.
	 */
	Float star_rating = 0.0F;
	Float r1 = 0.0F;
	Float r2 = 0.0F;
	Float r3 = 0.0F;
	String dianpin;
	String dppics;
	String cphone;
	String cookname;
	String oid_s;
	String isall;
	int is_anonymous = 0;
	RatingBar rb;
	RatingBar rb1;
	RatingBar rb2;
	RatingBar rb3;

	/**
	 * Joins the DdUtil.dealpic form of every tagged child with commas and skips the untagged add
	 * tile. Tags A and B give "A',B'", and a grid with no tags gives "".
	 */
	private String getUrls() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			View view = mGridLayout.getChildAt(i);
			if (view.getTag() != null) {
				sb.append("," + DdUtil.dealpic(view.getTag()));
			}
		}
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * A null url builds the add tile. A url builds a photo tile with a thumbnail, a viewer on
	 * click and a delete dialog on long press. Either way, the tile is appended at the end of the
	 * grid.
	 */
	private void addImage(String url) {
		View imgView = View.inflate(this, R.layout.item_photo, null);
		ImageView img = (ImageView) imgView.findViewById(R.id.img);
		if (url == null) {
			img.setImageResource(R.drawable.addpic); // 这里设置添加按钮的图片
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					takePicture();
				}
			});
		} else {
			aq.id(img).image(imgUtl.getS100(url));
			imgView.setTag(url);
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = DdUtil.dealpic(v.getTag().toString());
					Intent it = new Intent(mthis, ImageBrower.class);
					it.putExtra("urls", getUrls());
					it.putExtra("url", tag);
					startActivity(it);
				}
			});
			imgView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {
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
			JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("list") != null) {
				JSONArray list = (JSONArray) jo.get("list");
				JSONObject obj;
				String img;
				for (int i = 0; i < list.size(); i++) {
					obj = (JSONObject) list.get(i);
					img = obj.getString("img");
					imgViewLast = mGridLayout.getChildAt(mGridLayout
							.getChildCount() - 1);
					imgViewLast.setTag(DdUtil.getImgBaseUrl(mthis) + img);
					selPicCallback();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void submitFailCallback() {
		// Removes the tile that was waiting for an image only if it still has no URL tag.
		if (imgViewLast != null && imgViewLast.getTag() == null) {
			mGridLayout.removeView(imgViewLast);
		}
	}

	// 上传并提交点评信息
	public void upload() {

		// Unlike getUrls, this joins the raw tags without passing them through dealpic.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			if (mGridLayout.getChildAt(i).getTag() != null) {
				sb.append("," + mGridLayout.getChildAt(i).getTag());
			}
		}
		String imgurlall = "";
		if (sb.length() > 0) {
			imgurlall = sb.substring(1);
		}
		DdUtil.log("imgs:" + "结束上传");

		Map<String, Object> params = new HashMap<>();
		params.put("uid", DdUtil.getUserId(mthis));
		params.put("dianpin", aq.id(R.id.dianpin).getText().toString());
		params.put("star_rating", star_rating.intValue());
		params.put("dianpin_pics", imgurlall);
		params.put("r1", r1.intValue());
		params.put("r2", r2.intValue());
		params.put("r3", r3.intValue());
		String url;
		// With no id and no batch values, the single-order endpoint gets cid, oid and fsid. With
		// no id but oid_s or isall set, the batch endpoint is used. With an id, the edit endpoint
		// gets only the id.
		if (id == -1) {
			if (oid_s.length() == 0 && isall.length() == 0) {
				url = DdUtil.getUrl(mthis, R.string.addDianpin);
				params.put("cid", cid);
				params.put("oid", oid);
				params.put("fsid", fsid);
			} else {
				url = DdUtil.getUrl(mthis, R.string.userDpAll);
				params.put("oid_s", oid_s);
				params.put("isall", isall);
			}
		} else {
			// 修改点评
			url = DdUtil.getUrl(mthis, R.string.EditDianpin);
			params.put("id", id);
		}

		params.put("is_anonymous", is_anonymous);

		DdUtil.log(DdUtil.getPostUrl(url, params));
		DdUtil.getJson(mthis, url, params, DdUtil.LoadingType.SYSTEMLOADING,
				new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						DdUtil.getInfoMap(j);
						// On success, the upload temp folder is cleared, the order list is flagged
						// for refresh (the cook review list too when editing), and the order list
						// opens with otype 2 before this screen closes.
						DdUtil.dealStatus(mthis, j, new ICallBack() {

							@Override
							public void OnCallBack() {
								// 清理图片临时文件夹
								DdUtil.delFolder(mthis,
										DdUtil.IMGFILEPATH_UPIMGS, null);

								OrderListAct.isRefresh = true;
								if (id != -1) {
									CookDianpinAct.isRefresh = true;
								}
								DdUtil.cleanAct("OrderListAct");
								Intent it = new Intent(mthis, OrderListAct.class);
								it.putExtra("otype", 2);
								mthis.startActivity(it);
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
	 * Button 0 deletes the pressed tile. For example, with 9 photos and no add tile, deleting one
	 * leaves 8 tagged children, so an add tile is appended. With 8 photos plus the add tile,
	 * deleting one leaves 8 children whose last is the untagged add tile, so nothing is appended.
	 */
	private void showDeletePictureDialog(final View v) {

		DDAlert.showAlert(mthis, "", null, "删除照片",
				new IChoiceCallBack() {

					@Override
					public void OnCallBack(int whichButton) {
						if (whichButton == 0) {
							mGridLayout.removeView(v);
							// When only one child is left, its image is reset to the add picture.
							if (mGridLayout.getChildCount() == 1) {
								View imgView = mGridLayout.getChildAt(0);
								ImageView img = (ImageView) imgView
										.findViewById(R.id.img);

								aq.id(img).image(R.drawable.addpic);
							}
							// With 8 children left, a new add tile is appended only if the child
							// at index 7 carries a tag.
							if (mGridLayout.getChildCount() == MAX_IMAGE_NUMBER - 1) {
								View view = mGridLayout.getChildAt(MAX_IMAGE_NUMBER - 2);
								if (view != null && view.getTag() != null)
									addImage();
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
	 * The tile that selPicCallback and submitFailCallback act on. The loops in onCreate and
	 * submitFinishCallback point it at the current last child before each call.
	 */
	View imgViewLast;

	@Override
	public void selPicCallback() {
		ImageView img = (ImageView) imgViewLast.findViewById(R.id.img);
		String tag = DdUtil.dealpic(imgViewLast.getTag());
		aq.id(img).image(imgUtl.getS100(tag));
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
			public boolean onLongClick(final View v) {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				showDeletePictureDialog(v);
				return true;
			}
		});
		if (mGridLayout.getChildCount() < MAX_IMAGE_NUMBER) {
			addImage();
		}
	}

	/**
	 * Confirm dismisses the dialog and runs ick, which is upload. The other button calls the cook
	 * when cphone is non-empty, otherwise starts a chat between "u"+userId and "c"+cid, and then
	 * closes the screen without uploading. The close image only dismisses the dialog.
	 */
	private void showBad_dp_Dlg(final ICallBack ick) {

		final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
		View layout = aq.inflate(null, R.layout.dlg_bad_dp, null);
		LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.ll_list);
		layout.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
						if (ick != null)
							ick.OnCallBack();

					}
				});
		layout.findViewById(R.id.btn_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
						if (DdUtil.getStr(cphone).length() > 0) {
							DdUtil.callCook(mthis, cid, cphone, cookname);
						} else {
							messUtil.startChatting(mthis, "u"
									+ DdUtil.getUserId(mthis), "c" + cid);
						}
						finish();
					}
				});
		layout.findViewById(R.id.img_c).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		layout.setMinimumWidth(300);
		android.view.Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The height is 300 scaled by MainAct.density, and the width wraps the content, which has
		// a minimum width of 300.
		dlg.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (300 * MainAct.density));
		dlg.show();

	}
}

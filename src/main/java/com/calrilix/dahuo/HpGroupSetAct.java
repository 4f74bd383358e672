/*
 * Edits, previews and publishes a listing made of several items, each with a price and a stock
 * count, plus a title, an end time, pickup points, a picture-and-text description and an on/off
 * flag. Item rows are built from the shared list `CreateHpGroupListAct.smap_qhd`, and each row
 * keeps its item data in its view tag. The text of `btn_ok` is the mode flag: "预览" means edit
 * mode, and "发 布" means preview mode, which `toyl` enters and `leave_yl` leaves. Publishing runs
 * `chk`, then `uploadGroup_pic` to get a cover picture URL, and then posts every row's values,
 * joined with ┬, to the `addHpGroup` endpoint.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.CustomeProgressDialog;
import framework.util.DateTimePickDialogUtil;
import framework.util.DdUtil;
import framework.util.GroupFaceUtil;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.IChoiceCallBack;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.hpgroupsetact)
public class HpGroupSetAct extends CameraActivity {

	/**
	 * Prices string returned by the list editor (request 77), pushed back into the intent so that
	 * rebuilt rows get these values again.
	 */
	String prices;
	ScrollView scl;
	/**
	 * Picture URLs of the items, rebuilt on every publish; its size decides whether a combined
	 * cover is made or a single picture is used.
	 */
	ArrayList<String> pic_s = new ArrayList<String>();
	LinearLayout ll_qhd;
	/**
	 * 1-based index of the picture `doUpPic` is fetching; `pnum` counts finished fetches.
	 */
	int u_i = 1;
	/**
	 * Cover picture URL sent as `hgpic`. Once it is set, later publish attempts reuse it instead
	 * of uploading again.
	 */
	String hgpic;
	int pnum = 0;
	String hp_step_time_str;
	/**
	 * Minutes from `ctime` to the end time; -1 means no limit. Filled from the intent or from the
	 * time dialog.
	 */
	private int hp_step_time;
	String knums;
	private int mjmz;// 名家名厨
	String hgid;
	/**
	 * True when an existing listing is edited; then `hgid` is sent so the server can identify it.
	 */
	boolean isChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scl = (ScrollView) findViewById(R.id.scl);
		DdUtil.setTitle(mthis, "编辑伙拼", "预览", new ICallBack() {
			@Override
			public void OnCallBack() {

				toyl();
			}
		});
		ll_qhd = (LinearLayout) findViewById(R.id.ll_qhd);

		isChange = getIntent().getBooleanExtra("isChange", false);
		if (isChange) {
			hgid = getIntent().getStringExtra("hgid");

			sel_ids = getIntent().getStringExtra("sel_ids");
			// `sel_ids` is a comma-separated id list, so for example "4,9" shows a count of 2
			// pickup points.
			if (DdUtil.getStr(sel_ids).length() > 0) {
				String[] str = sel_ids.split(",");
				aq.id(R.id.sel_addr).text("已选择" + str.length + "个取货点");
			}
		}

		mjmz = getIntent().getIntExtra("mjmz", 0);

		// The view tag holds the flag state, 1 for on and 0 for off, and it is read back as `mjmz`
		// on submit. Both branches set it so the toggle never sees a null tag.
		if (mjmz == 1) {
			aq.id(R.id.img_check_mjmz).tag(1);
			aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_kai);
		}else{
			aq.id(R.id.img_check_mjmz).tag(0);
		}
		
		aq.id(R.id.img_check_mjmz).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				int tg = DdUtil.getInt(v.getTag());
				if (tg==0) {
					v.setTag(1);
					aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_kai);
				} else {
					v.setTag(0);
					aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_guan);
				}
			}
		});

		// In preview mode the back icon returns to editing instead of closing the screen.
		aq.id(R.id.img_back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if ("发 布".equals(aq.id(R.id.btn_ok).getText())) {
					leave_yl();
				} else {
					finish();
				}
			}
		});
		inti();
	}

	/**
	 * Rebuilds every item row from the shared list and then reapplies the parameters. It is also
	 * called after the list editor returns, so everything it sets must tolerate running again.
	 */
	protected void inti() {
		// The outer block is hidden when the shared list is empty, so no rows exist and `chk`
		// skips the row checks.
		if (CreateHpGroupListAct.smap_qhd.size() > 0) {
			aq.id(R.id.ll_qhd_out).visible();
			addItm(ll_qhd, CreateHpGroupListAct.smap_qhd);
		} else {
			aq.id(R.id.ll_qhd_out).gone();
		}
		intiEvt();

		intiHpParm();
	}

	private void intiHpParm() {
		Intent it = getIntent();
		// Storing these values in the activity's own intent lets the block below read them as if
		// they had been passed in, overriding the original prices and stock counts after an edit.
		if (DdUtil.getStr(prices).length() > 0) {
			it.putExtra("prices", prices);
		}
		if (DdUtil.getStr(knums).length() > 0) {
			it.putExtra("knums", knums);
		}

		aq.id(R.id.rl_add_food).visible();

		aq.id(R.id.rl_add_food).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toit = new Intent(mthis, CreateHpGroupListAct.class);

				toit.putExtra("isChange", true);
				// The current on-screen values go to the list editor, which returns its result
				// under request code 77.
				toit.putExtra("prices", getPin("prices"));
				toit.putExtra("knums", getPin("knums"));

				startActivityForResult(toit, 77);
			}
		});

		if (isChange) {
			DdUtil.setTitle(mthis, "修改伙拼");
		}

		// Prefilling happens only when the caller passed a title, that is, when an existing
		// listing is opened. `prices`, `knums` and `kdtypes` must then be present too, or `split`
		// throws a NullPointerException.
		if (it.getStringExtra("tit") != null) {
			aq.id(R.id.tit).text(it.getStringExtra("tit"));

			hp_step_time = it.getIntExtra("hp_step_time", -1);

			if (hp_step_time > 0) {
				ctime = getIntent().getLongExtra("ctime", -1);

				if (ctime > 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(ctime);
					// End time is the start time plus `hp_step_time` + 1 minutes. For example, a
					// start of 10:00 with 120 gives 12:01.
					calendar.add(Calendar.MINUTE, hp_step_time + 1);
					// Month is 0-based in Calendar, hence the +1. Hour and minute are not
					// zero-padded, so 9:05 shows as "9:5".
					String initDateTime = calendar.get(Calendar.YEAR) + "年"
							+ (calendar.get(Calendar.MONTH) + 1) + "月"
							+ calendar.get(Calendar.DAY_OF_MONTH) + "日 "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ calendar.get(Calendar.MINUTE);
					aq.id(R.id.buy_time).text(initDateTime);
				}
			}
			// These locals shadow the fields of the same names. The fields were already copied
			// into the intent above.
			String prices = it.getStringExtra("prices");
			String knums = it.getStringExtra("knums");
			String kdtypes = it.getStringExtra("kdtypes");
			procd = it.getStringExtra("procd");
			intiProcd();
			String[] prices_s = prices.split("┬");
			String[] knums_s = knums.split("┬");
			String[] kdtypes_s = kdtypes.split("┬");

			int j = 0;
			// `j` always equals `i`, so the i-th value goes to the i-th row. Values beyond the row
			// count are ignored.
			for (int i = 0; i < prices_s.length; i++) {
				if (j < ll_qhd.getChildCount()) {
					View v = ll_qhd.getChildAt(j);
					if (DdUtil.getStr(prices).length() > 0) {
						aq.id(v.findViewById(R.id.price)).text(
								DdUtil.getStr(prices_s[i]));
					}
					// A stored -1 means unlimited stock and shows "不限". Any other value n shows as
					// "n份", which `getPin` strips off again.
					if ("-1".equals(DdUtil.getStr(knums_s[i]))
							|| "".equals("-1".equals(DdUtil.getStr(knums_s[i])))) {
						aq.id(v.findViewById(R.id.knum)).text("不限");
					} else {
						aq.id(v.findViewById(R.id.knum)).text(
								knums_s[i] + "份");
					}

				}
				j++;
			}
		}
	}

	/**
	 * Shows a summary of the description: the first non-blank image and the first non-blank text
	 * among its entries. The edit placeholder is shown when the description is empty.
	 */
	private void intiProcd() {

		aq.id(R.id.txt_procd).text("点击编辑图文");

		if (DdUtil.getStr(procd).length() > 0) {
			aq.id(R.id.rl_procd).visible();
			aq.id(R.id.rl_add_tw).gone();
			// Each entry separated by ┬ holds an image part and a text part separated by ├.
			String[] arr = procd.split("┬");
			String pimg = null;
			String ptxt = null;
			for (String str : arr) {
				// Padding with spaces keeps empty parts from being dropped by `split`. For
				// example, "├hi" becomes [" ", "hi "], so the image is skipped as blank and the
				// text is "hi".
				String[] arr1 = (" " + str + " ").split("├");
				if (arr1.length >= 2) {
					if (pimg == null && arr1[0].trim().length() > 0) {
						pimg = arr1[0].trim();
					}
					if (ptxt == null && arr1[1].trim().length() > 0) {
						ptxt = arr1[1].trim();
					}
				}
				if (pimg != null && ptxt != null) {
					break;
				}
			}
			if (pimg != null) {
				aq.id(R.id.img_procd).image(pimg);
			}
			if (ptxt != null) {
				aq.id(R.id.txt_procd).text(ptxt);
			}
		} else {
			aq.id(R.id.rl_add_tw).visible();
			aq.id(R.id.rl_procd).gone();
		}
	}

	/**
	 * Wires the edit-mode click handlers. `toyl` later replaces several of them with no-ops, and
	 * `leave_yl` puts them back.
	 */
	void intiEvt() {

		aq.id(findViewById(R.id.rl_expday_time)).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTimeSetDlg(null);

					}
				});

		View.OnClickListener ol = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, FoodMakeAct.class);
				it.putExtra("procd", procd);
				it.putExtra("ishp", 1);
				// The description editor returns the new description under request code 88.
				startActivityForResult(it, 88);

			}
		};
		aq.id(R.id.rl_add_tw).clicked(ol);
		aq.id(R.id.rl_procd).clicked(ol);

		aq.id(R.id.ll_u_addr).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mthis, WebViewActivity.class);
				it.putExtra(
						"url",
						"http://shop.example/ffood/app/SelfoodAddr.jsp?cid="
								+ DdUtil.getCookId(mthis) + "&ishpset=1&sel_ids="
								+ sel_ids);
				it.putExtra("tit", "选择取货点");
				it.putExtra("btn", "确定");
				// The picker page returns the chosen ids under request code 777.
				startActivityForResult(it, 777);
			}
		});

		aq.id(findViewById(R.id.btn_ok)).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!chk()) {
							return;
						}
						// The button label chooses the action: in edit mode it opens the preview,
						// and in preview mode it publishes.
						if (aq.id(findViewById(R.id.btn_ok)).getText()
								.equals("预览")) {
							toyl();
						} else {
							// The picture list is cleared before it is rebuilt, so repeated
							// publish taps do not add duplicates from earlier attempts.
							pic_s.clear();
							for (HashMap<String, Object> map : CreateHpGroupListAct.smap_qhd) {
								String pic = DdUtil.getStr(map.get("pic"));
								if (!pic_s.contains(pic)) {
									pic_s.add(imgUtl.getS200(pic));
								}
							}

							// The submit runs only after a cover picture URL is available.
							// `uploadGroup_pic` calls back on the UI thread.
							uploadGroup_pic(new ICallBack() {
								@Override
								public void OnCallBack() {
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("cid", DdUtil.getCookId(mthis));
									params.put("tit", aq.id(R.id.tit).getText());
									params.put("hgpic", hgpic);
									params.put("hp_step_time", hp_step_time);
									params.put("sel_ids", sel_ids);
									// Each per-item parameter is the rows' values joined with ┬ in
									// screen order, so reordered rows are submitted in their new
									// order.
									params.put("fids", getPin("fid"));
									params.put("fks", getPin("fks"));
									params.put("prices", getPin("prices"));
									params.put("knums", getPin("knums"));
									params.put("kdtypes", getPin("kdtype"));
									params.put("procd", procd);
									if (hgid != null) {
										params.put("hgid", hgid);
									}
									// The toggle's tag, 0 or 1, is sent as the flag.
									params.put("mjmz", DdUtil.getInt(aq.id(R.id.img_check_mjmz).getTag()));

									DdUtil.getJson(
											mthis,
											DdUtil.getUrl(mthis,
													R.string.addHpGroup),
											params, DdUtil.LoadingType.SYSTEMLOADING,
											new OnCallBack() {
												@Override
												public void onGet(int percent) {

												}

												@Override
												public void onGetBinError(
														String msg) {

												}

												@Override
												public void onGetFinish(
														String url,
														JsonResult4 j,
														AjaxStatus rl) {
													HashMap<String, Object> imap = (HashMap<String, Object>) DdUtil
															.getInfoMap(j);
													// A status of 1 means success. Any other status only
													// shows the server message and leaves the screen
													// open, so the user can try again.
													if (DdUtil.getInt(imap
															.get("status")) == 1) {
														HpListAct.isRefresh = true;
														// Closes the listed screens, which include this one,
														// and makes the list screen reload.
														DdUtil.cleanAct("CreateHpGroupListAct,HpListDetailAct,HpGroupSetAct");															
														DdUtil.showTip(
																mthis,
																DdUtil.getStr(imap
																		.get("message")));
														finish();
													} else {
														DdUtil.showTip(
																mthis,
																DdUtil.getStr(imap
																		.get("message")));
													}
												}

											});

								}
							});

						}

					}

				});

	}

	// Joins the given value of every item, separated by ┬
	private String getPin(String str) {
		String s = "";
		// Tag-backed keys are read from each row's stored item data. Matching is by substring, so
		// "fks", "prices" and "knums" fall through to the view-text branch.
		if (",fid,kdtype,fname,pic".indexOf("," + str) >= 0) {

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ll_qhd.getChildCount(); i++) {
				View v = ll_qhd.getChildAt(i);

				HashMap<String, Object> finfomap = (HashMap<String, Object>) v
						.getTag();

				String val = DdUtil.getStr(finfomap.get(str));

				if (i > 0)
					sb.append("┬");
				sb.append(val);
			}
			s = sb.toString();
		} else {
			// Keys with no matching view leave `rid` at 0, and the method returns an empty string.
			int rid = 0;
			if ("fks".equals(str)) {
				rid = R.id.fk;
			} else if ("prices".equals(str)) {
				rid = R.id.price;
			} else if ("knums".equals(str)) {
				rid = R.id.knum;
			}

			if (rid > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ll_qhd.getChildCount(); i++) {

					View v = ll_qhd.getChildAt(i);

					String val = aq.id(v.findViewById(rid)).getText()
							.toString();

					if (i > 0)
						sb.append("┬");
					// "不限" turns into -1. For knums, "不限" and "5份" give "-1┬5" once the 份 suffix
					// is removed below.
					sb.append(val.replace("不限", "-1"));
				}
				if ("knums".equals(str)) {
					s = sb.toString().replace("份", "");
				} else {
					s = sb.toString();
				}
			}
		}
		return s;
	}

	/**
	 * Choices for the stock dialog: index 0 means unlimited, index 1 opens free input, and the
	 * remaining entries are the counts 1 to 30.
	 */
	final String[] strs_num_max = new String[] { "不限", "自定义", "1", "2", "3",
			"4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
			"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
			"27", "28", "29", "30" };

	/**
	 * Shows a tip and returns false at the first failing rule: an empty title, then any row with
	 * an empty price, then missing pickup points.
	 */
	private boolean chk() {
		if (aq.id(R.id.tit).getText().length() == 0) {
			DdUtil.showTip(mthis, "请输入标题");
			return false;
		}

		for (int i = 0; i < ll_qhd.getChildCount(); i++) {
			View v = ll_qhd.getChildAt(i);
			String price = aq.id(v.findViewById(R.id.price)).getText()
					.toString();
			if (price.length() == 0) {
				DdUtil.showTip(mthis, "请输入价格");
				return false;
			}

		}

		// The pickup section becomes visible when any row has a negative `kdtype`. Only then, and
		// only if rows exist, are pickup ids required.
		if (findViewById(R.id.ll_u_addr).getVisibility() == View.VISIBLE) {

			if (ll_qhd.getChildCount() > 0
					&& DdUtil.getStr(sel_ids).trim().length() == 0) {
				DdUtil.showTip(mthis, "请选择取货点");
				return false;
			}

		}
		return true;
	}

	long ctime;

	/**
	 * Offers "unlimited" or a date-time pick. It updates `hp_step_time` and the label, and calls
	 * `ick` after a valid choice.
	 */
	private void showTimeSetDlg(final ICallBack ick) {
		final TextView buy_time = (TextView) findViewById(R.id.buy_time);
		final String[] strs = new String[] { "不限", "选择时间" };
		DdUtil.showChoiceDialogAndroid(mthis, strs, new IChoiceCallBack() {

			@Override
			public void OnCallBack(int which) {
				if (which == 0) {
					hp_step_time = -1;
					buy_time.setText("不限");
					hp_step_time_str = buy_time.getText().toString();
					if (ick != null) {
						ick.OnCallBack();
					}
					return;
				}

				Calendar calendar = Calendar.getInstance();
				/**
				 * 默认设置为三天以后
				 */
				if (hp_step_time <= 0) {
					calendar.add(Calendar.DAY_OF_MONTH, 3);
				} else {
					// When an end time already exists, the picker starts at that end time,
					// computed the same way as in `intiHpParm`.
					calendar.setTimeInMillis(ctime);
					calendar.add(Calendar.MINUTE, hp_step_time + 1);
				}

				String initDateTime = calendar.get(Calendar.YEAR) + "年"
						+ (calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DAY_OF_MONTH) + "日 "
						+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
						+ calendar.get(Calendar.MINUTE);
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						mthis, initDateTime);
				dateTimePicKDialog.dateTimePicKDialog(buy_time);

				dateTimePicKDialog.setOnOk(new ICallBack() {

					@Override
					public void OnCallBack() {

						// The picker writes its choice into the label. Replacing "-" with "/"
						// turns it into a form the `Date(String)` constructor parses.
						Date dt = new Date(buy_time.getText().toString()
								.replace("-", "/"));
						int diff = DdUtil.getDaysDiff_Min(new Date(), dt);
						// A result of zero or less means the chosen time is not in the future, so
						// the choice is reset to unlimited.
						if (diff <= 0) {
							DdUtil.showTip(mthis, "结束时间必须大于当前时间");
							hp_step_time = -1;
							buy_time.setText("不限");
						} else {
							hp_step_time = diff;

							if (ick != null) {
								ick.OnCallBack();
							}

						}
						hp_step_time_str = buy_time.getText().toString();
					}
				});
			}
		});
	}

	ArrayList<Bitmap> mBmps1 = new ArrayList<Bitmap>();

	/**
	 * Fetches the pictures in `pic_s` one at a time by calling itself with `u_i` increased. After
	 * the last one it combines them into a cover, uploads it and calls `ick`.
	 */
	private void doUpPic(final ICallBack ick) {
		aq.ajax(pic_s.get(u_i - 1), Bitmap.class,
				new AjaxCallback<Bitmap>() {
					@Override
					public void callback(String url, Bitmap bmp,
							AjaxStatus status) {
						pnum++;
						mBmps1.add(bmp);
						if (u_i == pic_s.size()) {

							// Pictures arrive in list order, so the list is reversed before it is
							// combined.
							Collections.reverse(mBmps1);

							if (pnum >= pic_s.size()) {
								final Bitmap allbmp = GroupFaceUtil
										.createGroupFace(2, mthis,
												mBmps1.toArray(new Bitmap[mBmps1
														.size()]));

								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											DdUtil.SaveStream(mthis,
													allbmp, imgpath, false);
											/**
											 * 上传图片文件
											 */
											hgpic = aq.uploadSync(imgpath);
											mthis.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													progressDialog
															.dismiss();
												}
											});
											if (DdUtil.getStr(hgpic).length() > 0) {
												mthis.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														ick.OnCallBack();
													}
												});
											} else {
												hgpic = null;
												DdUtil.showTip(mthis,
														"发布失败, 请重试");
											}
										} catch (Exception e) {
											DdUtil.showTip(mthis,
													"发布失败, 请重试");
											e.printStackTrace();
										}
									}
								});
								thread.start();
							}
						} else {
							u_i++;
							doUpPic(ick);
						}
					}
				});

	}

	/**
	 * Produces `hgpic` and then calls `ick`. With more than one picture, it makes a combined cover
	 * from the rows' images and uploads it; with exactly one, it uses that URL; otherwise it
	 * continues with the current value.
	 */
	protected void uploadGroup_pic(final ICallBack ick) {

		if (pic_s.size() > 1 && hgpic == null) {
			final CustomeProgressDialog progressDialog = new CustomeProgressDialog(
					mthis);
			progressDialog.setProgress(0);
			progressDialog.setTitle("发布中...");
			progressDialog.show();
			mBmps1.clear();
			u_i = 1;
			pnum = 0;
			// At most nine row images are taken. Each is copied from the drawing cache, which
			// `addItm` enabled for every picture view.
			for (int i = 0; i < ll_qhd.getChildCount(); i++) {
				View v = ll_qhd.getChildAt(i);
				ImageView pic = aq.id(v.findViewById(R.id.pic)).getImageView();
				mBmps1.add(Bitmap.createBitmap(pic.getDrawingCache()));
				if (mBmps1.size() >= 9) {
					break;
				}
			}
			// Saving and uploading run on a worker thread. The dialog is dismissed and `ick` is
			// called back on the UI thread.
			if (mBmps1.size() > 0) {
				final Bitmap allbmp = GroupFaceUtil.createGroupFace(2, mthis,
						mBmps1.toArray(new Bitmap[mBmps1.size()]));

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DdUtil.SaveStream(mthis, allbmp, imgpath, false);
							/**
							 * 上传图片文件
							 */
							hgpic = aq.uploadSync(imgpath);
							mthis.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
								}
							});
							if (DdUtil.getStr(hgpic).length() > 0) {
								mthis.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ick.OnCallBack();
									}
								});
							} else {
								hgpic = null;
								DdUtil.showTip(mthis, "发布失败, 请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
							mthis.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									DdUtil.showTip(mthis, "发布失败, 请重试");
								}
							});
						}
					}
				});

				thread.start();
			}
		} else if (pic_s.size() == 1 && hgpic == null) {
			// With a single picture, its URL is used directly as the cover and nothing is
			// uploaded.
			hgpic = pic_s.get(0);
			ick.OnCallBack();
		} else {
			// Reached when `hgpic` is already set or no pictures exist. The submit goes ahead with
			// the current `hgpic`.
			ick.OnCallBack();
		}
	}

	String sel_ids = "";
	String procd = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 777) {
			if (null != data && data.getExtras().getString("ids") != null) {
				sel_ids = data.getExtras().getString("ids");
				// For example, "3,7,9" yields 3 pickup points.
				String[] str = sel_ids.split(",");
				aq.id(R.id.sel_addr).text("已选择" + str.length + "个取货点");
			}
		} else if (requestCode == 77) {
			// Rows are rebuilt from the shared list, which the list editor may have changed, and
			// the returned prices and stock counts are reapplied through `intiHpParm`.
			if (data != null) {
				prices = data.getExtras().getString("prices");
				knums = data.getExtras().getString("knums");

				inti();
			}
		} else if (requestCode == 88) {
			// The returned description replaces the current one, and the summary is redrawn.
			if (data != null && data.getExtras().getString("procd") != null) {
				procd = DdUtil.getStr(data.getExtras().getString("procd"));
				intiProcd();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Replaces every row in `ll` with one inflated row per item in `smap`. Each row gets its
	 * labels, input listeners, stock picker, delete and move buttons, and a tag with the item's
	 * fid, kdtype, fname and pic for `getPin`.
	 */
	private void addItm(final LinearLayout ll,
			ArrayList<HashMap<String, Object>> smap) {
		ll.removeAllViews();
		int i = 0;
		for (final HashMap<String, Object> map : smap) {

			final View v = aq.inflate(null, R.layout.hpgroupset_item, null);
			aq.id(v.findViewById(R.id.good_name)).text("商品" + (i + 1));

			aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
			aq.id(v.findViewById(R.id.price_old)).text(
					"原价: " + DdUtil.getStr(map.get("price_old")) + " 元");

			ImageView pic = aq.id(v.findViewById(R.id.pic)).getImageView();
			aq.id(pic).image(DdUtil.getStr(map.get("pic")));

			// Without the drawing cache, `uploadGroup_pic` could not copy the displayed image.
			pic.setDrawingCacheEnabled(true);

			setUpDown(ll, smap, i, v);

			final EditText et_price = (EditText) v.findViewById(R.id.price);
			if (DdUtil.getStr(map.get("price")).length() > 0) {
				et_price.setText(DdUtil.formatMoney(map.get("price")));

				aq.id(v.findViewById(R.id.hp_price)).text(
						"伙拼价: " + DdUtil.formatMoney(map.get("price")));
			}
			// Keeps the preview price label in step with the price input.
			et_price.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					aq.id(v.findViewById(R.id.hp_price)).text(
							"伙拼价: " + s.toString());
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			});

			final TextView et_knum = (TextView) v.findViewById(R.id.knum);
			et_knum.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					aq.id(v.findViewById(R.id.fsell_txt)).text(
							"库存: " + s.toString());
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			});

			String kind_name = DdUtil.getStr(map.get("kind_name"));
			if (kind_name.length() > 0) {
				aq.id(v.findViewById(R.id.fk)).text(kind_name);
				// `fk_str` holds entries separated by ├, each a kind name and a price separated by
				// ┬. For example, for "L┬30├S┬20" and the kind "S", the original price shown is
				// 20.
				String[] arr1 = DdUtil.getStr(map.get("fk_str")).split("├");
				for (String str : arr1) {
					String[] arr2 = str.split("┬");
					if (arr2[0].trim().equals(kind_name.trim())) {
						aq.id(v.findViewById(R.id.price_old)).text(
								"原价: " + arr2[1] + " 元");
						break;
					}
				}
			} else {
				aq.id(v.findViewById(R.id.ll_fk)).gone();
			}

		
			v.findViewById(R.id.knum).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DdUtil.showChoiceDialogAndroid(mthis, strs_num_max, new IChoiceCallBack() {
						@Override
						public void OnCallBack(int which) {
							// The chosen text goes into the stock view, and `getPin` later maps
							// "不限" to -1 and strips the 份 suffix.
							final String str = strs_num_max[which];
							if (("不限").equals(str)) {
								aq.id(v).text(str);
							} else if (("自定义").equals(str)) {
								DdUtil.showInputDlg(mthis, "请输入份数", "",
										new ICallBackStr() {
											@Override
											public void OnCallBack(
													EditText editText) {
												if (DdUtil.getStr(editText.getText())
														.length() > 0) {
													aq.id(v).text(
															editText.getText() + "份");
												}
											}
										}, new ICallBackStr() {
											@Override
											public void OnCallBack(
													EditText editText) {

											}
										});
							} else {
								aq.id(v).text(str + "份");
							}
						}
					});
				}
			});
			aq.id(v.findViewById(R.id.btn_del_item)).visible();
			aq.id(v.findViewById(R.id.btn_del_item)).clicked(
					new View.OnClickListener() {

						@Override
						public void onClick(View v_) {

							DdUtil.showDialog(mthis, "确定要删除这项吗?",
									new ICallBack() {

										@Override
										public void OnCallBack() {

											// Deletion removes both the row and its item from the
											// shared list, then renumbers the rows and refreshes
											// the move buttons.
											ll.removeView(v);
											smap.remove(map);
											setUpdownVisble();
										}

									});

						}
					});

			// A negative delivery type makes the pickup-point section visible, which makes `chk`
			// require pickup ids.
			int kdtype = DdUtil.getInt(map.get("kdtype"));
			if (kdtype < 0) {
				findViewById(R.id.ll_u_addr).setVisibility(View.VISIBLE);
			}

			HashMap<String, Object> finfomap = new HashMap<String, Object>();
			finfomap.put("fid", map.get("fid"));
			finfomap.put("kdtype", kdtype);
			finfomap.put("fname", map.get("fname"));
			finfomap.put("pic", map.get("pic"));
			v.setTag(finfomap);

			ll.addView(v);
			i++;
		}
	}

	/**
	 * Sets the first-row and last-row state of the move buttons and wires them. Moving changes
	 * only the order of views, not `smap`, and submission order follows the views.
	 */
	protected void setUpDown(final LinearLayout ll,
			final ArrayList<HashMap<String, Object>> smap, int i, final View v) {
		aq.id(v.findViewById(R.id.ll_updown)).visible();
		if (i == 0) {
			aq.id(v.findViewById(R.id.btn_up)).enabled(false);
			aq.id(v.findViewById(R.id.btn_up)).textColorId(R.color.gray_txt);
		} else {
			aq.id(v.findViewById(R.id.btn_up)).enabled(true);
			aq.id(v.findViewById(R.id.btn_up)).textColorId(R.color.black);
		}

		if (i == smap.size() - 1) {
			aq.id(v.findViewById(R.id.btn_down)).enabled(false);
			aq.id(v.findViewById(R.id.btn_down)).textColorId(R.color.gray_txt);
		} else {
			aq.id(v.findViewById(R.id.btn_down)).enabled(true);
			aq.id(v.findViewById(R.id.btn_down)).textColorId(R.color.black);
		}

		aq.id(v.findViewById(R.id.btn_up)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v_) {
				int idx = ll.indexOfChild(v);
				ll.removeView(v);
				// The up button is disabled on the first row, so `idx` is at least 1 when this
				// runs.
				ll.addView(v, idx - 1);

				setUpdownVisble();
			}
		});

		aq.id(v.findViewById(R.id.btn_down)).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v_) {
						int idx = ll.indexOfChild(v);
						ll.removeView(v);
						ll.addView(v, idx + 1);
						setUpdownVisble();
					}
				});
	}

	/**
	 * Renumbers the row labels and re-enables the move buttons after any move or delete, since
	 * positions have changed.
	 */
	private void setUpdownVisble() {
		for (int j = 0; j < ll_qhd.getChildCount(); j++) {

			View v = ll_qhd.getChildAt(j);
			aq.id(v.findViewById(R.id.good_name)).text("商品" + (j + 1));
			if (j == 0) {
				aq.id(v.findViewById(R.id.btn_up)).enabled(false);
				aq.id(v.findViewById(R.id.btn_up)).textColorId(
						R.color.gray_txt);
			} else {
				aq.id(v.findViewById(R.id.btn_up)).enabled(true);
				aq.id(v.findViewById(R.id.btn_up)).textColorId(R.color.black);
			}

			if (j == ll_qhd.getChildCount() - 1) {
				aq.id(v.findViewById(R.id.btn_down)).enabled(false);
				aq.id(v.findViewById(R.id.btn_down)).textColorId(
						R.color.gray_txt);
			} else {
				aq.id(v.findViewById(R.id.btn_down)).enabled(true);
				aq.id(v.findViewById(R.id.btn_down)).textColorId(R.color.black);
			}
		}
	}

	/**
	 * Enters preview mode after `chk` passes. It hides the edit controls and swaps row layouts,
	 * and replaces the click handlers with no-ops or a read-only pickup view. The button label
	 * becomes "发 布", which marks this mode.
	 */
	private void toyl() {
		if (chk()) {
			aq.id(R.id.g_head_top_tv).text("伙拼预览");
			findViewById(R.id.txt_btn).setVisibility(View.GONE);

			aq.id(R.id.tit).enabled(false);
			aq.id(R.id.rl_add_food).gone();
			aq.id(R.id.img_arr_expday_time).invisible();

			aq.id(R.id.img_arr_procd).gone();
			if (DdUtil.getStr(procd).length() == 0) {
				aq.id(R.id.rl_add_tw).gone();
			}
			for (int i = 0; i < ll_qhd.getChildCount(); i++) {

				ll_qhd.getChildAt(i)
						.findViewById(R.id.btn_del_item)
						.setVisibility(View.GONE);

				ll_qhd.getChildAt(i).findViewById(R.id.ll_1)
						.setVisibility(View.GONE);

				ll_qhd.getChildAt(i).findViewById(R.id.ll_2)
						.setVisibility(View.VISIBLE);

				ll_qhd.getChildAt(i).findViewById(R.id.ll_updown)
						.setVisibility(View.GONE);
			}

			// The back key, the back icon and the main button all test this label to tell which
			// mode the screen is in.
			aq.id(R.id.btn_ok).text("发 布");

			if ("点击编辑图文".equals(aq.id(R.id.txt_procd).getText())) {
				aq.id(R.id.txt_procd).text("暂无文字描述");
			}

			// The no-op listeners stop the end time, description and flag from being changed while
			// in preview.
			aq.id(findViewById(R.id.rl_expday_time)).clicked(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

			aq.id(R.id.rl_procd).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			aq.id(R.id.img_check_mjmz).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			aq.id(R.id.ll_u_addr).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mthis, WebViewActivity.class);
					it.putExtra("url",
							"http://shop.example/ffood/app/ViewfoodAddrById.jsp?ids="
									+ sel_ids);
					it.putExtra("tit", "选择取货点");
					it.putExtra("btn", "确定");
					startActivityForResult(it, 777);
				}
			});

			// Posting runs the scroll after the visibility changes have been laid out.
			scl.post(new Runnable() {
				public void run() {
					scl.fullScroll(ScrollView.FOCUS_UP);
				}

			});
		}
	}

	/**
	 * Undoes `toyl`. It restores the edit controls, sets the label back to "预览" and reattaches the
	 * original click handlers that preview replaced.
	 */
	private void leave_yl() {
		aq.id(R.id.g_head_top_tv).text("编辑伙拼");
		aq.id(R.id.tit).enabled(true);
		findViewById(R.id.txt_btn).setVisibility(View.VISIBLE);
		aq.id(R.id.rl_add_food).visible();
		aq.id(R.id.img_arr_expday_time).visible();

		aq.id(R.id.img_arr_procd).visible();
		if (DdUtil.getStr(procd).length() == 0) {
			aq.id(R.id.rl_add_tw).visible();
		}
		for (int i = 0; i < ll_qhd.getChildCount(); i++) {

			ll_qhd.getChildAt(i).findViewById(R.id.btn_del_item)
					.setVisibility(View.VISIBLE);

			ll_qhd.getChildAt(i).findViewById(R.id.ll_1)
					.setVisibility(View.VISIBLE);

			ll_qhd.getChildAt(i).findViewById(R.id.ll_2)
					.setVisibility(View.GONE);

			ll_qhd.getChildAt(i).findViewById(R.id.ll_updown)
					.setVisibility(View.VISIBLE);
		}

		aq.id(R.id.btn_ok).text("预览");

		aq.id(findViewById(R.id.rl_expday_time)).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTimeSetDlg(null);

					}
				});

		if ("暂无文字描述".equals(aq.id(R.id.txt_procd).getText())) {
			aq.id(R.id.txt_procd).text("点击编辑图文");
		}

		aq.id(R.id.rl_procd).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, FoodMakeAct.class);
				it.putExtra("procd", procd);
				it.putExtra("ishp", 1);
				startActivityForResult(it, 88);
			}
		});

		aq.id(R.id.ll_u_addr).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mthis, WebViewActivity.class);
				it.putExtra(
						"url",
						"http://shop.example/ffood/app/SelfoodAddr.jsp?cid="
								+ DdUtil.getCookId(mthis) + "&ishpset=1&sel_ids="
								+ sel_ids);
				it.putExtra("tit", "选择取货点");
				it.putExtra("btn", "确定");
				startActivityForResult(it, 777);
			}
		});

		
		
		aq.id(R.id.img_check_mjmz).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				int tg = DdUtil.getInt(v.getTag());
				if (tg==0) {
					v.setTag(1);
					aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_kai);
				} else {
					v.setTag(0);
					aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_guan);
				}
			}
		});
		
		
		scl.post(new Runnable() {
			public void run() {
				scl.fullScroll(ScrollView.FOCUS_UP);
			}

		});
	}

	/**
	 * In preview mode, the back key returns to editing and the event is consumed. In any other
	 * case the event goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean issuper = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("发 布".equals(aq.id(R.id.btn_ok).getText())) {
				leave_yl();
				issuper = false;
			}
		}
		if (issuper) {
			issuper = super.onKeyDown(keyCode, event);
		}
		return issuper;
	}

}

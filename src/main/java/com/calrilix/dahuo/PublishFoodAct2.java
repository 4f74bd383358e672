/*
 * Drives the form for publishing a new supply item or editing an existing one. When fsid is -1 the
 * form starts empty and restores the last toggle choices from preferences; otherwise it fetches
 * the item and fills every view from the response. Photos live in mGridLayout: a tagged tile holds
 * an uploaded image URL, one untagged tile at the end adds pictures, and a tile with a visible
 * img_play child is the video. Variant rows live in ll_food_kind, and the getFood_kind_* methods
 * join their values with a "┬" prefix. The preview button validates through checkForm and hands
 * all values to PublishFoodAct3 as intent extras.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.DDApplication;
import com.taldario.act.WebViewActivity;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.IChoiceCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

/**
 * Overrides hooks declared by CameraPlusActivity (selPicCallback, submitFinishCallback,
 * submitFailCallback, chkVod) to keep the photo grid consistent after picking and uploading.
 * Shared fields such as kind, zq, ps, supply_type, sel_ids, cate_id and buytime_lastest are
 * written by click handlers and onActivityResult and read by checkForm and the preview intent.
 */
@ContentView(value = R.layout.pfoodact)
public class PublishFoodAct2 extends CameraPlusActivity
{
	
	/**
	 * Holds the top-level delivery switch state as loaded from the server: -1 or 0 means off, 1 or
	 * 2 selects the by1 or by2 option. Before preview it is re-read from the img_xh_kd_check tag.
	 */
	int hasDeliver;
	FlowLayout mGridLayout;
	LinearLayout ll_main;
	/**
	 * Starts at 16. It is replaced by the loaded item or by the more-settings result, and
	 * checkForm applies an extra cutoff-time check only when it equals 11.
	 */
	int type = 16;
	String fname, finfo;
	/**
	 * -1 means unset or unlimited, and 0 is rejected by checkForm as empty. buytime_lastest is a
	 * millisecond timestamp read back through Date for hour and minute.
	 */
	long buytime_lastest = -1, finishtime_begin = -1, finishtime_end = -1, delivertime_begin = -1, delivertime_end = -1;
	int bhour1, bmin1;
	/**
	 * num is -1 for unlimited. zq and ps are 0/1 flags that setzqps turns into supply_type and
	 * into the two switch images.
	 */
	int num = -1, zq = 1, ps = 1;
	String supply_dic = "3";
	private Dialog dpdlg;
	final String[] strs2 = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
	/**
	 * Labels for the per-day count chooser in rl_numClick, where index 0 is the unlimited entry.
	 */
	final String[] strs_num = { "不限", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
	        "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30" };
	/**
	 * Built in onCreate with 91 entries and used by the per-variant count chooser in kind3Click.
	 */
	String[] strs_num_knum;

	boolean isShowTip = false;

	private String cate_id;
	private String cate_name;
	/**
	 * An ImageView used as a checkbox. Its tag holds 0 or 1, set from the loaded item and flipped
	 * in intiEvet, and the tag value is forwarded to the preview as is_fm_help.
	 */
	ImageView cbx_is_fm_help;
	/**
	 * Read once from DdUtil.getCookSupply_type. checkForm skips the delivery-time checks when it
	 * is 1 and the pickup-time checks when it is 2.
	 */
	private int cstype;
	/**
	 * The grid tile most recently filled by selPicCallback or submitFinishCallback.
	 * submitFailCallback removes it if no URL tag was ever set on it.
	 */
	View imgViewLast;
	/**
	 * Count loaded from the server. When kind is 3 and there are no variant rows, it is shown as
	 * "不限" for -1 or as the number plus "件".
	 */
	int num_set;
	ScrollView s_main;
	/**
	 * Comma-separated pickup-point ids. The labels show their count by splitting on commas, so
	 * "4,9,12" is shown as 3 points.
	 */
	private String sel_ids;
	/**
	 * 1 when only zq is on, 2 when only ps is on, 3 when both are on. It is kept in step by
	 * setzqps and the load switch.
	 */
	private int supply_type;
	final String df_food_dw_str = "份,箱,盒,包,两,公斤,斤,克,袋,个,块";
	String supply_money = "0";

	/**
	 * After each edit, copies the full text into the R.id.price view.
	 */
	private TextWatcher watcher1 = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence arg0, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable edt)
		{
			aq.id(R.id.price).text(edt.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both values are assigned before super.onCreate, so they are already set when the base
		// class's onCreate runs. They default to no cut and 15 pictures.
		isNeedCut = false;
		maxnum = 15;
		
		String pb_cids=DdUtil.readPreferences(mthis,"pb_cids");
		// The preference is matched as a comma-delimited list: the device model must appear as
		// ",MODEL," or the cook id as ",c<id>,". For example, with cook id 42 the list ",X1,c42,"
		// enables the larger limit of 77.
		if(pb_cids.indexOf(","+Build.MODEL+",")>=0||pb_cids.indexOf(",c"+DdUtil.getCookId(mthis)+",")>=0)
		{
			isNeedCut = true;
			maxnum =77;
		}

		super.onCreate(savedInstanceState);

		// fsid -1 marks a new item. Any other value is the id of an existing item to load and
		// edit.
		fsid = getIntent().getIntExtra("fsid", -1);
		isgoods = getIntent().getIntExtra("isgoods", 0);
		imgsrc = getIntent().getStringExtra("imgsrc");
		cstype = DdUtil.getCookSupply_type(mthis);

		// The form stays hidden until it is filled. The new-item branch shows it at once, and the
		// edit branch shows it only after the load callback has populated the fields.
		aq.id(R.id.s_main).gone();
		aq.id(R.id.imgsrc).image(imgsrc);

		s_main = (ScrollView) findViewById(R.id.s_main);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_food_kind = (LinearLayout) findViewById(R.id.ll_food_kind);
		cbx_is_fm_help = (ImageView) findViewById(R.id.cbx_is_fm_help);
		
		supply_money=""+ DdUtil.getCookSupply_money(mthis);
		aq.id(R.id.imgsrc).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				DdUtil.showTip(mthis,"您可以在美食库中修改美食图片和描述");
			}
		});
		mGridLayout = (FlowLayout) findViewById(R.id.pic_flow);

		if (fsid == -1)
		{
			 // Restores the last toggle choices, which img_checkClick and img_check_psClick write
			 // to the same preference keys.
			 zq = DdUtil.readPreferencesInt(mthis, "p_zq", 1);
			 ps = DdUtil.readPreferencesInt(mthis, "p_ps", 1);
			aq.id(R.id.img_check).image(R.drawable.xitong_kai);
			aq.id(R.id.s_main).visible();
			
			fname = getIntent().getStringExtra("fname");
			finfo = getIntent().getStringExtra("finfo");
			// The grid is still empty here, so this adds the untagged add tile with the main-photo
			// icon.
			addImage();
			inti("添加");
			// New items start from the pickup points saved in preferences. An empty string leaves
			// the default label unchanged.
			sel_ids = DdUtil.readPreferences(mthis, "cook_food_addr_set");
			if (sel_ids.length() > 0)
				aq.id(R.id.sel_addr).text("已选择" + sel_ids.split(",").length + "个取货点 >");
		}
		else
		{

			// Edit mode adds a delete action. After confirmation it calls the delete endpoint with
			// fsid and closes the screen once DdUtil.dealStatus runs its success callback.
			aq.id(R.id.btn_del1).visible();
			aq.id(R.id.rl_del).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					DdUtil.showDialog(mthis, "您将删除这个商品！不只是删除照片，确定吗？", new ICallBack()
					{
						@Override
						public void OnCallBack()
						{
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.delFoodSupply) + "?fsid=" + fsid,
							        LoadingType.SYSTEMLOADING, new OnCallBack()
							        {
								        @Override
								        public void onGetFinish(String url, JsonResult4 j, AjaxStatus status)
								        {
									        DdUtil.dealStatus(mthis, j, new ICallBack()
									        {
										        @Override
										        public void OnCallBack()
										        {
											        finish();
										        }
									        });
								        }
								        @Override
								        public void onGetBinError(String msg)
								        {
									        
								        }
								        @Override
								        public void onGet(int percent)
								        {
									        
								        }
							        });
						}
					});
				}
			});
			// Loads the item. The info map carries "item" (the fields) and "kinds" (the variant
			// rows), and the result list carries the existing images.
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodSupplyByFsid) + "?fsid=" + fsid + "&isgoods=" + isgoods,
			        LoadingType.PAGELOADING, new OnCallBack()
			        {
				        @Override
				        public void onGetFinish(String url, JsonResult4 j, AjaxStatus status)
				        {
					        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
					        HashMap<String, Object> map = DdUtil.getHashMap(imap.get("item"));
					        ArrayList<HashMap<String, Object>> list = DdUtil.getResultList(j);

					        aq.id(R.id.price).text(DdUtil.getStr(map.get("price")));
					        aq.id(R.id.price_des).text(DdUtil.getStr(map.get("price_des")));
					        aq.id(R.id.price_des1).text(DdUtil.getStr(map.get("price_des")));
					        kind = DdUtil.getInt(map.get("kind"));
					        hasDeliver = DdUtil.getInt(map.get("hasDeliver"));
					        num_set = DdUtil.getInt(map.get("num_set"));
					        
					        // A positive hasDeliver turns the top switch on and stores 1 or 2 in
					        // its tag, choosing the matching option. Otherwise the pickup-point
					        // row is shown.
					        if (hasDeliver > 0)
							{
								findViewById(R.id.img_xh_kd_check).setTag(hasDeliver);
								aq.id(findViewById(R.id.img_xh_kd_check)).image(R.drawable.xitong_kai);
								aq.id(findViewById(R.id.ll_bys)).visible();
								if (hasDeliver == 2)
								{
									aq.id(findViewById(R.id.img_by1_check)).gone();
									aq.id(findViewById(R.id.img_by2_check)).visible();
								}
							}
							else
							{
								aq.id(R.id.rl_qhd).visible();
							}
					        kinds = DdUtil.getList(imap.get("kinds"));
					        // Variant rows take priority. Only when there are none and kind is 3
					        // is the single count label filled from num_set.
					        if (kinds != null && kinds.size() > 0)
							{
								intiKinds();
							}
							else if(kind==3)
							{
								if(num_set==-1)
									aq.id(findViewById(R.id.txt_knum)).text("不限");
								else
									aq.id(findViewById(R.id.txt_knum)).text(num_set+"件");
							}
					        
							// Each server image becomes a tagged tile in server order, so the
							// first one stays the main picture in getfoodpics.
							for (HashMap<String, Object> hashMap : list)
							{
								addImage(DdUtil.getStr(hashMap.get("imgsrc")));
							}
							
							// The video tile gets the thumbnail URL as its own tag, so getUrls
							// includes it. Its img_play tag holds the videoId, which getVodPics
							// returns. A tap plays vodurl, and a long press opens the menu in
							// video mode.
							final String vodimg=DdUtil.getStr(map.get("vodimg"));
							if(vodimg.length()>0)
							{
								final String videoId=DdUtil.getStr(map.get("videoId"));
								final String vodurl=DdUtil.getStr(map.get("vodurl"));
								 View imgView = View.inflate(mthis, R.layout.item_photo, null);
							        ImageView img = (ImageView) imgView.findViewById(R.id.img);
							        aq.id(img).image(vodimg);
							        imgView.setTag(vodimg);
							        View img_play_c = imgView.findViewById(R.id.img_play);
							        img_play_c.setVisibility(View.VISIBLE);
							        img_play_c.setTag(videoId);
							        imgView.setOnLongClickListener(new OnLongClickListener()
									{
										@Override
										public boolean onLongClick(View v)
										{
											v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
											showDeletePictureDialog(v,true);
											return true;
										}
									});
							        imgView.setOnClickListener(new OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											DdUtil.toVod(mthis, vodurl);
										}
									});
							        mGridLayout.addView(imgView);
							}
					        
							// The add tile is appended after all images and the video, keeping it
							// as the last child as the menu and upload logic expect.
							addImage();
							
							supply_type = DdUtil.getInt(map.get("supply_type"));
							// Maps the stored supply_type back to the flags. For example, 2 gives
							// zq = 0 and ps = 1, and any unknown value turns both off.
							switch (supply_type)
							{
								case 1:
									zq = 1;
									ps = 0;
									break;
								case 2:
									zq = 0;
									ps = 1;
									break;
								case 3:
									zq = 1;
									ps = 1;
									break;
								default:
									zq = 0;
									ps = 0;
									break;
							}
							// Repaints both switches and resets to -1 the time pair of any side
							// that is off.
							setzqps();
							sel_ids = DdUtil.getStr(map.get("sel_ids"));
							if (sel_ids.length() > 0)
								aq.id(R.id.sel_addr).text("已选择" + sel_ids.split(",").length + "个取货点 >");
					        
					        fname = DdUtil.getStr(map.get("fname"));
					        finfo = DdUtil.getStr(map.get("finfo"));
					        type = DdUtil.getInt(map.get("type"));
					        
					        cate_id= DdUtil.getStr(map.get("cate_id"));
					        cate_name= DdUtil.getStr(map.get("cate_name"));
					        if(cate_name.length()>0){
					        	aq.id(findViewById(R.id.cate_name)).text(cate_name);
					        }

					        num = DdUtil.getInt(map.get("num_day"));
					        if (num == -1)
					        {
					        	aq.id(R.id.txt_num).text("不限");
					        }
					        else
					        {
								aq.id(R.id.txt_num).text("" + num);
					        }

					        int is_fm_help = DdUtil.getInt(map.get("is_fm_help"));
					        if (is_fm_help == 1)
							{
					        	aq.id(cbx_is_fm_help).image(R.drawable.f_kind_sel);
							}
							else
							{
					        	aq.id(cbx_is_fm_help).image(R.drawable.f_kind_unsel);
							}
					        cbx_is_fm_help.setTag(is_fm_help);
					        
							// A missing cutoff means unlimited (-1). Otherwise the hour and minute
							// are taken in local time and later passed to the more-settings
							// screen.
							if (map.get("buytime_lastest") == null)
							{
								buytime_lastest = -1;
								aq.id(R.id.txt_buytime_lastest).text("不限");
							}
							else
							{
								buytime_lastest = DdUtil.getLong(map.get("buytime_lastest"));
								Date date = new Date(buytime_lastest);
								bhour1 = date.getHours();
								bmin1 = date.getMinutes();
							}

					        // Runs after fname and finfo are assigned, because inti copies them
					        // into the text views.
					        inti("修改");

							aq.id(R.id.s_main).visible();
					        
							// kind still holds the loaded value when these run, so kindClickSame
							// sees it. For kind 3 that resets the pickup switch and sel_ids, and
							// kind3Click also forces the category to "19".
							if (kind == 1)
								kind1Click(null);
							else if(kind == 2)
								kind2Click(null);
							else if(kind == 3)
								kind3Click(null);

							intiGoods();
				        }
				        @Override
				        public void onGetBinError(String msg)
				        {
					        
				        }
				        @Override
				        public void onGet(int percent)
				        {
					        
				        }
			        });
		}
		
		// Makes txt_2 focusable and requests focus for it, so when the screen opens focus sits on
		// this view.
		final View txt_type = aq.id(R.id.txt_2).getView();
		txt_type.setFocusable(true);
		txt_type.setFocusableInTouchMode(true);
		txt_type.requestFocus();
		if (findViewById(R.id.img_back) != null)
	        findViewById(R.id.img_back).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					back();
				}
			});
		
		String kind2_tit = DdUtil.readPreferences(mthis, "kind2_tit");
		// Kept in a field because kind2Click writes it back to kind2_tip each time, after kind 3
		// has overwritten that text.
		kind2_tip=DdUtil.readPreferences(mthis, "kind2_tip");
		aq.id(R.id.kind2_txt).text(kind2_tit);
		aq.id(R.id.kind2_tip).text(kind2_tip);
		
		// After a warning dialog, opens the in-app web view on the per-item pickup-point page,
		// passing the cook id, the URI-encoded cook password and fsid. It is started without a
		// result code, so it does not update sel_ids.
		final View.OnClickListener ol_ll_qhd = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DdUtil.showDialog(mthis, "将导致本美食的取货点与其他不同, 请谨慎使用本功能", Gravity.CENTER, "继续修改", "取消",  new ICallBack()
				{
					@Override
					public void OnCallBack()
					{
						Intent it=new Intent(mthis, WebViewActivity.class);
						it.putExtra("url", "http://food-market.example/ffood/app/foodAddrSet.jsp?cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis))+"&fid="+fsid);
						it.putExtra("tit","取货点（可多选）");
						it.putExtra("btn","确定");
						mthis.startActivity(it);
					}
				});
			}
		};
		
		// item count choices: unlimited, custom, then 2..n
		int n=90;
		// Array of n + 1 = 91 labels: index 0 is unlimited, index 1 is custom, and indexes 2 to 90
		// hold their own number as text.
		strs_num_knum=new String[n+1];
		strs_num_knum[0]="不限";
		strs_num_knum[1]="自定义";
		for (int i = 2; i <= n; i++)
		{
			strs_num_knum[i]=i+"";
		}
		aq.id(R.id.ll_qhd).clicked(ol_ll_qhd);
		aq.id(R.id.finfo_clear).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DdUtil.showDialog(mthis,"确定要清空介绍吗?",new ICallBack()
				{
					@Override
					public void OnCallBack()
					{
						aq.id(R.id.finfo).text("");
					}
				});
			}
		});
		aq.id(R.id.txt_kd_tip).gone();
		// Wires the top-level delivery switch and its two options. It runs in both modes.
		intiNoKind();
	}
	
	/**
	 * Shows the delivery notice only while the preference stored under key is 0. The checkbox tag
	 * toggles between 0 and 1, and OK writes that tag under key, so a ticked box stops future
	 * notices. Closing the dialog any other way writes nothing. The top switch and the variant
	 * rows use separate keys.
	 */
	public void showKdOpenDlg(final String key)
	{
		int no_tip_kd_open = DdUtil.readPreferencesInt(mthis, key, 0);
		if (no_tip_kd_open == 0)
		{
			final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(true);
			View layout = aq.inflate(null, R.layout.tip_kd_open, null);
			final ImageView img_chk = (ImageView) layout.findViewById(R.id.img_chk);
			img_chk.setTag(0);
			aq.id(layout.findViewById(R.id.ll_chk)).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int tag = DdUtil.getInt(img_chk.getTag());
					if (tag == 0)
					{
						img_chk.setTag(1);
						aq.id(img_chk).image(R.drawable.f_kind_sel);
					}
					else
					{
						img_chk.setTag(0);
						aq.id(img_chk).image(R.drawable.f_kind_unsel);
					}
				}
			});

			View btn_ok = layout.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DdUtil.writePreferencesInt(mthis, key, DdUtil.getInt(img_chk.getTag()));
					dlg.dismiss();
				}
			});

			// A very large minimum width makes the layout take the full width the dialog window
			// allows.
			layout.setMinimumWidth(10000);
			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.gravity = Gravity.CENTER;
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(layout);
			dlg.show();
		}
	
	}
	
	private void intiNoKind()
	{
		// Tag -1 means off. 1 and 2 mean on, with the by1 or by2 option chosen, and these are the
		// values checkForm and the preview read.
		findViewById(R.id.img_xh_kd_check).setTag(-1);
		aq.id(findViewById(R.id.img_xh_kd_check)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int stat = DdUtil.getInt(v.getTag());
				if (stat == -1)
				{
					v.setTag(1);
					aq.id(v).image(R.drawable.xitong_kai);
					aq.id(findViewById(R.id.ll_bys)).visible();
					// Turning the switch on also selects option 1 by simulating its click, so the
					// tag is always 1 or 2 while the switch is on.
					aq.id(findViewById(R.id.rl_by1_check)).click();
					
					showKdOpenDlg("no_tip_kd_open");
				}
				else
				{
					v.setTag(-1);
					aq.id(v).image(R.drawable.xitong_guan);
					aq.id(findViewById(R.id.ll_bys)).gone();
					// Turning delivery off shows the pickup-point row again, because checkForm
					// then requires sel_ids for non-goods items.
					aq.id(R.id.rl_qhd).visible();
				}
			}
		});

		aq.id(findViewById(R.id.rl_by1_check)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aq.id(findViewById(R.id.img_by1_check)).visible();
				aq.id(findViewById(R.id.img_by2_check)).gone();
				aq.id(findViewById(R.id.img_xh_kd_check)).tag(1);
			}
		});
		aq.id(findViewById(R.id.rl_by2_check)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aq.id(findViewById(R.id.img_by1_check)).gone();
				aq.id(findViewById(R.id.img_by2_check)).visible();
				aq.id(findViewById(R.id.img_xh_kd_check)).tag(2);
			}
		});
	}
	
	/**
	 * Asks for confirmation and finishes the screen only if the user confirms.
	 */
	private void back()
	{
		DdUtil.showDialog(mthis, "确定退出编辑吗?", new ICallBack()
		{
			@Override
			public void OnCallBack()
			{
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// The back key always goes through the confirmation dialog, and super is not called
			// for it.
			case KeyEvent.KEYCODE_BACK:
				back();
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Fills the name and description views, sets the title with a preview button, and attaches the
	 * favourite-help toggle. The preview handler validates the form, then gathers every field into
	 * extras for PublishFoodAct3.
	 */
	private void inti(String tit)
	{
		aq.id(R.id.fname).text(fname);
		aq.id(R.id.finfo).text(finfo);
		DdUtil.setTitle(mthis, tit, "预览", new ICallBack()
		{
			@Override
			public void OnCallBack()
			{
				if(checkForm())
				{
					Intent it=new Intent(mthis, PublishFoodAct3.class);
					
					it.putExtra("fsid",fsid);
					it.putExtra("isgoods",isgoods);
					it.putExtra("kind",kind);
					it.putExtra("type",type);
					// Only non-video image URLs go into pics. The video travels separately as its
					// videoId.
					it.putExtra("pics",getfoodpics());
					
					it.putExtra("videoId",getVodPics());
					it.putExtra("fname",aq.id(R.id.fname).getText().toString());
					it.putExtra("finfo",aq.id(R.id.finfo).getText().toString());
					it.putExtra("price",aq.id(R.id.price).getText().toString());
					it.putExtra("price_des",aq.id(R.id.price_des).getText().toString());
					it.putExtra("num","不限");
					it.putExtra("buytime_lastest",buytime_lastest);
					it.putExtra("sel_ids",sel_ids);
					
					it.putExtra("cate_id",cate_id);
					it.putExtra("cate_name",cate_name);
					it.putExtra("is_fm_help",DdUtil.getInt(cbx_is_fm_help.getTag()));
					
					// Taken from the switch tag at click time, so it reflects edits made after
					// loading (-1 off, 1 or 2 on).
					hasDeliver = DdUtil.getInt(aq.id(findViewById(R.id.img_xh_kd_check)).getTag());
					it.putExtra("hasDeliver",hasDeliver);
					// The cutoff is formatted as zero-padded HH:mm. For example, 8:05 in local
					// time becomes "08:05", and -1 gives the unlimited label.
					if (buytime_lastest == -1)
					{
						txt_buytime_lastest = "不限";
					}
					else
					{
						Date date = new Date(buytime_lastest);
						bhour1 = date.getHours();
						bmin1 = date.getMinutes();
						String hs1;
						if (bhour1 < 10)
							hs1 = "0" + bhour1;
						else
							hs1 = bhour1 + "";
						String s;
						if (bmin1 < 10)
							s = "0" + bmin1;
						else
							s = bmin1 + "";
						txt_buytime_lastest = hs1 + ":" + s;
						
					}
					it.putExtra("buytime_lastestStr",txt_buytime_lastest);
					it.putExtra("supply_type",supply_type);
					// Returns null when the top count label is empty, or when any row count is
					// empty. It only blocks preview when kind is 3.
					String food_kind_knums=getFood_kind_knums();
					// Variant data is validated only for non-goods items. Each getter returns null
					// if any row has an empty field. With no rows, names and prices are "" rather
					// than null, so preview proceeds.
					if (isgoods == 0)
					{
						String food_kind_names = getFood_kind_names();
						String food_kind_prices = getFood_kind_prices();
						String food_kind_statuses = getFood_kind_statuses();
						String food_kind_kdtypes = getFood_kind_kdtypes();
					
						if (food_kind_names == null)
						{
							DdUtil.showTip(mthis, "型号不能为空");
						}
						else if (food_kind_prices == null)
						{
							DdUtil.showTip(mthis, "价格不能为空");
						}
						else if (kind == 3 && food_kind_knums==null)
						{
							DdUtil.showTip(mthis, "件数不能为空");
						}
						else
						{
							it.putExtra("food_kind_names",food_kind_names);
							it.putExtra("food_kind_prices",food_kind_prices);
							it.putExtra("food_kind_statuses",food_kind_statuses);
							it.putExtra("food_kind_kdtypes",food_kind_kdtypes);
							it.putExtra("food_kind_knums",food_kind_knums);
							startActivity(it);
						}
					}
					else
					{
						startActivity(it);
					}
				}
			}
		});
		intiEvet();
	}

	/**
	 * Goods items hide the favourite-help row. For others, each tap flips the checkbox tag between
	 * 0 and 1 and swaps its image.
	 */
	private void intiEvet()
	{
		if (isgoods == 1)
		{
			aq.id(R.id.rl_is_fm_help).gone();
		}
		aq.id(R.id.ll_is_fm_help).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int tag = DdUtil.getInt(cbx_is_fm_help.getTag());
				if (tag == 0)
				{
					cbx_is_fm_help.setTag(1);
					aq.id(cbx_is_fm_help).image(R.drawable.f_kind_sel);
				}
				else
				{
					cbx_is_fm_help.setTag(0);
					aq.id(cbx_is_fm_help).image(R.drawable.f_kind_unsel);
				}
			}
		});
	}

	/**
	 * Types 1 and 2 set the cutoff to 0, which checkForm reports as empty until a time is chosen.
	 * Every other type sets it to -1, meaning unlimited.
	 */
	private void setByType(int type)
	{
		if (type == 1 || type == 2)
		{
			buytime_lastest = 0;
		}
		else
		{
			buytime_lastest = -1;
		}
		
	}
	@OnClick(value=R.id.rl_num)
	public void rl_numClick(View v)
	{
		// which 0 stores -1 for unlimited, and the label shown is copied from strs_num[which].
		DdUtil.showChoiceDialogAndroid(mthis, strs_num, new IChoiceCallBack()
		{
			@Override
			public void OnCallBack(int which)
			{
				if (which == 0)
					num = -1;
				else
					num = which + 1;
				aq.id(R.id.txt_num).text( strs_num[which]);
			}
		});
	}
	
	@OnClick(value=R.id.txt_num)
	public void txt_numClick(View v)
	{
		rl_numClick(v);
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a tip and returns false. Passing
	 * the price check can change the form: if variant rows exist and the main price is empty, the
	 * first row's price is copied into it.
	 */
	private boolean checkForm()
	{
		if (getfoodpics().length() == 0)
		{
			DdUtil.showTip(mthis, "请至少上传一张图片!");
		}
		else if (aq.id(R.id.fname).getText().length() == 0)
		{
			DdUtil.showTip(mthis, "名称不能为空!");
		}
		else if (aq.id(R.id.finfo).getText().length() == 0)
		{
			DdUtil.showTip(mthis, "介绍不能为空!");
		}
		else if(DdUtil.getStr(cate_id).length() ==0)
		{
			DdUtil.showTip(mthis, "请选择分类!");
		}
		else if (ll_food_kind.getChildCount() == 0&&aq.id(R.id.price).getText().length() == 0)
		{
			DdUtil.showTip(mthis, "价格不能为空!");
		}
		else
		{
			if (ll_food_kind.getChildCount() > 0 && aq.id(R.id.price).getText().length() == 0)
			{
				TextView txt = (TextView) mthis.findViewById(R.id.price);
				txt.setText(DdUtil.getStr(aq.id(ll_food_kind.getChildAt(0).findViewById(R.id.price)).getText()));
			}
			// "请选择" is the price-description placeholder, so a description that was never chosen
			// fails here.
			if ("请选择".equals(aq.id(R.id.price_des).getText()))
			{
				DdUtil.showTip(mthis, "价格描述不能为空!");
			}
			else if (num == 0)
			{
				DdUtil.showTip(mthis, "可提供份数不能为0!");
			}
			else if (buytime_lastest == 0)
			{
				DdUtil.showTip(mthis, "下单截止时间不能为空!");
			}
			else
			{
				// For type 11 only, the cutoff's hour and minute are placed on today's date and
				// compared with now. For example, a cutoff of 18:00 at 19:30 fails, while a later
				// time the same day passes.
				if (type == 11 && buytime_lastest != -1)
				{

					Date now = new Date();
					Date buytime_lastest_Date = new Date(buytime_lastest);
					Date d1 = new Date();
					d1.setHours(buytime_lastest_Date.getHours());
					d1.setMinutes(buytime_lastest_Date.getMinutes());

					if (now.getTime() > d1.getTime())
					{
						DdUtil.showTip(mthis, "抱歉,下单截至时间不能小于当前时间");
						return false;
					}
				}
				// At least one of zq and ps must be 1.
				if (zq == 0 && ps == 0)
				{
					DdUtil.showTip(mthis, "自取和配送至少需要选择一项!");
				}
				else
				{
					// Only a value of 0 fails here. A pair set to -1 by setzqps because its side
					// is off passes.
					if (cstype != 1)
					{
						if (delivertime_begin == 0)
						{
							DdUtil.showTip(mthis, "配送时间不能为空!");
							return false;
						}
						if (delivertime_end == 0)
						{
							DdUtil.showTip(mthis, "配送时间不能为空!");
							return false;
						}
					}
					if (cstype != 2)
					{
						if (finishtime_begin == 0)
						{
							DdUtil.showTip(mthis, "领取时间不能为空!");
							return false;
						}
						if (finishtime_end == 0)
						{
							DdUtil.showTip(mthis, "领取时间不能为空!");
							return false;
						}
					}
					// A pickup point is required only for non-goods items whose top delivery
					// switch is off (tag -1) and whose sel_ids is empty.
					if (isgoods == 0&&DdUtil.getInt(aq.id(findViewById(R.id.img_xh_kd_check)).getTag()) == -1 && DdUtil.getStr(sel_ids).length() == 0)
					{
						DdUtil.showTip(mthis, "取货点不能为空!");
						return false;
					}
					else
					{
						
						// Non-empty variant names must be unique, so "A", "B", "A" fails on the
						// third row. Empty names are skipped here and caught later by
						// getFood_kind_names during preview.
						ArrayList<String> fks=new ArrayList<>();
						StringBuffer sb=new StringBuffer();
						for (int i = 0; i < ll_food_kind.getChildCount(); i++)
						{
							View edt_food_kind = ll_food_kind.getChildAt(i).findViewById(R.id.edt_food_kind);
							if (aq.id(edt_food_kind).getText().length() != 0)
							{
								
								if(fks.contains(aq.id(edt_food_kind).getText().toString()))
								{
									DdUtil.showTip(mthis, "型号名不能相同!");
									return false;
								}
								
								sb.append("┬"+aq.id(edt_food_kind).getText());
								fks.add(aq.id(edt_food_kind).getText().toString());
							}
						}
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Formatted cutoff label that inti fills just before it is sent to the preview.
	 */
	String txt_buytime_lastest = ""; 
	
	/**
	 * When the grid holds at most one child, which is only the add tile, the hint asks for the
	 * main finished-product photo. Otherwise it describes secondary photos.
	 */
	void takePicture_()
	{
		String tit="主图需要是成品图,拍摄时用侧光、近距离效果佳";
		if(mGridLayout.getChildCount()>1)
		{
			tit="辅图可是制作过程图或原料图";
		}
		takePicture(tit);
	}
	
	private void addImage()
	{
		addImage(null);
	}
	
	/**
	 * With url null, this appends an untagged add tile whose icon depends on whether it is the
	 * first child. Otherwise it appends a tile tagged with url: a tap opens ImageBrower on all
	 * grid URLs, and a long press opens the move/delete menu.
	 */
	private void addImage(String url)
	{
        View imgView = View.inflate(this, R.layout.item_photo, null);
        ImageView img = (ImageView) imgView.findViewById(R.id.img);
        if (url == null)
		{
	        if (mGridLayout.getChildCount() == 0)
			{
	        	img.setImageResource(R.drawable.add_icon_main);
	        }
			else
			{
	        	img.setImageResource(R.drawable.add_icon_f);
	        }
	        imgView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					takePicture_();
				}
			});
		}
		else
		{
			
	        aq.id(img).image(url);
			imgView.setTag(url);
			imgView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String tag = DdUtil.getStr(v.getTag());
					Intent it = new Intent(mthis, ImageBrower.class);
					it.putExtra("urls", getUrls());
					it.putExtra("url", tag);
					startActivity(it);
				}
			});
	        imgView.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					showDeletePictureDialog(v);
					return true;
				}
			});
        }
        
        mGridLayout.addView(imgView);
        setTip();
	}
	
	private void setTip(){
		if (mGridLayout.getChildCount() <= 1) {
		}
	}
	
	/**
	 * Called for the picture just placed in the last tile. It attaches image or video listeners
	 * according to img_play visibility, moves the video to the end, then appends a new add tile
	 * while the grid has fewer than 15 children.
	 */
	@Override
	public void selPicCallback()
	{
		int pos = mGridLayout.getChildCount() - 1;
		imgViewLast = mGridLayout.getChildAt(pos);
		View img_play = imgViewLast.findViewById(R.id.img_play);
		if(img_play.getVisibility()!=View.VISIBLE)
		{
			imgViewLast.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String tag = DdUtil.getStr(v.getTag());
					Intent it = new Intent(mthis, ImageBrower.class);
					it.putExtra("urls", getUrls());
					it.putExtra("url", tag);
					startActivity(it);
				}
			});
			imgViewLast.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					showDeletePictureDialog(v);
					return true;
				}
			});
		}
		else
		{
			imgViewLast.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					showDeletePictureDialog(v,true);
					return true;
				}
			});
		}
		
		// a video thumbnail is moved one slot further back
		for (int i = 0; i < mGridLayout.getChildCount(); i++)
		{
			View child = mGridLayout.getChildAt(i);
			
			View img_play_c = child.findViewById(R.id.img_play);
			// The moved tile is met again at i + 1, so a video walks to the last position. For
			// example, [V, A, B] becomes [A, V, B] and then [A, B, V]. The add tile is appended
			// only after this loop.
			if (img_play_c.getVisibility() == View.VISIBLE&&i<mGridLayout.getChildCount()-1)
			{
				mGridLayout.removeView(child);
				mGridLayout.addView(child, i + 1);
			}
		}

		if (mGridLayout.getChildCount() < 15)
			addImage();
		setTip();
	}
	
	/**
	 * Joins every tagged child, including the video thumbnail, with commas and drops the leading
	 * comma. For example, tags "a" and "b" give "a,b", and an untagged grid gives "".
	 */
	private String getUrls()
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < mGridLayout.getChildCount(); i++)
		{
			View view = mGridLayout.getChildAt(i);
			if(view.getTag() != null)
			{
				sb.append("," + DdUtil.getStr(view.getTag()));
			}
		}
		return sb.length()>0?sb.substring(1):"";
	}
	
	/**
	 * Returns the child count when v is not in the grid.
	 */
	private int getIndex(View v)
	{
		int i = 0;
		for(; i < mGridLayout.getChildCount(); i++)
		{
			if(mGridLayout.getChildAt(i) == v)	break;
		}
		return i;
	}
	
	private void showDeletePictureDialog(final View v)
	{
		showDeletePictureDialog(v,false);
	}
	
	String[] fpic_strs = null;
	/**
	 * fpic_strs is shared with the callback, which maps the extra button at index fpic_strs.length
	 * to delete and any higher index to cancel. Options depend on the tile's position, with the
	 * trailing add tile counted. For example, with 4 images and the add tile, index 0 can only
	 * move back, 1 and 2 can move both ways, and 3 can only move forward.
	 */
	private void showDeletePictureDialog(final View v,boolean isVod)
	{
		IChoiceCallBack iccb=new IChoiceCallBack()
		{
			@Override
			public void OnCallBack(int whichButton)
			{
				final String chios;
				if(fpic_strs == null)
				{
					chios = "删除照片";
				}
				else if(whichButton == fpic_strs.length)
				{
					chios = "删除照片";
				}
				else if(whichButton < fpic_strs.length)
				{
					chios = fpic_strs[whichButton];
				}
				else
				{
					chios = "取消";
				}
				
				if("删除照片".equals(chios))
				{
					
		        	mGridLayout.removeView(v);
		        	// With one child left, only the add tile remains, so it is given the
		        	// main-photo icon again.
		        	if(mGridLayout.getChildCount() == 1)
					{
						View imgView = mGridLayout.getChildAt(0);
						ImageView img = (ImageView) imgView.findViewById(R.id.img);
						aq.id(img).image(R.drawable.add_icon_main);
					}
		        	// If 14 children remain and child 13 is a tagged image, the grid was full at
		        	// 15 without an add tile, so one is restored.
		        	if(mGridLayout.getChildCount() == 14)
					{
						View view = mGridLayout.getChildAt(13);
						if(view != null && view.getTag() != null)
							addImage();
					}
					else if(mGridLayout.getChildCount() == 0)
					{
						addImage();
					}
				}
				else if("设为主图".equals(chios))
		        {
		        	mGridLayout.removeView(v);
		        	mGridLayout.addView(v, 0);
		        }
				else if("前移".equals(chios))
		        {
					// Indexes are computed before the removal. For example, moving A back in [A,
					// B, C, add] gives i = 1, then [B, C, add], then [B, A, C, add]. Moving
					// forward works the same way with i = index - 1.
					int i = getIndex(v) - 1;
		            mGridLayout.removeView(v);
					mGridLayout.addView(v, i);
		        }
				else if("后移".equals(chios))
		        {
					int i = getIndex(v) + 1;
					mGridLayout.removeView(v);
					mGridLayout.addView(v, i);
		        }
			}
		};
		

		// With at most one image plus the add tile there is nothing to reorder, so only delete is
		// offered.
		if(mGridLayout.getChildCount()<=2)
		{
			fpic_strs = null;
			DDAlert.showAlert(mthis,"", null,"删除照片", iccb);
		}
		else
		{
			final int index = getIndex(v);
			if(index > 0)
			{
				if(index < mGridLayout.getChildCount() - 2)
				{
					if(isVod){
						
						fpic_strs = new String[] { "设为主图",  "前移","后移" };
					}
					else{
						
						fpic_strs = new String[] {  "前移","后移" };
					}
				}
				else
				{
					if(isVod){
						fpic_strs = new String[] {  "前移" };
					}
					else{
						fpic_strs = new String[] { "设为主图", "前移" };
						
					}
				}
			}
			else
			{
				if(isVod){
					fpic_strs = new String[] {  "后移" };
				}
				else
				{
					
					fpic_strs = new String[] { "设为主图", "后移" };
				}
			}
			DDAlert.showAlert(mthis,"", fpic_strs, "删除照片", iccb);
		}
	}
	
	/**
	 * Walks the uploaded local files in order, pairing file k with entry k of the server "list".
	 * Each file is decoded with inSampleSize 2, which gives half width and half height, into the
	 * current last tile. That tile is tagged with the image base URL plus the entry's "img" value.
	 * Any parse or stream failure is caught and printed.
	 */
	@Override
	public void submitFinishCallback(String pbrs)
	{
		try
		{
			JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("list") != null)
			{
				JSONArray list = (JSONArray) jo.get("list");
				int i = 0;
				for (String fl : DDApplication.getInstance().toUploadimgs)
				{
					imgViewLast = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1);
					
					Uri ui = Uri.fromFile(new File(fl));
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(ui), null, o2);
					aq.id(imgViewLast.findViewById(R.id.img)).image(bitmap);
					imgViewLast.setTag(DdUtil.getImgBaseUrl(mthis) + ((JSONObject) list.get(i)).getString("img"));
					
					// An entry with isvod 1 turns the tile into the video tile. The "img" value
					// becomes the videoId, and a tap fetches its playable URL from getVodById
					// before playing it.
					if(i<list.size()&&DdUtil.getInt(((JSONObject) list.get(i)).get("isvod"))==1)
					{
						final String videoId=DdUtil.getStr(((JSONObject) list.get(i)).get("img"));
						aq.id(imgViewLast.findViewById(R.id.img_play)).visible();
						imgViewLast.findViewById(R.id.img_play).setTag(videoId);
						imgViewLast.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.getVodById)+"?videoId="+videoId,LoadingType.SYSTEMLOADING,new OnCallBack(){

									@Override
									public void onGetFinish(String url,JsonResult4 j,AjaxStatus status)
									{
										HashMap<String, Object> imap=DdUtil.getInfoMap(j);
										if(DdUtil.getInt(imap.get("status"))==1)
										{
											String url2=DdUtil.getStr(imap.get("url"));
											DdUtil.toVod(mthis,url2);
										}
										else
										{
											DdUtil.showTip(mthis,DdUtil.getStr(imap.get("message")));
										}
									}
									@Override
									public void onGetBinError(String msg)
									{
										
									}
									@Override
									public void onGet(int percent)
									{
										
									}
								});
							}
						});
					}
					
					// selPicCallback appends a fresh add tile, which becomes the last child and
					// receives the next file on the next iteration.
					selPicCallback();
					i++;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void submitFailCallback()
	{
		// Removes the pending tile only if it never received a URL tag, so tiles that finished
		// uploading stay.
		if (imgViewLast != null && imgViewLast.getTag() == null)
			mGridLayout.removeView(imgViewLast);
	}
	
	String imgsrc;
	int fsid;
	int isgoods;
	private Handler handler = new Handler();
	private Runnable mScrollToBottom = new Runnable()
	{
		public void run()
		{
		}
	};
	
	/**
	 * Builds the comma-separated URLs of the tagged image tiles in grid order, skipping the video
	 * and the untagged add tile. The first URL is the main picture, and checkForm rejects an empty
	 * result.
	 */
	public String getfoodpics()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mGridLayout.getChildCount(); i++)
		{
			
			if (mGridLayout.getChildAt(i).getTag() != null)
			{
				View img_play = mGridLayout.getChildAt(i).findViewById(R.id.img_play);
				if(img_play.getVisibility()!=View.VISIBLE)
					sb.append("," + DdUtil.getStr(mGridLayout.getChildAt(i).getTag()));
			}
		}
		String imgurlall="";
		if (sb.length() > 0)
		{
			imgurlall = sb.substring(1);
		}
		return imgurlall;
	}
	
	@Override
	boolean chkVod()
	{
		// Only one video is allowed, so picking another is refused while any video tile exists.
		if(getVodPics().length()!=0){
			
			DdUtil.showTip(mthis,"暂时只可上传一个视频,请先删除后再上传");
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Returns the videoId stored on the first tagged tile whose play marker is visible, or "" when
	 * there is none.
	 */
	public String getVodPics()
	{
		String imgurlall="";
		for (int i = 0; i < mGridLayout.getChildCount(); i++)
		{
			
			if (mGridLayout.getChildAt(i).getTag() != null)
			{
				View img_play = mGridLayout.getChildAt(i).findViewById(R.id.img_play);
				if(img_play.getVisibility()==View.VISIBLE)
				{
					
					imgurlall = DdUtil.getStr(img_play.getTag());
					return imgurlall;
				}
			}
		}
		return imgurlall;
	}
	
	public void upload()
	{
	}
	
	@Override
	protected void onResume()
	{
		// Repaints the zq and ps switches each time the screen returns to the foreground.
		setzqps();
		super.onResume();
	}
	/**
	 * Repaints both switch images and resets the time pair of an off side to -1. supply_type is
	 * recomputed only when at least one flag is on, so it keeps its last value when both are 0.
	 */
	private void setzqps()
	{
		if (zq == 0)
		{
			aq.id(R.id.img_check).image(R.drawable.xitong_guan);
			
			finishtime_begin=-1;
			finishtime_end=-1;
		}
		else
		{
			aq.id(R.id.img_check).image(R.drawable.xitong_kai);
		}
		
		if (ps == 0)
		{
			aq.id(R.id.img_check_ps).image(R.drawable.xitong_guan);
			
			delivertime_begin=-1;
			delivertime_end=-1;
		}
		else
		{
			aq.id(R.id.img_check_ps).image(R.drawable.xitong_kai);
		}
		
		if(zq==1||ps==1){
			
			if(zq==1&&ps==0)
			{
				supply_type=1;
			}
			else if(zq==0&&ps==1)
			{
				supply_type=2;
			}
			else if(zq==1&&ps==1)
			{
				supply_type=3;
			}
		}
	}

	private int kind;
	String kind2_tip;
	
	/**
	 * Runs with the previous kind, before the caller assigns the new one. Leaving kind 3 turns the
	 * delivery switches on the form and on every row back off (-1), shows the by0 rows, hides the
	 * count rows and clears sel_ids. Other kinds just redisplay cate_name. All three kind icons
	 * end up unselected.
	 */
	void kindClickSame()
	{
		if(kind==3){
			aq.id(findViewById(R.id.rl_by0)).visible();
			aq.id(R.id.img_xh_kd_check).tag(-1);
			aq.id(R.id.img_xh_kd_check).image(R.drawable.xitong_guan);
			
			aq.id(findViewById(R.id.rl_knum0)).gone();
			for (int i = 0; i < ll_food_kind.getChildCount(); i++)
			{
				View v = ll_food_kind.getChildAt(i);
				
				aq.id(v.findViewById(R.id.rl_by0)).visible();
				aq.id(v.findViewById(R.id.img_xh_kd_check)).tag(-1);
				aq.id(v.findViewById(R.id.img_xh_kd_check)).image(R.drawable.xitong_guan);
				
				aq.id(v.findViewById(R.id.rl_knum0)).gone();
			}
			
			aq.id(R.id.img_arr_fl).visible();
			sel_ids = "";
			if (sel_ids.length() > 0)
				aq.id(R.id.sel_addr).text("已选择" + sel_ids.split(",").length + "个取货点 >");
			else
			aq.id(R.id.sel_addr).text("请选择取货点 >");
		}else{
			
			aq.id(R.id.cate_name).text(cate_name);
		}
		
		
		
		aq.id(R.id.kind1).image(R.drawable.f_kind_unsel);
		aq.id(R.id.kind2).image(R.drawable.f_kind_unsel);
		aq.id(R.id.kind3).image(R.drawable.f_kind_unsel);
	}
	@OnClick(value=R.id.rl_kind1)
	public void kind1Click(View v)
	{
		// kind is assigned after kindClickSame so the reset logic can see the previous value.
		kindClickSame();
		
		kind = 1;
		
		aq.id(R.id.kind1).image(R.drawable.f_kind_sel);
		aq.id(R.id.f_kind_tip).gone();
	}

	@OnClick(value=R.id.rl_kind2)
	public void kind2Click(View v)
	{
		kindClickSame();
		
		kind = 2;
		
		aq.id(R.id.kind2).image(R.drawable.f_kind_sel);
		aq.id(R.id.kind2_tip).text(kind2_tip);
		aq.id(R.id.img_fc2).visible();
		aq.id(R.id.img_fc3).gone();
		
	}
	
	View.OnClickListener rl_knum_ol;
	/**
	 * Kind 3 forces category "19", hides the delivery settings and shows a count chooser on the
	 * form and on every row. Rows added later get the same setup from addFoodKind.
	 */
	@OnClick(value=R.id.rl_kind3)
	public void kind3Click(View v_)
	{
		kindClickSame();
		
		// Created once and shared by every count row. Each row's tag holds the TextView to update,
		// which is how one listener serves many rows.
		if(rl_knum_ol==null)
		{
			// the clicked row carries its count TextView as tag
			rl_knum_ol=new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					final TextView txt_knum=(TextView) v.getTag();
					DdUtil.showChoiceDialogAndroid(mthis, strs_num_knum, new IChoiceCallBack()
					{
						
						@Override
						public void OnCallBack(int which)
						{
							final String str=strs_num_knum[which];
							// Results are labels that getFood_kind_knums parses back. "不限" becomes
							// -1, and a number such as "5件" becomes 5. Empty custom input leaves
							// the label as it was.
							if("不限".equals(str)){
								aq.id(txt_knum).text("不限");
							}
							else if("自定义".equals(str)){
								
								
								DdUtil.showInputDlg(mthis,"请输入个数","",new ICallBackStr()
								{
									@Override
									public void OnCallBack(EditText editText)
									{
										if (DdUtil.getStr(editText.getText()).length() > 0)
										{
											aq.id(txt_knum).text(editText.getText() + "件");
										}
									}
								}, new ICallBackStr()
								{
									@Override
									public void OnCallBack(EditText editText)
									{
									
									}
								});
								
							}
							else{
								aq.id(txt_knum).text(str + "件");
							}
						}
					});
				}
			};
		}
		
		kind = 3;
		aq.id(R.id.kind3).image(R.drawable.f_kind_sel);
	
		aq.id(R.id.kind2_tip).text("邻里闲置物品请见面交货, 不放取货点");
		aq.id(R.id.img_fc2).gone();
		aq.id(R.id.img_fc3).visible();
		
		cate_id="19";
		cate_name="闲置物品";
		aq.id(R.id.cate_name).text(cate_name);
		
		aq.id(R.id.sel_addr).text("见面交货, 不放取货点");
		
		aq.id(findViewById(R.id.rl_by0)).gone();
		aq.id(findViewById(R.id.ll_bys)).gone();
		aq.id(findViewById(R.id.rl_knum0)).visible();
		findViewById(R.id.rl_knum0).setTag(findViewById(R.id.txt_knum));
		aq.id(findViewById(R.id.rl_knum0)).clicked(rl_knum_ol);
		
		for (int i = 0; i < ll_food_kind.getChildCount(); i++)
		{
			View v = ll_food_kind.getChildAt(i);
			
			aq.id(v.findViewById(R.id.rl_by0)).gone();
			aq.id(v.findViewById(R.id.ll_bys)).gone();
			aq.id(v.findViewById(R.id.rl_knum0)).visible();
			v.findViewById(R.id.rl_knum0).setTag(v.findViewById(R.id.txt_knum));
			aq.id(v.findViewById(R.id.rl_knum0)).clicked(rl_knum_ol);
		}
	}
	
	/**
	 * Tapping a kind's label text behaves like tapping its row.
	 */
	@OnClick(value=R.id.kind1_txt)
	public void kind1_txtClick(View v)
	{
		kind1Click(null);
	}

	@OnClick(value=R.id.kind2_txt)
	public void kind2_txtClick(View v)
	{
		kind2Click(null);
	}

	@OnClick(value=R.id.kind3_txt)
	public void kind3_txtClick(View v)
	{
		kind3Click(null);
	}
	

	@OnClick(value=R.id.img_check)
	public void img_checkClick(View v)
	{
		// Flips zq between 0 and 1, repaints, and saves it so new items start with the same
		// choice.
		zq = (zq == 0) ? 1 : 0;
		setzqps();
		DdUtil.writePreferencesInt(mthis, "p_zq", zq);
		
		if (zq == 1)
			handler.post(mScrollToBottom);
	}
	
	@OnClick(value=R.id.img_check_ps)
	public void img_check_psClick(View v)
	{
		ps = (ps == 0) ? 1 : 0;
		setzqps();
		DdUtil.writePreferencesInt(mthis, "p_ps", ps);
		
		if (ps == 1)
			handler.post(mScrollToBottom);
	}

	/**
	 * The list is the two custom actions followed by the units from preferences. For example, a
	 * stored "份,箱" gives [自定义, 清空自定义, 份, 箱], and which 2 picks "份". Custom input sets both
	 * description labels and prepends the entry to the stored list. Clearing restores the default
	 * list and reopens the chooser.
	 */
	private void showPriceDesc()
	{

		final String food_dw_str=DdUtil.readPreferences(mthis, "food_dw_str", "份,箱,盒,包,两,公斤,斤,克,袋,个,块");
		final String[] pd_strs = ("自定义,清空自定义," + food_dw_str).split(",");
		DdUtil.showChoiceDialogAndroid(mthis, pd_strs, new IChoiceCallBack()
		{

			@Override
			public void OnCallBack(int which)
			{
				if (which == 1)
				{
					DdUtil.showDialog(mthis, "确定要清空吗?", new ICallBack()
					{
						@Override
						public void OnCallBack()
						{
							DdUtil.writePreferences(mthis, "food_dw_str", "份,箱,盒,包,两,公斤,斤,克,袋,个,块");
							showPriceDesc();
						}
					});
				}
				else if (which == 0)
				{
					DdUtil.showInputDlg(mthis,"请输入自定义单位","",new ICallBackStr()
					{
						@Override
						public void OnCallBack(EditText editText)
						{
							if (DdUtil.getStr(editText.getText()).length() > 0)
							{
								aq.id(R.id.price_des).text(""+editText.getText());
								aq.id(R.id.price_des1).text(""+editText.getText());
								
								DdUtil.writePreferences(mthis, "food_dw_str", editText.getText()+","+food_dw_str);
							}
						}
					}, new ICallBackStr()
					{
						@Override
						public void OnCallBack(EditText editText)
						{
						
						}
					});
				}
				else
				{
					aq.id(R.id.price_des).text(pd_strs[which]);
					aq.id(R.id.price_des1).text(pd_strs[which]);
				}
			}
		});
	}
	
	@OnClick(value=R.id.ll_pd)
	public void ll_pdClick(View v)
	{
		showPriceDesc();
	}
	
	@OnClick(value=R.id.ll_pd1)
	public void ll_pd1Click(View v)
	{
		showPriceDesc();
	}
	
	/**
	 * Opens the more-settings screen with the current type and cutoff, which is checked under
	 * result code 77 in onActivityResult.
	 */
	@OnClick(value=R.id.rl_more_set)
	public void rl_more_setClick(View v)
	{
		Intent it=new Intent(mthis, PublishFoodAct2More.class);
		it.putExtra("buytime_lastest",buytime_lastest);
		it.putExtra("type",type);
		it.putExtra("bhour1",bhour1);
		it.putExtra("bmin1",bmin1);
		startActivityForResult(it,77);
	}
	/**
	 * The first and third cases are chosen by the result code and the second by the request code.
	 * The first copies type and cutoff back when type is present. The second stores pickup-point
	 * ids and updates their count. The third sets the category and switches to kind 3 for "19",
	 * otherwise kind 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		if (responseCode == 77)
		{
			if (data.getIntExtra("type", -1) != -1)
			{
				type = data.getIntExtra("type", 16);
				buytime_lastest = data.getLongExtra("buytime_lastest", -1);
				bhour1 = data.getIntExtra("bhour1", 18);
				bmin1 = data.getIntExtra("bmin1",0);
			}
		}
		else if(requestCode == 777)
		{
			if (data != null && data.getExtras().getString("ids") != null)
			{
				sel_ids = data.getExtras().getString("ids");
				String[] str = sel_ids.split(",");
				aq.id(findViewById(R.id.sel_addr)).text("已选择" + str.length + "个取货点 >");
			}
		}
		else if(responseCode == 77777 && data != null && data.getExtras().getString("cate_id") != null)
		{
			cate_id=data.getExtras().getString("cate_id");
			cate_name=data.getExtras().getString("cate_name");
			
			aq.id(findViewById(R.id.cate_name)).text(cate_name);
			
			if(!"19".equals(cate_id))
			{
				kind1Click(null);
			}
			else
			{
				kind3Click(null);
			}
		}
		super.onActivityResult(requestCode, responseCode, data);
	}
	
	LinearLayout ll_food_kind;
	@OnClick(value=R.id.rl_add_food_kind)
	public void rl_add_food_kindClick(View v)
	{
		// The current child count is the new row's index, which addFoodKind uses to decide that it
		// is last and hides its down button. The single-price area is hidden while rows exist.
		addFoodKind(0,null,ll_food_kind.getChildCount());
		aq.id(R.id.ll_pfoodkind_by).gone();
		aq.id(R.id.rl_food_kind).gone();
		aq.id(R.id.ll_pd1).visible();
	}
	
	@OnClick(value=R.id.rl_qhd)
	public void rl_qhdClick(View v)
	{
		if(kind == 3)
			return;
		Intent it = new Intent(mthis, WebViewActivity.class);
		it.putExtra("url", "http://food-market.example/ffood/app/SelfoodAddr.jsp?cid=" + DdUtil.getCookId(mthis) + "&sel_ids=" + sel_ids);
		it.putExtra("tit", "取货点（可多选）");
		it.putExtra("btn", "确定");
		startActivityForResult(it, 777);
	}
	
	@OnClick(value=R.id.rl_fkind)
	public void rl_fkindClick(View v)
	{
		Intent it = new Intent(mthis, FkindListAct.class);
		startActivityForResult(it, 77777);
	}
	/**
	 * Toggles the tag with |1 - tag|, so 1 becomes 0 and 0 becomes 1, and swaps the image to
	 * match.
	 */
	View.OnClickListener kg_ol=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int newstatus = Math.abs(1 -DdUtil.getInt(v.getTag()));
			aq.id(v).tag(newstatus);
			if (newstatus == 1)
			{
				aq.id(v).image(R.drawable.xitong_kai);
			}
			else
			{
				aq.id(v).image(R.drawable.xitong_guan);
			}
		}
	};
	
	/**
	 * Builds one variant row and appends it at the end of ll_food_kind. kdtype above 0 presets the
	 * delivery switch to option 1 or 2. fkmap carries loaded values, and i is the row's intended
	 * index, used only for the up and down button visibility.
	 */
	private View addFoodKind(final int kdtype,final HashMap<String, Object> fkmap,final int i)
	{
		aq.id(ll_food_kind).visible();
		final View view = aq.inflate(null, R.layout.pfoodkind_item, null);
		aq.id(view.findViewById(R.id.img_del)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// After deleting a row, the arrows are recomputed. Once no rows remain, the
				// single-price area returns.
				ll_food_kind.removeView(view);
				setUpdownVisble();
				if (ll_food_kind.getChildCount() == 0)
				{
					aq.id(R.id.ll_pfoodkind_by).visible();
					aq.id(R.id.rl_food_kind).visible();
					aq.id(R.id.ll_pd1).gone();
				}
				
			}
		});
		
		
		// New rows start enabled (status 1). intiKinds overwrites this with the loaded status.
		aq.id(view.findViewById(R.id.img_kind_check)).tag(1);
		aq.id(view.findViewById(R.id.img_kind_check)).clicked(kg_ol);
		
		view.findViewById(R.id.img_xh_kd_check).setTag(-1);
		aq.id(view.findViewById(R.id.img_xh_kd_check)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int stat = DdUtil.getInt(v.getTag());
				if (stat == -1)
				{
					v.setTag(1);
					aq.id(v).image(R.drawable.xitong_kai);

					aq.id(view.findViewById(R.id.ll_bys)).visible();
					
					aq.id(view.findViewById(R.id.rl_by1_check)).click();
					
					showKdOpenDlg("no_tip_kd_fk_open");
				}
				else
				{
					v.setTag(-1);
					aq.id(v).image(R.drawable.xitong_guan);
					aq.id(view.findViewById(R.id.ll_bys)).gone();
				}
			}
		});
		
		
		aq.id(view.findViewById(R.id.rl_by1_check)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aq.id(view.findViewById(R.id.img_by1_check)).visible();
				aq.id(view.findViewById(R.id.img_by2_check)).gone();
				aq.id(view.findViewById(R.id.img_xh_kd_check)).tag(1);
			}
		});
		aq.id(view.findViewById(R.id.rl_by2_check)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aq.id(view.findViewById(R.id.img_by1_check)).gone();
				aq.id(view.findViewById(R.id.img_by2_check)).visible();
				aq.id(view.findViewById(R.id.img_xh_kd_check)).tag(2);
			}
		});
		
		if (kdtype > 0)
		{
			view.findViewById(R.id.img_xh_kd_check).setTag(kdtype);
			aq.id(view.findViewById(R.id.img_xh_kd_check)).image(R.drawable.xitong_kai);
			aq.id(view.findViewById(R.id.ll_bys)).visible();
			if (kdtype == 2)
			{
				aq.id(view.findViewById(R.id.img_by1_check)).gone();
				aq.id(view.findViewById(R.id.img_by2_check)).visible();
			}
		}
		EditText edt_food_kind = (EditText) view.findViewById(R.id.edt_food_kind);
		// Variant names are limited to 40 characters.
		edt_food_kind.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });

		if (kind == 3)
		{
			aq.id(view.findViewById(R.id.rl_by0)).gone();
			aq.id(view.findViewById(R.id.ll_bys)).gone();
			aq.id(view.findViewById(R.id.rl_knum0)).visible();
			view.findViewById(R.id.rl_knum0).setTag(view.findViewById(R.id.txt_knum));
			aq.id(view.findViewById(R.id.rl_knum0)).clicked(rl_knum_ol);
		}
		
		if(fkmap!=null)
		{
			int knum=DdUtil.getInt(fkmap.get("knum_set"));
			if(knum==-1)
			aq.id(view.findViewById(R.id.txt_knum)).text("不限");
			else
			aq.id(view.findViewById(R.id.txt_knum)).text(knum+"件");
		}
		
		if(i==0)
		{
			aq.id(view.findViewById(R.id.btn_up)).invisible();
		}
		else
		{
			aq.id(view.findViewById(R.id.btn_up)).visible();
		}
		
		aq.id(view.findViewById(R.id.btn_up)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v_)
			{
				int idx = ll_food_kind.indexOfChild(view);
				ll_food_kind.removeView(view);
				// The first row's up button is invisible, so idx - 1 stays at least 0 as long as
				// setUpdownVisble keeps the arrows in step.
				ll_food_kind.addView(view, idx - 1);
				setUpdownVisble();
			}
		});
		aq.id(view.findViewById(R.id.btn_down)).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v_)
			{
				if (ll_food_kind.getChildCount() > 1)
				{
					int idx = ll_food_kind.indexOfChild(view);
					ll_food_kind.removeView(view);
					ll_food_kind.addView(view, idx + 1);
					setUpdownVisble();
				}
			}
		});
		
		// For loaded rows, the last index in kinds hides the down button. For new rows, an index
		// at or past the current child count means the row is being appended last.
		if (fkmap != null)
		{
			if (kinds != null && kinds.size() > 0)
			{
				if (i == kinds.size() - 1)
				{
					aq.id(view.findViewById(R.id.btn_down)).invisible();
				}
				else
				{
					aq.id(view.findViewById(R.id.btn_down)).visible();
				}
			}
		}
		else if (i >= ll_food_kind.getChildCount())
		{
			aq.id(view.findViewById(R.id.btn_down)).invisible();
		}
		else
		{
			aq.id(view.findViewById(R.id.btn_down)).visible();
			
		}
		
		ll_food_kind.addView(view);
		return view;
	}
	
	/**
	 * Recomputes the arrows after any reorder or delete: the first row hides up and the last row
	 * hides down.
	 */
	private void setUpdownVisble()
	{
		for (int j = 0; j < ll_food_kind.getChildCount(); j++)
		{
			View v = ll_food_kind.getChildAt(j);
			if (j == 0)
			{
				aq.id(v.findViewById(R.id.btn_up)).invisible();
			}
			else
			{
				aq.id(v.findViewById(R.id.btn_up)).visible();
			}
			if (j == ll_food_kind.getChildCount() - 1)
			{
				aq.id(v.findViewById(R.id.btn_down)).invisible();
			}
			else
			{
				aq.id(v.findViewById(R.id.btn_down)).visible();
			}
		}
	}
	
	/**
	 * Each name is prefixed with "┬". For example, rows "A" and "B" give "┬A┬B", no rows give "",
	 * and any empty name gives null.
	 */
	private String getFood_kind_names()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ll_food_kind.getChildCount(); i++)
		{
			View edt_food_kind = ll_food_kind.getChildAt(i).findViewById(R.id.edt_food_kind);
			if (aq.id(edt_food_kind).getText().length() == 0)
			{
				return null;
			}
			sb.append("┬" + aq.id(edt_food_kind).getText());
		}
		String food_names = sb.toString();
		return food_names;
	}
	
	/**
	 * The top count label comes first, without a prefix, followed by one "┬" entry per row.
	 * Placeholder and unit text are stripped and "不限" becomes -1. For example, top "不限" with rows
	 * "3件" and "5件" gives "-1┬3┬5".
	 */
	private String getFood_kind_knums()
	{
		StringBuffer sb = new StringBuffer();
		String txt1=aq.id(R.id.txt_knum).getText().toString().replace("请选择", "").replace("件", "");
		if(txt1.length()!=0){
			
			String knum=txt1;
			if("不限".equals(knum))
			{
				knum="-1";
			}
			sb.append(knum);
		}
		else
		{
			return null;
		}
		for (int i = 0; i < ll_food_kind.getChildCount(); i++)
		{
			View view = ll_food_kind.getChildAt(i);
			View txt_knum = view.findViewById(R.id.txt_knum);
			String txt=aq.id(txt_knum).getText().toString().replace("请选择", "").replace("件", "");
			if (txt.length()==0)
			{
				return null;
			}
			else
			{
				String knum=txt;
				if("不限".equals(knum))
				{
					knum="-1";
				}
				sb.append("┬" + knum);
			}
			
		}
		String food_names = sb.toString();
		return food_names;
	}

	/**
	 * Same layout as the names: "┬" before each row price, and null when any price is empty.
	 */
	private String getFood_kind_prices()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ll_food_kind.getChildCount(); i++)
		{
			View price = ll_food_kind.getChildAt(i).findViewById(R.id.price);
			if (aq.id(price).getText().length() == 0)
			{
				return null;
			}
			sb.append("┬" + aq.id(price).getText());
		}
		String prices = sb.toString();
		return prices;
	}

	/**
	 * Joins each row's enabled tag, giving for example "┬1┬0".
	 */
	private String getFood_kind_statuses()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ll_food_kind.getChildCount(); i++)
		{
			View img_kind_check = ll_food_kind.getChildAt(i).findViewById(R.id.img_kind_check);
			sb.append("┬" + aq.id(img_kind_check).getTag());
		}
		String statuses = sb.toString();
		return statuses;
	}
	
	/**
	 * Joins each row's delivery tag, which is -1 for off or 1 or 2 for the chosen option.
	 */
	private String getFood_kind_kdtypes()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ll_food_kind.getChildCount(); i++)
		{
			View img_kind_check = ll_food_kind.getChildAt(i).findViewById(R.id.img_xh_kd_check);
			sb.append("┬" + aq.id(img_kind_check).getTag());
		}
		String statuses = sb.toString();
		return statuses;
	}
	
	List<HashMap<String, Object>> kinds;

	/**
	 * Goods items and empty lists are skipped. Otherwise the single-price area is hidden and one
	 * row per entry is built in order. Each entry must carry kind_name and price.
	 */
	private void intiKinds()
	{
		if (isgoods == 1)
			return;
		if (kinds.size() < 1)
			return;
		
		aq.id(R.id.ll_pfoodkind_by).gone();
		aq.id(R.id.rl_food_kind).gone();
		aq.id(R.id.ll_pd1).visible();
		
		for (int i = 0; i < kinds.size(); i++)
		{
			int status = DdUtil.getInt(kinds.get(i).get("status"));
			int kdtype = DdUtil.getInt(kinds.get(i).get("kdtype"));
			
			View view = addFoodKind(kdtype,kinds.get(i),i);
			
			aq.id(view.findViewById(R.id.edt_food_kind)).text(kinds.get(i).get("kind_name").toString());
			aq.id(view.findViewById(R.id.price)).text(kinds.get(i).get("price").toString());
			
			if (status == 1)
			{
				aq.id(view.findViewById(R.id.img_kind_check)).image(R.drawable.xitong_kai);
			}
			else
			{
				aq.id(view.findViewById(R.id.img_kind_check)).image(R.drawable.xitong_guan);
			}
			aq.id(view.findViewById(R.id.img_kind_check)).tag(status);
		}
	}
	
	/**
	 * Goods items hide the deletion button, the type, category, pickup-point and variant controls,
	 * and relabel the price. The delete row's click listener is replaced with an empty one.
	 */
	void intiGoods()
	{
		if (isgoods == 1)
		{
			aq.id(R.id.btn_del1).gone();
			aq.id(R.id.rl_type).gone();
			aq.id(R.id.f_kind_tip).gone();
			aq.id(R.id.rl_fkind).gone();
			aq.id(R.id.rl_qhd).gone();
			aq.id(R.id.ll_pfoodkind_by).gone();
			aq.id(R.id.rl_add_food_kind).gone();
			aq.id(R.id.txt_foodtip).text("");
			aq.id(R.id.txt_4).text("零售参考价");
			
			aq.id(R.id.rl_del).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Releases the video player whenever the screen stops.
		VideoPlayerManager.instance().releaseVideoPlayer();
	}

	@Override
	public void onBackPressed()
	{
		// Back leaves the screen only when the video player manager does not handle the press
		// itself.
		if (!VideoPlayerManager.instance().onBackPressed())
		{
			super.onBackPressed();
		}
	}
}

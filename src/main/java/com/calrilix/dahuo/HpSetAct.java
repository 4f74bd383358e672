/*
 * Builds a screen where one or more group-buy cards are set up and then handed to HpSet_PreviewAct
 * as ┬-joined intent extras. onCreate splits the launching intent's ┬-joined id list and requests
 * the info of the first id. When the response arrives it inflates one hpset_item card per id into
 * ll_hps. intiParm fills each card and calls intiKinds to build one row per kind. Per-card data
 * lives in parallel lists indexed by i_now, while end time, pickup points, tier prices and kind
 * strings are shared fields. Sub-screens return through onActivityResult with codes 77, 777 and
 * 888, and btn_nextClick runs checkForm before it serializes every card.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DateTimePickDialogUtil;
import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The xUtils ContentView annotation injects the hpset layout, so onCreate can look views up right
 * after super.onCreate; the cards, kind rows and tier rows are all inflated from other layouts and
 * added into this one.
 */
@ContentView(R.layout.hpset)
public class HpSetAct extends BaseActivity {
	/**
	 * The kind strings are ┬-joined, one element per kind, and intiKinds indexes them in step;
	 * hp_kdtype_s starts as a single number taken from the hasDeliver extra and is later replaced
	 * by the per-kind string from an intent.
	 */
	String hp_kdtype_s, hp_kind_name_s, hp_price_s_old, hp_price_s_set;
	LinearLayout ll_hps, ll_jtj;
	/**
	 * The chosen index maps straight to an element, so index 4 yields "5" and the card shows "5份";
	 * the last element opens a free-input dialog instead.
	 */
	final String[] strs_num = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "自定义" };
	/**
	 * Index 0 means no cap and is written as plain text without 份, which checkForm and
	 * btn_nextClick recognise by string comparison.
	 */
	final String[] strs_num_max = { "不限", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
			"自定义" };
	String hid;
	/**
	 * fid, fname, pic and price_des are parallel lists with one element per card in display order;
	 * intiParm appends to all four and the delete handler removes the same index from each, which
	 * keeps them aligned with ll_hps children.
	 */
	ArrayList<String> fid = new ArrayList<String>();
	ArrayList<String> hp_desc;// hpdesc
	ArrayList<String> fname = new ArrayList<String>();
	ArrayList<String> pic = new ArrayList<String>();
	ArrayList<String> price_des = new ArrayList<String>();
	HashMap<Integer, String> ids = new HashMap<Integer, String>();
	ArrayList<String> num, hp_price;
	/**
	 * Holds a comma-separated list of pickup point ids; its element count is shown in sel_addr,
	 * and while it is null checkForm rejects any form that has a self-pickup kind.
	 */
	String sel_ids;

	ScrollView s_main;
	/**
	 * intiParm reassigns this from whichever intent it reads, so after a result from request 77 it
	 * holds that result's ids; the kind-change click sends id_s[0].
	 */
	String[] id_s;
	/**
	 * step 0 shows the end-time row on each card and step 1 shows tier-price rows instead; mjmz 1
	 * starts the face-to-face switch on.
	 */
	int step, mjmz;
	private int sel_i_now;
	View sel_addr_now, new_add_view;
	View sel_addr;// 自取类：显示已选取货点数
	/**
	 * Starts at -1 so the first intiParm call raises it to 0, the index of the first element in
	 * the parallel lists.
	 */
	int i_now = -1;// 获取第i个;
	String buy_limit = "-1";// 限购份数，-1为不限

	long ctime;// 发布拼活时间戳
	boolean isZq = false;// 是否有自取类型
	boolean isKd = false;// 是否有快递类型
	int hp_time_f_type = 1;// 1，自动完成，2：自动退款
	/**
	 * Holds the minutes from now to the chosen end time; -1 means no end time, and showTimeSetDlg
	 * resets it to -1 whenever a choice is cancelled or rejected.
	 */
	int hp_step_time = -1;// 时间
	String hp_step_time_str;// 修改成功后保存，带到下个确认界面
	/**
	 * checkForm rebuilds hp_price_s on every pass; hp_step_set is the tier string read from the
	 * intent in "count,price┬count,price" form.
	 */
	String hp_step_set, hp_price_s;// 阶梯价格
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_main = (ScrollView) findViewById(R.id.s_main);
		// getStr keeps hid non-null, so intiParm can test hid.length() directly; a non-empty hid
		// locks the minimum-count row on every card.
		hid = DdUtil.getStr(getIntent().getStringExtra("hid"));
		hp_step_time = getIntent().getIntExtra("hp_step_time", -1);
		hp_time_f_type=getIntent().getIntExtra("hp_time_f_type", 1);
		
		
		// A non-empty tier string forces step 1 whatever the step extra says, so tiered data
		// always reopens in tier mode.
		hp_step_set = getIntent().getStringExtra("hp_step_set");
		if (DdUtil.getStr(hp_step_set).length() > 0) {
			step = 1;// 阶梯价格1，默认团购0
		} else {
			step = getIntent().getIntExtra("step", 0);// 成团模式
		}
		mjmz = getIntent().getIntExtra("mjmz", 0);// 面交模式
		// The switch state lives in the view tag as 1 or 0, and btn_nextClick reads it with
		// DdUtil.getInt to produce the mjmz extra.
		if(mjmz==1){
			aq.id(R.id.img_check_mjmz).tag(1);
			aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_kai);
		}else{
			aq.id(R.id.img_check_mjmz).tag(0);
		}
		aq.id(R.id.img_check_mjmz).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Each click flips the tag between 0 and 1 and swaps the on and off images to
			    // match.
			    int tg=DdUtil.getInt(v.getTag());
			    if(tg==0){
			    	v.setTag(1);
			    	aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_kai);
			    }else{
			    	v.setTag(0);
			    	aq.id(R.id.img_check_mjmz).image(R.drawable.xitong_guan);
			    }
            }
		});
		// The delivery extra is read as an int and turned into a string, so "-1" marks a
		// selectable delivery and only changes the button label.
		hp_kdtype_s = DdUtil.getStr(getIntent().getIntExtra("hasDeliver", 0));
		String titBtn="预览";
		if("-1".equals(hp_kdtype_s)){//可选配送方式
			titBtn="下一步";
		}
		aq.id(R.id.btn_next).text(titBtn);
		DdUtil.setTitle(mthis, "设置伙拼");
		ll_hps = (LinearLayout) findViewById(R.id.ll_hps);// 模拟滚动列表
		// A single listener is shared by every card's delete button, and the card index comes from
		// that button's tag, which must equal the card's position in ll_hps and in the parallel
		// lists.
		ll_del_ol = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				DdUtil.showDialog(mthis, "确定要删除这个伙拼吗?",
						new ICallBack() {
							@Override
							public void OnCallBack() {
								int idex = DdUtil.getInt(v.getTag());
								fid.remove(idex);
								fname.remove(idex);
								pic.remove(idex);
								price_des.remove(idex);
								if (ids != null && ids.size() > idex) {
									ids.remove(idex);
								}
								// The card view is removed at the same index as the list entries,
								// so the view and data orders stay matched.
								ll_hps.removeViewAt(idex);
								// Lowering i_now keeps it pointing at the last list element, which
								// later intiParm calls rely on.
								i_now--;
								// 全部重新设置tag
								for (int i = 0; i < ll_hps.getChildCount(); i++) {
									View ll = ll_hps.getChildAt(i);
									ll.findViewById(R.id.ll_del).setTag(i);
								}

							}
						});
			}
		};
		// The id extra must be present, because split is called on it directly.
		id_s = getIntent().getStringExtra("id").split("┬");
		if (id_s.length > 0) {
			// Only the first id's info is requested, and every card is built inside the callback,
			// so ll_hps stays empty until the response arrives.
			DdUtil.getJson(mthis,  DdUtil.getUrl(mthis, R.string.getFinfoByid)+ "?fid="
					+ id_s[0], new OnCallBack() {
				@Override
				public void onGetFinish(String url, JsonResult4 j,
						AjaxStatus status) {
					// The finfo text becomes the default description for every card whose hp_desc
					// is still empty after intiParm.
					final String finfo = DdUtil.getStr(DdUtil.getInfoMap(j).get("finfo"));// 要填充的描述
					for (int i = 0; i < id_s.length; i++) {// 默认模快填充上
						final View view = aq.inflate(null, R.layout.hpset_item,
								null);
						// intiParm must run first, because it raises i_now and fills the card's
						// views before the delete tag and the description default below read them.
						intiParm(view, getIntent(), i);
						aq.id(view.findViewById(R.id.ll_del)).clicked(
								ll_del_ol);
						if (DdUtil.getStr(
								aq.id(view.findViewById(R.id.hp_desc)).getText()).length() == 0) {
							aq.id(view.findViewById(R.id.hp_desc)).text(finfo);
						}
						// The tag is the global index i_now, not the loop index i, so it stays
						// correct if ll_hps already held cards.
						view.findViewById(R.id.ll_del).setTag(i_now);
						if (step == 0) {// 团购
							aq.id(view.findViewById(R.id.rl_buy_time)).visible();
							aq.id(view.findViewById(R.id.txt_set_time)).clicked(
									new OnClickListener() {// 设置领取结束时间
										@Override
										public void onClick(View v) {
											showTimeSetDlg(view, null);
										}
									});
							aq.id(view.findViewById(R.id.rl_buy_time)).clicked(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										// All three branches open the same dialog with intiSetTime
										// as its callback, so the two outcome switches get their
										// click handlers only after a time has been chosen; the
										// first branch also sets the auto-complete switch tag to 1
										// beforehand.
										if(aq.id(view.findViewById(R.id.buy_limit__check1)).getTag()==null){//未打开
											if(hp_step_time==-1){//未设置
												aq.id(view.findViewById(R.id.buy_limit__check1)).tag(1);
												showTimeSetDlg(view,new ICallBack() {
													@Override
													public void OnCallBack() {
														intiSetTime(view);
													}
												});
											}else{
												showTimeSetDlg(view,new ICallBack() {
													@Override
													public void OnCallBack() {
														intiSetTime(view);
													}
												});
											}
										}else{
											showTimeSetDlg(view,new ICallBack() {
												@Override
												public void OnCallBack() {
													intiSetTime(view);
												}
											});
										}
										}
									});
							// When an end time is already stored and a publish time was passed,
							// the shown end time is ctime plus hp_step_time plus one minute; for
							// example 10:00 plus 90 minutes shows 11:31, and minutes are not
							// zero-padded, so 11:05 appears as 11:5.
							if (hp_step_time > 0) {
								ctime=getIntent().getLongExtra("ctime",-1);
								if(ctime>0){
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(ctime);
								calendar.add(Calendar.MINUTE, hp_step_time+1);//+1避免时间点相同
								
								String initDateTime=calendar.get(Calendar.YEAR) + "年"
										+ (calendar.get(Calendar.MONTH) + 1) + "月"
										+ calendar.get(Calendar.DAY_OF_MONTH)
										+ "日 " + calendar.get(Calendar.HOUR_OF_DAY)
										+ ":" + calendar.get(Calendar.MINUTE);
								aq.id(view.findViewById(R.id.buy_time)).text(initDateTime);
								aq.id(view.findViewById(R.id.ll_buy_time)).visible();
								aq.id(view.findViewById(R.id.buy_time_arr)).image(R.drawable.arr_list_up);
								}
							}
                          // Mode 2 presets the switches to auto-refund: switch 1 is off with tag 0
                          // and switch 2 is on with tag 1.
                          if(hp_time_f_type==2){
                        	  aq.id(view.findViewById(R.id.buy_limit_img1)).image(R.drawable.xitong_guan);
  							   aq.id(view.findViewById(R.id.buy_limit__check1)).tag(0);
  							   
  							   aq.id(view.findViewById(R.id.buy_limit_img2)).image(R.drawable.xitong_kai);
  							   aq.id(view.findViewById(R.id.buy_limit__check2)).tag(1);
  							   aq.id(view.findViewById(R.id.txt_hp_time_f_type)).text("未满最少份数【自动退款】");
                          }
						} else {
							// 阶梯价格,给默认值
							aq.id(view.findViewById(R.id.rl_buy_time)).gone();
							aq.id(view.findViewById(R.id.rl_add_jtj)).visible();
							// Only the first card's ll_jtj is kept, so tier rows from every card
							// and from the add button all go into that one container.
							if (ll_jtj == null) {
								ll_jtj = (LinearLayout) view
										.findViewById(R.id.ll_jtj);// 容器
							}
							// jtj
							if (DdUtil.getStr(hp_step_set).length() > 0) {
								// Each ┬ part is split at the comma into a count and a price, so
								// "10,9.5┬20,9" produces two rows: 10 at 9.5 and 20 at 9.
								String[] strs = hp_step_set.split("┬");
								for (String s : strs) {
									String[] strs1 = s.split(",");
									addJTJ(strs1);
								}
							}
							aq.id(view.findViewById(R.id.rl_add_jtj))
							.clicked(new OnClickListener() {// 添加阶梯价格
										@Override
										public void onClick(View v) {
											addJTJ(null);
										}
									});
						}
						ll_hps.addView(view);
					}
					// The count is the number of comma-separated ids, so "3,7" shows 2; sel_addr
					// was set by intiKinds on the self-pickup row it last built.
					if (getIntent().getStringExtra("sel_ids") != null) {// 接前一个界面的
						sel_ids = getIntent().getStringExtra("sel_ids");
						String[] str = sel_ids.split(",");
						aq.id(sel_addr).text("已选择" + str.length + "个取货点");
					}
				}

				@Override
				public void onGetBinError(String msg) {

				}

				@Override
				public void onGet(int percent) {

				}
			});
		}
		// Opens the pickup point web page and passes the current selection so it can be
		// preselected; the chosen ids come back to onActivityResult under request code 777.
		ol_ll_u_addr = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://shop.example/ffood/app/SelfoodAddr.jsp?cid="
						+ DdUtil.getCookId(mthis) + "&ishpset=1";
				if (DdUtil.getStr(sel_ids).length() > 0) {
					url = url + "&sel_ids=" + sel_ids;
				}
				Intent it = new Intent(mthis, WebViewActivity.class);
				it.putExtra("url", url);
				it.putExtra("tit", "取货点（可多选）");
				it.putExtra("btn", "确定");
				HpSetAct.this.startActivityForResult(it, 777);// 返回选择的取货点
			}
		};

	}

	/**
	 * Wires the two outcome switches as a mutually exclusive pair: a click on either one flips its
	 * own tag, sets the other switch to the opposite state, and stores hp_time_f_type as 1 for
	 * auto-complete or 2 for auto-refund, which btn_nextClick passes on.
	 */
	protected void intiSetTime(final View view) {
		aq.id(view.findViewById(R.id.buy_limit__check1)).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag=DdUtil.getInt(aq.id(view.findViewById(R.id.buy_limit__check1)).getTag());
				if(tag==0){
					aq.id(view.findViewById(R.id.buy_limit_img1)).image(R.drawable.xitong_kai);
					aq.id(view.findViewById(R.id.buy_limit__check1)).tag(1);
					
					aq.id(view.findViewById(R.id.buy_limit_img2)).image(R.drawable.xitong_guan);
					aq.id(view.findViewById(R.id.buy_limit__check2)).tag(0);
					
					hp_time_f_type=1;
					aq.id(view.findViewById(R.id.txt_hp_time_f_type)).text("未满最少份数【自动完成】");
				}else{
					aq.id(view.findViewById(R.id.buy_limit_img1)).image(R.drawable.xitong_guan);
					aq.id(view.findViewById(R.id.buy_limit__check1)).tag(0);
					
					aq.id(view.findViewById(R.id.buy_limit_img2)).image(R.drawable.xitong_kai);
					aq.id(view.findViewById(R.id.buy_limit__check2)).tag(1);
					hp_time_f_type=2;
					aq.id(view.findViewById(R.id.txt_hp_time_f_type)).text("未满最少份数【自动退款】");
				}
			}
		});
		aq.id(view.findViewById(R.id.buy_limit__check2)).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag=DdUtil.getInt(aq.id(view.findViewById(R.id.buy_limit__check2)).getTag());
				if(tag==0){
					aq.id(view.findViewById(R.id.buy_limit_img2)).image(R.drawable.xitong_kai);
					aq.id(view.findViewById(R.id.buy_limit__check2)).tag(1);
					
					aq.id(view.findViewById(R.id.buy_limit_img1)).image(R.drawable.xitong_guan);
					aq.id(view.findViewById(R.id.buy_limit__check1)).tag(0);
					hp_time_f_type=2;
					aq.id(view.findViewById(R.id.txt_hp_time_f_type)).text("未满最少份数【自动退款】");
				}else{
					aq.id(view.findViewById(R.id.buy_limit_img2)).image(R.drawable.xitong_guan);
					aq.id(view.findViewById(R.id.buy_limit__check2)).tag(0);
					
					aq.id(view.findViewById(R.id.buy_limit_img1)).image(R.drawable.xitong_kai);
					aq.id(view.findViewById(R.id.buy_limit__check1)).tag(1);
					hp_time_f_type=1;
					aq.id(view.findViewById(R.id.txt_hp_time_f_type)).text("未满最少份数【自动完成】");
				}
			}
		});
	}

	/**
	 * Offers no end time or a picked time; the optional callback runs only when the result is
	 * accepted, and hp_step_time_str records the shown text for the preview screen.
	 */
	private void showTimeSetDlg(final View view,final ICallBack ick) {// 设置时间
		final TextView buy_time = (TextView) view
				.findViewById(R.id.buy_time);
		final String[] strs = new String[] { "不限", "选择时间" };
		DdUtil.showChoiceDialogAndroid(mthis, strs, new IChoiceCallBack() {
					@Override
					public void OnCallBack(int which) {
						aq.id(view.findViewById(R.id.ll_buy_time)).visible();
						aq.id(view.findViewById(R.id.buy_time_arr)).image(R.drawable.arr_list_up);
						// Choosing no limit resets hp_step_time to -1, collapses the time and
						// outcome rows, and still runs the callback.
						if(which==0){//不限
							hp_step_time=-1;
							buy_time.setText("不限");
							aq.id(view.findViewById(R.id.ll_buy_time)).gone();
							aq.id(view.findViewById(R.id.txt_hp_time_f_type)).gone();
							aq.id(view.findViewById(R.id.buy_time_arr)).image(R.drawable.arr_list_down);
							hp_step_time_str=buy_time.getText().toString();
							if(ick!=null){
	                        	ick.OnCallBack();
							}
						}else{//时间控件
							   Calendar calendar = Calendar.getInstance();
							// With no stored time the picker starts three days from now; otherwise
							// it starts at ctime plus the stored minutes plus one, the same value
							// onCreate displays.
							if(hp_step_time<=0){
								calendar.add(Calendar.DATE, 3);// 默认为三天后
							}else{//设置过，现在改拼活
								calendar.setTimeInMillis(ctime);
								calendar.add(Calendar.MINUTE, hp_step_time+1);//+1避免时间点相同
							}
							String initDateTime=calendar.get(Calendar.YEAR) + "年"
									+ (calendar.get(Calendar.MONTH) + 1) + "月"
									+ calendar.get(Calendar.DAY_OF_MONTH)
									+ "日 " + calendar.get(Calendar.HOUR_OF_DAY)
									+ ":" + calendar.get(Calendar.MINUTE);
							// 弹出时间选择器
							DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
									mthis, initDateTime);
							// The picker writes its result into buy_time, and the OK handler below
							// parses that text back out.
							dateTimePicKDialog.dateTimePicKDialog(buy_time);
						 dateTimePicKDialog.setOnOk(new ICallBack() {
							@Override
							public void OnCallBack() {
								String time_set = buy_time.getText()
										.toString();
								// Dashes are turned into slashes so that the java.util.Date string
								// constructor can parse the picked text.
								Date stime = new Date(time_set.replace("-", "/"));
								Date date = new Date();
								// 判断这个时间必须大于当前时间
								int minute = DdUtil.getDaysDiff_Min(date, stime);
								// A result that is not after now falls back to no limit and skips
								// the callback, so the switches are not wired for a rejected time.
								if (minute <= 0) {
									DdUtil.showTip(mthis, "结束时间必须大于当前时间");
									hp_step_time = -1;
									buy_time.setText("不限");
									aq.id(view.findViewById(R.id.ll_buy_time)).gone();
									aq.id(view.findViewById(R.id.txt_hp_time_f_type)).gone();
									aq.id(view.findViewById(R.id.buy_time_arr)).image(R.drawable.arr_list_down);
								} else {
									// The DdUtil difference is stored as minutes; a time two hours
									// ahead stores about 120.
									hp_step_time = minute;// 保存，返回，保存时间为分钟
									if(ick!=null){
			                        	ick.OnCallBack();
									}
								}
								hp_step_time_str=buy_time.getText().toString();
							}
						});
						}
					}
				});
	}

	/**
	 * Adds one tier row to ll_jtj and prefills it when a count and price pair is given; the row's
	 * own delete button removes it, and emptying the container brings back ll_pfoodkind_by.
	 */
	private View addJTJ(String[] strs) {// 添加阶梯价格
		aq.id(ll_jtj).visible();
		final View view = aq.inflate(null, R.layout.hp_step_set_item, null);
		if (strs != null) {
			aq.id(view.findViewById(R.id.jtj_num)).text(strs[0]);
			aq.id(view.findViewById(R.id.jtj_price)).text(strs[1]);
		}
		aq.id(view.findViewById(R.id.img_del)).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_jtj.removeView(view);
				if(ll_jtj.getChildCount()==0){
					aq.id(R.id.ll_pfoodkind_by).visible();
				}
			}
		});
		ll_jtj.addView(view);
		return view;
	}

	/**
	 * Appends element i of the intent's ┬-joined extras to the parallel lists, which i_now now
	 * indexes, and then fills the card from them; i is 0 for a card added from request 77, while
	 * i_now keeps counting across all cards.
	 */
	protected void intiParm(Object view, Intent it, int i) {// 给flow填充值，主要，i_now是指全局的第几个伙拼
		i_now++;
		// id=666┬777
		id_s = it.getStringExtra("id").split("┬");
		final String[] fname_s = it.getStringExtra("fname").split("┬");
		final String[] pic_s = it.getStringExtra("pic").split("┬");
		String[] price_des_s = it.getStringExtra("price_des").split("┬");
		// A food_kind extra marks the first entry from the list screen; otherwise the kind data is
		// read back under the names btn_nextClick writes.
		if (it.getStringExtra("food_kind") != null) {// 第一次进来，首页逻辑过来的
			hp_kind_name_s = it.getStringExtra("food_kind");
			hp_price_s_old = it.getStringExtra("price");// 现价格
		} else {
			hp_kind_name_s = it.getStringExtra("hp_kind_name_s");
			hp_price_s_old = it.getStringExtra("hp_price_s");
			hp_kdtype_s = it.getStringExtra("hp_kdtype_s");

		}
		// This is overwritten on every call and becomes null when the intent lacks it, and
		// intiKinds only fills preset prices when it is non-empty.
		hp_price_s_set = it.getStringExtra("hp_price_s_set");
		fid.add(id_s[i]);
		fname.add(fname_s[i]);
		pic.add(pic_s[i]);
		price_des.add(DdUtil.getStr(price_des_s[i]));
		View v_fname, v_pic, v_num, v_txt_num, v_buy_limit, v_max_num, v_img_check;
		View v_rl_max_num, rl_num, rl_buy_limit, rl_max_num, rl_check, v_hp_price;
		View v_hp_desc;
		LinearLayout ll_kinds;
		// The same lookups run either on the activity layout through aq or inside the inflated
		// card; both callers in this class pass a card view.
		if (view instanceof Activity) {
			v_fname = aq.id(R.id.fname).getView();
			v_pic = aq.id(R.id.pic).getView();
			aq.id(R.id.fprice).getView();
			aq.id(R.id.food_kind).getView();
			v_num = aq.id(R.id.num).getView();
			v_txt_num = aq.id(R.id.txt_num).getView();
			v_buy_limit = aq.id(R.id.buy_limit).getView();
			v_max_num = aq.id(R.id.max_num).getView();
			v_img_check = aq.id(R.id.img_check).getView();
			v_rl_max_num = aq.id(R.id.rl_max_num).getView();
			aq.id(R.id.sel_addr).getView();
			rl_num = aq.id(R.id.rl_num).getView();
			rl_buy_limit = aq.id(R.id.rl_buy_limit).getView();
			rl_max_num = aq.id(R.id.rl_max_num).getView();
			rl_check = aq.id(R.id.rl_check).getView();
			v_hp_price = aq.id(R.id.hp_price).getView();
			v_hp_desc = aq.id(R.id.hp_desc).getView();
			ll_kinds = (LinearLayout) aq.id(R.id.ll_kinds).getView();
		} else {
			v_fname = ((View) view).findViewById(R.id.fname);
			v_pic = ((View) view).findViewById(R.id.pic);
			((View) view).findViewById(R.id.fprice);
			((View) view).findViewById(R.id.food_kind);
			v_num = ((View) view).findViewById(R.id.num);
			v_txt_num = ((View) view).findViewById(R.id.txt_num);
			v_buy_limit = ((View) view).findViewById(R.id.buy_limit);
			v_max_num = ((View) view).findViewById(R.id.max_num);
			v_img_check = ((View) view).findViewById(R.id.img_check);
			v_rl_max_num = ((View) view).findViewById(R.id.rl_max_num);
			((View) view).findViewById(R.id.sel_addr);
			rl_num = ((View) view).findViewById(R.id.rl_num);
			rl_buy_limit = ((View) view).findViewById(R.id.rl_buy_limit);
			rl_max_num = ((View) view).findViewById(R.id.rl_max_num);
			rl_check = ((View) view).findViewById(R.id.rl_check);
			v_hp_price = ((View) view).findViewById(R.id.hp_price);
			v_hp_desc = ((View) view).findViewById(R.id.hp_desc);
			ll_kinds = (LinearLayout) ((View) view).findViewById(R.id.ll_kinds);
		}
		View last_fview = null;
		// A null last row is passed, so the address-hiding step in intiKinds starts fresh for each
		// card, and the returned last row is not used.
		intiKinds(ll_kinds, last_fview);
		final EditText hname = ((EditText) ((View) view).findViewById(R.id.hname));
		aq.id(v_fname).text(fname.get(i_now));
		// The name is shown both as a label and in the editable name field, with the caret moved
		// to the end of the text.
		aq.id(hname).text(fname.get(i_now));
		hname.setSelection(hname.getText().length());
		aq.id(v_pic).imageRound(pic.get(i_now));
		
		// A non-empty hp_price extra means the card is being rebuilt from the preview screen's
		// extras, so the count, price, description and cap at index i are restored.
		if (DdUtil.getStr(it.getStringExtra("hp_price")).length() > 0) {
			String[] num_s = it.getStringExtra("num").split("┬");
			String[] max_num_s = it.getStringExtra("max_num").split("┬");
			String[] hp_price_s = it.getStringExtra("hp_price").split("┬");
			String[] hp_desc_s = it.getStringExtra("hp_desc").split("┬");
			aq.id(v_num).text(num_s[i]);
			aq.id(v_hp_price).text(hp_price_s[i]);
			aq.id(v_hp_desc).text(hp_desc_s[i]);
			int max_num = DdUtil.getInt(max_num_s[i]);
			// Stored max_num values are -1 when the switch was off, 0 for unlimited, and the cap
			// otherwise. These match what btn_nextClick writes, so a round trip restores the same
			// state.
			// The tag is set to the opposite state here because performClick below flips it once.
			if (max_num == 0) {// 不限
				aq.id(v_img_check).image(R.drawable.xitong_kai);
				aq.id(v_rl_max_num).visible();
				rl_check.setTag(null);
			} else if (max_num > 0) {
				aq.id(v_img_check).image(R.drawable.xitong_kai);
				aq.id(v_rl_max_num).visible();
				rl_check.setTag(null);
				aq.id(v_max_num).text(max_num_s[i]);
			} else {
				rl_check.setTag("1");
			}
		}
		// 份额
		final View num_view=v_num;
		final View buy_limit_view=v_buy_limit;
		// The clicked view's id picks the target: rl_num writes "N份" into the minimum count and
		// any other view writes into the purchase limit; an empty custom entry changes nothing.
		OnClickListener ol_rl_num = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				DdUtil.showChoiceDialogAndroid(mthis, strs_num,
						new IChoiceCallBack() {
							@Override
							public void OnCallBack(int which) {
								String str = strs_num[which];
								if ("自定义".equals(str)) {
									DdUtil.showInputDlg(mthis, "请输入份数", "",
											new ICallBackStr() {
												@Override
												public void OnCallBack(
														EditText input_num) {
													if (DdUtil.getStr(
															input_num.getText())
															.length() > 0) {
														if (v.getId() == R.id.rl_num) {// 点击的是份额
															aq.id(num_view)
																	.text(input_num
																			.getText()
																			+ "份");
														} else {// 限购
															aq.id(buy_limit_view)
																	.text(input_num
																			.getText()
																			+ "份");
														}
													}
												}
											}, new ICallBackStr() {
												@Override
												public void OnCallBack(
														EditText input_num) {

												}
											});
								} else {
									if (v.getId() == R.id.rl_num) {
										aq.id(num_view).text(str + "份");
									} else {// 限购
										aq.id(buy_limit_view).text(str + "份");
									}
								}

							}
						});
			}
		};
		// The limit picker writes "不限" without 份, and btn_nextClick turns that into -1; a number
		// is written as "N份" and stripped back to N.
		OnClickListener ol_rl_num_max = new OnClickListener() {// 限购，兼容自定义
			@Override
			public void onClick(final View v) {
				DdUtil.showChoiceDialogAndroid(mthis, strs_num_max,
						new IChoiceCallBack() {
							@Override
							public void OnCallBack(int which) {
								final String str = strs_num_max[which];
								if ("不限".equals(str)) {
									aq.id(buy_limit_view).text(str);
								} else if ("自定义".equals(str)) {
									DdUtil.showInputDlg(mthis, "请输入份数", "",
											new ICallBackStr() {
												@Override
												public void OnCallBack(
														EditText input_num) {
													if (DdUtil.getStr(
															input_num.getText())
															.length() > 0) {
														if (v.getId() == R.id.rl_num) {// 点击的是份额
															aq.id(num_view)
																	.text(input_num
																			.getText()
																			+ "份");
														} else {// 限购
															aq.id(buy_limit_view)
																	.text(input_num
																			.getText()
																			+ "份");
														}

													}
												}
											}, new ICallBackStr() {
												@Override
												public void OnCallBack(
														EditText input_num) {

												}
											});
								} else {
									aq.id(buy_limit_view).text(str + "份");
								}
							}
						});
			}
		};
		// Editing an existing entry locks the minimum count, so the row gets no listener and is
		// grayed out.
		if (hid.length() > 0) {// 有hid时份数不可修改
			rl_num.setEnabled(false);
			aq.id(v_num).textColorId(R.color.gray_txt);
			aq.id(v_txt_num).textColorId(R.color.gray_txt);
		} else {
			rl_num.setOnClickListener(ol_rl_num);
		}
		rl_buy_limit.setOnClickListener(ol_rl_num_max);

		final View max_num_view=v_max_num;
		// This fills the maximum-count text that checkForm and btn_nextClick parse, with "不限" read
		// as 0 and "N份" read as N.
		rl_max_num.setOnClickListener(new OnClickListener() {// 不限，兼容自定义
			@Override
			public void onClick(View v) {
				DdUtil.showChoiceDialogAndroid(mthis, strs_num_max,
						new IChoiceCallBack() {
							@Override
							public void OnCallBack(int which) {
								String str = strs_num_max[which];
								if ("不限".equals(str)) {
									aq.id(max_num_view).text(str);
								} else if ("自定义".equals(str)) {
									DdUtil.showInputDlg(mthis, "请输入份数", "",
											new ICallBackStr() {
												@Override
												public void OnCallBack(
														EditText input_num) {
													if (DdUtil.getStr(
															input_num.getText())
															.length() > 0) {
														aq.id(max_num_view)
																.text(input_num
																		.getText()
																		+ "份");
													}
												}
											}, new ICallBackStr() {
												@Override
												public void OnCallBack(
														EditText input_num) {

												}
											});
								} else {
									aq.id(max_num_view).text(str + "份");
								}
							}
						});
			}
		});
		final View img_check_view=v_img_check;
		final View rl_max_num_view=v_rl_max_num;
		// A null tag means the cap is switched off; checkForm and btn_nextClick read a null tag as
		// max_num -1, and a click toggles between null and "1", showing or hiding the max row.
		rl_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null) {
					v.setTag("1");
					aq.id(img_check_view).image(R.drawable.xitong_kai);
					aq.id(rl_max_num_view).visible();
				} else {// 不限
					v.setTag(null);
					aq.id(img_check_view).image(R.drawable.xitong_guan);
					aq.id(rl_max_num_view).gone();
				}
			}
		});
		// One programmatic click brings the image and the max row's visibility in line with the
		// tag that results.
		rl_check.performClick();
	}
	/**
	 * Rebuilds ll_kinds with one row per ┬ element of the kind names; the price and delivery
	 * strings are indexed by the same j, so they need at least as many elements, while preset
	 * prices are used only where present.
	 */
	protected View intiKinds(LinearLayout ll_kinds,View last_fview) {
		String[] hp_kind_name_s_arr = hp_kind_name_s.split("┬");
		String[] hp_price_s_arr = hp_price_s_old.split("┬");
		String[] hp_price_s_set_arr = null;
		if(DdUtil.getStr(hp_price_s_set).length()>0){
			 hp_price_s_set_arr = hp_price_s_set.split("┬");
		}
		String[] hp_kdtype_s_arr = hp_kdtype_s.split("┬");
		ll_kinds.removeAllViews();
		for (int j = 0; j < hp_kind_name_s_arr.length; j++) {
			View fview = aq.inflate(null, R.layout.hpset_item_fooditem, null);
			// A delivery value above 0 means express, with 1 for free shipping and 2 for extra
			// postage; any other value makes the row a self-pickup row.
			int kdtype = DdUtil.getInt(hp_kdtype_s_arr[j]);

			// A blank kind name gives the single-product layout; its price line uses the current
			// card's unit from price_des at i_now.
			if(DdUtil.getStr(hp_kind_name_s_arr[j]).trim().length()==0){//单主打
				aq.id(fview.findViewById(R.id.fprice_0)).text(
						"现价："+hp_price_s_arr[j] + "/"
								+ price_des.get(i_now));
				  if (kdtype > 0) {// 快递类型
					aq.id(fview.findViewById(R.id.txt_label)).text("快递类");
					aq.id(fview.findViewById(R.id.txt_kdtype_0)).visible();
					if (kdtype == 1) {// 选过包邮
						aq.id(fview.findViewById(R.id.txt_kdtype_0)).text("快递-包邮");
					} else if (kdtype == 2) {
						aq.id(fview.findViewById(R.id.txt_kdtype_0)).text(
								"快递-邮费另计");
					}
				} else {// 自取类型
					// isZq makes checkForm demand a pickup selection, and sel_addr is pointed at
					// this row so that a returning selection updates it.
					isZq = true;
					aq.id(fview.findViewById(R.id.txt_label)).text("自取类");
					aq.id(fview.findViewById(R.id.ll_u_addr)).visible();
					sel_addr = fview.findViewById(R.id.sel_addr);
					fview.findViewById(R.id.ll_u_addr).setOnClickListener(
							ol_ll_u_addr);
				}
				if(hp_price_s_set_arr!=null&&j<hp_price_s_set_arr.length){
					aq.id(fview.findViewById(R.id.hp_price)).text(hp_price_s_set_arr[j]);//价格
			     	}
			}else{//多主打的
				aq.id(fview.findViewById(R.id.txt_1)).text(hp_kind_name_s_arr[j]);
				aq.id(fview.findViewById(R.id.fprice)).text(
						"(现价："+hp_price_s_arr[j] + "/"
								+ price_des.get(i_now)+")");
				 if(hp_price_s_set_arr!=null&&j<hp_price_s_set_arr.length){
						aq.id(fview.findViewById(R.id.hp_price)).text(hp_price_s_set_arr[j]);//价格
			     	}
				 // Opens the kind picker for the first id with the current kind list, and the new
				 // kind strings come back to onActivityResult under request code 888.
				 aq.id(fview.findViewById(R.id.txt_change)).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {//选主打
						Intent it=new Intent(mthis,HpSelKindAct.class);
						it.putExtra("id",id_s[0]);
						it.putExtra("food_kinds",hp_kind_name_s);
						it.putExtra("ishpChange",1);
						HpSetAct.this.startActivityForResult(it, 888);// 拼活单品请求
					}
				 });
				 if (kdtype > 0) {// 快递类型
					 if(!isKd){
							isKd=true;
						aq.id(fview.findViewById(R.id.rl_txt_label)).visible();
					 }
						
						aq.id(fview.findViewById(R.id.txt_label)).text("快递类");
						aq.id(fview.findViewById(R.id.txt_kdtype)).visible();
						if (kdtype == 1) {// 选过包邮
							aq.id(fview.findViewById(R.id.txt_kdtype)).text("快递-包邮");
						} else if (kdtype == 2) {
							aq.id(fview.findViewById(R.id.txt_kdtype)).text(
									"快递-邮费另计");
						}
					} else {// 自取类型
						if(!isZq){
							isZq = true;
							aq.id(fview.findViewById(R.id.rl_txt_label)).visible();
						}
						// Each new pickup row hides the address entry of the row before it, so in
						// a run of pickup rows only the latest keeps the picker and sel_addr ends
						// up pointing at it.
						if(last_fview!=null){//隐藏上一个顶级地址
							aq.id(last_fview.findViewById(R.id.ll_u_addr)).gone();
						}
						aq.id(fview.findViewById(R.id.ll_u_addr)).visible();
						sel_addr = fview.findViewById(R.id.sel_addr);
						fview.findViewById(R.id.ll_u_addr).setOnClickListener(
								ol_ll_u_addr);
						aq.id(fview.findViewById(R.id.txt_label)).text("自取类");
					}
			}
			last_fview=fview;//更新
			ll_kinds.addView(fview);
		}
		// The existing selection count is shown again because the rebuilt rows start with fresh
		// address labels.
		if (DdUtil.getStr(sel_ids).length() > 0) {// 返回来的,之前已经选择使用
			String[] str = sel_ids.split(",");
			aq.id(sel_addr).text("已选择" + str.length + "个取货点");
		}
		return last_fview;
	}

	@OnClick(R.id.rl_add_hp)
	public void rl_add_hpClick(View v) {// 添加伙拼
		Intent it = new Intent(mthis, FoodMakeListAct.class);
		it.putExtra("hp_type", 1);
		it.putExtra("hp_new", 1);// 终端判断传递过来的是那种个商品
		it.putExtra("hasDeliver", hp_kdtype_s);
		mthis.startActivityForResult(it, 77);
	}

	/**
	 * The handler posts the scroll so that it runs after the new card has been laid out and has a
	 * top position.
	 */
	private Handler handler = new Handler();
	private OnClickListener ll_del_ol;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == 77) {// 主打商品
			if (data != null && data.getStringExtra("fname") != null) {
				// New cards are built from the result intent at index 0 and tagged with the raised
				// i_now, matching their position at the end of ll_hps.
				new_add_view = aq.inflate(null, R.layout.hpset_item, null);
				intiParm(new_add_view, data, 0);
				aq.id(new_add_view.findViewById(R.id.ll_del)).clicked(
						ll_del_ol);
				new_add_view.findViewById(R.id.ll_del).setTag(i_now);
				ll_hps.addView(new_add_view);
				handler.post(mScrollToBottom);
			}
		} else if (requestCode == 777) {
			// Any result clears the stored selection first, so a result without ids leaves no
			// pickup points selected.
			sel_ids = null;
			if (data != null && data.getExtras().getString("ids") != null) {// 接拼活取货点发布地址
				sel_ids = data.getExtras().getString("ids");
				String[] str = sel_ids.split(",");
				aq.id(sel_addr).text("已选择" + str.length + "个取货点");
			}
		}else if (requestCode == 888) {// 选择单品
			// New kind strings replace the old ones, and preset prices and section flags are
			// cleared before rebuilding; findViewById returns the first ll_kinds in the layout,
			// which sits in the first card.
			if (data != null && data.getExtras().getString("hp_kind_name_s") != null) {
				hp_kind_name_s=data.getExtras().getString("hp_kind_name_s");
				hp_price_s_old=data.getExtras().getString("hp_price_s");
				hp_kdtype_s=data.getExtras().getString("hp_kdtype_s");
				hp_price_s_set=null;//清除后重设
				isKd=false;isZq=false;
				View last_fview=null;
				intiKinds((LinearLayout) findViewById(R.id.ll_kinds),last_fview);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scrolls to the top and then smoothly down to the new card; an offset of 0 or less skips the
	 * scroll.
	 */
	private Runnable mScrollToBottom = new Runnable() {
		@Override
		public void run() {
			int off = new_add_view.getTop();
			if (off > 0) {
				s_main.scrollTo(0, 0);
				s_main.smoothScrollTo(0, off);
			}
		}
	};
	OnClickListener ol_ll_u_addr;

	/**
	 * Shows a tip and returns false at the first problem it finds, checking cards in order and
	 * then the tier rows; it also rebuilds hp_price_s, which ends up holding the last card's kind
	 * prices.
	 */
	private boolean checkForm() {
		//价格必填，地址必填
		if (ll_hps.getChildCount() == 0) {
			DdUtil.showTip(mthis, "至少需要一个伙拼");
			return false;
		} else {
			for (int i = 0; i < ll_hps.getChildCount(); i++) {
				StringBuffer sb=new StringBuffer();
				View view=ll_hps.getChildAt(i);
				LinearLayout ll_kinds=(LinearLayout) view.findViewById(R.id.ll_kinds);
				for (int j = 0; j < ll_kinds.getChildCount(); j++) {
					// DdUtil.getDouble returning -1 is treated as a missing price; valid prices
					// are formatted and joined with ┬ after the leading separator is dropped.
					double hp_price=DdUtil.getDouble(aq.id(ll_kinds.getChildAt(j).
							findViewById(R.id.hp_price)).getText());
					if (hp_price==-1) {
						DdUtil.showTip(mthis, "请填写价格");
						return false;
					}else{
						sb.append("┬"+DdUtil.formatMoney(hp_price));
					}
				}
				if(sb.length()>0){
					hp_price_s=sb.substring(1);
				}
				if (aq.id(view.findViewById(R.id.hname)).getText()
						.length() == 0) {
					DdUtil.showTip(mthis, "请填写伙拼名称");
					return false;
				}
				
				if (aq.id(view.findViewById(R.id.num)).getText()
						.length() == 0) {
					DdUtil.showTip(mthis, "请填写最少份数");
					return false;
				}
				// This view lookup returns the first hp_price in the card, which belongs to its
				// first kind row.
				if (aq.id(view.findViewById(R.id.hp_price)).getText()
						.length() == 0) {
					DdUtil.showTip(mthis, "请填写价格");
					return false;
				}
				if (isZq && sel_ids == null) {// 有自取类，请选择地址
					DdUtil.showTip(mthis, "请选择取货点");
					return false;
				} 
				if (aq.id(view.findViewById(R.id.hp_desc)).getText()
						.length() == 0) {
					DdUtil.showTip(mthis, "请填写描述");
					return false;
				}
				// The cap uses the same encoding btn_nextClick sends: -1 when the switch is off, 0
				// for no limit, otherwise the number with 份 stripped.
				int max_num;
				if (aq.id(view.findViewById(R.id.rl_check)).getTag() == null) {
					max_num = -1; // 不选
				} else {// 选了
					if ("不限".equals(
							aq.id(view.findViewById(R.id.max_num)).getText()
									.toString())) {
						max_num = 0;
					} else {
						max_num = Integer
								.parseInt(aq
										.id(view.findViewById(R.id.max_num))
										.getText().toString()
										.replace("份", ""));
					}
				}
				// A cap must be above the minimum: a minimum of "5份" with a cap of "5份" is
				// rejected, while a cap of 6 passes.
				if (max_num > 0
						&& max_num <= Integer.parseInt(aq
								.id(view.findViewById(R.id.num)).getText()
								.toString().replace("份", ""))) {
					DdUtil.showTip(mthis, "最多份数必须大于最少份数");
					return false;
				}
			}
			// Every tier row needs both a count and a price; the values are not checked further.
			if (ll_jtj != null) {// 阶梯价格
				for (int i = 0; i < ll_jtj.getChildCount(); i++) {
					View v = ll_jtj.getChildAt(i);
					EditText jtj_num = (EditText) v.findViewById(R.id.jtj_num);
					EditText jtj_price = (EditText) v
							.findViewById(R.id.jtj_price);
					if (jtj_num.getText().length() == 0
							|| jtj_price.getText().length() == 0) {
						DdUtil.showTip(mthis, "伙拼阶梯价格没有填写完整");
						return false;
					}
				}
			}
		}
		return true;
	}

	@OnClick(R.id.btn_next)
	public void btn_nextClick(View v) {
		if (checkForm()) {
			Intent it = new Intent(mthis, HpSet_PreviewAct.class);
			StringBuffer sb_hasDeliver=new StringBuffer();
			// The delivery string is repeated once per card; two cards with "1" give "1┬1", and
			// checkForm has already required at least one card, so the leading separator can be
			// dropped.
			for (int i = 0; i < fid.size(); i++) {
				sb_hasDeliver.append("┬"+hp_kdtype_s);
			}
			it.putExtra("hasDeliver",sb_hasDeliver.substring(1));
			it.putExtra("hid", hid);// 为修改或快速复制
			it.putExtra("id", DdUtil.toStringByArrayList(fid, "┬"));
			it.putExtra("pic", DdUtil.toStringByArrayList(pic, "┬"));
			it.putExtra("hp_kind_name_s", hp_kind_name_s);
			it.putExtra("hp_price_s", hp_price_s);
			it.putExtra("hp_kdtype_s", hp_kdtype_s);
			it.putExtra("hp_price_s_old", hp_price_s_old);//自定价格标准
			it.putExtra("mjmz", DdUtil.getInt(aq.id(R.id.img_check_mjmz).getTag()));
			
			// This reads the purchase limit from the first card in the layout; "不限" becomes "-1"
			// and "5份" becomes "5".
			String txt_buy_limit = aq.id(R.id.buy_limit).getText().toString();
			if ("不限".equals(txt_buy_limit)) {
				buy_limit = "-1";
			} else {
				buy_limit = txt_buy_limit.replace("份", "");
			}
			it.putExtra("buy_limit",buy_limit);
			//时间
			it.putExtra("hp_step_time", hp_step_time);
			it.putExtra("hp_step_time_str", hp_step_time_str);
			it.putExtra("hp_time_f_type", hp_time_f_type);
			// Tier rows are joined as "count,price┬count,price", the same format onCreate parses
			// back, and the extra is set only when at least one row exists.
			if(ll_jtj!=null){// 阶梯价格
				StringBuffer sb=new StringBuffer();
				for (int i = 0; i < ll_jtj.getChildCount(); i++) {
					View view=ll_jtj.getChildAt(i);
					EditText jtj_num = (EditText) view.findViewById(R.id.jtj_num);
					EditText jtj_price = (EditText) view.findViewById(R.id.jtj_price);
					if(sb.length()>0)sb.append("┬");
					sb.append(jtj_num.getText()+","+jtj_price.getText());
					
				}
				if(sb.length()>0){
					it.putExtra("hp_step_set", sb.toString());
				}
			}
			StringBuffer sb_fname=new StringBuffer();//名称
			StringBuffer sb_num=new StringBuffer();//份额
			StringBuffer sb_max_num=new StringBuffer();//最多
			StringBuffer sb_hp_price=new StringBuffer();//价格
			StringBuffer sb_hp_desc=new StringBuffer();//描述
			
			// Each field is collected in card order so that index k of every extra describes card
			// k, matching the index intiParm reads when the cards are rebuilt.
			for (int i = 0; i < ll_hps.getChildCount(); i++) {
				final View view=ll_hps.getChildAt(i);
				sb_fname.append("┬"+aq.id(view.findViewById(R.id.hname)).getText());
				sb_num.append("┬"+aq.id(view.findViewById(R.id.num)).getText().toString().replace("份", ""));
				sb_hp_price.append("┬"+aq.id(view.findViewById(R.id.hp_price)).getText());
				sb_hp_desc.append("┬"+aq.id(view.findViewById(R.id.hp_desc)).getText());
				int max_num;
				if (aq.id(view.findViewById(R.id.rl_check)).getTag() == null) {
					max_num = -1; // 不选
				} else {// 选了
					if ("不限".equals(
							aq.id(view.findViewById(R.id.max_num)).getText()
									.toString())) {
						max_num = 0;
					} else {
						max_num = Integer
								.parseInt(aq
										.id(view.findViewById(R.id.max_num))
										.getText().toString()
										.replace("份", ""));
					}
				}
				sb_max_num.append("┬"+max_num);
			}
			it.putExtra("fname", sb_fname.substring(1));
			it.putExtra("num", sb_num.substring(1));
			it.putExtra("max_num", sb_max_num.substring(1));

			it.putExtra("price_des", DdUtil.toStringByArrayList(price_des, "┬"));
			it.putExtra("hp_price",sb_hp_price.substring(1));
			it.putExtra("hp_desc",sb_hp_desc.substring(1));
			// sel_ids may be null when no pickup point has been chosen.
			it.putExtra("ids", sel_ids);
			startActivity(it);
		}
	}
}

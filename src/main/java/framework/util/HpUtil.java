/*
 * Fills a group-buy detail header from a server map and wires its buttons. intiHpTop reads the
 * map's fields and switches on status (-1, 1 or 2) to show one of three sections. In the
 * in-progress state it builds the tiered-price chips, and it always ends by calling intiTimeSet,
 * which runs a one-second countdown kept in static fields, so a later call replaces the earlier
 * countdown. showBuyers and setShowBuyersNew open centered dialogs built from the map's "buyers"
 * list, one as numbered rows and one as an avatar grid. showShare fetches share wording over the
 * network before sharing, and delHpById confirms, deletes, then asks the hosting list activity to
 * reload.
 */
package framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.HpListAct;
import com.calrilix.dahuo.HpListDetailAct;
import com.calrilix.dahuo.ImageBrower;
import com.calrilix.dahuo.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HpUtil {

	/**
	 * Seconds left in the countdown; the timer task decrements it on the UI thread, and being
	 * static it is shared by whichever screen called intiTimeSet last.
	 */
	static int midTime = 0;
	/**
	 * The one active countdown timer: intiTimeSet cancels it before scheduling a new one, and the
	 * task cancels it when midTime reaches zero.
	 */
	public static Timer jtjtimer;
	/**
	 * Share title and description from the latest showShare response, overwritten on every
	 * response.
	 */
	static String tit = "";
	static String desc = "";

	String[] hp_step_set_strs;

	/**
	 * Binds the header views of aq's current layout from imap, reading text fields through
	 * DdUtil.getStr; because it ends in intiTimeSet, calling it again restarts the countdown.
	 */
	public static void intiHpTop(final Activity mthis, final HashMap<String, Object> imap, final MyQuery aq) {

		// 名称
		final String fname = DdUtil.getStr(imap.get("fname"));
		final String food_kind = DdUtil.getStr(imap.get("food_kind"));
		final String price_des = DdUtil.getStr(imap.get("price_des"));
		aq.id(R.id.tit).text(fname);
		aq.id(R.id.pic).imageRound(DdUtil.getStr(imap.get("pic")));
		// Prices read "value元 / unit", e.g. old_price 20 with price_des "份" gives "原价: 20元 / 份".
		aq.id(R.id.price_old).text("原价: " + DdUtil.getStr(imap.get("old_price")) + "元 / " + price_des);
		aq.id(R.id.hp_price).text("伙拼价: " + DdUtil.getStr(imap.get("hp_price")) + "元 / " + price_des);
		// 菜品类型
		if (food_kind.length() > 0) {
			aq.id(R.id.food_kind).visible();
			aq.id(R.id.food_kind).text(food_kind);
		} else {
			// Invisible rather than gone, so the empty tag still keeps its space and the
			// neighbouring views do not shift.
			aq.id(R.id.food_kind).invisible();
		}
		// 伙拼描述
		aq.id(R.id.hp_desc).text("伙拼描述: " + DdUtil.getStr(imap.get("hp_desc")));
		// The handler reads hp_desc from imap at click time and shows it in a tip window.
		aq.id(R.id.hp_desc).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DdUtil.showTipWin(aq.mthis, "伙拼描述: " + DdUtil.getStr(imap.get("hp_desc")));
			}
		});

		// 份数
		int num = DdUtil.getInt(imap.get("num"));
		// 已买份数
		int buy_num = DdUtil.getInt(imap.get("buy_num"));

		// 状态
		int status = DdUtil.getInt(imap.get("status"));
		// Only -1 (ended), 1 (in progress) and 2 (succeeded) are handled; any other status makes
		// none of the three sections visible here.
		switch (status) {// 状态 -1/1/2
		case -1:// 终止
			aq.id(R.id.ll_s_1).visible();
			aq.id(R.id.utime).text("终止时间: " + DdUtil.FormatDate(imap.get("utime")));
			break;
		case 1:// 进行中
			aq.id(R.id.ll_s1).visible();
			// 阶梯价
			final String hp_step_set = DdUtil.getStr(imap.get("hp_step_set"));
			// Tiered pricing is used only when hp_step_set is non-empty and the layout has a
			// jtj_flow; otherwise the in-progress section keeps its count and progress-bar
			// display.
			if (hp_step_set.length() > 0 && mthis.findViewById(R.id.jtj_flow) != null) {// 有阶梯价-显示
				aq.id(R.id.rl_jtj_tip).visible();
				(aq.id(R.id.txt_jtj_txt)).getTextView().setText(Html.fromHtml("已满" + "<font color='#FF5600'> <big>"
						+ buy_num + "</big> </font>" + "份, 仍在火热进行中..."), TextView.BufferType.SPANNABLE);

				// Tiers are separated by "┬" and each is "count,price", e.g. "10,18┬20,15" gives
				// two chips, 10份 at 18元 and 20份 at 15元.
				final String[] hp_step_set_strs = hp_step_set.split("┬");
				// 流式布局
				FlowLayout jtj_flow = (FlowLayout) aq.id(R.id.jtj_flow).getView();
				// In tier mode the whole in-progress section is hidden, and rl_jtj_tip shows the
				// bought count instead; the later lines still fill the hidden views.
				aq.id(R.id.line_pg).gone();
				aq.id(R.id.txt_num).gone();
				aq.id(R.id.ll_s1).gone();

				// Chips are added only while the flow is empty, so a repeated call does not
				// duplicate them, but it also does not re-highlight them for a new price_now.
				if (jtj_flow.getChildCount() == 0) {// 没有添加过

					final double price_now = DdUtil.getDoubleZero(imap.get("price_now"));// 当前价格
					for (final String str : hp_step_set_strs) {
						final View v = aq.inflate(null, R.layout.hp_jtj_buy_item, null);
						// An entry without a comma makes strs1[1] throw
						// ArrayIndexOutOfBoundsException.
						final String[] strs1 = str.split(",");
						aq.id(v.findViewById(R.id.jtj_num)).text(strs1[0] + "份");
						aq.id(v.findViewById(R.id.jtj_price)).text(strs1[1] + "元");
						// Doubles are compared exactly, so price_now 15.0 highlights the "20,15"
						// chip as the current tier.
						if (price_now == DdUtil.getDouble(strs1[1])) {
							aq.id(v.findViewById(R.id.rl_main_jtj)).background(R.drawable.round_orange_sel);
						}
						jtj_flow.addView(v);
					}
				}
			}

			// A negative remainder (oversold) drops the "还差" part, e.g. num 10 with buy_num 12
			// shows only "已有12份".
			int r_num = (num - buy_num);
			// 已有多少份 还差多少
			String str = "已有" + ("<font color='#FF5600'> <big>" + buy_num + "</big> </font>") + "份 "
					+ ((r_num >= 0) ? (", 还差" + r_num + "份") : "");
			aq.id(R.id.txt_num).getTextView().setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);

			// 总份数
			aq.id(R.id.num).text(num + "份");

			// The bar's max is the total count, so buy_num at or above num shows a full bar.
			ProgressBar pb = (ProgressBar) aq.id(R.id.pb).getView();
			pb.setMax(num);
			pb.setProgress(buy_num);

			// 创建时间
			aq.id(R.id.ctime).text("创建时间: " + DdUtil.FormatDate(imap.get("ctime")));

			// 查看购买情况
			aq.id(R.id.btn_look).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showBuyers(imap, aq);
				}
			});

			break;
		case 2:// 成功
			aq.id(R.id.ll_s2).visible();
			String str1 = "伙拼成功, " + "已买" + "<font color='#FF5600'> <big>" + buy_num + "</big> </font>" + "份";
			aq.id(R.id.hp_succ).getTextView().setText(Html.fromHtml(str1), TextView.BufferType.SPANNABLE);

			// 完成时间
			aq.id(R.id.utime_2).text("完成时间: " + DdUtil.FormatDate(imap.get("utime")));
			// 用时
			aq.id(R.id.take_time).text("用时: " + DdUtil.getStr(imap.get("take_time")));
			// 查看购买情况
			aq.id(R.id.btn_look2).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showBuyers(imap, aq);
				}
			});
			break;
		default:
			break;
		}

		// The buyer buttons for all three states are made visible, and the avatar dialog is wired,
		// only when the buyers list is non-empty.
		if (imap.get("buyers") != null)
			if (DdUtil.getList(imap.get("buyers")).size() > 0) {
				aq.id(R.id.btn_look).visible();
				aq.id(R.id.btn_look2).visible();
				aq.id(R.id.btn_look3).visible();
				setShowBuyersNew(mthis, imap, aq);
			}

		// The countdown is set up whatever the status, so an ended or succeeded item with
		// hp_step_time > 0 still gets a timer.
		intiTimeSet(mthis, imap, aq);

	}

	// 计时器
	public static void intiTimeSet(final Activity mthis, final HashMap<String, Object> imap, final MyQuery aq) {
		// + 多少分
		int hp_step_time = DdUtil.getInt(imap.get("hp_step_time"));

		// hp_step_time is the number of minutes added to ctime to get the end; zero or less hides
		// the timer row.
		if (hp_step_time > 0) {// 有计时
			aq.id(R.id.rl_hp_time).visible();
			// 创建时间
			Date ctime = new Date((Long) imap.get("ctime"));
			// For example, ctime 12:00 plus 30 minutes ends at 12:30, so at 12:10 the difference
			// is about 1200, which the task below treats as seconds.
			Date endtime = DdUtil.dateAddMin(ctime, hp_step_time);

			// 结束与当前的时间差
			int diff = DdUtil.getDaysDiff_Sec(new Date(), endtime);
			midTime = diff;

			// 这里有一个计时器
			if (jtjtimer != null) jtjtimer.cancel();
			jtjtimer = new Timer();
			// Fires at once and then every 1000 ms; each tick hops to the UI thread, because
			// midTime and the views are changed there.
			jtjtimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mthis.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// It decrements before formatting, e.g. midTime 3725 becomes 3724,
							// shown as 1 hour, 2 minutes, 4 seconds.
							midTime--;
							long hh = (midTime / 60) / 60;
							long mm = (midTime / 60) % 60;
							long ss = midTime % 60;
							// A deadline already passed gives a diff of zero or less, so the first
							// tick shows 0/0/0 and stops the timer.
							if (midTime <= 0) {
								hh = 0L;
								mm = 0L;
								ss = 0L;
								jtjtimer.cancel();
							}
							aq.id(R.id.txt_timer).text(Html.fromHtml("<font color='#FF5806'> " + hh
								+ " </font>小时 <font color='#FF5806'>" + mm + "</font> 分钟 <font color='#FF5806'>"
								+ ss + "</font> 秒"));
						}
					});
				}
			}, 0, 1000);

		} else {
			aq.id(R.id.ll_txt_timer).gone();
			aq.id(R.id.line_txt_timer).gone();
		}
	}

	/**
	 * The click is wired only when the layout has txt_buyers_all, and the dialog is rebuilt from
	 * imap's buyers on each click.
	 */
	public static void setShowBuyersNew(final Activity mthis, final HashMap<String, Object> imap, final MyQuery aq) {
		if (mthis.findViewById(R.id.txt_buyers_all) != null) {
			mthis.findViewById(R.id.txt_buyers_all).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final List<HashMap<String, Object>> buyers = DdUtil.getList(imap.get("buyers"));

					final Dialog dlg = new Dialog(aq.mthis, R.style.DataSheet);
					dlg.setCancelable(true);
					dlg.setCanceledOnTouchOutside(true);
					View layout = aq.inflate(null, R.layout.tipwin_buyers_heads, null);
					((TextView) layout.findViewById(R.id.tit)).setText("看看谁买了");

					// 买家头像列表
					FlowLayout ll_list = (FlowLayout) layout.findViewById(R.id.ll_list);
					// Each buyer becomes an avatar captioned "N份"; tapping it opens ImageBrower
					// with the s500 form of the picture as both "urls" and "url".
					for (HashMap<String, Object> map : buyers) {
						final View vi = aq.inflate(null, R.layout.buyer_img, null);
						aq.id(vi.findViewById(R.id.txt)).visible();
						aq.id(vi.findViewById(R.id.txt)).getTextView().setText(DdUtil.getStr(map.get("num")) + "份");
						final String pic = DdUtil.getStr(map.get("pic"));
						aq.id(vi.findViewById(R.id.img)).image(pic);
						vi.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent it = new Intent(mthis, ImageBrower.class);
								it.putExtra("urls", imgUtl.getS500(pic));
								it.putExtra("url", imgUtl.getS500(pic));
								mthis.startActivity(it);
							}
						});
						ll_list.addView(vi);
					}

					// Both buttons only dismiss the dialog.
					View btn_ok = layout.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});

					View btn_sure = layout.findViewById(R.id.btn_sure);
					btn_sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});

					// A minimum width larger than any screen makes the content stretch to the
					// widest the dialog window allows; the window gravity is then set to center.
					layout.setMinimumWidth(10000);
					Window w = dlg.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.gravity = Gravity.CENTER;
					dlg.onWindowAttributesChanged(lp);
					dlg.setCanceledOnTouchOutside(true);
					dlg.setContentView(layout);
					dlg.show();
				}
			});
		}
	}

	// 看看谁买了
	public static void showBuyers(final HashMap<String, Object> imap, final MyQuery aq) {
		// Rows are built in list order and numbered from 1 by the counter i.
		final List<HashMap<String, Object>> buyers = DdUtil.getList(imap.get("buyers"));

		final Dialog dlg = new Dialog(aq.mthis, R.style.DataSheet);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		View layout = aq.inflate(null, R.layout.tipwin_buyers, null);
		((TextView) layout.findViewById(R.id.tit)).setText("看看谁买了");

		LinearLayout ll_list = (LinearLayout) layout.findViewById(R.id.ll_list);
		int i = 1;
		for (HashMap<String, Object> buyer : buyers) {
			View view_ = aq.inflate(null, R.layout.order_foodview_item, null);
			// Unlike uname, num is concatenated directly, so a missing value appears as the text
			// "null".
			aq.id(view_.findViewById(R.id.fname)).getTextView().setText(DdUtil.getStr(buyer.get("uname")) + "   " + buyer.get("num") + "份");
			aq.id(view_.findViewById(R.id.num)).text(i + ".");
			// Reuses the order-row layout and hides the order-only parts.
			view_.findViewById(R.id.ll_put_type).setVisibility(View.GONE);
			view_.findViewById(R.id.ll_remark).setVisibility(View.GONE);
			view_.findViewById(R.id.ll_remark_my).setVisibility(View.GONE);
			view_.findViewById(R.id.timestr).setVisibility(View.GONE);
			ll_list.addView(view_);
			i++;
		}

		View btn_ok = layout.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		View btn_sure = layout.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Wires img_btn so that each click requests the share wording for hid and fid, stores the
	 * title and description in the static fields, and passes them to ShareUtil.share with the
	 * detail page for hid.
	 */
	public static void showShare(final Object fid, final String hid, final String pic_, final MyQuery aq) {
		aq.id(R.id.img_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DdUtil.getJson(aq.mthis, DdUtil.getUrl(aq.mthis, R.string.getHpShareWord) + "?hid=" + hid
					+ "&fid=" + fid, DdUtil.LoadingType.NOLOADING, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						HashMap<String, Object> imap = DdUtil.getInfoMap(j);
						tit = DdUtil.getStr(imap.get("tit"));
						desc = DdUtil.getStr(imap.get("desc"));
						String pic = DdUtil.getStr(imap.get("pic"));

						ShareUtil.share(null, aq.mthis, tit, desc, DdUtil.getStr(pic),
							"http://share.example/ffood/rest/HpDetail.jsp?hid=" + hid, tit, null);

					}

					// Errors and progress are ignored, so a failed request just shares nothing.
					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGet(int percent) {
					}
				});
			}
		});
	}

	// 删除
	public static void delHpById(final Context mthis, final HashMap<String, Object> map, final int ishg) {
		// 有没有在进行中
		int status = DdUtil.getInt(map.get("status"));

		// An in-progress item (status 1) is refused with a tip; any other status goes through the
		// confirmation dialog.
		if (status == 1) {
			DdUtil.showTipWin(mthis, "有在进行中的项目，不能删除");
		} else {
			DdUtil.showDialog(mthis, "您可删除已完成或已终止的伙拼项目，不影响已收到的订单。", new ICallBack() {

				@Override
				public void OnCallBack() {
					String id = DdUtil.getStr(map.get("id"));
					// When group_id is non-empty it is sent as hid instead of the item id.
					if (DdUtil.getStr(map.get("group_id")).length() > 0) {// 有组团时
						id = DdUtil.getStr(map.get("group_id"));// 组团
					}
					DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.delHpByhid) + "?hid=" + id + "&ishg=" + ishg,
						DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
							@Override
							public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
								// 删除成功后刷新列表
								DdUtil.dealStatus(mthis, j, new ICallBack() {
									@Override
									public void OnCallBack() {
										// After a successful delete, the reload runs through
										// netErrorFun on whichever of the two list activities
										// mthis is; any other context is not refreshed.
										if (mthis instanceof HpListAct) ((HpListAct) mthis).netErrorFun();
										if (mthis instanceof HpListDetailAct) ((HpListDetailAct) mthis).netErrorFun();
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
			});
		}
	}

	/**
	 * Appends one line per tier, e.g. "10,18" becomes "满10份价：18元", to ll_jtj inside view, or
	 * inside the activity when view is null; it never clears existing lines, so two calls on one
	 * container list each tier twice.
	 */
	public static void showJtjLinelayout(final MyQuery aq, final String hp_step_set, View view) {
		// 阶梯价
		if (DdUtil.getStr(hp_step_set).length() > 0) {
			String[] strs = hp_step_set.split("┬");
			for (String str : strs) {
				LinearLayout ll_jtj = null;
				if (view != null) {
					ll_jtj = (LinearLayout) view.findViewById(R.id.ll_jtj);
				} else {
					ll_jtj = (LinearLayout) aq.mthis.findViewById(R.id.ll_jtj);
				}

				// The container is made visible only when there is at least one tier to add.
				ll_jtj.setVisibility(View.VISIBLE);
				final View v = aq.inflate(null, R.layout.hp_jtj_item, null);
				String[] strs1 = str.split(",");
				aq.id(v.findViewById(R.id.txt)).text("满" + strs1[0] + "份价：" + strs1[1] + "元");
				ll_jtj.addView(v);
			}
		}
	}
}

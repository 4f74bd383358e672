/*
 * Shows the group-buy entries of one listing. On create it clears the cart, reads the listing id
 * from a deep-link query parameter or an intent extra, fetches the detail JSON, and inflates one
 * row per result entry into ll_main with prices, a progress bar and status text. Rows whose
 * canBuyNum is non-zero get minus/plus buttons that, after login, change a per-row count through
 * SetNum and push the change to CartUtil.addHid using fields packed into the count view's tag.
 * Tapping a status-1 row opens BuyActLast for that entry, while the OK button opens it with the
 * shared OrderInfo set for the cart and the last recorded cid.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.HpUtil;
import framework.util.ILoginCallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.hpgroupsel)
public class HpGroupSelAct extends BaseActivity {

	LinearLayout ll_main;
	String hid;
	DbUtils db;
	/**
	 * Overwritten by every row with a non-zero canBuyNum, so it ends up holding the cid of the
	 * last such row; it stays 0 if no row qualifies, and btn_okClick passes it on.
	 */
	int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ll_main = (LinearLayout) findViewById(R.id.ll_main);

		// Runs before the detail fetch, so every cart addition made on this screen comes after it.
		CartUtil.clearCart(mthis);
		DdUtil.setTitle(mthis, "选择伙拼");

		// A deep link carries the id as query parameter "id"; otherwise the caller must supply the
		// "hid" extra, or the request is sent with "hid=null".
		if (getIntent().getData() != null) {
			hid = DdUtil.getStr(getIntent().getData()
					.getQueryParameter("id"));
		} else
			hid = getIntent().getStringExtra("hid");

		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getHpDetail)
				+ "?hid=" + hid, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

			@Override
			public void onGet(int percent) {
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus ajs) {
				// imap carries listing-level fields (fid, pic, allbuyers); list carries one map
				// per purchasable entry.
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);

				ArrayList<HashMap<String, Object>> list = DdUtil
						.getResultList(j);

				 HpUtil.showShare(imap.get("fid"),
				 hid, DdUtil.getStr(imap.get("pic")), aq);

				// 1-based index shown on each row's badge.
				int i = 1;

				for (final HashMap<String, Object> map : list) {

					View v = aq.inflate(null, R.layout.hpgroupsel_item, null);

					// With a single entry the index badge and its triangle are hidden, since
					// numbering one row adds nothing.
					if (list.size() == 1) {
						v.findViewById(R.id.img_sanjiao)
								.setVisibility(View.GONE);
						v.findViewById(R.id.txt_index).setVisibility(
								View.GONE);
					} else
						aq.id(v.findViewById(R.id.txt_index)).text(i + "");

					final String fname = DdUtil.getStr(map.get("fname"));

					final String food_kind = DdUtil.getStr(map
							.get("food_kind"));

					aq.id(v.findViewById(R.id.tit)).text(fname);
					if (food_kind.length() > 0)
						aq.id(v.findViewById(R.id.food_kind)).text(food_kind);

					aq.id(v.findViewById(R.id.pic)).imageRound(
							DdUtil.getStr(map.get("fpic")));

					final String price_des = DdUtil
							.getStr(map.get("price_des"));

					final String hp_desc = DdUtil.getStr(map
							.get("hp_desc"));
					if (hp_desc.length() > 0) {
						aq.id(v.findViewById(R.id.hp_desc))
								.visible();
						aq.id(v.findViewById(R.id.hp_desc))
						.text(hp_desc);
						aq.id(v.findViewById(R.id.hp_desc))
						.clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								DdUtil.showTipWin(mthis, "伙拼描述: " + hp_desc);
							}
						});
						
					}

					aq.id(v.findViewById(R.id.price_old)).text(
							"原价: " + DdUtil.getStr(map.get("old_price"))
									+ "元 / " + price_des);

					aq.id(v.findViewById(R.id.hp_price)).text(
							"伙拼价: " + DdUtil.getStr(map.get("hp_price"))
									+ "元 / " + price_des);

					int num = DdUtil.getInt(map.get("num"));
					int buy_num = DdUtil.getInt(map.get("buy_num"));

					aq.id(v.findViewById(R.id.num)).text(num + "份");

					final int status = DdUtil.getInt(map.get("status"));

					// For status 1, with num 10 and buy_num 7, r_num is 3 and the text says 3 more
					// are needed; with buy_num 12, r_num is -2 and it says ordering can continue.
					// Statuses other than 1, 2 and -1 leave txt_num as inflated.
					switch (status) {
					case 1:
						int r_num = num - buy_num;
						String str = "已有<font color='#FF5600'> <big>"
								+ buy_num + "</big> </font>份 "

								+ (r_num > 0 ? (", 还差" + r_num + "份")
										: "还可继续下单");
						aq.id(v.findViewById(R.id.txt_num)).getTextView()
								.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);

						aq.id(v.findViewById(R.id.img_arr_hp_desc)).visible();
						break;
					case 2:
						str = "伙拼成功, 已买<font color='#FF5600'> <big>"
								+ buy_num + "</big> </font>份";
						aq.id(v.findViewById(R.id.txt_num)).getTextView()
								.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
						break;
					case -1:
						aq.id(v.findViewById(R.id.txt_num)).getTextView()
								.setText(Html.fromHtml("伙拼已终止"), TextView.BufferType.SPANNABLE);
						break;
					}

					ProgressBar pb = (ProgressBar) aq
							.id(v.findViewById(R.id.pb)).getView();
					// ProgressBar clamps progress to max, so buy_num above num just shows a full
					// bar.
					pb.setMax(num);
					pb.setProgress(buy_num);

					aq.id(v.findViewById(R.id.btn_look)).clicked(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									HpUtil.showBuyers(map, aq);
								}
							});

					// Only status 1 (still open) reacts; the entry's own "id" is sent as hid after
					// login.
					aq.id(v).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (status == 1)
								DdUtil.userLogin(mthis, new ILoginCallBack() {

									@Override
									public void OnLogin() {
										Intent it = new Intent(mthis,
												BuyActLast.class);
										it.putExtra("hid",
												DdUtil.getStr(map
														.get("id")));
										startActivity(it);
									}
								});
						}
					});

					final int canBuyNum = DdUtil.getInt(map.get("canBuyNum"));
					// INVISIBLE rather than GONE keeps the row's layout width the same as rows
					// with a counter.
					if (canBuyNum == 0)
						v.findViewById(R.id.ll_p_n).setVisibility(View.INVISIBLE);
					else {

						int fid = DdUtil.getInt(map.get("fid"));
						cid = DdUtil.getInt(map.get("cid"));
						int id = DdUtil.getInt(map.get("id"));
						
						final String hp_price = DdUtil.getStr(map.get("hp_price"));
						final String fpic = DdUtil.getStr(map.get("fpic"));
						
						// The tag is stored on cart_num alone, so both buttons read the same entry
						// data; none of the packed fields may contain the ┬ separator, or SetNum's
						// split shifts them.
						final View cart_jian = v.findViewById(R.id.cart_jian),
								cart_num = v.findViewById(R.id.cart_num), // 整个item一起下单,一个tag
								cart_add = v.findViewById(R.id.cart_add);

						// 格式: fid┬cid┬dishName┬price┬food_kind
						// ┬hid┬fpic
						cart_num.setTag(fid + "┬" + cid + "┬" + fname + "┬"+hp_price+"┬"
								+ food_kind + "┬" + id + "┬" + fpic);

						// Both buttons require login first, then pass -1 or +1 to SetNum together
						// with this row's limit.
						aq.id(cart_jian).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								DdUtil.userLogin(mthis, new ILoginCallBack() {
									
									@Override
									public void OnLogin() {
										SetNum(cart_num, -1, canBuyNum, cart_jian, cart_add);
									}
								});
							}
						});
						
						aq.id(cart_add).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								DdUtil.userLogin(mthis, new ILoginCallBack() {
									
									@Override
									public void OnLogin() {
										SetNum(cart_num, 1, canBuyNum, cart_jian, cart_add);
									}
									
								});
								
								
							}
						});
						
					}

					ll_main.addView(v);

					i++;
				}

				// The buyer names section (header, divider line, container) is revealed only when
				// the list is non-empty; each name becomes one txt_item view.
				if (imap.get("allbuyers") != null) {

					ArrayList<String> allbuyers = DdUtil.getListStr(imap
							.get("allbuyers"));

					if (allbuyers.size() > 0) {
						LinearLayout ll_buyers = (LinearLayout) findViewById(R.id.ll_buyers);
						aq.id(R.id.txt_buyers).visible();
						aq.id(R.id.txt_buyers_line).visible();
						aq.id(ll_buyers).visible();
						for (String string : allbuyers) {
							View layout = aq.inflate(null,
									R.layout.txt_item, null);
							aq.id(layout.findViewById(R.id.txt)).getTextView()
									.setText(string);
							ll_buyers.addView(layout);
						}
					}
				}
			}

			// Reads the current count from cart_num's text and adds anum. Below 0 it clamps to 0
			// and skips the cart; above canBuyNum it clamps and skips the cart. Example: count 2,
			// limit 2, plus gives 3, shown as 2 with no cart call. Visibility is decided before
			// the upper clamp, so any positive result shows minus, count and the bottom bar.
			private void SetNum(final View cart_num, int anum, int canBuyNum,
					final View cart_jian, final View cart_add) {
				boolean doCart = true;

				int num_now = DdUtil.getInt(aq.id(cart_num).getText()) + anum;
				if (num_now < 0) {
					num_now = 0;
					doCart = false;
				}

				if (num_now == 0) {
					cart_jian.setVisibility(View.INVISIBLE);
					cart_num.setVisibility(View.INVISIBLE);
				} else {
					cart_jian.setVisibility(View.VISIBLE);
					cart_num.setVisibility(View.VISIBLE);
					aq.id(R.id.rl_bottom).visible();
				}

				if (num_now > canBuyNum) {
					num_now = canBuyNum;
					doCart = false;
				}

				aq.id(cart_num).text(num_now + "");

				if (doCart) {
					String tag = DdUtil.getStr(cart_num.getTag());

					// Limit -1 keeps trailing empty strings, so strs[6] exists even when fpic is
					// empty.
					String[] strs = tag.split("┬", -1);

					//fid┬cid┬dishName┬price┬food_kind┬hid┬fpic
					CartUtil.addHid(mthis, DdUtil.getInt(strs[0]),
							DdUtil.getInt(strs[1]), strs[2],
							DdUtil.getDouble(strs[3]), strs[4],
							anum,DdUtil.getInt(strs[5]),DdUtil.getStr(strs[6]),"");

				}
			}
		});

		

	}

	/**
	 * Starts BuyActLast with no hid extra; the order instead relies on the shared OrderInfo being
	 * flagged with fromCart 1 and the cid from the rows.
	 */
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {

		OrderInfo.getInstance().setFromCart(1);
		OrderInfo.getInstance().setCid(cid);

		Intent it = new Intent(mthis, BuyActLast.class);
		
		startActivity(it);

	}

}

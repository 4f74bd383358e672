/*
 * Shows the signed-in user's coupons ("红包") in a list, in one of two modes chosen by the "money"
 * intent extra. With -1 it is a browse mode: a long press deletes an unusable coupon, and coupons
 * can be transferred to a phone number one at a time or in a batch selection. Otherwise it is a
 * pick mode for an order amount: usable and unusable coupons are listed under header rows, and
 * tapping a row records the choice in the static fields. setUrl builds the request before
 * super.onCreate, OnGetJson appends server rows to the shared list, and ListAdapter draws each row
 * from its map flags isSel, itemSel, isCanUse, txt and tran_txt. Batch mode is tracked only
 * through btn_outall's text, which the click, cancel and back-key handlers read or reset.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.OrderInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackStr;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListAct extends PageListAct
{
	/**
	 * Public and static, so the choice outlives this activity and can be read from outside it.
	 * Each pick-mode tap resets it to 0 before selecting, and the "don't use" button sets -1.
	 */
	public static int sel_coupon_id=0;//选中的优惠券id，0没选中，-1不用优惠券，
	/**
	 * Taken from the chosen row's "money" value through getFloat and widened to double. It is
	 * reset to 0 along with sel_coupon_id.
	 */
	public static double sel_coupon_amt=0;// 选中的金额
	/**
	 * Order amount from the intent. -1 selects browse mode everywhere in this class, and in pick
	 * mode the value is sent as pay_price.
	 */
	private double money;
	/**
	 * Label btn_outall shows while batch transfer is active. onKeyDown compares against it to
	 * detect that mode.
	 */
	private String selBtn_txt="转让选中";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.couponlist);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		
		// The title button reveals the bottom bar and delegates to btn_outallClick. That enters
		// batch mode, or starts a transfer if batch mode is already on, because the handler
		// branches on the button's current text.
		DdUtil.setTitle(mthis, "红包", "批量转让", new ICallBack()
		{
			@Override
			public void OnCallBack()
			{
				aq.id(R.id.rl_bottom).visible();
				btn_outallClick(null);
			}
		});

		// A missing extra defaults to -1, which means browse mode.
		money = getIntent().getDoubleExtra("money", -1);
		// Runs before super.onCreate, so url and burl are already assigned when the base onCreate
		// executes.
		setUrl();
		noDataMsg = "你还没有红包哦~";
		super.onCreate(savedInstanceState);
		aq.id(R.id.image_nodata).image(R.drawable.no_coupon);
		// Binds the five keys to their views. getView then adjusts visibility, colours and
		// selection state on top of that binding.
		adapter = new ListAdapter(mthis, list,
				R.layout.couponlist_item,
				new String[] { "money", "tit", "remain_days", "end_date",
						"tran_txt" }, new int[] { R.id.money, R.id.tit,
						R.id.remain_days, R.id.end_date, R.id.tran_txt });
		listView.setAdapter(adapter);
		listView.setDivider(null);
		if (money == -1)
		{
			aq.id(R.id.txt_btn_no).gone();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id)
				{
					// Only rows whose isCanUse is "true" react. In batch mode (isSel 1) a tap
					// flips itemSel and swaps the checkbox image on the row view directly, without
					// notifying the adapter. Outside batch mode it shows the row's "desc" text as
					// usage rules.
					final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
					String isCanUse = DdUtil.getStr(map.get("isCanUse"));
					if ("true".equals(isCanUse))
					{
						int isSel = DdUtil.getInt(map.get("isSel"));
						if (isSel == 1)
						{
							View img_left = view.findViewById(R.id.img_left);
							int itemSel = DdUtil.getInt(map.get("itemSel"));
							if (itemSel == 1)
							{
								map.put("itemSel", 0);
								aq.id(img_left).image(R.drawable.rb_uncheck);
							}
							else
							{
								map.put("itemSel", 1);
								aq.id(img_left).image(R.drawable.rb_check);
							}
						}
						else
						{
							DdUtil.showTipWinClose(mthis, "使用规则", DdUtil.getStr(map.get("desc")));
						}
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long rowId)
				{
					// Only rows marked isCanUse "false" offer deletion. Returning true in every
					// case consumes the long press, so it never also fires the item click.
					final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
					String isCanUse = DdUtil.getStr(map.get("isCanUse"));
					if ("false".equals(isCanUse))
					{
						final int id=DdUtil.getInt(map.get("id")); 
						DdUtil.showDialog(mthis, "确定要删除这个红包吗?",
								new ICallBack()
								{
									@Override
									public void OnCallBack()
									{
										// Sends uid and redid to delRedByUser. On a success
										// handled by dealStatus, the row is removed and batch mode
										// is cancelled. list.remove uses HashMap equality, so it
										// removes the first row with equal contents.
										Map<String, Object> pmap=new HashMap<String, Object>();
										pmap.put("uid", DdUtil.getUserId(mthis));
										pmap.put("redid", id);
										
										DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.delRedByUser),pmap,DdUtil.LoadingType.SYSTEMLOADING,
												new OnCallBack()
												{
													@Override
													public void onGetFinish(String url, JsonResult4 j,
															AjaxStatus status)
													{
														DdUtil.getInfoMap(j);
														DdUtil.dealStatus(mthis, j, new ICallBack()
														{
															@Override
															public void OnCallBack()
															{
																list.remove(map);
																adapter.notifyDataSetChanged();
																btn_outall_caneclClick(null);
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

					return true;
				}
			});
		}
		else 
		{
			// Choosing not to use a coupon stores -1 and amount 0, then closes the screen.
			aq.id(R.id.txt_btn_no).clicked(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sel_coupon_id=-1;
					sel_coupon_amt=0;
					finish();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id)
				{
					// Header rows have no isCanUse, so tapping them does nothing. The tapped row's
					// previous state comes from the sel view's tag, which getView sets to 0 or 1.
					HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
				 
					String isCanUse=DdUtil.getStr(map.get("isCanUse"));
					if("true".equals(isCanUse))
					{
						View sel=view.findViewById(R.id.sel);
						
						int sel_val= DdUtil.getInt(sel.getTag());
						// Clears the radio image and tag on every visible row. getChildAt covers
						// only visible children, so for indices past them it returns null and the
						// resulting exception is caught.
						for (int i = 0; i < list.size(); i++)
						{
							try
							{
								View sel_=listView.getChildAt(i).findViewById(R.id.sel);
								aq.id(sel_).image(R.drawable.ic_radio_normal);
								sel_.setTag(0);
							}
							catch (Exception e)
							{
							}
						}
						sel_coupon_id =0;
						sel_coupon_amt=0;
						// Tapping an unselected row with id 12 and money 5 stores 12 and 5.0.
						// Tapping it again finds tag 1 and leaves the reset values of 0 and 0.
						if (sel_val==0){
							sel.setTag(1);
							aq.id(sel).image(R.drawable.checkbox);
							sel_coupon_id=DdUtil.getInt(map.get("id"));
							sel_coupon_amt=DdUtil.getFloat(map.get("money"));
						}else {
							sel.setTag(0);
						}
						
						
					}
				}
			});
		}

	}
	/**
	 * Every call reports result code 77 with action "finish". onDestroy calls this again, so it
	 * can run twice.
	 */
	@Override
	public void finish()
	{
		Intent it=new Intent();
		it.putExtra("action", "finish");
		// Result code 77 with action=finish is reported whenever this screen finishes, in
		// either mode.
		setResult(77, it); 
		super.finish();
	}
	@Override
	protected void onDestroy()
	{
		finish();
		super.onDestroy();
	}

	private void setUrl()
	{

		// Browse mode queries getCouponByUid with only the uid.
		if (money == -1)
		{
			// 非选择使用
			url = DdUtil.getUrl(mthis, R.string.getCouponByUid)+"?uid="+DdUtil.getUserId(mthis);
		}
		else
		{
			// 选择红包信息
			int fid = 0;
			StringBuffer sb = new StringBuffer();
			// For cart orders, every cart item's fid is joined and the first one is kept as fid.
			// With cart fids 3 and 7, sb becomes ",3,7", so fids is "3,7" and fid is 3.
			if (OrderInfo.getInstance().getFromCart() == 1)
			{
				DbUtils db = DbUtils.create(mthis);
				try
				{
					List<CartItem> cartlist = db.findAll(CartItem.class);
					if (cartlist != null)
					{
						int i = 0;
						for (CartItem cartItem : cartlist)
						{
							if (i == 0)
								fid = cartItem.getFid();
							sb.append("," + cartItem.getFid());
							i++;
						}
					}
				}
				catch (DbException e)
				{
					// On a database error or an empty cart, sb stays empty, so fid 0 is sent and
					// fids is "0".
					e.printStackTrace();
				}
			}
			else
			{
				// For a non-cart order, fid is the order's fsid, and fids repeats that same single
				// value.
				fid = OrderInfo.getInstance().getFsid();
			}
			String fids = "";
			if (sb.length() > 1)
				fids = sb.substring(1);
			else
				fids = fid + "";
			url =  DdUtil.getUrl(mthis, R.string.getCouponByFidUid)+"?uid="+DdUtil.getUserId(mthis)+"&fid="+fid
					+ "&pay_price=" + money + "&fids=" + fids;
		}
		// burl keeps a copy of the built request address.
		burl = url;
	}

	@Override
	public boolean OnGetJson(JsonResult4 j)
	{
		// Rows are appended to list, not replacing it. In pick mode the first result list holds
		// usable coupons and getResultList2 holds unusable ones.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		if (money > -1)
		{
			// 有下单金额，查询可用红包
			ArrayList<HashMap<String, Object>> rslist2 = DdUtil.getResultList2(j);
			if (rslist.size() > 0 || rslist2.size() > 0)
			{
				if (rslist.size() > 0)
				{
					// When usable coupons exist, the title button becomes "确定". It just finishes,
					// leaving the current static selection in place.
					DdUtil.setTitle(mthis, "红包抵扣", "确定",
							new ICallBack()
							{
								@Override
								public void OnCallBack()
								{
									finish();
								}
							});
					// Header rows carry only a "txt" key. getView draws them as labels and both
					// click handlers skip them, because they have no isCanUse.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("txt", "可用红包 " + rslist.size() + "个");
					list.add(map);
					for (HashMap<String, Object> hashMap : rslist)
					{
						list.add(hashMap);
					}
				}
				if (rslist2.size() > 0)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("txt", "不可用红包 " + rslist2.size() + "个");
					list.add(map);
					for (HashMap<String, Object> hashMap : rslist2)
					{
						if (money > -1)
						{
							// An unusable coupon worth at least the order amount is forced to
							// "false" (order 50, coupon 50 → false). Cheaper ones keep the
							// server's isCanUse value.
							float money_ = DdUtil.getFloat(hashMap.get("money"));
							if (money_ >= money)
								hashMap.put("isCanUse", "false");
						}
						list.add(hashMap);
					}
				}
				// If either group has rows, the no-data tip is hidden. If both are empty, the tip
				// replaces the list.
				findViewById(R.id.tip_nodata).setVisibility(View.GONE);
				aq.id(listView).visible();
			}
			else
			{
				findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
				aq.id(listView).gone();
			}
		}
		else
		{
			if (rslist.size() > 0)
			{

				for (HashMap<String, Object> hashMap : rslist)
				{
					if (money > -1)
					{
						float money_ = DdUtil.getFloat(hashMap.get("money"));
						if (money_ >= money)
							hashMap.put("isCanUse", "false");
					}
					list.add(hashMap);
				}
				aq.id(listView).visible();
			}
			else
			{
				aq.id(listView).gone();
			}

		}
		return super.OnGetJson(j);
	}
	@OnClick(R.id.btn_outall)
	public void btn_outallClick(View v)
	{
		// The button's text is its state. "批量转让" enters batch mode by marking every row isSel 1,
		// which makes getView show checkboxes on usable rows. Any other text submits the checked
		// rows.
		if ("批量转让".equals(aq.id(R.id.btn_outall).getText()))
		{
			aq.id(R.id.btn_outall).text(selBtn_txt);
			aq.id(R.id.btn_outall_all).visible();
			aq.id(R.id.btn_outall_canecl).visible();

			for (Object obj : list)
			{
				HashMap<String, Object> map = DdUtil.getHashMap(obj);
				map.put("isSel", 1);
			}
			adapter.notifyDataSetChanged();
			aq.id(R.id.rl_btn_1).gone();
		}
		else
		{
			final ArrayList<HashMap<String, Object>> outlist = new ArrayList<HashMap<String, Object>>();
			// Collects rows with itemSel 1. An empty selection only shows a tip, and an empty
			// phone entry is ignored.
			for (int i = 0; i < list.size(); i++)
			{
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(i));
				int itemSel = DdUtil.getInt(map.get("itemSel"));
				if (itemSel == 1)
				{
					outlist.add(map);
				}
			}
			if (outlist.size() > 0)
			{

				DdUtil.showInputDlg(mthis, "请输入要转让给手机号", "", new ICallBackStr()
				{
					@Override
					public void OnCallBack(EditText editText)
					{
						if (DdUtil.getStr(editText.getText()).length() > 0)
							outAll(outlist, editText.getText().toString());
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
				DdUtil.showTip(mthis, "请先勾选再转让");
			}

		}

	}
	@OnClick(R.id.btn_outall_all)
	public void btn_outall_allClick(View v)
	{
		// Selects every row except those whose stat_int is 2. Those rows get both flags cleared,
		// so they lose their checkbox too.
		for (Object obj : list)
		{
			HashMap<String, Object> map = DdUtil.getHashMap(obj);

			if (DdUtil.getInt(map.get("stat_int")) != 2)
			{
				map.put("isSel", 1);
				map.put("itemSel", 1);
			}
			else
			{
				map.put("isSel", 0);
				map.put("itemSel", 0);
			}
		}
		adapter.notifyDataSetChanged();
	}
	@OnClick(R.id.btn_outall_canecl)
	public void btn_outall_caneclClick(View v)
	{
		// Restoring the exact text "批量转让" matters, because btn_outallClick and onKeyDown decide
		// the mode by comparing this text.
		aq.id(R.id.btn_outall).text("批量转让");
		aq.id(R.id.btn_outall_all).gone();
		aq.id(R.id.btn_outall_canecl).gone();
		// Clears both flags on every row and hides the bottom bar, ending batch mode fully.
		for (Object obj : list)
		{
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			map.put("isSel", 0);
			map.put("itemSel", 0);
		}
		adapter.notifyDataSetChanged();
		aq.id(R.id.rl_btn_1).visible();
		aq.id(R.id.rl_bottom).gone();

	}
	/**
	 * Row views are recycled. So every branch sets visibility, colour and image in both
	 * directions, rather than assuming a fresh layout.
	 */
	public class ListAdapter extends SimpleAdapter
	{

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			// Reads the row from the activity's list rather than the adapter's own data reference.
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			String txt = DdUtil.getStr(map.get("txt"));
			final View img_left = view.findViewById(R.id.img_left);
			aq.id(view.findViewById(R.id.btn_tran)).gone();

			if (txt.length() > 0)
			{
				TextView txt_ = (TextView) view.findViewById(R.id.txt);
				txt_.setVisibility(View.VISIBLE);
				view.findViewById(R.id.rl_main).setVisibility(View.GONE);
				aq.id(txt_).text(txt);
				// Labels beginning with "不可用" (the unusable group) are grey; all other labels are
				// black.
				if (txt.indexOf("不可用") == 0)
					aq.id(txt_).textColorId(R.color.gray_txt);
				else
					aq.id(txt_).textColorId(R.color.black);
			}
			else
			{
				view.findViewById(R.id.txt).setVisibility(View.GONE);
				view.findViewById(R.id.rl_main).setVisibility(View.VISIBLE);

				String remain_days = DdUtil.getStr(map.get("remain_days"));
				String isCanUse = DdUtil.getStr(map.get("isCanUse"));
				// Expired or unusable coupons are greyed out. Their checkbox and radio views are
				// left as they are in this branch.
				if ("已过期".equals(remain_days) || "false".equals(isCanUse))
				{
					aq.id(view.findViewById(R.id.rl_main)).background(R.drawable.round_gray_txt);
					aq.id(view.findViewById(R.id.txt_amt)).textColorId(R.color.gray_line);
					aq.id(view.findViewById(R.id.money)).textColorId(R.color.gray_line);
					aq.id(view.findViewById(R.id.txt_tit)).textColorId(R.color.gray_line);
					aq.id(view.findViewById(R.id.tit)).textColorId(R.color.gray_line);
					aq.id(view.findViewById(R.id.remain_days)).textColorId(R.color.gray_line);
					aq.id(view.findViewById(R.id.end_date)).textColorId(R.color.gray_line);
				}
				else
				{
					aq.id(view.findViewById(R.id.rl_main)).background(R.drawable.round_orange);
					aq.id(view.findViewById(R.id.txt_amt)).textColorId(R.color.orange);
					aq.id(view.findViewById(R.id.money)).textColorId(R.color.orange);
					aq.id(view.findViewById(R.id.txt_tit)).textColorId(R.color.orange);
					aq.id(view.findViewById(R.id.tit)).textColorId(R.color.black);
					aq.id(view.findViewById(R.id.remain_days)).textColorId(R.color.gray_txt);
					aq.id(view.findViewById(R.id.end_date)).textColorId(R.color.gray_txt);

					if (money == -1)
					{
						aq.id(view.findViewById(R.id.my_coupon)).visible();
						aq.id(view.findViewById(R.id.sel)).gone();
					}
					else
					{
						aq.id(view.findViewById(R.id.my_coupon)).gone();
						aq.id(view.findViewById(R.id.sel)).visible();
						// Radio state is derived from sel_coupon_id on every bind. That keeps
						// recycled and redrawn rows consistent, and supplies the tag the pick-mode
						// click reads.
						boolean chosen = DdUtil.getInt(map.get("id")) == sel_coupon_id;
						view.findViewById(R.id.sel).setTag(chosen ? 1 : 0);
						aq.id(view.findViewById(R.id.sel)).image(chosen ? R.drawable.checkbox : R.drawable.ic_radio_normal);

					}

					// The checkbox appears only in batch mode on rows not marked unusable.
					// Otherwise its tag is reset to 0 and it is hidden.
					if(DdUtil.getInt(map.get("isSel")) == 1
							&& !"false".equals(isCanUse))
						aq.id(img_left).visible();
					else
					{
						aq.id(img_left).tag(0);
						aq.id(img_left).gone();
					}
					if (DdUtil.getInt(map.get("itemSel")) == 1)
					{
						aq.id(img_left).image(R.drawable.rb_check);
					}
					else
						aq.id(img_left).image(R.drawable.rb_uncheck);
				}

			}
			final String tran_txt = DdUtil.getStr(map.get("tran_txt"));
			// Rows with a non-empty tran_txt lose the coupon badge, transfer button and checkbox.
			// Other rows show the badge, and in browse mode also a per-row transfer button.
			if (tran_txt.length() > 0)
			{
				aq.id(view.findViewById(R.id.my_coupon)).gone();
				aq.id(view.findViewById(R.id.btn_tran)).gone();
				aq.id(img_left).tag(0);
				aq.id(img_left).gone();
				
			}
			else
			{
				aq.id(view.findViewById(R.id.my_coupon)).visible();
				if (money == -1)
				{
					aq.id(view.findViewById(R.id.btn_tran)).visible();

					aq.id(view.findViewById(R.id.btn_tran)).clicked(
							new View.OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									final ArrayList<HashMap<String, Object>> outlist = new ArrayList<HashMap<String, Object>>();
									// The list element is captured at the position bound here, so
									// only that coupon is passed to outAll.
									outlist.add((HashMap<String, Object>) list.get(position));
									DdUtil.showInputDlg(mthis,
											"请输入要转让给手机号", "",
											new ICallBackStr()
											{
												@Override
												public void OnCallBack(
														EditText editText)
												{
													if (DdUtil.getStr(editText.getText()).length() > 0)
														outAll(
																outlist,
																editText.getText()
																		.toString());
												}
											}, new ICallBackStr()
											{
												@Override
												public void OnCallBack(
														EditText editText)
												{
												}
											});
								}
							});
				}
			}
			return view;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back during batch mode cancels batch mode. Because super.onKeyDown is skipped, the
		// activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (selBtn_txt.equals(aq.id(R.id.btn_outall).getText()))
			{
				btn_outall_caneclClick(null);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	public void outAll(final ArrayList<HashMap<String, Object>> outlist,
			final String to_phone)
	{
		
		// Asks for confirmation with the coupon count and the target phone before any request is
		// sent.
		DdUtil.showDialog(mthis,
				"确定将" + outlist.size() + "个红包转给:\n<h1>" + to_phone + "</h1>",Gravity.CENTER,
				null, null, new ICallBack()
				{
					@Override
					public void OnCallBack()
					{
						// Joins the ids with commas, so rows with ids 4 and 9 produce "4,9". The
						// StringBuffer object itself is put into the parameter map.
						StringBuffer sb = new StringBuffer();
						int i = 0;
						for (Object obj : outlist)
						{
							HashMap<String, Object> map = DdUtil.getHashMap(obj);
							if (i == 0)
								sb.append(map.get("id"));
							else
								sb.append("," + map.get("id"));
							i++;
						}
						Map<String, Object> pmap = new HashMap<String, Object>();
						pmap.put("uid", DdUtil.getUserId(mthis));
						pmap.put("redids", sb);
						pmap.put("to_phone", to_phone);

						// Posts uid, redids and to_phone to tranRed. On a success handled by
						// dealStatus, all itemSel flags are cleared, netErrorFun runs, and batch
						// mode is cancelled.
						DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.tranRed), pmap,DdUtil.LoadingType.SYSTEMLOADING, 
								new OnCallBack()
								{
									@Override
									public void onGetFinish(String url,JsonResult4 j, AjaxStatus status)
									{
										DdUtil.getInfoMap(j);
										DdUtil.dealStatus(mthis, j,new ICallBack()
										{
											@Override
											public void OnCallBack()
											{
												for (Object obj : list) {
													Map<String, Object> map=(Map<String, Object>) obj;
													map.put("itemSel", 0);
												}
												netErrorFun();
												btn_outall_caneclClick(null);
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
}

/*
 * Shows the steps of a food-making record as a list, in one of two modes chosen by whether the
 * Intent carries procd. Without procd it is a viewer: netErrorFun fetches the record by fid and
 * fills the header, the likes text and the comment rows in the footer. A logged-in user can then
 * like the record, or comment and reply through showDlg. With procd it is a preview: rows come
 * straight from procd, and the title button posts fid and procd to setFoodMake, clears two screens
 * and finishes. OnGetJson parses procd into the rows that ListAdapter draws.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ILoginCallBack;
import framework.util.MyQuery;
import framework.util.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodMakeViewListAct extends BaseActivity
{
	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Rows for the adapter. Each branch of onCreate replaces this list with a new one as it builds
	 * the adapter, and OnGetJson and ListAdapter.getView use this same field.
	 */
	@SuppressWarnings("unchecked")
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	View head,foot;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.foodmakeviewlist);
		// fid is -1 when the Intent has no "fid" extra.
		fid = getIntent().getIntExtra("fid", -1);
		procd = getIntent().getStringExtra("procd");
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		super.onCreate(savedInstanceState);
		// A null procd means viewer mode, which isfromuser records.
		if (procd==null)
		{
			isfromuser = true;
			adapter = new ListAdapter(mthis,
					list = new ArrayList<HashMap<String, Object>>(),
					R.layout.foodmake_view_item, new String[] { "num", "add_txt" },
					new int[] { R.id.num, R.id.add_txt });
			DdUtil.setTitle(mthis, "制作分享");
			// The reply callback of netErrorFun uses head, foot and ll_dp, which are assigned on
			// the following lines.
			netErrorFun();
			head=DdUtil.addHead(aq, listView, R.layout.foodmake_view_head);
			foot=DdUtil.addFooter(aq, listView, R.layout.foodmake_view_footer);
			ll_dp = (LinearLayout) foot.findViewById(R.id.ll_dp);
			foot.findViewById(R.id.fm_zan).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DdUtil.userLogin(mthis, new ILoginCallBack()
					{
						@Override
						public void OnLogin()
						{
							DdUtil.getJson(
									mthis,
									DdUtil.getUrl(mthis, R.string.zanFoodMake) + "?fid="
											+ fid + "&uid="
											+ DdUtil.getUserId(mthis), DdUtil.LoadingType.SYSTEMLOADING,
									new OnCallBack()
									{

										@Override
										public void onGetFinish(String url,
												JsonResult4 j, AjaxStatus status)
										{
											DdUtil.dealStatus(mthis, j,
													new ICallBack()
													{
														@Override
														public void OnCallBack()
														{
															// The placeholder text is stripped first, so the
															// first like shows just the user name. A later like
															// appends ",name", e.g. "u1" becomes "u1,u2". The
															// text is updated locally without fetching again.
															String txt=aq.id(foot.findViewById(R.id.ztxt)).getText().toString().replace("还没有人赞哦", "");
															if (txt.length()==0) {
																aq.id(foot.findViewById(R.id.ztxt)).text(DdUtil.getUserName(mthis));
															}else {
																aq.id(foot.findViewById(R.id.ztxt)).text(txt+","+DdUtil.getUserName(mthis));
															}
														}
													});
										}

										@Override
										public void onGet(int percent)
										{
										}

										@Override
										public void onGetBinError(String msg)
										{
										}
									});
						}
					});
				}
			});
			foot.findViewById(R.id.fm_dp).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DdUtil.userLogin(mthis, new ILoginCallBack()
					{
						@Override
						public void OnLogin()
						{
							// Clearing reply_uid and uname makes showDlg open as a new comment on
							// the record rather than as a reply.
							reply_uid="";
							uname="";
							showDlg();
						}
					});
				}
			});
		}else {
			// Preview mode hides the share button and uses the plain foodmake_item row layout.
			aq.id(R.id.img_btn).gone();
			adapter = new ListAdapter(mthis,
					list = new ArrayList<HashMap<String, Object>>(),
					R.layout.foodmake_item, new String[] { "num", "add_txt" },
					new int[] { R.id.num, R.id.add_txt });
			String tit = "预览";
			DdUtil.setTitle(mthis, tit, "确认发布", new ICallBack()
			{
				@Override
				public void OnCallBack()
				{
					// Publishing sends fid and procd as a parameter map rather than in the query
					// string.
					HashMap<String, Object> parm = new HashMap<String, Object>();
					parm.put("fid", fid);
					parm.put("procd", procd);
					DdUtil.getJson(mthis,
							DdUtil.getUrl(mthis, R.string.setFoodMake), parm, DdUtil.LoadingType.SYSTEMLOADING,
							new OnCallBack()
							{

								@Override
								public void onGetFinish(String url, JsonResult4 j,
										AjaxStatus status)
								{
									DdUtil.dealStatus(mthis, j, new ICallBack()
									{
										@Override
										public void OnCallBack()
										{
											// Both screen names go in one comma-separated string.
											DdUtil.cleanAct("FoodMakeAct,FoodMakeListAct");
											finish();
										}
									});
								}

								@Override
								public void onGet(int percent)
								{

								}

								@Override
								public void onGetBinError(String msg)
								{
								}
							});
				}
			});
		}
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		// In viewer mode OnGetJson is called only from netErrorFun's reply, after it has set
		// procd.
		if (procd!=null) {
			OnGetJson();
		}
	}
	private LinearLayout ll_dp;
	int fid;
	/**
	 * URL-encodes a query value as UTF-8, e.g. "a b" becomes "a+b". UTF-8 is a required charset on
	 * Java platforms, so the fallback that returns the raw value is not expected to run.
	 */
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
	private void showDlg()
	{
		final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
		View layout = aq.inflate(null, R.layout.cookreply, null);
		Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		layout.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		final EditText content = (EditText) layout.findViewById(R.id.content);
		// An empty reply_uid means a new comment; otherwise the dialog replies to the comment by
		// uname.
		if (reply_uid.length()==0) {
			content.setHint("请输入点评内容");
				}else {
			content.setHint("请输入回复内容");
				}
		btn_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String dp;
				if (reply_uid.length()==0) {
					dp =content.getText().toString();
				}else {
					// A reply is stored with a prefix, e.g. replying "ok" to X sends "回复X：ok".
					// netErrorFun checks for that prefix to make replies not clickable.
					dp ="回复"+uname+"："+content.getText().toString();
				}
				DdUtil.getJson(
						mthis,
						DdUtil.getUrl(mthis, R.string.dpFoodMake) + "?fid="
								+ fid + "&uid="
								+ DdUtil.getUserId(mthis)+"&dp="+encodeParam(dp)+"&reply_uid="+encodeParam(reply_uid),
								DdUtil.LoadingType.SYSTEMLOADING,
						new OnCallBack()
						{

							@Override
							public void onGetFinish(String url,
									JsonResult4 j, AjaxStatus status)
							{
								DdUtil.dealStatus(mthis, j,
										new ICallBack()
										{
											@Override
											public void OnCallBack()
											{
												dlg.dismiss();
												foot.findViewById(R.id.line_dp).setVisibility(View.VISIBLE);
												View ll_dp_item=aq.inflate(null, R.layout.foodmake_view_footer_dp, null);
												// When the viewer is the record's cook (cid equals
												// their own cook id) and is replying, the new row
												// shows the cook nickname. Otherwise it shows the
												// user name as returned by dealPhone.
												if (cid==DdUtil.getInt(DdUtil.getCookId(mthis))&&reply_uid.length()>0) {
													aq.id(ll_dp_item.findViewById(R.id.uname)).text(DdUtil.getCookNickname(mthis)+"：");
												}else {
													aq.id(ll_dp_item.findViewById(R.id.uname)).text(DdUtil.dealPhone(DdUtil.getUserName(mthis))+"：");
												}
												aq.id(ll_dp_item.findViewById(R.id.dp)).text(dp);
												ll_dp.addView(ll_dp_item);
												// With one header ahead of n step rows, position n+1
												// is the footer, which holds the comment just added.
												listView.setSelection(list.size()+1);
												DdUtil.hideboardOfDlg(mthis,
														content);
											}
										});
							}

							@Override
							public void onGet(int percent)
							{
							}

							@Override
							public void onGetBinError(String msg)
							{
							}
						});
			}
		});
		// The very large minimum width makes the dialog content as wide as the window allows.
		layout.setMinimumWidth(10000);
		final Window w = dlg.getWindow();
		final WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		DdUtil.showKeyboardOfDlg(mthis, content);
	}
	boolean isfromuser = false;
	String procd,fpic;
	private String fname,nickname;
	private int cid;
	@OnClick(R.id.img_btn)
	public void img_btnClick(View v)
	{
		ShareUtil.share(null, mthis,
				fname+"制作分享",
				"来看看"+nickname+"在搭伙上发布的【"+fname+"】制作分享吧!", fpic,
				"http://share.example/ffood/rest/getFoodMake_wap.do?fid=" + fid);
	}
	String reply_uid="",uname="";
	@Override
	public void netErrorFun()
	{
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodMake)
				+ "?fid=" + fid+"&showdp=1", new OnCallBack()
		{
			@Override
			public void onGetFinish(String url, JsonResult4 j,
					AjaxStatus status)
			{
				final HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				// One reply carries both the record fields, read through getInfoMap, and the
				// comments, read through getResultList. procd is set here before OnGetJson parses
				// it.
				cid=DdUtil.getInt(imap.get("cid"));
				procd=DdUtil.getStr(imap.get("procd"));
				nickname=DdUtil.getStr(imap.get("nickname"));
				fpic=DdUtil.getStr(imap.get("fpic"));
				fname=DdUtil.getStr(imap.get("fname"));
				aq.id(head.findViewById(R.id.cpic)).imageRound(DdUtil.getStr(imap.get("cpic")));
				aq.id(head.findViewById(R.id.nickname)).text(nickname);
				aq.id(head.findViewById(R.id.fname)).text(fname);
				OnGetJson();
				//点赞
				String zan_unames=DdUtil.getStr(imap.get("zan_unames"));
				// The like handler strips this exact placeholder text, so the two strings must
				// match.
				if (zan_unames.length()==0) {
					zan_unames="还没有人赞哦";
				}
				aq.id(foot.findViewById(R.id.ztxt)).text(zan_unames);
				//评论
				final ArrayList<HashMap<String, Object>> dplist = DdUtil.getResultList(j);
				if (dplist.size() > 0)
				{
					foot.findViewById(R.id.line_dp).setVisibility(View.VISIBLE);
					for (final HashMap<String, Object> map : dplist)
					{
						final String txt = DdUtil.getStr(map.get("txt"));
						View ll_dp_item=aq.inflate(null, R.layout.foodmake_view_footer_dp, null);
						aq.id(ll_dp_item.findViewById(R.id.uname)).text(DdUtil.getStr(map.get("uname"))+"：");
						aq.id(ll_dp_item.findViewById(R.id.dp)).text(txt);
						// Comments whose text contains "回复" are replies and get no click listener,
						// so a reply cannot be replied to. Clicking any other comment stores its
						// uid and uname and opens showDlg in reply mode.
						if (txt.indexOf("回复")<0) {
							ll_dp_item.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									reply_uid=DdUtil.getStr(map.get("uid"));
									uname=DdUtil.getStr(map.get("uname"));
									showDlg();
								}
							});
						}
						ll_dp.addView(ll_dp_item); 
					}
				}
				else
				{
					foot.findViewById(R.id.line_dp).setVisibility(View.GONE);
				}
			}

			@Override
			public void onGet(int percent)
			{
			}

			@Override
			public void onGetBinError(String msg)
			{
			}
		});
	}
	public void OnGetJson() {
		// procd holds steps separated by "┬", each step written as image "├" text. For example
		// "a.jpg├mix┬b.jpg" gives rows {img a.jpg, add_txt mix, num 1} and {img b.jpg, num 2}. An
		// empty procd gives one row with an empty img, while a string made only of separators
		// splits to zero parts and hides the list.
		String[] rslist = procd.split("┬");
		if (rslist.length > 0)
		{
			list.clear();
			for (int i = 0; i < rslist.length; i++)
			{
				String[] strs = rslist[i].split("├");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("img", strs[0]);
				// add_txt is set only when a step splits into exactly two parts, so a step with a
				// second "├" loses its text.
				if(strs.length == 2)
					map.put("add_txt", strs[1]);
				
				// num is the 1-based position of the row, taken from the list size before the add.
				map.put("num", list.size() + 1);
				list.add(map);
			}
			aq.id(listView).visible();
		}
		else
		{
			aq.id(listView).gone();
		}
		adapter.notifyDataSetChanged();
	}
	public class ListAdapter extends SimpleAdapter {
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Row data comes from the outer list field by position, the same list the adapter was
			// built on.
			final HashMap<String, Object> map = list.get(position);
			// Steps are read-only here, so the delete controls are hidden.
			view.findViewById(R.id.txt_delpic).setVisibility(View.GONE);
			view.findViewById(R.id.del).setVisibility(View.GONE);
			ImageView pic = (ImageView) view.findViewById(R.id.pic);
			TextView add_txt = (TextView) view.findViewById(R.id.add_txt);
			String imgstr = DdUtil.getStr(map.get("img"));
			// An empty img hides the picture instead of loading it.
			if (imgstr.length() == 0)
			{
				aq.id(pic).gone();
			}
			else
			{
				aq.id(pic).visible();
				aq.id(pic).image(imgstr);
			}
			aq.id(add_txt).textColorId(R.color.gray_txt);
			// The tag holds the picture address passed through dealpic. A click opens ImageBrower
			// with that value as both "urls" and "url", and only when the tag is non-empty.
			pic.setTag(DdUtil.dealpic(map.get("img").toString()));
			aq.id(pic).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();
					if (tag.length() > 0) {
						Intent it = new Intent(mthis, ImageBrower.class);
						it.putExtra("urls", tag);
						it.putExtra("url", tag);
						FoodMakeViewListAct.this.startActivity(it);
					}
				}
			});
			if (isfromuser)
			{
			}
			return view;
		}

	}
}

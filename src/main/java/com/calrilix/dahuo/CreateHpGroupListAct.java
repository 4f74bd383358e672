/*
 * Lets the user pick dishes, and optionally individual spec variants of a dish, for a new picture
 * group-buy chain, then gathers the picks into the shared static list smap_qhd. netErrorFun
 * fetches the cook's foods and builds one row per food, with hidden sub-rows for the food's specs.
 * Selection state lives only in view tags: rl_main tag 1 marks a picked row and each sub-row's tag
 * marks a picked spec. The title button reads those tags back in the same order as list. In change
 * mode it returns to the caller with result 77; otherwise it opens HpGroupSetAct.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建图文接龙第一页
 * */
public class CreateHpGroupListAct extends BaseActivity {

	private LinearLayout listView;
	/**
	 * Foods currently shown; index i here matches child i of listView, and the title callback
	 * relies on that pairing.
	 */
	private ArrayList<HashMap<String, Object>> list=new  ArrayList<HashMap<String,Object>>();
	/**
	 * Accumulated selections, public static so they outlive this activity; cleared only when
	 * entering in non-change mode.
	 */
	public static  ArrayList<HashMap<String, Object>> smap_qhd=new  ArrayList<HashMap<String,Object>>();
	/**
	 * True when opened to add to an existing selection: entries already in smap_qhd are kept and
	 * hidden from the list, and the button returns a result instead of moving on.
	 */
	boolean isChange ;
	/**
	 * Passed through unchanged to the result intent in change mode.
	 */
	String prices ;
	String knums ;
	/**
	 * Set from outside this class to force a reload on the next onResume; reset here so a stale
	 * flag from an earlier instance does not trigger one.
	 */
	public static boolean isRefresh=false;
	@Override protected void onCreate(Bundle savedInstanceState) {	
		isRefresh =false;
		this.setContentView(R.layout.createhpgrouplist);
		aq = new MyQuery(this);
		listView = (LinearLayout) findViewById(R.id.list);
		aq.id(R.id.image_nodata).image(R.drawable.noeat);
		isChange=getIntent().getBooleanExtra("isChange", false);
		prices=getIntent().getStringExtra("prices");
		knums=getIntent().getStringExtra("knums");
		
		super.onCreate(savedInstanceState);
		String titbtn="下一步";
		if(isChange){
			titbtn="确定";
		}else {
			// A fresh creation starts from an empty selection, while change mode appends to what
			// is already there.
			smap_qhd.clear();
		}
		DdUtil.setTitle(mthis, "创建图文拼团接龙",titbtn,new ICallBack() {
			@Override
			public void OnCallBack() {
				for (int i = 0; i < listView.getChildCount(); i++) {
					View v = listView.getChildAt(i);
					// Assumes listView has exactly one child per entry of list, as netErrorFun
					// builds them together.
					HashMap<String, Object> map = list.get(i);
					int tag = DdUtil.getInt(v.findViewById(R.id.rl_main).getTag());//哪个菜被选中
					if(tag==1){
						int fid = DdUtil.getInt(map.get("fid"));
						String fname = DdUtil.getStr(map.get("fname"));
						String pic = DdUtil.getStr(map.get("pic"));
						String price = DdUtil.formatMoney(map.get("price"));
						int kdtype = DdUtil.getInt(map.get("kdtype"));
						LinearLayout rl_fks = (LinearLayout)v.findViewById(R.id.rl_fks);
						// A food with spec sub-rows contributes one entry per ticked spec rather
						// than one entry for the whole food.
						if(rl_fks.getChildCount()>0){
							// 哪些被选中
							for (int j = 0; j < rl_fks.getChildCount(); j++) {
								View childView = rl_fks.getChildAt(j);
								int tag1 = DdUtil.getInt(childView.getTag());
								if(tag1==1){
									// 每个规格项的数据保存在其图片控件的tag中
									@SuppressWarnings("unchecked")
									HashMap<String, Object> itmap = (HashMap<String, Object>) childView.findViewById(R.id.pic).getTag();
									itmap.put("fid", fid);
									itmap.put("fname", fname);
									itmap.put("pic", pic);
									// The spec's price is renamed to price_old, e.g. {price:12}
									// becomes {price_old:12}.
									itmap.put("price_old", itmap.get("price"));
									itmap.remove("price");
									smap_qhd.add(itmap);	
								}
							}
						}else {
							// Foods without specs get a new map with the formatted base price and
							// kdtype and no kind_name key.
							HashMap<String, Object> itmap = new HashMap<String, Object>();
							itmap.put("fid", fid);
							itmap.put("fname", fname);
							itmap.put("pic", pic);
							itmap.put("price_old", price);
							itmap.put("kdtype", kdtype);
							smap_qhd.add(itmap);	
						}
					}
				}
				// In change mode smap_qhd keeps the entries it arrived with, so those also count
				// toward this check.
				if(smap_qhd.size()>0){
					if(isChange){
						Intent it = new Intent();
						it.putExtra("prices", prices);
						it.putExtra("knums", knums);
						// 77 is the code the caller is expected to check for.
						setResult(77, it);
						finish();
					}else{
						DdUtil.toIntent(mthis, HpGroupSetAct.class);
						finish();
					}
				}else {
					DdUtil.showTip(mthis, "请先勾选一项");
				}
			}
		});
		netErrorFun();
	}
	
	@Override public void netErrorFun() {
		// Requests foods and their specs for the current cook id; the list is rebuilt only when
		// the response holds at least one row.
		DdUtil.getJson(mthis,
				DdUtil.getUrl(mthis, R.string.getFoodsAndFks) + "?cid="+DdUtil.getCookId(mthis),
				DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
					@Override public void onGetFinish(String url, JsonResult4 j,AjaxStatus status) {
						ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
						if (rslist.size() > 0) {
							list.clear();
							for (HashMap<String, Object> hashMap : rslist) {
								// In change mode a food is dropped when smap_qhd already has it
								// with an empty kind_name, meaning the whole food was already
								// picked; foods picked only by spec stay so their remaining specs
								// can be offered.
								if(!isChange){
									list.add(hashMap);
								}else {
									boolean isHas=false;
									String fid = DdUtil.getStr(hashMap.get("fid"));
									for (HashMap<String, Object> map1 : smap_qhd) {
										String fid1 = DdUtil.getStr(map1.get("fid"));
										String kind_name1 = DdUtil.getStr(map1.get("kind_name")).trim();
										if(fid.equals(fid1)){
											if("".equals(kind_name1)){
												isHas=true;
												break;
											}
										}
									}
									if(!isHas){
										list.add(hashMap);
									}
								}
							}
							aq.id(listView).visible();
							listView.removeAllViews();
							int i=0;
							for (HashMap<String, Object> map : list) {
								// One row per food, tagged with its index at the end of the loop.
								final View v=aq.inflate(null, R.layout.selhp_grouplist_item,null);
								String fname = DdUtil.getStr(map.get("fname"));
								String pic = DdUtil.getStr(map.get("pic"));
								aq.id(v.findViewById(R.id.pic)).image(pic);
								aq.id(v.findViewById(R.id.fname)).text(fname);
								final LinearLayout rl_fks = (LinearLayout) v.findViewById(R.id.rl_fks);
								final ImageView img_chk=(ImageView) v.findViewById(R.id.img_chk);
								
								ArrayList<HashMap<String, Object>> fklist = DdUtil.getList(map.get("fklist"));
								if (fklist.size() > 0) {
									// img_chk starts hidden and is turned into an expand arrow
									// only once at least one unpicked spec gets a sub-row.
									v.findViewById(R.id.img_chk).setVisibility(View.GONE);
									rl_fks.setVisibility(View.VISIBLE);
									rl_fks.removeAllViews();
									for (HashMap<String, Object> hashMap : fklist) {
										boolean isHas=false;
										// A spec is skipped when smap_qhd already holds the same
										// fid with the same trimmed kind_name.
										if(isChange){
											String fid = DdUtil.getStr(map.get("fid"));
											String kind_name = DdUtil.getStr(hashMap.get("kind_name")).trim();
											for (HashMap<String, Object> map1 : smap_qhd) {
												String fid1 = DdUtil.getStr(map1.get("fid"));
												String kind_name1 = DdUtil.getStr(map1.get("kind_name")).trim();
												if(fid.equals(fid1)){
													if(kind_name.equals(kind_name1)){
														isHas=true;
														break;
													}
												}
											}
										}
										if(!isHas){
											String kind_name = DdUtil.getStr(hashMap.get("kind_name"));
											// Sub-rows reuse the food row layout, with the picture
											// hidden but kept in layout (visibility 4) and holding
											// the spec map as its tag for the title callback.
											View fkItemView=aq.inflate(null, R.layout.selhp_grouplist_item,null);
											fkItemView.findViewById(R.id.pic).setVisibility(4);
											fkItemView.findViewById(R.id.pic).setTag(hashMap);
											aq.id(fkItemView.findViewById(R.id.fname)).text(kind_name);
											fkItemView.setOnClickListener(new View.OnClickListener() {
												@Override public void onClick(View fkView) {
													int tag = DdUtil.getInt(fkView.getTag());
													if(tag==0){
														// Ticking a spec also marks the parent row as
														// picked; unticking leaves the parent tag at 1, so
														// the callback still filters by each sub-row's own
														// tag.
														fkView.setTag(1);
														aq.id(fkView.findViewById(R.id.img_chk)).image(R.drawable.checkbox);
														v.findViewById(R.id.rl_main).setTag(1);
													}else{
														fkView.setTag(0);
														aq.id(fkView.findViewById(R.id.img_chk)).image(R.drawable.chance_nogou);
													}}});
											// Sub-rows start collapsed and are shown or hidden
											// together by the parent row click.
											fkItemView.setVisibility(View.GONE);
											rl_fks.addView(fkItemView);
											img_chk.setVisibility(View.VISIBLE);
											aq.id(img_chk).image(R.drawable.arr_down_org);
											// rl_fks tag holds expand state: 0 collapsed, 1
											// expanded. These setup lines run once per added spec
											// and just repeat the same values.
											rl_fks.setTag(0);
											v.findViewById(R.id.rl_main).setOnClickListener(new View.OnClickListener() {
												@Override public void onClick(View mainView) {
													int flag = DdUtil.getInt(rl_fks.getTag());
													if(flag==0){
														rl_fks.setTag(1);
														aq.id(img_chk).image(R.drawable.arr_up_org);
														for (int k = 0; k < rl_fks.getChildCount(); k++) {
															rl_fks.getChildAt(k).setVisibility(View.VISIBLE);
														}
													}else{
														rl_fks.setTag(0);
														aq.id(img_chk).image(R.drawable.arr_down_org);
														for (int k = 0; k < rl_fks.getChildCount(); k++) {
															rl_fks.getChildAt(k).setVisibility(View.GONE);
														}
													}}});
										}
									}
								}else {
									rl_fks.setVisibility(View.GONE);
									// Rows without specs toggle their own rl_main tag between 0
									// and 1 and swap the check image to match.
									v.findViewById(R.id.rl_main).setOnClickListener(new View.OnClickListener() {
										@Override public void onClick(View mainView) {
											int pos = DdUtil.getInt(v.getTag());
											LinearLayout layout=(LinearLayout)listView.getChildAt(pos).findViewById(R.id.rl_fks);
											int tag = DdUtil.getInt(mainView.getTag());
											if(tag==0){
												mainView.setTag(1);
												aq.id(mainView.findViewById(R.id.img_chk)).image(R.drawable.checkbox);
											}else{
												mainView.setTag(0);
												aq.id(mainView.findViewById(R.id.img_chk)).image(R.drawable.chance_nogou);
											}
											}});		
								}
								v.setTag(i);
								listView.addView(v);
								i++;
							}
						} else {
							// On an empty result the old rows are hidden but list is left
							// unchanged.
							aq.id(listView).gone();
						}
					}
					@Override public void onGet(int percent) {
					}
					@Override public void onGetBinError(String msg) {
					}
				});
		super.netErrorFun();
	}
	@Override protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// 请求码必须是77
		if (requestCode == 77 && data != null) {
			if (data.getStringExtra("fname") != null) {
				setResult(77, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override protected void onResume() {
		// Reloads once when another screen has set isRefresh.
		if(isRefresh){
			isRefresh=false;
			netErrorFun();
		}
		super.onResume();
	}
}

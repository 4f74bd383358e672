/*
 * Form for adding, editing and deleting one address, chosen by the "id" extra: -1, the default,
 * means a new address. In edit mode the form and submit button stay hidden until getUserAddr fills
 * them, and the title button deletes the address after a confirmation dialog. Submit checks that
 * name, phone and address are filled, sends an add or update request, and finishes on status 1;
 * otherwise it shows the server message and stays open. Focusing the neighbour field opens
 * BindNeighbourAct for request code 55.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;

public class UserAddrChangeAct extends BaseActivity {
	int id;
	private String nname = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.useraddrchange);
		super.onCreate(savedInstanceState);
		
		id = getIntent().getIntExtra("id", -1);
		
		// The form and submit button are hidden so an empty form cannot be edited or sent before
		// the load below shows them.
		if (id != -1) {
			aq.id(R.id.ll_main).gone();
			aq.id(R.id.btn_sub).gone();
			
			DdUtil.setTitle(mthis, "修改地址", "删除", new ICallBack() {
				@Override
				public void OnCallBack() {
					DdUtil.showDialog(mthis, "确定要删除吗?", "取消", "确定", new ICallBack() {
						@Override
						public void OnCallBack() {
							// On status 1 it shows the server message, waits 1000 ms and finishes.
							// On any other status the message is shown as a tip and the screen
							// stays open.
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.delUserAddr) + "?id=" + id, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
								@Override
								public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
									 HashMap<String, Object> imap = DdUtil.getInfoMap(j);
									 if (DdUtil.getInt(imap.get("status")) == 1) {
										DdUtil.showTipNew(mthis, DdUtil.getStr(imap.get("message")), true);
										
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										finish();
									 } else {
										DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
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
					});
				}
			});
			
			// The form is shown as soon as the reply arrives, whatever its status, and filled from
			// its user_address map.
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getUserAddr) + "?id=" + id, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
				@Override
				public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
					aq.id(R.id.ll_main).visible();
					aq.id(R.id.btn_sub).visible();
					
					HashMap<String, Object> imap = DdUtil.getInfoMap(j);
					HashMap<String, Object> user_address = DdUtil.getHashMap(imap.get("user_address"));
					
					aq.id(R.id.uaname).text(DdUtil.getStr(user_address.get("uaname")));
					aq.id(R.id.uaphone).text(DdUtil.getStr(user_address.get("uaphone")));
					aq.id(R.id.addr).text(DdUtil.getStr(user_address.get("addr")));
				}
				@Override
				public void onGetBinError(String msg) {
				}
				@Override
				public void onGet(int percent) {
				}
			});
			
		} else {
			DdUtil.setTitle(mthis, "新增地址");
			// A new address starts with the user's own phone number filled in.
			aq.id(R.id.uaphone).text(DdUtil.getUserPhone(mthis));
		}
		
		// Focus is cleared as soon as it arrives, so the field never keeps it. Each later focus
		// therefore counts as a fresh change and opens the picker again.
		aq.id(R.id.edt_nei).getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					aq.id(R.id.edt_nei).getEditText().clearFocus();
					Intent it = new Intent(mthis, BindNeighbourAct.class);
					it.putExtra("ismy", false);
					startActivityForResult(it, 55);
				}
			}
		});
		
		aq.id(R.id.btn_sub).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkForm()) {
					String url;
					// id -1 sends the add request with the user id. Otherwise it sends an update
					// with this id. Field text is URL-encoded into the query.
					if (id == -1) {
						url = DdUtil.getUrl(mthis, R.string.addUserAddr) + "?uaname=" + Uri.encode(String.valueOf(aq.id(R.id.uaname).getText())) + "&uid=" + DdUtil.getUserId(mthis) + "&uaphone=" + Uri.encode(String.valueOf(aq.id(R.id.uaphone).getText())) + "&addr=" + Uri.encode(String.valueOf(aq.id(R.id.addr).getText()));
					} else {
						url = DdUtil.getUrl(mthis, R.string.updateUserAddr) + "?uaname=" + Uri.encode(String.valueOf(aq.id(R.id.uaname).getText())) + "&id=" + id + "&uaphone=" + Uri.encode(String.valueOf(aq.id(R.id.uaphone).getText())) + "&addr=" + Uri.encode(String.valueOf(aq.id(R.id.addr).getText()));
					}
					// On status 1 the message is shown and the screen finishes. Otherwise only the
					// message is shown, and the entered text stays for another try.
					DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							if (DdUtil.getInt(imap.get("status")) == 1) {
								DdUtil.showTipNew(mthis, DdUtil.getStr(imap.get("message")), true);
								finish();
							} else {
								DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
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
			}
		});
		
	}
	
	/**
	 * Fields are checked in order name, phone, address, and the first empty one stops the check
	 * with its own tip, so only one tip appears at a time.
	 */
	private boolean checkForm() {
		if (aq.id(R.id.uaname).getText().length() == 0) {
			DdUtil.showTip(mthis, "姓名不能为空!");
			return false;
		} else if (aq.id(R.id.uaphone).getText().length() == 0) {
			DdUtil.showTip(mthis, "电话不能为空!");
			return false;
		} else if (aq.id(R.id.addr).getText().length() == 0) {
			DdUtil.showTip(mthis, "详细地址不能为空!");
			return false;
		}
		return true;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

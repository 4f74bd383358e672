/*
 * Handles marking an order as shipped, with an optional photo taken by camera or picked from the
 * album. onCreate sets the base activity's picture options and reads the order id and user id from
 * the intent. selPicCallback switches the layout to a preview once a picture file exists, and the
 * delete button switches it back. Shipping always calls OrderUtil.doQhdOutOrder first. If a photo
 * is attached, its callback then uploads the photo, posts the uploaded result with op
 * sendQhdPhotoPush, messages the picture to "u"+uid and finishes.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackString;
import framework.util.OrderUtil;
import framework.util.imgUtl;
import framework.util.messUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.qhdfoodout)
public class QhdFoodOutAct extends CameraActivity {

	/**
	 * Not a path but a marker: empty means no photo is attached, and "setdone" means one was
	 * picked; btn_okCLick branches on its length.
	 */
	String img = "";
	String oid;
	String uid;

	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the base class sees these values from its own
		// onCreate onward; maxnum 1 limits the selection to one picture.
		isNeedCut = false;
		isNeedOri = true; // 不压缩
		isUpdate = false;
		maxnum = 1;
		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "确定出货");

		oid = getIntent().getStringExtra("oid");
		uid = getIntent().getStringExtra("uid");

		// mkdirs also creates missing parent folders, so the camera output directory exists before
		// any picture is taken.
		File mDirectory = new File(DdUtil.IMGFILEPATH_CAMERA);
		if (!mDirectory.exists()) {
			mDirectory.mkdirs();
		}
	}

	@OnClick(R.id.qhdout_p)
	public void qhdout_pCLick(View e) {
		// 启动相机
		takePictureByCamera();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick(R.id.qhdout_a)
	public void qhdout_aCLick(View e) {
		takePictureByAlbum();
	}

	@Override
	public void selPicCallback() {
		try {
			// imgpath is inherited; if it names no existing file, only a failure tip is shown and
			// img stays unchanged.
			File f = new File(imgpath);
			if (f.exists()) {
				// View updates are posted to the UI thread, so this callback works from whatever
				// thread invokes it.
				mthis.runOnUiThread(new Runnable() {
					public void run() {
						aq.id(R.id.ll_2).gone();
						aq.id(R.id.ll_3).visible();
						aq.id(R.id.btn_ok).text("确定出货");
						img = "setdone";
						imgUtl.loadFromFile(aq.id(R.id.img_view).getImageView(), imgpath, 4);
					}
				});
			} else {
				DdUtil.showTipWin(mthis, "选取图片失败");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@OnClick(R.id.img_del)
	public void img_delCLick(View e) {
		// Restores the no-photo state, and the button text tells the user they will ship without a
		// photo record.
		img = "";
		aq.id(R.id.img_view).image(R.drawable.none);
		aq.id(R.id.ll_2).visible();
		aq.id(R.id.ll_3).gone();
		aq.id(R.id.btn_ok).text("不拍照记录就出货");
	}

	@OnClick(R.id.btn_ok)
	public void btn_okCLick(View e) {
		// Without a photo the user must confirm in a dialog; shipping only happens in the confirm
		// callback.
		if (img.length() == 0) {
			DdUtil.showDialog(mthis, "友情提示", "确定不拍照就出货吗?", Gravity.CENTER, null, "取消", new ICallBack() {
				@Override
				public void OnCallBack() {
					OrderUtil.doQhdOutOrder(mthis, oid, new ICallBack() {
						@Override
						public void OnCallBack() {
							finish();
						}
					});
				}
			});
		} else {
			// The photo is uploaded only after the ship call reports back, so a failed upload
			// cannot block the shipment itself.
			OrderUtil.doQhdOutOrder(mthis, oid, new ICallBack() {
				@Override
				public void OnCallBack() {
					aq.upload(imgpath, new ICallBackString() {
						// This parameter shadows the img field and holds the upload result, which
						// is what the push request sends.
						public void OnCallBack(String img) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("op", "sendQhdPhotoPush");
							params.put("oid", oid);
							params.put("img", img);
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.appfun), params, DdUtil.LoadingType.NOLOADING, new OnCallBack() {
								@Override
								public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
									// The error callback does the same as success, so the picture
									// is messaged and the screen closes whether or not the push
									// request succeeds.
									messUtil.sendPicByYx(mthis, "u" + uid, imgpath);
									mthis.finish();

								}

								@Override
								public void onGet(int percent) {

								}

								@Override
								public void onGetBinError(String msg) {
									messUtil.sendPicByYx(mthis, "u" + uid, imgpath);
									mthis.finish();
								}
							});
						}
					});
				}
			});
		}
	}

}

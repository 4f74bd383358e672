package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J35PublishTest {
	static View find(View v, String txt) {
		if (v instanceof TextView && txt.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), txt);
				if (r != null)
					return r;
			}
		return null;
	}

	static void photo(Activity act) throws Exception {
		AppRun.until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照") != null);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		AppRun.idle();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		android.content.pm.ProviderInfo pi = new android.content.pm.ProviderInfo();
		pi.name = "com.yanzhenjie.album.provider.CameraFileProvider";
		pi.authority = act.getPackageName() + ".album.camera.provider";
		pi.packageName = act.getPackageName();
		pi.applicationInfo = act.getApplicationInfo();
		pi.metaData = new android.os.Bundle();
		pi.metaData.putInt("android.support.FILE_PROVIDER_PATHS", act.getResources().getIdentifier("album_camera_provider", "xml", act.getPackageName()));
		shadowOf(act.getPackageManager()).addOrUpdateProvider(pi);
		String ext = act.getExternalFilesDir(null).getPath();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(ext.substring(0, ext.indexOf("/Android/"))));
		Activity cam = AppRun.next(act);
		Intent sys = shadowOf(cam).getNextStartedActivity();
		File f = new File(framework.util.DdUtil.IMGFILEPATH_CAMERA + "upload.jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(cam).receiveResult(sys, Activity.RESULT_OK, null);
	}

	static void choose(String item) {
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = d.getItems();
		for (int i = 0; i < items.length; i++)
			if (item.contentEquals(items[i])) {
				d.clickOnItem(i);
				AppRun.idle();
				return;
			}
		throw new AssertionError("no item " + item);
	}

	@Test
	public void publishNewDish() throws Exception {
		Store st = Backend.start();
		AppRun.cookLogin("13800000001");
		PublishFoodListAct list = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishFoodListAct.class).putExtra("cid", 1));
		AppRun.until(() -> list.list.size() > 0);
		list.findViewById(R.id.ll_add_page).performClick();
		PublishFoodAct2 act = AppRun.next(list);
		View preview = act.findViewById(R.id.txt_right);
		preview.performClick();
		assertEquals("请至少上传一张图片!", AppRun.tip());
		((ViewGroup) act.findViewById(R.id.pic_flow)).getChildAt(0).performClick();
		photo(act);
		AppRun.until(() -> act.getfoodpics().length() > 0);
		((EditText) act.findViewById(R.id.fname)).setText("香菇菜包");
		((EditText) act.findViewById(R.id.finfo)).setText("手工发面");
		preview.performClick();
		assertEquals("请选择分类!", AppRun.tip());
		act.findViewById(R.id.rl_fkind).performClick();
		FkindListAct kinds = AppRun.next(act);
		AppRun.until(() -> find(kinds.findViewById(R.id.gridview), "面食") != null);
		((View) find(kinds.findViewById(R.id.gridview), "面食").getParent()).findViewById(R.id.ll1).performClick();
		AppRun.back(act, kinds);
		((EditText) act.findViewById(R.id.price)).setText("3.5");
		act.findViewById(R.id.ll_pd).performClick();
		choose("个");
		preview.performClick();
		assertEquals("取货点不能为空!", AppRun.tip());
		act.findViewById(R.id.rl_qhd).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertTrue(web.getStringExtra("url").contains("SelfoodAddr.jsp?cid=1"));
		shadowOf(act).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("ids", "1,2"));
		preview.performClick();
		PublishFoodAct3 pre = AppRun.next(act);
		assertTrue(AppRun.texts(pre.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("香菇菜包", "3.5 元/个", "已选择2个取货点")));
		pre.findViewById(R.id.txt_right).performClick();
		AppRun.until(() -> pre.isFinishing());
		Map<String, Object> f = st.first("food", "fname", "香菇菜包");
		assertEquals("1,2", f.get("sel_ids"));
		assertEquals(3.5, Store.num(f.get("price")), 0);
		// a buyer now sees it
		FoodDetailAct buyer = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodDetailAct.class).putExtra("fsid", Store.toInt(f.get("id"))));
		AppRun.until(() -> buyer.imap != null);
		assertTrue(AppRun.texts(buyer.getWindow().getDecorView()).contains("香菇菜包"));
	}
}

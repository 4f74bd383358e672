/*
 * Starts the system camera once, writing to a fixed file. The camera's answer becomes either
 * RESULT_OK with path or RESULT_CANCELED with fail. The file is deleted first, so a photo left
 * from earlier cannot pass the length check.
 */
package com.selrorix.camera.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calrilix.dahuo.R;

import framework.util.DdUtil;

import java.io.File;

/**
 * 拍照: takes one photo with the system camera into DdUtil.IMGFILEPATH_CAMERA + "upload.jpg" and
 * returns its path (extra "path"), or the extra "fail" when no photo was taken.
 */
public class MyCameraActivity extends Activity {
	private final String path = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_camera);
		// After recreation the camera request has already been sent, so it is not sent again; its
		// result still arrives in onActivityResult.
		if (savedInstanceState != null) {
			return;
		}
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			f.delete();
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(it, 1);
		} catch (Exception e) {
			e.printStackTrace();
			back(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any result finishes the screen. Success needs RESULT_OK
		// and a non-empty file.
		back(resultCode == RESULT_OK && new File(path).length() > 0);
	}

	private void back(boolean ok) {
		Intent it = new Intent();
		if (ok) {
			it.putExtra("path", path);
		} else {
			it.putExtra("fail", "拍照失败");
		}
		setResult(ok ? RESULT_OK : RESULT_CANCELED, it);
		finish();
	}
}

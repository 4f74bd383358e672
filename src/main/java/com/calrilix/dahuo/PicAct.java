/*
 * Starts a camera capture as soon as it opens and closes when the background is tapped. When the
 * upload response JSON carries infoMap.img, it decodes the captured image from bmp and saves it to
 * imgpath using the static mthis, which must be set beforehand. It then returns the server image
 * value and the local path with result code 512.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldario.act.BaseActivity;

import framework.util.DdUtil;

public class PicAct extends CameraActivity {
	public static BaseActivity mthis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tran);
		super.onCreate(savedInstanceState);
		takePicture();
		aq.id(R.id.rl_main).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

// 	选取图片:结束
	@Override
	public void selPicCallback() {
		super.selPicCallback();
	}
	@Override
	 public void submitFinishCallback(String pbrs) {
		try{
			JSONObject jo=JSON.parseObject(pbrs);
			// Responses without infoMap or img leave the screen open, and any parse or decode
			// error is only printed.
			if(jo.get("infoMap")!=null){
				JSONObject infoMap=(JSONObject) jo.get("infoMap");
				if(infoMap.get("img")!=null){
					final String img_pic = infoMap.getString("img");//上传成功！信息
					selPicCallback();
					Intent it=new Intent();
					it.putExtra("img_pic", img_pic);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(
							bmp), null, options);
					DdUtil.SaveStream(mthis, bitmap, imgpath, true);
					it.putExtra("imgpath", imgpath);
					setResult(512, it);
					finish();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

}

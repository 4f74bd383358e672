/*
 * Helpers for images: they turn a stored image URL into a sized variant, decode local files into
 * ImageViews, show an image dialog built from a JsonResult4, and merge several downloaded bitmaps
 * into one group picture. Every URL helper first drops any query string and then picks a suffix or
 * rewrite based on which host text the URL contains.
 */
package framework.util;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.MainAct;
import com.calrilix.dahuo.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class imgUtl {
	/**
	 * Style suffixes for the first host family; the getS methods below write the same strings out
	 * literally.
	 */
	public final static String s100 = "?x-oss-process=style/100";
	public final static String s300 = "?x-oss-process=style/300";
	public final static String s500 = "?x-oss-process=style/500";
	public final static String s800 = "?x-oss-process=style/800";
	public final static String s200 = "?x-oss-process=style/200";
	public final static String q75 = "?x-oss-process=style/q_75";


	/**
	 * Example: "img/a.jpg?v=1" has no known host, so it becomes
	 * "img/a.jpg?imageView2/1/w/200/h/200/q/75". Because each check uses indexOf > 0, a '?' or
	 * host text at index 0 is ignored.
	 */
	public static  String getS200(Object img) {
		String str = DdUtil.getStr(img);
		if (str.indexOf("?") > 0) {
			str = str.substring(0, str.indexOf("?"));
		}
		if (str.indexOf("aliyuncs.com") > 0) {
			return str.concat("?x-oss-process=style/200") ;
		} else {
			if (str.indexOf("wx.qlogo.cn") > 0) {
				// String.replace turns every "/0" in the URL into "/132", not only the last path
				// segment.
				return str.replace("/0", "/132");
			} else {
				return str.concat("?imageView2/1/w/200/h/200/q/75");
			}

		}
	}
	/**
	 * Same steps as getS200 with size 100; the second host still gets "/132".
	 */
	public static  String getS100(Object img) {
		String str = DdUtil.getStr(img);
		if (str.indexOf("?") > 0) {
			str = str.substring(0, str.indexOf("?"));
		}
		if (str.indexOf("aliyuncs.com") > 0) {
			return str.concat("?x-oss-process=style/100") ;
		} else {
			if (str.indexOf("wx.qlogo.cn") > 0) {
				return str.replace("/0", "/132");
			} else {
				return str.concat("?imageView2/1/w/100/h/100/q/75");
			}

		}
	}

	/**
	 * Same steps as getS200 with size 500, but for the second host it goes the other way and
	 * rewrites "/132" to "/0".
	 */
	public static  String getS500(Object img) {
		String str = DdUtil.getStr(img);
		if (str.indexOf("?") > 0) {
			str = str.substring(0, str.indexOf("?"));
		}
		if (str.indexOf("aliyuncs.com") > 0) {
			return str.concat("?x-oss-process=style/500") ;
		} else {
			if (str.indexOf("wx.qlogo.cn") > 0) {
				return str.replace("/132", "/0");
			} else {
				return str.concat("?imageView2/1/w/500/h/500/q/75");
			}

		}
	}

	/**
	 * Same steps as getS500 with size 300.
	 */
	public static  String getS300(Object img){
	    String str = DdUtil.getStr(img);
		if(str.indexOf("?")>0){
			str=str.substring(0, str.indexOf("?"));
		}
		if(str.indexOf("aliyuncs.com")>0){
			return str.concat("?x-oss-process=style/300");
		}else{
			if(str.indexOf("wx.qlogo.cn")>0){
				return str.replace("/132", "/0");
			}
			else {
				return str.concat("?imageView2/1/w/300/h/300/q/75");
			}

		}
	}

	/**
	 * Same steps as getS500 with size 800.
	 */
	public static  String getS800(Object img){
	    String str = DdUtil.getStr(img);
		if(str.indexOf("?")>0){
			str=str.substring(0, str.indexOf("?"));
		}
		if(str.indexOf("aliyuncs.com")>0){
			return str.concat("?x-oss-process=style/800");
		}else{
			if(str.indexOf("wx.qlogo.cn")>0){
				return str.replace("/132", "/0");
			}else{
				return str.concat("?imageView2/1/w/800/h/800/q/75");
			}

		}
	}


	/**
	 * Returns the URL with any query string removed and nothing appended.
	 */
	public static String getOri(Object img){
	    String str = DdUtil.getStr(img);
		if(str.indexOf("?")>0){
			str=str.substring(0, str.indexOf("?"));
		}
		return str;
	}

	/**
	 * With a sample size of 2, the bitmap is decoded at half width and half height, which is a
	 * quarter of the pixels.
	 */
	public static void loadFromFile(ImageView preview, String imgPath) {
		loadFromFile(preview, imgPath, 2);
	}

	/**
	 * Any failure, such as a missing file, is printed and leaves the ImageView as it was.
	 */
	public static void loadFromFile(ImageView preview, String imgPath,
									int inSampleSize) {
		try {
			InputStream is = new FileInputStream(imgPath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[100 * 1024];
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops the alpha channel.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = inSampleSize;
			opts.inInputShareable = true;
			Bitmap btp = BitmapFactory.decodeStream(is, null, opts);
			preview.setImageBitmap(btp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Example: with screenWidth 1080, the image is 1080 wide, wraps its height, and is capped at
	 * 5400 high.
	 */
	public static void setImgFill(ImageView img) {
		int screenWidth = MainAct.screenWidth;
		ViewGroup.LayoutParams lp_img = img.getLayoutParams();
		lp_img.width = screenWidth;
		lp_img.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		img.setLayoutParams(lp_img);
		img.setMaxWidth(screenWidth);
		img.setMaxHeight(screenWidth * 5);
	}

	/**
	 * 显示取货点图片
	 */
	public static void toQhdImageBig(final BaseActivity mthis, JsonResult4 j) {
		try {
			// Uses the "put_log_img" key for the image and "txt1" and "txt2" for the two labels;
			// without an image, only a tip is shown.
			HashMap<String, Object> infoMap = DdUtil.getInfoMap(j);
			if (infoMap.get("put_log_img") != null) {
				String put_log_img = DdUtil.getStr(infoMap.get("put_log_img"));

				final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
				View layout = mthis.aq.inflate(null, R.layout.dlg_qhd_img, null);
				LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.ll_list);
				TextView txt1 = (TextView) layout.findViewById(R.id.txt1);
				TextView txt2 = (TextView) layout.findViewById(R.id.txt2);
				ImageView put_log_img_v = (ImageView) layout.findViewById(R.id.put_log_img);

				txt1.setText(DdUtil.getStr(infoMap.get("txt1")));
				txt2.setText(DdUtil.getStr(infoMap.get("txt2")));
				mthis.aq.id(put_log_img_v).image(put_log_img);
				layout.findViewById(R.id.img_c).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

				imgUtl.setImgFill(put_log_img_v);

				// Measured in raw pixels, unlike the height below, which is scaled by density.
				layout.setMinimumWidth(300);

				Window w = dlg.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.gravity = Gravity.CENTER;


				dlg.onWindowAttributesChanged(lp);
				dlg.setCanceledOnTouchOutside(true);

				// The content view is set before the window layout is set and before show.
				dlg.setContentView(layout);

				dlg.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				// Height is 500 density-scaled pixels, e.g. 1500 px at density 3.0.
				dlg.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
						(int) (500 * MainAct.density));
				dlg.show();
			} else {
				DdUtil.showTip(mthis, "加载取货点图片失败");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts one async fetch for each URL and counts completions in a one-element array, which the
	 * anonymous callbacks can change. Failed fetches still count but add no bitmap, and the
	 * bitmaps are stored in completion order, not list order. With an empty list no callback ever
	 * runs, so ick is never called.
	 */
	public static void getGroupPic(final BaseActivity mthis, ArrayList<String> pic_s, final ICallBack_Bitmap ick){
		final ArrayList<Bitmap> mBmps1 = new ArrayList<>();
		final int total = pic_s.size();
		final int[] done = {0};
		for (String s : pic_s) {
			mthis.aq.ajax(s, Bitmap.class, new AjaxCallback<Bitmap>() {
				@Override
				public void callback(String url, Bitmap bmp, AjaxStatus status) {
					done[0]++;
					if (bmp != null) mBmps1.add(bmp);
					// Only the last completion reaches this point, so createGroupFace runs once,
					// on whatever bitmaps succeeded.
					if (done[0] < total) return;
					Bitmap allbmp = GroupFaceUtil.createGroupFace(2,mthis,mBmps1.toArray(new Bitmap[mBmps1.size()]));
					if (ick!=null)ick.OnCallBack(allbmp);
				}
			});
		}
	}

	public static void main(String[] args) {

	}

}

/*
 * Shows and replaces the health photo in a cook's authorization record. onCreate sets the
 * inherited flags isNeedCut to false and isNeedOri to true, then calls super.onCreate, then shows
 * any health picture already stored in CookAurhAct.cook_auth. Tapping the row calls takePicture,
 * and selPicCallback previews bmp. submitFinishCallback parses a JSON reply, shows the returned
 * image and sends its URL to UpdateCookHealthPic with the cook id. Once that call is handled, it
 * sets the static flag CookAurhAct.isNeedRefresh. submitFailCallback puts back the placeholder
 * drawable.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

@ContentView(R.layout.cookhealthchange)
public class CookHealthChangeAct extends CameraActivity
{
	private String pic;
	ImageView img;
	String imgpath;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These flags are set before super.onCreate, so they are already in place for anything the
		// inherited setup reads.
		isNeedCut = false;
		isNeedOri = true;
		super.onCreate(savedInstanceState);
		img = (ImageView) findViewById(R.id.pic);
		imgpath = getResources().getString(R.string.server_url).replace(
				"ffood/rest", "imgs");
		DdUtil.setTitle(mthis, "健康证明");
		// The stored picture is loaded only when its string is non-empty, and R.drawable.none is
		// the fallback image.
		if (DdUtil.getStr(CookAurhAct.cook_auth.getHealthPic()).length() > 0)
		{
			aq.id(R.id.pic).image(
					DdUtil.getStr(CookAurhAct.cook_auth.getHealthPic()),
					R.drawable.none);
		}
	}

	@OnClick(R.id.rl_health)
	public void rl_healthClick(View v)
	{
		takePicture();
	}

	@Override
	public void selPicCallback()
	{
		aq.id(R.id.pic).getImageView().setImageURI(bmp);
	}

	@Override
	public void submitFinishCallback(String json)
	{
		try
		{
			JSONObject jo = JSON.parseObject(json);
			// Only the first element of "list" is used. A missing or empty list leaves the preview
			// as it is and sends no update, and any parse error is caught and only printed.
			if (jo.get("list") != null)
			{
				JSONArray arr = jo.getJSONArray("list");
				if (arr.size() > 0)
				{
					JSONObject infomap = arr.getJSONObject(0);
					// The reply's relative path is made absolute, e.g. an img of "x/1.jpg" becomes
					// the image base URL followed by "x/1.jpg".
					pic = DdUtil.getImgBaseUrl(mthis) + infomap.getString("img");
					aq.id(R.id.pic).image(pic);
					DdUtil.getJson(mthis, DdUtil.getUrl(mthis,
							R.string.UpdateCookHealthPic)
							+ "?cid="
							+ DdUtil.getCookId(mthis)
							+ "&imgsrc="
							+ pic, DdUtil.LoadingType.PAGELOADING, new OnCallBack()
					{
						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status)
						{
							// The refresh flag is set only inside the ICallBack handed to
							// dealStatus with the reply j.
							DdUtil.dealStatus(mthis, j, new ICallBack()
							{
								@Override
								public void OnCallBack()
								{
									CookAurhAct.isNeedRefresh = true;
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
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void submitFailCallback()
	{
		aq.id(R.id.pic).image(R.drawable.none);
	}
}

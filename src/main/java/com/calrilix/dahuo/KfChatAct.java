/*
 * Extends the NIM P2PMessageActivity with its own layout and a tab bar whose labels depend on
 * utype. Tabs 1 and 3 replace this screen with MessageListAct or MessageList3Act, passing utype
 * on. The class also holds two static helpers used by other screens. inFdVod builds a 16:9 video
 * header that autoplays muted on Wi-Fi and otherwise waits behind a cover image and play button.
 * initBanner turns comma-separated banner strings into looping image pages, keeping the main
 * banner in a shared static field.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrilix.dahuo.view.FdvideoView;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.oragee.banners.BannerView;

import framework.util.DdUtil;
import framework.util.MyQuery;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.HashMap;

public class KfChatAct extends P2PMessageActivity{
	
	MyQuery aq ;
	public TextView tvTab1;
	public TextView tvTab2;
	public TextView tvTab3;
	private int utype;
	
	@Override
	protected int getContentViewId() {
		return R.layout.kf_message_activity;
	}
	
    /**
     * The launching Context is cast to Activity to suppress the transition animation, so callers
     * must pass an Activity. FLAG_ACTIVITY_SINGLE_TOP reuses this screen if it is already on top.
     */
    public static void start(Context context, int utype, String contactId, SessionCustomization customization, IMMessage anchor) {
    	Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("utype", utype);
        intent.putExtra("customization", customization);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
		intent.setClass(context, KfChatAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0, 0);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq=new MyQuery(this);
		DdUtil.setTitle(this, "消息");
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// utype defaults to 1 when the extra is missing. 1 relabels tab 1 as "卖家消息"; any other
		// value relabels tab 2 as "联系客服".
		utype=getIntent().getIntExtra("utype", 1);
		
		tvTab1 = (TextView) findViewById(R.id.tv_tab_1);
		tvTab2 = (TextView) findViewById(R.id.tv_tab_2);
		tvTab3= (TextView) findViewById(R.id.tv_tab_3);
		
		if(utype==1){
			aq.id(R.id.tv_tab_1).text("卖家消息");
		}else{
			tvTab2.setText("联系客服");
		}
		aq.id(R.id.img_2).visible();
		tvTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index=1;
				goIntent();
			}
		});
		tvTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index=3;
				goIntent();
			}
		});
	}
	/**
	 * index is set by the tab listeners just before goIntent; they only ever set 1 or 3.
	 */
	int index=1;
	private void goIntent(){
		Intent it=null;
	    switch (index) {
		case 1:
			it=new Intent(this,MessageListAct.class);
			break;
		case 3:
			it=new Intent(this,MessageList3Act.class);
			break;

		default:
			break;
		}
	    it.putExtra("utype", utype);
	    // utype is carried on, and this chat finishes with no transition, so the tab switch looks
	    // like an in-place change.
	    startActivity(it);
	    overridePendingTransition(0, 0);
	    finish();
	}
	
	/**
	 * The videoplayer argument is overwritten by the inflated view, and the new player is
	 * returned. The height is screen width × 9/16; a 1080-pixel-wide screen gives 607 (607.5
	 * truncated).
	 */
	public static FdvideoView inFdVod(final Activity mthis ,final MyQuery aq,FdvideoView videoplayer,final String vodurl,final ArrayList<HashMap<String, Object>> arr,final ArrayList<View> adviews){
		final View fd = aq.inflate(null, R.layout.fdvideo, null);
		videoplayer = (FdvideoView) fd.findViewById(R.id.videoplayer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (MainAct.screenWidth * 9 / 16.0F));
		params.height = (int) (MainAct.screenWidth * 9 / 16.0F);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoplayer.setLayoutParams(params);
		videoplayer.setUp(vodurl, null);
		videoplayer.getController().findViewById(R.id.full_screen)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DdUtil.toVod(mthis, vodurl);
			}
		});
		// On Wi-Fi the video autoplays muted, and an UnsatisfiedLinkError from the native player
		// is swallowed, leaving the player unstarted.
		if("WIFI".equals(DdUtil.checkNetKind(mthis))){
			try {
				videoplayer.start();
				videoplayer.setVolume(0);
			} catch (UnsatisfiedLinkError e) {
			}
		}else{
			aq.id(mthis.findViewById(R.id.img_play)).visible();
			videoplayer.setVisibility(View.GONE);
			// Off Wi-Fi, the first entry of arr supplies the cover image, so arr must not be empty
			// on this path.
			aq.id(fd.findViewById(R.id.img_main)).image(imgUtl.getOri(arr.get(0).get("imgsrc")),1000,1000);
			// The player is stored in img_play's tag so the click handler can find it, unhide it
			// and start it at volume 100.
			mthis.findViewById(R.id.img_play).setTag(videoplayer);
			aq.id(mthis.findViewById(R.id.img_play)).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FdvideoView videoplayer=(FdvideoView) view.getTag();
					aq.id(mthis.findViewById(R.id.img_play)).gone();
					aq.id(fd.findViewById(R.id.img_main)).gone();
					videoplayer.setVolume(100);
					videoplayer.start();
					videoplayer.setVisibility(View.VISIBLE);
				}
			});
		}
		adviews.add(fd);
		return videoplayer;
	}

	/**
	 * The main banner is shared statically: main-mode calls build it only while it is null, while
	 * non-main calls rebuild the banner inside head every time.
	 */
	public static BannerView bannerView;
	public static void initBanner(Activity mthis,View head, final ArrayList<String> banners){
		initBanner(mthis, head, banners, true);
	}
	public static void initBanner(final Activity mthis,View head, final ArrayList<String> banners, boolean isMain){
		final MyQuery aq=new MyQuery(mthis);
		if(bannerView==null||!isMain){
			BannerView bannerView_tmp=(BannerView) head.findViewById(R.id.banner);
			ArrayList<View> viewList=new ArrayList<View>();
			int pos=0;
			// A single entry is duplicated in the caller's own list, so the banner gets two pages.
			if(banners.size()==1){
				banners.add(banners.get(0));
			}
			for (int i = 0; i < banners.size(); i++) {
				ImageView imagev = new ImageView(mthis);
				imagev.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
				String[] strs=banners.get(i).split(",");
				imagev.setScaleType(ImageView.ScaleType.CENTER_CROP);
				aq.id(imagev)
				.imageRound(DdUtil.dealpic(strs[0]),
						R.drawable.none, 15);
				// Only entries with more than two comma parts are clickable. The tag stores the
				// index so the click can split the string again; for "a.jpg,123,5", goto_type is 5
				// and goto_content is "123".
				if(strs.length>2){
					imagev.setTag(pos);
					imagev.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int pos=DdUtil.getInt(v.getTag());
							String[] strs=banners.get(pos).split(",");
							if(strs.length>=3){
								int goto_type = DdUtil.getInt(strs[2]);
								String goto_content=strs[1];
								DdUtil.dealGoto(mthis, goto_type, goto_content,"_");
							}
						}
					});
				}
				viewList.add(imagev);
				pos++;
			}
			if(isMain){
				bannerView=bannerView_tmp;
				// In main mode the banner is looked up in the activity itself, replacing the view
				// just taken from head, and kept in the static field.
				bannerView=(BannerView) mthis.findViewById(R.id.banner);
				bannerView.setViewList(viewList);
				bannerView.startLoop(true);
				bannerView.setTransformAnim(true);
				DdUtil.setFillView(mthis, bannerView, 720, 333);
			}else{
				bannerView_tmp.setViewList(viewList);
				bannerView_tmp.startLoop(true);
				bannerView_tmp.setTransformAnim(true);
				DdUtil.setFillView(mthis, bannerView_tmp, 720, 333);
			}
		}
	}
}

/*
 * Shows a red packet's QR code, named by the intent's "id" extra, along with the cook's nickname
 * and avatar, and lets the user close, save or share it. Tapping either outer layout closes the
 * screen, and a long press saves the image after a confirmation dialog. doShare captures the
 * rl_main layout as a bitmap written to a file, then either stops with a tip (save) or uploads
 * that file and passes the returned image to a Umeng share to WeChat or WeChat Moments, finishing
 * the screen once a share succeeds.
 */
package com.calrilix.dahuo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.calrilix.dahuo.wxapi.WXEntryActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackString;
import framework.util.imgUtl;

@ContentView(R.layout.redshareqr)
public class RedShareQrAct extends BaseActivity {

    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1 when the extra is absent, and that value still goes into the QR request.
        id = getIntent().getIntExtra("id", -1);

        aq.id(R.id.nickname).text(DdUtil.getCookNickname(mthis));
        // The server renders the QR image for this packet; the app only loads it by URL.
        aq.id(R.id.qrimg).image(DdUtil.getUrl(mthis, R.string.getQrOfRed) + "?id=" + id);
        try {
            // The avatar is only loaded when a picture path exists, with none_user as the
            // placeholder and corner radius 50.
            if (DdUtil.getCookPic(mthis).length() > 0) {
                aq.id(R.id.cpic).imageRound(DdUtil.getCookPic(mthis),R.drawable.none_user,50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //点击关闭
        aq.id(R.id.rl_main).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aq.id(R.id.rl_main_out).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //长按二维码
        aq.id(R.id.rl_main).longClicked(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Saving happens only after the user confirms the dialog.
                DdUtil.showDialog(mthis, "确定要保存二维码吗?", new ICallBack() {
                    @Override
                    public void OnCallBack() {
                        aq.id(R.id.rl_main).GetandSaveCurrentImage("dahuo_cookQr");
                    }
                });
                return true;
            }
        });
        //分享到朋友圈
        aq.id(R.id.ll1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type codes used by doShare: 1 is Moments, 2 is a WeChat chat, 3 is saving
                // locally.
                doShare(1);
            }
        });
        //分享到微信
        aq.id(R.id.ll2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare(2);
            }
        });
        //保存到本地
        aq.id(R.id.ll3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare(3);
            }
        });

    }

    /**
     * 截图后保存或分享二维码
     */
    private void doShare(int shareType) {
        // Hides the close button first so it does not appear in the captured image.
        aq.id(R.id.btn_close).gone();
        //获取需要截图的View
        final View view = mthis.findViewById(R.id.rl_main);
        //开启Cache
        view.setDrawingCacheEnabled(true);
        // The bitmap comes from rl_main's drawing cache, so it shows exactly what is on screen at
        // that moment.
        view.buildDrawingCache();
        Bitmap screenshot = view.getDrawingCache();
        String path = "/sdcard/dhshare.jpg";
        DdUtil.SaveStream(mthis, screenshot, path, false);
        //保存到SD卡
        if (shareType == 3) {
            // Save mode ends here, since the file has already been written above.
            DdUtil.showTip(mthis, "已保存到SD卡根目录");
            finish();
            return;
        }

        //分享到微信或者朋友圈
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        // Any type other than 1 keeps the default WeChat chat target.
        if (shareType == 1) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
            // Static flags on WXEntryActivity tell that screen a Moments share came from here.
            WXEntryActivity.isCircle = true;
            WXEntryActivity.isFoodShareQrAct = true;
        }
        // Copied to a final local so the anonymous callback below can read it.
        final SHARE_MEDIA platform_ = platform;
        // Sharing waits for the upload; the string passed back is turned into the share image.
        aq.upload(path, new ICallBackString() {
            @Override
            public void OnCallBack(String t) {
                UMImage thumb = new UMImage(mthis, imgUtl.getOri(t));
                new ShareAction(mthis).setPlatform(platform_).withMedia(thumb).withText("hello").setCallback(umShareListener).share();
            }
        });
    }

    // 友盟分享回调
    UMShareListener umShareListener = new UMShareListener() {
        // Only a successful share closes the screen; errors and cancels leave it open.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //成功
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


}

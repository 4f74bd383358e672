/*
 * Extends the library VideoPlayer so each instance builds and attaches its own
 * VideoPlayerController as soon as it is constructed. The controller hides the download, audio and
 * share icons and shows an empty title. Its back button is routed to the host Activity's
 * onBackPressed, and control type 1007 is routed to FoodDetailAct when that activity hosts the
 * view.
 */
package com.calrilix.dahuo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrilix.dahuo.FoodDetailAct;
import com.calrilix.dahuo.R;

import org.yczbj.ycvideoplayerlib.VideoPlayer;
import org.yczbj.ycvideoplayerlib.VideoPlayerController;
import org.yczbj.ycvideoplayerlib.listener.OnVideoBackListener;
import org.yczbj.ycvideoplayerlib.listener.OnVideoControlListener;

/**
 * 视频播放
 */
public class FdvideoView extends VideoPlayer {
    /**
     * Must be an Activity, because the back handler casts it; any other context makes a back click
     * throw ClassCastException.
     */
    Context mthis;
    VideoPlayerController controller;
    public View partView;

    public FdvideoView(Context context) {
        super(context);
        mthis = context;
        inti();
    }

    public FdvideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mthis = context;
        inti();
    }

    /**
     * Both constructors call this, so one controller is created per view. Playback starts from the
     * beginning rather than a saved position, and runs at normal speed.
     */
    public void inti() {
        setPlayerType(111);
        continueFromLastPosition(false);
        setSpeed(1f);

        //创建视频播放控制器
        controller = new VideoPlayerController(mthis);

        controller.setTopVisibility(true);
        controller.findViewById(R.id.iv_download).setVisibility(GONE);
        controller.findViewById(R.id.iv_audio).setVisibility(GONE);
        controller.findViewById(R.id.share).setVisibility(GONE);

        controller.setTitle("");
        controller.setOnVideoBackListener(new OnVideoBackListener() {
            @Override
            public void onBackClick() {
                ((Activity) mthis).onBackPressed();
            }
        });
        controller.setOnVideoControlListener(new OnVideoControlListener() {
            @Override
            public void onVideoControlClick(int type) {
                // Only 1007 is acted on, and only when the context is FoodDetailAct, which gets
                // img_shareClick(null). Any other host or type does nothing.
                switch (type) {
                    case 1007: {
                        // 分享
                        if (mthis instanceof FoodDetailAct) {
                            ((FoodDetailAct) mthis).img_shareClick(null);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        setController(controller);

    }

    public VideoPlayerController getController() {
        return controller;
    }

    @Override
    public void enterFullScreen() {
        super.enterFullScreen();
    }

    @Override
    public boolean exitFullScreen() {
        return super.exitFullScreen();
    }
}

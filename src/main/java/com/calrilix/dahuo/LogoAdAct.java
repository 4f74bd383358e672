/*
 * Shows a splash ad image inside a sliding drawer, or closes at once when Preferences.LogoAd is
 * null or empty. Closing the drawer ends the screen, whether a 3-second timer, an upward fling on
 * the image or a drag closes it. It then finishes the activity and posts empty message 0 to the
 * static handler 100 ms later, if a handler is set. The image comes from the "logoimg" preference,
 * falling back to the bundled logoad drawable.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taldario.act.BaseActivity;

import framework.util.DdUtil;
import framework.util.MultiDirectionSlidingDrawer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页广告页
 *
 */
public class LogoAdAct extends BaseActivity implements View.OnTouchListener,GestureDetector.OnGestureListener{
	/**
	 * Shared static handler set elsewhere; both exit paths send it message 0 after this screen
	 * finishes.
	 */
	public static Handler handler;
	private MultiDirectionSlidingDrawer drawer;
	private GestureDetector detector;
	int time1=3*1000;//多少时间后自动关闭界面
	int time2=100;//finish后发送消息的延时
	/**
	 * The fling must end more than 5 px above where it started; with a minimum velocity of 0, any
	 * nonzero vertical speed passes.
	 */
	int FLING_MIN_DISTANCE=5;//最小y距离
	int FLING_MIN_VELOCITY=0;//最小速度 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.logoad_outer);
		super.onCreate(savedInstanceState);
		// With no ad configured the screen finishes immediately but still notifies the handler.
		if(Preferences.LogoAd==null || Preferences.LogoAd.length()==0){
			finish();
			if(handler!=null)
				handler.sendEmptyMessageDelayed(0, time2);
			
		}else{
			aq.id(R.id.progressBar1).visible();
			aq.id(R.id.loadTagTv).visible();
			aq.id(R.id.img_arr).visible();
			loadAd();
			
			detector=new GestureDetector(this); 
			drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
			// The drawer starts open, so its close listener is the only way out of this branch.
			drawer.open();
			drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					finish();
					if(handler!=null)
						handler.sendEmptyMessageDelayed(0, time2);
				}
			});
			 
			View v=aq.id(R.id.logoImg).getView();
			if(v!=null){
				// onDown returns false, so being long-clickable lets the view consume ACTION_DOWN
				// and keep receiving the later events the detector needs to see a fling.
				v.setOnTouchListener(this);
				v.setLongClickable(true);
			}
			 
			TimerTask task = new TimerTask() {
	            @Override
	            public void run() {
	                // TimerTask runs on a background thread, so the close animation is posted to
	                // the UI thread.
	                runOnUiThread(new Runnable() {
	                    public void run() { 
	                    	drawer.animateClose();//开始收缩动画
	                    }
	                });
	            }
	        }; 
	 
	        Timer timer = new Timer();
	        timer.schedule(task,time1);
		}
	}
	private void loadAd() { 
			// An empty "logoimg" preference shows the bundled image; otherwise the stored URL is
			// loaded, with logoad passed as well.
			if(DdUtil.readPreferences(mthis, "logoimg", "").length()==0){
				this.aq.id(R.id.logoImg).image(R.drawable.logoad);
			}else{
				String url=DdUtil.readPreferences(mthis, "logoimg", "");
				aq.id(R.id.logoImg).image(url, R.drawable.logoad);
			}
		 
	} 
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);  
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	} 
	@Override
	public void onShowPress(MotionEvent e) { 
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) { 
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) { 
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) { 
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a start y of 400 and an end y of 300 gives 100 > 5, so the drawer closes; a
		// downward swipe gives a negative difference and is ignored.
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			drawer.animateClose();//开始收缩动画
		}
		return false;
	}
}

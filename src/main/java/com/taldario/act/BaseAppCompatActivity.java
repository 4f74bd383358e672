/*
 * Supplies the shared behaviour for the app's screens. onCreate wires optional views found by id:
 * back buttons, a five-tab bottom bar, loading, error and no-data overlays, and a dim backdrop.
 * onResume re-highlights the current tab and the unread badge. Tab taps go through intiMainBtns,
 * which recolours the bar and starts the target screen, while the fifth tab goes to messClick,
 * whose popup rows MessMenuAdapter draws from messlist. Three static unread counters are shared by
 * all instances and cleared when a popup row is tapped. startActivity and finish are overridden so
 * screen changes made through them slide unless needAnim is false.
 */
package com.taldario.act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.jpush.android.api.JPushInterface;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.util.AndroidUtil;
import com.calrilix.dahuo.BuyActLast;
import com.calrilix.dahuo.FootLogAct;
import com.calrilix.dahuo.HotFoodListAct;
import com.calrilix.dahuo.MainAct;
import com.calrilix.dahuo.NeiListAct;
import com.calrilix.dahuo.Preferences;
import com.calrilix.dahuo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.UMShareAPI;

import framework.util.DdUtil;
import framework.util.ILoginCallBack;
import framework.util.MyQuery;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseAppCompatActivity extends AppCompatActivity {
    protected LayoutInflater mLayoutInflater;
    public MyQuery aq;
    /**
     * Alias of this, so the anonymous listeners below can pass the activity without writing the
     * outer class name.
     */
    public final BaseAppCompatActivity mthis = this;
    /**
     * Created lazily by needLoactioninit; stays null in screens that never ask for location.
     */
    public LocationHandler handler = null;
    // 动画
    public AnimationDrawable loadingAnimation = null;
    public Animation animLoading;
    public ImageView loading_pbview;
    /**
     * Set the first time startLoadingAnim runs and never cleared in this class, so the loading
     * animation is started at most once per instance.
     */
    protected boolean isAminRun = false;
    /**
     * When false, the startActivity and finish overrides skip their slide transitions.
     */
    protected boolean needAnim = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept if already set, for example by a subclass before it calls super.onCreate.
        if (aq == null) {
            aq = new MyQuery(this);
        }
        LogUtils.customTagPrefix = "dahuo";
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
        // The key is reloaded when it is unset or when it holds the literal text "null".
        if (Preferences.PRIMARYKEY == null
                || "null".equals(Preferences.PRIMARYKEY)) {
            AndroidUtil.getPrimaryKey(mthis);
        }


        DdUtil.addActivity(this);
        // 检测是否需要程序重新启动
        DdUtil.checkNeedRestart(mthis);
        // These lookups only find views if the subclass set its content view before calling
        // super.onCreate; otherwise every optional binding below is skipped.
        if (findViewById(R.id.img_back) != null) {
            findViewById(R.id.img_back).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        if (findViewById(R.id.img_back2) != null) {
            findViewById(R.id.img_back2).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        setAllLoadingClickListener();
        // The bar is detected by its container alone; once it exists, all five buttons and the
        // backdrop are bound without null checks.
        if (findViewById(R.id.ll_mainbt) != null) {
            findViewById(R.id.mainbom_btn1).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            intiMainBtns(1);
                        }
                    });
            findViewById(R.id.mainbom_btn2).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            intiMainBtns(2);
                        }
                    });
            findViewById(R.id.mainbom_btn3).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            intiMainBtns(3);
                        }
                    });
            findViewById(R.id.mainbom_btn4).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            intiMainBtns(4);
                        }
                    });
            findViewById(R.id.mainbom_btn5).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            intiMainBtns(5);
                        }
                    });
            // Tapping the dim backdrop closes the message popup and hides the backdrop, the same
            // effect as the cancel listener set in messClick.
            aq.id(R.id.black_back).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_mess.dismiss();
                    aq.id(R.id.black_back).gone();
                }
            });
        }
    }

    /**
     * Tab highlighted on each resume; 1 unless a subclass changes it.
     */
    public int mainbom_index = 1;

    /**
     * Tap entry point: isInti is false, so the tab really navigates.
     */
    void intiMainBtns(int i) {
        intiMainBtns(i, false);
    }

    /**
     * Recolours the bar and, unless isInti, opens the chosen screen. Tab 5 skips the reset, so the
     * current highlight stays while messages open. Tabs 4 and 5 never set the intent: tab 4 starts
     * FootLogAct itself from the login callback and tab 5 delegates to messClick. The shared start
     * block at the end therefore runs only for tabs 1 to 3.
     */
    void intiMainBtns(int i, boolean isInti) {
        if (i != 5) {
            aq.id(R.id.mainbom_img1).image(R.drawable.mainbom1_g);
            aq.id(R.id.mainbom_img2).image(R.drawable.mainbom2_g);
            aq.id(R.id.mainbom_img3).image(R.drawable.mainbom3_g);
            aq.id(R.id.mainbom_img4).image(R.drawable.mainbom4_g);
            aq.id(R.id.mainbom_img5).image(R.drawable.mainbom5_g);
            aq.id(R.id.mainbom_txt1).textColorId(R.color.gray_txt);
            aq.id(R.id.mainbom_txt2).textColorId(R.color.gray_txt);
            aq.id(R.id.mainbom_txt3).textColorId(R.color.gray_txt);
            aq.id(R.id.mainbom_txt4).textColorId(R.color.gray_txt);
            aq.id(R.id.mainbom_txt5).textColorId(R.color.gray_txt);
        }
        Intent it = null;
        switch (i) {
            case 4:
                aq.id(R.id.mainbom_img4).image(R.drawable.mainbom4);
                aq.id(R.id.mainbom_txt4).textColorId(R.color.orange);
                if (!isInti)
                    DdUtil.userLogin(mthis, new ILoginCallBack() {
                        public void OnLogin() {
                            Intent it = new Intent(mthis, FootLogAct.class);
                            startActivity(it);
                            overridePendingTransition(0, 0);
                        }
                    });
                break;
            case 5:
                if (!isInti)
                    messClick(null);
                break;
            case 2:
                aq.id(R.id.mainbom_img2).image(R.drawable.mainbom2);
                aq.id(R.id.mainbom_txt2).textColorId(R.color.orange);
                // An x of 0 counts as no location fix yet. The tip is shown and no intent is
                // built, so nothing opens although tab 2 is now highlighted. The tip also appears
                // during the onResume redraw, because this check ignores isInti.
                double[] xy = DdUtil.getXy_baidu(mthis);
                if (xy[0] == 0) {
                    DdUtil.showTip(mthis, "还在定位中,请稍等...");
                    break;
                }
                it = new Intent(mthis, NeiListAct.class);
                break;
            case 3:
                aq.id(R.id.mainbom_img3).image(R.drawable.mainbom3);
                aq.id(R.id.mainbom_txt3).textColorId(R.color.orange);
                it = new Intent(mthis, HotFoodListAct.class);
                it.putExtra("isFcate", 1);
                it.putExtra("hot", 0);
                it.putExtra("fcate", 0);
                break;
            case 1:
                aq.id(R.id.mainbom_img1).image(R.drawable.mainbom1);
                aq.id(R.id.mainbom_txt1).textColorId(R.color.orange);
                it = new Intent(mthis, MainAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 不清除所有的实例
                break;
            default:
                break;
        }
        if (!isInti) {
            if (it != null) {
                startActivity(it);
                // Called after startActivity so it replaces the slide that the startActivity
                // override has just requested.
                overridePendingTransition(0, 0);
                // Each screen except MainAct closes after switching tabs, so tab screens do not
                // pile up. MainAct stays and is brought forward again by tab 1's REORDER_TO_FRONT
                // flag.
                if (!(mthis instanceof MainAct)) {
                    finish();
                }
            }
        }
    }

    /**
     * Built anew on each messClick that shows the popup; null until the first time.
     */
    Dialog dialog_mess;

    /**
     * Picks the message entry from the two login states. Cook only opens recent contacts under "c"
     * plus the cook id. User only opens them under "u" plus the user id. Neither runs user login
     * first and then opens the user contacts. Both logged in shows a popup menu.
     */
    public void messClick(View v) {
        if (DdUtil.isCookLogin(mthis) && !DdUtil.isUserLogin(mthis)) {
            messUtil.toRecentContact(mthis, "c" + DdUtil.getCookId(mthis));
        } else if (!DdUtil.isCookLogin(mthis) && DdUtil.isUserLogin(mthis)) {
            messUtil.toRecentContact(mthis, "u" + DdUtil.getUserId(mthis));
        } else if (!DdUtil.isCookLogin(mthis) && !DdUtil.isUserLogin(mthis)) {
            DdUtil.userLogin(mthis, new ILoginCallBack() {
                public void OnLogin() {
                    messUtil.toRecentContact(mthis, "u" + DdUtil.getUserId(mthis));
                }
            });
        } else {
            // Reached only when both logins hold, so all three rows below are added and messlist
            // has three entries. It is cleared first because the list is a field reused across
            // clicks.
            messlist.clear();
            if (DdUtil.isUserLogin(mthis)) {
                HashMap<String, Object> mMap = new HashMap<String, Object>();
                mMap.put("txt", "我是买家");
                // Each row carries its unread counter, which MessMenuAdapter reads to show the red
                // dot.
                mMap.put("red", new_mess_user);
                messlist.add(mMap);
            }
            if (DdUtil.isCookLogin(mthis)) {
                HashMap<String, Object> mMap = new HashMap<String, Object>();
                mMap.put("txt", "我是卖家");
                mMap.put("red", new_mess_cook);
                messlist.add(mMap);
            }
            if (DdUtil.isUserLogin(mthis)) {
                HashMap<String, Object> mMap = new HashMap<String, Object>();
                mMap.put("txt", "联系客服");
                mMap.put("red", new_mess_kf);
                messlist.add(mMap);
            }

            dialog_mess = new Dialog(mthis, R.style.dialog);
            dialog_mess.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    aq.id(R.id.black_back).gone();
                }
            });

            dialog_mess.setContentView(R.layout.pomenu_main_mess);
            Window dialogWindow = dialog_mess.getWindow();
            WindowManager.LayoutParams lp;
            lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.TOP);
            // Placement scales with density from MainAct's stored screen size, and the window
            // rises 55 dp per row. Example: height 1920 px, density 2 and three rows give y = 1920
            // - 160 - 330 = 1430; width 1080 gives x = 1080 - 540 = 540.
            lp.x = (int) (MainAct.screenWidth - 270 * MainAct.density);
            lp.y = (int) (MainAct.screenHeight - 80 * MainAct.density - 55 * MainAct.density
                    * messlist.size());
            dialogWindow.setAttributes(lp);
            ListView ll_cooks = (ListView) dialog_mess.findViewById(R.id.ll_cooks);
            dapter_MessMenuAdapter = new MessMenuAdapter(mthis, messlist,
                    R.layout.menu_main_mess_item, new String[]{"txt"},
                    new int[]{R.id.txt});
            ll_cooks.setAdapter(dapter_MessMenuAdapter);
            ll_cooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog_mess.dismiss();
                }
            });
            dapter_MessMenuAdapter.notifyDataSetChanged();
            dialog_mess.show();
            // Shown together with the dialog; it is hidden again by cancel, by a backdrop tap or
            // by a row tap.
            aq.id(R.id.black_back).visible();
        }
    }

    /**
     * Unread counts are static, so every instance sees the same values. onResume sums them for the
     * red5 badge, and any popup row tap resets all three to 0.
     */
    public static int new_mess_user = 0;
    public static int new_mess_cook = 0;
    public static int new_mess_kf = 0;

    /**
     * SimpleAdapter maps only the txt column; the divider, the dot and the click routing are done
     * by hand in getView.
     */
    public class MessMenuAdapter extends SimpleAdapter {
        public MessMenuAdapter(Context context,
                               List<? extends Map<String, ?>> data, int resource, String[] from,
                               int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final HashMap<String, Object> map = DdUtil.getHashMap(messlist
                    .get(position));
            // The divider is hidden under the last row only.
            if (position == messlist.size() - 1) {
                aq.id(view.findViewById(R.id.line)).gone();
            } else {
                aq.id(view.findViewById(R.id.line)).visible();
            }
            // A counter above 0 shows the dot; invisible rather than gone keeps the row's layout
            // unchanged.
            int red = DdUtil.getInt(map.get("red"));
            if (red > 0) {
                aq.id(view.findViewById(R.id.pic)).visible();
            } else {
                aq.id(view.findViewById(R.id.pic)).invisible();
            }
            // Routing is by the row's label text, so these labels must match the ones set in
            // messClick. Any other label, here the third row, opens the support chat with the user
            // id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String txt = DdUtil.getStr(map.get("txt"));
                    if ("我是买家".equals(txt)) {
                        messUtil.toRecentContact(mthis, "u" + DdUtil.getUserId(mthis));
                    } else if ("我是卖家".equals(txt)) {
                        messUtil.toRecentContact(mthis, "c" + DdUtil.getCookId(mthis));
                    } else {
                        messUtil.toKf(mthis, "u" + DdUtil.getUserId(mthis));
                    }
                    aq.id(view.findViewById(R.id.pic)).invisible();
                    aq.id(R.id.black_back).gone();
                    // Opening any conversation clears all three counters, not only the tapped
                    // row's count.
                    new_mess_user = 0;
                    new_mess_cook = 0;
                    new_mess_kf = 0;
                    aq.id(R.id.red5).gone();
                    dialog_mess.dismiss();
                }
            });
            return view;
        }
    }

    MessMenuAdapter dapter_MessMenuAdapter;
    /**
     * Backing data for the popup, rebuilt each time messClick shows it.
     */
    ArrayList<HashMap<String, Object>> messlist = new ArrayList<HashMap<String, Object>>();

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    public void onEvent(Object object) {
    }

    public void onMainEvent(Object object) {
    }

    public void onAsynEvent(Object object) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost; startLoadingAnim's flag keeps it from
        // starting again.
        startLoadingAnim();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Starts the frame animation when the screen has a loading_net overlay. The drawable is taken
     * from loading_pb's background on the first run. If loading_pb is missing, loadingAnimation
     * stays null and only the flag is set.
     */
    public void startLoadingAnim() {
        if (findViewById(R.id.loading_net) != null) {
            if (!isAminRun) {
                isAminRun = true;
                if (loading_pbview == null
                        && findViewById(R.id.loading_pb) != null) {
                    loading_pbview = (ImageView) findViewById(R.id.loading_pb);
                    animLoading = AnimationUtils.loadAnimation(mthis,
                            R.anim.loading_anim);
                    loading_pbview
                            .setBackgroundResource(R.anim.donkey_loading_anim);
                    loadingAnimation = (AnimationDrawable) loading_pbview
                            .getBackground();
                }
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
            }
        }
    }

    /**
     * Hides the loading overlay and shows error_net with a retry button. Retry swaps the overlays
     * back and calls netErrorFun, the hook subclasses override. If the screen has no error_net,
     * only the loading overlay is hidden.
     */
    public void setError() {
        stopLoadingAnim();
        if (findViewById(R.id.error_net) != null) {
            findViewById(R.id.error_net).setVisibility(View.VISIBLE);
            final Button error_net_but = (Button) findViewById(R.id.error_net_but);
            error_net_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findViewById(R.id.loading_net) != null) {
                        findViewById(R.id.loading_net).setVisibility(
                                View.VISIBLE);
                    }
                    if (findViewById(R.id.error_net) != null) {
                        findViewById(R.id.error_net).setVisibility(View.GONE);
                    }
                    netErrorFun();
                }
            });
        }
    }

    /**
     * Empty retry hook; does nothing unless overridden.
     */
    public void netErrorFun() {

    }

    public void stopLoadingAnim() {
        if (findViewById(R.id.loading_net) != null) {
            findViewById(R.id.loading_net).setVisibility(View.GONE);
        }
    }

    /**
     * Empty listeners make the overlays clickable, so taps on them are consumed instead of
     * reaching the views underneath.
     */
    public void setAllLoadingClickListener() {
        if (findViewById(R.id.error_net) != null) {
            findViewById(R.id.error_net).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        if (findViewById(R.id.loading_net) != null) {
            findViewById(R.id.loading_net).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        if (findViewById(R.id.tip_nodata) != null) {
            findViewById(R.id.tip_nodata).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    public void hideAllLoadingLayout() {
        if (findViewById(R.id.error_net) != null) {
            findViewById(R.id.error_net).setVisibility(View.GONE);
        }
        if (findViewById(R.id.loading_net) != null) {
            findViewById(R.id.loading_net).setVisibility(View.GONE);
        }
        if (findViewById(R.id.tip_nodata) != null) {
            findViewById(R.id.tip_nodata).setVisibility(View.GONE);
        }
    }

    private boolean needLoactioninit;

    /**
     * Records that this screen uses location, so onDestroy resets the handler's islocation flag. A
     * new location request starts only while islocation is false.
     */
    protected void needLoactioninit() {
        needLoactioninit = true;
        if (handler == null) {
            handler = LocationHandler.instance(this);
            handler.setActivity(mthis);
        }
        if (!handler.islocation) {
            handler.doLocation();
        }
    }

    /**
     * Cleanup runs inside try, so an exception here still lets super.onDestroy run.
     */
    protected void onDestroy() {
        try {
            if (needLoactioninit) {
                if (handler == null) {
                    handler = LocationHandler.instance(this);
                }
                handler.islocation = false;
            }
            if (DdUtil.actset != null) {
                if (DdUtil.actset.contains(this)) {
                    DdUtil.actset.remove(this);
                    DdUtil.log("DdUtil.actset.remove(this);-------------------------------------------------");
                    DdUtil.log("DdUtil.actset.size()" + DdUtil.actset.size());
                }
            }
            // Cleared on every destroy, whichever activity set it.
            DdUtil.onClickLayout = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void showAnim() {
        if (needAnim
                && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
            mthis.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
    }

    /**
     * Every startActivity through this class, subclasses included, gets the slide-in transition.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        showAnim();
    }

    /**
     * The exit transition is set after super.finish, so it applies to this screen closing.
     */
    public void finish() {
        super.finish();
        if (needAnim
                && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push lifecycle calls are made only when DDApplication.isTest is true; onPause mirrors
        // the same check.
        if (DDApplication.isTest) {
            JPushInterface.onResume(getApplicationContext());
        }
        BuyActLast.img_add_OnClick = false;// 购买还原
        if (findViewById(R.id.ll_mainbt) != null) {
            // With isInti true this only redraws the bar for mainbom_index and starts nothing.
            intiMainBtns(mainbom_index, true);
            // The badge shows when the three shared counters add up to more than 0.
            int i = new_mess_user + new_mess_cook + new_mess_kf;
            if (i > 0) {
                aq.id(R.id.red5).visible();
            } else {
                aq.id(R.id.red5).gone();
            }
        }
        // Prints the stored s_u preference when it is non-empty.
        String s_u = DdUtil.getStr(DdUtil.readPreferences(mthis, "s_u"));
        if (s_u.length() > 0) {
            System.out.println("s_u: " + s_u);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DDApplication.isTest) {
            JPushInterface.onPause(getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the normal handling, every result is also forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Resources getResources() {// 防止手机系统字体影响
        // setToDefaults puts fontScale back to 1, so text sizes ignore the system font setting. It
        // is reapplied on every getResources call.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On screens with the bottom bar, a first Back press calls DdUtil.exitApp instead of
        // closing the screen. Every key, repeated Back included, returns false there without
        // reaching super.
        if (findViewById(R.id.ll_mainbt) != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                DdUtil.exitApp(mthis);
                return false;
            } else {
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * MainAct is the home screen: a ListView whose header holds a top image, five shortcut buttons,
 * banners and ads, whose rows show foods two per row, and a right-side drawer menu. onCreate shows
 * header images cached in preferences and requests the hot-food list once. onResume usually
 * requests the main configuration, and intiMainData spreads it over preferences, static fields,
 * badges, the header, dialogs and a rotating message bar. foodlist feeds FoodListAdapter, mlist
 * feeds the message bar, which a 3 s Timer advances, and mPlanetTitles feeds DrawerListAdapter,
 * whose row clicks go to ol_drawer by position. Static fields publish screen metrics, counters and
 * the tj_ maps to the rest of the program.
 */
package com.calrilix.dahuo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseAppCompatActivity;
import com.taldario.act.DDApplication;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.CartItem;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.soundcloud.android.crop.Crop;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.DpUtil;
import framework.util.ExtViewPager;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.ILoginCallBack;
import framework.util.MyTextView;
import framework.util.UpdateAppService;
import framework.util.messUtil;
import framework.util.setUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

/**
 * Suppresses lint's NewApi warnings for the whole class, including the setBackground call that
 * DrawerListAdapter guards at runtime with an SDK_INT check.
 */
@SuppressLint("NewApi")
public class MainAct extends BaseAppCompatActivity {
    /**
     * The crop result for the drawer header background is written to this file, and it is read
     * back in DrawerListAdapter row 0 and in onActivityResult.
     */
    String imgpath = DdUtil.IMGFILEPATH_CAMERA + "MainAct.jpg";

    /**
     * These screen metrics are static so other screens can read them without a reference to this
     * activity. They stay 0 until the first onCreate fills them: width and height come from
     * DisplayMetrics, screenWidth and screenHeight from Display.getWidth/getHeight.
     */
    public static float density;
    public static int densityDpi;
    public static int height;
    public static int width;
    public static int screenHeight;
    public static int screenWidth;

    /**
     * These are replaced only when a config response carries "tjmap", so they are null until such
     * a response arrives and keep their old value when a later response omits it.
     */
    public static HashMap<String, Object> tj_cook;
    public static HashMap<String, Object> tj_user;

    /**
     * This flag is true while the hot-food request is pending for an empty list. getMainHotFoods
     * sets it when foodlist is empty and its callback clears it.
     */
    public static boolean isfirst_load = true;
    private ListView gridview;

    RelativeLayout rl_hotlist_top;
    int rl_hotlist_top_top;
    View img_main_tip;
    View img_tip_food_add;

    /**
     * Labels of the drawer rows. The array index is the row position used by the ol_drawer switch
     * and the icon switch in DrawerListAdapter. initListView also updates rows 8 and 4 by index,
     * so reordering this array changes all three. Entry 0 is empty because row 0 shows the user
     * header instead of a label.
     */
    String[] tits = new String[]{"", "订单", "搭伙零钱包", "足迹收藏", "红包",

            "邀请下载搭伙app", "邀请卖家来开店",

            "收货地址", "我的小区", "消息",

            "客服",

            "取货二维码", "设置"};

    private View head;
    View rl_banner;
    ExtViewPager viewpager_banner;
    ArrayList<String> banners = new ArrayList<String>();
    private View foot;
    /**
     * Set from the config's has_new_order. Together with has_new_mess it decides whether the
     * img_cook_new_order badge shows.
     */
    public static int has_new_order = 0;
    DrawerListAdapter dapt;
    int topage = 1;
    int[] location = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainbom_index = 1;

        // One-time drop of the CartItem table, guarded by the "v172" preference. The flag is
        // written even when dropTable throws, because the DbException is only logged, so the drop
        // is never retried.
        int dbVersion = DdUtil.readPreferencesInt(mthis, "v172", -1);
        if (dbVersion == -1) {
            DbUtils db = DbUtils.create(mthis);
            try {
                db.dropTable(CartItem.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            DdUtil.writePreferencesInt(mthis, "v172", 1);
        }
        setContentView(R.layout.main);

        // isfirst is static, so app-wide initialisation and location setup run once per process,
        // not once per MainAct instance.
        if (isfirst) {
            isfirst = false;
            DdUtil.intiApp(mthis);
            needLoactioninit();
        }
        // setContentView runs before super.onCreate, so the layout already exists when the base
        // class runs.
        super.onCreate(savedInstanceState);

        gridview = (ListView) findViewById(R.id.gridview);

        // Header and footer are added before setAdapter. List positions therefore count the header
        // as row 0, which setSelection(0) at the main_goods click relies on.
        head = aq.inflate(null, R.layout.main_head, null);
        gridview.addHeaderView(head);
        foot = aq.inflate(null, R.layout.main_foot, null);
        gridview.addFooterView(foot);

        // The adapter reads foodlist directly. The list stays empty until intiHotFoods fills it
        // and calls notifyDataSetChanged.
        food_adapter = new FoodListAdapter(mthis);
        gridview.setAdapter(food_adapter);
        gridview.setAdapter(food_adapter);
        rl_banner = head.findViewById(R.id.rl_banner);

        gridview.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem includes the header row. main_goods appears once the sixth list
                // row or later is at the top (index 5 and up) and hides again above that.
                if (firstVisibleItem >= 5) {
                    aq.id(R.id.main_goods).visible();
                } else {
                    aq.id(R.id.main_goods).gone();
                }
            }
        });

        // Shows the top image from the last config response so the header is not blank before the
        // network answers. An empty preference leaves the layout's default.
        String main_top_img = DdUtil.readPreferences(mthis, "main_top_img");
        if (main_top_img.length() > 0) {
            aq.id(head.findViewById(R.id.rl_top)).image(main_top_img,
                    R.drawable.main_top_back);
        }

        // The cached value is a comma list of five image URLs. For "a,b,c,d,e", a goes to
        // btn_lookmy, b to btn_loc, c to btn_hot, d to btn_look and e to btn_kf. Fewer than five
        // parts leave all buttons unchanged.
        String main_btns_imgs = DdUtil.readPreferences(mthis,
                "main_btns_imgs");
        if (main_btns_imgs.length() > 0) {
            String[] strs = main_btns_imgs.split(",");
            if (strs.length >= 5) {
                aq.id(head.findViewById(R.id.btn_lookmy)).image(strs[0]);
                aq.id(head.findViewById(R.id.btn_loc)).image(strs[1]);
                aq.id(head.findViewById(R.id.btn_hot)).image(strs[2]);
                aq.id(head.findViewById(R.id.btn_look)).image(strs[3]);
                aq.id(head.findViewById(R.id.btn_kf)).image(strs[4]);
            }
        }

        img_tip_food_add = findViewById(R.id.img_tip_food_add);
        img_main_tip = findViewById(R.id.img_main_tip);
        img_mess_0 = findViewById(R.id.img_mess_0);
        main_mess_red = findViewById(R.id.main_mess_red);
        rl_hotlist_top = (RelativeLayout) findViewById(R.id.rl_hotlist_top);
        rl_main_myshop = findViewById(R.id.rl_main_myshop);
        main_share = findViewById(R.id.main_share);

        food_cates_flow = (FlowLayout) findViewById(R.id.food_cates_flow);

        aq.id(R.id.rl_search).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DdUtil.toIntent(mthis, SearchListAct.class);
            }
        });

        aq.id(R.id.btn_cart).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DdUtil.toIntent(mthis, CartListAct.class);
            }
        });

        // This listener is shared by the header's ll_lookmy and the footer's btn_lookmy2, so both
        // open HotFoodListAct with dic=1 and hot=4. ol_hot below differs only in its extras
        // (isFcate=1, hot=3).
        View.OnClickListener ol_btn_lookmy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMainTip();
                Intent it = new Intent(mthis, HotFoodListAct.class);
                it.putExtra("dic", 1);
                it.putExtra("hot", 4);
                mthis.startActivity(it);
            }
        };

        aq.id(head.findViewById(R.id.ll_lookmy)).clicked(ol_btn_lookmy);
        // Across this file, chat IDs are built as "u" plus the user id, or "c" plus the cook id.
        head.findViewById(R.id.ll_btn_kf).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                messUtil.toKf(mthis,
                        "u" + DdUtil.getUserId(mthis));
            }
        });
        aq.id(foot.findViewById(R.id.btn_lookmy2)).clicked(ol_btn_lookmy);

        View.OnClickListener ol_hot = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mthis, HotFoodListAct.class);
                it.putExtra("isFcate", 1);
                it.putExtra("hot", 3);
                mthis.startActivity(it);

            }
        };
        aq.id(head.findViewById(R.id.ll_btn_hot)).clicked(ol_hot);

        View.OnClickListener ol_look = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMainTip();
                // The navigation runs inside the ILoginCallBack passed to DdUtil.userLogin, not
                // directly in the click.
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toIntent(mthis, FootLogAct.class);
                    }
                });
            }
        };

        aq.id(head.findViewById(R.id.ll_btn_look)).clicked(ol_look);

        View.OnClickListener loc_ol = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMainTip();
                // A first coordinate of 0 is taken to mean no location fix yet. The click then
                // shows a wait tip and does not open the neighbourhood list.
                if (DdUtil.getXy_baidu(mthis)[0] == 0) {
                    DdUtil.showTip(mthis, "还在定位中,请稍等...");
                    return;
                }
                Intent intent = new Intent(mthis, NeiListAct.class);
                startActivity(intent);
            }
        };
        aq.id(head.findViewById(R.id.ll_loc)).clicked(loc_ol);
        aq.id(head.findViewById(R.id.ll_btn_loc)).clicked(loc_ol);

        // The drawer opens only when the click animation on img_user ends. First the tips, the
        // shop button and the bottom bar are hidden. mDrawerLayout is assigned further down,
        // before any animation can finish.
        DdUtil.setClick(mthis, R.id.img_user, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                hideMainTip();
                aq.id(R.id.rl_main_myshop).gone();
                aq.id(R.id.ll_mainbt).invisible();
                aq.id(R.id.rl_main_myshop).gone();
                mDrawerLayout.openDrawer(Gravity.RIGHT);

            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The first call builds mPlanetTitles and the drawer adapter. Later calls from
        // intiMainData and onResume only patch rows 8 and 4.
        initListView();

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.none,
                // this is the image
                // button to show/hide
                // the drawer
                R.string.textString, R.string.textString) {
            // Closing the drawer restores what onDrawerOpened and the img_user animation hid. The
            // shop button returns for a logged-in user or cook through setMain_shareVisible, and
            // again here for a cook.
            @Override
            public void onDrawerClosed(View drawerView) {
                setMain_shareVisible();
                aq.id(R.id.ll_mainbt).visible();

                if (DdUtil.isCookLogin(mthis)) {
                    aq.id(R.id.rl_main_myshop).visible();
                }

                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                aq.id(R.id.ll_mainbt).invisible();
                aq.id(R.id.rl_main_myshop).gone();
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // metric.widthPixels and heightPixels are the display size in pixels. For example, a
        // 1080-pixel-wide screen at density 3.0 gives width 1080 and density 3.0.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）
        height = metric.heightPixels; // 屏幕高度（像素）
        density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

        // Only when DdUtil.ISDEBUG is set: the title shows the current server, and tapping it
        // offers five server resources. Choices 0 and 1 also rewrite and persist url_test. Choices
        // 2 to 4 only change surl. Every choice stores surl under "surl" and refreshes the title.
        if (DdUtil.ISDEBUG) {
            DdUtil.url_test = DdUtil.readPreferences(mthis,
                    "DdUtil.url_test");
            setTitle();
            aq.id(R.id.txt_tit).clicked(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // The index of each entry here is the `which` value handled by the switch
                    // below, so the two must stay in the same order.
                    String[] strs = new String[]{"rest", "hcqq",
                            "测试环境", "ju", "hcsf"};
                    DdUtil.showChoiceDialog(mthis, strs,
                            new IChoiceCallBack() {

                                @Override
                                public void OnCallBack(int which) {
                                    switch (which) {
                                        case 0:
                                            DdUtil.surl = R.string.server_url;
                                            DdUtil.url_test = "";
                                            DdUtil.writePreferences(mthis,
                                                    "DdUtil.url_test", DdUtil.url_test);
                                            break;
                                        case 1:
                                            DdUtil.surl = R.string.server_url_ip;
                                            DdUtil.url_test = getResources()
                                                    .getString(R.string.server_url_ip);
                                            DdUtil.writePreferences(mthis,
                                                    "DdUtil.url_test", DdUtil.url_test);
                                            break;
                                        case 2:
                                            DdUtil.surl = R.string.server_url_mkhg;
                                            break;
                                        case 3:
                                            DdUtil.surl = R.string.server_url_ju;
                                            break;
                                        case 4:
                                            DdUtil.surl = R.string.server_url_188;
                                            break;

                                    }
                                    DdUtil.writePreferencesInt(mthis, "surl",
                                            DdUtil.surl);
                                    DdUtil.showTip(mthis,
                                            "已切换到:"
                                                    + mthis.getResources().getString(
                                                    DdUtil.surl));
                                    setTitle();
                                }

                            });
                    // setMidClick is called in the title click handler itself, outside the choice
                    // callback, so its network probe starts on every tap of the title.
                    setMidClick();
                }
            });

        }

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // JPush is initialised here. Its registration ID is later sent as "did" in the
        // getMainConfig URL built in onResume.
        JPushInterface.init(getApplicationContext());

        // "img_main_tip" is reset to "0" for a logged-out user, or for a logged-in user with no
        // neighbourhood id. Otherwise the stored value is left as it is.
        if (!DdUtil.isUserLogin(mthis)) {
            DdUtil.writePreferences(mthis, "img_main_tip", "0");
        } else {
            if (DdUtil.getUserNeiid(mthis).length() == 0) {
                DdUtil.writePreferences(mthis, "img_main_tip", "0");
            }
        }

        // Passes 1180 and 260 as floats plus 10 × density pixels to DdUtil.setFillView. At density
        // 3.0 the last value is 30.
        DdUtil.setFillView(mthis, head.findViewById(R.id.rl_top), 590 * 2.0F, 130 * 2.0F,
                (int) (10 * MainAct.density));

        // Requesting focus on img_cook makes it the view that holds focus when the screen first
        // appears.
        View txt_type = aq.id(R.id.img_cook).getView();
        txt_type.setFocusable(true);
        txt_type.setFocusableInTouchMode(true);
        txt_type.requestFocus();

        // Hot foods are requested only here, once per onCreate; onResume does not reload them.
        getMainHotFoods();

        // Clears the cart once per new day-of-year. With a stored value of 45 and today 46, the
        // value becomes 46 and all CartItem rows are deleted. A second launch on day 46 keeps the
        // cart. On the first run the stored -1 always differs, so the cart is cleared.
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(new Date());
        int doy = aCalendar.get(Calendar.DAY_OF_YEAR);

        int dayofyear = DdUtil.readPreferencesInt(mthis, "dayofyear", -1);
        if (doy != dayofyear) {
            DdUtil.writePreferencesInt(mthis, "dayofyear", doy);
            try {
                DbUtils db = DbUtils.create(this);
                db.deleteAll(CartItem.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }

        aq.id(R.id.rl_hotlist).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DdUtil.toIntent(mthis, HotFoodListAct.class);
            }
        });

        aq.id(R.id.rl_hotlist_top).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DdUtil.toIntent(mthis, HotFoodListAct.class);
            }
        });

        aq.id(R.id.main_goods).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(R.id.main_goods).gone();
                gridview.setSelection(0);
            }
        });

        // Launch extras: a non-empty "url" opens that page through DdUtil.toWeb, and
        // toOrderListAct=1 opens OrderListAct. Both can fire from the same launch intent.
        if (DdUtil.getStr(this.getIntent().getStringExtra("url")).length() > 0) {
            DdUtil.toWeb(mthis, this.getIntent().getStringExtra("url"));
        }
        int toOrderListAct = this.getIntent().getIntExtra("toOrderListAct", 0);
        if (toOrderListAct == 1) {
            Intent it = new Intent(mthis, OrderListAct.class);
            this.startActivity(it);
        }
    }

    private void showMainTip() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Hides the two tip overlays, touching each view only if it is currently visible.
     */
    private void hideMainTip() {
        if (img_main_tip.getVisibility() == View.VISIBLE) {
            aq.id(img_main_tip).gone();
        }
        if (img_tip_food_add.getVisibility() == View.VISIBLE) {
            aq.id(img_tip_food_add).gone();
        }
    }

    static boolean isfirst = true;

    /**
     * Maps the current surl resource id to a title suffix. An id outside these five leaves the
     * previous text but still makes the title visible.
     */
    private void setTitle() {
        aq.id(R.id.txt_tit).visible();
        switch (DdUtil.surl) {
            case R.string.server_url:
                aq.id(R.id.txt_tit).text("搭伙(rest)");
                break;
            case R.string.server_url_188:
                aq.id(R.id.txt_tit).text("搭伙(hcsf)");
                break;
            case R.string.server_url_ip:
                aq.id(R.id.txt_tit).text("搭伙(hcqq)");
                break;
            case R.string.server_url_ju:
                aq.id(R.id.txt_tit).text("搭伙(ju+)");
                break;
            case R.string.server_url_mkhg:
                aq.id(R.id.txt_tit).text("搭伙(测试)");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // JPush pause and resume reporting runs only when DDApplication.isTest is set; onResume
        // uses the same check.
        super.onPause();
        if (DDApplication.isTest) {
            JPushInterface.onPause(this);
        }
    }

    HashMap<String, Object> imap;

    /**
     * Handles a getMainConfig response by storing counters, settings and preferences, updating
     * badges, and showing the notice, update and rating dialogs. The whole body is inside one try,
     * so an exception skips the remaining fields and is only logged. The first-time header setup
     * has its own inner try, so its failures do not stop the rest.
     */
    protected void intiMainData(JsonResult4 j) {
        try {
            imap = DdUtil.getInfoMap(j);

            // The notice dialog is shown before any other field is read, so it still appears when
            // later parsing throws. Every response with a non-empty noticeDlg opens another
            // dialog.
            showNoticeDlg(imap);

            CouponNum = DdUtil.getInt(imap.get("CouponNum"));
            new_mess_user = DdUtil.getInt(imap.get("new_mess_user"));
            new_mess_cook = DdUtil.getInt(imap.get("new_mess_cook"));
            new_mess_kf = DdUtil.getInt(imap.get("new_mess_kf"));

            // red_order_above is kept in DdUtil.Red_give_mon as a float and persisted as a
            // formatted money string.
            DdUtil.Red_give_mon = DdUtil.getFloat(imap.get("red_order_above"));
            DdUtil.writePreferences(mthis, "red_order_above",
                    DdUtil.formatMoney(DdUtil.Red_give_mon));

            // The red5 badge shows when the three message counters add up to more than 0. For
            // example, 0 + 2 + 0 shows it and 0 + 0 + 0 hides it.
            if (new_mess_user + new_mess_cook + new_mess_kf > 0) {
                aq.id(R.id.red5).visible();
            } else {
                aq.id(R.id.red5).gone();
            }
            // This path can only show img_user_new_order. onResume hides it before each config
            // request, so a response without system messages leaves it hidden.
            new_user_sys_mess = DdUtil.getInt(imap.get("new_user_sys_mess"));
            if (new_user_sys_mess > 0) {
                aq.id(R.id.img_user_new_order).visible();
            }

            String isUserInBlack = DdUtil.getStr(imap.get("isUserInBlack"));

            // The flag is compared as the string "true", and a match logs the user out.
            if ("true".equals(isUserInBlack)) {
                messUtil.logout_user();
            }

            String user_pic = DdUtil.getStr(imap.get("user_pic"));
            if (user_pic.length() > 0) {
                DdUtil.writePreferences(mthis, "user_pic", user_pic);
            }

            String uname = DdUtil.getStr(imap.get("uname"));
            if (uname.length() > 0) {
                DdUtil.writePreferences(mthis, "user_name", uname);
            }

            aq.id(R.id.txt_tip).text(DdUtil.getStr(imap
                    .get("tip")));

            // A missing or zero foldnum is stored as 20. Any positive value is stored as it is.
            int foldnum = DdUtil.getInt(imap.get("foldnum"));
            if (foldnum == 0) {
                foldnum = 20;
            }
            DdUtil.writePreferencesInt(mthis, "foldnum", foldnum);

            // The neighbourhood pair is saved only when nid is non-empty. nname is then saved with
            // it, even if nname is empty.
            String nid = DdUtil.getStr(imap.get("nid"));
            String nname = DdUtil.getStr(imap.get("nname"));
            if (nid.length() > 0) {
                DdUtil.writePreferences(mthis, "bnid", nid);
                DdUtil.writePreferences(mthis, "bnname", nname);
            }

            // pb_cids is always overwritten, even with an empty string. getMainHotFoods' callback
            // reads it to decide whether to start the blink timer.
            DdUtil.writePreferences(mthis, "pb_cids",
                    DdUtil.getStr(imap.get("pb_cids")));

            try {

                // mainFirst limits the header setup (top image, buttons, banners, ads) to the
                // first config response of this activity instance. Later responses skip this
                // block, and maincount also keeps the buttons from being set twice.
                if (mainFirst) {

                    mainFirst = false;

                    // main_top is captured by the click listener, so its goto_type and
                    // goto_content are read when the user taps, using this first response's
                    // values.
                    final HashMap<String, Object> main_top = DdUtil
                            .getHashMap(imap.get("main_top"));

                    String main_top_img = DdUtil.getStr(main_top.get("img"));
                    DdUtil.writePreferences(mthis, "main_top_img",
                            main_top_img);

                    aq.id(head.findViewById(R.id.rl_top)).image(main_top_img,
                            R.drawable.main_top_back);

                    aq.id(head.findViewById(R.id.rl_top)).clicked(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int goto_type = DdUtil.getInt(main_top.get("goto_type"));
                            String goto_content = DdUtil.getStr(main_top.get("goto_content"));
                            DdUtil.dealGoto(mthis, goto_type, goto_content, ",");
                        }
                    });

                    HashMap<String, Object> main_btns = DdUtil.getHashMap(imap
                            .get("main_btns"));

                    String imgs = DdUtil.getStr(main_btns.get("img"));
                    DdUtil.writePreferences(mthis, "main_btns_imgs", imgs);

                    // With fewer than five comma parts the images are not replaced, and the
                    // buttons keep the cached images set in onCreate.
                    String[] strs = imgs.split(",");
                    if (strs.length >= 5 && maincount == 0) {
                        aq.id(head.findViewById(R.id.btn_lookmy)).image(strs[0]);
                        aq.id(head.findViewById(R.id.btn_loc)).image(strs[1]);
                        aq.id(head.findViewById(R.id.btn_hot)).image(strs[2]);
                        aq.id(head.findViewById(R.id.btn_look)).image(strs[3]);
                        aq.id(head.findViewById(R.id.btn_kf)).image(strs[4]);
                        maincount++;
                    }

                    // clear() empties the old list object in place, and then the field is pointed
                    // at a new list from this response.
                    banners.clear();
                    banners = DdUtil.getListStr(imap.get("banners"));

                    if (banners.size() > 0) {
                        rl_banner.setVisibility(View.VISIBLE);
                        // Banner setup is posted 100 ms later on handler_initBanner, and the
                        // runnable reads the banners field when it runs.
                        handler_initBanner.postDelayed(initBanner, 100L);
                    } else {
                        rl_banner.setVisibility(View.GONE);
                    }

                    // Each adlist entry is a comma string read by setBannerClick: part 0 is the
                    // image, part 1 the goto content and part 2 the goto type. Only the first two
                    // entries are used, and with fewer than two rl_adlist keeps its layout
                    // visibility.
                    ArrayList<String> adlist = DdUtil.getListStr(imap.get("adlist"));
                    if (adlist.size() >= 2) {
                        aq.id(head.findViewById(R.id.rl_adlist)).visible();
                        String[] strs1 = adlist.get(0).split(",");
                        String[] strs2 = adlist.get(1).split(",");
                        setBannerClick(head.findViewById(R.id.adlist_img1), strs1);
                        setBannerClick(head.findViewById(R.id.adlist_img2), strs2);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A positive pic_cutsize replaces DdUtil.cutSize. A missing value or 0 keeps the
            // current size.
            int pic_cutsize = DdUtil.getInt(imap.get("pic_cutsize"));
            if (pic_cutsize > 0) {
                DdUtil.cutSize = pic_cutsize;
            }

            DdUtil.kfphone = DdUtil.getStr(imap.get("kfphone"));

            DdUtil.kf400 = DdUtil.getStr(imap.get("kf400"));
            DdUtil.kfweixin = DdUtil.getStr(imap.get("weixin"));

            String token = DdUtil.getStr(imap.get("token"));

            has_new_order = DdUtil.getInt(imap.get("has_new_order"));
            has_new_mess = DdUtil.getInt(imap.get("has_new_mess"));
            // The cook badge hides only when both counters are below 1. For example, has_new_order
            // 0 with has_new_mess 3 shows it.
            if (has_new_order < 1 && has_new_mess < 1) {
                aq.id(R.id.img_cook_new_order).gone();
            } else {
                aq.id(R.id.img_cook_new_order).visible();
            }

            if (token.length() > 0) {
                DdUtil.writePreferences(mthis, "imgtoken", token);
            }

            // A null result list leaves the message bar and mlist untouched. An empty list hides
            // the bar. A non-empty list shows its first item and restarts the rotation.
            if (j.getResultList() != null) {
                mlist.clear();
                mlist = DdUtil.getResultList(j);
                if (mlist.size() >= 1) {
                    aq.id(R.id.rl_mess).visible();
                    HashMap<String, Object> map = DdUtil.getHashMap(mlist.get(0));
                    setMessTxt(map);

                    aq.id(R.id.txt_mess).tag(0);
                    aq.id(R.id.txt_mess).clicked(messClickListener);
                    aq.id(R.id.rl_close_mess).tag(0);
                    aq.id(R.id.rl_close_mess).clicked(messClickListener);

                    // intiTimer cancels any earlier rotation timer before starting a new one, so
                    // repeated config responses do not stack timers.
                    intiTimer();

                } else {
                    aq.id(R.id.rl_mess).gone();
                }
            }

            String forceUpdate = DdUtil.getStr(imap.get("forceUpdate"));
            // The update prompt is considered only while no update dialog has been created in this
            // activity instance, or when the server sets forceUpdate. Once dlg is set, only forced
            // responses come back here.
            if (dlg == null || "true".equals(forceUpdate)) {
                String hasNewVersion = DdUtil.getStr(imap.get("hasNewVersion"));
                String version = DdUtil.getStr(imap.get("version"));
                String versionTip = DdUtil.getStr(imap.get("versionTip"));
                final String filepath = DdUtil.getStr(imap.get("filepath"));
                if ("true".equals(hasNewVersion)) {
                    // "upcount" throttles the optional prompt. "No" stores 3. The next three
                    // checks lower it to 2, 1 and 0 without showing anything, and the fourth check
                    // shows the prompt again. "OK" resets it to 0.
                    int upcount = DdUtil.readPreferencesInt(mthis, "upcount", 0);
                    if (upcount <= 0) {
                        dlg = new Dialog(mthis,
                                R.style.DataSheet);
                        dlg.setCancelable(false);
                        dlg.setCanceledOnTouchOutside(false);

                        View layout = aq.inflate(null, R.layout.newversion,
                                null);

                        Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
                        Button btn_no = (Button) layout.findViewById(R.id.btn_no);

                        // With a forced update the second button exits the app instead of
                        // dismissing. Otherwise it dismisses the dialog and starts the upcount
                        // countdown.
                        if ("true".equals(forceUpdate)) {
                            btn_no.setText("结束程序");
                            btn_no.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DdUtil.exit(mthis);
                                }
                            });
                        } else {
                            btn_no.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    DdUtil.writePreferencesInt(mthis,
                                            "upcount", 3);
                                }
                            });
                        }

                        MyTextView content = (MyTextView) layout.findViewById(R.id.content);
                        content.setText("发现新版本" + version + "!\n\n" + versionTip);

                        btn_ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download runs in UpdateAppService, which gets the file URL,
                                // the target directory and the apk file name.
                                DdUtil.writePreferencesInt(mthis, "upcount", 0);
                                Intent updateIntent = new Intent(mthis,
                                        UpdateAppService.class);
                                updateIntent.putExtra("url", filepath);
                                updateIntent.putExtra("path",
                                        DdUtil.IMGFILEPATH_CAMERA);
                                updateIntent.putExtra("apkfile", "dhapp.apk");
                                startService(updateIntent);
                    /* 开启一个新的服务，用来从服务器上面下载新版本的软件 */
                                dlg.dismiss();
                            }
                        });
                        // An oversized minimum width makes the layout ask for as much width as the
                        // dialog window allows. The same trick is used in the rating and notice
                        // dialogs.
                        layout.setMinimumWidth(10000);

                        android.view.WindowManager.LayoutParams lp = dlg
                                .getWindow().getAttributes();
                        lp.gravity = Gravity.CENTER;
                        dlg.onWindowAttributesChanged(lp);
                        // For non-forced prompts this re-enables cancel on outside touch,
                        // overriding the setCanceledOnTouchOutside(false) above. Forced prompts
                        // stay non-cancellable.
                        dlg.setCanceledOnTouchOutside(!"true".equals(forceUpdate));

                        dlg.setContentView(layout);
                        dlg.show();
                    } else {
                        DdUtil.writePreferencesInt(mthis, "upcount", upcount - 1);
                    }
                }
            }

            // The rating dialog is checked after the update prompt, so both dialogs can open from
            // a single response.
            showDpDlg(imap);

            if (imap.get("tjmap") != null) {
                HashMap<String, Object> tjmap = DdUtil.getHashMap(imap
                        .get("tjmap"));

                tj_user = DdUtil.getHashMap(tjmap.get("tj_user"));
                tj_cook = DdUtil.getHashMap(tjmap.get("tj_cook"));

            }

            // Once the drawer exists, initListView refreshes the neighbourhood name on row 8 and
            // the CouponNum badge on row 4 from the values just stored.
            if (dapt != null) {
                dapt.notifyDataSetChanged();
                initListView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image from strs[0] and sizes it to a little under half the screen width, with its
     * height following a 588:235 ratio at half width. Taps go to DdUtil.dealGoto with strs[1] as
     * content and strs[2] as type, using "_" as separator. When strs has two parts or fewer, no
     * click listener is set.
     */
    private void setBannerClick(View img, String[] strs) {
        aq.id(img).image(strs[0]);
        int w = 588, h = 235;
        DisplayMetrics dm = new DisplayMetrics();
        mthis.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        android.view.ViewGroup.LayoutParams lp = img.getLayoutParams();
        // For a 1080-pixel screen: width = (int)(1080 / 2.1) = 514. For height, 1080 × 235 / 588
        // in integer math is 431, then 431.0 / 2 = 215.5, which is truncated to 215.
        lp.width = (int) (screenW / 2.1);
        lp.height = (int)((float) (screenW * h / w) / 2);
        img.setLayoutParams(lp);

        if (strs.length > 2) {
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (strs.length >= 3) {
                        int goto_type = DdUtil.getInt(strs[2]);
                        String goto_content = strs[1];
                        DdUtil.dealGoto(mthis, goto_type, goto_content, "_");
                    }
                }
            });
        }
    }

    ArrayList<HashMap<String, Object>> foodlist = new ArrayList<HashMap<String, Object>>();
    private FoodListAdapter food_adapter;

    /**
     * Requests the hot-food boards with no loading UI, fills foodlist through intiHotFoods, and
     * may start the 500 ms blink timer. It is called once from onCreate.
     */
    protected void getMainHotFoods() {
        if (foodlist.size() == 0) {
            isfirst_load = true;
        }
        DdUtil.getJson(
                mthis,
                DdUtil.getUrl(mthis, R.string.getMainHotFoods) + "?uid="
                        + DdUtil.getUserId(mthis),
                DdUtil.LoadingType.NOLOADING, new OnCallBack() {
                    @Override
                    public void onGetFinish(String url, final JsonResult4 j,
                                            AjaxStatus status) {
                        isfirst_load = false;

                        // Re-serialising the result with fastjson and reading infoMap again
                        // produces a LinkedHashMap, so the food map keeps its keys in JSON order
                        // rather than in HashMap order.
                        LinkedHashMap<String, Object> imap = DdUtil.getInfoMap_LinkedHashMap(JSONObject
                                .parseObject(JSON.toJSONString(j)).get("infoMap"));

                        intiHotFoods(imap);

                        String pb_cids = DdUtil.readPreferences(mthis, "pb_cids");

                        // The blink timer starts only when pb_cids lacks ",c109," and no
                        // timer_first exists yet. pb_cids is written by intiMainData, so this
                        // reads whichever config response has already been stored, possibly one
                        // from an earlier launch.
                        if (pb_cids.indexOf(",c109,") < 0) {
                            if (timer_first == null) {
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // TimerTask runs on the Timer's own thread, so the view
                                        // changes are posted to the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On the first tick the main tip is offered once,
                                                // and only when banners are loaded. isShowMainTip
                                                // makes sure this check runs only once.
                                                if (!MainAct.this.isShowMainTip) {
                                                    MainAct.this.isShowMainTip = true;
                                                    if (MainAct.this.banners.size() > 0) {
                                                        showMainTip();
                                                    }
                                                }

                                                // Toggling on every 500 ms tick makes img_mess_0
                                                // blink with a one-second cycle. main_mess_red
                                                // blinks the same way while any message counter is
                                                // above 0, and otherwise stays invisible.
                                                if (img_mess_0.getVisibility() == View.VISIBLE) {
                                                    aq.id(img_mess_0).invisible();
                                                } else {
                                                    aq.id(img_mess_0).visible();
                                                }

                                                if (new_mess_user + new_mess_cook + new_mess_kf > 0) {// 有消息
                                                    if (main_mess_red.getVisibility() == View.VISIBLE) {
                                                        aq.id(main_mess_red).invisible();
                                                    } else {
                                                        aq.id(main_mess_red).visible();
                                                    }

                                                } else {

                                                    aq.id(main_mess_red).invisible();

                                                }

                                            }
                                        });
                                    }

                                };

                                timer_first = new Timer();
                                timer_first.schedule(task, 500, 500);
                            }
                        }

                    }

                    @Override
                    public void onGetBinError(String msg) {

                    }

                    @Override
                    public void onGet(int percent) {

                    }
                });
    }

    /**
     * Shows the shop button for a logged-in user or cook. onResume then applies a stricter
     * cook-only rule after this call.
     */
    void setMain_shareVisible() {
        if (DdUtil.isUserLogin(mthis) || DdUtil.isCookLogin(mthis)) {
            aq.id(R.id.rl_main_myshop).visible();
        } else {
            aq.id(R.id.rl_main_myshop).gone();
        }
    }

    /**
     * Counts onResume calls for this instance. onResume uses it to skip the config request on
     * exactly the second resume.
     */
    int resumeCount = 0;

    @Override
    protected void onResume() {
        if (DDApplication.isTest) {
            JPushInterface.onResume(this);
        }

        resumeCount++;

        setMain_shareVisible();

        // The cart badge follows CartUtil.getSum(mthis, true) on every resume, so it also reflects
        // cart changes made on other screens.
        if (CartUtil.getSum(mthis, true) > 0) {
            aq.id(R.id.red_cart).visible();
        } else {
            aq.id(R.id.red_cart).gone();
        }

        // This runs after setMain_shareVisible, so after a resume the shop button is visible only
        // when a cook is logged in.
        if (DdUtil.isCookLogin(mthis)) {
            aq.id(R.id.rl_main_myshop).visible();
        } else {
            aq.id(R.id.rl_main_myshop).gone();
        }

        // The config request is skipped only on the second resume, and only when KfChatAct already
        // holds a banner view, banners is non-empty and the banner area is visible. The first
        // resume after onCreate (count 1) and every resume from the third on always fetch; the
        // skip path only refreshes the drawer.
        if (KfChatAct.bannerView == null
                || banners == null
                || banners.size() == 0
                || rl_banner.getVisibility() == View.GONE
                || resumeCount != 2) {

            // Both new-order badges are cleared before the request, so only the fresh response can
            // show them again.
            aq.id(R.id.img_user_new_order).gone();
            aq.id(R.id.img_cook_new_order).gone();

            DdUtil.getJson(
                    mthis,
                    DdUtil.getUrl(mthis, R.string.getMainConfig) + "?uid="
                            + DdUtil.getUserId(mthis) + "&cid="
                            + DdUtil.getCookId(mthis) + "&version="
                            + DdUtil.getVersionNameInt(mthis) + "&did="
                            + JPushInterface.getRegistrationID(mthis),
                    DdUtil.LoadingType.NOLOADING, new OnCallBack() {
                        @Override
                        public void onGetFinish(String url, final JsonResult4 j,
                                                AjaxStatus status) {

                            intiMainData(j);

                            // If the banner is still missing after intiMainData, bannerView is
                            // reset, banners is re-read from the same response, and
                            // KfChatAct.initBanner is called directly, without the 100 ms delay.
                            if (KfChatAct.bannerView == null
                                    || banners == null
                                    || banners.size() == 0
                                    || rl_banner.getVisibility() == View.GONE) {
                                KfChatAct.bannerView = null;

                                HashMap<String, Object> imap = DdUtil.getInfoMap(j);

                                banners.clear();
                                banners = DdUtil.getListStr(imap.get("banners"));
                                if (banners.size() > 0) {
                                    rl_banner.setVisibility(View.VISIBLE);
                                    KfChatAct
                                            .initBanner(mthis, head, banners);
                                } else {
                                    rl_banner.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void onGetBinError(String msg) {

                        }

                        @Override
                        public void onGet(int percent) {

                        }
                    });
        } else if (dapt != null) {
            initListView();
        }
        super.onResume();

    }

    /**
     * messIndex is the position of the message shown in the bar. doMessTimer advances it and wraps
     * it at mlist.size().
     */
    private int messIndex;
    /**
     * dlg holds the update dialog. Once it is created, later non-forced responses in this activity
     * instance skip the update check.
     */
    Dialog dlg;
    int CouponNum;
    /**
     * Set on the first blink tick so that the main-tip check runs only once.
     */
    boolean isShowMainTip = false;

    /**
     * When the config carries "dpinfo", opens a rating dialog for one order. Star, appearance,
     * quality and service ratings are required in that order, then DpUtil.checkDp validates the
     * text, where a non-empty result is an error message. After a successful post the dialog
     * closes and the config is fetched again. Any "dpinfo" in that reply opens the next dialog, so
     * pending ratings are offered one after another.
     */
    private void showDpDlg(HashMap<String, Object> imap) {

        if (imap.get("dpinfo") != null) {
            final HashMap<String, Object> dpinfo = DdUtil.getHashMap(imap
                    .get("dpinfo"));
            String nickname = DdUtil.getStr(dpinfo.get("nickname"));
            final String fname = DdUtil.getStr(dpinfo.get("fname"));
            final String pic = DdUtil.getStr(dpinfo.get("pic"));
            final int cid = DdUtil.getInt(dpinfo.get("cid"));
            final int oid = DdUtil.getInt(dpinfo.get("oid"));
            final int fsid = DdUtil.getInt(dpinfo.get("fsid"));

            final Dialog dpdlg = new Dialog(mthis,
                    R.style.DataSheet);
            View layout = aq.inflate(null, R.layout.quickdp, null);

            final RatingBar rb = (RatingBar) layout.findViewById(R.id.rb);
            final RatingBar rb1 = (RatingBar) layout.findViewById(R.id.rb1);
            final RatingBar rb2 = (RatingBar) layout.findViewById(R.id.rb2);
            final RatingBar rb3 = (RatingBar) layout.findViewById(R.id.rb3);

            final EditText dianpin = (EditText) layout
                    .findViewById(R.id.dianpin);
            rb.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // A positive overall rating reveals the detail rating rows and smile row.
                    // Going back to 0 hides them again.
                    if (rating > 0) {
                        aq.id(layout.findViewById(R.id.ll_line_dps))
                                .visible();
                        aq.id(layout.findViewById(R.id.smile_ll))
                                .visible();
                    } else {
                        aq.id(layout.findViewById(R.id.ll_line_dps))
                                .gone();
                        aq.id(layout.findViewById(R.id.smile_ll))
                                .gone();
                    }
                }
            });

            Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
            TextView moredp = (TextView) layout.findViewById(R.id.moredp);

            // Html.fromHtml with <u> makes the link text underlined.
            moredp.setText(Html.fromHtml("<u>" + "发布照片和文字点评" + "</u>"));

            View img_back = layout.findViewById(R.id.img_back);
            ImageView img_back_img = (ImageView) layout
                    .findViewById(R.id.img_back_img);
            aq.id(img_back_img).image(R.drawable.close_gray);

            aq.id(layout.findViewById(R.id.pic)).imageRound(pic);

            aq.id(img_back).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dpdlg.dismiss();
                }
            });

            btn_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String chk = DpUtil.checkDp(dianpin.getText().toString());
                    // Only the first missing field is reported. With no stars and no service
                    // rating, only the star tip appears.
                    if (rb.getRating() == 0) {
                        DdUtil.showTip(mthis, "请选择星级!");
                    } else if (rb1.getRating() == 0) {
                        DdUtil.showTip(mthis, "请选择外观!");
                    } else if (rb2.getRating() == 0) {
                        DdUtil.showTip(mthis, "请选择品质!");
                    } else if (rb3.getRating() == 0) {
                        DdUtil.showTip(mthis, "请选择服务!");
                    } else if (chk.length() > 0) {
                        DdUtil.showTip(mthis, chk);
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("cid", cid);
                        params.put("oid", oid);
                        params.put("fsid", fsid);
                        params.put("uid", DdUtil.getUserId(mthis));
                        params.put("dianpin", dianpin.getText());
                        // RatingBar values are floats and are truncated to int for the request, so
                        // 3.5 stars is sent as 3.
                        params.put("star_rating", new Float(rb.getRating())
                                .intValue());

                        params.put("r1", new Float(rb1.getRating())
                                .intValue());
                        params.put("r2", new Float(rb2.getRating())
                                .intValue());
                        params.put("r3", new Float(rb3.getRating())
                                .intValue());

                        String url = DdUtil.getUrl(mthis,
                                R.string.addDianpin);

                        // The full POST URL with its parameters is written to the log before
                        // sending.
                        DdUtil.log(DdUtil.getPostUrl(url, params));
                        DdUtil.getJson(mthis, url, params,
                                DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                                    @Override
                                    public void onGetFinish(String url,
                                                            final JsonResult4 j, AjaxStatus status) {

                                        // dealStatus calls this callback; on it the dialog closes
                                        // and the config is fetched again. This URL has no "did"
                                        // parameter, unlike the one in onResume.
                                        DdUtil.dealStatus(mthis, j,
                                                new ICallBack() {

                                                    @Override
                                                    public void OnCallBack() {

                                                        dpdlg.dismiss();

                                                        DdUtil.getJson(
                                                                mthis,
                                                                DdUtil.getUrl(
                                                                        mthis,
                                                                        R.string.getMainConfig)
                                                                        + "?uid="
                                                                        + DdUtil.getUserId(mthis)
                                                                        + "&cid="
                                                                        + DdUtil.getCookId(mthis)
                                                                        + "&version="
                                                                        + DdUtil.getVersionNameInt(mthis),
                                                                DdUtil.LoadingType.NOLOADING, new OnCallBack() {
                                                                    @Override
                                                                    public void onGetFinish(
                                                                            String url,
                                                                            JsonResult4 j,
                                                                            AjaxStatus status) {
                                                                        HashMap<String, Object> imap = DdUtil
                                                                                .getInfoMap(j);
                                                                        showDpDlg(imap);
                                                                    }

                                                                    @Override
                                                                    public void onGetBinError(
                                                                            String msg) {

                                                                    }

                                                                    @Override
                                                                    public void onGet(
                                                                            int percent) {

                                                                    }
                                                                });
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onGetBinError(String msg) {

                                    }

                                    @Override
                                    public void onGet(int percent) {

                                    }
                                });
                    }
                }
            });

            // The "more" link hands cid, oid, fsid and fname (as both cname and cookname) to
            // DianpingAct and then closes this dialog.
            moredp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mthis, DianpingAct.class);
                    it.putExtra("cid", cid);
                    it.putExtra("oid", oid);
                    it.putExtra("fsid", fsid);
                    it.putExtra("cname", fname);
                    it.putExtra("cookname", fname);
                    startActivity(it);
                    dpdlg.dismiss();
                }
            });

            MyTextView txt1 = (MyTextView) layout.findViewById(R.id.txt1);
            txt1.setText("给“" + fname + "”打个分吧");

            layout.setMinimumWidth(10000);
            Window w = dpdlg.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.CENTER;
            dpdlg.onWindowAttributesChanged(lp);
            dpdlg.setCanceledOnTouchOutside(true);

            dpdlg.setContentView(layout);
            dpdlg.show();
        }
    }

    /**
     * A non-empty noticeDlg is a URL loaded into a WebView with JavaScript and DOM storage on. The
     * dialog closes on btn_ok or on an outside touch.
     */
    private void showNoticeDlg(HashMap<String, Object> imap) {
        String noticeDlg = DdUtil.getStr(imap.get("noticeDlg"));

        if (noticeDlg.length() > 0) {
            final Dialog dpdlg = new Dialog(mthis,
                    R.style.DataSheet);
            View layout = aq.inflate(null, R.layout.dlg_notice, null);

            WebView webView = (WebView) layout.findViewById(R.id.WebView);

            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);// 隐藏缩放控件
            webSettings.setJavaScriptEnabled(true);

            webSettings.setDomStorageEnabled(true);

            webView.loadUrl(noticeDlg);

            View img_back = layout.findViewById(R.id.btn_ok);
            ImageView img_back_img = (ImageView) layout
                    .findViewById(R.id.img_back_img);
            aq.id(img_back_img).image(R.drawable.close_gray);

            aq.id(img_back).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dpdlg.dismiss();
                }
            });

            layout.setMinimumWidth(10000);
            Window w = dpdlg.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.CENTER;
            dpdlg.onWindowAttributesChanged(lp);
            dpdlg.setCanceledOnTouchOutside(true);

            dpdlg.setContentView(layout);
            dpdlg.show();
        }
    }

    int unusedCount = 0;
    /**
     * maincount counts how many times the button images were set from a config response; it is
     * checked together with mainFirst.
     */
    int maincount = 0;
    private boolean mainFirst = true;

    /**
     * Shared by the message text and its close button. Each view's tag holds the mlist index it
     * was last bound to, set by intiTimer and doMessTimer.
     */
    View.OnClickListener messClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            aq.id(img_main_tip).gone();
            aq.id(img_tip_food_add).gone();
            // The tag is an Integer that is unboxed here. Every path that attaches this listener
            // sets the tag first.
            int pos = (int) v.getTag();
            if (mlist.size() > pos) {
                HashMap<String, Object> map = DdUtil
                        .getHashMap(mlist.get(pos));
                final int id = DdUtil.getInt(map.get("id"));
                int goto_type = DdUtil.getInt(map.get("goto_type"));

                int id_ = DdUtil.getInt(map.get("id_"));
                String goto_content = DdUtil.getStr(map
                        .get("goto_content"));
                String content = DdUtil.getStr(map.get("content"));
                // Close removes the message, moves the bar to the next entry and clears the
                // related badge: the user badge for type 1, the cook badge for type 6.
                if (v.getId() == R.id.rl_close_mess) {
                    mlist.remove(pos);
                    doMessTimer();

                    if (goto_type == 1) {
                        aq.id(R.id.img_user_new_order).gone();
                    } else if (goto_type == 6) {
                        aq.id(R.id.img_cook_new_order).gone();
                    }

                } else if (goto_type == 1) {
                    // An id_ of -1 opens a chat with "u-1". Content starting with "您附近有新" (indexOf
                    // == 0) opens MessageList3Act for utype 1. Anything else opens the user's
                    // recent contacts.
                    if (id_ == -1) {
                        messUtil.startChatting(
                                mthis,
                                "u" + DdUtil.getUserId(mthis), "u-1");

                    } else if (content.indexOf("您附近有新") == 0) {

                        Intent it = new Intent(mthis,
                                MessageList3Act.class);
                        it.putExtra("utype", 1);
                        mthis.startActivity(it);

                    } else {
                        messUtil.toRecentContact(mthis,
                                "u" + DdUtil.getUserId(mthis));
                    }
                } else if (goto_type == 2) {
                    // indexOf(...) > 0 needs the phrase after at least one character. For example,
                    // "3个菜品未点评" matches at index 1 and opens the order list with otype 2.
                    if (content.indexOf("个菜品未点评") > 0) {
                        Intent it = new Intent(mthis,
                                OrderListAct.class);
                        it.putExtra("otype", 2);
                        mthis.startActivity(it);
                    } else {
                        DdUtil.toIntent(mthis, OrderListAct.class);
                    }
                } else if (goto_type == 5) {
                    // REORDER_TO_FRONT brings an existing CookMainAct forward instead of creating
                    // another. Content with "预订" after its first character opens tab 2; otherwise
                    // the screen is flagged to refresh.
                    Intent it = new Intent(mthis, CookMainAct.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (content.indexOf("预订") > 0) {
                        it.putExtra("tab", 2);
                    } else {
                        CookMainAct.isRefresh = true;
                    }
                    mthis.startActivity(it);

                } else if (goto_type == 6) {
                    if (id_ == -1) {
                        messUtil.startChatting(
                                mthis,
                                "c" + DdUtil.getCookId(mthis), "u-1");
                    } else {
                        messUtil.toRecentContact(mthis,
                                "c" + DdUtil.getCookId(mthis));
                    }
                } else {
                    DdUtil.dealGoto(mthis, goto_type, goto_content, ",");
                }

                // The message is always marked read on the server. When that answer arrives after
                // a text tap (not close), stopTimer hides the bar and clears mlist.
                DdUtil.getJson(
                        mthis,
                        DdUtil.getUrl(mthis, R.string.setMessRead)
                                + "?mid=" + id, DdUtil.LoadingType.NOLOADING,
                        new OnCallBack() {
                            @Override
                            public void onGetFinish(String url,
                                                    JsonResult4 j, AjaxStatus status) {
                                if (v.getId() != R.id.rl_close_mess) {
                                    stopTimer();
                                }
                            }

                            @Override
                            public void onGetBinError(String msg) {

                            }

                            @Override
                            public void onGet(int percent) {

                            }
                        });
            }
        }
    };

    /**
     * Moves the bar to the next message, wrapping around. With three messages the index goes 0, 1,
     * 2, 0. With an empty list the bar is hidden and the timer stopped. After a close, the index
     * advances from its previous value, not from the removed position.
     */
    private void doMessTimer() {
        if (mlist.size() > 0) {
            messIndex++;
            if (messIndex >= mlist.size()) {
                messIndex = 0;
            }

            HashMap<String, Object> map = DdUtil
                    .getHashMap(mlist.get(messIndex));
            aq.id(R.id.txt_mess).tag(messIndex);
            setMessTxt(map);

            aq.id(R.id.txt_mess).clicked(messClickListener);
            aq.id(R.id.rl_close_mess).tag(messIndex);
            aq.id(R.id.rl_close_mess).clicked(messClickListener);

        } else {
            stopTimer();
        }
    }

    /**
     * Content such as "A┼B" is shown as A in red followed by a space and B. The separator must
     * come after the first character. A separator at the very end leaves a single part, so strs[1]
     * throws. The exception is logged and both the text and has_u_mess stay unchanged.
     */
    private void setMessTxt(HashMap<String, Object> map) {
        try {
            String content = DdUtil.getStr(map.get("content"));
            if (content.indexOf("┼") > 0) {
                String[] strs = content.split("┼");
                content = "<font color='#D22828'>" + strs[0]
                        + "</font> " + strs[1];
                aq.id(R.id.txt_mess)
                        .getTextView()
                        .setText(Html.fromHtml(content),
                                TextView.BufferType.SPANNABLE);
            } else {
                aq.id(R.id.txt_mess).text(content);
            }
            has_u_mess = false;
            // fromtype 2 shows the user badge and sets has_u_mess, which makes DrawerListAdapter
            // show a red point on row 9.
            if (DdUtil.getInt(map.get("fromtype")) == 2) {
                aq.id(R.id.img_user_new_order).visible();
                has_u_mess = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Timer timer;
    private TimerTask task;
    private Timer timer_b;
    private TimerTask task_b;
    ArrayList<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();

    /**
     * Requires a non-empty mlist, because it reads index 0. It rebinds the first message, cancels
     * any previous timer, and advances the bar every 3 s starting 3 s from now. Each tick is
     * posted to the UI thread.
     */
    private void intiTimer() {
        HashMap<String, Object> map = DdUtil.getHashMap(mlist.get(0));
        setMessTxt(map);

        aq.id(R.id.txt_mess).tag(0);
        aq.id(R.id.txt_mess).clicked(messClickListener);
        aq.id(R.id.rl_close_mess).tag(0);
        aq.id(R.id.rl_close_mess).clicked(messClickListener);

        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        doMessTimer();

                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 3000, 3000);

    }

    /**
     * Besides stopping the timer this hides the bar and empties mlist, so any later doMessTimer
     * sees an empty list.
     */
    private void stopTimer() {
        aq.id(R.id.rl_mess).gone();
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        mlist.clear();
    }

    boolean has_u_mess = false;

    @OnClick(R.id.rl_main_myshop)
    public void rl_main_myshopClick(View v) {
        Intent it = new Intent(mthis, CookDetailAct.class);
        it.putExtra("cid", DdUtil.getInt(DdUtil.getCookId(mthis)));
        startActivity(it);
    }

    @OnClick(R.id.main_share)
    public void main_shareClick(View v) {
            // Opens the same customer service chat as the header's ll_btn_kf.
            messUtil.toKf(mthis,
                    "u" + DdUtil.getUserId(mthis));
    }

    @OnClick(R.id.img_tip_food_add)
    public void img_tip_food_addClick(View v) {
        hideMainTip();
    }

    /**
     * A user without a cook login goes to cook registration when "no_cook_reg" is "1" and a user
     * is logged in, otherwise to cook login. A cook with no stored sex goes to the extra
     * registration step and stops there. Otherwise a cook with 0 published foods goes to the
     * publish list and one with more goes to CookMainAct, after which DdUtil.CheckCook runs with
     * an empty callback.
     */
    @OnClick(R.id.img_cook)
    public void img_cookClick(View v) {

        hideMainTip();
        if (!DdUtil.isCookLogin(mthis)) {
            if ("1".equals(DdUtil.readPreferences(mthis, "no_cook_reg"))
                    && DdUtil.isUserLogin(mthis)) {
                DdUtil.toIntent(mthis, CookRegNewAct.class);
            } else {
                DdUtil.toIntent(mthis, CookLoginAct.class);
            }
        } else {

            if (DdUtil.getCookSex(mthis).length() == 0) {
                DdUtil.toIntent(mthis, CookRegMore1Act.class);
                return;

            }
            CookMainAct.isRefresh = true;
            aq.id(R.id.img_cook_new_order).gone();
            int pbfoods_num = DdUtil.readPreferencesInt(mthis, "pbfoods_num", 0);
            if (pbfoods_num == 0) {
                DdUtil.toIntent(mthis, PublishFoodListAct.class);
            } else {
                DdUtil.toIntent(mthis, CookMainAct.class);
            }

            DdUtil.CheckCook(mthis, new ICallBack() {

                @Override
                public void OnCallBack() {
                }
            });
        }
    }

    /**
     * One map per drawer row with keys "txt_tit", "txt_2" and "red". DrawerListAdapter reads "red"
     * by position, and the map order follows tits.
     */
    ArrayList<HashMap<String, String>> mPlanetTitles = new ArrayList<HashMap<String, String>>();

    /**
     * The first call builds one map per label and the adapter. "txt_2" carries the neighbourhood
     * name only on "我的小区", and "red" carries CouponNum on "红包" when it is positive. That first
     * call runs in onCreate before any config is stored, so CouponNum is still 0. Later calls
     * patch maps 8 and 4 in place and notify the adapter.
     */
    private void initListView() {
        if (mPlanetTitles.size() == 0) {

            for (String str : tits) {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("txt_tit", str);
                if ("我的小区".equals(str)) {
                    map1.put("txt_2", DdUtil.getUserNeiname(mthis));
                } else {
                    map1.put("txt_2", "");
                }

                if ("红包".equals(str)) {
                    if (CouponNum > 0) {
                        map1.put("red", CouponNum + "");
                    } else {
                        map1.put("red", "");
                    }
                } else {
                    map1.put("red", "");
                }
                mPlanetTitles.add(map1);
            }

            mDrawerList = (ListView) findViewById(R.id.right_drawer);

            dapt = new DrawerListAdapter(mthis, mPlanetTitles,
                    R.layout.main_drawer_item, new String[]{"txt_tit",
                    "txt_2"}, new int[]{R.id.txt_tit, R.id.txt_2});
        } else {
            HashMap<String, String> map = mPlanetTitles.get(8);

            map.put("txt_2", DdUtil.getUserNeiname(mthis));
            HashMap<String, String> map2 = mPlanetTitles.get(4);
            if (CouponNum > 0) {
                map2.put("red", CouponNum + "");
            } else {
                map2.put("red", "");
            }
            dapt.notifyDataSetChanged();
        }

        mDrawerList.setAdapter(dapt);

    }

    /**
     * Position is the drawer row index and matches the tits order. Most rows are gated by
     * DdUtil.userLogin. Rows 8, 9, 10 and 12 open directly. Whatever row is tapped, it is marked
     * checked and the drawer closes.
     */
    private void ol_drawer(int position) {
        hideMainTip();
        switch (position) {
            case 0:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toIntent(mthis, UserInfoAct.class);
                    }
                });
                break;
            case 1:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toIntent(mthis, OrderListAct.class);
                    }
                });
                break;
            case 2:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        Intent it = new Intent(mthis, BalInfoAct.class);
                        it.putExtra("isUser", 1);
                        MainAct.this.startActivity(it);
                    }
                });
                break;
            case 3:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toIntent(mthis, FootLogAct.class);
                    }
                });
                break;
            case 4:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toIntent(mthis, CouponListAct.class);
                    }
                });
                break;
            case 5:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toWebqq(
                                mthis,
                                "http://app-server.example/ffood/wap/dh_friend_1.jsp"
                        );
                    }
                });
                break;
            case 6:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toWebqq(
                                mthis,
                                "http://app-server.example/ffood/wap/dh_friend_2.jsp"
                        );
                    }
                });
                break;
            case 7:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toIntent(mthis, UserAddrListAct.class);
                    }
                });
                otherfun1();
                break;
            case 8:
                Intent intent = new Intent(mthis,
                        NeighbourListAct.class);
                intent.putExtra("ismy", true);
                startActivity(intent);
                // After opening the neighbourhood list, otherfun may open a second web page, but
                // only when DDApplication.isTest is set.
                otherfun();
                break;
            case 9:

                messUtil.toRecentContact(mthis,
                        "u" + DdUtil.getUserId(mthis));

                break;
            case 10:
                messUtil.toKf(mthis,
                        "u" + DdUtil.getUserId(mthis));

                break;
            case 11:
                DdUtil.userLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        DdUtil.toIntent(mthis, UserQrAct.class);
                    }
                });
                break;
            case 12:
                DdUtil.toIntent(mthis, SettingAct.class);
                break;
        }
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);

    }

    /**
     * SimpleAdapter binds "txt_tit" and "txt_2" to the row text views. getView adds the click
     * routing to ol_drawer, the row 0 header, badges and icons. Rows are recycled, so every branch
     * sets visibility both ways.
     */
    public class DrawerListAdapter extends SimpleAdapter {
        public DrawerListAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ol_drawer(position);
                }
            });

            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on row 0 starts an image pick-and-crop with a 2:1 aspect and
                    // 600×300 output, written to imgpath under request code 7. Returning false
                    // reports the long press as unhandled.
                    if (position == 0) {

                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                                null);
                        intent.setType("image/*");
                        // 设置剪裁
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 2);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 600);
                        intent.putExtra("outputY", 300);
                        intent.putExtra("scale", true);
                        intent.putExtra("return-data", false);
                        intent.putExtra("output", Uri.fromFile(new File(imgpath)));
                        intent.putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true); // no face
                        // detection

                        startActivityForResult(intent, 7);
                    }
                    return false;
                }
            });

            // Row 0 shows the header: user picture and name when logged in, and the cropped image
            // at imgpath as background when that file exists. The image is decoded from the file
            // each time the row is bound.
            if (position == 0) {
                view.findViewById(R.id.ll_menu_head).setVisibility(View.VISIBLE);

                ImageView img_head = (ImageView) view.findViewById(R.id.img_head);

                TextView txt_username = (TextView) view
                        .findViewById(R.id.txt_username);

                if (DdUtil.isUserLogin(mthis)) {

                    aq.id(img_head).image(DdUtil.getUserPic(mthis));
                    aq.id(txt_username).text(DdUtil
                            .getUserName(mthis));
                }

                view.findViewById(R.id.img_menu_head).setVisibility(View.VISIBLE);

                view.findViewById(R.id.rl_menu).setVisibility(View.GONE);

                if (new File(imgpath).exists()) {
                    // setBackground exists only from API 16, so older devices use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.findViewById(R.id.ll_menu_head).setBackground(
                                Drawable.createFromPath(imgpath));
                    } else {
                        view.findViewById(R.id.ll_menu_head).setBackgroundDrawable(
                                Drawable.createFromPath(imgpath));
                    }
                }

            } else {
                view.findViewById(R.id.ll_menu_head).setVisibility(View.GONE);
                view.findViewById(R.id.img_menu_head).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
                // A non-empty "red" value shows the count badge; row 4 is the only row whose "red"
                // is ever set.
                String red = DdUtil.getStr(mPlanetTitles.get(position).get("red"));
                if (red.length() > 0) {
                    aq.id(view.findViewById(R.id.red_onum)).visible();
                    aq.id(view.findViewById(R.id.red_onum)).text(red);
                } else {
                    aq.id(view.findViewById(R.id.red_onum)).gone();
                }
            }
            // red_p is hidden first and shown again only for row 9, so a recycled view never keeps
            // the point from another row.
            aq.id(view.findViewById(R.id.red_p)).gone();
            switch (position) {
                case 1:
                    img_icon.setImageResource(R.drawable.menu1);
                    break;
                case 2:
                    img_icon.setImageResource(R.drawable.bal_icon);
                    break;
                case 3:
                    img_icon.setImageResource(R.drawable.my_foot);
                    break;
                case 4:
                    img_icon.setImageResource(R.drawable.coupon_icon);
                    break;
                case 5:
                    img_icon.setImageResource(R.drawable.maintab_yquser);

                    break;
                case 6:
                    img_icon.setImageResource(R.drawable.maintab_yqshop);
                    break;
                case 7:
                    img_icon.setImageResource(R.drawable.main_right_addrs);
                    break;
                case 8:
                    img_icon.setImageResource(R.drawable.menu3);
                    break;
                case 9:
                    img_icon.setImageResource(R.drawable.menu4);
                    if (has_u_mess || new_user_sys_mess > 0) {
                        aq.id(view.findViewById(R.id.red_p)).visible();
                    }
                    break;
                case 10:
                    img_icon.setImageResource(R.drawable.menu5);
                    break;
                case 11:
                    img_icon.setImageResource(R.drawable.qr_icon);
                    break;
                case 12:
                    img_icon.setImageResource(R.drawable.menu6);
                    break;
            }

            return view;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the posted banner setup
     * runs on the UI thread.
     */
    private Handler handler_initBanner = new Handler();
    private Runnable initBanner = new Runnable() {
        @Override
        public void run() {
            KfChatAct.initBanner(mthis, head, banners);
        }
    };

    private Handler handler_hide_tip = new Handler();
    private Runnable hide_tip = new Runnable() {
        @Override
        public void run() {
            hideMainTip();
        }
    };
    View rl_main_myshop;
    View main_share;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Request 7 with data starts a Crop of the picked image into imgpath with a 600:300 aspect.
     * Any other request code, including the crop's own result, reopens the drawer so the new
     * header background shows. A cancelled pick returns null data and nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            if (data != null) {
                Uri uri = data.getData();
                Uri outputUri = Uri.fromFile(new File(imgpath));
                Crop.of(uri, outputUri).withAspect(600, 300).start(mthis);
            }
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * A TranslateAnimation only moves the drawing, so on end the view is laid out again shifted by
     * endX − startX. For example, start 0 and end −200 moves left by 200 px. A negative endX then
     * hides the view.
     */
    public void slideview(final View view, long durationMillis, final float startX,
                          final float endX) {
        aq.id(view).visible();
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0,
                0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(durationMillis);
        animation.setStartOffset(0);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int left = view.getLeft() + (int) (endX - startX);
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
                if (endX < 0) {
                    aq.id(view).gone();
                } else {
                    aq.id(view).visible();
                }
            }
        });
        view.startAnimation(animation);
    }

    FlowLayout food_cates_flow;
    int hei_food_cates_flow = 0;// 默认

    /**
     * Flattens the response into foodlist in bsetlist order, skipping boards missing from
     * "foodlist". Each board adds a title row, then food rows with two foods each, then a "see
     * all" cell. Three foods give title, (f0,f1), (f2, see all). Four foods give title, (f0,f1),
     * (f2,f3), (see all, see all). The maps from the response are modified in place.
     */
    private void intiHotFoods(LinkedHashMap<String, Object> imap) {
        try {
            foodlist.clear();
            LinkedHashMap<String, Object> fmap = DdUtil.getLinkedHashMap(imap.get("foodlist"));
            ArrayList<HashMap<String, Object>> bsetlist = DdUtil.getList(imap.get("bsetlist"));
            final ArrayList<HashMap<String, Object>> picList = DdUtil.getList(imap.get("picList"));
            for (HashMap<String, Object> map_set : bsetlist) {
                String key = DdUtil.getStr(map_set.get("b_tit"));
                if (fmap.get(key) != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("board_name_tit", key);
                    map.put("b_order", map_set.get("b_order"));
                    foodlist.add(map);

                    ArrayList<HashMap<String, Object>> list_ = DdUtil.getList(fmap.get(key));
                    // Steps by two: item i becomes the row, and item i + 1's fields are copied
                    // onto it with a "2" suffix. An odd last item has no second half.
                    for (int i = 0; i < list_.size(); i += 2) {

                        HashMap<String, Object> hashMap1 = list_.get(i);
                        String nname = "来自: ";
                        hashMap1.put("nname", nname + hashMap1.get("nname"));
                        foodlist.add(hashMap1);

                        if (list_.size() > i + 1) {
                            HashMap<String, Object> hashMap2 = list_.get(i + 1);
                            hashMap1.put("bid2", hashMap2.get("bid"));
                            hashMap1.put("board_name2", hashMap2.get("board_name"));
                            hashMap1.put("cid2", hashMap2.get("cid"));
                            hashMap1.put("nickname2", hashMap2.get("nickname"));
                            hashMap1.put("id2", hashMap2.get("id"));
                            hashMap1.put("fname2", hashMap2.get("fname"));
                            hashMap1.put("pic2", hashMap2.get("pic"));
                            hashMap1.put("nname2", nname + hashMap2.get("nname"));
                            hashMap1.put("hp_num2", hashMap2.get("hp_num"));
                            hashMap1.put("vodimg2", hashMap2.get("vodimg"));
                            hashMap1.put("vodurl2", hashMap2.get("vodurl"));
                        }
                    }

                    // An empty pic2 on the last row means its second slot is free, so the see-all
                    // cell goes there. With no foods the last row is the board title itself, which
                    // gets these fields but is drawn only as a title.
                    boolean isAdd = false;
                    if (foodlist.size() > 0) {
                        HashMap<String, Object> hashMap2 = foodlist.get(foodlist.size() - 1);
                        if (DdUtil.getStr(hashMap2.get("pic2")).length() == 0) {
                            hashMap2.put("more_tit2", "看看所有\n" + key);
                            hashMap2.put("q", key);
                            hashMap2.put("pic2", setUtil.none_url);
                            isAdd = true;
                        }
                    }
                    if (!isAdd) {
                        HashMap<String, Object> map_ = new HashMap<String, Object>();
                        map_.put("more_tit", "看看所有\n" + key);
                        map_.put("more_tit2", "看看所有\n" + key);
                        map_.put("q", key);
                        map_.put("pic", setUtil.none_url);
                        map_.put("pic2", map_.get("pic"));

                        foodlist.add(map_);
                    }

                }

            }
            food_adapter.notifyDataSetChanged();

            // Each picList entry adds a tile to the horizontal strip, and tapping it opens
            // Main2Act with its "to" and "name". Tiles are appended, and this runs once per
            // onCreate.
            if (picList.size() > 0) {
                LinearLayout rl_pic_list = (LinearLayout) head
                        .findViewById(R.id.rl_pic_list);

                head.findViewById(R.id.hs_pic_list).setVisibility(View.VISIBLE);
                for (HashMap<String, Object> map : picList) {
                    View v = aq.inflate(null, R.layout.main_pic_itm, null);
                    aq.id(v.findViewById(R.id.pic)).imageAq(
                            DdUtil.getStr(map.get("pic")), true);
                    aq.id(v.findViewById(R.id.txt)).text(DdUtil
                            .getStr(map.get("name")));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int to = DdUtil.getInt(map.get("to"));
                            String b_tit = DdUtil.getStr(map.get("name"));
                            Intent it = new Intent(mthis, Main2Act.class);

                            it.putExtra("to", to);
                            it.putExtra("b_tit", b_tit);
                            mthis.startActivity(it);
                        }

                        private int getToPos(HashMap<String, Object> map) {
                            final String o_tit = DdUtil.getStr(map.get("name"));
                            int to = DdUtil.getInt(map.get("to"));
                            int i = 0;
                            for (HashMap<String, Object> map_ : foodlist) {
                                int b_order = DdUtil.getInt_(map_.get("b_order"));
                                if (b_order == to) {
                                    break;
                                }
                                i++;
                            }
                            return i + 1;
                        }
                    });
                    rl_pic_list.addView(v);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Timer timer_first;

    @Override
    protected void onStop() {

        super.onStop();
        // Video playback in the food rows is released whenever the screen stops.
        VideoPlayerManager.instance().releaseVideoPlayer();

    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first, and the activity handles it only when the
        // player does not.
        if (VideoPlayerManager.instance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private Runnable closeLogo = new Runnable() {

        @Override
        public void run() {
            findViewById(R.id.rl_logo).setVisibility(View.GONE);
        }

    };

    private Handler timehandler = new Handler();

    /**
     * Only when DDApplication.isTest is set: opens a web page with the cook id and the stored
     * "token_c".
     */
    private void otherfun() {
        if (DDApplication.isTest) {
            DdUtil.toWeb(mthis, "包邮设置", 1, "http://app-server.example/ffood/app/h5/yfset/set0.jsp?cid=" + DdUtil.getCookId(mthis) + "&tk=" + DdUtil.readPreferences(mthis, "token_c"));

        }
    }

    private void otherfun1() {
        if (DDApplication.isTest) {
        }
    }

    /**
     * Static, set from the config and read by drawer row 9 to show its red point.
     */
    public static int new_user_sys_mess = 0;
    private View img_mess_0;
    private View main_mess_red;
    int has_new_mess = 0;

    private void setMidClick() {
        aq.ajax("http://app-server.example/ffood/rest/appfun.jsp?op=testnet",
                String.class, -1, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String rs, AjaxStatus status) {
                        try {
                            String ip = rs.substring(rs.indexOf("s:") + 2);
                            ip = ip.substring(0, ip.indexOf("e:")).trim();
                            DdUtil.url_test = "http://"+ip
                                    +"/ffood/rest/";
                            if(ip.length()>0){
                                DdUtil.writePreferences(mthis,
                                        "DdUtil.url_test", DdUtil.url_test);
                            } else {
                                DdUtil.surl = R.string.server_url;
                                DdUtil.url_test = "";
                                DdUtil.writePreferences(mthis,
                                        "DdUtil.url_test", DdUtil.url_test);
                            }

                            Toast.makeText(DDApplication.getInstance(), DdUtil.url_test, 1000).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        super.callback(url, rs, status);
                    }

                });
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated; later
     * binds take them from the view's tag.
     */
    static class ViewHolder {
        View ll_board_name_tit;
        View board_name_tit;
        View more_tit;
        View more_tit2;
        View hp_has_icon;
        View hp_has_icon2;
        View ll_main;
        View ll_1;
        View ll_2;
        View fname;
        View fname2;
        View nname;
        View nname2;
        View nickname;
        View nickname2;
        View rl_videoplayer;
        View rl_videoplayer2;
        View pic_v;
        View pic2_v;
        View jcVideoPlayer;
        View jcVideoPlayer2;
        ImageView img_play;
        ImageView img_play2;
        ImageView img_play_back;
        ImageView img_play_back2;
    }

    /**
     * Binds foodlist rows. Title rows show only the board header. Food rows show two cells through
     * DdUtil.setMainPic, slot 1 and slot 2. Recycled rows get every text and visibility set again
     * on each bind.
     */
    public class FoodListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @SuppressWarnings("static-access")
        public FoodListAdapter(Activity context) {
            inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return foodlist.size();
        }

        @Override
        public Object getItem(int position) {

            return foodlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final HashMap<String, Object> map = DdUtil.getHashMap(foodlist
                    .get(position));

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // If inflating the full row layout throws, the small row layout is used instead.
                // Both need the same view ids for the holder.
                try {
                    convertView = inflater.inflate(R.layout.main_foodlist_item,
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                    convertView = inflater.inflate(
                            R.layout.main_foodlist_item_small, null);

                }

                holder.ll_board_name_tit = convertView.findViewById(R.id.ll_board_name_tit);
                holder.ll_main = convertView.findViewById(R.id.ll_main);
                holder.pic_v = convertView.findViewById(R.id.pic);
                holder.pic2_v = convertView.findViewById(R.id.pic2);

                holder.ll_1 = convertView.findViewById(R.id.ll_1);
                holder.ll_2 = convertView.findViewById(R.id.ll_2);
                holder.more_tit = convertView.findViewById(R.id.more_tit);
                holder.more_tit2 = convertView.findViewById(R.id.more_tit2);
                holder.hp_has_icon = convertView.findViewById(R.id.hp_has_icon);
                holder.hp_has_icon2 = convertView.findViewById(R.id.hp_has_icon2);

                holder.board_name_tit = convertView.findViewById(R.id.board_name_tit);
                holder.fname = convertView.findViewById(R.id.fname);
                holder.nickname = convertView.findViewById(R.id.nickname);
                holder.nname = convertView.findViewById(R.id.nname);

                holder.fname2 = convertView.findViewById(R.id.fname2);
                holder.nickname2 = convertView.findViewById(R.id.nickname2);
                holder.nname2 = convertView.findViewById(R.id.nname2);

                holder.rl_videoplayer = convertView.findViewById(R.id.rl_videoplayer);
                holder.rl_videoplayer2 = convertView.findViewById(R.id.rl_videoplayer2);
                holder.jcVideoPlayer = convertView.findViewById(R.id.videoplayer);
                holder.jcVideoPlayer2 = convertView.findViewById(R.id.videoplayer2);
                holder.img_play_back = (ImageView) convertView.findViewById(R.id.img_play_back);
                holder.img_play_back2 = (ImageView) convertView.findViewById(R.id.img_play_back2);
                holder.img_play = (ImageView) convertView.findViewById(R.id.img_play);
                holder.img_play2 = (ImageView) convertView.findViewById(R.id.img_play2);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            aq.id(holder.board_name_tit).text(DdUtil.getStr(map
                    .get("board_name_tit")));
            aq.id(holder.more_tit).text(DdUtil.getStr(map
                    .get("more_tit")));
            aq.id(holder.more_tit2).text(DdUtil.getStr(map
                    .get("more_tit2")));
            aq.id(holder.fname).text(DdUtil.getStr(map
                    .get("fname")));
            aq.id(holder.fname2).text(DdUtil.getStr(map
                    .get("fname2")));
            aq.id(holder.nickname).text(DdUtil.getStr(map
                    .get("nickname")));
            aq.id(holder.nickname2).text(DdUtil.getStr(map
                    .get("nickname2")));
            aq.id(holder.nname).text(DdUtil.getStr(map
                    .get("nname")));
            aq.id(holder.nname2).text(DdUtil.getStr(map
                    .get("nname2")));

            String board_name_tit = DdUtil.getStr(map.get("board_name_tit"));

            // A non-empty board_name_tit marks a title row. Otherwise the row is a food pair or a
            // see-all cell.
            if (board_name_tit.length() > 0) {
                aq.id(holder.ll_board_name_tit).visible();
                holder.ll_main.setVisibility(View.GONE);
            } else {
                aq.id(holder.ll_board_name_tit).gone();
                holder.ll_main.setVisibility(View.VISIBLE);
                String pic2 = DdUtil.getStr(map.get("pic2"));
                DdUtil.setMainPic(mthis, map, convertView, holder.pic_v, holder.jcVideoPlayer, holder.rl_videoplayer, holder.img_play_back, holder.img_play, DdUtil.getStr(map.get("pic")), 1);
                DdUtil.setMainPic(mthis, map, convertView, holder.pic2_v, holder.jcVideoPlayer2, holder.rl_videoplayer2, holder.img_play_back2, holder.img_play2, pic2, 2);

                // ll_2 is made visible first, because a recycled row may have hidden it.
                holder.ll_2.setVisibility(View.VISIBLE);
                final String q = DdUtil.getStr(map.get("q"));
                final String more_tit = DdUtil.getStr(map.get("more_tit"));
                final String more_tit2 = DdUtil.getStr(map.get("more_tit2"));

                holder.more_tit.setVisibility(View.GONE);
                holder.more_tit2.setVisibility(View.GONE);

                // Row shapes: no fname is a see-all-only row, so more_tit shows and ll_2 hides.
                // fname without fname2 is an odd last row, where the see-all text in slot 2 shows.
                // If neither more field is present, ll_2 hides.
                if (DdUtil.getStr(map.get("fname")).length() == 0) {
                    if (more_tit.length() > 0) {
                        holder.more_tit.setVisibility(View.VISIBLE);
                        holder.ll_2.setVisibility(View.GONE);
                    } else if (more_tit2.length() > 0) {
                        holder.more_tit2.setVisibility(View.VISIBLE);
                    }
                } else if (DdUtil.getStr(map.get("fname2")).length() == 0) {
                    if (more_tit.length() > 0) {
                        holder.more_tit.setVisibility(View.VISIBLE);
                    } else if (more_tit2.length() > 0) {
                        holder.more_tit2.setVisibility(View.VISIBLE);
                    } else {
                        holder.ll_2.setVisibility(View.GONE);
                    }
                }

                int hp_num = DdUtil.getInt(map.get("hp_num"));
                if (hp_num > 0) {
                    holder.hp_has_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.hp_has_icon.setVisibility(View.GONE);
                }

                int hp_num2 = DdUtil.getInt(map.get("hp_num2"));
                if (hp_num2 > 0) {
                    holder.hp_has_icon2.setVisibility(View.VISIBLE);
                } else {
                    holder.hp_has_icon2.setVisibility(View.GONE);
                }

                // Each cell opens the food by its id, or with a see-all text opens a list for q. q
                // containing "推荐" goes to HotFoodListAct; any other q goes to
                // SearchFoodListDetailAct with type 1 and hot 0.
                holder.ll_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (more_tit.length() == 0) {
                            Intent it = new Intent(mthis, FoodDetailAct.class);
                            it.putExtra("fsid", DdUtil.getInt(map.get("id")));
                            MainAct.this.startActivity(it);
                            hideMainTip();
                        } else {
                            if (DdUtil.getStr(map.get("q")).indexOf("推荐") >= 0) {
                                DdUtil.toIntent(mthis, HotFoodListAct.class);
                            } else {
                                Intent it = new Intent(mthis, SearchFoodListDetailAct.class);
                                it.putExtra("q", q);
                                it.putExtra("type", 1);
                                it.putExtra("hot", 0);
                                mthis.startActivity(it);
                            }
                        }
                    }
                });
                holder.ll_2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (more_tit2.length() == 0) {
                            Intent it = new Intent(mthis, FoodDetailAct.class);
                            // The second cell uses the "id2" copied from item i + 1 in
                            // intiHotFoods.
                            it.putExtra("fsid", DdUtil.getInt(map.get("id2")));
                            MainAct.this.startActivity(it);
                            hideMainTip();
                        } else {
                            if (DdUtil.getStr(map.get("q")).indexOf("推荐") >= 0) {
                                DdUtil.toIntent(mthis, HotFoodListAct.class);
                            } else {
                                Intent it = new Intent(mthis, SearchFoodListDetailAct.class);
                                it.putExtra("q", q);
                                it.putExtra("type", 1);
                                it.putExtra("hot", 0);
                                mthis.startActivity(it);
                            }
                        }
                    }
                });
            }
            return convertView;
        }
    }

}

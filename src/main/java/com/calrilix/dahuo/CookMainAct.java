/*
 * Shows a cook's orders as six CookMainFragment pages in a ViewPager. Five top buttons choose an
 * order type (datetype), and up to four sort tabs choose which page, and so which ordering, is
 * shown. Choosing a type goes through dateBtnFun, which updates the sort bar, moves the pager to
 * page 1 and reloads the first list page. Swiping onto the edge pages 0 and 5 steps to the
 * previous or next type instead of showing a list. The fragments are held in static fields so
 * handlers reach them by class name, and the static isRefresh flag tells the next onResume to
 * reload the current type.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taldario.act.BaseFragmentActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyFragmentPagerAdapter;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mthis, aq and needAnim are not declared here and come from BaseFragmentActivity; every handler
 * below works through them.
 */
public class CookMainAct extends BaseFragmentActivity {
    private ViewPager mPager;
    int screenW;

    private float position_one;
    private float position_two;
    /**
     * Read from the "showlogo" intent extra; when true, onCreate also opens the logo screen on top
     * of this one.
     */
    private boolean showlogo;

    /**
     * Pager page of the selected sort tab, 1 to 4; the edge pages 0 and 5 reset it to 1 before
     * changeByIndex highlights it.
     */
    public int currIndex;

    /**
     * Static, so it can be set from outside this instance; onResume reloads the current type only
     * while it is true and then clears it.
     */
    public static boolean isRefresh = true;
    public static HashMap<String, Object> sel_map;

    /**
     * Type of the highlighted top button, used as a guard so tapping the selected button does
     * nothing. Callers that must force a reload first set it to a different value, e.g. onResume
     * sets 0 before calling t_btn_4Click.
     */
    int t_btn_type = 1;

    View t_btn_1, t_btn_2, t_btn_3, t_btn_4;

    View t_btn_5;

    /**
     * Set on page selection: 1 or 2 for pages 1 and 2, shifted to 3 or 4 when datetype is 3.
     */
    public int sorttype = 1;// 排序类
    /**
     * Current order type, 1 to 5, set by dateBtnFun: 3 hides the sort bar, 4 switches it to the
     * two cancellation tabs, and 5 hides the fourth tab.
     */
    public int datetype = 1;

    /**
     * When page 1 is selected, the size of list1 decides whether the list or the no-data tip is
     * shown; types 3 and 4 clear it before reloading.
     */
    public ArrayList list1 = new ArrayList();
    public ArrayList list2 = new ArrayList();
    public ArrayList list3 = new ArrayList();

    public ArrayList list4 = new ArrayList();
    public ArrayList list4_ori = new ArrayList();
    public ArrayList list5 = new ArrayList();

    // 控制提示和空数据框是否显示
    public boolean isShowTip = true;

    public int n1, n2, n3;

    public int cancel_tip_num;

    public TextView tvTab1, tvTab2, tvTab3, tvTab4;

    private ArrayList<Fragment> fragmentsList;

    /**
     * Created in initFragment with their page index; static so dateBtnFun and the page listener
     * can reach them as CookMainAct.f1 and so on.
     */
    public static CookMainFragment f0;
    public static CookMainFragment f1;
    public static CookMainFragment f2;
    public static CookMainFragment f3;
    public static CookMainFragment f4;
    public static CookMainFragment f5;

    private String hasHistory;

    /**
     * Read from the "tab" intent extra, -1 when absent; onResume opens type 2 once when it is 2.
     */
    int tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that whatever the base class does there
        // already finds this layout's views; aq and mthis are used only after the super call.
        setContentView(R.layout.cookmain);
        super.onCreate(savedInstanceState);

        mPager = (ViewPager) findViewById(R.id.vPager);
        tvTab1 = (TextView) findViewById(R.id.tv_tab_1);
        tvTab2 = (TextView) findViewById(R.id.tv_tab_2);
        tvTab3 = (TextView) findViewById(R.id.tv_tab_3);
        tvTab4 = (TextView) findViewById(R.id.tv_tab_4);

        t_btn_1 = findViewById(R.id.t_btn_1);
        t_btn_2 = findViewById(R.id.t_btn_2);
        t_btn_3 = findViewById(R.id.t_btn_3);
        t_btn_4 = findViewById(R.id.t_btn_4);
        t_btn_5 = findViewById(R.id.t_btn_5);
        showlogo = getIntent().getBooleanExtra("showlogo", false);

        // With the extra set, the app is initialised and the logo activity is opened above this
        // one with no transition, so this screen is already built underneath it.
        if (showlogo) {
            DdUtil.intiApp(mthis);
            Intent it = new Intent(mthis, CookLogoAct.class);
            startActivity(it);
            overridePendingTransition(0, 0);
        }
        aq.id(R.id.image_nodata).gone();
        aq.id(R.id.img_main1).image(R.drawable.ct2_);
        aq.id(R.id.btn_main1).textColorId(R.color.orange);
        tab=getIntent().getIntExtra("tab",-1);

        DdUtil.setTitle(mthis, "订单", "搜索", new ICallBack() {
            @Override
            public void OnCallBack() {
                DdUtil.toIntent(mthis, CookOrderOldAct.class);
            }
        });

        aq.id(R.id.qr_btn).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DdUtil.toIntent(mthis, CaptureQrActivity.class);
            }
        });

        // Brings MainAct forward, closes this activity and the four sibling activities named in
        // the list, then finishes; onKeyDown does the same for the back key.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View view) {
                Intent it = new Intent(mthis, MainAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
                DdUtil.cleanAct("CookMainAct,PublishFoodListAct,CookIncomeAct,HpListAct,CookMoreAct");
                finish();
            }
        });

        // 底部按钮
        aq.id(R.id.rl_btn1).clicked(new View.OnClickListener() {

            @Override
			public void onClick(View view) {
                // Set before this activity is reordered to the front, so the onResume that follows
                // reloads the current order type.
                isRefresh = true;
                Intent it = new Intent(mthis, CookMainAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
            }
        });

        aq.id(R.id.rl_btn2).clicked(new View.OnClickListener() {

            @Override
			public void onClick(View view) {

                Intent it = new Intent(mthis, PublishFoodListAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
            }
        });

        aq.id(R.id.rl_btn_hp).clicked(new View.OnClickListener() {

            @Override
			public void onClick(View view) {
                DdUtil.writePreferencesBoolean(mthis, "tip_qhd", true);
                Intent it = new Intent(mthis, HpListAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
            }
        });

        aq.id(R.id.rl_btn4).clicked(new View.OnClickListener() {

            @Override
			public void onClick(View view) {
                Intent it = new Intent(mthis, CookIncomeAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
            }
        });

        aq.id(R.id.rl_btn5).clicked(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
                Intent it = new Intent(mthis, CookMoreAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
            }
        });

        if (!(this instanceof CookMainAct))
            findViewById(R.id.img_back).setVisibility(View.GONE);
        // The fragments must exist before any type change touches the static f1 and f3.
        initFragment();
        // Opening this screen clears MainAct's new-order count and hides the red2 badge.
        MainAct.has_new_order = 0;
        aq.id(R.id.red2).gone();
    }

    /**
     * Resets all five type buttons to black on white and shows img_tab2 to img_tab5. img_tab1 is
     * not touched here, so each click handler sets it itself; dateBtnFun then highlights the
     * chosen button.
     */
    private void set_t_btns() {
        aq.id(R.id.t_btn_1).textColorId(R.color.black);
        aq.id(R.id.t_btn_2).textColorId(R.color.black);
        aq.id(R.id.t_btn_3).textColorId(R.color.black);
        aq.id(R.id.t_btn_4).textColorId(R.color.black);
        aq.id(R.id.t_btn_5).textColorId(R.color.black);

        aq.id(R.id.t_btn_1).backgroundColorId(R.color.white);
        aq.id(R.id.t_btn_2).backgroundColorId(R.color.white);
        aq.id(R.id.t_btn_3).backgroundColorId(R.color.white);
        aq.id(R.id.t_btn_4).backgroundColorId(R.color.white);
        aq.id(R.id.t_btn_5).backgroundColorId(R.color.white);

        aq.id(R.id.img_tab2).visible();
        aq.id(R.id.img_tab3).visible();
        aq.id(R.id.img_tab4).visible();
        aq.id(R.id.img_tab5).visible();
    }

    @OnClick(R.id.rl_mess)
    public void rl_messClick(View v)
    {
        // Hides the message badge and sets the shared flag to "false" so onResume keeps it hidden,
        // then opens recent contacts for "c" plus the cook id.
        aq.id(R.id.red_mess).invisible();
        PublishFoodListAct.hasNewMessage="false";
        messUtil.toRecentContact(mthis, "c" + DdUtil.getCookId(mthis));
    }
    @OnClick(R.id.img_excel)
    public void img_excelClick(View v)
    {
        DdUtil.toIntent(mthis, CrmGuideAct.class);
    }
    /** 切换订单类型并刷新列表 */
    @SuppressWarnings("deprecation")
    private void dateBtnFun(View v, int num) {

        // Sort bar per type: 3 hides the bar; 4 shows only the pending-cancel and cancelled tabs
        // with the first one checked; 1, 2 and 5 show the name, guest, time and pickup tabs with
        // the first one checked, and 5 hides the pickup tab.
        if (num == 3) {
            aq.id(R.id.linearLayout1).gone();
            aq.id(R.id.line_main).gone();
        } else if (num == 4) {
            // 待取消订单
            aq.id(R.id.linearLayout1).visible();
            aq.id(R.id.line_main).visible();
            aq.id(R.id.tv_tab_1).text("√ 待取消");
            aq.id(R.id.tv_tab_1).textColorId(R.color.orange);

            aq.id(R.id.tv_tab_2).text("  已取消");

            aq.id(R.id.tv_tab_3).gone();
            aq.id(R.id.tv_tab_4).gone();
        } else {
            aq.id(R.id.tv_tab_3).visible();

            aq.id(R.id.tv_tab_1).text("√ 按名称");
            aq.id(R.id.tv_tab_2).text("按客人");
            aq.id(R.id.tv_tab_2).textColorId(R.color.black);
            aq.id(R.id.tv_tab_3).text("按时间");
            aq.id(R.id.tv_tab_4).text("按取货点");

            aq.id(R.id.linearLayout1).visible();
            aq.id(R.id.line_main).visible();
            if (num == 5)
                aq.id(R.id.tv_tab_4).gone();
            else
                aq.id(R.id.tv_tab_4).visible();
        }

        // datetype and t_btn_type are set together, so after any dateBtnFun call the click guard
        // matches the type shown.
        datetype = num;
        t_btn_type = num;
        set_t_btns();

        aq.id(v).textColorId(R.color.orange);
        aq.id(v).background(R.drawable.btn_white_top);

        // Returns to page 1; if the pager was on another page, this fires onPageSelected(1). f1
        // and f3 restart paging from topage 1 before f1 reloads its list.
        mPager.setCurrentItem(1, true);
        CookMainAct.f1.topage = 1;
        CookMainAct.f3.topage = 1;
        CookMainAct.f1.hasNextPage = "fasle";
        CookMainAct.f3.hasNextPage = "fasle";

        CookMainAct.f1.intiList();
    }

    @OnClick(R.id.t_btn_1)
    public void t_btn_1Click(View v) {

        // Guard against reloading the type already shown; see t_btn_type.
        if (t_btn_type == 1) {
            return;
        }
        dateBtnFun(v, 1);
        aq.id(R.id.img_tab1).gone();
        if (isShowTip) {
        }
    }

    @OnClick(R.id.t_btn_2)
    public void t_btn_2Click(View v) {
        if (t_btn_type == 2) {
            return;
        }

        dateBtnFun(v, 2);
        aq.id(R.id.img_tab1).visible();
        aq.id(R.id.img_tab2).gone();
    }

    @OnClick(R.id.t_btn_3)
    public void t_btn_3Click(View v) {
        if (t_btn_type == 3) {
            return;
        }
        // Types 3 and 4 empty list1 before reloading, so the no-data check on page 1 does not
        // count old rows.
        list1.clear();
        dateBtnFun(v, 3);
        aq.id(R.id.img_tab1).visible();
        aq.id(R.id.img_tab3).gone();
        if (isShowTip) {
            aq.id(R.id.txt_nodata).text("暂无订单");
        }
    }

    /**
     * 待取消订单
     *
     * @param v
     */
    @OnClick(R.id.t_btn_4)
    public void t_btn_4Click(View v) {
        if (t_btn_type == 4) {
            return;
        }
        list1.clear();

        dateBtnFun(v, 4);
        aq.id(R.id.img_tab1).visible();
        aq.id(R.id.img_tab4).gone();
        if (isShowTip) {
            aq.id(R.id.txt_nodata).text("暂无订单");
        }
    }

    @OnClick(R.id.t_btn_5)
    public void t_btn_5Click(View v) {
        if (t_btn_type == 5) {
            return;
        }
        dateBtnFun(v, 5);

        aq.id(R.id.img_tab1).visible();
        aq.id(R.id.img_tab5).gone();
    }

    @OnClick(R.id.btn_tip)
    public void btn_tipClick(View v) {
        Intent it = new Intent(mthis, PublishFoodListAct.class);
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mthis.startActivity(it);

    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        Intent it = new Intent(mthis, PublishFoodListAct.class);
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mthis.startActivity(it);
    }

    /**
     * Calls dateBtnFun directly, so type 1 is reloaded even when it is already selected, unlike
     * t_btn_1Click.
     */
    public void netFun() {
        dateBtnFun(t_btn_1, 1);
        aq.id(R.id.img_tab1).gone();
    }

    @Override
    protected void onResume() {
        // When the activity set tracked by DdUtil holds one entry or none, the app is restarted
        // through DdUtil.restartApp.
        if (DdUtil.actset.size() <= 1) {
            DdUtil.restartApp(mthis);
        }
        // A "tab" extra of 2 opens type 2 once; tab is reset first so later resumes take the other
        // branch.
        if(tab==2)
        {
            tab=-1;
            dateBtnFun(t_btn_2, 2);
            aq.id(R.id.img_tab2).gone();
        }else {
            // Otherwise the current type is reloaded only while isRefresh is set and the type is
            // not 3. The flag is consumed, so ordinary resumes keep the list as it is.
            if (datetype != 3 && isRefresh) { // 类型3时不刷新
                isRefresh = false;
                switch (datetype) {
                    case 1:
                        dateBtnFun(t_btn_1, 1);
                        aq.id(R.id.img_tab2).visible();
                        break;
                    case 2:
                        dateBtnFun(t_btn_2, 2);
                        aq.id(R.id.img_tab2).gone();

                        break;
                    case 3:
                        t_btn_3Click(null);
                        break;
                    case 4:
                        // t_btn_type is zeroed so t_btn_4Click passes its guard even though type 4
                        // is already current.
                        t_btn_type = 0;
                        t_btn_4Click(t_btn_4);
                        break;
                }
            }
        }

        // The shared flag is a string: "true" shows the badge and "false" hides it, and any other
        // value leaves it as it was.
        if ("true".equals(PublishFoodListAct.hasNewMessage)) {
            mthis.aq.id(mthis.findViewById(R.id.red_mess)).visible();
        } else if ("false".equals(PublishFoodListAct.hasNewMessage)) {
            mthis.aq.id(mthis.findViewById(R.id.red_mess)).invisible();
        }
        super.onResume();
    }

    /**
     * 跳转动画
     */
    @Override
    public void showAnim() {
        // When the base class asks for an animation, the transition is turned off on API 7 and
        // above.
        if (needAnim && Build.VERSION.SDK_INT >= 7) {
            mthis.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Same navigation as the back arrow; the event is still passed on to super.onKeyDown
            // afterwards.
            case KeyEvent.KEYCODE_BACK:

                Intent it = new Intent(mthis, MainAct.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mthis.startActivity(it);
                DdUtil.cleanAct("CookMainAct,PublishFoodListAct,CookIncomeAct,HpListAct,CookMoreAct");
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds six fragments, indexes 0 to 5, in pager order. Sort tabs 1 to 4 map straight to pages
     * 1 to 4, and pages 0 and 5 serve only as swipe edges for changing type.
     */
    private void initFragment() {
        fragmentsList = new ArrayList<Fragment>();

        f0 = CookMainFragment.newInstance((CookMainAct) mthis, 0);
        f1 = CookMainFragment.newInstance((CookMainAct) mthis, 1);
        f2 = CookMainFragment.newInstance((CookMainAct) mthis, 2);
        f3 = CookMainFragment.newInstance((CookMainAct) mthis, 3);
        f4 = CookMainFragment.newInstance((CookMainAct) mthis, 4);
        f5 = CookMainFragment.newInstance((CookMainAct) mthis, 5);

        fragmentsList.add(f0);
        fragmentsList.add(f1);
        fragmentsList.add(f2);
        fragmentsList.add(f3);
        fragmentsList.add(f4);
        fragmentsList.add(f5);

        tvTab1.setOnClickListener(new MyOnClickListener(1));
        tvTab2.setOnClickListener(new MyOnClickListener(2));
        tvTab3.setOnClickListener(new MyOnClickListener(3));
        tvTab4.setOnClickListener(new MyOnClickListener(4));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // get the screen width
        screenW = dm.widthPixels;

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Keeps up to three pages on each side of the current one alive while swiping.
        mPager.setOffscreenPageLimit(3);
        mPager.setCurrentItem(1, true);
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
		public void onPageScrollStateChanged(int state) {
        }

        @Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
		public void onPageSelected(int position) {
            try {
                // rl_date_top is hidden on every page change.
                mthis.findViewById(R.id.rl_date_top).setVisibility(View.GONE);

                switch (position) {
                    // Page 0 steps back one type, and at type 1 it just bounces back to page 1.
                    // Example with datetype 3: datetype becomes 2 and t_btn_type becomes 3, so
                    // t_btn_2Click passes its guard, and its dateBtnFun call moves the pager back
                    // to page 1.
                    case 0:
                        if (datetype == 1) {
                            mPager.setCurrentItem(1);
                        } else {
                            datetype--;
                            t_btn_type = datetype + 1;
                            currIndex = 1;

                            switch (datetype) {
                                case 1:
                                    t_btn_1Click(t_btn_1);
                                    break;
                                case 2:
                                    t_btn_2Click(t_btn_2);
                                    break;
                                case 3:
                                    t_btn_3Click(t_btn_3);
                                    break;
                                case 4:
                                    t_btn_4Click(t_btn_4);
                                    break;
                            }
                        }
                        break;
                    case 1:
                        // For type 3, the sort codes become 3 and 4 instead of 1 and 2.
                        if (datetype != 3) {
                            sorttype = 1;
                        } else {
                            sorttype = 3;

                        }
                        currIndex = position;
                        // Page 1 shows the list when list1 has rows and the no-data tip otherwise,
                        // then refreshes f1; this is skipped while f1.listView1 is null.
                        if (f1.listView1 != null) {
                            if (list1.size() > 0) {
                                f1.listView1.setVisibility(View.VISIBLE);
                                mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).gone();
                            } else {
                                f1.listView1.setVisibility(View.GONE);
                                aq.id(mthis.findViewById(R.id.tip_nodata)).visible();
                            }
                            f1.setList();
                        }
                        break;
                    case 2:
                        if (datetype != 3) {
                            sorttype = 2;
                        } else {
                            sorttype = 4;
                        }
                        currIndex = position;
                        // Type 3 has no sort bar, so reaching page 2 moves on to the next type
                        // instead of showing f2.
                        if (datetype == 3) {
                            toNextTab();
                        } else
                            f2.setList();

                        break;
                    case 3:
                        currIndex = 3;
                        // Type 4 shows only two tabs, so reaching page 3 moves on to the next
                        // type.
                        if (datetype == 4) {
                            toNextTab();
                        } else
                            f3.setList();

                        break;
                    case 4:
                        currIndex = 4;
                        f4.setList();
                        break;
                    case 5:
                        // For type 3, page 5 jumps to page 2, which fires onPageSelected(2) and
                        // from there toNextTab; the other types call toNextTab directly.
                        if (datetype == 3) {
                            mPager.setCurrentItem(2);
                        } else {
                            toNextTab();
                        }
                        break;
                    default:
                        break;
                }
                // Highlights the sort tab for currIndex. Exceptions from any branch are printed
                // and swallowed, so a failed page switch leaves the screen as it is.
                changeByIndex(currIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Advances to the next type and wraps at 5, so type 5 is never reached this way: 4 becomes
         * 5, which becomes 1. t_btn_type is set one below the new type so the click guard passes,
         * e.g. 0 for type 1.
         */
        protected void toNextTab() {
            datetype++;
            if (datetype >= 5) {
                datetype = 1;
            }

            t_btn_type = datetype - 1;
            currIndex = 1;
            switch (datetype) {
                case 1:
                    t_btn_1Click(t_btn_1);
                    break;
                case 2:
                    t_btn_2Click(t_btn_2);
                    break;
                case 3:
                    t_btn_3Click(t_btn_3);
                    break;
                case 4:
                    t_btn_4Click(t_btn_4);
                    break;
            }
        }
    }




    /**
     * Resets the four sort tabs to black, unchecked labels, naming the first two for cancellation
     * when datetype is 4. It then marks the tab at index in orange with a "√ " prefix; an index
     * outside 1 to 4 leaves no tab marked.
     */
    private void changeByIndex(int index) {
        aq.id(R.id.tv_tab_1).textColorId(R.color.black);
        aq.id(R.id.tv_tab_2).textColorId(R.color.black);
        aq.id(R.id.tv_tab_3).textColorId(R.color.black);
        aq.id(R.id.tv_tab_4).textColorId(R.color.black);

        if (datetype == 4) {

            aq.id(R.id.tv_tab_1).text("待取消");
            aq.id(R.id.tv_tab_2).text("已取消");
        } else {

            aq.id(R.id.tv_tab_1).text("按名称");
            aq.id(R.id.tv_tab_2).text("按客人");
        }

        aq.id(R.id.tv_tab_3).text("按时间");
        aq.id(R.id.tv_tab_4).text("按取货点");

        switch (index) {
            case 1:
                aq.id(R.id.tv_tab_1).textColorId(R.color.orange);
                if (datetype == 4)
                    aq.id(R.id.tv_tab_1).text("√ 待取消");
                else
                    aq.id(R.id.tv_tab_1).text("√ 按名称");

                break;
            case 2:
                aq.id(R.id.tv_tab_2).textColorId(R.color.orange);
                if (datetype == 4)
                    aq.id(R.id.tv_tab_2).text("√ 已取消");
                else
                    aq.id(R.id.tv_tab_2).text("√ 按客人");

                break;
            case 3:
                aq.id(R.id.tv_tab_3).textColorId(R.color.orange);
                aq.id(R.id.tv_tab_3).text("√ 按时间");

                break;
            case 4:
                aq.id(R.id.tv_tab_4).textColorId(R.color.orange);
                aq.id(R.id.tv_tab_4).text("√ 按取货点");

                break;
        }
    }

    /**
     * Maps a sort tab to the pager page with the same index.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
		public void onClick(View v) {
            // changeByIndex is also called here because setCurrentItem does not fire
            // onPageSelected when the pager is already on that page.
            mPager.setCurrentItem(index);
            changeByIndex(index);
        }
    }
}

/*
 * Builds a statistics list from JSON fetched at a URL supplied by the launching screen, and keeps
 * a plain-text copy of every row for copying or sharing. onCreate reads the intent extras, builds
 * the query URL from the base plus the itype flag, and calls netErrorFun; the tab handlers change
 * itype and reload through the same path. A selection mode, tracked only by the btn_outall label
 * text, lets the user tick rows and copy just their texts, which are stored as each row view's
 * tag. Other buttons replace this screen with sibling screens, passing hid, hname and ishg along.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.framework.view.FlowLayout10;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@ContentView(R.layout.hptjbyuser)
public class HptjByFoodAct extends BaseActivity
{

    String hname;
    LinearLayout ll_main;
    int datetype;
    private String url;
    String hid, ishg, url_all;
    private String url_base;
    /**
     * Text of all rows, copied by the title's "复制全部" action; netErrorFun replaces it before each
     * load so a reload does not append the rows twice.
     */
    StringBuffer sb_all = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        hname = DdUtil.getStr(getIntent().getStringExtra("hname"));
        url_all = DdUtil.getStr(getIntent().getStringExtra("url_all"));
        // The base ends in "&isAll=" so appending itype gives the query, e.g. extra "x?a=1"
        // becomes "x?a=1&isAll=0"; itype is still 0 here because its field initializer runs before
        // onCreate.
        url_base = DdUtil.getStr(getIntent().getStringExtra("url")) + "&isAll=";
        url = url_base + itype;
        hid = DdUtil.getStr(getIntent().getStringExtra("hid"));
        ishg = DdUtil.getStr(getIntent().getStringExtra("ishg"));
        datetype = getIntent().getIntExtra("datetype", -1);
        aq.id(R.id.head_ori).gone();
        aq.id(R.id.ll_tab2).gone();
        aq.id(R.id.no_out_stat_top).visible();
        aq.id(R.id.t_btn_1).textColorId(R.color.orange);
        aq.id(R.id.t_btn_1).background(R.drawable.btn_white);
        aq.id(R.id.t_btn_3).textColorId(R.color.white);
        aq.id(R.id.t_btn_3).background(R.drawable.btn_right);

        // Relies on getStr giving a non-null string; the second tab row appears only when a name
        // was passed.
        if (hname.length() > 0)
        {
            aq.id(R.id.ll_tab2).visible();

        }
        if (itype == 1)
        {
            aq.id(R.id.rl_excel).gone();
        }
        DdUtil.setTitle(mthis, "按商品统计表", "复制全部", new ICallBack()
        {
            @Override
            public void OnCallBack()
            {
                ShareUtil.CopyOrshareTxt(mthis, sb_all.toString());
            }
        });

        aq.id(R.id.rl_excel_out).gone();
        ll_main = (LinearLayout) findViewById(R.id.ll);

        // Replaces this screen with HpStatAct for the same id, name and flag, with no transition
        // so the switch looks like a tab change.
        aq.id(R.id.t_btn_1).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(mthis, HpStatAct.class);
                it.putExtra("hid", hid);
                it.putExtra("hname", hname);
                it.putExtra("ishg", ishg);
                mthis.startActivity(it);
                finish();
                overridePendingTransition(0, 0);
            }
        });


        aq.id(R.id.t_btn_2).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selFoods(mthis);
            }
        });
        // Meant to start outside selection mode: the first call enters the mode, the next ticks
        // every row, and the second btn_outallClick, now in the mode, copies all rows. If already
        // in the mode, the first call copies whatever is ticked before the rest runs.
        aq.id(R.id.btn_copy).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                btn_outallClick(null);
                btn_outall_allClick(null);
                btn_outallClick(null);

            }
        });

        netErrorFun();
    }

    /**
     * Opens HptjByUserAct with url_all plus "&byuser=1" as its query and datetype fixed at 1, then
     * closes this screen.
     */
    public void selFoods(BaseActivity mthis)
    {

        Intent it = new Intent(mthis, HptjByUserAct.class);
        it.putExtra("url", url_all + "&byuser=1");
        it.putExtra("url_all", url_all);
        it.putExtra("hid", hid);
        it.putExtra("hname", hname);
        it.putExtra("ishg", ishg);
        it.putExtra("datetype", 1);
        mthis.startActivity(it);
        mthis.finish();
        mthis.overridePendingTransition(0, 0);
    }

    /**
     * Strips the "√ " prefix and orange colour from both user tabs before marking the clicked one,
     * so repeated clicks never stack prefixes; then rebuilds the URL from the new itype, shows the
     * excel row only for itype 0, and reloads.
     */
    private void set_t_btns(View v)
    {
        aq.id(R.id.t_btn_1_user).textColorId(R.color.black);
        aq.id(R.id.t_btn_2_user).textColorId(R.color.black);
        aq.id(R.id.t_btn_1_user).text(aq.id(R.id.t_btn_1_user).getText().toString().replace("√ ", ""));
        aq.id(R.id.t_btn_2_user).text(aq.id(R.id.t_btn_2_user).getText().toString().replace("√ ", ""));
        aq.id(v).textColorId(R.color.orange);
        aq.id(v).text("√ " + aq.id(v).getText());

        url = url_base + itype;
        if (itype == 1)
        {
            aq.id(R.id.rl_excel).gone();
        } else
        {
            aq.id(R.id.rl_excel).visible();
        }
        netErrorFun();
    }

    @OnClick(R.id.t_btn_1)
    public void t_btn_1Click(View v)
    {
        itype = 0;
        set_t_btns(v);
    }

    @OnClick(R.id.t_btn_2)
    public void t_btn_2Click(View v)
    {
        itype = 1;
        set_t_btns(v);
    }

    /**
     * Either 0 or 1 as set by the tab handlers; appended to url_base to form the isAll value.
     */
    int itype = 0;

    /**
     * Clears the list, the no-data tip and sb_all before the request, so the callback builds the
     * screen from empty; the parent's netErrorFun runs after the request is issued.
     */
    @Override
    public void netErrorFun()
    {
        aq.id(R.id.tip_nodata).gone();
        ll_main.removeAllViews();
        sb_all = new StringBuffer();

        DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnCallBack()
        {


            @Override
            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status)
            {

                // Each row gets a 1-based number and a text block: "1,【name】\n", an optional
                // "型号：kind\n", one "key(count份)\n" line per userMap entry, then a blank line. E.g.
                // an entry named A with no kind and userMap {k1: 2} gives "1,【A】\nk1(2份)\n\n".
                ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
                int i = 1;
                for (final HashMap<String, Object> map : rslist)
                {
                    View v = aq.inflate(null, R.layout.hptj_food_item, null);
                    final StringBuffer sb1 = new StringBuffer();
                    aq.id(v.findViewById(R.id.txt_i)).text(i + ",");
                    aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
                    sb1.append(i + ",【" + DdUtil.getStr(map.get("fname")) + "】\n");
                    String food_kind = DdUtil.getStr(map.get("food_kind"));
                    if (food_kind.trim().length() > 0)
                    {
                        aq.id(v.findViewById(R.id.food_kind)).text(food_kind);
                        sb1.append("型号：" + food_kind + "\n");
                    } else
                    {
                        aq.id(v.findViewById(R.id.food_kind)).gone();
                    }
                    aq.id(v.findViewById(R.id.sum_num)).gone();
                    FlowLayout10 ll_users = (FlowLayout10) v.findViewById(R.id.ll_users);
                    // Iterating a LinkedHashMap keeps the chips and the text lines in the same
                    // order.
                    LinkedHashMap<String, Object> userMap = DdUtil.getLinkedHashMap(map.get("userMap"));
                    for (String key : userMap.keySet())
                    {
                        View v1 = aq.inflate(null, R.layout.fooddetail_fk_item, null);
                        aq.id(v1).backgroundColorId(R.color.white);
                        aq.id(v1.findViewById(R.id.txt)).textColorId(R.color.blue);
                        aq.id(v1.findViewById(R.id.txt)).text(key + "(" + userMap.get(key) + "份)");
                        ll_users.addView(v1);
                        sb1.append(key + "(" + userMap.get(key) + "份)\n");
                    }
                    v.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ShareUtil.CopyOrshareTxt(mthis, sb1.toString());
                        }
                    });
                    sb1.append("\n");
                    // The finished block, including its trailing blank line, is kept on the row so
                    // selection copying can read it later through getCopyTxtByPos.
                    v.setTag(sb1.toString());
                    sb_all.append(sb1);
                    // Toggles the row's tick stored in img_left's tag; any tag value other than 1
                    // counts as unticked, so the first click ticks it.
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            View img_left = v.findViewById(R.id.img_left);
                            int itemSel = DdUtil.getInt(img_left.getTag());
                            if (itemSel == 1)
                            {
                                aq.id(img_left).image(R.drawable.rb_uncheck);
                                img_left.setTag(0);
                            } else
                            {
                                img_left.setTag(1);
                                aq.id(img_left).image(R.drawable.rb_check);
                            }
                        }
                    });

                    ll_main.addView(v);
                    i++;
                }


                // An empty result leaves the list empty and only shows the no-data tip.
                if (rslist.size() == 0)
                {
                    aq.id(R.id.tip_nodata).visible();
                }


            }


            @Override
            public void onGetBinError(String msg)
            {
            }


            @Override
            public void onGet(int percent)
            {
            }


        });
        super.netErrorFun();
    }


    /**
     * Returns the row's stored text, prefixed with "\n" for every row after the first; pos must be
     * a valid child index, since getChildAt returns null otherwise.
     */
    protected String getCopyTxtByPos(int pos)
    {
        View v = ll_main.getChildAt(pos);
        String s = "";
        if (pos == 0)
        {
            s += v.getTag();
        } else
        {
            s += "\n" + v.getTag();
        }
        return s;
    }


    /**
     * Back pressed in selection mode returns false without calling super, so the screen stays
     * open.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean b = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && "选中的复制".equals(aq.id(R.id.btn_outall).getText()))
        {
            // back leaves the selection mode instead of closing the screen
            btn_outall_caneclClick(null);
        } else
        {
            b = super.onKeyDown(keyCode, event);
        }


        return b;
    }

    @OnClick(R.id.btn_outall)
    public void btn_outallClick(View v)
    {
        // The label is the mode flag: "勾选复制" means not selecting, so this enters the mode by
        // clearing every tick and showing the check images. Otherwise it joins the ticked rows'
        // texts, each followed by "\n", copies them and leaves the mode once the copy callback
        // fires; with nothing ticked it only shows a tip.
        if ("勾选复制".equals(aq.id(R.id.btn_outall).getText()))
        {
            aq.id(R.id.btn_outall).text("选中的复制");
            aq.id(R.id.btn_outall_all).visible();
            aq.id(R.id.btn_outall_canecl).visible();
            aq.id(R.id.rl_excel_out).gone();
            for (int i = 0; i < ll_main.getChildCount(); i++)
            {
                View view = ll_main.getChildAt(i);
                view.findViewById(R.id.img_left).setTag(0);
                aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_uncheck);
                view.findViewById(R.id.img_left).setVisibility(View.VISIBLE);
            }
        } else
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < ll_main.getChildCount(); i++)
            {
                View view = ll_main.getChildAt(i);
                View img_left = view.findViewById(R.id.img_left);
                if (DdUtil.getInt(img_left.getTag()) == 1)
                {
                    sb.append(getCopyTxtByPos(i) + "\n");
                }
            }

            if (sb.length() > 0)
            {
                ShareUtil.CopyOrshareTxt(mthis, sb.toString(), new ICallBack()
                {
                    @Override
                    public void OnCallBack()
                    {
                        btn_outall_caneclClick(null);
                    }
                });
            } else
            {
                DdUtil.showTip(mthis, "请先勾选再复制");
            }


        }
    }

    /**
     * Ticks every row and shows its image but leaves the label alone, so on its own it does not
     * enter selection mode.
     */
    @OnClick(R.id.btn_outall_all)
    public void btn_outall_allClick(View v)
    {
        for (int i = 0; i < ll_main.getChildCount(); i++)
        {
            View view = ll_main.getChildAt(i);
            view.findViewById(R.id.img_left).setTag(1);
            aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_check);
            view.findViewById(R.id.img_left).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the label, hides the extra buttons and clears and hides every tick, which is the
     * state btn_outallClick expects before entering the mode again.
     */
    @OnClick(R.id.btn_outall_canecl)
    public void btn_outall_caneclClick(View v)
    {
        aq.id(R.id.btn_outall).text("勾选复制");
        aq.id(R.id.btn_outall_all).gone();
        aq.id(R.id.btn_outall_canecl).gone();
        for (int i = 0; i < ll_main.getChildCount(); i++)
        {
            View view = ll_main.getChildAt(i);
            view.findViewById(R.id.img_left).setTag(0);
            aq.id(view.findViewById(R.id.img_left)).image(R.drawable.rb_uncheck);
            view.findViewById(R.id.img_left).setVisibility(View.GONE);
        }
    }


    /**
     * Excel export is delegated to HpStatAct using the full-list URL rather than the current itype
     * URL.
     */
    @OnClick(R.id.rl_excel)
    public void rl_excelClick(View v)
    {
        HpStatAct.selFoodsToExcel(mthis, url_all, hid, ishg);
    }
}

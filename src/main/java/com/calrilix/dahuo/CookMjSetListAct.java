/*
 * Shows the shop's discount settings: one shop-wide row plus one row per food, reloaded from
 * getCookMjSetList on every resume. Each load writes the summary text, rebuilds the food rows and
 * rebinds the shop-wide row. Tapping a row stores its data map in the static mjMap and opens
 * CookMjSetPage1 with the food's details. The setting screens later read mjMap to prefill their
 * inputs. Opening a single food while a shop-wide rule exists first asks for confirmation.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.cookaddrset)
public class CookMjSetListAct extends BaseActivity {
    LinearLayout ll_foods;
    /**
     * The shop-wide mj_type from the last load; a value above 0 makes food-row taps show a warning
     * dialog first.
     */
    int mj_type_all = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ll_foods = (LinearLayout) findViewById(R.id.ll_foods);
        DdUtil.setTitle(mthis, "优惠设置");
    }

    @Override
    public void netErrorFun() {
        // The reload lives in netErrorFun and onResume calls it, so coming back from a setting
        // screen refreshes the list. The request is issued before super.netErrorFun runs.
        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookMjSetList) + "?cid=" + DdUtil.getCookId(mthis),DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
            @Override
            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);

                final HashMap<String, Object> imap = DdUtil.getInfoMap(j);

                String txt = DdUtil.getStr(imap.get("txt"));
                mj_type_all = DdUtil.getInt(imap.get("mj_type"));
                // An empty summary shows the 未设置 placeholder in gray; otherwise the server text is
                // shown in orange.
                if (txt.length() > 0) {
                    aq.id(R.id.txt).text(txt);
                    aq.id(R.id.txt).textColorId(R.color.orange);
                } else {
                    aq.id(R.id.txt).text("未设置");
                    aq.id(R.id.txt).textColorId(R.color.gray_txt);
                }

                // Reset on each load, then set true if any food has an mj_type above 0.
                isFoodSet = false;
                if (rslist.size() > 0) {
                    // Rows are cleared and rebuilt on each load so repeated resumes don't
                    // duplicate them. With an empty list the whole food section is hidden instead.
                    ll_foods.removeAllViews();
                    for (final HashMap<String, Object> map : rslist) {
                        View v = aq.inflate(null, R.layout.foodmakelist_item, null);
                        aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
                        aq.id(v.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
                        v.setTag(DdUtil.getStr(map.get("food_addr_set")));
                        aq.id(v.findViewById(R.id.img_fm)).gone();

                        String txtf=DdUtil.getStr(map.get("txt"));
                        // Rows are orange unless their text is the 未设置 placeholder.
                        if(!"未设置".equals(txtf)){
                            aq.id(v.findViewById(R.id.txt)).textColorId(R.color.orange);
                        }
                        aq.id(v.findViewById(R.id.txt)).text(txtf);

                        // Values are copied into finals so each row's click listener captures its
                        // own food.
                        final int mj_type = DdUtil.getInt(map.get("mj_type"));
                        if (mj_type > 0) {
                            isFoodSet = true;
                        }

                        final int fid = DdUtil.getInt(map.get("id"));
                        final String fname = DdUtil.getStr(map.get("fname"));
                        final String pic = DdUtil.getStr(map.get("pic"));
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Set on every tap, before the dialog, so even a cancelled dialog
                                // leaves mjMap pointing at this food.
                                mjMap = map;

                                if (mj_type_all > 0) {
                                    DdUtil.showDialog(mthis, "单独设置后, 将使统一设置的优惠失效, 确定要继续单独设置吗?", new ICallBack() {
                                        @Override
                                        public void OnCallBack() {
                                            Intent it = new Intent(mthis, CookMjSetPage1.class);
                                            it.putExtra("mj_type", mj_type);
                                            it.putExtra("fid", fid);
                                            it.putExtra("fname", fname);
                                            it.putExtra("pic", pic);
                                            mthis.startActivity(it);
                                        }
                                    });
                                } else {
                                    Intent it = new Intent(mthis, CookMjSetPage1.class);
                                    it.putExtra("mj_type", mj_type);
                                    it.putExtra("fid", fid);
                                    it.putExtra("fname", fname);
                                    it.putExtra("pic", pic);
                                    mthis.startActivity(it);
                                }
                            }
                        });

                        ll_foods.addView(v);
                    }
                } else {
                    aq.id(R.id.rl_foods).gone();
                }

                // Rebound on each load so the click uses the latest info map and mj_type_all.
                findViewById(R.id.rl_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DdUtil.showDialog(mthis, "统一设置的规则将覆盖小铺所有美食, 确定吗?", new ICallBack() {
                            @Override
                            public void OnCallBack() {
                                toSetAll(imap);
                            }
                        });
                    }

                    protected void toSetAll(HashMap<String, Object> imap) {
                        // The info map becomes mjMap for the shop-wide screens. No fid extra is
                        // added, so the next screen reads fid as 0 and treats the setting as
                        // shop-wide.
                        mjMap = imap;
                        Intent it = new Intent(mthis, CookMjSetPage1.class);
                        it.putExtra("mj_type", mj_type_all);
                        it.putExtra("byfee", DdUtil.getDoubleZero(imap.get("byfee")));
                        it.putExtra("bynum", DdUtil.getInt(imap.get("bynum")));
                        it.putExtra("by_money", DdUtil.getDoubleZero(imap.get("by_money")));

                        mthis.startActivity(it);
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
        super.netErrorFun();
    }

    /**
     * Shared with the setting screens. It holds the row map or info map of the last tap and is
     * null until the first tap, which CookMjSetActMz checks for.
     */
    public static HashMap<String, Object> mjMap;

    boolean isFoodSet = false;

    @Override
    protected void onResume() {
        // Runs on the first start too, since onResume follows onCreate.
        netErrorFun();
        super.onResume();
    }
}

/*
 * Lists the kinds of one food item with their order counts and marks kinds whose orders are newer
 * than the ones the cook last opened. The item id, name, picture, date type and a serializable map
 * holding uid and odate arrive through the Intent. onCreate fetches the kinds and builds one row
 * per kind. A tap opens the order detail list filtered by uid, date and kind, then records that
 * row's oid and hides its red mark. Red-mark state lives in preferences: one int per fid plus kind
 * name, and an orderRedFirst flag per fid.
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
import com.calrilix.bean.SerializableMap;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.cookorderkind)
public class CookOrderKindsAct extends BaseActivity {
    /**
     * fid is used in every request URL and preference key on this screen; fname is passed on to
     * the detail screen only when non-empty.
     */
    String fid, fname, pic;
    /**
     * Defaults to 1 when absent; values above 1 switch the title from not shipped to shipped, and
     * the value is passed on in the stats and detail URLs.
     */
    int datetype;
    SerializableMap inmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ll_main = ((LinearLayout) findViewById(R.id.ll_main));
        fid = getIntent().getStringExtra("fid");
        fname = getIntent().getStringExtra("fname");
        pic = getIntent().getStringExtra("pic");
        datetype = getIntent().getIntExtra("datetype", 1);
        inmap = (SerializableMap) getIntent().getExtras().get("inmap");
        aq.id(R.id.pic).image(pic);
        aq.id(R.id.fname).text(fname);
        String tit = "未出货";
        if (datetype > 1) {
            tit = "已出货";
        }
        // The title bar's right button opens the stats table for this item with the same datetype
        // and byuser=1.
        DdUtil.setTitle(mthis, tit, "统计表", new ICallBack() {
            @Override
            public void OnCallBack() {
                Intent it = new Intent(mthis, StatTabAct.class);
                it.putExtra("url", DdUtil.adjustUrl(mthis,
                        "http://cookshare.example/ffood/rest/getCookStatShare.do?cid=" + DdUtil.getCookId(mthis)
                                + "&datetype=" + datetype + "&fid=" + fid + "&byuser=" + "1"));
                it.putExtra("tit", "统计表");
                it.putExtra("btn", "全部复制");
                mthis.startActivity(it);
            }
        });
        // is_no_out=1 is sent with every kind request whatever the datetype.
        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodKindsById) + "?fid=" + fid + "&is_no_out=1",
                DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
                    @Override
                    public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                        ArrayList<HashMap<String, Object>> food_kinds = DdUtil.getResultList(j);
                        if (food_kinds.size() > 0) {
                            for (HashMap<String, Object> map : food_kinds) {
                                View v = aq.inflate(null, R.layout.hpselkind_item, null);
                                final String food_kind = DdUtil.getStr(map.get("kind_name"));
                                aq.id(v.findViewById(R.id.txt)).text(food_kind);
                                // An empty kind name stays empty in the detail URL and preference
                                // key; only the label shows the placeholder.
                                if (food_kind.length() == 0) {
                                    aq.id(v.findViewById(R.id.txt)).text("(无型号)");
                                }
                                int kdtype = DdUtil.getInt(map.get("kdtype"));
                                // kdtype 1 and 2 get their own delivery labels; any other positive
                                // value shows the label area with whatever text the layout gives
                                // it.
                                if (kdtype > 0) {
                                    aq.id(v.findViewById(R.id.ll_zckd)).visible();
                                    if (kdtype == 1) {
                                        aq.id(v.findViewById(R.id.ll_zckd)).text("快递-包邮");
                                    } else if (kdtype == 2) {
                                        aq.id(v.findViewById(R.id.ll_zckd)).text("快递-邮费另计");
                                    }
                                }
                                aq.id(v).clicked(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // uid and odate come from the Intent map and are the same
                                        // for every row, while map is the row captured for this
                                        // view by the loop.
                                        String uid = DdUtil.getStr(inmap.getMap().get("uid"));
                                        String date = DdUtil.getStr(inmap.getMap().get("odate"));
                                        Intent it = new Intent(mthis, CookOrderOldAct.class);
                                        it.putExtra("url", DdUtil.getUrl(mthis, R.string.getCookOrderListDetail) + "?cid="
                                                + DdUtil.getCookId(mthis) + "&datetype=" + datetype + "&uid=" + uid
                                                + "&fid=" + fid + "&date=" + date + "&food_kind=" + food_kind);
                                        it.putExtra("datetype", datetype);
                                        if (uid.length() > 0) {
                                            it.putExtra("tit", "TA 要的");
                                        } else {
                                            it.putExtra("tit", "订单查看");
                                        }
                                        if (fname.length() > 0) {
                                            it.putExtra("fname", fname);
                                        }

                                        mthis.startActivity(it);

                                        // The row's oid is saved and the mark hidden right after
                                        // the detail screen starts, so the mark stays off without
                                        // refetching the list.
                                        int oid = DdUtil.getInt(DdUtil.formatMoney(map.get("oid")));

                                        DdUtil.saveLastOid(mthis, fid, food_kind, oid);
                                        v.findViewById(R.id.red_tip).setVisibility(View.GONE);
                                    }
                                });
                                aq.id(v.findViewById(R.id.img_check)).gone();
                                aq.id(v.findViewById(R.id.num)).visible();
                                aq.id(v.findViewById(R.id.num)).text("共" + map.get("num") + "份");
                                aq.id(v.findViewById(R.id.img_arr1)).visible();

                                // With no stored oid for this kind, the first load for this fid
                                // stores the current oid silently, while any later load shows the
                                // mark for the new kind. With a stored oid the mark shows only
                                // when the server's oid is larger: stored 120 and row 125 shows
                                // it, row 120 does not.
                                int oid = DdUtil.getInt(DdUtil.formatMoney(map.get("oid")));
                                int oid_app = DdUtil.readPreferencesInt(mthis, fid + food_kind, -1);
                                if (oid_app == -1) {
                                    if (DdUtil.readPreferencesInt(mthis, "orderRedFirst" + fid, -1) == -1) {
                                        DdUtil.saveLastOid(mthis, fid, food_kind, oid);
                                    } else {
                                        v.findViewById(R.id.red_tip).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (oid > oid_app) {
                                        v.findViewById(R.id.red_tip).setVisibility(View.VISIBLE);
                                    }
                                }
                                ll_main.addView(v);

                            }
                            // Set after the loop, so every kind in the first load gets a baseline
                            // before the flag exists; an empty result leaves the flag unset.
                            DdUtil.writePreferencesInt(mthis, "orderRedFirst" + fid, 1);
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
     * Container the kind rows are appended to; assigned in onCreate before the request is made.
     */
    LinearLayout ll_main;

}

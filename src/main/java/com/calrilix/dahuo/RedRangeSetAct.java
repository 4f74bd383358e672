/*
 * Lets the user choose which dishes a red packet applies to, reading and writing the static
 * RedMakeAct.fids, where "-1" means all dishes and any other value is a comma-separated list of
 * dish ids. onCreate sets the switch from the incoming value, then fetches the cook's dish list
 * and adds one row per dish, pre-checking ids found in the incoming list. Each checkbox tap and
 * each switch toggle calls setFids, which rebuilds the shared string from the rows' check tags, so
 * it is up to date whenever the screen is left.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.redr_rangeset)
public class RedRangeSetAct extends BaseActivity {

    /**
     * Container for the dish rows; setFids walks its children in order, so the id list follows
     * server order.
     */
    LinearLayout ll_foods;
    /**
     * "1" means the switch applies the packet to all dishes and the list is hidden; "0" means only
     * the checked dishes.
     */
    String isopen = "1";
    /**
     * Stays null when the incoming selection is "-1", so no row is pre-checked.
     */
    String[] fids_arr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ll_foods = (LinearLayout) findViewById(R.id.ll_foods);
        DdUtil.setTitle(mthis, "红包适用范围");
        // Any value other than "-1" is treated as an explicit list, e.g. "3,7" gives {"3","7"} and
        // turns the switch off.
        if (!"-1".equals(RedMakeAct.fids)) {
            fids_arr = RedMakeAct.fids.split(",");
            isopen = "0";
            aq.id(R.id.img_kg).image(R.drawable.xitong_guan);
            aq.id(R.id.ll_fmain).visible();
        }
        String url = DdUtil.getUrl(mthis, R.string.getFoodMakeList);
        url += "?cid=" + DdUtil.getCookId(mthis);
        DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
            @Override
            public void onGetFinish(String url, JsonResult4 res, AjaxStatus status) {
                ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(res);
                DdUtil.getInfoMap(res);
                // On an empty result no rows are added, so setFids can only produce "-1".
                if (rslist.size() > 0) {
                    for (HashMap<String, Object> map : rslist) {
                        View v = aq.inflate(null, R.layout.cookbyset_item, null);
                        String id = DdUtil.getStr(map.get("id"));
                        aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
                        aq.id(v.findViewById(R.id.pic)).imageRound(DdUtil.getStr(map.get("pic")));
                        // The row tag packs id and name with "┴" so setFids can recover both
                        // without another lookup, e.g. "7┴name".
                        v.setTag(id + "┴" + map.get("fname"));
                        // The check image's tag is the selection flag (0 or 1) that onClick and
                        // setFids cast to Integer.
                        aq.id(v.findViewById(R.id.img_check)).tag(0);
                        if (fids_arr != null) {
                            for (String fid : fids_arr) {
                                if (id.equals(fid)) {
                                    aq.id(v.findViewById(R.id.img_check)).tag(1);
                                    aq.id(v.findViewById(R.id.img_check)).image(R.drawable.f_kind_sel);
                                    break;
                                }
                            }
                        }
                        // Toggles the flag and icon together so the tag and the picture never
                        // disagree.
                        aq.id(v.findViewById(R.id.img_check)).clicked(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int tag = (Integer) v.getTag();
                                if (tag == 1) {
                                    v.setTag(0);
                                    aq.id(v).image(R.drawable.f_kind_unsel);
                                } else {
                                    v.setTag(1);
                                    aq.id(v).image(R.drawable.f_kind_sel);
                                }
                                // Republishes the selection after every toggle instead of waiting
                                // for the screen to close.
                                setFids();
                            }
                        });
                        ll_foods.addView(v);
                    }
                }
            }

            @Override
            public void onGetBinError(String url) {
            }

            @Override
            public void onGet(int percent) {
            }
        });
    }

    // 获取选中美食id
    private void setFids() {
        // With the switch on, checked rows are ignored and the packet covers all dishes.
        if ("1".equals(isopen)) {
            RedMakeAct.fids = "-1"; // 全部
        } else {
            StringBuffer sb = new StringBuffer();
            StringBuffer sb_txt = new StringBuffer();
            // Only rows whose check tag is 1 contribute; e.g. checked ids 3 and 7 build ",3,7" in
            // sb.
            for (int i = 0; i < ll_foods.getChildCount(); i++) {
                View v = ll_foods.getChildAt(i);
                int tag = (Integer) v.findViewById(R.id.img_check).getTag();
                if (tag == 1) {
                    String[] strs = DdUtil.getStr(v.getTag()).split("┴");
                    // Row tags without the separator are skipped rather than failing on the index.
                    if(strs.length>=2) {
                        sb.append("," + strs[0]);
                        sb_txt.append("," + strs[1]);
                    }
                }
            }
            // Switch off with nothing checked falls back to "-1", the same as all dishes.
            if (sb.length() == 0) {
                RedMakeAct.fids = "-1"; // 全部
            } else {
                // Dropping the leading comma turns ",3,7" into "3,7"; fids_txt gets the matching
                // names the same way.
                RedMakeAct.fids = sb.substring(1);
                RedMakeAct.fids_txt = sb_txt.substring(1);
            }
        }
    }


    @OnClick(R.id.img_kg)
    public void img_kgClick(View v) {
        // Switching on hides the dish list; switching off shows it again with the checks it
        // already had.
        if ("0".equals(isopen)) {
            aq.id(R.id.img_kg).image(R.drawable.xitong_kai);
            isopen = "1";
            aq.id(R.id.ll_fmain).gone();
        } else {
            aq.id(R.id.img_kg).image(R.drawable.xitong_guan);
            isopen = "0";
            aq.id(R.id.ll_fmain).visible();
        }
        // Recomputes fids so the shared value follows the new switch state at once.
        setFids();
    }


}

/*
 * Shows a short summary for one customer, with a header built from the result's info map and one
 * numbered item per list entry. The single request starts in onCreate, and its callback fills the
 * views while appending the same data to one text buffer. The title-bar action shares whatever
 * that buffer holds when it is tapped, which is empty until the load has finished.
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

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 伙拼统计表
 */

@ContentView(R.layout.hptjmini)
public class HptjMiniAct extends BaseActivity {
    String hname;
    private String url;
    LinearLayout ll_infos;

    /**
     * Filled only in the load callback and never cleared; the request is made once in onCreate, so
     * its text is not repeated.
     */
    StringBuffer sb = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hname = DdUtil.getStr(getIntent().getStringExtra("hname"));
        url = DdUtil.getStr(getIntent().getStringExtra("url"));
        DdUtil.setTitle(mthis, "简要统计表", "复制全部", new ICallBack() {
            @Override
            public void OnCallBack() {
                ShareUtil.CopyOrshareTxt(mthis, sb.toString());
            }
        });
        ll_infos = (LinearLayout) findViewById(R.id.ll_infos);

        DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
            @Override
            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                aq.id(R.id.uname).text(DdUtil.getStr(imap.get("uname")));
                aq.id(R.id.uphone).text(DdUtil.getStr(imap.get("uphone")));
                aq.id(R.id.kdstr).text(DdUtil.getStr(imap.get("kdstr")));
                aq.id(R.id.kdinfo).text(DdUtil.getStr(imap.get("kdinfo")));
                sb.append(DdUtil.getStr(imap.get("uname")) + "\n");
                sb.append(DdUtil.getStr(imap.get("uphone")) + "\n");
                sb.append(DdUtil.getStr(imap.get("kdstr")) + ":\n");
                // The double newline leaves a blank line between the customer header and the first
                // item.
                sb.append(DdUtil.getStr(imap.get("kdinfo")) + "\n\n");
                ArrayList<HashMap<String, Object>> list = DdUtil.getResultList(j);
                int i = 1;
                for (HashMap<String, Object> map : list) {
                    View v = aq.inflate(null, R.layout.hptjmini_item, null);
                    // Item numbering starts at 1 and is written as "1," both on screen and in the
                    // copied text.
                    aq.id(v.findViewById(R.id.txt_i)).text(i + ",");
                    aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname_o")));
                    sb.append(i + "," + DdUtil.getStr(map.get("fname_o")) + "\n");

                    String food_kind = DdUtil.getStr(map.get("food_kind"));
                    // A blank or whitespace-only kind hides that view and leaves the model line
                    // out of the copied text.
                    if (food_kind.trim().length() > 0) {
                        aq.id(v.findViewById(R.id.food_kind)).text(food_kind);
                        sb.append("型号：" + food_kind + "\n");
                    } else {
                        aq.id(v.findViewById(R.id.food_kind)).gone();
                    }
                    aq.id(v.findViewById(R.id.sum_num)).text("数量：" + DdUtil.getStr(map.get("sum_num")));
                    // Each item ends with a blank line, so items are separated in the shared text.
                    sb.append("数量：" + DdUtil.getStr(map.get("sum_num")) + "\n\n");

                    ll_infos.addView(v);
                    i++;
                }

            }

            @Override
            public void onGet(int percent) {

            }

            @Override
            public void onGetBinError(String s) {

            }
        });

    }


}

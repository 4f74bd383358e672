/*
 * Binds user order rows and wires two kinds of clicks. The avatar opens an image viewer. The row
 * itself either toggles a check mark when it is in selection mode (isSel 1) or opens an
 * order-detail screen built from the row's uid, fid, odate, datetype and sel_addr. The check state
 * lives in the map under itemSel, so clicks read it back from the map rather than using the value
 * seen at bind time.
 */
package com.calrilix.dahuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.taldario.act.BaseActivity;
import com.taldario.act.BaseFragmentActivity;
import com.calrilix.dahuo.CookOrderOldAct;
import com.calrilix.dahuo.ImageBrower;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCookOrder_User extends SimpleAdapter {

    Context mthis;
    MyQuery aq;
    List<? extends Map<String, ?>> list;

    public AdapterCookOrder_User(Context mthis, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(mthis, data, resource, from, to);
        this.mthis = mthis;
        this.list = data;

        // aq is taken from the hosting activity and getView uses it on every row, so the context
        // has to be one of the two base activity types.
        if (mthis instanceof BaseFragmentActivity) {
            aq = ((BaseFragmentActivity) mthis).aq;
        } else if (mthis instanceof BaseActivity) {
            aq = ((BaseActivity) mthis).aq;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

        final String pic = DdUtil.getStr(map.get("pic"));
        aq.id(view.findViewById(R.id.pic)).image(pic, R.drawable.none_user);
        (view.findViewById(R.id.img_arr1)).setVisibility(View.VISIBLE);
        (view.findViewById(R.id.pic)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mthis, ImageBrower.class);
                // The same processed picture string goes into both the urls and url extras.
                String dealpic = DdUtil.dealpic(pic);
                it.putExtra("urls", dealpic);
                it.putExtra("url", dealpic);
                mthis.startActivity(it);
            }
        });

        final int datetype = DdUtil.getInt(map.get("datetype"));
        final String sel_addr = DdUtil.getStr(map.get("sel_addr"));
        View img_left = view.findViewById(R.id.img_left);

        final int isSel = DdUtil.getInt(map.get("isSel"));
        // Both visibility states are set on every bind because the view may be recycled from a row
        // with the other isSel value.
        if (isSel == 1)
            aq.id(img_left).visible();
        else {
            aq.id(img_left).tag(0);
            aq.id(img_left).gone();
        }

        final int itemSel = DdUtil.getInt(map.get("itemSel"));
        if (itemSel == 1)
            aq.id(img_left).image(R.drawable.rb_check);
        else
            aq.id(img_left).image(R.drawable.rb_uncheck);

        // A new listener is created per bind and captures this row's map, isSel, datetype and
        // sel_addr, so a recycled view acts on the row it currently shows.
        View.OnClickListener viewol = new View.OnClickListener() {
            public void onClick(View v) {
                if (isSel == 1) {
                    // The listener is attached to the row view, so v is the row and this lookup
                    // finds that row's check image.
                    View img_left = v.findViewById(R.id.img_left);
                    int itemSel = DdUtil.getInt(map.get("itemSel"));
                    if (itemSel == 1) {
                        map.put("itemSel", 0);
                        aq.id(img_left).image(R.drawable.rb_uncheck);
                    } else {
                        map.put("itemSel", 1);
                        aq.id(img_left).image(R.drawable.rb_check);
                    }
                } else {
                    String uid = DdUtil.getStr(map.get("uid"));
                    String fid = DdUtil.getStr(map.get("fid"));
                    String date = DdUtil.getStr(map.get("odate"));
                    String fname = DdUtil.getStr(map.get("fname"));

                    Intent it = new Intent(mthis, CookOrderOldAct.class);
                    // The cook id and the row's keys are appended as query parameters; for example
                    // datetype 1, uid 7 and fid 3 give
                    // ...?cid=<cook>&datetype=1&uid=7&fid=3&date=<odate>&sel_addr=<addr>.
                    it.putExtra("url", DdUtil.getUrl(mthis, R.string.getCookOrderListDetail) + "?cid="
                            + DdUtil.getCookId(mthis) + "&datetype=" + datetype + "&uid=" + uid + "&fid=" + fid
                            + "&date=" + date + "&sel_addr=" + sel_addr);

                    // A non-empty uid picks the per-user title; otherwise the generic order title
                    // is used.
                    if (uid.length() > 0)
                        it.putExtra("tit", "TA 要的");
                    else
                        it.putExtra("tit", "订单查看");

                    if (fname.length() > 0)
                        it.putExtra("fname", fname);

                    it.putExtra("datetype", datetype);
                    mthis.startActivity(it);
                }
            }
        };
        view.setOnClickListener(viewol);
        return view;
    }
}

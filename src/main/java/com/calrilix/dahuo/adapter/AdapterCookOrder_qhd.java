/*
 * Binds rows with a selectable mode. With isSel 1 a row shows a check image whose state is kept in
 * the map under itemSel and toggled on click. Otherwise clicking the row opens
 * CookOrderUsersListAct for the row's datetype and sel_addr.
 */
package com.calrilix.dahuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.taldario.act.BaseActivity;
import com.taldario.act.BaseFragmentActivity;
import com.calrilix.dahuo.CookOrderUsersListAct;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCookOrder_qhd extends SimpleAdapter {

    MyQuery aq;
    Context mthis;
    List<? extends Map<String, ?>> list;

    public AdapterCookOrder_qhd(Context mthis, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(mthis, data, resource, from, to);
        this.list = data;
        this.mthis = mthis;

        // aq comes from the hosting activity and is used on every bind, so the context has to be
        // one of the two base activity types.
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

        // This is only the bind-time state; the click handler rereads itemSel from the map because
        // earlier clicks may have changed it.
        int itemSel = DdUtil.getInt(map.get("itemSel"));
        if (itemSel == 1)
            aq.id(img_left).image(R.drawable.rb_check);
        else
            aq.id(img_left).image(R.drawable.rb_uncheck);

        View.OnClickListener viewol = new View.OnClickListener() {
            public void onClick(View v) {
                // isSel is captured when the row is bound, so switching selection mode on or off
                // only takes effect after the list is rebound.
                if (isSel == 1) {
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
                    String sel_addr = DdUtil.getStr(map.get("sel_addr"));
                    Intent it = new Intent(mthis, CookOrderUsersListAct.class);
                    // Only datetype and sel_addr are forwarded; no cook id or row id is passed to
                    // the next screen from here.
                    it.putExtra("datetype", DdUtil.getInt(map.get("datetype")));
                    it.putExtra("sel_addr", sel_addr);
                    mthis.startActivity(it);
                }
            }
        };
        view.setOnClickListener(viewol);
        return view;
    }
}

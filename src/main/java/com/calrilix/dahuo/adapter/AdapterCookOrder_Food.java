/*
 * Binds food rows for an order list on top of SimpleAdapter's field mapping: it loads the picture,
 * shows food_kind only when present, and appends a coloured note to the name when has_food_kind is
 * 1. For datetype 1 it also decides a red marker per food by comparing the row's oid with one
 * saved in preferences under its fid.
 */
package com.calrilix.dahuo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.taldario.act.BaseActivity;
import com.taldario.act.BaseFragmentActivity;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCookOrder_Food extends SimpleAdapter {
    MyQuery aq;
    List<? extends Map<String, ?>> list;
    Context mthis;
    int datetype;

    public AdapterCookOrder_Food(Context mthis, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to, int datetype) {
        super(mthis, data, resource, from, to);
        this.list = data;
        this.mthis = mthis;
        this.datetype = datetype;
        // aq comes from the hosting activity and getView uses it on every row, so the context has
        // to be one of the two base activity types.
        if (mthis instanceof BaseFragmentActivity) {
            aq = ((BaseFragmentActivity) mthis).aq;
        } else if (mthis instanceof BaseActivity) {
            aq = ((BaseActivity) mthis).aq;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

        aq.id(view.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
        if (DdUtil.getStr(map.get("food_kind")).length() > 0)
            view.findViewById(R.id.food_kind).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.food_kind).setVisibility(View.GONE);

        if (DdUtil.getInt(map.get("has_food_kind")) == 1) {
            aq.id(view.findViewById(R.id.cname))
                    .text(Html.fromHtml(DdUtil.getStr(map.get("fname")) + "<br><small><font color='#2C71FF'>(多种型号)</font></small>"));

        } else
            aq.id(view.findViewById(R.id.cname)).text(DdUtil.getStr(map.get("fname")));

        if (datetype == 1) {
            int oid = DdUtil.getInt(DdUtil.formatMoney(map.get("oid")));
            String fid = DdUtil.getStr(map.get("fid"));

            int oid_app = DdUtil.readPreferencesInt(mthis, fid, -1);
            if (oid_app == -1) {
                int orderRedFirst = DdUtil.readPreferencesInt(mthis, "orderRedFirst", -1);
                // A stored oid of -1 means nothing was saved for this fid. Until orderRedFirst has
                // been written, such a food gets its current oid passed to saveLastOid instead of
                // a marker; after that, an unseen fid is marked as new.
                if (orderRedFirst == -1)
                    DdUtil.saveLastOid(mthis, fid, null, oid);
                else
                    (view.findViewById(R.id.red_tip)).setVisibility(View.VISIBLE);
            } else {
                // Example: stored 40 and row oid 42 shows the marker; 40 or less hides it with
                // INVISIBLE, which keeps its layout space.
                if (oid > oid_app)
                    (view.findViewById(R.id.red_tip)).setVisibility(View.VISIBLE);
                else
                    (view.findViewById(R.id.red_tip)).setVisibility(View.INVISIBLE);
            }

            // Rendering the last row sets orderRedFirst, so later passes treat foods without a
            // stored oid as new.
            if (position == list.size() - 1) {
                DdUtil.writePreferencesInt(mthis, "orderRedFirst", 1);
            }
        }

        return view;
    }

}

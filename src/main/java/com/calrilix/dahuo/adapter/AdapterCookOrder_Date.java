/*
 * Binds date rows through SimpleAdapter's standard from/to mapping, then adjusts one section per
 * row. The rl1 block is shown only when the row's map carries a non-empty isFirst value, while rl2
 * is shown in every row. The data list is kept next to the adapter so getView can read each
 * position's raw map.
 */
package com.calrilix.dahuo.adapter;

import android.content.Context;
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

public class AdapterCookOrder_Date extends SimpleAdapter {
    MyQuery aq;
    List<? extends Map<String, ?>> list;

    public AdapterCookOrder_Date(Context mthis, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(mthis, data, resource, from, to);
        this.list = data;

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

        // Both branches set visibility explicitly because SimpleAdapter may hand back a recycled
        // view whose rl1 was left in the other state.
        if (DdUtil.getStr(map.get("isFirst")).length() > 0) {
            (view.findViewById(R.id.rl1)).setVisibility(View.VISIBLE);
            (view.findViewById(R.id.rl2)).setVisibility(View.VISIBLE);
        } else {
            (view.findViewById(R.id.rl1)).setVisibility(View.GONE);
            (view.findViewById(R.id.rl2)).setVisibility(View.VISIBLE);
        }

        return view;
    }
}

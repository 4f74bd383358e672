/*
 * Binds ranked food rows. SimpleAdapter fills the mapped fields, then each row gets its picture
 * loaded from the pic key and a rank label in txt1 derived from its position.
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

public class AdapterCook_Food_Rank extends SimpleAdapter {
    MyQuery aq;
    List<? extends Map<String, ?>> list;

    public AdapterCook_Food_Rank(Context mthis, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(mthis, data, resource, from, to);
        this.list = data;

        // aq is taken from the hosting activity and used on every bind, so the context has to be
        // one of the two base activity types.
        if (mthis instanceof BaseFragmentActivity) {
            aq = ((BaseFragmentActivity) mthis).aq;
        } else if (mthis instanceof BaseActivity) {
            aq = ((BaseActivity) mthis).aq;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

        aq.id(view.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
        // Rank is one-based: position 0 shows "1" and position 4 shows "5".
        aq.id(view.findViewById(R.id.txt1)).text((position + 1) + "");
        return view;
    }
}

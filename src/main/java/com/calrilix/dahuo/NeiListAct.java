/*
 * Shows a searchable, filterable paged list of items on top of NeiFiltPageListAct. onCreate reads
 * optional fcate and p2 filters from the intent, sets the base url, hands over to the base class,
 * and runs a search at once when q has text. netErrorFun rebuilds burl from the current filter
 * fields before delegating. onGetJson appends each page to the shared list, which ListAdapter
 * draws with recycled ViewHolder rows. Tapping a row opens FoodDetailAct, the footer buttons open
 * FootLogAct and CartListAct, and the cart count is refreshed on each resume.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.NeiFiltPageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class NeiListAct extends NeiFiltPageListAct {
    /**
     * The request url without query parameters, kept apart from url so netErrorFun can append the
     * current parameters to it each time.
     */
    private String baseUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mainbom_index = 2;
        setContentView(R.layout.neilist_act);
        aq = new MyQuery(this);
        // Only non-negative extras override fcate and p2; a missing extra reads as -1 and leaves
        // the inherited value unchanged.
        if (getIntent().getIntExtra("fcate",-1)>-1)
        {
            fcate = getIntent().getIntExtra("fcate",-1);
        }
        if (getIntent().getIntExtra("p2",-1)>-1)
        {
            p2 = getIntent().getIntExtra("p2",-1);
        }
        aq.id(R.id.image_nodata).image(R.drawable.noeat);
        listView = aq.id(R.id.list).getListView();
        baseUrl = DdUtil.getUrl(this, R.string.neiFoodList);
        url = baseUrl;
        super.onCreate(savedInstanceState);
        aq.id(R.id.ll_tab).Focus();
        adapter = new ListAdapter(mthis);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        findViewById(R.id.btn_foot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DdUtil.toIntent(mthis,FootLogAct.class);
            }
        });
        findViewById(R.id.btn_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DdUtil.toIntent(mthis,CartListAct.class);
            }
        });

        // When q holds text, it is put into the search field and a search starts at once.
        if(DdUtil.getStr(q).length()>0)
        {
            txt_search.setText(q);
            aq.id(R.id.ll_tab).Focus();
            btn_searchClick();
        }
    }

    @Override
    public void netErrorFun() {
        // Example: p1=1, p2=3, fcate=5 and q "a b" give baseUrl?p1=1&p2=3&fcate=5&q=a%20b&bnid=
        // followed by the stored bnid, because Uri.encode turns the space into %20.
        burl = baseUrl + "?p1=" + p1 + "&p2=" + p2 + "&fcate=" + fcate + "&q=" + Uri.encode(DdUtil.getStr(q)) + "&bnid=" + DdUtil.readPreferences(mthis, "bnid");
        // Location is added only when neither coordinate is -1; a -1 in either one leaves both
        // out.
        if (lat != -1 && lng != -1) {
            burl += "&lat=" + lat + "&lng=" + lng;
        }
        super.netErrorFun();
    }

    @Override
    protected void onGetJson(String url, JsonResult4 j, AjaxStatus status) {
        ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
        // An empty page hides the list when no rows are held. Otherwise rows are appended, so earlier pages stay.
        if (rslist.size() > 0) {
            for (HashMap<String, Object> hashMap : rslist) {
                list.add(hashMap);
            }
            aq.id(listView).visible();
        } else if (list.size() == 0) {
            aq.id(listView).gone();
        }
        super.onGetJson(url, j, status);
    }

    @Override
    protected void onResume() {
        // The count is read again on every resume, so it matches the cart whenever this screen
        // comes back to the front.
        aq.id(R.id.cart_num).text(""+ CartUtil.getSum(mthis));
        super.onResume();
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById; it is stored in the row view's
     * tag.
     */
    static class ViewHolder {
        View pic;
        View txt_fname;
        View rl_dic;
        View dic;
        View star1;
        View star2;
        View star3;
        View star4;
        View star5;
        View txt_sellnum;
        View txt_price;
        View nname;
        View nickname;
        View address;
        View hp_has_icon;
        View ll_zckd;
    }

    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter(Activity context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity's list directly; the adapter keeps no rows of its own.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.searchlistdetail_item, null);
                holder.pic = convertView.findViewById(R.id.pic);
                holder.txt_fname = convertView.findViewById(R.id.txt_fname);
                holder.rl_dic = convertView.findViewById(R.id.rl_dic);
                holder.dic = convertView.findViewById(R.id.dic);
                holder.star1 = convertView.findViewById(R.id.star1);
                holder.star2 = convertView.findViewById(R.id.star2);
                holder.star3 = convertView.findViewById(R.id.star3);
                holder.star4 = convertView.findViewById(R.id.star4);
                holder.star5 = convertView.findViewById(R.id.star5);
                // The layout drawables of stars 2 to 5 are stored in their tags when the row is
                // inflated, so each bind can restore them before graying out stars.
                holder.star2.setTag(((ImageView) holder.star2).getDrawable());
                holder.star3.setTag(((ImageView) holder.star3).getDrawable());
                holder.star4.setTag(((ImageView) holder.star4).getDrawable());
                holder.star5.setTag(((ImageView) holder.star5).getDrawable());
                holder.txt_sellnum = convertView.findViewById(R.id.txt_sellnum);
                holder.txt_price = convertView.findViewById(R.id.txt_price);
                holder.hp_has_icon = convertView.findViewById(R.id.hp_has_icon);
                holder.nname = convertView.findViewById(R.id.nname);
                holder.ll_zckd = convertView.findViewById(R.id.ll_zckd);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
            String dic = DdUtil.getStr(map.get("distance"));
            // An empty distance string hides the whole distance block; any other text is shown as
            // given.
            if (dic.length() > 0) {
                aq.id(holder.rl_dic).visible();
                aq.id(holder.dic).text(dic);
            } else {
                aq.id(holder.rl_dic).gone();
            }
            // ll_zckd shows only for a positive kdtype and hp_has_icon only for a positive hp_num;
            // both are set on every bind because rows are recycled.
            int kdtype = DdUtil.getInt(map.get("kdtype"));
            if (kdtype > 0) {
                holder.ll_zckd.setVisibility(View.VISIBLE);
            } else {
                holder.ll_zckd.setVisibility(View.GONE);
            }
            int hp_num = DdUtil.getInt(map.get("hp_num"));
            if (hp_num > 0) {
                holder.hp_has_icon.setVisibility(View.VISIBLE);
            } else {
                holder.hp_has_icon.setVisibility(View.GONE);
            }
            aq.id(holder.pic).image(DdUtil.getStr(map.get("pic")));
            // Example: rate 3 first restores all stars, then enters the switch at case 3 and grays
            // star4 and star5, leaving three lit; a rate of 0 or less, or 5 and above, matches no
            // case and leaves stars 2 to 5 restored.
            int rate = DdUtil.getInt(map.get("rate"));
            ((ImageView) holder.star2).setImageDrawable((Drawable) holder.star2.getTag());
            ((ImageView) holder.star3).setImageDrawable((Drawable) holder.star3.getTag());
            ((ImageView) holder.star4).setImageDrawable((Drawable) holder.star4.getTag());
            ((ImageView) holder.star5).setImageDrawable((Drawable) holder.star5.getTag());
            // stars above the rate are grayed out; cases fall through on purpose
            switch (rate) {
                case 1:
                    aq.id(holder.star2).image(R.drawable.star_g);
                case 2:
                    aq.id(holder.star3).image(R.drawable.star_g);
                case 3:
                    aq.id(holder.star4).image(R.drawable.star_g);
                case 4:
                    aq.id(holder.star5).image(R.drawable.star_g);
            }
            aq.id(holder.txt_fname).text(DdUtil.getStr(map.get("fname")));
            // The price is joined to price_des by a fixed unit text and a slash.
            aq.id(holder.txt_price).text(DdUtil.getStr(map.get("price")) + "元/" + DdUtil.getStr(map.get("price_des")));
            // A new listener is set on every bind, so a recycled view opens the row it now shows
            // and sends that row's id as fsid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mthis, FoodDetailAct.class);
                    it.putExtra("fsid", DdUtil.getInt(map.get("id")));
                    startActivity(it);
                }
            });
            // sellnum is shown with a fixed share-count suffix.
            aq.id(holder.txt_sellnum).text(DdUtil.getStr(map.get("sellnum"))+"次分享");
            aq.id(holder.nname).text(DdUtil.getStr(map.get("nname")));
            return convertView;
        }

        private class ViewHolderTabLayout {
            TableLayout mTableLayout;
            TextView keyword;
        }
    }
}

/*
 * Fills rows of hp entries, with behaviour that depends on whether the host Activity is an
 * HpListAct. In an HpListAct, rows show status icons. Tapping a row opens HpListDetailAct or
 * HpDetailAct depending on "is_group", a long press deletes the entry through HpUtil, and the last
 * row shows an add button wired to btn_createClick. In any other host, the arrow and share areas
 * are collapsed and the status text is coloured. Tapping a row there stores its map in the static
 * sel_map and opens HpTabDetail. In both modes, the image button opens FoodShareQrAct, and the
 * share area offers image sharing or link sharing; link sharing fetches getHpShareWord data and
 * hands it to ShareUtil.share.
 */
package com.calrilix.dahuo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.FoodShareQrAct;
import com.calrilix.dahuo.HpDetailAct;
import com.calrilix.dahuo.HpListAct;
import com.calrilix.dahuo.HpListDetailAct;
import com.calrilix.dahuo.HpTabDetail;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.HpUtil;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;
import framework.util.ShareUtil;
import framework.util.imgUtl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HpListAdapter extends SimpleAdapter {
    /**
     * Static, so it is shared by every instance. It is set when a row is tapped outside HpListAct,
     * just before HpTabDetail starts, and cleared whenever a new adapter is constructed.
     */
    public static HashMap<String, Object> sel_map;
    Activity mthis;
    MyQuery aq;
    List<? extends Map<String, ?>> list;

    public HpListAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The context is cast to Activity, so constructing with any other Context throws
        // ClassCastException.
        mthis = (Activity) context;
        list = data;
        aq = new MyQuery(mthis);
        HpListAdapter.sel_map=null;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These values are declared final so the click listeners created below can capture them.
        View v= super.getView(position, convertView, parent);
        final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
        final String pic = DdUtil.getStr(map.get("pic"));
        final String hp_step_set=DdUtil.getStr(map.get("hp_step_set"));
        final int hid=DdUtil.getInt(map.get("id"));
        final int is_group=DdUtil.getInt(map.get("is_group"));
        // The txt_jt marker appears only when "hp_step_set" is non-empty.
        if(hp_step_set.length()>0){
            aq.id(v.findViewById(R.id.txt_jt)).visible();
        }else{
            aq.id(v.findViewById(R.id.txt_jt)).gone();
        }
        ImageView pic_v = (ImageView) v.findViewById(R.id.pic);
        aq.id(pic_v).image(pic);
        // The description and both result icons are hidden first so a recycled row does not keep
        // the previous row's icons; the status switch then shows only what applies.
        aq.id(v.findViewById(R.id.hp_desc)).gone();
        aq.id(v.findViewById(R.id.ll_img_hp_icon_succ)).gone();
        aq.id(v.findViewById(R.id.img_hp_icon_fail)).gone();

        int status=DdUtil.getInt(map.get("status"));
        if(mthis instanceof HpListAct){
            // Status -1 shows the fail icon, 1 shows the description, 2 shows the description and
            // the success icon, and any other value leaves all three hidden.
            switch (status){
                case -1://失败
                    aq.id(v.findViewById(R.id.img_hp_icon_fail)).visible();
                    break;
                case 1:
                    aq.id(v.findViewById(R.id.hp_desc)).visible();
                    break;
                case 2://成功
                    aq.id(v.findViewById(R.id.hp_desc)).visible();
                    aq.id(v.findViewById(R.id.ll_img_hp_icon_succ)).visible();
                    break;
            }
            aq.id(v.findViewById(R.id.rl_main)).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it;
                    // "is_group" is read from the map again at tap time; 1 opens the grouped
                    // detail screen, anything else the single detail screen, and both pass the id
                    // as a string "hid".
                    if(DdUtil.getInt(map.get("is_group"))==1){
                        it = new Intent(mthis, HpListDetailAct.class);
                        it.putExtra("hid", DdUtil.getStr(map.get("id")));
                    }else {
                        it = new Intent(mthis, HpDetailAct.class);
                        it.putExtra("hid", DdUtil.getStr(map.get("id")));
                    }
                    mthis.startActivity(it);
                }
            });
            // With five entries, only position 4 shows the add button; the other rows hide it so
            // recycled views don't carry it.
            if(position==list.size()-1){//最后一个
                aq.id(v.findViewById(R.id.ll_add)).visible();
                aq.id(v.findViewById(R.id.ll_add)).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HpListAct)mthis).btn_createClick(v);
                    }
                });
            }else{
                aq.id(v.findViewById(R.id.ll_add)).gone();
            }
            //长按删除
            aq.id(v.findViewById(R.id.rl_main)).longClicked(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int is_group=DdUtil.getInt(map.get("is_group"));
                    // Deletion is passed to HpUtil with the row map and its group flag.
                    HpUtil.delHpById(mthis,map,is_group);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }else{
            // Zero width collapses the arrow and share area in this mode instead of changing their
            // visibility.
            aq.id(v.findViewById(R.id.img_arr1)).width(0);
            aq.id(v.findViewById(R.id.ll_share)).width(0);

            aq.id(v.findViewById(R.id.hp_desc)).visible();
            aq.id(v.findViewById(R.id.ll_img_hp_icon_succ)).visible();
            aq.id(v.findViewById(R.id.ctime)).text("创建时间: "+DdUtil.FormatDate(map.get("ctime")));
            aq.id(v.findViewById(R.id.img_hp_icon_succ)).gone();
            String stat_txt= DdUtil.getStr(map.get("stat_txt"));
            // The status text is gray when it reads "已全部出货" and orange for any other text.
            if("已全部出货".equals(stat_txt)){
                aq.id(v.findViewById(R.id.stat_txt)).textColorId(R.color.gray_txt);
            }else{
                aq.id(v.findViewById(R.id.stat_txt)).textColorId(R.color.orange);
            }
            aq.id(v.findViewById(R.id.rl_main)).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is stored before startActivity so the opened screen can read the
                    // selected row from the static field.
                    HpListAdapter.sel_map=map;
                    Intent it = new Intent(mthis, HpTabDetail.class);
                    int hgid=DdUtil.getInt(map.get("hgid"));
                    it.putExtra("hid", DdUtil.getStr(map.get("id")));
                    // The "ishg" extra is added, as "1", only when "hgid" is positive; otherwise
                    // it is absent.
                    if(hgid>0){
                        it.putExtra("ishg","1");
                    }
                    // Builds the title by concatenating "fname" with a fixed suffix; a missing
                    // "fname" becomes the text "null".
                    it.putExtra("tit",map.get("fname")+"的伙拼订单");
                    mthis.startActivity(it);
                }
            });
        }
        //分享图片
        aq.id(v.findViewById(R.id.img_share)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImg(hid, pic, is_group);
            }
        });
        //分享
        aq.id(v.findViewById(R.id.ll_share)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of this array must match the cases below: 0 for image sharing, 1 for
                // link sharing.
                String[] strs=new String[]{"图片分享","链接分享"};
                DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {
                    @Override
                    public void OnCallBack(int which) {
                        switch (which){
                            case 0://图片分享
                                shareImg(hid, pic, is_group);
                                break;
                            case 1://链接分享
                                // For hid 7 and is_group 1 the query is "?hid=7&fid=-1&ishg=1";
                                // loading shows no indicator.
                                DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getHpShareWord)+"?hid="+hid+"&fid=-1&ishg="+is_group,
                                        DdUtil.LoadingType.NOLOADING, new OnCallBack() {
                                            @Override
                                            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                                                // Reads "tit", "desc", "pic" and "turl" from the
                                                // response info; "tit" is passed both as the title
                                                // and again as a later argument.
                                                HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                                                String tit =DdUtil.getStr(imap.get("tit"));
                                                String desc = DdUtil.getStr(imap.get("desc"));
                                                String pic = DdUtil.getStr(imap.get("pic"));
                                                String turl = DdUtil.getStr(imap.get("turl"));
                                                ShareUtil.share(null, mthis, tit, desc, DdUtil.getStr(pic), turl, tit, null);
                                            }

                                            @Override
                                            public void onGetBinError(String msg) {

                                            }

                                            @Override
                                            public void onGet(int percent) {

                                            }
                                        });
                                break;
                        }
                    }
                });
            }
        });
        return v;
    }

    /**
     * Passes "hid" and "ishg" as int extras, unlike the string "hid" sent to the detail screens,
     * plus the value imgUtl.getS500 derives from the image address.
     */
    private void shareImg(int hid,String imgsrc,int ishg){
        Intent it = new Intent(mthis, FoodShareQrAct.class);
        it.putExtra("hid", hid);
        it.putExtra("ishg",ishg);
        it.putExtra("fpic", imgUtl.getS500(imgsrc));
        mthis.startActivity(it);
    }

}

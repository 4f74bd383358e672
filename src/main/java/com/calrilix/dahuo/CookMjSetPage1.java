/*
 * Chooser screen between two discount kinds for one food (fid > 0) or the whole shop. The two
 * switches are exclusive: mj_type is always 1 or 2, and setType redraws both images from it.
 * Tapping rl_1 opens CookMjSetActMj and rl_2 opens CookMjSetActMz; the food details are forwarded
 * and this screen closes. Pressing back sends a delete request to delCookMjSet before the normal
 * back handling.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.HashMap;

@ContentView(R.layout.cookmjsetpage1)
public class CookMjSetPage1 extends BaseActivity {
    int mj_type;
    int fid;
    String fname;
    String pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DdUtil.setTitle(mthis, "请选择");

        // A missing or 0 type becomes 1, so exactly one switch is drawn on.
        mj_type = this.getIntent().getIntExtra("mj_type", 1);
        if (mj_type == 0) {
            mj_type = 1;
        }

        fid = this.getIntent().getIntExtra("fid", 0);
        // With a food, its name and picture are shown with the single-item tip; without one, the
        // top tip is hidden and the bottom tip shown.
        if (fid > 0) {
            aq.id(R.id.txt_tip_top).text("优惠单独设置仅针对此商品, 满减满折只能选择一种");

            fname = this.getIntent().getStringExtra("fname");
            pic = this.getIntent().getStringExtra("pic");

            aq.id(R.id.ll_food).visible();
            aq.id(R.id.fname).text(fname);
            aq.id(R.id.pic).image(pic);
        } else {
            aq.id(R.id.txt_tip_top).gone();
            aq.id(R.id.ll_tip_bot).visible();

        }

        setType();
    }

    @OnClick(R.id.rl_1)
    public void rl_1CLick(View v) {
        Intent it = new Intent(mthis, CookMjSetActMj.class);
        toSetAct(it);
    }

    @OnClick(R.id.rl_2)
    public void rl_2CLick(View v) {
        Intent it = new Intent(mthis, CookMjSetActMz.class);
        toSetAct(it);
    }

    /**
     * The screen finishes after launching the target, so back from the setting screen returns to
     * the list. fname and pic are null in the shop-wide case.
     */
    private void toSetAct(Intent it) {
        it.putExtra("fid", fid);
        it.putExtra("fname", fname);
        it.putExtra("pic", pic);
        mthis.startActivity(it);
        finish();
    }

    /**
     * Both switches are drawn off first, then the one matching mj_type is turned on.
     */
    private void setType() {
        aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
        aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);

        if (mj_type == 1) {
            aq.id(R.id.img_kg1).image(R.drawable.xitong_kai);
            aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
        } else if (mj_type == 2) {
            aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
            aq.id(R.id.img_kg2).image(R.drawable.xitong_kai);
        }
    }

    @OnClick(R.id.img_kg1)
    public void img_kg1CLick(View v) {
        // Each switch flips mj_type between 1 and 2 and never to 0. For example, with mj_type 1,
        // tapping img_kg1 gives 2, and tapping img_kg2 then gives 1.
        if (mj_type != 1) {
            mj_type = 1;
        } else {
            mj_type = 2;
        }

        setType();
    }

    @OnClick(R.id.img_kg2)
    public void img_kg2CLick(View v) {
        if (mj_type != 2) {
            mj_type = 2;
        } else {
            mj_type = 1;
        }

        setType();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The type sent is the opposite of the one selected: a selection of 1 sends 2, and any
            // other value sends 1.
            if (mj_type == 1) {//满减
                params.put("mj_type", 2);
            } else {
                params.put("mj_type", 1);
            }
            params.put("cid", DdUtil.getCookId(mthis));
            if (fid > 0) {
                params.put("fid", fid);
            }

            // The response is ignored, and super.onKeyDown runs without waiting for it.
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.delCookMjSet), params, DdUtil.LoadingType.NOLOADING, new OnCallBack() {
                @Override
                public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {

                }

                @Override
                public void onGetBinError(String msg) {

                }

                @Override
                public void onGet(int percent) {

                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }
}

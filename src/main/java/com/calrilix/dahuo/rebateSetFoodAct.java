/*
 * Edits the commission rate for one product when a positive fid arrives in the intent, or for
 * every product of the shop otherwise. A SeekBar sets the rate in whole percents and a toggle
 * opens or closes commission. The OK button confirms in a dialog before posting cid, rebate_open,
 * rate_s and, for one product, fids to the setRebate endpoint. Turning the toggle off submits at
 * once, so closing goes straight to the confirmation dialog.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.rebatesetfood)
public class rebateSetFoodAct extends BaseActivity {
    int fid;
    String fname, pic;
    int rebate_open;// 1 打开 0 关闭
    /**
     * Stored as a fraction rather than a percent: 0.05 means 5%, matching the bar's progress
     * divided by 100.
     */
    double rate;
    private SeekBar seek;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: progress 7 gives rate 0.07 and label 7%. Progress 0 gives rate 0, which the
            // OK handler rejects while commission is open.
            rate = (double) progress / 100;
            aq.id(R.id.txt_rate).text(progress + "%");

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DdUtil.setTitle(mthis, "佣金设置");
        fid = getIntent().getIntExtra("fid", 0);
        rebate_open = getIntent().getIntExtra("rebate_open", 0);
        fname = getIntent().getStringExtra("fname");
        pic = getIntent().getStringExtra("pic");
        rate = getIntent().getDoubleExtra("rate", 0);
        // A missing rate extra and a zero rate both read as 0, so either case starts at 5% with
        // commission switched on.
        if (rate == 0) {
            rate = 0.05;
            rebate_open = 1;
        }
        seek = (SeekBar) findViewById(R.id.mySeekBar);
        // Rounded to the nearest whole percent, so the bar and label only ever show whole percents.
        seek.setProgress((int) Math.round(rate * 100));
        // Example: a rate of 0.125 gives round(12.5) = 13, so bar and label read 13%. The listener
        // is attached only afterwards, so rate keeps 0.125 until the bar is moved.
        aq.id(R.id.txt_rate).text((int) Math.round(rate * 100) + "%");
        seek.setOnSeekBarChangeListener(seekListener);

        if (rebate_open > 0) {
            aq.id(R.id.img_kg).image(R.drawable.xitong_kai);
            aq.id(R.id.ll_fmain).visible();
            aq.id(R.id.btn_ok).visible();
        } else {
            aq.id(R.id.img_kg).image(R.drawable.xitong_guan);
            aq.id(R.id.ll_fmain).gone();
            aq.id(R.id.btn_ok).gone();
        }

        if (fid > 0) {
            aq.id(R.id.txt_tip_top).text("佣金单独设置仅针对此商品");
            aq.id(R.id.ll_food).visible();
            aq.id(R.id.fname).text(fname);
            aq.id(R.id.pic).image(pic);
        }
    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        if (rebate_open > 0) {
            // The zero check applies only when opening; a closing request is sent whatever the
            // rate is.
            if (rate == 0) {
                DdUtil.showTip(mthis, "佣金比例不能为0");
                return;
            }
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", DdUtil.getCookId(mthis));
        params.put("rebate_open", rebate_open);
        params.put("rate_s", rate);
        // fids is added only for a single product; without it the request carries no product id.
        if (fid > 0)
            params.put("fids", fid);

        String tit;
        if (fid > 0)
            tit = fname;
        else
            tit = "您小铺所有商品";

        String txt;
        // Only rebate_open 1 shows the rate message; any other value gets the close confirmation.
        if (rebate_open == 1)
            txt = tit + "<br>佣金比例是<font color='#FF5600'><big>" + DdUtil.formatMoney(rate * 100) + "%</big></font>";
        else
            txt = tit + "<br>确定要关闭佣金设置吗?";
        // The request is sent from the callback passed for the confirm button. Its result goes to
        // DdUtil.dealStatus along with a callback that closes this screen.
        DdUtil.showDialog(mthis, "友情提示", txt, Gravity.CENTER, null, "修改", new ICallBack() {

            @Override
            public void OnCallBack() {
                DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setRebate), params, DdUtil.LoadingType.SYSTEMLOADING,
                        new OnCallBack() {

                            @Override
                            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                                DdUtil.dealStatus(mthis, j, new ICallBack() {

                                    @Override
                                    public void OnCallBack() {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onGet(int percent) {
                            }

                            @Override
                            public void onGetBinError(String error) {
                            }
                        });
            }
        });

    }

    @OnClick(R.id.img_kg)
    public void img_kgClick(View v) {
        // Opening only changes local state and shows the editor; nothing is sent until OK is
        // pressed. Closing hides the editor and calls btn_okClick right away, which skips the
        // zero-rate check and asks to confirm closing.
        if (rebate_open == 0) {
            aq.id(R.id.img_kg).image(R.drawable.xitong_kai);
            rebate_open = 1;
            aq.id(R.id.img_bynum).image(R.drawable.xitong_kai);
            aq.id(R.id.ll_fmain).visible();
            aq.id(R.id.btn_ok).visible();
        } else {
            aq.id(R.id.img_kg).image(R.drawable.xitong_guan);
            rebate_open = 0;
            aq.id(R.id.ll_fmain).gone();
            aq.id(R.id.btn_ok).gone();

            btn_okClick(v);
        }
    }
}

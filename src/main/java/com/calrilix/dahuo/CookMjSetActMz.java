/*
 * Lets the user set up a percentage-off rule, for one food when a positive fid arrives or for the
 * whole shop when it doesn't. The rule has up to two tiers, each a spending amount and a discount.
 * On start the screen is filled from the static CookMjSetListAct.mjMap, which the list screen sets
 * before navigating here. The switch sets mj_type to 2 and shows tier one, rl_add shows tier two,
 * and btn_okClick checks the inputs. It then shows an HTML summary dialog whose callback posts the
 * values to setCookMz. Turning the switch off hides everything and goes through the same
 * btn_okClick path, which then asks whether to close the setting.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.ICallBackString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;

//设置 mz
@ContentView(R.layout.cookmjset_mz)
public class CookMjSetActMz extends BaseActivity {
    WheelView wl1;
    WheelView wl1_2;
    WheelView wl2;
    WheelView wl2_2;
    private boolean scrolling;
    /**
     * Food id from the intent; 0 means the shop-wide case, and both intiSet and btn_okClick branch
     * on fid > 0.
     */
    int fid;
    String fname;
    String pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DdUtil.setTitle(mthis, "满折设置");

        fid = this.getIntent().getIntExtra("fid", 0);
        fname = this.getIntent().getStringExtra("fname");
        pic = this.getIntent().getStringExtra("pic");

        // The order matters: views must be looked up before intiSet writes into them, and hideAll
        // must run first so that the prefill's call to img_kg1CLick reveals the sections from a
        // hidden state.
        intiViews();

        hideAll();
        intiSet();
    }

    /**
     * 0 means the setting is off and 2 means this discount type is on; only img_kg1CLick changes
     * it.
     */
    int mj_type = 0;
    TextView mj_discount, mj_discount_2;
    EditText mj_money2, mj_money2_2;

    private void intiViews() {
        mj_money2 = (EditText) findViewById(R.id.mj_money2);
        mj_discount = (TextView) findViewById(R.id.mj_discount);

        mj_money2_2 = (EditText) findViewById(R.id.mj_money2_2);
        mj_discount_2 = (TextView) findViewById(R.id.mj_discount_2);
    }

    private void hideAll() {
        aq.id(R.id.txt_tip1).gone();
        aq.id(R.id.rl_1).gone();
        aq.id(R.id.txt_tip2).gone();
        aq.id(R.id.rl_2).gone();
        aq.id(R.id.rl_add).gone();
        aq.id(R.id.btn_ok).gone();
    }

    private void intiSet() {
        if (fid > 0) {
            aq.id(R.id.ll_food).visible();
            aq.id(R.id.fname).text(fname);
            aq.id(R.id.pic).image(pic);
        }

        if (CookMjSetListAct.mjMap != null) {
            // Only entries whose mj_type is 2 are counted, and i counts only those entries. With
            // sets [type 1, type 2, type 2], the second entry fills tier one and the third fills
            // tier two; any further type-2 entries are ignored.
            ArrayList<HashMap<String, Object>> sets = DdUtil.getList(CookMjSetListAct.mjMap.get("sets"));
            if (sets != null && sets.size() > 0) {
                int i = 0;
                for (Map<String, Object> map : sets) {
                    if (DdUtil.getInt(map.get("mj_type")) == 2) {
                        if (i == 0) {
                            aq.id(mj_money2).text(DdUtil.formatMoney(map.get("mj_money2")));
                            aq.id(mj_discount).text(DdUtil.formatMoney(map.get("mj_discount")) + "折");
                            // Called with a null view to turn the switch on. mj_type is still 0 at
                            // this point, so the call takes the turn-on branch.
                            img_kg1CLick(null);
                        } else if (i == 1) {
                            aq.id(mj_money2_2).text(DdUtil.formatMoney(map.get("mj_money2")));
                            aq.id(mj_discount_2).text(DdUtil.formatMoney(map.get("mj_discount")) + "折");
                            // Shows the second tier, as if the add row had been tapped.
                            rl_addCLick(null);
                        }
                        i++;
                    }
                }
            }
        }
    }

    @OnClick(R.id.img_kg1)
    public void img_kg1CLick(View v) {
        // Toggles between off (0) and on (2).
        if (mj_type == 0) {
            aq.id(R.id.img_kg1).image(R.drawable.xitong_kai);
            mj_type = 2;
            aq.id(R.id.img_bynum).image(R.drawable.xitong_kai);
            aq.id(R.id.txt_tip1).visible();
            aq.id(R.id.rl_1).visible();

            aq.id(R.id.rl_add).visible();

            aq.id(R.id.btn_ok).visible();
        } else {
            aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
            mj_type = 0;
            // Turning off sets mj_type to 0 before btn_okClick runs, so all input checks are
            // skipped and the dialog asks to close the setting instead of showing tiers.
            hideAll();
            btn_okClick(v);
        }
    }

    @OnClick(R.id.rl_add)
    public void rl_addCLick(View v) {
        aq.id(R.id.ll_right1).visible();
        aq.id(R.id.rl_add).gone();
        aq.id(R.id.txt_tip2).visible();
        aq.id(R.id.rl_2).visible();
    }

    @OnClick(R.id.img_del1)
    public void img_del1CLick(View v) {
        // Deleting tier one moves tier two up into it, then clears tier two. For example, tiers
        // 100/8折 and 200/7折 become a single tier 200/7折. The discount text is copied with its 折
        // suffix.
        mj_money2.setText(aq.id(mj_money2_2).getText().toString());
        mj_discount.setText(aq.id(mj_discount_2).getText().toString());

        hideSet2();
    }

    @OnClick(R.id.img_del2)
    public void img_del2CLick(View v) {
        hideSet2();
    }

    @OnClick(R.id.mj_discount)
    public void mj_discountCLick(View v) {
        // The dialog opens with the current text, and the chosen string replaces it. The 折 suffix
        // is stripped again in btn_okClick before sending.
        DdUtil.showDiscountDlg(mthis, DdUtil.getStr(aq.id(R.id.mj_discount).getText()), new ICallBackString() {
            @Override
            public void OnCallBack(String str) {
                aq.id(R.id.mj_discount).text(str);
            }
        });
    }

    @OnClick(R.id.mj_discount_2)
    public void mj_discount_2CLick(View v) {
        DdUtil.showDiscountDlg(mthis, DdUtil.getStr(aq.id(R.id.mj_discount_2).getText()), new ICallBackString() {
            @Override
            public void OnCallBack(String str) {
                aq.id(R.id.mj_discount_2).text(str);
            }
        });
    }

    /**
     * Clearing the tier-two fields matters: btn_okClick always sends them, and the summary adds a
     * second line only when the tier-two amount is non-empty.
     */
    private void hideSet2() {
        aq.id(R.id.rl_add).visible();
        aq.id(R.id.ll_right1).gone();
        aq.id(R.id.txt_tip2).gone();
        aq.id(R.id.rl_2).gone();

        aq.id(mj_money2_2).text("");
        aq.id(mj_discount_2).text("");
    }


    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        // Inputs are checked only while the setting is on, and tier two only while rl_2 is
        // visible. The first empty field stops the save with a tip.
        if (mj_type > 0 && aq.id(mj_money2).getText().length() == 0) {
            DdUtil.showTip(mthis, "请输入满的金额");
            return;
        }
        if (mj_type > 0 && aq.id(mj_discount).getText().length() == 0) {
            DdUtil.showTip(mthis, "请输入满折的折扣");
            return;
        }

        if (mj_type > 0 && aq.id(R.id.rl_2).isVisible() && aq.id(mj_money2_2).getText().length() == 0) {
            DdUtil.showTip(mthis, "请输入满的金额");
            return;
        }
        if (mj_type > 0 && aq.id(R.id.rl_2).isVisible() && aq.id(mj_discount_2).getText().length() == 0) {
            DdUtil.showTip(mthis, "请输入满折的折扣");
            return;
        }

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mj_type", mj_type);
        params.put("cid", DdUtil.getCookId(mthis));
        if (fid > 0) {
            params.put("fid", fid);
        }

        // Removes the display suffix so only the number goes to the server, for example "8折"
        // becomes "8". An empty field stays empty.
        String txt_mj_discount = DdUtil.getStr(aq.id(mj_discount).getText()).replace("折", "");
        String txt_mj_discount_2 = DdUtil.getStr(aq.id(mj_discount_2).getText()).replace("折", "");

        params.put("mj_money2", aq.id(mj_money2).getText());
        params.put("mj_discount", txt_mj_discount);

        // Tier-two values are sent even when empty or hidden.
        params.put("mj_money2_2", aq.id(mj_money2_2).getText());
        params.put("mj_discount_2", txt_mj_discount_2);



        // The summary is headed by the food name for a single food, otherwise by a shop-wide
        // heading.
        String tit;
        if (fid > 0) {
            tit = fname;
        } else {
            tit = "您小铺所有商品的优惠是:";
        }

        String txt;
        // Builds an HTML message with the amounts in orange; the second line appears only if a
        // tier-two amount was entered.
        if (mj_type == 2) {//满折
            txt = tit + "<br>满<font color='#FF5600'><big>" + DdUtil.formatMoney(aq.id(mj_money2).getText()) + "</big></font>元" +
                    "打<font color='#FF5600'><big>" + DdUtil.formatMoney(txt_mj_discount) + "</big></font>折";
            if (aq.id(mj_money2_2).getText().length() > 0) {
                txt += "<br>满<font color='#FF5600'><big>" + DdUtil.formatMoney(aq.id(mj_money2_2).getText()) + "</big></font>元" +
                        "打<font color='#FF5600'><big>" + DdUtil.formatMoney(txt_mj_discount_2) + "</big></font>折";
            }
        } else {
            txt = tit + "<br>确定要关闭优惠设置吗?";
        }

        // The request is sent only from the dialog's callback, so nothing is saved until the
        // dialog confirms.
        DdUtil.showDialog(mthis, "友情提示", txt, Gravity.CENTER, null, "修改", new ICallBack() {
            @Override
            public void OnCallBack() {
                DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setCookMz), params, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                    @Override
                    public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                        DdUtil.dealStatus(mthis, j, new ICallBack() {
                            @Override
                            public void OnCallBack() {
                                // Passed to dealStatus as its callback, so whether the screen
                                // closes depends on how dealStatus handles the result.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onGetBinError(String msg) {
                    }

                    @Override
                    public void onGet(int percent) {
                    }
                });
            }
        });
    }
}

/*
 * Shows the result after a withdrawal request. It displays the pending amount from the intent's
 * money_nopay extra with a currency suffix, then fetches the cook's payout account from
 * getCookAccount using the cook id and shows it as bank followed by account number. The OK button
 * only closes the screen.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.HashMap;

@ContentView(R.layout.withdraw_apply_succ)
public class withdrawApplySuccAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DdUtil.setTitle(mthis, "提示");

        // The extra is used exactly as received, with no number formatting applied here.
        String money_nopay = getIntent().getStringExtra("money_nopay") + "元";
        aq.id(R.id.money_nopay).text(money_nopay);

        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookAccount) + "?cid=" + DdUtil.getCookId(mthis),
                DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

                    @Override
                    public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                        // Both account fields pass through DdUtil.getStr before being joined with
                        // a single space into the edt_alipay view.
                        String account_bank = DdUtil.getStr(imap.get("account_bank"));
                        aq.id(R.id.edt_alipay)
                                .text(account_bank + " " + DdUtil.getStr(imap.get("account_num")));
                    }

                    @Override
                    public void onGetBinError(String error) {
                    }

                    @Override
                    public void onGet(int percent) {
                    }
                });
    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        finish();
    }

}

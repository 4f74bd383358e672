/*
 * Intro screen for the referral reward whose button opens RebateSetAct and finishes itself, so
 * going back from the settings screen does not return to this guide.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

@ContentView(R.layout.rebate_guide)
public class Rebate_guideAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DdUtil.setTitle(mthis, "推荐有奖");
    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        Intent it = new Intent(mthis , RebateSetAct.class);
        mthis.startActivity(it);
        finish();
    }
}

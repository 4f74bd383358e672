/*
 * Edits the cook's bank payout account. Fields are prefilled from a JSON result passed as the
 * "json" extra, the bank name can be picked in SelectBankAct, and the card number field regroups
 * its digits in fours as the user types. Submission checks the four fields in order, then posts
 * them with the cook id and password and closes on success.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.cookaccount)
public class CookAccountAct extends BaseActivity {
    EditText account_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account_num = (EditText) findViewById(R.id.account_num);
        // The located city is the default; a non-empty stored city overwrites it below.
        aq.id(R.id.account_city).text(LocationHandler.cityName_loc);
        bankCardNumAddSpace(account_num);
        DdUtil.setTitle(mthis, "收款帐号");
        try {
            JsonResult4 j = JSON.parseObject(getIntent().getStringExtra("json"), JsonResult4.class);
            HashMap<String, Object> imap = DdUtil.getInfoMap(j);
            String account_bank = DdUtil.getStr(imap.get("account_bank"));
            // Prefilling is skipped entirely when the stored bank equals the one literal excluded
            // here, leaving the fields for a new bank account.
            if (!"支付宝".equals(account_bank)) {
                String account_name = DdUtil.getStr(imap.get("account_name"));
                if (account_name.length() > 0) {
                    aq.id(R.id.account_name).text(account_name);
                }
                aq.id(R.id.account_bank).text(DdUtil.getStr(imap.get("account_bank")));
                aq.id(R.id.account_num).text(DdUtil.getStr(imap.get("account_num")));
                String account_city = DdUtil.getStr(imap.get("account_city"));
                if (account_city.length() > 0) {
                    aq.id(R.id.account_city).text(account_city);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rl_account_bank)
    public void rl_account_bankClick(View v) {
        Intent it = new Intent(mthis, SelectBankAct.class);
        startActivityForResult(it, 888);
    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        // Fields are checked in the order name, bank, city, number, and only the first empty one
        // is reported.
        if (aq.id(R.id.account_name).getText().length() == 0) {
            DdUtil.showTip(mthis, "请填写收款人姓名");
        } else if (aq.id(R.id.account_bank).getText().length() == 0) {
            DdUtil.showTip(mthis, "请填写银行名称");
        } else if (aq.id(R.id.account_city).getText().length() == 0) {
            DdUtil.showTip(mthis, "请填写开卡城市名称");
        } else if (aq.id(R.id.account_num).getText().length() == 0) {
            DdUtil.showTip(mthis, "请填写银行卡号");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cid", DdUtil.getCookId(mthis));
            params.put("cpass", DdUtil.getCookPass(mthis));
            params.put("account_bank", aq.id(R.id.account_bank).getText().toString());
            // The number is sent as displayed, including the spaces inserted by the watcher.
            params.put("account_num", aq.id(R.id.account_num).getText().toString());
            params.put("account_name", aq.id(R.id.account_name).getText().toString());
            params.put("account_city", aq.id(R.id.account_city).getText().toString());
            DdUtil.getJson(
                    mthis,
                    DdUtil.getUrl(mthis, R.string.UpdateCookAccount), params, DdUtil.LoadingType.SYSTEMLOADING,
                    new OnCallBack() {
                        @Override
                        public void onGetFinish(String url, JsonResult4 j, AjaxStatus arg2) {
                            DdUtil.dealStatus(mthis, j, new ICallBack() {
                                @Override
                                public void OnCallBack() {
                                    // On success also closes the BindAlipayAct screen through
                                    // DdUtil.cleanAct.
                                    DdUtil.cleanAct("BindAlipayAct");
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onGetBinError(String url) {
                        }

                        @Override
                        public void onGet(int percent) {
                        }
                    });
        }
    }

    /**
     * Regroups the card number into blocks of four by rebuilding the text in afterTextChanged;
     * isChanged marks that a rebuild is pending and also absorbs the nested watcher calls caused
     * by setText.
     */
    protected void bankCardNumAddSpace(EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Records the old length and old space count so the cursor shift can be computed
                // after regrouping.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Skips the rebuild when the length is unchanged, when the text has three
                // characters or fewer, or when this is the nested call from setText, which clears
                // the flag.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Strips every space first so grouping always restarts from bare digits.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Inserting at 4, 9, 14 and 19 of the growing buffer splits digits into
                        // fours, e.g. "12345" becomes "1234 5"; at most four spaces are added, so
                        // digits after the twentieth character stay ungrouped.
                        if ((index == 4) || (index == 9) || (index == 14) || (index == 19)) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Moves the cursor right by any added spaces so it stays after the typed
                    // digit, then clamps it to the text.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText re-enters the watcher; isChanged is still true here, so the nested
                    // onTextChanged returns early and no second rebuild happens.
                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Checks the result code, not the request code, so SelectBankAct has to return result code
        // 888 for the chosen bank to be shown.
        if (responseCode == 888) {
            aq.id(R.id.account_bank).text(DdUtil.getStr(data.getStringExtra("account_bank")));
        }
        super.onActivityResult(requestCode, responseCode, data);
    }

}

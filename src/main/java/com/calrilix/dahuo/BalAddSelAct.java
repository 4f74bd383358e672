/*
 * Lets a logged-in cook (isUser 0) or user (isUser 1) pick a recharge type and amount, then asks
 * the server to add it to the balance. onCreate chooses the account from the isUser extra, loads
 * the cook's rechargeable amount and hint into mon_can_add and imap, and wires the type rows to
 * comFun, which records btype. btn_okClick confirms, then sends type, phone and amount. Type 1
 * finishes when the server reports success; other types pass the returned charge to an in-app
 * payment activity. onActivityResult reports a successful payment to the server using the oid and
 * uid saved from the recharge reply, then opens the success screen.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.HashMap;

/***
 * 充值金额选择
 */
@ContentView(R.layout.baladdsel)
public class BalAddSelAct extends BaseActivity {
    /**
     * Selected recharge type, sent as the type parameter: 1 is the cook-only row, 2 and 3 are the
     * other rows; it starts at 1 for cooks and 2 for users.
     */
    int btype;
    View ll_btype1, ll_btype2, ll_btype3;
    EditText edt_mon;
    /**
     * Amount the server says the cook can add; it stays "0" until the cook request returns, so the
     * fill-all button does nothing before then.
     */
    String mon_can_add = "0";
    /**
     * Request code that onActivityResult matches to recognise the payment activity's result.
     */
    int REQUEST_CODE_PAYMENT = 88;
    /**
     * Info map from the cook's rechargeable-amount reply; it stays null until that reply arrives,
     * and comFun reads its hint when type 1 is reselected.
     */
    HashMap<String, Object> imap;
    String phone = "";
    int isUser = 0;
    /**
     * Set from the recharge reply that needs payment, and sent back with oid to confirm the
     * payment.
     */
    String uid = "";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edt_mon = (EditText) findViewById(R.id.mon);
        // 0 selects the cook account and 1 the user account; any other value leaves phone empty,
        // so the screen closes below.
        isUser = getIntent().getIntExtra("isUser", 0);
        if (isUser == 0) {
            if (DdUtil.isCookLogin(mthis)) {
                btype = 1;
                phone = DdUtil.getCookPhone(mthis);
                // The cook layout shows ll1 with three type rows, including the cook-only
                // ll_btype1.
                aq.id(R.id.ll1).visible();
                aq.id(R.id.ll2).gone();
                ll_btype1 = findViewById(R.id.ll_btype1);
                ll_btype2 = findViewById(R.id.ll_btype2);
                ll_btype3 = findViewById(R.id.ll_btype3);
                if (phone.length() > 0) {
                    // Fetches the rechargeable amount and hint by cook id; the callback fills
                    // mon_can_add, imap and the amount field's hint.
                    DdUtil.getJson(
                            mthis,
                            DdUtil.getUrl(mthis, R.string.getBalCanAddByCook)+"?cid="+DdUtil.getCookId(mthis),new OnCallBack() {
                                @Override
                                public void onGet(int percent) {

                                }

                                @Override
                                public void onGetFinish(String Url,JsonResult4 j, AjaxStatus status) {
                                    imap=DdUtil.getInfoMap(j);
                                    mon_can_add=DdUtil.getStr(imap.get("mon_can_add"));
                                    edt_mon.setHint(DdUtil.getStr(imap.get("hint")));
                                }

                                @Override
                                public void onGetBinError(String url) {

                                }
                            });
                }
            }
        } else if (isUser == 1) {
            if (DdUtil.isUserLogin(mthis)) {
                // Users start on type 2 and get only the two rows inside ll2, so ll_btype1 stays
                // null.
                btype = 2;
                phone = DdUtil.getUserPhone(mthis);
                aq.id(R.id.ll1).gone();
                aq.id(R.id.ll2).visible();
                edt_mon.setHint("请输入充值的金额");
                // The fill-all button is hidden because users have no mon_can_add value.
                aq.id(R.id.mon_all).gone();
                ll_btype2 = findViewById(R.id.ll_btype2_2);
                ll_btype3 = findViewById(R.id.ll_btype3_2);
            }

        }

        // An empty phone means the chosen account is not logged in (or isUser was unknown). The
        // screen closes before any listener is wired, which is also why ll_btype2 and ll_btype3
        // are always set in the else branch.
        if (phone.length() == 0) {
            DdUtil.showTip(mthis, "请先登录再操作");
            finish();
        } else {
            // Only the cook branch assigns ll_btype1.
            if (ll_btype1 != null) {
                ll_btype1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        comFun(v, 1);
                    }
                });
            }
            ll_btype2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comFun(v, 2);
                }
            });
            ll_btype3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comFun(v, 3);
                }
            });
        }
    }

    /**
     * Resets every row to white, highlights the tapped view and stores tp as btype. Type 1
     * restores the cook hint and the fill-all button; types 2 and 3 show the generic hint and hide
     * the button.
     */
    private void comFun(View v, int tp) {
        if (ll_btype1 != null) {

            aq.id(ll_btype1).backgroundColorId(R.color.white);
        }
        aq.id(ll_btype2).backgroundColorId(R.color.white);
        aq.id(ll_btype3).backgroundColorId(R.color.white);
        aq.id(v).background(R.drawable.round_orange_sel);
        btype = tp;
        if (btype > 1) {
            edt_mon.setHint("请输入充值的金额");
            aq.id(R.id.mon_all).gone();
        } else {
            // imap is only set once the cook's rechargeable amount has been loaded
            if (imap != null) {
                edt_mon.setHint(DdUtil.getStr(imap.get("hint")));
            }
            aq.id(R.id.mon_all).visible();
        }
        // Keeps the cursor at the end of any existing text, so typing appends to it.
        edt_mon.setSelection(edt_mon.getText().length());
    }

    @OnClick(R.id.mon_all)
    public void mon_allClick(View v) {
        // Copies mon_can_add only when it parses above zero: the initial "0" leaves the field
        // unchanged, while "50" fills in 50.
        if (DdUtil.getDoubleZero(mon_can_add) > 0) {

            edt_mon.setText(mon_can_add);
        }
    }

    /**
     * Checks only that the amount text is non-empty; the server receives the value as typed.
     */
    private boolean chk() {
        if (DdUtil.getStr(edt_mon.getText()).length() == 0) {
            DdUtil.showTip(mthis, "请输入充值的金额");
            return false;
        }

        return true;
    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v) {
        if (chk()) {

            // The recharge request runs only after the user accepts this confirmation dialog.
            DdUtil.showDialog(mthis, "您想充入" + edt_mon.getText() + "元到余额",
                    new ICallBack() {

                        @Override
                        public void OnCallBack() {
                            DdUtil.getJson(
                                    mthis,
                                    DdUtil.getUrl(mthis, R.string.balRecharge)
                                            + "?type=" + btype + "&phone="
                                            + phone + "&mon=" + edt_mon.getText(), DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                                        @Override
                                        public void onGet(int percent) {

                                        }

                                        @Override
                                        public void onGetFinish(String Url, JsonResult4 j, AjaxStatus status) {
                                            // This local imap shadows the field, so the cook data
                                            // kept in the field is not overwritten.
                                            HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                                            // Type 1 is settled by the server alone: status 1 goes
                                            // straight to the success screen.
                                            if (btype == 1) {
                                                if (DdUtil.getInt(imap.get("status")) == 1) {
                                                    //充值成功
                                                    toSucc();
                                                } else {
                                                    DdUtil.showTip(mthis,
                                                            DdUtil.getStr(imap.get("message")));
                                                }
                                            } else {
                                                // For other types, status 1 together with needpay
                                                // "true" means an external payment is due. oid and
                                                // uid are stored for onActivityResult, and charge is
                                                // passed to the payment activity resolved as
                                                // packageName + ".wxapi.WXPayEntryActivity".
                                                if(DdUtil.getInt(imap.get("status")) == 1){
                                                    String needpay=DdUtil.getStr(imap.get("needpay"));
                                                    if("true".equals(needpay)){
                                                        oid = DdUtil.getLong(imap.get("oid"));
                                                        String charge = DdUtil.getStr(imap.get("charge"));
                                                        uid=DdUtil.getStr(imap.get("uid"));
                                                        Intent intent = new Intent();
                                                        String packageName = getPackageName();
                                                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                                        intent.setComponent(componentName);
                                                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                                                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                                                    }else{
                                                        DdUtil.showTip(mthis,
                                                                "支付失败");
                                                    }
                                                }else {
                                                    // On failure, a non-empty tipWin is shown in a
                                                    // window instead of the plain message.
                                                    String tips =DdUtil.getStr(imap.get("message"));
                                                    String tipWin =DdUtil.getStr(imap.get("tipWin"));
                                                    if(tipWin.length()==0) {
                                                        DdUtil.showTip(mthis, tips);
                                                    }else{
                                                        DdUtil.showTipWin(mthis,tipWin);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onGetBinError(String url) {

                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Passes btype and the parsed amount to RechargeSuccAct, then finishes, so going back does not
     * return to this form.
     */
    private void toSucc() {
        Intent it = new Intent(mthis, RechargeSuccAct.class);
        it.putExtra("btype", btype);
        it.putExtra("mon", DdUtil.getDoubleZero(edt_mon.getText()));
        startActivity(it);
        finish();
    }

    /**
     * Stays 0 until a recharge reply needs payment; onActivityResult confirms the payment only
     * when oid is above zero.
     */
    long oid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // A "success" result with oid set calls setPaySucc. toSucc runs in both the finish
                // and error callbacks, so the success screen opens even if the confirmation
                // request fails.
                String result = data.getExtras().getString("pay_result");
                if("success".equals(result)&&oid>0){
                    DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setPaySucc)+"?oid="+oid+"&uid="+uid, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                        @Override
                        public void onGet(int percent) {

                        }

                        @Override
                        public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                            toSucc();
                        }

                        @Override
                        public void onGetBinError(String url) {
                            toSucc();
                        }
                    });
                }else{
                    if("fail".equals(result)){
                        DdUtil.showTip(mthis,"付款失败");
                    }
                }
                // This check runs after the success/fail branch. "cancel" shows a tip; any other
                // result, including success, reads error_msg, and only the app-not-installed code
                // shows a tip.
                if("cancel".equals(result)){
                    DdUtil.showTip(mthis,"付款已取消");
                }else {
                    String errorMsg = data.getExtras().getString("error_msg");
                    System.out.println( errorMsg );
                    if("wx_app_not_installed".equals(errorMsg)){
                        DdUtil.showTip(mthis, "还没有安装微信,不能调用微信支付");
                    }

                }
            }else if(resultCode == Activity.RESULT_CANCELED){
                DdUtil.showTip(mthis,"付款已取消");
            }else if(resultCode == 2){
                DdUtil.showTip(mthis,"付款失败");
            }
        }
    }
}

/*
 * Runs an external payment for one order by passing PayManager's stored parameters to
 * PaymentActivity and reporting the outcome. startPay passes the order id. onCreate builds the
 * parameter Bundle and starts PaymentActivity for a result, or fails at once with payResult 3 when
 * no parameters are stored. onActivityResult maps the returned code to payResult and finishes, and
 * onDestroy reports payResult to PayManager on every exit.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.pay.util.ToastUtils;
import com.linktech.paymentmainactivity_sms.PaymentActivity;

public class UnicomPayActivity extends Activity {

    /**
     * No new-task flag is added, unlike PayActivity.newIntent, so the caller's context must be
     * able to start an activity without one.
     */
    public static void startPay(Context context, long orderId) {
        Intent intent = new Intent(context, UnicomPayActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    private Context        context      = this;
    private UnicomPayParams payParams;

    public String             extraInfo    = "";

    /**
     * The player's name.
     */
    public String             playerName   = "<游戏提供商填写>";

    private int               errorFlag    = 0;
    // 0 未完成，2 成功，3 失败
    private int               payResult    = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // An intent without the extra yields order id 0.
        long orderId = getIntent().getLongExtra("order_id", 0);

        payParams = PayManager.getInstance(context).getUnicomParams();
        if (PayManager.getInstance(context).getUnicomParams() != null) {
            // 准备Intent对象

            Intent i = new Intent(context, PaymentActivity.class);

            // 准备Bundle对象，传递用户信息、订单信息
            Bundle bundle = new Bundle();
            bundle.putCharSequence("softcode", payParams.getSoftCode()); // 游戏的标识，软件标识
            bundle.putCharSequence("keys", payParams.getKeys());
            bundle.putCharSequence("company", payParams.getCompany()); // 游戏运营的标识
            // PayManager orientation 1 or 2 forces a landscape payment UI and 3 or 4 a portrait
            // one. Any other value follows the current configuration; for example, 0 on a device
            // in landscape gives horizontal true.
            int orientation = PayManager.getInstance(context).getScreenOrientation();
            boolean horizontal = true;
            switch (orientation) {
                case 1:
                case 2:
                    horizontal = true;
                    break;
                case 3:
                case 4:
                    horizontal = false;
                    break;
                default:
                    horizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    break;
            }

            bundle.putBoolean("ui_horizontal", horizontal); // 是否为横屏界面
            // Numeric values are turned into strings by appending an empty string, because every
            // entry is passed as a CharSequence.
            bundle.putCharSequence("customer", PayManager.getInstance(context).getUserId() + ""); // 用户标识
            bundle.putCharSequence("orderno", String.valueOf(orderId)); // 订单号
            bundle.putCharSequence("softgood", PayManager.getInstance(context).getDescription()); // 商品名称
            bundle.putCharSequence("money", PayManager.getInstance(context).getPrice() + ""); // 金额
            bundle.putCharSequence("gamename", payParams.getGameName()); // 游戏名称
            // 区服名称
            bundle.putCharSequence("softserver", PayManager.getInstance(context).getServerId() + "");
            bundle.putCharSequence("playername", playerName);
            i.putExtras(bundle);// 将Bundle存入Intent中

            // Request code 1000 is the one matched in onActivityResult.
            startActivityForResult(i, 1000);
        } else {
            // Set before finish so that onDestroy reports failure 3.
            payResult = 3;
            ToastUtils.showToast(context, "联通支付参数传递错误！");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled PaymentActivity counts as
        // failure before its data is read.
        if (resultCode == 0) {
            payResult = 3;
            finish();
            return;
        }
        switch (requestCode) {
            case 1000:
                // 取出返回码、返回信息
                int ret = data.getIntExtra("result", 1);
                // A missing result extra defaults to 1 and is handled as an error; only 0 counts
                // as success.
                if (ret == 0) {
                    ToastUtils.showToast(context, "购买成功");
                    payResult = 2;
                    // 购买成功
                } else {
                    // error
                    String error = data.getStringExtra("errorstr");
                    errorFlag = 1;
                    ToastUtils.showToast(context, error);
                    payResult = 3;
                }
                break;
        }
        // Finishes for any request code; a code other than 1000 leaves payResult unchanged.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after the early finish in onCreate. An exit before any result is set reports
        // 0.
        PayManager.getInstance(context).notifyResult(payResult);
    }

}

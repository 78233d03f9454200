/*
 * Drives the payment flow as a single shared instance. pay stores the order and callbacks, then
 * CreateOrderTask asks the server for an order and opens either UnicomPayActivity or the
 * PaymentFragment page. The query methods reuse in-memory state when flags allow and otherwise run
 * CheckPayTask or QueryRecordsTask against PayApi, reporting through the callback interfaces
 * declared here. The inProgress and recordsCached flags are set from outside and cleared by these
 * tasks on success, so they decide whether the next query goes to the network. Unicom parameters
 * are stored as JSON in the same preferences file the base class uses for Config.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.PayRecord;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.bean.StandardBaseResult;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.pay.http.PayApi;
import com.evdavan.pay.resource.ResourceUtils;
import com.evdavan.pay.ui.BaseResultTask;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.PayRecordFragment;
import com.evdavan.pay.ui.PayRecordPages;
import com.evdavan.pay.ui.PaymentFragment;
import com.evdavan.pay.ui.UnicomPayActivity;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.NetworkChecker;
import com.evdavan.pay.util.ToastUtils;

import java.util.List;

public final class PayManager extends BasePayManager {
    /**
     * The single shared instance, created lazily by getInstance while holding the class lock.
     */
    private static PayManager instance;
    /**
     * Mirrors the base class context so the tasks and startActivity calls here can use it;
     * attachContext keeps both in step.
     */
    private Context context;
    private PayResultCallback resultCallback;
    private PayStateCallback payStateCallback;
    private EvdavanOrder order;
    private UnicomPayParams unicomParams;
    private PayRecordPages recordHolder;
    /**
     * -1 means no cached status code; queryStatus answers from this field only when it differs
     * from -1.
     */
    private int resultCode = -1;
    private boolean inProgress = false;
    private boolean recordsCached = false;

    private PayManager(Context context) {
        super(context);
    }

    /**
     * Every call replaces the stored context with the caller's, so later tasks and activity starts
     * use whichever context asked last.
     */
    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager(context);
        }
        instance.attachContext(context);
        return instance;
    }

    public final void notifyCancel() {
        if (payStateCallback != null) {
            payStateCallback.onCancel();
        }

    }

    public final void notifyResult(int result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }

    }

    public final void notifyStart() {
        if (payStateCallback != null) {
            payStateCallback.onStart();
        }

    }

    /**
     * prepareOrder runs first because getUserInfo supplies the user data for the charge URL passed
     * to PaymentFragment.
     */
    public final void openPayPage(long userId, String userToken, FinishCallback finishListener) {
        prepareOrder(userId, userToken, finishListener);
        Intent intent = PayActivity.newRechargeIntent(context, PaymentFragment.class);
        intent.putExtra("url", (new PayApi(context)).getAlipayChargeUrl(getUserInfo()));
        context.startActivity(intent);
    }

    /**
     * When recordsCached is false and a holder exists, page 1 is served from memory with no
     * network call. Setting recordsCached to true, or clearing the holder, forces a fetch. User
     * data is refreshed only on the fetch path.
     */
    public final void queryRecords(long userId, String userToken, FinishCallback finishListener, RecordCallback callback) {
        if (!recordsCached && recordHolder != null) {
            if (callback != null) {
                recordHolder.setCurrentPage(1);
                callback.onRecords(recordHolder.getCurrentRecords());
            }
        } else {
            prepareOrder(userId, userToken, finishListener);
            (new QueryRecordsTask(context, callback)).startTask();
        }

    }

    /**
     * User data is refreshed first so CheckPayTask sends the current id and token.
     */
    public final void queryStatus(long userId, String userToken, FinishCallback finishListener, PayCodeCallback callback) {
        prepareOrder(userId, userToken, finishListener);
        if (resultCode != -1 && !inProgress) {
            if (callback != null) {
                callback.onResult(resultCode);
            }

        } else {
            (new CheckPayTask(context, getUserInfo(), callback)).startTask();
        }
    }

    /**
     * The order must be a EvdavanOrder or the cast throws. With no network nothing starts and
     * resultCallback is not called.
     */
    @Override
    public final void pay(Context context, Order order, long userId, String userToken, FinishCallback finishListener, PayResultCallback resultCallback) {
        // Stored before the network check, so the order getters below answer for this order even
        // when no task starts.
        this.order = (EvdavanOrder) order;
        prepareOrder(userId, userToken, finishListener);
        // Kept for later notifyResult calls, such as the one made when order creation fails.
        this.resultCallback = resultCallback;
        if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            (new CreateOrderTask(context)).execute();
        }

    }

    public final void setPayStateCallback(PayStateCallback payStateCallback) {
        this.payStateCallback = payStateCallback;
    }

    /**
     * Fields are set on the cached object, creating it if needed. The whole object is then written
     * as JSON under unicom_pay_config. With no context, only memory is updated.
     */
    public final void setUnicomConfig(String softCode, String keys, String company, String gameName) {
        if (unicomParams == null) {
            unicomParams = new UnicomPayParams();
        }
        unicomParams.setSoftCode(softCode);
        unicomParams.setKeys(keys);
        unicomParams.setCompany(company);
        unicomParams.setGameName(gameName);
        if (context != null) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("config", 0);
            Gson gson = new Gson();
            sharedPreferences.edit().putString("unicom_pay_config", gson.toJson(unicomParams)).commit();
        }
    }

    @Override
    public final void setDebugLog(boolean debugLog) {
        // Overrides the base behaviour: the flag goes to Logger rather than into the cached
        // Config.
        Logger.setDebugLog(debugLog);
    }

    @Override
    protected final void attachContext(Context context) {
        super.attachContext(context);
        this.context = context;
    }

    public final void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public final void openPayList() {
        Intent intent = PayActivity.newIntent(context, PayRecordFragment.class);
        context.startActivity(intent);
    }

    public final void setRecordsCached(boolean recordsCached) {
        this.recordsCached = recordsCached;
    }

    /**
     * Loads lazily: with nothing cached, the stored JSON is parsed. If nothing is stored, the
     * field stays null and the next call reads preferences again.
     */
    public final UnicomPayParams getUnicomParams() {
        UnicomPayParams params = null;
        if (unicomParams == null) {
            if (context != null) {
                String json = context.getApplicationContext().getSharedPreferences("config", 0).getString("unicom_pay_config", "");
                if (!TextUtils.isEmpty(json)) {
                    params = new Gson().fromJson(json, new TypeToken<UnicomPayParams>() {
                    }.getType());
                }
            }
            unicomParams = params;
        }
        return unicomParams;
    }

    public final PayRecordPages getRecordHolder() {
        return recordHolder;
    }

    /**
     * Dropping the holder makes the next queryRecords fetch from the server.
     */
    public final void clearRecordHolder() {
        if (recordHolder != null) {
            recordHolder = null;
        }
    }

    /**
     * The order getters fall back to an empty string or 0 until pay has stored an order.
     */
    public final String getOrderNo() {
        return order == null ? "" : order.getOrderNo();
    }

    public final int getPrice() {
        return order == null ? 0 : order.getPrice();
    }

    public final String getDescription() {
        return order == null ? "" : order.getDescription();
    }

    public final int getServerId() {
        return order == null ? 0 : order.getServerId();
    }

    public final String getExt() {
        return order == null ? "" : order.getExt();
    }

    public final boolean isInProgress() {
        return inProgress;
    }

    public final boolean isRecordsCached() {
        return recordsCached;
    }

    /**
     * Listener for start and cancel events, fired through notifyStart and notifyCancel.
     */
    public interface PayStateCallback {
        void onStart();

        void onCancel();
    }

    /**
     * Fetches the user's bill status off the main thread and hands the result, cast to Integer, to
     * the PayCodeCallback. On success it also clears inProgress, so that flag no longer sends
     * later queryStatus calls to the network.
     */
    private final class CheckPayTask extends BaseResultTask {
        private Context context;
        private UserInfo userInfo;
        private PayCodeCallback callback;

        public CheckPayTask(Context context, UserInfo userInfo, PayCodeCallback callback) {
            super(context, "", false);
            this.context = context;
            this.userInfo = userInfo;
            this.callback = callback;
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            if (callback != null) {
                callback.onResult((Integer) result.getResult());
            }

            if (isInProgress()) {
                setInProgress(false);
            }

        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return (new PayApi(context)).getUserBillInfo(userInfo);
        }
    }

    /**
     * Loads the first page of pay records. A non-empty list replaces recordHolder with a fresh
     * holder set to page 1, so later queryRecords calls can be served from memory.
     */
    private final class QueryRecordsTask extends BaseResultTask {
        private Context context;
        private RecordCallback callback;

        public QueryRecordsTask(Context context, RecordCallback callback) {
            super(context, "", false);
            this.context = context;
            this.callback = callback;
        }

        /**
         * Reports onFailed here as well as in onAfterFailure, so the caller hears of failure
         * through either hook.
         */
        @Override
        protected final void showDefaultError() {
            if (callback != null) {
                callback.onFailed();
            }
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            // A null result, a null list and an empty list all count as empty: they are reported
            // through onEmpty and recordHolder is left as it was.
            if (result.getResult() != null && ((PayRecordList) result.getResult()).getPayRecordList() != null && !((PayRecordList) result.getResult()).getPayRecordList().isEmpty()) {
                PayRecordList records = (PayRecordList) result.getResult();
                recordHolder = new PayRecordPages();
                recordHolder.setTotalCount(records.getCount());
                recordHolder.setCurrentPage(1);
                recordHolder.putPageRecords(records.getPayRecordList());
                if (callback != null) {
                    callback.onRecords(recordHolder.getCurrentRecords());
                }
            } else if (callback != null) {
                callback.onEmpty();
            }

            // Clearing the flag after any successful reply means the next queryRecords uses the
            // holder just built, if there is one.
            if (isRecordsCached()) {
                setRecordsCached(false);
            }

        }

        @Override
        protected final void onAfterFailure(StandardBaseResult<?> result) {
            if (callback != null) {
                callback.onFailed();
            }
        }

        @Override
        protected final void onFailure(StandardBaseResult<?> result) {
            // Shows a toast whose text is looked up under PayManager_record_fail.
            ToastUtils.showToast(context, ResourceUtils.getString2(context, "PayManager_record_fail"));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Requests page 1 only; further pages are not requested here.
            return (new PayApi(context)).getPayRecordPage(getUserInfo(), 1);
        }
    }

    /**
     * Outcome of queryRecords: onRecords receives the current page, onEmpty reports no records,
     * and onFailed reports a failed request.
     */
    public interface RecordCallback {
        void onEmpty();

        void onRecords(List<PayRecord> list);

        void onFailed();
    }

    public interface PayCodeCallback {
        void onResult(int code);
    }

    /**
     * Creates a server order for the current user, then chooses the payment screen from the
     * channel and the price.
     */
    private final class CreateOrderTask extends BaseResultTask {
        private Context context;
        private PayApi api;

        public CreateOrderTask(Context context) {
            super(context, ResourceUtils.getString2(context, "PayManager_waiting"));
            // context is assigned before PayApi is built from it, so both the task and the API use
            // the same context.
            api = new PayApi(this.context = context);
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            OrderResult order = (OrderResult) result.getResult();
            // For example, channel 110 with price 2500 goes to UnicomPayActivity with the new
            // order id. Price 3001, or any other channel, opens PaymentFragment with a charge URL
            // and payType 1.
            if (getChannelId() == 110 && getPrice() <= 3000) {
                UnicomPayActivity.startPay(context, order.getOrderId());
            } else {
                Intent intent = PayActivity.newIntent(context, PaymentFragment.class);
                intent.putExtra("url", api.getChargeV2Url(getUserInfo(), order.getOrderId()));
                intent.putExtra("payType", 1);
                context.startActivity(intent);
            }

        }

        @Override
        protected final void onAfterFailure(StandardBaseResult<?> result) {
            // Reports result code 1 to the pay caller's PayResultCallback when order creation
            // fails.
            notifyResult(1);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return api.createOrder(getUserInfo());
        }
    }
}

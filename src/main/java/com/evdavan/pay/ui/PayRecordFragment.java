/*
 * Shows the user's payment records ten per page in a ListView, with previous, next and
 * jump-to-page controls. Page data lives in the PayRecordPages object held by PayManager:
 * readArguments takes it and resets it to page 1, and createContentView wires the list and
 * buttons. A page already in the cache is shown at once; otherwise PageRecordTask fetches it,
 * stores it under its page number and refreshes the list and controls. currentPage and targetPage
 * are shared between the click handlers and the task so a failed load can restore the page that
 * was showing, and loadingRecords blocks new page requests while a fetch is in progress.
 */
package com.evdavan.pay.ui;

import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.annotation.KeyValue;
import com.evdavan.pay.bean.PayRecord;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.bean.StandardBaseResult;
import com.evdavan.pay.http.PayApi;
import com.evdavan.pay.util.DisplayUtil;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.ToastUtils;
import com.evdavan.pay.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支付记录Fragment。
 * */
public class PayRecordFragment extends BaseFragment2 {

    @KeyValue(key = "last_page_layout", value = "id")
    private View lastPageButton;
    @KeyValue(key = "next_page_layout", value = "id")
    private View nextPageButton;
    @KeyValue(key = "payrecord", value = "id")
    private ListView recordList;
    @KeyValue(key = "select_page_layout", value = "id")
    private View selectPageLayout;
    @KeyValue(key = "select_page_view", value = "id")
    private TextView selectPageText;

    /**
     * Formats the order, pay and callback times, which are passed to new Date as epoch
     * milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Null when PayManager holds no records; every handler below assumes it is set except
     * updatePageControls, getCount and the page-jump confirm.
     */
    PayRecordPages pageCache;
    /**
     * Number of ten-record pages, computed once in readArguments from the total count; stays 0
     * when there is no cache.
     */
    int pageCount;
    /**
     * Page shown before the latest request, restored by handleResult when that request returns no
     * records.
     */
    int currentPage;
    int targetPage;

    /**
     * Set when a PageRecordTask is constructed and cleared in handleResult; the previous and next
     * handlers refuse to start another request while it is true.
     */
    boolean loadingRecords;

    RecordAdapter recordAdapter;

    /**
     * Jumps back to the first row so a newly shown page starts at its top.
     */
    final void refreshList() {
        recordAdapter.notifyDataSetChanged();
        recordList.setSelection(0);
    }

    /**
     * Shows "current/total" and enables previous only above page 1 and next only below pageCount.
     * For example on page 3 of 3 previous is enabled and next is disabled.
     */
    final void updatePageControls() {
        if(pageCache != null){
            selectPageText.setText(pageCache.getCurrentPage() + "/" + pageCount);
            if (pageCache.getCurrentPage() > 1) {
                lastPageButton.setEnabled(true);
            } else {
                lastPageButton.setEnabled(false);
            }
            if (pageCache.getCurrentPage() < pageCount) {
                nextPageButton.setEnabled(true);
            } else {
                nextPageButton.setEnabled(false);
            }
        }else{
            selectPageText.setText("0/" + pageCount);
            lastPageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
        }
    }

    @Override
    protected final void setTitleVisible(boolean isSubFragment) {
        super.setTitleVisible(true);
        titleLayout.setTitle("交易记录查询");
    }

    @Override
    protected final void readArguments() {
        //获取缓存的支付记录数据，并且重置页号。
        pageCache = PayManager.getInstance(context).getRecordHolder();
        if (pageCache != null) {
            pageCache.setCurrentPage(1);
            // Rounds up to whole pages of ten: 25 records give (24 / 10) + 1 = 3 pages, 10 give 1,
            // and 0 or fewer give 0.
            pageCount = pageCache.getTotalCount() > 0 ? (pageCache.getTotalCount() - 1) / 10 + 1 : 0;
        }
        disableRetainedContent();
    }

    @Override
    protected final View createContentView() {
        View contentView = activity.getLayoutInflater().inflate(getLayoutId("pay_record"), null);
        // The annotated View fields are populated from contentView here, and the listeners below
        // rely on them being set.
        ViewInjector.injectViews(this, contentView);
        recordAdapter = new RecordAdapter();
        recordList.setAdapter(recordAdapter);
        lastPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click while a fetch is pending so two requests cannot race to set
                // the current page.
                if (loadingRecords) {
                    ToastUtils.showToast(context, "正在请求数据，请稍候...");
                    return;
                }
                // Remembered so handleResult can return to this page if the fetch comes back
                // empty.
                currentPage = pageCache.getCurrentPage();
                //上一页
                targetPage = pageCache.getCurrentPage() - 1;

                // A page already cached is shown without a request; otherwise the task sets the
                // page only after records arrive.
                if (pageCache.getPageRecords(targetPage) != null) {
                    pageCache.setCurrentPage(targetPage);
                    refreshList();
                    updatePageControls();
                } else {
                    new PageRecordTask(targetPage).execute();
                }
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingRecords) {
                    ToastUtils.showToast(context, "正在请求数据，请稍候...");
                    return;
                }
                currentPage = pageCache.getCurrentPage();
                //下一页
                targetPage = pageCache.getCurrentPage() + 1;

                if (pageCache.getPageRecords(targetPage) != null) {
                    pageCache.setCurrentPage(targetPage);
                    refreshList();
                    updatePageControls();
                } else {
                    new PageRecordTask(targetPage).execute();
                }
            }
        });
        selectPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh page-number dialog on each tap; its confirm and cancel buttons
                // both hide the soft keyboard before anything else.
                final Dialog dialog = new Dialog(context,getStyleId("PayDialog"));
                View contenView = activity.getLayoutInflater().inflate(getLayoutId("pay_dialog_page_select"), null);
                final PageJumpViews jumpViews = new PageJumpViews();
                ViewInjector.injectViews(jumpViews, contenView);
                dialog.setContentView(contenView);
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = DisplayUtil.dpToPx(context,300);
                window.setAttributes(wl);
                jumpViews.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputMethodManager.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Keeps the previous value when no cache exists, so a later failed fetch
                        // still has a page to fall back to.
                        currentPage = pageCache != null ? pageCache.getCurrentPage() : currentPage;
                        int pageNeeded;
                        try {
                            pageNeeded = Integer.parseInt(jumpViews.pageInput.getText().toString().trim());
                            // Accepts only 1 to pageCount; with pageCount 0 every number is
                            // rejected and the toast is shown.
                            if (pageNeeded > 0 && pageNeeded <= pageCount) {
                                dialog.dismiss();
                                // Unlike the previous and next handlers, a cached jump only
                                // notifies the adapter and does not scroll back to the first row.
                                if (pageCache.getPageRecords(pageNeeded) != null) {
                                    pageCache.setCurrentPage(pageNeeded);
                                    recordAdapter.notifyDataSetChanged();
                                    updatePageControls();
                                } else {
                                    // This path does not check loadingRecords before starting a
                                    // fetch.
                                    new PageRecordTask(pageNeeded).execute();
                                }
                            } else {
                                ToastUtils.showToast(context,"请输入正确的页数！");
                            }
                        } catch (NumberFormatException e) {
                            Logger.error("PayRecordFragment","e = " + e);
                            ToastUtils.showToast(context, "请输入数字！");
                        }
                    }
                });

                jumpViews.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputMethodManager.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        updatePageControls();
        return contentView;
    }


    /**
     * Holds the jump dialog's views, populated from the inflated dialog layout.
     */
    final class PageJumpViews {
        @KeyValue(key = "page_num",value = "id")
        EditText pageInput;
        @KeyValue(key = "confirm",value = "id")
        private TextView confirmButton;
        @KeyValue(key = "cancel",value = "id")
        private TextView cancelButton;
    }

    /**
     * Binds the records of the cache's current page; its row count follows
     * pageCache.getCurrentPage, so the page number must be set before notifyDataSetChanged.
     */
    final class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows when there is no cache or the current page has not been loaded.
            return (pageCache == null || pageCache.getCurrentRecords() == null) ? 0 : pageCache.getCurrentRecords().size();
        }

        @Override
        public Object getItem(int position) {
            return pageCache.getCurrentRecords().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordHolder holder;
            // Reuses a recycled row only if it carries a RecordHolder tag; otherwise inflates and
            // binds a new one.
            if (convertView == null || convertView.getTag() == null) {
                holder = new RecordHolder();
                convertView = LayoutInflater.from(context).inflate(getResourceId("pay_item_payrecord", "layout"), null);
                ViewInjector.injectViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }
            // Prices are in hundredths of the displayed unit, so a price of 1250 shows as 12.50;
            // the payment time falls back to the callback time, and to "无" when both are 0 or
            // less.
            final PayRecord payRecord = pageCache.getCurrentRecords().get(position);
            //订单编号
            holder.orderNoText.setText(String.format("订单编号：%s", payRecord.getOrderNo()));
            //订单生成时间
            holder.makeTimeText.setText(String.format("生成时间：%s", dateFormat.format(new Date(payRecord.getMakeOrderTime()))));
            //订单金额
            holder.priceText.setText(Html.fromHtml("消费金额："
                    + String.format("<b><font color = '#242424'>%.2f</font></b>", payRecord.getPrice() / 100.0)));

            //支付时间，没有支付时间时显示回调时间，都没有则显示“无”。
            holder.paymentTimeText.setText(String.format("支付时间：%s", payRecord.getPayTime() >0 ? dateFormat.format(new Date(payRecord.getPayTime()))
                        : (payRecord.getCallbackTime() > 0? dateFormat.format(new Date(payRecord.getCallbackTime())):"无")));

            //根据具体的情况添加模块。默认情况下该模块隐藏。
            holder.extraLayout.setVisibility(View.GONE);

            //支付方式
            holder.payTypeText.setText("支付方式：" + payRecord.getPayTypeName());

            // The remaining-balance note is considered only for records with a positive pay status
            // and pay types 701 to 703.
            if (payRecord.getPayStatus() > 0) {
                //只有在点卡充值的支付方式下进行判断是否有剩余。
                switch (payRecord.getPayType()) {
                    case 701:
                    case 702:
                    case 703:
                        // Equal amounts hide the note; the break inside this branch leaves the
                        // switch before the hide below.
                        if (payRecord.getRealAmount() != payRecord.getPrice()) {
                            holder.extraLayout.setVisibility(View.VISIBLE);
                            int remain = 0;
                            // When less was received than the price the whole received amount is
                            // shown as remaining; when more, the surplus is. For example price
                            // 5000 and real amount 3000 show 30.00, while price 5000 and real
                            // amount 6000 show 10.00.
                            if (payRecord.getRealAmount() < payRecord.getPrice()) {
                                remain = payRecord.getRealAmount();
                            } else if (payRecord.getRealAmount() > payRecord.getPrice()) {
                                remain = payRecord.getRealAmount() - payRecord.getPrice();
                            }
                            //显示点卡的剩余情况。
                            holder.extraText.setText(Html
                                    .fromHtml("充值卡剩余"+String.format("<b><font color = '#242424'>%.2f</font></b>，已自动转入老虎币！",remain/100.0)));

                            break;
                        }
                        holder.extraLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            //消费游戏
            if (payRecord.getPayStatus() == 2) {
                // Status 2 is labelled as a recharge rather than naming a game.
                holder.gameText.setText("消费类型：" + "老虎币充值");
            } else {
                holder.gameText.setText("消费游戏：" + payRecord.getGameName());
            }

            // Statuses 0, 3 and any unknown value show as unpaid; 1 shows completed only when the
            // charge status is 1 and pending otherwise; 2 shows completed.
            switch (payRecord.getPayStatus()) {
                case 0:
                case 3:
                    holder.statusText.setText("订单未支付");
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawableId("pay_status_not_pay"), 0, 0, 0);
                    break;
                case 1:
                    if (payRecord.getChargeStatus() == 1) {
                        holder.statusText.setText("交易已完成");
                        holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawableId("pay_status_payed"), 0, 0, 0);
                    } else {
                        holder.statusText.setText("交易待处理");
                        holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawableId("pay_status_remain"), 0, 0, 0);
                    }
                    break;
                case 2:
                    holder.statusText.setText("交易已完成");
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawableId("pay_status_payed"), 0, 0, 0);
                    break;
                default:
                    holder.statusText.setText("订单未支付");
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawableId("pay_status_not_pay"), 0, 0, 0);
                    break;

            }
            return convertView;
        }

        private final class RecordHolder {

            @KeyValue(key = "order_num", value = "id")
            private TextView orderNoText;
            @KeyValue(key = "make_order_time", value = "id")
            private TextView makeTimeText;
            @KeyValue(key = "payment_time", value = "id")
            private TextView paymentTimeText;
            @KeyValue(key = "pay_type", value = "id")
            private TextView payTypeText;
            @KeyValue(key = "order_price", value = "id")
            private TextView priceText;
            @KeyValue(key = "pay_status", value = "id")
            private TextView statusText;
            @KeyValue(key = "pay_which_game",value = "id")
            private TextView gameText;
            @KeyValue(key = "pay_extra_layout",value = "id")
            private View extraLayout;
            @KeyValue(key = "pay_extra",value = "id")
            private TextView extraText;

        }

    }

    /**
     * Fetches one page of records for the current user; success and failure both end in
     * handleResult, which updates the cache and clears loadingRecords.
     */
    final class PageRecordTask extends BaseResultTask {

        private int pageNumber;

        public PageRecordTask(int targetPage) {
            // Passes an empty message and no loading dialog, so the only progress feedback is the
            // loadingRecords toast in the click handlers.
            super(context, "", false);
            // Set in the constructor rather than in onPreExecute so the guard is active as soon as
            // the task object exists.
            loadingRecords = true;
            this.pageNumber = targetPage;
        }

        private void handleResult(StandardBaseResult<?> result) {
            // Only a non-empty record list counts as a loaded page; a null result body or an empty
            // list takes the fallback branch.
            if (result.getResult() != null && ((PayRecordList) result.getResult()).getPayRecordList() != null && !((PayRecordList) result.getResult()).getPayRecordList().isEmpty()) {
                PayRecordList records = (PayRecordList) result.getResult();
                // The page number must be set before putPageRecords, which stores the list under
                // whatever page is current.
                pageCache.setCurrentPage(pageNumber);
                pageCache.putPageRecords(records.getPayRecordList());
                refreshList();
            } else {
                // Restores the page saved by the click handler so the list and counter stay on
                // what was showing before.
                pageCache.setCurrentPage(currentPage);
                // Code 0 with no records has not toasted yet, while codes 1 and others already
                // went through onFailure before onAfterFailure, so the toast is shown once either
                // way.
                if (result.getCode() == 0) {
                    onFailure(result);
                }
            }
            updatePageControls();
            loadingRecords = false;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            handleResult(result);
        }

        @Override
        protected void onAfterFailure(StandardBaseResult<?> result) {
            handleResult(result);
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            // Replaces the server message with one fixed retry text.
            ToastUtils.showToast(context, "请求失败，请稍后重试！");
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on the background thread and returns the API result that onPostExecute later
            // casts to StandardBaseResult.
            return new PayApi(context).getPayRecords(PayManager.getInstance(context).getUserInfo(), pageNumber);
        }
    }

}

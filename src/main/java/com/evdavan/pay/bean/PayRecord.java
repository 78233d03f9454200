/*
 * Models one user top-up order as a bean that Gson fills from JSON and that can also travel
 * between Android components as a Parcelable. When Gson is built to require @Expose, only
 * annotated fields take part, and several JSON keys differ from the field names (appOrder,
 * createTime, chargeTime, amount, appName). writeToParcel and CREATOR.createFromParcel read and
 * write the fields by position, so both must list the same fields in the same order with the same
 * types. The payType and payStatus fields are compared against the public code constants.
 */
package com.evdavan.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户充值记录
 */
public class PayRecord implements Parcelable {

    /* paytype start */
    public static final int PAY_TYPE_EVDAVAN = 1;
    /**
     * The payType codes are sparse (1, 6, 701), so code should match them against these constants
     * and never use them as a range or an array index.
     */
    public static final int PAY_TYPE_TOP_UP_CARD_MOBILE = 701;
    public static final int PAY_TYPE_ALIPAY = 6;
    /* paytype end */


    /* payStatus start */
    public static final int PAY_STATUS_NOT_PAY = 0;
    /**
     * Success means the payment went through. Top-up success (2) is a separate, later status.
     */
    public static final int PAY_STATUS_PAY_SUCCESS = 1;
    public static final int PAY_STATUS_TOP_UP_SUCCESS = 2;
    public static final int PAY_STATUS_PAY_ABNORMAL = 3;// 支付异常
    /**
     * The carrier-specific abnormal statuses jump to 702 and 703 instead of following 3, so a
     * range check such as payStatus <= 3 would miss them.
     */
    public static final int PAY_STATUS_PAY_ABNORMAL_UNICOM = 702;// 支付异常-联通
    public static final int PAY_STATUS_PAY_ABNORMAL_TELECOM = 703;// 支付异常-电信
    /* payStatus end */

    public static final int CHARGE_SUCCESS = 1;

    /**
     * 订单号
     */
    @Expose
    @SerializedName("appOrder")
    private String orderNo;

    /**
     * 訂單產生的時間
     */
    @Expose
    @SerializedName("createTime")
    private long makeOrderTime;

    /**
     * 支付完成的時間
     */
    @Expose
    @SerializedName("chargeTime")
    private long payTime;

    /**
     * 回調時間
     */
    @Expose
    @SerializedName("callbackTime")
    private long callbackTime;

    /**
     * 支付金額
     */
    @Expose
    @SerializedName("amount")
    private int price;

    /**
     * 實際金額
     */
    @Expose
    private int realAmount;

    /**
     * 描述
     */
    @Expose
    private String description;

    /**
     * 平台id
     */
    @Expose
    private int platform;

    /**
     * 订单类型
     */
    @Expose
    private int orderType;

    @Expose
    private int callType;

    /**
     * 支付方式，取值见 PAY_TYPE_* 常量
     */
    @Expose
    private int payType;

    /**
     * 支付方式名称
     */
    @Expose
    private String payTypeName;

    /**
     * 支付狀态，取值见 PAY_STATUS_* 常量
     */
    @Expose
    private int payStatus;

    /**
     * 充值状态
     */
    @Expose
    private int chargeStatus;

    /**
     * 用戶id
     */
    @Expose
    private int userId;

    /**
     * 應用id
     */
    @Expose
    private int appId;

    /**
     * 應用名
     */
    @Expose
    @SerializedName("appName")
    private String gameName;

    /**
     * 扩展字段
     */
    @Expose
    private String ext;

    /**
     * Returns 0 because the parcel holds only strings and primitives and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAppId() {
        return appId;
    }

    public int getCallType() {
        return callType;
    }

    public long getCallbackTime() {
        return callbackTime;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getExt() {
        return ext;
    }

    /**
     * Filled from the JSON key appName.
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * Filled from the JSON key createTime. The value is stored exactly as received.
     */
    public long getMakeOrderTime() {
        return makeOrderTime;
    }

    /**
     * Filled from the JSON key appOrder.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getPayStatus() {
        return payStatus;
    }

    /**
     * Filled from the JSON key chargeTime.
     */
    public long getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Filled from the JSON key amount. It is kept apart from realAmount, and neither value is
     * checked against the other here.
     */
    public int getPrice() {
        return price;
    }

    public int getRealAmount() {
        return realAmount;
    }

    public int getUserId() {
        return userId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCallbackTime(long callbackTime) {
        this.callbackTime = callbackTime;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setMakeOrderTime(long createTime) {
        this.makeOrderTime = createTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRealAmount(int realAmount) {
        this.realAmount = realAmount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Concatenates every field for logging. A null string field shows as the text null.
     */
    @Override
    public String toString() {
        return "PayRecord{" +
                "orderNo='" + orderNo + '\'' +
                ", makeOrderTime=" + makeOrderTime +
                ", payTime=" + payTime +
                ", callbackTime=" + callbackTime +
                ", price=" + price +
                ", realAmount=" + realAmount +
                ", description='" + description + '\'' +
                ", platform=" + platform +
                ", orderType=" + orderType +
                ", callType=" + callType +
                ", payType=" + payType +
                ", payTypeName='" + payTypeName + '\'' +
                ", payStatus=" + payStatus +
                ", chargeStatus=" + chargeStatus +
                ", userId=" + userId +
                ", appId=" + appId +
                ", gameName='" + gameName + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }

    /**
     * Writes all 18 fields in declaration order and ignores the flags argument. This sequence is
     * the parcel format: if one extra int were written before price, the reader would put it into
     * price, shift price into realAmount, and misalign every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        // writeString accepts null, and readString gives null back, so string fields that were
        // never set survive the round trip.
        dest.writeString(orderNo);
        dest.writeLong(makeOrderTime);
        dest.writeLong(payTime);
        dest.writeLong(callbackTime);

        dest.writeInt(price);
        dest.writeInt(realAmount);
        dest.writeString(description);
        dest.writeInt(platform);
        dest.writeInt(orderType);
        dest.writeInt(callType);

        dest.writeInt(payType);
        dest.writeString(payTypeName);

        dest.writeInt(payStatus);
        dest.writeInt(chargeStatus);

        dest.writeInt(userId);
        dest.writeInt(appId);
        dest.writeString(gameName);
        dest.writeString(ext);
    }

    /**
     * Android finds this field by its name CREATOR when it unparcels a PayRecord, so the name must
     * stay.
     */
    public static Parcelable.Creator<PayRecord> CREATOR = new Parcelable.Creator<PayRecord>() {

        @Override
        public PayRecord[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Parcelable requires
            // for typed arrays.
            return new PayRecord[size];
        }

        @Override
        public PayRecord createFromParcel(Parcel source) {
            // The record is filled through its setters in exactly the order of writeToParcel. Each
            // read takes the next slot, so the types must match as well: readLong for the three
            // time fields, readString for the five strings and readInt for the other ten.
            PayRecord payRecord = new PayRecord();

            payRecord.setOrderNo(source.readString());
            payRecord.setMakeOrderTime(source.readLong());
            payRecord.setPayTime(source.readLong());
            payRecord.setCallbackTime(source.readLong());
            payRecord.setPrice(source.readInt());
            payRecord.setRealAmount(source.readInt());
            payRecord.setDescription(source.readString());
            payRecord.setPlatform(source.readInt());
            payRecord.setOrderType(source.readInt());
            payRecord.setCallType(source.readInt());
            payRecord.setPayType(source.readInt());
            payRecord.setPayTypeName(source.readString());
            payRecord.setPayStatus(source.readInt());
            payRecord.setChargeStatus(source.readInt());
            payRecord.setUserId(source.readInt());
            payRecord.setAppId(source.readInt());
            payRecord.setGameName(source.readString());
            payRecord.setExt(source.readString());

            return payRecord;
        }
    };
}

/*
 * Holds Gson-parsed URL templates and redirect URLs for three sign-in providers and turns them
 * into full web URLs. Each public getter picks a redirect URL and decides whether to add the
 * logged-in account. It builds a comma-joined parameter string from SdkCore and DeviceInfoReporter
 * values, URL-encodes it, and fills it into the provider's template with String.format. The QQ
 * path encodes redirect and parameters as one query string for a single placeholder, while the
 * Sina and pwrd paths encode them separately for two placeholders. Login URLs never carry the
 * account; bind, set-account and fans URLs do.
 */
package com.evdavan.sdk.bean;

import android.content.Context;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.diagnostic.DeviceInfoReporter;
import com.evdavan.sdk.util.StringUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewUrl {

    @SerializedName("qqUrl")
    @Expose
    private String qqUrl;
    @SerializedName("qqLoginRedi")
    @Expose
    private String qqLoginRedirectUrl;
    @SerializedName("qqBindRedi")
    @Expose
    private String qqBindRedirectUrl;
    @SerializedName("qqCompRedi")
    @Expose
    private String qqCompleteRedirectUrl;

    @SerializedName("sinaUrl")
    @Expose
    private String sinaUrl;
    @SerializedName("sinaLoginRedi")
    @Expose
    private String sinaLoginRedirectUrl;
    @SerializedName("sinaBindRedi")
    @Expose
    private String sinaBindRedirectUrl;
    @SerializedName("sinaCompRedi")
    @Expose
    private String sinaCompleteRedirectUrl;
    @SerializedName("sinaGetFansRedi")
    @Expose
    private String sinaGetFansRedirectUrl;

    @SerializedName("pwUrl")
    @Expose
    private String pwrdUrl;
    @SerializedName("pwLoginRedi")
    @Expose
    private String pwrdLoginRedirectUrl;
    @SerializedName("pwCompRedi")
    @Expose
    private String pwrdCompleteRedirectUrl;

    /**
     * Builds appId,channelId,model,id,mac with the last two Base64-encoded without line wraps. For
     * appId 10, channel 3, model M1 and device id abc with an empty MAC, the result is
     * 10,3,M1,YWJj,YWJj: an empty MAC encodes to an empty string, so the device id fills its
     * place. getDeviceId and getMac must not return null.
     */
    private String getParamsStr(Context context){
        StringBuilder pBuilder = new StringBuilder();
        DeviceInfoReporter deviceReporter = DeviceInfoReporter.getInstance();
        String encodeImei = Base64.encodeToString(deviceReporter.getLogParams().getDeviceId().getBytes(), Base64.NO_WRAP);
        String encodeMac = Base64.encodeToString(deviceReporter.getLogParams().getMac().getBytes(), Base64.NO_WRAP);

        // 当 MAC 为空时以 IMEI 代替
        pBuilder.append(SdkCore.getInstance().getAppId(context)).append(",")
                .append(SdkCore.getInstance().getChannelId(context)).append(",")
                .append(deviceReporter.getLogParams().getDeviceModel()).append(",")
                .append(encodeImei).append(",")
                .append(StringUtil2.isEmpty(encodeMac) ? encodeImei : encodeMac);
        return pBuilder.toString();
    }

    /**
     * With a current account it appends two commas, the user id and the token, leaving an empty
     * field: 10,3,M1,YWJj,YWJj,,7,tok for user 7 with token tok; without an account it matches
     * getParamsStr.
     */
    private String getParamsStrWithAccount(Context context){
        Account loginAccount = SdkCore.getInstance().getAccount(context);
        StringBuilder pBuilder = new StringBuilder(getParamsStr(context));
        if (loginAccount != null) {
            pBuilder.append(",")
                    .append(",")
                    .append(loginAccount.getUserId()).append(",")
                    .append(loginAccount.getToken());
        }
        return pBuilder.toString();
    }

    private String getPwrdThirdUrl(Context context, String redirectUrl, boolean bWithAccount) {
        return getThirdUrl(context, pwrdUrl, redirectUrl, bWithAccount);
    }

    /**
     * The redirect URL and the parameters are joined with ? and encoded as one string, so qqUrl
     * may consume at most one format argument. Every Java platform supports UTF-8, so the catch is
     * not reached; if it were, the argument would stay empty.
     */
    private String getQQThirdUrl(Context context, String redirectUrl, boolean bWithAccount) {
        String escapedUrl = "";
        String params = bWithAccount ? getParamsStrWithAccount(context) : getParamsStr(context);

        try {
            params = redirectUrl + "?" + params;
            escapedUrl = URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return String.format(qqUrl, escapedUrl);
    }

    private String getSinaThirdUrl(Context context, String redirectUrl, boolean bWithAccount) {
        return getThirdUrl(context, sinaUrl, redirectUrl, bWithAccount);
    }

    private String getThirdUrl(Context context, String net, String redirectUrl, boolean bWithAccount) {
        String preUrl = "";

        try {
            preUrl = URLEncoder.encode(redirectUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String params = bWithAccount ? getParamsStrWithAccount(context) : getParamsStr(context);
        String escapedSdkInfo = "";

        try {
            escapedSdkInfo = URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return String.format(net, preUrl, escapedSdkInfo);
    }

    public String getPwrdLoginUrl(Context context) {
        return getPwrdThirdUrl(context, pwrdLoginRedirectUrl, false);
    }
    public String getPwrdSetAccountUrl(Context context) {
        return getPwrdThirdUrl(context, pwrdCompleteRedirectUrl, true);
    }

    public String getQQBindUrl(Context context) {
        return getQQThirdUrl(context, qqBindRedirectUrl, true);
    }
    public String getQQLoginUrl(Context context) {
        return getQQThirdUrl(context, qqLoginRedirectUrl, false);
    }
    public String getQQSetAccountUrl(Context context) {
        return getQQThirdUrl(context, qqCompleteRedirectUrl, true);
    }

    public String getSinaBindUrl(Context context) {
        return getSinaThirdUrl(context, sinaBindRedirectUrl, true);
    }
    public String getSinaFansUrl(Context context) {
        return getSinaThirdUrl(context, sinaGetFansRedirectUrl, true);
    }
    public String getSinaLoginUrl(Context context) {
        return getSinaThirdUrl(context, sinaLoginRedirectUrl, false);
    }
    public String getSinaSetAccountUrl(Context context) {
        return getSinaThirdUrl(context, sinaCompleteRedirectUrl, true);
    }

    @Override
    public String toString() {
        return "WebViewUrl{" +
                "qqUrl='" + qqUrl + '\'' +
                ", qqLoginRedirectUrl='" + qqLoginRedirectUrl + '\'' +
                ", qqBindRedirectUrl='" + qqBindRedirectUrl + '\'' +
                ", qqCompleteRedirectUrl='" + qqCompleteRedirectUrl + '\'' +
                ", sinaUrl='" + sinaUrl + '\'' +
                ", sinaLoginRedirectUrl='" + sinaLoginRedirectUrl + '\'' +
                ", sinaBindRedirectUrl='" + sinaBindRedirectUrl + '\'' +
                ", sinaCompleteRedirectUrl='" + sinaCompleteRedirectUrl + '\'' +
                ", pwrdUrl='" + pwrdUrl + '\'' +
                ", pwrdLoginRedirectUrl='" + pwrdLoginRedirectUrl + '\'' +
                ", pwrdCompleteRedirectUrl='" + pwrdCompleteRedirectUrl + '\'' +
                '}';
    }
}

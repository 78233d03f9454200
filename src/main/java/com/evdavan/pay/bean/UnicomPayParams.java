/*
 * Holds the settings for a Unicom carrier payment SDK: the softCode, keys and company strings, a
 * pay-point name, and the fixed channel id U001. Every field is a plain mutable string with no
 * validation, so a value that is never set stays null. Callers must fill all four fields through
 * the setters before they hand the object on.
 */
package com.evdavan.pay.bean;

/**
 * Description： 联通支付SDK相关配置
 */
public class UnicomPayParams {

    /**
     * 支付提供商
     */
    public static final String UNICOM_CHANNEL_ID = "U001";

    /**
     * 联通给CP的参数
     */
    private String softCode;
    private String keys;
    private String company;
    /**
     * 聯通付費點的名稱
     */
    private String gameName;

    public String getCompany() {
        return company;
    }

    public String getGameName() {
        return gameName;
    }

    public String getKeys() {
        return keys;
    }

    public String getSoftCode() {
        return softCode;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setSoftCode(String softCode) {
        this.softCode = softCode;
    }

    /**
     * Prints all four fields in full, including the keys string, so logging this object writes
     * every value word for word.
     */
    @Override
    public String toString() {
        return "UnicomPayParams{" +
                "softCode='" + softCode + '\'' +
                ", keys='" + keys + '\'' +
                ", company='" + company + '\'' +
                ", gameName='" + gameName + '\'' +
                '}';
    }
}

/*
 * Holds the picture, sound and action ratings of a game as strings read by Gson, and derives their
 * average. Each getter returns DEFAULT_RATING_STRING when its field is null or empty. getTotal
 * builds on those getters, so a missing rating counts as 8.0 in the average.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.dota.assistant.util.StringUtil;

import java.text.DecimalFormat;

/**
 * 评分
 */
public class Grade implements Cloneable {

    public static final String DEFAULT_RATING_STRING = "8.0";

    /**
     * 画面评分
     */
    @Expose
    @SerializedName("picture_rating")
    private String pictureRating;

    /**
     * 音效评分
     */
    @Expose
    @SerializedName("sound_rating")

    private String soundRating;

    /**
     * 打击感评分
     */
    @Expose
    @SerializedName("action_rating")
    private String actionRating;

    private String total;

    public Grade() {
    }

    public Grade(String pictureRating, String soundRating, String actionRating) {
        this.pictureRating = pictureRating;
        this.soundRating = soundRating;
        this.actionRating = actionRating;
    }

    public String getPictureRating() {
        return StringUtil.isNullOrEmpty(this.pictureRating) ? DEFAULT_RATING_STRING : this.pictureRating;
    }

    public void setPictureRating(String pictureRating) {
        this.pictureRating = pictureRating;
    }

    public String getSoundRating() {
        return StringUtil.isNullOrEmpty(this.soundRating) ? DEFAULT_RATING_STRING : this.soundRating;
    }

    public void setSoundRating(String soundRating) {
        this.soundRating = soundRating;
    }

    public String getActionRating() {
        return StringUtil.isNullOrEmpty(this.actionRating) ? DEFAULT_RATING_STRING : this.actionRating;
    }

    public void setActionRating(String actionRating) {
        this.actionRating = actionRating;
    }

    /**
     * Parses the three ratings with Double.valueOf, so a non-numeric rating throws
     * NumberFormatException. For example, 9.0, 7.5 and an empty sound rating give (9.0 + 7.5 +
     * 8.0) / 3 = 8.1666…, which is formatted to one decimal as 8.2 using the default locale's
     * decimal separator.
     */
    public String getTotal() {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        double total = (Double.valueOf(getPictureRating())
                + Double.valueOf(getSoundRating())
                + Double.valueOf(getActionRating())) / 3;

        return decimalFormat.format(total);
    }

    /**
     * Field-by-field copy from Object.clone, which succeeds because Grade implements Cloneable.
     * The copied fields are Strings, which cannot be modified, and the setters only reassign them,
     * so the copy and the original do not affect each other.
     */
    @Override
    public Grade clone() {
        Grade grade = null;
        try {
            grade = (Grade)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return grade;
    }
}

/*
 * Account data serves two roles: Gson parses it from server JSON, and ORMLite stores it as one row
 * of the "account" table. The game list and the bind info have no column of their own. Instead,
 * the games and bindRelation columns hold their JSON text, and because those columns use
 * useGetSet, ORMLite converts them through the getters and setters. The login flags are stored as
 * short codes rather than booleans, and newAccount makes shallow copies through clone.
 */
package com.evdavan.sdk.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 帐户对应实体类
 */
@DatabaseTable(tableName = "account")
public class Account implements Serializable, Cloneable {
    /**
     * These are the column names used in the annotations below. SEX points at the generic column
     * "extra1", not at a column named for the field.
     */
    public static final String ID = "id";
    public static final String USER_ID = "userId";
    public static final String NICK_NAME = "nick";
    public static final String USER_NAME = "userName";
    public static final String AVATAR = "avatar";
    public static final String USER_GAMES = "games";
    public static final String TOKEN = "token";
    public static final String PLATFORM = "platform";
    public static final String IS_CURRENT_LOGIN_ACCOUNT = "isCurrentLoginAccount";
    public static final String IS_LAST_LOGIN_ACCOUNT = "isLastLoginAccount";
    public static final String ACTIVE_STATE = "activeState";
    public static final String IS_HAS_PWD = "isHasPwd";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String SEX = "extra1";
    public static final String BIND_RELATION = "bindRelation";
    public static final String MALE = "true";
    public static final String FEMALE = "false";
    /**
     * These are the values the platform field takes. -1 is the default for a new object, and
     * isThirdPlatform counts only 1, 2 and 3 as third-party.
     */
    public static final short PLATFORM_EVDAVAN = 0;
    public static final short PLATFORM_QQ = 1;
    public static final short PLATFORM_SINA = 2;
    public static final short PLATFORM_PWRD = 3;
    public static final short PLATFORM_TEMP = -1;
    /**
     * The flag fields start at -1, which matches neither constant until a setter stores 1 or 0.
     */
    public static final short IS_CURRENT_LOGIN_ACCOUNT_TRUE = 1;
    public static final short IS_CURRENT_LOGIN_ACCOUNT_FALSE = 0;
    public static final short IS_LAST_LOGIN_ACCOUNT_TRUE = 1;
    public static final short IS_LAST_LOGIN_ACCOUNT_FALSE = 0;

    public static final int PAYTYPE_ALIPAY = 6;

    public static final int NOT_LOGIN = 0;
    public static final int ACCOUNT_LOGIN = 1;
    public static final int GUEST_LOGIN = 2;

    /**
     * ORMLite assigns this id on insert. The id is part of equals and hashCode, so an account
     * compares unequal to itself before and after being saved.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id; // database id
    /**
     * This is an indexed column and starts at -1. setUserId takes an int, so an id beyond int
     * range can only arrive from JSON or from the database.
     */
    @DatabaseField(columnName = USER_ID, index = true)
    @SerializedName("userId")
    @Expose
    private long userId = -1; // user's id
    @DatabaseField(columnName = NICK_NAME)
    @SerializedName("nickname")
    @Expose
    private String nick;
    @DatabaseField(columnName = USER_NAME)
    @SerializedName("username")
    @Expose
    private String userName;
    @DatabaseField(columnName = AVATAR)
    @SerializedName("headImg")
    @Expose
    private String avatar;
    @DatabaseField(columnName = EMAIL)
    @SerializedName("email")
    @Expose
    private String email;
    @DatabaseField(columnName = PHONE)
    @SerializedName("cellphone")
    @Expose
    private String phone;
    /**
     * ORMLite reads this column through getGames, which rebuilds it from userGames, and writes it
     * through setGames, which parses it back into userGames.
     */
    @DatabaseField(columnName = USER_GAMES, useGetSet = true)
    private String games;
    @DatabaseField(columnName = TOKEN)
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * Filled from the JSON key "source".
     */
    @DatabaseField(columnName = PLATFORM)
    @SerializedName("source")
    @Expose
    private short platform = PLATFORM_TEMP; // see Account#PLATFORM_    #1 means QQ, #2 means SINA
    /**
     * This flag and the next one have no JSON key. They are local state kept only in the table.
     */
    @DatabaseField(columnName = IS_CURRENT_LOGIN_ACCOUNT)
    private short isCurrentLoginAccount = -1;
    @DatabaseField(columnName = IS_LAST_LOGIN_ACCOUNT)
    private short isLastLoginAccount = -1;
    @DatabaseField(columnName = ACTIVE_STATE)
    @SerializedName("isActive")
    @Expose
    private boolean activeState = true;
    @DatabaseField(columnName = IS_HAS_PWD)
    @SerializedName("havePwd")
    @Expose
    private boolean isHasPwd = true;

    /**
     * Has no column; it is persisted as JSON text in bindRelation.
     */
    @SerializedName("bindRelation")
    @Expose
    private BindInfo bindInfo;
    @DatabaseField(columnName = BIND_RELATION, useGetSet = true)
    private String bindRelation;

    @DatabaseField(columnName = SEX) // 性别
    @SerializedName("sex")
    @Expose
    private String sex;

    /**
     * These generic columns have no JSON key. ORMLite maps them directly by field, because
     * useGetSet is not set on them.
     */
    @DatabaseField(columnName = "extra2")
    private String extra2;
    @DatabaseField(columnName = "extra3")
    private String extra3;
    @DatabaseField(columnName = "extra4")
    private String extra4;
    @DatabaseField(columnName = "extra5")
    private String extra5;
    @DatabaseField(columnName = "isOK1")
    private boolean isOK1;
    @DatabaseField(columnName = "isOK2")
    private boolean isOK2;
    @DatabaseField(columnName = "isOK3")
    private boolean isOK3;
    @DatabaseField(columnName = "isOK4")
    private boolean isOK4;
    @DatabaseField(columnName = "isOK5")
    private boolean isOK5;

    /**
     * Has no column; it is persisted as JSON text in games.
     */
    @SerializedName("userGames")
    @Expose
    private List<Game> userGames;

    /**
     * Returns null for null input. The copy is shallow, so userGames and bindInfo are shared with
     * the source. Account implements Cloneable, so Object.clone does not throw here.
     */
    public static Account newAccount(Account account) {
        Account newAccount = null;
        if (account != null) {
            try {
                newAccount = (Account) account.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return newAccount;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isThirdPlatform() {
        return getPlatform() == PLATFORM_QQ ||
                getPlatform() == PLATFORM_SINA ||
                getPlatform() == PLATFORM_PWRD;
    }

    public BindInfo getBindInfo() {
        return bindInfo;
    }

    public boolean getActiveState() {
        return activeState;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Overwrites the stored text on every call, writing "" when bindInfo is null. equals and
     * hashCode read the field directly, so they see the value from the most recent get or set
     * call.
     */
    public String getBindRelation() {
        if (bindInfo == null) {
            this.bindRelation = "";
        } else {
            this.bindRelation = new Gson().toJson(bindInfo);
        }
        return this.bindRelation;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Same scheme as getBindRelation: userGames is serialized into games, and a null list gives
     * "".
     */
    public String getGames() {
        if (userGames == null) {
            this.games = "";
        } else {
            this.games = new Gson().toJson(userGames);
        }
        return this.games;
    }

    public String getNick() {
        return nick;
    }

    public String getPhone() {
        return phone;
    }

    public short getPlatform() {
        return platform;
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public List<Game> getUserGames() {
        return userGames;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Only the code 1 counts as true; both 0 and the initial -1 give false. isLastLoginAccount, by
     * contrast, returns the raw short.
     */
    public boolean isCurrentLoginAccount() {
        return this.isCurrentLoginAccount == IS_CURRENT_LOGIN_ACCOUNT_TRUE;
    }

    public short isLastLoginAccount() {
        return isLastLoginAccount;
    }

    public boolean isHasPwd() {
        return isHasPwd;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, a null phone and the email "a@b"
     * give true.
     */
    public boolean isHasBindEmailOrPhone() {
        return !TextUtils.isEmpty(getPhone()) || !TextUtils.isEmpty(getEmail());
    }

    public void setBindInfo(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    public void setActiveState(boolean state) {
        this.activeState = state;
    }

    public void setAvatar(String avatarUrl) {
        this.avatar = avatarUrl;
    }

    /**
     * Null or empty text clears bindInfo. Any other text is parsed by Gson, which throws on
     * malformed JSON.
     */
    public void setBindRelation(String bindRelation) {
        this.bindRelation = bindRelation;
        if (TextUtils.isEmpty(bindRelation)) {
            bindInfo = null;
        } else {
            bindInfo = new Gson().fromJson(bindRelation, new TypeToken<BindInfo>() {
            }.getType());
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Works like setBindRelation but parses a list of Game. Empty text sets userGames to null
     * rather than to an empty list.
     */
    public void setGames(String games) {
        this.games = games;
        if (TextUtils.isEmpty(games)) {
            userGames = null;
        } else {
            userGames = new Gson().fromJson(games, new TypeToken<List<Game>>() {
            }.getType());
        }
    }

    public void setHasPwd(boolean isHasPwd) {
        this.isHasPwd = isHasPwd;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @see #IS_CURRENT_LOGIN_ACCOUNT_FALSE
     * @see #IS_CURRENT_LOGIN_ACCOUNT_TRUE
     */
    public void setIsCurrentLoginAccount(short isCurrentAccount) {
        this.isCurrentLoginAccount = isCurrentAccount;
    }

    /**
     * @see #IS_LAST_LOGIN_ACCOUNT_FALSE
     * @see #IS_LAST_LOGIN_ACCOUNT_TRUE
     */
    public void setIsLastLoginAccount(short isLastLoginAccount) {
        this.isLastLoginAccount = isLastLoginAccount;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserGames(List<Game> userGames) {
        this.userGames = userGames;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Compares the persisted scalar and string fields, using the stored JSON text rather than
     * bindInfo or userGames. The extra2–extra5 and isOK columns are not compared, and instanceof
     * already rejects null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Account)) return false;

        Account account = (Account) o;

        if (activeState != account.activeState) return false;
        if (id != account.id) return false;
        if (isCurrentLoginAccount != account.isCurrentLoginAccount) return false;
        if (isHasPwd != account.isHasPwd) return false;
        if (isLastLoginAccount != account.isLastLoginAccount) return false;
        if (platform != account.platform) return false;
        if (userId != account.userId) return false;
        if (avatar != null ? !avatar.equals(account.avatar) : account.avatar != null)
            return false;
        if (bindRelation != null ? !bindRelation.equals(account.bindRelation) : account.bindRelation != null)
            return false;
        if (email != null ? !email.equals(account.email) : account.email != null)
            return false;
        if (games != null ? !games.equals(account.games) : account.games != null)
            return false;
        if (nick != null ? !nick.equals(account.nick) : account.nick != null)
            return false;
        if (phone != null ? !phone.equals(account.phone) : account.phone != null)
            return false;
        if (token != null ? !token.equals(account.token) : account.token != null)
            return false;
        if (userName != null ? !userName.equals(account.userName) : account.userName != null)
            return false;
        if (sex != null ? !sex.equals(account.sex) : account.sex != null)
            return false;

        return true;
    }

    /**
     * Uses the same fields as equals except sex. The (int) cast keeps only the low 32 bits of
     * userId, so 4294967297 contributes 1.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (int) userId;
        result = 31 * result + (nick != null ? nick.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (games != null ? games.hashCode() : 0);
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + (int) platform;
        result = 31 * result + (int) isCurrentLoginAccount;
        result = 31 * result + (int) isLastLoginAccount;
        result = 31 * result + (activeState ? 1 : 0);
        result = 31 * result + (isHasPwd ? 1 : 0);
        result = 31 * result + (bindRelation != null ? bindRelation.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Account{" +
                "id=" + id +
                ", userId=" + userId +
                ", nick='" + nick + '\'' +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", games='" + games + '\'' +
                ", token='" + token + '\'' +
                ", platform=" + platform +
                ", isCurrentLoginAccount=" + isCurrentLoginAccount +
                ", isLastLoginAccount=" + isLastLoginAccount +
                ", activeState=" + activeState +
                ", isHasPwd=" + isHasPwd +
                ", bindRelation=" + bindRelation +
                '}';
    }
}

/*
 * Holds the online user's profile and mirrors it into the SdkSession property store. It is filled
 * from a login JSON result, from explicit values, from a Parcel, or by init from stored
 * properties. copyFrom and saveToProperties write the fields back under keys such as UID, NICK and
 * SERVER_SERIAL. The Parcel constructor and writeToParcel handle the ten string fields in one
 * fixed order, so the two must stay in step. reset copies in a blank instance, which also
 * overwrites the stored properties.
 */
package cn.m4399.operate.model.userinfo;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.m4399.operate.User;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class OnlineUser extends UserInfo implements Parcelable {

    private String state;// 用户状态码
    private String code;// 请求返回错误码
    private String name;// 用户名
    private String nick;
    private String bindedPhone;// 绑定的手机号码
    private String serverSerial;// 服务器编码，默认为0
    private String avatarMiddle;// 用户头像（中等大小）
    private String accessToken;// 用户登录成功后的返回访问令牌
    private String accountType;// 账号类型

    /**
     * Blank defaults: empty strings, server serial "0" and the default account type. reset copies
     * these in, but nothing is saved from this constructor itself.
     */
    public OnlineUser() {
        state = "";
        code = "";
        name = "";
        nick = "";
        uid = "";
        bindedPhone = "";
        serverSerial = "0";
        avatarMiddle = "";
        accessToken = "";
        accountType = "4399";
    }

    public OnlineUser(JSONObject result, String serverSerial) {
        state = result.optString("state");
        code = result.optString("code");
        // isNull guards against a JSON null, which optString would turn into the text "null". The
        // unguarded fields (state, code, uid, access_token) take optString's value, which is ""
        // when the key is absent.
        name = result.isNull("username") ? "" : result.optString("username");
        nick = result.isNull("nick") ? "" : result.optString("nick", "");
        uid = result.optString("uid");
        bindedPhone =
                result.isNull("bindedphone") ? "" : result.optString("bindedphone");
        avatarMiddle =
                result.isNull("avatar_middle") ? "" : result.optString("avatar_middle");
        accessToken = result.optString("access_token");
        // Reload from local cache
        accountType = getProperty("account_type", "4399");
        this.serverSerial = serverSerial;
        // Saving here means that building a user from a login result also replaces the stored
        // user.
        saveToProperties();
    }

    public OnlineUser(String state, String code, String name, String nick, String uid,
                      String bindedPhone, String serverSerial, String avatarMiddle, String accessToken,
                      String accountType) {
        // Of these setters, only setAccountType and setServerSerial also write to the property
        // store. setAccountType lowercases its argument, so accountType must be non-null.
        setState(state);
        setCode(code);
        setName(name);
        setNick(nick);
        setUid(uid);
        setBindedPhone(bindedPhone);
        setServerSerial(serverSerial);
        setAvatarMiddle(avatarMiddle);
        setAccessToken(accessToken);
        setAccountType(accountType);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    public OnlineUser(Parcel source) {
        state = source.readString();
        code = source.readString();
        name = source.readString();
        nick = source.readString();
        uid = source.readString();
        bindedPhone = source.readString();
        serverSerial = source.readString();
        avatarMiddle = source.readString();
        accessToken = source.readString();
        accountType = source.readString();
    }

    @Override
    public void reset() {
        copyFrom(new OnlineUser());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getAccountType() {
        // An empty value reads as "unknow", the same value normalizeAccountType gives an
        // unrecognized type.
        return StringUtils.isEmpty(accountType) ? "unknow" : accountType;
    }

    @Override
    public String getAvatarMiddle() {
        return avatarMiddle;
    }

    @Override
    public String getBindedPhone() {
        return bindedPhone;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public String getServerSerial() {
        return serverSerial;
    }


    @Override
    public String getState() {
        return state;
    }

    public User toUser() {
        return new User(uid, name, nick, state);
    }

    @Override
    public void init() {
        // Restores the user from the property store. bindedphone and access_token are stored by
        // saveToProperties but are set empty here instead of read back, and the avatar is never
        // stored. The save at the end therefore writes those empty values back.
        state = getProperty("state", "");
        code = getProperty("code", "");
        name = getProperty("USER_NAME", "");
        nick = getProperty("NICK", "");
        uid = getProperty("UID", "");
        bindedPhone = "";
        serverSerial = getProperty("SERVER_SERIAL", "0");
        avatarMiddle = "";
        accessToken = "";
        accountType = getProperty("account_type", "4399");
        FtnnLog.d("UserInfo", "UserInfo inited: " + this.toString());
        saveToProperties();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountType(String accountType) {
        // The normalized value, not the raw argument, is both kept and stored. Mixed-case input is
        // lowercased, and anything outside the three known values becomes "unknow".
        this.accountType = normalizeAccountType(accountType);
        setProperty("account_type", this.accountType);
    }

    @SuppressLint("DefaultLocale")
    private String normalizeAccountType(String accountType) {
        return accountType.toLowerCase().equals("4399") ? "4399"
                : accountType.toLowerCase().equals("qq") ? "qq"
                : accountType.toLowerCase().equals("weibo") ? "weibo" : "unknow";
    }

    public void setAvatarMiddle(String avatarMiddle) {
        this.avatarMiddle = avatarMiddle;
    }

    public void setBindedPhone(String bindedPhone) {
        this.bindedPhone = bindedPhone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setServerSerial(String serverSerial) {
        this.serverSerial = serverSerial;
        setProperty("SERVER_SERIAL", serverSerial);
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "OlineUserInfo: [" + state + ", " + code + ", " + name + ", " + nick + ", "
                + uid + ", " + bindedPhone + ", " + serverSerial + ", " + avatarMiddle + ", "
                + accessToken + "," + accountType + "]";
    }

    @Override
    public void copyFrom(UserInfo userInfo) {
        state = userInfo.getState();
        code = userInfo.getCode();
        name = userInfo.getName();
        nick = userInfo.getNick();
        uid = userInfo.getUid();
        bindedPhone = userInfo.getBindedPhone();
        serverSerial = userInfo.getServerSerial();
        avatarMiddle = userInfo.getAvatarMiddle();
        accessToken = userInfo.getAccessToken();
        // This goes through the source's getAccountType, so an OnlineUser source with an empty
        // type is copied as "unknow".
        accountType = userInfo.getAccountType();
        saveToProperties();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(uid);
        dest.writeString(bindedPhone);
        dest.writeString(serverSerial);
        dest.writeString(avatarMiddle);
        dest.writeString(accessToken);
        dest.writeString(accountType);
    }

    public static final Creator<OnlineUser> CREATOR = new Creator<OnlineUser>() {
        @Override
        public OnlineUser createFromParcel(Parcel source) {
            return new OnlineUser(source);
        }

        @Override
        public OnlineUser[] newArray(int size) {
            return new OnlineUser[size];
        }
    };

    /**
     * Sends all nine values to the session in one call. Each key must match the one init reads for
     * that value to be restored.
     */
    protected void saveToProperties() {
        HashMap<String, String> userProps = new HashMap<>();
        userProps.put("USER_NAME", name);
        userProps.put("NICK", nick);
        userProps.put("UID", uid);
        userProps.put("access_token", accessToken);
        userProps.put("state", state);
        userProps.put("code", code);
        userProps.put("bindedphone", bindedPhone);
        userProps.put("account_type", accountType);
        userProps.put("SERVER_SERIAL", serverSerial);
        SdkSession.getInstance().setProperties(userProps);
    }
}

/*
 * Base for user records. It holds the uid and declares init, reset, copyFrom and the profile
 * getters. getProperty and setProperty pass straight to the SdkSession singleton, so every
 * subclass reads and writes one shared property store.
 */
package cn.m4399.operate.model.userinfo;

import cn.m4399.operate.session.SdkSession;

/**
 * User's information.
 */
public abstract class UserInfo {

    protected String uid;
    public abstract void init();

    public abstract void reset();

    abstract public void copyFrom(UserInfo another);

    protected String getProperty(String key, String defaultValue) {
        return SdkSession.getInstance().getProperty(key, defaultValue);
    }
    protected void setProperty(String key, String value) {
        SdkSession.getInstance().setProperty(key, value);
    }
    public abstract String getNick();
    public abstract String getName();
    public abstract String getCode();

    public void setUid(String uid){
        this.uid = uid;
    }
    public String getUid(){
        return uid;
    }
    public abstract String getAccessToken();

    public abstract String getServerSerial();

    public abstract String getAccountType();

    public abstract String getAvatarMiddle();

    public abstract String getState();

    public abstract String getBindedPhone();

}

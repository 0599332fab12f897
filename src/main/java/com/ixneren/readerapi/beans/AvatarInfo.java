/*
 * Plain bean filled through its setters. level, idSign and status can be set but have no getter,
 * so nothing here reads them back. The avatar is kept in logo and read through getAvatarUrl.
 */
package com.ixneren.readerapi.beans;

/**
 * The logged-in user as the server and the account pages describe it. logo is the avatar URL;
 * vipFlag 1 means VIP; status 1 means the novice VIP gift was taken.
 */
public class AvatarInfo {

    private int uid;
    private String userName;
    private String password;
    private String tel;
    private String email;
    private String nickName;
    private int level;
    /**
     * Set through setLogo but read only through getAvatarUrl; there is no getLogo.
     */
    private String logo;
    /**
     * Only the value 1 counts as VIP; 0 or any other value reads as not VIP.
     */
    private int vipFlag;
    private String idSign;
    private int status;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * AccountManager shows this name when it is non-empty, else it falls back to userName.
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAvatarUrl() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public void setIdSign(String idSign) {
        this.idSign = idSign;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

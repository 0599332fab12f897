/*
 * Fixed value of the name, avatar URL and VIP flag; AccountManager builds it, with a null avatar
 * for the guest.
 */
package com.ixneren.readerapi.beans;

/**
 * The account shown in the side menu.
 */
public class Account {

    private final String name;
    private final String avatarUrl;
    private final boolean vip;

    public Account(String name, String avatarUrl, boolean vip) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.vip = vip;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isVip() {
        return vip;
    }
}

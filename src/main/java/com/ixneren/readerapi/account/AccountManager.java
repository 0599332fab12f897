package com.ixneren.readerapi.account;

import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.AvatarInfo;
import com.ixneren.readerapi.manager.AppSession;
import com.tortevio.txtmfdzs.R;

/** The account shown for the session's user: name, avatar and VIP state; a guest when logged out. */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** Never null: a logged-out session gives the guest account (not VIP). */
    public Account getAccount() {
        AppSession session = AppSession.getInstance();
        // This is read before the login check but only used once the user is known to be logged
        // in.
        AvatarInfo info = session.getAvatarInfo();
        if (!session.isLoggedIn()) {
            return new Account(CommonApp.getApp().getString(R.string.racore_guest_name), null, false);
        }
        // An empty or null nickname falls back to the user name.
        String name = TextUtils.isEmpty(info.getNickName()) ? info.getUserName() : info.getNickName();
        // Only a vipFlag of exactly 1 makes the account VIP.
        return new Account(name, info.getAvatarUrl(), info.getVipFlag() == 1);
    }
}

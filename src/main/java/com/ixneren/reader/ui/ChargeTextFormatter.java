package com.ixneren.reader.ui;

import android.text.TextUtils;

/** Turns a gift bag name such as "50书币礼包" into the unit of its reward ("书币"). */
public class ChargeTextFormatter {

    public static String format(String giftBagName) {
        if (TextUtils.isEmpty(giftBagName)) {
            return "";
        }
        // Digits, dots and spaces go first, then "大礼包" before "礼包", so "50书币大礼包" gives "书币" and
        // not "书币大".
        return giftBagName.replaceAll("[0-9.\\s]", "").replace("大礼包", "").replace("礼包", "");
    }
}

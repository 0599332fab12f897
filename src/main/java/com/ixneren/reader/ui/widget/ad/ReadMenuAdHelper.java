package com.ixneren.reader.ui.widget.ad;

import android.content.Context;

import com.cysanor.common.network.CommonParams;
import com.tortevio.txtmfdzs.R;

/** The ad slot at the foot of the read menu: shown while promotions are on, one banner high. */
public final class ReadMenuAdHelper {
    private ReadMenuAdHelper() {
    }

    /**
     * This reads only CommonParams.generalizeEnabled; the context is not used.
     */
    public static boolean isAdEnabled(Context context) {
        return CommonParams.generalizeEnabled;
    }

    /**
     * The height is in pixels, taken from the banner height dimension.
     */
    public static int getAdHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.read_banner_dm_height);
    }
}

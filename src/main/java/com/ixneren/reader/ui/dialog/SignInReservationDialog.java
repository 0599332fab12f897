/*
 * A dialog that asks the user to reserve a sign-in gift, and can later switch to a "reserved"
 * view. Tapping any of the four gift pack images sends the same reservation request through
 * SignInManager and reports event 2034, or shows a network error toast when offline.
 * showReservedView hides the first layout and inflates the second from a ViewStub. It then fills
 * it with the chosen gift bag's name and the names of three other gift bags from SignInManager's
 * shuffled list.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.GiftBagInfo;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.util.List;

/**
 * 去预约的dialog
 */

public class SignInReservationDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout reservationLayout;
    private ImageView packImage1, packImage2, packImage3, packImage4;
    private ImageView closeButton;

    private View signedView;

    public static SignInReservationDialog newInstance() {
        SignInReservationDialog dialog = new SignInReservationDialog();
        dialog.cancelable = true;
        dialog.cancelOnTouchOutside = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_sign_in_reservation_1;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        reservationLayout = (LinearLayout) findView(R.id.llyt_sign_in_reservation_1);
        packImage1 = (ImageView) findView(R.id.iv_sign_in_packs_1);
        packImage2 = (ImageView) findView(R.id.iv_sign_in_packs_2);
        packImage3 = (ImageView) findView(R.id.iv_sign_in_packs_3);
        packImage4 = (ImageView) findView(R.id.iv_sign_in_packs_4);

        closeButton = (ImageView) findView(R.id.iv_common_close);

        // All four packs share this dialog's onClick, so they trigger the same request whichever
        // one is tapped.
        packImage1.setOnClickListener(this);
        packImage2.setOnClickListener(this);
        packImage3.setOnClickListener(this);
        packImage4.setOnClickListener(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sign_in_packs_1:
            case R.id.iv_sign_in_packs_2:
            case R.id.iv_sign_in_packs_3:
            case R.id.iv_sign_in_packs_4:
                LogUtil.d("tracer", "doSignReservation: 去预约>>>>>>>>>>>>>>>>>>>>>>>>2222222222222222222222222");
                if (DensityUtil.isNetworkAvailable(getActivity())) {
                    SignInManager.getInstance().postSignReservation();
                    ReportManager.report("2034", "");
                } else {
                    ToastUtil.show(getString(R.string.comm_net_error));
                }
                break;
        }

    }

    /**
     * Runs only while signedView is null, so a second call does nothing. This also keeps the
     * ViewStub from being inflated twice.
     */
    public void showReservedView(int giftBagId) {
        if (signedView == null) {
            // reservationLayout is set in initViews; the null check lets this run without hiding
            // anything when initViews has not run.
            if (reservationLayout != null) {
                reservationLayout.setVisibility(View.GONE);
            }
            ViewStub signedViewStub = (ViewStub) findView(R.id.llyt_sign_in_reservation_2);
            signedViewStub.inflate();
            signedView = findView(R.id.llyt_sing_ing_dlg_reservation);
            signedView.setVisibility(View.VISIBLE);
            // The chosen gift's name is written only when the bag is found and has a non-empty
            // name; otherwise the layout's own text stays.
            GiftBagInfo giftBagInfo = SignInManager.getInstance().findGiftBag(giftBagId);

            if (giftBagInfo != null && !TextUtils.isEmpty(giftBagInfo.getName())) {
                ((TextView) findView(R.id.tv_sign_vouchers)).setText(giftBagInfo.getName());
            }

            List<GiftBagInfo> giftBagInfoList = SignInManager.getInstance().getShuffledGiftBagsExcluding(giftBagId);

            // Three names are needed; with fewer than three, the three voucher views keep the
            // layout's text.
            if (giftBagInfoList != null && !giftBagInfoList.isEmpty() && giftBagInfoList.size() >= 3) {
                ((TextView) findView(R.id.tv_sign_vouchers_1)).setText(giftBagInfoList.get(0).getName());
                ((TextView) findView(R.id.tv_sign_vouchers_2)).setText(giftBagInfoList.get(1).getName());
                ((TextView) findView(R.id.tv_sign_vouchers_3)).setText(giftBagInfoList.get(2).getName());
            }
        }

    }
}

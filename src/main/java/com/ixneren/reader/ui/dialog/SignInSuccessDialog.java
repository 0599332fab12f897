/*
 * A dialog shown after signing in that offers to reserve a gift, and can switch to a "reserved"
 * view. initViews builds the reward line from today's CalendarInfo in SignInManager. Tapping any
 * of the four pack images sends the same reservation request and reports event 2034, or shows a
 * toast when offline. showReservedView hides the first layout once and inflates the second from a
 * ViewStub. It fills the second layout with the chosen gift bag's name and three other names from
 * SignInManager's shuffled list.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.ChargeTextFormatter;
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
 * 签到成功后的立即预约dialog
 */

public class SignInSuccessDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout successLayout;
    private ImageView packImage1, packImage2, packImage3, packImage4;
    private TextView rewardText;
    private ImageView closeButton;

    private View signedView;

    public static SignInSuccessDialog newInstance() {
        SignInSuccessDialog dialog = new SignInSuccessDialog();
        dialog.cancelable = true;
        dialog.cancelOnTouchOutside = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_sign_in_success1;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        successLayout = (LinearLayout) findView(R.id.llyt_sign_sign_in_success_1);

        packImage1 = (ImageView) findView(R.id.iv_sign_in_packs_1);
        packImage2 = (ImageView) findView(R.id.iv_sign_in_packs_2);
        packImage3 = (ImageView) findView(R.id.iv_sign_in_packs_3);
        packImage4 = (ImageView) findView(R.id.iv_sign_in_packs_4);

        closeButton = (ImageView) findView(R.id.iv_common_close);
        rewardText = (TextView) findView(R.id.tv_reservation_reward);

        // The four packs share one handler, so the request is the same whichever pack is tapped.
        packImage1.setOnClickListener(this);
        packImage2.setOnClickListener(this);
        packImage3.setOnClickListener(this);
        packImage4.setOnClickListener(this);

        // The reward line needs today's calendar entry and a non-empty gift bag name; otherwise
        // the layout's reward text stays.
        if (SignInManager.getInstance().getTodayCalendar() != null && !TextUtils.isEmpty(SignInManager.getInstance().getTodayCalendar().getGitfbagName())) {
            // Any exception while formatting or building the reward is caught and printed, leaving
            // the reward text unchanged.
            try {
                String giftStr = ChargeTextFormatter.format(SignInManager.getInstance().getTodayCalendar().getGitfbagName());
                if (!TextUtils.isEmpty(giftStr)) {
                    // The reward is the gift multiple times the gift bag money, followed by the
                    // formatted gift name.
                    String reward = SignInManager.getInstance().getTodayCalendar().getGitfMultiple() * SignInManager.getInstance().getTodayCalendar().getGitfbagMoney()
                            + giftStr;
                    rewardText.setText(getActivity().getString(R.string.txt_sign_in_get_reward, reward));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
                LogUtil.d("tracer", "doSignReservation: 去预约>>>>>>>>>>>>>>>>>>>>>>>>1111111111111111");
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
     * Runs only while signedView is null, so repeat calls do nothing and the ViewStub is inflated
     * at most once.
     */
    public void showReservedView(int giftBagId) {
        if (signedView == null) {
            if (successLayout != null) {
                successLayout.setVisibility(View.GONE);
            }
            ViewStub signedViewStub = (ViewStub) findView(R.id.llyt_sign_sign_in_success_2);
            signedViewStub.inflate();
            signedView = findView(R.id.llyt_dlg_reservation_success2);
            signedView.setVisibility(View.VISIBLE);
            // The chosen gift name is set only when the bag is found and its name is non-empty.
            GiftBagInfo giftBagInfo = SignInManager.getInstance().findGiftBag(giftBagId);


            if (giftBagInfo != null && !TextUtils.isEmpty(giftBagInfo.getName())) {
                ((TextView) findView(R.id.tv_sign_vouchers)).setText(giftBagInfo.getName());
            }

            List<GiftBagInfo> giftBagInfoList = SignInManager.getInstance().getShuffledGiftBagsExcluding(giftBagId);

            // At least three other gift bags are needed; with fewer, the three voucher views keep
            // their layout text.
            if (giftBagInfoList != null && !giftBagInfoList.isEmpty() && giftBagInfoList.size() >= 3) {
                ((TextView) findView(R.id.tv_sign_vouchers_1)).setText(giftBagInfoList.get(0).getName());
                ((TextView) findView(R.id.tv_sign_vouchers_2)).setText(giftBagInfoList.get(1).getName());
                ((TextView) findView(R.id.tv_sign_vouchers_3)).setText(giftBagInfoList.get(2).getName());
            }
        }

    }
}

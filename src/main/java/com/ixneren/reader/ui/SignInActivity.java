/*
 * Shows the month's calendar and counts, and turns one button into sign in today, reserve
 * tomorrow, or a disabled done state. Requests go out through SignInManager. Fresh data comes back
 * through onSignInData, and action results arrive as MessageCenter messages that the main-thread
 * handler passes to onMessage. Tapping a missed day opens the make-up dialog; its payment order
 * comes back as message 4130 and is paid through SignInManager. The listener and handler are
 * registered in onCreate and removed in onDestroy.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.ixneren.reader.ui.adapter.SignInDateAdapter;
import com.ixneren.reader.ui.dialog.SignInReservationDialog;
import com.ixneren.reader.ui.dialog.SignInRetroactiveDialog;
import com.ixneren.reader.ui.dialog.SignInSuccessDialog;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.reader.ui.util.SignInManager.EnumSignInStatus;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.beans.SignInData;
import com.tortevio.txtmfdzs.R;

/**
 * Daily check-in: this month's calendar, signing in today, then reserving tomorrow's gift, making
 * up a missed day (tap it) and the daily reminder.
 */
public class SignInActivity extends SlidingBackActivity implements SignInManager.SignInDataListener {

    private SignInDateAdapter adapter;
    private TextView totalText;
    private Button signButton;
    private CheckBox remindBox;
    private SignInSuccessDialog successDialog;
    private SignInReservationDialog reservationDialog;

    /**
     * Built on the main looper, so onMessage may touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    };

    /**
     * Sends 1 when the reminder is ticked and 0 when it is cleared; it is taken off while code
     * sets the box, so only user taps post.
     */
    private final CompoundButton.OnCheckedChangeListener remindListener = (button, checked) ->
            SignInManager.getInstance().postPushCheck(checked ? 1 : 0);

    public static Intent newIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_in);
        setTitle(R.string.txt_sign_in_title);
        totalText = (TextView) findViewById(R.id.tv_sign_in_total);
        signButton = (Button) findViewById(R.id.btn_sign_in);
        remindBox = (CheckBox) findViewById(R.id.cb_sign_in_remind);
        GridView calendar = (GridView) findViewById(R.id.gv_sign_in_calendar);
        adapter = new SignInDateAdapter(this);
        calendar.setAdapter(adapter);
        calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDayClicked(adapter.getItem(position));
            }
        });
        signButton.setOnClickListener(v -> onSignClicked());
        remindBox.setOnCheckedChangeListener(remindListener);
        MessageCenter.register(handler);
        SignInManager.getInstance().addListener(this);
        // The loading view stays until message 4133 arrives.
        showLoading();
        SignInManager.getInstance().refresh(true);
        // Sends null here, unlike the 1 or 0 from the checkbox; the box itself is set when message
        // 4132 arrives.
        SignInManager.getInstance().postPushCheck(null);
    }

    @Override
    public void onSignInData(SignInData data) {
        // Three button texts. Today not signed gives "sign in now". Signed with tomorrow's status
        // matching the reservation status gives the signed text. Signed without that match gives
        // the reservation title.
        adapter.setData(data.getMonthCalendar());
        totalText.setText(getString(R.string.txt_sign_in_total, data.getTotalSignDay(), data.getUnSignDay()));
        if (!isTodaySigned()) {
            signButton.setText(R.string.txt_sign_in_now);
        } else if (isReserved(SignInManager.getInstance().getTomorrowStatus())) {
            signButton.setText(R.string.txt_sign_in_yes_today);
        } else {
            signButton.setText(R.string.txt_sign_in_reservation_title);
        }
        // Disabled only when today is signed and tomorrow is reserved; signed but not reserved
        // stays enabled, so a tap opens the reservation dialog.
        signButton.setEnabled(!isTodaySigned() || !isReserved(SignInManager.getInstance().getTomorrowStatus()));
    }

    private static boolean isReserved(String status) {
        // Compares against the status string of SING_RESERVATION_NO; a null status gives false.
        return EnumSignInStatus.SING_RESERVATION_NO.getStatus().equals(status);
    }

    private boolean isTodaySigned() {
        String status = SignInManager.getInstance().getTodayStatus();
        // Signed means a non-empty status that is neither SING_NO nor the reservation status; a
        // null or empty status counts as not signed.
        return !TextUtils.isEmpty(status) && !EnumSignInStatus.SING_NO.getStatus().equals(status) && !isReserved(status);
    }

    private void onSignClicked() {
        if (!isTodaySigned()) {
            SignInManager.getInstance().postSignIn(SignInManager.getInstance().getTodayKey(), 1);
        } else {
            reservationDialog = SignInReservationDialog.newInstance();
            reservationDialog.show(this);
        }
    }

    /** A missed day of this month (not signed, past) can be made up. */
    private void onDayClicked(CalendarInfo day) {
        // Null items, days outside this month, today and future days are ignored. Of the rest,
        // only a SING_NO or reservation status opens the make-up dialog.
        String today = SignInManager.getInstance().getTodayKey();
        if (day == null || !day.isCurrentMonth() || day.getDateKey().equals(today)
                || SignInManager.getInstance().isFutureDate(day.getDateKey())) {
            return;
        }
        if (EnumSignInStatus.SING_NO.getStatus().equals(day.getSignStatus()) || isReserved(day.getSignStatus())) {
            SignInRetroactiveDialog.newInstance(day).show(this);
        }
    }

    private void onMessage(Message msg) {
        switch (msg.what) {
            case 4128:
                // a sign-in went through; a normal one offers tomorrow's reservation
                onSignInData(SignInManager.getInstance().getSignInData());
                // Any obj other than Boolean.TRUE, null included, only redraws the view.
                if (Boolean.TRUE.equals(msg.obj)) {
                    successDialog = SignInSuccessDialog.newInstance();
                    successDialog.show(this);
                }
                break;
            case 4129:
                // An Integer obj is the reserved gift bag id, shown in whichever of the two
                // dialogs is visible; any other obj shows the error toast.
                if (msg.obj instanceof Integer) {
                    int giftBagId = (Integer) msg.obj;
                    if (successDialog != null && successDialog.isVisible()) {
                        successDialog.showReservedView(giftBagId);
                    }
                    if (reservationDialog != null && reservationDialog.isVisible()) {
                        reservationDialog.showReservedView(giftBagId);
                    }
                    onSignInData(SignInManager.getInstance().getSignInData());
                } else {
                    ToastUtil.show(R.string.txt_sign_in_error1);
                }
                break;
            case 4130:
                Bundle order = msg.getData();
                // The Bundle carries payType, orderInfo and date, passed on in that order.
                SignInManager.getInstance().payReplenish(this, order.getString("payType"), order.getString("orderInfo"),
                        order.getString("date"));
                break;
            case 4132:
                // The listener is taken off while the box is set, so showing the server's state
                // does not post it straight back; arg1 of 1 means ticked.
                remindBox.setOnCheckedChangeListener(null);
                remindBox.setChecked(msg.arg1 == 1);
                remindBox.setOnCheckedChangeListener(remindListener);
                break;
            case 4133:
                dismissLoading();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no later message or data reaches the views of
        // this screen.
        MessageCenter.unregister(handler);
        SignInManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}

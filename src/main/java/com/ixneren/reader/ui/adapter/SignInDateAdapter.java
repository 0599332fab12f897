/*
 * Fills a sign-in calendar grid, one cell per CalendarInfo day. Each cell shows the day number,
 * and may also show a double-reward badge or one of several status marks. getView first resets a
 * cell to its default look, then applies rules in order. Days outside the current month are only
 * greyed. Today gets its own background. Days that SignInManager says are in the future get no
 * status mark. Past days and today are matched against SignInManager.EnumSignInStatus values to
 * pick the mark. The reward multiple, gift name, date key and status all come from the
 * CalendarInfo item.
 */
package com.ixneren.reader.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.cysanor.common.adapter.BaseListAdapter;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;

/**
 * 签到日期列表adapter
 */

public class SignInDateAdapter extends BaseListAdapter<CalendarInfo> {

    public SignInDateAdapter(Context context) {
        super(context);
    }

    /**
     * Rows are recycled, and most branches only make views visible, so a reused row is first set
     * back to the look of a new row before its date is applied.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_date_sign_in, null);
            viewHolder.dayText = (TextView) convertView.findViewById(R.id.tv_item_sign_data);
            viewHolder.noText = (TextView) convertView.findViewById(R.id.tv_sign_in_no);
            viewHolder.doubleImage = (ImageView) convertView.findViewById(R.id.iv_sign_in_double);
            viewHolder.noSignedImage = (ImageView) convertView.findViewById(R.id.iv_sign_in_no_signed);
            viewHolder.yesSignedImage = (ImageView) convertView.findViewById(R.id.iv_sign_in_yes_signed);
            viewHolder.signedImage = (ImageView) convertView.findViewById(R.id.iv_sign_in_signed);
            viewHolder.todayImage = (ImageView) convertView.findViewById(R.id.iv_sign_in_today);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item skips all binding, so the cell keeps whatever a recycled row last showed.
        CalendarInfo calendarInfo = getItem(position);
        if (calendarInfo != null) {
            // Clearing the background resource removes a today or white background left by a
            // previous day.
            convertView.setBackgroundResource(0);
            viewHolder.dayText.setVisibility(View.VISIBLE);
            viewHolder.dayText.setTextColor(context.getResources().getColor(R.color.common_text_dark));
            viewHolder.noText.setVisibility(View.INVISIBLE);
            viewHolder.doubleImage.setVisibility(View.GONE);
            viewHolder.noSignedImage.setVisibility(View.INVISIBLE);
            viewHolder.yesSignedImage.setVisibility(View.INVISIBLE);
            viewHolder.signedImage.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(calendarInfo.getDay())) {
                viewHolder.dayText.setText(calendarInfo.getDay());
            }

            // Days outside the current month get only the light grey text: no background, badge or
            // status mark.
            if (!calendarInfo.isCurrentMonth()) {
                viewHolder.dayText.setTextColor(context.getResources().getColor(R.color.sign_in_date_cdcdce));
            } else {
                // Today is found by comparing date keys as strings with SignInManager's today key.
                if (calendarInfo.getDateKey().equals(SignInManager.getInstance().getTodayKey())) {
                    convertView.setBackgroundResource(R.color.sign_in_data_f3f3f5);
                } else {
                    convertView.setBackgroundResource(R.color.white);
                }

                // A gift multiple of 2 or more shows the double badge; 1 or less leaves it hidden.
                if (calendarInfo.getGitfMultiple() >= 2) {
                    //双倍
                    viewHolder.doubleImage.setVisibility(View.VISIBLE);
                }

                // Future dates stop here, keeping only the background, the badge and the plain day
                // number.
                if (!SignInManager.getInstance().isFutureDate(calendarInfo.getDateKey())) {
                    LogUtil.d("tracer", "getView:====== " + calendarInfo.getDateKey());
                    // For the not-reserved status on a past day, the gift bag name replaces the
                    // day number over the not-signed image. On today the cell keeps its plain day
                    // number.
                    if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_NO.getStatus())) {
                        if (!calendarInfo.getDateKey().equals(SignInManager.getInstance().getTodayKey())) {
                            viewHolder.noSignedImage.setVisibility(View.VISIBLE);
                            viewHolder.noText.setVisibility(View.VISIBLE);
                            viewHolder.noText.setText(calendarInfo.getGitfbagName());
                            viewHolder.dayText.setVisibility(View.INVISIBLE);
                        }
                    } else if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_YES.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_YES.getStatus())) {
                        // Both the signed and the reserved-signed status show the signed mark,
                        // with the day number still visible.
                        viewHolder.noText.setVisibility(View.INVISIBLE);
                        viewHolder.signedImage.setVisibility(View.VISIBLE);
                    } else if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_CHARGE_REPLENISHMENT.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_VIP_REPLENISHMENT.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_CHARGE_YES.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_VIP_YES.getStatus())) {
                        // The make-up statuses show the make-up image, with the day number in grey
                        // (999999).
                        viewHolder.yesSignedImage.setVisibility(View.VISIBLE);
                        viewHolder.noSignedImage.setVisibility(View.INVISIBLE);
                        viewHolder.dayText.setVisibility(View.VISIBLE);
                        viewHolder.noText.setVisibility(View.INVISIBLE);
                        viewHolder.dayText.setTextColor(context.getResources().getColor(R.color.sign_in_data_999999));
                    } else if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_NO.getStatus())) {
                        // A past unsigned day shows only the not-signed image, with no day number
                        // or gift name. Today is left with its day number, and its signed image is
                        // set to GONE instead of INVISIBLE.
                        if (!calendarInfo.getDateKey().equals(SignInManager.getInstance().getTodayKey())) {
                            viewHolder.noSignedImage.setVisibility(View.VISIBLE);
                            viewHolder.noText.setVisibility(View.INVISIBLE);
                            viewHolder.dayText.setVisibility(View.INVISIBLE);
                        }
                        if (calendarInfo.getDateKey().equals(SignInManager.getInstance().getTodayKey())) {
                            viewHolder.signedImage.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
        return convertView;
    }

    /**
     * Holder
     *
     */
    class ViewHolder {
        /**
         * The todayImage field is looked up when a cell is created, but getView never changes it.
         */
        TextView dayText, noText;
        ImageView doubleImage, noSignedImage, yesSignedImage, signedImage, todayImage;
    }
}

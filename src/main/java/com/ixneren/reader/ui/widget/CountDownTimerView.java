/*
 * Shows a newcomer gift panel that either counts down to the next gift or offers the gift for
 * claiming. setNovicePackageInfo picks the mode. In countdown mode it seeds six single-digit text
 * views from the millisecond time and starts a java.util.Timer that posts a message every second
 * to a main-looper handler. Each tick decrements the digits held in the views, borrowing like an
 * odometer, so the views rather than countDownTime hold the running time. When every digit wraps,
 * the timer stops and NovicePackManager is told. A click in claimable mode reports a log item and
 * claims the gift by its id.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.reader.ui.NovicePackManager;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description 新人礼包自定义view
 */
public class CountDownTimerView extends LinearLayout {
    private TextView hourDecadeView, hourUnitView;//分别为小时的十位和各位
    private TextView minDecadeView, minUnitView;//分别为分钟的十位和各位
    private TextView secDecadeView, secUnitView;//分别为秒钟的十位和各位
    private TextView contentView; //礼包领取完成和时间结束的文字显示
    private ImageView giftIconView; //礼包状态的图片view
    /**
     * Created by startTimer and nulled by stopTimer; while it is non-null, startTimer will not
     * schedule a second timer.
     */
    private Timer timer;
    /**
     * Posts ticks to the main thread; startTimer builds a fresh one after stopTimer, because
     * stopTimer cuts its view reference.
     */
    private CountDownHandler handler;

    /**
     * Only setCountDownTime writes this, and ticks never lower it, so once the clock runs it keeps
     * the starting value.
     */
    private long countDownTime;//倒计时总时间
    //小时的十位和个位、分钟的十位和个位、秒的十位和个位
    private int hourDecadeDigit, hourUnitDigit, minDecadeDigit, minUnitDigit, secDecadeDigit, secUnitDigit;
    private LinearLayout timeLayout;//时间的相关布局
    private TextView receiveButton;//领取文本
    /**
     * Read by the click listener: only when true does a click report and claim the gift.
     */
    private boolean claimable = false;//默认为不可领取
    private static final int TIME_COUNTDOWN_EVENT = 0;//每秒计时事件

    public CountDownTimerView(Context context) {
        this(context, null);
    }

    public CountDownTimerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CountDownTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 获取倒计时时间
     * @return
     */
    public long getCountDownTime() {
        return countDownTime;
    }

    /**
     * 设置倒计时时间，单位：毫秒
     * @param countDownTime
     */
    public void setCountDownTime(long countDownTime) {
        this.countDownTime = countDownTime;
        showCountDown(countDownTime);
    }

    /**
     * 设置新人礼包的礼包信息
     * @param novicePackInfo
     */
    public void setNovicePackageInfo(NovicePackInfo novicePackInfo) {
        // A positive next-gift time shows the running clock; anything else, including a null info,
        // takes the claimable branch, where a null info leaves the gift icon and id as they are.
        if (novicePackInfo != null && novicePackInfo.getNextGiftTime() > 0) {//剩余时间大于0s，显示倒计时
            claimable = false;
            LogUtil.d("gift_timer","setNovicePackageInfo:time>>>>>> "+novicePackInfo.getNextGiftTime());
            contentView.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            receiveButton.setBackgroundResource(R.drawable.novice_package_shap_btn_bg4);
            giftIconView.setImageResource(R.drawable.icon_new_person_meets_ceremony);
            // Seeds the digit views before the timer starts, because the first tick is sent with
            // no delay and decrements whatever the views show; a call while a timer already runs
            // reseeds the digits but keeps that timer.
            setCountDownTime(novicePackInfo.getNextGiftTime());
            startTimer();
        } else {
            claimable = true;
            receiveButton.setBackgroundResource(R.drawable.novice_package_shap_btn_bg2);
            contentView.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            if (novicePackInfo != null && !TextUtils.isEmpty(novicePackInfo.getGiftType())) {
                if (novicePackInfo.getGiftType().equals("0")) {//0：vip礼包
                    giftIconView.setImageResource(R.drawable.icon_receiver_vip);
                } else if (novicePackInfo.getGiftType().equals("2")) {//2,书费礼包
                    giftIconView.setImageResource(R.drawable.icon_receiver_money);
                }
            }
            if (novicePackInfo != null && !TextUtils.isEmpty(novicePackInfo.getGiftid())) {
                // Kept for the click listener; it stays null until an info with a non-empty id
                // arrives.
                giftId = novicePackInfo.getGiftid();
                LogUtil.d("gift_timer","setNovicePackageInfo: 礼包id+====="+giftId);
            }
        }
    }

    /**
     * 礼包id，领取时使用
     */
    private String giftId;

    private void initViews() {
        // Built before inflation so ticks can be posted as soon as startTimer runs.
        handler = new CountDownHandler(this);
        LayoutInflater.from(getContext()).inflate(R.layout.wgt_newcomer_package, this);
        hourDecadeView = (TextView) findViewById(R.id.tv_hour_decade);
        hourUnitView = (TextView) findViewById(R.id.tv_hour_unit);
        minDecadeView = (TextView) findViewById(R.id.tv_min_decade);
        minUnitView = (TextView) findViewById(R.id.tv_min_unit );
        secDecadeView = (TextView) findViewById(R.id.tv_sec_decade);
        secUnitView = (TextView) findViewById(R.id.tv_sec_unit);
        contentView = (TextView) findViewById(R.id.tv_content);
        giftIconView = (ImageView) findViewById(R.id.iv_receive);
        receiveButton = (TextView) findViewById(R.id.tv_receive);
        timeLayout = (LinearLayout) findViewById(R.id.llit_time);
        // Listens on the whole widget, so a tap anywhere on it claims when claimable; if no id was
        // ever set, giftId is passed as null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (claimable) {//当前是可领取才点击有用
                    LogItem logItem = new LogItem();
                    logItem.setPft("2040");
                    logItem.setMsg(giftId);
                    ReportManager.reportLogItem(logItem);
                    NovicePackManager.getInstance().receiveNovicePack(giftId);
                }

            }
        });
    }

    /**
     * 开始倒计时
     */
    public void startTimer() {
        if (timer == null) {
            // stopTimer nulls the handler, so it is made again here, on the UI thread; the timer
            // thread only sends through the handler of its own run.
            if (handler == null) {
                handler = new CountDownHandler(CountDownTimerView.this);
            }
            final CountDownHandler ticks = handler;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ticks.sendEmptyMessage(TIME_COUNTDOWN_EVENT);
                }
            }, 0, 1000);
        }
    }

    /**
     * 显示当前的倒计时时间
     */
    public void showCountDown(long millis) {
        // The parameter only gates the work; the digits come from the countDownTime field, so a
        // call with 0 or less leaves the screen unchanged.
        if (millis>0) {
            // Example: countDownTime 3,723,000 ms gives hour 1, then min 2 from the 123,000 ms
            // left, then sec 3, shown as 01:02:03.
            int hour = (int) (countDownTime / (1000 * 60 * 60));//总小时数
            int min = (int) ((countDownTime - hour * 60 * 60 * 1000) / (1000 * 60));//总分钟
            int sec = (int) ((countDownTime - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000);//总秒数
            // Hours must be below 60 even though two digits could show 99; a time of 60 hours or
            // more only logs and leaves the views as they were.
            if ((hour<60) && ((min<60)) && (sec<60) && (hour >=0) && (min>=0) && (sec>=0)) {
                hourDecadeDigit = hour / 10;//当前的小时的十位数
                hourUnitDigit = hour - hourDecadeDigit * 10;//当前的小时的个位数
                minDecadeDigit = min / 10;//当前的分钟的十位数
                minUnitDigit = min - minDecadeDigit * 10;//当前的分钟的个位数
                secDecadeDigit = sec / 10;//当前的秒钟的十位数
                secUnitDigit = sec - secDecadeDigit * 10;//当前的秒钟的个位数
                hourDecadeView.setText("" + hourDecadeDigit);
                hourUnitView.setText("" + hourUnitDigit);
                minDecadeView.setText("" + minDecadeDigit);
                minUnitView.setText("" + minUnitDigit);
                secDecadeView.setText("" + secDecadeDigit);
                secUnitView.setText("" + secUnitDigit);
            } else {
                LogUtil.d("gift_timer","timeConversion: 时间格式异常");
            }

        }
    }

    /**
     * 当前为每间隔1s执行的方法
     */
    private void onTick() {
        // The && chain short-circuits, so a higher digit is decremented only when the one below it
        // wrapped: 00:01:00 becomes 00:00:59 as sec unit 0→9 and sec tens 0→5 return true, then
        // min unit 1→0 returns false. All six wrap only on the tick after 00:00:00, which ends the
        // countdown.
        if (decrementUnitDigit(secUnitView) && decrementTensDigit(secDecadeView) &&
                decrementUnitDigit(minUnitView) && decrementTensDigit(minDecadeView) &&
                decrementUnitDigit(hourUnitView) && decrementTensDigit(hourDecadeView)) {
            LogUtil.d("gift_timer","countDown: ====计数完成");
            stopTimer();
            showCountDown(0);
            NovicePackManager.getInstance().onCountDownFinish();
        }
    }

    /**
     * A borrow below 0 wraps to 5, the top tens digit of minutes and seconds, and returns true to
     * pass the borrow up; the hour tens digit wraps the same way. Integer.valueOf throws
     * NumberFormatException unless the view holds a plain integer, so showCountDown must have
     * filled it first.
     */
    private boolean decrementTensDigit(TextView textView) {
        int digit = Integer.valueOf(textView.getText().toString());
        digit--;
        String text ;
        if (digit < 0) {
            digit = 5;
            text = digit + "";
            textView.setText(text);
            return true;
        }
        text = digit + "";
        textView.setText(text);
        return false;
    }

    /**
     * Like decrementTensDigit, but a unit digit wraps from 0 to 9.
     */
    private boolean decrementUnitDigit(TextView textView) {
        int digit = Integer.valueOf(textView.getText().toString());
        digit--;
        String text;
        if (digit < 0) {
            digit = 9;
            text = digit + "";
            textView.setText(text);
            return true;
        }
        text = digit + "";
        textView.setText(text);
        return false;
    }

    /**
     * 停止倒计时
     */
    public void stopTimer() {
        // Cancelling the timer alone would not drop ticks already posted; clearing the handler
        // queue stops them too, and dropping its view reference stops a tick the timer thread is
        // sending at this moment.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.viewRef = null;
            handler = null;
        }
    }

    /**
     * Holds the view only through a SoftReference and drops messages once that is cleared or
     * nulled by stopTimer; using the main looper makes onTick run on the main thread although the
     * Timer thread sends.
     */
    static class CountDownHandler extends Handler {
        private SoftReference<CountDownTimerView> viewRef;

        public CountDownHandler(CountDownTimerView countDownTimerView) {
            super(Looper.getMainLooper());
            viewRef = new SoftReference<CountDownTimerView>(countDownTimerView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CountDownTimerView countDownTimerView = viewRef == null ? null : viewRef.get();
            if (countDownTimerView != null) {
                switch (msg.what) {
                    case TIME_COUNTDOWN_EVENT:
                        countDownTimerView.onTick();
                        break;
                }
            }
        }
    }
}

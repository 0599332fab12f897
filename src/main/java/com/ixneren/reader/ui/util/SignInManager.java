/*
 * Keeps the sign-in calendar in step with the server and applies the results of signing in,
 * reserving, VIP or paid make-up signing, and push-reminder changes. The public post* and refresh
 * methods pack their arguments into messages whose codes (769, 771–775) handleWorkMessage routes
 * to the private request methods. Those methods report back by posting result codes through
 * MessageCenter. Cached or fresh calendar data goes out as code 770 to handleUiMessage and then to
 * the registered SignInDataListeners. The shared state is the stored SignInData, read through
 * GlobalApp on every access; updateSignStatus edits a loaded copy and saves it back. One instance
 * is created lazily and dropped by release.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.readerapi.manager.AwardManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.beans.GiftBagInfo;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.thirdpay.ThirdPayManager;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.RandomUtil;
import com.cysanor.common.utils.StorageHelper;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到数据管理 单例
 */

public class SignInManager extends ListenerManager<SignInManager.SignInDataListener> {

    /**
     * This stays zero until the first valid load, so the first loadSignInData always passes the
     * ten-second check.
     */
    private long lastLoadTime = 0;//上次执行加载的时间
    /**
     * Set by openWxChargePage and read by replenishPendingSign, so the web payment page must be
     * opened before the pending date can be marked as a paid make-up.
     */
    private String pendingReplenishDate;//等待补签的日期

    private SignInManager() {
    }

    /**
     * Initialised when the single instance is constructed, using the application context rather
     * than any activity.
     */
    private StorageHelper storage = StorageHelper.getInstance(GlobalApp.getApp().getApplicationContext());

    public StorageHelper getStorage() {
        return storage;
    }

    private static SignInManager instance;

    /**
     * Guards against overlapping network loads. It is set before the request and reset once the
     * request ends: on success, on an empty month calendar, or on IOException/NetErrorException.
     */
    private boolean loading = false;

    /**
     * loadSignInData reads this to skip the ten-second throttle. It keeps the last value passed to
     * refresh until refresh is called again.
     */
    private boolean forceRefresh;

    /**
     * Double-checked creation under the class lock. After release clears the field, the next call
     * builds a new instance.
     */
    public static SignInManager getInstance() {

        if (instance == null) {
            synchronized (SignInManager.class) {
                if (instance == null) {
                    instance = new SignInManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void handleUiMessage(Message result) {
        if (result == null) {
            return;
        }
        // Only code 770 is handled; any other code is ignored.
        switch (result.what) {
            case 770:
                //刷新签到数据
                SignInData signInData = (SignInData) result.obj;
                notifyListeners(signInData);
                break;
        }
    }

    @Override
    protected void handleWorkMessage(Message msg) {
        if (msg == null) {
            return;
        }
        Bundle data;
        String date;
        int signType;
        int fee;
        // Each code mirrors one public sender: 769 refresh, 771 postSignIn, 772
        // postSignReservation, 773 postChargeReplenish, 774 postQueryStatus, 775 postPushCheck.
        switch (msg.what) {
            case 769:
                loadSignInData();
                break;
            case 771:
                //普通签到/vip补签/微信充值补签
                data = msg.getData();
                date = data.getString("date");
                signType = data.getInt("signType");
                // An empty date or a signType of 0 drops the request with no result message. Zero
                // is also what getInt returns when the key is missing.
                if (TextUtils.isEmpty(date) || signType == 0) {
                    return;
                }
                doSignIn(date, signType);
                break;
            case 772:
                //去预约
                LogUtil.d("SignIn", "doSignReservation: 去预约>>>>>>>>>>>>>>>>>>>>>>>>22222222222");
                reserveSignIn();
                break;
            case 773:
                //微信充值补签
                data = msg.getData();
                fee = data.getInt("fee");
                date = data.getString("date");
                requestPayOrder(date, fee);
                break;
            case 774:
                //查询补签日期的充值补签和vip补签状态
                date = (String) msg.obj;
                signType = msg.arg1;
                fetchSignInStatus(date, signType);
                break;
            case 775:
                //查询签到推送状态
                if (msg.obj != null) {
                    fetchPushType((Integer) msg.obj);
                } else {
                    fetchPushType(null);
                }
                break;
        }
    }


    private void notifyListeners(SignInData result) {
        // The inherited listener collection is locked for the whole loop, so every listener runs
        // while the lock is held.
        synchronized (listeners) {
            Iterator<SignInDataListener> it = listeners.iterator();
            while (it.hasNext()) {
                SignInDataListener listener = it.next();
                listener.onSignInData(result);
            }
        }
    }


    public interface SignInDataListener {
        void onSignInData(SignInData msg);
    }

    /**
     * 加载签到数据
     *
     * @param forceRefresh 是否强制更新
     */
    public void refresh(boolean forceRefresh) {
        // Stored before the message is queued so that loadSignInData sees the flag for this
        // request.
        this.forceRefresh = forceRefresh;
        sendEmptyWorkMessage(769);
    }

    /**
     * 签到
     *
     * @param date     签到日期
     * @param signType 签到类型
     */
    public void postSignIn(String date, int signType) {
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        bundle.putInt("signType", signType);
        Message msg = Message.obtain();
        msg.what = 771;
        msg.setData(bundle);
        sendWorkMessage(msg);
    }

    /**
     * 预约签到
     */
    public void postSignReservation() {
        sendEmptyWorkMessage(772);
    }

    /**
     * 支付
     *
     * @param fee  调起价格
     * @param date 补签日期
     */
    public void postChargeReplenish(int fee, String date) {
        // An empty date or a zero fee is dropped here and never reaches handleWorkMessage.
        if (TextUtils.isEmpty(date) || fee == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fee", fee);
        bundle.putString("date", date);
        Message msg = Message.obtain();
        msg.what = 773;
        msg.setData(bundle);
        sendWorkMessage(msg);
    }

    /**
     * 微信充值补签 去网页h5支付
     *
     * @param context
     */
    public void openWxChargePage(Context context, int fee, String date) {
        // Remembered so that replenishPendingSign can mark this date once the page reports back.
        pendingReplenishDate = date;
        String url = UrlManager.getWebWxChargeUrl(date, fee);
        IntentNavigator.openUrl(context, url);
    }

    /**
     * 发送查询补签状态指令
     *
     * @param signType 补签类型
     * @param date     日期
     */
    public void postQueryStatus(String date, int signType) {
        // An empty date sends nothing, so no 4131 result arrives for it.
        if (!TextUtils.isEmpty(date)) {
            Message msg = Message.obtain();
            msg.what = 774;
            msg.obj = date;
            msg.arg1 = signType;
            sendWorkMessage(msg);
        }
    }

    /**
     * 获取签到推送状态
     *
     * @param pushType
     */
    public void postPushCheck(Integer pushType) {
        Message msg = Message.obtain();
        msg.what = 775;
        // Leaving obj null makes fetchPushType query the setting instead of changing it.
        if (pushType != null) {
            msg.obj = pushType;
        }
        sendWorkMessage(msg);
    }

    /**
     * Returns at once while a network load is in flight. Valid cached data is always posted first
     * as 770, so listeners can be called twice per refresh: once with cached data and once with
     * fresh data.
     */
    private void loadSignInData() {
        if (loading) {
            return;
        }
        SignInData localSignData = getSignInData();
        //本地数据有效时先通知本地的签到数据
        if (localSignData == null || localSignData.getMonthCalendar() == null
                || localSignData.getMonthCalendar().isEmpty()) {
            LogUtil.d("SignIn", "doLoadSignInData: 获取签到数据异常111");
        } else {
            Message msg = Message.obtain();
            msg.what = 770;
            msg.obj = localSignData;
            sendUiMessage(msg);
        }
        //保证每次切换到签到数据的更新周期>=10秒
        if ((System.currentTimeMillis() - lastLoadTime) >= (10 * 1000) || forceRefresh) {
            loading = true;
            Message msgProgress = Message.obtain();
            // Code 4133 is posted after success, after an empty calendar, and after IOException or
            // NetErrorException, so a receiver can end its progress state.
            msgProgress.what = 4133;
            try {
                SignInData result = ReaderApi.getSignInData();
                if (result == null || result.getMonthCalendar() == null || result.getMonthCalendar().isEmpty()) {
                    LogUtil.d("SignIn", "doLoadSignInData: 获取签到数据异常222");
                    loading = false;
                } else {
                    // Saved before lastLoadTime and the 770 message, so the stored copy is already
                    // updated when listeners receive the result.
                    GlobalApp.getInstance().saveSignInData(result);
                    lastLoadTime = System.currentTimeMillis();
                    loading = false;
                    Message msg = Message.obtain();
                    msg.what = 770;
                    msg.obj = result;
                    sendUiMessage(msg);
                }
                MessageCenter.sendMessage(msgProgress);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                loading = false;
                MessageCenter.sendMessage(msgProgress);
            } catch (NetErrorException e) {
                loading = false;
                MessageCenter.sendMessage(msgProgress);
                e.printStackTrace();
            }
        }
    }

    /**
     * 触发预约签到
     */
    private void reserveSignIn() {
        //去预约
        LogUtil.d("SignIn", "doSignReservation: 去预约>>>>>>>>>>>>>>>>>>>>>>>>44444444");
        // A return of -1 means there is no stored data or no gift bag to pick, and no reservation
        // is sent.
        int giftBagId = pickGiftBagId();
        if (giftBagId == -1) {
            return;
        }
        try {
            String result = ReaderApi.getReservationResult(giftBagId);
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(result)) {
                jsonObject = new JSONObject(result);
                // An error_code other than "0", non-Boolean data, or data false each post 4129
                // with no obj. An empty response posts nothing at all.
                if (jsonObject == null || !jsonObject.optString("error_code").equals("0")) {
                    Message failMsg = Message.obtain();
                    failMsg.what = 4129;
                    MessageCenter.sendMessage(failMsg);
                } else {
                    Object obj = jsonObject.opt("data");
                    if (obj == null || !(obj instanceof Boolean)) {
                        Message failMsg = Message.obtain();
                        failMsg.what = 4129;
                        MessageCenter.sendMessage(failMsg);
                        return;
                    }
                    if ((Boolean) obj) {
                        //预约成功
                        if (getTomorrowCalendar() != null && !TextUtils.isEmpty(getTomorrowCalendar().getDateKey())) {
                            updateSignStatus(getTomorrowCalendar().getDateKey(), EnumSignInStatus.SING_RESERVATION_NO.getStatus(), giftBagId);
                            Message msg = Message.obtain();
                            msg.obj = giftBagId;
                            msg.what = 4129;
                            MessageCenter.sendMessage(msg);
                            LogUtil.d("SignIn", "doGotoSignIn2222: " + result);
                        }
                    } else {
                        Message failMsg = Message.obtain();
                        failMsg.what = 4129;
                        MessageCenter.sendMessage(failMsg);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送签到请求
     *
     * @param signDate 签到日期
     * @param signType 签到类型
     */
    private void doSignIn(String signDate, int signType) {
        try {
            String result = ReaderApi.getSignInResult(signDate, signType);
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(result)) {
                LogUtil.d("SignIn", "doGotoSignIn111: " + result);
                jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    if (jsonObject.optString("error_code").equals("0")) {
                        //请求成功,判断返回结果
                        Object obj = jsonObject.opt("data");
                        // Only Boolean data is acted on; any other type leaves the caller with no
                        // message and no toast.
                        if (obj != null && obj instanceof Boolean) {
                            Message msg = Message.obtain();
                            msg.what = 4128;
                            // A true result refreshes awards, records the status for the date and
                            // posts 4128. obj is true only for signType 1 and false for 2 and 3.
                            // Any other type posts 4128 with obj null and changes nothing locally.
                            if ((Boolean) obj) {
                                AwardManager.getInstance().refresh();
                                //签到成功
                                switch (signType) {
                                    case 1:
                                        //普通签到
                                        msg.obj = true;
                                        updateSignStatus(signDate, EnumSignInStatus.SING_YES.getStatus(), -1);
                                        break;
                                    case 2:
                                        //vip补签
                                        msg.obj = false;
                                        updateSignStatus(signDate, EnumSignInStatus.SING_VIP_REPLENISHMENT.getStatus(), -1);
                                        // The toast shows only when the stored month entry for the
                                        // date has a gift bag name.
                                        CalendarInfo calendarInfo = findMonthCalendar(signDate);
                                        if (calendarInfo != null && !TextUtils.isEmpty(calendarInfo.getGitfbagName())) {
                                            ToastUtil.show(GlobalApp.getApp().getString(R.string.txt_sign_in_retroactive_success_tips, calendarInfo.getGitfbagName()));
                                        }
                                        break;
                                    case 3:
                                        msg.obj = false;
                                        //充值补签
                                        updateSignStatus(signDate, EnumSignInStatus.SING_CHARGE_REPLENISHMENT.getStatus(), -1);
                                        break;
                                }
                                MessageCenter.sendMessage(msg);
                                return;
                            }
                            // Reached when data is Boolean false.
                            ToastUtil.show(GlobalApp.getApp().getString(R.string.txt_sign_in_error1));
                        }

                    } else {
                        //请求失败,直接吐丝服务端返回的内容
                        String rspMsg = (String) jsonObject.opt("error_msg");
                        // If error_msg is missing or empty, the failure gives no feedback.
                        if (!TextUtils.isEmpty(rspMsg)) {
                            ToastUtil.show(rspMsg);
                        }
                    }
                } else {
                    ToastUtil.show(GlobalApp.getApp().getString(R.string.txt_sign_in_error1));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送请求获取回来微信支付订单数据
     *
     * @param day 签到日期
     * @param fee 充值金额
     */
    private void requestPayOrder(String day, int fee) {
        try {
            // 4130 is posted only when both payType and orderInfo are non-empty. The bundle
            // carries them with the date, the same values payReplenish takes.
            String result = ReaderApi.getWxChargeRetroactiveResult(fee, day);
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObject = new JSONObject(result);
                String payType = resultObject.optString("payType");
                String orderInfo = resultObject.optString("orderInfo");
                if (!TextUtils.isEmpty(payType) && !TextUtils.isEmpty(orderInfo)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderInfo", orderInfo);
                    bundle.putString("payType", payType);
                    bundle.putString("date", day);
                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    msg.what = 4130;
                    MessageCenter.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询签到是否成功
     *
     * @param day
     * @param signType
     */
    private void fetchSignInStatus(String day, int signType) {
        try {
            // The query uses only the date. signType is only echoed back in arg1 so the receiver
            // knows which make-up type it asked about.
            String serverResult = ReaderApi.getIsVipRetroactiveResult(day);
            if (!TextUtils.isEmpty(serverResult)) {
                LogUtil.d("SignIn", "doGotoSignIn111: " + serverResult);
                JSONObject jsonObject = new JSONObject(serverResult);
                if (jsonObject != null) {
                    Message msg = Message.obtain();
                    msg.what = 4131;
                    msg.arg1 = signType;
                    // Any parsed response posts 4131. obj is true only for error_code "0" with
                    // Boolean true data, and false otherwise, including when error_code is
                    // missing.
                    if (!TextUtils.isEmpty(jsonObject.optString("error_code")) && jsonObject.optString("error_code").equals("0")) {
                        //请求成功
                        Object obj = jsonObject.opt("data");
                        if (obj != null && obj instanceof Boolean) {
                            msg.obj = (Boolean) obj;
                        } else {
                            msg.obj = false;
                        }
                    } else {
                        msg.obj = false;
                    }
                    MessageCenter.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询签到的推送状态
     */
    private void fetchPushType(Integer pushType) {
        try {
            // A null pushType queries the reminder setting and a value sets it; the same call
            // serves both.
            String serverResult = ReaderApi.getSettingSignInRemindResult(pushType);
            if (!TextUtils.isEmpty(serverResult)) {
                JSONObject jsonObject = new JSONObject(serverResult);
                if (jsonObject != null && jsonObject.optString("error_code").equals("0")) {
                    //请求成功
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // optInt returns 0 when signInPushType is missing, and the boxed value is
                        // never null. So 4132 is posted whenever error_code is "0" and data is an
                        // object.
                        Integer isAccept = data.optInt("signInPushType");
                        if (isAccept != null) {
                            Message result = Message.obtain();
                            result.arg1 = isAccept;
                            // obj is left null for a query so the receiver can tell a query reply
                            // from a switch change.
                            if (pushType != null) {
                                //非空则是推送开关操作
                                result.obj = pushType;
                            }
                            result.what = 4132;
                            MessageCenter.sendMessage(result);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取本地的签到数据
     */
    public SignInData getSignInData() {
        // Reads the stored copy through GlobalApp each time; the getters below call it again on
        // every use.
        return GlobalApp.getInstance().loadSignInData();
    }

    /**
     * 如果服务端下发的时间为空，则取本地时间(建议用服务端下发的时间)
     *
     * 以服务端下发的时间为准
     *
     * @return
     */
    public String getTodayKey() {
        // Returns "" when nothing is stored. Otherwise it returns the server's today key, falling
        // back to the device date as yyyy-MM-dd when the server sent none.
        String today = "";
        if(getSignInData()!=null){
            today= getSignInData().getToDayKey();
            if (TextUtils.isEmpty(today)) {
                //服务端未下发时间，取本地时间
                today = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
            }
        }

        return today;
    }

    /**
     * 外部传入的 时间是否在今天之后
     * 以服务端下发的时间为准
     *
     * @param currentDate 待比较的日期
     * @return
     */
    public boolean isFutureDate(String currentDate) {
        Calendar today = Calendar.getInstance();
        today.setTime(DateUtil.parse(getTodayKey(), "yyyy-MM-dd"));
        Date todayDate = today.getTime();
        Calendar temp = Calendar.getInstance();
        temp.setTime(DateUtil.parse(currentDate, "yyyy-MM-dd"));
        Date tempDate = temp.getTime();
        // before is strict, so a date equal to today returns false and only later days return
        // true.
        if (todayDate.before(tempDate)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前日期对象
     *
     * @return
     */
    public CalendarInfo getTodayCalendar() {
        return getSignInData()!=null?getSignInData().getTodayCalendar():null;
    }

    /**
     * 获取明天的
     *
     * @return
     */
    public CalendarInfo getTomorrowCalendar() {
        return getSignInData()!=null?getSignInData().getTomorrowCalendar():null;
    }

    /**
     * 获取今日状态
     */
    public String getTodayStatus() {
        CalendarInfo todayCalendar = getTodayCalendar();
        if (todayCalendar != null) {
            return todayCalendar.getSignStatus();
        }
        return null;
    }

    /**
     * 获取明日状态
     */
    public String getTomorrowStatus() {
        CalendarInfo tomorrowCalendar = getTomorrowCalendar();
        if (tomorrowCalendar != null) {
            return tomorrowCalendar.getSignStatus();
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static field lets getInstance build a fresh manager afterwards.
        instance = null;
    }


    /**
     * 获取预约随机对应的礼包Id
     *
     * @return
     */
    public int pickGiftBagId() {
        SignInData signInData = getSignInData();
        int giftBagId = -1;
        if (signInData == null || signInData.getSignGitfbags() == null) {
            return giftBagId;
        }
        List<GiftBagInfo> giftBagInfos = signInData.getSignGitfbags();
        List<Double> probabilitys = new ArrayList<>(giftBagInfos.size());
        for (GiftBagInfo info : giftBagInfos) {
            // Percentages become fractions, and a negative value counts as 0. Example: weights 20,
            // 80 and -5 give 0.2, 0.8 and 0.0.
            double probability = info.getProbability();
            if (probability < 0) {
                probability = 0.00;
            }
            LogUtil.d("SignIn", "getSignInlotteryGitfBagId: 概率百分比====="
                    + (probability / 100d));
            probabilitys.add(probability / 100d);
        }
        //获取随机对应的位置
        int giftbagIndex = RandomUtil.randomIndex(probabilitys);
        if (giftBagInfos != null && !giftBagInfos.isEmpty()) {
            //判断返回的数组下标下的对象是否为null
            if (giftBagInfos.size() > giftbagIndex && giftBagInfos.get(giftbagIndex) != null) {
                giftBagId = giftBagInfos.get(giftbagIndex).getId();
            } else {
                giftBagId = giftBagInfos.get(0).getId();
            }
            LogUtil.d("SignIn", "getSignInlotteryGitfBagId: 随机后的礼包id========" + giftBagId);
            return giftBagId;
        }
        return giftBagId;
    }


    /**
     * 洗牌去预约所对应的礼包id
     *
     * @param giftBagId
     * @return
     */
    public List<GiftBagInfo> getShuffledGiftBagsExcluding(int giftBagId) {
        // Expects stored data with a gift bag list; neither is null-checked here.
        SignInData signInData = getSignInData();
        List<GiftBagInfo> giftBags = signInData.getSignGitfbags();
        // Walks backwards so that removing an element does not shift entries still to be checked.
        // Every bag with the matching id is removed before shuffling.
        for (int i = giftBags.size() - 1; i >= 0; i--) {
            if (giftBags.get(i).getId() == giftBagId) {
                giftBags.remove(giftBags.get(i));
            }
        }
        Collections.shuffle(giftBags);
        return giftBags;
    }


    /**
     * @param giftBagId 礼包id
     * @return GiftBagInfo
     */
    public GiftBagInfo findGiftBag(int giftBagId) {
        // A linear search that returns the first bag with the id, or null. Like the method above,
        // it expects stored data with a gift bag list.
        SignInData signInData = getSignInData();
        List<GiftBagInfo> giftBags = signInData.getSignGitfbags();
        for (int i = 0; i < giftBags.size(); i++) {
            if (giftBags.get(i).getId() == giftBagId) {
                return giftBags.get(i);
            }
        }
        return null;
    }

    /**
     * 修改签到状态
     *
     * @param signDate  签到日期
     * @param status
     * @param giftBagId 礼包id
     */
    public void updateSignStatus(String signDate, String status, int giftBagId) {
        // Status "5" (reservation) leaves both counters alone. "2" adds one signed day. "3" and
        // "4" add a signed day and take one from the remaining make-up days. Example: totalSignDay
        // "10" and unSignDay "3" with status "4" become "11" and "2". Both counters are numeric
        // strings parsed with Integer.parseInt.
        SignInData signInData = getSignInData();
        if (signInData == null) {
            return;
        }
        if (!status.equals(EnumSignInStatus.SING_RESERVATION_NO.getStatus())) {
            //不是预约则累加签到天数
            signInData.setTotalSignDay(String.valueOf(Integer.parseInt(signInData.getTotalSignDay()) + 1));
        }
        if (!status.equals(EnumSignInStatus.SING_RESERVATION_NO.getStatus()) && !status.equals(EnumSignInStatus.SING_YES.getStatus())) {
            //非预约且非正常签到时减少补签次数
            signInData.setUnSignDay(String.valueOf(Integer.parseInt(signInData.getUnSignDay()) - 1));
        }

        // Each getTodayCalendar() call reloads the stored data, so the object changed here may
        // differ from signInData; setTodayCalendar copies it into the copy being saved.
        if (getTodayCalendar() != null && !TextUtils.isEmpty(getTodayCalendar().getDateKey()) && getTodayCalendar().getDateKey().equals(signDate)) {
            //判断是否是今天
            getTodayCalendar().setSignStatus(status);
            signInData.setTodayCalendar(getTodayCalendar());
        }
        if (getTomorrowCalendar() != null && !TextUtils.isEmpty(getTomorrowCalendar().getDateKey()) && getTomorrowCalendar().getDateKey().equals(signDate)) {
            //判断是否是明天
            getTomorrowCalendar().setSignStatus(status);
            //明天需要取礼包的名
            if (giftBagId != -1) {
                //根据礼包id查询
                GiftBagInfo bagInfo = findGiftBag(giftBagId);
                if (bagInfo != null && !TextUtils.isEmpty(bagInfo.getName())) {
                    getTomorrowCalendar().setGitfbagName(bagInfo.getName());
                }
            }
            signInData.setTomorrowCalendar(getTomorrowCalendar());
        }
        //更新日历对象状态
        List<CalendarInfo> calendarInfos = signInData.getMonthCalendar();
        if (calendarInfos != null && !calendarInfos.isEmpty()) {
            for (int i = 0; i < calendarInfos.size(); i++) {
                // Stops at the first entry whose date key matches. A date missing from the month
                // list changes only the counters and the today or tomorrow entry.
                if (calendarInfos.get(i).getDateKey().equals(signDate)) {
                    //匹配到当前对象
                    calendarInfos.get(i).setSignStatus(status);
                    if (giftBagId != -1) {
                        GiftBagInfo bagInfo = findGiftBag(giftBagId);
                        if (bagInfo != null && !TextUtils.isEmpty(bagInfo.getName())) {
                            calendarInfos.get(i).setGitfbagName(bagInfo.getName());
                        }
                    }
                    break;
                }
            }
        }
        // Written back even when no calendar entry matched, so counter changes are always saved.
        GlobalApp.getInstance().saveSignInData(signInData);
    }

    /**
     * 查找某一天的日历对象
     *
     * @param day 日期
     */
    public CalendarInfo findMonthCalendar(String day) {
        // Returns the first month entry whose date key equals the given day exactly, or null when
        // there is no stored data, list or match.
        if (getSignInData() != null) {
            List<CalendarInfo> calendarInfos = getSignInData().getMonthCalendar();
            if (calendarInfos != null && !calendarInfos.isEmpty()) {
                for (int i = 0; i < calendarInfos.size(); i++) {
                    if (calendarInfos.get(i).getDateKey().equals(day)) {
                        return calendarInfos.get(i);
                    }
                }
            }
        }
        return null;
    }


    /**
     * 获取签到满减数据signAmount
     *
     * @return
     */
    public String getSignAmount2() {
        // An empty string when nothing is stored.
        return getSignInData() != null ? getSignInData().getSignAmount() : "";
    }

    /**
     * 获取签到满减描述内容
     *
     * @return
     */
    public String getSignAmountDesc2() {
        return getSignInData() != null ? getSignInData().getSignAmountDesc() : "";
    }


    /**
     * 充值补签支付
     *
     * @param payType
     * @param orderInfo
     */
    public void payReplenish(final Activity mAty, String payType, String orderInfo, final String date) {
        // The activity must be a LoadingActivity, since onPayStart and onPayResult cast it to show
        // and dismiss the loading view.
        ThirdPayManager.getInstance().pay(orderInfo, payType, new ThirdPayManager.IThirdPayResult() {
            @Override
            public void onPayResult(ThirdPayManager.IThirdPayResult.ThirdPayCode payCode) {
                if (mAty != null && !mAty.isFinishing()) {
                    ((LoadingActivity) mAty).dismissLoading();
                }
                Message msg = Message.obtain();
                msg.what = 4128;
                // Every result posts 4128: obj is false for OK, NOT_INSTALL and CANCEL, and null
                // for any other code. Only OK changes the local status, to paid make-up.
                switch (payCode) {
                    case OK:
                        //更改本地的签到状态
                        updateSignStatus(date, EnumSignInStatus.SING_CHARGE_REPLENISHMENT.getStatus(), -1);
                        msg.obj = false;
                        CalendarInfo calendarInfo = findMonthCalendar(date);
                        if (calendarInfo != null && !TextUtils.isEmpty(calendarInfo.getGitfbagName())) {
                            ToastUtil.show(GlobalApp.getApp().getString(R.string.txt_sign_in_retroactive_success_tips, calendarInfo.getGitfbagName()));
                        }
                        break;
                    case NOT_INSTALL:
                        msg.obj = false;
                        LogUtil.d("ThirdPayManager", "NOT_INSTALL>>>>>>>>>>>>>>>");
                        ToastUtil.show(mAty.getString(R.string.app_not_installed, "微信客户端"));
                        break;
                    case CANCEL:
                        msg.obj = false;
                        ToastUtil.show(mAty.getString(R.string.txt_cancel_pay));
                        break;
                }
                //通知外部 关闭弹窗 取消
                LogUtil.d("SignIn", "handleMessage:\u5fae\u4fe1\u5145\u503c\u8865\u7b7e\u53d1\u9001\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b ");
                MessageCenter.sendMessage(msg);
            }

            @Override
            public void onPayStart() {
                if (mAty != null && !mAty.isFinishing()) {
                    ((LoadingActivity) mAty).showLoading();
                }
            }
        });
    }


    /**
     * 1、在activity中收到承接关键字
     * 2、调用本方法，修改本地签到状态
     * 3、回传给外部进行处理
     * <p>
     * 主要是处理 微信充值补签单独走了一个webviewactivity
     */
    public void replenishPendingSign() {
        // Does nothing until openWxChargePage has stored a date. The date is not cleared
        // afterwards, so each call runs updateSignStatus for it again.
        if (!TextUtils.isEmpty(pendingReplenishDate)) {
            //更改本地的签到状态
            updateSignStatus(pendingReplenishDate, EnumSignInStatus.SING_CHARGE_REPLENISHMENT.getStatus(), -1);
            CalendarInfo calendarInfo = findMonthCalendar(pendingReplenishDate);
            if (calendarInfo != null && !TextUtils.isEmpty(calendarInfo.getGitfbagName())) {
                ToastUtil.show(GlobalApp.getApp().getString(R.string.txt_sign_in_retroactive_success_tips, calendarInfo.getGitfbagName()));
            }
            Message msg = Message.obtain();
            msg.what = 4128;
            msg.obj = false;
            MessageCenter.sendMessage(msg);
        }
    }


    /**
     * Each status is the string stored in a CalendarInfo signStatus. 1–4 describe a day's sign
     * state and 5–8 its reservation state. updateSignStatus treats "5" and "2" specially when
     * adjusting counters.
     */
    public enum EnumSignInStatus {

        SING_NO("1"),//未签到
        SING_YES("2"),//已签到
        SING_CHARGE_REPLENISHMENT("3"),//充值补签
        SING_VIP_REPLENISHMENT("4"),// VIP补签

        SING_RESERVATION_NO("5"),//未签预约
        SING_RESERVATION_YES("6"),// 已预约
        SING_RESERVATION_CHARGE_YES("7"),//充值补签预约
        SING_RESERVATION_VIP_YES("8");//VIP补签预约


        private String status;

        EnumSignInStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}

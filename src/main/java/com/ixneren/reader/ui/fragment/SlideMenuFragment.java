/*
 * Drives the left slide-out menu of the index screen. It shows a header with the account name,
 * avatar, VIP badge, coin balance and reward icons, a list of menu tasks, a bottom help entry and
 * a settings link. Menu content comes from a task-center body, loaded through TaskCenterManager
 * or, when nothing is cached, from a bundled JSON asset whose relative URLs are made absolute.
 * Red-dot states are fetched, cached in RedDotManager and announced through MessageCenter, and the
 * main-thread MenuHandler then reads them back and marks matching tasks. The handler is registered
 * in onCreate and unregistered in onDestroy, every load repeats in onResume, and taskCenterBody,
 * bottomTasks and leftTasks are shared by the loaders, the views and the adapter.
 */
package com.ixneren.reader.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.SettingsActivity;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.TaskCenterManager;
import com.ixneren.reader.ui.view.BaseFragment;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.entity.TaskCenterInfo;
import com.ixneren.readerapi.beans.entity.TaskRedDot;
import com.ixneren.readerapi.beans.respBody.TaskCenterRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRefreshRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.RedDotManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.AssetUtil;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.JsonUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.tortevio.txtmfdzs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Expects an IndexActivity host: onAttach leaves activity null for any other context, and several
 * helpers pass activity to DensityUtil, StatReporter, ImageView and IntentNavigator.
 */
public class SlideMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private MenuAdapter adapter;
    private IndexActivity activity;
    private Account account;
    private View rootView;
    private ListView listView;
    private TextView userName;
    private ImageView vipIcon;
    private View sysSettingTip;
    private ImageView headerImage;
    private LinearLayout userLayout;
    private TextView moneyText;
    private LinearLayout goldsLayout;
    private LayoutInflater inflater;
    private TextView helpText;
    private RelativeLayout helpLayout;
    private ImageView helpDot;
    /**
     * Rows backing MenuAdapter, refilled by copying a body's left list; onDestroy sets it to null,
     * which is why the copy steps check it first.
     */
    private List<TaskCenterInfo> leftTasks = new ArrayList<>();
    /**
     * Bottom entries of the current body; only the first one is shown, as the help entry.
     */
    private List<TaskCenterInfo> bottomTasks;
    private Handler handler;
    /**
     * Last applied task-center body; it stays null until a body is applied, and openUserCenter and
     * updateGoldIcons read it.
     */
    private TaskCenterRespBody taskCenterBody;
    private TaskRedDotRespBody redDotBody;
    /**
     * Attached only by updateHelpView when bottomTasks is non-empty, so get(0) has an element
     * whenever this listener is set.
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReportManager.report("2201", "1-10");
            IntentNavigator.openUrl(activity, bottomTasks.get(0).url);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept and reused when the view is recreated, but initViews still runs
        // each time, building a new adapter and rebinding every listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rv4_shelf_left_slide_menu_layout, null);
        }
        initViews();
        // Emptying the rows first means the list stays blank until a body with a non-empty left
        // list is applied.
        leftTasks.clear();
        loadTaskCenter();
        account = AccountManager.getInstance().getAccount();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before registering so MessageCenter has a target; it runs on the main looper, so
        // handleMessage may touch views.
        handler = new MenuHandler(this);
        MessageCenter.register(handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the menu, the balance and the red dots, so the content refreshes
        // whenever the fragment becomes visible again.
        loadTaskCenter();
        loadCoinBalance();
        loadRedDotState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IndexActivity) {
            activity = (IndexActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        // MenuAdapter builds its rows with this inflater.
        inflater = getActivity().getLayoutInflater();
        sysSettingTip = rootView.findViewById(R.id.v_sys_setting_tip);
        // The tip's first visibility comes from GlobalApp; later, a 4097 message can only turn it
        // on.
        boolean showSetting = GlobalApp.getInstance().shouldShowSysSettingTip();
        sysSettingTip.setVisibility(showSetting ? View.VISIBLE : View.GONE);
        listView = (ListView) rootView.findViewById(R.id.slide_ad_list_content);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        userName = (TextView) rootView.findViewById(R.id.txt_user_name);
        headerImage = (ImageView) rootView.findViewById(R.id.v_user_header);
        vipIcon = (ImageView) rootView.findViewById(R.id.v_img_vip);
        // bottom
        helpText = (TextView) rootView.findViewById(R.id.tv_help);
        helpDot = (ImageView) rootView.findViewById(R.id.iv_help_dot);
        helpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_help);

        // The row and its label open settings through the same listener.
        rootView.findViewById(R.id.rl_setting).setOnClickListener(settingsClickListener);
        rootView.findViewById(R.id.tv_setting).setOnClickListener(settingsClickListener);

        moneyText = (TextView) rootView.findViewById(R.id.txt_user_mony);
        goldsLayout = (LinearLayout) rootView.findViewById(R.id.txt_user_golds);
        userLayout = (LinearLayout) rootView.findViewById(R.id.v_user);
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter();
            }
        });

        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.reportLogItem(new LogItem("2201", "1-1"));
                openUserCenter();
            }
        });
        vipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.reportLogItem(new LogItem("2201", "1-1"));
                openUserCenter();
            }
        });
        // Runs after rootView is set, and it needs the attached activity for the pixel
        // conversions.
        adjustStatusBarHeight();
    }

    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReportManager.reportLogItem(new LogItem("2201", "1-11"));
            startActivity(SettingsActivity.createIntent(getActivity()));
        }
    };

    private void openUserCenter() {
        // Without a body or a non-empty user-center URL the tap does nothing.
        if (taskCenterBody != null && !TextUtils.isEmpty(taskCenterBody.userCenter))
            IntentNavigator.openUrl(getContext(), taskCenterBody.userCenter);
    }

    private void updateHelpView() {
        if (bottomTasks != null && bottomTasks.size() > 0) {
            helpText.setText(bottomTasks.get(0).name);
            // The dot shows only for the exact string "1"; any other value, null included, hides
            // it but keeps its space.
            helpDot.setVisibility(TextUtils.equals("1", bottomTasks.get(0).showRedDot) ? View.VISIBLE : View.INVISIBLE);
            helpLayout.setOnClickListener(helpClickListener);
            helpText.setOnClickListener(helpClickListener);
            helpText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
        } else {
            // With no bottom entries, the help row and its divider line are removed from the
            // layout.
            helpText.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_line).setVisibility(View.GONE);
        }
    }

    private void adjustStatusBarHeight() {
        View toolbar = rootView.findViewById(R.id.status_bar_height);
        // Height is 60 dp in pixels, and below Lollipop the status bar height is added: if 60 dp
        // converts to 120 px and the status bar is 48 px, the view gets 168 px.
        int height = (int) DensityUtil.dip2px(activity, 60.0F);
        height += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 0 : DensityUtil.getStatusBarHeight(activity);
        toolbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
    }

    private void updateAccountView() {
        // A null account leaves the header views unchanged.
        if (account != null) {
            userName.setText(account.getName());
            LogUtil.info("Account", "account url:" + account.getAvatarUrl());
            ImageLoader.getInstance().displayImage(account.getAvatarUrl(), headerImage, GlobalApp.getInstance().getNanCoverOptions());
            // The VIP check reads AccountManager's current account rather than the field; clearing
            // the bitmap hides the badge for non-VIP users.
            if (AccountManager.getInstance().getAccount().isVip()) {
                vipIcon.setImageResource(R.drawable.icon_account_level_vip);
            } else {
                vipIcon.setImageBitmap(null);
            }
        }
    }

    /**
     * Called only from applyTaskCenterBody after a non-null body is stored, which updateGoldIcons
     * depends on.
     */
    private void refreshAll() {
        updateAccountView();
        updateGoldIcons();
        updateHelpView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateGoldIcons() {
        // Old icons are removed first, so repeated refreshes do not stack duplicates.
        if (goldsLayout != null && goldsLayout.getChildCount() > 0)
            goldsLayout.removeAllViews();
        // Each completion flag equal to "1" adds one icon in fixed order (new, daily, weekly);
        // with all three set, the row holds three icons.
        if (TextUtils.equals(taskCenterBody.newTaskComplete, "1")) {
            goldsLayout.addView(createGoldIcon(R.drawable.icon_read_gold_new));
        }
        if (TextUtils.equals(taskCenterBody.everyDayTaskComplete, "1")) {
            goldsLayout.addView(createGoldIcon(R.drawable.icon_read_gold_day));
        }
        if (TextUtils.equals(taskCenterBody.everyWeekTaskComplete, "1")) {
            goldsLayout.addView(createGoldIcon(R.drawable.icon_read_gold_week));
        }

        // The stat report fires on each refresh that shows at least one icon.
        if (goldsLayout.getChildCount() > 0) {
            StatReporter.getInstance(activity).report("12");
            goldsLayout.setVisibility(View.VISIBLE);
        } else {
            goldsLayout.setVisibility(View.GONE);
        }
    }

    private ImageView createGoldIcon(int res) {
        ImageView icon = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each icon gets a 6 dp right margin to space the row.
        params.rightMargin = (int) DensityUtil.dip2px(activity, 6.0F);
        icon.setLayoutParams(params);
        icon.setImageResource(res);
        return icon;
    }

    @Override
    public void onDestroy() {
        // Unregistering and dropping pending messages before nulling the handler keeps
        // handleMessage from running on a destroyed fragment.
        if (handler != null) {
            MessageCenter.unregister(handler);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        account = null;
        activity = null;
        // After this, late load callbacks skip their copy step because they check leftTasks for
        // null first.
        if (leftTasks != null) {
            leftTasks.clear();
            leftTasks = null;
        }
        super.onDestroy();
    }

    /**
     * Main-thread receiver for MessageCenter messages. It holds the fragment only through a
     * SoftReference, so it does not keep the fragment strongly reachable, and it drops messages
     * once the reference is cleared.
     */
    private static class MenuHandler extends Handler {
        private SoftReference<SlideMenuFragment> fragmentRef;

        public MenuHandler(SlideMenuFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SlideMenuFragment menuFragment = fragmentRef == null ? null : fragmentRef.get();
            if (menuFragment == null) {
                return;
            }
            switch (msg.what) {
                case 4221:
                    // The account is reloaded before the header is redrawn.
                    menuFragment.account = AccountManager.getInstance().getAccount();
                    menuFragment.updateAccountView();
                    break;
                case 4097:
                    menuFragment.sysSettingTip.setVisibility(View.VISIBLE);
                    break;
                // Sent by loadRedDotState after it caches a body, so the cached states are read
                // back and applied.
                case 4222:
                    menuFragment.applyRedDotStates();
                    break;
                default:
                    break;
            }
        }
    }

    private void loadRedDotState() {
        // Errors are ignored, and the previous dots stay as they are.
        TaskCenterManager.requestRedDot(new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                TaskRedDotRespBody body = (TaskRedDotRespBody) response.getBody();
                if (body != null) {
                    StatReporter.getInstance(activity).report("5");
                    // Cache the red dot state under the request url.
                    RedDotManager.getInstance().put(new UrlRequest(WebParamaters.GET_RED_DOT_TASK).toUrl(), body);
                    // The update reaches this fragment through MessageCenter and its registered
                    // MenuHandler, so applyRedDotStates runs on the main looper.
                    Message message = Message.obtain();
                    message.what = 4222;
                    MessageCenter.sendMessage(message);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object response) {

            }
        });
    }

    /**
     * Builds text such as "100铜币 / 5代金券". If copperCoin is empty, the text starts with " / ". The
     * view is hidden only when both values are empty or the body is missing.
     */
    private void loadCoinBalance() {
        final UrlRequest request = new UrlRequest(WebParamaters.GET_REFRESH_TASK);
        ApiRequest apiRequest = new ApiRequest(null, request, TaskRefreshRespBody.class);
        RequestManager.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                TaskRefreshRespBody body = (TaskRefreshRespBody) response.getBody();
                // Because && binds tighter than ||, the view hides when the body is null or when
                // both fields are empty.
                if (body == null || TextUtils.isEmpty(body.copperCoin) && TextUtils.isEmpty(body.cashCoupon)) {
                    moneyText.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(body.copperCoin)) {
                        sb.append(body.copperCoin + "铜币");
                    }
                    if (!TextUtils.isEmpty(body.cashCoupon)) {
                        sb.append(" / " + body.cashCoupon + "代金券");
                    }
                    // Text is set only when it differs from what is shown.
                    if (!TextUtils.equals(moneyText.getText(), sb.toString())) {
                        moneyText.setText(sb.toString());
                    }
                    moneyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object response) {
            }
        });
    }

    private void applyRedDotStates() {
        // Reads the states cached under the same URL key that loadRedDotState writes.
        RedDotManager.getInstance().load(new UrlRequest(WebParamaters.GET_RED_DOT_TASK).toUrl(), TaskRedDotRespBody.class, new RedDotManager.RedDotCallback() {
            @Override
            public void onLoaded(Object data) {
                redDotBody = (TaskRedDotRespBody) data;
                // Nothing is applied until both a red-dot body and a task-center body exist; the
                // next 4222 message tries again.
                if (redDotBody == null || taskCenterBody == null) {
                    return;
                }
                // Flags are written into the body's own entries, and after the copy leftTasks
                // holds those same objects. For example, a dot with location "left", state "1" and
                // the name of a left entry sets that entry's showRedDot to "1", and its row tip
                // becomes visible.
                List<TaskCenterInfo> tempLeft = taskCenterBody.left;
                bottomTasks = taskCenterBody.bottom;
                List<TaskRedDot> dots = redDotBody.states;
                TaskRedDot dot;
                TaskCenterInfo centerInfo;
                if (dots != null && !dots.isEmpty()) {
                    for (int i = 0; i < dots.size(); i++) {
                        dot = dots.get(i);
                        // Only "bottom" and "left" locations are matched; any other location, or
                        // one the body has no list for, is ignored. Every entry with an equal name
                        // is flagged, so duplicate names all get the same state.
                        if (TextUtils.equals(dot.location, "bottom") && bottomTasks != null) {
                            for (int j = 0; j < bottomTasks.size(); j++) {
                                centerInfo = bottomTasks.get(j);
                                if (TextUtils.equals(dot.name, centerInfo.name)) {
                                    centerInfo.showRedDot = dot.state;
                                }
                            }
                        }
                        if (TextUtils.equals(dot.location, "left") && tempLeft != null) {
                            for (int j = 0; j < tempLeft.size(); j++) {
                                centerInfo = tempLeft.get(j);
                                if (TextUtils.equals(dot.name, centerInfo.name)) {
                                    centerInfo.showRedDot = dot.state;
                                }
                            }
                        }
                    }
                }
                // Rows are recopied only when the left list has entries, so an empty list keeps
                // the old rows.
                if (tempLeft != null && !tempLeft.isEmpty() && leftTasks != null) {
                    leftTasks.clear();
                    leftTasks.addAll(tempLeft);
                    adapter.notifyDataSetChanged();
                }
                // The help entry is refreshed even when the left list is empty.
                updateHelpView();
            }
        });
    }

    private void loadTaskCenter() {
        // The fallback runs first, so the bundled menu can appear before the network result
        // arrives.
        loadFallbackMenu();
        if (!shouldLoadTaskCenter()) {
            return;
        }
        // On failure the current menu stays unchanged.
        TaskCenterManager.loadTaskCenter(new TaskCenterManager.Listener() {
            @Override
            public void onLoaded(TaskCenterRespBody body) {
                applyTaskCenterBody(body);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void loadFallbackMenu() {
        // Only a missing cache triggers the asset; this callback does not apply a non-null cached
        // value.
        TaskCenterManager.loadCachedTaskCenter(new RedDotManager.RedDotCallback() {
            @Override
            public void onLoaded(Object data) {
                // Nothing cached yet: fall back to the bundled menu config.
                if (data == null) {
                    TaskCenterRespBody body = loadLocalMenuData();
                    applyTaskCenterBody(body);
                }
            }
        });
    }

    private void applyTaskCenterBody(TaskCenterRespBody body) {
        // A null body clears taskCenterBody, which stops openUserCenter from navigating.
        taskCenterBody = body;
        if (taskCenterBody != null) {
            List<TaskCenterInfo> tempLeft = taskCenterBody.left;
            bottomTasks = taskCenterBody.bottom;
            // An empty or missing left list leaves the rows untouched and also skips refreshAll,
            // so the header is not redrawn.
            if (tempLeft != null && !tempLeft.isEmpty() && leftTasks != null) {
                leftTasks.clear();
                leftTasks.addAll(tempLeft);
                refreshAll();
            }
        }
    }

    private boolean shouldLoadTaskCenter() {
        // A stored 0 means no load has ever been recorded.
        long lastTime = ConfigPrefs.getInstance().getLong("slide_use_cache_key", 0L);
        // The current time is saved before the comparison, so the next call measures from this
        // one.
        ConfigPrefs.getInstance().putLong("slide_use_cache_key", System.currentTimeMillis());
        if (lastTime == 0) {
            return true;
        }
        // The cached task center data is dropped once the day has changed.
        boolean sameDay = isSameDay(lastTime);
        if (!sameDay) {
            TaskCenterManager.clearCache();
        }
        // Both paths return true, so the network load always follows; the effect of this method is
        // the timestamp update and the cache clear on a new day.
        return true;
    }

    private boolean isSameDay(long lastTime) {
        // Compares calendar fields in the default time zone, not elapsed time: 23:50 and 00:10 on
        // the next day are 20 minutes apart but count as different days.
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTimeInMillis(lastTime);
        Calendar newCal = Calendar.getInstance();
        return oldCal.get(Calendar.YEAR) == newCal.get(Calendar.YEAR) &&
                oldCal.get(Calendar.MONTH) == newCal.get(Calendar.MONTH) &&
                oldCal.get(Calendar.DATE) == newCal.get(Calendar.DATE);
    }

    private TaskCenterRespBody loadLocalMenuData() {
        if (activity != null) {
            // Returns null when activity is null or the asset text is empty.
            String data = AssetUtil.readText(activity, "app_cfg/sliding_menu_data.json");
            if (!TextUtils.isEmpty(data)) {
                return parseMenuData(data);
            }
        }
        return null;
    }

    private TaskCenterRespBody parseMenuData(String data) {
        // A failed parse gives null, which is returned as is.
        TaskCenterRespBody body = JsonUtil.fromJson(data, TaskCenterRespBody.class);
        if (body != null) {
            List<TaskCenterInfo> tempLeft = body.left;
            if (tempLeft != null && tempLeft.size() > 0) {
                for (TaskCenterInfo info : tempLeft) {
                    // The same resolution is applied to the left URLs, the user-center link and
                    // the bottom URLs.
                    info.url = resolveUrl(info.url);
                }
            }
            body.userCenter = resolveUrl(body.userCenter);
            List<TaskCenterInfo> bottomTasks = body.bottom;
            if (bottomTasks != null && bottomTasks.size() > 0) {
                for (TaskCenterInfo info : bottomTasks) {
                    info.url = resolveUrl(info.url);
                }
            }
        }
        return body;
    }

    private String resolveUrl(String url) {
        // Only non-empty values starting with "/" are rewritten; null, empty and absolute URLs
        // pass through unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            // Paths starting with "/interface/pay" also get the task-center query appended before
            // the root is prefixed. "/interface/pay/x" becomes the root plus "/interface/pay/x"
            // plus that query, and the result then goes through CommonParams.buildUrl.
            if (url.startsWith("/interface/pay")) {
                url += new UrlRequest(WebParamaters.GET_TASK_CENTER).toQuery();
            }
            url = CommUrlManager.getZwscCreadRootUrl() + url;
            url = CommonParams.buildUrl(url);
        }
        return url;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads leftTasks directly, so the count and the rows follow the shared list after
            // notifyDataSetChanged.
            return leftTasks.size();
        }

        public TaskCenterInfo getTaskAt(int position) {
            return leftTasks.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getTaskAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder;
            // Rows are recycled, and the holder stored as the view tag saves repeated findViewById
            // calls.
            if (convertView == null) {
                holder = new MenuItemHolder();
                convertView = inflater.inflate(R.layout.rv4_slide_push_message_item_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
                holder.descView = (TextView) convertView.findViewById(R.id.txt_desc);
                holder.tipView = (ImageView) convertView.findViewById(R.id.iv_tip);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }

            TaskCenterInfo info = getTaskAt(position);
            if (info != null) {
                holder.nameView.setText(info.name);
                holder.descView.setText(info.desc);
                // A non-empty color must be a string Color.parseColor accepts, such as "#RRGGBB",
                // or the call throws IllegalArgumentException; when the color is empty, the
                // current text color stays.
                if (!TextUtils.isEmpty(info.color))
                    holder.descView.setTextColor(Color.parseColor(info.color));
                // The entry is also stored on the row under the iv_tip id key.
                convertView.setTag(R.id.iv_tip, info);
                // The icon comes from matching the entry name against SlideMenuItem titles; with
                // no match, the icon view is not changed.
                int iconRes = findIconRes(info.name);
                if (iconRes != -1) {
                    holder.iconView.setImageResource(iconRes);
                }
                holder.tipView.setVisibility(TextUtils.equals("1", info.showRedDot) ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.tipView.setTag(R.id.iv_tip, null);
                holder.nameView.setTag(R.id.txt_name, Integer.valueOf(-1));
                convertView.setOnClickListener(null);
                holder.nameView.setText("");
                holder.descView.setText("");
                holder.tipView.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private int findIconRes(String name) {
            // Scans in declaration order, and the first equal title wins; -1 means no title
            // matched.
            SlideMenuItem[] items = SlideMenuItem.values();
            int length = items.length;
            if (length <= 0) {
                return -1;
            }
            for (int i = 0; i < length; i++) {
                if (TextUtils.equals(items[i].getTitle(), name)) {
                    return items[i].getIconRes();
                }
            }
            return -1;
        }

        private class MenuItemHolder {
            TextView nameView;
            TextView descView;
            ImageView tipView;
            ImageView iconView;
        }
    }

    /**
     * Maps menu titles to bundled icons; a task name must equal a title exactly for its row to get
     * that icon.
     */
    private enum SlideMenuItem {
        VIP("至尊VIP", com.tortevio.txtmfdzs.R.drawable.icon_sliding_vip),
        RECHARGE("充值好礼", com.tortevio.txtmfdzs.R.drawable.icon_sliding_recharge),
        VOUCHER("代金券", com.tortevio.txtmfdzs.R.drawable.icon_sliding_voucher),
        SIGN_DAY("每日签到", com.tortevio.txtmfdzs.R.drawable.icon_sliding_sign_day),
        TASK_WELF("任务福利", com.tortevio.txtmfdzs.R.drawable.icon_sliding_task_welf),
        RECHARGE_RECORD("充值记录", com.tortevio.txtmfdzs.R.drawable.icon_sliding_recharge_record),
        SHOPPING("消费记录", com.tortevio.txtmfdzs.R.drawable.icon_sliding_shopping_record),
        GIFT_CENTER("礼品中心", com.tortevio.txtmfdzs.R.drawable.icon_sliding_gift_center);

        private String title;
        private int iconRes;

        SlideMenuItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes leftTasks directly, matching the adapter's rows.
        TaskCenterInfo info = leftTasks.get(position);
        if (info != null) {
            reportMenuClick(info);
            IntentNavigator.openUrl(activity, info.url);
        }
    }

    private void reportMenuClick(TaskCenterInfo info) {
        // Each known title sends its own report code, and because the titles differ, at most one
        // of these checks fires; an unknown name reports nothing.
        if (TextUtils.equals("至尊VIP", info.name)) {
            ReportManager.report("2201", "1-2");
        }
        if (TextUtils.equals("充值好礼", info.name)) {
            ReportManager.report("2201", "1-3");
        }
        if (TextUtils.equals("代金券", info.name)) {
            ReportManager.report("2201", "1-4");
        }
        if (TextUtils.equals("每日签到", info.name)) {
            ReportManager.report("2201", "1-5");
        }
        if (TextUtils.equals("任务福利", info.name)) {
            ReportManager.report("2201", "1-6");
        }
        if (TextUtils.equals("充值记录", info.name)) {
            ReportManager.report("2201", "1-7");
        }
        if (TextUtils.equals("消费记录", info.name)) {
            ReportManager.report("2201", "1-8");
        }
        if (TextUtils.equals("礼品中心", info.name)) {
            ReportManager.report("2201", "1-9");
        }
    }
}

/*
 * Loads the task menu from the server and builds one TaskWelfareFragment and one tab per menu
 * item, matched by index, inside a ViewPager. Tabs and pager stay invisible behind a loading
 * indicator until the first successful response. On resume, the menu is requested again while the
 * fragment list is empty; otherwise only the visible fragment reloads. Tab switches, the go-home
 * button and red-dot changes send report events.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixneren.reader.ui.adapter.TaskWelfarePagerAdapter;
import com.ixneren.reader.ui.fragment.TaskWelfareFragment;
import com.ixneren.reader.ui.widget.TabSwitcher;
import com.ixneren.readerapi.beans.entity.Tab;
import com.ixneren.readerapi.beans.entity.TaskWelfareMenuInfo;
import com.ixneren.readerapi.beans.respBody.TaskMenuRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class TaskWelfareActivity extends SlidingBackActivity {
    private static final String TAG = TaskWelfareActivity.class.getSimpleName();
    private TabSwitcher tabSwitcher;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TaskWelfarePagerAdapter pagerAdapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, TaskWelfareActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_menu_task_layout);
        setTitle("任务福利");
        // initViews must come first: showLoadingState touches tabSwitcher and viewPager, and the
        // success callback fills the fragments list that initViews creates.
        initViews();
        showLoadingState();
        loadTaskMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty fragment list means no menu has been built yet: the first load is still
        // pending, failed, or returned no menus. In that case the whole menu is requested again.
        if (fragments == null || fragments.isEmpty()) {
            showLoadingState();
            loadTaskMenu();
        } else {
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment instanceof TaskWelfareFragment) {
                ((TaskWelfareFragment) fragment).reload(true);
            }
        }
        Log.i("TaskWelfareActivity", "onResume");
    }

    private void showLoadingState() {
        tabSwitcher.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        showLoading();
    }

    private void showContentState() {
        dismissLoading();
        tabSwitcher.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    private void loadTaskMenu() {
        UrlRequest urlRequest = new UrlRequest(WebParamaters.GET_TASK_MENU);
        ApiRequest apiRequest = new ApiRequest(null, urlRequest, TaskMenuRespBody.class);
        RequestManager.getInstance().sendRequest(apiRequest, new ApiCallback() {

            @Override
            public void onSuccess(ApiResponse response) {
                TaskMenuRespBody bean = (TaskMenuRespBody) response.getBody();
                // A response without a body closes the screen.
                if (bean == null) {
                    TaskWelfareActivity.this.finish();
                } else {
                    showContentState();
                    List<TaskWelfareMenuInfo> menuInfos = bean.menus;
                    // When the menu list is null or empty, content is shown but the existing
                    // fragments and tab titles are left as they were.
                    if (menuInfos != null && !menuInfos.isEmpty()) {
                        // Clearing first keeps repeated loads from appending duplicates. Index i
                        // ties tab i to fragment i, so a three-item menu yields fragments 0–2 and
                        // tabs 0–2.
                        fragments.clear();
                        Tab[] tabs = new Tab[menuInfos.size()];
                        for (int i = 0; i < menuInfos.size(); i++) {
                            TaskWelfareMenuInfo menuInfo = menuInfos.get(i);
                            fragments.add(TaskWelfareFragment.newInstance(menuInfo.menuName, i, menuInfo.menuId));
                            tabs[i] = new Tab(menuInfo.menuName, false);
                            if (TextUtils.equals("活动任务", menuInfo.menuName)) {
                                StatReporter.getInstance(TaskWelfareActivity.this).report("13");
                            }
                        }
                        tabSwitcher.setTitles(tabs);

                    }
                    // The adapter is created and the tab switcher bound to the pager only on the
                    // first successful load. Later loads just return to page 0 and notify the
                    // existing adapter.
                    if (pagerAdapter != null) {
                        viewPager.setCurrentItem(0);
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        pagerAdapter = new TaskWelfarePagerAdapter(getSupportFragmentManager(), fragments);
                        viewPager.setAdapter(pagerAdapter);
                        tabSwitcher.setViewPager(viewPager);
                        viewPager.setCurrentItem(0);
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                // Only the loading indicator is dismissed, so after a failed first load the tabs
                // and pager stay invisible from showLoadingState.
                dismissLoading();
                ToastUtil.show(R.string.txt_load_fail);
            }
        });
    }

    private void initViews() {
        tabSwitcher = (TabSwitcher) findViewById(R.id.tab_manager);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        fragments = new ArrayList<>();
        tabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitch(String name, int index, boolean isFromSmoothScroll) {
                reportTabClick(name);
            }
        });
    }

    /**
     * Tab names are compared one by one, so at most one report fires per switch, and names not
     * listed send nothing.
     */
    private void reportTabClick(String name) {
        if (TextUtils.equals("新手任务", name)) {
            ReportManager.report("2050", "1-1");
        }
        if (TextUtils.equals("每日任务", name)) {
            ReportManager.report("2050", "2-1");
        }
        if (TextUtils.equals("每周任务", name)) {
            ReportManager.report("2050", "3-1");
        }
        if (TextUtils.equals("活动任务", name)) {
            ReportManager.report("2050", "4-1");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setTabRedDot(int pos, boolean showRedDot) {
        if (tabSwitcher != null) {
            // Does nothing until initViews has set tabSwitcher. Each call sends the same report
            // event, whether the dot is being shown or hidden.
            Log.i(TAG, "index = " + pos);
            tabSwitcher.setTabRedDot(pos, showRedDot);
            StatReporter.getInstance(this).report("6");
        }
    }

    // only the first page lets the slide-back gesture through
    @Override
    protected boolean isSlideBackDisabled() {
        // A null viewPager leaves the gesture enabled.
        return viewPager != null && viewPager.getCurrentItem() != 0;
    }

    @Override
    protected void onTitleRightBtn1Clicked() {
        goHome();
    }

    /**
     * The report event is sent before the other activities are closed; finishOtherActivities keeps
     * only IndexActivity instances.
     */
    protected void goHome() {
        LogItem logItem = new LogItem();
        logItem.setPft("2005");
        logItem.setPfp("1-1");
        ReportManager.reportLogItem(logItem);
        IntentNavigator.finishOtherActivities(this);
    }

    @Override
    protected void onTitleRightBtn2Clicked() {
        IntentNavigator.openSearch(this);
    }
}

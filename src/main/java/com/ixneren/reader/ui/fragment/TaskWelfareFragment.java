/*
 * Shows one tab of the task-welfare list: it fetches the tasks for a menu id, keeps them in a
 * synchronized list that the RecyclerView adapter reads by position, and draws each row with
 * either a status button or a progress bar. onCreate reads the arguments and creates the list,
 * onCreateView builds the RecyclerView and adapter, and onResume calls refreshList(true), which
 * clears the list and reloads it. A list response fills the list and sets the host activity's tab
 * red dot from the response state. Tapping a "领取奖励" button marks the row "2" locally, animates the
 * voucher icon, then requests the reward and recomputes the dot from rows still in state "1".
 */
package com.ixneren.reader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.TaskWelfareActivity;
import com.ixneren.reader.ui.widget.ProgressBarView;
import com.ixneren.readerapi.beans.entity.TaskWelfareListInfo;
import com.ixneren.readerapi.beans.reqBody.TaskRewardReqBody;
import com.ixneren.readerapi.beans.reqBody.TaskTabReqBody;
import com.ixneren.readerapi.beans.respBody.TaskListRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRewardRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TaskWelfareFragment extends Fragment {

    private static final String TAG = TaskWelfareFragment.class.getSimpleName();

    /**
     * Set only when the host is a TaskWelfareActivity, otherwise it stays null; it is the context
     * for views and toasts, and the target for loading and red-dot calls.
     */
    private TaskWelfareActivity activity;
    /**
     * Sent as a decimal string in the list request, e.g. 5 becomes "5".
     */
    private int menuId;
    /**
     * Tab position passed to setTabRedDot, so this fragment's dot is the only one it changes.
     */
    private int index;
    /**
     * Compared with four fixed tab names in reportTaskClick to pick a report code; any other name
     * reports nothing.
     */
    private String taskName;
    /**
     * Created in readArguments only when arguments exist, and set to null in onDestroy; callbacks
     * check for null so that late responses are dropped.
     */
    private List<TaskWelfareListInfo> tasks;
    private RecyclerView recyclerView;
    /**
     * Last list response; its state drives the red dot after each load.
     */
    private TaskListRespBody taskListResp;
    private TaskAdapter adapter;

    /**
     * The keys written here must match the ones readArguments reads back.
     */
    public static TaskWelfareFragment newInstance(String name, int index, int menuId) {
        TaskWelfareFragment fragment = new TaskWelfareFragment();
        Bundle args = new Bundle();
        args.putInt("menuId", menuId);
        args.putInt("index", index);
        args.putString("taskName", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof TaskWelfareActivity) {
            this.activity = (TaskWelfareActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refreshList, because it creates the list that the load fills.
        readArguments();
    }

    /**
     * 对外方法, 刷新任务列表.
     */
    public void reload(boolean isRefresh) {
        // true clears and always reloads; false loads only while the list is empty or missing.
        refreshList(isRefresh);
    }

    /**
     * 加载所有task
     */
    private void loadTasks(int menuId) {
        TaskTabReqBody body = new TaskTabReqBody();
        body.menuId = menuId + "";
        UrlRequest request = new UrlRequest(WebParamaters.GET_TASK_LIST);
        ApiRequest apiRequest = new ApiRequest(body, request, TaskListRespBody.class);

        RequestManager.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // This callback uses activity with no null check. It runs whenever the response
                // arrives, which can be after onDestroy has set tasks to null; the null checks on
                // tasks below cover that case. A missing body or list leaves the list empty.
                activity.dismissLoading();
                taskListResp = (TaskListRespBody) apiResponse.getBody();
                // The old rows are cleared before adding so a response replaces the list; if two
                // loads overlap, the later response replaces the earlier one instead of doubling
                // the rows.
                if (tasks != null && !tasks.isEmpty()) {
                    tasks.clear();
                }
                if (tasks != null && taskListResp != null && taskListResp.tasks != null) {
                    tasks.addAll(taskListResp.tasks);
                }
                // 处理数据
                handleListState(taskListResp != null ? taskListResp.state : null);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ErrorInfo errInfo, Object response) {
                // On failure the list is left as it was, and the spinner opened by refreshList is
                // closed.
                activity.dismissLoading();
                Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleListState(String state) {
        // Only the exact string "1" shows the dot; null, "0" or any other value hides it.
        boolean show = TextUtils.equals("1", state);
        updateActivityTab(show);
    }

    private void updateActivityTab(boolean show) {
        if (activity != null) {
            activity.setTabRedDot(index, show);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this tab from a task page always reloads the
        // server's task states.
        refreshList(true);
    }

    private void readArguments() {
        if (getArguments() != null) {
            menuId = getArguments().getInt("menuId");
            index = getArguments().getInt("index");
            taskName = getArguments().getString("taskName");
            // Without arguments the fields keep 0 and null and no list is created; refreshList
            // still sends a request, but onSuccess then adds nothing.
            if (tasks == null) {
                tasks = Collections.synchronizedList(new ArrayList<TaskWelfareListInfo>());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 创建view
        recyclerView = new RecyclerView(activity);
        setupRecyclerView();
        return recyclerView;
    }

    /**
     * A refresh empties the list first, and tells the adapter, so the request below is always
     * sent. Without a refresh, a request is sent only if the list is still empty, so repeated
     * calls don't fetch again.
     */
    private void refreshList(boolean isRefresh) {
        if (isRefresh && tasks != null && !tasks.isEmpty()) {
            tasks.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (tasks == null || tasks.isEmpty()) {
            if (activity != null) {
                // Paired with dismissLoading, which both request callbacks call.
                activity.showLoading();
            }
            loadTasks(menuId);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
            }
        });
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(true);

        // Returning false declines the drag, so the list gets no further events from that drag.
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        // Draws a one-pixel-class line under each visible row; see DividerDecoration.
        recyclerView.addItemDecoration(new DividerDecoration());
        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps tab name and button state to a sub-code under event "2051": the tab gives the first
     * digit (新手 1, 每日 2, 每周 3, 活动 4) and TO_COMPLETE gives "-1", WAIT_REWARD "-2"; e.g. 每日任务 with
     * WAIT_REWARD reports "2-2". No other state is reported.
     */
    private void reportTaskClick(TaskState state, TaskWelfareListInfo task) {
        if (TextUtils.equals("新手任务", taskName)) {
            if (state == TaskState.TO_COMPLETE) {
                ReportManager.report("2051", "1-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                ReportManager.report("2051", "1-2", task.taskId, task.taskName);
            }
        }
        if (TextUtils.equals("每日任务", taskName)) {
            if (state == TaskState.TO_COMPLETE) {
                ReportManager.report("2051", "2-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                ReportManager.report("2051", "2-2", task.taskId, task.taskName);
            }
        }
        if (TextUtils.equals("每周任务", taskName)) {
            if (state == TaskState.TO_COMPLETE) {
                ReportManager.report("2051", "3-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                ReportManager.report("2051", "3-2", task.taskId, task.taskName);
            }
        }
        if (TextUtils.equals("活动任务", taskName)) {
            if (state == TaskState.TO_COMPLETE) {
                ReportManager.report("2051", "4-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                ReportManager.report("2051", "4-2", task.taskId, task.taskName);
            }
        }
    }

    /**
     * 领取任务奖励
     */
    private void requestReward(String taskId) {
        TaskRewardReqBody body = new TaskRewardReqBody();
        body.taskId = taskId;
        UrlRequest request = new UrlRequest(WebParamaters.GET_TASK_REWARD);
        ApiRequest apiRequest = new ApiRequest(body, request, TaskRewardRespBody.class);
        // The response body is not read; success only recomputes the red dot from the local list,
        // which rewardTask has already marked "2".
        RequestManager.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // 刷新标红状态
                refreshRewardBadge();
            }

            @Override
            public void onError(ErrorInfo errInfo, Object response) {
                Toast.makeText(activity, "领取失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshRewardBadge() {
        // An empty or missing list leaves the current dot as it is.
        if (tasks != null && !tasks.isEmpty()) {
            boolean isShow = false;
            // Stops at the first row still in state "1"; if none are left, the dot is hidden.
            for (TaskWelfareListInfo info : tasks) {
                if (TextUtils.equals("1", info.taskState)) {
                    isShow = true;
                    break;
                }
            }
            updateActivityTab(isShow);
        }
    }

    /**
     * 任务状态: 0: 待完成  1: 领取奖励  2: 已完成  3: 去完成  4: 进度中
     */
    private enum TaskState {
        /**
         * Each code matches a task's taskState string; iconRes is the button background, label the
         * button text, and colorHex is passed to Color.parseColor for the text.
         */
        TO_COMPLETE("3", R.drawable.bg_task_go_finish, "去完成", "#ffffffff"),
        NO_COMPLETE("0", R.drawable.bg_task_not_finish, "待完成", "#ff53c4ff"),
        WAIT_REWARD("1", R.drawable.bg_task_wait_reward, "领取奖励", "#ffffffff"),
        COMPLETE("2", R.drawable.icon_taskwelf_has, "已完成", "#ffffffff"),
        /**
         * PROGRESS has no icon (-1) and no color, but bindTask sends it to the progress-bar
         * branch, so those values are never applied.
         */
        PROGRESS("4", -1, "进度中", "");
        private String code;
        private int iconRes;
        private String label;
        private String colorHex;

        TaskState(String code, int iconRes, String label, String hex) {
            this.code = code;
            this.iconRes = iconRes;
            this.label = label;
            this.colorHex = hex;
        }

        public String getCode() {
            return code;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        public String getColorHex() {
            return colorHex;
        }
    }

    /**
     * Caches the child views of one inflated row so that binding does not look them up again.
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder {

        LinearLayout titleLayout;
        TextView goldNumView;
        ImageView goldIcon;
        TextView rewardDescView;
        TextView statusView;
        ProgressBarView progressView;
        TextView titleView;

        public TaskViewHolder(View view) {
            super(view);
            titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            goldNumView = (TextView) view.findViewById(R.id.tv_gold_num);
            goldIcon = (ImageView) view.findViewById(R.id.iv_gold_icon);
            rewardDescView = (TextView) view.findViewById(R.id.tv_reward_desc);
            statusView = (TextView) view.findViewById(R.id.tv_reward_status);
            progressView = (ProgressBarView) view.findViewById(R.id.v_progress);
        }
    }

    /**
     * Reads the fragment's tasks list directly; the item count is its size, and every row uses the
     * same layout.
     */
    private class TaskAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from inflateViewHolder, so the cast to TaskViewHolder holds.
            bindTask((TaskViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public TaskViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself.
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.frag_task_welfare_item_layout, parent, false);
            return new TaskViewHolder(view);
        }

        /**
         * Fills one row from tasks.get(position): title, reward count, description, then either a
         * progress bar or a clickable status button chosen by findState on the task's state code,
         * and finally the voucher icon.
         */
        public void bindTask(final TaskViewHolder holder, final int position) {
            // An empty or zero reward and an empty description clear the text, so a recycled
            // holder shows nothing from an earlier task.
            final TaskWelfareListInfo task = tasks.get(position);
            // 标题
            holder.titleView.setText(task.taskName);
            // 金币数额
            if (!TextUtils.isEmpty(task.taskReward)
                    && Integer.parseInt(task.taskReward) > 0) {
                // A reward of "50" is shown as "x50".
                holder.goldNumView.setText("x" + task.taskReward);
            } else {
                holder.goldNumView.setText("");
            }
            // 奖励描述
            if (!TextUtils.isEmpty(task.taskDescrpiton)) {
                holder.rewardDescView.setText(task.taskDescrpiton);
            } else {
                holder.rewardDescView.setText("");
            }
            // 状态
            final TaskState state = findState(task.taskState);
            // An unknown state code gives null and is drawn like "4", as a progress bar with its
            // text.
            if (state == null || TaskState.PROGRESS == state) {
                holder.statusView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText(task.taskProcessText);
                if (!TextUtils.isEmpty(task.taskProcess))
                    holder.progressView.setProgress(Float.valueOf(task.taskProcess));
            } else {
                // 非进度状态: 显示状态按钮
                holder.statusView.setBackgroundResource(state.getIconRes());
                if (!TextUtils.isEmpty(state.getLabel())) {
                    holder.statusView.setText(state.getLabel());
                }
                // e.g. NO_COMPLETE gives "#ff53c4ff"; the other button states use white.
                holder.statusView.setTextColor(Color.parseColor(state.getColorHex()));
                holder.statusView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);

                // The listener captures this bind's state, task, position and holder; a later bind
                // replaces it.
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportTaskClick(state, task);
                        // A non-empty completeUrl wins for any state: the tap navigates there and
                        // no reward is requested.
                        if (!TextUtils.isEmpty(task.completeUrl)) {
                            IntentNavigator.routeByName(activity, task.completeUrl);
                        } else {
                            // rewardTask acts only for WAIT_REWARD, so other taps end after the
                            // report.
                            rewardTask(state, position, task.taskId, holder.goldIcon);
                        }
                    }
                });
            }

            // Only COMPLETE shows the disabled voucher; every other state, null included, shows
            // the enabled one.
            if (TaskState.COMPLETE != state) {
                holder.goldIcon.setImageResource(R.drawable.icon_taskwelf_voucher_able);
            } else {
                holder.goldIcon.setImageResource(R.drawable.icon_taskwelf_voucher_disable);
            }
        }

        /**
         * The row is marked "2" before the request, so the rebind after the animation draws it as
         * COMPLETE and refreshRewardBadge no longer counts it; the bounds check skips the update
         * if the list has shrunk since the bind.
         */
        private void rewardTask(TaskState state, int position, String taskId, final View view) {
            if (state == TaskState.WAIT_REWARD) {
                if (position < tasks.size()) {
                    tasks.get(position).taskState = "2";
                }
                playRewardAnimation(view);
                requestReward(taskId);
            }
        }

        /**
         * Scales the voucher icon from 1 to 2 and back to 1 on both axes together over 500 ms.
         */
        private void playRewardAnimation(final View view) {
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1, 2, 1);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1, 2, 1);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(scaleYAnim).with(scaleXAnim);
            animSet.setDuration(500);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // At the end the icon becomes the disabled voucher and all rows are rebound,
                    // so the button now shows "已完成".
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageResource(R.drawable.icon_taskwelf_voucher_disable);
                    }
                    TaskAdapter.this.notifyDataSetChanged();
                }
            });
            animSet.start();
        }

        /**
         * Linear search over the five states; a code with no match, or null, returns null.
         */
        private TaskState findState(String code) {
            TaskState[] values = TaskState.values();
            for (TaskState state : values) {
                if (TextUtils.equals(state.getCode(), code))
                    return state;
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // The default type is 0 for every position, which matches the single holder type.
            return super.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            // Without stable ids the default returns RecyclerView.NO_ID.
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    }

    /**
     * Paints a filled divider below each visible row, across the list's width inside its padding.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {

        private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int dividerHeight;
        /**
         * One Rect is reused for every row so drawing does not allocate.
         */
        private Rect bounds;

        public DividerDecoration() {
            dividerPaint.setColor(Color.parseColor("#ffededed"));
            dividerPaint.setStyle(Paint.Style.FILL);
            // Divider height is DensityUtil.dip2px(activity, 1f), cast to int.
            dividerHeight = (int) DensityUtil.dip2px(activity, 1f);
            bounds = new Rect();
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adding bottomMargin places the line below the row's margin, not inside it.
                final int top = child.getBottom() + param.bottomMargin;
                final int bottom = top + dividerHeight;
                bounds.set(left, top, right, bottom);
                c.drawRect(bounds, dividerPaint);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the list makes callbacks that arrive later skip their list updates
        // through their null checks.
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
    }
}

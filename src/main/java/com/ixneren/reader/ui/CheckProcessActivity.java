/*
 * Shows the process-check log entries from StatReporter in a RecyclerView, with three header
 * buttons that show all entries, only executed ones or only non-executed ones. The full list is
 * fetched once in onCreate and kept in logs; filters build new lists from it without altering it.
 * showLogs creates the adapter on first use and afterwards swaps its data.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.report.ProcessCheckLog;
import com.cysanor.common.report.StatReporter;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class CheckProcessActivity extends AnalyticsSupportedActivity implements View.OnClickListener {

    private TextView allPointsView, allUseView, allDisableView;
    private RecyclerView contentList;
    private Context context;
    private List<ProcessCheckLog> logs;
    private LogAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, CheckProcessActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_process_layout);
        setTitle("流程检测日志");
        context = this;
        logs = StatReporter.getInstance(context).getLogs();
        // Views must be bound before showLogs, which needs contentList to attach the adapter.
        bindViews();
        showLogs(logs);
    }


    private void bindViews() {
        allPointsView = (TextView) findViewById(R.id.tv_all_points);
        allUseView = (TextView) findViewById(R.id.tv_all_use);
        allDisableView = (TextView) findViewById(R.id.tv_all_diable);
        contentList = (RecyclerView) findViewById(R.id.rv_content);
        allPointsView.setOnClickListener(this);
        allUseView.setOnClickListener(this);
        allDisableView.setOnClickListener(this);
    }

    /**
     * The first call creates the adapter and layout manager; later calls reuse the adapter and
     * hand it the new list through setData with true.
     */
    private void showLogs(List<ProcessCheckLog> logs) {
        if (adapter == null) {
            adapter = new LogAdapter(context, logs);
            contentList.setLayoutManager(new LinearLayoutManager(context));
            contentList.setAdapter(adapter);
        } else {
            adapter.setData(logs, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == allPointsView) {
            showLogs(logs);
        } else if (v == allUseView) {
            showLogs(filterLogs(true));
        } else if (v == allDisableView) {
            showLogs(filterLogs(false));
        }
    }

    /**
     * Returns a new list of the entries whose isExceLog equals the flag, in their original order;
     * an empty logs list gives an empty result.
     */
    private List<ProcessCheckLog> filterLogs(boolean executed) {
        List<ProcessCheckLog> list = new ArrayList<>();
        for (ProcessCheckLog log : logs) {
            if (log.isExceLog() == executed) {
                list.add(log);
            }
        }
        return list;
    }

    class LogAdapter extends CommonAdapter<ProcessCheckLog> {

        public LogAdapter(Context context, List<ProcessCheckLog> list) {
            super(context, list, R.layout.act_check_process_item_layout);
        }

        @Override
        public void convert(ItemViewHolder holder, ProcessCheckLog log, int position) {
            // The row is read by position from the adapter's own data rather than from the log
            // argument.
            final ProcessCheckLog item = getItem(position);
            TextView markView = (TextView) holder.getView(R.id.tv_mark);
            TextView contentView = (TextView) holder.getView(R.id.tv_content);
            TextView useFlagView = (TextView) holder.getView(R.id.tv_use_flag);
            TextView reasonView = (TextView) holder.getView(R.id.tv_reason);

            markView.setText(item.getSignId());
            contentView.setText(item.getLogContent());

            useFlagView.setText(item.isExceLog() ? "[true]" : "[false]");
            useFlagView.setTextColor(item.isExceLog() ? Color.GREEN : Color.RED);

            // The reason line is hidden when the text is empty or null, so rows without a reason
            // take no space; setText still runs so a recycled view never keeps an earlier reason.
            reasonView.setVisibility(TextUtils.isEmpty(item.getReasonStr()) ? View.GONE : View.VISIBLE);
            reasonView.setText(item.getReasonStr());
        }
    }
}

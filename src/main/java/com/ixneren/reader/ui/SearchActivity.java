/*
 * Runs the search entry screen, which has three blocks: past keywords kept in preferences,
 * suggested keywords fetched from the server that the user can reload, and a ranked grid of hot
 * books. onCreate binds the views and then starts both network loads, while onResume rebuilds the
 * history block from preferences each time the screen comes back. A keyword typed into the title
 * bar, tapped in the history, or taken from a suggestion that has no route goes through
 * performSearch, which records it and opens SearchResultActivity. History is stored as one string
 * joined with SPLIT_TAG: loadHistory splits it, saveHistory rejoins it, and addHistory keeps the
 * newest keyword first.
 */
package com.ixneren.reader.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.BookUrlHelper;
import com.ixneren.reader.ui.util.ImageLoader2;
import com.ixneren.reader.ui.widget.LabelsView;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.ixneren.readerapi.beans.entity.BookContentObj;
import com.ixneren.readerapi.beans.entity.SearchOnlineObj;
import com.ixneren.readerapi.beans.respBody.SearchHotTopRespBody;
import com.ixneren.readerapi.beans.respBody.SearchOnlineRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.view.SearchInputListener;
import com.cysanor.common.view.TitleBarView;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AnalyticsSupportedActivity implements View.OnClickListener, CommonAdapter.ItemClickListener<BookContentObj> {
    /**
     * Separator placed between entries in the stored history string; split treats it as a regex,
     * but it holds no special characters, so it matches literally. A keyword that contains this
     * text would come back as two entries on the next load.
     */
    private static final String SPLIT_TAG = "#search_history#";
    /**
     * Preferences key that holds the joined history string.
     */
    private static final String HISTORY_TAG = "search_history";

    /**
     * Used as the Context inside anonymous listeners, where this would refer to the listener.
     */
    private SearchActivity activity;
    private TitleBarView titleBar;

    private RelativeLayout historyLayout;
    private TextView recordText;
    private ImageView historyDeleteButton;
    private LabelsView historyLabels;

    private RelativeLayout onlineLayout;
    private TextView onlineText;
    private LinearLayout changeLayout;
    private TextView changeText;
    private LabelsView onlineLabels;
    /**
     * Items from the last successful suggestion load; a label's position in onlineLabels is an
     * index into this list, so the two must be replaced together.
     */
    private List<SearchOnlineObj> onlineResults;
    private RelativeLayout hotTopLayout;
    private TextView hotTopText;
    private RecyclerView hotTopList;
    private HotBookAdapter hotAdapter;
    private ArrayList<BookContentObj> hotBooks = new ArrayList<>();
    /**
     * Rank badges for the hot grid, indexed by adapter position: position 0 gets the first icon
     * and position 9 the tenth. Positions 10 and beyond get no badge set by convert.
     */
    private int[] topIcons = {R.drawable.icon_search_top_one, R.drawable.icon_search_top_two,
            R.drawable.icon_search_top_three, R.drawable.icon_search_top_four, R.drawable.icon_search_top_five,
            R.drawable.icon_search_top_six, R.drawable.icon_search_top_seven,
            R.drawable.icon_search_top_eight, R.drawable.icon_search_top_nine, R.drawable.icon_search_top_ten};


    /**
     * NEW_TASK allows starting from a non-Activity context. CLEAR_TOP means that when a
     * SearchActivity is already in the task, the activities above it are removed rather than
     * another copy being stacked.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.act_search_layout);
        // The title bar and views must be bound before the loads start, because both callbacks
        // change layouts that initViews looks up.
        initTitleBar();
        initViews();

        loadOnline();
        loadHotTop();
        // Sends a report event once per creation of the screen.
        ReportManager.report("1011", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is rebuilt here rather than in onCreate, so a keyword saved by performSearch
        // before leaving appears when the user returns.
        refreshHistory();
        //每次重新可见，滚动到顶部
        scrollToTop();
    }

    private void scrollToTop() {
        ScrollView sv_content = findViewById(R.id.sv_content);
        sv_content.scrollTo(0, 0);
    }

    /**
     * No stored string gives null and an empty list gives size 0; both hide the block. Otherwise
     * the labels are cleared and refilled from the stored order.
     */
    private void refreshHistory() {
        ArrayList<String> historyRecords = loadHistory();
        if (historyRecords == null || historyRecords.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else if (historyRecords.size() > 0) {
            historyLabels.removeAllViews();
            historyLabels.setLabels(historyRecords);
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null body hides the section; otherwise the server list becomes hotBooks and goes to the
     * grid. onError changes nothing, so the section stays hidden as initViews left it.
     */
    private void loadHotTop() {
        UrlRequest hotTopRequest = new UrlRequest(WebParamaters.GET_SEARCH_HOT_TOP);
        ApiRequest request = new ApiRequest(null, hotTopRequest, SearchHotTopRespBody.class);
        RequestManager.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                SearchHotTopRespBody body = (SearchHotTopRespBody) apiResponse.getBody();
                if (body == null) {
                    hotTopLayout.setVisibility(View.GONE);
                } else {
                    hotTopLayout.setVisibility(View.VISIBLE);
                    hotBooks = (ArrayList<BookContentObj>) body.data;
                    showHotBooks();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object o) {
            }
        });
    }

    /**
     * Runs once from onCreate and again on each tap of the change button. Missing or empty data
     * hides the whole block; data arriving or an error stops the spin that the tap started.
     */
    private void loadOnline() {
        UrlRequest onlineRequest = new UrlRequest(WebParamaters.GET_SEARCH_ONLINE);
        ApiRequest request = new ApiRequest(null, onlineRequest, SearchOnlineRespBody.class);
        RequestManager.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                SearchOnlineRespBody body = (SearchOnlineRespBody) apiResponse.getBody();
                if (body == null || body.data == null || body.data.size() == 0) {
                    onlineLayout.setVisibility(View.GONE);
                } else {
                    onlineLayout.setVisibility(View.VISIBLE);
                    onlineLabels.removeAllViews();
                    onlineResults = body.data;
                    // Labels are the items' names in the same order as onlineResults, so a label
                    // position leads straight back to its object in the click handler.
                    ArrayList<String> onlineWords = new ArrayList<>();
                    for (SearchOnlineObj obj : onlineResults) {
                        onlineWords.add(obj.name);
                    }
                    onlineLabels.setLabels(onlineWords);
                    if (hotBooks != null && hotBooks.size() > 0) {

                    }
                    stopRotation();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object o) {
                stopRotation();
            }
        });
    }

    /**
     * Left button closes the screen; the right button and keyboard confirm both search the current
     * bar text, and performSearch ignores empty text.
     */
    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.tb_search_bar);
        titleBar.setLeftDrawable(R.drawable.common_selector_icon_back);
        titleBar.setRightDrawable(R.drawable.rv3_btn_nav_search_selector);
        titleBar.setSearchKeyword(null, true);
        titleBar.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                performSearch(titleBar.getSearchKeyword());
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onSearchBarClick() {

            }
        });
        titleBar.setInputListener(new SearchInputListener() {
            @Override
            public void onInputChanged(String searchKey) {

            }

            @Override
            public void onInputConfirmed(String searchKey) {
                performSearch(titleBar.getSearchKeyword());
            }
        });
    }

    /**
     * The suggestion and hot sections start hidden and become visible only when their loads return
     * data.
     */
    private void initViews() {
        scrollToTop();
        historyLayout = findViewById(R.id.rl_search_history);
        recordText = findViewById(R.id.tv_search_record);
        historyDeleteButton = findViewById(R.id.iv_history_delete);
        historyLabels = findViewById(R.id.lv_history_labels);

        onlineLayout = findViewById(R.id.rl_search_online);
        onlineText = findViewById(R.id.tv_search_online);
        changeLayout = findViewById(R.id.ll_search_change);
        changeText = findViewById(R.id.tv_search_change);
        changeIcon = findViewById(R.id.tv_search_change_icon);
        onlineLabels = findViewById(R.id.lv_online_labels);
        onlineLayout.setVisibility(View.GONE);

        hotTopLayout = findViewById(R.id.rl_hot_top);
        hotTopText = findViewById(R.id.tv_hot_top);
        hotTopList = findViewById(R.id.rv_hot_top);
        // Five columns, so ten hot books fill two rows.
        hotTopList.setLayoutManager(new GridLayoutManager(activity, 5));

        // Clears the stored string and hides the block at once instead of waiting for the next
        // onResume.
        historyDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                historyLabels.removeAllViews();
                historyLayout.setVisibility(View.GONE);
            }
        });
        hotTopLayout.setVisibility(View.GONE);
        // The spin starts before the request; loadOnline's callback stops it.
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRotation();
                loadOnline();
            }
        });
        historyLabels.setOnLabelClickListener(new LabelsView.LabelClickListener() {
            @Override
            public void onLabelClick(View view, String label, int position) {
                performSearch(label);
            }
        });
        // position indexes onlineResults. BookUrlHelper builds a route from the item's url, type,
        // pid and id; an empty route falls back to a keyword search on the label text, while a
        // direct route opens the page and records no history.
        onlineLabels.setOnLabelClickListener(new LabelsView.LabelClickListener() {
            @Override
            public void onLabelClick(View view, String label, int position) {
                SearchOnlineObj obj = onlineResults.get(position);
                String intentUrl = BookUrlHelper.getSearchOnlineUrl(obj.url, obj.type, obj.pid, obj.id);
                if (TextUtils.isEmpty(intentUrl)) {
                    performSearch(label);
                } else {
                    IntentNavigator.routeByName(activity, intentUrl);
                }
            }
        });
    }

    /**
     * Last angle the change icon reached, updated on every animation frame, so a new spin
     * continues from where the previous one was cancelled.
     */
    private float rotation;

    public void startRotation() {
        // Animates from rotation-360 to rotation, one full turn ending at the current angle. For
        // example, with rotation 90 the icon spins from -270 to 90, every 800 ms, linearly,
        // without end. A spin still running from an earlier tap is cancelled first.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator.ofFloat(changeIcon, "Rotation", rotation - 360, rotation);
        rotateAnimator.setDuration(800);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
            }
        });
        rotateAnimator.start();
    }

    /**
     * cancel leaves the icon at its current angle, which rotation already holds for the next
     * start.
     */
    public void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (changeIcon != null) {
            changeIcon.clearAnimation();
        }
    }

    /**
     * The animator repeats without end, so it is cancelled here along with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (changeIcon != null) {
            changeIcon.clearAnimation();
        }
    }

    ObjectAnimator rotateAnimator;
    private ImageView changeIcon;

    /**
     * The first result creates the adapter and wires item clicks to this activity; later results
     * go to the existing adapter.
     */
    private void showHotBooks() {
        if (hotAdapter == null) {
            hotAdapter = new HotBookAdapter(activity, hotBooks);
            hotAdapter.setOnItemClickListener(this);
            hotTopList.setAdapter(hotAdapter);
        } else {
            hotAdapter.setData(hotBooks, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Null or empty keywords do nothing. Otherwise the search is reported, the keyword moves to
     * the front of history, and the results screen opens; the history block shows it on return
     * through onResume.
     */
    private void performSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            ReportManager.report("1012", "", "", keyword);
            addHistory(keyword);
            startActivity(SearchResultActivity.newIntent(getBaseContext(), keyword));
        }
    }

    /**
     * loadHistory treats the empty string as nothing stored and returns null.
     */
    private void clearHistory() {
        ConfigPrefs.getInstance().putString(HISTORY_TAG, "");
    }

    /**
     * Returns null, not an empty list, when nothing is stored, so callers check both. For example,
     * "a#search_history#b" gives [a, b].
     */
    private ArrayList<String> loadHistory() {
        ArrayList<String> history = null;
        String historyString = ConfigPrefs.getInstance().getString(HISTORY_TAG);
        if (!TextUtils.isEmpty(historyString)) {
            history = new ArrayList<>();
            String[] historyArray = historyString.split(SPLIT_TAG);
            for (String h : historyArray) {
                history.add(h);
            }
        }
        return history;
    }

    /**
     * Puts the separator between items but not after the last, so [b, a] becomes
     * "b#search_history#a". A null or empty list writes nothing and leaves the stored value as it
     * was; clearing goes through clearHistory.
     */
    private void saveHistory(ArrayList<String> history) {
        if (history != null && history.size() > 0) {
            StringBuffer historyString = new StringBuffer();
            int last = 0;
            for (String h : history) {
                historyString.append(h);
                if (last != history.size() - 1) {
                    historyString.append(SPLIT_TAG);
                }
                last++;
            }
            ConfigPrefs.getInstance().putString(HISTORY_TAG, historyString.toString());
        }
    }

    /**
     * A repeated keyword moves to the front instead of being added twice: with history [a, b, c],
     * searching b gives [b, a, c] and searching d gives [d, a, b, c]. The list is not trimmed
     * here.
     */
    private void addHistory(String newSearch) {
        ArrayList<String> history = loadHistory();
        if (history == null || history.size() == 0) {
            if (history == null) {
                history = new ArrayList<>();
            }
            history.add(newSearch);
            saveHistory(history);
        } else {
            if (history.size() > 0) {
                boolean hasHistory = false;
                for (int i = 0; i < history.size(); i++) {
                    String h = history.get(i);
                    if (TextUtils.equals(newSearch, h)) {
                        hasHistory = true;
                        // remove(h) drops the first equal entry, which is index i because the loop
                        // stops at the first match; the break is needed because the list has just
                        // changed.
                        history.remove(h);
                        history.add(0, newSearch);
                        break;
                    }
                }
                if (!hasHistory) {
                    history.add(0, newSearch);
                }
            }
            saveHistory(history);
        }
    }

    @Override
    public void onItemClick(BookContentObj o, View view, int position) {
        // Looks the book up by position in the adapter's data and opens its detail page by bid.
        BookContentObj obj = hotAdapter.getData().get(position);
        IntentNavigator.routeByName(activity, CommUrlManager.getBookDetailUrl(obj.bid));
    }

    /**
     * Fills one grid cell per book from act_search_hot_layout: cover, rank badge and title.
     */
    private class HotBookAdapter extends CommonAdapter<BookContentObj> {

        public HotBookAdapter(Context context, List<BookContentObj> data) {
            super(context, data, R.layout.act_search_hot_layout);
        }

        @Override
        public void convert(ItemViewHolder holder, BookContentObj bookContentObj, int position) {
            BookContentObj obj = getItem(position);
            RelativeLayout imgLayout = holder.getView(R.id.rl_img);
            ImageView imgBg = holder.getView(R.id.iv_img_bg);
            ImageView imgNum = holder.getView(R.id.iv_book_num);
            TextView tvName = holder.getView(R.id.tv_book_title);
            // An empty image leaves the cover view as it was.
            if(!TextUtils.isEmpty(obj.img)){
                ImageLoader2.loadImage(obj.img, imgBg);
            }
            if(position< topIcons.length){
                imgNum.setImageResource(topIcons[position]);
            }
            tvName.setText(obj.n);
        }
    }
}

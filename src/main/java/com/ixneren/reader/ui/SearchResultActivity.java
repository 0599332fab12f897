/*
 * Shows paged search results for the keyword passed in the intent extra "keywords". loadResults
 * sends the keyword, the page index kept by resultList and an optional filter id. The response
 * sets noResult, and its page goes to showResults, which creates the adapter on first data and
 * hands later pages to it. Reaching the end advances the page through onLoadMore, and choosing a
 * filter resets the page and reloads. Tapping the search bar returns to SearchActivity, and
 * tapping a result opens that book's detail page.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ImageLoader2;
import com.ixneren.reader.ui.widget.SearchFilter;
import com.ixneren.reader.ui.widget.SearchResultGuidePopup;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.EasyRecyclerView;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.ixneren.readerapi.beans.entity.BookContentObj;
import com.ixneren.readerapi.beans.entity.ContentFilterItem;
import com.ixneren.readerapi.beans.reqBody.SearchKeywordsReqBody;
import com.ixneren.readerapi.beans.respBody.RankContentRespBody;
import com.ixneren.readerapi.beans.respBody.SearchKeywordsRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.dialog.LoadingDialogUtil;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.view.TitleBarView;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends AnalyticsSupportedActivity implements BaseEasyAdapter.EasyItemClickListener, EasyRecyclerView.RefreshListener {

    private Activity activity;
    private Context context;
    /**
     * Read from the intent extras; stays null when the intent carries none.
     */
    private String keywords;
    private TitleBarView titleBar;
    /**
     * Sent as kwType: null until a filter is chosen, then "" for the first item, "book" or
     * "author".
     */
    private String filterId;
    private SearchFilter filter;
    private EasyRecyclerView resultList;
    private ResultBookAdapter resultAdapter;
    private RelativeLayout failureLayout;
    private TextView retryText;
    /**
     * True when the last response type was anything other than "hit". It blocks the filter menu
     * and decides whether the header is added when the adapter is created.
     */
    private boolean noResult = false;
    private SearchResultGuidePopup tipPopup;
    /**
     * Built the first time the filter opens; positions reported by the filter index into it.
     */
    private ArrayList<ContentFilterItem> filterItems;

    public static Intent newIntent(Context context, String keywords) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("keywords", keywords);
        return intent;
    }

    /**
     * Stores the chosen id and resets the page so the new request starts from the first page with
     * that filter.
     */
    private SearchFilter.OnFilterSelectedListener filterListener = new SearchFilter.OnFilterSelectedListener() {
        @Override
        public void onItemSelected(View view, int position) {
            filterId = filterItems.get(position).id;
            trackFilterClick(filterItems.get(position));
            resultList.resetPage();
            loadResults();
        }

        // Empty id reports "1-2", "book" reports "1-3", "author" reports "1-4"; any other id
        // reports nothing.
        private void trackFilterClick(ContentFilterItem filterItem) {
            if (TextUtils.isEmpty(filterItem.id)) {
                ReportManager.report("2047", "1-2");
            } else {
                if (TextUtils.equals(filterItem.id, "book")) {
                    ReportManager.report("2047", "1-3");
                }
                if (TextUtils.equals(filterItem.id, "author")) {
                    ReportManager.report("2047", "1-4");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.act_search_result_layout);
        // The keyword is read first because the title bar displays it, and views are bound before
        // loadResults, which uses resultList and failureLayout.
        readKeywords();
        initTitleBar();
        initViews();
        loadResults();
    }

    private void readKeywords() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            keywords = b.getString("keywords");
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.tb_search_bar);
        titleBar.setLeftDrawable(R.drawable.common_selector_icon_back);
        titleBar.setRightDrawable(R.drawable.icon_search_result_filter);
        titleBar.setSearchKeyword(keywords, false);
        titleBar.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The filter is built once and reused. From KitKat on, the gravity overload aligns
                // it to the title bar's right edge; before that, the x offset of screen width
                // minus popup width places it on the right. Either way the negative y raises it by
                // 20dp over the bar.
                if (noResult) {
                    Toast.makeText(context, "搜索无结果,不能进行筛选喔", Toast.LENGTH_LONG).show();
                    return;
                }
                ReportManager.report("2047", "1-1");
                if (filter == null) {
                    filter = new SearchFilter(context);
                    filter.setOnFilterSelectedListener(filterListener);
                    filterItems = buildFilterItems();
                    filter.setFilterItems(filterItems);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    filter.showAsDropDown(titleBar, 0, -(int) DensityUtil.dip2px(context, 20f), Gravity.RIGHT);
                } else {
                    filter.showAsDropDown(titleBar, (DensityUtil.getScreenSize().first - filter.getWidth()), -(int) DensityUtil.dip2px(context, 20f));
                }
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onSearchBarClick() {
                // SearchActivity's CLEAR_TOP flag means that when it is lower in this task, this
                // screen is closed and that screen comes back.
                startActivity(SearchActivity.newIntent(SearchResultActivity.this));
            }
        });
    }

    @NonNull
    private ArrayList<ContentFilterItem> buildFilterItems() {
        ArrayList<ContentFilterItem> filterItems = new ArrayList<>();
        ContentFilterItem all = new ContentFilterItem();
        all.title = "全部";
        all.id = "";
        filterItems.add(all);

        ContentFilterItem book = new ContentFilterItem();
        book.title = "书籍名";
        book.id = "book";
        filterItems.add(book);

        ContentFilterItem author = new ContentFilterItem();
        author.title = "作者名";
        author.id = "author";
        filterItems.add(author);
        return filterItems;
    }

    private void initViews() {
        resultList = (EasyRecyclerView) findViewById(R.id.rv_search_result);
        resultList.setOnRecyclerRefreshListener(this);
        failureLayout = (RelativeLayout) findViewById(R.id.rl_loading_failure);
        retryText = (TextView) findViewById(R.id.tv_reset_loading);
        // Retry repeats the same page and filter, since neither changes on error.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadResults();
            }
        });
        failureLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNoMoreData() {
        resultList.showNoMore();
    }

    /**
     * The page index advances before the request because loadResults reads it from resultList.
     */
    @Override
    public void onLoadMore() {
        resultList.nextPage();
        loadResults();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide is checked each time the window gains focus and shown only while the shelf
        // config asks for it; one popup instance is reused.
        if (hasFocus) {
            showTipPopup();
        }
    }

    private void showTipPopup() {
        if (GlobalApp.getInstance().getBookShelfConfig().shouldShowSearchGuide()) {
            if (tipPopup == null)
                tipPopup = new SearchResultGuidePopup(this);
            tipPopup.showGuide(titleBar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    /**
     * Returns while the adapter reports a load in progress, so requests don't overlap. The
     * blocking dialog appears only when no results are shown yet; later pages load without it. A
     * null body ends the loading state and shows nothing new, and an error shows the retry layout.
     */
    private void loadResults() {
        if (resultAdapter != null && resultAdapter.isLoading()) {
            return;
        }
        if (isResultEmpty()) {
            LoadingDialogUtil.show(activity);
        }
        failureLayout.setVisibility(View.GONE);
        SearchKeywordsReqBody body = new SearchKeywordsReqBody();
        body.curpage = resultList.getPageIndex();
        body.kw = keywords;
        body.kwType = filterId;
        UrlRequest searchRequest = new UrlRequest(WebParamaters.GET_SEARCH_KEYWORDS);
        ApiRequest request = new ApiRequest(body, searchRequest, SearchKeywordsRespBody.class);
        RequestManager.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                SearchKeywordsRespBody body = (SearchKeywordsRespBody) apiResponse.getBody();
                LoadingDialogUtil.dismiss(activity);
                resultList.finishLoad();
                if (body != null) {
                    // Any type other than "hit", including null, sets noResult, and the page is
                    // still shown.
                    noResult = !TextUtils.equals(body.type, "hit");
                    showResults(body.page);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object o) {
                LoadingDialogUtil.dismiss(activity);
                resultList.finishLoad();
                failureLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isResultEmpty() {
        // True when no adapter exists yet or when it holds no items.
        return resultAdapter == null || resultAdapter != null && resultAdapter.getData().isEmpty();
    }

    private void showResults(RankContentRespBody body) {
        // Page total and index tell the list whether more pages remain. The header is decided only
        // when the adapter is first created, and later pages or filter results reuse that adapter.
        resultList.setPageInfo(body.pageTotal, body.pageIndex);
        if (resultAdapter == null) {
            resultAdapter = new ResultBookAdapter(context, body.data);
            if (noResult) {
                resultAdapter.addHeaderView(R.layout.act_search_result_header_layout);
            }
            resultAdapter.setOnItemClickListener(this);
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.setData(body.data, resultList.isFirstPage());
        }
        resultList.finishLoad();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Reports the click with the book id and keyword; the detail URL is built from bid with an
        // extra query parameter appended.
        BookContentObj obj = resultAdapter.getData().get(position);
        ReportManager.report("2046", "", obj.bid, keywords);
        IntentNavigator.routeByName(context, CommUrlManager.getBookDetailUrl(obj.bid + "&pft=1011"));
    }

    /**
     * Binds each result row to cover, title, author and description.
     */
    private class ResultBookAdapter extends BaseEasyAdapter<BookContentObj> {

        public ResultBookAdapter(Context context, List<BookContentObj> data) {
            super(context, data);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.act_search_result_item_layout;
        }

        @Override
        protected void bindItem(ItemViewHolder itemViewHolder, int position) {
            BookContentObj obj = getItem(position);
            ImageView img = itemViewHolder.getView(R.id.iv_img);
            TextView tvTitle = itemViewHolder.getView(R.id.tv_title);
            TextView tvAuthor = itemViewHolder.getView(R.id.tv_author);
            TextView tvDesc = itemViewHolder.getView(R.id.tv_desc);
            if (obj != null) {
                tvTitle.setText(obj.n);
                tvDesc.setText(obj.i1);
                tvAuthor.setText(obj.a);
                if(!TextUtils.isEmpty(obj.img)){
                    // A cover path without an http prefix is turned into a full URL through
                    // UrlManager and written back into the item, so later binds of the same item
                    // skip the conversion.
                    if (!obj.img.startsWith("http")){
                        obj.img = UrlManager.getImg(obj.img);
                    }
                    ImageLoader2.loadImage(obj.img, img);
                } else {
                    ImageLoader2.loadImage(null, img);
                }
            }
        }

        @Override
        protected void onItemBound(ItemViewHolder itemViewHolder, int position) {
            super.onItemBound(itemViewHolder, position);
        }
    }
}

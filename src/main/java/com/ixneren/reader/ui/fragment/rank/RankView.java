/*
 * Hosts the rank screen: a left list of categories and a paged list of books for the selected
 * category. setLeftItems loads the categories, and selectType then selects the first one and loads
 * page one. A category tap forces a reload for that category, and load-more advances the page
 * before requesting again. Every reply, whether success or error, dismisses the loading dialog and
 * ends the list's load state. The check flags on the shared leftItems list decide which category
 * the left adapter highlights.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.EasyRecyclerView;
import com.ixneren.readerapi.beans.entity.BookContentObj;
import com.ixneren.readerapi.beans.entity.RankLeftItem;
import com.ixneren.readerapi.beans.reqBody.RankContentReqBody;
import com.ixneren.readerapi.beans.respBody.RankContentRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.cysanor.common.dialog.LoadingDialogUtil;
import com.cysanor.common.network.CommUrlManager;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class RankView extends LinearLayout implements
        BaseEasyAdapter.EasyItemClickListener {
    private RankLeftAdapter leftAdapter;
    private RankContentAdapter contentAdapter;
    private RecyclerView leftRecycler;
    private EasyRecyclerView contentRecycler;
    private String rankType;
    /**
     * Stays null when the context is not an IndexActivity; it is the value passed to the loading
     * dialog calls.
     */
    private IndexActivity activity;
    /**
     * This list is cleared and refilled in place, so the left adapter keeps working on the same
     * list instance.
     */
    private List<RankLeftItem> leftItems = new ArrayList<>();
    /**
     * Id of the category whose books are requested and whose row is highlighted.
     */
    private String selectedId;
    /**
     * Set by a category tap so the next request is sent even while a load is running; each request
     * attempt clears it again.
     */
    private boolean forceReload = false;
    private Context context;

    public RankView(Context context) {
        this(context, null);
    }

    public RankView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof IndexActivity) {
            activity = (IndexActivity) context;
        }
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.frag_rank_pager_layout, this);
        leftRecycler = (RecyclerView) findViewById(R.id.rv_left_title);
        contentRecycler = (EasyRecyclerView) findViewById(R.id.rv_right_content);
        contentRecycler.setOnRecyclerRefreshListener(refreshListener);
        leftRecycler.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * A null or empty list leaves leftItems empty. The adapter and its click listener are created
     * on the first call, and later calls hand it the same list. selectType reads the first entry,
     * so this needs to run first for a category to be selected.
     */
    public void setLeftItems(List<RankLeftItem> list) {
        if (leftItems.size() > 0) {
            leftItems.clear();
        }
        if (list != null && list.size() > 0) {
            leftItems.addAll(list);
        }

        if (leftAdapter == null) {
            leftAdapter = new RankLeftAdapter(context, leftItems);
            leftAdapter.setOnItemClickListener(leftItemListener);
            leftRecycler.setAdapter(leftAdapter);
        } else {
            leftAdapter.setData(leftItems, true);
        }
    }

    public void selectType(String type) {
        onTypeChanged(type);
    }

    /**
     * While the content adapter is mid-load the request is skipped, unless forceReload is set by a
     * category click. The rankType argument is not used in the request body.
     */
    private void requestRankContent(String rankType, String id) {
        // For example, while the adapter holds data and isLoading is true, a load-more request is
        // dropped, but a category tap goes through because it sets forceReload.
        if (forceReload || contentAdapter == null || (contentAdapter != null && !contentAdapter.isLoading())) {
            forceReload = false;
            // The blocking dialog appears only when nothing is shown yet, on the first load or
            // when the data is empty. Paging through a filled list shows no dialog.
            if (contentAdapter == null || (contentAdapter != null && contentAdapter.getData().isEmpty())) {
                LoadingDialogUtil.show(activity);
            }
            RankContentReqBody reqBody = new RankContentReqBody();
            // The page index comes from the list's state, which loadContent resets and onLoadMore
            // advances before this call.
            reqBody.curpage = contentRecycler.getPageIndex();
            reqBody.id = id;
            UrlRequest urlRequest = new UrlRequest(WebParamaters.GET_RANK_CONTENT);
            ApiRequest apiRequest = new ApiRequest(reqBody, urlRequest, RankContentRespBody.class);
            RequestManager.getInstance().sendRequest(apiRequest,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            Object obj = apiResponse.getBody();
                            // A null result still dismisses the dialog and ends the load.
                            if (obj != null) {
                                RankContentRespBody respBody = (RankContentRespBody) obj;
                                showContent(respBody);
                            }
                            LoadingDialogUtil.dismiss(activity);
                            contentRecycler.finishLoad();
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo, Object object) {
                            LoadingDialogUtil.dismiss(activity);
                            contentRecycler.finishLoad();
                        }
                    });

        } else {
            forceReload = false;
        }
    }

    /**
     * The first response creates the content adapter with the response data and makes this view
     * its item click handler. Later responses pass the data to the existing adapter, together with
     * whether the list is on its first page.
     */
    private void showContent(RankContentRespBody rankContentRespBody) {
        contentRecycler.setPageInfo(rankContentRespBody.pageTotal,
                rankContentRespBody.pageIndex);
        if (contentAdapter == null) {
            contentAdapter = new RankContentAdapter(context, rankContentRespBody.data);
            contentAdapter.setOnItemClickListener(this);
            contentRecycler.setAdapter(contentAdapter);
        } else {
            contentAdapter.setData(rankContentRespBody.data, contentRecycler.isFirstPage());
        }
        contentRecycler.finishLoad();
    }

    private void fetchRankContent(String type, String id) {
        requestRankContent(type, id);
    }

    private EasyRecyclerView.RefreshListener refreshListener = new EasyRecyclerView.RefreshListener() {
        @Override
        public void onRefresh() {
            // Pull to refresh only ends the refresh state; no request is sent.
            contentRecycler.finishRefresh();
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before the request, so curpage in the request body asks for the
            // next page.
            contentRecycler.nextPage();
            fetchRankContent("", selectedId);
        }
    };

    private void loadContent() {
        // Resetting the page first makes the request fetch page one for the current selection.
        contentRecycler.resetPage();
        fetchRankContent(rankType, selectedId);
    }

    /**
     * Clears every flag, then checks each item whose id equals selectedId. TextUtils.equals treats
     * two nulls as equal, so while selectedId is null any item with a null id is checked.
     */
    private void updateLeftSelection() {
        List<RankLeftItem> list = clearChecks(leftItems);
        for (int i = 0; i < list.size(); i++) {
            RankLeftItem item = list.get(i);
            if (TextUtils.equals(item.id, selectedId)) {
                item.isCheck = true;
            }
        }
        if (leftAdapter != null) {
            leftAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the flags in place and returns the same list, so the caller can iterate it straight
     * away.
     */
    private List<RankLeftItem> clearChecks(List<RankLeftItem> list) {
        for (int i = 0; i < list.size(); i++) {
            RankLeftItem item = list.get(i);
            item.isCheck = false;
        }
        return list;
    }

    /**
     * When no categories are loaded, selectedId keeps its previous value and the load uses that.
     */
    private void onTypeChanged(String type) {
        this.rankType = type;
        if (!leftItems.isEmpty()) {
            selectedId = leftItems.get(0).id;
        }
        updateLeftSelection();
        loadContent();
    }

    /**
     * forceReload lets this request go through even if a load is still in progress.
     */
    private void selectCategory(String id) {
        selectedId = id;
        forceReload = true;
        loadContent();
    }

    private CommonAdapter.ItemClickListener<RankLeftItem> leftItemListener =
            new CommonAdapter.ItemClickListener<RankLeftItem>() {
                @Override
                public void onItemClick(
                        RankLeftItem rankLeftItem, View view, int position) {
                    // The flags change and the left list repaints, so the highlight moves to the
                    // tapped category.
                    clearChecks(leftItems);
                    rankLeftItem.isCheck = true;
                    leftAdapter.notifyDataSetChanged();
                    selectCategory(rankLeftItem.id);
                }
            };

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the content adapter's data directly. The tapped book's bid plus a
        // fixed query suffix builds the detail URL that IntentNavigator opens.
        BookContentObj obj = contentAdapter.getData().get(
                position);
        IntentNavigator.openUrl(context,
                CommUrlManager.getBookDetailUrl(obj.bid + "&pft=1889"));
    }
}

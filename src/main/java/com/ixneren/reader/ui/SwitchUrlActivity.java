/*
 * Shows a screen for choosing the server base URL, backed by a single UrlEntryList kept in
 * ObjectStore. On first use the list is seeded with three titled entries. The user can append URLs
 * typed into the input field, and each addition is written back to the store. Tapping a row makes
 * its URL the CommonParams server URL and resets CommUrlManager; the adapter then redraws so the
 * row matching the current server URL turns blue.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ObjectStore;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchUrlActivity extends AnalyticsSupportedActivity
        implements View.OnClickListener, CommonAdapter.ItemClickListener {

    private Context context;
    private LinearLayout addUrlLayout;
    private EditText addUrlInput;
    private TextView addUrlButton;

    private RecyclerView urlRecyclerView;
    private UrlAdapter urlAdapter;

    /**
     * Holds the same list object the adapter was built or last refreshed with, so row positions in
     * onItemClick index the rows shown.
     */
    private List<UrlEntry> urlEntries;

    public static Intent newIntent(Context context) {
        return new Intent(context, SwitchUrlActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_switch_url_layout);
        setTitle("Url切换");

        context = this;

        // Must run before initViews, because loadUrls reads list.urls without a null check and
        // relies on a stored list existing.
        ensureDefaultUrls();
        initViews();
    }

    /**
     * Seeds only when nothing is stored yet; a saved list, including any added URLs, is kept as it
     * is. The seeded entries have empty URLs, so the adapter shows their titles.
     */
    private void ensureDefaultUrls() {
        UrlEntryList urlEntryList = ObjectStore.get(UrlEntryList.class);
        if(urlEntryList == null) {
            List<UrlEntry> entries = new ArrayList<>();
            entries.add(new UrlEntry("", "debug"));
            entries.add(new UrlEntry("", "gray"));
            entries.add(new UrlEntry("", "release"));

            urlEntryList =  new UrlEntryList();
            urlEntryList.urls = entries;

            ObjectStore.put(urlEntryList);
        }
    }

    private void initViews() {
        this.addUrlLayout = (LinearLayout) findViewById(R.id.ll_add_url);
        this.addUrlInput = (EditText) findViewById(R.id.et_add_url);
        this.addUrlButton = (TextView) findViewById(R.id.tv_add_url_btn);

        this.urlRecyclerView = (RecyclerView) findViewById(R.id.rv_url_contents);
        loadUrls();
        this.urlAdapter = new UrlAdapter(this,  urlEntries);
        this.urlAdapter.setOnItemClickListener(this);
        this.urlRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.urlRecyclerView.setAdapter(this.urlAdapter);

        this.addUrlButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_url_btn:
                String urlContent = this.addUrlInput.getText().toString();

                if(!TextUtils.isEmpty(urlContent)) {
                    if(!urlContent.startsWith("http://") && !urlContent.startsWith("https://")) {
                        urlContent = "http://".concat(urlContent);
                    }

                    UrlEntry urlEntry = new UrlEntry(urlContent, urlContent);
                    // Re-reads the stored list, appends, and stores it back. urlEntries is then
                    // replaced so later taps index the refreshed data. Duplicates are not checked,
                    // so adding the same URL twice lists it twice.
                    UrlEntryList list = ObjectStore.get(UrlEntryList.class);
                    list.urls.add(urlEntry);
                    ObjectStore.put(list);
                    urlEntries = list.urls;
                    urlAdapter.setData(urlEntries, true);
                }
                break;
            default:
                break;
        }
    }

    private void loadUrls() {
        UrlEntryList list = ObjectStore.get(UrlEntryList.class);
        urlEntries = list.urls;
    }

    @Override
    public void onItemClick(Object itemData, View view, int position) {
        UrlEntry entry = urlEntries.get(position);
        // Sets the new server URL before resetting CommUrlManager, and redraws every row so the
        // blue highlight moves to the tapped entry.
        CommonParams.setServerUrl(entry.url);
        CommUrlManager.resetUrl();
        urlAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the launching Activity gets RESULT_OK.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    class UrlEntry {
        public String title;
        public String url;

        /**
         * Parameter order is (url, title), the reverse of the field order; the seeded entries pass
         * an empty URL first.
         */
        public UrlEntry(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    class UrlEntryList {
        public List<UrlEntry> urls;
    }

    class UrlAdapter extends CommonAdapter<UrlEntry> {

        public UrlAdapter(Context context, List<UrlEntry> data) {
            super(context, data, R.layout.dia_modify_debug_item_layout);
        }

        @Override
        public void convert(ItemViewHolder viewHolder, UrlEntry itemData, int position) {
            TextView nameView = (TextView) viewHolder.getView(R.id.tv_name);
            UrlEntry data = getItem(position);
            // Rows show the URL, or the title when the URL is empty.
            nameView.setText(TextUtils.isEmpty(data.url) ? data.title : data.url);

            // highlight the currently selected url
            if(TextUtils.equals(CommonParams.getServerUrl(), data.url)) {
                nameView.setTextColor(Color.BLUE);
            } else {
                nameView.setTextColor(Color.BLACK);
            }
        }
    }
}

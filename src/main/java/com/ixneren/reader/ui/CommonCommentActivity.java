/*
 * Shows a book's comment page in the shared web view and offers a button for writing a new
 * comment. Permissions and refusal tips come from intent extras: each permit string counts as
 * granted unless it is exactly "0". The button checks the user permit, then the book permit,
 * before opening the send-comment page, and messages 4207 and 4208 reload the page.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.manager.ReaderCacheManager;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

public class CommonCommentActivity extends BaseWebActivity implements View.OnClickListener {

    private String bookId;
    private int myScore;
    private String userTip, bookTip;
    private boolean userPermit;
    private boolean bookPermit;
    private boolean fromWeb;

    public static Intent newIntent(Context context, String bookId, int myScore, String startUrl, String isUserPermit, String userTip, String isBookPermit, String bookTip, boolean fromWeb) {
        Intent intent = new Intent(context, CommonCommentActivity.class);
        Log.d("URL", "" + startUrl);
        intent.putExtra("start_url", startUrl);
        intent.putExtra("bookId", bookId);
        intent.putExtra("my_score", myScore);
        intent.putExtra("user_tip", userTip);
        intent.putExtra("book_tip", bookTip);
        intent.putExtra("is_user_permit", isUserPermit);
        intent.putExtra("is_book_permit", isBookPermit);
        intent.putExtra("from_web",fromWeb);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rv3_common_comment_layout);

        startUrl = getIntent().getStringExtra("start_url");
        myScore = getIntent().getIntExtra("my_score", -1);
        bookId = getIntent().getStringExtra("bookId");
        userTip = getIntent().getStringExtra("user_tip");
        bookTip = getIntent().getStringExtra("book_tip");

        String permitStr = getIntent().getStringExtra("is_user_permit");
        // A missing extra or any value other than "0" counts as permitted; for example "1" or null
        // give true, while "0" gives false.
        userPermit = permitStr == null || !permitStr.equals("0");

        permitStr = getIntent().getStringExtra("is_book_permit");
        bookPermit = permitStr == null || !permitStr.equals("0");
        fromWeb = getIntent().getBooleanExtra("from_web",false);

        // initViews binds webView, which the loadUrl call below needs.
        initViews();
        ReaderCacheManager.getInstance().refresh();
        webView.loadUrl(startUrl);

    }

    @Override
    protected void processMessage(Message msg) {
        switch (msg.what) {
            case 4207:
            case 4208:
                webView.refreshPage();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        webView = (WebViewController) findViewById(R.id.web_view);
        initWebView();

        View btnNewComment = findViewById(R.id.btn_new_comment);
        btnNewComment.setOnClickListener(this);
        // A user without permission sees a disabled button; the click handler still checks both
        // flags.
        btnNewComment.setEnabled(userPermit);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_comment:
                // The user check comes first, so when both are refused only the user tip is shown.
                if(!userPermit) {
                    ToastUtil.show(userTip);
                } else if (!bookPermit) {
                    ToastUtil.show(bookTip);
                } else {
                    String commentUrl = UrlManager.getBookToSendCommentUrl(bookId);
                    // The third argument is true unless this screen was opened with from_web set.
                    IntentNavigator.openSendComment(this, commentUrl, !fromWeb, null);
                }
                break;
        }
    }
}

/*
 * Posts the trimmed text from the edit box on a background thread to the URL from the intent, then
 * handles the reply on the UI thread. A reply whose error_code is "0" counts as success. Success
 * brings a toast and a refresh message carrying the opener's tag, then the screen closes. Anything
 * else re-enables the button and shows the error.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Writes a comment on a book and posts it to the comment URL; once it is taken, the pages that
 * show comments reload (MessageCenter 4208 with the opener's passive refresh tag).
 */
public class SendCommentActivity extends SlidingBackActivity {

    private EditText contentEdit;
    private View sendButton;

    /** url: where the comment is posted; refreshTag: the opening page's passive refresh tag. */
    public static Intent newIntent(Context context, String url, boolean fromBookDetail, String refreshTag) {
        return new Intent(context, SendCommentActivity.class).putExtra("url", url)
                .putExtra("from_book_detail", fromBookDetail).putExtra("refresh_tag", refreshTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_comment);
        setTitle(R.string.txt_new_comment);
        contentEdit = (EditText) findViewById(R.id.et_comment_content);
        sendButton = findViewById(R.id.btn_comment_send);
        sendButton.setOnClickListener(v -> send(contentEdit.getText().toString().trim()));
    }

    private void send(final String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(R.string.txt_comment_empty);
            return;
        }
        // The button stays disabled until onSent, so a second tap cannot post the same comment
        // twice.
        sendButton.setEnabled(false);
        showLoading();
        final String url = getIntent().getStringExtra("url");
        new Thread(() -> {
            // Starts as the generic failure text and stays so when the request or the JSON parsing
            // throws.
            String error = getString(R.string.txt_comment_fail);
            try {
                JSONObject reply = new JSONObject(HttpReporter.post(url, Collections.singletonMap("content", content), false, true));
                // null means success; otherwise it holds the server's error_msg, or the generic
                // text when error_msg is absent.
                error = "0".equals(reply.optString("error_code")) ? null : reply.optString("error_msg", error);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String message = error;
            runOnUiThread(() -> onSent(message));
        }).start();
    }

    private void onSent(String error) {
        dismissLoading();
        sendButton.setEnabled(true);
        if (error != null) {
            ToastUtil.show(error);
            return;
        }
        ToastUtil.show(R.string.txt_comment_sent);
        MessageCenter.sendMessage(Message.obtain(null, 4208, getIntent().getStringExtra("refresh_tag")));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Only when opened from the book detail does the closing use the dialog exit animation,
        // with the keep animation for the screen coming back.
        if (getIntent().getBooleanExtra("from_book_detail", false)) {
            overridePendingTransition(R.anim.common_anim_act_keep, R.anim.common_dialog_exit);
        }
    }
}

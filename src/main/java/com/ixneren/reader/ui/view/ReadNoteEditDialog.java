/*
 * Shows a dialog for editing the text of a reading note, with the quoted book passage above the
 * editor and, when sharing is enabled, a row of share icons of which at most one can be selected
 * by tapping. Pressing save starts a SaveNoteTask, which writes the edited text into the note,
 * sends it to the server through ReaderApi, mirrors the result into the local note tables and
 * posts the note through MessageCenter. On success it shares the book to the selected target if
 * there is one, then dismisses the dialog. The note has to be supplied through newInstance before
 * initViews runs, and onDestroy clears the dialog's reference while a running task keeps its own.
 */
package com.ixneren.reader.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.PrefsHelper;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.reader.ui.util.TextFormatter;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.text.ContentFilter;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.task.LoadingTask;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.sql.SQLException;

public class ReadNoteEditDialog extends BaseDialog {

    private EditText noteEdit;
    /**
     * The share icon currently selected by a tap, or null when none is; the click listener keeps
     * at most one icon in this state, and SaveNoteTask fetches the description and shares only
     * when this is non-null.
     */
    private View selectedShareView;
    private BookReadNote bookNote;

    public ReadNoteEditDialog() {

    }

    /**
     * Use this factory rather than the bare constructor. The note must be set before the view is
     * built, because initViews reads bookNote directly and a null note fails there.
     */
    public static ReadNoteEditDialog newInstance(BookReadNote note, DialogInterface.OnDismissListener listener) {
        ReadNoteEditDialog dialog = new ReadNoteEditDialog();
        dialog.setDismissListener(listener);
        dialog.setBookNote(note);
        return dialog;
    }

    private void setBookNote(BookReadNote bookNote) {
        this.bookNote = bookNote;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_read_note_edit_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findView(R.id.book_content)).setText(TextFormatter.formatContent(bookNote.bookContent));

        // When sharing is off the whole share panel is hidden and no icon gets a listener, so
        // selectedShareView stays null and saving never shares.
        if (CommonParams.shareEnabled) {
            //分享层
            View.OnClickListener shareClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selecting a new icon first clears the previous one, so at most one icon is
                    // selected; tapping the selected icon again toggles it off and leaves no
                    // selection. Example: with the sina icon selected, tapping the QQ icon
                    // deselects sina, selects QQ and stores QQ here.
                    if (selectedShareView != null && v != selectedShareView) {
                        selectedShareView.setSelected(false);
                    }
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        selectedShareView = v;
                    } else {
                        selectedShareView = null;
                    }
                }
            };

            View wechatView = findView(R.id.iv_wechat);
            // The tag holds the SHARE_MEDIA value that onSuccess casts back, so every
            // clickable icon needs one.
            wechatView.setTag(SHARE_MEDIA.WEIXIN);
            wechatView.setOnClickListener(shareClickListener);
            // Each of these five icons starts selected when the preference keyed by its enum's
            // name is true; nothing here writes the preference back.
            wechatView.setSelected(PrefsHelper.getInstance().getBoolean(SHARE_MEDIA.WEIXIN.name()));

            View wechatFriendsView = findView(R.id.iv_cicle);
            wechatFriendsView.setTag(SHARE_MEDIA.WEIXIN_CIRCLE);
            wechatFriendsView.setOnClickListener(shareClickListener);
            wechatFriendsView.setSelected(PrefsHelper.getInstance().getBoolean(SHARE_MEDIA.WEIXIN_CIRCLE.name()));

            View qzoneView = findView(R.id.iv_qzone);
            qzoneView.setTag(SHARE_MEDIA.QZONE);
            qzoneView.setOnClickListener(shareClickListener);
            qzoneView.setSelected(PrefsHelper.getInstance().getBoolean(SHARE_MEDIA.QZONE.name()));

            View sinaView = findView(R.id.iv_sina);
            sinaView.setTag(SHARE_MEDIA.SINA);
            sinaView.setOnClickListener(shareClickListener);
            sinaView.setSelected(PrefsHelper.getInstance().getBoolean(SHARE_MEDIA.SINA.name()));

            View qweiboView = findView(R.id.iv_qweibo);
            qweiboView.setTag(SHARE_MEDIA.TENCENT);
            qweiboView.setOnClickListener(shareClickListener);
            qweiboView.setSelected(PrefsHelper.getInstance().getBoolean(SHARE_MEDIA.TENCENT.name()));

            // The SMS and QQ icons read no stored preference, so they start in the layout's
            // default state.
            View smsView = findView(R.id.iv_sms);
            smsView.setTag(SHARE_MEDIA.SMS);
            smsView.setOnClickListener(shareClickListener);

            View qqView = findView(R.id.iv_qq);
            qqView.setTag(SHARE_MEDIA.QQ);
            qqView.setOnClickListener(shareClickListener);
        } else {
            findView(R.id.read_note_edit_share_panel).setVisibility(View.GONE);
        }

        // 保存
        findView(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, and the task constructor writes it into the note
                // and stamps the update time before the background work starts; loadData ignores
                // its params, so the empty string carries nothing.
                new SaveNoteTask(noteEdit.getText().toString()).execute("");
            }
        });

        // 取消
        findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The watcher is attached before setText, so the note's existing text also passes through
        // ContentFilter when the dialog opens.
        noteEdit = (EditText) findView(R.id.txt_comment_edit);
        noteEdit.addTextChangedListener(commentWatcher);
        noteEdit.setText(bookNote.noteContent);

        findView(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A SaveNoteTask still running after this point keeps its own reference to the note.
        bookNote = null;
    }

    /**
     * 过滤EditText输入文字
     */
    private TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole text is filtered after every edit. When the filter changes something,
            // setText re-enters this watcher; the second pass ends without another setText as long
            // as filtering the filtered text gives the same string. The cursor is then put at the
            // end of the text.
            String str = noteEdit.getText().toString();
            String replaceStr = ContentFilter.filter(str);
            if (!str.equals(replaceStr)) {
                noteEdit.setText(replaceStr);
                noteEdit.setSelection(replaceStr.length());
            }
        }
    };

    /**
     * 保存笔记异步任务
     */
    private class SaveNoteTask extends LoadingTask {

        /**
         * Book description used as the share text; it stays null when no share target is selected,
         * sharing is off, or the book info comes back null.
         */
        private String shareDesc;
        // The note being saved, held by the task so that closing the dialog meanwhile does not
        // take it away.
        private final BookReadNote bookNote = ReadNoteEditDialog.this.bookNote;

        public SaveNoteTask(String noteContent) {
            // The constructor runs on the caller's thread, so the note already holds the new text
            // and time when execute is called.
            super(ReadNoteEditDialog.this.getActivity(), "正在保存..");
            bookNote.noteContent = noteContent;
            bookNote.lastUpateDate = System.currentTimeMillis();
        }

        @Override
        protected boolean loadData(Object... params) throws ErrorMsgException {
            boolean ret = false;
            // The time is stamped again here, so the saved value is the moment the background work
            // began rather than the click.
            bookNote.lastUpateDate = System.currentTimeMillis();
            // The book info request is made only when a share target is chosen, so a plain save
            // makes just the note call.
            if (selectedShareView != null && CommonParams.shareEnabled) {
                BookInfo info = ReaderApi.getBookInfo(bookNote.getBookId());
                if (info != null) {
                    shareDesc = info.getDescription();
                }
            }
            // A cancelled task skips both create and update and returns false, so onError
            // runs.
            if (!cancelled) {
                // Ids starting with "l" mark notes created locally: the server creates the note
                // and returns its id, the local rows under the old id are deleted, and the note is
                // stored again under the new id.
                if (bookNote.note_Id.startsWith("l")) {
                    // 本地新增。
                    String oldNoteId = bookNote.note_Id;
                    String noteId = ReaderApi.createNote(bookNote);
                    // A database error in this block is printed and swallowed, and ret is still
                    // set to true afterwards, so the save counts as successful once the server
                    // call returned.
                    try {

                        GlobalApp.getInstance().getDataHelper().getLocalNoteDao().deleteById(oldNoteId);
                        GlobalApp.getInstance().getDataHelper().getReadNoteDao().deleteById(oldNoteId);
                        // The old id has to be saved before this assignment, otherwise the two
                        // deletes above would target the new server id.
                        bookNote.note_Id = noteId;
                        GlobalApp.getInstance().getDataHelper().getReadNoteDao().createOrUpdate(bookNote);

                        // 通知笔记已新增
                        Message msgNew = Message.obtain();
                        // Receivers of MessageCenter get the saved note as obj under this what
                        // code; the update path below posts a different code.
                        msgNew.what = 4212;
                        msgNew.obj = bookNote;
                        MessageCenter.sendMessage(msgNew);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    ret = true;
                } else {
                    // For a note with a server id, the local table and the notification are
                    // touched only when the server reports success; a false result goes to
                    // onError.
                    ret = ReaderApi.updateNote(bookNote);
                    if (ret) {
                        try {
                            GlobalApp.getInstance().getDataHelper().getReadNoteDao().createOrUpdate(bookNote);

                            // 通知笔记已更新
                            Message msgUpdate = Message.obtain();
                            msgUpdate.what = 4214;
                            msgUpdate.obj = bookNote;
                            MessageCenter.sendMessage(msgUpdate);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return ret;
        }

        @Override
        protected void onSuccess() {
            // Sharing and the toast need a live activity; the dialog is dismissed in either case.
            if (ReadNoteEditDialog.this.getActivity() != null && !ReadNoteEditDialog.this.getActivity().isFinishing()) {
                if (selectedShareView != null && CommonParams.shareEnabled) {
                    ShareHelper shareHelper = new ShareHelper(ReadNoteEditDialog.this.getActivity(), false);
                    // A minimal shelf book is built from the note's book id and name, with its
                    // cover URL from UrlManager, because the share helper takes a book rather than
                    // a note.
                    ShelfItemBook shareBook = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                    shareBook.setBookId(bookNote.bookId);
                    shareBook.setName(bookNote.bookName);
                    shareBook.setCover(UrlManager.getBookCoverImg(null, bookNote.bookId));

                    // The tag set in initViews tells which share target was chosen.
                    SHARE_MEDIA sharemedia = (SHARE_MEDIA) selectedShareView.getTag();
                    // The callback runs once the share completes and reads the note through this
                    // final reference.
                    final BookReadNote note = bookNote;
                    shareHelper.shareBookToMedia(shareBook, shareDesc, sharemedia,
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // After a completed share the note's book is reported and
                                        // the user's score is raised; both calls share one try
                                        // block, so if the report throws, the score call is
                                        // skipped and the error is only printed.
                                        HttpReporter.get(UrlManager.getReportUserShareNoteUrl(note.bookId));
                                        ReaderApi.addUserScoreByShareBook(note.bookId);
                                    } catch (ErrorMsgException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

                ToastUtil.show("保存成功");
            }
            ReadNoteEditDialog.this.dismiss();
        }

        @Override
        protected void onError(String e) {
            // Dismissing comes first so the dialog closes even when the activity is gone and no
            // toast can be shown; a null or empty message falls back to the generic failure text.
            ReadNoteEditDialog.this.dismiss();
            if (ReadNoteEditDialog.this.getActivity() == null || ReadNoteEditDialog.this.getActivity().isFinishing()) {
                return;
            }
            ToastUtil.show(e == null || e.equals("") ? "保存失败！" : e);
        }
    }

}

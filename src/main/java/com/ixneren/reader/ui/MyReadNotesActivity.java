/*
 * Queries the app database on the UI thread while the screen is created, then lists each note with
 * its text, quoted passage and date. The book name from the intent is the title, with a fixed
 * title when it is missing.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.utils.DateUtil;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.db.DataHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.SelectArg;
import com.tortevio.txtmfdzs.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The user's reading notes of one book, newest first, from the app's database. */
public class MyReadNotesActivity extends SlidingBackActivity {

    public static Intent createIntent(Context context, ShelfItemBook book) {
        // These extras are read back in onCreate: book_id filters the query and book_name becomes
        // the title.
        return new Intent(context, MyReadNotesActivity.class).putExtra("book_id", book.getBookId())
                .putExtra("book_name", book.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_read_notes);
        String name = getIntent().getStringExtra("book_name");
        setTitle(TextUtils.isEmpty(name) ? getString(R.string.txt_read_notes_title) : name);
        List<BookReadNote> notes = new ArrayList<>();
        try {
            // The helper is borrowed from OpenHelperManager and given back in finally, whether or
            // not the query succeeds.
            DataHelper helper = OpenHelperManager.getHelper(CommonApp.getApp(), DataHelper.class);
            // false sorts by lastUpateDate descending, and SelectArg binds the id as a query
            // parameter. On an SQLException the list stays empty, so the empty view shows.
            notes = helper.getReadNoteDao().queryBuilder().orderBy("lastUpateDate", false)
                    .where().eq("bookId", new SelectArg(getIntent().getStringExtra("book_id"))).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
        ListView list = (ListView) findViewById(R.id.lv_read_notes);
        list.setEmptyView(findViewById(R.id.tv_read_notes_empty));
        list.setAdapter(new ArrayAdapter<BookReadNote>(this, R.layout.item_read_note, R.id.tv_note_content, notes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills tv_note_content with the note's toString; the lines below
                // overwrite it and fill the other two fields.
                View view = super.getView(position, convertView, parent);
                BookReadNote note = getItem(position);
                ((TextView) view.findViewById(R.id.tv_note_content)).setText(note.noteContent);
                ((TextView) view.findViewById(R.id.tv_note_quote)).setText(note.bookContent);
                ((TextView) view.findViewById(R.id.tv_note_date)).setText(DateUtil.format(note.lastUpateDate, "yyyy-MM-dd HH:mm"));
                return view;
            }
        });
    }
}

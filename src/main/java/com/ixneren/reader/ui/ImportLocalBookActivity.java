/*
 * Finds book files on external storage on a background thread, shows their names in a
 * multiple-choice list, and turns each ticked file into a shelf entry when the button is pressed.
 * The scan fills a local list and hands it to the UI thread. There the files and their names are
 * appended in the same order, so a list position is also an index into files. Importing reads the
 * ticked positions, adds each book through BookShelfManager, reports how many the shelf took and
 * closes the screen.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.utils.ToastUtil;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the .txt and .epub files on external storage (its top folder and, a few levels deep, its
 * Download folder); the ones ticked go onto the shelf, each with its file path as book id.
 */
public class ImportLocalBookActivity extends SlidingBackActivity {
    /**
     * The files behind the list rows, index for index with the adapter; it is only changed on the
     * UI thread.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static Intent createIntent(Context context) {
        return new Intent(context, ImportLocalBookActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.b_import_local);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        // Multiple choice is what lets getCheckedItemPositions in addChecked report every ticked
        // row.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        TextView empty = new TextView(this);
        empty.setText(R.string.b_import_none);
        empty.setPadding(40, 40, 40, 40);
        empty.setVisibility(View.GONE);
        Button add = new Button(this);
        add.setText(R.string.b_import_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChecked();
            }
        });
        // A height of 0 with weight 1 gives the list the leftover space and keeps the button at
        // the bottom.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(empty);
        root.addView(add);
        listView.setEmptyView(empty);
        setContentView(root);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<>();
                // Depth 0 takes only files directly in the top folder, and its subfolders,
                // Download included, are not entered. Depth 3 under Download reaches files up to
                // three folder levels below it.
                scan(Environment.getExternalStorageDirectory(), 0, found);
                scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 3, found);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        files.addAll(found);
                        for (File f : found) {
                            adapter.add(f.getName());
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean isBook(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".txt") || lower.endsWith(".epub");
    }

    /**
     * Recurses into subfolders while depth is above 0, one level less each time; at depth 0
     * folders are skipped. A null or unlistable dir adds nothing. Example: from Download at depth
     * 3, Download/a/b/c/x.txt is found but Download/a/b/c/d/x.txt is not.
     */
    private static void scan(File dir, int depth, List<File> found) {
        File[] children = dir == null ? null : dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            File f = children[i];
            if (f.isDirectory() && depth > 0) {
                scan(f, depth - 1, found);
            } else if (f.isFile() && isBook(f.getName()) && !found.contains(f)) {
                found.add(f);
            }
        }
    }

    private void addChecked() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                File f = files.get(i);
                String name = f.getName();
                boolean txt = name.toLowerCase().endsWith(".txt");
                ShelfItemBook book = new ShelfItemBook(txt ? IBookbase.BookType.Type_Txt : IBookbase.BookType.Type_Epub);
                // isBook guaranteed a .txt or .epub suffix, so a dot exists. Only the last suffix
                // is dropped, e.g. "my.story.txt" becomes "my.story".
                book.setName(name.substring(0, name.lastIndexOf('.')));
                book.setBookId(f.getAbsolutePath());
                book.setLastReadDate(System.currentTimeMillis());
                // Only books the shelf accepts count toward the number in the toast.
                if (BookShelfManager.getInstance().addBook(book, true)) {
                    count++;
                }
            }
        }
        ToastUtil.show(getString(R.string.b_import_done, count));
        finish();
    }
}

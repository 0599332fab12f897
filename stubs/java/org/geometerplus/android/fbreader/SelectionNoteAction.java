// Stand-in for the reading engine's action that makes a reading note on the selected text: a new local
// note (id "l…") at the selection's start, handed to the screen's note editor.
package org.geometerplus.android.fbreader;

import android.app.Activity;

import com.ixneren.readerapi.beans.BookReadNote;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class SelectionNoteAction extends FBAndroidAction {
    public SelectionNoteAction(Activity activity, FBReaderApp reader) {
        super(activity, reader);
    }

    @Override
    public boolean isEnabled() {
        return selectedText() != null && Reader.Model != null;
    }

    @Override
    protected void run(Object... params) {
        ZLTextView.Selection selection = Reader.getTextView().getEditSelection();
        ZLFile file = Reader.Model.Book.File;
        BookReadNote note = new BookReadNote();
        note.note_Id = "l" + System.currentTimeMillis();
        note.bookId = file.getShelfBook() != null ? file.getShelfBook().getBookId() : file.getBookId();
        note.bookName = file.getShelfBook() != null ? file.getShelfBook().getName() : file.getBookName();
        note.chapterId = selection.Start.getTag();
        note.bookContent = selection.Text;
        note.noteContent = "";
        note.lastUpateDate = System.currentTimeMillis();
        note.setMarkPosition(selection.Start);
        Reader.getAppContext().showNoteDialog(note);
        endSelection();
    }
}

// Stand-in for the reading engine's library singleton: holds the application context, the engine's
// preferences and the folder where chapter texts are kept.
package org.geometerplus.zlibrary.core.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public abstract class ZLibrary {
    private static ZLibrary ourInstance;
    private final Context myContext;

    public static ZLibrary Instance() {
        return ourInstance;
    }

    protected ZLibrary(Context context) {
        myContext = context.getApplicationContext();
        ourInstance = this;
    }

    public Context getContext() {
        return myContext;
    }

    public SharedPreferences prefs() {
        return myContext.getSharedPreferences("zlibrary", Context.MODE_PRIVATE);
    }

    /** Chapter text files live under this folder: online ones in bookId/, local books in txt/. */
    public File getBooksDir() {
        return new File(myContext.getFilesDir(), "books");
    }
}

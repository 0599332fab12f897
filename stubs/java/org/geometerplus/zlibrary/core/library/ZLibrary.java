// Stand-in for the reading engine's library singleton: gives the running application's context, the engine's
// preferences and the folder where chapter texts are kept.
package org.geometerplus.zlibrary.core.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

import java.io.File;

public abstract class ZLibrary {
    private static ZLibrary ourInstance;

    public static ZLibrary Instance() {
        return ourInstance;
    }

    protected ZLibrary(Context context) {
        ourInstance = this;
    }

    public Context getContext() {
        return CommonApp.getApp();
    }

    public SharedPreferences prefs() {
        return getContext().getSharedPreferences("zlibrary", Context.MODE_PRIVATE);
    }

    /** Chapter text files live under this folder: online ones in bookId/, local books in txt/. */
    public File getBooksDir() {
        return new File(getContext().getFilesDir(), "books");
    }
}

/*
 * Button that starts reading aloud. With no plugin yet, a tap starts a PluginTask on TaskExecutor
 * that fetches plugin info for the current book's id. onPostExecute stores the result and, if the
 * widget still has its menu listener, calls speak, which passes SpeechHelper's voice and speed and
 * the plugin's path to onStartTts. Later taps speak at once, and pluginTask is non-null while a
 * fetch runs, so taps during it start no second fetch. init must come first: taps do nothing
 * before it and after release.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.task.TaskExecutor;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.tts.jar.SpeechHelper;
import com.ixneren.tts.jar.TTSListener;
import com.tortevio.txtmfdzs.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * The read-aloud button of the read menu. The first tap gets the speech plugin of the book from
 * the server (a book without one uses the engine on the device), then reading starts with the
 * voice and speed last chosen.
 */
public class ReadTTSFloatWidget extends TextView implements View.OnClickListener {
    /**
     * Asked to hide the menu on every tap that goes on past the listener check.
     */
    public interface OnTtsMenuListener {
        void onHideMenu();
    }

    private ReadMenuListener menuListener;
    private OnTtsMenuListener ttsMenuListener;
    private TTSListener ttsCallback;
    /**
     * Null until a fetch succeeds; after a failure it stays null, so the next tap fetches again.
     */
    private PluginInfo plugin;
    private PluginTask pluginTask;

    public ReadTTSFloatWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.read_speak_start);
        setOnClickListener(this);
    }

    public void init(ReadMenuListener menuListener, OnTtsMenuListener ttsMenuListener, TTSListener ttsCallback) {
        this.menuListener = menuListener;
        this.ttsMenuListener = ttsMenuListener;
        this.ttsCallback = ttsCallback;
    }

    public PluginInfo getPlugin() {
        return plugin;
    }

    /** The plugin is being fetched: the button waits. */
    public void stop() {
        setEnabled(false);
        setText(R.string.read_speak_loading);
    }

    /** showPlay: the button can start reading again; text: what it says (null: its own word). */
    public void updateState(boolean showPlay, String text) {
        // Re-enables the button that stop disabled.
        setEnabled(true);
        if (text != null) {
            setText(text);
        } else {
            setText(showPlay ? R.string.read_speak_start : R.string.read_speak_load_fail);
        }
    }

    public void release() {
        if (pluginTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no reading starts after release.
            pluginTask.cancel(true);
        }
        menuListener = null;
        ttsMenuListener = null;
        ttsCallback = null;
    }

    @Override
    public void onClick(View v) {
        if (menuListener == null) {
            return;
        }
        if (ttsMenuListener != null) {
            ttsMenuListener.onHideMenu();
        }
        if (plugin != null) {
            speak();
        } else if (pluginTask == null) {
            FBReaderApp app = (FBReaderApp) ZLApplication.Instance();
            // With no app, model or shelf book, an empty id is sent as the task's single argument.
            ShelfItemBook book = app == null || app.Model == null ? null : app.Model.Book.File.getShelfBook();
            pluginTask = new PluginTask();
            if (ttsCallback != null) {
                ttsCallback.onInstalling();
            }
            TaskExecutor.getInstance().execute(pluginTask, book == null ? "" : book.getBookId());
        }
    }

    private void speak() {
        SpeechHelper helper = SpeechHelper.getInstance();
        // Always passes false as useOffline from here.
        menuListener.onStartTts(false, helper.getNowSpeaker(getContext()), helper.getNowSpeed(getContext()), plugin.getPath());
    }

    private class PluginTask extends AsyncTask<String, Void, PluginInfo> {
        private String error;

        @Override
        protected PluginInfo doInBackground(String... ids) {
            try {
                PluginInfo info = ReaderApi.getPluginInfo(ids[0]);
                // A null answer becomes an empty PluginInfo, so it counts as success and error
                // stays null.
                return info != null ? info : new PluginInfo();
            } catch (Exception e) {
                // Any failure yields the failure text and a null result, which leaves plugin null.
                error = getContext().getString(R.string.read_speak_load_fail);
                return null;
            }
        }

        @Override
        protected void onPostExecute(PluginInfo info) {
            // Cleared first so that a tap after a failure can start a new fetch.
            pluginTask = null;
            plugin = info;
            if (ttsCallback != null) {
                // Reports (true, null) on success and (false, message) on failure.
                ttsCallback.onInstalled(info != null, error);
            }
            if (info != null && menuListener != null) {
                speak();
            }
        }
    }
}

package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixneren.readerapi.beans.UploadData;

import java.util.ArrayList;
import java.util.List;

/** The home menu guide's state, and the chapters read that are still to be reported. */
public class MenuGuidePrefs {
    private static final int MAX_UPLOADS = 500;
    private static MenuGuidePrefs instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private MenuGuidePrefs() {
        prefs = CommonApp.getApp().getSharedPreferences("menu_guide", Context.MODE_PRIVATE);
    }

    public static synchronized MenuGuidePrefs getInstance() {
        if (instance == null) {
            instance = new MenuGuidePrefs();
        }
        return instance;
    }

    /** Until the guide's state is "0" (seen). */
    public boolean shouldShowGuide() {
        // Nothing stored, or any state other than "0", shows the guide.
        return !"0".equals(prefs.getString("guide_state", null));
    }

    public void setGuideState(String state) {
        prefs.edit().putString("guide_state", state).apply();
    }

    /** The chapters read so far, oldest first. */
    private List<UploadData> getUploadData() {
        List<UploadData> list = gson.fromJson(prefs.getString("upload_data", "[]"), new TypeToken<List<UploadData>>() {
        }.getType());
        // Stored JSON of null gives null; an empty list is returned instead.
        return list != null ? list : new ArrayList<UploadData>();
    }

    /** Keeps a chapter read; past MAX_UPLOADS the oldest ones go. */
    public synchronized void saveUploadData(UploadData data) {
        // The whole list is read, changed and written back; synchronized so two saves do not lose
        // one. apply updates the preferences in memory at once, so the next read sees it.
        List<UploadData> list = getUploadData();
        list.add(data);
        // 500 kept plus one new: the oldest goes and 500 stay.
        while (list.size() > MAX_UPLOADS) {
            list.remove(0);
        }
        prefs.edit().putString("upload_data", gson.toJson(list)).apply();
    }

    /** Drops the chapters read kept so far. */
    public synchronized void clear() {
        // The guide's state stays.
        prefs.edit().remove("upload_data").apply();
    }
}

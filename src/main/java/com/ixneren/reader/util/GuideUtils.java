/*
 * Reads the guide from assets. listImages gives the sorted PNG paths, and both hasGuideImages and
 * loadGuideBitmaps are built on it. getGuideConfig parses the config file into GuideConfig. Every
 * call lists the assets again; nothing is cached.
 */
package com.ixneren.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysanor.common.utils.AssetUtil;
import com.cysanor.common.utils.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first-run guide: its pages are the PNGs in assets/guide (in name order), its config is
 * assets/guide/config.json ({"type":"web","url":…} opens that page after the guide).
 */
public class GuideUtils {

    private static final String DIR = "guide";

    public static class GuideConfig {
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    private static List<String> listImages(Context context) {
        List<String> names = new ArrayList<String>();
        try {
            // list can return null, and an IOException leaves the list empty, so hasGuideImages
            // then reports no guide.
            String[] files = context.getAssets().list(DIR);
            if (files != null) {
                // The sort is plain string order, so "10.png" comes before "2.png".
                Arrays.sort(files);
                for (String name : files) {
                    // The match is case-sensitive, so a file ending in ".PNG" is not a page.
                    if (name.endsWith(".png")) {
                        names.add(DIR + "/" + name);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    public static boolean hasGuideImages(Context context) {
        return !listImages(context).isEmpty();
    }

    /** The guide pages decoded; pages that fail to decode are left out. */
    public static List<Bitmap> loadGuideBitmaps(Context context) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String path : listImages(context)) {
            try {
                InputStream in = context.getAssets().open(path);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                } finally {
                    // The stream is closed even when decoding throws; an open failure only skips
                    // that page.
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmaps;
    }

    /** The guide's config, or null when there is none. */
    public static GuideConfig getGuideConfig(Context context) {
        return JsonUtil.fromJson(AssetUtil.readText(context, DIR + "/config.json"), GuideConfig.class);
    }
}

package com.cysanor.common;

/** The app's root folder on external storage (files dir when there is none); set by CommonApp. */
public class AppPaths {
    /**
     * Null until CommonApp.onCreate runs, so read it only after that.
     */
    public static String rootPath;
}

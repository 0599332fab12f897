package com.cysanor.common;

/** Where exported data (e.g. the databases) goes; set by CommonApp. */
public class CommonConfig {
    public static String EXPORT_DIR;
}

package com.ixneren.readerapi.plugin;

/** A reader plugin (the TTS engine) as the server describes it: where its files are. */
public class PluginInfo {

    /**
     * Null until setPath is called; nothing here checks that the path exists.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

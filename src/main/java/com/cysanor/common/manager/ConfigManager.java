package com.cysanor.common.manager;

/**
 * This run's state of the start-up prompts: whether the ad prompt has been dealt with.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    /**
     * Not stored anywhere, so it is false again at each process start.
     */
    private boolean adHandled;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setAdHandled(boolean handled) {
        adHandled = handled;
    }

    public boolean isAdHandled() {
        return adHandled;
    }
}

/*
 * Each constant is a path that UrlRequest.toUrl turns into a full URL carrying the common
 * parameters.
 */
package com.ixneren.readerapi.network.url;

/**
 * Paths of the JSON API that RequestManager requests (with UrlRequest).
 */
public class WebParamaters {
    public static final String GET_SEARCH_HOT_TOP = "/api/search/hot";
    public static final String GET_SEARCH_ONLINE = "/api/search/words";
    public static final String GET_SEARCH_KEYWORDS = "/api/search";
    public static final String GET_RANK_TITLES = "/api/rank/titles";
    public static final String GET_RANK_CONTENT = "/api/rank/content";
    public static final String GET_TASK_MENU = "/api/task/menu";
    public static final String GET_TASK_LIST = "/api/task/list";
    public static final String GET_TASK_REWARD = "/api/task/reward";
    public static final String GET_TASK_CENTER = "/api/task/center";
    /**
     * RedDotManager.put compares a URL with this path's full URL to decide when to notify the
     * callbacks waiting for task red dots.
     */
    public static final String GET_RED_DOT_TASK = "/api/task/reddot";
    public static final String GET_REFRESH_TASK = "/api/task/coins";
}

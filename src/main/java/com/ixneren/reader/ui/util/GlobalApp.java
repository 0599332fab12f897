/*
 * Application object that sets up the reader's shared services at startup and then acts as a
 * process-wide hub for them. onCreate runs first: it may call an add-on through reflection, gives
 * the server domains to the DNS resolver, opens the database helper, configures the image loader
 * and the display options that screens fetch through getters, and seeds the process-check log from
 * a bundled asset when the reporter is empty. Later calls read and write user settings through
 * preference helpers, route URLs by which activity is in front, and reach an optional push module
 * by reflection. exitApp releases the managers and empties the caches, including the in-memory
 * sign-in cache.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.ui.FlashActivity;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.NovicePackManager;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.beans.entity.ProcessCheckBody;
import com.ixneren.readerapi.db.DataHelper;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.manager.AwardManager;
import com.ixneren.readerapi.manager.ReaderCacheManager;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.AppConstants;
import com.cysanor.common.CommonApp;
import com.cysanor.common.dns.DnsManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.ProcessCheckLog;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.AssetUtil;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.JsonUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.tortevio.txtmfdzs.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reached from anywhere through getInstance, which casts the base class's application instance;
 * the fields below are set in onCreate and stay null until it has run.
 */
public class GlobalApp extends CommonApp {
    private BookShelfConfig bookShelfConfig;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions vipOptions;
    private DisplayImageOptions bookCoverOptions;
    private DisplayImageOptions nanCoverOptions;
    private DisplayImageOptions appIconOptions;
    private DataHelper dataHelper;
    /**
     * Static, so every caller in the process shares it; addStringLists merges into it and the
     * lookups below read from it.
     */
    private static Map<String, List<String>> stringListMap = new HashMap<String, List<String>>();
    private ConfigPrefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // The add-on is looked up by name, so the app runs without it; any failure, including a
        // missing class, is only printed and startup continues. The static method is called with a
        // null receiver, the app and the CNID parameter.
        if (CommonParams.dnaEnabled) {
            try {
                Class helperClass = Class.forName("com.cysanor.du_dna.DNAHelper");
                Method method = helperClass.getMethod("go", Context.class,
                        String.class);
                method.invoke(null, this, CommonParams.getParam(CommonParams.ParamType.CNID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Domains are registered before other startup work; onNetStateChanged repeats this same
        // call.
        DnsManager.getInstance().setResolveDomains(getResolveDomains());
        AppSession.getInstance();
        prefs = ConfigPrefs.getInstance();
        ReaderCacheManager.init();
        // OrmLite's helper is obtained once here and kept for getDataHelper, so every caller
        // shares one database helper.
        dataHelper = OpenHelperManager.getHelper(getApplicationContext(), DataHelper.class);
        bookShelfConfig = new BookShelfConfig();

        // Loader threads run at priority 3 (normal 5 minus 2) so decoding yields to the UI thread;
        // LIFO order loads the most recently requested image first, disk cache files are named by
        // the MD5 of the image URI, and only one decoded size per URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        // coverOptions and bookCoverOptions are built identically: the default cover shows while
        // loading, for an empty URI and on failure, and results are cached in memory and on disk.
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv3_default_cover_ixneren)
                .showImageForEmptyUri(R.drawable.rv3_default_cover_ixneren)
                .showImageOnFail(R.drawable.rv3_default_cover_ixneren)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        bookCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv3_default_cover_ixneren)
                .showImageForEmptyUri(R.drawable.rv3_default_cover_ixneren)
                .showImageOnFail(R.drawable.rv3_default_cover_ixneren)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Same caching as the covers, with a different placeholder image.
        nanCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv3_nan1)
                .showImageForEmptyUri(R.drawable.rv3_nan1)
                .showImageOnFail(R.drawable.rv3_nan1).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        // VIP badge images are cached neither in memory nor on disk, so each display loads them
        // again, and only a failed load falls back to the local badge.
        vipOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.vip)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();//VIP标志
        // Handed out by getImageOptions and used for app icons.
        appIconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv4_app_icon)
                .showImageForEmptyUri(R.drawable.rv4_app_icon)
                .showImageOnFail(R.drawable.rv4_app_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        AppContextHolder.init(getApplicationContext());

        TaskExecutor.getInstance();
        // The ad SDK is started only when the generalize flag is on, while exitApp releases it
        // either way.
        if (CommonParams.generalizeEnabled) {
            AdSdkManager.getInstance().init();
        }

        // Capacity is the heap limit in bytes divided by 1024 and by 16; with a 256 MB limit that
        // is 268435456 / 1024 / 16 = 16384. LruCache counts entries unless sizeOf is overridden,
        // so this is an entry count, and only the SIGN_DAT key is ever stored.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 1024 / 16;
        signInCache = new LruCache<String, SignInData>(cacheSize);
        restoreProcessCheckLogs();
    }

    /**
     * Seeds the reporter with the bundled check entries only when it holds no logs, so existing
     * logs are not added to. Each seeded entry is marked as not an exception, stamped with the
     * current time in milliseconds as a string and given an empty reason before it is added.
     */
    private void restoreProcessCheckLogs() {
        StatReporter reporter = StatReporter.getInstance(getApp());
        if (reporter != null) {
            List<ProcessCheckLog> logs = reporter.getLogs();
            if ((logs == null || logs.size() <= 0)) {
                List<ProcessCheckLog> assetLogs = loadProcessCheckLogs();
                if (assetLogs != null) {
                    for (int i = 0; i < assetLogs.size(); i++) {
                        ProcessCheckLog item = assetLogs.get(i);
                        item.setExceLog(false);
                        String timeDate = String.valueOf(System.currentTimeMillis());
                        item.setTimeDate(timeDate);
                        item.setReasonStr("");
                        reporter.addLog(item);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the app is unavailable or the asset text is null or empty, and the caller
     * then adds nothing.
     */
    private List<ProcessCheckLog> loadProcessCheckLogs() {
        if (getApp() != null) {
            String assetPath = "app_cfg/check_process_data.json";
            String json = AssetUtil.readText(getApp(), assetPath);
            if (!TextUtils.isEmpty(json)) {
                return parseProcessCheckLogs(json);
            }
        }
        return null;
    }

    /**
     * Returns the parsed body's log list, or null when parsing yields no body; the list itself may
     * also be null, which the caller checks.
     */
    private List<ProcessCheckLog> parseProcessCheckLogs(String json) {
        ProcessCheckBody body = JsonUtil.fromJson(json, ProcessCheckBody.class);
        if (body != null) {
            return body.logs;
        }
        return null;
    }

    /**
     * onNetStateChanged reads this again, so a change in UrlManager's list reaches the resolver on
     * the next network change.
     */
    public String[] getResolveDomains() {
        return UrlManager.getResolveDomains();
    }

    @Override
    public String getUserAgent() {
        // Whatever setUserAgent last stored is returned as is; no default is supplied here.
        String userAgent = PrefsHelper.getInstance().getUserAgent();
        LogUtil.info(this, "user-agent:" + userAgent);
        return userAgent;
    }

    public void setUserAgent(String value) {
        PrefsHelper.getInstance().setUserAgent(value);
    }

    @Override
    public int getAccountId() {
        return AppSession.getInstance().getAccountId();
    }

    @Override
    public String getClientTag() {
        // A null or empty stored tag falls back to AppConstants.DEFAULT_CLIENT_TAG, so callers
        // never get an empty tag.
        String value = PrefsHelper.getInstance().getClientTag();
        if (value != null && value.length() > 0) {
            return value;
        }
        return AppConstants.DEFAULT_CLIENT_TAG;
    }

    @Override
    public boolean isNightMode() {
        // Derived from the current reading style, so switching to a night style turns this flag
        // on.
        return ReadStyle.isNight(ReadSettings.getReadStyle());
    }

    @Override
    public void closeReadPage() {
        Activity activity = getCurrentActivity();
        // Acts only when the reading screen is in front; its screen-timeout setting is reset
        // before the back press closes it.
        if (activity != null && activity instanceof ReadActivity) {
            ScreenTimeoutUtil.reset(activity);
            activity.onBackPressed();
        }
    }

    @Override
    public String getAccountName() {
        return AppSession.getInstance().getAccountName();
    }

    /**
     * Created at the end of onCreate and emptied by clearSignInCache; it holds a copy of what
     * SignInManager's storage keeps under SIGN_DAT.
     */
    private LruCache<String, SignInData> signInCache;

    /**
     * Reads the cache first and falls back to SignInManager's storage, copying a hit into the
     * cache so the next call skips storage. Returns null when neither has data; a null is not
     * cached, so storage is asked again next time.
     */
    public SignInData loadSignInData() {
        SignInData signInData = null;
        if (signInCache != null && signInCache.get("SIGN_DAT") != null) {
            signInData = signInCache.get("SIGN_DAT");
        }
        if (signInData == null) {
            signInData = (SignInData) SignInManager.getInstance().getStorage().get("SIGN_DAT");
            if (signInData != null) {
                signInCache.put("SIGN_DAT", signInData);
            }
        }
        return signInData;
    }

    /**
     * Writes cache and storage together so loadSignInData sees the new value from either source.
     */
    public void saveSignInData(SignInData signInData) {
        signInCache.put("SIGN_DAT", signInData);
        SignInManager.getInstance().getStorage().put("SIGN_DAT", signInData);
    }

    public void saveReadStyle(ReadStyle readStyle) {
        // A null style is ignored, leaving the stored value as it was.
        if (readStyle != null) {
            prefs.putString("key_read_style", readStyle.value());
        }
    }

    /**
     * Returns null when no style was saved, so callers have to supply their own default.
     */
    public ReadStyle loadReadStyle() {
        String style = prefs.getString("key_read_style");
        if (!TextUtils.isEmpty(style)) {
            return ReadStyle.toStyle(style);
        }
        return null;
    }

    @Override
    public void openUrl(String url) {
        // Routes the URL one of three ways. With no activity in front, the launcher intent starts
        // in a new task carrying the URL as the url extra. With the splash screen in front and it
        // the only activity, the URL is given to it through setUrl; with more activities open, the
        // resolved intent starts at once. Otherwise the resolved intent starts in a new task.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            // 应用被销毁
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            // NEW_TASK is required because the application context, not an activity, starts the
            // intent; RESET_TASK_IF_NEEDED brings an existing task back to its root state.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (activity != null && activity instanceof FlashActivity) {
            // 应用还存在，但在开屏activity还未跳转的状况下
            List<Activity> list = getInstance().getActivities();
            // For example, the splash screen plus a surviving home screen gives a size of 2, so
            // the URL opens right away instead of going through the splash screen.
            if (list.size() > 1) {
                Intent intent = IntentNavigator.resolveUrlIntent(this, url, null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                ((FlashActivity) activity).setUrl(url);
            }
        } else {
            // 正常状态
            Intent intent = IntentNavigator.resolveUrlIntent(this, url, null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void setUserId(long userId) {
        PrefsHelper.getInstance().setUserId(userId);
    }

    @Override
    public void setSyncTime(long time) {
        PrefsHelper.getInstance().setSyncTime(time);
    }

    @Override
    public Intent getUrlIntent(String url, String download) {
        // download is passed through unchanged; openUrl always passes null here.
        return IntentNavigator.resolveUrlIntent(this, url, download);
    }

    public static GlobalApp getInstance() {
        // The cast throws ClassCastException if the base class holds an application of another
        // type.
        return (GlobalApp) getApp();
    }

    /**
     * Each options getter returns one shared object built in onCreate, or null before onCreate
     * runs.
     */
    public DisplayImageOptions getCoverOptions() {
        return coverOptions;
    }

    public DisplayImageOptions getBookCoverOptions() {
        return bookCoverOptions;
    }

    public DisplayImageOptions getNanCoverOptions() {
        return nanCoverOptions;
    }

    public BookShelfConfig getBookShelfConfig() {
        return bookShelfConfig;
    }

    public DataHelper getDataHelper() {
        return dataHelper;
    }

    public DisplayImageOptions getImageOptions() {
        // Returns the app-icon options despite the general name.
        return appIconOptions;
    }

    private Activity mainActivity;

    /** The home screen while it lives. */
    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public void clearMainActivity() {
        mainActivity = null;
    }

    /** On a new network the server's domains are resolved again. */
    public void onNetStateChanged() {
        DnsManager.getInstance().setResolveDomains(getResolveDomains());
    }

    /** The settings tip shows while push is on but the system blocks the app's notifications. */
    public boolean shouldShowSysSettingTip() {
        return CommonParams.pushEnabled && !NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /** The guide keeps clear of the status bar at the top and the navigation bar at the bottom. */
    public int getGuideTopPadding() {
        return DensityUtil.getStatusBarHeight(this);
    }

    public int getGuideBottomPadding() {
        // getIdentifier returns 0 when the platform has no such dimension, which gives zero
        // padding; otherwise the height is in pixels.
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public void exitApp() {
        // The base class's exit runs first, then each manager is released in turn; AwardManager
        // only loses its callback, AdSdkManager is released even if it was never initialized, and
        // the sign-in cache is emptied last.
        super.exitApp();

        MessageCenter.clear();
        ReaderCacheManager.clear();

        TaskExecutor.getInstance().shutdown();

        BookShelfManager.getInstance().release();

        GeneralizeManager.getInstance().release();
        AdSdkManager.getInstance().release();

        MenuGuidePrefs.getInstance().clear();
        SignInManager.getInstance().release();
        NovicePackManager
                .getInstance().release();
        AwardManager.getInstance().setCallback(null);

        clearSignInCache();
    }

    /**
     * A key already in the static map has its list replaced, not extended; a null map is ignored.
     */
    public void addStringLists(Map<String, List<String>> maps) {
        if (maps != null) {
            stringListMap.putAll(maps);
        }
    }

    /**
     * Returns false both when the key is absent and when its list lacks the value; hasStringKey
     * tells those two cases apart.
     */
    public boolean containsStringValue(String key, String value) {
        List<String> list = stringListMap.get(key);
        if (list != null) {
            return list.contains(value);
        }
        return false;
    }

    public boolean hasStringKey(String key) {
        return stringListMap.containsKey(key);
    }

    public PrefsHelper getUserInfo() {
        return PrefsHelper.getInstance();
    }

    /**
     * Each push method looks up the push module by name at call time, so the app runs without it;
     * a missing class or method, an access error or an exception inside the call is only printed.
     * The module always gets the application context, never the passed one, so no activity is
     * held. Nothing happens while push is disabled.
     */
    public final void initPush(final Context context, final boolean debug) {
        if (CommonParams.pushEnabled) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("init",
                            Context.class, boolean.class);
                    if (method != null)
                        method.invoke(null, context.getApplicationContext(), debug);
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same reflective pattern, invoking turnOn with the application context.
     */
    public final void turnOnPush(final Context context) {
        if (CommonParams.pushEnabled) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("turnOn",
                            Context.class);
                    if (method != null)
                        method.invoke(null, context.getApplicationContext());

                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same reflective pattern, invoking turnOff with the application context.
     */
    public final void turnOffPush(final Context context) {
        if (CommonParams.pushEnabled) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("turnOff",
                            Context.class);
                    if (method != null)
                        method.invoke(null, context.getApplicationContext());

                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The only push call without arguments: cancelNotify is invoked with no context.
     */
    public final void cancelPushNotify() {
        if (CommonParams.pushEnabled) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("cancelNotify");
                    if (method != null)
                        method.invoke(null);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same reflective pattern, invoking postClientId with the application context.
     */
    public final void postPushClientId(final Context context) {
        if (CommonParams.pushEnabled) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("postClientId",
                            Context.class);
                    if (method != null)
                        method.invoke(null, context.getApplicationContext());

                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearSignInCache() {
        // evictAll is skipped when the cache is unset or already empty; afterwards loadSignInData
        // reloads from storage.
        if (signInCache != null && signInCache.size() > 0) {
            signInCache.evictAll();
        }
    }
}

/*
 * Holds static helpers that build intents for the app's screens, start them, and then set enter or
 * exit animations. URLs are sorted by kind before launch: ad URLs go to AdSdkManager,
 * account-center URLs to IndexActivity, sign-in URLs to SignInActivity, and anything else to
 * CommonWebActivity. Most helpers can finish the calling Activity afterwards. A Context that is
 * not an Activity never gets a transition or a finish, and it gets FLAG_ACTIVITY_NEW_TASK on the
 * paths that add it. Only startActivityMaybeFinish and openUrlWithTitle catch exceptions from the
 * launch.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.activity.SlidingBackActivity;
import com.tortevio.txtmfdzs.R;

/**
 * Activity 导航代码放在这里
 */

public class IntentNavigator {
    public static void startActivity(Context context, Intent intent) {
        startActivityMaybeFinish(context, intent, false);
    }

    /**
     * The caller is finished only after startActivity returns normally. If the launch throws, the
     * trace is printed and the caller stays open. A Context that is not an Activity is never
     * finished.
     */
    public static void startActivityMaybeFinish(Context context, Intent intent, boolean maybeFinish) {
        try {
            context.startActivity(intent);
            if (maybeFinish && context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAccountCenter(Context context) {
        openIndexUrl(context, UrlManager.getAccountCenterUrl());
    }

    /**
     * A null or empty targetUrl falls back to the account-center URL. Either way IndexActivity
     * receives "right" plus the URL. Nothing here catches a failed launch.
     */
    public static void openIndexUrl(Context context, String targetUrl) {
        String url;
        if (TextUtils.isEmpty(targetUrl)) {
            url = UrlManager.getAccountCenterUrl();
        } else {
            url = targetUrl;
        }
        Intent intent = IndexActivity.createIntent(context, "right", url);
        context.startActivity(intent);
    }

    public static void openSearch(Context context) {
        Intent intent = SearchActivity.newIntent(context);
        context.startActivity(intent);
        // The transition is set right after startActivity, because overridePendingTransition only
        // affects the launch that was just requested.
        applyWebEnterTransition(context);
    }

    public static void openUrl(Context context, String url) {
        openUrlMaybeFinish(context, url, false);
    }

    public static void openUrlMaybeFinish(Context context, String url, boolean maybeFinish) {
        openUrlWithTitle(context, url, null, maybeFinish);
    }

    /**
     * Checks run in a fixed order: ad, then account center, then sign-in, then plain web. A URL
     * that matches more than one check takes the first branch it matches. For an empty URL nothing
     * is started, but maybeFinish still applies, so ("", true) just closes the calling Activity.
     */
    public static void openUrlWithTitle(Context context, String url, String title, boolean maybeFinish) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (AdSdkManager.getInstance().isAdUrl(url)) {
                    AdSdkManager.getInstance().handleAdUrl(context, url);
                    applyWebEnterTransition(context);
                } else if (UrlManager.isAccountCentUrl(url)) {
                    openAccountCenter(context);
                } else if (UrlManager.isSignInUrl(url)) {
                    openSignIn(context);
                } else {
                    Intent intent = CommonWebActivity.newIntent(context, url, title);
                    // Starting an activity from a Context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    applyWebEnterTransition(context);
                }
            }
            if (maybeFinish && context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same classification as openUrlWithTitle but returns the intent without starting it
     * or setting a transition. It returns null for a null or empty URL. The account-center intent
     * carries the given URL, not the fixed account-center URL. Only the plain-web intent gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent resolveUrlIntent(Context context, String url, String title) {
        Intent intent = null;

        if (!TextUtils.isEmpty(url)) {
            if (AdSdkManager.getInstance().isAdUrl(url)) {
                intent = AdSdkManager.getInstance().createAdIntent(url);
            } else if (UrlManager.isAccountCentUrl(url)) {
                intent = IndexActivity.createIntent(context, "right", url);
            } else if (UrlManager.isSignInUrl(url)) {
                intent = SignInActivity.newIntent(context);
            } else {
                intent = CommonWebActivity.newIntent(context, url, title);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }

        return intent;
    }

    /**
     * Only the account-center check is applied here. Ad and sign-in URLs open in CommonWebActivity
     * along with the extra source argument.
     */
    public static void openWebUrl(Context context, String url, String title, String source) {
        if (!TextUtils.isEmpty(url)) {
            if (UrlManager.isAccountCentUrl(url)) {
                openAccountCenter(context);
            } else {
                Intent intent = CommonWebActivity.newIntentWithArgs(context, url, title, source);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                applyWebEnterTransition(context);
            }
        }
    }

    public static void openBookStore(Context context, boolean maybeFinish) {
        Intent intent = IndexActivity.createIntent(context, "right", UrlManager.getBookStoreIndexUrl());
        context.startActivity(intent);

        // Finishing happens after the launch, and only when asked and when the context is an
        // Activity.
        if (maybeFinish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Always asks to finish the caller, so the calling Activity closes once IndexActivity starts.
     */
    public static void openHome(Context context) {
        Intent intent = IndexActivity.createIntent(context);
        startActivityMaybeFinish(context, intent, true);
    }

    /**
     * An empty tab falls back to openHome. Otherwise IndexActivity receives "none" and the tab
     * string, and the caller is finished.
     */
    public static void openIndexTab(Context context, String tab) {
        if (TextUtils.isEmpty(tab)) {
            openHome(context);
        } else {
            Intent intent = IndexActivity.createIntent(context, "none", tab);

            startActivityMaybeFinish(context, intent, true);
        }
    }

    /**
     * Walks every activity GlobalApp tracks and keeps the IndexActivity instances.
     * SlidingBackActivity instances other than the passed context close through finishSelf(true).
     * The context itself and all other activities get a plain finish().
     */
    public static void finishOtherActivities(Context context) {
        for (Activity activity : GlobalApp.getInstance().getActivities()) {
            if (!(activity instanceof IndexActivity)) {
                if (activity instanceof SlidingBackActivity && activity != context) {
                    ((SlidingBackActivity) activity).finishSelf(true);
                } else {
                    activity.finish();
                }
            }
        }
    }

    public static void openComment(Context context, String fromId, int index, String beginText, String h5IndexActivityUrl, String type, String toId, String defaultValue, boolean isWelfareActivity) {
        Intent intent = CommonCommentActivity.newIntent(context, fromId, index, beginText, h5IndexActivityUrl, type, toId, defaultValue, isWelfareActivity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        applyWebEnterTransition(context);
    }

    public static void openSendComment(Context context, String bookId, boolean isBookDetailOpenIt, String title) {
        Intent intent = SendCommentActivity.newIntent(context, bookId, isBookDetailOpenIt, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // When opened from book detail, the screen uses the dialog-style enter animation with the
        // caller kept in place; otherwise it uses the web enter animation.
        if (isBookDetailOpenIt) {
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.common_dialog_enter, R.anim.common_anim_act_keep);
            }
        } else {
            applyWebEnterTransition(context);
        }
    }

    public static void openPay(Context context, String url, String title) {
        openPayForResult(context, url, title, -1);
    }

    /**
     * A negative requestCode (openPay passes -1) does a plain launch. A code of zero or more needs
     * an Activity; with any other Context nothing is started. The dialog enter animation is
     * applied whenever the context is an Activity.
     */
    public static void openPayForResult(Context context, String url, String title, int requestCode) {
        if (requestCode < 0) {
            context.startActivity(PayWebActivity.createIntent(context, url, title));
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(PayWebActivity.createIntent(context, url, title), requestCode);
            }
        }
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.common_dialog_enter, R.anim.common_anim_act_keep);
        }
    }

    public static void openBookPayOrWeb(Context context, ChapterContent chapterContent, int requestCode) {
        // Chapters whose source id passes the ShelfItemBook check open PayWebActivity's chapter
        // intent directly. All others are paid through a chapter-pay URL built from the book and
        // chapter ids, passed with a null title.
        if (ShelfItemBook.isMiguBookId(chapterContent.getSourceId())) {
            if (requestCode < 0) {
                context.startActivity(PayWebActivity.createChapterIntent(context, chapterContent));
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(PayWebActivity.createChapterIntent(context, chapterContent), requestCode);
                }
            }
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.common_dialog_enter, R.anim.common_anim_act_keep);
            }
        } else {
            openPayForResult(context, UrlManager.getChapterPayUrl(chapterContent.getBookId(), chapterContent.getChapterId()), null, requestCode);
        }
    }

    /**
     * PayWebActivity leaves with the dialog exit animation, matching the dialog enter used when
     * pay screens open. Every other activity uses the native slide-out.
     */
    public static void applyBackTransition(Activity activity) {
        if (activity instanceof PayWebActivity) {
            activity.overridePendingTransition(R.anim.common_anim_act_keep, R.anim.common_dialog_exit);
        } else {
            activity.overridePendingTransition(R.anim.common_anim_act_keep, R.anim.common_act_native_out);
        }
    }

    /**
     * Does nothing for a Context that is not an Activity, because only an Activity can override
     * its pending transition.
     */
    private static void applyWebEnterTransition(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.common_anim_act_web_in, R.anim.common_anim_act_keep);
        }
    }

    public static void openSignIn(Context context) {
        context.startActivity(SignInActivity.newIntent(context));
        applyWebEnterTransition(context);
    }

    public static void openTaskWelfare(Context context) {
        context.startActivity(new Intent(context, TaskWelfareActivity.class));
    }

    /**
     * Three fixed names map to screens. Any other non-empty string is treated as a URL and sent
     * through openUrl's classification. A null or empty value is ignored.
     */
    public static void routeByName(Context context, String info) {
        if (!TextUtils.isEmpty(info)) {
            if (TextUtils.equals("toHelpCenter", info)) {
                context.startActivity(HelpCenterActivity.createIntent(context));
            } else if (TextUtils.equals("signIn", info)) {
                openSignIn(context);
            } else if (TextUtils.equals("taskWelf", info)) {
                openTaskWelfare(context);
            } else {
                openUrl(context, info);
            }
        }
    }
}

/*
 * Bridges a WebView page and the native reader. The page calls the @JavascriptInterface methods
 * here, and the class answers by starting activities, updating the shelf, download, account and
 * pay managers, or posting MessageCenter messages. It can also push results back through
 * WebViewController.loadUrl as "javascript:" calls such as loginByClient and
 * jsCheckDownloadStateByClient. Work that needs the UI thread is posted to a main-looper Handler,
 * because bridge methods arrive on a WebView background thread. Most posted tasks and async
 * callbacks recheck mIsDetoryed, which destory() sets after clearing queued handler work and
 * dropping the context and controller. State shared across calls includes the server buffer echoed
 * to the page, the last new-window request used to drop repeats, and a lazily created ShareHelper.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.MyReadNotesActivity;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.NovicePackManager;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.TaskWelfareActivity;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.manager.AwardManager;
import com.ixneren.readerapi.account.OauthManager;
import com.ixneren.readerapi.account.OauthResult;
import com.ixneren.readerapi.beans.AvatarInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.pay.PayHelper;
import com.ixneren.readerapi.pay.PayInfo;
import com.ixneren.readerapi.pay.PayResult;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.RedDotManager;
import com.ixneren.readerapi.network.ResponseParser;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.thirdpay.ThirdPayManager;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.update.UpdateInfo;
import com.cysanor.common.update.ConfigManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 与 java 相互调用
 */
public class JsAndJava implements Serializable {

    private static final long serialVersionUID = 534022995350381242L;
    private static final String TAG = JsAndJava.class.getSimpleName();
    /**
     * Context that activities and toasts are started from. Several methods cast it to Activity, so
     * it is expected to be one when those calls arrive. destory() sets it to null.
     */
    private Context mContext;
    /**
     * Target for page-side effects: results sent back to the script go through its loadUrl as
     * "javascript:" URLs, and navigation, loading and refresh requests go to it directly.
     */
    private WebViewController mWebViewController;
    /**
     * Starts null, so until jsSetServerBuffer runs, the page receives the text "null" in the
     * buffer field. jsClearServerBuffer sets it to an empty string, not null.
     */
    private String mServerBuffer; // 服务器动态下发的参数，使用方法，请参见 Ja2Js_SetUserInfo 方法
    /**
     * Set once by destory() and never reset. The checks of it stop calls and callbacks that arrive
     * or complete later from using the nulled context and controller.
     */
    private boolean mIsDetoryed = false; // 是否已经销毁了 JsAndJava

    public JsAndJava(Context context, WebViewController controller) {
        mContext = context;
        mWebViewController = controller;
        mIsDetoryed = false;
        // Bound to the main looper: JavaScript bridge calls run on a WebView background thread, so
        // work that needs the UI thread is posted here.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    private Handler mMainHandler;

    /**
     * Tears the bridge down. Removing queued callbacks first keeps posted runnables from running
     * against the nulled context, and the flag makes later calls and callbacks return early. It
     * also cancels any pending ReadNavigator load started through tryRead.
     */
    public void destory() {
        if (null != mMainHandler) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        mContext = null;
        mWebViewController = null;
        mIsDetoryed = true;
        ReadNavigator.getInstance().cancelLoad();
    }

    /**
     * 打开新窗口: 注此操作产生新的WebView视图
     *
     * @param params
     */
    @JavascriptInterface
    public void jsNewWindow(String params) {
        // Opens a URL from the page's JSON {url, title, finish, passiveRefresh} in a new screen.
        // With passiveRefresh, a fresh "passive_<millis>" tag is stored on the controller and the
        // same value is handed to openWebUrl. Otherwise finish is passed on to openUrlWithTitle.
        // Malformed JSON shows an invalid-parameter toast.
        LogUtil.info(TAG, "jsNewWindow: " + params);

        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }

        //ignore the same params repeated within one second
        if (params.equals(mLastNewWindowParams)) {
            if (System.currentTimeMillis() - mLastNewWindowTime < 1000) {
                return;
            }
        }
        // The time is recorded only when a call gets through. Accepted at 5000 ms, a repeat at
        // 5600 ms is dropped; a repeat at 6100 ms is 1100 ms after the last accepted call and
        // opens again.
        mLastNewWindowTime = System.currentTimeMillis();
        mLastNewWindowParams = params;
        try {

            JSONObject jObject = new JSONObject(params);
            String url = jObject.optString("url");
            String title = jObject.optString("title");
            boolean finish = jObject.optBoolean("finish", false);
            boolean isPassiveRefresh = jObject.optBoolean("passiveRefresh", false);
            if (isPassiveRefresh) {
                String passTag = "passive_" + System.currentTimeMillis();
                mWebViewController.setPassiveRefreshTag(passTag);
                IntentNavigator.openWebUrl(mContext, url, title, passTag);
            } else {
                IntentNavigator.openUrlWithTitle(mContext, url, title, finish);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("非法参数");
        }

    }

    //记录上次openurl时的参数值
    private String mLastNewWindowParams;
    //记录上次openurl 的时间
    private long mLastNewWindowTime;

    /**
     * 清除WebView的历史记录
     */
    @JavascriptInterface
    public void jsClearHistory() {
        // Nothing is parsed; the controller's history is cleared directly.
        LogUtil.info(TAG, "jsClearHistory: ");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mWebViewController.clearHistory();
    }

    /**
     * 用来阅读书籍
     *
     * @param bookId
     * @param chapterId
     * @param bookName
     * @param authorName
     * @param authorId
     * @param cover
     */
    @JavascriptInterface
    public void jsReader(final String bookId, final String chapterId, final String bookName
            , final String authorName, final String authorId, final String cover) {
        // Builds a Type_IxneRen shelf book from the given fields and a chapter holding only its
        // id, then hands both to ReadNavigator.tryRead on the main thread. When reading finishes,
        // the listener calls jsClosePay, which posts message 4224, unless the bridge was destroyed
        // in the meantime.
        LogUtil.info(TAG, "jsReaderForDetail bookid:" + bookId + ", chaperId:" + chapterId + ", bookName:" + bookName);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked inside the runnable because destory() may run between posting and
                // execution.
                if (mIsDetoryed) {
                    return;
                }
                ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                book.setBookId(bookId);
                book.setName(bookName);
                book.setAuthorName(authorName);
                book.setAuthorId(authorId);
                book.setCover(cover);
                Chapter chapter = new Chapter();
                chapter.setId(chapterId);
                ReadNavigator.getInstance().tryRead(mContext, book, chapter, true, new ReadNavigator.ReadListener() {
                    @Override
                    public void onReadFinished(boolean pullupWebview) {
                        if (mIsDetoryed) {
                            return;
                        }
                        jsClosePay();
                    }
                });

            }
        });
    }


    /**
     * 打开外部浏览器
     *
     * @param url
     */
    @JavascriptInterface
    public void jsOpenBrowser(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW. When none is found, the exception is
        // only logged and the user sees nothing.
        LogUtil.info(TAG, "jsOpenBrowser: " + url);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 评论
     */
    @JavascriptInterface
    public void JsNewComment(String bookId, String buffer) {
        // Stores a new passive-refresh tag on the controller first, then opens the send-comment
        // page for the book with the same tag. This mirrors the passiveRefresh path of
        // jsNewWindow.
        LogUtil.info(TAG, "JsNewComment:" + buffer);
        //Activity is destroyed, should return

        if (mIsDetoryed) {
            return;
        }
        try {
            Integer.valueOf(buffer);
        } catch (Exception e) {
        }
        String passTag = "passive_" + System.currentTimeMillis();
        mWebViewController.setPassiveRefreshTag(passTag);
        IntentNavigator.openSendComment(mContext, UrlManager.getBookToSendCommentUrl(bookId), false, passTag);
    }

    /**
     * 点击回复刷新评论页
     *
     * @param pagedata
     */
    @JavascriptInterface
    public void jsDoReplyComment(String bid, final String pagedata) {
        LogUtil.info(TAG, "jsDoReplyComment " + pagedata);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
            }
        });

    }

    /**
     * 评论详情回调
     */
    @JavascriptInterface
    public void JsShowCommentDetail(String bookId, String typeFlag, String title, String commentInfo,
                                    String nickName, String username, String dvalue, String bid) {
        LogUtil.info(TAG, "JsShowCommentDetail:" + title);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }

    }

    /**
     * 评论列表页回调
     */
    @JavascriptInterface
    public void JsShowCommentScreen(String bookId, String bookSource,
                                    String bookName, String authorName, String authorId, String bookCoverUrl, String chapterIndex) {
        LogUtil.info(TAG, "JsShowCommentScreen:" + bookSource);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }

        // A bookSource that is null or not an integer leaves the type at 0: "2" gives 2, "abc"
        // gives 0.
        int btype = 0;
        try {
            btype = Integer.valueOf(bookSource);
        } catch (Exception e) {
        }
        IntentNavigator.openComment(mContext, bookId, btype, UrlManager.getBookCommentListUrl(bookId), authorId, chapterIndex, authorName, bookCoverUrl, true);

    }


    /**
     * 发表评论/回复的结果回调
     */
    @JavascriptInterface
    public void jsSendCommentResult(String buffer) {
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        // Posts message 4207 only when the JSON "result" is 0. optInt also returns 0 for a missing
        // key, so both {"result":0} and {} post. {"result":1} and invalid JSON do nothing beyond
        // logging.
        if (TextUtils.isEmpty(buffer)) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(buffer);
            int result = jObject.optInt("result");
            if (result == 0) {
                Message message = Message.obtain();
                message.what = 4207;
                MessageCenter.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 从详情跳到阅读界面。
     */
    @JavascriptInterface
    public void jsReaderForDetail(final String bookId, final String chapterId, final String bookName
            , final String authorName, final String authorId, final String cover) {
        // Same flow as jsReader: a Type_IxneRen book and an id-only chapter go to
        // ReadNavigator.tryRead on the main thread, and completion triggers jsClosePay.
        LogUtil.info(TAG, "jsReaderForDetail bookid:" + bookId + ", chaperId:" + chapterId + ", bookName:" + bookName);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
                ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                book.setBookId(bookId);
                book.setName(bookName);
                book.setAuthorName(authorName);
                book.setAuthorId(authorId);
                book.setCover(cover);
                Chapter chapter = new Chapter();
                chapter.setId(chapterId);
                ReadNavigator.getInstance().tryRead(mContext, book, chapter, true, new ReadNavigator.ReadListener() {
                    @Override
                    public void onReadFinished(boolean pullupWebview) {
                        if (mIsDetoryed) {
                            return;
                        }
                        jsClosePay();
                    }
                });
            }
        });
    }


    /**
     * 把当前的用户信息传给 js
     */
    @JavascriptInterface
    public void jsUserInfo(String params) {
        // The params argument is only logged. The reply comes from Ja2Js_SetUserInfo, which calls
        // back into the page.
        LogUtil.info(TAG, "jsUserInfo " + params);
        Ja2Js_SetUserInfo();
    }

    /**
     * js 主动调用检测是否需要新版本
     */
    @JavascriptInterface
    public void jsDownLoadNewVersion(final String url, final String versionCode) {
        // The update decision runs on the main thread after a second destroyed check.
        LogUtil.info(TAG, "jsDownLoadNewVersion " + url);

        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }

                // An update is offered only for a digit-only, non-zero versionCode together with a
                // url that is neither empty nor "0"; every other case shows the up-to-date toast.
                // For example, url "0" with version "12" toasts, and version "0" toasts. A real
                // url with "12" goes on to Js2Ja_downLoadVersion, which posts once more before
                // showing the dialog.
                if (!TextUtils.isEmpty(versionCode) && TextUtils.isDigitsOnly(versionCode)) {
                    if (Integer.valueOf(versionCode) == 0) {
                        ToastUtil.show("已是最新版本");
                    } else {
                        if (!TextUtils.isEmpty(url) && !"0".equals(url)) {
                            Js2Ja_downLoadVersion(url, versionCode);
                        } else {
                            ToastUtil.show("已是最新版本");
                        }
                    }
                } else {
                    ToastUtil.show("已是最新版本");
                }
            }
        });
    }


    /**
     * JS 调用 Java，调用 本机相册，并且更改用户头像
     */
    @JavascriptInterface
    public void jsModifyUserPic(String params) {
        LogUtil.info(TAG, "jsModifyUserPic " + params);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        // The params argument is ignored; avatar selection is left to the controller.
        mWebViewController.pickAvatar();
    }

    @Deprecated
    @JavascriptInterface
    public void jsSetUserLoginInfo(String userId, String userName, String passwd, String tel, String email) {
        // Only logs the name and id and changes no state.
        LogUtil.info(TAG, "JsAndJava jsSetUserLoginInfo name=" + userName + " uid=" + userId);
    }


    @JavascriptInterface
    public void jsSetUserInfoV2(String params) {
        // Saves the account the page logged in with into AppSession, then refreshes the managers
        // that follow the user. Nothing happens unless "uid" is positive; a missing or non-numeric
        // uid reads as 0 through optInt. Empty params return even before the destroyed check.
        // After the refreshes, message 4221 is posted carrying the page's "tag" string, which is
        // empty if absent.
        LogUtil.info(TAG, "jsSetUserInfoV2");
        if (TextUtils.isEmpty(params)) return;
        if (mIsDetoryed) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);

            int uid = jsonObject.optInt("uid");
            if (uid > 0) {
                AvatarInfo avatarInfo = new AvatarInfo();
                avatarInfo.setUid(uid);
                avatarInfo.setNickName(jsonObject.optString("nickName"));
                avatarInfo.setUserName(jsonObject.optString("userName"));
                avatarInfo.setPassword(jsonObject.optString("pwd"));
                avatarInfo.setTel(jsonObject.optString("tel"));
                avatarInfo.setEmail(jsonObject.optString("email"));
                avatarInfo.setLevel(jsonObject.optInt("level"));
                avatarInfo.setLogo(jsonObject.optString("logo"));
                avatarInfo.setVipFlag(jsonObject.optInt("vipFlag"));
                avatarInfo.setIdSign(jsonObject.optString("idSign"));
                AppSession.getInstance().saveAvatarInfo(avatarInfo);

                //通知领奖任务刷新
                AwardManager.getInstance().refresh();
                NovicePackManager.getInstance().refresh();
                //刷新推广领取红点
                GeneralizeManager.getInstance().loadGeneralize("1");
                //刷新签到
                SignInManager.getInstance().refresh(false);

                Message msg = Message.obtain();
                String loginTag = jsonObject.optString("tag");
                msg.what = 4221;
                msg.obj = loginTag;
                MessageCenter.sendMessage(msg);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Deprecated
    @JavascriptInterface
    public void jsSetAccountInfo(String uid, String account, String accountLevel, String pic) {
        // Only logs its arguments; no account state changes.
        LogUtil.info(TAG, "jsSetAccountInfo uid:" + uid + "account1 url:" + pic + " level:" + accountLevel + " nickName:" + account);

    }


    /**
     * 第三方分享
     */
    @JavascriptInterface
    public void jsDiSanFangShare(String bookId, String bookName, String cover) {
        // Builds a Type_IxneRen book on the main thread and passes its id, name and getFullCover()
        // result to Js2Ja_DoShare. The context is cast to Activity because ShareHelper is built
        // from one the first time sharing runs.
        LogUtil.info(TAG, "jsDiSanFangShare");
        if (mIsDetoryed) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
                ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                book.setBookId(bookId);
                book.setName(bookName);
                book.setCover(cover);
                Js2Ja_DoShare(book.getBookId(),book.getName(),book.getFullCover(), (Activity) mContext);
            }
        });
    }

    /**
     * 章节下载，打开书籍的章节列表页
     */
    @JavascriptInterface
    public void jsDownloadChapters(String bookId, String bookName) {
        // Has no destroyed check of its own; Js2Ja_beginDownloadChapter performs it.
        LogUtil.info(TAG, "jsDownloadChapters bookId:" + bookId + ", bookName:" + bookName);
        Js2Ja_beginDownloadChapter(bookId, bookName);

    }

    @JavascriptInterface
    public void jsSetting() {
        LogUtil.info(TAG, "jsSetting");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }

        // Devices above API 10 (GINGERBREAD_MR1) open the general settings screen; older ones open
        // wireless settings.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            mContext.startActivity(new Intent(
                    android.provider.Settings.ACTION_SETTINGS));
        } else {
            mContext.startActivity(new Intent(
                    android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }

    }

    /**
     * 重新刷新前端页面
     */
    @JavascriptInterface
    public void jsRefreshButton() {
        LogUtil.info(TAG, "jsRefreshButton");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mWebViewController.refreshPage();
    }

    /**
     * 直接切换当前的url的值或者切入新的url
     *
     * @param params
     */
    @JavascriptInterface
    public void jsRefresh(String params) {
        // Forwards params unchanged to jsRefreshV2, which logs again.
        LogUtil.info(TAG, "jsRefresh " + params);
        jsRefreshV2(params);
    }

    @JavascriptInterface
    public void jsRefreshV2(String params) {
        // Expects JSON {url, clear, switch}. switch defaults to "self", which loads url and passes
        // clear as removeCurrent. "pre" goes back one page. Any other switch value does nothing.
        LogUtil.info(TAG, "jsRefreshV2 " + params);

        if (TextUtils.isEmpty(params)) {
            return;
        }
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            String targetUrl = object.optString("url");
            boolean removeCurrent = object.optBoolean("clear", false);
            String switchTag = object.optString("switch", "self");
            if ("self".equals(switchTag)) {
                mWebViewController.loadUrl(targetUrl, removeCurrent);
            } else if ("pre".equals(switchTag)) {
                mWebViewController.goBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A params string that is not JSON is treated as the URL itself, so a plain address
            // passed here is loaded directly.
            mWebViewController.loadUrl(params);
        }

    }


    /**
     * 跳转到首页书库
     *
     * @param url
     */
    @JavascriptInterface
    public void jsGotoBookStore(String url) {
        LogUtil.info(TAG, "jsGotoBookStore " + url);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }

        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
                // The url argument is not used. The second argument to openBookStore is false only
                // when the bridge lives in IndexActivity.
                IntentNavigator.openBookStore(mContext, !(mContext instanceof IndexActivity));
            }
        });

    }


    @JavascriptInterface
    public void jsGotoBaoYueZhuanQu(String url) {
        LogUtil.info(TAG, "jsGotoBaoYueZhuanQu " + url);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        IntentNavigator.openUrlMaybeFinish(mContext, url, true);

    }


    @JavascriptInterface
    public void jsJavaAlert(final String message) {
        LogUtil.info(TAG, "jsJavaAlert " + message);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }

        // The toast is posted to the main thread because the bridge call itself arrives off it.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
                ToastUtil.show(message);
            }
        });
    }

    @JavascriptInterface
    public void jsGotoPay(String url, String title) {
        LogUtil.info(TAG, "jsGotoPay url:" + url + " title:" + title);
        if (mIsDetoryed) {
            return;
        }


        IntentNavigator.openPay(mContext, url, title);
    }

    @JavascriptInterface
    public void jsClosePay() {
        LogUtil.info(TAG, "jsClosePay ");
        // Touches neither the context nor the controller and only posts message 4224. The read
        // listeners in jsReader and jsReaderForDetail also trigger this when reading finishes.
        MessageCenter.sendMessage(Message.obtain(null, 4224));

    }

    /**
     * 跳转到账户中心
     *
     * @param params
     */
    @JavascriptInterface
    public void jsGotoAccountCenter(final String params) {
        // Reads optional JSON {un, finish}, registers a red-dot callback, and opens the index page
        // with un. It then closes the current activity when finish is true. Parse failures are
        // logged and leave both defaults in place, so the index page still opens with un null.
        LogUtil.info(TAG, "jsGotoAccountCenter:" + params);
        if (mIsDetoryed) {
            return;

        }

        boolean finish = false;
        String un = null;

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                String params_un = object.optString("un");

                if (!TextUtils.isEmpty(params_un) && params_un.toLowerCase().startsWith("http://")) {
                    un = params_un;
                }

                finish = object.optBoolean("finish", false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The callback refreshes the red dot only when the load delivers a non-null argument.
        RedDotManager.registerCallback(new RedDotManager.RedDotCallback() {
            @Override
            public void onLoaded(Object arg) {
                if (arg != null) {
                    RedDotManager.refreshRedDot();
                }
            }
        });


        IntentNavigator.openIndexUrl(mContext, un);
        // Finishing is skipped when the bridge already lives in IndexActivity. Otherwise the
        // context is cast to Activity to close it.
        if (finish && !(mContext instanceof IndexActivity)) {
            ((Activity) mContext).finish();
        }

    }

    @JavascriptInterface
    public void jsGotoNativieAccountCenter(final String params) {
        // Like jsGotoAccountCenter, but it reads only finish and reports stat "10". It starts
        // IndexActivity through createIntent with "left" and an empty string instead of calling
        // openIndexUrl.
        LogUtil.info(TAG, "jsGotoNativieAccountCenter:" + params);
        if (mIsDetoryed) {
            return;

        }

        boolean finish = false;

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);

                finish = object.optBoolean("finish", false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RedDotManager.registerCallback(new RedDotManager.RedDotCallback() {
            @Override
            public void onLoaded(Object arg) {
                if (arg != null) {
                    RedDotManager.refreshRedDot();
                }
            }
        });

        StatReporter.getInstance(mContext).report("10");
        Intent intent = IndexActivity.createIntent(mContext, "left", "");
        mContext.startActivity(intent);

        if (finish && !(mContext instanceof IndexActivity)) {
            ((Activity) mContext).finish();
        }
    }


    /**
     * 保存服务器下发的参数，在 Ja2Js_SetUserInfo 中作为 buffer 传回 js
     *
     * @param params
     */
    @JavascriptInterface
    public void jsSetServerBuffer(String params) {
        LogUtil.info(TAG, "jsSetServerBuffer:" + params);
        // Stored as given, null included, and echoed verbatim inside double quotes as the buffer
        // field by the next Ja2Js_SetUserInfo.
        mServerBuffer = params;
    }

    /**
     * 清除内存中保存的服务器下发的信息
     */
    @JavascriptInterface
    public void jsClearServerBuffer() {
        LogUtil.info(TAG, "jsClearServerBuffer:");
        // Clearing to an empty string rather than null makes the next buffer field empty instead
        // of the text "null".
        mServerBuffer = "";
    }

    /**
     * 预加载下一章节的文本
     *
     * @param bookId
     */
    public void jsCallPreDownloadChapter(String bookId) {
        // Carries no @JavascriptInterface annotation, so page script on API 17 and later cannot
        // reach it; it only logs.
        LogUtil.info(TAG, "jsCallPreDownloadChapter bookId:" + bookId);
    }

    /**
     * 添加到书架
     *
     * @param bookID
     * @param bookName
     * @param cover
     */
    @JavascriptInterface
    public void jsAddShelf(String bookID, String bookName, String cover) {
        // Adds a Type_IxneRen book stamped with the current time as its last-read date. When
        // addBook returns true, a success toast names the book. When it returns false, the same
        // object, timestamp included, is passed to addOrUpdateBook instead.
        LogUtil.info(TAG, "jsAddShelf bookId:" + bookID + ",bookName:" + bookName);
        if (mIsDetoryed) {
            return;
        }
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookID);
        book.setName(bookName);
        book.setCover(cover);
        book.setLastReadDate(System.currentTimeMillis());
        if (BookShelfManager.getInstance().addBook(book, true)) {
            ToastUtil.show(mContext.getString(R.string.add_to_shelf_succ, book.getName()));

        } else {
            BookShelfManager.getInstance().addOrUpdateBook(book);
        }

    }

    @JavascriptInterface
    public void jsCharge(String hasPassword, String money, String desc, String port, String cid, String orderInfo) {
        // Only money is logged. No charge starts; a long toast says the feature is not available.
        LogUtil.info(TAG, "jsCharge uid:" + money);
        if (mIsDetoryed) {
            return;
        }
        Toast.makeText(mContext, "无此功能", Toast.LENGTH_LONG).show();
    }

    /**
     * JS触发充值成功的处理
     */
    @JavascriptInterface
    public void jsRechargeSuc(String params) {
        // Posts message 4225 first, then tells the controller about the successful recharge.
        LogUtil.info(TAG, "jsRechargeSuc");
        MessageCenter.sendMessage(Message.obtain(null, 4225));
        mWebViewController.onRechargeSuccess();
    }

    /**
     * 通知启动充值页
     */
    @JavascriptInterface
    public void jsStartRechagre() {
        LogUtil.info(TAG, "jsStartRechagre");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mWebViewController.startRecharge();


    }

    @JavascriptInterface
    public void jsChargeForAccount(String hasPassword, String money, String desc, String port, String cid, String orderInfo) {
        // Only logs; no charge is started.
        LogUtil.info(TAG, "jsChargeForAccount uid:" + money);
    }

    /**
     * 头像修改成功后的回调
     */
    @JavascriptInterface
    public void jaModifyUserIconSuccess(int iconId) {
        // Forwards the icon id to Ja2Js_modifyUserPicSuccess, which reloads the account page with
        // it.
        LogUtil.info(TAG, "jaModifyUserIconSuccess " + iconId);
        Ja2Js_modifyUserPicSuccess(iconId);
    }

    /**
     * 通知 java 层开始下载新版本
     */
    @JavascriptInterface
    public void Js2Ja_downLoadVersion(final String url, final String versionCode) {
        // Builds an UpdateInfo on the main thread and passes it to ConfigManager.showUpdate, with
        // the context cast to Activity. jsDownLoadNewVersion reaches this only after its own
        // checks, but the page can also call it directly with any url and version.
        LogUtil.info(TAG, "Js2Ja_downLoadVersion " + url);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }

        // 通知 Java开始下载了
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
                // 开始下载了
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setDownloadUrl(url);
                // A version code that is no number counts as 0, which is never newer.
                updateInfo.setVersionCode(!TextUtils.isEmpty(versionCode) && TextUtils.isDigitsOnly(versionCode) ? Integer.valueOf(versionCode) : 0);
                ConfigManager.getInstance().showUpdate((Activity) mContext, updateInfo);
            }
        });

    }

    /**
     * 进入阅读页面的请求
     *
     * @param isRead
     * @return
     */
    @JavascriptInterface
    private Intent Js2Ja_setReadActivityIntent(String bookId, String chapterId, String bookName, int isRead, String authorName, String authorId, String cover) {
        // Returns a ReadActivity intent without starting it, or null once the bridge is destroyed.
        // The whole book opens when isRead is 0 or chapterId is empty or "0"; otherwise a specific
        // chapter opens. For example, chapter "0" with isRead 1 gives bookIntent, while "12" with
        // isRead 1 gives chapterIntent.
        LogUtil.info(TAG, "Js2Ja_setReadActivityIntent bookId:" + bookId + ", bookName:" + bookName);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return null;
        }
        Intent intent = null;
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        book.setName(bookName);
        book.setAuthorId(authorId);
        book.setAuthorName(authorName);
        if (isRead == 0 || TextUtils.isEmpty(chapterId) || "0".equals(chapterId)) {
            intent = ReadActivity.bookIntent(mContext, book);
        } else {
            Chapter chapter = new Chapter();
            chapter.setId(chapterId);
            intent = ReadActivity.chapterIntent(mContext, book, chapter);
        }
        return intent;
    }

    /**
     * 打开书籍的章节列表页
     */
    @JavascriptInterface
    private void Js2Ja_beginDownloadChapter(String bookId, String bookName) {
        // Opens the book's chapter list through BookCategoryActivity.newIntentWithStartId, using a
        // book that holds only id and name. Nothing is downloaded here.
        LogUtil.info(TAG, "Js2Ja_beginDownloadChapter bookId:" + bookId + ", bookName:" + bookName);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        book.setName(bookName);
        Intent intent = BookCategoryActivity.newIntentWithStartId(mContext, book);
        mContext.startActivity(intent);
    }

    /**
     * java调用JS 通知js
     */
    @JavascriptInterface
    public void Ja2Js_modifyUserPicSuccess(int iconId) {
        // Reloads the account info page with the icon id appended using "&". Icon 3 adds "&icon=3"
        // to whatever getAccountInfoUrl() returns.
        LogUtil.info(TAG, "Ja2Js_modifyUserPicSuccess " + iconId);
        if (mIsDetoryed) {
            return;
        }
        String url = UrlManager.getAccountInfoUrl() + "&icon=" + iconId;
        mWebViewController.loadUrl(url);
    }

    /**
     * 把用户信息和客户端参数拼装后传给 js 的 loginByClient
     */
    @JavascriptInterface
    public void Ja2Js_SetUserInfo() {
        // Collects the cached account, channel and device parameters, builds a JavaScript object
        // literal from them, and calls the page's loginByClient with it through loadUrl.
        LogUtil.info(TAG, "Ja2Js_SetUserInfo is called");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        AvatarInfo cachedUser = AppSession.getInstance().getAvatarInfo();
        String userId = null;
        String userName = null;
        String tel = null;
        String email = null;
        // With no cached account the four user fields stay null. String concatenation turns each
        // into the text "null" inside quotes, so the page receives "null" rather than an empty
        // value.
        if (null != cachedUser) {
            userId = cachedUser.getUid() + "";
            userName = cachedUser.getUserName();
            tel = cachedUser.getTel();
            email = cachedUser.getEmail();
        }
        String cnid = CommonParams.getParam(CommonParams.ParamType.CNID);
        String cnsubid = CommonParams.getParam(CommonParams.ParamType.CNSUBID);
        String imei = DensityUtil.getImei();
        String imsi = DensityUtil.getImsi();
        String version = CommonParams.getParam(CommonParams.ParamType.VERSION_NAME);
        String vercode = CommonParams.getParam(CommonParams.ParamType.VERSION);
        String packname = CommonParams.getParam(CommonParams.ParamType.PACKAGE_NAME);
        String umeng = CommonParams.getParam(CommonParams.ParamType.UMENG);
        String oscode = String.valueOf(Build.VERSION.SDK_INT);
        String model = CommonParams.getParam(CommonParams.ParamType.MODEL);

        // In the test environment the umeng value gets a "-test" suffix before it is embedded.
        if (CommonParams.isTestEnv()) {
            umeng += "-test";
        }
        vercode = CommonParams.getParam(CommonParams.ParamType.VERSION); //appVersionCode

        // Keys are single-quoted and values double-quoted. That is valid as a JavaScript object
        // literal evaluated as a call argument, not as strict JSON text.
        String json = "{" + "'userid':" + "\"" + userId + "\"";
        json += "," + "'username':" + "\"" + userName + "\"";
        json += "," + "'cnid':" + "\"" + cnid + "\"";
        json += "," + "'imei':" + "\"" + imei + "\"";
        json += "," + "'imsi':" + "\"" + imsi + "\"";
        json += "," + "'tel':" + "\"" + tel + "\"";
        json += "," + "'email':" + "\"" + email + "\"";
        json += "," + "'version':" + "\"" + version + "\"";
        json += "," + "'vercode':" + "\"" + vercode + "\"";
        json += "," + "'packname':" + "\"" + packname + "\"";
        json += "," + "'umeng':" + "\"" + umeng + "\"";
        json += "," + "'cnsubid':" + "\"" + cnsubid + "\"";
        json += "," + "'oscode':" + "\"" + oscode + "\"";
        json += "," + "'model':" + "\"" + model + "\"";
        json += "," + "'other':" + "\"" + "a" + "\"";
        json += "," + "'buffer':" + "\"" + mServerBuffer + "\""; // 服务器动态配置的字段
        // vcode carries the same value as vercode.
        json += "," + "'vcode':" + "\"" + vercode + "\"";

        json += "}";

        //前端要用 UTF-8 来接收
        try {
            // Encodes with the platform default charset and decodes as UTF-8; the string comes
            // back unchanged whenever the default charset is UTF-8.
            json = new String(json.getBytes(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The literal is passed directly as the argument, so loginByClient receives an object, not
        // a string.
        String jsonStr = "javascript:loginByClient(" + json + ")";
        mWebViewController.loadUrl(jsonStr);
    }


    /**
     * JS 完成第三方控件分享
     *
     * @param bookId
     * @param title
     * @param cover
     * @param activity
     */
    private void Js2Ja_DoShare(String bookId, String title, String cover, Activity activity) {
        // Does nothing when CommonParams.shareEnabled is false. The ShareHelper is created on
        // first use with the given activity and then reused, including by jsDoShare, so later
        // shares keep the activity from that first call.
        if (!CommonParams.shareEnabled) {
            return;
        }

        if (mShareUtil == null)
            mShareUtil = new ShareHelper(activity);

        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        book.setName(title);
        mShareUtil.shareBookWithText(book, cover);
    }

    /**
     * Lazily created and shared by Js2Ja_DoShare and jsDoShare; destory() does not clear it.
     */
    private ShareHelper mShareUtil;

    @JavascriptInterface
    public void jsDoShare(final String weiXinTitle, final String weiXinContent, final String weiXinUrl, final String weiXinImageUrl,
                          final String qzoneTitle, final String qzoneContent, final String qzoneUrl, final String qzoneImageUrl,
                          final String wbContent, final String wbImageUrl, final String wbUrl) {
        // Checks shareEnabled before posting. On the main thread it then builds or reuses the
        // shared ShareHelper and hands the per-channel titles, texts and image URLs to
        // shareMultiple in the order that method takes them.
        LogUtil.info(TAG, "jsDoShare ");
        if (mIsDetoryed) {
            return;
        }
        if (!CommonParams.shareEnabled) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
                if (mShareUtil == null)
                    mShareUtil = new ShareHelper((Activity) mContext);
                LogUtil.info(TAG, "SHARE weiXinTitle:" + weiXinTitle);
                mShareUtil.shareMultiple(weiXinTitle, weiXinContent, weiXinImageUrl,
                        qzoneTitle, qzoneContent, qzoneImageUrl, "",
                        wbContent, weiXinUrl, wbImageUrl, weiXinContent);
            }
        });
    }

    /**
     * Static cleanup, not tied to a bridge instance. It deletes the two WebView databases named
     * below, then the webviewCache directory under the cache dir and the webcache directory under
     * the files dir. Any exception stops the remaining steps and is only logged.
     */
    public static void clearWebViewCache(Context context) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            String ucCache = context.getFilesDir().getAbsolutePath() + "/webcache";
            String sysCache = context.getCacheDir().getAbsolutePath() + "/webviewCache";
            BitmapFileSaver.delete(sysCache);
            BitmapFileSaver.delete(ucCache);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断当前书籍是否在下载中
     */
    @JavascriptInterface
    public void jsCheckDownloadState(String bookId) {
        // Answers asynchronously by calling the page's jsCheckDownloadStateByClient with the book
        // id, the tracker's queryState value and the raw getProgress count, which is 0 when no
        // DownloadState exists. Unlike jsGetDownloadProcess, process here is not a percentage.
        LogUtil.info("URL", "jsCheckDownloadState:" + bookId);
        if (mIsDetoryed) {
            return;
        }
        BookStateInfo bookStateInfo = new BookStateInfo();
        bookStateInfo.bookId = bookId;
        bookStateInfo.state = "" + DownloadTracker.getInstance().queryState(bookId);
        DownloadState downloadState = DownloadTracker.getInstance().getState(bookId);
        bookStateInfo.process = "" + (downloadState == null ? 0 : downloadState.getProgress());
        mWebViewController.loadUrl("javascript:jsCheckDownloadStateByClient(" + bookStateInfo.toString() + ")");
    }

    /**
     * 把书籍状态信息通过该方法通知给 Js
     * 例如：doBookDownloadState("566", 3, 56);
     *
     * @param bookid
     * @param state
     * @param process
     */
    public void doBookDownloadState(String bookid,
                                    int state, int process) {
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        // Pushes the same callback jsCheckDownloadState uses; without @JavascriptInterface, only
        // Java code can call it. With the example above, the page gets
        // jsCheckDownloadStateByClient({'bookId':"566",'state':"3",'process':"56"}).
        BookStateInfo bookStateInfo = new BookStateInfo();
        bookStateInfo.bookId = bookid;
        bookStateInfo.state = Integer.toString(state);
        bookStateInfo.process = Integer.toString(process);
        String jsonStr = "javascript:jsCheckDownloadStateByClient("
                + bookStateInfo.toString() + ")";
        mWebViewController.loadUrl(jsonStr);
    }

    /**
     * Holds the three string fields sent to page callbacks; toString renders them as an object
     * literal with single-quoted keys and double-quoted values. A field left unset appears as
     * "null", as process does in jsBookInShelf.
     */
    private class BookStateInfo {

        String bookId;
        String state;
        String process;

        @Override
        public String toString() {
            String jsonStr = "{" + "'bookId':" + "\"" + bookId + "\""
                    + ",'state':" + "\"" + state + "\"" + ",'process':" + "\""
                    + process + "\"" + "}";
            try {
                // UTF-8 is a charset every Java platform must support, so the empty-string
                // fallback does not occur in practice. If it did, the caller's javascript call
                // would have no argument.
                jsonStr = new String(jsonStr.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                jsonStr = "";
                e.printStackTrace();
            }
            return jsonStr;
        }

    }

    /**
     * 在书城页点击[加入书架][开始下载]时的触发按钮
     *
     * @param bookId       必选
     * @param bookName     必选
     */
    @JavascriptInterface
    public void jsStartDownload(String bookId, String bookName) {
        // Defaults canBeDeleted to "true", so the start toast shows, and author to an empty
        // string.
        LogUtil.info(TAG, "jsStartDownload bookId:" + bookId + " bookName:" + bookName);
        jsStartDownload(bookId, bookName, "true", "");                 // 默认提示正在下载
    }


    /**
     * 添加支持外部下载
     */
    @JavascriptInterface
    public void jsStartDownloadV2(String params) {
        // Reads {bookId, bookName, author, outdown}. Without outdown the download starts directly.
        // With outdown, the book is first added to the shelf, and the download starts only when
        // addBook returns false; when it returns true, nothing more happens here.
        LogUtil.info(TAG, "jsStartDownloadV2 " + params);
        try {
            JSONObject object = new JSONObject(params);
            String bookId = object.optString("bookId");
            String bookName = object.optString("bookName");
            String author = object.optString("author");
            boolean outDown = object.optBoolean("outdown");
            if (outDown) {

                ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                book.setBookId(bookId);
                if (!BookShelfManager.getInstance().addBook(book, true)) {
                    jsStartDownload(bookId, bookName, "true", author);
                }

            } else {
                jsStartDownload(bookId, bookName, "true", author);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击开始下载按钮
     */
    @JavascriptInterface
    public void jsStartDownload(String bookId, String bookName, String canBeDeleted) {
        // Passes through with an empty author.
        LogUtil.info(TAG, "jsStartDownload bookId:" + bookId + ", bookNam:" + bookName);
        jsStartDownload(bookId, bookName, canBeDeleted, "");
    }

    /**
     * 支持外部下载
     *
     * @param bookId
     * @param bookName
     * @param canBeDeleted
     * @param author
     */
    @JavascriptInterface
    public void jsStartDownload(String bookId, String bookName, String canBeDeleted, String author) {
        // Posts all work to the main thread, and canBeDeleted only decides whether the start toast
        // shows. When addBook adds the book, the page first gets state "0" and process "0". In
        // both cases the download info is saved and DownloadTracker starts the download with a
        // cover URL built from the book id.
        LogUtil.info(TAG, "DownloadService bookId:" + bookId + ", bookNam:" + bookName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }

                if (canBeDeleted != null && canBeDeleted.equals("true")) {
                    ToastUtil.show(mContext.getResources().getString(R.string.txt_start_down_tip));
                }
                LogUtil.info("DownloadService", "jsStartDownload:" + Thread.currentThread().getName());
                ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                book.setBookId(bookId);
                if (BookShelfManager.getInstance().addBook(book, true)) {
                    BookStateInfo bookStateInfo = new BookStateInfo();
                    bookStateInfo.bookId = bookId;
                    bookStateInfo.state = "0";

                    bookStateInfo.process = "0";
                    mWebViewController.loadUrl("javascript:jsCheckDownloadStateByClient("
                            + bookStateInfo.toString() + ")");
                }
                BookShelfManager.getInstance().saveDownloadInfo(bookId, bookName, author);
                // 发起下载操作
                DownloadTracker.getInstance().download(bookId, bookName, UrlManager.getBookCoverImg(null, bookId), author);
            }
        });
    }

    @JavascriptInterface
    public void jsPauseDownload(String bookId) {
        // Touches neither context nor controller; pause and resume both act on DownloadTracker by
        // book id.
        LogUtil.info("DownloadSerivce", "jsPauseDownload:" + bookId);
        DownloadTracker.getInstance().pauseDownload(bookId);
    }

    @JavascriptInterface
    public void jsResumeDownload(String bookId) {
        LogUtil.info("DownloadSerivce", "jsResumeDownload:" + bookId);
        DownloadTracker.getInstance().resumeDownload(bookId);
    }

    /**
     * 获取下载进度的百分比
     */
    @JavascriptInterface
    public int jsGetDownloadProcess(String bookId) {
        // Returns synchronously to the script. The result is -1 for an empty id, an unknown book,
        // or a total of 0 or less. Otherwise it is the integer percentage, truncated: progress 56
        // of total 200 gives 28.
        LogUtil.info("DownloadSerivce", "jsGetDownloadState:" + bookId);
        int process = -1;
        if (!TextUtils.isEmpty(bookId)) {
            DownloadState ds = DownloadTracker.getInstance().getState(bookId);
            if (null != ds && ds.getTotal() > 0) {
                process = ds.getProgress() * 100 / ds.getTotal();
            }
        }
        return process;
    }

    @JavascriptInterface
    public void jsBookInShelf(String bookId) {
        // Replies through jsBookInShelfStateByClient with state "1" when BookShelfManager reports
        // the book on the shelf and "0" otherwise. process stays unset and is rendered as "null".
        LogUtil.info(TAG, "jsBookInShelf bookId:" + bookId);
        if (mIsDetoryed) {
            return;
        }
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        BookStateInfo bookStateInfo = new BookStateInfo();
        bookStateInfo.bookId = bookId;
        bookStateInfo.state = BookShelfManager.getInstance().isOnShelf(book) ? "1" : "0";
        mWebViewController.loadUrl("javascript:jsBookInShelfStateByClient(" + bookStateInfo.toString() + ")");

    }

    /**
     * 打开阅读总结页
     */
    @JavascriptInterface
    public void jsOpenMyReadSummay() {
        LogUtil.info(TAG, "jsOpenMyReadSummay");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        Intent intent = MyReadSummaryActivity.createIntent(mContext);
        mContext.startActivity(intent);
    }

    /**
     * 打开我的书评
     */
    @JavascriptInterface
    public void jsOpenMyReadNotes(String bookId, String bookName, String authorName, String authorId) {
        LogUtil.info(TAG, "jsOpenMyReadNotes");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        // Only id, name, author id and author name are filled in before the notes screen opens.
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        book.setName(bookName);
        book.setAuthorId(authorId);
        book.setAuthorName(authorName);
        Intent intent = MyReadNotesActivity.createIntent(mContext, book);
        mContext.startActivity(intent);
    }


    /**
     * js 打开 Native dialog（选择相册，或者拍照）
     */
    @JavascriptInterface
    public void jsOpenSelectUserHeadPicDialojsUserInfog() {
        // Same action as jsModifyUserPic: both call pickAvatar on the controller.
        LogUtil.info(TAG, "jsOpenSelectUserHeadPicDialojsUserInfog");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mWebViewController.pickAvatar();
    }


    /**
     * 在所选择的头像照片保存到服务器之后，js 通知 java层
     */
    @Deprecated
    @JavascriptInterface
    public void jsModifyUserHeaderPicFromLocalSuccess() {
        LogUtil.info(TAG, "jsModifyUserHeaderPicFromLocalSuccess");
    }


    /**
     * js 是否需要关闭下拉刷新
     */
    @JavascriptInterface
    public void jsDisablePullRefresh(String params) {
        LogUtil.info(TAG, "jsDisablePullRefresh");
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        // Only the exact string "true" disables pull refresh; null, "TRUE" or "1" pass false and
        // leave it enabled.
        mWebViewController.setDisablePullRefresh("true".equals(params));
    }


    //过度动画的显示和隐藏接口
    @JavascriptInterface
    public void jsShowLoadingDialog(String params) {
        // params goes to the controller as given, empty or null included.
        LogUtil.info(TAG, "jsLoadingMessage" + params);
        if (mIsDetoryed) {
            return;
        }
        mWebViewController.showLoading(params);
    }

    @JavascriptInterface
    public void jsDismissLoadingDialog() {
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        mWebViewController.dismissLoading();
    }

    /**
     * toast 提示
     *
     * @param params
     */
    @JavascriptInterface
    public void jsShowBigToast(String params) {
        LogUtil.info(TAG, "jsShowBigToast: " + params);
        // Expects JSON {msg}. A missing msg shows an empty string, and invalid JSON shows nothing.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            String msg = object.optString("msg");
            mWebViewController.showBigToast(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载指定的 url
     *
     * @param url
     */
    public void jsClickSend(final String url) {

        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        // Not annotated with @JavascriptInterface, so only Java code reaches it. The URL is loaded
        // only while the bridge is alive.
        mWebViewController.loadUrl(url);
    }

    @JavascriptInterface
    public void jsTouchInAdSlider(String params) {
        // Forwards the JSON "action" string to the controller; a missing action forwards an empty
        // string.
        LogUtil.info(TAG, "jsTouchInAdSlider params:" + params);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            String action = object.optString("action");
            mWebViewController.onAdSliderAction(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 一点直充
     */
    @JavascriptInterface
    public void jsFastPay(String params) {
        // Parses the pay info with ResponseParser and starts PayHelper.pay on the current
        // activity; when parsing yields null, nothing happens. The callback maps status 1 to
        // success and 2 to in-progress. Any other status, or a null result, gives a failure toast.
        LogUtil.info(TAG, "jsFastPay params:" + params);
        //Activity is destroyed, should return
        if (mIsDetoryed) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        final PayInfo payInfo = ResponseParser.parsePayInfo(params);
        if (payInfo != null) {
            PayHelper.pay((Activity) mContext, payInfo, true, new PayHelper.PayCallback() {
                @Override
                public void onPayResult(PayResult result) {
                    if (result == null) {
                        ToastUtil.show(GlobalApp.getInstance().getString(R.string.pay_fail));
                        return;
                    }
                    LogUtil.d(TAG, result.toString());
                    if (result.getStatus() == 1) {
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                            if (!mIsDetoryed) {
                                String url = result.getReturnUrl();
                                // The order number is appended with whichever separator the URL
                                // needs. A return URL ending in "?x=1" with order 42 becomes
                                // "...?x=1&orderNo=42", and one without "?" gets "?orderNo=42".
                                if (url.contains("?")) {
                                    url += "&";
                                } else {
                                    url += "?";
                                }
                                url += "orderNo=" + result.getOrderNo();
                                mWebViewController.loadUrl(url);
                            } else {
                                // After destruction the controller is gone, so a success toast is
                                // shown instead of loading the return URL.
                                ToastUtil.show(GlobalApp.getInstance().getString(R.string.pay_succ));
                            }
                        } else {
                            ToastUtil.show(GlobalApp.getInstance().getString(R.string.pay_succ));
                        }
                    } else if (result.getStatus() == 2) {
                        ToastUtil.show(GlobalApp.getInstance().getString(R.string.pay_ing));
                    } else {
                        ToastUtil.show(GlobalApp.getInstance().getString(R.string.pay_fail));
                    }
                }
            });
        }
    }

    /**
     * 调用三方登录
     *
     * @param params
     */
    @JavascriptInterface
    public void jsThirdLogin(final String params) {
        // Runs OauthManager.login on the main thread with the page's params string as given.
        // Result 0 calls the page's oauthLogin with the data in single quotes, and 3 shows the
        // app-not-installed toast. Result 1 shows the oauth failure toast, and any other code is
        // silent.
        LogUtil.info(TAG, "jsThirdLogin params:" + params);
        if (mIsDetoryed) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OauthManager.login(mContext, params, new OauthManager.OauthCallback() {
                    @Override
                    public void onOauthResult(int result, OauthResult oauthResult) {
                        if (mIsDetoryed) {
                            return;
                        }
                        if (result == 0) {
                            LogUtil.verbose(TAG, "jsThirdLogin result:" + oauthResult.getData());
                            mWebViewController.loadUrl("javascript:oauthLogin('" + oauthResult.getData() + "');");
                        } else if (result == 3) {
                            ToastUtil.show(mContext.getString(R.string.app_not_installed, "微信"));
                        } else if (result == 1) {
                            ToastUtil.show(mContext.getString(R.string.oauth_fail));
                        }
                    }
                });
            }
        });
    }

    /**
     * 构造书籍对象并打开
     */
    @JavascriptInterface
    public void jsInitBookInfo(String params) {
        // Reads {bookId, bookType, bookName}. bookType "1" selects Type_IxneRen; any other value,
        // missing included, selects Type_Migu. Invalid JSON is only logged, so the report and
        // startRead still run with a book that was never filled in. startRead runs only when the
        // context is an Activity.
        if (!TextUtils.isEmpty(params)) {
            ShelfItemBook shelfItemBook = new ShelfItemBook();
            try {
                JSONObject jsonObject = new JSONObject(params);
                shelfItemBook.setBookId(jsonObject.optString("bookId"));
                IBookbase.BookType bookType;
                if (TextUtils.equals("1", jsonObject.optString("bookType"))) {
                    bookType = IBookbase.BookType.Type_IxneRen;
                } else {
                    bookType = IBookbase.BookType.Type_Migu;
                }
                shelfItemBook.setBookType(bookType);
                shelfItemBook.setName(jsonObject.optString("bookName"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String LOTTERY_CLICKED = "2048";
            ReportManager.report(LOTTERY_CLICKED, "", shelfItemBook.getBookId());
            if (mContext instanceof Activity) ReadNavigator.getInstance().startRead(((Activity) mContext), shelfItemBook, null, null);
        }
    }

    @JavascriptInterface
    public boolean jsAppInstalled(String params) {
        // Returns synchronously whether the package named by the "pn" field is installed. It
        // returns false after destruction, for empty params, or for invalid JSON.
        LogUtil.info(TAG, "jsThirdLogin params:" + params);
        if (mIsDetoryed) {
            return false;
        }
        if (TextUtils.isEmpty(params)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(params);
            String pkgName = object.optString("pn");
            return DensityUtil.isAppInstalled(mContext, pkgName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * js 通用调用入口，按 fun 字段分发处理
     */
    @JavascriptInterface
    public void jsClientV4(final String params) {
        // Dispatches on the "fun" field, with all work on the main thread; an unknown or missing
        // fun does nothing. Nested JSON errors, such as a malformed "data" string, are caught by
        // the same handler and only logged.
        LogUtil.info(TAG, "jsClientV4 params:" + params);
        if (mIsDetoryed) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDetoryed) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(params);
                    String fun = object.optString("fun");
                    if ("tellSigned".equals(fun)) {//签到
                        AwardManager.getInstance().refresh();
                    } else if ("tellTaskCompleted".equals(fun)) {//任务相关
                        AwardManager.getInstance().refresh();
                    } else if ("finish".equals(fun)) {//finish，关闭当前页面
                        // The activity is closed first, when the context is one. Message 4111 is
                        // then posted with Boolean true, only when "refreshtTag" is true.
                        boolean needRefresh = object.optBoolean("refreshtTag", false);
                        if (mContext instanceof Activity)
                            ((Activity) mContext).finish();
                        if (needRefresh) {
                            Message message = Message.obtain();
                            message.what = 4111;
                            message.obj = needRefresh;
                            MessageCenter.sendMessage(message);
                        }
                    } else if ("notify".equals(fun)) {

                        // notify only acts on isCloseAd, posting message 4309 when it is true.
                        if (object.optBoolean("isCloseAd", false)) {
                            Message msg = Message.obtain();
                            msg.what = 4309;
                            MessageCenter.sendMessage(msg);
                        }

                    } else if ("showCatalog".equals(fun) || "toRead".equals(fun)) {//showCatalog，打开目录；toRead，阅读小说
                        // data is itself a JSON string holding the book. bs "migu" selects
                        // Type_Migu and anything else selects Type_IxneRen; bid, bn, an and cover
                        // fill the book.
                        String data = object.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject bookJson = new JSONObject(data);
                            IBookbase.BookType bookType;
                            String bs = bookJson.optString("bs");
                            if ("migu".equals(bs)) {
                                bookType = IBookbase.BookType.Type_Migu;
                            } else {
                                bookType = IBookbase.BookType.Type_IxneRen;
                            }
                            ShelfItemBook book = new ShelfItemBook(bookType);//书籍来源,migu 代表咪咕,默认为中文网;
                            book.setBookId(bookJson.optString("bid"));//书籍id;
                            book.setName(bookJson.optString("bn"));//书籍名称;
                            book.setAuthorName(bookJson.optString("an"));//书籍作者;
                            book.setCover(bookJson.optString("cover"));//书籍封面
                            Intent intent = null;
                            // For toRead, an empty cid builds a whole-book ReadActivity intent
                            // that is started below. A cid instead goes through
                            // ReadNavigator.startRead and leaves intent null, so nothing is
                            // started twice.
                            if ("toRead".equals(fun)) {

                                String cid = bookJson.optString("cid");//章节id
                                if (TextUtils.isEmpty(cid)) {
                                    intent = ReadActivity.bookIntent(mContext, book);
                                } else {
                                    Chapter chapter = new Chapter();
                                    chapter.setBookId(book.getBookId());
                                    chapter.setId(cid);
                                    ReadNavigator.getInstance().startRead(mContext, book, chapter, null);
                                }

                            } else if ("showCatalog".equals(fun)) {
                                intent = BookCategoryActivity.newIntent(mContext, book, null);
                            }
                            if (null != intent) {
                                mContext.startActivity(intent);
                            }
                        }
                    } else if ("toHelpCenter".equals(fun)) {//跳转帮助中心
                        Intent helpintent = HelpCenterActivity.createIntent(mContext);
                        mContext.startActivity(helpintent);
                    } else if ("taskCenter".equals(fun)) {//跳转任务中心
                        Intent taskintent = TaskWelfareActivity.newIntent(mContext);
                        mContext.startActivity(taskintent);
                    } else if ("signResult".equals(fun)) {
                        // The nested data string is handled by signInResult, still on the main
                        // thread.
                        String data = object.optString("data");
                        signInResult(data);
                    } else if ("wxChargeResult".equals(fun)) {
                        SignInManager.getInstance().replenishPendingSign();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * <P>
     * 查询统计计数的接口
     *</P>
     * @param params
     *            data 中的 uploadType 为要查询的统计类型
     */
    @JavascriptInterface
    public int jsAppCount(String params){
        // Returns synchronously the AppCountManager count for an uploadType key. If "data" is a
        // non-empty string, it is parsed as nested JSON and the key is read there; otherwise the
        // key is read from the outer object. For {"data":"{\"uploadType\":\"x\"}"} the key is x. A
        // destroyed bridge, empty params or invalid JSON give 0.
        LogUtil.warn(TAG, "jsReadChapterCount params:" + params);
        if (mIsDetoryed) {
            return 0;
        }
        if (TextUtils.isEmpty(params)) {
            return 0;
        }

        try {
            JSONObject object = new JSONObject(params);
            String counterKey = object.optString("data");
            if (!TextUtils.isEmpty(counterKey)) {
                object = new JSONObject(counterKey);
            }
            String key=null;
            int value=0;
            if (null != object) {
                key = object.optString("uploadType");
                value=AppCountManager.getInstance().getCount(key);
            }

            return value;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * 调用三方支付
     *
     * @param params payType orderInfo
     */
    @JavascriptInterface
    public void jsThirdPay(final String params) {
        // Requires both payType and orderInfo in the JSON; otherwise it returns quietly. When the
        // context is a LoadingActivity, a loading view shows when ThirdPayManager reports the
        // start and hides when it reports the result. NOT_INSTALL and CANCEL show toasts; other
        // codes only hide the loading view.
        LogUtil.info(TAG, "jsThirdLogin params:" + params);
        if (mIsDetoryed) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject object = new JSONObject(params);
                    String payType = object.optString("payType");
                    String orderInfo = object.optString("orderInfo");
                    if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(orderInfo)) {
                        return;
                    }
                    ThirdPayManager.getInstance().pay(orderInfo, payType, new ThirdPayManager.IThirdPayResult() {
                        @Override
                        public void onPayResult(ThirdPayManager.IThirdPayResult.ThirdPayCode code) {
                            if (mIsDetoryed) {
                                return;
                            }
                            if (mContext != null && mContext instanceof LoadingActivity)
                                ((LoadingActivity) mContext).dismissLoading();
                            switch (code) {
                                case NOT_INSTALL:
                                    LogUtil.warn("ThirdPayManager", "NOT_INSTALL>>>>>>>>>>>>>>>");
                                    ToastUtil.show(mContext.getString(R.string.app_not_installed, "微信客户端"));
                                    break;
                                case CANCEL:
                                    ToastUtil.show(mContext.getString(R.string.txt_cancel_pay));
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onPayStart() {
                            if (mContext != null && mContext instanceof LoadingActivity)
                                ((LoadingActivity) mContext).showLoading();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void jsToWxBrowser(String url) {
//微信内部浏览器打开app
        if (mIsDetoryed | TextUtils.isEmpty(url) || null == mContext) {
            return;
        }
        // Reached only while the bridge is alive, the url is non-empty and a context is present.
        ThirdPayManager.getInstance().openWxBrowser(url);
    }

    /**
     * 处理签到结果
     * @param params
     */
    private void signInResult(String params) {
        // Called from the signResult branch of jsClientV4 with its data string. If both signDate
        // and signType are non-empty, SignInManager records them with -1 as the third argument and
        // message 4128 is posted with Boolean false. Otherwise an error toast shows. Empty input
        // or invalid JSON does nothing beyond logging.
        if(!TextUtils.isEmpty(params)){
            try {
                JSONObject jsonObject=new JSONObject(params);
                if(jsonObject!=null){
                    String signDate=jsonObject.optString("signDate");
                    String signType=jsonObject.optString("signType");
                    if(!TextUtils.isEmpty(signDate)&&!TextUtils.isEmpty(signType)){
                        SignInManager.getInstance().updateSignStatus(signDate,signType,-1);
                        Message message=Message.obtain();
                        message.obj=false;
                        message.what=4128;
                        MessageCenter.sendMessage(message);
                    }else{
                        ToastUtil.show(mContext.getString(R.string.txt_sign_in_error2));
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }



}

/*
 * Builds share content for a book, a bitmap or caller-supplied texts and sends it through one
 * UMSocialService, either straight to a given SHARE_MEDIA or through a ShareDialog where the user
 * picks a platform. The constructor registers the QQ, QZONE and two WEIXIN handlers, then
 * configurePlatforms stores the service in shareService. Each private share* helper only sets one
 * platform's content on that service, so every public path calls them before showShareBoard or
 * postShare sends anything. Book sharing goes through ShareBookTask, which fetches BookInfo and
 * hands its share text and image to shareBookInternal.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixneren.reader.ui.dialog.ShareDialog;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.task.LoadingTask;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMShareBoardListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;

public class ShareHelper {

    /**
     * Used to build handlers and images, passed to postShare, and compared with the app's current
     * activity in showShareBoard; reset() sets it to null.
     */
    private Activity activity;
    /**
     * Assigned only in configurePlatforms; every share* helper writes its content here, and
     * postShare reads what was set before it.
     */
    UMSocialService shareService;
    /**
     * Set true in the board listener's onShow and false in its onDismiss, which shareBookInternal
     * installs.
     */
    private boolean boardVisible;

    public ShareHelper(Activity activity) {
        // Delegates with fullPlatforms true.
        this(activity, true);
    }

    public ShareHelper(Activity activity, boolean fullPlatforms) {
        // Must be assigned before the handlers below, since each one receives this.activity.
        this.activity = activity;

        // QQ及QQ空间登录授权
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(this.activity,
                CommonParams.QQ_APP_ID, CommonParams.QQ_APP_KEY);
        qqHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this.activity,
                CommonParams.QQ_APP_ID, CommonParams.QQ_APP_KEY);
        qZoneSsoHandler.addToSocialSDK();

        // 微信登录授权
        UMWXHandler wxHandler = new UMWXHandler(this.activity,
                CommonParams.WEIXIN_APP_ID, CommonParams.WEIXIN_APP_SECRET);
        wxHandler.addToSocialSDK();
        wxHandler.showCompressToast(false);
        // A second WEIXIN handler with the same app id and secret; setToCircle(true) points it at
        // WEIXIN_CIRCLE instead of a chat.
        UMWXHandler wxCircleHandler = new UMWXHandler(this.activity,
                CommonParams.WEIXIN_APP_ID, CommonParams.WEIXIN_APP_SECRET);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.showCompressToast(false);
        wxCircleHandler.addToSocialSDK();

        // Runs after the handlers are registered and is what gives shareService its value, so no
        // share helper may be called before the constructor finishes.
        configurePlatforms(fullPlatforms);
    }

    /**
     * @功能描述 : 微信分享
     */
    private void shareWeixin(final String title,
                             final String content, final String url,  final UMImage image) {
        // Each share helper builds a fresh content object from its arguments and stores it on
        // shareService; nothing is sent until postShare is called for that platform.
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setShareContent(content);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(image);
        shareService.setShareMedia(weixinContent);
    }

    /**
     * @功能描述 : 微信朋友圈分享
     */
    private void shareWeixinCircle(final String title,
                                   final String content, final String url, final UMImage image) {
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(image);
        circleMedia.setTargetUrl(url);
        shareService.setShareMedia(circleMedia);
    }

    /**
     * @功能描述 : QQ空间分享
     */
    private void shareQzone(final String title,
                            final String content, final String url, final UMImage image) {
        QZoneShareContent qzoneMedia = new QZoneShareContent();
        qzoneMedia.setShareContent(content);
        qzoneMedia.setTargetUrl(url);
        qzoneMedia.setShareImage(image);
        qzoneMedia.setTitle(title);
        shareService.setShareMedia(qzoneMedia);
    }

    /**
     * @功能描述 : QQ分享
     */
    private void shareQq(final String title, final String content,final String url,final UMImage image) {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTargetUrl(url);
        qqShareContent.setShareImage(image);
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        shareService.setShareMedia(qqShareContent);
    }

    /**
     * @功能描述 : 腾讯微博分享
     */
    private void shareTencentWeibo(final String title, final String content,final String url,final UMImage image) {
        // Tencent Weibo takes its text through the constructor rather than setShareContent.
        TencentWbShareContent tencentContent = new TencentWbShareContent(content);
        tencentContent.setTargetUrl(url);
        tencentContent.setShareImage(image);
        tencentContent.setTitle(title);
        shareService.setShareMedia(tencentContent);
    }

    /**
     * @功能描述 : 新浪微博分享
     */
    private void shareSina(final String title, final String content, final UMImage image, final String url) {
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle(title);
        // The link is appended after a space only when url is non-empty, e.g. content "abc" and
        // url "u" give "abc u"; the book paths pass null and write the link into content
        // themselves.
        sinaContent.setShareContent(TextUtils.isEmpty(url) ? content : ( content + " " + url));
        sinaContent.setShareImage(image);
        shareService.setShareMedia(sinaContent);
    }

    /**
     * @功能描述 : 短信分享
     */
    private void shareSms(String content) {
        SmsShareContent sms = new SmsShareContent();
        // SMS carries text only, with no title, image or target URL.
        sms.setShareContent(content);
        shareService.setShareMedia(sms);
    }

    /**
     * 分享书籍(不需要设置监听器)
     *
     * @param media 为null时弹出分享面板，否则直接分享到该平台
     */
    public void shareBookToMedia(final ShelfItemBook shelfItemBook, String shareText,
                                  SHARE_MEDIA media, Runnable runnable) {
        // A non-null cover is used as an image URL; a null cover falls back to the bundled logo
        // drawable.
        String cover = shelfItemBook.getCover();
        UMImage image = null;
        if (cover != null) {
            //网络图片
            image = new UMImage(activity.getApplicationContext(), cover);
        } else{
            image = new UMImage(activity.getApplicationContext(),R.drawable.logo);
        }
        String targetUrl =  UrlManager.getShareBookTargetUrl(shelfItemBook
                .getBookId());
        // Wraps the name in title brackets, e.g. name X becomes 《X》, used as the title for most
        // platforms.
        final String bracketName = "《" + shelfItemBook.getName() + "》";
        // With no media, all seven platforms including TENCENT get content before the dialog
        // opens, though the dialog's switch only posts to WEIXIN, WEIXIN_CIRCLE, QZONE, QQ, SINA
        // and SMS.
        if (media == null) {
            shareWeixin(bracketName, shareText, targetUrl, image);
            shareWeixinCircle(bracketName, shareText, targetUrl, image);
            shareQzone(bracketName, shareText, targetUrl, image);
            shareQq(bracketName, shareText, targetUrl, image);
            // Sina gets an empty title and one string joining a hashtag, the bracketed name,
            // shareText, a mention and the book page link built from the book id plus ".html".
            shareSina("", "#阅读小站#" + bracketName + "，" + shareText + " @阅读小站官微"
                    + "http://m.books.example/book/"
                    + shelfItemBook.getBookId() + ".html", image,null);
            shareSms("我正在使用阅读小站看" + bracketName
                    + "，十分精彩，强烈推荐给大家！链接:" + targetUrl);
            shareTencentWeibo(bracketName, shareText, targetUrl, image);
            SnsPostListener snsPostListener = new ShareListener(runnable, null, shareService);
            showShareBoard(snsPostListener);
        } else {
            // A media value outside these seven cases sets no content, but postShare below still
            // runs for it.
            switch (media) {
                case WEIXIN:
                    shareWeixin(bracketName, shareText, targetUrl, image);
                    break;
                case WEIXIN_CIRCLE:
                    shareWeixinCircle(bracketName, shareText, targetUrl, image);
                    break;
                case QZONE:
                    shareQzone(bracketName, shareText, targetUrl, image);
                    break;
                case QQ:
                    shareQq(bracketName, shareText, targetUrl, image);
                    break;
                case SINA:
                    shareSina("", "#阅读小站#" + bracketName + "，" + shareText
                            + " @阅读小站官微" + "http://m.books.example/book/"
                            + shelfItemBook.getBookId() + ".html", image,null);
                    break;
                case SMS:
                    shareSms("我正在使用阅读小站看" + bracketName
                            + "，十分精彩，强烈推荐给大家！链接:" + targetUrl);
                    break;
                case TENCENT:
                    shareTencentWeibo(bracketName, shareText, targetUrl, image);
                    break;
            }

            // On the direct path the listener is given the media when it is built; on the dialog
            // path showShareBoard sets it with setMedia after the user picks.
            SnsPostListener snsPostListener = new ShareListener(runnable, media, shareService);
            shareService.postShare(activity, media, snsPostListener);
        }
    }

    private void configurePlatforms(boolean fullPlatforms) {
        // 获取 服务
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        // 配置显示的分享平台
        if (fullPlatforms) {
            // The platform list set here decides which targets the service config knows about; the
            // ShareDialog's own list is what the user sees.
            shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                    SHARE_MEDIA.SMS);
        } else {
            shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                    SHARE_MEDIA.SMS);
        }
        // Installs QZone and Tencent Weibo SSO handlers on the service config after the platform
        // list is set.
        shareService.getConfig().setSsoHandler(
                new QZoneSsoHandler(activity, CommonParams.QQ_APP_ID, CommonParams.QQ_APP_KEY));
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        // Registers SMS with the SDK so SHARE_MEDIA.SMS can be posted.
        smsHandler.addToSocialSDK();
    }

    /**
     * 分享书籍
     */
    public void shareBook(final ShelfItemBook shelfItemBook) {
        // Passes a null image URL, so ShareBookTask falls back to the image URL from the fetched
        // BookInfo.
        shareBookWithText(shelfItemBook, null);
        return;
    }

    /**
     * 分享本地图片
     */
    public void shareWithBitmap(final String shareText, String clickUrl,
                                final String targetUrl, Bitmap shareBitmap) {
        // There is no book here, so the callback reports the share with book id "0".
        shareWithBitmapAndCallback(shareText, clickUrl, targetUrl, shareBitmap,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both calls run inside the callback; an ErrorMsgException or
                            // IOException from either is printed and swallowed, so a failed report
                            // does not reach the share flow.
                            ReaderApi.addUserScoreByShareBook("0");
                            HttpReporter.get(UrlManager
                                    .getReportUserShareBookUrl("0"));
                        } catch (ErrorMsgException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
        return;
    }

    public void shareMultiple(String weixinTitle, String weixinContent, String weixinImageUrl, String qqTitle,String qqContent,String qqImageUrl, String weiboTitle, String weiboContent, String targetUrl, String weiboImageUrl, String smsText) {
        // One WEIXIN image serves both WEIXIN and WEIXIN_CIRCLE, and one QQ image serves both QQ
        // and QZONE.
        UMImage image = new UMImage(activity, weixinImageUrl);
        shareWeixin(weixinTitle, weixinContent, targetUrl, image);
        shareWeixinCircle(weixinTitle, weixinContent, targetUrl, image);
        UMImage imageQq = new UMImage(activity, qqImageUrl);
        shareQq(qqTitle,qqContent,targetUrl,imageQq);
        shareQzone(qqTitle,qqContent,targetUrl,imageQq);

        image = new UMImage(activity, weiboImageUrl);
        // Only Sina sees the replacement site URL, because WEIXIN, WEIXIN_CIRCLE, QQ and QZONE
        // already received the original targetUrl, even if it was empty.
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = "http://m.books.example";
        }
        shareSina(weiboTitle, weiboContent, image, targetUrl);

        shareSms(smsText);
        // A null listener makes showShareBoard create a ShareListener with no callback and no
        // media.
        showShareBoard(null);
    }

    /**
     * 分享图片
     */
    public void shareWithBitmapAndCallback(final String shareText, String clickUrl,
                                           final String targetUrl, Bitmap shareBitmap, final Runnable callBack) {
        // The same bitmap image is used for every platform set here; TENCENT gets no content on
        // this path.
        UMImage image = new UMImage(activity, shareBitmap);
        // Sina's text is clickUrl followed directly by the site URL with no separator; shareText
        // is not used for Sina.
        shareSina("", clickUrl + "http://m.books.example", image, null);
        shareWeixin("", shareText, targetUrl, image);
        shareWeixinCircle("", shareText, targetUrl, image);
        shareQq("", shareText, targetUrl, image);
        shareQzone("", shareText, targetUrl, image);
        shareSms(shareText);

        // callBack is wrapped in a ShareListener with no media yet; the dialog sets the media once
        // the user picks a platform.
        showShareBoard(new ShareListener(callBack, null, shareService));
        return;
    }

    /**
     * 分享书籍并指定分享结果监听器
     *
     * @param shareImageUrl 为空则使用书籍默认的分享图片
     */
    public void shareBookWithListener(final ShelfItemBook book, String shareImageUrl, SnsPostListener listener) {
        // loadData does not read the execute argument; the book, image URL and listener travel in
        // the task's fields.
        new ShareBookTask(activity, book, shareImageUrl, listener).execute("");
    }

    /**
     * @param shareImageUrl 为空则使用书籍默认的分享图片
     */
    public void shareBookWithText(final ShelfItemBook book, String shareImageUrl) {
            // A null listener makes shareBookInternal build its own scoring callback.
            new ShareBookTask(activity, book, shareImageUrl, null).execute("");
    }

    private void shareBookInternal(final ShelfItemBook book,
                                   final String shareText, final String shareImageUrl, SnsPostListener listener) {
        // Only books of type Type_IxneRen are shared; for any other type this returns before
        // any content is set or the board is shown, so the caller sees nothing happen.
        if (book.getBookType() != IBookbase.BookType.Type_IxneRen) {
            return;
        }
        UMImage image;
        // When called from ShareBookTask this is the caller's non-empty URL or BookInfo's share
        // image URL; only a null value falls through to the cover lookup.
        if (shareImageUrl != null) {
            image = new UMImage(activity.getApplicationContext(), shareImageUrl);
        } else {
            String cover = book.getCover();
            int shareW = activity.getResources().getDimensionPixelSize(
                    R.dimen.rv3_shelf_cover_width);
            int shareH = activity.getResources().getDimensionPixelSize(
                    R.dimen.rv3_shelf_cover_height);
            // Scales the shelf cover size to 30 percent and truncates, e.g. 200 by 280 pixels
            // becomes 60 by 84, before looking up a cached bitmap of that size.
            shareW= (int)(shareW*0.3f);
            shareH= (int)(shareH*0.3f);

            Bitmap bmp = ImageLoader2.getCacheBitmap(cover, shareW,
                    shareH);
            // With no cached bitmap the bundled default cover drawable is used, so image is always
            // set before the share helpers run.
            if (bmp != null) {
                image = new UMImage(activity.getApplicationContext(), bmp);
            } else {
                image = new UMImage(activity.getApplicationContext(),
                        R.drawable.rv3_default_cover_ixneren);
            }
        }

        final String targetUrl = UrlManager.getShareBookTargetUrl(book
                .getBookId());
        // Sina again gets the link written into the text, and a null url so nothing more is
        // appended.
        shareSina("", "#阅读小站#" + "《" + book.getName() + "》，" + shareText
                + " @阅读小站官微" + "http://m.books.example/book/"
                + book.getBookId() + ".html", image, null);
        shareWeixin("《" + book.getName() + "》", shareText, targetUrl, image);
        // WEIXIN_CIRCLE uses the bracketed name followed directly by shareText as both title and
        // content, e.g. 《X》 and "good" give "《X》good" for both.
        shareWeixinCircle("《" + book.getName() + "》" + shareText, "《" + book.getName() + "》" + shareText, targetUrl, image);
        shareQq("《" + book.getName() + "》", shareText, targetUrl, image);
        shareSms("我正在使用阅读小站看" + "《" + book.getName() + "》"
                + "，十分精彩，强烈推荐给大家！链接:" + targetUrl);
        shareQzone("《" + book.getName() + "》", shareText, targetUrl, image);

        // Only when the caller passed no listener is the default one built, whose callback adds
        // share score and reports the share.
        if(listener == null) {
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    try {
                        String bookId = book.getBookId();
                        if (bookId != null && bookId.equals("")) {
                            // 空书籍ID不做特殊处理
                        }
                        // The type check at the top of this method already returned for other
                        // types, so both conditionals here always yield the book's own id.
                        ReaderApi
                                .addUserScoreByShareBook(book.getBookType() == IBookbase.BookType.Type_IxneRen ? book
                                        .getBookId() : "0");
                        HttpReporter.get(UrlManager
                                .getReportUserShareBookUrl(book.getBookType() == IBookbase.BookType.Type_IxneRen ? book
                                        .getBookId() : "0"));
                    } catch (ErrorMsgException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            };

            listener = new ShareListener(callback, null, shareService);
        }
        // Copies listener into a final local so the anonymous board listener below can unregister
        // it.
        final SnsPostListener postListener = listener;
        // Replaces any earlier board listener on the shared service; onDismiss unregisters the
        // post listener.
        shareService.setShareBoardListener(new UMShareBoardListener() {

            @Override
            public void onShow() {
                boardVisible = true;
            }

            @Override
            public void onDismiss() {
                boardVisible = false;
                // 解注册
                shareService.unregisterListener(postListener);
            }
        });
        // Runs after all platforms have content, so whichever platform the user picks already has
        // its content set.
        showShareBoard(listener);

    }

    /**
     * A LoadingTask shown with a loading message: loadData fetches BookInfo by the book's id, then
     * onSuccess starts shareBookInternal or onError shows a toast.
     */
    private class ShareBookTask extends LoadingTask {
        private BookInfo bookInfo;
        private ShelfItemBook book;
        private SnsPostListener listener;
        private String errorText = null;
        private String shareImageUrl;

        public ShareBookTask(Context ctxt, ShelfItemBook book, String shareImageUrl, SnsPostListener listener) {
            super(ctxt, "正在获取信息...");
            this.shareImageUrl = shareImageUrl;
            this.book = book;
            this.listener = listener;
        }

        @Override
        protected boolean loadData(Object... params) throws ErrorMsgException {
            bookInfo = ReaderApi.getBookInfo(book.getBookId());
            // A null BookInfo returns false; an ErrorMsgException from the fetch is thrown on to
            // LoadingTask.
            return bookInfo != null;
        }

        @Override
        protected void onSuccess() {
            // Guards against a null BookInfo here too, showing the offline-book string instead of
            // sharing.
            if (bookInfo != null) {
                // An empty or null caller image URL is replaced by BookInfo's share image URL,
                // which shareBookInternal may still receive as null.
                shareBookInternal(book, bookInfo.getShareText(), TextUtils.isEmpty(shareImageUrl) ? bookInfo.getShareImageUrl() : shareImageUrl, listener);
            } else {
                ToastUtil.show(getContext().getString(R.string.share_for_offline_book));
            }
        }

        @Override
        protected void onError(String errorText) {
            // Shows the given error text, or the fixed book-info failure string when the text is
            // null or empty.
            ToastUtil.show(TextUtils.isEmpty(errorText) ?
                    getContext().getString(R.string.txt_get_book_info_fail) : errorText);
        }

    }



    public void reset() {
        // Clears both shared fields, so this helper cannot share again; a new ShareHelper is
        // needed afterwards.
        this.activity = null;
        this.shareService = null;
    }

    private void showShareBoard(SnsPostListener listener) {
        // Returns without showing anything when this helper's activity is not the app's current
        // activity.
        if(activity != GlobalApp.getInstance().getCurrentActivity()){
            return;
        }
        // A global boolean in CommonParams; when it is false the dialog is not shown and nothing
        // is posted.
        if(!CommonParams.shareEnabled){
            return;
        }
        final SnsPostListener snsPostListener;
        // Guarantees a non-null listener, so the null checks in the switch below always pass and
        // every post carries a listener.
        if (listener == null){
            snsPostListener = new ShareListener(null, null, shareService);
        }
        else {
            snsPostListener = listener;
        }

        ShareDialog.newInstance(new ShareDialog.ShareMediaListener() {
            @Override
            public void onShareMedia(SHARE_MEDIA media) {
                // Each case tags a ShareListener with the chosen platform and then posts that
                // platform's content already set on shareService; any other media, such as
                // TENCENT, does nothing.
                switch (media){
                    case WEIXIN:
                        if (snsPostListener != null && snsPostListener instanceof ShareListener) {
                            ((ShareListener) snsPostListener).setMedia(SHARE_MEDIA.WEIXIN);
                        }
                        shareService.postShare(activity, SHARE_MEDIA.WEIXIN,
                                snsPostListener);
                        break;
                    case WEIXIN_CIRCLE:
                        if (snsPostListener != null && snsPostListener instanceof ShareListener) {
                            ((ShareListener) snsPostListener).setMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                        }
                        shareService.postShare(activity,
                                SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                        break;
                    case QZONE:
                        if (snsPostListener != null && snsPostListener instanceof ShareListener) {
                            ((ShareListener) snsPostListener).setMedia(SHARE_MEDIA.QZONE);
                        }
                        shareService.postShare(activity,
                                SHARE_MEDIA.QZONE, snsPostListener);
                        break;
                    case QQ:
                        if (snsPostListener != null && snsPostListener instanceof ShareListener) {
                            ((ShareListener) snsPostListener).setMedia(SHARE_MEDIA.QQ);
                        }
                        shareService.postShare(activity,
                                SHARE_MEDIA.QQ, snsPostListener);
                        break;
                    case SINA:
                        if (snsPostListener != null && snsPostListener instanceof ShareListener) {
                            ((ShareListener) snsPostListener).setMedia(SHARE_MEDIA.SINA);
                        }
                        shareService.postShare(activity,
                                SHARE_MEDIA.SINA, snsPostListener);
                        break;
                    case SMS:
                        if (snsPostListener != null && snsPostListener instanceof ShareListener) {
                            ((ShareListener) snsPostListener).setMedia(SHARE_MEDIA.SMS);
                        }
                        shareService.postShare(activity,
                                SHARE_MEDIA.SMS, snsPostListener);
                        break;

                }
            }
        }).show(activity);
    }
}

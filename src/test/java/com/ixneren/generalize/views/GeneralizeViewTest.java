/*
 * Robolectric tests of the promotion slots against the BookServerRule server. A slot counts as
 * showing once its first child is an ImageView. Clicking that image must start the web page, and
 * the server's request log shows the exposure and click reports and which slot types were
 * requested. Host records what a slot tells its listener as short strings, in order. The tests
 * cover the splash slot, the store and index banners, the reader and shelf banners bound to an
 * item and rebound after leaving the screen, an SDK item with no ad, and hiding a slot or an
 * inset.
 */
package com.ixneren.generalize.views;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanor.common.utils.JsonUtil;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.FlashActivity;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ad slots: the server's promotions shown in the splash, banner, shelf and reader slots. */
@RunWith(RobolectricTestRunner.class)
public class GeneralizeViewTest {
    @Rule
    public BookServerRule rule = new BookServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a slot told its host. */
    static class Host implements GeneralizeExposureListener {
        /**
         * Only shown, failed, clicked and hidden are recorded; exposures are checked in the server
         * log instead.
         */
        final List<String> events = new ArrayList<>();

        public boolean isAdEnabled() {
            return true;
        }

        public void onAdShown(String source, boolean fromSdk, int adIndex) {
            // Source and adIndex make up the record, so a reader item shown from source DM at
            // index 0 reads "shown DM 0".
            events.add("shown " + source + " " + adIndex);
        }

        public void onAdFailed(int adIndex) {
            events.add("failed " + adIndex);
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        public void onAdHidden() {
            events.add("hidden");
        }

        public void onAdExposed() {
        }
    }

    private boolean sent(String request) {
        // Prefix match, so a report is found whatever query parameters follow.
        return rule.server.requests.stream().anyMatch(r -> r.startsWith(request));
    }

    private static ImageView image(ViewGroup slot) {
        // Null until the slot's first child is an ImageView, which the tests take as the promotion
        // being drawn.
        return slot.getChildCount() > 0 && slot.getChildAt(0) instanceof ImageView ? (ImageView) slot.getChildAt(0) : null;
    }

    /** Clicks the slot's image; returns the page it opened. */
    private String click(ViewGroup slot) throws Exception {
        // Fails if the slot has no image yet; callers wait for one first.
        image(slot).performClick();
        Intent opened = null;
        // Drains every started activity and keeps the last, the one the click opened.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened = i;
        }
        assertEquals(CommonWebActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("start_url");
    }

    @Test
    public void splashShowsThePromotionReportsItAndItsClickOpensTheTarget() throws Exception {
        FlashActivity splash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        GeneralizeView slot = (GeneralizeView) splash.findViewById(R.id.flash_ad_layout_view);
        // Waits for both the drawn image and the exposure report for slot type 0, item ad0_0.
        waitFor(() -> image(slot) != null && sent("/api/generalize/report?action=exposure&type=0&id=ad0_0"));
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The expected page is built from the server's base URL and the promotion's book id.
        assertEquals(rule.server.url() + "/h5/book/detail?bookid=10001", click(slot));
        waitFor(() -> sent("/api/generalize/report?action=click&type=0&id=ad0_0"));
        assertTrue(sent("/api/generalize/report?action=click&type=0&id=ad0_0"));
    }

    @Test
    public void bannersLoadTheirSlotAtScreenWidth() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup store = new BookStoreGeneralizeBannerView(activity);
        ViewGroup index = new IndexGeneralizeBannerView(activity);
        activity.setContentView(store);
        activity.addContentView(index, new ViewGroup.LayoutParams(-1, -2));
        // Both banners must size their image to the screen width and this dimension's height.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.read_banner_dm_height);
        for (ViewGroup banner : new ViewGroup[]{store, index}) {
            GeneralizeView slot = (GeneralizeView) banner.getChildAt(0);
            waitFor(() -> image(slot) != null);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertEquals(activity.getResources().getDisplayMetrics().widthPixels, image(slot).getLayoutParams().width);
            assertEquals(height, image(slot).getLayoutParams().height);
        }
        // Between them, the two banners request slot types 12 and 13.
        assertTrue(sent("/api/generalize?type=12"));
        assertTrue(sent("/api/generalize?type=13"));
    }

    private long count(String request) {
        return rule.server.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    /** As the reader does: slot 1's items from the server; the first, for its banner. */
    private static AdBean readerItem() throws Exception {
        // A one-element array lets the callback hand the item back to this thread.
        AdBean[] item = new AdBean[1];
        GeneralizeManager.GeneralizeListener reader = new GeneralizeManager.GeneralizeListener() {
            public void onGeneralizeLoaded(String requestId, int adType, List<AdBean> list) {
                item[0] = list.get(0);
            }

            public void onImageCached(String url) {
            }

            public void onRankBooksLoaded(List<RankBookInfo> list) {
            }
        };
        GeneralizeManager.getInstance().addListener(reader);
        // Slot 1 is the reader's slot; the first item of the loaded list is kept.
        GeneralizeManager.getInstance().requestGeneralize(new int[]{1});
        waitFor(() -> item[0] != null);
        // Removing the listener keeps later loads in the test from reaching it.
        GeneralizeManager.getInstance().removeListener(reader);
        return item[0];
    }

    @Test
    public void readerBannerShowsItsItemAndTellsTheReaderOfTheClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadGeneralizeBannerView banner = new ReadGeneralizeBannerView(activity);
        activity.setContentView(banner);
        Host host = new Host();
        AdBean item = readerItem();
        banner.bindAd(item, host);
        GeneralizeView slot = (GeneralizeView) banner.findViewById(R.id.read_banner_view);
        waitFor(() -> image(slot) != null);
        // the manager's notice of the image may come after the slot took it from the cache
        slot.onImageCached(item.getImageUrl());
        // After the notice, the slot still holds one image and the host has heard one show.
        assertEquals(1, slot.getChildCount());
        assertEquals("[shown DM 0]", host.events.toString());
        assertEquals(rule.server.url() + "/h5/book/detail?bookid=10002", click(slot));
        assertEquals("[shown DM 0, clicked]", host.events.toString());
        // the one show is one exposure (the click is reported after it)
        waitFor(() -> sent("/api/generalize/report?action=click&type=1"));
        // By the time the click report arrives, the exposure sent before it has too; exactly one
        // was sent.
        assertEquals(1, count("/api/generalize/report?action=exposure"));
    }

    @Test
    public void bannersTakenOffAndPutBackShowTheirNextItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadGeneralizeBannerView banner = new ReadGeneralizeBannerView(activity);
        IndexBookTypeGeneralizeBannerView shelfBanner = new IndexBookTypeGeneralizeBannerView(activity);
        AdBean item = readerItem();
        // An SDK item for shelf type 6 at index 1, with no native ad.
        AdBean sdkItem = JsonUtil.fromJson("{id:'ad6_1',provider:'SDK',nativeAd:false,adId:'u1',genType:6,adIndex:1}", AdBean.class);
        activity.setContentView(banner);
        activity.addContentView(shelfBanner, new ViewGroup.LayoutParams(-1, -2));
        banner.bindAd(item, new Host());
        GeneralizeView slot = (GeneralizeView) banner.findViewById(R.id.read_banner_view);
        waitFor(() -> image(slot) != null);
        // as a recycled list does: off the screen, back on, and bound again
        activity.setContentView(new FrameLayout(activity));
        activity.setContentView(banner);
        activity.addContentView(shelfBanner, new ViewGroup.LayoutParams(-1, -2));
        Host reader = new Host();
        Host shelf = new Host();
        // New hosts are bound to the same items, so only events after the rebinding reach them.
        banner.bindAd(item, reader);
        shelfBanner.bindAd(sdkItem, shelf);
        waitFor(() -> image(slot) != null && !shelf.events.isEmpty());
        assertEquals(rule.server.url() + "/h5/book/detail?bookid=10002", click(slot));
        // The rebound reader host hears only the click, and the shelf's SDK item reports a failure
        // at its index 1.
        assertEquals("[clicked]", reader.events.toString());
        assertEquals("[failed 1]", shelf.events.toString());
    }

    @Test
    public void sdkItemWithNoAdLeavesTheShelfSlotHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexBookTypeGeneralizeBannerView banner = new IndexBookTypeGeneralizeBannerView(activity);
        activity.setContentView(banner);
        Host shelf = new Host();
        banner.bindAd(JsonUtil.fromJson("{id:'ad6_1',provider:'SDK',nativeAd:false,adId:'u1',genType:6,adIndex:1}", AdBean.class), shelf);
        waitFor(() -> !shelf.events.isEmpty());
        assertEquals("[failed 1]", shelf.events.toString());
        // The failed SDK item leaves the banner's slot gone.
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
    }

    @Test
    public void aStartedSdkSlotAndAnInsetWithNoItemHideWhenAsked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An attribute set with gv_adType 0 builds a slot of type 0, the type the splash slot
        // reports.
        GeneralizeView slot = new GeneralizeView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.gv_adType, "0").build());
        activity.setContentView(slot);
        Host host = new Host();
        slot.setGeneralizeViewListener(host);
        slot.setGeneralize(JsonUtil.fromJson("{id:'ad0_1',provider:'SDK',nativeAd:false,adId:'u0',genType:0}", AdBean.class));
        // Hiding a slot whose SDK item has started tells the host once, as hidden.
        slot.setVisibility(View.GONE);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals("[hidden]", host.events.toString());

        ReadChapterInsetView inset = new ReadChapterInsetView(activity);
        activity.setContentView(inset);
        // An inset with no item hides itself when clicked.
        inset.performClick();
        assertEquals(View.GONE, inset.getVisibility());
    }
}

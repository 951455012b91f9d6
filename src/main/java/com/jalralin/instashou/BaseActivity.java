/*
 * Serves as the shared base for the app's screens, placing ads in three places: a banner layout
 * (promo banner, then a FAN native or banner ad, or an AdMob banner), a horizontal scroll strip
 * that holds a native ad view, and a ViewPager of rectangle ads with a page indicator. onCreate
 * applies the stored language and fetches the ad and purchase managers. onResume rebuilds the
 * banner whenever its layout is missing or empty, and onPause empties it again, tears down the
 * native views and disables the manager, so each resume starts from a clean banner. The strip and
 * pager fields stay null until initAdsViews runs, and most ad methods check for missing views
 * before touching them. The rest covers locale switching, log and crash upload, killing the video
 * process, and reporting the outcome of video saves.
 */
package com.jalralin.instashou;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.ads.AdManager;
import com.jalralin.ads.FanInterstitialAd;
import com.jalralin.ads.FanNativeAd;
import com.jalralin.ads.NativeAdContent;
import com.jalralin.ads.NativeAdManager;
import com.jalralin.billing.PurchaseManager;
import com.jalralin.instashou.adapter.AdPagerAdapter;
import com.jalralin.instashou.ga.EditFlowTracker;
import com.jalralin.instashou.ga.ExportTracker;
import com.jalralin.instashou.ga.GaReporter;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.service.LogService;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.instashou.widget.CirclePageIndicator;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.EventLogger;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.DebugLog;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.FileUtils;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.VideoSupportChecker;
import com.jalralin.util.ZipUtils;
import com.cc.promote.BannerPromote;
import com.cc.promote.data.PromoteRecords;
import com.facebook.ads.f;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Promo banner shown first in the banner layout on resume; it is created once and its bitmap
     * is recycled on later resumes before it is reused.
     */
    protected BannerPromote promoBannerAd;
    protected HorizontalScrollView adsScrollView;
    protected LinearLayout adsViewLayout;
    /**
     * Container for whichever banner is active; fillBannerAd empties it before adding one, and
     * onPause empties it so the next onResume rebuilds the banner.
     */
    protected LinearLayout bannerLayout;
    protected AdView admobBannerView;
    protected FanInterstitialAd fanBannerView;
    /**
     * Loaded once in onCreate and applied by initAdsViews to the pager, indicator and scroll
     * strip; it stays null if the resource is not found.
     */
    protected Animation enterAnimation;
    protected String admobBannerUnitId, fanBannerPlacementId;
    protected NativeAdContent nativeAd;
    protected AdPagerAdapter adPagerAdapter;
    protected ArrayList<View> adViews;
    /**
     * nativeAdView is cached across calls to inflateNativeAd and set back to null only by
     * removeNativeAd, so the same view is re-bound rather than inflated again.
     */
    protected View nativeAdView, fanBannerNativeView, adPlaceholderView;
    protected ViewPager adPager;
    protected CirclePageIndicator pageIndicator;
    protected NativeAdManager adManager;
    protected AdManager adLoader;
    protected PurchaseManager promoManager;
    protected Timer timer;
    /**
     * One-shot guards: showAdsAfterDelay and scheduleAdPagerSlide clear their flag on first use,
     * and onResume sets both back to true, so each automatic scroll or slide happens at most once
     * per resume.
     */
    protected boolean nativeAdLayoutEnabled = true;
    protected boolean admobAdLayoutEnabled = true;
    protected boolean adLoaded = false;
    protected int adIndex = 0;
    /**
     * Pixel x positions of the current swipe, written by SlideTouchListener; a touchDownX of 0
     * makes the release do nothing.
     */
    private float touchDownX, touchUpX;
    /**
     * True until the first ACTION_MOVE after a release, which then replaces touchDownX with its
     * own x; each release sets it to true again.
     */
    private boolean touchMoveStarted = true;
    /**
     * Horizontal offset of the ad strip in pixels, kept between calls so every swipe moves one
     * step from the last position.
     */
    private int scrollOffset = 0;
    protected boolean adsAvailable = false;

    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * When true, initAdsViews returns early and onResume builds no banner.
     */
    protected boolean adsDisabled = false;
    /**
     * When true, onPause starts the log service, which itself only runs when log collection is
     * enabled.
     */
    protected boolean logServiceEnabled = true;

    /**
     * Three slots that clearAdViews sets back to null whenever the strip is emptied.
     */
    protected View[] adSlotViews = new View[3];

    /**
     * When true, onPause keeps the native ads, the strip contents and the manager's enabled state
     * as they are.
     */
    protected boolean adsPaused = false;
    /**
     * Holds a SlideDirection value; it starts at 0, which matches neither constant, so
     * computeScrollOffset takes its backward branch until a forward swipe is seen.
     */
    private int slideDirection;

    protected Dialog dialog;
    // The error dialog that offers a report; ReportDialogListeners closes it.
    protected Dialog reportDialog;

    /**
     * Values for slideDirection, chosen by SlideTouchListener from the sign of the swipe distance.
     */
    static final class SlideDirection {
        public static final int FORWARD = 1;
        public static final int BACKWARD = 2;
    }

    /**
     * Moves scrollOffset one increment and clamps it. Forward adds the increment and stops at four
     * increments; backward subtracts it and stops at the minimum dimension. For example, with an
     * increment of 200px the maximum is 800: from 600 a forward swipe gives 800, and another
     * forward swipe stays at 800.
     */
    public final int computeScrollOffset() {
        int xIncrement = getResources().getDimensionPixelSize(R.dimen.scroll_x_increment);
        int maxX = xIncrement * 4;
        int minX = getResources().getDimensionPixelSize(R.dimen.scroll_min_x);

        if (slideDirection == SlideDirection.FORWARD) {
            scrollOffset += xIncrement;
            if (scrollOffset >= maxX) {
                scrollOffset = maxX;
            }
            return scrollOffset;
        } else {
            scrollOffset -= xIncrement;
            if (scrollOffset <= minX) {
                scrollOffset = minX;
            }
            return scrollOffset;
        }
    }

    public final void scrollAdsTo(int x) {
        if (adsScrollView == null) {
            return;
        }

        // The ScrollRunnable is posted to the scroll view's queue, so the scroll runs later on the
        // UI thread rather than inside the touch or lifecycle callback.
        adsScrollView.post(new ScrollRunnable(this, x));
    }

    public void centerAdsPadding() {
        // Equal left and right padding centre one ad-width column on screen. For example, an 800px
        // ad on a 1080px screen gives (1080 - 800) / 2 = 140px on each side.
        int paddingLeft = (getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.video_saving_show_ad_width)) / 2;
        adsViewLayout.setPadding(paddingLeft, 0, paddingLeft, 0);
    }

    public final int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Turns horizontal swipes on the scroll strip into stepped scrolls. A swipe only changes
     * direction if its distance is larger than the slide interval dimension; shorter swipes keep
     * the previous direction but still move one step.
     */
    final class SlideTouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpX = x;
                    if (touchDownX == 0) {
                        break;
                    }

                    // Re-arming this flag makes the first ACTION_MOVE of the next gesture
                    // overwrite touchDownX.
                    touchMoveStarted = true;
                    // Example: with a 50px interval, pressing at 500 and releasing at 380 gives
                    // 120 > 50, so the direction becomes FORWARD and the offset increases.
                    // Releasing at 620 instead gives BACKWARD.
                    if (touchDownX - touchUpX > getResources().getDimensionPixelSize(R.dimen.slide_move_inteval)) {
                        slideDirection = SlideDirection.FORWARD;
                    }

                    if (touchUpX - touchDownX > getResources().getDimensionPixelSize(R.dimen.slide_move_inteval)) {
                        slideDirection = SlideDirection.BACKWARD;
                    }
                    scrollAdsTo(computeScrollOffset());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMoveStarted) {
                        touchDownX = x;
                        touchMoveStarted = false;
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the HorizontalScrollView still
            // handles its own scrolling and flinging.
            return false;
        }
    }

    /**
     * Must run after the content view that holds these ids is set, because every findViewById
     * result is used without a null check except the scroll view. The adapter is given adViews
     * itself, so later edits to that list only show up after notifyDataSetChanged.
     */
    protected final void initAdsViews() {
        if (adsDisabled) {
            return;
        }

        adViews = new ArrayList<>();
        adPagerAdapter = new AdPagerAdapter(this, adViews);

        adPager = (ViewPager) findViewById(R.id.medium_rectangle_adv_pager);
        // Keeping up to three pages off screen means ad views that have been swiped away stay
        // attached.
        adPager.setOffscreenPageLimit(3);
        adPager.setAdapter(adPagerAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
        pageIndicator.setViewPager(adPager);

        adsViewLayout = (LinearLayout) findViewById(R.id.ads_view_layout);
        adsScrollView = (HorizontalScrollView) findViewById(R.id.hsroll_view_ads);

        if (enterAnimation != null) {
            pageIndicator.setAnimation(enterAnimation);
            adsScrollView.setAnimation(enterAnimation);
            adPager.setAnimation(enterAnimation);
        }

        if (adsScrollView != null) {
            adsScrollView.setOnTouchListener(new SlideTouchListener());
            centerAdsPadding();
        }
    }

    /**
     * Hook called by showRectangleAd for each non-null FAN native ad with its array index; empty
     * here for subclasses to override.
     */
    public void onNativeAdLoaded(com.facebook.ads.p adNative, int index) {
    }

    /**
     * Hook told false when native ads fill the strip and true when the AdMob pager path is taken.
     */
    public void onAdsVisibilityChanged(boolean v) {
    }

    /**
     * Empties the pager's page list, refreshes the adapter and hides the pager; it does nothing
     * until initAdsViews has created the list, the adapter and the pager.
     */
    final void removeAdmobRectangleAds() {
        if (adViews == null || adPagerAdapter == null || adPager == null) {
            return;
        }

        adViews.clear();
        initAdViewPager();
        adPager.setVisibility(View.GONE);
    }

    /**
     * Refreshes the adapter and, when it has at least two pages and page 0 is showing, moves to
     * page 1. With zero or one page it only refreshes.
     */
    final void initAdViewPager() {
        adPagerAdapter.notifyDataSetChanged();
        if (adPagerAdapter.getCount() <= 1) {
            return;
        }

        if (adPager.getCurrentItem() == 0) {
            adPager.setCurrentItem(1);
        }
    }

    /**
     * Only index 0 acts, and only once per resume because of nativeAdLayoutEnabled. The target
     * offset places the ad just past the centred column plus 16dp. For example, an 800px ad on a
     * 1080px screen at a density of 3 gives 800 - 140 + 48 = 708px.
     */
    protected final void showAdsAfterDelay(int index, long delay) {
        if (index != 0) return;
        if (nativeAdLayoutEnabled && adsScrollView != null) {
            nativeAdLayoutEnabled = false;
            int adWidth = getResources().getDimensionPixelSize(R.dimen.video_saving_show_ad_width);
            int offsetX = adWidth - (getScreenWidth() - adWidth) / 2 + AppUtils.dpToPx(this, 16.0f);
            // A positive delay posts the scroll through SetPagerItemRunnable; otherwise it scrolls
            // at once.
            if (delay > 0L) {
                adsScrollView.postDelayed(new SetPagerItemRunnable(this, offsetX), delay);
            } else {
                scrollAdsTo(offsetX);
            }
        }
    }

    protected final void scheduleAdPagerSlide(long delay) {
        if (admobAdLayoutEnabled && adPager != null) {
            this.admobAdLayoutEnabled = false;
            // The min and max bounds are both 1, so nextItem is always 1, and the range check lets
            // the switch happen only when the pager holds at least two pages.
            int nextItem = Math.min(1, Math.max(1, adViews.size() - 1));
            if (nextItem >= 0 && nextItem < this.adViews.size()) {
                if (delay > 0L) {
                    this.adPager.postDelayed(new PageSwitchTask(this, nextItem), delay);
                } else {
                    this.adPager.setCurrentItem(nextItem, true);
                }
            }
        }
    }

    /**
     * Binds the shared NativeAdContent into a cached view and places it either as page 0 of the
     * pager (addToPager) or as the first child of parentView. Returns null in debug mode, when the
     * cover image has no valid bitmap, or on any exception, which also hides the view. Otherwise
     * it returns the view.
     */
    protected final View inflateNativeAd(ViewGroup parentView, boolean addToPager) {
        if (AppPreferences.isDebugMode(this)) {
            return null;
        }

        try {
            if (nativeAdView == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The pager and the strip use different layouts, but the view is inflated only
                // once, so the layout chosen on the first call is kept for later calls with the
                // other mode.
                int resId = addToPager ? R.layout.in_app_rectangle_ad_admob_layout : R.layout.fan_native_ad_layout_for_result_page;
                nativeAdView = inflater.inflate(resId, parentView, false);
            }

            if (nativeAdView != null && nativeAd != null) {
                TextView title = (TextView) nativeAdView.findViewById(R.id.ad_title);
                TextView description = (TextView) nativeAdView.findViewById(R.id.ad_desc);
                TextView actionButton = (TextView) nativeAdView.findViewById(R.id.ad_action_button);
                final ImageView icon = (ImageView) nativeAdView.findViewById(R.id.ad_icon);
                final ImageView cover = (ImageView) nativeAdView.findViewById(R.id.ad_cover_image);
                final View adChoicesView = nativeAdView.findViewById(R.id.native_adchoicesView);
                // The title, description, action button, icon, cover and the root view all share
                // one click listener, so a tap on any of them is handled the same way.
                final AdClickListener listener = new AdClickListener(this);

                if (title != null) {
                    title.setText(nativeAd.getTitle());
                    title.setOnClickListener(listener);
                }
                if (description != null) {
                    description.setText(nativeAd.getDescription());
                    description.setOnClickListener(listener);
                }
                if (actionButton != null) {
                    actionButton.setText(nativeAd.getActionText());
                    actionButton.setOnClickListener(listener);
                }
                if (icon != null && BitmapUtils.isValid(nativeAd.getIconBitmap())) {
                    icon.setImageBitmap(nativeAd.getIconBitmap());
                    icon.setOnClickListener(listener);
                }
                if (cover != null) {
                    Bitmap coverBitmap = nativeAd.getCoverBitmap();
                    if (BitmapUtils.isValid(coverBitmap)) {
                        cover.setImageBitmap(coverBitmap);
                        cover.setOnClickListener(listener);
                    } else {
                        // Leaving here skips the placement below. The view stays cached in
                        // nativeAdView with its texts already bound.
                        return null;
                    }

                }
                nativeAdView.setOnClickListener(listener);
            }

            if (addToPager && adPager != null) {
                adPager.setVisibility(View.VISIBLE);
                // The contains check keeps repeat calls from inserting the same view twice.
                // Inserting at index 0 and selecting page 0 always shows the native ad first.
                if (!adViews.contains(nativeAdView)) {
                    adViews.add(0, nativeAdView);
                    adPagerAdapter.notifyDataSetChanged();
                }
                adPager.setCurrentItem(0);
            } else if (!addToPager && parentView != null && adPager != null) {
                adPager.setVisibility(View.GONE);
                // A View can have only one parent, so it is detached from the pager or an earlier
                // container before being added to parentView.
                if (nativeAdView.getParent() != null) {
                    ViewParent parent = nativeAdView.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup vgParent = (ViewGroup) parent;
                        vgParent.removeView(nativeAdView);
                    }
                }
                parentView.addView(nativeAdView, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }
            return null;
        }
        return nativeAdView;
    }

    /**
     * Chooses between two layouts. When FAN native ads are loaded, the native view goes into the
     * scroll strip and the pager is emptied. Otherwise the pager gets the native view plus, when
     * loaded, the AdMob rectangle, and the strip is cleared. Exceptions are reported and
     * swallowed.
     */
    public final void showRectangleAd() {
        if (adManager == null) {
            return;
        }

        try {
            // The manager is enabled before its counts and ads are read; onPause disables it
            // again.
            adManager.setEnabled(true);
            if (adManager.getNativeAdCount() > 0) {
                inflateNativeAd(adsViewLayout, false);
                if (adViews != null && adPagerAdapter != null) {
                    removeAdmobRectangleAds();
                }

                adManager.setAdmobListener((NativeAdManager.AdmobViewListener) null);
                FanNativeAd[] fanNative = adManager.getNativeAds();
                if (fanNative != null) {
                    // Each non-null ad fires the onNativeAdLoaded hook with its index, but
                    // showAdsAfterDelay only scrolls for index 0. For example, with ads at indices
                    // 0 and 2, one delayed scroll is scheduled and the hook fires twice.
                    for (int i = 0; i < fanNative.length; i++) {
                        if (fanNative[i] != null) {
                            showAdsAfterDelay(i, 3000L);
                            onNativeAdLoaded(fanNative[i], i);
                        }
                    }
                    DebugLog.d("Test", "showNativeRectangleAdLayout call showLoadedVideoAd");
                    onAdsVisibilityChanged(false);
                }

                if (adManager != null) {
                    adManager.setContentListener(new NativeAdListener(this));
                    // The native path returns here after registering the content listener and
                    // asking the manager to reload its shown slots.
                    adManager.reloadShownSlots();
                    return;
                }
            } else {
                // Puts the native view into the pager first. If the AdMob view is loaded, the
                // clear below removes it again, and the second call after it inserts it back at
                // index 0.
                inflateNativeAd(null, true);
                AdView admobAdView = this.adManager.getAdView();
                if (admobAdView != null) {
                    if (adManager.isAdmobLoaded()) {
                        admobAdView.setVisibility(View.VISIBLE);
                        if (adViews != null && adPagerAdapter != null) {
                            // Trace when AdMob is loaded: the pages are cleared, the AdMob view is
                            // appended at index 0, and inflateNativeAd then puts the native view
                            // in front of it. The result is [native, AdMob], and after three
                            // seconds scheduleAdPagerSlide moves to page 1, the AdMob view.
                            adViews.clear();
                            initAdViewPager();
                            if (admobAdView != null) {
                                try {
                                    adViews.add(admobAdView);
                                    adPagerAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ReportLogBuffer.sendReport(this, "showAdmobRectangleAd", e, false);
                                }
                            }
                        }
                        adPager.setVisibility(View.VISIBLE);
                    } else {
                        admobAdView.setVisibility(View.GONE);
                    }
                    inflateNativeAd(null, true);
                    this.scheduleAdPagerSlide(3000L);
                }

                DebugLog.d("Test", "showAdmobRectangleAdLayout call showLoadedVideoAd");
                onAdsVisibilityChanged(true);
                // The strip is emptied on this path so the native view is not shown in both
                // places.
                clearAdViews();
                adManager.setContentListener(new AdmobRectangleListener(this));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(this, e, false, false);
        }
    }

    /**
     * Shows a FAN native ad as the banner. The view is inflated once with adsViewLayout only as
     * the layout parent and is not attached to it. On that first inflation, binding and display
     * happen only if bannerLayout exists; later calls always rebind the ad and move the view into
     * the banner.
     */
    public final void showNativeBannerAd(com.facebook.ads.p fanNative) {
        if (fanBannerNativeView != null) {
            bindFanNativeAdView(fanNative, fanBannerNativeView);
            fanBannerNativeView.setVisibility(View.VISIBLE);
            fillBannerAd(fanBannerNativeView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            fanBannerNativeView = inflater.inflate(R.layout.fan_native_banner_ad_layout, this.adsViewLayout, false);
            if (fanBannerNativeView != null && bannerLayout != null) {
                bindFanNativeAdView(fanNative, fanBannerNativeView);
                fanBannerNativeView.setVisibility(View.VISIBLE);
                fillBannerAd(fanBannerNativeView);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is registered as active before super.onCreate; onDestroy registers it as
        // inactive again.
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), true);
        super.onCreate(savedInstanceState);

        // The stored locale is applied before any resources are read for this screen, so strings
        // fetched from here on use it.
        changeLanguage(this, AppPreferences.getLanguage(this));
        DebugLog.init(AppUtils.getLogDir(this), "instashot");

        // Debug mode or the log-collection setting turns file logging on, and anything buffered is
        // written out right away.
        if (AppPreferences.isDebugMode(this) || AppPreferences.isLogCollection(this)) {
            DebugLog.setEnabled(true);
            DebugLog.flush();
        }

        // Android 5.0 StatusBar change
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The main and settings screens take the themed status bar colour; every other screen
            // gets black. setStatusBarColor exists only from API 21, hence the version check.
            if (this instanceof MainActivity || this instanceof SettingActivity || this instanceof SettingWebViewActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }

        try {
            enterAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        this.promoManager = PurchaseManager.getInstance(this);
        this.nativeAd = NativeAdContent.getInstance();
        this.adManager = NativeAdManager.getInstance(this);
        this.adLoader = AdManager.getInstance();
        // Listeners left on the manager from before are cleared, so callbacks reach this activity
        // only after it registers its own.
        this.adManager.setContentListener((NativeAdManager.ContentListener) null);
        this.adManager.setAdmobListener((NativeAdManager.AdmobViewListener) null);
        this.promoManager.setStateListener(new PurchaseStateListener(this));
        this.adLoader.setRefreshListener(new AdRefreshListener(this));
    }

    @Override
    public void onResume() {
        // Vungle is resumed and paused together with the activity in onResume and onPause.
        vunglePub.onResume();
        this.nativeAdLayoutEnabled = true;
        this.admobAdLayoutEnabled = true;

        if (!(this instanceof ResultPageActivity)) {
            ActivityTracker.trackActivity(this, getClass().getSimpleName(), true);
        }

        try {
            // The banner is rebuilt only when the layout has not been found yet or is empty;
            // onPause empties it, so in practice this runs on every resume.
            if (bannerLayout == null || bannerLayout != null && bannerLayout.getChildCount() <= 0) {
                DebugLog.d("BaseActivity", "initBannerAd");
                if (!adsDisabled) {
                    PurchaseManager purchaseManager = PurchaseManager.getInstance(this);
                    bannerLayout = (LinearLayout) findViewById(R.id.ad_layout);
                    final LinearLayout bannerLayout2 = bannerLayout;
                    if (promoBannerAd != null) {
                        promoBannerAd.recycleBitmap();
                    } else {
                        promoBannerAd = new BannerPromote();
                    }

                    String adLink = PromoteRecords.getBannerId(this);
                    if (!adLink.equals("") && bannerLayout2 != null) {
                        promoBannerAd.setListener(new PromoteBannerClickListener(this, this));
                        promoBannerAd.showBanner(this, adLink, bannerLayout2);
                    }

                    // Only the settings, image-edit and video-edit screens get ad ids. For any
                    // other screen both stay null, so initFanBannerAd skips FAN and
                    // initAdmobBannerAd returns false without loading anything.
                    this.admobBannerUnitId = null;
                    this.fanBannerPlacementId = null;
                    if (this instanceof SettingActivity) {
                        this.admobBannerUnitId = "<ADMOB_SETTING_BANNER_UNIT_ID>";
                        this.fanBannerPlacementId = "<FAN_SETTING_BANNER_PLACEMENT_ID>";
                    } else if (this instanceof ImageEditActivity) {
                        this.admobBannerUnitId = "<ADMOB_IMAGE_EDIT_BANNER_UNIT_ID>";
                        this.fanBannerPlacementId = "<FAN_IMAGE_EDIT_BANNER_PLACEMENT_ID>";
                    } else if (this instanceof VideoEditActivity) {
                        this.admobBannerUnitId = "<ADMOB_VIDEO_EDIT_BANNER_UNIT_ID>";
                        this.fanBannerPlacementId = "<FAN_VIDEO_EDIT_BANNER_PLACEMENT_ID>";
                    }

                    if (bannerLayout != null && bannerLayout2 != null) {
                        try {
                            if (adManager != null) {
                                adManager.setEnabled(true);
                                // A FAN native ad that is already loaded is used as the banner;
                                // without one, a banner request is started through
                                // initFanBannerAd, which falls back to AdMob.
                                FanNativeAd fanNativeAd = adManager.getNextNativeAd();
                                if (fanNativeAd == null) {
                                    initFanBannerAd();
                                } else {
                                    showNativeBannerAd(fanNativeAd);
                                }
                                if (adManager != null) {
                                    // The listener is registered before reloadShownSlots, so ads
                                    // that load from that reload are delivered to this screen.
                                    adManager.setContentListener(new NativeAdLoadListener(this));
                                    adManager.reloadShownSlots();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashReporter.report(this, e, false, false);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AnalyticsTracker.trackException(this, "Base/CheckAd/Error", e, false);
        }
        // super.onResume runs after the ad setup, including when that setup threw and was caught
        // above.
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both one-shot flags are saved, so an activity recreated mid-session does not repeat a
        // scroll or slide it has already done.
        outState.putBoolean("mEnabledChangeNativeAdLayout", this.nativeAdLayoutEnabled);
        outState.putBoolean("mEnabledChangeAdmobAdLayout", this.admobAdLayoutEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.nativeAdLayoutEnabled = state.getBoolean("mEnabledChangeNativeAdLayout", true);
        // Without a saved value, the native flag defaults to true and the AdMob flag to false, the
        // getBoolean default.
        this.admobAdLayoutEnabled = state.getBoolean("mEnabledChangeAdmobAdLayout");
    }

    @Override
    protected void onPause() {
        vunglePub.onPause();
        DebugLog.flush();
        if (logServiceEnabled) {
            startLogService();
        }

        // The strip and the pager are reset to their start position, so the next resume begins
        // from the first ad.
        if (this.adsScrollView != null) {
            scrollAdsTo(0);
        }

        if (this.adPager != null) {
            this.adPager.setCurrentItem(0);
        }

        if (!this.adsPaused) {
            this.clearAdViews();
            // The manager is disabled and paused before the native views are removed from both the
            // pager and the strip.
            this.adManager.setEnabled(false);
            this.adManager.pauseAll();
            this.removeNativeAd(true);
            this.removeNativeAd(false);
        }

        if (this.bannerLayout != null) {
            this.bannerLayout.removeAllViews();
        }
        super.onPause();
    }

    /**
     * Removes the cached native view from the pager (forAdPager) or from the strip and forgets it,
     * so the next inflateNativeAd creates a fresh one. It does nothing when the view is not in the
     * chosen container.
     */
    private void removeNativeAd(boolean forAdPager) {
        if (nativeAdView != null) {
            if (forAdPager) {
                if (adViews == null || !adViews.contains(nativeAdView)) {
                    return;
                }

                adViews.remove(nativeAdView);
                // The adapter must be told about the removal before the pager lays out again, or
                // it would try to show a page that is gone.
                initAdViewPager();
                nativeAdView = null;
            } else if (this.adsViewLayout != null && adsViewLayout.indexOfChild(nativeAdView) != -1) {
                adsViewLayout.removeView(nativeAdView);
                nativeAdView = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in a try block so that a failure releasing one ad view still reaches
        // super.onDestroy and the activity tracking below.
        try {
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
            }

            if (adViews != null && adPagerAdapter != null) {
                adViews.clear();
                initAdViewPager();
                if (adPager != null) {
                    adPager.removeAllViews();
                    adPager = null;
                }

            }

            if (adsViewLayout != null) {
                adsViewLayout.removeAllViews();
            }

            if (fanBannerView != null) {
                // Listeners are cleared before destroy, so a late callback cannot reach this
                // destroyed activity; the field is then nulled to release the view.
                fanBannerView.setListener(null);
                fanBannerView.destroy();
                fanBannerView.cancelTimeout();
                fanBannerView = null;
            }

            if (admobBannerView != null) {
                admobBannerView.setAdListener(null);
                admobBannerView.destroy();
                admobBannerView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
    }

    /**
     * Ends video processing and clears all edit items before leaving. Called from MainActivity it
     * only logs. From any other screen it brings MainActivity to the top with CLEAR_TOP, finishes
     * this one, and passes fromMain through AppState.needReselect.
     */
    protected final void returnToMainActivity(boolean fromMain) {
        DebugLog.d("BaseActivity", "return2MainActivity");
        killVideoProcessService();
        EditItemManager.getInstance().clearAll();

        if (getClass().equals(MainActivity.class)) {
            DebugLog.d("BaseActivity", "Call return2MainActivity From MainActivity");
        } else {
            AppState.needReselect = fromMain;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            if (this instanceof AbstractEditActivity || this instanceof ResultPageActivity) {
                // Leaving an edit or result screen this way counts as having used the app, so the
                // new-user flag is cleared.
                clearNewUserFlag();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReportLogBuffer.appendLog("Base:onActivityResult:" + requestCode);
        // Request 5 with a cancelled result (0) on API 23 or later shows the storage permission
        // dialog when the package manager reports that the named package does not hold
        // READ_EXTERNAL_STORAGE; a return of 0 from checkPermission means granted.
        if (requestCode == 5 && !(this instanceof VideoResultActivity)) {
            if (resultCode == 0) {
                if (Build.VERSION.SDK_INT >= 23 && getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", "com.instagram.android") != 0) {
                    ExportTracker.trackSource("Storage");
                    DialogHelper.showStoragePermissionDialog(this);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a stored index from 0 to 37 to a Locale, saves the index and updates the resources
     * configuration. Any other index keeps the current locale but is still saved. For example, 22
     * gives Portuguese (Portugal) and 37 gives Portuguese (Brazil).
     */
    public final void changeLanguage(Context context, int languageIndex) {
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale locale;
            switch (languageIndex) {
                case 0:
                    locale = Locale.ENGLISH;
                    break;
                case 1:
                    locale = new Locale("ar");
                    break;
                case 2:
                    locale = new Locale("bg");
                    break;
                case 3:
                    locale = new Locale("cs");
                    break;
                case 4:
                    locale = new Locale("da");
                    break;
                case 5:
                    locale = Locale.GERMANY;
                    break;
                case 6:
                    locale = new Locale("el");
                    break;
                case 7:
                    locale = new Locale("es");
                    break;
                case 8:
                    locale = new Locale("fa");
                    break;
                case 9:
                    locale = Locale.FRENCH;
                    break;
                case 10:
                    locale = new Locale("hi");
                    break;
                case 11:
                    locale = new Locale("hr");
                    break;
                case 12:
                    locale = new Locale("hu");
                    break;
                case 13:
                    locale = new Locale("in");
                    break;
                case 14:
                    locale = new Locale("it");
                    break;
                case 15:
                    locale = new Locale("iw");
                    break;
                case 16:
                    locale = Locale.JAPANESE;
                    break;
                case 17:
                    locale = Locale.KOREAN;
                    break;
                case 18:
                    locale = new Locale("mk");
                    break;
                case 19:
                    locale = new Locale("my");
                    break;
                case 20:
                    locale = new Locale("nl");
                    break;
                case 21:
                    locale = new Locale("pl");
                    break;
                case 22:
                    locale = new Locale("pt", "PT");
                    break;
                case 23:
                    locale = new Locale("ro");
                    break;
                case 24:
                    locale = new Locale("ru");
                    break;
                case 25:
                    locale = new Locale("sk");
                    break;
                case 26:
                    locale = new Locale("sq");
                    break;
                case 27:
                    locale = new Locale("sr");
                    break;
                case 28:
                    locale = new Locale("sv");
                    break;
                case 29:
                    locale = new Locale("th", "TH");
                    break;
                case 30:
                    locale = new Locale("tr");
                    break;
                case 31:
                    locale = new Locale("uk");
                    break;
                case 32:
                    locale = new Locale("ur");
                    break;
                case 33:
                    locale = new Locale("vi");
                    break;
                case 34:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 35:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case 36:
                    locale = new Locale("az");
                    break;
                case 37:
                    locale = new Locale("pt", "BR");
                    break;
                default:
                    locale = context.getResources().getConfiguration().locale;
                    break;
            }
            config.locale = locale;
            // commit writes synchronously, so the saved index is on disk before the configuration
            // changes.
            AppPreferences.getPrefs(context).edit().putInt("language", languageIndex).commit();
            context.getResources().updateConfiguration(config, null);
        } catch (Exception e) {
            // Any failure is logged and tracked; the locale and the stored index then stay as they
            // were, unless the failure came from updateConfiguration after the commit.
            DebugLog.error("BaseActivity", "changeLanguage", e);
            AnalyticsTracker.trackFlow(this, "BaseActivity", "changeLanguage failed Exception", "ClassCastException");
        }
    }

    /**
     * Returns false when this screen has no AdMob unit id or ads are blocked, and true otherwise,
     * even if creating the view threw. The first call creates a smart-size banner on the
     * application context and requests an ad; later calls move the existing view into the banner
     * layout.
     */
    protected final boolean initAdmobBannerAd() {
        DebugLog.d("BaseActivity", "initAdmobBannerAd");
        if (admobBannerUnitId == null) {
            return false;
        }

        if (AppUtils.isAdsBlocked()) {
            return false;
        }

        try {
            if (admobBannerView == null) {
                admobBannerView = new AdView(getApplicationContext());
                admobBannerView.setAdSize(AdSize.SMART_BANNER);
                admobBannerView.setAdUnitId(admobBannerUnitId);
                admobBannerView.setAdListener(new AdmobBannerListener(this));
                if (admobBannerView != null) {
                    admobBannerView.loadAd(new AdRequest.Builder().build());
                    AnalyticsTracker.trackAlert(this, "Admob", "LoadBannerAd", "Request");
                    DebugLog.d("BaseActivity", "AdmobBannerRequest");
                }
            } else {
                fillBannerAd(admobBannerView);
            }

        } catch (Error e) {
            e.printStackTrace();
            AnalyticsTracker.trackException(this, "AdmobBanner", e, false);
        } catch (Exception e2) {
            e2.printStackTrace();
            AnalyticsTracker.trackException(this, "AdmobBanner", e2, false);
        }

        return true;
    }

    /**
     * Places one ad view as the banner's only child. Passing null just empties the banner. The
     * ad's former parent has all of its children removed, not only this view, so that the add does
     * not fail.
     */
    protected final void fillBannerAd(View ad) {
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }

        if (ad == null) {
            return;
        }

        ViewGroup parentView = (ViewGroup) ad.getParent();
        if (parentView != null) {
            parentView.removeAllViews();
        }

        if (bannerLayout != null) {
            try {
                bannerLayout.addView(ad);
                if (ad == fanBannerNativeView) {
                    // The FAN native banner gets a width of MATCH_PARENT (-1) and a height of
                    // WRAP_CONTENT (-2) inside the banner layout.
                    ad.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ReportLogBuffer.sendReport(this, "fillInBannerAd", e, false);
            }
        }
    }

    /**
     * Detaches the view from its parent and clears its listener before destroying it; null is
     * ignored.
     */
    protected static void destroyAdmobView(AdView view) {
        if (view == null) {
            return;
        }
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
        view.setAdListener(null);
        view.destroy();
    }

    /**
     * Null is ignored; otherwise the view is detached from its parent before a and c are called on
     * it.
     */
    protected static void destroyFanView(f view) {
        if (view == null) {
            return;
        }

        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
        view.a(null);
        view.c();
    }

    /**
     * Returns true when the FAN path is taken (FAN allowed and a placement id set), even if it
     * failed; otherwise it falls through to initAdmobBannerAd and returns false. Only Errors are
     * caught here, so Exceptions reach onResume's handler.
     */
    private boolean initFanBannerAd() {
        boolean result = false;
        if (AppUtils.shouldUseFanAd(this) && fanBannerPlacementId != null) {
            result = true;
            try {
                if (fanBannerView == null) {
                    // Large and xlarge screen layouts get the BANNER_HEIGHT_90 size; every other
                    // size gets BANNER_HEIGHT_50.
                    int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    boolean isTablet = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
                    fanBannerView = new FanInterstitialAd(getApplicationContext(), fanBannerPlacementId, isTablet ? com.facebook.ads.e.BANNER_HEIGHT_90 : com.facebook.ads.e.BANNER_HEIGHT_50);
                    fanBannerView.setListener(new FanBannerListener(this));
                    if (fanBannerView != null) {
                        fanBannerView.loadAd();
                        AnalyticsTracker.trackAlert(this, "FanAd", "LoadBannerAd", "Request");
                        DebugLog.d("BaseActivity", "FanBannerAdRequest");
                    }
                }
            } catch (Error e) {
                if (fanBannerView != null) {
                    fanBannerView = null;
                }
                e.printStackTrace();
                AnalyticsTracker.trackException(this, "FBBannerAd", e, false);
            }
        } else {
            initAdmobBannerAd();
        }
        return result;
    }

    /**
     * Empties the scroll strip, first dropping the cached native view from it through
     * removeNativeAd, then nulls all three ad slots.
     */
    private void clearAdViews() {
        if (adsViewLayout != null) {
            removeNativeAd(false);
            adsViewLayout.removeAllViews();
        }

        for (int i = 0; i < adSlotViews.length; i++) {
            adSlotViews[i] = null;
        }
    }

    /**
     * Shows or hides the banner and enables or disables the ad manager to match; showing also
     * reloads the manager's shown slots. The visibility is only set when it actually changes.
     */
    public final void setAdsVisible(boolean visible) {
        if (bannerLayout != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (visibility != bannerLayout.getVisibility()) {
                bannerLayout.setVisibility(visibility);
            }
        }

        if (adManager != null) {
            adManager.setEnabled(visible);
            if (visible) {
                adManager.reloadShownSlots();
            }
        }
    }

    /**
     * Fills the title, description and action texts from l, m and n, and sets the cover and icon
     * bitmaps only when k or j returns a value and a bitmap is cached. The argument must be a
     * FanNativeAd, or the cast throws a ClassCastException. Every view that is found is collected
     * and passed to a along with the root.
     */
    protected static void bindFanNativeAdView(com.facebook.ads.p fanNative, View adView) {
        TextView title = (TextView) adView.findViewById(R.id.ad_title);
        TextView description = (TextView) adView.findViewById(R.id.ad_desc);
        TextView actionButton = (TextView) adView.findViewById(R.id.ad_action_button);
        ImageView icon = (ImageView) adView.findViewById(R.id.ad_icon);
        ImageView coverImage = (ImageView) adView.findViewById(R.id.ad_cover_image);
        View adChoicesView = adView.findViewById(R.id.native_adchoicesView);

        List<View> clickableItems = new ArrayList<>();
        if (title != null) {
            title.setText(fanNative.l());
            clickableItems.add(title);
        }

        if (description != null) {
            description.setText(fanNative.m());
            clickableItems.add(description);
        }

        if (actionButton != null) {
            actionButton.setText(fanNative.n());
            clickableItems.add(actionButton);
        }

        com.facebook.ads.p.a_2 hiRes = fanNative.k();
        com.facebook.ads.p.a_2 preRes = fanNative.j();
        FanNativeAd loadedAd = (FanNativeAd) fanNative;

        if (hiRes != null && coverImage != null) {
            if (loadedAd.hasCoverBitmap()) {
                Bitmap bitmap = loadedAd.getCoverBitmap();
                if (bitmap != null) {
                    coverImage.setImageBitmap(bitmap);
                }
            }
            // The cover goes on the clickable list whenever k is non-null, even if no bitmap was
            // set on it.
            clickableItems.add(coverImage);
        }

        if (preRes != null && icon != null) {
            if (loadedAd.hasIconBitmap()) {
                Bitmap bitmap = loadedAd.getIconBitmap();
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
            }
            clickableItems.add(icon);
        }

        fanNative.a(adView, clickableItems);
    }

    /**
     * Starts LogService only when the log-collection setting is on.
     */
    protected final void startLogService() {
        if (AppPreferences.isLogCollection(this)) {
            Intent logIntent = new Intent(this, LogService.class);
            logIntent.putExtra("logFilePath", "");
            startService(logIntent);
        }
    }

    protected final void clearNewUserFlag() {
        if (AppPreferences.isNewUser(this)) {
            AppPreferences.getPrefs(this).edit().putBoolean("isNewUser", false).commit();
        }
    }

    protected final boolean showPromptDialog() {
        // Prompts only while fewer than 2 prompts have been shown, at least 3 rate counts are
        // recorded and the user has not rated. For example, 1 prompt, a count of 3 and not rated
        // gives true. The first call creates the dialog through DialogHelper; later calls reshow
        // it if it is hidden.
        if (AppPreferences.getRatePromptCount(this) < 2 && AppPreferences.getRateCount(this) >= 3 && !AppPreferences.isRated(this)) {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                dialog = DialogHelper.createDialog(this);
            }
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void killVideoProcessService() {
        // Acts only when VideoSupportChecker returns 1.
        if (VideoSupportChecker.check(this) != 1) {
            DebugLog.d("BaseActivity", "killVideoProcessService VideoIsNotSupported");
            return;
        }

        int servicepid = VideoServicePrefs.getServicePid(this);
        // The stored pid is replaced with -100 before the kill, so a second call reads a
        // non-positive pid and does nothing.
        VideoServicePrefs.setServicePid(this, -100);
        DebugLog.d("BaseActivity", "killVideoProcessService servicepid=" + servicepid);
        if (servicepid > 0) {
            try {
                DebugLog.d("BaseActivity", "killService MyId=" + android.os.Process.myPid());
                // Process.killProcess can only kill processes the app is allowed to kill, and any
                // exception is printed and ignored.
                android.os.Process.killProcess(servicepid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                NotificationManager notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // After the kill, all notifications posted by this app are cancelled.
                notifiManager.cancelAll();
            } catch (Exception e3) {
                DebugLog.d("BaseActivity", AppUtils.getStackTraceString(e3));
                e3.printStackTrace();
            }
        }
    }

    /**
     * The stored crash info is cleared before uploading, so each record is handled at most once,
     * even if the upload fails.
     */
    public void uploadPendingCrashLog() {
        String log = VideoServicePrefs.getCrashInfo(this);
        if (log != null && !log.equals("")) {
            VideoServicePrefs.clearCrashInfo(this);
            uploadCrashLog(log);
            DebugLog.d("BaseActivity", "uploadCrashLog");
        }
    }

    /**
     * Expects JSON with crashFile, tracker and progress; a missing key throws JSONException and
     * nothing is sent. The pending crash files plus crashFile are zipped, and the report is built
     * with progress in its exception message. The report is written to a cache file whose path is
     * saved in prefs and sent to LogService with isNativeCrash set.
     */
    public final void uploadCrashLog(String log) {
        try {
            JSONObject json = new JSONObject(log);
            String filePath = json.getString("crashFile");
            String tracker = json.getString("tracker");
            int progress = json.getInt("progress");
            DebugLog.d("", "tracker=" + tracker);
            final String zipFilePath = AppUtils.getCacheFolder(this) + "/.log.zip";
            FileUtils.deleteFile(zipFilePath);
            List<String> crashFiles = CrashReporter.getPendingCrashFiles(this);
            // add requires the list from getPendingCrashFiles to be mutable.
            crashFiles.add(filePath);
            ZipUtils.zip(crashFiles, zipFilePath);
            Exception ex = new Exception("Fake Exception progress:" + progress);
            final String crashLog = CrashReporter.buildReport(this, ex, zipFilePath, "NativeCrash", ReportLogBuffer.getLongLog() + tracker);
            final String crashFilePath = AppUtils.getCacheFolder(this) + "/.logFile";
            AppPreferences.getPrefs(this).edit().putString("Crash_Log_File", crashFilePath).commit();
            File file = new File(crashFilePath);
            // A false append flag overwrites any earlier report at the same path.
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(crashLog.getBytes());
            fos.close();
            // The original crash file and the zip are deleted before the service starts; the
            // service is given only the report file's path.
            FileUtils.deleteFile(filePath);
            FileUtils.deleteFile(zipFilePath);
            Intent logIntent = new Intent(this, LogService.class);
            logIntent.putExtra("logFilePath", crashFilePath);
            logIntent.putExtra("isNativeCrash", true);
            startService(logIntent);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Moves the banner within edit_layout to child index 1 (top) or 2. It must be removed first
     * because a View can have only one parent, and index 2 needs at least two other children, or
     * addView throws.
     */
    protected final void moveBannerLayout(boolean isTop) {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.edit_layout);
        if (isTop) {
            mainLayout.removeView(bannerLayout);
            mainLayout.addView(bannerLayout, 1);
        } else {
            mainLayout.removeView(bannerLayout);
            mainLayout.addView(bannerLayout, 2);
        }
    }

    public final void onSaveVideoResult(int resultCode) {
        boolean hasSavingVideo = hasPendingSaveVideo();
        // 100 counts as success, 102 as cancelled and 101 as failed; other codes are not tracked
        // here but still reach the steps below.
        if (resultCode == 100) {
            ScreenTracker.trackEvent("SaveVideoSuccess");
            GaReporter.saveSuccess(hasSavingVideo);
        } else if (resultCode == 102) {
            ScreenTracker.trackEvent("SaveVideoCancelled");
            GaReporter.saveCancelled(hasSavingVideo);
        } else if (resultCode == 101) {
            GaReporter.saveFailed(hasSavingVideo);
            ScreenTracker.trackEvent("SaveVideoFailed");
        }

        if (VideoServicePrefs.isFinishedEncoding(this)) {
            EditFlowTracker.trackResult(resultCode);
            if (resultCode != 100) {
                EventLogger.logEvent("VideoSwitchToFfmpegMux");
            }
        }
        // Resetting the stored version to -1 makes a later checkSaveVideoFailure report nothing
        // for this save.
        AppPreferences.setSaveVideoAppVersion(this, -1);
    }

    /**
     * Reports the outcome of a save whose result was not handled by onSaveVideoResult. It acts
     * only when the stored version equals the current version code and is not -1; then the stored
     * convert result chooses the outcome: -100 is a failure, with or without a notification, a
     * positive value is a success, anything else is a failure.
     */
    protected final void checkSaveVideoFailure(boolean notified) {
        int saveVideoAppVersion = AppPreferences.getPrefs(this).getInt("SaveVideoAppVersion", -1);
        boolean hasSavingVideo = hasPendingSaveVideo();
        int result = VideoServicePrefs.getConvertResult(this);
        if (saveVideoAppVersion == AppUtils.getVersionCode(this) && saveVideoAppVersion != -1) {
            if (result == -100) {
                if (notified) {
                    GaReporter.saveFailedNotified(hasSavingVideo);
                } else {
                    GaReporter.saveFailedWithoutNotification(hasSavingVideo);
                    ScreenTracker.trackEvent("SaveVideoFailedWithoutNotification");
                    if (hasSavingVideo) {
                        GaReporter.trackNotification(5123);
                    } else {
                        GaReporter.trackNotificationCleared(4866);
                    }
                    EventLogger.logEvent("FailedWithoutNotification");
                }
            } else if (result > 0) {
                GaReporter.saveSuccess(hasSavingVideo);
                GaReporter.saveFinished(hasSavingVideo);
            } else {
                GaReporter.saveFailed(hasSavingVideo);
            }

            // The version is reset only inside the matching branch, so a value stored under
            // another version code is left in place.
            AppPreferences.setSaveVideoAppVersion(this, -1);
        }
    }

    /**
     * True when a hardware save is in progress or an encoding has finished.
     */
    protected final boolean hasPendingSaveVideo() {
        return VideoServicePrefs.isSavingWithHardware(this) || VideoServicePrefs.isFinishedEncoding(this);
    }

    /**
     * Only closing is asked for: false dismisses the report dialog, true shows it again.
     */
    final void showReportDialog(boolean show) {
        // Nothing happens until reportDialog has been assigned.
        if (reportDialog == null) {
            return;
        }
        if (show) {
            reportDialog.show();
        } else {
            reportDialog.dismiss();
        }
    }

    /**
     * Returns a new listener bound to this activity on each call.
     */
    protected final DialogHelper.ShareDialogCallback createDialogListener() {
        return new ReportDialogListeners(this);
    }
}

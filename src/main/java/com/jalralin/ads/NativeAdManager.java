package com.jalralin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.a_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Keeps up to SLOT_COUNT Facebook native ads and one AdMob medium rectangle for the result pages
 * and banners. reloadShownSlots requests an ad for every slot that is empty or was shown, and the
 * rectangle while it has not loaded. A loaded native ad has its images downloaded first, then it
 * goes to the content listener while the manager is enabled; a loaded rectangle goes to the AdMob
 * listener and to a content listener that takes AdView. A failed load leaves its slot empty.
 */
public final class NativeAdManager {

    /** Whatever setContentListener takes; each kind below is told about the ads it takes. */
    public interface ContentListener {
    }

    public interface NativeAdListener extends ContentListener {
        void onAdLoaded(Ad nativeAd, int index);
    }

    public interface NativeAdLoadListener extends ContentListener {
        void onNativeAdLoaded(a_2 nativeAd, int index);
    }

    public interface AdmobViewListener extends ContentListener {
        void onAdViewLoaded(AdView adView);
    }

    static final int SLOT_COUNT = 3;
    private static final String FAN_NATIVE_PLACEMENT_ID = "<FAN_NATIVE_PLACEMENT_ID>";
    private static final String ADMOB_RECTANGLE_UNIT_ID = "<ADMOB_RECTANGLE_UNIT_ID>";

    private static NativeAdManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FanNativeAd[] loadingAds = new FanNativeAd[SLOT_COUNT];
    private final FanNativeAd[] loadedAds = new FanNativeAd[SLOT_COUNT];
    private final boolean[] shown = new boolean[SLOT_COUNT];
    private AdView adView;
    private boolean admobLoading;
    private boolean admobLoaded;
    private boolean enabled;
    private ContentListener contentListener;
    private AdmobViewListener admobListener;

    private NativeAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NativeAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAdManager(context);
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setContentListener(ContentListener listener) {
        contentListener = listener;
    }

    public void setAdmobListener(AdmobViewListener listener) {
        admobListener = listener;
    }

    public int getNativeAdCount() {
        int count = 0;
        for (FanNativeAd ad : loadedAds) {
            if (ad != null) {
                count++;
            }
        }
        return count;
    }

    /** Every slot, null where no ad is loaded; the loaded ones count as shown. */
    public FanNativeAd[] getNativeAds() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (loadedAds[i] != null) {
                shown[i] = true;
            }
        }
        return loadedAds.clone();
    }

    /** A loaded ad not shown yet, now counted as shown; null when there is none. */
    public FanNativeAd getNextNativeAd() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (loadedAds[i] != null && !shown[i]) {
                shown[i] = true;
                return loadedAds[i];
            }
        }
        return null;
    }

    public AdView getAdView() {
        return adView;
    }

    public boolean isAdmobLoaded() {
        return admobLoaded;
    }

    public void reloadShownSlots() {
        if (!enabled) {
            return;
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            if ((loadedAds[i] == null || shown[i]) && loadingAds[i] == null) {
                loadNativeAd(i);
            }
        }
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(ADMOB_RECTANGLE_UNIT_ID);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    admobLoading = false;
                }

                @Override
                public void onAdLoaded() {
                    admobLoading = false;
                    admobLoaded = true;
                    onAdmobLoaded();
                }
            });
        }
        if (!admobLoaded && !admobLoading) {
            admobLoading = true;
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Drops the requests still waiting for an ad; loaded ads are kept. */
    public void pauseAll() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (loadingAds[i] != null) {
                loadingAds[i].destroy();
                loadingAds[i] = null;
            }
        }
    }

    private void loadNativeAd(final int index) {
        final FanNativeAd ad = new FanNativeAd(context, FAN_NATIVE_PLACEMENT_ID);
        loadingAds[index] = ad;
        ad.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad failed, AdError error) {
                if (loadingAds[index] == ad) {
                    loadingAds[index] = null;
                }
                ad.destroy();
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ad.loadImages();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onNativeAdReady(index, ad);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }
        });
        ad.loadAd();
    }

    private void onNativeAdReady(int index, FanNativeAd ad) {
        if (loadingAds[index] != ad) {
            return;
        }
        loadingAds[index] = null;
        FanNativeAd old = loadedAds[index];
        loadedAds[index] = ad;
        shown[index] = false;
        if (old != null) {
            old.destroy();
        }
        if (!enabled) {
            return;
        }
        if (contentListener instanceof NativeAdListener) {
            shown[index] = true;
            ((NativeAdListener) contentListener).onAdLoaded(ad, index);
        } else if (contentListener instanceof NativeAdLoadListener) {
            shown[index] = true;
            ((NativeAdLoadListener) contentListener).onNativeAdLoaded(ad, index);
        }
    }

    private void onAdmobLoaded() {
        if (!enabled) {
            return;
        }
        if (admobListener != null) {
            admobListener.onAdViewLoaded(adView);
        }
        if (contentListener instanceof AdmobViewListener && contentListener != admobListener) {
            ((AdmobViewListener) contentListener).onAdViewLoaded(adView);
        }
    }
}

/*
 * Wraps each banner load in a main-thread timer. loadAd arms a one-shot task, and the listener
 * built in the constructor cancels it on the first load result or error. If the task fires first,
 * it sets timedOut, so any later answer is swallowed. Callers attach their own listener through
 * setListener, and destroy or c clears both the timer and that listener.
 */
package com.jalralin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.e;
import com.facebook.ads.f;

/**
 * A Facebook banner view (not an interstitial, whatever the name says) with a load timeout: a
 * load the network leaves unanswered for LOAD_TIMEOUT_MS ends in the listener's onError, and a
 * late answer after that is dropped.
 */
public class FanInterstitialAd extends f {

    static final long LOAD_TIMEOUT_MS = 15000L;
    static final int TIMEOUT_ERROR_CODE = 2001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    /**
     * Set only by the timeout task and reset by each loadAd; while true, load results and errors
     * are dropped, but clicks still pass through.
     */
    private boolean timedOut;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (listener != null) {
                listener.onError(FanInterstitialAd.this, new AdError(TIMEOUT_ERROR_CODE, "Load timeout"));
            }
        }
    };

    public FanInterstitialAd(Context context, String placementId, e size) {
        super(context, placementId, size);
        // Load outcomes reach the caller's listener only if they beat the timer, and each one
        // cancels it, so no timeout error follows a real answer.
        a(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (!timedOut) {
                    cancelTimeout();
                    if (listener != null) {
                        listener.onError(ad, error);
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!timedOut) {
                    cancelTimeout();
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
    }

    public void setListener(AdListener adListener) {
        listener = adListener;
    }

    @Override
    public void loadAd() {
        timedOut = false;
        // Removing a pending task first keeps a reload from leaving two timers running, which
        // could fire a timeout error during the new load.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);
        super.loadAd();
    }

    public void destroy() {
        c();
    }

    /** Destroys the view; a pending timeout goes with it. */
    @Override
    public void c() {
        cancelTimeout();
        listener = null;
        super.c();
    }

    public void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }
}

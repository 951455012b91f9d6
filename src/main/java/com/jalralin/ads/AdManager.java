package com.jalralin.ads;

import com.jalralin.instashou.InstashotApplication;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * The rewarded video ad (Vungle). init starts the SDK and its first fetch; each time the SDK
 * reports a change in whether an ad is playable, the refresh listener is told. isAdRefreshing is
 * true from a fetch request until a listener clears it.
 */
public final class AdManager implements EventListener {

    public interface AdRefreshCallback {
        void onRefresh();
    }

    private static final String VUNGLE_APP_ID = "<VUNGLE_APP_ID>";

    private static AdManager instance;
    private static boolean adRefreshing = false;

    private final VunglePub vunglePub = VunglePub.getInstance();
    private AdRefreshCallback refreshListener;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static void init() {
        AdManager manager = getInstance();
        manager.vunglePub.setEventListeners(manager);
        adRefreshing = true;
        manager.vunglePub.init(InstashotApplication.getAppContext(), VUNGLE_APP_ID);
    }

    public static boolean isVideoAdReady() {
        return getInstance().vunglePub.isAdPlayable();
    }

    /** Plays the ad when one is ready; the SDK then fetches the next one. */
    public static void showVideoAd() {
        if (isVideoAdReady()) {
            adRefreshing = true;
            getInstance().vunglePub.playAd();
        }
    }

    public static boolean isAdRefreshing() {
        return adRefreshing;
    }

    public static void clearAdRefreshing() {
        adRefreshing = false;
    }

    public void setRefreshListener(AdRefreshCallback listener) {
        refreshListener = listener;
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}

// Stand-in for the Vungle video-ad SDK's VunglePub (com.vungle.publisher): no ad can be fetched
// here, so no ad is ever playable. init ends its one fetch, on the main thread, by telling the
// event listeners that no ad is playable; playAd has nothing to play.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener[] listeners = new EventListener[0];
    private boolean resumed;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onAdPlayableChanged(false);
                }
            }
        });
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners.clone();
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }
}

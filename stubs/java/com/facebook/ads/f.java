// Stand-in for the Facebook Audience Network SDK's obfuscated banner view (com.facebook.ads.f,
// AdView): the ad network is not rebuilt, so a load always ends, on the main thread, in the
// listener's onError with AdError.NO_FILL. a(AdListener) sets the listener, b() turns off
// auto refresh (this stand-in never refreshes), c() destroys the view.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class f extends FrameLayout implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final e size;
    private AdListener listener;
    private boolean destroyed;

    public f(Context context, String placementId, e size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void a(AdListener adListener) {
        listener = adListener;
    }

    public void b() {
    }

    public void c() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(f.this, AdError.NO_FILL);
                }
            }
        });
    }
}

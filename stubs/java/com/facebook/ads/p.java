// Stand-in for the Facebook Audience Network SDK's obfuscated native ad (com.facebook.ads.p,
// NativeAd): the ad network is not rebuilt, so a load always ends, on the main thread, in the
// listener's onError with AdError.NO_FILL, and the ad's texts and images stay null.
// l() title, m() body, n() call to action, k() cover image, j() icon, a(View, List) registers
// the clickable views.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class p implements com.facebook.ads.a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private String title, body, callToAction;
    private a_2 cover, icon;
    private final List<View> clickableViews = new ArrayList<View>();
    private boolean destroyed;

    /** An ad image (NativeAd.Image): where it is and its size. */
    public static class a_2 {
        private final String url;
        private final int width;
        private final int height;

        public a_2(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }
    }

    public p(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(p.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
        clickableViews.clear();
    }

    public String l() {
        return title;
    }

    public String m() {
        return body;
    }

    public String n() {
        return callToAction;
    }

    public a_2 k() {
        return cover;
    }

    public a_2 j() {
        return icon;
    }

    public void a(View view, List<View> clickables) {
        clickableViews.clear();
        clickableViews.addAll(clickables);
    }
}

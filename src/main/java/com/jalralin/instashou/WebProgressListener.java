package com.jalralin.instashou;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hides the settings web page's loading indicator once the WebView reports progress 100. Lower
 * progress values leave it as it is, and this listener never shows it again.
 */
final class WebProgressListener extends WebChromeClient {
    final SettingWebViewActivity activity;

    WebProgressListener(SettingWebViewActivity settingWebViewActivity) {
        this.activity = settingWebViewActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            this.activity.loadingProgress.setVisibility(View.GONE);
        }
    }
}

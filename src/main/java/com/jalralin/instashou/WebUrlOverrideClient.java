package com.jalralin.instashou;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the settings WebView: each requested URL is loaded into the same
 * view, and returning true stops any other app from handling it.
 */
final class WebUrlOverrideClient extends WebViewClient {
    final SettingWebViewActivity activity;

    WebUrlOverrideClient(SettingWebViewActivity settingWebViewActivity) {
        this.activity = settingWebViewActivity;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

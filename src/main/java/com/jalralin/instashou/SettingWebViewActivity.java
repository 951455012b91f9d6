/*
 * Shows one informational page (FAQ, thank-you, privacy policy or legal) in a WebView, with the
 * matching title. The "content" intent extra selects the page and defaults to FAQ. Progress
 * reporting and link handling are given to WebProgressListener and WebUrlOverrideClient. Both the
 * back button and the Back key lead back to SettingActivity.
 */
package com.jalralin.instashou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.util.ErrorDialogHelper;

public class SettingWebViewActivity extends BaseActivity {
    private WebView webView;
    ProgressBar loadingProgress;
    private String url;
    private TextView titleView;

    /**
     * Static, so it is shared by every instance; after it has been acted on it is cleared, so the
     * external open happens once per setting.
     */
    private static boolean openInBrowser = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed inflation sets adsDisabled, shows the error dialog and returns early, which
        // leaves titleView null.
        try {
            setContentView(R.layout.settings_webview);
        } catch (Exception e) {
            e.printStackTrace();
            adsDisabled = true;
            new ErrorDialogHelper(this).show();
        }
        if (adsDisabled) {
            return;
        }

        ((View)findViewById(R.id.btn_back)).setOnClickListener(new SettingWebViewBackListener(this));

        loadingProgress = (ProgressBar)findViewById(R.id.web_loading_progress);
        webView = (WebView)findViewById(R.id.webview);
        titleView = (TextView)findViewById(R.id.setting_title);

        String type = getIntent().getStringExtra("content");
        // A missing extra shows the FAQ page. A value that matches none of the four names sets
        // neither a URL nor a title.
        if(type == null) type = "FAQ";
        if (type.equals("FAQ")) {
            url = "http://content.example/page.html";
            titleView.setText(getString(R.string.setting_faq_title));
        } else if (type.equals("ThankYou")) {
            url = "http://content.example/page.html";
            titleView.setText(getString(R.string.setting_thankyou_title));
        } else if (type.equals("PrivacyPolicy")) {
            url = "http://content.example/page.html";
            titleView.setText(getString(R.string.setting_privacypolicy_title));
        } else if (type.equals("Legal")) {
            url = "http://content.example/page.html";
            titleView.setText(getString(R.string.setting_legal_title));
        }

        webView.setWebChromeClient(new WebProgressListener(this));
        webView.setWebViewClient(new WebUrlOverrideClient(this));
        WebSettings webSettings = webView.getSettings();
        // Turns off saving of passwords and form data. JavaScript and pinch zoom with built-in
        // controls are turned on.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(url);
        // Besides loading the page in the WebView, this also hands the same URL to an external
        // viewer in a new task.
        if (openInBrowser) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            startActivity(intent);
            openInBrowser = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // CLEAR_TOP reuses an existing SettingActivity in the task, and finish() then removes
            // this page.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(SettingWebViewActivity.this, SettingActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen under the page's title, or "Setting/Null" when onCreate returned
        // before titleView was found.
        ScreenTracker.trackScreen("Setting/" + (titleView != null ? titleView.getText() : "Null"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
    }
}

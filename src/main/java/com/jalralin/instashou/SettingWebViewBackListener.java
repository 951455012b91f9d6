/*
 * Returns from the web content screen to settings. CLEAR_TOP brings an existing SettingActivity to
 * the front, or a new one starts. Finishing this activity removes the web page from the back
 * stack.
 */
package com.jalralin.instashou;

import android.content.Intent;
import android.view.View;

final class SettingWebViewBackListener implements android.view.View.OnClickListener {
    final SettingWebViewActivity activity;

    SettingWebViewBackListener(SettingWebViewActivity settingWebViewActivity) {
        this.activity = settingWebViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this.activity, SettingActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}

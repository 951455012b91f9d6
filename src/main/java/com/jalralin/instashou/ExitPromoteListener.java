package com.jalralin.instashou;

import com.cc.promote.PromoteDialog;
import com.jalralin.instashou.ga.AnalyticsReporter;

/**
 * Handles the callbacks of the exit promotion dialog.
 */
final class ExitPromoteListener implements PromoteDialog.PromoteDialogListener {
    /**
     * The global entry, it is initialized as constructor.
     */
    final MainActivity activity;

    /**
     * Constructor impl
     * @param activity the global entry, {@link #activity}
     */
    ExitPromoteListener(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The exit click is reported first, so it is recorded even if closing the ads throws below.
     */
    @Override
    public final void onClose() {
        AnalyticsReporter.logEvent("ClickExit");
        // Failures while dismissing or removing ads are only printed, so closing never crashes the
        // activity.
        try {
            if (activity.promoteAd != null) {
                activity.promoteAd.dismiss();
            }
            activity.removeNativeAd(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onInstallClicked(final String pkgName) {
        // A null argument is reported as the text "null".
        AnalyticsReporter.logEvent("ClickGooglePlayExit_" + pkgName);
    }
}

/*
 * Entry point for files shared into or opened with the app. onCreate takes a URI from a SEND
 * intent's stream extra or from a VIEW intent's data, then checks the media type. If the type is
 * accepted, it forwards the URI string to DummyActivity and finishes. If not, it shows an error
 * dialog whose callbacks receive the URI, and launchWithUnsupportedUri forwards with
 * isUriSupported set to false. Any other action, a SEND without a stream, or a missing URI
 * finishes the activity at once.
 */
package com.jalralin.instashou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.VideoSupportChecker;

public class ShareEntryActivity extends Activity {
    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("ShareEntry");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = null;
        String filePath = null;
        boolean hasFile = false;
        // Without an action there is nothing to route, so the activity closes before any analytics
        // are sent.
        if (intent == null || intent.getAction() == null) {
            finish();
            return;
        }
        // For SEND, only the stream extra is read; a SEND carrying only text leaves hasFile false
        // and reaches the finish at the end.
        if (intent.getAction().equals("android.intent.action.SEND")) {
            Bundle extras = intent.getExtras();
            boolean hasStream = extras != null && extras.containsKey("android.intent.extra.STREAM");
            if (hasStream) {
                uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                if (uri == null) {
                    finish();
                    return;
                }
                filePath = uri.toString();
                if (filePath != null) {
                    hasFile = true;
                }
            }
        } else if (intent.getAction().equals("android.intent.action.VIEW")) {
            uri = intent.getData();
            if (uri == null) {
                finish();
                return;
            }
            filePath = uri.toString();
            if (filePath != null) {
                hasFile = true;
            }
        }
        // The analytics alert is sent before the type check, so it counts rejected files as well
        // as accepted ones.
        if (hasFile) {
            AnalyticsTracker.trackAlert(this, "ShareEntry", "FromShare", "");
            if (checkMediaSupported(uri)) {
                launchDummyActivity(filePath, true, "", "");
            }
            // The activity does not finish here: when the check fails, it stays open to host the
            // error dialog, and on success launchDummyActivity has already finished it.
            return;
        }
        finish();
    }

    private boolean checkMediaSupported(Uri uri) {
        String message;
        if (uri == null) {
            message = getString(R.string.file_not_support);
            showErrorDialog(uri, message, 4104);
            return false;
        }
        int mediaType = AppUtils.getMediaType((Context) this, uri);
        // A media type of -1 means the type could not be determined, which shows the
        // file_not_support message with request code 4104.
        if (mediaType == -1) {
            message = getString(R.string.file_not_support);
            showErrorDialog(uri, message, 4104);
            return false;
        } else if (mediaType != 1 || VideoSupportChecker.check((Context) this) == 1) {
            return true;
        } else {
            message = getString(R.string.video_not_support);
            showErrorDialog(uri, message, 4105);
            return false;
        }
    }

    // Opens the entry screen with the shared file marked as not supported.
    final void launchWithUnsupportedUri(String filePath, String reportMsg, String subjectMsg) {
        launchDummyActivity(filePath, false, reportMsg, subjectMsg);
    }

    /**
     * All five extras are always set, so DummyActivity can read them without null checks on the
     * booleans. The flags are replaced, not added, with CLEAR_TOP. finish runs only after
     * startActivity returns; if it throws, the stack trace is printed and this activity stays
     * open.
     */
    final void launchDummyActivity(String filePath, boolean isUriSupported, String reportMsg, String subjectMsg) {
        try {
            Intent intent = new Intent(this, DummyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FromShare", true);
            intent.putExtra("filePath", filePath);
            intent.putExtra("isUriSupported", isUriSupported);
            intent.putExtra("reportMsg", reportMsg);
            intent.putExtra("subjectMsg", subjectMsg);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorDialog(Uri uri, String message, int requestCode) {
        DialogHelper.showErrorDialog(this, message, requestCode, new ShareDialogCallbacks(this, uri));
    }
}

/*
 * Shows the saved photo or video after export and lets the user share it, save it, preview it or
 * go back to the editor. onCreate reads the media path, MIME type and duration from the launching
 * intent, with a fallback to stored transcode data for a fresh video page, then wires every share
 * button to onClick and starts the thumbnail and follow-me UI. onResume and recordReturnCount
 * decide when to show an interstitial, using counters kept in AppPreferences. The ad callbacks add
 * native and video ad views into the ad containers held by the base class. A few flags are saved
 * across recreation so that dialogs and ads are not shown again.
 */
package com.jalralin.instashou;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.interstitial.InterstitialAdManager;
import com.jalralin.ads.AdManager;
import com.jalralin.ads.AdPolicy;
import com.jalralin.instashou.common.TouchAlphaListener;
import com.jalralin.instashou.ga.EditFlowTracker;
import com.jalralin.instashou.ga.ExportTracker;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BlurSettings;
import com.jalralin.util.DebugLog;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.ErrorDialogHelper;
import com.jalralin.util.ReportLogBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Result screen shared by the image page and by VideoResultActivity; many branches test `this
 * instanceof VideoResultActivity` to split behaviour between the two.
 */
public class ResultPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Transcode parameters parsed from the "VideoTransCodeInfo" preference by loadTransCodeInfo;
     * stays null until that method runs or when the stored string cannot be parsed.
     */
    protected EncodeParams transCodeInfo;
    /**
     * Editor state handed in through the "savedInstanceState" intent extra and passed back to the
     * edit activity by removeNativeAd.
     */
    private Bundle savedStateBundle;
    protected int mediaDuration = 0;
    int currentIndex = -1;
    /**
     * Used as the analytics screen name and the debug log tag, so events from both image and video
     * pages report under this name unless a subclass overrides it.
     */
    public String getScreenName() {
        return "ImageResultPageActivity";
    }
    private RelativeLayout facebookLayout, instagramLayout, messengerLayout, twitterLayout, emailLayout, whatsappLayout;
    protected ImageButton backButton, homeButton;
    protected ImageView thumbnailView, previewView;
    protected View previewLayout, shareOtherText;
    protected TextView saveCompleteText;
    private RelativeLayout shareWithOtherLayout, shotSavedLayout;
    protected RelativeLayout vineButton, youtubeButton;
    /**
     * Holds all ten share tiles in display order so adjustShareItemWidths can give them one common
     * width.
     */
    protected ArrayList<View> shareViews;
    protected String mediaFilePath, mediaMimeType;
    /**
     * onClick reads these flags: isSaveFailed blocks every button, and a video page with
     * isVideoSaveCompleted false only shows a wait toast; isMediaSaved comes from the intent and
     * skips the video interstitial counting.
     */
    protected boolean isVideoSaveCompleted = false, isSaveFailed = false, isMediaSaved = false;
    protected boolean hasShared = false;
    protected TouchAlphaListener shareTouchListener;
    /**
     * Time of the last share or preview tap; onResume and initFanBannerAd ignore returns that come
     * within 1000 ms of it.
     */
    protected long lastShareTime = 0;
    /**
     * isRateDialogShown blocks the interstitial in initFanBannerAd, and isFullAdShown makes
     * recordReturnCount run at most once; both are saved in onSaveInstanceState.
     */
    protected boolean isRateDialogShown = false, isFullAdShown = false;
    ProgressBar saveProgressBar;

    protected View followMeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout fails to inflate, adsDisabled is set and an error dialog is shown, and the
        // early return below skips every findViewById that would otherwise dereference missing
        // views.
        try {
            setContentView(R.layout.results_page_layout);
        } catch (Exception e) {
            e.printStackTrace();
            adsDisabled = true;
            new ErrorDialogHelper(this).show();
        }

        if (adsDisabled) {
            return;
        }

        backButton = (ImageButton) findViewById(R.id.results_page_btn_back);
        homeButton = (ImageButton) findViewById(R.id.results_page_btn_home);
        previewLayout = findViewById(R.id.results_page_preview_layout);
        thumbnailView = (ImageView) findViewById(R.id.results_page_thumbnail);
        previewView = (ImageView) findViewById(R.id.results_page_preview);
        saveCompleteText = (TextView) findViewById(R.id.results_page_save_complete);
        shareWithOtherLayout = (RelativeLayout) findViewById(R.id.share_with_other);
        shotSavedLayout = (RelativeLayout) findViewById(R.id.shot_saved_btn);
        instagramLayout = (RelativeLayout) findViewById(R.id.share_with_instagram);
        vineButton = (RelativeLayout) findViewById(R.id.share_with_vine);
        whatsappLayout = (RelativeLayout) findViewById(R.id.share_with_whatsapp);
        facebookLayout = (RelativeLayout) findViewById(R.id.share_with_facebook);
        messengerLayout = (RelativeLayout) findViewById(R.id.share_with_messenger);
        youtubeButton = (RelativeLayout) findViewById(R.id.share_with_youtube);
        twitterLayout = (RelativeLayout) findViewById(R.id.share_witdh_twitter);
        emailLayout = (RelativeLayout) findViewById(R.id.share_with_email);
        shareOtherText = findViewById(R.id.text_share_with_other);
        followMeLayout = findViewById(R.id.followme_layout);

        // Rewrites the label as first letter upper case and the rest lower case in the US locale,
        // e.g. "sAVE TO DEVICE" becomes "Save to device".
        final TextView text_shot_saved_btn = (TextView) findViewById(R.id.text_shot_saved_btn);
        String shot_saved_btn = text_shot_saved_btn.getText().toString();
        text_shot_saved_btn.setText((shot_saved_btn.substring(0, 1).toUpperCase(Locale.US) + shot_saved_btn.substring(1).toLowerCase(Locale.US)));

        // Only the video page keeps the save-complete label; the photo page hides it.
        if (!(this instanceof VideoResultActivity)) {
            saveCompleteText.setVisibility(View.GONE);
        }

        // The photo page shows a progress bar and runs ResultPageTimerTask once, one second later,
        // on a background Timer thread.
        if (!(this instanceof VideoResultActivity)) {
            saveProgressBar = (ProgressBar) findViewById(R.id.results_page_save_progressbar);
            saveProgressBar.setVisibility(View.VISIBLE);
            final Timer recordTimeTimer = new Timer();
            final ResultPageTimerTask recordTimeTask = new ResultPageTimerTask(this);
            recordTimeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        recordTimeTask.run();
                    } finally {
                        // Cancelling in finally ends the Timer thread after the single run, even
                        // if the task throws.
                        recordTimeTimer.cancel();
                    }
                }
            }, 1000);
        }

        // One TouchAlphaListener instance handles press feedback for all ten tiles; the click
        // handling is separate and goes through onClick.
        shareTouchListener = new TouchAlphaListener();
        shareWithOtherLayout.setOnTouchListener(shareTouchListener);
        shotSavedLayout.setOnTouchListener(shareTouchListener);
        instagramLayout.setOnTouchListener(shareTouchListener);
        vineButton.setOnTouchListener(shareTouchListener);
        whatsappLayout.setOnTouchListener(shareTouchListener);
        facebookLayout.setOnTouchListener(shareTouchListener);
        messengerLayout.setOnTouchListener(shareTouchListener);
        youtubeButton.setOnTouchListener(shareTouchListener);
        twitterLayout.setOnTouchListener(shareTouchListener);
        emailLayout.setOnTouchListener(shareTouchListener);

        shareViews = new ArrayList<View>();
        shareViews.addAll(Arrays.asList(shareWithOtherLayout, shotSavedLayout, instagramLayout, vineButton, whatsappLayout, facebookLayout, messengerLayout, youtubeButton, twitterLayout, emailLayout));
        // Must run after shareViews is filled, because it sets the width of every tile in the
        // list.
        adjustShareItemWidths(shareViews);

        Intent intent = getIntent();
        // The intent extras are the primary source; a missing duration defaults to 0.
        mediaFilePath = intent.getStringExtra("media file path result");
        mediaMimeType = intent.getStringExtra("media file mime type");
        mediaDuration = intent.getIntExtra("media file duration time", 0);

        // On a fresh video page (not a recreation), the transcode info is reloaded from
        // preferences; if the intent carried no file path, the transcode output file is used
        // instead, with MIME "video/mp4" and its duration cast to int.
        if (savedInstanceState == null && this instanceof VideoResultActivity) {
            loadTransCodeInfo(true);
            if (transCodeInfo != null && TextUtils.isEmpty(mediaFilePath)) {
                mediaFilePath = transCodeInfo.dstVideoFile;
                mediaMimeType = "video/mp4";
                mediaDuration = (int) transCodeInfo.duration;
            }
        }

        // The editor state bundle is kept as received and is later modified in place by
        // removeNativeAd before being sent back.
        isMediaSaved = intent.getBooleanExtra("media file is saved", false);
        savedStateBundle = intent.getBundleExtra("savedInstanceState");

        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        shareWithOtherLayout.setOnClickListener(this);
        shotSavedLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        vineButton.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        messengerLayout.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);

        // A thumbnail is built only for JPEG results; other MIME types skip this task.
        if (TextUtils.equals(mediaMimeType, "image/jpeg")) {
            startThumbnailTask();
        }
        initAdsViews();

        // The follow-me panel appears only if the layout contains it and the "isShowFollowME"
        // preference is not false (true when unset); both logos are tinted opaque white.
        if (followMeLayout != null && AppPreferences.getPrefs(this).getBoolean("isShowFollowME", true)) {
            View followMeInstagramBtn = findViewById(R.id.follome_instagram_btn);
            ImageButton instagramLogo = (ImageButton) findViewById(R.id.instagram_logo);
            View googlePlusBtn = findViewById(R.id.follome_googleplus_btn);
            ((ImageButton)findViewById(R.id.googleplus_logo)).setColorFilter(Color.argb(255, 255, 255, 255));
            instagramLogo.setColorFilter(Color.argb(255, 255, 255, 255));
            TextView instagramText = (TextView)findViewById(R.id.instagram_text);
            TextView followTextView = (TextView) findViewById(R.id.googleplus_text);
            AppUtils.applyFont(followTextView, getApplicationContext());
            AppUtils.applyFont(instagramText, getApplicationContext());
            View cancelButton = findViewById(R.id.btn_cancel);

            cancelButton.setOnClickListener(new FollowMeCancelListener(this));
            followMeInstagramBtn.setOnClickListener(new FollowMeInstagramListener(this));
            googlePlusBtn.setOnClickListener(new FollowMeGooglePlusListener(this));

            // All offsets are fractions of the panel's own size: horizontally it stays one width
            // to the right, and vertically it moves from -0.2 to 1 of its height.
            TranslateAnimation translateAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f,  Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 1f);
                    // 定义一个TranslateAnimation对象
            translateAnimation .setDuration(600); // 设置动画持续时间
            followMeLayout.setAnimation( translateAnimation ); // 给组件设置动画
            followMeLayout.setVisibility(View.VISIBLE);
        }

        // Only computed on a fresh start; after recreation the value comes from
        // onRestoreInstanceState. The photo page needs a shared count of at least 3 and the video
        // page at least 2, and in both cases the app must not yet be rated; e.g. a count of 2 on
        // the photo page gives false.
        if (savedInstanceState == null) {
            if (!(this instanceof VideoResultActivity)) {
                isRateDialogShown = !(AppPreferences.getSharedCount(this) < 3 || AppPreferences.isRated(this));
            } else {
                isRateDialogShown = !(AppPreferences.getSharedCount(this) < 2 || AppPreferences.isRated(this));
            }
        }
    }

    /**
     * Runs ResultThumbnailTask on a new plain thread, so that task must post any view updates back
     * to the UI thread itself.
     */
    protected final void startThumbnailTask() {
        new Thread(new ResultThumbnailTask(this)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the history-tags picker: the chosen tags string is shown in the copy-tags
        // dialog and the event is logged with the MIME type.
        if (requestCode == 12288) {
            if (resultCode == RESULT_OK && data != null) {
                String tagsString = data.getStringExtra("MSG_INTENT_SELECTED_HISTORY_TAG");
                showCopyTags(tagsString);
                AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Instagram" + "/copytags/" + mediaMimeType + "/fromHistoryTags");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // True on the photo page, where every button works at once; a video page must wait for its
        // save to finish.
        boolean isSharedImageResultPage = !((this instanceof VideoResultActivity));
        // This is false only for the back button on a video page that is still saving, so that tap
        // does nothing here.
        if (isSharedImageResultPage || isVideoSaveCompleted || v.getId() != R.id.results_page_btn_back) {
            // Past this check, a failed save disables every button. A video that is still saving
            // (and has not failed) instead gets a wait toast and returns.
            if (isSharedImageResultPage || isVideoSaveCompleted || isSaveFailed) {
                if (isSaveFailed) {
                    return;
                }
            } else {
                // The toast's y position is the top of the "share with other" label minus half of
                // 25 dp; at density 2 that is 50 px, so the toast sits 25 px above the label.
                String videoWindowToast = getString(R.string.results_page_wait_video_transcoding);
                int[] location = new int[2];
                int offsetY = AppUtils.dpToPx(this, 25.0f);
                shareOtherText.getLocationOnScreen(location);
                AppUtils.showToast(this, videoWindowToast, location[1] - offsetY / 2);
                // In debug mode the tap also sends message 8200 through
                // VideoResultActivity.sendToService.
                if (AppPreferences.isDebugMode(this)) {
                    VideoResultActivity videoResultActivity = (VideoResultActivity) this;
                    Message message = Message.obtain();
                    message.what = 8200;
                    videoResultActivity.sendToService(message);
                }
                return;
            }
            // Most share cases set hasShared and lastShareTime and reveal the home button before
            // handing the file to the target app, which feeds the interstitial rules in onResume.
            switch (v.getId()) {
                case R.id.shot_saved_btn:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "SaveToDevice");
                    ReportLogBuffer.appendLog("ResultPage:Save");
                    // Saving only shows a toast with the save path; it does not mark the page as
                    // shared.
                    String save = getString(R.string.save_success_hint) + " " + AppPreferences.getSavePath(this);
                    int[] location = new int[2];
                    int offsetY = AppUtils.dpToPx(this, 25.0f);
                    shareOtherText.getLocationOnScreen(location);
                    AppUtils.showToast(this, save, location[1] - offsetY / 2);
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.share_with_other:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Other");
                    ReportLogBuffer.appendLog("ResultPage:Share Other");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    AppUtils.shareFile(this, mediaFilePath, mediaMimeType);
                    break;
                case R.id.share_with_instagram:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Instagram");
                    ReportLogBuffer.appendLog("ResultPage:Share Instagram");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    boolean needToCopyTags = AppPreferences.isTurnOnTags(this);
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    // Install status is reported only when the app is missing.
                    boolean hasInstall = AppUtils.isAppInstalled(this, "com.instagram.android");
                    if (!hasInstall) {
                        ExportTracker.trackInstagramInstalled(hasInstall);
                    }
                    // With tags turned on and the app installed, the copy-tags dialog opens first
                    // with no preset tags; otherwise the file is shared directly.
                    if (needToCopyTags && hasInstall) {
                        showCopyTags(null);
                    } else if (TextUtils.equals(mediaMimeType, "video/mp4") && isVideoSaveCompleted) {
                        AppUtils.shareToInstagram(this, mediaFilePath, mediaMimeType);
                    } else {
                        AppUtils.shareToInstagram(this, mediaFilePath, mediaMimeType);
                    }

                    break;
                case R.id.share_with_vine:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Vine");
                    ReportLogBuffer.appendLog("ResultPage:Share Vine");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    // Only a package is set on this intent and no file is attached; if no activity
                    // resolves, the failure is logged instead of crashing.
                    if (AppUtils.isAppInstalled(this, "co.vine.android")) {
                        Intent intent = new Intent();
                        intent.setPackage("co.vine.android");

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException executor) {
                            AnalyticsTracker.trackFlow(this, "ShareToVine", "Failed", "ActivityNotFoundException");
                        }
                    }
                    break;
                case R.id.share_with_whatsapp:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Whatsapp");
                    ReportLogBuffer.appendLog("ResultPage:Share Whatsapp");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    AppUtils.shareToApp(this, "com.whatsapp", mediaFilePath, mediaMimeType);
                    break;
                case R.id.share_with_facebook:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Facebook");
                    ReportLogBuffer.appendLog("ResultPage:Share Facebook");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    AppUtils.shareToApp(this, "com.facebook.katana", mediaFilePath, mediaMimeType);
                    break;
                case R.id.share_with_messenger:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Messenger");
                    ReportLogBuffer.appendLog("ResultPage:Share Messenger");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    AppUtils.shareToApp(this, "com.facebook.orca", mediaFilePath, mediaMimeType);
                    break;
                case R.id.share_with_youtube:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "YouTube");
                    ReportLogBuffer.appendLog("ResultPage:Share YouTube");
                    // Extra export metrics for video pages only: aspect label "Original" when
                    // positionMode is 7 and "Square" otherwise, plus a size string such as
                    // "1080X1920". Any parsing error is printed and the share still proceeds.
                    if (getIntent() != null && !isSharedImageResultPage) {
                        try {
                            loadTransCodeInfo(false);
                            if (transCodeInfo != null) {
                                String ratio;
                                if (transCodeInfo.positionMode == 7) {
                                    ratio = "Original";
                                } else {
                                    ratio = "Square";
                                }
                                ExportTracker.trackYouTubeShare(ratio, transCodeInfo.videoWidth + "X" + transCodeInfo.videoHeight);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    AppUtils.shareToApp(this, "com.google.android.youtube", mediaFilePath, mediaMimeType);
                    break;
                case R.id.share_witdh_twitter:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Twitter");
                    ReportLogBuffer.appendLog("ResultPage:Share Twitter");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    AppUtils.shareToApp(this, "com.twitter.android", mediaFilePath, mediaMimeType);
                    break;
                case R.id.share_with_email:
                    AnalyticsTracker.trackEventByRegion(this, getScreenName(), "Share", "Email");
                    ReportLogBuffer.appendLog("ResultPage:Share Email");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    if (homeButton != null) {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    String filepath = mediaFilePath;
                    // Sends the file as an EXTRA_STREAM file URI with type "text/html";
                    // AppState.emailShareStarted is set only if the chooser actually started, and
                    // onResume clears it again.
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(new File(filepath));
                    intent1.putExtra(
                            Intent.EXTRA_STREAM,
                            uri);
                    intent1.setType("text/html");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    try {
                        startActivity(intent1);
                        AppState.emailShareStarted = true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.results_page_preview_layout:
                    AnalyticsTracker.trackAlert(this, getScreenName(), "Thumbnail", "Review");
                    ReportLogBuffer.appendLog("ResultPage:Review");
                    hasShared = true;
                    lastShareTime = System.currentTimeMillis();
                    Intent intentOpenFile = new Intent(Intent.ACTION_VIEW);
                    File openFile = new File(mediaFilePath);
                    if (TextUtils.equals(mediaMimeType, "image/jpeg")) {
                        intentOpenFile.setDataAndType(Uri.fromFile(openFile), "image/*");
                    } else {
                        intentOpenFile.setDataAndType(Uri.fromFile(openFile), "video/*");
                    }
                    try {
                        startActivity(Intent.createChooser(intentOpenFile, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The guard repeats the outer check so that back and home act only once the page
                // is usable; back returns to the editor through removeNativeAd.
                case R.id.results_page_btn_back:
                    if (!isSharedImageResultPage && !isVideoSaveCompleted) {
                        break;
                    }
                    removeNativeAd(false);
                    AnalyticsTracker.trackAlert(this, getScreenName(), "Return", "BtnBack");
                    ReportLogBuffer.appendLog("ResultPage:Back");
                    break;
                case R.id.results_page_btn_home:
                    if (!isSharedImageResultPage && !isVideoSaveCompleted) {
                        break;
                    }
                    AnalyticsTracker.trackAlert(this, "ImageResultPageActivity", "Home", "BtnHome");
                    ReportLogBuffer.appendLog("ResultPage:Home");
                    returnToMainActivity(false);
                    break;
            }
        }
    }

    /**
     * Opens the copy-tags dialog with TagsClickListener handling its buttons; s holds preselected
     * tags and is null when opened from the share button.
     */
    private void showCopyTags(String s) {
        DialogHelper.showCopyTagsDialog(this, new TagsClickListener(this), s);
    }

    @Override
    public void onResume() {
        // Returns within a second of a share are not tracked as a new visit.
        if (System.currentTimeMillis() - lastShareTime > 1000) {
            ActivityTracker.trackActivity(this, getClass().getSimpleName(), true);
        }
        super.onResume();
        DebugLog.log(getScreenName(), "onResume pid=" + android.os.Process.myPid());
        // Clears share state left from the previous trip out of the app before deciding on ads.
        AppState.pendingShareData = null;
        AppState.emailShareStarted = false;
        showRectangleAd();
        // Video pages with video ads disabled go through initFanBannerAd's share-based rule;
        // otherwise recordReturnCount decides. Photo pages use recordReturnCount when photo ads
        // are enabled or showPromptDialog returned true, and pass that result as needShowAd.
        if (this instanceof VideoResultActivity) {
            AdPolicy videoPolicy = AdPolicy.loadPolicy(this, AdPolicy.TYPE_VIDEO);
            if (!videoPolicy.isVideoAdEnabled()) {
                initFanBannerAd();
            } else {
                recordReturnCount(false);
            }
        } else {
            AdPolicy photoPolicy = AdPolicy.loadPolicy(this, AdPolicy.TYPE_PHOTO);
            boolean needShow = showPromptDialog();
            if (photoPolicy.isPhotoAdEnabled() || needShow) {
                recordReturnCount(needShow);
            } else {
                initFanBannerAd();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenTracker.trackScreen(getScreenName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving-screen bookkeeping runs here only for the photo page; video subclasses handle
        // their own.
        if (!(this instanceof VideoResultActivity)) {
            clearNewUserFlag();
        }
        if (!(this instanceof VideoResultActivity)) {
            ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
        }
    }

    @Override
    protected void onDestroy() {
        if (!(this instanceof VideoResultActivity)) {
            ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
        }
        super.onDestroy();
    }

    /**
     * Gives every tile the same width so that a whole number plus one half of them fills the
     * screen width minus the margin. Example: 1080 px screen minus a 40 px margin gives 1040; with
     * a 200 px default item width, 1040/200 = 5 (integer division), plus 0.5 gives 5.5. Ten items
     * are not fewer than 5.5, so each tile becomes (int)(1040/5.5) = 189 px. If the list is
     * shorter than the fit count, the widths are left unchanged.
     */
    private void adjustShareItemWidths(List<View> shareItemViews) {
        int defaultShareMargin = getResources().getDimensionPixelSize(R.dimen.results_page_share_view_magrin);
        int shareLayoutWidth = getResources().getDisplayMetrics().widthPixels - defaultShareMargin;
        int itemCount = shareItemViews.size();
        // integer division: number of whole default-width items that fit, plus a half item
        float fitItemCount = shareLayoutWidth / getResources().getDimensionPixelSize(R.dimen.reuslts_page_share_with_item_width) + 0.5f;
        if (itemCount < fitItemCount) {
            return;
        }
        int itemWidth = (int) (shareLayoutWidth / fitItemCount);

        for (View iv : shareItemViews) {
            // Assumes every tile sits in a LinearLayout; another parent type would make this cast
            // fail.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lp.width = itemWidth;
            iv.setLayoutParams(lp);
        }

    }



    @Override
    public final void onNativeAdLoaded(com.facebook.ads.p nativeAd, int type) {
        // One slot per ad type: a later load for the same type rebinds the existing view instead
        // of adding another.
        if (adSlotViews[type] != null) {
            bindFanNativeAdView(nativeAd, adSlotViews[type]);
        } else {
            View mNativeAdView = LayoutInflater.from(this).inflate(R.layout.fan_native_ad_layout_for_result_page, adsViewLayout, false);
            if (mNativeAdView != null && adsViewLayout != null) {
                adIndex++;
                bindFanNativeAdView(nativeAd, mNativeAdView);
                adSlotViews[type] = mNativeAdView;
                adSlotViews[type].setVisibility(View.VISIBLE);
                View mAdLayout = adsViewLayout.findViewById(R.id.video_ad_layout);
                adsViewLayout.addView(adSlotViews[type]);
                // Removing and re-adding the video ad layout moves it after the native ad unless
                // video ads are configured to come first.
                if(mAdLayout != null && !BlurSettings.isVideoAdFirst(this)) {
                    adsViewLayout.removeView(mAdLayout);
                    adsViewLayout.addView(mAdLayout);
                }
            }
        }
    }

    @Override
    public final void onAdsVisibilityChanged(boolean isAdmob) {
        // Nothing is shown when no video ad is ready and ads were not already marked available.
        if(!AdManager.isVideoAdReady() && !adsAvailable) {
            return;
        }

        // A null timer means no 15-second wait from onVideoAdPlayClick is pending, so the play
        // button can be restored.
        boolean finished = timer == null;
        if (adPlaceholderView == null) {
            // The placeholder is inflated only once, with the layout chosen by isAdmob on that
            // first call, and its play button is wired to ResultPageToggleListener.
            adPlaceholderView = LayoutInflater.from(this).inflate(isAdmob ? R.layout.video_ad_admob_layout : R.layout.video_ad_native_layout, adsViewLayout, false);
            if (adPlaceholderView != null) {
                View mAdPlayBtn = adPlaceholderView.findViewById(R.id.video_ad_play_btn);
                View mAdProgressBar = adPlaceholderView.findViewById(R.id.video_ad_progress_bar);
                mAdPlayBtn.setOnClickListener(new ResultPageToggleListener(this, mAdPlayBtn, mAdProgressBar));
            }
        }

        if(adPlaceholderView != null) {
            if(finished){
                View playBtn = adPlaceholderView.findViewById(R.id.video_ad_play_btn);
                View progressBar = adPlaceholderView.findViewById(R.id.video_ad_progress_bar);
                if (playBtn != null && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    playBtn.setVisibility(View.VISIBLE);
                }
            }
            if (!(this instanceof VideoResultActivity)) {
                adPlaceholderView.findViewById(R.id.video_ads_tip).setVisibility(View.GONE);
            }
            // In the AdMob case the placeholder goes into the pager's view list, at most once, at
            // the front or the end depending on the video-first setting, and the adapter is
            // refreshed.
            if(isAdmob) {
                if(!adViews.contains(adPlaceholderView)) {
                    adsAvailable = true;
                    if (BlurSettings.isVideoAdFirst(this)) {
                        adViews.add(0, adPlaceholderView);
                    } else {
                        adViews.add(adPlaceholderView);
                    }
                    adPagerAdapter.notifyDataSetChanged();
                }
            } else {
                // In the native case it is detached from any previous parent first, because
                // Android throws when a view that already has a parent is added to another
                // ViewGroup. It is re-added only if the container has no view with the video ad
                // layout id.
                if (adPlaceholderView.getParent() != null) {
                    ViewParent parent = adPlaceholderView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(adPlaceholderView);
                    }

                    DebugLog.log("Test", "mVideoAdDisplayView.getParent()-" + parent);
                }
                if(adsViewLayout.findViewById(R.id.video_ad_layout) == null) {
                    adsAvailable = true;
                    if (BlurSettings.isVideoAdFirst(this)) {
                        adsViewLayout.addView(adPlaceholderView, 0);
                    } else {
                        adsViewLayout.addView(adPlaceholderView);
                    }
                }
            }
        }
    }

    /**
     * Shows an interstitial only when all of these hold: no rate dialog this time, at least 3
     * shares recorded, a share on this page, more than 1000 ms since it, and more than 86,400,000
     * ms (24 hours) since the stored last display. The absolute value measures that gap by its
     * size either way. The time is stored only when show() reports success.
     */
    private void initFanBannerAd() {
        if (!isRateDialogShown && AppPreferences.getSharedCount(this) >= 3
                && hasShared
                && System.currentTimeMillis() - lastShareTime > 1000 && Math.abs(System.currentTimeMillis() - AppPreferences.getPrefs(this).getLong("LastInterstitialAdDisplayTime", 0)) > 86400000L) {
            if (InterstitialAdManager.getInstance(this).show()) {
                long interstitialInitTime = System.currentTimeMillis();
                AppPreferences.getPrefs(this).edit().putLong("LastInterstitialAdDisplayTime", interstitialInitTime).commit();
            }
        }
    }

    /**
     * Runs once per page (the flag is also restored after recreation). When an interstitial is
     * shown, the matching save counter is reset to 0; otherwise the counter is incremented, e.g. 2
     * becomes 3. needShowAd set to true always takes the increment path. A video page whose media
     * was already saved only sets the flag.
     */
    private void recordReturnCount(boolean needShowAd) {
        if(isFullAdShown) {
            return;
        }
        isFullAdShown = true;
        if(this instanceof VideoResultActivity && !isMediaSaved) {
            if (AdPolicy.shouldShowVideoInterstitial(this) && !needShowAd && InterstitialAdManager.getInstance(this).isReady()) {
                AppPreferences.setFirstVideoInterstitialFinished(this, true);
                AppPreferences.setVideoSaveTimesSinceLastInterstitial(this, 0);
                InterstitialAdManager.getInstance(this).show();
            } else {
                int videoClickTimes = AppPreferences.getVideoSaveTimesSinceLastInterstitial(this);
                videoClickTimes++;
                AppPreferences.setVideoSaveTimesSinceLastInterstitial(this, videoClickTimes);
            }
        } else if(!(this instanceof VideoResultActivity)) {
            if(AdPolicy.shouldShowPhotoInterstitial(this) && !needShowAd && InterstitialAdManager.getInstance(this).isReady()) {
                AppPreferences.setFirstPhotoInterstitialFinished(this, true);
                AppPreferences.setPhotoSaveTimesSinceLastInterstitial(this, 0);
                InterstitialAdManager.getInstance(this).show();
            } else {
                int photoClickTimes = AppPreferences.getPhotoSaveTimesSinceLastInterstitial(this);
                photoClickTimes++;
                AppPreferences.setPhotoSaveTimesSinceLastInterstitial(this, photoClickTimes);
            }
        }
    }

    @Override
    public final void centerAdsPadding() {
        // Left padding is 16 dp and right padding is whatever remains past the ad width. Example:
        // 1080 px screen, 600 px ad, 16 dp = 48 px gives right padding 1080 - 600 - 48 = 432,
        // leaving exactly 600 px for content.
        int frameWidth = getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.video_saving_show_ad_width) - AppUtils.dpToPx(this, 16.0f);
        adsViewLayout.setPadding(AppUtils.dpToPx(this, 16.0f), 0, frameWidth, 0);
    }

    /**
     * Returns to the editor with CLEAR_TOP, passing back the editor state and isFromResultPage,
     * then finishes this page. The photo page always goes to ImageEditActivity. A video page needs
     * both the state bundle and transcode info; if either is missing it reports which one and goes
     * home instead.
     */
    protected final void removeNativeAd(boolean removeAccessory) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(this instanceof VideoResultActivity)) {
            intent.setClass(this, ImageEditActivity.class);
            intent.putExtra("savedInstanceState", savedStateBundle);
            intent.putExtra("isFromResultPage", true);
            startActivity(intent);
            finish();
        } else {
            loadTransCodeInfo(false);
            if (savedStateBundle == null || transCodeInfo == null) {
                EditFlowTracker.trackMissingEditState(savedStateBundle==null, transCodeInfo==null);
                returnToMainActivity(false);
            } else {
                intent.setClass(this, VideoEditActivity.class);
                // After a finished save, the state bundle is changed in place so the editor knows
                // no new save is needed and gets the last output size and parameters;
                // removeAccessory adds the isRetry extra.
                if (isVideoSaveCompleted) {
                    savedStateBundle.putBoolean("isNeed2Save", false);
                    savedStateBundle.putInt("lastSavedVideoWidth", transCodeInfo.videoWidth);
                    savedStateBundle.putInt("lastSavedVideoHeight", transCodeInfo.videoHeight);
                    savedStateBundle.putBundle("mMediaParamInfo", transCodeInfo.toBundle());
                }
                if (removeAccessory) {
                    intent.putExtra("isRetry", true);
                }
                intent.putExtra("savedInstanceState", savedStateBundle);
                intent.putExtra("isFromResultPage", true);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the photo page routes the hardware back key through removeNativeAd; the default
        // handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(this instanceof VideoResultActivity)) {
            removeNativeAd(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four flags survive recreation so the rate dialog, video ad layout, save state and
        // one-time interstitial are not reset.
        outState.putBoolean("mIsRateDialogShownThisTime", isRateDialogShown);
        outState.putBoolean("mIsVideoAdLayoutShown", adsAvailable);
        outState.putBoolean("mIsVideoSaveCompleted", isVideoSaveCompleted);
        outState.putBoolean("mIsRunShowFullAd", isFullAdShown);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring happens after onCreate, so these values replace anything onCreate set;
        // onCreate skips the rate-dialog calculation when state exists.
        isRateDialogShown = savedInstanceState.getBoolean("mIsRateDialogShownThisTime", false);
        adsAvailable = savedInstanceState.getBoolean("mIsVideoAdLayoutShown", false);
        isVideoSaveCompleted = savedInstanceState.getBoolean("mIsVideoSaveCompleted", false);
        isFullAdShown = savedInstanceState.getBoolean("mIsRunShowFullAd", false);
    }

    /**
     * Reparses the stored preference string only when nothing is cached or force is true; onCreate
     * forces a reload on a fresh video page, while the other callers reuse the cached value.
     */
    protected final void loadTransCodeInfo(boolean force) {
        if (transCodeInfo == null || force) {
            String transcodeString = AppPreferences.getPrefs(this).getString("VideoTransCodeInfo", null);
            transCodeInfo = EncodeParams.fromString(transcodeString);
        }
    }

    // Plays the video ad if it is ready; otherwise shows the progress bar and waits up to 15 seconds
    static void onVideoAdPlayClick(ResultPageActivity activity, View playButton, View progressBar) {
        // A non-null timer means a wait is already running, so repeated taps do not start a second
        // one. The scheduled ResultPageAdTimerTask gets both views to restore them when it runs,
        // and onAdsVisibilityChanged treats a null timer as the wait being over.
        if (playButton != null || progressBar != null) {
            if (AdManager.isVideoAdReady()) {
                AdManager.showVideoAd();
            } else {
                DebugLog.log("Test", "mVideoAdTimer" + activity.timer);
                if (activity.timer == null) {
                    progressBar.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    activity.timer = new Timer();
                    activity.timer.schedule(new ResultPageAdTimerTask(activity, progressBar, playButton), 15000L);
                }
            }
        }
    }
}

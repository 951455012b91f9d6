/*
 * Runs the app's start screen: it wires up the photo, video, more-panel, menu and ad buttons, then
 * sends the user on to a picker, the camera or an editor. Camera and gallery launches go out
 * through startActivityForResult with request codes 4 (camera photo), 5 (gallery photo), 6 (camera
 * video) and 7 (gallery video). onActivityResult turns each reply into a Uri in the mediaUri field
 * and passes it to openEditor, which starts an editor and finishes this activity. mediaUri is the
 * shared state: createMediaFile sets it before a camera launch, and the instance-state methods
 * carry it across recreation. onCreate also handles widget and share launches, a GPU probe
 * reported back through MainHandler, crash-log upload and an update check, while onKeyDown and
 * clearAdViews run the exit promotion and the double-press exit.
 */
package com.jalralin.instashou;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.billing.PurchaseManager;
import com.cc.promote.PromoteDialog;
import com.cc.promote.data.PromoteRecords;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.instashou.common.TouchAlphaListener;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.AppState.FileSource;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.fragment.FragmentFactory;
import com.jalralin.instashou.filter.FilterHelper;
import com.jalralin.instashou.filter.GpuTestView;
import com.jalralin.instashou.ga.AnalyticsCounter;
import com.jalralin.instashou.ga.AnalyticsReporter;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.service.LogService;
import com.jalralin.instashou.update.UpdateChecker;
import com.jalralin.instashou.widget.CircleView;
import com.jalralin.instashou.widget.FloatingActionContentView;
import com.jalralin.instashou.widget.WSMoreContentView;
import com.jalralin.instashou.widget.WSMoreFrameLayout;
import com.jalralin.shotgallery.ui.ImageGridActivity;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.BlurSettings;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ErrorDialogHelper;
import com.jalralin.util.GalleryIntents;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.StorageUtils;
import com.jalralin.util.VideoSupportChecker;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener, FloatingActionContentView.OnContentItemClickListener {
    /**
     * Receives the messages posted to the handler created in onCreate; only what 8, whose obj is
     * the GpuTestView started there, is acted on. Holding the activity through a WeakReference
     * keeps a queued message from keeping a finished activity in memory.
     */
    private static final class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MainHandler(final MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            // get() returns null once the activity has been collected, and the message is then
            // dropped.
            MainActivity activity = activityRef.get();
            DebugLog.d("MainActivity", "HandleMessage Activity=" + activity);
            if(activity != null) {
                switch(msg.what) {
                    case 8:
                        if(msg.obj != null) {
                            GpuTestView testView = (GpuTestView)msg.obj;
                            String gpuModel = testView.getGpuModel();
                            DebugLog.d("MainActivity", "HandleMessage gpuModel=" + gpuModel);
                            // A null or empty model is not stored, so the "gpuModel" preference
                            // stays empty and onCreate starts the test again on the next launch.
                            if(gpuModel != null && !gpuModel.equals("")) {
                                AppPreferences.getPrefs(activity).edit().putString("gpuModel", gpuModel).commit();
                                DebugLog.d("MainActivity", "HandleMessage set gpuModel");
                            }

                            // The 1x1 test view was added to btn_layout in onCreate; it is taken
                            // out here once its result has been read, and a failed removal is only
                            // logged.
                            LinearLayout btnLayout = (LinearLayout)activity.findViewById(R.id.btn_layout);
                            DebugLog.d("MainActivity", "HandleMessage btnLayout=" + btnLayout);
                            if(btnLayout != null) {
                                try {
                                    btnLayout.removeView(testView);
                                } catch(Exception e) {
                                    DebugLog.d("MainActivity", "HandleMessage removeView failed");
                                    e.printStackTrace();
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Created in onCreate as a MainHandler and passed both to the GPU test and to the shot-app
     * fragment.
     */
    Handler handler;
    /**
     * Starts empty in onCreate; the Recent entry of the more panel opens its path, treating type 0
     * as a photo and any other type as a video.
     */
    MediaItem recentMedia;

    ImageView selectMoreIcon;
    private CircleView recentCircleView;

    WSMoreFrameLayout moreFrameLayout;
    WSMoreContentView moreContentView;
    
    /**
     * Target of the current camera capture, gallery pick or share; it is saved in
     * onSaveInstanceState so a camera reply can still find its file after the activity is
     * recreated.
     */
    private Uri mediaUri;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the difference
     * huge, so the first press never exits.
     */
    private long exitTime = 0;
    
    /**
     * Together with picIndexClickCount this detects ten taps on pic_index, each within 1500 ms of
     * the one before.
     */
    private long lastPicIndexClickTime = 0;
    private int picIndexClickCount = 0;
    
    /**
     * Exit promotion dialog built by clearAdViews; it stays non-null once a build has been made,
     * even if it had no ad.
     */
    PromoteDialog promoteAd;

    /**
     * Sets leftTopView's FrameLayout margins from the gap between toAlign's on-screen center and
     * leftTopView's on-screen bottom-right corner pulled back by the offsets. Example: toAlign at
     * (100,200)-(300,400) has center (200,300); with leftTopView ending at right 50, bottom 60 and
     * offsets 10 and 20 the reference point is (40,40), giving leftMargin 160 and topMargin 260.
     * The cast needs FrameLayout.LayoutParams, and both views must be laid out for their rects to
     * mean anything.
     */
    @SuppressWarnings("SameParameterValue")
    protected static void alignViewCenter(final View toAlign, final View leftTopView, float offsetX, float offsetY) {
        Rect toAlignRect = new Rect();
        toAlign.getGlobalVisibleRect(toAlignRect);

        Rect rectQut = new Rect();
        leftTopView.getGlobalVisibleRect(rectQut);

        // The sums are halved with integer division before becoming floats, so odd sums round
        // down: left 101 and right 300 give 200.
        PointF toAlignCenter = new PointF((toAlignRect.left + toAlignRect.right) / 2,
                (toAlignRect.top + toAlignRect.bottom) / 2);

        PointF targetTopLeft = new PointF(rectQut.right - offsetX, rectQut.bottom - offsetY);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) leftTopView.getLayoutParams();

        params.topMargin = (int) (toAlignCenter.y - targetTopLeft.y);
        params.leftMargin = (int) (toAlignCenter.x - targetTopLeft.x);
        leftTopView.setLayoutParams(params);
    }
    
	/**
	 * Creates an empty file in the save folder for a camera app to write into and records its Uri
	 * in mediaUri, which onActivityResult reads back for request codes 4 and 6. The name is a
	 * fixed prefix, a yyyyMMdd_HHmmss timestamp and an underscore, then the digits
	 * File.createTempFile inserts, then ".org" plus the suffix, e.g. ending in ".org.jpg".
	 * createTempFile throws IOException when the folder can't be written, and the callers then
	 * launch nothing.
	 */
	private File createMediaFile(String suffix) throws IOException {
		String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss").format(new Date() );

		String imageFileName = "InShot_" + timeStamp + "_";
        String savePath = AppPreferences.getSavePath(this);
        AppUtils.checkStorage(this);
		File storageDir = new File(savePath);

		File imageFile = File.createTempFile(imageFileName, ".org" + suffix, storageDir);
		
		// onActivityResult does not read the reply Intent for camera requests, so this assignment
		// is the only link back to the captured file.
		mediaUri = Uri.fromFile(imageFile);
        DebugLog.d("", "createNewFile:" + mediaUri.toString());
		return imageFile;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String source;
        boolean expectPhoto;
        boolean isPhoto = true;
        
        DebugLog.d("TAG", "onActivityResult start");
        ReportLogBuffer.appendLog("Main:onActivityResult:" + requestCode + ",resultCode=" + resultCode);
        // Purchase replies are handled before any media logic and never reach the base class.
        if (requestCode == PurchaseManager.REQUEST_BUY) {
            // The store's purchase page answered: the remove-ads button hides once the item is owned.
            PurchaseManager.getInstance(this).queryPurchases();
            return;
        }
        // A gallery pick that reports success but brings no Intent can't give a Uri, so it is
        // reported as an open failure: code 5 gets the image message, code 7 the video one.
        if((requestCode == 5
                || requestCode == 7)
                && resultCode == RESULT_OK && data == null) {
            int errMsg = R.string.open_video_failed_hint;
            String errACMsg = "";
            if(requestCode == 5) {
                errACMsg = "Photo: Failure delivering result";
                errMsg = R.string.open_image_failed_hint;
            } else if(requestCode == 7) {
                errACMsg = "Video: Failure delivering result";
                errMsg = R.string.open_video_failed_hint;
            }
            Toast.makeText(getApplicationContext(), getResources().getString(errMsg), Toast.LENGTH_SHORT).show();
            AnalyticsTracker.trackFlow(this, errACMsg,
                    "Intent data = null", Build.MODEL);
        } else {
            // On success the switch records where the media came from in AppState.orgFileSource,
            // which onResume reads to reopen the same source, and what kind of media the request
            // asked for.
            if(resultCode == RESULT_OK) {
                switch(requestCode) {
                // Camera cases keep mediaUri as createMediaFile set it before the launch, or as
                // onRestoreInstanceState brought it back.
                case 4:
                    AppState.orgFileSource = FileSource.PhotoFromCamera;
                    source = "TakePhoto";
                    expectPhoto = true;
    				break;
                case 6:
                    AppState.orgFileSource = FileSource.VideoFromCamera;
                    source = "TakeVideo";
                    expectPhoto = false;
                    break;
                case 5:
                    mediaUri = data.getData();
                    AppState.orgFileSource = FileSource.PhotoFromGallery;
                    if(mediaUri != null) {
                        // Read access is granted to the app's own package; if that throws, a
                        // Google Photos Uri is rewritten by fixGooglePhotosUri, which can return
                        // null and so lead to the failure toast below.
                        try {
                            grantUriPermission("com.jalralin.instashou", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AnalyticsTracker.trackFlow(this, "MainActivity", "Photo grantUriPermission Exception", mediaUri.toString());
                            mediaUri = fixGooglePhotosUri(mediaUri);
                        }
                    }
                    source = "SelectPhoto";
                    expectPhoto = true;
                    break;
                case 7:
                    mediaUri = data.getData();
                    AppState.orgFileSource = FileSource.VideoFromGallery;
                    if(mediaUri != null) {
                        // Video picks get the same grant, but a failure is only tracked and the
                        // Uri is used unchanged.
                        try {
                            grantUriPermission("com.jalralin.instashou", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AnalyticsTracker.trackFlow(this, "MainActivity", "Video grantUriPermission Exception", mediaUri.toString());
                        }
                    }
                    source = "SelectVideo";
                    expectPhoto = false;
                    break;
                default:
                    source = "Unknown";
                    expectPhoto = false;
                    break;
                }
                // getMediaType 0 means image and 1 means video, matching its use in onCreate; any
                // other value keeps the type the request expected. A mismatch is only counted and
                // the real type wins: code 5 returning a video goes on with isPhoto false.
                int error = AppUtils.getMediaType(this, mediaUri);
                if(error == 0) {
                    if(!expectPhoto) {
                        AnalyticsCounter.trackImageFromVideoPicker();
                    }
                } else if(error == 1) {
                    if(expectPhoto) {
                        AnalyticsCounter.trackVideoFromPhotoPicker();
                    }
                    isPhoto = false;
                } else {
                    isPhoto = expectPhoto;
                }

                DebugLog.d("MainActivity", "onActivityResult source=" + source);
                
                if(mediaUri != null) {

                    // Only camera captures show where the file was saved and broadcast a media
                    // scan so the new file is indexed.
                    if(requestCode == 4 || requestCode == 6) {
                        String successHint = getString(R.string.save_success_hint) + AppPreferences.getSavePath(this);
                        AppUtils.showToast(this, successHint);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mediaUri));
                    }

                    // openEditor finishes this activity, so nothing after this call changes the
                    // screen the user sees.
                    openEditor(mediaUri, source, isPhoto);
                    DebugLog.d("", "GlobalData.orgFileSource=" + AppState.orgFileSource);
                    super.onActivityResult(requestCode, resultCode, data);
                    DebugLog.d("TAG", "onActivityResult finished");
                } else {
                    // With no Uri the toast follows the type chosen above: a photo request whose
                    // media type was unknown shows the image message.
                    int errMsg = isPhoto ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
                    Toast.makeText(getApplicationContext(), getResources().getString(errMsg), Toast.LENGTH_SHORT).show();
                    AnalyticsTracker.trackFlow(this, source,
                            "UriIsNull", Build.MODEL);
                }
                return;
            } else if(mediaUri != null && (4 == requestCode || 6 == requestCode)) {
                try {
                    String path = AppUtils.getPathFromUri(this, mediaUri);
                    if(path != null) {
                        File file = new File(path);
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("MainActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d("MainActivity", "onResume");

        // needReselect reopens the last source on resume; it is forced off for the Samsung Galaxy
        // preference and when no source is recorded, since the switch below needs one.
        if (AppPreferences.isUsingSamsungGalaxy(this)) {
            AppState.needReselect = false;
        }

        if (AppState.orgFileSource == null
                || AppState.orgFileSource == FileSource.None) {
            AppState.needReselect = false;
        }

        // Maps the recorded source back to the matching launch: gallery video 7, gallery photo 5,
        // camera video and camera photo; the log service is turned off while this happens.
        if (AppState.needReselect) {
            switch (AppState.orgFileSource) {
                case VideoFromGallery:
                    selectFromGallery(7);
                    break;
                case PhotoFromGallery:
                    selectFromGallery(5);
                    break;
                case VideoFromCamera:
                    takeVideo();
                    break;
                case PhotoFromCamera:
                    takePhoto();
                    break;
            }
            logServiceEnabled = false;
        } else {
            logServiceEnabled = true;
            // Otherwise the recent-media thumbnail for the more panel is loaded on its own thread;
            // a failure to start it is only logged.
            try {
                new Thread(new ThumbnailLoadTask(this, recentCircleView)).start();
            } catch (Throwable e) {
                ReportLogBuffer.appendLog("updateRecentMediaFile error");
            }
        }

        // Cleared after every resume, so one setting of the flag causes at most one reselect.
        AppState.needReselect = false;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d("MainActivity", "onCreate");
        // Publishes this activity in AppState before anything else can fail.
        AppState.mainActivity = this;
        
        boolean isUriSupported = false;
        String reportMsg = null;
        String subjectMsg = null;
        
        boolean fromShare = false;
        boolean killed = false;
        // If the main layout can't be inflated an error dialog is shown and killed skips every
        // later step, since they all look up views from that layout.
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            e.printStackTrace();
            ReportLogBuffer.sendReport(this, "fillInBannerAd", e, false);
            new ErrorDialogHelper(this).show();
            killed = true;
        }

        if(!killed) {
            handler = new MainHandler(this);

            View selectVideoBtn = findViewById(R.id.btn_select_video);
            View selectPhotoBtn = findViewById(R.id.btn_select_photo);
            View selectMoreBtn = findViewById(R.id.btn_select_more);
            View menuBtn = findViewById(R.id.btn_menu);
            View shotHelpMenu = findViewById(R.id.shot_ad_btn);
            // The shot-ad button stays hidden once "SelfieAdClicked" is stored, which onClick does
            // on its first tap.
            shotHelpMenu.setVisibility(AppPreferences.getPrefs(this).getBoolean("SelfieAdClicked", false) ? View.GONE : View.VISIBLE);

            selectMoreIcon = (ImageView) findViewById(R.id.circle_btn_icon_select_more);
            moreFrameLayout = (WSMoreFrameLayout) findViewById(R.id.ws_more_frame_layout);
            moreContentView = (WSMoreContentView) moreFrameLayout.getContentView();
            moreContentView.setOnItemClickListener(this);

            recentCircleView = moreContentView.getRecentView();
            // MainLayoutListener is attached to the more panel's view tree so it is called when
            // that panel is laid out.
            moreFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new MainLayoutListener(this));
            recentMedia = new MediaItem();

            View menuTouchView = findViewById(R.id.btn_menu);
            selectVideoBtn.setOnClickListener(this);
            selectPhotoBtn.setOnClickListener(this);
            selectMoreBtn.setOnClickListener(this);
            menuBtn.setOnClickListener(this);
            View removeAdsBtn = findViewById(R.id.removeads_btn);
            PurchaseManager.init(this);
            menuTouchView.setOnClickListener(this);
            menuTouchView.setOnTouchListener(new TouchAlphaListener());

            ImageView picIndexButton = (ImageView) findViewById(R.id.pic_index);
            picIndexButton.setOnClickListener(this);


            TouchAlphaListener alphaListener = new TouchAlphaListener();
            // The remove-ads button goes to MainActivityClickListener instead of onClick;
            // PurchaseManager.init runs just before so the purchase code is set up by the time it
            // can be tapped.
            removeAdsBtn.setOnClickListener(new MainActivityClickListener(this));
            shotHelpMenu.setOnClickListener(this);
            menuTouchView.setOnTouchListener(alphaListener);
            moreContentView.setItemTouchListener(alphaListener);
            selectMoreBtn.setOnTouchListener(alphaListener);
            selectVideoBtn.setOnTouchListener(alphaListener);
            selectPhotoBtn.setOnTouchListener(alphaListener);

            // The log service is enabled only for a fresh launch; the widget, share and reselect
            // paths below turn it off again.
            logServiceEnabled = savedInstanceState == null;
            DebugLog.d("", "fromShare=" + getIntent().getBooleanExtra("FromShare", false));

            //Widget
            String provider = null;
            // Widget launches act only when savedInstanceState is null, so recreating the activity
            // does not open the camera a second time. A "WidgetProvider" of "photo" or "video", in
            // any case, goes straight to the camera; without a mounted SD card a toast is shown
            // and the rest of onCreate is skipped.
            if (getIntent() != null && savedInstanceState == null) {
                provider = getIntent().getStringExtra("WidgetProvider");
                if (provider != null) {
                    logServiceEnabled = false;
                    if (provider.equalsIgnoreCase("photo")) {
                        if (!StorageUtils.isSdCardMounted()) {
                            AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                            return;
                        }
                        AnalyticsTracker.trackAlert(this, "Main", "Widget", "TakePhoto");
                        takePhoto();
                    } else if (provider.equalsIgnoreCase("video")) {
                        if (!StorageUtils.isSdCardMounted()) {
                            AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                            return;
                        }
                        AnalyticsTracker.trackAlert(this, "Main", "Widget", "TakeVideo");
                        takeVideo();
                    }
                    checkSaveVideoFailure(true);
                }
            }
            killVideoProcessService();
            
            // Share launch: when the Uri was marked unsupported, the given report is sent if it is
            // non-empty and onCreate stops; otherwise the shared file opens in the editor.
            if(getIntent() != null && getIntent().getBooleanExtra("FromShare", false)) {
                fromShare = true;

                isUriSupported = getIntent().getBooleanExtra("isUriSupported", false);
                reportMsg = getIntent().getStringExtra("reportMsg");
                subjectMsg = getIntent().getStringExtra("subjectMsg");

                if (!isUriSupported) {
                    if (reportMsg != null && reportMsg.length() > 0) {
                        AppUtils.sendReport(this, reportMsg, subjectMsg);
                    }
                    return;
                } else {
                    logServiceEnabled = false;

                    String path = getIntent().getStringExtra("filePath");
                    mediaUri = Uri.parse(path);
                    // The type is decided before the permission grant because only photos get the
                    // Google Photos rewrite; a cloud Google Photos Uri becomes null and onCreate
                    // stops without opening anything.
                    boolean isPhoto = AppUtils.getMediaType(this, mediaUri) == 0;
                    try {
                        grantUriPermission("com.jalralin.instashou", mediaUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsTracker.trackFlow(this, "MainActivity", "grantUriPermission Exception", mediaUri.toString());
                        if (isPhoto) {
                            mediaUri = fixGooglePhotosUri(mediaUri);
                            if (mediaUri == null) {
                                return;
                            }
                        }
                    }

                    DebugLog.d("MainActivity", "share path=" + path);
                    AnalyticsTracker.trackRare(this, "MainActivity", "MainToEdit",
                        isPhoto ? "SharePhoto" : "ShareVideo");
                    openEditor(mediaUri, isPhoto ? "SharePhoto" : "ShareVideo", isPhoto);
                }
            }
            // True is passed whenever the launch came from a share or a widget.
            checkSaveVideoFailure((fromShare || provider != null));
            // FilterCacheCleanTask runs on its own thread so cleanup does not hold up startup.
            new Thread(new FilterCacheCleanTask(this)).start();
            // A stored crash-log path is handed to LogService and then cleared with commit, so the
            // same log is sent only once.
            String crashLogFilePath = AppPreferences.getPrefs(this).getString("Crash_Log_File", null);
            if(crashLogFilePath != null) {
                Intent intent = new Intent(this, LogService.class);
                intent.putExtra("logFilePath", crashLogFilePath);
                startService(intent);
                AppPreferences.getPrefs(this).edit().putString("Crash_Log_File", null).commit();
            }
            if(!AppState.needReselect && logServiceEnabled) {
                startLogService();
            }

            // The GPU probe runs only while no model is stored and filters and blur are usable.
            // The test view is added to btn_layout at 1x1 pixels, and its result comes back as
            // message 8 on handler, which stores the model and removes the view.
            if (AppPreferences.getGpuModel(this).equals("")) {
                if (FilterHelper.isFilterSupported(this)
                        && !BlurSettings.isBlurDisabled(this) && !BlurSettings.isBlurUnsupported(this)) {
                    DebugLog.d("MainActivity", "Start GPU Test");
                    GpuTestView gpuTestView = new GpuTestView(this);
                    LinearLayout btnLayout = (LinearLayout)findViewById(R.id.btn_layout);
                    gpuTestView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                    gpuTestView.setVisibility(View.VISIBLE);
                    btnLayout.addView(gpuTestView);
                    DebugLog.d("MainActivity", "Start GPU Test2");
                    gpuTestView.startTest(handler);
                }
            }

            // All notifications this app has posted are cleared whenever the main screen is
            // created.
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
            // The update check is skipped for share launches and reselects. The "ULC" counter is
            // only raised when it is between 1 and 5, so it climbs to 6 and stays there: 3 becomes
            // 4, 6 stays 6, and 0 stays 0.
            if(!fromShare && !AppState.needReselect) {
                DebugLog.d("MMMM", "debug:checkUpdate");
                UpdateChecker checker = new UpdateChecker();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                int laterCount = prefs.getInt("ULC", 0);
                DebugLog.d("MMMM", "debug:updateLaterCountlater_count-" + laterCount);
                if(laterCount > 0 && laterCount < 6) {
                    laterCount++;
                    DebugLog.d("MMMM", "debug:updateLaterCountlater_count-" + laterCount);
                    prefs.edit().putInt("ULC", laterCount).commit();
                }

                checker.check(this);
            }

            // Stored transcode info is reset at the end of each successful create.
            AppPreferences.setVideoTransCodeInfo(this,null);
        }
    }


    /**
     * Only Uris from the Google Photos content provider are changed: a non-cloud one is replaced
     * by the Uri getRealUri extracts, a cloud one gives null. Every other Uri comes back
     * unchanged, so callers must handle null only for Google Photos input.
     */
    private static Uri fixGooglePhotosUri(Uri uriMedia) {
        if (uriMedia.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
            if (!AppUtils.isCloudUri(uriMedia)) {
                String url = AppUtils.getRealUri(uriMedia.toString());
                return Uri.parse(url);
            } else {
                return null;
            }
        }
        return uriMedia;
    }

    /**
     * Returning false means no options menu is shown; the menu key opens settings from onKeyDown
     * instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mHasPromoterAd = savedInstanceState.getBoolean("mHasPromoterAd", false);
        if(mediaUri == null) {
            String path = savedInstanceState.getString("IMAGE_PATH");
            if(path != null) {
                try {
                    mediaUri = Uri.parse(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(mediaUri != null) {
            outState.putString("IMAGE_PATH", mediaUri.toString());
        }
        outState.putBoolean("mHasPromoterAd", mHasPromoterAd);
        super.onSaveInstanceState(outState);
    }

    /**
     * True once the exit promotion dialog has been shown; the next back press then exits at once.
     * It is kept across recreation.
     */
    private boolean mHasPromoterAd = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        DebugLog.d("MainActivity", "keyCode=" + keyCode);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                boolean isShowing = moreFrameLayout.isExpanded();
                if(isShowing) {
                    if(isShowing) {
                        moreFrameLayout.collapse();
                    }
                } else {
                    if(promoteAd != null || mHasPromoterAd) {
                        if(mHasPromoterAd) {
                            removeNativeAd(true);
                            return handle;
                        }
                    } else {
                        mHasPromoterAd = clearAdViews();
                    }

                    if(!mHasPromoterAd) {
                        removeNativeAd(false);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                try {
                    // If anything in the back handling throws, the app exits anyway: the task's
                    // activities are finished, the tracker is told and the process is killed.
                    ActivityCompat.finishAffinity(this);
                    DebugLog.d("MainActivity", "onKeyDown killProcess=" + Process.myPid());
                    ActivityTracker.onAppExit(this);
                    Process.killProcess(Process.myPid());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else if(keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens settings, which also finishes this activity.
            openSettings();
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    /**
     * Starts SettingActivity and finishes this activity whether or not the start worked; a missing
     * activity is only logged and tracked.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.error("MainActivity", "SettingActivity not found Exception", e);
            AnalyticsTracker.trackFlow(this, getClass().getSimpleName(), "Activity not found Exception", "SettingActivity");
        }
        finish();
    }

    /**
     * Request code 5 picks images, any other code videos. Launches are tried in order: the Samsung
     * Galaxy pick intent when that preference is set, the plain pick intent, then GET_CONTENT;
     * each step runs only if the one before did not start, and failures are tracked.
     */
    private void selectFromGallery(int requestCode) {
        ReportLogBuffer.appendLog("Main:selectFromGallery");

        String mimeType = "image/*";
        String msg = "image";
        if(requestCode != 5) {
            mimeType = "video/*";
            msg = "video";
        }
        
        boolean isStarted = false;
        final boolean usingSumsungGalaxy = AppPreferences.isUsingSamsungGalaxy(this);
        DebugLog.d("MainActivity", "usingSumsungGalaxy=" + usingSumsungGalaxy);
        if(usingSumsungGalaxy) {
            try {
                AnalyticsTracker.trackFlow(this, "SelectFromGallery",
                    msg, "StartSumsungGalaxy");
                startActivityForResult(GalleryIntents.createPickIntent(this, mimeType, usingSumsungGalaxy),
                        requestCode);
                isStarted = true;
            } catch(Exception e) {
                e.printStackTrace();
                AnalyticsTracker.trackFlow(this, "SelectFromGallery",
                        msg, "StartSumsungGalaxyFailed");
            }
        }
        
        if(!isStarted) {
            try {
                AnalyticsTracker.trackFlow(this, "SelectFromGallery",
                        msg, "StartActionPick");
                startActivityForResult(GalleryIntents.createPickIntent(this, mimeType, false),
                        requestCode);
                isStarted = true;
            } catch(Exception e) {
                e.printStackTrace();
                AnalyticsTracker.trackFlow(this, "SelectFromGallery",
                       msg, "StartActionPickFailed");
            }
        }

        if(!isStarted) {
            try {
                AnalyticsTracker.trackFlow(this, "SelectFromGallery",
                        msg, "StartActionGetContent");
                ReportLogBuffer.appendLog("Main:selectFromGallery");

                String mediaItemType = (requestCode == 5)? "image/*" : "video/*";
                Intent i = new Intent("android.intent.action.GET_CONTENT");
                i.setType(mediaItemType);
                // GET_CONTENT is launched only when something can handle it; otherwise
                // orgFileSource becomes None so onResume has no source to reopen.
                if(i.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(i, requestCode);
                } else {
                    AppState.orgFileSource = AppState.FileSource.None;
                }
            } catch(Exception e) {
                e.printStackTrace();
                AnalyticsTracker.trackFlow(this, "SelectFromGallery",
                        msg, "StartActionGetContentFailed");
            }
        }

        // The gallery is marked as opened even when no launch succeeded.
        AppPreferences.markGalleryOpened(this);
    }

    /**
     * Launches the camera only when a capture app exists and createMediaFile made a target file;
     * either failure means nothing happens. The reply arrives in onActivityResult as request code
     * 4.
     */
    private void takePhoto() {
        ReportLogBuffer.appendLog("Main:takePhoto");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(i.resolveActivity(getPackageManager()) != null) {
            File file = null;
            
            try {
                file = createMediaFile(".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(file != null) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(i, 4);
                ScreenTracker.trackScreen("Camera/Photo");
            }
        }
    }

    /**
     * Same flow as takePhoto with an .mp4 target and request code 6.
     */
    private void takeVideo() {
        ReportLogBuffer.appendLog("Main:takeVideo");
        DebugLog.d("MainActivity", "takeVideo");
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if(i.resolveActivity(getPackageManager()) != null) {
            File file = null;
            
            try {
                file = createMediaFile(".mp4");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(file != null) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(i, 6);
                ScreenTracker.trackScreen("Camera/Video");
            }
        }
    }
    
    /**
     * With isDialog true the app exits at once. Otherwise two presses within 3000 ms exit: a press
     * at 10000 ms stores exitTime and shows the toast, a press at 12000 ms (gap 2000) exits, while
     * one at 14000 ms (gap 4000) only shows the toast again.
     */
    public final void removeNativeAd(boolean isDialog) {
        if(System.currentTimeMillis() - exitTime < 3000 || isDialog) {
            try {
                DebugLog.d("MainActivity", "showExitDialog killProcess=" + android.os.Process.myPid());
                ActivityCompat.finishAffinity(this);
                ActivityTracker.onAppExit(this);
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            exitTime = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), R.string.exit_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the exit promotion dialog at most once per 86400000 ms (24 hours), or always in debug
     * mode, and returns whether an ad was available. Example: last shown at time T, a back press
     * at T plus 20 hours shows nothing, one at T plus 25 hours builds the dialog.
     */
    private boolean clearAdViews() {
        boolean isHasAd = false;

        boolean isDebugEnabled = AppPreferences.isDebugMode(this);
        SharedPreferences promotePreferences = PromoteRecords.getPreferences(this);
        long lastShowedAdTime = promotePreferences.getLong("last_exit_show_ad_time", 0);
        boolean isTimeout = System.currentTimeMillis() > (lastShowedAdTime + 86400000L);
        if(isTimeout || isDebugEnabled) {
            try {
                promoteAd = new PromoteDialog(this, PromoteRecords.getAdConfig(this), new ExitPromoteListener(this));
                isHasAd = promoteAd.hasAd();

                if(isHasAd) {
                    AnalyticsReporter.logEvent("ShowPromoteAd");
                    promoteAd.show(getSupportFragmentManager(), "ExitDialog");

                    // The time is stored only when the dialog was really shown, so having no ad
                    // does not start a new 24-hour wait.
                    promotePreferences.edit().putLong("last_exit_show_ad_time", System.currentTimeMillis()).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isHasAd;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.shot_ad_btn:
                // The shot-app fragment gets handler, and the button is hidden and remembered as
                // clicked so onCreate keeps it hidden.
                FragmentFactory
                        .createFragment("ShotAppAdFragment", handler)
                        .showSafely(getSupportFragmentManager());
                AnalyticsTracker.trackAlert(this, "MainActivity", "showShotAppAdDialog", "");
                AppPreferences.getPrefs(this).edit().putBoolean("SelfieAdClicked", true).apply();
                v.setVisibility(View.GONE);
                break;
            case R.id.btn_select_video:
                if (!StorageUtils.isSdCardMounted()) {
                	AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                	return;
                }
                
                if(AppUtils.checkStorage(this)) {
                    // Only a VideoSupportChecker result of 1 lets the video grid open; any other
                    // value is kept in videoSupportState for the dialog's text.
                    videoSupportState = VideoSupportChecker.check(this);
                    DebugLog.d("MainActivity", "isVideoSupportedTest=" + videoSupportState);
                    if(videoSupportState != 1) {
                        showVideoNotSupportedDialog();
                        return;
                    }
                    AnalyticsTracker.trackAlert(this, "Main", "SelectVideo", "");
                    startActivity(new Intent(this, ImageGridActivity.class).setType("video/*"));
                }
                break;
            case R.id.btn_select_photo:
                if (!StorageUtils.isSdCardMounted()) {
                    AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                	return;
                }

                if(AppUtils.checkStorage(this)) {
                    AnalyticsTracker.trackAlert(this, "Main", "SelectPhoto", "");
                    startActivity(new Intent(this, ImageGridActivity.class).setType("image/*"));
                }
                break;
            case R.id.btn_select_more:
                AnalyticsTracker.trackAlert(this, "Main", "More", "");
                ReportLogBuffer.appendLog("Main:BtnMore");
                moreFrameLayout.expand();
                break;
            case R.id.btn_menu:
                AnalyticsTracker.trackAlert(this, "Main", "Menu", "");
                openSettings();
                break;
            case R.id.pic_index:
                // A tap more than 1500 ms after the last one restarts the count at 1; closer taps
                // add one. Taps at 0, 1000, ... 9000 ms reach 10 on the tenth tap, while a 2000 ms
                // pause starts over.
                long timeNow = System.currentTimeMillis();
                
                if(timeNow - lastPicIndexClickTime > 1500L) {
                    lastPicIndexClickTime = timeNow;
                    picIndexClickCount = 1;
                    break;
                }
                    
                picIndexClickCount++;
                lastPicIndexClickTime = timeNow;
                if(picIndexClickCount < 10) {
                    break;
                }
                    
                String packageIndex = AppUtils.getPackageIndex(this);
                
                    
                // A null or one-character package index, or one ending in a digit, leaves the
                // count running, so each further quick tap tries again.
                if(packageIndex == null || packageIndex.length() <= 1) {
                    break;
                }
                    
                char c = packageIndex.charAt(packageIndex.length() - 1);
                if(c < '0' || c > '9') {
                    picIndexClickCount = 0;
                    lastPicIndexClickTime = 0;
                    // The new state is the opposite of the stored debug mode; turning it on also
                    // saves debug info and shows a dialog whose button and image each close it.
                    boolean debugEnabled = !AppPreferences.isDebugMode(this);
                    if(debugEnabled) {
                        AppPreferences.setDebugInfo(this, AppUtils.getDebugInfo(this));
                        try {
                            Dialog newFeatureDialog = new Dialog(this, R.style.DialogStyle);
                            newFeatureDialog.setContentView(R.layout.new_feature_hint_dialog);
                            newFeatureDialog.show();
                            Button newFeatureBtn = (Button)newFeatureDialog.findViewById(R.id.new_feature_btn);
                            newFeatureBtn.setOnClickListener(new DialogDismissClickListener2(this, newFeatureDialog));
                            View newFeatureImageView = newFeatureDialog.findViewById(R.id.new_feature_image_view);
                            newFeatureImageView.setOnClickListener(new DialogDismissClickListener(this, newFeatureDialog));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(this, "Turn on debug mode", Toast.LENGTH_SHORT).show();
                        DebugLog.setEnabled(true);
                    } else {
                        Toast.makeText(this, "Turn off debug mode", Toast.LENGTH_SHORT).show();
                        DebugLog.setEnabled(false);
                    }

                    // The new state is written with commit so it is stored before the handler
                    // returns.
                    AppPreferences
                            .getPrefs(this)
                            .edit()
                            .putBoolean("debugMode", debugEnabled)
                            .commit();
                }
        }
    }

    /**
     * Starts at -1 and is set by VideoSupportChecker just before showVideoNotSupportedDialog reads
     * it.
     */
    private int videoSupportState = -1;
    @SuppressLint("StringFormatMatches")
    private void showVideoNotSupportedDialog() {
        AnalyticsTracker.trackRare(this, "VideoNotSupported",
                videoSupportState + "", Build.MODEL);
        
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.video_not_support_dialog);
        // A transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        TextView titleTextView = (TextView)dialog.findViewById(R.id.video_not_support_title);
        String strDetail = getResources()
                .getString(R.string.video_not_support_detail);
        // -1 selects the first title and reason, -2 and -3 the second; any other value leaves the
        // detail text unformatted and the layout's default title.
        if(videoSupportState == -1) {
            titleTextView.setText(R.string.video_not_support_title_one);
            String strReasonOne = getResources().getString(
                    R.string.video_not_support_reasons_one);
            strDetail = String.format(strDetail, strReasonOne);
        } else if(videoSupportState == -2 || videoSupportState == -3) {
            titleTextView.setText(R.string.video_not_support_title_two);
            String strReasonTwo = getResources().getString(
                    R.string.video_not_support_reasons_two);
            strDetail = String.format(strDetail, strReasonTwo);
        }

        TextView textView = (TextView)dialog.findViewById(R.id.video_not_support_tv);
        textView.setText(strDetail);
        View okButton = dialog.findViewById(R.id.video_not_support_btn_ok);
        okButton.setOnClickListener(new MainDialogDismissListener(this, dialog));
    }

    @Override
    public void onPause() {
        DebugLog.d("MainActivity", "onPause");
        super.onPause();
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
    }

    @Override
    public final void onContentItemClick(final int position, final View view) {
        if(moreFrameLayout == null || moreContentView == null) {
            return;
        }
        // The position counts only when the tapped view's id matches the item view id; any other
        // view maps to -1 and does nothing.
        switch (view.getId() == moreContentView.getItemViewId(view) ? position : -1) {
            case 0:
                if (!StorageUtils.isSdCardMounted()) {
                    AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                    break;
                }
                if (AppUtils.checkStorage(this)) {
                    videoSupportState = VideoSupportChecker.check(this);
                    // Here the not-supported dialog is shown and the camera is not started.
                    if (videoSupportState != 1) {
                        showVideoNotSupportedDialog();
                        break;
                    }
                    AnalyticsTracker.trackAlert(this, "Main", "TakeVideo", "");
                    takeVideo(); //camera
                }
                break;
            case 1:
                if (!StorageUtils.isSdCardMounted()) {
                    AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                } else {
                    if (AppUtils.checkStorage(this)) {
                        AnalyticsTracker.trackAlert(this, "Main", "TakePhoto", "");
                        takePhoto(); //camera
                    }
                }
                break;
            case 2:
                AnalyticsTracker.trackAlert(this, "Main", "Recent", "");
                if (AppUtils.checkStorage(this)) {
                    Intent intent = new Intent();
                    if (recentMedia.getPath() == null) {
                        AnalyticsTracker.trackFlow(this, "Main",
                                "Recent", "FilePath/Null");
                    } else {
                        // orgFileSource becomes None so the reselect logic in onResume has nothing
                        // to reopen for this path.
                        FileSource source = FileSource.None;
                        AppState.orgFileSource = source;
                        mediaUri = Uri.fromFile(new File(recentMedia.getPath()));
                        ArrayList<String> strings = new ArrayList<>(1);
                        strings.add(mediaUri.toString());
                        intent.putStringArrayListExtra("selectPaths", strings);
                        intent.putExtra("filePath", mediaUri.toString());

                        // Type 0 opens the image editor, any other type the video editor.
                        if (recentMedia.getType() == 0) {
                            intent.setClass(this, ImageEditActivity.class);
                        } else {
                            intent.setClass(this, VideoEditActivity.class);
                        }

                        String mediaType = recentMedia.getType() == 0 ? "Photo" : "Video";

                        try {
                            AnalyticsTracker.trackRare(this, "MainActivity", "MainToEdit",
                                    "Recent" + mediaType);
                            startActivity(intent);
                            // This activity finishes only after startActivity succeeds; a failure
                            // is tracked and the main screen stays.
                            finish();
                        } catch (Exception e) {
                            AnalyticsTracker.trackFlow(this, "Recent/" + mediaType,
                                    Build.MODEL, e.getMessage());
                            DebugLog.d("MainActivity", "Recent/" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The panel collapses after every tap, whether or not an action ran.
        if(moreFrameLayout.isExpanded()) moreFrameLayout.collapse();
    }
    
    /**
     * Passes the Uri both as "filePath" and as the one entry of "selectPaths", starts the editor
     * and finishes this activity.
     */
    private void openEditor(Uri uri, String orgSource, boolean isVideo) {
        Intent intent = new Intent();
        intent.putExtra("filePath", uri.toString());

        ArrayList<String> strings = new ArrayList<>(1);
        strings.add(uri.toString());
        intent.putStringArrayListExtra("selectPaths", strings);

        // The save-video status is set to true before the editor starts.
        VideoServicePrefs.setSaveVideoStatus(this, true);
        
        // A true flag opens ImageEditActivity; every caller passes its isPhoto value, so photos go
        // to the image editor and videos to the video editor.
        intent.setClass(this, isVideo ? ImageEditActivity.class : VideoEditActivity.class);

        startActivity(intent);
        finish();
        
        AnalyticsTracker.trackRare(this, "MainActivity", "MainToEdit",
            orgSource);
        // The screen event matches the editor chosen above.
        if (isVideo) {
            ScreenTracker.trackEvent("MainToImageEdit");
        } else {
            ScreenTracker.trackEvent("MainToVideoEdit");
        }
   }

}

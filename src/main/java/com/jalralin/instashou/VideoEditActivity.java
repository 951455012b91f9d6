/*
 * Runs the video editing screen. It loads a source video on a worker thread, then lets the user
 * cut it, place it in a square frame, rotate and flip it, set a colour or blurred background, add
 * a frame, timed text and emoji overlays, music and a watermark. Each panel sets editMode.
 * onModeChanged cancels the open panel by restoring the snapshot saveVideoState took on entry, and
 * onToolSelected applies it; both return editMode to -1, or to 7 for the overlay time axis. Player
 * events arrive through onStateChanged, and worker results arrive as ActivityHandler messages. On
 * save, showQualityDialog fixes the output size and bit rate, startSaveVideo releases the players
 * and starts a SaveVideoTask thread, and saveVideo with prepareTranscode turns the whole edit into
 * an EncodeParams stored in preferences.
 */
package com.jalralin.instashou;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.helper.WatermarkHelper;
import com.jalralin.instashou.adapter.VideoEmojiAdapter;
import com.jalralin.instashou.adapter.TextRangeAdapter;
import com.jalralin.instashou.adapter.VideoTextAdapter;
import com.jalralin.instashou.common.AudioPlayer;
import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.EmojiItem;
import com.jalralin.instashou.common.FrameItem;
import com.jalralin.instashou.common.PhotoEditView;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.common.TimedItem;
import com.jalralin.instashou.common.VideoEditView;
import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.fragment.BlurBackgroundFragment;
import com.jalralin.instashou.fragment.ButtonFragment;
import com.jalralin.instashou.fragment.CutFragment;
import com.jalralin.instashou.fragment.FragmentFactory;
import com.jalralin.instashou.fragment.FrameFragment;
import com.jalralin.instashou.fragment.PositionFragment;
import com.jalralin.instashou.fragment.TextEditFragment;
import com.jalralin.instashou.fragment.TimeAxisFragment;
import com.jalralin.instashou.fragment.ToolbarFragment;
import com.jalralin.instashou.ga.EventLogger;
import com.jalralin.instashou.ga.GaReporter;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.listener.ImageEditStateListener;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.BuiltInAudioNames;
import com.jalralin.instashou.layout.CodecErrors;
import com.jalralin.instashou.layout.ClipParams;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.layout.SaveStateHelper;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.instashou.widget.ProgressTrackDrawable;
import com.jalralin.instashou.widget.VideoCutBar;
import com.jalralin.stackblur.BlurManager;
import com.jalralin.util.AlbumArtHelper;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.BlurSettings;
import com.jalralin.util.CompatUtils;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.DebugLog;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.ElapsedTimer;
import com.jalralin.util.ErrorDialogHelper;
import com.jalralin.util.FileUtils;
import com.jalralin.util.FrameRenderer;
import com.jalralin.util.PathUtils;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.StorageUtils;
import com.jalralin.util.VideoSupportChecker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class implements VideoEditView's state, time and seek callbacks and the time-axis,
 * text-range and image-edit listeners, so this one instance receives player events, overlay
 * timeline changes and item taps. Most handlers branch on editMode first, because the same button
 * or callback means different things in the cut, position, text and time-axis panels.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoEditActivity extends AbstractEditActivity implements
        View.OnClickListener, TextRangeAdapter.RangeSelectionListener,
        VideoEditView.VideoEditStateListener, VideoEditView.VideoEditTimeListener,
        VideoEditView.VideoEditSeekListener,
        TimeAxisFragment.TimeAxisListener,
        ImageEditStateListener {

    /**
     * Created lazily by saveVideo when still null; prepareTranscode resets its context to the
     * application context before it builds each set of parameters.
     */
    VideoEditor videoEditor;
    /**
     * Created in onCreate and added to previewLayout. It is the source of every playback, cut
     * range, transform, blur and background value that prepareTranscode copies into the encode
     * parameters.
     */
    VideoEditView videoEditView;
    /**
     * Player for the added music track. loadMusicTrack attaches it to videoEditView only when it
     * reports a positive duration, and its start time and volume feed the audio settings of a
     * save.
     */
    AudioPlayer musicEditor;

    /**
     * The bundle this instance was built from: the intent's savedInstanceState extra when coming
     * back from the result page, otherwise onCreate's own saved state. It supplies
     * orgInputFilePath before the init thread starts.
     */
    private Bundle savedBundle;
    Uri orgVideoUri;
    String orgInputFilePath;
    /**
     * A null value means no music. The music button then opens the picker instead of the music
     * edit panel.
     */
    Uri musicUri;

    /**
     * Local path of the added music. prepareTranscode refuses to save with 4358 when it is set but
     * the file is gone, and restoreFromBundle drops it in the same case.
     */
    String musicFilePath;
    /**
     * The backup fields are filled when the music button is pressed. showMusicVolumeDialog
     * overwrites the two volumes again, so cancelling mode 3 restores the volumes as they were
     * when that dialog last opened.
     */
    float backupVideoVolume;
    float backupMusicVolume;
    private int backupMusicStartTime;
    private String backupMusicFilePath;
    private Uri backupMusicUri;
    /**
     * Output path chosen by FrameRenderer.generateSavePath on each save that isSaveNeeded allows.
     * Handler message 4097 opens or scans this file.
     */
    String savedVideoPath;
    /**
     * The one snapshot shared by saveVideoState and restoreVideoState. While it is null,
     * restoreVideoState does nothing.
     */
    private Bundle videoStateBundle;
    /**
     * Set by prepareTranscode from the music path; AlbumArtHelper.getOrCopyAudioPath is then
     * called with it before the audio settings are written.
     */
    private String builtInMusicName;
    /**
     * Read from the intent only on a fresh start. onResume then opens the quality dialog once and
     * clears the flag, so a later resume does not repeat it.
     */
    private boolean isRetry;

    /*
	 * UI Components
	 */
    private NotificationManager notificationManager;
    /**
     * Both adapters are created on the first press of the text or emoji button and then kept.
     * Applying a cut moves their time range to the new selection, and the time axis panel lists
     * items through them.
     */
    private VideoTextAdapter textAdapter;
    private VideoEmojiAdapter emojiAdapter;

    /**
     * Inflated from a ViewStub by the first showMusicEditLayout call and null before it. Code that
     * hides it in mode 3 relies on that method having run first.
     */
    View musicEditLayout;
    /**
     * Created with the music panel. Its maximum is the music duration and its progress is the
     * music start time.
     */
    private SeekBar musicStartSeekBar;
    TextView musicCutTimeText;

    /**
     * Its icon follows watermarkEnabled in onResume and onWatermarkChanged;
     * updateWatermarkVisibility hides it in play state 5.
     */
    private ImageView watermarkEditButton;
    View watermarkLayout;
    private ImageView watermarkImage;
    /**
     * Both icons are assigned by showMusicVolumeDialog and are null before it, which is why
     * updateVolumeIcons checks them.
     */
    ImageView videoVolumeIcon, musicVolumeIcon;
    private View videoCtrlLayout;
    private ImageView gotoBeginButton;

    // Timer
    Timer fileSizeTimer;
    /**
     * startCachedFileMonitor replaces the timer and its task together, and cancelTimers, called
     * from onDestroy, cancels and clears both.
     */
    TimerTask fileSizeTimerTask;

    /*
	 * Video/Music/TmpImage Processing
	 */
    File cachedVideoFile;
    /**
     * Built new by every prepareTranscode call and stored with
     * AppPreferences.setVideoTransCodeInfo; saveVideo reads its intermediate file name and
     * duration afterwards.
     */
    EncodeParams videoProcessInfo;
    /**
     * Holds the MusicImportTask thread started by onActivityResult when a picked URI has no local
     * file path.
     */
    private Thread processingThread;

    /*
	 * Video Setting
	 */
    int dstVideoSize = 640;
    /**
     * Set by showQualityDialog: 3000 for a 640x640 frame, scaled by the output area. saveVideo's
     * free-space estimate and setupQualityOption's size estimate both use it.
     */
    int bitRate;
    /**
     * Largest size offered by the quality dialog. It also prefills the custom size dialog and is
     * one input to the AVC profile choice.
     */
    int targetVideoSize = 720;
    /**
     * Size of the monitored cache file, or -1 while it has not been found.
     */
    long cachedVideoSize = -1;

    /**
     * Once true, the first successful load no longer opens the cut panel on its own. It is carried
     * in the state bundle across recreation.
     */
    private boolean isCutDialogShown = false;

    /**
     * Output frame size. showQualityDialog resets both sides to 640 and, in position mode 7,
     * recomputes them from the video's aspect ratio.
     */
    int savedVideoWidth = 0;
    int savedVideoHeight = 0;
    /**
     * Compared with savedVideoWidth and savedVideoHeight by isSaveNeeded, and carried in the state
     * bundle.
     */
    private int lastSavedWidth = 0;
    private int lastSavedHeight = 0;

    /**
     * Clip parameters of the source. prepareTranscode takes the rotation, codecs, frame rate and
     * fallback size from it and refuses to save when it reports no video.
     */
    ClipParams videoInfo = new ClipParams();

    /*
	 * 编辑标记位
	 */
    private boolean blurFromBackground = false;
    /**
     * Raised by edits and applies. isSaveNeeded also forces it to true when the last output is
     * missing or its size differs from the current one.
     */
    boolean isNeedToSave = true;
    /**
     * Reset each time showCustomSizeDialog opens.
     */
    boolean isCustomSizeDirty = false;
    /**
     * A bundle without this key restores it as true. A watermark overlay is only added when blur
     * is on and the position mode is not 7.
     */
    boolean watermarkEnabled = true;
    /**
     * Set at the very end of onDestroy.
     */
    boolean isDestroyed = false;
    /**
     * Cleared just before the music import thread starts.
     */
    boolean musicPending = false;
    boolean isMusicEditing = false;
    /**
     * True while a text is added or reopened from the time axis. It makes text cancel and text
     * apply go back to the time axis even when no text items are left.
     */
    private boolean isAddingText = false;

    /**
     * Base of the SpendTime value built by handler message 2.
     */
    private long editStartTime = 0;
    /**
     * isInitDone and isVideoLoaded together gate tryFinishLoad. The two Succeeded flags decide
     * when LoadVideoSuccess is tracked, which happens in whichever of the two results arrives
     * second.
     */
    private boolean isInitDone = false;
    private boolean isVideoLoaded = false;
    private boolean isInitSucceeded = false;
    private boolean isLoadSucceeded = false;
    int lastPreviewSide = 0;
    /**
     * Counts open failures so that only the first shows a dialog. onDestroy sets it to null, after
     * which showOpenFailed returns at once.
     */
    private AtomicInteger openFailCount = new AtomicInteger(0);

    /**
     * Writes the downloaded amount into the progress dialog title. It does nothing while
     * editLayout or its title view is missing.
     */
    void updateDownloadProgress(long downloadedSize) {
        if (editLayout != null) {
            TextView titleView = (TextView) editLayout.findViewById(R.id.progress_title);
            if (titleView != null) {
                StringBuilder builder = new StringBuilder()
                        .append(getString(R.string.download_video_progress_title))
                        .append(" ");
                DecimalFormat format = new DecimalFormat("#.#");
                // Sizes under 1048576 bytes are shown in kilobytes and larger ones in megabytes,
                // each with at most one decimal. For example, 512000 bytes gives 500k and 3145728
                // gives 3M.
                titleView.setText(builder.append(downloadedSize < 1048576L
                        ? format.format(downloadedSize / 1024.0f) + "k"
                        : format.format(downloadedSize / 1024.0f / 1024.0f) + "M").toString());
            }
        }
    }

    /**
     * Maps a quality code to a log label: 0 gives High, 1 gives Normal, and 3 gives Custom with
     * the size, so (900, 3) gives Custom/900. Any other code, including 2 and the 4 used by the
     * recommended option, gives an empty string.
     */
    static String getQualityLabel(int customSize, int qualityType) {
        String label;
        switch (qualityType) {
            case 0:
                label = "High";
                break;
            case 1:
                label = "Normal";
                break;
            case 3:
                label = "Custom/" + customSize;
                break;
            default:
                label = "";
                break;
        }
        return label;
    }

    void startCachedFileMonitor() {
        // The size is sampled from a fixed absolute cache path. cachedVideoSize changes only if
        // the file exists; otherwise it keeps its earlier value, which is -1 at first.
        cachedVideoFile = new File("/data/data/com.google.android.apps.photos/cache/content-provider-cache-video-file.mpg");
        if (cachedVideoFile.exists()) {
            cachedVideoSize = cachedVideoFile.length();
        }
        // An earlier timer and task are cancelled first, so repeated calls never leave two
        // monitors running.
        if (fileSizeTimer != null) {
            fileSizeTimer.cancel();
        }
        if (fileSizeTimerTask != null) {
            fileSizeTimerTask.cancel();
        }
        fileSizeTimer = new Timer();
        // ProgressTimerTask is given this activity. java.util.Timer runs it on the timer's own
        // background thread, first after one second and then every second, until cancelTimers.
        fileSizeTimerTask = new ProgressTimerTask(this);
        fileSizeTimer.scheduleAtFixedRate(fileSizeTimerTask, 1000L, 1000L);
    }

    /**
     * Runs one save and returns a result code. It returns 2 when isSaveNeeded is false and 4868
     * when storage is short. Otherwise it returns the code from prepareTranscode, with 1 turned
     * into -201. Stored save results are cleared both before and after building the parameters, so
     * a value left by an earlier attempt is gone either way.
     */
    int saveVideo() {
        SaveStateHelper.clearResult(this);
        AppPreferences.getPrefs(this).edit().remove("saveVideoResult").commit();
        ElapsedTimer.getInstance().start();
        ReportLogBuffer.appendLog("VideoEditActivity:saveVideo");
        int result;
        if (isSaveNeeded()) {
            savedVideoPath = FrameRenderer.generateSavePath(this);
            // Estimate in megabytes: the duration times (bitRate + 128) times 1.2, divided by 1024
            // * 1024 * 8, plus 10, then rounded and doubled. For a selection of 10000 and bitRate
            // 3000: 10000 * 3128 * 1.2 = 37536000, divided by 1048576 gives 35.80, divided by 8
            // gives 4.47, plus 10 gives 14.47, which rounds to 14 and doubles to 28.
            long neededSpace = Math.round(videoEditView.getSelectedDuration() * (bitRate + 128.0f) * 1.2f
                    / 1024.0f / 1024.0f / 8.0f + 10.0f) * 2;
            boolean hasEnoughSpace;
            if (!StorageUtils.hasEnoughSpace(this, neededSpace)) {
                // The hint is posted to handler, which belongs to the thread that ran onCreate, so
                // its dialog is not built on the caller's thread.
                handler.post(new NoSpaceHintRunnable(this, neededSpace));
                ReportLogBuffer.appendLog("NoEnoughSpace/NeededSpace=" + neededSpace + "M, AvailableSpace="
                        + StorageUtils.getAvailableSpace(AppPreferences.getSavePath(this)) / 1048576L + "M");
                AnalyticsTracker.trackFlow(this, "VideoEditActivity", "SaveFailed", "NoSpace");
                hasEnoughSpace = false;
            } else {
                hasEnoughSpace = true;
            }
            if (!hasEnoughSpace) {
                // handleSaveFailed tracks 4868 as no space and shows no dialog for it, since the
                // hint posted above already informs the user.
                result = 4868;
            } else {
                if (videoEditor == null) {
                    videoEditor = new VideoEditor();
                    videoEditor.setContext(this);
                }
                // prepareTranscode returns 1 once all parameters are built and stored, or an error
                // code before anything is written.
                result = prepareTranscode();
                VideoEditor.release();
                SaveStateHelper.clearProgress(this);
                SaveStateHelper.clearResult(this);
                AppPreferences.getPrefs(this).edit().remove("saveVideoResult").commit();
                // The .h264 and .h intermediates named after intermediateVideoFile are deleted
                // whatever the result, as long as prepareTranscode got far enough to create
                // videoProcessInfo.
                if (videoProcessInfo != null) {
                    FileUtils.deleteFile(videoProcessInfo.intermediateVideoFile + ".h264");
                    FileUtils.deleteFile(videoProcessInfo.intermediateVideoFile + ".h");
                }
                if (videoProcessInfo != null) {
                    int seconds = (int) (videoProcessInfo.duration / 1000L);
                    // Buckets the duration in whole seconds for logging. For example, 45 seconds
                    // falls into 30s~1m, and exactly 15 seconds gets its own 15s bucket.
                    EventLogger.logVideoDuration(seconds < 15 ? "0~14s"
                            : seconds == 15 ? "15s"
                            : seconds <= 30 ? "16~30s"
                            : seconds <= 60 ? "30s~1m"
                            : seconds <= 300 ? "1~5m"
                            : seconds <= 600 ? "5~10m"
                            : seconds <= 1800 ? "10~30m"
                            : seconds <= 3600 ? "30m~1h"
                            : seconds <= 7200 ? "1~2h" : ">2h");
                }
                // A result of 1 is reported to the caller as -201, after the intermediates are
                // deleted once more.
                if (result == 1) {
                    FileUtils.deleteFile(videoProcessInfo.intermediateVideoFile + ".h264");
                    FileUtils.deleteFile(videoProcessInfo.intermediateVideoFile + ".h");
                    result = -201;
                }
            }
        } else {
            // Returned when isSaveNeeded is false, meaning no edit raised isNeedToSave and the
            // last output still exists at the current size.
            result = 2;
        }
        return result;
    }

    /**
     * Opens a dialog for typing a custom output size. The field is prefilled with targetVideoSize
     * and fully selected, so typing replaces it, and the soft keyboard is toggled open.
     * CustomSizeTextWatcher receives the OK button and the dialog and watches the text;
     * CustomSizeConfirmListener handles the OK press.
     */
    void showCustomSizeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_video_size_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ((TextView) dialog.findViewById(R.id.video_size_range_hint)).setText("120P - 1080P");
        EditText sizeEditText = (EditText) dialog.findViewById(R.id.edit_text_video_size);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        dialog.getWindow().clearFlags(131080);
        dialog.getWindow().setSoftInputMode(4);
        sizeEditText.setText("" + targetVideoSize);
        sizeEditText.requestFocus();
        inputManager.toggleSoftInput(1, 0);
        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        okButton.setClickable(true);
        okButton.setEnabled(true);
        okButton.setTextColor(getResources().getColor(R.color.custom_video_size_dialog_btn_text_color));
        // Reset on each open, so an edit from an earlier dialog does not carry over.
        isCustomSizeDirty = false;
        sizeEditText.selectAll();
        sizeEditText.addTextChangedListener(new CustomSizeTextWatcher(this, okButton, dialog));
        dialog.findViewById(R.id.btn_ok)
                .setOnClickListener(new CustomSizeConfirmListener(this, sizeEditText, dialog, inputManager));
        AppUtils.applyFont((TextView) dialog.findViewById(R.id.btn_cancel), this);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new DialogDismissClickListener3(this, dialog));
        // The dismiss listener gets the edit text and input manager. A separate cancel listener
        // handles Dialog's cancel path, such as a back press.
        dialog.setOnDismissListener(new VideoEditDismissListener(this, sizeEditText, inputManager));
        dialog.setOnCancelListener(new VideoEditCancelListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("VideoEditActivity");
    }

    /**
     * Returns right after the superclass once adsDisabled was set by a failed onCreate, because
     * the views used below were never set up. Otherwise it reopens the quality dialog once for a
     * retry, cancels all of the app's notifications, uploads a pending crash log, restarts looping
     * playback in the position panel and refreshes the watermark button icon.
     */
    @Override
    public void onResume() {
        DebugLog.log("VideoEditActivity", "onResume pid=" + Process.myPid());
        super.onResume();
        if (adsDisabled) {
            return;
        }

        // isRetry is read from the intent only without saved state, so a recreated activity does
        // not reopen the dialog a second time.
        if (isRetry) {
            showQualityDialog();
            isRetry = false;
        }

        ReportLogBuffer.appendLog("VideoEditActivity:onResume");

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancelAll();
        uploadPendingCrashLog();

        // Mode 1 is the position panel, which plays the selection in a loop; returning to the
        // screen starts that loop again.
        if (editMode == 1) {
            videoEditView.setLooping(true);
            videoEditView.refreshFrame();
            videoEditView.play();
        }

        if (watermarkEnabled) {
            watermarkEditButton.setImageResource(R.drawable.btn_removewatermark);
        } else {
            watermarkEditButton.setImageResource(R.drawable.btn_addwatermark);
        }
    }

    /**
     * Checks the native libraries and inflates the layout, then adds the toolbar and button
     * fragments and creates the video view and audio player. Next it restores state from the
     * result page's bundle or the saved instance state, starts VideoInitTask on a new thread
     * behind a progress dialog, and wires views and listeners. A native-library or inflation
     * failure sets adsDisabled and shows an error dialog, and the lifecycle methods check that
     * flag before doing their work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("VideoEditActivity", "onCreate=" + savedInstanceState);
        super.onCreate(savedInstanceState);

        // Without the native video libraries nothing else can work, so the method stops before any
        // view lookup.
        if (!VideoEditor.isLibraryLoaded()) {
            adsDisabled = true;
            AnalyticsTracker.trackAlert(this, "VideoEdit", "LoadNativeLibraries", "Failed");
            new ErrorDialogHelper(this).show();
            return;
        }
        AnalyticsTracker.trackAlert(this, "VideoEdit", "LoadNativeLibraries", "Success");

        try {
            // An inflation failure shows the error dialog but does not return here; the
            // adsDisabled check further down stops the setup.
            setContentView(R.layout.activity_edit);
        } catch (Exception e) {
            e.printStackTrace();
            adsDisabled = true;
            new ErrorDialogHelper(this).show();
        }

        if (!BlurManager.isNativeSupported()) {
            AnalyticsTracker.trackFlow(this, "StackBlurManager", "NativeNotAvailable", Build.MODEL);
        } else {
            AnalyticsTracker.trackFlow(this, "StackBlurManager", "NativeAvailable", Build.MODEL);
        }
        setEditControlsVisible(false);
        checkSaveVideoFailure(false);

        ElapsedTimer.getInstance();
        ElapsedTimer.logElapsedTime("init xml time");

        if (adsDisabled) {
            return;
        }

        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        popBackStackAll();

        // EditItemManager is reached through getInstance and shared, so any selection left from
        // earlier is cleared before this screen uses it.
        EditItemManager.getInstance().clearSelection();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new ActivityHandler(this);
        previewLayout = (FrameLayout) findViewById(R.id.preview_layout);
        ToolbarFragment toolbarFragment = (ToolbarFragment) createFragment("ToolbarFragment");
        replaceFragment(toolbarFragment, "ToolbarFragment",
                R.id.top_layout, false);
        // isCutDialogShown is read this early because it decides whether the new ButtonFragment
        // starts with setSmoothEnabled(false). Applying or cancelling the cut panel turns that
        // back on.
        if (savedInstanceState != null) {
            isCutDialogShown = savedInstanceState.getBoolean("isCutVideoDlgShown",
                    isCutDialogShown);
        }
        ButtonFragment buttonFragment = (ButtonFragment) createFragment("ButtonFragment");
        if (!isCutDialogShown) {
            buttonFragment.setSmoothEnabled(false);
        }
        replaceFragment(buttonFragment, "ButtonFragment",
                R.id.bottom_layout, false);
        videoEditView = new VideoEditView(this);
        musicEditor = new AudioPlayer(this);
        // The savedInstanceState extra has the layout that saveToBundle writes, which
        // launchResultActivity also sends to the result page. Its orgInputFilePath, or else its
        // orgVideoUri, replaces the intent's filePath, and the whole bundle is restored.
        Boolean isFromResultPage = getIntent().getBooleanExtra(
                "isFromResultPage", false);
        String filePath = getIntent().getStringExtra("filePath");
        if (isFromResultPage) {
            this.savedBundle = getIntent().getBundleExtra(
                    "savedInstanceState");
            if (this.savedBundle != null) {
                filePath = this.savedBundle.getString("orgInputFilePath");
                if (filePath == null) {
                    filePath = this.savedBundle.getString("orgVideoUri");
                }
                restoreFromBundle(this.savedBundle);
            }
        } else {
            // On a normal start, the blur level remembered in preferences is applied to the new
            // view.
            this.savedBundle = savedInstanceState;
            videoEditView.setBlurLevel(AppPreferences.getVideoBgBlurLevel(this));
        }

        if (savedInstanceState == null) {
            isRetry = getIntent().getBooleanExtra("isRetry", false);
        }

        // Without a file path nothing is loaded, and the progress dialog is never shown.
        if (filePath != null) {
            this.orgVideoUri = Uri.parse(filePath);
            ReportLogBuffer.appendLog("orgUri:" + this.orgVideoUri);
            this.isInitSucceeded = false;
            this.isLoadSucceeded = false;
            ElapsedTimer.getInstance().start();
            // orgInputFilePath is taken from the bundle before the init thread starts, and
            // getOrgInputPath later prefers it over the URI.
            if (this.savedBundle != null) {
                this.orgInputFilePath = this.savedBundle.getString(
                        "orgInputFilePath", null);
            }
            // The progress dialog stays until tryFinishLoad finds both isInitDone and
            // isVideoLoaded true.
            showProgressDialog(getString(R.string.loading_progress_title),
                    false, true);
            Thread initThread = new Thread(new VideoInitTask(this));
            initThread.start();
        }
        editContainer = (FrameLayout) findViewById(R.id.middle_layout);
        videoEditView.setSeekListener(this);
        videoEditView.setTimeListener(this);
        videoEditView.setStateListener(this);
        videoEditView.setCallback(new VideoEditCallbackAdapter(this));
        videoCtrlLayout = findViewById(R.id.video_ctrl_layout);
        gotoBeginButton = (ImageView) findViewById(R.id.btn_gotobegin);
        gotoBeginButton.setVisibility(View.INVISIBLE);
        gotoBeginButton.setOnClickListener(this);
        horizontalAlignLine = (ImageView) findViewById(R.id.img_alignline_h);
        verticalAlignLine = (ImageView) findViewById(R.id.img_alignline_v);
        // The video view is added first; the controls, watermark and alignment lines are then
        // brought to the front, so they draw above the video.
        previewLayout.addView(videoEditView);
        videoCtrlLayout.bringToFront();

        watermarkLayout = findViewById(R.id.watermark_layout);
        watermarkLayout.bringToFront();

        horizontalAlignLine.bringToFront();
        verticalAlignLine.bringToFront();

        watermarkEditButton = (ImageView) findViewById(R.id.btn_edit_watermark);
        watermarkImage = (ImageView) findViewById(R.id.img_watermark);
        musicCutTimeText = (TextView) findViewById(R.id.music_cut_bar_time);

        watermarkLayout.setOnClickListener(new RemoveWatermarkListener(this));
        // A frame item already held by the shared EditItemManager is prepared again for this
        // screen.
        FrameItem frameItem = (FrameItem) EditItemManager.getInstance().frameItem;
        if (frameItem != null) {
            frameItem.prepare();
        }

        editContainer = (FrameLayout) findViewById(R.id.middle_layout);

        initBottomViews();

        setLayoutPadding();

        initAdViews();

        // The global layout listener runs after layout passes of previewLayout, when its size is
        // known.
        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new WatermarkLayoutListener(this));
    }

    /**
     * Until the video is loaded the full mask covers the edit controls; dismissProgressDialog
     * takes it away.
     */
    private void setEditControlsVisible(boolean visible) {
        View mask = findViewById(R.id.full_mask_layout);
        if (mask != null) {
            mask.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private void initBottomViews() {
        initExitSaveView();
        initPreviewListener();
        initInputEditText();
        initTextAlignBox();
    }

    private void setLayoutPadding() {
        updatePreviewLayout();
    }

    private void initAdViews() {
        initAdLayout();
    }

    /**
     * Adding a watermark restores the remove icon and full opacity. Removing one only hides the
     * watermark layout and does not change watermarkEnabled.
     */
    protected final void onWatermarkChanged(boolean isAdded) {
        if (isAdded) {
            watermarkEditButton.setImageResource(R.drawable.btn_removewatermark);
            watermarkImage.setAlpha(1.0f);
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and clears the timer and its task, so startCachedFileMonitor can later create fresh
     * ones. The null checks make a second call harmless.
     */
    final void cancelTimers() {
        if (fileSizeTimer != null) {
            fileSizeTimer.cancel();
            fileSizeTimer = null;
        }
        if (fileSizeTimerTask != null) {
            fileSizeTimerTask.cancel();
            fileSizeTimerTask = null;
        }
    }

    /*
	 * Save Video APIs
	 */

    final String getOrgInputPath() {
        if (this.orgInputFilePath != null
                && FileUtils.exists(this.orgInputFilePath)) {
            return this.orgInputFilePath;
        }
        return "inshot://" + this.orgVideoUri.toString();
    }

    /**
     * Called on the handler's 4100 init result and on player states 3 and -1. The progress dialog
     * closes only after both sides have reported, in whichever order they arrive.
     */
    private void tryFinishLoad() {
        if (isVideoLoaded && isInitDone) {
            dismissProgressDialog();
        }
    }

    /**
     * Checks that the input and music files exist, then fills a new EncodeParams from the current
     * edit and stores it in preferences. The edit covers output size, cut range, bit rate, codec,
     * audio mix and fade, placement and crop, rotation, flip, frame, overlays, watermark, AVC
     * profile and blur background. Returns 1 on success, 4357 for a missing input file, 4358 for
     * missing music, 4609 without a video track, 4610 without any video size and 4608 when an
     * overlay can't be rendered.
     */
    final int prepareTranscode() {
        int ret;
        videoEditor.setContext(AppUtils.getAppContext(this));
        // Cleared first, so an early error return leaves no parameters from an earlier save in
        // preferences.
        AppPreferences.setVideoTransCodeInfo(this, null);

        if (this.orgInputFilePath != null
                && !FileUtils.exists(this.orgInputFilePath)) {
            ret = 4357;
        } else {
            // When the music path names built-in audio whose file is gone, the file is copied into
            // place again before the existence check below.
            String key = AlbumArtHelper.getAudioNameFromPath(this,
                    this.musicFilePath);
            if (key != null && !FileUtils.exists(this.musicFilePath)) {
                AlbumArtHelper.getOrCopyAudioPath(this, key);
            }
            if (this.musicFilePath != null
                    && !FileUtils.exists(this.musicFilePath)) {
                ret = 4358;
            } else {
                ret = 1;
            }
        }
        if (ret != 1)
            return ret;
        if (!videoInfo.hasVideo()) {
            return 4609;
        }

        ReportLogBuffer.appendLog("VideoEditor/Save/VideoCodec/"
                + videoInfo.getVideoCodec());
        ReportLogBuffer.appendLog("VideoEditor/Save/AudioCodec/"
                + videoInfo.getAudioCodec());

        if (this.musicUri != null && this.musicFilePath != null) {
            ReportLogBuffer.appendLog("MusicFileUri=" + this.musicUri.toString()
                    + ",MusicFilePath=" + this.musicFilePath);
        }

        // Assigned to the field rather than a local because saveVideo reads the intermediate file
        // name and duration after this method returns.
        videoProcessInfo = new EncodeParams();
        DebugLog.log("", "initVideoTranscodeInfo mVideoProcessInfo="
                + videoProcessInfo);
        videoProcessInfo.setBlurFix(BlurSettings.getBlurFix(this));
        videoProcessInfo.setOrgVideoFilePath(getOrgInputPath());

        videoProcessInfo.setOutputFilePath(savedVideoPath);

        videoProcessInfo.setBgColor(videoEditView.getBgColor());
        // Both sides start at dstVideoSize; in position mode 7 they are replaced by
        // savedVideoWidth and savedVideoHeight further down.
        videoProcessInfo.setDstVideoWidth(dstVideoSize);
        videoProcessInfo.setDstVideoHeight(dstVideoSize);

        // 中间文件
        videoProcessInfo.setIntermediateFile(
                AppPreferences.getSavePath(this) + "/" + ".tempAudio",
                AppPreferences.getSavePath(this) + "/" + ".tempVideo");

        // 裁剪配置
        videoProcessInfo.setSelectedTime(videoEditView.getStartTime(), videoEditView.getEndTime());

        videoProcessInfo.setBitRate(bitRate);
        videoProcessInfo.setFPS(videoInfo.getFrameRate());
        // A stored codec of -1 means none was chosen, and BlurSettings then picks 1 or 0. Any
        // output larger than 720 forces codec 1 whatever was chosen.
        int defaultVideoCodec = AppPreferences.getVideoCodec(this);
        if (defaultVideoCodec == -1) {
            if (BlurSettings.isHardwareEncoderPreferred(this)) {
                defaultVideoCodec = 1;
            } else {
                defaultVideoCodec = 0;
            }
        }
        if (dstVideoSize > 720) {
            defaultVideoCodec = 1;
        }
        videoProcessInfo.setVideoCodec(defaultVideoCodec);

        // Pass external audio info
        if (this.musicFilePath != null) {
            this.builtInMusicName = AlbumArtHelper.getAudioNameFromPath(this,
                    this.musicFilePath);
            AlbumArtHelper.getOrCopyAudioPath(this, this.builtInMusicName);
            // Number of music passes: the part of the selection that outlasts the remaining music,
            // divided by the music length, plus 0.5 and rounded, plus one. With a selection of
            // 30000 and music of 20000 starting at 5000: (30000 - 15000) / 20000 = 0.75, plus 0.5
            // is 1.25, which rounds to 1, so repeat is 2.
            int repeat = Math.round(
                    (float) (videoEditView.getSelectedDuration()
                            - (musicEditor.getDuration() - musicEditor.getStartTime()))
                            / musicEditor.getDuration() + 0.5f) + 1;
            if (this.musicFilePath != null) {
                this.videoProcessInfo.setAudioFileInfo(this.musicFilePath,
                        musicEditor.getStartTime(), repeat);
                EventLogger.logMusicFormat(PathUtils.getFileExtension(this.musicFilePath),
                        "");
            } else {
                String tmp = "inshot://" + this.musicUri.toString();
                this.videoProcessInfo.setAudioFileInfo(tmp,
                        musicEditor.getStartTime(), repeat);
                EventLogger.logMusicFormat("Unknown", this.musicUri.toString());
            }

            this.videoProcessInfo.setAudioVolume(videoEditView.getVolume() == 0.0f ? 0.001f : videoEditView.getVolume(),
                    musicEditor.getVolume());
        }

        // Width and height are swapped when the file's rotation is 90 or 270, so they describe the
        // displayed picture. Legacy devices still get the unswapped size as the original size.
        int videoWidth = videoEditView.getVideoWidth();
        int videoHeight = videoEditView.getVideoHeight();
        if (videoInfo.getRotation() % 180 != 0) {
            videoWidth = videoEditView.getVideoHeight();
            videoHeight = videoEditView.getVideoWidth();
        }
        if (CompatUtils.isLegacyDevice()) {
            this.videoProcessInfo.setOrginalVideoSize(
                    videoEditView.getVideoWidth(),
                    videoEditView.getVideoHeight());
        } else {
            this.videoProcessInfo.setOrginalVideoSize(videoWidth, videoHeight);
        }

        // Without a size from the view, the clip parameters are tried; when neither has one, the
        // save stops with 4610.
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = videoInfo.getWidth();
            videoHeight = videoInfo.getHeight();
            if (videoWidth <= 0 || videoHeight <= 0) {
                ReportLogBuffer.appendLog("VideoEditActivity"
                        + "videoSize=" + videoWidth + ":" + videoHeight);
                return 4610;
            }
        }

        // Outside position mode 7, the video is scaled, offset and cropped to fit a square of side
        // spaceSize. Mode 7 takes the savedVideo size directly, without offset or crop.
        if (videoEditView.getPositionMode() != 7) {
            // The position is asked for at the total rotation, the file rotation plus 90 for each
            // user rotation, and comes back as fractions of the square. For example, pos.x of -0.1
            // on a 640 square gives an offset of -64.
            PointF pos = videoEditView.getVideoPosition(videoInfo.getRotation()
                    + videoEditView.getRotationCount() * 90);
            // spaceSize is dstVideoSize passed through AppUtils.alignToEven. Every offset, crop and
            // scale below is measured against this square, not against the raw dstVideoSize.
            int spaceSize = AppUtils.alignToEven((double) dstVideoSize);

            int xOffset = AppUtils.alignToEven(spaceSize * pos.x);
            int yOffset = AppUtils.alignToEven(pos.y * spaceSize);

            // ratio fits the longer side into the square, and the user's zoom is then applied on
            // top. A 1280x720 video in a 640 square at scale 1 gives ratio 0.5 and a scaled size
            // of 640x360.
            float ratio = spaceSize
                    / (float) Math.max(videoWidth, videoHeight);
            float scale = ratio * videoEditView.getScale();

            // 每次保存视频的位置
            AnalyticsTracker.trackAlert(this, "VideoEdit", "SavePosition", "" + videoEditView.getPositionMode());

            int dstVideoWidth = AppUtils.alignToEven(videoWidth * scale);
            int dstVideoHeight = AppUtils.alignToEven(videoHeight * scale);

            this.videoProcessInfo.setScaledVideoSize(dstVideoWidth,
                    dstVideoHeight);

            // crop holds x, y, width and height inside the scaled video. Continuing the example,
            // an xOffset of -64 trims 64 from the left, giving crop x 64 and width 576 with the
            // video placed at x 0. A yOffset of 160 with height 360 ends at 520, inside 640, so y
            // stays 0 and the height stays 360.
            int[] crop = new int[]{0, 0, dstVideoWidth, dstVideoHeight};
            if (xOffset < 0) {
                crop[0] = -xOffset;
                crop[2] = dstVideoWidth - crop[0];
                xOffset = 0;
            } else if (xOffset + dstVideoWidth > dstVideoSize) {
                crop[0] = 0;
                crop[2] = spaceSize - xOffset;
            } else {
                crop[0] = 0;
                crop[2] = dstVideoWidth;
            }
            if (yOffset < 0) {
                crop[1] = -yOffset;
                crop[3] = dstVideoHeight - crop[1];
                yOffset = 0;
            } else if (yOffset + dstVideoHeight > dstVideoSize) {
                crop[1] = 0;
                crop[3] = spaceSize - yOffset;
            } else {
                crop[1] = 0;
                crop[3] = dstVideoHeight;
            }

            // A second clamp keeps the right and bottom edges inside the square after the first
            // pass.
            if (crop[2] + xOffset > spaceSize) {
                crop[2] = spaceSize - xOffset;
            }
            if (crop[3] + yOffset > spaceSize) {
                crop[3] = spaceSize - yOffset;
            }

            // Check for invalid crop
            if (crop[2] <= 0 || crop[3] <= 0) {
                crop[0] = 0;
                crop[1] = 0;
                crop[2] = 2;
                crop[3] = 2;
                xOffset = 0;
                yOffset = 0;
            }

            this.videoProcessInfo.setOffset(xOffset, yOffset);
            // A crop equal to the whole scaled video is passed as null, meaning no crop at all.
            if (crop[2] == dstVideoWidth
                    && crop[3] == dstVideoHeight) {
                crop = null;
            }
            if (videoEditView.getPositionMode() == 7) {
                crop = null;
            }

            this.videoProcessInfo.setOffset(xOffset, yOffset);
            this.videoProcessInfo.setCropInfo(crop);
            this.videoProcessInfo.setFlip(videoEditView.isFlipHorizontal(), videoEditView.isFlipVertical());
            this.videoProcessInfo.setRotation(videoEditView.getRotationCount());
            this.videoProcessInfo.setPositionMode(videoEditView.getPositionMode());
        } else {
            // In mode 7 the scaled size takes savedVideoWidth and savedVideoHeight. They are
            // swapped when file and user rotation together make an odd number of quarter turns,
            // while the destination size stays unswapped.
            if ((videoInfo.getRotation() / 90 + videoEditView.getRotationCount()) % 2 != 0) {
                this.videoProcessInfo.setScaledVideoSize(savedVideoHeight,
                        savedVideoWidth);
            } else {
                this.videoProcessInfo.setScaledVideoSize(savedVideoWidth,
                        savedVideoHeight);
            }

            this.videoProcessInfo.setDstVideoWidth(savedVideoWidth);
            this.videoProcessInfo.setDstVideoHeight(savedVideoHeight);
            this.videoProcessInfo.setOffset(0.0f, 0.0f);

            this.videoProcessInfo.setCropInfo(null);
            this.videoProcessInfo.setFlip(videoEditView.isFlipHorizontal(), videoEditView.isFlipVertical());
            this.videoProcessInfo.setRotation(videoEditView.getRotationCount());
            this.videoProcessInfo.setPositionMode(videoEditView.getPositionMode());
        }

        // Audio parameters are fixed at 48000 and 128 for every save.
        this.videoProcessInfo.setAudioEncodeParam(48000, 128);
        this.videoProcessInfo.setBitRate(bitRate);

        // The fade covers the last part of the selection, at most 3000 long, with its start
        // measured from the selection start. For a selection of 2000 to 12000, the length is
        // min(10000, 3000) = 3000 and the start is 12000 - 2000 - 3000 = 7000.
        if (videoEditView.isFadeOut()) {
            int[] fadeInfo = new int[4];
            fadeInfo[0] = 0;
            fadeInfo[1] = 0;
            int duration = Math.min(videoEditView.getSelectedDuration(), 3000);
            fadeInfo[2] = videoEditView.getEndTime() - videoEditView.getStartTime() - duration;
            fadeInfo[3] = duration;
            this.videoProcessInfo.setAudioFadeInfo(fadeInfo);
        } else {
            this.videoProcessInfo.setAudioFadeInfo(null);
        }

        // Setup watermark
        List<EncodeParams.OverlayInfo> PNGFiles = new ArrayList<EncodeParams.OverlayInfo>();

        // Total rotation in degrees: file rotation 90 with one user rotation gives 180. The frame
        // mask for the blur case is rendered at 360 minus this value.
        int rotate = (videoInfo.getRotation() + videoEditView.getRotationCount() * 90) % 360;

        PointF pos;
        int index = 0;

        //AddFrame
        FrameItem item = (FrameItem) EditItemManager.getInstance().frameItem;
        // With blur on, a frame is rendered as a mask whose path goes into the parameters. Without
        // blur, it becomes overlay image 0, covering the frame from time 0 to the end time, and
        // the overlay index moves on.
        if (item != null) {
            if (item.hasFrame()) {
                if (videoEditView.getBlurLevel() != -1) {
                    String savedMaskPath = FrameRenderer.renderFrameMask(this, dstVideoSize,
                            videoProcessInfo, videoEditView.getBlurLevel(), videoEditView.getBgColor(), 360 - rotate, -1);
                    videoProcessInfo.setFrameMaskPath(savedMaskPath);
                } else {
                    FrameRenderer.renderFrameMask(this, dstVideoSize,
                            videoProcessInfo, videoEditView.getBlurLevel(),
                            videoEditView.getBgColor(), 360 - videoInfo.getRotation(), 0);

                    EncodeParams.OverlayInfo info = new EncodeParams.OverlayInfo();
                    info.index = index;
                    index++;
                    info.x = 0;
                    info.y = 0;
                    info.startTime = 0;
                    info.endTime = videoEditView.getEndTime();
                    PNGFiles.add(info);
                }
            }
        }

        // Each timed item becomes a numbered overlay image. index only grows when an overlay is
        // actually added, so the numbers stay consecutive.
        for (int i = 0; i < EditItemManager.getInstance().items.size(); i++) {
            if (EditItemManager.getInstance().items.get(i) instanceof TimedItem) {
                TimedItem timedItem = (TimedItem) EditItemManager.getInstance().items.get(i);
                pos = FrameRenderer.renderItemOverlay(this, timedItem, savedVideoWidth, savedVideoHeight, index);
                // A null position means rendering failed, and the whole save stops with 4608.
                if (pos == null)
                    return 4608;
                // When renderItemOverlay returns -10000 on both axes, no overlay is added for that
                // item.
                if (pos.x != -10000 || pos.y != -10000) {
                    EncodeParams.OverlayInfo info = new EncodeParams.OverlayInfo();
                    info.index = index;
                    index++;
                    info.x = (int) pos.x;
                    info.y = (int) pos.y;

                    int startTime = timedItem.getStartTime();
                    int endTime = timedItem.getEndTime();

                    // Item times are shifted by the cut start and clamped into the selection. For
                    // a selection of 2000 to 12000, an item at 1000 to 5000 gives overlay times 0
                    // to 3000.
                    info.startTime = Math.max(0, startTime - videoEditView.getStartTime());
                    info.endTime = Math.min(videoEditView.getSelectedDuration(), endTime - videoEditView.getStartTime());

                    PNGFiles.add(info);
                }
            }
        }

        // The watermark needs watermarkEnabled, blur on and a position mode other than 7, the same
        // conditions updateWatermarkVisibility uses on screen.
        if (watermarkEnabled) {
            if (videoEditView.getPositionMode() != 7) {
                if (videoEditView.getBlurLevel() != -1) {
                    EncodeParams.OverlayInfo info = new EncodeParams.OverlayInfo();
                    String savedWatermarkPath = FrameRenderer.renderWatermark(this, dstVideoSize, index);
                    if (savedWatermarkPath != null) {
                        // Watermark sizes are defined for a 768-wide frame and scaled to
                        // dstVideoSize; for example, a width of 96 becomes 640 * 96 / 768 = 80 at
                        // size 640. The overlay is placed in the bottom-right corner, inside the
                        // right and bottom margins.
                        int margin = dstVideoSize * getResources().getDimensionPixelSize(R.dimen.watermark_margin_right_in_768x768) / 768;
                        int marginBottom = dstVideoSize * getResources().getDimensionPixelSize(R.dimen.watermark_margin_bottom_in_768x768) / 768;
                        int width = dstVideoSize * getResources().getDimensionPixelSize(R.dimen.watermark_width_in_768x768) / 768;
                        int height = dstVideoSize * getResources().getDimensionPixelSize(R.dimen.watermark_height_in_768x768) / 768;
                        Rect rect = new Rect();
                        rect.left = dstVideoSize - width - margin;
                        rect.top = dstVideoSize - height - marginBottom;
                        rect.right = margin;
                        rect.bottom = marginBottom;
                        info.index = index;
                        info.x = rect.left;
                        info.y = rect.top;
                        info.startTime = 0;
                        info.endTime = videoEditView.getEndTime();
                        PNGFiles.add(info);
                    }
                }
            }
        }

        // Overlay images are read from the .image folder under the save path.
        if (PNGFiles.size() > 0) {
            this.videoProcessInfo.setWatermarkInfos(
                    AppPreferences.getSavePath(this) + "/.image", PNGFiles);
        }

        // Profile level 1 is used when the target size or the screen's shorter side is under 640.
        // Otherwise level 8 is used if VideoSupportChecker reports support, else 1.
        if (targetVideoSize < 640
                || Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) < 640) {
            this.videoProcessInfo.setAVCProfileLevel(1);
        } else {
            if (VideoSupportChecker.isHighProfileSupported()) {
                this.videoProcessInfo.setAVCProfileLevel(8);
            } else {
                this.videoProcessInfo.setAVCProfileLevel(1);
            }
        }
        // Each non-empty text is sent to analytics; this has no effect on the encode.
        if (EditItemManager.getInstance().textItems.size() > 0) {
            for (BaseItem p : EditItemManager.getInstance().textItems) {
                if (p instanceof TextItem) {
                    String inputText = ((TextItem) p).getText();
                    if (!TextUtils.isEmpty(inputText))
                        AnalyticsTracker.trackAlert(
                                InstashotApplication.getAppContext(), "VideoEditActivity",
                                "input-text", inputText);
                }
            }
        }
        // The video transform is computed for the file's own rotation, and that rotation is stored
        // alongside it.
        float[] videoTrans = videoEditView
                .getVideoTransform(videoInfo.getRotation());
        videoProcessInfo.setVideoFileRotation(videoInfo.getRotation());
        videoProcessInfo.setVideoTransform(videoTrans);
        if (videoEditView.getPositionMode() != 7) {
            float[] blurTrans = videoEditView.getBlurTransform(videoInfo
                    .getRotation());
            // Displayed width over height. A 1920x1080 file gives 1.78; with a total rotation of
            // 90 or 270 it becomes 1 / 1.78 = 0.5625.
            float displayRatio = videoInfo.getWidth() * 1.0f
                    / videoInfo.getHeight();
            int displayRotate = videoInfo.getRotation()
                    + videoEditView.getRotationCount() * 90;
            if (displayRotate % 180 != 0) {
                displayRatio = 1 / displayRatio;
            }
            this.videoProcessInfo.setOriginalWidthHeightRatio(displayRatio);
            this.videoProcessInfo.setBlurBgInfo(videoEditView.getBlurRadius(),
                    videoEditView.getBlurScale(), videoEditView.getBlurLevel(), blurTrans);
        }

        // Stored only after every step above succeeded; an error return leaves the null written at
        // the start.
        AppPreferences.setVideoTransCodeInfo(this, this.videoProcessInfo);
        return 1;
    }

    /**
     * Forces isNeedToSave to true when there is no previous output, its file is gone, or the
     * chosen size differs from lastSavedWidth and lastSavedHeight. It never sets the flag back to
     * false.
     */
    final boolean isSaveNeeded() {
        if (this.savedVideoPath == null
                || !new File(this.savedVideoPath).exists()
                || this.lastSavedWidth != this.savedVideoWidth
                || this.lastSavedHeight != this.savedVideoHeight) {
            this.isNeedToSave = true;
        }
        return this.isNeedToSave;
    }

    /**
     * Skipped after a failed onCreate, where videoEditView may not exist.
     */
    @Override
    public void onStop() {
        if (!adsDisabled) {

            ReportLogBuffer.appendLog("VideoEditActivity:onStop");
            videoEditView.pause();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (!adsDisabled) {
            ReportLogBuffer.appendLog("VideoEditActivity:onPause");
            videoEditView.pause();
        }
        super.onPause();
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
    }

    /**
     * Skips both the superclass and restoreFromBundle after a failed onCreate, since
     * restoreFromBundle uses videoEditView and musicEditor.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (adsDisabled) {
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);

        restoreFromBundle(savedInstanceState);
    }

    /**
     * Reads back each key saveToBundle writes, using the current field value as the default for a
     * missing key, then restores the view and the music player. Key names must stay identical on
     * both sides, including savdVideoWidth and mIsWatermarkEnabled.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        String uriString = savedInstanceState.getString("orgVideoUri");
        if (uriString != null && !uriString.equals(""))
            this.orgVideoUri = Uri.parse(uriString);

        this.orgInputFilePath = savedInstanceState
                .getString("orgInputFilePath");

        this.isNeedToSave = savedInstanceState.getBoolean("isNeed2Save",
                this.isNeedToSave);
        // orgFileSource lives in the static AppState, so restoring it here affects every reader of
        // it; a bundle without the key sets it to null.
        AppState.orgFileSource = (AppState.FileSource) savedInstanceState
                .getSerializable("orgFileSource");
        this.isCutDialogShown = savedInstanceState.getBoolean(
                "isCutVideoDlgShown", isCutDialogShown);
        this.lastSavedWidth = savedInstanceState.getInt(
                "lastSavedVideoWidth", lastSavedWidth);
        this.lastSavedHeight = savedInstanceState
                .getInt("lastSavedVideoHeight", lastSavedHeight);


        this.savedVideoWidth = savedInstanceState.getInt("savdVideoWidth", savedVideoWidth);
        this.savedVideoHeight = savedInstanceState.getInt("savedVideoHeight", savedVideoHeight);

        this.musicFilePath = savedInstanceState.getString("mMusicFilePath", this.musicFilePath);
        // Music whose file no longer exists is dropped. Otherwise its URI is rebuilt from the path
        // and the track reloaded before the player's own saved state is applied.
        if (!FileUtils.exists(this.musicFilePath)) {
            this.musicFilePath = null;
        } else {
            this.musicUri = AppUtils.pathToUri(this.musicFilePath);
            loadMusicTrack();
        }

        this.savedVideoPath = savedInstanceState.getString("savedVideoPath",
                savedVideoPath);
        videoEditView.restoreState(savedInstanceState);
        musicEditor.restoreState(savedInstanceState);

        watermarkEnabled = savedInstanceState.getBoolean(
                "mIsWatermarkEnabled", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adsDisabled) {
            return;
        }
        super.onSaveInstanceState(outState);

        saveToBundle(outState);
    }

    /**
     * Writes the full edit state. It serves both onSaveInstanceState and the bundle
     * launchResultActivity hands to the result page, and orgVideoUri must not be null when it
     * runs.
     */
    private void saveToBundle(Bundle savedInstanceState) {
        savedInstanceState.putString("orgVideoUri",
                this.orgVideoUri.toString());

        savedInstanceState.putString("orgInputFilePath", orgInputFilePath);
        savedInstanceState.putString("savedVideoPath", savedVideoPath);

        savedInstanceState.putBoolean("isNeed2Save", isNeedToSave);
        if (AppState.orgFileSource != null)
            savedInstanceState.putSerializable("orgFileSource",
                    AppState.orgFileSource);

        savedInstanceState.putBoolean("isCutVideoDlgShown", isCutDialogShown);
        savedInstanceState.putInt("lastSavedVideoWidth", lastSavedWidth);
        savedInstanceState.putInt("lastSavedVideoHeight", lastSavedHeight);

        savedInstanceState.putInt("savdVideoWidth", this.savedVideoWidth);
        savedInstanceState.putInt("savedVideoHeight", this.savedVideoHeight);

        savedInstanceState.putBoolean("mIsWatermarkEnabled", watermarkEnabled);

        savedInstanceState.putString("mMusicFilePath", this.musicFilePath);
        // The URI is written under mMusicFileUri, while restoreFromBundle rebuilds musicUri from
        // the path instead.
        if (this.musicUri != null) {
            savedInstanceState.putString("mMusicFileUri",
                    this.musicUri.toString());
        }

        if (this.musicEditor != null) {
            this.musicEditor.saveState(savedInstanceState);
        }
        videoEditView.saveState(savedInstanceState);
    }

    /**
     * Every key first goes to dispatchKeyToFragment. With a panel open, back cancels it through
     * onModeChanged(-1). At the top level, back goes to handleExitRequest when a save is still
     * needed, otherwise straight to the main activity. The back key is always reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        dispatchKeyToFragment(keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (editMode != -1) {
                    AnalyticsTracker.trackAlert(this, "VideoEdit", "CancelEdit", "Key_Back");
                    onModeChanged(-1);
                } else {
                    AnalyticsTracker.trackAlert(this, "VideoEdit", "Return", "Key_Back");
                    if (isSaveNeeded()) {
                        if (handleExitRequest()) {
                            videoEditView.pause();
                        }
                    } else {
                        returnToMainActivity(true);
                    }
                }
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    /**
     * Handles the toolbar and panel buttons. The panels it opens take a saveVideoState snapshot
     * before changing anything, either directly or through the helper they call, so onModeChanged
     * can restore it on cancel; each also sets editMode to its panel. Clicks are ignored while the
     * progress dialog shows.
     */
    @Override
    public void onClick(View view) {
        // Cleared at the top level, so a stale value can't send a later blur cancel back to the
        // background panel.
        if (editMode == -1) {
            blurFromBackground = false;
        }
        if (isProgressShowing()) {
            return;
        }
        switch (view.getId()) {
            // With texts present, the time axis opens; otherwise a new text is added at once. The
            // canvas accepts touches in both cases.
            case R.id.btn_text:
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Text");
                ReportLogBuffer.appendLog("VideogeEdit:Text");
                // The adapter is built once, with the cut range of that moment; applying a cut in
                // onToolSelected keeps its range up to date afterwards.
                if (textAdapter == null) {
                    List<BaseItem> list = EditItemManager.getInstance().textItems;
                    textAdapter = new VideoTextAdapter(this, list, this, videoEditView.getStartTime(), videoEditView.getEndTime());
                }
                canvasView.mDisallowTouch = false;
                canvasView.setDisableTouch(false);
                if (EditItemManager.getInstance().textItems.size() > 0) {
                    showTimeAxisFragment(null);
                } else {
                    showAddTextFragment();
                }
                break;
            case R.id.btn_emoji:
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Emoji");
                ReportLogBuffer.appendLog("VideoEdit:Emoji");
                saveVideoState();
                refreshItemsState();
                if (emojiAdapter == null) {
                    List<BaseItem> list = EditItemManager.getInstance().emojiItems;
                    emojiAdapter = new VideoEmojiAdapter(this, list, this, videoEditView.getStartTime(), videoEditView.getEndTime());
                }
                canvasView.mDisallowTouch = false;
                canvasView.setDisableTouch(false);
                canvasView.setScrolling(true);
                if (EditItemManager.getInstance().emojiItems.size() > 0) {
                    showEmojiTimeAxisFragment(null);
                } else {
                    onEmojiFragmentShown();
                }
                canvasView.invalidate();
                break;
            // showMusicEditLayout wires the music panel's cancel and apply buttons to this
            // listener; they end whatever mode is current.
            case R.id.btn_cancel: {
                onModeChanged(-1);
                break;
            }
            case R.id.btn_apply: {
                onToolSelected(-1);
                break;
            }
            case R.id.btn_gotobegin: {
                if (videoEditView != null) {
                    videoEditView.seekToStart();
                }
                break;
            }
            // With blur on outside mode 7, the background is reset first when isBackgroundReset
            // says it is not. Flip and rotate only raise isNeedToSave and take no snapshot of
            // their own.
            case R.id.btn_flip: {
                ReportLogBuffer.appendLog("VideoEditActivity:btn_flip");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Flip");
                if (videoEditView.getBlurLevel() != -1 && videoEditView.getPositionMode() != 7 && !videoEditView.isBackgroundReset()) {
                    videoEditView.resetBackground();
                }
                isNeedToSave = true;
                videoEditView.flip();
                break;
            }
            case R.id.btn_rotate90: {
                ReportLogBuffer.appendLog("VideoEditActivity:btn_rotate90");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Rotate90");
                if (videoEditView.getBlurLevel() != -1 && videoEditView.getPositionMode() != 7 && !videoEditView.isBackgroundReset()) {
                    videoEditView.resetBackground();
                }
                videoEditView.rotate90();
                isNeedToSave = true;
                break;
            }
            case R.id.btn_background: {
                ReportLogBuffer.appendLog("VideoEditActivity:btn_background");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Background");
                saveVideoState();
                showBackgroundEditLayout();
                break;
            }
            // The frame item is created only once, with colour -1 while blur is on and the
            // background colour otherwise, and sized to the canvas.
            case R.id.btn_frame: {
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Frame");
                ReportLogBuffer.appendLog("VideoEdit:Frame");
                if ((FrameItem) EditItemManager.getInstance().frameItem == null && canvasView != null) {
                    FrameItem newItem = new FrameItem();
                    newItem.setFrameColor(videoEditView.getBlurLevel() != -1 ? -1 : videoEditView.getBgColor());

                    newItem.setContext(getApplicationContext());
                    newItem.setLayoutWidth(canvasView.getWidth());
                    newItem.setLayoutHeight(canvasView.getHeight());

                    EditItemManager.getInstance().addItem(newItem);
                }
                saveVideoState();
                refreshItemsState();
                FrameFragment frameFragment;
                setFragmentVisible("ToolbarFragment", false);
                setFragmentVisible("ButtonFragment", false);
                frameFragment = (FrameFragment) createFragment("FrameFragment");
                FrameItem item = (FrameItem) EditItemManager.getInstance().frameItem;
                frameFragment.setZoomScale(item.getZoomScale());
                frameFragment.setSelectedIndex(item.getSelectedIndex());
                if (videoEditView.getPlayState() != 5) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                }
                videoEditView.setControlsVisible(true);
                // With blur on, the frame item is given the view's current frame bitmap.
                if (videoEditView.getBlurLevel() != -1) {
                    item.setFrameBitmap(videoEditView.getFrameBitmap());
                }
                watermarkLayout.bringToFront();
                replaceFragment(frameFragment,
                        "FrameFragment",
                        R.id.bottom_layout, true);
                editMode = 9;
                break;
            }
            // Resets the background if needed and sets mode 1 before creating the fragment. It
            // then passes the position mode and zoom range, and loops playback from the selection
            // start. Gestures on the video turn off except in position mode 7.
            case R.id.btn_position: {
                ReportLogBuffer.appendLog("VideoEditActivity:Position");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Position");
                if (videoEditView != null) {
                    if (!videoEditView.isBackgroundReset()) {
                        videoEditView.resetBackground();
                        videoEditView.refreshFrame();
                    }
                    editMode = 1;
                    PositionFragment fragment = (PositionFragment) createFragment("PositionFragment");
                    fragment.setFitMode(videoEditView.getPositionMode());
                    replaceFragment(
                            fragment,
                            "PositionFragment",
                            R.id.bottom_layout, true);
                    setFragmentVisible("ToolbarFragment", false);
                    fragment.setZoomRange(videoEditView.getScale(), videoEditView.getClipInfo());
                    saveVideoState();
                    if (videoEditView.getPositionMode() != 7) {
                        videoEditView.setGestureEnabled(false);
                    }
                    videoEditView.setLooping(true);
                    videoEditView.setPositionEditing(true);
                    videoEditView.seekToStart();
                }
                break;
            }
            case R.id.btn_music: {
                ReportLogBuffer.appendLog("VideoEditActivity:btn_music");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Music");
                saveVideoState();

                // 备份数据, 在cancel时需要恢复现场
                DebugLog.log("", "backupMusicState mMusicFilePath="
                        + this.musicFilePath);
                // Volumes, start time, path and URI are backed up before anything changes, for
                // onModeChanged case 3 to put back.
                if (this.musicEditor != null) {
                    this.backupMusicVolume = this.musicEditor.getVolume();
                    this.backupVideoVolume = videoEditView.getVolume();
                    this.backupMusicStartTime = this.musicEditor.getStartTime();
                    this.backupMusicFilePath = this.musicFilePath;
                    this.backupMusicUri = this.musicUri;
                }
                // Without music, the picker fragment is opened. With music, the edit panel is
                // opened, loading the track first when no player exists.
                if (this.musicUri == null) {
                    openMusicPanel();
                } else {
                    if (this.musicEditor == null) {
                        loadMusicTrack();
                    }
                    showMusicEditLayout();
                }
                break;
            }
            // Opening the cut panel sets mode 0 and pauses playback. A missing videoEditView is
            // reported to the crash reporter and the click ignored.
            case R.id.btn_cut:
                ReportLogBuffer.appendLog("VideoEditActivity:btn_cut");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Cut");
                ScreenTracker.trackScreen("Cut");
                if (videoEditView == null) {
                    CrashReporter.report(this, new Exception("VideoPlayerNullOnCut"), false, false);
                    break;
                }
                editMode = 0;
                replaceFragment(
                        (CutFragment) createFragment("CutFragment"),
                        "CutFragment",
                        R.id.bottom_layout, true);
                setFragmentVisible("ToolbarFragment", false);
                saveVideoState();
                if (!videoEditView.isBackgroundReset()) {
                    videoEditView.resetBackground();
                }
                videoEditView.pause();
                break;
            case R.id.btn_blur_bg: {
                ReportLogBuffer.appendLog("VideoEditActivity:btn_blur_bg");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Blur");
                // Pressed from the background panel (mode 2), that panel is cancelled first and
                // blurFromBackground remembers it, so cancelling blur later returns to it.
                if (editMode == 2) {
                    blurFromBackground = true;
                    onModeChanged(-1);
                    AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "BlurBG/FromBackground");
                } else {
                    blurFromBackground = false;
                }
                if (!videoEditView.isBackgroundReset()) {
                    videoEditView.resetBackground();
                }
                refreshItemsState();
                saveVideoState();
                BlurBackgroundFragment fragment =
                        (BlurBackgroundFragment) createFragment("BlurBackgroundFragment");
                // Blur level order of preference: the level remembered in preferences, then the
                // view's own level, then 2.
                int cachedLevel = AppPreferences.getVideoBgBlurLevel(this);
                if (cachedLevel != -1) {
                    fragment.setBlurLevel(cachedLevel);
                    videoEditView.setBlurLevel(cachedLevel);
                } else if (videoEditView.getBlurLevel() != -1) {
                    fragment.setBlurLevel(videoEditView.getBlurLevel());
                } else {
                    fragment.setBlurLevel(2);
                }
                // Position mode 7 is changed to 1, without scale animation, before the blur panel
                // opens; showBackgroundEditLayout does the same.
                if (videoEditView.getPositionMode() == 7) {
                    videoEditView.setPositionMode(1);
                    videoEditView.setScaleAnimating(false);
                }
                replaceFragment(fragment,
                        "BlurBackgroundFragment",
                        R.id.bottom_layout, true);
                setFragmentVisible("ToolbarFragment",
                        false);
                editMode = 5;
                FrameItem item = (FrameItem) EditItemManager.getInstance().frameItem;
                if (item == null || item != null && !item.hasFrame()) {
                    videoEditView.applyBackground();
                }
                updateWatermarkVisibility();
                break;
            }
            case R.id.btn_back: {
                ReportLogBuffer.appendLog("VideoEditActivity:btn_back");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Return", "BtnBack");
                returnToMainActivity(true);
                break;
            }
            // Stores the position mode for later screens and opens the quality dialog, which
            // decides the output size before any save.
            case R.id.btn_save: {
                ReportLogBuffer.appendLog("VideoEditActivity:btn_save");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Save", "Save");
                AnalyticsTracker.trackEventByRegion(this, "VideoEdit", "Save", "Save");
                AppPreferences.markSaveClicked(this);
                AppPreferences.setVideoPositionMode(this, videoEditView.getPositionMode());
                showQualityDialog();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Adds a new text item that spans the whole video, from 0 to the total duration, and opens
     * text editing (mode 6) in the text panel. The new item is selected, and only text items
     * respond to touch.
     */
    private void showAddTextFragment() {
        DebugLog.log("VideoEditActivity", "showAddTextFragment");
        saveVideoState();
        refreshItemsState();
        // 如果播放中则停止播放
        if (videoEditView.getPlayState() == 5) {
            videoEditView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        videoEditView.setControlsVisible(false);
        setTextAlignBoxVisible(true);

        // The item gets placeholder text, a default colour and the canvas size, so canvasView must
        // already exist; initItemView creates it.
        TextItem textItem = new TextItem();
        textItem.setText(TextItem.getPlaceholderText(this));
        textItem.setContext(getApplicationContext());
        textItem.setLayoutWidth(canvasView.getWidth());
        textItem.setLayoutHeight(canvasView.getHeight());
        textItem.setStartTime(0);
        textItem.setEndTime(videoEditView.getTotalDuration());
        textItem.init();
        textItem.setTextSelected(true);
        textItem.setTextColor(getResources().getColor(R.color.text_input_default_color));
        EditItemManager.getInstance().addItem(textItem);
        EditItemManager.getInstance().selectItem(textItem);
        EditItemManager.getInstance().setStickersSelectable(false);
        EditItemManager.getInstance().setTextsSelectable(true);
        EditItemManager.getInstance().updateItemOrder();

        inputEditText.setText(TextItem.getPlaceholderText(this));
        loadTextConfig();
        // isEditingText true makes a cancel in onModeChanged case 6 remove this new item again.
        this.isEditingText = true;
        this.wasItemSelected = true;
        editMode = 6;
        showTextFragment(true);
    }

    /**
     * Prepares for adding an emoji. It snapshots the state, pauses in play state 5, hides the
     * controls, and leaves time-axis mode so that only stickers are selectable, then calls the
     * superclass.
     */
    @Override
    public final void onEmojiFragmentShown() {
        DebugLog.log("VideoEditActivity", "showAddEmojiFragment");
        saveVideoState();
        refreshItemsState();
        // 如果播放中则停止播放
        if (videoEditView.getPlayState() == 5) {
            videoEditView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        videoEditView.setControlsVisible(false);

        EditItemManager.getInstance().setTimeAxisMode(false);
        EditItemManager.getInstance().setStickersSelectable(true);
        EditItemManager.getInstance().setTextsSelectable(false);
        super.onEmojiFragmentShown();
    }

    /**
     * Opens the background colour panel as mode 2. Picking a colour turns blur off: any blur level
     * other than -1 becomes -1 with a white background, and isNeedToSave is raised.
     */
    private void showBackgroundEditLayout() {
        DebugLog.log("VideoEditActivity", "showBackgroundEditLayout");
        saveVideoState();
        editMode = 2;
        replaceFragment(
                createFragment("BackgroundFragment"),
                "BackgroundFragment",
                R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);

        FrameItem item = (FrameItem) EditItemManager.getInstance().frameItem;
        if (item == null || item != null && !item.hasFrame()) {
            videoEditView.applyBackground();
        }
        if (videoEditView.getPositionMode() == 7) {
            videoEditView.setPositionMode(1);
            videoEditView.setScaleAnimating(false);
        }
        // Blur and a colour background exclude each other, so entering this panel drops blur.
        if (videoEditView.getBlurLevel() != -1) {
            videoEditView.setBlurLevel(-1);
            isNeedToSave = true;
            videoEditView.setBackgroundColor(Color.WHITE);
        }
        updateWatermarkVisibility();
    }

    /**
     * Cancels the current panel. A mode other than -1 must equal editMode or the call is ignored,
     * so a late callback from a closed panel can't cancel a different one, while -1 cancels
     * whatever is open. Most cases call restoreVideoState to return to the snapshot taken on
     * entry, then remove the panel's fragment. Afterwards editMode is -1, or 7 when cancelling
     * text or emoji drops back to the time axis.
     */
    @Override
    public final void onModeChanged(int mode) {
        int preMode = editMode;
        boolean autoCheckItemVisible = false;
        // Cancelling blur that was opened from the background panel skips the reset below, because
        // case 5 reopens the background panel and its mode 2 must survive.
        boolean keepToolbar = blurFromBackground && preMode == 5;
        if (mode != -1 && mode != preMode) {
            return;
        }
        switch (preMode) {
            case 0:
                // The cut is restored only when isBackgroundReset is true; the snapshot is then
                // reapplied along with its selection.
                if (videoEditView.isBackgroundReset()) {
                    AnalyticsTracker.trackAlert(this, "VideoEdit", "Cut", "Cancel");
                    restoreVideoState();
                    videoEditView.setSelection(true, videoEditView.getStartTime(),
                            videoEditView.getEndTime());
                }
                Fragment fragment = getFragmentByTag("ButtonFragment");
                if (fragment != null && fragment instanceof ButtonFragment) {
                    ((ButtonFragment) fragment).setSmoothEnabled(true);
                }
                removeFragment("CutFragment");
                ScreenTracker.exitScreen("Cut");
                break;
            case 1:
                restoreVideoState();
                videoEditView.setLooping(false);
                videoEditView.setPositionEditing(false);
                removeFragment("PositionFragment");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Position", "Cancel");
                break;
            case 2:
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Background", "Cancel");
                restoreVideoState();
                removeFragment("BackgroundFragment");
                break;
            // Puts the music path and URI back. With earlier music the track is reloaded and its
            // volumes and start time restored. Without any, the player is released and only the
            // video volume is restored.
            case 3:
                restoreVideoState();
                this.musicFilePath = backupMusicFilePath;
                this.musicUri = backupMusicUri;
                DebugLog.log("", "restoreMusicState mMusicFilePath=" + this.musicFilePath);
                if (backupMusicFilePath != null) {
                    loadMusicTrack();
                    musicEditor.setVolume(backupMusicVolume);
                    videoEditView.setVolume(backupVideoVolume);
                    musicEditor.setStartTime(backupMusicStartTime);
                    videoEditView.seekToStart();
                } else {
                    videoEditView.setVolume(backupVideoVolume);
                    this.musicEditor.releasePlayer();
                }
                musicEditLayout.setVisibility(View.GONE);
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Music", "Cancel");
                isMusicEditing = false;
                ScreenTracker.exitScreen("Music_Edit");
                break;
            case 5:
                restoreVideoState();
                removeFragment("BlurBackgroundFragment");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "BlurBG/Cancel");
                ReportLogBuffer.appendLog("VideoEdit:BlurBg:cancel");
                if (blurFromBackground) {
                    showBackgroundEditLayout();
                }
                break;
            case 6:
                textToolActive = false;
                // A text added in this session is removed again. With no texts left and no add
                // from the time axis in progress, the normal controls come back; otherwise the
                // time axis reopens on the current text.
                if (isEditingText) {
                    EditItemManager.getInstance().removeItem(EditItemManager.getInstance().getCurrentTextItem());
                }
                restoreVideoState();
                isEditingText = false;
                removeFragment("TextFragment");
                if (EditItemManager.getInstance().textItems.size() <= 0 && !isAddingText) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                    videoEditView.setControlsVisible(true);
                    setFragmentVisible("ButtonFragment", true);
                    canvasView.mDisallowTouch = true;
                    canvasView.setDisableTouch(true);
                } else {
                    showTimeAxisFragment(EditItemManager.getInstance().getCurrentTextItem());
                    textAdapter.notifyDataSetChanged();
                    isAddingText = false;
                    canvasView.mDisallowTouch = false;
                    canvasView.setDisableTouch(false);
                    autoCheckItemVisible = true;
                }
                EditItemManager.getInstance().clearSelection();
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Text/Cancel");
                ReportLogBuffer.appendLog("VideoEdit:Text/Cancel/" + isAddingText);
                showSoftInput(false);
                removeNativeAd(false);
                canvasView.setScrolling(false);
                canvasView.invalidate();
                break;
            // Emoji cancel returns to the emoji time axis while emojis exist, and to the normal
            // controls otherwise.
            case 8:
                removeFragment("EmojiFragment");
                setFragmentVisible("ButtonFragment", true);
                setAdsVisible(true);
                restoreVideoState();
                if (EditItemManager.getInstance().emojiItems.size() > 0) {
                    showEmojiTimeAxisFragment(EditItemManager.getInstance().getSelectedEmoji());
                    emojiAdapter.notifyDataSetChanged();
                    canvasView.mDisallowTouch = false;
                    canvasView.setDisableTouch(false);
                    autoCheckItemVisible = true;
                } else {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                    videoEditView.setControlsVisible(true);
                    setFragmentVisible("ButtonFragment", true);
                    canvasView.mDisallowTouch = true;
                    canvasView.setDisableTouch(true);
                }
                EditItemManager.getInstance().clearSelection();
                canvasView.setScrolling(false);
                canvasView.invalidate();
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Emoji/Cancel");
                ReportLogBuffer.appendLog("VideoEdit:Emoji/Cancel");
                break;
            // Leaving the time axis restores the snapshot, pauses playback and shows the top-level
            // controls again, with the canvas no longer taking touches.
            case 7:
                removeFragment("TimeAxisFragment");
                restoreVideoState();
                videoCtrlLayout.setVisibility(View.VISIBLE);
                videoEditView.pause();
                setAdsVisible(true);
                videoEditView.setControlsVisible(true);
                canvasView.mDisallowTouch = true;
                canvasView.setDisableTouch(true);
                EditItemManager.getInstance().clearSelection();
                setFragmentVisible("ButtonFragment", true);
                setFragmentVisible("ToolbarFragment", true);
                canvasView.invalidate();
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "TextAxis/Cancel");
                ReportLogBuffer.appendLog("VideoEdit:Text/Cancel");
                canvasView.setShowEditHandle(false);
                canvasView.setScrolling(false);
                break;
            case 9:
                restoreVideoState();
                removeFragment("FrameFragment");
                setFragmentVisible("ButtonFragment", true);
                canvasView.invalidate();
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Frame/Cancel");
                ReportLogBuffer.appendLog("VideoEdit:Frame/Cancel");
                break;
            default:
                break;
        }
        // With keepToolbar the reset to -1 is skipped, so the mode 2 set by
        // showBackgroundEditLayout stays, and blurFromBackground is cleared for the next time.
        if (!keepToolbar) {
            setFragmentVisible("ToolbarFragment", true);
            setFragmentVisible("ButtonFragment", true);
            videoEditView.setGestureEnabled(true);
            editMode = -1;
        } else {
            this.blurFromBackground = false;
        }
        // autoCheckItemVisible overrides the reset: edit handles show, ads and toolbar hide, and
        // editMode becomes 7.
        if (autoCheckItemVisible) {
            canvasView.setShowEditHandle(true);
            setAdsVisible(false);
            setFragmentVisible("ToolbarFragment", false);
            editMode = 7;
        }
    }

    /**
     * Returns the view and each item to the last saveVideoState snapshot; before any snapshot it
     * does nothing. Scale animation is turned off so the restore is not animated, and watermark
     * visibility is recomputed because blur or position mode may have changed.
     */
    private void restoreVideoState() {
        DebugLog.log("VideoEditActivity",
                "restoreVideoState=" + (this.videoStateBundle == null));
        if (this.videoStateBundle != null) {
            videoEditView.restoreState(videoStateBundle);
            videoEditView.setScaleAnimating(false);
            updateWatermarkVisibility();
            for (BaseItem item : EditItemManager.getInstance().items) {
                if (item != null) {
                    item.restoreState();
                }
            }
        }
    }

    /**
     * Overwrites the single snapshot and asks each item to save its own state. A later call
     * replaces the earlier snapshot, so only the most recent panel entry can be restored.
     */
    void saveVideoState() {
        if (this.videoStateBundle == null) {
            this.videoStateBundle = new Bundle();
        }
        videoEditView.saveState(videoStateBundle);
        for (BaseItem p : EditItemManager.getInstance().items) {
            if (p != null)
                p.saveState();
        }
    }

    /**
     * Hands the result to VideoResultActivity: output path, mime type, total rotation, duration in
     * whole seconds, the parameters as a bundle and the full edit state from saveToBundle. It then
     * finishes this activity.
     */
    protected final void launchResultActivity(boolean saveDirectly, String outputFilePath, EncodeParams params) {
        Intent intent = new Intent();
        intent.putExtra("media file path result",
                outputFilePath);
        intent.putExtra("media file mime type",
                "video/mp4");
        int rotate = videoInfo
                .getRotation() + videoEditView.getRotationCount() * 90;
        // Integer division drops the remainder: a selection from 2000 to 12999 gives 10 seconds.
        int duration = (videoEditView.getEndTime() - videoEditView
                .getStartTime()) / 1000; // 秒
        intent.putExtra("media file rotation degree", rotate);
        intent.putExtra("media file duration time", duration);
        intent.putExtra("media param info",
                params.toBundle());
        if (saveDirectly) {
            intent.putExtra("media file is saved", true);
        }
        Bundle bundle = new Bundle();
        saveToBundle(bundle);
        intent.putExtra("savedInstanceState", bundle);
        intent.setClass(this, VideoResultActivity.class);
        adsPaused = true;
        startActivity(intent);
        finish();
    }

    /**
     * Pauses playback, fixes the output frame and base bit rate, and works out the largest
     * recommended size. It then shows options for that size, 720, 640 and any stored custom size,
     * each with an estimated file size.
     */
    final void showQualityDialog() {
        videoEditView.pause();
        // A stored custom size over 1080 is treated as none.
        int customSize = AppPreferences.getPrefs(this).getInt("customVideoSize",
                0);
        if (customSize > 1080) {
            customSize = 0;
        }
        Dialog qualityDialog = new Dialog(this);
        qualityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qualityDialog.setContentView(R.layout.choose_video_quality_dialog);
        qualityDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        qualityDialog.show();
        LinearLayout customButton = (LinearLayout) qualityDialog
                .findViewById(R.id.btn_vq_custom);

        savedVideoWidth = 640;
        savedVideoHeight = 640;

        // Position mode 7 scales the shorter video side to 640 and keeps the aspect ratio. For
        // example, a 1280x720 video uses ratio 640/720 and gives about 1138x640, with the sides
        // swapped for an odd number of user rotations.
        if (videoEditView.getPositionMode() == 7) {
            final int videoWidth = videoEditView.getVideoWidth();
            final int videoHeight = videoEditView.getVideoHeight();
            double ratio = 640.0 / Math.min(videoWidth, videoHeight);
            if (videoEditView.getRotationCount() % 2 == 0)
            {
                savedVideoWidth = AppUtils
                        .alignToEven(videoWidth * ratio);
                savedVideoHeight = AppUtils
                        .alignToEven(videoHeight * ratio);
            }else {
                savedVideoWidth = AppUtils
                        .alignToEven(videoHeight * ratio);
                savedVideoHeight = AppUtils
                        .alignToEven(videoWidth * ratio);
            }
        }

        // The 3000L makes this long arithmetic, so the product can't overflow an int. 640x640
        // gives 3000, and 1138x640 gives 3000 * 1138 * 640 / 640 / 640 = 5334.
        bitRate = (int) (3000L * savedVideoWidth * savedVideoHeight
                / 640L / 640L);
        int windowLimitSize = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        View recommendedButton = qualityDialog.findViewById(R.id.btn_vq_recommended);
        View highButton = qualityDialog.findViewById(R.id.btn_vq_high);
        qualityDialog.findViewById(R.id.btn_vq_normal);
        // With a screen or an earlier opened video of at least 640, the ceiling is 720. Otherwise
        // VideoSupportChecker's maximum is used, with anything of 640 or more raised to 720.
        if (windowLimitSize >= 640
                || AppPreferences.getMaxOpenedVideoSize(this) >= 640) {
            targetVideoSize = 720;
        } else {
            targetVideoSize = VideoSupportChecker.getMaxSupportedSize(this);
            if (targetVideoSize >= 640) {
                targetVideoSize = 720;
            }
        }

        int videoWidth = videoEditView.getVideoWidth();
        int videoHeight = videoEditView.getVideoHeight();

        int expectedWidth;
        // expectedWidth starts as the even-aligned longer side, or the shorter side in mode 7, and
        // outside mode 7 it grows to make room for the padding. For example, a 600 side with
        // padding ratio 0.1 becomes 600 / (1 - 0.2) = 750. It is then capped at 720, or set to 720
        // whenever the watermark will be drawn.
        if (videoWidth > 0 && videoHeight > 0) {
            float scaleFactor = videoEditView.getPaddingRatio();
            videoWidth = videoEditView.getVideoWidth();
            videoHeight = videoEditView.getVideoHeight();
            expectedWidth = AppUtils.alignToEven((double) Math.max(videoWidth, videoHeight));
            if (videoEditView.getPositionMode() == 7) {
                expectedWidth = AppUtils.alignToEven((double) Math.min(videoWidth, videoHeight));
            }
            if (videoEditView.getPositionMode() != 7 && scaleFactor <= 1.0f) {
                expectedWidth = AppUtils.alignToEven(Math.max(videoWidth, videoHeight)
                        / (1.0f - scaleFactor * 2.0f));
            }
            if (watermarkEnabled && videoEditView.getBlurLevel() != -1 && videoEditView.getPositionMode() != 7) {
                expectedWidth = 720;
            } else {
                expectedWidth = Math.min(720, expectedWidth);
            }
        } else {
            expectedWidth = 720;
        }
        // Sizes from 480 to 639 snap down to 480, so 500 becomes 480.
        if (expectedWidth < 640 && expectedWidth >= 480) {
            expectedWidth = 480;
        }
        targetVideoSize = Math.min(expectedWidth, targetVideoSize);

        List<Integer> barSet = new ArrayList<Integer>();
        // Below 640, an extra recommended option at targetVideoSize is shown with code 4 and
        // marked. Otherwise that option is hidden and the 720 option carries both marks.
        if (targetVideoSize < 640) {
            setupQualityOption(qualityDialog, targetVideoSize,
                    R.id.btn_vq_recommended, R.id.size_recommended,
                    R.id.video_quality_recommended, 4);
            recommendedButton.setVisibility(View.VISIBLE);
            TextView recommendedTitle = (TextView) qualityDialog
                    .findViewById(R.id.video_quality_recommended);
            recommendedTitle.setText(targetVideoSize + "P");
            barSet.add(targetVideoSize);
            recommendedButton.findViewById(R.id.sign_shareig).setVisibility(View.VISIBLE);
            highButton.findViewById(R.id.sign_shareig).setVisibility(View.GONE);
        } else {
            recommendedButton.setVisibility(View.GONE);
            highButton.findViewById(R.id.sign_shareig).setVisibility(View.VISIBLE);
            highButton.findViewById(R.id.textview_recommend).setVisibility(View.VISIBLE);
        }

        // The 720 and 640 options are always set up, with codes 0 and 1, which getQualityLabel
        // maps to High and Normal.
        setupQualityOption(qualityDialog, 720,
                R.id.btn_vq_high, R.id.size_high,
                R.id.video_quality_high, 0);

        setupQualityOption(qualityDialog, 640,
                R.id.btn_vq_normal, R.id.size_normal,
                R.id.video_quality_normal, 1);
        barSet.add(720);
        barSet.add(640);

        qualityDialog.findViewById(R.id.btn_vq_customize)
                .setOnClickListener(
                        new DialogDismissClickListener4(this,
                                qualityDialog));

        // The custom option appears only for a stored size not already offered, and uses code 3.
        if (customSize == 0 || barSet.contains(customSize)) {
            customButton.setVisibility(View.GONE);
        } else {
            customButton.setVisibility(View.VISIBLE);
            TextView customTitle = (TextView) qualityDialog
                    .findViewById(R.id.video_quality_custom_title);
            customTitle.setText(customSize + "P");
            setupQualityOption(qualityDialog, customSize,
                    R.id.btn_vq_custom, R.id.size_custom,
                    R.id.video_quality_custom_title, 3);
        }
    }

    /**
     * Labels one option and estimates its size in MB as duration / 1000 times (bitRate * v * v +
     * 128) / 1000 / 8, where v is the size over 640. For a duration of 30000, bitRate 3000 and
     * size 720: v * v = 1.2656, 3000 * 1.2656 + 128 = 3924.9, times 30, divided by 1000 and by 8,
     * gives 14.7M. QualityChoiceClickListener receives the size, code, v and dialog.
     */
    private void setupQualityOption(Dialog qualityDialog, int dstVideoSize,
                                    int buttonId, int sizeId, int textId, int code) {
        TextView title = (TextView) qualityDialog.findViewById(textId);
        TextView size = (TextView) qualityDialog.findViewById(sizeId);

        float v = dstVideoSize / 640.0f;
        title.setText(dstVideoSize + "P");

        size.setText(String.format("%.1fM",
                Float.valueOf(videoEditView.getSelectedDuration() * 0.001f * (bitRate * v * v + 128.0f) * 0.001f / 8.0f)));
        qualityDialog.findViewById(buttonId).setOnClickListener(
                new QualityChoiceClickListener(this, dstVideoSize, code,
                        v, qualityDialog));
    }

    /**
     * Pauses playback and shows the music picker fragment with handler. Message 4104 on handler
     * passes a chosen file to onMusicSelected.
     */
    protected final void openMusicPanel() {
        // 停止播放
        videoEditView.pause();

        FragmentFactory.createFragment("MusicFragment", handler).showSafely(getSupportFragmentManager());
    }

    /**
     * Ignores an empty path. Otherwise it loads the track, starts it at 0 with both volumes at
     * full, restarts the video, and opens the music panel and the volume dialog.
     */
    protected final void onMusicSelected(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            AnalyticsTracker.trackAlert(this, "VideoEdit", "Music/Source", filePath);
            this.musicFilePath = filePath;
            this.musicUri = AppUtils.pathToUri(this.musicFilePath);
            loadMusicTrack();
            // 始终从头播放
            musicEditor.setStartTime(0);
            videoEditView.setVolume(1.0f);
            musicEditor.setVolume(1.0f);
            videoEditView.seekToStart();
            showMusicEditLayout();
            showMusicVolumeDialog();
        }
    }

    /**
     * Plays the video in a loop while the user adjusts the volumes and fade-out. The current
     * volumes are copied into the backup fields first, which sets what cancelling the music panel
     * restores, and each seek bar shows a volume as 0 to 100.
     */
    final void showMusicVolumeDialog() {
        ScreenTracker.trackScreen("Music_Volume_Dlg");
        videoEditView.setLooping(true);
        videoEditView.play();
        Dialog musicVolumeDialog = new Dialog(this);
        musicVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        musicVolumeDialog
                .setContentView(R.layout.edit_music_volume_dialog);
        musicVolumeDialog
                .getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is not shown while the activity is finishing, but its listeners are still
        // attached.
        if (!isFinishing()) {
            musicVolumeDialog.show();
        }
        musicVolumeDialog.setOnDismissListener(new MusicVolumeDismissListener(this));
        // 淡出
        CheckBox fadeOutCheckBox = (CheckBox) musicVolumeDialog
                .findViewById(R.id.fade_out_checkbox);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fadeOutCheckBox.setBackgroundResource(R.drawable.bg_common_btn_dark);
        }

        if (videoEditView.isFadeOut()) {
            fadeOutCheckBox.setChecked(true);
        }
        musicVolumeDialog.findViewById(R.id.fade_out_layout).setOnClickListener(new FadeOutToggleListener(this, musicVolumeDialog));
        fadeOutCheckBox
                .setOnCheckedChangeListener(new FadeOutCheckListener(this));
        Button btn = (Button) musicVolumeDialog.findViewById(R.id.btn_ok);
        AppUtils.applyFont(btn, this);
        btn.setOnClickListener(new DialogCloseListener(this, musicVolumeDialog));
        btn = (Button) musicVolumeDialog.findViewById(R.id.btn_cancel);
        AppUtils.applyFont(btn, this);
        btn.setOnClickListener(new VolumeApplyListener(this, musicVolumeDialog));

        // 音量调整
        backupMusicVolume = musicEditor.getVolume();
        backupVideoVolume = videoEditView.getVolume();

        videoVolumeIcon = (ImageView) musicVolumeDialog
                .findViewById(R.id.icon_video_volume);
        musicVolumeIcon = (ImageView) musicVolumeDialog
                .findViewById(R.id.icon_music_volume);

        updateVolumeIcons();

        SeekBar videoSeekBar = (SeekBar) musicVolumeDialog
                .findViewById(R.id.video_volume_seekbar);
        videoSeekBar.setMax(100);
        // A volume of 0.75 starts the bar at 75.
        videoSeekBar.setProgress((int) (backupVideoVolume * 100));
        videoSeekBar.setOnSeekBarChangeListener(new OrgVolumeSeekListener(this));
        SeekBar musicSeekBar = (SeekBar) musicVolumeDialog
                .findViewById(R.id.music_volume_seekbar);
        musicSeekBar.setMax(100);
        musicSeekBar.setProgress((int) (backupMusicVolume * 100));
        musicSeekBar.setOnSeekBarChangeListener(new MusicVolumeSeekListener(this));
    }

    /**
     * Shows the off icon for a volume of exactly 0. It does nothing until showMusicVolumeDialog
     * has assigned both icons.
     */
    final void updateVolumeIcons() {
        if (videoVolumeIcon == null || musicVolumeIcon == null)
            return;
        if (videoEditView.getVolume() == 0.0f) {
            videoVolumeIcon.setImageResource(R.drawable.icon_volumeoff);
        } else {
            videoVolumeIcon.setImageResource(R.drawable.icon_volume);
        }

        if (musicEditor.getVolume() == 0.0f) {
            musicVolumeIcon.setImageResource(R.drawable.icon_volumeoff);
        } else {
            musicVolumeIcon.setImageResource(R.drawable.icon_volume);
        }
    }

    /**
     * Opens the music panel as mode 3, inflating it on first use. When music is set, the
     * start-time bar runs from 0 to the music duration and sits at the current start.
     */
    private void showMusicEditLayout() {
        // A repeated open closes the earlier Music_Edit screen event before tracking a new one.
        if (isMusicEditing) ScreenTracker.exitScreen("Music_Edit");

        ScreenTracker.trackScreen("Music_Edit");

        isMusicEditing = true;
        if (musicEditLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.music_edit_layout);
            musicEditLayout = viewStub.inflate();

            View cancelButton = musicEditLayout.findViewById(R.id.btn_cancel);
            View applyButton = this.musicEditLayout.findViewById(R.id.btn_apply);
            cancelButton.setOnClickListener(this);
            applyButton.setOnClickListener(this);

            musicStartSeekBar = (SeekBar) musicEditLayout.findViewById(R.id.music_starttime_seekbar);
            musicStartSeekBar.setProgressDrawable(new ProgressTrackDrawable(this, musicStartSeekBar));
            musicStartSeekBar.setOnSeekBarChangeListener(new MusicStartTimeSeekListener(this));

            ImageButton deleteMusicButton = (ImageButton) musicEditLayout.findViewById(R.id.delete_music_btn);
            ImageButton reselectMusicButton = (ImageButton) musicEditLayout.findViewById(R.id.reselect_music_btn);
            ImageButton editVolumeButton = (ImageButton) musicEditLayout.findViewById(R.id.edit_volume_btn);

            deleteMusicButton.setOnClickListener(new MusicDeleteListener(this));
            reselectMusicButton.setOnClickListener(new ReselectMusicClickListener(this));
            editVolumeButton.setOnClickListener(new EditVolumeClickListener(this));
        }

        // SeekBar.setMax can clamp the progress and fire the bar's listener, so the start time is
        // saved first and written back before the bar is positioned.
        if (musicFilePath != null) {
            int start = this.musicEditor.getStartTime();
            musicStartSeekBar.setMax(musicEditor.getDuration());
            musicEditor.setStartTime(start);
            musicStartSeekBar.setProgress(musicEditor.getStartTime());
        }

        this.musicEditLayout.setVisibility(View.VISIBLE);
        setFragmentVisible("ButtonFragment", false);
        setFragmentVisible("ToolbarFragment",
                false);
        this.editMode = 3;
    }

    /**
     * Opens the cut panel in preview mode as mode 0, passing the clip info as the fit ratio.
     * onStateChanged calls it after a successful load while isCutDialogShown is false.
     */
    private void showCutFragment() {
        AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "Cut/GotoCut");
        ScreenTracker.trackScreen("Cut");
        AnalyticsTracker.trackFlowScreen(this, "Cut_In_Preview");
        ScreenTracker.trackScreen("CutPreview");

        setFragmentVisible("ToolbarFragment", false);
        CutFragment fragment = (CutFragment) createFragment("CutFragment");
        fragment.setPreview();
        fragment.setFitRatio(videoEditView.getClipInfo());
        replaceFragment(
                fragment,
                "CutFragment",
                R.id.bottom_layout, true);
        saveVideoState();
        videoEditView.pause();
        editMode = 0;
    }

    /**
     * Handles the music picker result for request 4096. Non-OK results return at once, before the
     * superclass call. A URI that resolves to a file path is loaded now; otherwise MusicImportTask
     * runs on a new thread behind a progress dialog and gets the old URI and path to restore on
     * failure.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        ReportLogBuffer.appendLog("VideoEditActivity:onActivityResult:");
        if (resultCode != Activity.RESULT_OK) {
            AnalyticsTracker.trackFlow(this, "SelectMusicResult", "Cancelled", "NoUri");
            return;
        }
        switch (requestCode) {
            case 4096: {
                Uri oldUri = this.musicUri;
                String oldPath = this.musicFilePath;
                // A missing intent or URI puts the old URI back, so the previous choice stays.
                if (data == null
                        || (this.musicUri = data.getData()) == null) {
                    this.musicUri = oldUri;
                    AnalyticsTracker.trackFlow(
                            this, "VideoEditActivity", "SelectMusicResult", "ReturnInvalidData");
                    break;
                } else {
                    DebugLog.log("VideoEditActivity", "onActivityResult MusicFilePath="
                            + this.musicFilePath + ",uri="
                            + this.musicUri.toString());
                }

                Uri uri = this.musicUri;
                String path = AppUtils.getPathFromUri(this, uri);
                if (path != null) {
                    onMusicPicked(path, oldUri, oldPath);
                    AnalyticsTracker.trackFlow(this, "SelectMusicResult", "Success", "FileMusic");
                } else {
                    this.musicPending = false;
                    processingThread = new Thread(new MusicImportTask(this, uri, oldUri,
                            oldPath));
                    processingThread.start();
                    showProgressDialog(getString(R.string.processing_progress_title), false, true);
                }

                break;
            }
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the track loads, resets its start and both volumes, then opens the music panel and the
     * volume dialog. A null path or a failed load shows a toast and puts back the previous path
     * and URI. The progress dialog closes in both cases.
     */
    void onMusicPicked(final String path, final Uri oldUri, final String oldPath) {
        if (path != null) {
            this.musicFilePath = path;
            this.musicUri = AppUtils.pathToUri(this.musicFilePath);
            AnalyticsTracker.trackFlow(this, "LoadMusic", "Start", this.musicUri.toString());
            if (loadMusicTrack()) {
                AnalyticsTracker.trackFlow(this, "LoadMusic", "Success", this.musicUri.toString());

                musicEditor.setStartTime(0);
                musicEditor.setVolume(1.0f);
                videoEditView.setVolume(1.0f);
                videoEditView.seekToStart();

                showMusicEditLayout();
                showMusicVolumeDialog();
                dismissProgressDialog();
                return;
            } else {
                AnalyticsTracker.trackFlow(this, "LoadMusic", "Failed", this.musicUri.toString());
            }
        }

        AppUtils.showLongToast(this, getString(R.string.open_music_failed_hint));
        AnalyticsTracker.trackFlow(this, "VideoEditActivity", "OpenMusicFiled", this.musicFilePath);
        this.musicFilePath = oldPath;
        this.musicUri = oldUri;
        dismissProgressDialog();
    }

    /**
     * Shows the watermark only with watermarkEnabled, blur on and a position mode other than 7. In
     * play state 5 its edit button hides, and in states 4 or 6 it shows; other states leave the
     * views unchanged.
     */
    void updateWatermarkVisibility() {
        if (watermarkEnabled && videoEditView.getPositionMode() != 7 && videoEditView.getBlurLevel() != -1) {
            WatermarkHelper.onWatermarkShown(this);
            watermarkEnabled = true;
            if (videoEditView.getPlayState() == 5) {
                watermarkEditButton.setVisibility(View.INVISIBLE);
                watermarkLayout.setVisibility(View.VISIBLE);
            } else if (videoEditView.getPlayState() == 4
                    || videoEditView.getPlayState() == 6) {
                watermarkEditButton.setVisibility(View.VISIBLE);
                watermarkLayout.setVisibility(View.VISIBLE);
            }
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Points musicEditor at musicUri and reports whether the track has a positive duration; only
     * then is it attached to videoEditView.
     */
    private boolean loadMusicTrack() {
        this.musicEditor.setUri(this.musicUri);
        this.musicEditor.initPlayer();
        if (this.musicEditor.getDuration() <= 0) {
            return false;
        } else {
            videoEditView.setAudioPlayer(musicEditor);
            return true;
        }
    }

    /**
     * The same item loop as saveVideoState but without saving the view, for places that only need
     * fresh item snapshots.
     */
    private static void refreshItemsState() {
        for (BaseItem item : EditItemManager.getInstance().items) {
            if (item != null) {
                item.saveState();
            }
        }
    }

    /**
     * Nulls openFailCount so a late failure shows no dialog, and removes an unfinished new text
     * item from the shared EditItemManager while in mode 6. It also cancels the size timer and
     * marks isDestroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        openFailCount = null;
        if (isMusicEditing) ScreenTracker.exitScreen("Music_Edit");
        TextItem textItem = EditItemManager.getInstance().getCurrentTextItem();
        if (textItem != null && editMode == 6 &&
                (textItem.getText().equals("") || this.wasItemSelected)) {
            EditItemManager.getInstance().removeItem(textItem);
        }
        System.gc();
        cancelTimers();
        DebugLog.log("", "VideoEdit::onDestroy");

        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);

        isDestroyed = true;
    }

    /**
     * Reacts to VideoEditView states: -1 is a failed open, 2 and 3 come from loading, and 4, 5 and
     * 6 from playback. An open cut panel's bar is marked ready in state 3 and not ready in states
     * -1 and 2.
     */
    @Override
    public final void onStateChanged(int state, int progress, int max, int deltaTime) {
        DebugLog.log("", "onStateChanged:" + state);
        CutFragment fragment = (CutFragment) getSupportFragmentManager()
                .findFragmentByTag("CutFragment");
        VideoCutBar cutBar = null;
        if (fragment != null)
            cutBar = fragment.getCutBar();
        switch (state) {
            // A failed open still counts as loaded, so tryFinishLoad can close the progress
            // dialog.
            case -1: {
                if (cutBar != null)
                    cutBar.setReady(Boolean.valueOf(false));
                showOpenFailed(deltaTime);
                AnalyticsTracker.trackFlow(this, "VideoEditActivity", "OpenVideoFileFailed", deltaTime + "_" + progress + "_");
                AnalyticsTracker.trackFlow(this, "OpenVideoFileFailed", deltaTime + "_" + progress + "_" + max, this.orgInputFilePath + "_" + this.orgVideoUri.toString());
                isVideoLoaded = true;
                tryFinishLoad();
                break;
            }
            case 2: {
                if (cutBar != null) {
                    cutBar.setReady(Boolean.valueOf(false));
                }
                break;
            }
            // On load, the largest shorter side ever opened is stored for showQualityDialog to
            // use, and the cut panel opens if it has not been shown yet.
            case 3: {
                isVideoLoaded = true;
                isLoadSucceeded = true;
                if (this.isInitSucceeded && this.isLoadSucceeded) {
                    ScreenTracker.trackEvent("LoadVideoSuccess");
                }

                AnalyticsTracker.trackFlow(this, "loadVideo",
                        AppPreferences.getVideoUriSource(this), "Success");
                tryFinishLoad();
                int maxSize = AppPreferences.getMaxOpenedVideoSize(this);
                int size = Math.min(videoEditView.getVideoWidth(), videoEditView.getVideoHeight());
                if (size > maxSize && size > 0) {
                    AppPreferences.getPrefs(this)
                            .edit().putInt("maxOpenedVideoSize", size).commit();
                }

                if (!isCutDialogShown) {
                    showCutFragment();
                    isCutDialogShown = true;
                }

                if (cutBar != null) {
                    cutBar.setReady(Boolean.valueOf(true));
                }

                if (editMode == 1) {
                    videoEditView.setLooping(true);
                    videoEditView.refreshFrame();
                }
                break;
            }
            // States 4 and 6 show the controls except in text mode 6 and time-axis mode 7. State 4
            // shows the go-to-start button and state 6 hides it.
            case 4: {
                if (editMode != 6
                        && (editMode != 7)) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                }
                gotoBeginButton.setVisibility(View.VISIBLE);
                updateWatermarkVisibility();
                notifyTimeAxis(4);
                break;
            }
            // State 5 hides the playback controls and updates the watermark.
            case 5: {
                videoCtrlLayout.setVisibility(View.GONE);
                updateWatermarkVisibility();
                notifyTimeAxis(5);
                break;
            }
            case 6: {
                if (editMode != 6
                        && (editMode != 7)) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                }
                gotoBeginButton.setVisibility(View.INVISIBLE);
                updateWatermarkVisibility();
                notifyTimeAxis(6);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final VideoEditView getVideoEditView() {
        return videoEditView;
    }

    /**
     * Reuses the view already in slot index. Otherwise it inflates a new one, binds the ad, gives
     * the second inflated view side margins and adds it to adsViewLayout.
     */
    @Override
    public final void onNativeAdLoaded(final com.facebook.ads.p ad, final int index) {
        View startView = adSlotViews[index];

        if (startView == null) {
            View fanView = LayoutInflater.from(this)
                    .inflate(R.layout.fan_native_ad_layout, adsViewLayout, false);
            if (fanView != null && adsViewLayout != null) {
                adIndex = adIndex + 1;
                bindFanNativeAdView(ad, fanView);
                if (adIndex == 2) {
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(fanView.getLayoutParams());
                    int mag = getResources().getDimensionPixelSize(R.dimen.scroll_sub_view_magrin);
                    params.setMargins(mag, 0, mag, 0);
                    fanView.setLayoutParams(params);
                }
                adSlotViews[index] = fanView;
                fanView.setVisibility(View.VISIBLE);
                adsViewLayout.addView(fanView);
            }
        } else {
            bindFanNativeAdView(ad, startView);
        }
    }

    @Override
    public final void onShadowVisibilityChanged(final boolean hideVertical, final boolean hideHorizontal) {
        setShadowVisibility(hideVertical, hideHorizontal);
    }

    /**
     * Applies the current panel, with the same mode check as onModeChanged. Unlike cancel, it
     * keeps the edited state and stores preferences for later sessions. An apply that gets past
     * its case ends by enabling gestures and raising isNeedToSave.
     */
    @Override
    public final void onToolSelected(int toolType) {
        ReportLogBuffer.appendLog("VideoEditActivity:btn_apply:" + toolType);
        if (toolType != -1 && toolType != editMode) {
            return;
        }
        boolean autoCheckItemVisible = false;
        switch (editMode) {
            case 0:
                // A cut shorter than 500 is refused with a toast, and the panel stays open.
                if (videoEditView.getEndTime() - videoEditView.getStartTime() < 500) {
                    AppUtils.showToast(this, getString(R.string.video_too_short_after_cut_hint));
                    return;
                } else {
                    ScreenTracker.exitScreen("Cut");
                }
                // Both adapters move to the new range, so the overlay timelines stay inside the
                // cut.
                if (this.textAdapter != null) {
                    this.textAdapter
                            .setStartTime((long) videoEditView.getStartTime());
                    this.textAdapter.setEndTime(videoEditView.getEndTime());
                }

                if (this.emojiAdapter != null) {
                    this.emojiAdapter
                            .setStartTime((long) videoEditView.getStartTime());
                    this.emojiAdapter.setEndTime(videoEditView.getEndTime());
                }

                int range = videoEditView.getEndTime()
                        - videoEditView.getStartTime();
                AnalyticsTracker.trackEventWithValue(this, "VideoEdit", "Apply",
                        "Cut", Long.valueOf(range));
                CutFragment fragment = (CutFragment) getFragmentByTag("CutFragment");
                // A cut panel opened in preview also stores the position mode.
                if (fragment != null && fragment.isPreview()) {
                    AppPreferences.setVideoPositionMode(this, videoEditView.getPositionMode());
                }
                Fragment buttonFragment = getFragmentByTag("ButtonFragment");
                if (buttonFragment != null && buttonFragment instanceof ButtonFragment) {
                    ((ButtonFragment) buttonFragment).setSmoothEnabled(true);
                }
                removeFragment("CutFragment");
                break;
            case 1:
                removeFragment("PositionFragment");
                videoEditView.setLooping(false);
                videoEditView.setPositionEditing(false);
                AnalyticsTracker.trackEventWithValue(this, "VideoEdit", "Apply",
                        "Position", Long.valueOf(videoEditView.getPositionMode()));
                break;
            case 2:
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Apply",
                        "Background/" + String.format("#%06X", videoEditView.getBgColor()));
                removeFragment("BackgroundFragment");
                // The blur level, -1 after choosing a colour, is stored in preferences; onCreate
                // and the blur button read it back.
                AppPreferences.setVideoBgBlurLevel(this, videoEditView.getBlurLevel());
                break;
            case 5:
                removeFragment("BlurBackgroundFragment");
                AppPreferences.setVideoBgBlurLevel(this, videoEditView.getBlurLevel());
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Apply", "VideoBlur");
                break;
            case 9:
                videoEditView.applyFrame();
                setFragmentVisible("ButtonFragment", true);
                removeFragment("FrameFragment");
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Apply", "Frame");
                ReportLogBuffer.appendLog("VideoEdit:Frame:Apply");
                break;
            case 3:
                this.isMusicEditing = false;
                ScreenTracker.exitScreen("Music_Edit");
                musicEditLayout.setVisibility(View.GONE);
                int offset = musicEditor != null ? musicEditor.getStartTime() : 0;
                AnalyticsTracker.trackEventWithValue(this, "VideoEdit", "Apply",
                        "MusicStartTime", Long.valueOf(offset));
                setFragmentVisible("ButtonFragment", true);
                break;
            // Empty input or wasItemSelected removes the current item. Otherwise the text config
            // is saved and applied to the current item, or to a new one if none exists, and the
            // item's start moves to the playback position unless the play state is 6.
            case 6:
                this.textToolActive = false;
                setFragmentVisible("ButtonFragment", true);
                removeFragment("TextFragment");
                removeNativeAd(false);
                String inputText = textConfig.getText().trim();
                TextItem item = EditItemManager.getInstance().getCurrentTextItem();
                if (inputText.equals("") || this.wasItemSelected) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                    videoEditView.setControlsVisible(true);
                    canvasView.mDisallowTouch = true;
                    canvasView.setDisableTouch(true);
                    EditItemManager.getInstance().removeItem(item);
                    textAdapter.notifyDataSetChanged();
                } else {
                    saveTextConfig();
                    if (item == null) {
                        item = new TextItem();
                        item.setText(inputText);
                        item.setContext(getApplicationContext());
                        item.setLayoutWidth(canvasView.getWidth());
                        item.setLayoutHeight(canvasView.getHeight());
                        item.init();
                        EditItemManager.getInstance().addItem(item);
                        EditItemManager.getInstance().selectItem(item);
                    } else {
                        item.setAlignment(textConfig.getAlignment());
                        item.setPorterDuffMode(textConfig.getBlendMode());
                        item.setTypeface(Typeface.createFromAsset(
                                getAssets(), textConfig.getFontName()));
                        item.setFontName(textConfig.getFontName());
                        item.setTextColor(textConfig.getColor());
                        item.setText(inputText);
                        item.updateLayout();
                    }
                    if (videoEditView.getPlayState() != 6) {
                        item.setStartTime(videoEditView.getCurrentPosition());
                        canvasView.setCurrentIndex(videoEditView.getCurrentPosition());
                    }
                }

                showSoftInput(false);
                ReportLogBuffer.appendLog("VideoEdit:Text:Apply");
                this.isNeedToSave = true;
                EditItemManager.getInstance().clearSelection();
                // With texts left or an add in progress, the time axis reopens on the item and
                // mode 7 is kept.
                if (EditItemManager.getInstance().textItems.size() <= 0
                        && !this.isAddingText) {
                    autoCheckItemVisible = false;
                } else {
                    canvasView.mDisallowTouch = false;
                    canvasView.setDisableTouch(false);
                    textToolActive = true;
                    this.isAddingText = false;
                    showTimeAxisFragment(item);
                    autoCheckItemVisible = true;
                }
                canvasView.invalidate();
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Apply", "Text");
                break;
            // Emoji apply returns to the emoji time axis while emojis exist, and to the normal
            // controls otherwise.
            case 8:
                setFragmentVisible("ButtonFragment", true);
                removeFragment("EmojiFragment");
                setAdsVisible(true);
                EditItemManager.getInstance().clearSelection();
                canvasView.mDisallowTouch = true;
                canvasView.setDisableTouch(true);
                canvasView.setScrolling(false);
                EmojiItem emojiItem = EditItemManager.getInstance().getSelectedEmoji();
                if (EditItemManager.getInstance().emojiItems.size() > 0) {
                    canvasView.mDisallowTouch = false;
                    canvasView.setDisableTouch(false);
                    textToolActive = true;
                    showEmojiTimeAxisFragment(emojiItem);
                    autoCheckItemVisible = true;
                } else {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                    videoEditView.setControlsVisible(true);
                }
                canvasView.invalidate();
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Apply", "Emoji");
                break;
            // Closing the time axis returns to the top level with canvas touches off; the controls
            // show unless the play state is 5.
            case 7:
                canvasView.mDisallowTouch = true;
                canvasView.setDisableTouch(true);
                setAdsVisible(true);
                if (videoEditView.getPlayState() != 5) {
                    videoCtrlLayout.setVisibility(View.VISIBLE);
                }
                videoEditView.setControlsVisible(true);
                EditItemManager.getInstance().clearSelection();
                setFragmentVisible("ButtonFragment", true);
                removeFragment("TimeAxisFragment");
                canvasView.invalidate();
                AnalyticsTracker.trackAlert(this, "VideoEdit", "Apply", "TextTimeAxis");
                break;
            default:
                break;
        }
        // Without a return to the time axis, edit handles hide, the toolbar returns and editMode
        // becomes -1.
        if (!autoCheckItemVisible) {
            canvasView.setShowEditHandle(false);
            setFragmentVisible("ToolbarFragment", true);
            editMode = -1;
        }
        videoEditView.setGestureEnabled(true);
        this.isNeedToSave = true;
    }

    /**
     * On the first call, creates the PhotoEditView canvas with touches disallowed. It is added to
     * previewLayout unless a view with its id is already there, and the controls and watermark are
     * brought above it.
     */
    @Override
    public final void initItemView() {
        DebugLog.log("VideoEditActivity", "initItemView");
        AppUtils.alignToEven((double) Math.min(lastLayoutWidth, lastLayoutHeight));
        if (canvasView == null) {
            if (canvasView == null) {
                canvasView = new PhotoEditView(this);
                canvasView.mDisallowTouch = true;
                canvasView.setId(R.id.preview_layout_id);
                canvasView.setScrollListener(this);
            }
            if (previewLayout.findViewById(R.id.preview_layout_id) == null) {
                previewLayout.addView(canvasView);
                videoCtrlLayout.bringToFront();
                watermarkLayout.bringToFront();
            }
            canvasView.invalidate();
        }
    }

    /**
     * Switches an existing item into text editing as mode 6 and opens the keyboard if the text
     * fragment is shown. isEditingText false means a later cancel keeps the item.
     */
    public final void hideEditHandle() {
        DebugLog.log("VideoEditActivity", "showKeyboardOnDoubleClick");
        refreshItemsState();
        setTextAlignBoxVisible(true);
        loadTextConfig();
        editMode = 6;
        this.isEditingText = false;
        this.wasItemSelected = false;
        TextEditFragment textEditFragment = (TextEditFragment)
                getFragmentByTag("TextFragment");
        if (textEditFragment != null) {
            textEditFragment.openKeyboard();
        }
    }

    @Override
    public final void stopEditingAndHideInput() {
        refreshItemsState();
        loadTextConfig();
    }

    /**
     * A text picked on the canvas moves the screen into time-axis mode 7 after a fresh snapshot.
     */
    @Override
    public final void onTextItemSelected() {
        DebugLog.log("VideoEditActivity", "showTextFragment");
        refreshItemsState();
        saveVideoState();
        loadTextConfig();
        editMode = 7;
        this.isEditingText = false;
        this.wasItemSelected = false;
    }

    /**
     * Opens the text time axis as mode 7, with only texts selectable. It reuses textAdapter, shows
     * edit handles and selects textItem in the list.
     */
    private void showTimeAxisFragment(TextItem textItem) {
        DebugLog.log("VideoEditActivity", "showTimeAxisFragment");
        saveVideoState();
        refreshItemsState();
        // 如果播放中则停止播放
        if (videoEditView.getPlayState() == 5) {
            videoEditView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        setAdsVisible(false);
        videoEditView.setControlsVisible(false);
        this.editMode = 7;
        EditItemManager.getInstance().setTimeAxisMode(true);
        EditItemManager.getInstance().setStickersSelectable(false);
        EditItemManager.getInstance().setTextsSelectable(true);
        TimeAxisFragment timeAxisFragment = (TimeAxisFragment)
                createFragment("TimeAxisFragment");
        timeAxisFragment
                .setIconColor(getResources().getColor(R.color.video_text_add_text_btn_color));
        timeAxisFragment.setAdapter(this.textAdapter);
        replaceFragment(timeAxisFragment, "TimeAxisFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);
        canvasView.setShowEditHandle(true);
        canvasView.setScrolling(true);
        timeAxisFragment.selectMedia(textItem);
    }

    /**
     * The emoji counterpart of showTimeAxisFragment: only stickers are selectable, edit handles
     * stay hidden, and emojiAdapter feeds the list.
     */
    private void showEmojiTimeAxisFragment(EmojiItem emojiItem) {
        DebugLog.log("VideoEditActivity", "showEmojiTimeAxisFragment");
        saveVideoState();
        refreshItemsState();
        // 如果播放中则停止播放
        if (videoEditView.getPlayState() == 5) {
            videoEditView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        setAdsVisible(false);
        videoEditView.setControlsVisible(false);

        this.editMode = 7;
        EditItemManager.getInstance().setTimeAxisMode(true);
        EditItemManager.getInstance().setStickersSelectable(true);
        EditItemManager.getInstance().setTextsSelectable(false);

        TimeAxisFragment fragment = (TimeAxisFragment)
                createFragment("TimeAxisFragment");
        fragment.setIconColor(Color.rgb(77, 66, 214));
        fragment.setAdapter(emojiAdapter);
        replaceFragment(fragment, "TimeAxisFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);
        canvasView.setShowEditHandle(false);
        canvasView.setScrolling(true);
        fragment.selectMedia(emojiItem);
    }

    /**
     * Applies a range drag from the time axis to a text (type 2) or an emoji (type 1), moves that
     * item on top, selects it and seeks. Action 0 moves the start and seeks to it, 1 moves both
     * ends and seeks to the start, and 2 moves the end and seeks to it. For example, with start
     * 3000 and end 8000, action 2 seeks to 8000. An out-of-range index changes no item.
     */
    @Override
    public final void onSelectionChanged(int type, int action,
                                         int itemIndex, long start, long end) {
        if (videoEditView.getPlayState() != 4) {
            videoEditView.pause();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        if ((type == 2 && itemIndex >= 0
                && itemIndex < EditItemManager.getInstance().textItems.size())
                || (type == 1 && itemIndex >= 0
                && itemIndex < EditItemManager.getInstance().emojiItems.size())) {
            EditItemManager.getInstance().clearSelection();
            TimedItem p = null;
            if (type == 2) {
                p = (TimedItem) EditItemManager.getInstance().textItems.get(itemIndex);
            } else if (type == 1) {
                p = (TimedItem) EditItemManager.getInstance().emojiItems.get(itemIndex);
            } else {
                return;
            }

            int time = 0;
            if (p != null) {
                EditItemManager.getInstance().moveToTop(p);
                EditItemManager.getInstance().clearSelection();
                EditItemManager.getInstance().selectItem(p);
                if (action == 0) {
                    time = (int) start;
                    p.setStartTime((int) start);
                } else if (action == 1) {
                    time = (int) start;
                    p.setStartTime((int) start);
                    p.setEndTime((int) end);
                } else if (action == 2) {
                    time = (int) end;
                    p.setEndTime((int) end);
                }
            }
            videoEditView.seekTo(time);
        }
    }

    /**
     * Picking a text (type 2) or an emoji (type 1) from the list moves it on top, seeks to its
     * start and selects it. Other types or indexes only pause and hide the controls.
     */
    @Override
    public final void onItemSelected(int type, int itemIndex) {
        if (videoEditView.getPlayState() != 4) {
            videoEditView.pause();
        }
        if (this.videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
        List<BaseItem> list;
        if (type == 2) {
            list = EditItemManager.getInstance().textItems;
        } else if (type == 1) {
            list = EditItemManager.getInstance().emojiItems;
        } else {
            return;
        }
        if (list == null) {
            return;
        }
        if (itemIndex >= 0 && itemIndex < list.size()) {
            EditItemManager.getInstance().clearSelection();
            TimedItem p = (TimedItem) list.get(itemIndex);
            EditItemManager.getInstance().moveToTop(p);
            videoEditView.seekTo(p.getStartTime());
            EditItemManager.getInstance().selectItem(p);
            canvasView.invalidate();
        }
    }

    private void notifyTimeAxis(int state) {
        TimeAxisFragment timeAxisFragment = (TimeAxisFragment)
                getFragmentByTag("TimeAxisFragment");
        if (timeAxisFragment != null) {
            timeAxisFragment.updatePlayButton(state);
        }
    }

    /**
     * Seeks to the cut start and clears the selection in both adapters, by setting index -1, and
     * in the manager.
     */
    @Override
    public final void onReplay() {
        if (videoEditView != null) {
            videoEditView.seekToStart();
        }
        if (textAdapter != null) {
            textAdapter.setSelectedIndex(-1);
            textAdapter.notifyDataSetChanged();
        }
        if (emojiAdapter != null) {
            emojiAdapter.setSelectedIndex(-1);
            emojiAdapter.notifyDataSetChanged();
        }

        if (EditItemManager.getInstance().selectedIndex != -1) {
            EditItemManager.getInstance().clearSelection();
            canvasView.invalidate();
        }
    }

    /**
     * Play state 5 pauses. States 4 and 6 start playback, after seeking to the start of the
     * current text when one exists, or in state 6 to the cut start with the music back at 0.
     */
    @Override
    public final void onPlayPause() {
        int state = videoEditView.getPlayState();
        if (state == 5) {
            videoEditView.pause();
        } else if (state == 4 || state == 6) {
            TextItem textItem = EditItemManager.getInstance().getCurrentTextItem();
            if (textItem != null && textItem instanceof TextItem) {
                EditItemManager.getInstance().clearSelection();
                videoEditView.seekTo(textItem.getStartTime());
            } else if (state == 6) {
                videoEditView.seekTo(videoEditView.getStartTime());
                AudioPlayer audioPlayer = videoEditView.getAudioPlayer();
                if (audioPlayer != null) {
                    audioPlayer.seekTo(0);
                }
            }
            videoEditView.play();
        }
        if (EditItemManager.getInstance().selectedIndex != -1) {
            EditItemManager.getInstance().clearSelection();
            canvasView.invalidate();
        }
        if (videoCtrlLayout.getVisibility() == View.VISIBLE) {
            videoCtrlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Double-tapping a text in the list reopens it for editing as an add, so its apply or cancel
     * goes back to the time axis.
     */
    @Override
    public final void onItemDoubleTapped(int type, int itemIndex) {
        if (type == 2 && itemIndex >= 0
                && itemIndex < EditItemManager.getInstance().textItems.size()) {
            EditItemManager.getInstance().clearSelection();
            EditItemManager.getInstance().selectItem(
                    EditItemManager.getInstance().textItems.get(itemIndex));
            hideEditHandle();
            this.isAddingText = true;
            canvasView.invalidate();
        }
    }

    /**
     * Type 2 adds a new text from the time axis and sets isAddingText; type 1 starts adding an
     * emoji.
     */
    @Override
    public final void onAddText(int type) {
        if (type == 2) {
            AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "AddText");
            ReportLogBuffer.appendLog("VideoEdit:AddText");
            this.isAddingText = true;
            showAddTextFragment();
        } else if (type == 1) {
            AnalyticsTracker.trackAlert(this, "VideoEdit", "Edit", "AddEmoji");
            ReportLogBuffer.appendLog("VideoEdit:AddEmoji");
            onEmojiFragmentShown();
            canvasView.invalidate();
        }
    }

    /**
     * A new emoji starts at the current playback position unless the play state is 6.
     */
    @Override
    protected final void onEmojiAdded(EmojiItem emojiItem) {
        super.onEmojiAdded(emojiItem);
        if (emojiItem != null && videoEditView.getPlayState() != 6) {
            emojiItem.setStartTime(videoEditView.getCurrentPosition());
            canvasView.setCurrentIndex(videoEditView.getCurrentPosition());
        }
    }

    /**
     * Passes each playback time to the canvas and redraws it.
     */
    @Override
    public final void onPlaybackTime(final long ms) {
        if (canvasView != null) {
            canvasView.setCurrentIndex((int) ms);
            canvasView.invalidate();
        }
    }

    /**
     * Only in position mode 7 does the mask follow the video's rectangle; other modes return null.
     */
    @Override
    public final RectF getMaskRect() {
        if (videoEditView.getPositionMode() == 7) {
            return videoEditView.getVideoRect();
        }
        return null;
    }

    /**
     * A valid bitmap becomes the frame's image, and otherwise mode is used as the frame colour.
     */
    @Override
    public final void onFrameBitmap(final Bitmap bitmap, final int mode) {
        FrameItem item = (FrameItem) EditItemManager.getInstance().frameItem;
        boolean isFrameNeedDraw = item != null && canvasView != null;
        if (isFrameNeedDraw) {
            item = (FrameItem) EditItemManager.getInstance().frameItem;
            if (BitmapUtils.isValid(bitmap)) {
                item.setFrameBitmap(bitmap);
            } else {
                item.setFrameColor(mode);
            }
            canvasView.invalidate();
        }

    }

    /*
	 * Shows the open-failed dialog only for the first failure.
	 */
    private void showOpenFailed(int errorCode) {
        if (openFailCount == null)
            return;
        // addAndGet makes the count atomic, so failures reported from different callbacks still
        // show a single dialog.
        if (openFailCount.addAndGet(1) <= 1) {
            reportDialog = DialogHelper.showErrorDialog(
                    this, getString(R.string.open_video_failed_hint),
                    errorCode, createDialogListener());
        }
    }

    /**
     * Turns a save result code into user feedback. A missing video or missing music shows a
     * dialog. No space is only tracked, since saveVideo already posted its hint. Any other code
     * shows the generic conversion error and reports result 101.
     */
    void handleSaveFailed(int errorCode) {
        switch (errorCode) {
            case 4357:
                DialogHelper.showErrorDialog(this, false, getString(R.string.original_video_not_found),
                        errorCode);
                AnalyticsTracker.trackFlow(this, "VideoSaveResult", AppPreferences.getVideoUriSource(this),
                        "FailedVideoNotFound");
                ScreenTracker.trackEvent("SaveVideoVideoNotFound");
                break;
            case 4358:
                DialogHelper.showErrorDialog(this, false, getString(R.string.original_music_not_found),
                        errorCode);
                AnalyticsTracker.trackFlow(this, "VideoSaveResult", AppPreferences.getVideoUriSource(this),
                        "FailedMusicNotFound");
                ScreenTracker.trackEvent("SaveVideoFailedMusicNotFound");
                break;
            case 4868:
                ScreenTracker.trackEvent("SaveVideoFailedNoSpace");
                AnalyticsTracker.trackFlow(this, "VideoSaveResult", AppPreferences.getVideoUriSource(this),
                        "FailedNoSpace");
                break;
            default:
                DialogHelper.showErrorDialog(this, true, getString(R.string.video_convert_failed_hint2),
                        errorCode);
                onSaveVideoResult(101);
                break;
        }
    }

    /**
     * Stops with an error dialog when no SD card is mounted and does nothing when
     * AppUtils.checkStorage fails. Otherwise it releases both players, logs the features used,
     * records save info and the text flag, and starts SaveVideoTask on a new thread.
     */
    void startSaveVideo() {
        int blurIndex = 0;
        if (!StorageUtils.isSdCardMounted()) {
            DialogHelper.showErrorDialog(this, false, getString(R.string.sd_card_not_mounted_hint), 4869);
            AnalyticsTracker.trackFlow(this, "VideoEditActivity", "SaveVideo", "SDCardNotMounted");
        } else if (AppUtils.checkStorage(this)) {
            videoEditView.release();
            musicEditor.releasePlayer();
            if (videoEditView.isFlipHorizontal() || videoEditView.isFlipVertical()) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Flip");
            }
            if (videoEditView.getRotationCount() != 0) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Rotate");
            }
            if (videoEditView.getBgColor() != -1) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Background");
            }
            // Counts as a cut unless the selected duration is exactly one more than the total
            // duration.
            if (videoEditView.getSelectedDuration() - 1 != videoEditView.getTotalDuration()) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Cut");
            }
            if (videoEditView.isZoomedIn()) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "ZoomIn");
            }
            if (videoEditView.isPositionChanged()) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature",
                        "Position/" + videoEditView.getPositionMode());
            }
            if (musicUri != null && musicFilePath != null) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Music");
                String builtInName = null;
                for (String name : BuiltInAudioNames.names) {
                    if (musicFilePath.contains(name)) {
                        builtInName = name;
                        break;
                    }
                }
                if (builtInName != null) {
                    AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature",
                            "Music/Style-Inshot-" + builtInName);
                } else {
                    AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Music/Style-Userself");
                }
            }
            if (videoEditView.getBlurLevel() != -1) {
                StringBuilder builder = new StringBuilder("BlurBg/");
                // Blur levels are renumbered for the log: 0 becomes 5, 1 becomes 4, 2 becomes 1, 3
                // becomes 2 and 4 becomes 3. Level 2 therefore logs BlurBg/1, and any other level
                // logs BlurBg/0.
                switch (videoEditView.getBlurLevel()) {
                    case 0:
                        blurIndex = 5;
                        break;
                    case 1:
                        blurIndex = 4;
                        break;
                    case 2:
                        blurIndex = 1;
                        break;
                    case 3:
                        blurIndex = 2;
                        break;
                    case 4:
                        blurIndex = 3;
                        break;
                    default:
                        break;
                }
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature",
                        builder.append(blurIndex).toString());
            }
            if (watermarkEnabled && videoEditView.getBlurLevel() != -1 && videoEditView.getPositionMode() != 7) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Watermark");
            }
            if (EditItemManager.getInstance().textItems.size() > 0) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature",
                        "Text/" + EditItemManager.getInstance().textItems.size());
            }
            if (EditItemManager.getInstance().emojiItems.size() != 0) {
                AnalyticsTracker.trackSave(this, "VideoEditActivity", "SaveFeature", "Emoji");
            }
            GaReporter.onSaveStarted();
            AppPreferences.setSaveInfo(this, AppUtils.getSaveInfo(this));
            if (EditItemManager.getInstance().textItems.size() > 0) {
                AppPreferences.getPrefs(this).edit().putBoolean("saveVideoWithText", true).commit();
            } else {
                AppPreferences.getPrefs(this).edit().remove("saveVideoWithText").commit();
            }
            if (dstVideoSize >= 1080) {
                AnalyticsTracker.trackSave(this, "SaveVideo", dstVideoSize + "P", Build.MODEL);
            }
            new Thread(new SaveVideoTask(this)).start();
        }
    }

    /**
     * Runs messages on the thread that created it. It holds the activity only through a
     * WeakReference, so queued messages don't keep a finished activity in memory, and a message
     * arriving after the activity is collected is dropped.
     */
    private static final class ActivityHandler extends Handler {
        public WeakReference<VideoEditActivity> activityRef;

        public ActivityHandler(VideoEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            VideoEditActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            DebugLog.log("", "VideoEdit handleMessage:" + msg.what);
            switch (msg.what) {
                case 2: {
                    StringBuilder s = new StringBuilder();
                    s.append((String) msg.obj).append(",");
                    if (!(msg.arg1 > 0)) {
                        long spendTime =
                                (System.currentTimeMillis() - activity.editStartTime) / 1000;
                        s.append(",SpendTime=" + spendTime).append(",");
                    }
                    if (!(msg.arg2 > 0)) {
                        s.append(AppUtils.getDeviceInfo(activity));
                    }
                    break;
                }
                // An arg1 of 1 opens the saved file; other values only scan it. A return-to-app
                // tip follows in both cases.
                case 4097: {
                    if (msg.arg1 == 1) {
                        AppUtils.openMediaFile(activity, activity.savedVideoPath, "video/mp4");
                    } else {
                        AppUtils.scanMediaFile(activity, activity.savedVideoPath, "video/mp4");
                    }
                    AppUtils.showToast(activity, activity.getString(R.string.returnapp_tip));
                    break;
                }
                // Releases both players when they exist.
                case 4098: {
                    if (activity.videoEditView != null) {
                        activity.videoEditView.release();
                    }
                    if (activity.musicEditor != null) {
                        activity.musicEditor.releasePlayer();
                    }
                    break;
                }
                case 4099: {
                    if (activity.videoEditView != null) {
                        activity.videoEditView.resetBackground();
                    }
                    break;
                }
                // arg1 carries the init result, with 1 meaning success, and it completes the init
                // half of tryFinishLoad. A result of 4353 logs the URI, path and file check before
                // the failure report and dialog.
                case 4100: {
                    int value = msg.arg1;
                    activity.isInitDone = true;
                    activity.isInitSucceeded = value == 1;
                    activity.tryFinishLoad();
                    if (value != 1) {
                        EventLogger.logInitResult(CodecErrors.getErrorName(value));
                        AnalyticsTracker.trackFlow(activity, "initVideoInfo",
                                AppPreferences.getVideoUriSource(activity), CodecErrors.getErrorName(value));
                        if (value == 4353) {
                            DebugLog.log("VideoEditActivity", "orgUri=" + activity.orgVideoUri.toString());
                            DebugLog.log("VideoEditActivity", "orgPath=" + activity.orgInputFilePath);
                            if (activity.orgInputFilePath != null) {
                                DebugLog.log("VideoEditActivity",
                                        "FileExistTest=" + FileUtils
                                                .exists(activity.orgInputFilePath));
                            }
                        }
                        CrashReporter.report(activity, new Exception("Fake Exception:Failed to init:" + value), false, false);
                        activity.showOpenFailed(value);
                    } else {
                        EventLogger.logInitResult("Success");
                        AnalyticsTracker.trackFlow(activity, "initVideoInfo", AppPreferences.getVideoUriSource(activity), "Success");
                        if (activity.isInitSucceeded && activity.isLoadSucceeded) {
                            ScreenTracker.trackEvent("LoadVideoSuccess");
                        }
                    }
                    break;
                }
                case 4101:
                    activity.updateWatermarkVisibility();
                    break;
                case 4102:
                    activity.videoCtrlLayout.setVisibility(msg.arg1);
                    break;
                case 4104: {
                    String musicFile = String.valueOf(msg.obj);
                    activity.onMusicSelected(musicFile);
                    break;
                }
                // Cancels text mode 6, then refreshes the time axis list. With no time axis shown
                // and an add in progress, it opens a new text time axis with canvas touches on.
                case 16384: {
                    activity.onModeChanged(6);
                    TimeAxisFragment timeAxisFragment = (TimeAxisFragment)
                            activity.getFragmentByTag("TimeAxisFragment");
                    if (timeAxisFragment != null) {
                        BaseAdapter adapter = timeAxisFragment.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        timeAxisFragment.updateListHeight();
                    } else {
                        if (activity.isAddingText) {
                            activity.isAddingText = false;
                            activity.showTimeAxisFragment(null);
                            activity.canvasView.mDisallowTouch = false;
                            activity.canvasView.setDisableTouch(false);
                        }
                    }
                    break;
                }
                // Both messages reopen text editing as an add.
                case 16385:
                case 16387: {
                    activity.isAddingText = true;
                    activity.hideEditHandle();
                    break;
                }
                // Selects the current item in the time axis, pauses unless the play state is 4,
                // and seeks to the item's start.
                case 16386: {
                    TimedItem timedItem = (TimedItem) EditItemManager.getInstance().getCurrentItem();
                    TimeAxisFragment timeAxisFragment = (TimeAxisFragment)
                            activity.getFragmentByTag("TimeAxisFragment");
                    if (timeAxisFragment != null) {
                        timeAxisFragment.selectMedia(timedItem);
                    }
                    if (activity.videoEditView.getPlayState() != 4) {
                        activity.videoEditView.pause();
                    }
                    if (timedItem != null) {
                        activity.videoEditView.seekTo(timedItem.getStartTime());
                        activity.canvasView.invalidate();
                    }
                    break;
                }
                case 16388: {
                    activity.canvasView.invalidate();
                    break;
                }
                default:
                    break;
            }
        }
    }

}

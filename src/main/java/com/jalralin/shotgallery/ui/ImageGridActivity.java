/*
 * Hosts the single-selection gallery grid and sends the user's pick to the image or video editor.
 * In onCreate the intent's MIME type sets mediaType and the shared static video-mode flag. The
 * grid view scans on resume, resets on pause and is released on destroy. A pick arrives either
 * from the grid through onImageSelected or from a system picker that selectFromGallery starts and
 * onActivityResult answers. Both paths end in openEditor, which writes the shared AppState, starts
 * the editor and finishes this activity.
 */
package com.jalralin.shotgallery.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.MainActivity;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.ga.AnalyticsCounter;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.listener.GallerySelectListener;
import com.jalralin.shotgallery.display.GalleryMode;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.GalleryIntents;
import com.jalralin.util.ReportLogBuffer;

import java.util.ArrayList;

public class ImageGridActivity extends FragmentActivity implements GallerySelectListener {

    private String mediaType;
    private GallerySingleSelectGroupView selectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String type = getIntent().getType();
        if (TextUtils.equals("image/*", type)) {
            mediaType = "image/*";
            GalleryMode.VideoModeCheck.videoMode = false;
        } else {
            mediaType = "video/*";
            GalleryMode.VideoModeCheck.videoMode = true;
        }

        super.onCreate(savedInstanceState);
        // The recent folder is reset only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            AppPreferences.setRecentVideoFolder(this, "/Recent");
        }

        setContentView(R.layout.image_grid_activity);

        selectView = (GallerySingleSelectGroupView) findViewById(R.id.single_select_gallery_view);
        selectView.setSelectListener(this);

        View galleryCollage = findViewById(R.id.btn_gallery_collage);
        // The == check depends on mediaType always holding one of the literal strings, which every
        // assignment in this class does; only photo mode shows the collage button.
        galleryCollage.setVisibility(mediaType == "image/*" ? View.VISIBLE : View.GONE);
        galleryCollage.setOnClickListener(new CollageClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReportLogBuffer.appendLog("ImageGrid:onActivityResult:" + requestCode
                + ",resultCode=" + resultCode);

        // Request code 5 picks a photo, 7 picks a video; the gallery returned OK without any data
        if ((requestCode == 5 || requestCode == 7)
                && resultCode == RESULT_OK
                && data == null) {

            // Type always ends up as 5 or 7 here, because the outer condition admits only those
            // codes; it picks both the toast text and the error label.
            String source = "";
            int type = 0;
            if (requestCode == 5) {
                source = "Photo: Failure delivering result";
                type = 5;
            } else if (requestCode == 7) {
                source = "Video: Failure delivering result";
                type = 7;
            }

            Context context = getApplicationContext();
            int hintId = (type == 5)? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
            Toast.makeText(context, getResources().getString(hintId),
                    Toast.LENGTH_SHORT).show();

            AnalyticsTracker.trackError(this, source, "Intent data = null", Build.MODEL);
        } else if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Uri selectUri = null;
            String source = "Unknown";
            boolean isPhoto = false;
            switch (requestCode) {
                case 5:
                    selectUri = data.getData();
                    AppState.orgFileSource = AppState.FileSource.PhotoFromGallery;
                    source = "SelectPhoto";
                    isPhoto = true;
                    if (selectUri != null) {
                        try {
                            // Grants read access on the picked Uri to the com.jalralin.instashou
                            // package, so that package can open the file.
                            grantUriPermission("com.jalralin.instashou", selectUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AnalyticsTracker.trackError(this,
                                    "ImageGridActivity",
                                    "Photo grantUriPermission Exception", selectUri.toString());
                            // If the grant fails for a Google Photos provider Uri, a non-cloud
                            // item is rewritten through AppUtils.getRealUri. A cloud item is set
                            // to null, which leads to the failure toast below.
                            String uri = selectUri.toString();
                            if (uri.startsWith("content://com.google.android.apps.photos.contentprovider")) {
                                if (!AppUtils.isCloudUri(selectUri)) {
                                    uri = AppUtils.getRealUri(uri);
                                    selectUri = Uri.parse(uri);
                                } else {
                                    selectUri = null;
                                }
                            }
                        }
                    }
                    break;
                case 7:
                    selectUri = data.getData();
                    AppState.orgFileSource = AppState.FileSource.VideoFromGallery;
                    source = "SelectVideo";
                    if (selectUri != null) {
                        try {
                            grantUriPermission("com.jalralin.instashou", selectUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AnalyticsTracker.trackError(this,
                                    "ImageGridActivity",
                                    "Video grantUriPermission Exception", selectUri.toString());
                        }
                    }
                    break;
                default:
                    break;
            }

            // The actual file type decides which editor opens
            int fileType = AppUtils.getMediaType(this, selectUri);

            // A fileType of 0 forces photo and 1 forces video, and a mismatch with the picker that
            // returned the file is counted; any other value keeps the picker's guess. For example,
            // code 7 with fileType 0 is counted as an image from the video picker and goes to the
            // image editor.
            if (fileType == 0) {
                if (!isPhoto) {
                    AnalyticsCounter.trackImageFromVideoPicker();
                }
                isPhoto = true;
            } else if (fileType == 1) {
                if (isPhoto) {
                    AnalyticsCounter.trackVideoFromPhotoPicker();
                }
                isPhoto = false;
            }

            // This must be set before openEditor, which reads mediaType to choose the editor class
            // and the file source.
            mediaType = isPhoto ? "image/*" : "video/*";
            DebugLog.log("ImageGridActivity", "onActivityResult source=" + source);
            // A null Uri here comes from missing data, a dropped cloud item or an unhandled
            // request code, and it shows the failure hint for the resolved media kind.
            if (selectUri != null) {
                openEditor(selectUri, false);
                DebugLog.log("ImageGridActivity",
                        "GlobalData.orgFileSource=" + AppState.orgFileSource);

                super.onActivityResult(requestCode, resultCode,
                        data);
            } else {
                Context context = getApplicationContext();
                int hintId = isPhoto ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
                Toast.makeText(context, getResources().getString(hintId),
                        Toast.LENGTH_SHORT).show();
                AnalyticsTracker.trackError(this, source, "UriIsNull", Build.MODEL);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid rescans on every resume and drops its data on every pause, so its contents are
        // rebuilt each time the activity returns to the foreground.
        selectView.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        selectView.resetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectView.release();
    }

    /**
     * Builds the editor intent, marks the gallery as the origin, starts ImageEditActivity or
     * VideoEditActivity according to mediaType and then finishes this activity. With a null uri
     * (the collage entry) no filePath is sent and selectPaths is empty; otherwise both carry
     * uri.toString().
     */
    final void openEditor(Uri uri,final boolean entryCollage) {
        Intent intent = new Intent();
        ArrayList<String> paths = new ArrayList<String>(1);
        if (uri != null) {
            intent.putExtra("filePath", uri.toString());
            paths.add(uri.toString());
        }
        intent.putExtra("entryCollage", entryCollage);
        intent.putStringArrayListExtra("selectPaths", paths);

        AppState.fromGallery = true;
        if ("image/*".equals(mediaType)) {
            // This overwrites the source set in onActivityResult: for example, an image returned
            // by the video picker ends up as PhotoFromGallery.
            AppState.orgFileSource = AppState.FileSource.PhotoFromGallery;
        } else if ("video/*".equals(mediaType)) {
            AppState.orgFileSource = AppState.FileSource.VideoFromGallery;
        }

        VideoServicePrefs.setSaveVideoStatus(this, true);
        final boolean isImage = TextUtils.equals("image/*", mediaType);
        intent.setClass(this, isImage ? ImageEditActivity.class
                : VideoEditActivity.class);
        startActivity(intent);
        // finish only schedules the end of the activity, so the analytics calls below still run.
        finish();

        AnalyticsTracker.trackRare(this, "ImageGridActivity", "MainToEdit",
                isImage ? "SelectPhoto" : "SelectVideo");
        if (isImage) {
            ScreenTracker.trackEvent("MainToImageEdit");
        } else {
            ScreenTracker.trackEvent("MainToVideoEdit");
        }
    }

    @Override
    public final void onImageSelected(Uri uri) {
        // A null Uri from the grid is ignored, and the grid stays open.
        if (uri != null) {
            openEditor(uri, false);// Show shot edit page
            DebugLog.log("ImageGridActivity", "show shot edit page-Uri:"
                    + uri.toString());
        }
    }

    @Override
    public final void selectFromGallery() {
        // Request code 5 picks a photo, 7 picks a video
        int code = 5;
        // The code stays 5 if mediaType holds neither value.
        if ("image/*".equals(mediaType)) {
            code = 5;
        } else if ("video/*".equals(mediaType)) {
            code = 7;
        }

        ReportLogBuffer.appendLog("Main:selectFromGallery");
        String type = code == 5 ? "image" : "video";
        String mimeType = type + "/*";
        
        // Tries up to three pickers in order and stops at the first one that launches: the Samsung
        // Galaxy pick intent when that preference is on, then the standard pick intent, then
        // ACTION_GET_CONTENT.
        boolean success = false;
        boolean usingSumsungGalaxy = AppPreferences.isUsingSamsungGalaxy(this);
        DebugLog.log("ImageGridActivity", "usingSumsungGalaxy=" + usingSumsungGalaxy);
        if (usingSumsungGalaxy) {
            try {
                AnalyticsTracker.trackError(this, "SelectFromGallery", type, "StartSumsungGalaxy");
                startActivityForResult(
                        GalleryIntents.createPickIntent(this, mimeType, usingSumsungGalaxy),
                        code);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsTracker.trackError(this, "SelectFromGallery", type, "StartSumsungGalaxyFailed");
            }
        }
        if (!success) {
            try {
                AnalyticsTracker.trackError(this, "SelectFromGallery", type, "StartActionPick");
                startActivityForResult(GalleryIntents.createPickIntent(this, mimeType, false),
                        code);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsTracker.trackError(this, "SelectFromGallery", type, "StartActionPickFailed");
            }
        }
        
        if (!success) {
            try {
                AnalyticsTracker.trackError(this, "SelectFromGallery", type, "StartActionGetContent");
                ReportLogBuffer.appendLog("Main:selectFromGallery");
                final String photoType = "image/*";
                final String videoType = "video/*";
                String t = code == 5? photoType : videoType;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(t);
                PackageManager pkgMgr = getPackageManager();
                // GET_CONTENT is launched only if some app resolves it; otherwise the file source
                // is reset to None and nothing opens.
                if (intent.resolveActivity(pkgMgr) != null) {
                    startActivityForResult(intent, code);
                } else {
                    AppState.orgFileSource = AppState.FileSource.None;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsTracker.trackError(this, "SelectFromGallery", type, "StartActionGetContentFailed");
            }
        }

        // The Samsung Galaxy preference is switched off after every attempt, whichever picker ran
        // or failed.
        AppPreferences.disableSamsungGalaxy(this);
    }

    /**
     * Returns to MainActivity with RESULT_CANCELED: it clears fromGallery, recycles
     * GalleryImageView's icon and finishes this activity. When the runtime class is MainActivity,
     * it only logs.
     */
    @Override
    public final void returnToMain() {
        DebugLog.log("ImageGridActivity", "start return2MainActivity");

        final Class<?> clazz = getClass();
        if (clazz.equals(MainActivity.class)) {
            DebugLog.log("ImageGridActivity", "Call return2MainActivity From MainActivity");
        } else {
            AppState.fromGallery = false;
            GalleryImageView.recycleIcon();
            Intent intent = new Intent(this, MainActivity.class);
            setResult(RESULT_CANCELED, intent);
            startActivity(intent);
            finish();
            DebugLog.log("ImageGridActivity", "finished return2MainActivity");
        }


    }
}

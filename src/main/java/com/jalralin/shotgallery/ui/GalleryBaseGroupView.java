/*
 * Shared base for gallery grid panels that scan the device's media by folder and show one folder
 * at a time in a grid. The constructor runs init, which gets the layout from the subclass through
 * chooseLayout, inflates it, sizes thumbnails from the screen width, picks the video or image MIME
 * type from the global mode flag and creates the thumbnail loader. Only after that does it let the
 * subclass bind views and build its adapter on that loader. startScan launches a library scan
 * thread whose onResult builds the folder popup and opens a folder, and popup picks come back
 * through onClassifySelected. folderItems keeps each folder's checked items across folder
 * switches.
 */
package com.jalralin.shotgallery.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.listener.GallerySelectListener;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.browse.BrowseMediaLibraryThread;
import com.jalralin.shotgallery.browse.GalleryBaseAdapter;
import com.jalralin.shotgallery.browse.MediaThumbnailLoader;
import com.jalralin.shotgallery.display.GalleryMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class GalleryBaseGroupView extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, BrowseMediaLibraryThread.BrowseResultCallback, MediaClassifyPopup.ClassifyListener {
    protected GridView gridView;
    protected View headerView;
    protected TextView titleView;
    protected View categoryView;
    protected MediaClassifyPopup folderPopup;
    protected ImageView classifyIcon;
    /**
     * Checked items per folder path, saved when a folder is left and handed back to the adapter by
     * selectFolder when that folder is shown again.
     */
    protected Map<String, List<MediaItem>> folderItems = new HashMap<>();
    protected GallerySelectListener selectListener;
    protected int thumbSize;
    protected int thumbSpacing;
    protected String mimeType;
    protected String recentTitle;
    /**
     * File paths picked across folders, kept apart from the per-folder checked lists in
     * folderItems.
     */
    protected ArrayList<String> selectedPaths = new ArrayList<>();
    protected MediaThumbnailLoader dataManager;
    protected GalleryBaseAdapter folderAdapter;
    protected BrowseMediaLibraryThread scanner;
    /**
     * Set by the subclass in chooseLayout; init reads it before inflating.
     */
    protected int layoutRes;

    protected abstract void bindViews(View view);

    protected abstract void chooseLayout();

    public GalleryBaseGroupView(Context context) {
        super(context);
        init(context, null);
    }

    public GalleryBaseGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GalleryBaseGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public GalleryBaseGroupView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Shows the folder list only after onResult has created the popup, and only while the popup is
     * hidden; onClassifySelected and onClassifyDismissed swap the sign_less icon back to
     * sign_more.
     */
    protected void showFolderPopup() {
        if (!(this.folderPopup == null || this.folderPopup.isShowing())) {
            this.classifyIcon.setImageResource(R.drawable.sign_less);
            this.folderPopup.showAsDropDown(findViewById(R.id.frame_photo_header));
        }
    }

    protected final void dismissFolderPopup() {
        if (this.folderPopup != null && this.folderPopup.isShowing()) {
            this.folderPopup.dismiss();
        }
    }

    protected void selectFolder(String folderPath, List<MediaItem> items) {
        String showname = folderPath;
        // The title shows only the last path segment, so "/storage/DCIM/Camera" becomes "Camera";
        // a name without a slash is shown whole.
        if (folderPath.contains("/")) {
            showname = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        }
        this.titleView.setText(showname);
        this.folderAdapter.setItems(folderPath, items);
        List<MediaItem> checkedItems = this.folderItems.get(folderPath);
        // Restores the checks that onClassifySelected saved for this folder; a folder that was
        // never left before gives null.
        this.folderAdapter.restoreChecked(checkedItems);
        AppPreferences.setRecentVideoFolder(getContext(), folderPath);
    }

    /**
     * Each call starts a fresh scan thread that reports through onResult and unpauses thumbnail
     * loading; it uses dataManager without a null check, so it has to run before release.
     */
    public final void startScan() {
        this.scanner = new BrowseMediaLibraryThread(getContext(), this.mimeType, this);
        this.scanner.start();
        this.dataManager.setPaused(false);
        this.folderAdapter.notifyDataSetChanged();
    }

    /**
     * Stops and drops the scan thread, then clears the loader and leaves it paused until the next
     * startScan.
     */
    public final void resetData() {
        if (this.scanner != null) {
            this.scanner.interrupt();
            this.scanner = null;
        }
        this.dataManager.reset();
        this.dataManager.setPaused(true);
        this.dataManager.pause();
    }

    /**
     * Interrupts the scan but keeps the thread reference, unlike resetData and release.
     */
    public final void pauseScan() {
        if (this.scanner != null) {
            this.scanner.interrupt();
        }
        dismissFolderPopup();
    }

    /**
     * Cancels loader tasks before releasing the loader, then nulls it; startScan and resetData
     * dereference dataManager, so they need to run before this.
     */
    public void release() {
        if (this.scanner != null) {
            this.scanner.interrupt();
            this.scanner = null;
        }
        this.dataManager.cancelTasks();
        this.dataManager.release();
        this.dataManager = null;
    }

    public final void setSelectListener(GallerySelectListener listener) {
        this.selectListener = listener;
    }

    protected void init(Context context, AttributeSet attrs) {
        // chooseLayout has to run first because inflate reads the layoutRes it sets.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        chooseLayout();
        View view = inflater.inflate(this.layoutRes, this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        // Thumbnail size grows with the screen width
        int thumbSize = 75;
        // A width up to 480 px keeps 75, 481 to 1439 px gives 100, and 1440 px or more gives 160;
        // a 1080 px wide screen gets 100.
        if (displayMetrics.widthPixels > 480) {
            if (480 >= displayMetrics.widthPixels || displayMetrics.widthPixels >= 1440) {
                if (displayMetrics.widthPixels >= 1440) {
                    thumbSize = 160;
                }
            } else {
                thumbSize = 100;
            }
        }
        this.thumbSize = thumbSize;
        this.thumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        if (GalleryMode.VideoModeCheck.videoMode) {
            this.mimeType = "video/*";
        } else {
            this.mimeType = "image/*";
        }
        // The loader is created here, before bindViews, because subclasses build their grid
        // adapter on it.
        this.dataManager = new MediaThumbnailLoader(getContext(), this.thumbSize, TextUtils.equals(this.mimeType, "video/*"));
        this.recentTitle = context.getResources().getString(R.string.recent);
        bindViews(view);
    }

    @Override
    public void onResult(TreeMap<String, List<MediaItem>> folders) {
        this.folderPopup = new MediaClassifyPopup(getContext());
        this.folderPopup.setLoader(this.dataManager);
        this.folderPopup.showClassifyList(folders);
        this.folderPopup.setListener(this);
        if (folders.size() > 0) {
            // Falls back to the first folder in the TreeMap's sorted key order when no recent
            // folder is stored or this scan did not find it.
            String recentFolder = AppPreferences.getPrefs(getContext()).getString("RecentVideoFolder", null);
            if (TextUtils.isEmpty(recentFolder) || !folders.containsKey(recentFolder)) {
                recentFolder = folders.firstKey();
            }
            selectFolder(recentFolder, folders.get(recentFolder));
        }
        // The folder button is shown even when the scan found no folders.
        this.categoryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClassifySelected(String path, List<MediaItem> items) {
        // Saves the checks of the folder being left, so that selectFolder can restore them when it
        // is reopened.
        String oldSelectedFolder = this.folderAdapter.getFolderPath();
        if (oldSelectedFolder != null) {
            this.folderItems.put(oldSelectedFolder, this.folderAdapter.getCheckedItems());
        }
        this.classifyIcon.setImageResource(R.drawable.sign_more);
        selectFolder(path, items);
    }

    @Override
    public final void onClassifyDismissed() {
        this.classifyIcon.setImageResource(R.drawable.sign_more);
    }
}

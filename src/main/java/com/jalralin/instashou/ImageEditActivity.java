/*
 * Runs the photo editing screen for one image or a collage. It works out which images to open from
 * the launching intent or a saved bundle, builds a GridContainerItem drawn by a PhotoEditView, and
 * loads its bitmaps on ImageLoadTask. Tool buttons in onClick set editMode and attach a fragment;
 * onToolSelected applies the open tool and onModeChanged cancels it, and both return editMode to
 * -1 except where noted. Background tasks and fragments reach the activity through ActivityHandler
 * messages, whose cases call the static helpers and tool methods on the thread that created the
 * handler. Saving draws every EditItemManager item into one bitmap, trying each FrameRenderer size
 * in turn, copies chosen EXIF tags from the source, and opens ResultPageActivity with a state
 * bundle that can rebuild this editor.
 */
package com.jalralin.instashou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalralin.instashou.common.BaseAsyncTask;
import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.BitmapLoadTask;
import com.jalralin.instashou.common.GridContainerItem;
import com.jalralin.instashou.common.GridImageItem;
import com.jalralin.instashou.common.ImageItemUtils;
import com.jalralin.instashou.common.PhotoEditView;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.filter.ISCropFilter;
import com.jalralin.instashou.fragment.BlurBackgroundFragment;
import com.jalralin.instashou.fragment.ButtonFragment;
import com.jalralin.instashou.fragment.FilterEditFragment;
import com.jalralin.instashou.fragment.FrameFragment;
import com.jalralin.instashou.fragment.PhotoCollageFragment;
import com.jalralin.instashou.fragment.PhotoRotateFragment;
import com.jalralin.instashou.fragment.PositionFragment;
import com.jalralin.instashou.fragment.TextEditFragment;
import com.jalralin.instashou.fragment.ToolbarFragment;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.layout.LayoutTemplates;
import com.jalralin.instashou.layout.PhotoGridParams;
import com.jalralin.instashou.listener.CollageTemplateListener;
import com.jalralin.instashou.listener.CollageAdjustListener;
import com.jalralin.instashou.listener.MultiSelectListener;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.instashou.widget.EditLayoutView;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.ErrorDialogHelper;
import com.jalralin.util.ErrorLog;
import com.jalralin.util.FileUtils;
import com.jalralin.util.FrameRenderer;
import com.jalralin.util.ImageLoader;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.StorageUtils;

import inshot.photoeditor.turbojpeg.TurboJpegEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * One screen for editing a single image or a collage. editMode holds the open tool: -1 none, 1
 * position, 2 background, 4 filter, 5 blur background, 6 text, 8 emoji, 9 frame, 10 rotate, 11
 * collage. Results of background work reach the UI through ActivityHandler messages.
 */
public class ImageEditActivity extends AbstractEditActivity implements View.OnClickListener, FilterEditFragment.FilterChangeListener, BlurBackgroundFragment.SelectPhotoCallback, MultiSelectListener, CollageTemplateListener, CollageAdjustListener {
    /**
     * Root of everything drawn on the canvas. initItemView takes it from EditItemManager's current
     * container or creates and registers a new one, and every tool reads and mutates it.
     */
    public GridContainerItem mGridContainerItem;
    /**
     * Source URI of the image being worked on. It is repointed to the selected grid item before
     * filter previews and crop, and saveImageWithSize copies EXIF tags from the file it resolves
     * to.
     */
    Uri mOrgFileUri;
    /**
     * Scaled copy made by updateFilterThumbnail; the old one is recycled before each replacement
     * and again when the activity finishes in onPause.
     */
    Bitmap mThumbnailBitmap;
    /**
     * The one loader task held at a time; loadImage cancels the previous task before replacing it,
     * and onPause cancels it when finishing.
     */
    private ImageLoadTask mImageLoadTask;
    private View mCollageMenuBackground;
    private View mCollageMenuLayout;

    /**
     * Set by loadImage and cleared only when a load succeeds in onFinishedLoadingImage; while it
     * is true, onToolbarButton defers its refit into mPendingEventRunnable. A failed load leaves
     * it set.
     */
    private boolean mPendingLoadingOrCancelConfirm = false;
    /**
     * Read from the intent only on a fresh start, so a recreated activity keeps false; when true,
     * initItemView applies the intent's crop filter once and then clears it.
     */
    private Boolean mFromCropPage = false;
    /**
     * Holds isChanged as it was when the filter or position tool opened; onModeChanged writes it
     * back on every cancel.
     */
    private boolean mChangedBeforeTool = true;
    /**
     * Output path chosen by FrameRenderer.getSavePath when a save really renders; it survives
     * saveState and is sent to the result page.
     */
    private String mSavedImagePath;
    private GPUImageView mGPUImageView;
    private jp.co.cyberagent.android.gpuimage.d mGPUFilter;

    // 为true时不能调用loadImage（保存中或滤镜处理中）
    boolean mDontLoadImage = false;
    /**
     * Only carried through saveState and restoreState.
     */
    private String mFilteredImagePath;
    /**
     * Bundle this screen was restored from: the result page's or crop page's copy in the intent,
     * or the system's saved state; null on a fresh open. ImageLoadTask reads GPU filters from it
     * and startBlurBackground reads a blur level from it.
     */
    private Bundle mSavedInstanceState;
    /**
     * Only tells the analytics in onFinishedLoadingImage whether this was the first load of a
     * fresh open.
     */
    private boolean mFirstLoad = false;
    /**
     * Set when the filter button starts a preview load so that a second tap is only logged;
     * clearPendingFilter resets it.
     */
    boolean mPendingFilter = false;
    /**
     * Set when the blur tool starts a photo pick and saved in the bundle; if it is restored as
     * true, a finished load reapplies the saved extras and reopens the blur tool.
     */
    private boolean mFromCustomBlurBg = false;
    /**
     * Flipped to true and notified under its own monitor each time a load finishes, so a thread
     * waiting on it wakes once the image is ready.
     */
    AtomicBoolean mLoadedLatch = new AtomicBoolean(false);
    /**
     * Carries a true isChanged from a restored bundle to onFinishedLoadingImage, because
     * restoreState can run before mGridContainerItem exists.
     */
    private boolean mItemChangedOnSave = false;
    /**
     * Container extras from the restored bundle; reapplied after loading only when returning to
     * the custom blur flow.
     */
    private Bundle mItemStateBundle = null;
    /**
     * Work held back until the current load succeeds; onFinishedLoadingImage runs it once and
     * clears it.
     */
    private Runnable mPendingEventRunnable;
    /**
     * True while blur background was entered from the background tool, so cancelling blur reopens
     * background; onClick clears it whenever no tool is open.
     */
    private boolean mPendingBlurBgWhenTravelingInBlurBg = false;
    /**
     * Image paths in slot order; the first one also becomes mOrgFileUri in onCreate.
     */
    ArrayList<String> mSelectPaths = null;
    /**
     * Slot layout of the grid, one PointF array per slot. It comes from LayoutTemplates for the
     * photo count or from a chosen template, and saveState stores each slot's array separately.
     */
    private PointF[][] mSelectPointList = null;
    /**
     * The layout in place at the last successful load; saveState compares it by reference with
     * mSelectPointList to decide between saving item matrices and refreshing the grid items.
     */
    private PointF[][] mShowSelectPointList = null;
    /**
     * Square side used while the collage gallery is open; 0 means not measured yet, and once set
     * it is reused for every later opening and compared in onResume.
     */
    private int mMiddleLayoutHeightWhenCollageGalleryShow = 0;
    /**
     * Preview height measured the first time the gallery opened; used to refit the grid when the
     * gallery closes and before saving state.
     */
    int mPreviewLayoutHeightWhenCollageGalleryShow = 0;

    /**
     * Handler message 1 lands here with the save code in arg1; restoreViews is true so a failed
     * save rebuilds the views that onConfirmSaveClicked took down.
     */
    static void deliverSaveResult(ImageEditActivity activity, int code) {
        activity.onSaveResult(code, true);
    }

    /**
     * Replaces the filter thumbnail with a scaled copy that covers the thumbnail box at the
     * source's aspect ratio, then recycles the source, so callers must not use bitmap afterwards.
     */
    static void updateFilterThumbnail(ImageEditActivity activity, Bitmap bitmap) {
        FilterEditFragment fragment = (FilterEditFragment) activity.getFragmentByTag("ImageFilterEditFragment");
        if (fragment != null) {
            fragment.pauseFilters();
        }
        BitmapUtils.recycle(activity.mThumbnailBitmap);
        int width = activity.getResources().getDimensionPixelSize(R.dimen.filter_thumbnail_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.filter_thumbnail_height);
        // The side with the larger scale factor fixes the size: for a 1000x500 bitmap and a
        // 100x100 box, 100/1000 is less than 100/500, so height stays 100 and width becomes 200.
        if ((float) width / bitmap.getWidth() > (float) height / bitmap.getHeight()) {
            height = Math.round((float) width * bitmap.getHeight() / bitmap.getWidth());
        } else {
            width = Math.round((float) height * bitmap.getWidth() / bitmap.getHeight());
        }
        activity.mThumbnailBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        BitmapUtils.recycle(bitmap);
    }

    /**
     * Hands a picked blur background to the blur fragment; nothing happens when that fragment is
     * not attached.
     */
    static void deliverBlurBackgroundUri(ImageEditActivity activity, Uri uri) {
        activity.setBlurBackgroundUri(uri);
    }

    /**
     * Handler message 2 arrives here with a result code in arg1 and closes the filter tool.
     * editMode becomes -1 here rather than in onToolSelected, which skips that step for mode 4,
     * and the toolbar and button bar removed on apply are recreated.
     */
    static void onFilterApplied(ImageEditActivity activity, int code) {
        AnalyticsTracker.trackPrimary(activity, "ImageEdit", "Filter", "ApplyDone");
        ReportLogBuffer.appendLog("ImageEdit:Filter:ApplyDone");
        // A nonzero code shows an error dialog, but the teardown below still runs so the screen
        // leaves filter mode either way.
        if (code != 0) {
            DialogHelper.showErrorDialog(activity, true, activity.getString(R.string.apply_filter_failed_tip), code);
        }
        activity.dismissProgressDialog();
        activity.mDontLoadImage = false;
        activity.replaceFragment(new ToolbarFragment(), "ToolbarFragment", R.id.top_layout, false);
        activity.replaceFragment((ButtonFragment) activity.createFragment("ButtonFragment"), "ButtonFragment", R.id.bottom_layout, false);
        activity.setEditControlsEnabled(true);
        activity.editMode = -1;
        activity.setToolbarEnabled(true);
        activity.mGridContainerItem.setChanged(true);
        activity.mGPUFilter = null;
        AnalyticsTracker.trackScreenByRegion(activity, "Filter_Out");
        if (activity.canvasView != null) {
            activity.canvasView.invalidate();
        }
        ScreenTracker.exitScreen("Filter");
    }

    /**
     * Handler entry for a new set of collage photos; startCollageChange reloads the grid with
     * them.
     */
    static void deliverCollagePhotos(ImageEditActivity activity, ArrayList<String> selectPaths) {
        activity.startCollageChange(selectPaths);
    }

    /**
     * Stops initItemView from creating a canvas or loading; always returns true.
     */
    static boolean markDontLoadImage(ImageEditActivity activity) {
        activity.mDontLoadImage = true;
        return true;
    }

    /**
     * Lets the filter button start a preview again; always returns false.
     */
    static boolean clearPendingFilter(ImageEditActivity activity) {
        activity.mPendingFilter = false;
        return false;
    }

    /**
     * Shows the swap hint only once: the preference defaults to true and is written false before
     * the hint is shown, so later calls do nothing.
     */
    static void showCollageSwapGuide(ImageEditActivity activity) {
        if (AppPreferences.getPrefs(activity).getBoolean("CollageSwapGuideShowFlag", true)) {
            AppPreferences.getPrefs(activity).edit().putBoolean("CollageSwapGuideShowFlag", false).commit();
            activity.findViewById(R.id.collage_swap_title_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("ImageEditActivity");
    }

    /**
     * Runs on every return to the screen: clears a blur background whose file is gone, reapplies
     * the gallery fit when the collage tool is open and the middle layout still has the recorded
     * height, and re-enters filter mode if the filter tool was open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (canvasView != null) {
            // A blur background URI whose path no longer names an existing file is cleared.
            if (mGridContainerItem == null || mGridContainerItem.getBlurBgUri() == null || !FileUtils.exists(mGridContainerItem.getBlurBgUri().getPath())) {
                mGridContainerItem.setBlurBgUri((Uri) null);
            }
            // The refit is repeated only when the measured height still equals the saved gallery
            // size, for example a saved 800 and a measured 800 while editMode is 11.
            if (mMiddleLayoutHeightWhenCollageGalleryShow > 0 && mMiddleLayoutHeightWhenCollageGalleryShow == findViewById(R.id.middle_layout).getMeasuredHeight()
                    && editMode == 11) {
                mGridContainerItem.refitToSize(mMiddleLayoutHeightWhenCollageGalleryShow);
            }
            canvasView.invalidate();
        }
        if (editMode == 4 && null != mGridContainerItem) {
            mGridContainerItem.setFilterMode(true);
        }
        if (editLayout != null) {
            editLayout.refreshLayout();
        }
    }

    /**
     * Cleanup happens only when the activity is finishing, not on an ordinary pause: the loader is
     * cancelled, the thumbnail recycled, the grid released and its position mode stored as the
     * next default.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.trackActivity(this, this.getClass().getSimpleName(), false);
        if (isFinishing()) {
            DebugLog.d("ImageEditActivity", "Edit:cleanUp=" + " is finish" + isFinishing());
            if (null != mImageLoadTask) {
                mImageLoadTask.cancel();
                mImageLoadTask = null;
            }
            BitmapUtils.recycle(mThumbnailBitmap);
            if (mGridContainerItem != null) {
                mGridContainerItem.release();

                int mode = mGridContainerItem.getPositionMode();
                AppPreferences.getPrefs(this).edit().putInt("imagePositionMode", mode).commit();
            }

            // In text mode the current text item is removed when its text is empty or
            // wasItemSelected is still true.
            TextItem tItem = EditItemManager.getInstance().getCurrentTextItem();
            if (tItem != null && editMode == 6) {
                if (TextUtils.isEmpty(tItem.getText()) || wasItemSelected) {
                    EditItemManager.getInstance().removeItem(tItem);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        DebugLog.d("ImageEditActivity", "onDestroy=" + this);
        System.gc();
        super.onDestroy();
        ActivityTracker.trackActivity(this, this.getClass().getSimpleName(), false);
    }

    /**
     * Picks the images and saved state in a fixed order: the result page's bundle, then the crop
     * page's bundle, then the system's saved state, each restored with restoreState and each
     * overriding selectPaths. With no selected paths it shows a toast and returns to the main
     * screen; otherwise it wires the views and the collage menu and starts initEditViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d("ImageEditActivity", "onCreate=" + this);
        // If the layout cannot be inflated, adsDisabled skips all setup and only the error dialog
        // is shown.
        try {
            setContentView(R.layout.activity_edit);
        } catch (Exception e) {
            e.printStackTrace();
            adsDisabled = true;
            new ErrorDialogHelper(this).show();
        }
        if (!adsDisabled) {
            // Created before any loading starts, since every background result is posted through
            // it.
            handler = new ActivityHandler(this);
            previewLayout = (FrameLayout) findViewById(R.id.preview_layout);

            setFullScreenMode(false);
            EditItemManager.getInstance().clearSelection();
            initCommonViews();
            replaceFragment((ToolbarFragment) createFragment("ToolbarFragment"), "ToolbarFragment", R.id.top_layout, false);
            replaceFragment((ButtonFragment) createFragment("ButtonFragment"), "ButtonFragment", R.id.bottom_layout, false);

            String file_path = getIntent().getStringExtra("filePath");
            ArrayList<String> selectPaths = getIntent().getStringArrayListExtra("selectPaths");
            Boolean fromResultPage = getIntent().getBooleanExtra("isFromResultPage", false);
            // On recreation mFromCropPage keeps false, so initItemView does not apply the intent's
            // crop filter a second time.
            if (savedInstanceState == null) {
                mFromCropPage = getIntent().getBooleanExtra("isFromCropPage", false);
            }

            if (fromResultPage) {
                mSavedInstanceState = getIntent().getBundleExtra("savedInstanceState");
                if (mSavedInstanceState != null) {
                    file_path = mSavedInstanceState.getString("orgFilePath");
                    restoreState(mSavedInstanceState);
                    selectPaths = mSavedInstanceState.getStringArrayList("selectPaths");
                }
            }
            // Recomputed below after the crop and system cases; only that later value is used.
            mFirstLoad = mSavedInstanceState == null;

            if (mFromCropPage) {
                mSavedInstanceState = getIntent().getBundleExtra("savedInstanceState");
                if (mSavedInstanceState != null) {
                    restoreState(mSavedInstanceState);
                    selectPaths = mSavedInstanceState.getStringArrayList("selectPaths");
                }
            }
            // Only a plain launch or a recreation reaches the system bundle; the result and crop
            // cases keep the bundle taken from the intent.
            if (fromResultPage || mFromCropPage) {

            } else {
                mSavedInstanceState = savedInstanceState;
                if (mSavedInstanceState != null) {
                    restoreState(mSavedInstanceState);
                    selectPaths = mSavedInstanceState.getStringArrayList("selectPaths");
                }
            }
            mFirstLoad = mSavedInstanceState == null;

            // An absent or empty path list leaves nothing to show, so the editor gives up at once.
            if (selectPaths == null || selectPaths.size() <= 0) {
                Toast.makeText(this.getApplicationContext(), getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
                returnToMainActivity(true);
            } else {
                showSoftInput(false);
                mOrgFileUri = Uri.parse(file_path);
                DebugLog.d("ImageEditActivity", "orgFileUri=" + mOrgFileUri + "," + file_path);
                editContainer = (FrameLayout) findViewById(R.id.middle_layout);

                verticalAlignLine = (ImageView) findViewById(R.id.img_alignline_v);
                horizontalAlignLine = (ImageView) findViewById(R.id.img_alignline_h);

                mCollageMenuBackground = findViewById(R.id.dialog_collage_menu_background_layout);
                // The dimmed background and the four collage menu buttons get their handlers here;
                // the menu stays hidden until onItemSwapped shows it in collage mode.
                mCollageMenuBackground.setOnClickListener(new ImageEditOpenClickListener(this));
                mCollageMenuLayout = findViewById(R.id.dialog_collage_menu_layout);

                findViewById(R.id.btn_collage_menu_rotate).setOnClickListener(new PhotoCollageRefreshClickListener(this));
                findViewById(R.id.btn_collage_menu_flip).setOnClickListener(new PhotoCollageConfirmClickListener(this));
                findViewById(R.id.btn_collage_menu_swap).setOnClickListener(new ImageEditCancelClickListener(this));
                findViewById(R.id.btn_collage_menu_delete).setOnClickListener(new PhotoCollageRemoveClickListener(this));

                ImageView collage_menu_img;
                collage_menu_img = (ImageView) findViewById(R.id.icon_collage_menu_rotate);
                collage_menu_img.setColorFilter(Color.BLACK);
                collage_menu_img = (ImageView) findViewById(R.id.icon_collage_menu_flip);
                collage_menu_img.setColorFilter(Color.BLACK);
                collage_menu_img = (ImageView) findViewById(R.id.icon_collage_menu_swap);
                collage_menu_img.setColorFilter(Color.BLACK);
                collage_menu_img = (ImageView) findViewById(R.id.icon_collage_menu_delete);
                collage_menu_img.setColorFilter(Color.BLACK);

                // The slot layout is built from the photo count only when restoreState did not
                // already supply one.
                if (selectPaths != null) {
                    mSelectPaths = selectPaths;
                    file_path = mSelectPaths.get(0);
                    if (mSelectPointList == null) {
                        mSelectPointList = LayoutTemplates.getLayoutsForCount(selectPaths.size());
                    }
                }
                mOrgFileUri = Uri.parse(file_path);
                DebugLog.d("ImageEditActivity", "orgFileUri=" + mOrgFileUri + "," + file_path);
                initInputEditText();
                initGallery();
                initEditViews();
            }
        }

    }

    /**
     * Handler message 10, with the button id in arg1. The gallery button shrinks the preview to a
     * square whose side is the edit layout height minus the gallery height, for example 1200 - 400
     * = 800 px. The other listed buttons reset the square to the smaller side of the container.
     */
    protected final void onToolbarButton(int clickedButton) {
        if (clickedButton == R.id.photoSelectorButton) {
            // Measured only once; later gallery openings and onResume reuse this value.
            if (mMiddleLayoutHeightWhenCollageGalleryShow == 0) {
                mMiddleLayoutHeightWhenCollageGalleryShow = editLayout.getMeasuredHeight() - PhotoCollageFragment.getBottomBarHeight(this);
            }
            DebugLog.d("ImageEditActivity", "mMiddleLayoutHeightWhenCollageGalleryShow:" + mMiddleLayoutHeightWhenCollageGalleryShow);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
            if (mPreviewLayoutHeightWhenCollageGalleryShow == 0) {
                mPreviewLayoutHeightWhenCollageGalleryShow = previewLayout.getMeasuredHeight();
            }
            DebugLog.d("ImageEditActivity", "mPreviewLayoutHeightWhenCollageGalleryShow:" + mPreviewLayoutHeightWhenCollageGalleryShow);

            lp.width = mMiddleLayoutHeightWhenCollageGalleryShow;
            lp.height = mMiddleLayoutHeightWhenCollageGalleryShow;
            lp.gravity = Gravity.CENTER;
            previewLayout.setLayoutParams(lp);

            mGridContainerItem.refitToSize(mMiddleLayoutHeightWhenCollageGalleryShow);
            canvasView.invalidate();
            editLayout.refreshLayout();
        } else if (clickedButton == R.id.collageTemplatesButton || clickedButton == R.id.collageAdjustButton || clickedButton == R.id.btn_apply || clickedButton == R.id.btn_cancel) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
            // The preview returns to a square of the smaller container side, for example min(1400,
            // 1080) = 1080 px.
            lp.width = Math.min(lastLayoutHeight, lastLayoutWidth);
            lp.height = Math.min(lastLayoutHeight, lastLayoutWidth);
            lp.gravity = Gravity.CENTER;
            previewLayout.setLayoutParams(lp);
            if (mPendingLoadingOrCancelConfirm) {
                // 图片加载完成后再执行
                mPendingEventRunnable = new ImageEditRefreshRunnable(this);
            } else {
                mGridContainerItem.refitToSize(mPreviewLayoutHeightWhenCollageGalleryShow);
                canvasView.invalidate();
            }
        }
    }

    /**
     * Sizes the middle container for the collage tool. Single-image mode fixes its height to the
     * edit layout height minus the collage bottom bar, for example 1200 - 400 = 800 px, with
     * weight 0 so that height holds; otherwise height 0 and weight 1 let it fill the space left in
     * its LinearLayout. Also reached through handler message 9.
     */
    private void setCollageLayoutMode(boolean isSingleImg) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editContainer.getLayoutParams();
        editLayout.setSingleImageMode(isSingleImg);
        if (isSingleImg) {
            lp.height = editLayout.getMeasuredHeight() - PhotoCollageFragment.getBottomBarHeight(this);
            lp.weight = 0;
            DebugLog.d("ImageEditActivity", "layoutParams.height: " + lp.height);
            // The content height is the measured edit layout height less 48 dp in pixels, for
            // example 1200 - 144 = 1056 at 3x density.
            editLayout.setContentHeight(editLayout.getMeasuredHeight() - AppUtils.dpToPx(this, 48.0F));
        } else {
            lp.height = 0;
            lp.weight = 1.0f;
        }
        editContainer.setLayoutParams(lp);
    }

    /**
     * The editor keeps the status bar unless full screen is asked for.
     */
    private void setFullScreenMode(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Views shared with the video editor's layout: the edit layout with its progress mask and the
     * in-layout exit dialog. The video controls have no use here and are hidden.
     */
    private void initCommonViews() {
        editLayout = (EditLayoutView) findViewById(R.id.edit_layout);
        fullMaskLayout = findViewById(R.id.full_mask_layout);
        ImageLoader.setVisible(findViewById(R.id.video_ctrl_layout), false);
        initExitSaveView();
    }

    /**
     * The collage gallery arrow is shown only by PhotoCollageFragment's photo tab.
     */
    private void initGallery() {
        ImageLoader.setVisible(findViewById(R.id.to_photo_gallery_top), false);
    }

    /**
     * editContainer must be set first: its layout listener sizes the preview and then calls
     * initItemView, which starts the first load.
     */
    private void initEditViews() {
        initPreviewListener();
    }

    /**
     * Shows or hides the canvas items' edit handles while a tool that must not move them runs.
     */
    private void setEditControlsEnabled(boolean enabled) {
        if (canvasView != null) {
            canvasView.setShowEditHandle(enabled);
            canvasView.invalidate();
        }
    }

    /**
     * Back and save of the toolbar; a toolbar not attached yet has nothing to change.
     */
    private void setToolbarEnabled(boolean enabled) {
        View back = findViewById(R.id.btn_back);
        if (back != null) {
            back.setEnabled(enabled);
        }
        View save = findViewById(R.id.btn_save);
        if (save != null) {
            save.setEnabled(enabled);
        }
    }

    /**
     * Runs only when a saved bundle exists, after onCreate has already read it, so restoreState
     * reads the same bundle a second time; by now the grid may exist and take the saved changed
     * flag.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * The blur level is written only while the blur fragment is attached; startBlurBackground
     * reads it back when a custom photo pick is being resumed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BlurBackgroundFragment fragment = (BlurBackgroundFragment) getFragmentByTag("BlurBackgroundFragment");
        if (null != fragment) {
            outState.putInt("KEY_BLUR_BG_LEVEL", fragment.getBlurLevel());
        }
        saveState(outState);
    }

    /**
     * Back is never passed to the base class. It is swallowed while a progress dialog shows;
     * otherwise it closes the collage menu and swap hint, then cancels an open tool, or leaves the
     * screen, directly when nothing changed and through handleExitRequest otherwise. Every key is
     * first offered to the fragments.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        dispatchKeyToFragment(keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isProgressShowing()) {
                return result;
            }
            ReportLogBuffer.appendLog("ImageEdit:KeyDown");
            if (isCollageMenuShown()) {
                hideCollageMenu(true);
            }
            if (findViewById(R.id.collage_swap_title_layout).isShown()) {
                mGridContainerItem.setItemsFlag(false);
                canvasView.invalidate();
                hideCollageSwapTitle();
            }
            if (editMode != -1) {
                if (editMode == 11) {
                    // Cancelling the collage tool first restores the preview square through the
                    // same message the cancel button sends.
                    sendHandlerMessage(10, R.id.btn_cancel);
                }
                onModeChanged(-1);
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Key_back", "CancelEdit");
            } else {
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Return", "KeyBack");
                if (mGridContainerItem != null && !mGridContainerItem.isChanged()) {
                    returnToMainActivity(true);
                } else {
                    handleExitRequest();
                }

            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Maps a save code to the next step. 0 opens the result page with a state bundle and the
     * original path, finishes this activity and registers the new file with the media scanner; 256
     * and 257 come from saveImage's storage checks and 261 when no size could be saved.
     * restoreViews is false only for the unchanged-grid shortcut, where no view was taken down.
     */
    private void onSaveResult(int result, boolean restoreViews) {
        dismissProgressDialog();
        switch (result) {
            case 0: {
                // Each successful save raises the stored rate count until isRated is true.
                if (!AppPreferences.isRated(this)) {
                    AppPreferences.setRateCount(this, AppPreferences.getRateCount(this) + 1);
                }
                ScreenTracker.trackEvent("SaveImageSuccess");
                String savedImagePath = this.mSavedImagePath;
                Intent intent = new Intent();
                intent.putExtra("media file path result", savedImagePath);
                intent.putExtra("media file mime type", "image/jpeg");
                Bundle bundle = new Bundle();
                saveState(bundle);
                bundle.putString("orgFilePath", mOrgFileUri.toString());
                intent.putExtra("savedInstanceState", bundle);
                intent.setClass(this, ResultPageActivity.class);
                adsPaused = true;
                startActivity(intent);
                finish();
                if (mGridContainerItem != null) {
                    mGridContainerItem.setChanged(false);
                }
                AppUtils.scanMediaFile(this, this.mSavedImagePath);
                break;
            }
            case 256:
                DialogHelper.showErrorDialog(this, false, getString(R.string.sd_card_not_mounted_hint), result);
                AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveResult", "SDCardNotMounted");
                break;
            case 257:
                DialogHelper.showErrorDialog(this, false, getString(R.string.sd_card_space_not_enough_hint), result);
                AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveResult", "NoEnoughSpace");
                break;
            case 261:
                DialogHelper.showErrorDialog(this, true, getString(R.string.oom_tip), result);
                AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveResult", "OOM");
                break;
            default:
                DialogHelper.showErrorDialog(this, true, getString(R.string.save_image_failed_hint), result);
                AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveResult", "FailedForOtherReason_" + result);
                // Only this generic failure branch sets the changed flag.
                mGridContainerItem.setChanged(true);
                break;
        }
        // After a failed save the canvas removed by onConfirmSaveClicked is put back, both bars
        // are recreated, handles return and loads are allowed again.
        if (restoreViews && result != 0) {
            mDontLoadImage = false;
            if (canvasView != null && previewLayout.indexOfChild(canvasView) == -1) {
                previewLayout.addView(canvasView);
            }
            replaceFragment((ToolbarFragment) createFragment("ToolbarFragment"), "ToolbarFragment", R.id.top_layout, false);
            replaceFragment((ButtonFragment) createFragment("ButtonFragment"), "ButtonFragment", R.id.bottom_layout, false);
            setEditControlsEnabled(true);
        }
    }

    /**
     * Applies the open tool. An id other than -1 or the current mode is ignored; -1 means
     * whichever tool is open. Each case detaches its fragment and commits or records the tool's
     * result, and most mark the grid changed.
     */
    @Override
    public void onToolSelected(int selectButtonId) {
        if (selectButtonId != -1 && selectButtonId != editMode) {
            return;
        }

        switch (editMode) {
            case 1:
                removeFragment("PositionFragment");
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Position", "ApplyPositionMode/" + mGridContainerItem.getSelectedItem().getPositionMode());
                ReportLogBuffer.appendLog("ImageEdit:Position:Apply");
                break;
            case 2:
                removeFragment("BackgroundFragment");
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Background", "Apply" + String.format("#%06X", Integer.valueOf(mGridContainerItem.getBgColor())));
                AppPreferences.setImageBgBlurLevel(this, mGridContainerItem.getBlurLevel());
                ReportLogBuffer.appendLog("ImageEdit:Background:Apply");
                break;
            // Applying a filter removes the GPU preview and both bars, hides the edit handles and
            // shows a processing dialog, then continues on ImageEditReloadThread; editMode is left
            // at 4 here and becomes -1 in onFilterApplied.
            case 4:
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Filter", "Apply");
                ReportLogBuffer.appendLog("ImageEdit:Filter:Apply");

                removeFragment("ImageFilterEditFragment");
                removeFragment("ButtonFragment");
                editContainer.removeView(mGPUImageView);
                mGPUImageView = null;

                setEditControlsEnabled(false);
                showProgressDialog(getString(R.string.processing_progress_title), false, true);

                // Stickers and text hidden when the filter tool opened are shown again.
                EditItemManager.getInstance().setStickersVisible(true);
                EditItemManager.getInstance().setTextsVisible(true);
                mGridContainerItem.setFilterMode(false);
                new ImageEditReloadThread(this).start();
                break;
            case 5:
                mFromCustomBlurBg = false;
                mGridContainerItem.setDropEnabled(false);
                removeFragment("BlurBackgroundFragment");
                AppPreferences.setImageBgBlurLevel(this, mGridContainerItem.getBlurLevel());
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "BlurBg", "Apply/" + mGridContainerItem.getBlurLevel());
                break;
            case 6: {
                textToolActive = false;
                setFragmentVisible("ButtonFragment", true);
                removeFragment("TextFragment");
                canvasView.setLocked(false);

                removeNativeAd(false);
                // The text is trimmed first, so input of only spaces counts as empty and the item
                // is removed.
                String text = textConfig.getText().trim();
                TextItem tItem = EditItemManager.getInstance().getCurrentTextItem();
                if (!TextUtils.isEmpty(text) && !wasItemSelected && tItem != null) {
                    // Alignment, blend mode, font and color are copied from textConfig onto the
                    // item before setText and updateLayout lay it out again.
                    saveTextConfig();
                    tItem.setAlignment(textConfig.getAlignment());
                    tItem.setPorterDuffMode(textConfig.getBlendMode());
                    tItem.setTypeface(Typeface.createFromAsset(getAssets(), textConfig.getFontName()));
                    tItem.setFontName(textConfig.getFontName());
                    tItem.setTextColor(textConfig.getColor());

                    tItem.setText(text);
                    tItem.updateLayout();
                    AnalyticsTracker.trackPrimary(this, "ImageEdit", "Text", "Apply/" + tItem.getFontName());
                } else {
                    EditItemManager.getInstance().removeItem(tItem);
                }
                canvasView.invalidate();
                showSoftInput(false);
                ReportLogBuffer.appendLog("ImageEdit:Text:Apply");
                mGridContainerItem.setChanged(true);
                EditItemManager.getInstance().clearSelection();
            }
            break;
            // Emoji mode locked the canvas and made stickers and texts unselectable; applying
            // undoes both and clears the selection.
            case 8:
                setFragmentVisible("ButtonFragment", true);
                removeFragment("EmojiFragment");
                setEditControlsEnabled(true);
                canvasView.invalidate();
                ReportLogBuffer.appendLog("ImageEdit:Emoji:Apply");
                mGridContainerItem.setChanged(true);
                canvasView.setLocked(false);
                EditItemManager.getInstance().clearSelection();
                EditItemManager.getInstance().setStickersSelectable(true);
                EditItemManager.getInstance().setTextsSelectable(true);
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Emoji", "Apply/Emoji");
                break;
            case 9:
                setFragmentVisible("ButtonFragment", true);
                removeFragment("FrameFragment");
                mGridContainerItem.setChanged(true);
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Frame", "Apply/Frame:" + mGridContainerItem.getMaskShapeIndex());

                ReportLogBuffer.appendLog("ImageEdit:Frame:Apply");
                break;
            case 10:
                setFragmentVisible("ButtonFragment", true);
                removeFragment("PhotoRotateFragment");
                mGridContainerItem.setChanged(true);
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Rotate", "Apply/Rotate");
                ReportLogBuffer.appendLog("ImageEdit:Rotate:Apply");
                AnalyticsTracker.trackScreenByRegion(this, "PhotoRotateFragment/out");
                break;
            // If the loader is still running, a loading dialog is shown; it is dismissed when that
            // load succeeds.
            case 11:
                if (mImageLoadTask != null && mImageLoadTask.getStatus() != BaseAsyncTask.Status.FINISHED) {
                    showProgressDialog(getString(R.string.loading_progress_title), false, true);
                }
                setEditControlsEnabled(true);
                setCollageLayoutMode(false);
                setFragmentVisible("ButtonFragment", true);
                removeFragment("PhotoCollageFragment");
                editLayout.resetLayout();
                mGridContainerItem.setChanged(true);

                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Collage", "Apply/Collage");
                ReportLogBuffer.appendLog("ImageEdit:Collage:Apply");
                break;
            default:
                break;
        }
        if (editMode != 4) {// 滤镜在处理完成后才显示ToolbarFragment
            setFragmentVisible("ToolbarFragment", true);
            canvasView.invalidate();
            editMode = -1;
        }
    }

    /**
     * Cancels the open tool, mostly by rolling edits back with resetEditState to the snapshot
     * stopEditing took. A call naming a mode other than the current one is ignored, as is any call
     * before the grid exists.
     */
    @Override
    public final void onModeChanged(int modeChangedTo) {
        if (mGridContainerItem == null || modeChangedTo != -1 && modeChangedTo != editMode) {
            return;
        }

        // This is true when blur was entered from the background tool. Cancelling blur then
        // reopens background, and editMode must keep the 2 that startBackground set rather
        // than fall back to -1.
        boolean restoreBlur = mPendingBlurBgWhenTravelingInBlurBg && editMode == 5;
        switch (editMode) {
            case 1:
                removeFragment("PositionFragment");
                resetEditState();
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Position/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Position:cancel");
                break;
            case 2:
                removeFragment("BackgroundFragment");
                resetEditState();
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Background/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Bacground:cancel");
                break;
            // Filter cancel restores the container state and starts a reload with loadOnly set, so
            // filters from the saved bundle are not restored again; both bars are recreated
            // because the filter tool removed them.
            case 4:
                editContainer.removeView(mGPUImageView);
                mGPUImageView = null;
                mDontLoadImage = false;

                mGridContainerItem.restoreState();
                loadImage((PhotoGridParams) null, true, true);
                EditItemManager.getInstance().setStickersVisible(true);
                EditItemManager.getInstance().setTextsVisible(true);
                mGridContainerItem.setFilterMode(false);
                replaceFragment((ToolbarFragment) createFragment("ToolbarFragment"), "ToolbarFragment", R.id.top_layout, false);
                replaceFragment((ButtonFragment) createFragment("ButtonFragment"), "ButtonFragment", R.id.bottom_layout, false);

                setToolbarEnabled(true);

                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Filter/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Filter:cancel");
                ScreenTracker.exitScreen("Filter");

                break;
            case 5:
                mFromCustomBlurBg = false;
                removeFragment("BlurBackgroundFragment");
                mGridContainerItem.setDropEnabled(false);
                // The blur level is stored as the next default even when blur is cancelled.
                AppPreferences.setImageBgBlurLevel(this, mGridContainerItem.getBlurLevel());
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "BlurBG/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:BlurBg:cancel");
                if (mPendingBlurBgWhenTravelingInBlurBg) {
                    startBackground();
                }
                break;
            case 6: {
                textToolActive = false;

                TextItem tItem = EditItemManager.getInstance().getCurrentTextItem();
                if (isEditingText) {// 新添加的TextItem在取消时删除
                    EditItemManager.getInstance().removeItem(tItem);
                }
                isEditingText = false;

                removeFragment("TextFragment");
                setFragmentVisible("ButtonFragment", true);
                canvasView.setLocked(false);

                resetEditState();
                if (tItem != null) {
                    EditItemManager.getInstance().clearSelection();
                }
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Text/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Text/Cancel");
                showSoftInput(false);
                removeNativeAd(false);
                break;
            }
            // Unlike the other cancels, emoji cancel still marks the grid changed and undoes the
            // lock and selectability changes made when it opened.
            case 8:
                removeFragment("EmojiFragment");
                setFragmentVisible("ButtonFragment", true);
                setEditControlsEnabled(true);
                resetEditState();
                mGridContainerItem.setChanged(true);
                canvasView.setLocked(false);
                EditItemManager.getInstance().clearSelection();
                EditItemManager.getInstance().setStickersSelectable(true);
                EditItemManager.getInstance().setTextsSelectable(true);
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Emoji/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Emoji/Cancel");
                break;
            case 9:
                removeFragment("FrameFragment");
                setFragmentVisible("ButtonFragment", true);
                resetEditState();
                canvasView.invalidate();
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Frame/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Frame/Cancel");
                break;
            case 10:
                removeFragment("PhotoRotateFragment");
                setFragmentVisible("ButtonFragment", true);
                resetEditState();
                canvasView.invalidate();
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Rotate/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Rotate/Cancel");
                AnalyticsTracker.trackScreenByRegion(this, "PhotoRotateFragment/out");
                break;
            // Collage cancel does not touch the changed flag in its case; only the shared write of
            // mChangedBeforeTool that follows the switch decides it.
            case 11:
                if (mImageLoadTask != null && mImageLoadTask.getStatus() != BaseAsyncTask.Status.FINISHED) {
                    showProgressDialog(getString(R.string.loading_progress_title), false, true);
                }
                setEditControlsEnabled(true);
                setCollageLayoutMode(false);
                removeFragment("PhotoCollageFragment");
                editLayout.resetLayout();
                setFragmentVisible("ButtonFragment", true);
                canvasView.invalidate();
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Collage/Cancel");
                ReportLogBuffer.appendLog("ImageEdit:Collage/Cancel");
                break;
            default:
                break;
        }

        // Applied on every cancel. mChangedBeforeTool holds isChanged as captured when the filter
        // or position tool was opened, and it starts out true.
        mGridContainerItem.setChanged(mChangedBeforeTool);

        // For a blur cancel that reopened background, editMode keeps the 2 set by startBackground
        // and the flag is cleared so the next cancel closes background normally.
        if (restoreBlur) {
            mPendingBlurBgWhenTravelingInBlurBg = false;
            canvasView.invalidate();
        } else {
            editMode = -1;
            if (editMode != 4) {
                setFragmentVisible("ToolbarFragment", true);
                canvasView.invalidate();
            }
        }

    }

    /**
     * Stores the chosen filter index on the grid, cast to byte, then shows a loading dialog and
     * renders on a new thread through ImageEditOomRetryRunnable.
     */
    @Override
    public final void onFilterIndexChanged(int filterIndex) {
        if (mGridContainerItem != null) {
            mGridContainerItem.setItemFilterType((byte) filterIndex);
        }
        if (null != mGridContainerItem) {
            showProgressDialog(getString(R.string.loading_progress_title), false, false);
            new Thread(new ImageEditOomRetryRunnable(this)).start();
        }
    }

    /**
     * Only position mode 7 has a mask rectangle, the same mode for which the canvas draws its
     * mask; every other mode returns null.
     */
    @Override
    public final RectF getMaskRect() {
        if (mGridContainerItem.getPositionMode() == 7) {
            return mGridContainerItem.getMappedRect();
        }
        return null;
    }

    private void setBlurBackgroundUri(Uri value) {
        BlurBackgroundFragment fragment = (BlurBackgroundFragment) getFragmentByTag("BlurBackgroundFragment");

        if (null != fragment) {
            fragment.setCustomUri(value);
        }
    }

    /**
     * Records that the blur tool started a photo pick, so state saved while the picker is open
     * brings the blur tool back after the next load.
     */
    @Override
    public final void onPhotoPickRequested() {
        mFromCustomBlurBg = true;
    }

    /**
     * Request 5 returns a photo picked for the blur background. A read grant is tried first; if it
     * throws and the URI starts with the provider prefix below, a non-cloud URI is replaced by its
     * real URI and a cloud one becomes null. PhotoSelectThread then receives the resulting URI
     * behind a loading dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    grantUriPermission("com.jalralin.instashou", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Google相册中的图片以此开头
                    String typeStr = "content://com.google.android.apps.photos.contentprovider";
                    String fileUriStr = uri.toString();
                    if (fileUriStr.startsWith(typeStr)) {
                        if (!AppUtils.isCloudUri(uri)) {
                            uri = Uri.parse(AppUtils.getRealUri(uri.toString()));
                        } else {
                            uri = null;
                        }
                    }
                }

                showProgressDialog(getString(R.string.loading_progress_title), false, true);
                new PhotoSelectThread(this, uri).start();
            } else {
                // A result with no URI only shows the open-failed toast.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the grid's photos: the hint and menu close without clearing selection, and
     * setGridInfo applies the new paths, builds the slot layout for their count and resets to
     * template 0.
     */
    private void startCollageChange(ArrayList<String> selectPaths) {
        hideCollageSwapTitle();
        hideCollageMenu(false);
        PhotoGridParams params = new PhotoGridParams("COLLAGE_PHOTO_CHANGED_PARAMS");
        params.setPhotoPaths(selectPaths);
        loadImage(params, true, true);
    }

    /**
     * Ignored for a single image. With no selected item the menu closes; otherwise a selection
     * that moved from a previous item is handled as a swap and an unchanged one as a touch-up.
     */
    @Override
    public final void onItemLongPressed(View view, BaseItem item) {
        if (mGridContainerItem.isSingleItem()) return;

        if (!mGridContainerItem.hasSelectedItem()) {
            hideCollageMenu(false);
        } else {
            if (((GridContainerItem) item).getPreviousItem() != ((GridContainerItem) item).getSelectedItem()) {
                onItemSwapped(view, item, item);
            } else {
                onItemTouchUp(view, item);
            }
            canvasView.invalidate();
        }
    }

    @Override
    public final void onSelectionCleared() {
        hideCollageSwapTitle();
    }

    /**
     * Handles only a swap between two grid images: the container swaps them, mSelectPaths is
     * re-read so it follows the new slot order, and the open tool's fragment is refreshed with a
     * blur reload. All of it runs on this thread inside the progress dialog.
     */
    @Override
    public final void onItemReplaced(BaseItem baseItemEvicted, BaseItem baseItemPromoted) {
        if (!(baseItemEvicted instanceof GridImageItem && baseItemPromoted instanceof GridImageItem)) {
            return;
        }
        showProgressDialog(getString(R.string.loading_progress_title), false, true);

        DebugLog.d("ImageEditActivity", "start swap grid");
        GridImageItem imgItemEvicted = (GridImageItem) baseItemEvicted;
        GridImageItem imgItemPromoted = (GridImageItem) baseItemPromoted;
        mGridContainerItem.swapItems(imgItemEvicted, imgItemPromoted);
        EditItemManager.getInstance().clearSelection();
        mSelectPaths = mGridContainerItem.getItemPaths();
        refreshFragments(true);
        DebugLog.d("ImageEditActivity", "finished swap grid");

        hideCollageSwapTitle();
        dismissProgressDialog();
        canvasView.invalidate();
    }

    /**
     * isShown also requires every ancestor to be visible, so both views must really be on screen.
     */
    private boolean isCollageMenuShown() {
        return mCollageMenuLayout.isShown() && mCollageMenuBackground.isShown();
    }

    /**
     * With reset true the selection and the container's selected index are cleared too;
     * startCollageChange and the empty long-press hide the menu without reset.
     */
    final void hideCollageMenu(boolean reset) {
        mCollageMenuBackground.setVisibility(View.GONE);
        mCollageMenuLayout.setVisibility(View.GONE);
        if (reset) {
            EditItemManager.getInstance().clearSelection();
            mGridContainerItem.resetSelectionIndex();
            canvasView.invalidate();
        }
    }

    /**
     * The template number and slot points travel in the params; setGridInfo makes them the current
     * layout before the reload.
     */
    @Override
    public final void onCollageTemplateChanged(int number, PointF[][] selectPointList) {
        hideCollageSwapTitle();
        PhotoGridParams params = new PhotoGridParams("COLLAGE_TEMPLATE_CHANGED_PARAMS");
        params.setType(number);
        params.setPointGrid(selectPointList);
        loadImage(params, true, true);
    }

    /**
     * The border is stored as the collage default only for multi-photo grids. The viewport is then
     * rebuilt from mSelectPointList using getCollageBorder rather than value directly.
     */
    @Override
    public final void onBorderChanged(float value) {
        if (!mGridContainerItem.isSingleItem()) {
            AppPreferences.getPrefs(InstashotApplication.getAppContext()).edit().putFloat("CollagePercentageBorder", value).commit();
        }
        mGridContainerItem.setViewPort(mSelectPointList, mGridContainerItem.getCollageBorder());
        canvasView.invalidate();
    }

    /**
     * Growing the selection to exactly two photos resets blur level and background color to -1 and
     * stores the cleared level as the default, before the new photos load. An empty selection
     * restores the preview square and closes the collage tool instead.
     */
    @Override
    public final void onPathsSelected(ArrayList<String> selectPaths) {

        if (mSelectPaths.size() < selectPaths.size()) {
            if (selectPaths.size() == 2) {
                mGridContainerItem.setBlurLevel(-1);
                mGridContainerItem.setChanged(true);
                mGridContainerItem.setBgColor(-1);
                AppPreferences.setImageBgBlurLevel(this, mGridContainerItem.getBlurLevel());

            }
        }

        if (selectPaths != null && selectPaths.size() > 0) {
            startCollageChange(selectPaths);
        } else {
            sendHandlerMessage(10, R.id.btn_cancel);
            onModeChanged(11);
        }
    }

    /**
     * Reacts to a new selection. In collage mode with several photos it shows the item menu below
     * the preview; the blur background may follow the selected photo; and with the filter tool
     * open it loads the selected photo's preview. Message 16388 then redraws the canvas if one
     * exists.
     */
    @Override
    public final void onItemSwapped(View view, BaseItem itemEvicted, BaseItem itemPromoted) {
        super.onItemSwapped(view, itemEvicted, itemPromoted);
        if (ImageItemUtils.isGridContainer(itemPromoted)) {
            // 非单图且处于拼图模式时才显示菜单
            if (!mGridContainerItem.isSingleItem() && editMode == 11) {
                mCollageMenuBackground.setVisibility(View.VISIBLE);
                int[] loc_my = new int[2];
                final View previewLayout = this.previewLayout;
                previewLayout.getLocationOnScreen(loc_my);
                int[] loc_top = new int[2];
                final View editContainer = this.editContainer;
                editContainer.getLocationOnScreen(loc_top);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCollageMenuLayout.getLayoutParams();
                // The top margin is the container's y plus the preview's y and height plus 24 dp,
                // for example 100 + 50 + 800 + 72 = 1022 px at 3x density.
                layoutParams.topMargin = (int) (editContainer.getY() + previewLayout.getY() + previewLayout.getHeight() + AppUtils.dpToPx(this, 24.0F));
                mCollageMenuLayout.setVisibility(View.VISIBLE);
            }

            GridContainerItem item = ((GridContainerItem) itemPromoted);

            boolean pendingBlurBg;
            // A custom blur image is one whose decoded path matches none of the grid's paths and
            // is left in place; otherwise a loaded selected image replaces the background item,
            // and a true result makes refreshFragments hand it to an open blur fragment.
            if (ImageItemUtils.isGridContainer(item) && !item.isSingleItem()
                    && !(ImageItemUtils.isGridContainer(item) && item.getBlurBgUri() != null && !item.getItemPaths().contains(Uri.decode(item.getBlurBgUri().getEncodedPath())))) {
                GridImageItem imageItem = item.getSelectedItem();
                pendingBlurBg = ImageItemUtils.isImageLoaded(imageItem) ? item.replaceBackgroundItem(imageItem) : false;
            } else {
                pendingBlurBg = false;
            }
            refreshFragments(pendingBlurBg);

            GridContainerItem cItem = ((GridContainerItem) itemPromoted);
            // Each newly selected photo in the filter tool gets its own preview bitmap, decoded at
            // that item's sample size.
            if (editMode == 4 && !mGridContainerItem.isSingleItem()) {
                showProgressDialog(getString(R.string.loading_progress_title), false, false);
                GridImageItem imgItem = cItem.getSelectedItem();
                mOrgFileUri = imgItem.getSourceUri();
                new BitmapLoadTask(this, mGridContainerItem.getSelectedItem().getSampleSize(), new FilterPreviewCallback(this, imgItem)).execute(new Uri[]{mOrgFileUri});
            }
        }

        sendHandlerMessage(16388, -1);
    }

    /**
     * Points the open tool's fragment at the selected item: position limits zoom from 1 to the
     * item's full-mode scale and enables fit only for a single image, rotate takes the item's
     * scale and resets its bars, and blur takes the item's source only when reloadBlurBg is true.
     */
    private void refreshFragments(boolean reloadBlurBg) {
        if (editMode == 1) {
            PositionFragment fragment = (PositionFragment) getFragmentByTag("PositionFragment");
            if (fragment != null) {
                fragment.setZoomRange(1.0f, mGridContainerItem.getSelectedItem().getFullModeScale());
                fragment.setFitMode(mGridContainerItem.getSelectedItem().getPositionMode());
                fragment.setFitEnabled(mGridContainerItem.isSingleItem());
            }
        }
        if (editMode == 10) {
            PhotoRotateFragment fragment = (PhotoRotateFragment) getFragmentByTag("PhotoRotateFragment");
            if (fragment != null) {
                fragment.setZoom((float) mGridContainerItem.getSelectedItem().getScale());
                fragment.resetSeekBars();
            }
        }
        if (editMode == 5 && reloadBlurBg) {
            GridImageItem item = mGridContainerItem.getSelectedItem();
            if (null != item && item.getSourceUri() != null) {
                setBlurBackgroundUri(item.getSourceUri());
            }
        }
    }

    /**
     * A touch ending on the grid closes the menu and hint and clears the selection. In the filter
     * tool, a selected photo in a multi-photo grid whose preview state is 0 and which has no
     * preview gets one decoded, after the previously selected photo is reloaded.
     */
    @Override
    public final void onItemTouchUp(View view, BaseItem baseItem) {
        super.onItemTouchUp(view, baseItem);
        if (!(baseItem instanceof GridContainerItem)) return;

        hideCollageMenu(true);
        hideCollageSwapTitle();
        mGridContainerItem.resetSelectionIndex();
        baseItem.setSelected(false);
        if (editMode == 4) {
            GridContainerItem container = mGridContainerItem;
            if (!container.isSingleItem() && container.getSelectedItem() != null && container.getSelectedItem().getPreviewState() == 0
                    && !container.getSelectedItem().hasPreview()) {
                showProgressDialog(getString(R.string.loading_progress_title), false, false);
                GridImageItem last = mGridContainerItem.getPreviousItem();
                GridImageItem current = mGridContainerItem.getSelectedItem();

                if (last != null) {
                    last.reload();
                }

                mOrgFileUri = current.getSourceUri();

                new BitmapLoadTask(this, mGridContainerItem.getSelectedItem().getSampleSize(), new FilterApplyCallback(this, current)).execute(new Uri[]{mOrgFileUri});
            }
        }
    }

    private void hideCollageSwapTitle() {
        findViewById(R.id.collage_swap_title_layout).setVisibility(View.GONE);
    }

    /**
     * An unchanged grid skips rendering and goes straight to onSaveResult(0, false) with the
     * existing mSavedImagePath. A changed grid gets a new output path, loses both bars and the
     * canvas, is released, blocks loads, reports each edit feature it uses to analytics, and is
     * saved on ImageEditSaveThread.
     */
    private void onConfirmSaveClicked() {
        AnalyticsTracker.trackPrimary(this, "ImageEdit", "SaveImage", "Save");
        AnalyticsTracker.trackSave(this, "ImageEdit", "SaveImage", "Save");
        ReportLogBuffer.appendLog("ImageEdit:Save");
        AppPreferences.markSaveClicked(this);

        // Until the grid and canvas exist the click does nothing beyond the logging above.
        if (null == mGridContainerItem || null == canvasView) {
        } else {
            int code;// 为0时表示未修改，直接跳转结果页

            if (mGridContainerItem != null && !mGridContainerItem.isChanged()) {
                code = 0;
            } else {
                mSavedImagePath = FrameRenderer.getSavePath(ImageEditActivity.this);
                code = 1;
            }

            showProgressDialog(getString(R.string.processing_progress_title), false, true);

            if (isCollageMenuShown()) {
                hideCollageMenu(true);
            }
            ScreenTracker.trackEvent("SaveImage");
            if (code != 0) {
                removeFragment("ButtonFragment");
                removeFragment("ToolbarFragment");
                mDontLoadImage = true;
                // The canvas stays detached while saving; onSaveResult puts it back only when the
                // save fails.
                previewLayout.removeView(canvasView);
                mGridContainerItem.release();
                setEditControlsEnabled(false);

                if (mGridContainerItem.hasFlippedItem()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Flip");
                }

                if (mGridContainerItem.isRotated90()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Rotate90");
                }

                if (mGridContainerItem.hasNonRightAngle()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "RotateAngles");
                }

                if (mGridContainerItem.hasBackgroundSelection()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Background");
                }

                if (mGridContainerItem.hasBackground()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "BlurBg");
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "BlurBg/" + mGridContainerItem.getBlurLevel());
                    if (mGridContainerItem.hasBlurBgUri()) {
                        AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "BlurBgCustom/" + mGridContainerItem.getBlurLevel());
                    }
                }

                AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Position/" + mGridContainerItem.getPositionMode());
                if (mGridContainerItem.isExceedingCanvas()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "ZoomIn");

                }
                if (mGridContainerItem.isPositionChanged()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Position");
                }
                if (mGridContainerItem.hasFilterApplied()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Filter");
                    // The filter type is cast to int for the label, for example Filter/type-3.
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Filter/type-" + (int) mGridContainerItem.getGpuFilter().getType());
                }
                if (EditItemManager.getInstance().textItems.size() != 0) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Text");
                }
                if (EditItemManager.getInstance().emojiItems.size() != 0) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Emoji");
                }
                if (mGridContainerItem.hasCropApplied()) {
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Crop");
                }
                if (mGridContainerItem.isMaskEnabled()) {
                    int index = mGridContainerItem.getMaskShapeIndex();
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Frame");
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "SaveFeature", "Frame:" + AppUtils.getFrameName(this, index));
                }
                AnalyticsTracker.trackSave(this, "ImageEditActivity", "Save", "RealSave");
                new ImageEditSaveThread(ImageEditActivity.this).start();
            } else {
                onSaveResult(0, false);
            }
        }
    }

    /**
     * Returns a code for onSaveResult: 256 without a mounted card, 257 without enough space, 0 at
     * the first size that saves, 258 or 259 for a missing file or another I/O error, 261 when no
     * size returned 0, and 260 when the checks themselves throw.
     */
    final int saveImage() {
        try {
            if (!StorageUtils.isSdCardMounted()) {
                return 256;
            }
            if (!StorageUtils.hasEnoughSpace(this, 10L)) {
                return 257;
            }

            // 依次尝试各个尺寸，失败时换下一个
            int index;
            // Sizes are tried in array order; a size that runs out of memory, returns a failure
            // code or throws another exception moves on to the next. With three sizes that all
            // fail, index ends at 3.
            for (index = 0; index < FrameRenderer.saveSizes.length; index++) {
                try {
                    if (saveImageWithSize(FrameRenderer.saveSizes[index]) == 0) {
                        return 0;
                    }
                } catch (final OutOfMemoryError e) {

                } catch (final FileNotFoundException e) {
                    return 258;
                } catch (final IOException e) {
                    return 259;
                } catch (final Exception ignore) {

                }
            }
            // The loop ends early only by returning, so reaching here means every size failed.
            if (index == FrameRenderer.saveSizes.length) {
                return 261;
            }

        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.trackException(this, "Edit/Save", e, false);
            ErrorLog.report(this, e, "/Edit/Save");
        }
        return 260;
    }

    /**
     * Draws every EditItemManager item, in list order, onto one ARGB_8888 bitmap sized for the
     * requested save size, writes it to mSavedImagePath, then copies chosen EXIF tags from the
     * source. Returns 0 when written, 261 when an item fails to draw and 260 when the write fails,
     * recycling the bitmap in each failure case.
     */
    private int saveImageWithSize(final int size) throws IOException {
        DebugLog.d("ImageEditActivity", "SaveImageWithSize=" + size);
        final Point sizes = FrameRenderer.computeSize(mGridContainerItem, size);

        // A null size throws InvalidParameterException, which saveImage's generic catch treats as
        // a failed size.
        if (null == sizes) {
            throw new InvalidParameterException("ImageSize is null");
        }
        // At 4 bytes per pixel a 3000x3000 output needs 36,000,000 bytes; an OutOfMemoryError here
        // propagates so saveImage tries the next size.
        Bitmap img = Bitmap.createBitmap(sizes.x, sizes.y, Bitmap.Config.ARGB_8888);
        if (null == img) {
            throw new OutOfMemoryError("createbitmap == null");
        }
        try {
            for (BaseItem item : EditItemManager.getInstance().items) {
                // Any Throwable from a single item, out of memory included, becomes 261 here, so
                // saveImage moves on to the next size.
                try {
                    item.saveToBitmap(img);
                } catch (final Throwable e) {
                    BitmapUtils.recycle(img);
                    return 261;
                }
            }

        } catch (OutOfMemoryError e) {
            BitmapUtils.recycle(img);
            throw e;
        }

        try {
            if (!TurboJpegEngine.a(img, mSavedImagePath)) {
                BitmapUtils.recycle(img);
                return 260;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLog.report(this, e, "/ImageEdit/SaveImage/Failed");
            BitmapUtils.recycle(img);
            return 260;
        }

        img.recycle();

        // Tags are copied only when the source URI resolves to a file path; an IOException here
        // leaves the saved image without them and still returns 0.
        String srcPath = AppUtils.getPathFromUri(this, mOrgFileUri);
        if (srcPath != null) {
            String destPath = mSavedImagePath;
            try {
                ExifInterface oldExif = new ExifInterface(srcPath);
                ExifInterface newExif = new ExifInterface(destPath);
                // DateTime is set to the save moment in the EXIF format, with colons in the date
                // part.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date now = new Date();
                newExif.setAttribute(ExifInterface.TAG_DATETIME, fmt.format(now));
                // Each tag is copied only when the source has it; absent tags are left unset.
                if (oldExif.getAttribute(ExifInterface.TAG_FLASH) != null) {
                    newExif.setAttribute(ExifInterface.TAG_FLASH, oldExif.getAttribute(ExifInterface.TAG_FLASH));
                }
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                }
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                }
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                }
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
                }
                if (oldExif.getAttribute(ExifInterface.TAG_MAKE) != null) {
                    newExif.setAttribute(ExifInterface.TAG_MAKE, oldExif.getAttribute(ExifInterface.TAG_MAKE));
                }
                if (oldExif.getAttribute(ExifInterface.TAG_MODEL) != null) {
                    newExif.setAttribute(ExifInterface.TAG_MODEL, oldExif.getAttribute(ExifInterface.TAG_MODEL));
                }
                if (oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
                    newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
                }
                newExif.saveAttributes();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The content of every non-empty text item is sent to analytics after the save.
        if (EditItemManager.getInstance().textItems.size() > 0) {
            for (BaseItem item : EditItemManager.getInstance().textItems) {
                if (item instanceof TextItem) {

                    String temp = ((TextItem) item).getText();
                    if (temp != null && temp.length() > 0) {
                        AnalyticsTracker.trackPrimary(InstashotApplication.getAppContext(), "ImageEditActivity", "input-text", temp);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Dispatches toolbar, tool and apply/cancel buttons. Most tool buttons first call stopEditing
     * so a later cancel rolls back to this point, attach their fragment in the bottom layout, hide
     * the toolbar and set editMode.
     */
    @Override
    public void onClick(View v) {
        // && binds tighter than ||, so clicks are dropped before the grid exists, and while a
        // progress dialog shows unless the collage tool is open.
        if (mGridContainerItem == null || isProgressShowing() && editMode != 11) {
            return;
        }

        // Outside any tool the blur-from-background flag is cleared, so an old value cannot make a
        // later blur cancel reopen background.
        if (editMode == -1) {
            mPendingBlurBgWhenTravelingInBlurBg = false;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Return", "BtnBack");
                ReportLogBuffer.appendLog("ImageEdit:Back");
                returnToMainActivity(true);
                break;
            // The canvas is locked and stickers and texts made unselectable while emoji are added;
            // applying or cancelling mode 8 undoes both.
            case R.id.btn_emoji: {
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Emoji");
                ReportLogBuffer.appendLog("ImageEdit:Emoji");
                stopEditing();
                canvasView.setLocked(true);
                EditItemManager.getInstance().setStickersSelectable(false);
                EditItemManager.getInstance().setTextsSelectable(false);
                onEmojiFragmentShown();
                canvasView.invalidate();
                break;
            }

            case R.id.btn_text: {
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Text");
                ReportLogBuffer.appendLog("ImageEdit:Text");
                stopEditing();
                showTextFragment(true);

                // A new text item starts with the default text and a border. While wasItemSelected
                // is true, both applying text mode and a finishing pause remove the item.
                TextItem tItem = new TextItem();
                tItem.setText(TextItem.getPlaceholderText(this));
                tItem.setTextSelected(true);
                tItem.setContext(getApplicationContext());
                tItem.setLayoutWidth(canvasView.getWidth());
                tItem.setLayoutHeight(canvasView.getHeight());
                tItem.init();
                tItem.setTextColor(getResources().getColor(R.color.text_input_default_color));

                EditItemManager.getInstance().addItem(tItem);
                EditItemManager.getInstance().selectItem(tItem);
                EditItemManager.getInstance().refreshItemState();

                // The input box starts with the same placeholder text as the new item.
                inputEditText.setText(TextItem.getPlaceholderText(this));
                showSoftInput(false);
                isEditingText = true;
                wasItemSelected = true;
                editMode = 6;
                break;
            }
            // The rotate fragment starts from the selected item's scale and the grid's position
            // mode; the mask is hidden and the grid marked changed before any rotation.
            case R.id.btn_rotate: {
                AnalyticsTracker.trackScreenByRegion(this, "PhotoRotateFragment/in");
                ScreenTracker.trackScreen("PhotoRotateFragment");
                PhotoRotateFragment fragment = (PhotoRotateFragment) createFragment("PhotoRotateFragment");
                fragment.setZoom((float) mGridContainerItem.getSelectedItem().getScale());
                fragment.setInitialPositionMode(mGridContainerItem.getPositionMode());
                replaceFragment(fragment, "PhotoRotateFragment", R.id.bottom_layout, true);
                setFragmentVisible("ToolbarFragment", false);

                stopEditing();
                canvasView.setDrawMask(false);
                mGridContainerItem.setChanged(true);
                canvasView.invalidate();
                editMode = 10;
                break;
            }
            // A tap while a preview load is pending or the filter tool is open is only logged.
            // Otherwise the changed flag is captured for cancel, stickers and texts are hidden,
            // and the current grid image is decoded at its sample size for
            // ImageEditFilterCallback.
            case R.id.btn_filter:
                if (mPendingFilter || editMode == 4) {
                    ReportLogBuffer.appendLog("ImageEdit:FilterAgain");
                    AnalyticsTracker.trackSave(this, "ImageEditActivity", "FilterAgain", Build.MODEL);
                    break;
                }
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Filter");
                ReportLogBuffer.appendLog("ImageEdit:Filter");
                AppPreferences.getPrefs(this).edit().putBoolean("Feature_FILTER", false).commit();
                stopEditing();

                mChangedBeforeTool = mGridContainerItem.isChanged();
                mGridContainerItem.setFilterMode(true);
                EditItemManager.getInstance().setStickersVisible(false);
                EditItemManager.getInstance().setTextsVisible(false);
                mPendingFilter = true;

                showProgressDialog(getString(R.string.loading_progress_title), false, true);
                if (ImageItemUtils.getCurrentGridImageItem() != null) {
                    mOrgFileUri = ImageItemUtils.getCurrentGridImageItem().getSourceUri();
                    new BitmapLoadTask(this, mGridContainerItem.getSelectedItem().getSampleSize(), new ImageEditFilterCallback(this)).execute(new Uri[]{mOrgFileUri});
                }
                break;
            case R.id.btn_background:
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Background");
                ReportLogBuffer.appendLog("ImageEdit:Background");
                startBackground();
                break;
            // Crop sends the selected image, its crop matrix combined with the item matrix, its
            // orientation, any nonzero filter type and a full state bundle to ImageCropActivity,
            // then releases the grid and finishes this screen.
            case R.id.btn_crop: {
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Crop");
                ReportLogBuffer.appendLog("ImageEdit:Crop");
                ScreenTracker.trackScreen("Crop");
                GridContainerItem item = (GridContainerItem) EditItemManager.getInstance().currentContainer;
                if (null != item) {
                    mOrgFileUri = item.getSelectedItem().getSourceUri();
                    Uri originalFileUri = Uri.parse(mOrgFileUri.toString());

                    // An orgFilePath extra in the intent takes precedence over the selected item's
                    // source.
                    if (getIntent() != null && getIntent().hasExtra("orgFilePath") && getIntent().getStringExtra("orgFilePath") != null) {
                        mOrgFileUri = Uri.parse(getIntent().getStringExtra("orgFilePath"));
                    }

                    if (mOrgFileUri != null && originalFileUri != null) {
                        try {
                            Bundle savedInstanceState = new Bundle();
                            saveState(savedInstanceState);
                            Intent intent = new Intent(this, ImageCropActivity.class);
                            intent.putExtra("filePath", mOrgFileUri.toString());
                            intent.putExtra("savedInstanceState", savedInstanceState);

                            // postConcat applies the crop matrix first and the item matrix after
                            // it; the nine values travel as a float array.
                            Matrix imageMatrix = new Matrix(mGridContainerItem.getSelectedItem().getCropFilter().getCropMatrix());
                            imageMatrix.postConcat(mGridContainerItem.getSelectedItem().getMatrix());
                            float[] matrixValues = new float[9];
                            imageMatrix.getValues(matrixValues);

                            intent.putExtra("matrixValues", matrixValues);
                            intent.putExtra("isImageHorizontal", mGridContainerItem.getSelectedItem().isLandscape());
                            if (mGridContainerItem.getSelectedItem().getGpuFilter().getType() != 0) {
                                intent.putExtra("gpuFilter", mGridContainerItem.getSelectedItem().getGpuFilter());
                            }
                            mGridContainerItem.release();
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                break;
            }

            // The frame fragment starts at the grid's current mask scale and shape index, with
            // both bars hidden.
            case R.id.btn_frame: {
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Frame");

                ReportLogBuffer.appendLog("ImageEdit:Frame");

                stopEditing();

                setFragmentVisible("ToolbarFragment", false);
                setFragmentVisible("ButtonFragment", false);

                FrameFragment frame = (FrameFragment) createFragment("FrameFragment");
                frame.setZoomScale(mGridContainerItem.getMaskScale());
                frame.setSelectedIndex(mGridContainerItem.getMaskShapeIndex());
                if (mGridContainerItem.getBlurLevel() == -1) {
                    mGridContainerItem.setBgColor(mGridContainerItem.getBgColor());
                }
                replaceFragment(
                        frame, "FrameFragment",
                        R.id.bottom_layout, true
                );

                canvasView.invalidate();
                editMode = 9;
                break;
            }

            // Zoom runs from 1 to the selected item's full-mode scale, fit modes are enabled only
            // for a single image, and the changed flag is captured for cancel.
            case R.id.btn_position: {
                AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Position");
                ReportLogBuffer.appendLog("ImageEdit:Position");
                PositionFragment fragmentPos = (PositionFragment) createFragment("PositionFragment");
                fragmentPos.setZoomRange(1.0f, mGridContainerItem.getSelectedItem().getFullModeScale());
                fragmentPos.setFitMode(mGridContainerItem.getSelectedItem().getPositionMode());
                fragmentPos.setFitEnabled(mGridContainerItem.isSingleItem());
                replaceFragment(fragmentPos, "PositionFragment", R.id.bottom_layout, true);
                setFragmentVisible("ToolbarFragment", false);
                stopEditing();
                mChangedBeforeTool = mGridContainerItem.isChanged();
                editMode = 1;

                break;
            }
            case R.id.btn_blur_bg:
                stopEditing();
                startBlurBackground();
                break;
            case R.id.btn_collage:
                startCollage();
                canvasView.invalidate();
                break;
            // Cancel and apply both pass -1, meaning whichever tool is open.
            case R.id.btn_cancel:
                onModeChanged(-1);
                break;
            case R.id.btn_apply:
                onToolSelected(-1);
                break;
            case R.id.btn_save:
                onConfirmSaveClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the collage tool: handles are hidden, one photo switches to single-image layout, and
     * the fragment gets the template, border, ratio and this activity as its listeners. The paths
     * it receives are file paths where the URI resolves to one, else the stored string, in
     * mSelectPaths order.
     */
    private void startCollage() {
        AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "Collage");
        ReportLogBuffer.appendLog("ImageEdit:Collage");
        setEditControlsEnabled(false);

        setCollageLayoutMode(mSelectPaths != null && mSelectPaths.size() == 1);
        setFragmentVisible("ToolbarFragment", false);
        setFragmentVisible("ButtonFragment", false);
        PhotoCollageFragment fragmentCol = (PhotoCollageFragment) createFragment("PhotoCollageFragment");
        fragmentCol.setTemplate(mGridContainerItem.getTemplateIndex(), mGridContainerItem.getCollageBorder());
        fragmentCol.setLayoutRatio(mGridContainerItem.getLayoutRatio());
        ArrayList<String> selectPathKeys = new ArrayList<>();
        String getRealUri;
        for (String selectPath : mSelectPaths) {
            // 优先使用文件路径
            getRealUri = AppUtils.getPathFromUri(this, Uri.parse(selectPath));
            if (getRealUri != null) {
                selectPathKeys.add(getRealUri);
            } else {
                selectPathKeys.add(selectPath);
            }
        }

        fragmentCol.setSelectedPaths(selectPathKeys);
        fragmentCol.setAdjustListener(this);
        fragmentCol.setTemplateListener(this);
        fragmentCol.setSelectionListener(this);
        fragmentCol.setPhotoSelectorView((ImageView) findViewById(R.id.to_photo_gallery_top));
        replaceFragment(fragmentCol, "PhotoCollageFragment", R.id.bottom_layout, true);
        editMode = 11;
    }

    /**
     * Opens blur background. From the background tool, that tool is cancelled first with the
     * pending flag set, so cancelling blur later reopens background. The level is the stored
     * default if set, else the grid's level, else 2, which is also applied to the grid; a resumed
     * photo pick uses the bundle's level, defaulting to 2.
     */
    private void startBlurBackground() {
        AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "BlurBG");
        ReportLogBuffer.appendLog("ImageEdit:Blur_BG");

        if (editMode == 2) {
            mPendingBlurBgWhenTravelingInBlurBg = true;
            onModeChanged(-1);
            AnalyticsTracker.trackPrimary(this, "ImageEdit", "Edit", "BlurBG/FromBackground");
        } else {
            mPendingBlurBgWhenTravelingInBlurBg = false;
        }
        BlurBackgroundFragment fragment = (BlurBackgroundFragment) createFragment("BlurBackgroundFragment");
        fragment.setSelectPhotoCallback(this);
        int blurLevel = AppPreferences.getImageBgBlurLevel(this);
        if (blurLevel != -1) {
            fragment.setBlurLevel(blurLevel);
        } else {
            if (mGridContainerItem.getBlurLevel() != -1) {
                fragment.setBlurLevel(mGridContainerItem.getBlurLevel());
            } else {
                fragment.setBlurLevel(2);
                mGridContainerItem.setBlurLevel(2);
                mGridContainerItem.selectBackground();
            }
        }

        if (mFromCustomBlurBg && mSavedInstanceState != null) {
            fragment.setBlurLevel(mSavedInstanceState.getInt("KEY_BLUR_BG_LEVEL", 2));
        }

        fragment.setCustomUriOnly(mGridContainerItem.getBlurBgUri());

        replaceFragment(fragment, "BlurBackgroundFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);
        mGridContainerItem.setChanged(true);
        mGridContainerItem.setDropEnabled(true);
        editMode = 5;
        mFromCustomBlurBg = false;
        // Position mode 7 is switched to 1 on entry, as startBackground also does.
        if (7 == mGridContainerItem.getPositionMode()) {
            mGridContainerItem.setPositionMode(1);
        }

        // A grid without a background gets one selected and is redrawn.
        if (!mGridContainerItem.hasBackground()) {
            mGridContainerItem.selectBackground();
            canvasView.invalidate();
        }
    }

    /**
     * Opens the background color tool: blur is turned off by setting level and color to -1, a
     * background is selected when there is neither a mask nor one already, and position mode 7
     * becomes 1. The canvas is redrawn only if one of these changed something.
     */
    private void startBackground() {
        replaceFragment(createFragment("BackgroundFragment"), "BackgroundFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);
        // stopEditing runs before the changes below, so a cancel through resetEditState rolls them
        // back as well.
        stopEditing();
        editMode = 2;
        boolean invalidate = false;
        if (mGridContainerItem.getBlurLevel() != -1) {
            mGridContainerItem.setBlurLevel(-1);
            mGridContainerItem.setChanged(true);
            mGridContainerItem.setBgColor(-1);
            invalidate = true;
        }
        if (!mGridContainerItem.isMaskEnabled() && !mGridContainerItem.hasBackground()) {
            mGridContainerItem.selectBackground();
            invalidate = true;
        }

        if (mGridContainerItem.getPositionMode() == 7) {
            mGridContainerItem.setPositionMode(1);
            invalidate = true;
        }

        if (invalidate) {
            canvasView.invalidate();
        }
    }

    /**
     * Selecting an existing text item first applies any other open tool, then opens text mode for
     * that item without creating one; both editing flags are false because the item already
     * exists.
     */
    @Override
    public final void onTextItemSelected() {
        if (editMode != -1 && editMode != 6) {
            onToolSelected(-1);
        }
        stopEditing();
        showTextFragment(false);
        showSoftInput(false);
        editMode = 6;

        isEditingText = false;
        wasItemSelected = false;
    }

    /**
     * Handler message 16385. Outside text mode it opens the text tool; inside it only asks the
     * attached text fragment to open the keyboard.
     */
    public final void editTextItem() {
        if (editMode != 6) {
            stopEditing();
            showTextFragment(true);
            showSoftInput(false);
            editMode = 6;
            isEditingText = false;
            wasItemSelected = false;
        } else {
            TextEditFragment textEditFragment = (TextEditFragment) getFragmentByTag("TextFragment");
            if (textEditFragment != null) {
                textEditFragment.openKeyboard();
            }

        }
    }

    /**
     * Rolls the container and the current text item back to their last saveState snapshot, and
     * turns mask drawing on only for position mode 7.
     */
    private void resetEditState() {
        if (mGridContainerItem != null && canvasView != null) {
            mGridContainerItem.restoreState();
            if (mGridContainerItem.getPositionMode() == 7) {
                canvasView.setDrawMask(true);
            } else {
                canvasView.setDrawMask(false);
            }
            TextItem tItem = EditItemManager.getInstance().getCurrentTextItem();
            if (tItem != null) {
                tItem.restoreState();
            }
        }
    }

    /**
     * Takes the snapshot a cancel rolls back to (resetEditState): the container always, and a
     * selected item that is not the container as well.
     */
    private void stopEditing() {
        BaseItem curItem;

        if (mGridContainerItem != null) {
            mGridContainerItem.saveState();
            curItem = EditItemManager.getInstance().getCurrentItem();
            if (curItem != null) {
                if (!(curItem instanceof GridContainerItem)) {
                    curItem.saveState();
                }
            }
        }
    }

    @Override
    public final void stopEditingAndHideInput() {
        stopEditing();
        showSoftInput(false); // 隐藏输入框

    }

    /**
     * Runs after the preview is laid out. Only a call with a source URI, no canvas yet and loads
     * allowed creates the canvas and adopts EditItemManager's container or builds a square one;
     * later calls log and return. The max zoom is the layout side over the image's smaller side,
     * for example 1080 / 540 = 2.
     */
    @Override
    public final void initItemView() {
        DebugLog.d("ImageEditActivity", "initItemView");
        // The grid side is the smaller layout dimension passed through AppUtils.alignToEven.
        int itemSize = AppUtils.alignToEven((double) Math.min(lastLayoutHeight, lastLayoutWidth));
        if (mOrgFileUri != null && canvasView == null && !mDontLoadImage) {
            if (canvasView == null) {
                canvasView = new PhotoEditView(this);
                canvasView.setTouchCallback(this);
                canvasView.setScrollListener(new ImageEditStateCallback(this));
            }
            if (previewLayout.indexOfChild(canvasView) == -1) {
                previewLayout.addView(canvasView);
            }
            if (mGridContainerItem == null) {
                DebugLog.d("ImageEditActivity", "initItemView mGridContainerItem");
                mGridContainerItem = (GridContainerItem) EditItemManager.getInstance().currentContainer;
                DebugLog.v("ImageEditActivity",
                        new StringBuilder("mGridContainerItem == null ?").append(mGridContainerItem == null).toString());
                boolean reload;
                if (mGridContainerItem != null) {
                    mGridContainerItem.setContext(getApplicationContext());
                    // Back from crop with a crop filter, the selected item's matrix, angle and
                    // flips are cleared and the filter is set on both container and item; a masked
                    // grid puts the item in position mode 2, and the image is initialized rather
                    // than reloaded.
                    if (mFromCropPage) {
                        mFromCropPage = false;
                        ISCropFilter cropFilter = (ISCropFilter) getIntent().getParcelableExtra("cropFilter");
                        if (cropFilter != null) {
                            mGridContainerItem.setChanged(true);
                            cropFilter.prepare();
                            if (mSavedInstanceState != null) {
                                mGridContainerItem.restoreMatrix(mSavedInstanceState);
                            }
                            mGridContainerItem.setDropEnabled(false);
                            mGridContainerItem.getSelectedItem().getMatrix().reset();
                            mGridContainerItem.getSelectedItem().setAngle(0.0F);
                            mGridContainerItem.getSelectedItem().setHorizontalFlip(false);
                            mGridContainerItem.getSelectedItem().setVerticalFlip(false);
                            mGridContainerItem.getSelectedItem().refreshMatrix();
                            mGridContainerItem.setCropFilter(cropFilter);
                            mGridContainerItem.getSelectedItem().setCropFilter(cropFilter);
                            if (mGridContainerItem.isMaskEnabled()) {
                                mGridContainerItem.getSelectedItem().setPositionMode(2);
                                mGridContainerItem.getSelectedItem().refreshMatrix();
                            }
                            reload = false;
                        } else {
                            reload = true;
                        }
                    } else {
                        reload = true;
                    }
                    mGridContainerItem.resetSelectionIndex();
                    mGridContainerItem.setItemsFlag(false);
                } else {
                    // A new container has no images yet, so it is initialized rather than
                    // reloaded, at a square of the item side.
                    mGridContainerItem = new GridContainerItem();
                    mGridContainerItem.setContext(getApplicationContext());
                    mGridContainerItem.setGridWidth(itemSize);
                    mGridContainerItem.setGridHeight(itemSize);
                    mGridContainerItem.setLayoutWidth(itemSize);
                    mGridContainerItem.setLayoutHeight(itemSize);
                    mGridContainerItem.setDropEnabled(false);
                    EditItemManager.getInstance().setGridContainer(mGridContainerItem);
                    reload = false;
                }
                loadImage((PhotoGridParams) null, reload, false);
            }
            if (mGridContainerItem.getPositionMode() == 7) {
                canvasView.setDrawMask(true);
            } else {
                canvasView.setDrawMask(false);
            }
            // A zero image size, as before the first load finishes, leaves the max scale unset.
            float minSize = Math.min(mGridContainerItem.getImageWidth(), mGridContainerItem.getImageHeight());
            if (minSize > 0.0F) {
                canvasView.setMaxScale(itemSize / minSize);
            }
            canvasView.invalidate();
        } else {
            DebugLog.d("ImageEditActivity", "initItemView return mDontLoadImage=" + mDontLoadImage);
        }
    }

    /**
     * Detaches the canvas, cancels and replaces any earlier task, and marks a load in flight until
     * onFinishedLoadingImage. params null keeps the current paths and layout; reload chooses
     * reload over initImage; loadOnly skips restoring filters from the saved bundle.
     */
    private void loadImage(PhotoGridParams params, boolean reload, boolean loadOnly) {
        DebugLog.d("ImageEditActivity", "loadImage");
        boolean noParams = params == null;
        showProgressDialog(getString(R.string.loading_progress_title), false, noParams);
        if (canvasView != null && previewLayout.indexOfChild(canvasView) != -1) {
            previewLayout.removeView(canvasView);
        }
        if (mImageLoadTask != null && !mImageLoadTask.isCancelled()) {
            DebugLog.d("ImageEditActivity",
                    "------------ Cancel thread, thread status:" + mImageLoadTask.getStatus() + "---------------");
            mImageLoadTask.cancel();
            mImageLoadTask = null;
        }
        mPendingLoadingOrCancelConfirm = true;
        mImageLoadTask = new ImageLoadTask(this, params, reload, loadOnly);
        mImageLoadTask.execute(new Void[0]);
    }

    /**
     * Writes what rebuilds the editor into bundle. Slot points go in one parcelable array per
     * slot, under mSelectPointList0, mSelectPointList1 and so on, with the count alongside. Item
     * matrices and filters are saved only while the layout on screen is mSelectPointList;
     * otherwise the grid items are refreshed instead.
     */
    private void saveState(Bundle bundle) {
        bundle.putBoolean("isFromCustomBlurBg", mFromCustomBlurBg);
        if (mGridContainerItem != null) {
            if (mGridContainerItem.getBlurBgUri() != null) {
                bundle.putString("savedCustomBlurBgPath", mGridContainerItem.getBlurBgUri().toString());
            } else {
                bundle.putString("savedCustomBlurBgPath", "");
            }
            // A recorded gallery preview height refits the grid to that size before anything is
            // written.
            if (mPreviewLayoutHeightWhenCollageGalleryShow > 0) {
                mGridContainerItem.refitToSize(mPreviewLayoutHeightWhenCollageGalleryShow);
            }
            if (AppState.orgFileSource != null) {
                bundle.putSerializable("orgFileSource", AppState.orgFileSource);
            }
            bundle.putString("savedImagePath", mSavedImagePath);
            bundle.putBoolean("isChanged", mGridContainerItem.isChanged());
            bundle.putString("filteredImagePath", mFilteredImagePath);
            bundle.putBundle("itemStateBundle", mGridContainerItem.getExtras());
            bundle.putStringArrayList("selectPaths", mGridContainerItem.getItemPaths());
            bundle.putInt("selectPointListLength", mSelectPointList != null ? mSelectPointList.length : 0);
            bundle.putInt("middleLayoutHeightWhenCollageGalleryShow", mMiddleLayoutHeightWhenCollageGalleryShow);
            bundle.putInt("previewLayoutHeightWhenCollageGalleryShow", mPreviewLayoutHeightWhenCollageGalleryShow);
            for (int i = 0; i < (mSelectPointList != null ? mSelectPointList.length : 0); i++) {
                bundle.putParcelableArray("mSelectPointList" + i, mSelectPointList[i]);
            }
            DebugLog.d("ImageEditActivity",
                    new StringBuilder("mShowSelectPointLst == mSelectPointList ?").append(mShowSelectPointList == mSelectPointList).toString());
            if (mShowSelectPointList == mSelectPointList) {
                mGridContainerItem.saveMatrixState(bundle);
                // Filters are saved with a flag telling whether the filter tool is open.
                mGridContainerItem.saveFilters(bundle, editMode == 4);
                DebugLog.d("ImageEditActivity",
                        "mShowSelectPointLst == mSelectPointList is true then backUpMatrix");
            } else {
                mGridContainerItem.refreshGridItems();
                DebugLog.d("ImageEditActivity",
                        "mShowSelectPointLst == mSelectPointList is false then resetViewport");
            }
        }
    }

    /**
     * Reads back what saveState wrote. The changed flag reaches the grid only if it already exists
     * and is also kept in mItemChangedOnSave for after loading. The slot layout is rebuilt only
     * when a positive count was saved; with 0 the current value stays.
     */
    private void restoreState(Bundle bundle) {
        AppState.orgFileSource = (AppState.FileSource) bundle.getSerializable("orgFileSource");
        mSavedImagePath = bundle.getString("savedImagePath");
        mFilteredImagePath = bundle.getString("filteredImagePath");
        boolean changed = bundle.getBoolean("isChanged");
        if (mGridContainerItem != null) {
            mGridContainerItem.setChanged(changed);
        }
        mFromCustomBlurBg = bundle.getBoolean("isFromCustomBlurBg");
        if (changed) {
            mItemChangedOnSave = bundle.getBoolean("isChanged");
        }
        if (bundle.getBundle("itemStateBundle") != null) {
            mItemStateBundle = bundle.getBundle("itemStateBundle");
        }
        mMiddleLayoutHeightWhenCollageGalleryShow = bundle.getInt("middleLayoutHeightWhenCollageGalleryShow", 0);
        mPreviewLayoutHeightWhenCollageGalleryShow = bundle.getInt("previewLayoutHeightWhenCollageGalleryShow", 0);
        DebugLog.d("ImageEditActivity", "mMiddleLayoutHeightWhenCollageGalleryShow=" + mMiddleLayoutHeightWhenCollageGalleryShow);
        DebugLog.d("ImageEditActivity", "mPreviewLayoutHeightWhenCollageGalleryShow" + mPreviewLayoutHeightWhenCollageGalleryShow);
        int length = bundle.getInt("selectPointListLength", 0);
        if (length > 0) {
            mSelectPointList = new PointF[length][];
            for (int i = 0; i < length; i++) {
                Parcelable[] parcelableArray = bundle.getParcelableArray("mSelectPointList" + i);
                mSelectPointList[i] = new PointF[parcelableArray.length];
                for (int j = 0; j < parcelableArray.length; j++) {
                    mSelectPointList[i][j] = (PointF) parcelableArray[j];
                }
            }
        }
    }

    /**
     * Handler message 3, with success in arg1 and AppState.latestIndex in arg2, shown as the error
     * code. It wakes waiters on mLoadedLatch, reapplies the restored changed flag and, for a
     * resumed custom blur pick, the saved extras and the blur tool. Failure shows an error dialog;
     * success re-attaches the canvas, dismisses the dialog, refreshes the collage fragment and
     * runs the deferred event once.
     */
    static void onFinishedLoadingImage(ImageEditActivity activity, boolean loaded, int code) {
        DebugLog.d("ImageEditActivity", "onFinshedLoadingImage=" + loaded);
        // Setting the flag and calling notifyAll under the same monitor lets a thread waiting on
        // mLoadedLatch see true when it wakes.
        synchronized (activity.mLoadedLatch) {
            activity.mLoadedLatch.getAndSet(true);
            activity.mLoadedLatch.notifyAll();
        }
        if (activity.mItemChangedOnSave) {
            activity.mGridContainerItem.setChanged(activity.mItemChangedOnSave);
        }
        if (activity.mItemStateBundle != null && activity.mFromCustomBlurBg) {
            activity.mGridContainerItem.setExtras(activity.mItemStateBundle);
            activity.resetEditState();
        }

        if (activity.mFromCustomBlurBg) {
            activity.startBlurBackground();
            activity.mFromCustomBlurBg = false;
        }
        DebugLog.d("ImageEditActivity", "restoreStateAfterItemViewIsInited");

        if (!loaded) {
            activity.reportDialog = DialogHelper.showErrorDialog(activity, activity.getString(R.string.open_image_failed_hint), code, activity.createDialogListener());
            ReportLogBuffer.appendLog("ImageItem Init failed");
            if (activity.mFirstLoad) {
                AnalyticsTracker.trackSave(activity, "ImageEditActivity", "FirstLoadImageFailed", Build.MODEL);
            }
            AnalyticsTracker.trackSave(activity, "ImageEditActivity", "LoadImageFailed", Build.MODEL);
        } else {
            if (activity.mFirstLoad) {
                AnalyticsTracker.trackSave(activity, "ImageEditActivity", "FirstLoadImageSuccess", Build.MODEL);
                ScreenTracker.trackEvent("LoadImageSuccess");
            }
            AnalyticsTracker.trackSave(activity, "ImageEditActivity", "LoadImageSuccess", Build.MODEL);

            if (activity.canvasView != null && activity.previewLayout.indexOfChild(activity.canvasView) == -1) {
                activity.previewLayout.addView(activity.canvasView);
            }
            if (activity.canvasView != null) {
                activity.canvasView.invalidate();
            }

            activity.dismissProgressDialog();

            // The collage fragment is given the template index and paths that setGridInfo may have
            // just changed.
            if (activity.editMode == 11) {
                PhotoCollageFragment fragment = (PhotoCollageFragment) activity.getFragmentByTag("PhotoCollageFragment");
                if (fragment != null) {
                    fragment.setTemplate(activity.mGridContainerItem.getTemplateIndex(), activity.mGridContainerItem.getCollageBorder());
                    fragment.setTemplates(activity.mSelectPaths);
                }
            }

            activity.mPendingLoadingOrCancelConfirm = false;
            if (activity.mPendingEventRunnable != null) {
                activity.mPendingEventRunnable.run();
                activity.mPendingEventRunnable = null;
            }
        }
    }

    /**
     * Loads the grid in the background: it applies params to the shared mGridContainerItem, then
     * initializes or reloads its images and reports through message 3. It reads and writes the
     * outer activity's fields directly; loadImage cancels the previous task before starting
     * another.
     */
    private final class ImageLoadTask extends BaseAsyncTask {
        private final WeakReference<ImageEditActivity> mActivityRef;
        private boolean reload = false;
        private boolean loadOnly = false;
        private PhotoGridParams parames;

        public ImageLoadTask(ImageEditActivity activity, PhotoGridParams params, boolean reLoad, boolean loadOnly) {
            reload = reLoad;
            this.loadOnly = loadOnly;
            parames = params;
            mActivityRef = new WeakReference<ImageEditActivity>(activity);
        }

        /**
         * arg1 is 1 or 0 for the boolean result; arg2 carries AppState.latestIndex, or 0 when it
         * is unset.
         */
        @Override
        protected final void onPostExecute(Object results) {
            final Boolean initResult = (Boolean) results;
            DebugLog.d("ImageEditActivity", "execute result, initResult: " + initResult);
            if (initResult != null) {
                Message msg = handler.obtainMessage(ActivityHandler.MSG_LOADED_IMAGE);
                msg.arg1 = initResult ? 1 : 0;
                msg.arg2 = AppState.latestIndex.get() != null ? AppState.latestIndex.get().intValue() : 0;
                handler.sendMessage(msg);
            }
        }

        /**
         * A photo change takes the new paths, rebuilds the layout for their count and resets to
         * template 0; a template change takes the given points and index. With either params the
         * grid and its images are cleared before updateGrid rebuilds them from paths resolved to
         * files where possible.
         */
        private void setGridInfo() {
            if (parames != null) {
                String action = parames.getTitle();
                if (TextUtils.equals(action, "COLLAGE_PHOTO_CHANGED_PARAMS")) {
                    mGridContainerItem.setItemsFlag(false);
                    mGridContainerItem.setSelected(false);
                    mGridContainerItem.resetSelectionIndex();

                    mSelectPaths = parames.getPhotoPaths();
                    mSelectPointList = LayoutTemplates.getLayoutsForCount(mSelectPaths.size());

                    mGridContainerItem.setTemplateIndex(0);
                } else if (TextUtils.equals(action, "COLLAGE_TEMPLATE_CHANGED_PARAMS")) {
                    mSelectPointList = parames.getPointGrid();
                    mGridContainerItem.setTemplateIndex(parames.getType());
                }

                mGridContainerItem.resetGrid();
                mGridContainerItem.clearImages();
                mGridContainerItem.refreshMatrix();
            }

            if (mSelectPaths != null && mSelectPaths.size() > 0) {
                List<String> paths = new ArrayList<>();
                String filePathForUri;
                for (String path : mSelectPaths) {
                    filePathForUri = AppUtils.getPathFromUri(ImageEditActivity.this, Uri.parse(path));
                    if (filePathForUri != null) {
                        paths.add(filePathForUri);
                    } else {
                        paths.add(path);
                    }
                }
                mGridContainerItem.updateGrid(paths, mSelectPointList);
                DebugLog.i("ImageEditActivity", "setGridInfo, Photo paths size= " + paths.size() + ", Pfs.length=" + mSelectPointList.length);
            }
            // Saved filters are restored only on a full load, not on loadOnly reloads such as a
            // filter cancel or a collage change.
            if (!loadOnly && mSavedInstanceState != null) {
                mGridContainerItem.restoreFilters(mSavedInstanceState);
                DebugLog.d("ImageEditActivity", "restoreGPUFilter");
            }
        }

        /**
         * Returns false when the grid or activity is gone, or when the task was cancelled after
         * setGridInfo. After an OutOfMemoryError the grid is released and the same load is tried
         * once more. On success a background is selected and the shown layout recorded for
         * saveState.
         */
        private Boolean loadInBackground() {
            DebugLog.d("ImageEditActivity", "Start execute LoadGridImageItemTask");
            DebugLog.d("ImageEditActivity", "Activity=  " + String.valueOf(mActivityRef.get()) + ", doInBackground, reload= " + reload + ", loadOnly= " + loadOnly);
            boolean initResult;

            if (null != mGridContainerItem && mActivityRef.get() != null) {
                setGridInfo();

                if (isCancelled()) {
                    DebugLog.d("ImageEditActivity", "LoadGridImageItemTask cancelled and return false");
                    return false;
                }
                initResult = false;
                try {
                    if (!reload) {
                        initResult = mGridContainerItem.initImage();
                        DebugLog.d("ImageEditActivity", "GridContainerItem.init result: " + initResult);
                    } else {
                        initResult = mGridContainerItem.reload();
                        DebugLog.d("ImageEditActivity", "GridContainerItem.reloadImage result: " + initResult);
                    }

                } catch (final OutOfMemoryError e) {
                    mGridContainerItem.release();
                    System.gc();
                    DebugLog.d("ImageEditActivity", AppUtils.getStackTraceString(e));
                    // initResult is still false here because the call that threw never assigned
                    // it, so the retry always runs.
                    if (!initResult) {
                        if (reload) {
                            initResult = mGridContainerItem.reload();
                        } else {
                            initResult = mGridContainerItem.initImage();
                        }
                    }
                    DebugLog.d("ImageEditActivity", "occur OOM but again load, initResult:" + initResult);

                }
                if (initResult) {
                    mGridContainerItem.selectBackground();
                    // Recording this layout lets saveState keep saving item matrices until the
                    // layout changes again.
                    mShowSelectPointList = mSelectPointList;
                }
            } else {
                initResult = false;
            }

            DebugLog.d("ImageEditActivity", "Finished execute LoadGridImageItemTask");

            return initResult;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadInBackground();
        }
    }

    /**
     * Routes messages from background work and fragments to the activity on the thread that
     * created the handler. A weak reference lets a destroyed activity be collected; messages that
     * arrive after that are dropped.
     */
    private static final class ActivityHandler extends Handler {
        private static final int MSG_LOADED_IMAGE = 3;
        private final WeakReference<ImageEditActivity> mActivityRef;

        public ActivityHandler(ImageEditActivity activity) {
            mActivityRef = new WeakReference<ImageEditActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            final ImageEditActivity activity = mActivityRef.get();
            if (null == activity) return;
            switch (msg.what) {
                case 1:
                    ImageEditActivity.deliverSaveResult(activity, msg.arg1);
                    break;
                case 2:
                    ImageEditActivity.onFilterApplied(activity, msg.arg1);
                    break;
                case MSG_LOADED_IMAGE:
                    ImageEditActivity.onFinishedLoadingImage(activity, msg.arg1 != 0, msg.arg2);
                    break;
                // arg1 equal to 1 selects the single-image collage layout; any other value
                // restores the filling layout.
                case 9:
                    activity.setCollageLayoutMode(msg.arg1 == 1);
                    break;
                case 10: {
                    activity.onToolbarButton(msg.arg1);
                    break;
                }
                case 11:
                    activity.startBlurBackground();
                    break;
                // Cancels text mode; onModeChanged ignores it unless text mode is the open tool.
                case 16384:
                    activity.onModeChanged(6);
                    break;
                case 16385:
                    activity.editTextItem();
                    break;
                case 16388:
                    if (activity.canvasView != null) {
                        activity.canvasView.invalidate();
                    }
                    break;
                // msg.obj must be a Boolean and the canvas must exist, since this case checks
                // neither.
                case 16389: {
                    Boolean drawMask = (Boolean) msg.obj;
                    activity.canvasView.setDrawMask(drawMask.booleanValue());
                    activity.canvasView.invalidate();
                    break;
                }
                default:
                    break;
            }
        }
    }
}

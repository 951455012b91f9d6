/*
 * Single-select gallery grid: tapping a cell checks it and, if its file exists, passes the file's
 * URI to the select listener. Before that, it confirms that an image path is a valid image and
 * that a video yields media info. Header buttons open the base class's folder popup, go back, or
 * ask the listener to select from the gallery. A second popup, created in init, reports its more
 * action through onMoreClicked.
 */
package com.jalralin.shotgallery.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.listener.GalleryPanelListener;
import com.jalralin.instashou.layout.ClipParams;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.browse.TaggedGalleryAdapter;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.FileUtils;

public class GallerySingleSelectGroupView extends GalleryBaseGroupView implements GalleryPanelListener {
    protected ImageView moreButton;
    /**
     * Created in init while the base constructor runs; it has no field initializer, so it keeps
     * that value once the subclass fields are set up.
     */
    protected MediaGalleryPopup folderPopup2;

    public GallerySingleSelectGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GallerySingleSelectGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GallerySingleSelectGroupView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public GallerySingleSelectGroupView(Context context) {
        super(context);
    }

    @Override
    protected final void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        this.folderPopup2 = new MediaGalleryPopup(context);
        this.folderPopup2.setListener(this);
    }

    @Override
    protected final void chooseLayout() {
        this.layoutRes = R.layout.image_grid_single_select_browse_layout;
    }

    @Override
    protected final void bindViews(View view) {
        this.gridView = (GridView) view.findViewById(R.id.gridView);
        this.categoryView = view.findViewById(R.id.btn_gallery_category);
        this.titleView = (TextView) view.findViewById(R.id.photo_nav_title);
        // Looked up on this view rather than on the inflated one; inflate with this as the root
        // returns this view, so both searches cover the same tree.
        this.moreButton = (ImageView) findViewById(R.id.btn_more_photos);
        this.classifyIcon = (ImageView) view.findViewById(R.id.btn_photo_classify_icon);
        findViewById(R.id.icon_back).setOnClickListener(this);
        this.categoryView.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.folderAdapter = new TaggedGalleryAdapter(getContext(), this.dataManager);
        this.gridView.setAdapter(this.folderAdapter);
        this.gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        MediaItem slice = this.folderAdapter.getItemAt(position);
        String filePath = slice != null ? slice.getPath() : null;
        // The checks run only when the item exists on disk; a missing item skips them and is still
        // toggled below, but no URI is sent.
        if (!(slice == null || !FileUtils.exists(filePath))) {
            if (TextUtils.equals("image/*", this.mimeType) && !BitmapUtils.isValidImagePath(filePath)) {
                Toast.makeText(getContext(), getResources().getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
                return;
            }
            ClipParams clipParams = new ClipParams();
            // A result other than 1 from getVideoInfo counts as unreadable and stops the
            // selection.
            if (TextUtils.equals("video/*", this.mimeType) && VideoEditor.getVideoInfo(filePath, clipParams) != 1) {
                Toast.makeText(getContext(), getResources().getString(R.string.open_video_failed_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        this.folderAdapter.toggleChecked(position);
        if (slice != null && FileUtils.exists(slice.getPath()) && this.selectListener != null) {
            Uri uri = AppUtils.pathToUri(slice.getPath());
            this.selectListener.onImageSelected(uri);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the category button opens the folder popup, and the more button
        // and back icon are passed on to the select listener when one is set.
        switch (v.getId()) {
            case R.id.btn_gallery_category:
                showFolderPopup();
                return;
            case R.id.btn_more_photos:
                if (this.selectListener != null) {
                    this.selectListener.selectFromGallery();
                    return;
                }
                return;
            case R.id.icon_back:
                DebugLog.log("SingleSelectGalleryGroupView", "btn back");
                if (this.selectListener != null) {
                    this.selectListener.returnToMain();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onMoreClicked() {
        // Closes the second popup before handing off, so it is not left showing.
        if (this.folderPopup2 != null && this.folderPopup2.isShowing()) {
            this.folderPopup2.dismiss();
        }
        if (this.selectListener != null) {
            this.selectListener.selectFromGallery();
        }
    }
}

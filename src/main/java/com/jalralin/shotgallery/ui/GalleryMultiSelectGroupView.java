/*
 * Multi-select gallery grid with a header row that holds the folder title and folder button; it
 * allows at most nine picked files across all folders. Each tap toggles the adapter's check, the
 * cell's tick, the item's selected flag and the shared selectedPaths list. It then mirrors the
 * change between the file's own folder list and the "/Recent" list inside folderItems, so both
 * views agree when reopened. selectFolder restores those lists on every folder switch, and when no
 * recent list is stored it derives one from the other folders. The height helpers size the panel
 * from a four-column grid.
 */
package com.jalralin.shotgallery.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.instashou.listener.MultiSelectListener;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.instashou.widget.HeaderGridView;
import com.jalralin.shotgallery.browse.PlainGalleryAdapter;
import com.jalralin.shotgallery.display.DisplayNames;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GalleryMultiSelectGroupView extends GalleryBaseGroupView {
    private MultiSelectListener selectionListener;
    private ImageView moreButton;
    /**
     * Item count of the folder on screen, set by selectFolder and read by computeContentHeight.
     */
    private int itemCount;
    protected boolean showMoreButton = true;
    private HeaderGridView headerGrid;

    public GalleryMultiSelectGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryMultiSelectGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GalleryMultiSelectGroupView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public GalleryMultiSelectGroupView(Context context) {
        super(context);
    }

    @Override
    protected final void chooseLayout() {
        this.layoutRes = R.layout.image_grid_multi_select_browse_layout;
    }

    public final void setMoreButton(ImageView button) {
        this.moreButton = button;
        // The button is shown at once; selectFolder later hides it when the folder has 12 items or
        // fewer.
        if (this.moreButton != null) {
            this.moreButton.setVisibility(View.VISIBLE);
            this.moreButton.setOnClickListener(new ScrollTopClickListener(this));
        }
    }

    /**
     * Adds a 46 dp header, two rows of four-column thumbnails, three spacings and a tenth of a
     * thumbnail; at 1080 px width and density 3, spacing 12 and thumb 261 give 138 + 26 + 36 + 522
     * = 722.
     */
    public static int computeMinHeight(Context context) {
        int headerHeight = AppUtils.dpToPx(context, 46.0f);
        int width = AppUtils.getDisplayMetrics(context).widthPixels;
        int spacing = AppUtils.dpToPx(context, 4.0f);
        int thumb = (width - (spacing * 3)) / 4;
        return headerHeight + ((thumb / 10) + ((spacing * 3) + (thumb * 2)));
    }

    public final int computeContentHeight() {
        int headerHeight = computeMinHeight(InstashotApplication.getInstance());
        int width = AppUtils.getDisplayMetrics(InstashotApplication.getInstance()).widthPixels;
        int spacing = AppUtils.dpToPx(InstashotApplication.getInstance(), 4.0f);
        int thumb = (width - (spacing * 3)) / 4;
        // Rounds up to whole rows of four: 9 items give 3 rows and 0 items give 0.
        int rows = ((this.itemCount + 4) - 1) / 4;
        // Counts the rows plus a spacing above, between and below them, without the header; 3 rows
        // at thumb 261 and spacing 12 give 831, which beats the 722 minimum.
        int itemHeight = (rows * thumb) + (spacing * (rows + 1));
        // The result is never smaller than computeMinHeight, the value held in the local
        // headerHeight.
        return itemHeight < headerHeight ? headerHeight : itemHeight;
    }

    @Override
    protected final void bindViews(View view) {
        this.gridView = (GridView) view.findViewById(R.id.gridView);
        this.headerView = View.inflate(getContext(), R.layout.image_grid_gallery_multi_select_header, null);
        this.headerGrid = (HeaderGridView) this.gridView;
        // The header takes up the grid's first row, so onItemClick subtracts its cells from tapped
        // positions.
        this.headerGrid.addHeaderView(this.headerView);
        int headerHeight = AppUtils.dpToPx(getContext(), 46.0f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.headerView.getLayoutParams();
        // Matches the 46 dp header counted in computeMinHeight.
        params.height = headerHeight;
        this.headerView.setLayoutParams(params);
        this.categoryView = this.headerView.findViewById(R.id.btn_gallery_category);
        this.classifyIcon = (ImageView) this.headerView.findViewById(R.id.btn_photo_classify_icon);
        this.classifyIcon.setAlpha(0.3f);
        this.titleView = (TextView) this.headerView.findViewById(R.id.photo_nav_title);
        this.titleView.setAlpha(0.3f);
        this.titleView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "Roboto-Medium.ttf"));
        this.folderAdapter = new PlainGalleryAdapter(getContext(), this.dataManager);
        this.gridView.setAdapter(this.folderAdapter);
        this.headerView.findViewById(R.id.line).setAlpha(0.04f);
        View emptyView = view.findViewById(R.id.frame_photo_gallery_empty);
        this.gridView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        view.setMinimumHeight(computeMinHeight(InstashotApplication.getInstance()));
        // Hidden until onResult creates the popup, so a tap on it reaches showFolderPopup only
        // after the popup exists.
        this.categoryView.setVisibility(View.GONE);
        this.categoryView.setOnClickListener(this);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnScrollListener(this);
    }

    @Override
    public final void release() {
        // The base call stops the scan and releases the loader; the popup is closed and the more
        // button hidden after that.
        super.release();
        dismissFolderPopup();
        if (this.moreButton != null) {
            this.moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.categoryView) {
            showFolderPopup();
        }
    }

    /**
     * Same flow as the base onResult, but the remembered folder comes from the "RecentPhotoFolder"
     * preference that onClassifySelected writes.
     */
    @Override
    public final void onResult(TreeMap<String, List<MediaItem>> folders) {
        this.folderPopup = new MediaClassifyPopup(getContext());
        this.folderPopup.setLoader(this.dataManager);
        this.folderPopup.showClassifyList(folders);
        this.folderPopup.setListener(this);
        if (folders.size() > 0) {
            String recentFolder = AppPreferences.getPrefs(getContext()).getString("RecentPhotoFolder", null);
            if (TextUtils.isEmpty(recentFolder) || !folders.containsKey(recentFolder)) {
                recentFolder = folders.firstKey();
            }
            selectFolder(recentFolder, folders.get(recentFolder));
        }
        this.categoryView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClassifySelected(String path, List<MediaItem> items) {
        String oldSelectedFolder = this.folderAdapter.getFolderPath();
        if (oldSelectedFolder != null) {
            this.folderItems.put(oldSelectedFolder, this.folderAdapter.getCheckedItems());
        }
        this.classifyIcon.setImageResource(R.drawable.sign_more);
        // Only a pick from the popup updates the remembered folder, since this class's
        // selectFolder does not write it.
        AppPreferences.getPrefs(getContext()).edit().putString("RecentPhotoFolder", path).apply();
        selectFolder(path, items);
    }

    @Override
    protected final void showFolderPopup() {
        // Reached from the category button, which becomes visible only in onResult after the popup
        // is created; the list drops down under the header.
        if (!this.folderPopup.isShowing()) {
            this.classifyIcon.setImageResource(R.drawable.sign_less);
            this.folderPopup.showAsDropDown(this.headerView);
        }
    }

    public final void reloadData() {
        // dataManager is null after release, and then the clear is skipped.
        if (this.dataManager != null) {
            this.dataManager.clear();
        }
    }

    @Override
    protected final void selectFolder(String folderPath, List<MediaItem> items) {
        List<MediaItem> list;
        // Null items count as zero.
        this.itemCount = items != null ? items.size() : 0;
        // More than 12 items shows the more button, unless setShowMoreButton has turned it off.
        if (items == null || items.size() <= 12) {
            if (this.moreButton != null) {
                this.moreButton.setVisibility(View.GONE);
            }
        } else if (!(this.moreButton == null || !this.showMoreButton)) {
            this.moreButton.setVisibility(View.VISIBLE);
        }
        String showname = DisplayNames.getDisplayName(folderPath);
        this.titleView.setText(showname);
        this.folderAdapter.setItems(folderPath, items);
        List<MediaItem> checkedItems = this.folderItems.get(folderPath);
        // Every folder uses its stored list, or null, except a "/Recent" folder that has no stored
        // list yet.
        if (!TextUtils.equals(folderPath, "/Recent") || checkedItems != null) {
            list = checkedItems;
        } else {
            // The recent folder gathers checked items from all other folders
            list = new ArrayList<>();
            // Gathers every checked item from all folders that also appears in the recent folder's
            // items; this covers selections rebuilt by setSelectedPaths, which makes no "/Recent"
            // entry.
            for (List<MediaItem> mediaItems : this.folderItems.values()) {
                for (MediaItem item : mediaItems) {
                    if (items.contains(item)) {
                        list.add(item);
                    }
                }
            }
        }
        this.folderAdapter.restoreChecked(list);
        this.folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
        // Skip the cells taken by the header rows
        int numHeadersColumns = this.headerGrid.getHeaderRows() * this.gridView.getNumColumns();
        // One header row in four columns takes positions 0 to 3, so a tap at 6 maps to item 2;
        // taps on the header do nothing.
        if (position >= numHeadersColumns) {
            position -= numHeadersColumns;
            // At nine picks, only taps on items that are already checked get through, so a pick
            // can still be unchecked; any other tap shows the limit toast.
            if (getSelectedPaths().size() < 9 || this.folderAdapter.isChecked(position)) {
                MediaItem item = this.folderAdapter.getItemAt(position);
                // A missing item or an unreadable image path leaves all selection state unchanged.
                if (item == null || !BitmapUtils.isValidImagePath(item.getPath())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = this.folderAdapter.getFolderPath();
                this.folderAdapter.toggleChecked(position);
                GalleryImageView tv = (GalleryImageView) itemView.findViewById(R.id.gallery_image_view);
                if (tv != null) {
                    // Flips the visible tick directly rather than waiting for the adapter to
                    // rebind the cell.
                    tv.setChecked(!tv.getChecked());
                    tv.invalidate();
                }
                List<MediaItem> checkedItems = this.folderAdapter.getCheckedItems();
                // Saved at once so that a folder switch or the recent folder can restore it.
                this.folderItems.put(path, checkedItems);
                MediaItem checkedItem = this.folderAdapter.requireItem(position);
                checkedItem.setSelected(!checkedItem.isSelected());
                String filePath = checkedItem.getPath();
                // Toggling by path keeps selectedPaths in step with the check just flipped.
                if (this.selectedPaths.contains(filePath)) {
                    this.selectedPaths.remove(filePath);
                } else {
                    this.selectedPaths.add(filePath);
                }
                // Mirrors the change: a pick in "/Recent" is copied to the file's parent folder
                // list, a pick elsewhere goes to the "/Recent" list, and an uncheck removes the
                // file from the other list.
                if (TextUtils.equals(path, "/Recent")) {
                    if (this.folderAdapter.isChecked(position)) {
                        addToFolder(filePath);
                    } else {
                        removeFromFolder(filePath);
                    }
                } else if (this.folderAdapter.isChecked(position)) {
                    MediaItem checkedItem2 = new MediaItem(filePath);
                    // Creates the "/Recent" list on first use; the contains check stops a file
                    // being added twice.
                    if (this.folderItems.get("/Recent") != null) {
                        List<MediaItem> checkedItems2 = this.folderItems.get("/Recent");
                        if (!checkedItems2.contains(checkedItem2)) {
                            checkedItems2.add(checkedItem2);
                        }
                    } else {
                        List<MediaItem> checkedItems3 = new ArrayList<>();
                        checkedItems3.add(checkedItem2);
                        this.folderItems.put("/Recent", checkedItems3);
                    }
                } else {
                    removeFromRecent(filePath);
                }
                if (this.selectionListener != null) {
                    // The listener gets a copy, so it cannot change selectedPaths.
                    this.selectionListener.onPathsSelected(getSelectedPaths());
                }
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.collage_select_photo_limit_hint), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void setShowMoreButton(boolean show) {
        this.showMoreButton = show;
    }

    public final void setSelectionListener(MultiSelectListener listener) {
        this.selectionListener = listener;
    }

    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        paths.addAll(this.selectedPaths);
        return paths;
    }

    /**
     * Replaces the selection and rebuilds folderItems from the paths' parent folders; the
     * adapter's checks are not touched here, and the recent folder's list is derived later by
     * selectFolder.
     */
    public final void setSelectedPaths(ArrayList<String> paths) {
        this.selectedPaths.clear();
        this.selectedPaths.addAll(paths);
        this.folderItems.clear();
        for (String path : paths) {
            addToFolder(path);
        }
    }

    private void addToFolder(String path) {
        // Groups by parent directory, so "/sdcard/DCIM/Camera/a.jpg" goes under
        // "/sdcard/DCIM/Camera"; a path already listed is not added again.
        String newFolder = new File(path).getParentFile().getAbsolutePath();
        MediaItem newMedia = new MediaItem(path);
        if (this.folderItems.get(newFolder) != null) {
            List<MediaItem> checkedItems = this.folderItems.get(newFolder);
            if (!checkedItems.contains(newMedia)) {
                checkedItems.add(newMedia);
                return;
            }
            return;
        }
        List<MediaItem> newMedias = new ArrayList<>();
        newMedias.add(newMedia);
        this.folderItems.put(newFolder, newMedias);
    }

    private void removeFromFolder(String path) {
        String oldFolder = new File(path).getParentFile().getAbsolutePath();
        if (this.folderItems.get(oldFolder) != null) {
            List<MediaItem> checkedItems = this.folderItems.get(oldFolder);
            // Matches by equality with a fresh MediaItem for the path and removes the first match;
            // a missing folder or item changes nothing.
            int i = checkedItems.indexOf(new MediaItem(path));
            if (i != -1) {
                checkedItems.remove(i);
            }
        }
    }

    /**
     * Same removal as removeFromFolder, applied to the "/Recent" list.
     */
    private void removeFromRecent(String path) {
        if (this.folderItems.get("/Recent") != null) {
            List<MediaItem> checkedItems = this.folderItems.get("/Recent");
            int i = checkedItems.indexOf(new MediaItem(path));
            if (i != -1) {
                checkedItems.remove(i);
            }
        }
    }

    /**
     * Clears a deleted file from the adapter's checks, from both folder lists and from
     * selectedPaths; the selection listener is not told.
     */
    public final void deleteItem(String path) {
        this.folderAdapter.uncheckPath(path);
        this.folderAdapter.notifyDataSetChanged();
        removeFromFolder(path);
        removeFromRecent(path);
        this.selectedPaths.remove(path);
    }
}

/*
 * Maintains a collage of image cells over a shared background, keeping each cell's list position,
 * its cellIndex, the path list and the cell corner-point layout in step. updateGrid builds or
 * reshapes the cells from paths and layouts. initImage or reload then loads them, and draw or
 * saveToBitmap paints the background first and the cells over it, or, with a mask enabled,
 * composes both through drawBlurBackground. Hit-testing in contains sets the selected position
 * that many editing calls act on, and swapItems exchanges two cells. State goes out and comes back
 * through saveState/restoreState, getExtras/setExtras and the bundle helpers, with per-cell data
 * keyed by list position; with a single cell, position, size and full-mode calls are forwarded to
 * that cell.
 */
package com.jalralin.instashou.common;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.filter.ISCropFilter;
import com.jalralin.instashou.filter.ISGPUFilter;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ErrorLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A collage: one GridImageItem per cell plus a background ImageItem. An item's cellIndex indexes
 * mGridLayout and filePaths. With exactly one item the container acts as a single image and many
 * calls delegate to it.
 */
public class GridContainerItem extends ImageItem2 {
    private final static String TAG = "GridContainerItem";

    /**
     * One array of corner points per cell, indexed like filePaths and cellIndex.
     */
    private PointF[][] mGridLayout;

    /**
     * Cells in list order; position i must equal each cell's cellIndex, because swapItems and the
     * removal pass in updateGrid index the lists and layouts by cellIndex.
     */
    private List<GridImageItem> gridItems = new ArrayList<>();
    /**
     * Background painted beneath the cells; its image normally comes from one of the cells, by
     * default the first, or from a separate blur Uri.
     */
    private ImageItem mBackgroundItem = new ImageItem();

    /**
     * View size given to every cell that updateGrid creates or reuses, so setGridWidth and
     * setGridHeight should run before updateGrid.
     */
    private int mGridWidth;
    private int mGridHeight;

    /**
     * List position of the cell last hit in contains; restored from the extras in restoreState and
     * reset to 0 by swapItems. getSelectedItem returns null once it reaches the cell count.
     */
    private int selectedIndex = 0;
    /**
     * Selected position as it was before the latest contains call, read by getPreviousItem.
     */
    private int previousIndex = 0;

    /**
     * Paths last applied by updateGrid, compared with the new ones to skip unchanged calls and
     * swapped alongside gridItems in swapItems.
     */
    private List<String> filePaths = new ArrayList<String>();

    /**
     * Set to 1 for a single cell and to 0 for a grid at the end of updateGrid.
     */
    private int layoutMode = 0;

    private float scale2 = 1;

    /**
     * Template index written to and read from the extras under selectedCollageTemplate.
     */
    private int selectedTemplate;
    private boolean borderEnabled = false;

    /**
     * While set, replaceBackgroundItem changes nothing; stopEdit clears it.
     */
    private boolean swapLocked;

    /**
     * Must be set for replaceBackgroundItem to change the background.
     */
    private boolean dropEnabled = false;

    /**
     * Only stored and returned by setRatio and getRatio; computeRatio does not read it.
     */
    private float ratio = 1.0F;

    /**
     * A grid uses the stored border preference, default 0; a single cell always gets 0, so it has
     * no border.
     */
    public final float getCollageBorder() {
        if (!isSingleItem()) {
            return AppPreferences.getPrefs(InstashotApplication.getAppContext()).getFloat("CollagePercentageBorder", 0);
        }
        return 0;
    }

    public final int getGridItemCount() {
        return this.gridItems.size();
    }

    /**
     * Calls markPending on each cell; with no cells nothing happens.
     */
    public final void refreshGridItems() {
        if (this.gridItems.size() > 0) {
            for (int i = 0; i < this.gridItems.size(); i++) {
                this.gridItems.get(i).markPending();
            }
        }
    }

    /**
     * Reconciles the cells with paths and cellLayouts, which must have the same length, else
     * nothing changes. A call whose paths and every cell's corner points equal the stored ones
     * returns early. With no paths stored and two or more new ones, one cell is built per path;
     * otherwise existing cells are reused, missing ones appended and surplus ones released and
     * dropped. Each cell then gets its corner points, border and layout size, and the background
     * takes the first cell's Uri.
     */
    public final void updateGrid(List<String> paths, PointF[][] cellLayouts) {
        boolean isSameGridInfo;
        if ((cellLayouts == null) || (paths.size() != cellLayouts.length)) {
            DebugLog.d(TAG, "All the conditions are not satisfied, and return");
            return;
        }

        boolean isSameFilePaths = this.filePaths.equals(paths);

        // Layouts count as the same only if one is stored with as many cells; the loop then
        // compares each cell's points element by element.
        isSameGridInfo = (mGridLayout != null)
                && (mGridLayout.length == cellLayouts.length);

        boolean isSamePointF = true;
        if (isSameGridInfo) {
            for (int i = 0; i < cellLayouts.length; i++) {
                if (!Arrays.equals(mGridLayout[i], cellLayouts[i])) {
                    isSamePointF = false;
                }
            }
        }

        isSameGridInfo = isSameGridInfo && isSamePointF;

        if (isSameFilePaths && isSameGridInfo) {

            DebugLog.i(TAG, "isSameGridInfo= true, and return");
            return;
        }

        // Fresh build. Example: an empty container given 3 paths creates cells 0, 1 and 2 here;
        // given 1 path it goes to the else branch, where the overlap is empty and the add pass
        // creates cell 0.
        if (filePaths.size() == 0 && (paths.size() - filePaths.size()) > 1) {
            for (int i = 0; i < paths.size(); i++) {

                GridImageItem item = new GridImageItem();
                item.setViewWidth(mGridWidth);
                item.setViewHeight(mGridHeight);
                item.setCellIndex(i);
                item.setContext(getContext());
                item.setSourceUri(AppUtils.pathToUri(paths.get(i)));
                this.gridItems.add(item);
            }
        } else {
            // Items in the overlapping range are reused in place. Their cellIndex is reset to
            // their index, which the removal pass below relies on.
            for (int a = 0; a < Math.min(paths.size(), this.gridItems.size()); a++) {
                GridImageItem gridImageItem = this.gridItems.get(a);

                gridImageItem.setViewWidth(mGridWidth);
                gridImageItem.setViewHeight(mGridHeight);
                gridImageItem.setCellIndex(a);
                gridImageItem.setContext(getContext());
                gridImageItem.setSourceUri(AppUtils.pathToUri(paths.get(a)));
                gridImageItem.setLayer(1);
                gridImageItem.setPositionMode(isSingleItem() ? 1 : 2);

                gridImageItem.setMaskScale(maskScale);
                gridImageItem.setMaskEnabled(maskEnabled);

                gridImageItem.release();
            }

            DebugLog.d(TAG, "Reset: Before add or remove item info: gridItemsSize="
                    + this.gridItems.size());
            // Count before adding or removing; the remove pass uses it as the upper bound of the
            // cellIndex values it drops.
            int gridItemsSize = this.gridItems.size();

            // Add
            if (paths.size() > gridItemsSize) {
                for (int a = gridItemsSize; a < paths.size(); a++) {
                    GridImageItem item = new GridImageItem();
                    item.setViewWidth(mGridWidth);
                    item.setViewHeight(mGridHeight);
                    item.setCellIndex(a);
                    item.setContext(getContext());
                    item.setSourceUri(AppUtils.pathToUri(paths.get(a)));
                    item.setLayer(1);
                    item.setPositionMode(isSingleItem() ? 1 : 2);

                    item.setMaskScale(maskScale);
                    item.setMaskEnabled(maskEnabled);
                    this.gridItems.add(item);
                }
                DebugLog.i(TAG, "Add: filePaths.size()=" + paths.size() + ", gridItemsSize="
                        + this.gridItems.size());
            }

            // Example: 4 cells and 2 paths. The overlap pass has given cells 0 and 1 their
            // indices, so the cells with cellIndex 2 and 3, inside [2, 4), are released and
            // removed through the iterator.
            if (paths.size() < gridItemsSize) {
                Iterator<GridImageItem> it = this.gridItems.iterator();
                while (it.hasNext()) {
                    GridImageItem item = it.next();
                    int cellIndex = item.getCellIndex();
                    if (cellIndex >= paths.size() && cellIndex < gridItemsSize) {
                        item.release();
                        it.remove();
                    }
                }
                DebugLog.i(TAG,
                        "Remove: filePaths.size()=" + paths.size() + ", gridItemsSize="
                                + this.gridItems.size());
            }

        }

        // Stored only after the cells are in step, so the early-return check in the next call
        // compares against what was actually applied.
        this.filePaths.clear();
        this.filePaths.addAll(paths);
        mGridLayout = cellLayouts;

        // The cell count is final here, so single versus grid is decided from the new list; the
        // loop below sets each cell's position mode again for the same reason.
        if (isSingleItem()) {
            layoutMode = 1;
        } else {
            layoutMode = 0;
        }

        DebugLog.d(TAG, "mGridLayout.size= " + mGridLayout.length + ", param filePaths.size()="
                + paths.size());
        // cellLayouts is indexed by list position, which equals each cell's cellIndex after the
        // passes above; the list length equals cellLayouts.length here.
        for (int i = 0; i < this.gridItems.size(); i++) {
            GridImageItem item = this.gridItems.get(i);
            item.updateViewPort(Arrays.asList(cellLayouts[i]), getCollageBorder(),
                    layoutWidth, layoutHeight, true);
            item.setPositionMode(isSingleItem() ? 1 : 2);
        }

        mBackgroundItem.setContext(getContext());
        mBackgroundItem.setLayoutWidth(layoutWidth);
        mBackgroundItem.setLayoutHeight(layoutHeight);
        // The background follows the first cell's image by default, so the list must not be empty
        // at this point.
        mBackgroundItem.setSourceUri(this.gridItems.get(0).getSourceUri());
        mBackgroundItem.refreshBackground();

    }

    /**
     * Initializes every cell, then the background if it has a Uri. Each result overwrites the
     * previous one, so the return value is the background's when it has a Uri, otherwise the last
     * cell's, or false when there are no cells.
     */
    @Override
    public final boolean initImage() {
        boolean result = false;
        for (int i = 0; i < this.gridItems.size(); i++) {
            GridImageItem gridItem = this.gridItems.get(i);
            DebugLog.i(TAG, gridItem.getCellIndex() + " before init,matrix="
                    + gridItem.getMatrix().toString() + ",viewRect=" + gridItem.getViewPort().getStartRect());
            result = gridItem.initImage();
            DebugLog.i(TAG, gridItem.getCellIndex() + " after init,matrix="
                    + gridItem.getMatrix().toString() + ",viewRect=" + gridItem.getViewPort().getStartRect());
        }

        if (mBackgroundItem.getSourceUri() != null) {
            result = mBackgroundItem.initImage();
            mBackgroundItem.refreshBackground();
            DebugLog.i(TAG, "mBackgroundItem init result: " + result);
        }
        return result;
    }

    /**
     * Nothing is drawn unless the first cell has a valid bitmap. Then either the masked
     * composition runs, or the background is drawn, unless the first cell is in position mode 7,
     * followed by every cell in list order, so later cells paint over earlier ones where they
     * overlap.
     */
    @Override
    public final void draw(Canvas canvas) {
        // Locks on the class object, so draws of all containers are serialized against each other,
        // not only those of this instance.
        synchronized (GridContainerItem.class) {
            if ((this.gridItems != null) && (this.gridItems.size() > 0)) {
                Bitmap defaultBlurBgBitmap = this.gridItems.get(0).getBitmap();
                if (defaultBlurBgBitmap == null) {
                    DebugLog.d(TAG, "defaultBlurBgBitmap=" + defaultBlurBgBitmap);
                }
                if (BitmapUtils.isValid(defaultBlurBgBitmap)) {
                    // Flags 3 combine Paint.ANTI_ALIAS_FLAG (1) and Paint.FILTER_BITMAP_FLAG (2).
                    Paint paint = new Paint(3);

                    if (maskEnabled) {
                        float scale = maskScale;
                        drawBlurBackground(canvas, paint, scale);
                    } else {
                        if (this.gridItems.get(0).getPositionMode() != 7) {
                            this.mBackgroundItem.draw(canvas);
                        }
                        for (int i = 0; i < this.gridItems.size(); i++) {
                            GridImageItem gridItem = this.gridItems.get(i);
                            gridItem.resetPaint();
                            gridItem.draw(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders into outBitmap at its own size: each layer loads bitmaps for the canvas width and
     * height before it is saved. In mask mode only the background is loaded here; the cells are
     * drawn with whatever bitmaps they already hold.
     */
    @Override
    public final void saveToBitmap(Bitmap outBitmap) {
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        if (maskEnabled) {
            this.mBackgroundItem.loadBitmaps(canvas.getWidth(), canvas.getHeight());

            float scale = maskScale;
            drawBlurBackground(canvas, paint, scale);

        } else {
            if (this.gridItems.get(0).getPositionMode() != 7) {
                this.mBackgroundItem.loadBitmaps(canvas.getWidth(), canvas.getHeight());
                this.mBackgroundItem.saveToBitmap(outBitmap);
            }

            for (int i = 0; i < this.gridItems.size(); i++) {
                GridImageItem gridItem = this.gridItems.get(i);
                gridItem.loadBitmaps(canvas.getWidth(), canvas.getHeight());
                gridItem.resetFilterPaint();
                gridItem.saveToBitmap(outBitmap);
            }
        }
    }

    /**
     * A single cell reports its own mapped rectangle; a grid maps the whole layout rectangle
     * through the container matrix. Example: a 1000 by 1000 layout under a matrix scaling by 0.5
     * gives 0,0 to 500,500.
     */
    @Override
    public final RectF getMappedRect() {
        if (isSingleItem()) {
            return getSelectedItem().getMappedRect();
        }
        RectF layoutRect = new RectF(0.0F, 0.0F, this.layoutWidth, this.layoutHeight);
        RectF mappedRect = new RectF();
        this.matrix.mapRect(mappedRect, layoutRect);
        return mappedRect;
    }

    /**
     * Releases the background first, then every cell; the cells stay in the list.
     */
    @Override
    public final void release() {
        DebugLog.d(TAG, "cleanUp");
        this.mBackgroundItem.release();
        for (GridImageItem gridItem : gridItems) {
            gridItem.release();
        }
    }

    /**
     * Every cell is hit-tested. Each cell that is hit is marked selected, and the last hit in list
     * order becomes selectedIndex; cells that are missed are deselected and lose their border.
     * With no hit, selectedIndex keeps its value and false is returned, but previousIndex is still
     * overwritten with it.
     */
    @Override
    public final boolean contains(float pointX, float pointY) {
        this.previousIndex = this.selectedIndex;
        boolean isInside = false;
        for (int i = 0; i < this.gridItems.size(); i++) {
            GridImageItem gridItem = this.gridItems.get(i);
            if (gridItem.contains(pointX, pointY)) {
                this.selectedIndex = i;
                gridItem.selected = true;
                isInside = true;
            } else {
                gridItem.selected = false;
                gridItem.setBorderVisible(false);
            }
        }
        return isInside;
    }

    public final boolean replaceBackgroundItem(GridImageItem item) {
        boolean result = false;
        // No change and false unless an item is given, swapLocked is off, dropping is enabled and a
        // blur level is set.
        if (item != null && !this.swapLocked && this.dropEnabled && this.mBackgroundItem.getBlurLevel() != -1) {

            this.mBackgroundItem.setSource(item);
            this.mBackgroundItem.refreshBackground();
            result = true;
        }
        return result;
    }

    /**
     * Null when the stored position is at or past the cell count, which can happen after
     * updateGrid shrinks the list.
     */
    public final GridImageItem getPreviousItem() {
        return this.previousIndex >= this.gridItems.size() ? null : this.gridItems
                .get(this.previousIndex);
    }

    /**
     * Null when selectedIndex is at or past the cell count, for example after updateGrid shrinks
     * the list.
     */
    public final GridImageItem getSelectedItem() {
        return this.selectedIndex >= this.gridItems.size() ? null : this.gridItems
                .get(this.selectedIndex);
    }

    /**
     * Selecting the container leaves the cells as they are; deselecting it also deselects every
     * cell.
     */
    @Override
    public final void setSelected(boolean value) {
        super.setSelected(value);

        if (!value) {
            for (GridImageItem gridItem : gridItems) {
                gridItem.setSelected(false);
            }
        }
    }

    /**
     * Loads the cells from last to first, then the background, and returns only the background's
     * result.
     */
    @Override
    public final int loadBitmaps(int layoutWidth, int layoutHeight) {
        for (int i = this.gridItems.size() - 1; i >= 0; i--) {
            this.gridItems.get(i).loadBitmaps(layoutWidth, layoutHeight);
        }
        return this.mBackgroundItem.loadBitmaps(layoutWidth, layoutHeight);
    }

    /**
     * Exchanges the cells of two items. Each item's cellIndex is its cell index, so viewports
     * must be moved before the ids are exchanged. For example, ids 0 and 2: item1 takes cell 2,
     * item2 takes cell 0, both lists swap positions 0 and 2, then item1's id becomes 2 and item2's
     * becomes 0.
     */
    public final void swapItems(GridImageItem item1, GridImageItem item2) {
        // Both selection flags are toggled rather than set, so the two cells trade their selected
        // states.
        item1.selected = !item1.selected;
        item2.selected = !item2.selected;
        // Captured before the lists are swapped: this is the cell that currently sits first and
        // may be the background's source.
        GridImageItem item = gridItems.get(0);
        // Each item takes the other's corner points while both cellIndex values still hold the old
        // positions.
        item1.updateViewPort(Arrays.asList(mGridLayout[item2.getCellIndex()]),
                getCollageBorder(), layoutWidth, layoutHeight, true);
        item2.updateViewPort(Arrays.asList(mGridLayout[item1.getCellIndex()]),
                getCollageBorder(), layoutWidth,
                layoutHeight, true);

        item1.setPositionMode(isSingleItem() ? 1 : 2);
        item2.setPositionMode(isSingleItem() ? 1 : 2);
        // Both lists are swapped at the old cellIndex positions, which holds only while cellIndex
        // equals list position.
        Collections.swap(filePaths, item1.getCellIndex(), item2.getCellIndex());
        Collections.swap(gridItems, item1.getCellIndex(), item2.getCellIndex());

        // Keeps item1's old index so that item2 can receive it after item1 is renumbered.
        int packedIndex = item1.getCellIndex();
        item1.setCellIndex(item2.getCellIndex());

        // The swapped flag tells restoreState to restore only the GPU filter for this item, so
        // the new placement is kept.
        item1.setSwapped(true);
        item1.setPositionMode(2);
        item1.release();
        item1.reload();

        item2.setCellIndex(packedIndex);

        item2.setSwapped(true);
        item2.setPositionMode(2);
        item2.release();
        item2.reload();

        // If the old first cell was the background source and took part in the swap, the
        // background moves to whatever cell now sits first. Example: swapping cells 0 and 2 with
        // the background on cell 0 moves it to the cell that came from position 2.
        if (this.mBackgroundItem.getSource() == item && (item == item1 || item2 == item)) {
            this.mBackgroundItem.setSource(this.gridItems.get(0));
            this.mBackgroundItem.refreshBackground();
        }
        // The selection goes back to the first position.
        this.selectedIndex = 0;
    }

    public final int getItemCount() {
        return this.gridItems.size();
    }

    /**
     * Refits a grid to new corner points and border, keeping each image's placement relative to
     * its cell; pointFs is indexed by list position. A single cell is left unchanged.
     */
    public final void setViewPort(PointF[][] pointFs, float border) {
        if (isSingleItem()) {
            return;
        }
        for (int i = 0; i < this.gridItems.size(); i++) {
            GridImageItem gridItem = this.gridItems.get(i);
            RectF oldRect = gridItem.getViewPort().getStartRect();

            DebugLog.v(TAG, gridItem.getCellIndex() + " before setViewPort,matrix="
                    + gridItem.getMatrix().toString() + ",viewRect=" + oldRect);

            gridItem.updateViewPort(Arrays.asList(pointFs[i]), border, layoutWidth,
                    layoutHeight, false);

            RectF newRect = gridItem.getViewPort().getStartRect();

            // The cell matrix is scaled by the ratio of new to old viewport size about the old
            // centre, then moved by the offset between the centres. Example: old 0,0 to 100,100
            // and new 0,0 to 200,100 scale by 2 and 1 about 50,50, giving -50,0 to 150,100, then
            // shift by 50,0 to reach 0,0 to 200,100.
            float f1 = newRect.width() / oldRect.width();
            float f2 = newRect.height() / oldRect.height();

            float f3 = oldRect.left + oldRect.width() / 2.0F;
            float f4 = oldRect.top + oldRect.height() / 2.0F;

            float f5 = newRect.left + newRect.width() / 2.0F;
            float f6 = newRect.top + newRect.height() / 2.0F;

            gridItem.getMatrix().postScale(f1, f2, f3, f4);
            gridItem.getMatrix().postTranslate(f5 - f3, f6 - f4);
            // Recomputes the cell's current corner points from its untransformed ones with the
            // updated matrix.
            gridItem.getMatrix().mapPoints(gridItem.points, gridItem.originalPoints);

            DebugLog.v(TAG, gridItem.getCellIndex() + " after setViewPort,matrix="
                    + gridItem.getMatrix().toString() + ",viewRect=" + newRect);
        }
    }

    /**
     * Drops the blur image and points the background back at the first cell; at least one cell is
     * needed.
     */
    @Override
    public final void clearBlurBg() {
        this.mBackgroundItem.clearBlurBg();
        this.mBackgroundItem.setSource(this.gridItems.get(0));
        this.mBackgroundItem.refreshBackground();
    }

    /**
     * An explicit blur source wins. A grid falls back to the Uri of the cell the background
     * copies, and a single cell without a blur source yields null.
     */
    @Override
    public final Uri getBlurBgUri() {
        Uri blurBgUri = null;
        if (this.mBackgroundItem.hasBlurSource()) {
            blurBgUri = this.mBackgroundItem.getBlurBgUri();
        } else if (!isSingleItem() && this.mBackgroundItem.getSource() != null) {
            blurBgUri = this.mBackgroundItem.getSource().getSourceUri();
        }
        return blurBgUri;
    }

    @Override
    public final void setBlurBgUri(Uri srcUri) {
        if (srcUri != null) {
            mBackgroundItem.setBlurBgUri(srcUri);
            mBackgroundItem.refreshBackground();
        }
    }

    @Override
    public final void setBlurLevel(int blurLevel) {
        this.mBackgroundItem.setBlurLevel(blurLevel);
    }

    @Override
    public final void setBgColor(int bgColor) {
        this.mBackgroundItem.setBgColor(bgColor);
    }

    @Override
    public final int getBlurLevel() {
        return this.mBackgroundItem.getBlurLevel();
    }

    @Override
    public final int getBgColor() {
        return this.mBackgroundItem.getBgColor();
    }

    /**
     * Gives an active blur a source: the first cell, but only when neither a cell nor a blur Uri
     * is set. At blur level -1 blur is off, and only refreshBackground runs.
     */
    public final void selectBackground() {
        if (this.mBackgroundItem.getBlurLevel() != -1 &&
                this.mBackgroundItem.getSource() == null && !this.mBackgroundItem.hasBlurSource()) {
            this.mBackgroundItem.setSource(this.gridItems.get(0));
        }
        this.mBackgroundItem.refreshBackground();
    }

    /**
     * Blur counts as on for any level other than -1.
     */
    public final boolean hasBackground() {
        return this.mBackgroundItem.getBlurLevel() != -1;
    }

    /**
     * A colour counts as chosen for any value other than -1.
     */
    public final boolean hasBackgroundSelection() {
        return this.mBackgroundItem.getBgColor() != -1;
    }

    public final boolean hasRotatedItem() {
        boolean rotatedItem = false;

        for (GridImageItem gridItem : gridItems) {
            if (gridItem.getDegree() != 0) {
                rotatedItem = true;
                break;
            }
        }
        return rotatedItem;
    }

    /**
     * Angles are checked with the float remainder: 180 gives 0 and is not counted, 45 gives 45 and
     * is, and -90 gives -0.0, which compares equal to 0.
     */
    public final boolean hasNonRightAngle() {
        boolean aviable = false;
        for (GridImageItem gridItem : gridItems) {
            if (gridItem.getAngle() % 90.0F != 0) {
                aviable = true;
                break;
            }
        }
        return aviable;
    }

    public final boolean hasFlippedItem() {
        boolean result = false;

        for (GridImageItem gridItem : gridItems) {
            if (gridItem.isHorizontalFlip() || gridItem.isVerticalFlip()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Releases the background, then brings each cell back. Layer 0 cells are released and
     * reloaded; layer 1 cells, the layer updateGrid gives to reused and appended cells, are
     * initialized again. The first cell that fails ends the call with false, before the background
     * is initialized again.
     */
    @Override
    public final boolean reload() {
        mBackgroundItem.release();
        boolean result = false;
        for (int i = 0; i < this.gridItems.size(); i++) {
            GridImageItem gridItem = this.gridItems.get(i);
            DebugLog.v(TAG, gridItem.getCellIndex() + " before reloadImage,matrix="
                    + gridItem.getMatrix().toString()
                    + ",viewRect=" + gridItem.getViewPort().getStartRect());
            if (gridItem.getLayer() == 0) {
                gridItem.release();
                result = gridItem.reload();
            } else if (gridItem.getLayer() == 1) {
                result = gridItem.initImage();
            }

            DebugLog.v(TAG, gridItem.getCellIndex() + " after reloadImage,matrix="
                    + gridItem.getMatrix().toString()
                    + ",viewRect=" + gridItem.getViewPort().getStartRect());
            if (!result) {
                return result;
            }
        }

        // Only a background with a Uri is initialized again; its result then replaces the last
        // cell's.
        if (this.mBackgroundItem.getSourceUri() != null) {
            result = this.mBackgroundItem.initImage();
            mBackgroundItem.refreshBackground();
            DebugLog.i(TAG, "mBackgroundItem reload result: " + result);
        }
        return result;
    }

    /**
     * Only a single cell is switched to full mode; a grid ignores the call.
     */
    @Override
    public final void setFullMode() {
        if (isSingleItem()) {
            for (int i = 0; i < this.gridItems.size(); i++) {
                this.gridItems.get(i).setFullMode();
            }
        }
    }

    /**
     * False for any grid; the short-circuit keeps getSelectedItem out of that case.
     */
    @Override
    public final boolean isExceedingCanvas() {
        return (isSingleItem()) && (getSelectedItem().isExceedingCanvas());
    }

    /**
     * Answers for the selected cell; with no selected cell the result is false.
     */
    @Override
    public final boolean isRotated90() {
        GridImageItem selectedItem = this.getSelectedItem();
        if (selectedItem != null) {
            return selectedItem.isRotated90();
        }
        super.isRotated90();
        return false;
    }

    /**
     * Restores the container, then the background, then each cell. The template and the selected
     * position are read back under the keys saveState writes, each defaulting to 0.
     */
    @Override
    public final void restoreState() {
        super.restoreState();
        mBackgroundItem.restoreState();

        selectedTemplate = extras.getInt("selectedCollageTemplate", 0);
        selectedIndex = extras.getInt("mSelectedGridImageItemIndex", 0);

        for (int i = 0; i < gridItems.size(); i++) {
            GridImageItem gridItem = gridItems.get(i);

            // Swapped items, flagged by swapItems, keep their swapped geometry and get back only
            // their filter. The flag is cleared, so the next restore is a full one.
            if (gridItem.isSwapped()) {
                gridItem.restoreGpuFilter();
                gridItem.setSwapped(false);
            } else {
                gridItem.restoreState();
            }
        }
    }

    /**
     * Same order as restoreState: the container, the background, the two indices, then each cell
     * in list order.
     */
    @Override
    public final void saveState() {
        super.saveState();
        mBackgroundItem.saveState();
        extras.putInt("selectedCollageTemplate", selectedTemplate);
        extras.putInt("mSelectedGridImageItemIndex", selectedIndex);

        for (int i = 0; i < gridItems.size(); i++) {
            GridImageItem gridItem = gridItems.get(i);
            gridItem.saveState();
        }
    }

    /**
     * Forwarded to the background and the selected cell, but only for a single cell; a grid keeps
     * its cells in mode 2.
     */
    @Override
    public final void setPositionMode(int positionMode) {
        if (isSingleItem()) {
            this.mBackgroundItem.setPositionMode(positionMode);
            this.getSelectedItem().setPositionMode(positionMode);
        }
    }

    /**
     * Puts every cell in position mode 2, the mode updateGrid gives grid cells.
     */
    public final void resetItemsAlpha() {
        for (int i = 0; i < this.gridItems.size(); i++) {
            this.gridItems.get(i).setPositionMode(2);
        }
    }

    /**
     * A grid always reports mode 2, matching what updateGrid gives its cells; a single cell
     * reports its own mode.
     */
    @Override
    public final int getPositionMode() {
        return isSingleItem() ? getSelectedItem().getPositionMode() : 2;
    }

    /**
     * Masked composition; does nothing unless the mask is on and its bitmap is valid. The blurred
     * background is built lazily from the blur source bitmap or, failing that, the filtered
     * bitmap. At blur level -1 the colour bitmap is used instead.
     */
    private void drawBlurBackground(Canvas canvas, Paint paint, float scale) {
        if (maskEnabled && BitmapUtils.isValid(maskBitmap)) {
            if (!BitmapUtils.isValid(this.mBackgroundItem.mBlurBgBitmap)) {
                if (BitmapUtils.isValid(this.mBackgroundItem.blurSourceBitmap)) {
                    this.mBackgroundItem.mBlurBgBitmap = this.mBackgroundItem
                            .blurBitmap(this.mBackgroundItem.blurSourceBitmap);
                } else if (BitmapUtils.isValid(this.mBackgroundItem.filteredBitmap)) {
                    this.mBackgroundItem.mBlurBgBitmap = this.mBackgroundItem
                            .blurBitmap(this.mBackgroundItem.filteredBitmap);
                }
            }
            Bitmap bitmap = null;
            if (this.mBackgroundItem.blurLevel == -1
                    && BitmapUtils.isValid(this.mBackgroundItem.colorBitmap)) {
                bitmap = this.mBackgroundItem.colorBitmap;
            } else if (this.mBackgroundItem.blurLevel != -1) {
                bitmap = this.mBackgroundItem.mBlurBgBitmap;
            }

            // The mask is scaled so its width matches the canvas width times scale. Example: a
            // canvas 1000 wide, scale 0.9 and a mask 500 wide give 1.8.
            float f3 = canvas.getWidth() * scale / maskBitmap.getWidth();
            drawMaskBitmap(maskBitmap, canvas, paint, f3);

            // With SRC_IN, the background shows only where the mask has just been drawn, so it
            // takes on the mask's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (BitmapUtils.isValid(bitmap)) {
                this.mBackgroundItem.drawBlurBitmap(bitmap, canvas, paint);
            }
            clipCanvas(canvas, layoutWidth, layoutHeight);

            // Cells are drawn shrunk by scale about the canvas centre with the same SRC_IN paint,
            // so they too are kept only inside the masked shape; save and restore limit the
            // scaling to the cells.
            canvas.save();
            canvas.scale(scale, scale, canvas.getWidth() / 2.0F,
                    canvas.getHeight() / 2.0F);
            try {
                for (int i = 0; i < this.gridItems.size(); i++) {
                    GridImageItem gridItem = this.gridItems.get(i);
                    gridItem.setPaint(paint);
                    gridItem.setFilterPaint(paint);
                    gridItem.drawItem(canvas);
                }
            } catch (Exception e) {
                ErrorLog.report(context, e, "");
            }

            canvas.restore();
            // DST_ATOP keeps what is already drawn and fills the remaining transparent area with
            // the background, so the background surrounds the shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            if (BitmapUtils.isValid(bitmap)) {
                this.mBackgroundItem.drawBlurBitmap(bitmap, canvas, paint);
            }
        }
    }

    /**
     * The container's image size equals its layout size; setLayoutHeight does the same for the
     * height.
     */
    @Override
    public final void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
        this.orgImageWidth = layoutWidth;
        this.imageWidth = layoutWidth;
    }

    @Override
    public final void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
        this.orgImageHeight = layoutHeight;
        this.imageHeight = layoutHeight;
    }

    /**
     * When the selected cell is the first one and has no filter of its own, the type is set on
     * every cell's filter. Any other selected cell gets the type on its own and is marked
     * ownFilter, which keeps a first cell out of the shortcut later. A selected cell is needed.
     */
    public final void setItemFilterType(byte gpuFilterType_) {
        GridImageItem selectItem = getSelectedItem();
        mBackgroundItem.refreshBackground();
        if (selectItem.getCellIndex() == 0 && !selectItem.hasOwnFilter()) {
            for (GridImageItem item : gridItems) {
                ISGPUFilter item_gpu_filter = item.getGpuFilter();
                item_gpu_filter.setType(gpuFilterType_);
            }
        } else {
            ISGPUFilter select_gpu_filter = selectItem.getGpuFilter();
            select_gpu_filter.setType(gpuFilterType_);
            selectItem.ownFilter = true;
        }
    }

    public final void setSwapLocked(boolean swapLocked) {
        this.swapLocked = swapLocked;
    }

    public final void setDropEnabled(boolean toggle) {
        this.dropEnabled = toggle;
    }

    /**
     * The crop also goes to the background when the selected cell shows the image the background
     * uses: the same source with no separate blur Uri, or a blur Uri equal to the cell's source.
     */
    @Override
    public final void setCropFilter(ISCropFilter cropFilter) {
        super.setCropFilter(cropFilter);

        ImageItem2 selItem = getSelectedItem();

        boolean isSame = (ImageItemUtils.isGridImageItem(selItem))
                && ((AppUtils.isSameUri(selItem.getSourceUri(), this.mBackgroundItem.getSourceUri()) && this.mBackgroundItem
                        .getBlurBgUri() == null)
                        || (AppUtils.isSameUri(selItem.getSourceUri(),
                                this.mBackgroundItem.getBlurBgUri())));

        if (isSame) {
            this.mBackgroundItem.setCropFilter(cropFilter);
        }
    }

    /**
     * Shows or hides the border of every cell.
     */
    public final void setItemsFlag(boolean flag) {
        for (int i = 0; i < this.gridItems.size(); i++) {
            this.gridItems.get(i).setBorderVisible(flag);
        }
    }

    public final boolean isSwapLocked() {
        return this.swapLocked;
    }

    /**
     * Cell overlays are drawn only for a selected grid.
     */
    @Override
    public final void drawOverlay(Canvas canvas) {
        if (isSingleItem()) {
            return;
        }
        if (selected) {
            for (GridImageItem gridItem : gridItems) {
                gridItem.drawOverlay(canvas);
            }
        }
    }

    public final boolean isSingleItem() {
        return this.gridItems.size() == 1;
    }

    /**
     * Nests the background's and each cell's extras under keys by list position, plus the cell
     * count, into the container's own extras.
     */
    @Override
    public final Bundle getExtras() {
        this.extras = super.getExtras();
        this.extras.putBundle("BackgroundItem", mBackgroundItem.getExtras());
        for (int i = 0; i < this.gridItems.size(); i++) {
            this.extras.putBundle("GridImageItem" + i, this.gridItems.get(i).getExtras());
        }
        this.extras.putInt("GridImageItemCount", this.gridItems.size());
        return this.extras;
    }

    /**
     * Restores the nested extras by list position from the extras field after super.setExtras
     * runs; a cell whose key is absent receives null from getBundle.
     */
    @Override
    public final void setExtras(Bundle extras) {
        super.setExtras(extras);
        if (this.mBackgroundItem != null && extras.getBundle("BackgroundItem") != null) {
            this.mBackgroundItem.setExtras(extras.getBundle("BackgroundItem"));
        }
        if ((this.gridItems == null) || (this.gridItems.size() <= 0)) {
            return;
        }
        for (int i = 0; i < this.gridItems.size(); i++) {
            this.gridItems.get(i).setExtras(this.extras.getBundle("GridImageItem" + i));
        }
    }

    /**
     * Writes each cell's 3 by 3 matrix as 9 floats, its current corner points, its degree, its
     * background matrix and, if its extras hold one, its filter, keyed by list position, plus the
     * count. restoreMatrix reads the same keys.
     */
    public final void saveMatrixState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putInt("GridImageItemMatrixCount", this.gridItems.size());

        for (int i = 0; i < this.gridItems.size(); i++) {
            float[] arrayOfFloat = new float[9];
            GridImageItem gridItem = this.gridItems.get(i);
            gridItem.getMatrix().getValues(arrayOfFloat);
            bundle.putFloatArray("GridImageItemMatrix" + i, arrayOfFloat);
            bundle.putFloatArray("GridImageItemCurPos" + i, gridItem.points);
            bundle.putFloat("GridImageItemDegree" + i, gridItem.getDegree());
            bundle
                    .putFloatArray("GridImageItemBackgroundMatrix" + i,
                            gridItem.getBackgroundMatrixValues());

            // The filter comes from the cell's extras, not from getGpuFilter.
            ISGPUFilter gpuFilter = gridItem.getExtras().getParcelable("gpuFilter");
            if (gpuFilter != null) {
                bundle.putParcelable("GridImageItemGPUFilter" + i, gpuFilter);
            }
        }
    }

    /**
     * fromExtras takes each cell's filter from its extras; otherwise the live filter from
     * getGpuFilter is used. A cell without a filter gets no key.
     */
    public final void saveFilters(Bundle bundle, boolean fromExtras) {
        if (bundle == null) {
            return;
        }
        bundle.putInt("GridImageItemGPUFilterCount", this.gridItems.size());

        for (int i = 0; i < this.gridItems.size(); i++) {
            GridImageItem gridItem = this.gridItems.get(i);

            ISGPUFilter gpuFilter;
            if (fromExtras) {
                gpuFilter = gridItem.getExtras().getParcelable("gpuFilter");
            } else {
                gpuFilter = gridItem.getGpuFilter();
            }
            if (gpuFilter != null) {
                bundle.putParcelable("GridImageItemGPUFilter" + i, gpuFilter);
            }
        }
    }

    /**
     * Drops the selected cell's geometry keys but keeps its filter key. restoreMatrix skips a cell
     * with no matrix entry before it reads the filter, so that cell keeps both its current
     * geometry and its filter.
     */
    public final void clearItemState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.remove("GridImageItemMatrix" + this.selectedIndex);
        bundle.remove("GridImageItemCurPos" + this.selectedIndex);
        bundle.remove("GridImageItemDegree" + this.selectedIndex);
        bundle.remove("GridImageItemBackgroundMatrix" + this.selectedIndex);
    }

    /**
     * The stored count is used as is, so the bundle must describe no more cells than this
     * container holds; the filter keys match those of saveFilters and saveMatrixState.
     */
    public final void restoreFilters(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int i = bundle.getInt("GridImageItemGPUFilterCount", 0);
        if (i <= 0) {
            return;
        }
        for (int j = 0; j < i; j++) {
            ISGPUFilter gpuFilter = bundle.getParcelable("GridImageItemGPUFilter" + j);
            if (gpuFilter != null) {
                this.gridItems.get(j).setGpuFilter(gpuFilter);
            }
        }
    }

    /**
     * One entry per cell in list order: content Uris as full strings, other Uris as their path.
     * Every cell needs a source Uri.
     */
    public final ArrayList<String> getItemPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < this.gridItems.size(); i++) {
            Uri uri = this.gridItems.get(i).getSourceUri();
            // A content Uri is kept whole, so AppUtils.pathToUri gives the same Uri back.
            paths.add(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? uri.toString() : uri.getPath());
        }
        return paths;
    }

    /**
     * Any shape above 0 turns the mask on for the background and every cell; 0 or less turns it
     * off.
     */
    @Override
    public final void setMaskShape(int shape) {
        super.setMaskShape(shape);
        if (shape <= 0) {
            this.mBackgroundItem.setMaskEnabled(false);
        } else {
            this.mBackgroundItem.setMaskEnabled(true);
        }
        for (GridImageItem gridItem : gridItems) {
            gridItem.setMaskEnabled(shape > 0);
        }
    }

    /**
     * Passes the flag on to the background and to each cell.
     */
    @Override
    public final void setMaskEnabled(boolean enabled) {
        super.setMaskEnabled(enabled);

        if (this.mBackgroundItem != null) {
            this.mBackgroundItem.setMaskEnabled(enabled);
        }
        for (GridImageItem gridItem : gridItems) {
            gridItem.setMaskEnabled(enabled);
        }
    }

    /**
     * The scale goes to the container and its cells, not to the background.
     */
    @Override
    public final void setMaskScale(float aFloat) {
        super.setMaskScale(aFloat);

        for (GridImageItem gridItem : gridItems) {
            gridItem.setMaskScale(aFloat);
        }
    }

    /**
     * Rescales every cell to a square layout of side by side.
     */
    public final void refitToSize(int side) {
        for (int i = 0; i < this.gridItems.size(); i++) {
            GridImageItem gridItem = this.gridItems.get(i);
            // The old size is copied before updateViewPort changes the viewport, and the target
            // rectangle for the square is taken first as well.
            RectF oldRect = new RectF(gridItem.getViewPort().getStartRect());
            RectF newRect = gridItem.getViewPort().toRect(side, side);
            gridItem.updateViewPort(Arrays.asList(mGridLayout[i]), getCollageBorder(), side,
                    side, false);

            // The base scale fits the image inside the new viewport on both axes. Example: a 300
            // by 200 viewport and a 600 by 600 image give min(0.5, 0.333), about 0.333.
            gridItem.baseScale = Math.min(
                    gridItem.getViewPort().getStartRect().width() * 1.0 / gridItem.getImageWidth() * 1.0,
                    gridItem.getViewPort().getStartRect().height() * 1.0F / gridItem.getImageHeight()
                            * 1.0F);

            float f1 = newRect.width() / oldRect.width();
            float f2 = newRect.height() / oldRect.height();
            // Scaled about the origin, unlike setViewPort, which scales about the cell centre.
            gridItem.getMatrix().postScale(f1, f2, 0.0F, 0.0F);
            gridItem.getMatrix().mapPoints(gridItem.points, gridItem.originalPoints);
        }

        // The container's layout and image sizes both become the square side.
        setLayoutWidth(side);
        setLayoutHeight(side);
    }

    public final void resetSelectionIndex() {
        this.selectedIndex = 0;
    }

    @Override
    public final void refreshMatrix() {
        for (int i = 0; i < this.gridItems.size(); i++) {
            this.gridItems.get(i).refreshMatrix();
        }
    }

    public final int getTemplateIndex() {
        return this.selectedTemplate;
    }

    public final void setTemplateIndex(int index) {
        this.selectedTemplate = index;
    }

    @Override
    public final void updateLayout() {
        for (int i = 0; i < this.gridItems.size(); i++) {
            this.gridItems.get(i).updateLayout();
        }
    }

    /**
     * Passes a non-null cell to its rotateQuarter method; null is ignored.
     */
    public static void releaseItem(GridImageItem item) {
        if (item == null) {
            return;
        }
        item.rotateQuarter();
    }

    /**
     * Calls flipBackground on the selected cell with the background's layout centre; nothing
     * happens when no cell is selected or the selection is not a GridImageItem.
     */
    public final void centerSelected() {
        GridImageItem selItem = this.getSelectedItem();
        if (ImageItemUtils.isGridImageItem(selItem)) {
            selItem.flipBackground(this.mBackgroundItem.getLayoutWidth() / 2.0F,
                    this.mBackgroundItem.getLayoutHeight() / 2.0F);
        }
    }

    /**
     * Reports active for any time value.
     */
    @Override
    public final boolean isActiveAt(int startTime) {
        return true;
    }

    /**
     * Any cell whose filter type is not 0 counts.
     */
    public final boolean hasFilterApplied() {
        boolean aplied = false;

        for (GridImageItem gridItem : gridItems) {
            ISGPUFilter gpuFilter = gridItem.getGpuFilter();
            if (gpuFilter != null && gpuFilter.getType() != 0) {
                aplied = true;
                break;
            }
        }
        return aplied;
    }

    /**
     * Any cell with an applied crop counts.
     */
    public final boolean hasCropApplied() {
        boolean aplied =false;
        for (GridImageItem gridItem : gridItems) {
            ISCropFilter iscrop = gridItem.getCropFilter();
            if (iscrop != null && iscrop.isApplied()) {
                aplied = true;
                break;
            }
        }

        return aplied;
    }

    public final boolean hasZoomedItem() {
        boolean found = false;
        for (GridImageItem gridItem : gridItems) {
            if (gridItem.isZoomed()) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final boolean hasRepositionedItem() {
        boolean repositioned = false;
        for (GridImageItem gridItem : gridItems) {
            if (gridItem.isPositionModeChanged()) {
                repositioned = true;
                break;
            }
        }
        return repositioned;
    }

    @Override
    public final Matrix getBackgroundMatrix() {
        return this.mBackgroundItem.getBackgroundMatrix();
    }

    @Override
    public final void resetBackgroundMatrix() {
        this.mBackgroundItem.resetBackgroundMatrix();
    }

    public final void setGridWidth(int width) {
        this.mGridWidth = width;
    }

    public final void setGridHeight(int height) {
        this.mGridHeight = height;
    }

    public final boolean isBorderEnabled() {
        return this.borderEnabled;
    }

    public final void setBorderEnabled(boolean enabled) {
        this.borderEnabled = enabled;
    }

    /**
     * In position mode 7 the size is the first cell's image size; otherwise it is the container's
     * own, which setLayoutWidth and setLayoutHeight keep equal to the layout.
     */
    @Override
    public final int getImageWidth() {
        return getPositionMode() == 7 ? this.gridItems.get(0).getImageWidth() : super
                .getImageWidth();
    }

    @Override
    public final int getImageHeight() {
        return getPositionMode() == 7 ? this.gridItems.get(0).getImageHeight() : super
                .getImageHeight();
    }

    /**
     * A grid reads as mode 2; with getPositionMode also 2, a grid never counts as changed in
     * isPositionChanged.
     */
    @Override
    public final int readPositionMode() {
        return (isSingleItem()) && (getSelectedItem() != null) ? getSelectedItem().readPositionMode()
                : 2;
    }

    /**
     * True only if the selected position is in range and that cell is marked selected.
     */
    public final boolean hasSelectedItem() {
        GridImageItem item = getSelectedItem();
        return item != null && item.isSelected();
    }

    /**
     * While filters are edited the selected cell keeps its border, so it is clear which image the
     * filter goes to; leaving filter mode clears every border.
     */
    public final void setFilterMode(boolean filterMode) {
        setItemsFlag(false);
        GridImageItem item = getSelectedItem();
        if (filterMode && item != null && !isSingleItem()) {
            item.setBorderVisible(true);
        }
    }

    /**
     * True when the position mode differs from the one last saved in the extras.
     */
    public final boolean isPositionChanged() {
        return getPositionMode() != readPositionMode();
    }

    /**
     * Width over height, or 1 when the height is 0. Example: 1080 by 1920 gives 0.5625.
     */
    public final float getLayoutRatio() {
        return this.layoutHeight == 0 ? 1.0F : (float) this.layoutWidth / this.layoutHeight;
    }

    @Override
    public final boolean hasBlurBgUri() {
        return this.mBackgroundItem.hasBlurSource();
    }

    @Override
    public final void stopEdit() {
        // Ends a drag or swap: the container is unlocked and every cell loses its border.
        this.swapLocked = false;
        setItemsFlag(false);
        setSelected(false);
    }

    /**
     * Reads back what saveMatrixState wrote. Cells beyond the stored count, or without a stored
     * matrix, keep their current geometry.
     */
    public final void restoreMatrix(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Restores no more cells than both the bundle and the list hold; a bundle saved from 3
        // cells restores only 2 into a 2-cell container.
        int count = Math.min(bundle.getInt("GridImageItemMatrixCount", 0), this.gridItems.size());
        for (int i = 0; i < count; i++) {
            GridImageItem gridItem = this.gridItems.get(i);
            float[] values = bundle.getFloatArray("GridImageItemMatrix" + i);
            if (values == null) {
                continue;
            }
            gridItem.getMatrix().setValues(values);
            float[] curPos = bundle.getFloatArray("GridImageItemCurPos" + i);
            if (curPos != null) {
                // The stored points are cloned, so later changes to the cell leave the bundle
                // unchanged.
                gridItem.points = curPos.clone();
            }
            // A missing degree keeps the current value.
            gridItem.degree = bundle.getFloat("GridImageItemDegree" + i, gridItem.getDegree());
            float[] background = bundle.getFloatArray("GridImageItemBackgroundMatrix" + i);
            if (background != null) {
                gridItem.getBackgroundMatrix().setValues(background);
            }
            ISGPUFilter gpuFilter = bundle.getParcelable("GridImageItemGPUFilter" + i);
            if (gpuFilter != null) {
                gridItem.setGpuFilter(gpuFilter);
            }
        }
    }

    /**
     * Forgets the cell layout, so the next updateGrid lays every cell out again.
     */
    public final void resetGrid() {
        mGridLayout = null;
    }

    /**
     * Releases every cell but leaves the background and the list as they are.
     */
    public final void clearImages() {
        for (GridImageItem gridItem : gridItems) {
            gridItem.release();
        }
    }

    /**
     * The collage fills the whole layout, so its base ratio is 1; a frame shrinks it to the frame
     * scale.
     */
    public final float getBaseRatio() {
        return 1.0F;
    }

    public final float getRatio() {
        return this.ratio;
    }

    public final void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * With the mask on, the ratio is the mask scale times the base ratio of 1; for example, a mask
     * scale of 0.9 gives 0.9.
     */
    public final float computeRatio() {
        return isMaskEnabled() ? getMaskScale() * getBaseRatio() : getBaseRatio();
    }

    /**
     * Applies the scale as the mask scale of the container and its cells.
     */
    public final void applyScale(float scale) {
        setMaskScale(scale);
    }

    /**
     * A colour background replaces the blur: the blur level is cleared and the container redrawn.
     */
    public final void setColorBackgroundEnabled(boolean enabled) {
        if (enabled) {
            setBlurLevel(-1);
        }
        setChanged(true);
    }
}

/*
 * Runs when a bitmap for the filter editor has loaded. It applies the selected item's crop filter,
 * refreshes the activity thumbnail and, if the filter fragment is present, gives it the gpu filter
 * type of filterItem. The progress dialog is dismissed on every path.
 */
package com.jalralin.instashou;

import android.graphics.Bitmap;

import com.jalralin.instashou.common.BitmapLoadTask;
import com.jalralin.instashou.common.GridImageItem;
import com.jalralin.instashou.fragment.FilterEditFragment;
import com.jalralin.util.AnalyticsTracker;

final class FilterApplyCallback implements BitmapLoadTask.OnBitmapLoadedListener {

    final ImageEditActivity activity;
    final GridImageItem filterItem;

    FilterApplyCallback(ImageEditActivity activity, GridImageItem filterItem) {
        this.activity = activity;
        this.filterItem = filterItem;
    }

    @Override
    public final void onBitmapLoaded(Bitmap result) {
        // A null result skips all updates and goes straight to dismissing the dialog.
        if (result != null) {
            AnalyticsTracker.trackFlowScreen(activity, "Filter_In");
            // apply the selected item's filter, if it has one
            Bitmap bitmap = activity.mGridContainerItem.getSelectedItem().getCropFilter() != null
                    ? activity.mGridContainerItem.getSelectedItem().getCropFilter().doFilter(result) : result;

            // Runs before updateFilter because the fragment is given activity.mThumbnailBitmap,
            // which is read after this call.
            ImageEditActivity.updateFilterThumbnail(activity, bitmap);
            FilterEditFragment fragment = (FilterEditFragment) activity.getFragmentByTag("ImageFilterEditFragment");
            if (fragment != null) {
                // The fragment's path is the original file's encoded path with an underscore
                // appended.
                String tempPath = activity.mOrgFileUri.getEncodedPath() + "_";
                fragment.updateFilter(filterItem.getGpuFilter().getType(), activity.mThumbnailBitmap, tempPath);
            }
        }
        // Outside the null check, so a failed load still closes the progress dialog.
        activity.dismissProgressDialog();
    }
}

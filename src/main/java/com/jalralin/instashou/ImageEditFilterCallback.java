package com.jalralin.instashou;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.jalralin.instashou.common.BitmapLoadTask;
import com.jalralin.instashou.common.ImageItemUtils;
import com.jalralin.instashou.fragment.FilterEditFragment;
import com.jalralin.instashou.ga.ScreenTracker;

/**
 * Opens the filter editor once the source bitmap has loaded. It filters the bitmap with the
 * current grid item's crop filter, swaps the button and toolbar fragments for FilterEditFragment,
 * and sets editMode to 4. Cleanup runs afterwards whether or not the load worked, and this
 * includes dismissing the dialog, clearing the pending filter and redrawing.
 */
final class ImageEditFilterCallback implements BitmapLoadTask.OnBitmapLoadedListener {

    final ImageEditActivity activity;

    ImageEditFilterCallback(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(Bitmap result) {
        // There must be both a bitmap and a current grid item; if either is missing, a toast is
        // shown instead.
        if (result != null && ImageItemUtils.getCurrentGridImageItem() != null) {
            ScreenTracker.trackScreen("Filter");
            // apply the current item's filter, if it has one
            Bitmap bitmap = ImageItemUtils.getCurrentGridImageItem().getCropFilter() != null
                    ? ImageItemUtils.getCurrentGridImageItem().getCropFilter().doFilter(result) : result;
            ImageEditActivity.updateFilterThumbnail(activity, bitmap);
            // The old bottom fragments are removed, and the image-load mark is set before the new
            // fragment is created.
            activity.removeFragment("ButtonFragment");
            activity.removeFragment("ToolbarFragment");
            ImageEditActivity.markDontLoadImage(activity);
            FilterEditFragment fragment = (FilterEditFragment) activity.createFragment("ImageFilterEditFragment");
            // The activity receives the fragment's callbacks.
            fragment.setListener(activity);

            String tempPath = activity.mOrgFileUri.getEncodedPath() + "_";
            // An item without a gpu filter starts the fragment with value 0, and otherwise the
            // filter type is cast to int.
            int filterValue = ImageItemUtils.getCurrentGridImageItem().getGpuFilter() == null ? 0
                    : (int) ImageItemUtils.getCurrentGridImageItem().getGpuFilter().getType();
            fragment.setFilterArgs(filterValue, activity.mThumbnailBitmap, tempPath);

            // Placed in the bottom layout. The toolbar is hidden afterwards.
            activity.replaceFragment(fragment, "ImageFilterEditFragment", R.id.bottom_layout, true);
            activity.setFragmentVisible("ToolbarFragment", false);
            activity.editMode = 4;
        } else {
            // This branch also covers a missing current item, not only a null bitmap.
            Toast.makeText(activity.getApplicationContext(), "oom while loading image for filter", Toast.LENGTH_SHORT).show();
        }
        activity.dismissProgressDialog();
        // Runs on both branches, so a failed open leaves no pending filter and no dialog behind.
        ImageEditActivity.clearPendingFilter(activity);
        activity.canvasView.invalidate();
    }
}

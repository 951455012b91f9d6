/*
 * Base class for the editing panels. On attach it takes the image container from EditItemManager
 * when the host is an ImageEditActivity, or the VideoEditView when the host is a
 * VideoEditActivity. Subclasses then call its helpers to swap child panels inside
 * R.id.text_child_fragment, and to zoom, change the ratio of, rotate or flip the selected image or
 * rescale the video. Edits are announced by posting integer-coded messages to a Handler that the
 * owner must inject with setHandler; without one, sendMessage does nothing. Lifecycle hooks log
 * under the subclass's getLogTag.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.common.FrameItem;
import com.jalralin.instashou.common.GridContainerItem;
import com.jalralin.instashou.common.GridImageItem;
import com.jalralin.instashou.common.VideoEditView;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ReportLogBuffer;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected Handler handler;
    /**
     * imageEditor is set only for an image host and videoEditor only for a video host, so the
     * helpers that use one of them unchecked must only be called under the matching host.
     */
    protected GridContainerItem imageEditor;
    protected VideoEditView videoEditor;
    protected Context context;

    public BaseFragment() {
        // The application context is available at construction, before any activity is attached.
        context = InstashotApplication.getAppContext();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (isImageEdit()) {
            // The container is read from the singleton once, at attach time, so this field keeps
            // that reference even if currentContainer is later reassigned.
            imageEditor = (GridContainerItem) EditItemManager.getInstance().currentContainer;
            DebugLog.log("BaseFragment", "attach to ImageEditActivity");
        } else if (this.activity != null && this.activity instanceof VideoEditActivity) {
            videoEditor = ((VideoEditActivity) this.activity).getVideoEditView();
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.log(getLogTag(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        DebugLog.log(getLogTag(), "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        DebugLog.log(getLogTag(), "onDetach");
        super.onDetach();
    }

    protected final boolean isImageEdit() {
        return activity != null && activity instanceof ImageEditActivity;
    }

    protected final boolean isVideoEdit() {
        // Unlike isImageEdit, this also requires that onAttach obtained a non-null videoEditor.
        return activity != null && activity instanceof VideoEditActivity && videoEditor != null;
    }

    protected final boolean hasImageEditor() {
        return activity != null && activity instanceof ImageEditActivity && imageEditor != null;
    }

    /**
     * The replacement is committed with state loss allowed, so it can run after the host has saved
     * its state; an IllegalStateException is only printed.
     */
    protected final void replaceChildFragment(Fragment fragment, String tag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.text_child_fragment, fragment, tag);
        try {
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides rather than removes, so the panel keeps its state and can be shown again; an unknown
     * tag does nothing.
     */
    protected final void hideChildFragment(String tag) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(fragment);
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    public final int getImageCount() {
        if (hasImageEditor()) {
            return imageEditor.getItemCount();
        }
        return 0;
    }

    /**
     * After the removal is committed, popBackStackImmediate runs pending transactions and pops the
     * top back stack entry, so the removal takes effect before this method returns.
     */
    protected final void removeChildFragment(String tag) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            try {
                ft.commitAllowingStateLoss();
                fm.popBackStackImmediate();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires imageEditor to be set and does nothing without a selected item. With sync,
     * refreshMatrix resets the matrix first, and in mode 2 value is also divided by
     * getFullModeScale. Without sync, value is divided by the current scaleRatio/baseScale: a
     * current proportion of 1.5 and a target of 2 give scaleMatrix a factor of 2/1.5 ≈ 1.33.
     */
    protected final void applyZoom(float value, boolean sync) {
        GridImageItem item = imageEditor.getSelectedItem();
        if (item != null) {
            // Position mode 7 is moved to 1 before scaling, as in applyVideoScale.
            if (7 == item.getPositionMode()) {
                item.setPositionMode(1);
            }
            float prevProportion = 1;
            if (sync) {
                item.refreshMatrix();
            } else {
                prevProportion = (float) (item.getScaleRatio() / item.getBaseScale());
            }
            if (item.getPositionMode() == 2 && sync) {
                item.scaleMatrix(value / item.getFullModeScale() / prevProportion);
            } else {
                item.scaleMatrix(value / prevProportion);
            }
            imageEditor.markZoomed();
            sendMessage(16388, null, -1, -1);
        }
    }

    /**
     * Requires imageEditor to be set and does nothing without a selection. It sets mode id on the
     * selected image, turns the mask off at scale 0.95, resets the matrix and selects the
     * background before posting 16389.
     */
    protected final void applyRatio(int id) {
        boolean sync;
        boolean result = true;
        GridImageItem item = imageEditor.getSelectedItem();

        if (item != null) {
            imageEditor.setMaskEnabled(false);
            imageEditor.setMaskScale(0.95f);
            imageEditor.getSelectedItem().setPositionMode(id);
            imageEditor.getSelectedItem().refreshMatrix();
            imageEditor.selectBackground();
            imageEditor.setChanged(true);
            imageEditor.markPositionModeChanged();
            // the message carries whether position mode 7 was chosen
            sync = (7 != id) ? false : result;
            // The boolean is autoboxed into msg.obj: id 7 gives Boolean.TRUE and id 2 gives
            // Boolean.FALSE.
            sendMessage(16389, sync, -1, -1);
        }
    }

    /**
     * Requires videoEditor to be set; unlike the image helpers, it posts nothing to the handler.
     */
    protected final void applyVideoScale(float value) {
        if (videoEditor.getPositionMode() == 7) {
            videoEditor.setPositionMode(1);
        }
        videoEditor.setScale(value);
        videoEditor.setChanged(true);
    }

    protected final void applyAspectMode(int id) {
        // Modes 3 to 6 go through resolvePositionMode first; full mode is then on exactly when the
        // resulting id is 7, and the scale is reset to 1 before the matrix and view are refreshed.
        if (id == 3 || id == 5 || id == 4 || id == 6) {
            id = videoEditor.resolvePositionMode(id);
        }
        videoEditor.setPositionMode(id);
        videoEditor.setFullMode(id == 7);
        videoEditor.setScale(1.0F);
        videoEditor.setChanged(true);
        videoEditor.updateMatrix();
        videoEditor.refreshView();
        FrameItem frameItem = (FrameItem) EditItemManager.getInstance().frameItem;
        // 16388 is posted only when a frame item exists, and 4101 is always posted, so with a
        // frame the handler receives 16388 before 4101.
        if (frameItem != null) {
            frameItem.prepare();
            sendMessage(16388, null, -1, -1);
        }
        sendMessage(4101, null, -1, -1);
    }

    protected final void rotate90() {
        // Once hasImageEditor holds, a selected item is required, because getSelectedItem is
        // dereferenced without a check.
        if (hasImageEditor()) {
            AnalyticsTracker.trackAlert(activity, "ImageEdit", "Edit", "Rotate90");
            ReportLogBuffer.appendLog("ImageEdit:Rotate90");
            GridContainerItem.releaseItem(imageEditor.getSelectedItem());
            imageEditor.getSelectedItem().rotateBy(90.0f);
            imageEditor.setChanged(true);
            sendMessage(16388, null, -1, -1);
        }
    }

    protected final void flip() {
        if (hasImageEditor()) {
            AnalyticsTracker.trackAlert(activity, "ImageEdit", "Edit", "Flip");
            ReportLogBuffer.appendLog("ImageEdit:Flip");
            // The degree divided by 90 picks the axis: 0 or 180 (quotients 0 and 2) toggle the
            // horizontal flip, and 90 or 270 (1 and 3) toggle the vertical flip; a degree such as
            // 45 gives 0.5 and takes the vertical branch.
            float value = imageEditor.getSelectedItem().getDegree() / 90.0f;
            if (value % 2 == 0) {
                imageEditor.getSelectedItem().setHorizontalFlip(!imageEditor.getSelectedItem().isHorizontalFlip());
            } else {
                imageEditor.getSelectedItem().setVerticalFlip(!imageEditor.getSelectedItem().isVerticalFlip());
            }
            // The mapped rect is captured before centerSelected, so flipHorizontal pivots on the
            // item's centre as it was before centring.
            RectF mappedRect = imageEditor.getSelectedItem().getMappedRect();
            imageEditor.centerSelected();
            imageEditor.getSelectedItem().flipHorizontal(
                    mappedRect.left + mappedRect.width() / 2,
                    mappedRect.top + mappedRect.height() / 2);
            imageEditor.setChanged(true);
            sendMessage(16388, null, -1, -1);
        }
    }

    protected final void sendMessage(int what, Object obj, int arg1, int arg2) {
        if (handler != null) {
            // The message is taken from the handler's pool; when no handler has been set, the edit
            // still happens but nothing is notified.
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }
    }

    @Override
    public Context getContext() {
        return InstashotApplication.getAppContext();
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Tag used by the onDestroy, onDestroyView and onDetach log calls.
     */
    protected abstract String getLogTag();
}

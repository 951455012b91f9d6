/*
 * Draws the edit items held by the shared EditItemManager, clipped to the activity's mask rect,
 * and turns touches into edits of the current item. onTouch hit-tests items, handles the delete,
 * edit and rotate handles, rotates and scales through the rotate handle, detects taps, double taps
 * and swaps, and arms LongPressRunnable. For grid containers and translucent drag copies it also
 * feeds a gesture detector that calls onDrag, onScale and RotateListener. Handle rectangles come
 * from onDraw and are tested on the next ACTION_DOWN, so a handle is hit where it was last drawn.
 * Results go out through TouchCallback.
 */
package com.jalralin.instashou.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalralin.instashou.AbstractEditActivity;
import com.jalralin.instashou.listener.ImageEditStateListener;
import com.jalralin.instashou.R;
import com.jalralin.instashou.fragment.TextEditFragment;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.scale.RotationSnapper;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.GeometryUtils;

import uk.co.senab.photoview.Compat;
import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;
import uk.co.senab.photoview.gestures.VersionedGestureDetector;
import uk.co.senab.photoview.multitouch.RotateGestureDetector;

/**
 * Subclass of View to display image and texts
 */
public final class PhotoEditView extends View
        implements View.OnTouchListener, TextEditFragment.StyleListener, OnGestureListener {
    /**
     * When set, onTouch skips all of its own handling and returns View.onTouchEvent's answer.
     */
    public boolean mDisallowTouch;
    // Set while the delete confirmation for the current item is showing.
    public boolean isDialogShowing;
    /**
     * Package-visible so LongPressRunnable can call it; onTouch calls it without null checks, so
     * it must be set before the first touch.
     */
    TouchCallback mTouchCallback;
    EditItemManager mItemManager;
    /**
     * Drag distance summed on an axis since the image was snapped to the viewport centre on that
     * axis; once it exceeds 20 dp, the axis moves freely again.
     */
    private float mDragAccumX = 0.0f;
    private float mDragAccumY = 0.0f;
    /**
     * True while the image centre is at or near the viewport centre on that axis. It turns false
     * once a drag would leave it more than 10 dp away, and a later drag that comes back within 10
     * dp snaps the centre onto the anchor.
     */
    private boolean mCanSnapY = true;
    private boolean mCanSnapX = true;
    private boolean mSnapEnabledH = true;
    private boolean mSnapEnabledV = true;
    private PointF mLastTouch = new PointF();
    private PointF mStartTouch = new PointF();
    private PointF mTouchOffset = new PointF();
    /**
     * Whether onDrag applies the drag on that axis; set false right after a snap, and both are
     * reset to true on ACTION_UP. They are also sent to the scroll listener as shadow visibility.
     */
    private boolean mAllowSnapX = true;
    private boolean mAllowSnapY = true;
    private ImageEditStateListener mScrollListener;
    private float mScale = 1.0f;
    private float mRotation = 0.0f;
    // 0: idle, 1: dragging
    private int mTouchState;
    private int mMinScale = 3;
    private boolean mTouchDown = false;
    /**
     * Blocks handle edits of grid containers, the gesture detector, onDrag and onScale.
     */
    private boolean mLocked = false;
    // Off, the editor's mask rect no longer clips the drawing.
    private boolean mDrawMask = true;
    private float mMaxScale = 5.0f;
    /**
     * Set when ACTION_DOWN lands on the edit handle; the matching ACTION_UP then reports
     * onItemEdited, and moves meanwhile are ignored.
     */
    private boolean mEditPressed = false;
    private boolean mHideHandles = false;
    private boolean mRotating = false;
    /**
     * Screen rectangles of the handle icons as of the last onDraw; ACTION_DOWN tests the touch
     * against them.
     */
    private RectF mDeleteBounds = new RectF();
    private RectF mEditBounds = new RectF();
    private RectF mRotateBounds = new RectF();
    /**
     * Distance from the item centre at the previous rotate-handle move. It is zeroed on the
     * handle's ACTION_DOWN so the first move only records a distance and applies no scale.
     */
    private float mLastDistance = 1.0f;
    private float mCurrentAngle = 0.0f;
    private float mLastAngle = 0.0f;
    /**
     * Non-null while a rotate-handle drag is in progress; cleared on ACTION_UP.
     */
    private PointF mRotateStart = null;
    /**
     * When set, ACTION_DOWN does no hit test and only keeps dragging the current item if the touch
     * lands on it.
     */
    private boolean mDisableTouch = false;
    private int mCurrentIndex;
    /**
     * Time the second finger was lifted; onDrag ignores drags in the 200 ms that follow.
     */
    private long mLastPressTime = 0;
    /**
     * Time of the last ACTION_DOWN that hit an item; moves within 200 ms of it make no edits.
     * Zeroed on ACTION_UP.
     */
    private long mLastClickTime = 0;
    /**
     * Time of the last ACTION_DOWN that hit an item, used for the 300 ms double-tap window.
     */
    private long mLastTapTime = 0;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Last touch position, used both for the double-tap test and as the origin of each
     * single-finger translation step.
     */
    private PointF mLastPoint = new PointF(-1, -1);
    /**
     * Set on ACTION_DOWN that hits the same item and image as before, outside the double-tap
     * window. A move after 200 ms or a fired long press clears it; if it survives to ACTION_UP,
     * onItemTouchUp is reported instead of a swap.
     */
    boolean mLongPressCandidate = false;
    /**
     * Bit 0 is set on ACTION_UP and bit 1 on any move past the 20 px threshold, so a value of
     * exactly 1 at ACTION_UP means a tap without movement.
     */
    private int mTouchFlags = 0;
    private boolean mShowEditHandle = false;
    private boolean mScrolling = false;
    boolean mLongPressed = false;
    /**
     * onDrag in scrolling mode sums vertical deltas here and hands them to the activity at most
     * once every 100 ms.
     */
    private long mLastScrollTime = 0;
    private float mScrollAccum = 0.0f;
    private AbstractEditActivity mActivity;
    private final float[] mMatrixValues = new float[9];
    private int mPointerCount = 0;
    /**
     * The one snapper used by both rotate-handle drags and two-finger rotation.
     */
    private RotationSnapper mRotateHelper = new RotationSnapper();
    /**
     * Current item after the ACTION_DOWN hit test; mPressedItem holds the current item from before
     * it. Both go to onItemSwapped.
     */
    private BaseItem mClickedItem;
    private BaseItem mPressedItem;
    private GestureDetector mGestureDetector;
    private Runnable mLongPressTask;
    private Bitmap mDeleteIcon;
    private Bitmap mRotateIcon;
    private Bitmap mEditIcon;
    /**
     * Down position; mMoved becomes true once a move strays more than 20 px from it on either
     * axis. Until then moves make no edits and the long press can still fire.
     */
    private int mDownX;
    private int mDownY;
    private boolean mMoved;
    /**
     * Image lifted by a long press, set through setSelectedItem; handleSelectionRelease compares
     * the drop target against it.
     */
    private BaseItem mSelectedItem;
    private BaseItem mTargetItem;
    /**
     * Set when a move carries two pointers; until ACTION_UP it blocks rotate-handle edits and
     * single-finger translation.
     */
    private boolean mIsScaling;
    private PointF mPivot;
    private boolean mRotateClockwise;

    /**
     * Interface TouchCallback.
     */
    public interface TouchCallback {

        /**
         * Called when an item is long pressed
         *
         * @param v    - PhotoEditView
         * @param item - the container holding the pressed image
         */
        public void onItemLongPressed(View v, BaseItem item);

        /**
         * Called when a touch lands outside every item
         *
         * @param item - the item that was current before the touch
         */
        void onItemMoved(final BaseItem item);

        /**
         * Called when an item is tapped twice in quick succession
         *
         * @param item - the tapped item
         */
        void onItemSelected(final BaseItem item);

        /**
         * Called when the item is edited
         *
         * @param item - the item being edited
         */
        void onItemEdited(final BaseItem item);

        /**
         * Called when a tap ends without movement
         *
         * @param view - PhotoEditView
         * @param src  -  item current before the tap
         * @param dest - item hit by the tap
         */
        void onItemSwapped(final View view, final BaseItem src, final BaseItem dest);

        /**
         * Called when the delete handle of an item is pressed
         *
         * @param item - the item deleted
         */
        void onItemDeleted(final BaseItem item);

        /**
         * Called when the item is replaced with another item
         *
         * @param oldItem - old item
         * @param newItem - new item
         */
        void onItemReplaced(final BaseItem oldItem, final BaseItem newItem);

        /**
         * Called when the selection is cleared
         */
        void onSelectionCleared();

        /**
         * On item touch up.
         *
         * @param v    the PhotoEditView
         * @param item the current item
         */
        void onItemTouchUp(final View v, final BaseItem item);

    }

    /**
     * Instantiates a new Photo edit view.
     *
     * @param context the context
     */
    public PhotoEditView(final Activity context) {
        super(context);
        // The context must be an AbstractEditActivity, or this cast throws ClassCastException.
        mActivity = (AbstractEditActivity) context;
        mItemManager = EditItemManager.getInstance();
        setOnTouchListener(this);
        mGestureDetector = VersionedGestureDetector.newInstance(getContext(), this, new RotateListener());
        mPivot = new PointF();
        // Starts with a software layer; invalidate later switches between software and hardware to
        // match the container's mask state.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        mLongPressTask = new LongPressRunnable(this);

        // onDraw skips all handles if the delete or rotate icon failed to decode.
        mDeleteIcon = BitmapUtils.decodeResource(getResources(), R.drawable.handle_delete);
        mRotateIcon = BitmapUtils.decodeResource(getResources(), R.drawable.handle_rotate);
        mEditIcon = BitmapUtils.decodeResource(getResources(), R.drawable.handle_edit);
    }

    /**
     * Sets touch callback.
     *
     * @param callback the callback
     */
    public final void setTouchCallback(final TouchCallback callback) {
        mTouchCallback = callback;
    }

    /**
     * Sets scroll listener.
     *
     * @param listener the listener
     */
    public final void setScrollListener(final ImageEditStateListener listener) {
        this.mScrollListener = listener;
    }

    /**
     * Sets locked.
     *
     * @param locked the locked
     */
    public final void setLocked(final boolean locked) {
        this.mLocked = locked;
    }

    public final void setDrawMask(final boolean drawMask) {
        this.mDrawMask = drawMask;
    }

    /**
     * Sets max scale.
     *
     * @param maxScale the max scale
     */
    public final void setMaxScale(final float maxScale) {
        this.mMaxScale = maxScale;
    }

    /**
     * Sets current index.
     *
     * @param currentIndex the current index
     */
    public final void setCurrentIndex(final int currentIndex) {
        this.mCurrentIndex = currentIndex;
    }

    /**
     * Draws every editable item in list order, so later items paint on top; hitTestItem searches
     * the list backwards to match. Handles are then drawn for the current item unless it is a grid
     * container or translucent copy, and their hit rectangles are saved.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);

        // A null rectangle, or the mask turned off, leaves the whole canvas drawable.
        final RectF clipRect = mDrawMask ? mActivity.getMaskRect() : null;
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }

        final BaseItem current = mItemManager.getCurrentItem();
        // A current timed item sets the index to its own start time, so it is visible and gets
        // handles even when the index pointed elsewhere.
        if (current instanceof TimedItem) {
            mCurrentIndex = ((TimedItem) current).getStartTime();
        }

        for (BaseItem item : mItemManager.items) {
            if (item.isEditable()) {
                // Timed items are drawn only if they are active at the current index; other items
                // are always drawn.
                if (item instanceof TimedItem && !item.isActiveAt(mCurrentIndex)) {
                    continue;
                }
                item.draw(canvas);
                if (item instanceof GridContainerItem || item instanceof TranslucentImageItem) {
                    item.drawOverlay(canvas);
                }
            }
        }

        if (current == null || mHideHandles || mDeleteIcon == null || mRotateIcon == null) {
            return;
        }

        if (current instanceof GridContainerItem || current instanceof TranslucentImageItem) {
            return;
        }

        // A text item that is not active at the current index gets no handles.
        if (current instanceof TextItem) {
            if (!current.isActiveAt(mCurrentIndex)) {
                return;
            }
        }

        current.drawOverlay(canvas);

        // Each handle is centred on a pair in points: delete on 0 and 1, edit on 2 and 3, rotate
        // on 4 and 5. For example, a 48 px icon at (300, 200) draws from (276, 176) and gets the
        // rectangle (276, 176) to (324, 224).
        canvas.drawBitmap(mDeleteIcon, current.points[0] - mDeleteIcon.getWidth() / 2,
                current.points[1] - mDeleteIcon.getHeight() / 2, null);

        if (mShowEditHandle) {
            canvas.drawBitmap(mEditIcon, current.points[2] - mEditIcon.getWidth() / 2,
                    current.points[3] - mEditIcon.getHeight() / 2, null);
            // Recomputed only while the edit handle is shown; ACTION_DOWN checks mShowEditHandle
            // before testing this rectangle.
            mEditBounds.set(
                    current.points[2] - mEditIcon.getWidth() / 2,
                    current.points[3] - mEditIcon.getHeight() / 2,
                    current.points[2] - mEditIcon.getWidth() / 2 + mEditIcon.getWidth(),
                    current.points[3] - mEditIcon.getHeight() / 2 + mEditIcon.getHeight());
        }

        canvas.drawBitmap(mRotateIcon, current.points[4] - mRotateIcon.getWidth() / 2,
                current.points[5] - mRotateIcon.getHeight() / 2, null);

        // When onDraw returns early, these rectangles keep their previous values; ACTION_DOWN
        // tests them only when an item is selected and active.
        mDeleteBounds.set(
                current.points[0] - mDeleteIcon.getWidth() / 2,
                current.points[1] - mDeleteIcon.getHeight() / 2,
                current.points[0] - mDeleteIcon.getWidth() / 2 + mDeleteIcon.getWidth(),
                current.points[1] - mDeleteIcon.getHeight() / 2 + mDeleteIcon.getHeight());
        mRotateBounds.set(
                current.points[4] - mRotateIcon.getWidth() / 2,
                current.points[5] - mRotateIcon.getHeight() / 2,
                current.points[4] - mRotateIcon.getWidth() / 2 + mRotateIcon.getWidth(),
                current.points[5] - mRotateIcon.getHeight() / 2 + mRotateIcon.getHeight());
    }

    /**
     * Reports shadow visibility only when the current container holds a single image; the
     * container is cast to GridContainerItem.
     */
    private void notifyScrollChanged(final boolean x, final boolean y) {
        if (mScrollListener == null || mItemManager.currentContainer == null
                || !((GridContainerItem) mItemManager.currentContainer).isSingleItem()) {
            return;
        }
        mScrollListener.onShadowVisibilityChanged(x, y);
    }

    //CHECKSTYLE:OFF
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // needInvalidate becomes the return value only when no item is current; with a current
        // item, true is returned so later events of the gesture keep arriving.
        boolean needInvalidate;
        if (mDisallowTouch) {
            return super.onTouchEvent(event);
        }

        final int touchX = (int) event.getX();
        final int touchY = (int) event.getY();

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                needInvalidate = false;
                // A finished long press is cleaned up by the next touch: the translucent copy is
                // removed and the selection reported cleared.
                if (mLongPressed) {
                    mLongPressed = false;
                    mItemManager.clearTranslucentItem();
                    mTouchCallback.onSelectionCleared();
                }
                mDownX = touchX;
                mDownY = touchY;
                mMoved = false;

                // The long press is cancelled by moving past 20 px, a second pointer, a touch that
                // hits nothing, or the release.
                postDelayed(mLongPressTask, ViewConfiguration.getLongPressTimeout());
                mTouchDown = true;
                mRotating = false;
                mEditPressed = false;
                mTouchFlags = 0;

                // Handles count only when an item is selected and active at the current index. On
                // overlap, rotate wins over delete, and delete over edit.
                if (mItemManager.selectedIndex != -1) {
                    BaseItem currentItem = mItemManager.getCurrentItem();

                    if (currentItem.isActiveAt(mCurrentIndex)) {
                        boolean deletePressed = false;
                        boolean rotatePressed = false;

                        if (mRotateBounds.contains(event.getX(), event.getY())) {
                            rotatePressed = true;
                        } else if (mDeleteBounds.contains(event.getX(), event.getY())) {
                            deletePressed = true;
                        } else if (mShowEditHandle && mEditBounds.contains(event.getX(), event.getY())) {
                            mEditPressed = true;
                            return true;
                        }

                        if (rotatePressed) {
                            currentItem.getEdgeMidpointAngle();
                            // Vector from the item centre to the touch, with y flipped so upward
                            // is positive.
                            mLastTouch.set(event.getX() - currentItem.getCenter().x,
                                    currentItem.getCenter().y - event.getY());
                            mTouchOffset.set(mLastTouch.x, mLastTouch.y);

                            mRotateStart = new PointF(event.getX(), event.getY());
                            mLastDistance = 0;
                            // Starting angle for the rotate drag; each move rotates by the change
                            // from this angle and then stores the new one.
                            mLastAngle = GeometryUtils.getAngleBetween(
                                    new PointF((int) event.getX(), (int) event.getY()),
                                    currentItem.getCenter());
                            return true;
                        } else if (deletePressed) {
                            // Delete goes straight to the callback and returns without hit-testing
                            // or selecting anything.
                            mTouchCallback.onItemDeleted(currentItem);
                            return false;
                        }
                    }
                }

                // Both values are read before hitTestItem changes the selection, so they describe
                // the item and image current before this touch.
                mPressedItem = mItemManager.getCurrentItem();
                GridImageItem fromItem = mItemManager.getCurrentImageItem();
                if (!mDisableTouch) {
                    // A miss clears the selection inside hitTestItem, cancels the long press and
                    // reports onItemMoved with the previously current item.
                    if (!hitTestItem(event.getX(), event.getY())) {
                        removeCallbacks(mLongPressTask);
                        mLongPressed = false;
                        mTouchCallback.onItemMoved(mPressedItem);
                        mTouchState = 0;
                    } else {
                        mTouchState = 1;
                        mClickedItem = mItemManager.getCurrentItem();
                        GridImageItem toItem = mItemManager.getCurrentImageItem();

                        // Double tap: within 300 ms of the last hit, with the previous tap point
                        // inside the newly hit item. For example, taps at 1000 ms and 1250 ms on
                        // the same item report onItemSelected.
                        if (System.currentTimeMillis() - mLastTapTime < 300
                                && mClickedItem.contains(mLastPoint.x, mLastPoint.y)) {
                            mTouchCallback.onItemSelected(mClickedItem);
                        } else if (mPressedItem == mClickedItem) {
                            if (fromItem == toItem) {
                                if (System.currentTimeMillis() - mLastTapTime >= 300) {
                                    mLongPressCandidate = true;
                                }
                            }
                        }
                        // Updated on every hit, so a third quick tap is measured against the
                        // second one.
                        mLastClickTime = System.currentTimeMillis();
                        mLastTapTime = System.currentTimeMillis();
                        mLastPoint.set(event.getX(), event.getY());
                    }
                } else if (mPressedItem != null && mPressedItem.contains(event.getX(), event.getY())) {
                    mLastPoint.set(event.getX(), event.getY());
                    mTouchState = 1;
                } else {
                    mTouchState = 0;
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                needInvalidate = false;

                // Dropping a lifted image onto another ends the gesture here, skipping swap, edit
                // and release handling.
                if (handleSelectionRelease(event)) {
                    return true;
                }

                mRotateStart = null;
                mLastClickTime = 0L;
                // With no movement bit set, mTouchFlags is now exactly 1, which marks a tap.
                mTouchFlags |= 1 ;

                if (mLongPressCandidate) {
                    BaseItem baseItem = mItemManager.getCurrentItem();
                    mTouchCallback.onItemTouchUp(v, baseItem);
                } else {
                    boolean swapped = false;
                    // A tap that was not a long press, on a container that is not swap-locked,
                    // reports a swap from the previously current item to the hit item; the two may
                    // be the same item.
                    if (!mLongPressed
                            && mTouchFlags == 1
                            && mItemManager.currentContainer != null
                            && !((GridContainerItem) mItemManager.currentContainer).isSwapLocked()) {
                        swapped = true;
                    }

                    if (swapped) {
                        mTouchCallback.onItemSwapped(this, mPressedItem, mClickedItem);
                    }
                }
                mLongPressCandidate = false;
                GridContainerItem containerItem1 = (GridContainerItem) mItemManager.currentContainer;
                // Unless a long press happened, the container's swap lock is released here.
                if (!mLongPressed && containerItem1 != null) {
                    containerItem1.setSwapLocked(false);
                }
                // The edit handle was pressed on ACTION_DOWN; its release reports onItemEdited and
                // skips the snap reset below.
                if (mEditPressed) {
                    BaseItem baseItem = mItemManager.getCurrentItem();
                    mTouchCallback.onItemEdited(baseItem);
                    return true;
                }
                mAllowSnapX = true;
                mAllowSnapY = true;
                notifyScrollChanged(true, true);

                // Only a tap without movement notifies the item manager that the item was
                // released.
                if (mTouchFlags == 1) {
                    BaseItem baseItem = mItemManager.getCurrentItem();
                    mItemManager.notifyItemReleased(baseItem);
                }
                mTouchFlags = 0;
                mIsScaling = false;
                // A grid image shrunk below a scale ratio of 0.1 is eased back to 0.1 around its
                // mapped centre by FlingAnimation; for example, a ratio of 0.05 grows to 0.1 over
                // 200 ms.
                if (mItemManager.getCurrentItem() != null
                        && mItemManager.getCurrentItem() instanceof GridContainerItem) {
                    float currentScale = getCurrentScale();
                    if (currentScale < 0.1f) {
                        RectF currentRectF =
                                ((GridContainerItem) mItemManager.getCurrentItem()).getSelectedItem().getMappedRect();
                        if (currentRectF != null) {
                            v.post(new FlingAnimation(getCurrentScale(), currentRectF.centerX(), currentRectF.centerY()));
                            needInvalidate = true;
                        }
                    }
                }
                invalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger stops onDrag from acting and cancels the pending long press.
                mTouchDown = false;
                mLastPressTime = 0;
                removeCallbacks(mLongPressTask);
                needInvalidate = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: //lift the second finger
            {
                // Lifting the second finger lets onDrag act again, but only 200 ms later, counted
                // from this timestamp.
                mTouchDown = true;
                mLastPressTime = System.currentTimeMillis();
                needInvalidate = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                needInvalidate = false;
                // Edits begin only after the finger has travelled past 20 px; mMoved is set at the
                // end of this case, so the move that crosses the threshold is not applied.
                if (mMoved) {
                    if (mEditPressed) {
                        return true;
                    }
                    // mLastPoint changes only when a translation is applied, so otherwise this
                    // compares against the down position.
                    if (mLastPoint.x == event.getX() && mLastPoint.y == event.getY()) {
                        // drop duplicated events
                        return true;
                    }
                    mTouchFlags |= 1 << 1;
                    if (mItemManager.selectedIndex != -1) {
                        // Moves within 200 ms of the last hit make no edits.
                        if (System.currentTimeMillis() - mLastClickTime > 200) {
                            mLongPressCandidate = false;
                            BaseItem currentItem = mItemManager.getCurrentItem();
                            mLastTouch.set(
                                    event.getX() - currentItem.getCenter().x,
                                    currentItem.getCenter().y - event.getY());
                            if (MotionEventCompat.getPointerCount(event) == 2) {
                                mIsScaling = true;
                            }
                            // Locked grid containers and translucent copies are not moved here;
                            // translucent copies and unlocked containers move through the gesture
                            // detector instead.
                            if (!(currentItem instanceof GridContainerItem && mLocked)
                                    && !(currentItem instanceof TranslucentImageItem)) {
                                PointF center = currentItem.getCenter();
                                // A rotate-handle drag rotates the item by the change in angle
                                // around its centre, and scales it by the change in distance from
                                // that centre.
                                if (mRotateStart != null && (!mIsScaling)) {
                                    mCurrentAngle = GeometryUtils.getAngleBetween(
                                            new PointF((int) event.getX(), (int) event.getY()), center);

                                    float deltaRotate = mLastAngle - mCurrentAngle;
                                    // A jump over 300 degrees means the angle crossed the wrap
                                    // point of getAngleBetween, so the short way round is taken.
                                    // For example, a last angle of 350 and a current angle of 10
                                    // give 340, which becomes -20.
                                    if (Math.abs(deltaRotate) > 300) {
                                        float sign = -deltaRotate / Math.abs(deltaRotate);
                                        deltaRotate = (360 - Math.abs(deltaRotate)) * sign;
                                    }
                                    mRotateClockwise = deltaRotate > 0;
                                    BaseItem item = mItemManager.getCurrentItem();
                                    if (item != null) {
                                        float rotationDegreesDelta = -deltaRotate;
                                        // 是否有旋转snap
                                        rotationDegreesDelta = mRotateHelper.snapRotation(item, rotationDegreesDelta);
                                        item.rotateBy(rotationDegreesDelta);
                                        item.rotateAround(rotationDegreesDelta, item.getCenterX(), item.getCenterY());
                                    }
                                    currentItem.getCornerAngle();
                                    mLastAngle = mCurrentAngle;
                                    float dist = GeometryUtils.getDistance(event.getX(), event.getY(), center.x, center.y);
                                    float scaleFactor;
                                    // The factor is the ratio of new to old distance; for example,
                                    // 110 / 100 gives 1.1. Growth is always applied, but shrinking
                                    // stops once width or height is below 10.
                                    boolean shouldScale = mLastDistance != 0;
                                    if (shouldScale) {
                                        if (dist / mLastDistance > 1) {
                                            scaleFactor = dist / mLastDistance;
                                            currentItem.scaleAround(scaleFactor, center.x, center.y);
                                        } else if (currentItem.getWidth() >= 10 && currentItem.getHeight() >= 10) {
                                            scaleFactor = (dist) / mLastDistance;
                                            currentItem.scaleAround(scaleFactor, center.x, center.y);
                                        }

                                    }
                                    mLastDistance = dist;
                                    invalidate();
                                } else if (mTouchState == 1) {
                                    if (!mIsScaling){
                                        if (mLastPoint != null) {
                                            currentItem.translate(
                                                    event.getX() - mLastPoint.x,
                                                    event.getY() - mLastPoint.y);
                                            mLastPoint.set(event.getX(), event.getY());
                                        }
                                        invalidate();
                                    }
                                } else {
                                    invalidate();
                                }
                            }
                        }
                        needInvalidate = true;
                    }
                }

                // The threshold is in raw pixels, not dp.
                if (Math.abs(mDownX - touchX) > 20 || Math.abs(mDownY - touchY) > 20) {
                    mMoved = true;
                    removeCallbacks(mLongPressTask);
                }
                break;
            }
            default: {
                needInvalidate = false;
                break;
            }
        }

        // Grid containers and translucent copies also send every event that reaches here to the
        // gesture detector, which drives onDrag, onScale and RotateListener.
        BaseItem currentItem = mItemManager.getCurrentItem();
        if (currentItem != null
                && (currentItem instanceof TranslucentImageItem || currentItem instanceof GridContainerItem)
                && !mLocked && mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
            needInvalidate = true;
        }

        // While scrolling, events outside an item drag or rotate-handle drag also go to the
        // detector, so onDrag can move the preview.
        if (mScrolling && mTouchState != 1 && mRotateStart == null
                && mGestureDetector != null) {
            boolean handled = mGestureDetector.onTouchEvent(event);
            needInvalidate |= handled;
        }
        if (mItemManager.getCurrentItem() != null) {
            return true;
        }

        return needInvalidate;
    }
    //CHECKSTYLE:ON

    /**
     * Ends the drag of a long-pressed image.
     *
     * @return whether the image was dropped on another image
     */
    private boolean handleSelectionRelease(MotionEvent event) {
        // Runs on every ACTION_UP and ACTION_CANCEL. If the container is swap-locked and an image
        // was lifted, the topmost grid container under the finger supplies its selected image as
        // the target, and a target different from the lifted image is reported through
        // onItemReplaced. The container is then unselected and unlocked, and any translucent copy
        // is removed, whether or not a replacement happened.
        boolean needReplace = false;

        mTargetItem = null;
        removeCallbacks(mLongPressTask);
        GridContainerItem c = (GridContainerItem) mItemManager.currentContainer;
        if (c != null) {
            if (c.isSwapLocked() && mSelectedItem != null) {
                for (int index = mItemManager.items.size() - 1; index >= 0; index--) {
                    BaseItem item = mItemManager.items.get(index);
                    if (item.contains(event.getX(), event.getY()) && item instanceof GridContainerItem) {
                        GridImageItem selectedItem = ((GridContainerItem) item).getSelectedItem();
                        mTargetItem = selectedItem;
                        break;
                    }
                }
                needReplace = mTargetItem != null && mTargetItem != mSelectedItem;
                if (needReplace) {
                    mTouchCallback.onItemReplaced(mSelectedItem, mTargetItem);
                }

                c.setSelected(false);
                c.setSwapLocked(false);
                c.setItemsFlag(false);
            }
        }

        TranslucentImageItem translucentItem2 = (TranslucentImageItem) mItemManager.translucentItem;
        if (translucentItem2 != null) {
            mItemManager.removeTranslucentItem(translucentItem2);
        }

        return needReplace;
    }

    /**
     * Besides redrawing, switches the view's layer whenever a container is current, except on API
     * 16: software while the container's mask is enabled, hardware otherwise. setLayerType is only
     * called when the type actually changes.
     */
    @Override
    public final void invalidate() {
        super.invalidate();
        ImageItem2 container = (GridContainerItem) mItemManager.currentContainer;
        if (container != null && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
            int type = ViewCompat.LAYER_TYPE_HARDWARE;
            if (container.isMaskEnabled()) {
                type = ViewCompat.LAYER_TYPE_SOFTWARE;
            } else {
                type = ViewCompat.LAYER_TYPE_HARDWARE;
            }
            if (ViewCompat.getLayerType(this) != type) {
                ViewCompat.setLayerType(this, type, null);
            }
        }
    }

    /**
     * Hit test item boolean.
     *
     * @param x the x
     * @param y the y
     * @return the boolean
     */
    private boolean hitTestItem(final float x, final float y) {
        // Clears any previous selection first, so a miss leaves nothing selected. It then selects
        // the topmost item containing the point; timed items and ImageItem2 items must also be
        // active at the current index, editable and visible, while other items are tested by
        // bounds alone.
        boolean result = false;
        if (mItemManager.selectedIndex != -1) {
            mItemManager.getCurrentItem().selected = false;
            mItemManager.selectedIndex = -1;
        }
        for (int index = mItemManager.items.size() - 1; index >= 0; index--) {
            BaseItem item = mItemManager.items.get(index);
            if (item instanceof TimedItem || item instanceof ImageItem2) {
                if (!item.isActiveAt(mCurrentIndex)) {
                    continue;
                }
                if (!item.isEditable() || !item.isVisible()) {
                    continue;
                }
            }

            if (item.contains(x, y)) {
                mItemManager.selectedIndex = index;
                item.selected = true;
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns 1 when nothing is current; for a grid container it returns the selected image's
     * ratio, not the container's.
     */
    private float getCurrentScale() {
        BaseItem baseItem = mItemManager.getCurrentItem();
        if (baseItem == null) {
            return 1;
        }
        return baseItem instanceof GridContainerItem ? ((GridContainerItem) baseItem).getSelectedItem().getScaleRatio()
                : baseItem.getScaleRatio();
    }

    /**
     * In scrolling mode, sums vertical deltas and moves the preview at most every 100 ms, keeping
     * any remainder for the next flush. Otherwise, with one finger down, nothing locked and 200 ms
     * past the last second-finger lift, it moves either the translucent copy or the grid
     * container's selected image, snapping that image's centre to its viewport centre.
     */
    @Override
    public final void onDrag(final MotionEvent event, final float dx, final float dy) {
        if (mScrolling) {
            mScrollAccum += dy;
            if (System.currentTimeMillis() - mLastScrollTime > 100) {
                mActivity.movePreviewVertically((int) (mScrollAccum), false);
                mLastScrollTime = System.currentTimeMillis();
                mScrollAccum = 0.0f;
            }
        } else {
            BaseItem current = mItemManager.getCurrentItem();
            if (current instanceof GridContainerItem) {
                current = mItemManager.getCurrentImageItem();
            }

            if (!mLocked && mTouchDown && current != null
                    && System.currentTimeMillis() - mLastPressTime > 200L) {

                if (current instanceof TranslucentImageItem) {
                    current.translate(dx, dy);
                    GridContainerItem containerItem = (GridContainerItem) mItemManager.currentContainer;
                    TranslucentImageItem translucentItem = (TranslucentImageItem) mItemManager.translucentItem;
                    if (translucentItem != null && containerItem != null && containerItem.isSwapLocked()) {
                        for (int i = mItemManager.items.size() - 1; i >= 0; i--) {
                            BaseItem item = mItemManager.items.get(i);
                            // Lights the border of the selected image of the topmost grid
                            // container under the finger, the place the copy would drop into.
                            if (item.contains(event.getX(), event.getY())) {
                                if (item instanceof GridContainerItem) {
                                    final GridImageItem imageItem = ((GridContainerItem) item).getSelectedItem();
                                    imageItem.setBorderVisible(true);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    boolean adjust = true;
                    BaseItem currentItem = mItemManager.getCurrentItem();
                    if (currentItem == null || !(currentItem instanceof GridContainerItem)) {
                        adjust = false;
                    }
                    if (adjust) {
                        GridImageItem imageItem = ((GridContainerItem) currentItem).getSelectedItem();
                        // The snap anchor is the viewport centre; targetX and targetY are where
                        // the image centre would land after this drag.
                        PointF anchor = imageItem.getViewPort().getCenter();
                        float anchorX = anchor.x;
                        float anchorY = anchor.y;
                        RectF rectF = new RectF(imageItem.getMappedRect());
                        rectF.offset(dx, dy);
                        float targetX = rectF.centerX();
                        float targetY = rectF.centerY();

                        if (!mCanSnapX) {
                            if (Math.abs(anchorX - targetX) < AppUtils.dpToPx(getContext(), 10f)) {
                                // targetX - dx is the present centre, so this places the centre
                                // exactly on the anchor; mAllowSnapX then goes false so this
                                // drag's dx is not added on top.
                                imageItem.translate(anchorX - (targetX - dx), 0);
                                mCanSnapX = true;
                                mDragAccumX = 0;
                                mAllowSnapX = false;
                            } else {
                                mAllowSnapX = true;
                            }
                        } else {
                            mDragAccumX += dx;
                            if (Math.abs(anchorX - targetX) > AppUtils.dpToPx(getContext(), 10f)) {
                                mCanSnapX = false;
                            }
                            // After a snap the axis stays held until 20 dp of drag has
                            // accumulated.
                            if (Math.abs(mDragAccumX) > AppUtils.dpToPx(getContext(), 20f)) {
                                mAllowSnapX = true;
                            }
                        }
                        if (!mCanSnapY) {
                            if (Math.abs(anchorY - targetY) < AppUtils.dpToPx(getContext(), 10f)) {
                                imageItem.translate(0, anchorY - (targetY - dy));
                                mCanSnapY = true;
                                mDragAccumY = 0;
                                mAllowSnapY = false;
                            } else {
                                mAllowSnapY = true;
                            }
                        } else {
                            mDragAccumY += dy;
                            if (Math.abs(anchorY - targetY) > AppUtils.dpToPx(getContext(), 10f)) {
                                mCanSnapY = false;
                            }
                            if (Math.abs(mDragAccumY) > AppUtils.dpToPx(getContext(), 20f)) {
                                mAllowSnapY = true;
                            }
                        }
                        if (mAllowSnapY) {
                            imageItem.translate(0, dy);
                        }
                        if (mAllowSnapX) {
                            imageItem.translate(dx, 0);
                        }
                        notifyScrollChanged(mAllowSnapX, mAllowSnapY);
                    }
                }
                // Flags the current item itself as changed, the container when a grid image was
                // moved.
                mItemManager.getCurrentItem().setChanged(true);
                invalidate();
            }
        }
    }

    /**
     * Flings are ignored.
     */
    @Override
    public final void onFling(final MotionEvent event, final float startX, final float startY, final float velocityX,
                              final float velocityY) {
    }

    /**
     * Pinch zoom of a grid container's selected image, blocked while locked or scrolling. Zooming
     * in stops at a scale of max(mMaxScale, 5), while zooming out is never limited here; for
     * example, with mMaxScale at 3 the cap is 5.
     */
    @Override
    public final void onScale(final MotionEvent event, final float scale, final float focusX, final float focusY) {
        if (mItemManager.selectedIndex != -1) {
            BaseItem currentItem = mItemManager.getCurrentItem();
            GridImageItem imageItem = null;
            if (currentItem instanceof GridContainerItem) {
                imageItem = ((GridContainerItem) currentItem).getSelectedItem();
            }

            if (imageItem != null && !mLocked && !mScrolling
                    && (getCurrentScale() < Math.max(mMaxScale, 5f) || scale < 1f)) {
                // The stored ratio and the drawn geometry are updated separately, so
                // getCurrentScale follows the pinch.
                imageItem.setScale((double) (imageItem.getScaleRatio() * scale));
                imageItem.scaleAround(scale, imageItem.getCenterX(), imageItem.getCenterY());
                currentItem.setChanged(true);
                invalidate();
            }
        }
    }

    @Override
    public final void onColorChanged(final int color) {
        // Style changes apply to the current text item and do nothing when none is current.
        TextItem currentItem = mItemManager.getCurrentTextItem();
        if (currentItem != null) {
            currentItem.setTextColor(color);
            invalidate();
        }
    }

    /**
     * Sets text.
     *
     * @param text the text
     */
    public final void setText(final String text) {
        TextItem currentItem = mItemManager.getCurrentTextItem();
        if (currentItem != null) {
            currentItem.setText(text);
            // The text layout is rebuilt so the new text is measured before the redraw.
            currentItem.updateLayout();
            invalidate();
        }
    }

    @Override
    public final void onAlignmentChanged(final Layout.Alignment alignment) {
        TextItem currentItem = mItemManager.getCurrentTextItem();
        if (currentItem != null) {
            currentItem.setAlignment(alignment);
            invalidate();
        }
    }

    @Override
    public final void onFontChanged(final String path) {
        TextItem currentItem = mItemManager.getCurrentTextItem();
        if (currentItem != null) {
            // The path is resolved against the activity's assets; an asset that cannot be loaded
            // makes createFromAsset throw.
            currentItem.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), path));
            invalidate();
        }
    }

    /**
     * Sets disable touch.
     *
     * @param disableTouch the disable touch
     */
    public final void setDisableTouch(final boolean disableTouch) {
        this.mDisableTouch = disableTouch;
    }

    /**
     * Sets scrolling.
     *
     * @param active the active
     */
    public final void setScrolling(final boolean active) {
        // Switches onDrag into preview-scrolling mode and stops onScale from zooming.
        mScrolling = active;
    }

    /**
     * Sets show edit handle.
     *
     * @param show the show
     */
    public final void setShowEditHandle(final boolean show) {
        // onDraw draws the edit handle and records its bounds only while this is set.
        mShowEditHandle = show;
    }

    /**
     * Gets the rotation snapper.
     *
     * @return the rotation snapper
     */
    public final RotationSnapper getItemManager() {
        return mRotateHelper;
    }

    /**
     * Sets selected item.
     *
     * @param item the item
     */
    public final void setSelectedItem(final BaseItem item) {
        // Called by LongPressRunnable with the image it lifts; handleSelectionRelease compares
        // drop targets against it.
        mSelectedItem = item;
    }

    /**
     * Class FlingAnimation.
     */
    private final class FlingAnimation implements Runnable {
        /**
         * Scale reached at the start of the animation, its target, the start time and the pivot in
         * view coordinates.
         */
        private final float startScale;
        private final float targetScale;
        private final long startTime;
        private final float pivotX;
        private final float pivotY;

        /**
         * Instantiates a new Fling animation.
         *
         * @param currentScale the current scale
         * @param x            the x
         * @param y            the y
         */
        public FlingAnimation(float currentScale, float x, float y) {
            pivotX = x;
            pivotY = y;
            startTime = System.currentTimeMillis();
            startScale = currentScale;
            targetScale = 0.1f;
        }

        /**
         * Each frame computes the wanted scale from elapsed time over 200 ms, eased by the
         * interpolator, and scales by wanted over current. For example, from 0.05 towards 0.1, an
         * eased ratio of 0.5 wants 0.075, giving a factor of 1.5 against a current 0.05. It
         * reposts itself until the eased ratio reaches 1.
         */
        @Override
        public final void run() {

            BaseItem item = mItemManager.getCurrentItem();
            if (item instanceof GridContainerItem) {
                item = ((GridContainerItem) item).getSelectedItem();
            }
            // Stops quietly if the current item has gone.
            if (item == null) {
                return;
            }
            final float t = Math.min(1f, 1.0f * (System.currentTimeMillis() - startTime) / 200);
            final float interpolatedRatio = mInterpolator.getInterpolation(t);
            final float delta = (startScale + (targetScale - startScale) * interpolatedRatio);
            item.scaleAround(delta / getCurrentScale(), pivotX, pivotY);
            invalidate();
            if (interpolatedRatio < 1f) {
                Compat.postOnAnimation(PhotoEditView.this, this);
            }
        }
    }

    /**
     * Class RotateListener.
     */
    private final class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        /**
         * Two-finger rotation of a grid container's selected image around its centre, snapped by
         * the shared snapper. Images whose position mode is 7, or a current item that is not a
         * grid container, leave the event unhandled.
         */
        @Override
        public final boolean onRotate(final RotateGestureDetector detector) {
            float degrees = detector.getRotationDegreesDelta();
            final GridImageItem imageItem;
            final BaseItem currentItem = mItemManager.getCurrentItem();
            if (currentItem instanceof GridContainerItem) {
                imageItem = ((GridContainerItem) mItemManager.getCurrentItem()).getSelectedItem();
            } else {
                imageItem = null;
            }
            if (imageItem != null && imageItem.getPositionMode() != 7) {
                degrees = getItemManager().snapRotation(imageItem, degrees);
                imageItem.rotateAround(degrees, imageItem.getCenterX(), imageItem.getCenterY());
                invalidate();
                return true;
            }

            return false;
        }

        @Override
        public final void onRotateEnd(final RotateGestureDetector detector) {

            super.onRotateEnd(detector);
        }
    }
}

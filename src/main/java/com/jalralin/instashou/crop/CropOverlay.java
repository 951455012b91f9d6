/*
 * Draws an adjustable crop frame over a view and turns touch drags into moves and resizes of that
 * frame. The frame lives in image coordinates in cropRect, and each change is mapped through
 * imageMatrix into displayRect, the view-space rect that draw uses. setup must run first. hitTest
 * then turns a touch point into a cell code, and resizeCrop takes that code with drag deltas,
 * clamps the rect to the image bounds and a minimum size, and invalidates the view. setMotionMode
 * controls whether draw adds the rule-of-thirds grid.
 */
package com.jalralin.instashou.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalralin.instashou.R;
import com.jalralin.util.AppUtils;

public final class CropOverlay {
    /**
     * active selects between a plain black outline and the shaded, clipped presentation; hidden
     * skips drawing altogether.
     */
    public boolean active;
    /**
     * View-space copy of cropRect, rounded to whole pixels; refreshed by setup, by
     * updateDisplayRect and after each resizeCrop.
     */
    public Rect displayRect;
    boolean hidden;
    View view;
    private final Paint shadePaint = new Paint();
    private final Paint shadePaintAlt = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint gridPaint = new Paint();
    /**
     * When true, dragging a side cell moves only that edge; when false, or when the aspect is
     * fixed, the rect grows or shrinks on both sides instead.
     */
    protected boolean singleEdgeDrag = true;
    /**
     * Crop area in image coordinates. setup keeps the caller's RectF rather than a copy, so
     * resizeCrop writes its result into that same object.
     */
    public RectF cropRect;
    /**
     * Limits that a moved cropRect is pushed back inside; a resized rect is shifted back inside
     * them.
     */
    private RectF imageBounds;
    /**
     * Width divided by height of the crop rect at setup time, held while fixedAspect is set; for
     * example 300 by 200 gives 1.5.
     */
    private float aspectRatio;
    private boolean circleShape = false;
    public Matrix imageMatrix;
    /**
     * One of the CropMode values; any value other than MODE_NONE makes draw add the grid.
     */
    private int motionMode = CropMode.MODE_NONE;
    private boolean fixedAspect = false;
    private Drawable focusDrawable;

    public CropOverlay(View view) {
        this.view = view;
    }

    public final void setSingleEdgeDrag(boolean singleEdgeDrag) {
        this.singleEdgeDrag = singleEdgeDrag;
    }

    public final void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        canvas.save();
        Path clipPath = new Path();
        // Inactive: only a black outline of the crop area, with no shading or grid.
        if (!active) {
            outlinePaint.setColor(Color.BLACK);
            canvas.drawRect(displayRect, outlinePaint);
            canvas.restore();
        } else {
            Rect frame = new Rect();
            // Full drawing area of the view, shaded below everywhere except the crop shape.
            view.getDrawingRect(frame);
            if (circleShape) {
                float width = displayRect.width();
                float height = displayRect.height();
                // Circle centred in displayRect with radius half its width; setup forces a fixed
                // aspect for circles, so the shape follows the rect's width.
                clipPath.addCircle(displayRect.left + (width / 2), (height / 2) + displayRect.top, width / 2, Path.Direction.CW);
                outlinePaint.setColor(0xFFEF04D6);
            } else {
                clipPath.addRect(new RectF(displayRect), Path.Direction.CW);
                outlinePaint.setColor(0xFFFF8A00);
            }
            // DIFFERENCE clipping removes the crop shape from the drawable area, so the fill that
            // follows shades only what lies outside the crop.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            canvas.drawRect(frame, active ? shadePaint : shadePaintAlt);
            // Restoring before the focus frame is drawn lifts the clip, so the frame is not cut
            // away by the crop shape.
            canvas.restore();
            focusDrawable.setBounds(displayRect);
            focusDrawable.draw(canvas);
            // The grid shows while a gesture mode is set; MODE_GRID is reset to MODE_NONE here
            // without an invalidate, so it lasts for this one draw only.
            if (motionMode != CropMode.MODE_NONE || motionMode == CropMode.MODE_GRID) {
                if (motionMode == CropMode.MODE_GRID) {
                    motionMode = CropMode.MODE_NONE;
                }
                int colWidth = displayRect.width() / 3;
                int rowHeight = displayRect.height() / 3;
                canvas.drawLines(new float[]{
                        displayRect.left, displayRect.top + rowHeight, displayRect.right, displayRect.top + rowHeight,
                        displayRect.left, displayRect.top + rowHeight * 2, displayRect.right, rowHeight * 2 + displayRect.top,
                        displayRect.left + colWidth, displayRect.top, displayRect.left + colWidth, displayRect.bottom,
                        displayRect.left + colWidth * 2, displayRect.top, colWidth * 2 + displayRect.left, displayRect.bottom
                }, gridPaint);
            }
        }
    }

    public final void setMotionMode(int mode) {
        // Redraws only when the mode actually changes, so repeated calls with the same mode cost
        // nothing.
        if (mode != motionMode) {
            motionMode = mode;
            view.invalidate();
        }
    }

    // Returns 1 outside the rect, 32 for the centre cell, otherwise 1 combined with
    // edge bits: 2 left, 4 right, 8 top, 16 bottom.
    public final int hitTest(float x, float y) {
        // Cells are built from a fresh mapping of cropRect, not the cached displayRect; the right
        // column and bottom row run to the frame's edges, so they take the remainder of the
        // division by three.
        Rect frame = getDisplayRect();
        int gridWidth = frame.width() / 3;
        int gridHeight = frame.height() / 3;
        Rect topLeft = new Rect(frame.left, frame.top, frame.left
                + gridWidth, frame.top + gridHeight);
        Rect top = new Rect(frame.left + gridWidth, frame.top, frame.left + gridWidth
                * 2, frame.top + gridHeight);
        Rect topRight = new Rect(frame.left + gridWidth * 2, frame.top, frame.right,
                frame.top + gridHeight);
        Rect left = new Rect(frame.left, frame.top + gridHeight, frame.left
                + gridWidth, frame.top + gridHeight * 2);
        Rect center = new Rect(frame.left + gridWidth, frame.top + gridHeight,
                frame.left + gridWidth * 2, frame.top + gridHeight * 2);
        Rect right = new Rect(frame.left + gridWidth * 2, frame.top + gridHeight,
                frame.right, frame.top + gridHeight * 2);
        Rect bottomLeft = new Rect(frame.left, frame.top + gridHeight
                * 2, frame.left + gridWidth, frame.bottom);
        Rect bottom = new Rect(frame.left + gridWidth, frame.top + gridHeight * 2,
                frame.left + gridWidth * 2, frame.bottom);
        Rect bottomRight = new Rect(gridWidth * 2 + frame.left, gridHeight * 2
                + frame.top, frame.right, frame.bottom);
        // Rect.contains includes the left and top edges but not the right and bottom, so a point
        // exactly on the frame's right or bottom edge keeps 1. Example: a 300 by 300 frame at the
        // origin maps (150, 150) to the centre cell, 32, and (10, 290) to bottom-left, 19.
        int res = 1;
        if (topLeft.contains((int) x, (int) y)) {
            res = 11;
        } else if (top.contains((int) x, (int) y)) {
            res = 9;
        } else if (topRight.contains((int) x, (int) y)) {
            res = 13;
        } else if (left.contains((int) x, (int) y)) {
            res = 3;
        } else if (center.contains((int) x, (int) y)) {
            res = 32;
        } else if (right.contains((int) x, (int) y)) {
            res = 5;
        } else if (bottomLeft.contains((int) x, (int) y)) {
            res = 19;
        } else if (bottom.contains((int) x, (int) y)) {
            res = 17;
        } else if (bottomRight.contains((int) x, (int) y)) {
            res = 21;
        }
        return res;
    }

    public final void resizeCrop(int mode, float dx, float dy) {
        Rect r = getDisplayRect();

        // Outside the frame, code 1: nothing changes.
        if (mode == 1) {
            return;
        }

        // Centre cell: move the whole crop rect inside the image bounds
        if (mode == 32) {
            // Screen deltas are scaled into image units by the ratio of crop width to displayed
            // width: a 600-unit crop shown 300 pixels wide turns a 10-pixel drag into 20 units.
            dx = this.cropRect.width() / r.width() * dx;
            dy = this.cropRect.height() / r.height() * dy;

            Rect oldDisplayRect = new Rect(displayRect);

            this.cropRect.offset(dx, dy);
            // These two offsets push the moved rect back inside imageBounds: the first only when
            // it passed the left or top, the second only when it passed the right or bottom;
            // otherwise each offset is zero.
            this.cropRect.offset(
                    Math.max(0, this.imageBounds.left - this.cropRect.left),
                    Math.max(0, this.imageBounds.top - this.cropRect.top));
            this.cropRect.offset(
                    Math.min(0, this.imageBounds.right - this.cropRect.right),
                    Math.min(0, this.imageBounds.bottom - this.cropRect.bottom));
            displayRect = getDisplayRect();

            // Invalidates the union of old and new positions, grown by 10 pixels on each side, so
            // pixels just outside both rects are redrawn as well.
            oldDisplayRect.union(displayRect);
            oldDisplayRect.inset(-10, -10);
            this.view.invalidate(oldDisplayRect);
            return;
        }

        // Edge bits: 2 left, 4 right, 8 top, 16 bottom
        if ((mode & 6) == 0) {
            dx = 0;
        }
        if ((mode & 0x18) == 0) {
            dy = 0;
        }

        dx = this.cropRect.width() / r.width() * dx;
        dy = dy * (this.cropRect.height() / r.height());

        float dwidth;
        float dheight;
        // dwidth and dheight are growth amounts: a left or top edge grows when dragged toward
        // smaller coordinates, so its delta is negated; a -15 drag on the left edge gives dwidth
        // 15.
        dwidth = dx * (((mode & 2) != 0) ? -1 : 1);
        dheight = dy * (((mode & 8) == 0) ? 1 : -1);

        // With a fixed aspect the horizontal change drives the vertical one, or the reverse when
        // there is none: aspect 1.5 turns dwidth 30 into dheight 20.
        if (this.fixedAspect) {
            if (dwidth != 0) {
                dheight = dwidth / this.aspectRatio;
            } else if (dheight != 0) {
                dwidth = dheight * this.aspectRatio;
            }
        }

        RectF newRect = new RectF(this.cropRect);

        // Growth is capped so that growing by the amount on both sides still fits the image:
        // bounds 1000 wide, crop 900 and dwidth 80 give 900 + 160 > 1000, so dwidth becomes 50;
        // with a fixed aspect the other dimension follows the capped value.
        if (dwidth > 0 && newRect.width() + 2 * dwidth > this.imageBounds.width()) {
            dwidth = (this.imageBounds.width() - newRect.width()) / 2;
            if (this.fixedAspect) {
                dheight = dwidth / this.aspectRatio;
            }
        }
        if (dheight > 0 && newRect.height() + 2 * dheight > this.imageBounds.height()) {
            dheight = (this.imageBounds.height() - newRect.height()) / 2;
            if (this.fixedAspect) {
                dwidth = dheight * this.aspectRatio;
            }
        }

        // Corners move two edges; side cells move one edge, or grow both sides when singleEdgeDrag
        // is false or the aspect is fixed.
        if (mode == 11) {
            // Top-left corner: adding -dwidth and -dheight moves the left and top edges by the
            // scaled drag, leaving the right and bottom edges in place.
            newRect.left += -dwidth;
            newRect.top += -dheight;
        } else if (mode == 9) {

            if (singleEdgeDrag && !this.fixedAspect) {
                newRect.top += -dheight;
            } else {
                // Negative inset amounts grow the rect by dwidth and dheight on each side.
                newRect.inset(-dwidth, -dheight);
            }
        } else if (mode == 13) {
            newRect.top += -dheight;
            // Subtracting the negated growth pushes the right edge outward by dwidth.
            newRect.right -= -dwidth;
        } else if (mode == 3) {
            if (singleEdgeDrag && !this.fixedAspect) {
                newRect.left += -dwidth;
            } else {
                newRect.inset(-dwidth, -dheight);
            }
        } else if (mode == 33) {
            newRect.inset(-dwidth, -dheight);
        } else if (mode == 5) {
            if (singleEdgeDrag && !this.fixedAspect) {
                newRect.right -= -dwidth;
            } else {
                newRect.inset(-dwidth, -dheight);
            }
        } else if (mode == 19) {
            newRect.left += -dwidth;
            newRect.bottom -= -dheight;
        } else if (mode == 17) {
            if (singleEdgeDrag && !this.fixedAspect) {
                newRect.bottom -= -dheight;
            } else {
                newRect.inset(-dwidth, -dheight);
            }
        } else if (mode == 21) {
            newRect.right -= -dwidth;
            newRect.bottom -= -dheight;
        }
        // Minimum side of 66 dp, converted to view pixels.
        float minWidth = AppUtils.dpToPx(this.view.getContext(), 66);
        float minHeight = minWidth;

        // Minimum size in image coordinates, derived from the current scale
        float[] v = new float[9];
        Matrix m = this.imageMatrix;
        m.getValues(v);
        // v[0] is the matrix's x scale; dividing by it turns the pixel minimum into image units,
        // floored: 132 pixels at scale 0.5 give 264 units. The x scale is used for both
        // dimensions.
        minWidth = (int) Math.floor(minWidth / v[0]);
        minHeight = (int) Math.floor(minHeight / v[0]);
        if (this.fixedAspect) {
            // A fixed aspect derives the minimum height from the minimum width: 264 at aspect 1.5
            // gives 176.
            minHeight = minWidth / this.aspectRatio;
        }

        // A rect below the minimum is grown evenly about its centre, which may carry it past
        // imageBounds; the shifts below correct that.
        if (newRect.width() < minWidth) {
            float adj = (minWidth - newRect.width()) / 2;
            newRect.inset(-adj, 0);
        }
        if (newRect.height() < minHeight) {
            float adj = (minHeight - newRect.height()) / 2;
            newRect.inset(0, -adj);
        }

        // Shifts a rect lying past a bound back inside without resizing it; only one side per axis
        // is corrected, so a rect wider than the bounds ends aligned to one bound and overhangs
        // the other.
        if (newRect.left < this.imageBounds.left) {
            newRect.offset(this.imageBounds.left - newRect.left, 0);
        } else if (newRect.right > this.imageBounds.right) {
            newRect.offset(-(newRect.right - this.imageBounds.right), 0);
        }
        if (newRect.top < this.imageBounds.top) {
            newRect.offset(0, this.imageBounds.top - newRect.top);
        } else if (newRect.bottom > this.imageBounds.bottom) {
            newRect.offset(0, -(newRect.bottom - this.imageBounds.bottom));
        }

        // set copies the values into the shared cropRect object, so the caller holding it sees the
        // new crop.
        this.cropRect.set(newRect);
        displayRect = getDisplayRect();
        this.view.invalidate();
    }

    /**
     * mapRect yields the bounding box of the mapped crop rect, and each side is rounded to the
     * nearest pixel.
     */
    private Rect getDisplayRect() {
        RectF displayRect = new RectF(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
        this.imageMatrix.mapRect(displayRect);

        return new Rect(Math.round(displayRect.left), Math.round(displayRect.top), Math.round(displayRect.right), Math.round(displayRect.bottom));
    }

    /**
     * Needed after imageMatrix is changed, since displayRect is otherwise refreshed only by setup
     * and resizeCrop.
     */
    public final void updateDisplayRect() {
        displayRect = getDisplayRect();
    }

    /**
     * Must run before draw, hitTest or resizeCrop, which all read the fields set here. A circular
     * crop always fixes the aspect. The matrix is copied, so later changes to m have no effect,
     * while the crop rect is kept by reference.
     */
    public final void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean fixAspect) {
        if (circle) {
            fixAspect = true;
        }

        imageMatrix = new Matrix(m);

        this.cropRect = cropRect;
        this.imageBounds = new RectF(imageRect);
        this.fixedAspect = fixAspect;
        this.circleShape = circle;
        this.aspectRatio = this.cropRect.width() / this.cropRect.height();
        this.displayRect = getDisplayRect();

        shadePaint.setARGB(125, 50, 50, 50);
        shadePaintAlt.setARGB(125, 50, 50, 50);


        outlinePaint.setStrokeWidth(3);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);

        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(3);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Loaded on each setup; draw places it over displayRect while active.
        focusDrawable = view.getResources().getDrawable(R.drawable.focus_crop);
    }

    /**
     * Gesture mode constants with the values 1 to 4.
     */
    public static final class CropMode {
        public static final int MODE_NONE = 1;
        public static final int MODE_MOVE = MODE_NONE + 1;
        public static final int MODE_RESIZE = MODE_MOVE + 1;
        public static final int MODE_GRID = MODE_RESIZE + 1;
        private static final int[] ALL_MODES = {MODE_NONE, MODE_MOVE, MODE_RESIZE, MODE_GRID};

        protected CropMode() {
        }
    }
}

/*
 * Base for items placed on an editing layout, each kept as ten floats: four corners and a center
 * in its own coordinates (originalPoints) and the same points mapped through matrix into layout
 * coordinates (points). Each transform method post-concatenates onto matrix and then remaps
 * points, so center, angle and hit-test readings follow the latest change. A separate
 * backgroundMatrix is turned or mirrored for the background alone. saveState copies fields into
 * the extras Bundle and restoreState reads them back; subclasses extend both after calling super
 * and supply draw, saveToBitmap and release.
 */
package com.jalralin.instashou.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;

import com.jalralin.util.AppUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.GeometryUtils;

import java.util.Arrays;

public abstract class BaseItem {
    protected Context context;
    /**
     * Maps originalPoints to points; the transform methods change it and then remap points so the
     * two arrays agree.
     */
    protected Matrix matrix;
    /**
     * Kept apart from matrix: it is turned about the layout center or mirrored about a given
     * point, and never used to map points.
     */
    protected Matrix backgroundMatrix;
    protected double baseScale;
    /**
     * Running product of the factors given to scaleAround, separate from matrix; getWidth and
     * getHeight multiply local edge lengths by it.
     */
    protected double scale;
    /**
     * Bookkeeping only, changed by rotateBy; turning matrix does not update it.
     */
    protected float degree;
    protected int layoutWidth;
    protected int layoutHeight;
    protected boolean visible;
    protected boolean editable;
    protected boolean changed;
    protected boolean selected;
    /**
     * As an ARGB int, -1 is opaque white; restoreState falls back to the same value.
     */
    protected int bgColor;
    /**
     * Corners as x,y pairs at indices 0 to 7, listed in order around the box, then the center at 8
     * and 9; contains relies on that order.
     */
    protected float[] originalPoints;
    /**
     * Same layout as originalPoints, in layout coordinates; contains replaces the whole array with
     * a freshly mapped copy.
     */
    protected float[] points;
    protected int layer = 1;
    protected Bundle extras = new Bundle();
    /**
     * Cached results of getCornerAngle and getEdgeMidpointAngle, refreshed only when those getters
     * run.
     */
    public float cornerAngle;
    public float edgeMidpointAngle;
    /**
     * Flags that are saved and restored; flipHorizontal and flipBackground leave them unchanged.
     */
    protected boolean verticalFlip = false;
    protected boolean horizontalFlip = false;

    public BaseItem() {
        this.matrix = new Matrix();
        this.backgroundMatrix = new Matrix();
        this.baseScale = 1.0D;
        this.scale = 1.0D;
        this.degree = 0.0F;
        this.visible = true;
        this.editable = true;
        this.changed = true;
        this.bgColor = -1;
        // Both start all zero until a subclass fills originalPoints.
        this.originalPoints = new float[10];
        this.points = new float[10];
    }

    /**
     * Loads the item's bitmaps for a layout of the given size; 0 is success. Items with no
     * bitmaps load nothing.
     */
    public int loadBitmaps(int layoutWidth, int layoutHeight) {
        return 0;
    }

    public final Context getContext() {
        return this.context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Matrix getMatrix() {
        return this.matrix;
    }

    public final void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Returns a new nine-value copy each call; saveState stores it as text.
     */
    public final float[] getMatrixValues() {
        float[] matrixValues = new float[9];
        this.matrix.getValues(matrixValues);
        return matrixValues;
    }

    public final void setMatrixValues(float[] values) {
        this.matrix.setValues(values);
    }

    public final float[] getBackgroundMatrixValues() {
        Matrix background = this.backgroundMatrix;
        float[] values = new float[9];
        background.getValues(values);
        return values;
    }

    public Matrix getBackgroundMatrix() {
        return backgroundMatrix;
    }

    public void resetBackgroundMatrix() {
        backgroundMatrix.reset();
    }

    public double getBaseScale() {
        return this.baseScale;
    }

    public final double getScale() {
        return this.scale;
    }

    public final void setScale(double mCurrentScale) {
        this.scale = mCurrentScale;
    }

    public final float getDegree() {
        return this.degree;
    }

    /**
     * Changes only the degree field, not matrix. A nonzero delta accumulates and wraps with Java's
     * sign-keeping %, so 350 plus 20 gives 10 and -350 minus 20 gives -10; a delta of zero resets
     * degree to 0, which normalizeDegree relies on.
     */
    public final void rotateBy(float degree) {
        if (degree != 0) {
            this.degree += degree;
            this.degree %= 360;
        }else if (degree == 0){
            this.degree = 0;
        }
        DebugLog.log("BaseItem", "mDegree=" + this.degree);
    }

    public final int getLayoutWidth() {
        return this.layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public final int getLayoutHeight() {
        return this.layoutHeight;
    }

    public void setLayoutHeight(int mLayoutHeight) {
        this.layoutHeight = mLayoutHeight;
    }

    /**
     * Base items report inactive at every time; TimedItem overrides this with its time window.
     */
    public boolean isActiveAt(int time) {
        return false;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public abstract void release();

    /**
     * Ends editing of the item: it is deselected, so its frame and handles go away.
     */
    public void stopEdit() {
        setSelected(false);
    }

    /**
     * Brings the mapped points back in step with matrix after its layout changed; TextItem
     * rebuilds its text layout instead.
     */
    public void updateLayout() {
        this.matrix.mapPoints(this.points, this.originalPoints);
    }

    public abstract void saveToBitmap(Bitmap bitmap);

    public void drawOverlay(Canvas canvas) {
    }

    public abstract void draw(Canvas canvas);

    public final boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isChanged() {
        return this.changed;
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(int mBgColor) {
        this.bgColor = mBgColor;
    }

    /**
     * Turns 90 degrees about the current center at points 8 and 9, remaps points, then turns the
     * background the same way so both stay aligned.
     */
    public void rotateQuarter() {
        matrix.postRotate(90, points[8], points[9]);
        matrix.mapPoints(points, originalPoints);
        rotateBackgroundQuarter();
    }

    public final void rotateBackgroundQuarter() {
        // The pivot uses integer division, so a layout width of 1081 pivots at x 540.
        this.backgroundMatrix.postRotate(90, this.layoutWidth / 2, this.layoutHeight / 2);
    }

    public final void flipHorizontal(float centerX, float centerY) {
        // Mirrors across the vertical line x = centerX in layout coordinates.
        this.matrix.postScale(-1, 1, centerX, centerY);
        this.matrix.mapPoints(this.points, this.originalPoints);
    }

    public final void flipBackground(float x, float y) {
        this.backgroundMatrix.postScale(-1, 1, x, y);
    }

    public final void rotateAround(float degrees, float px, float py) {
        this.rotateMatrix(degrees, px, py);
        this.matrix.mapPoints(this.points, this.originalPoints);
    }

    public final void rotateMatrix(float degrees, float px, float py) {
        this.matrix.postRotate(degrees, px, py);
        this.matrix.mapPoints(this.points, this.originalPoints);
    }

    public final void scaleAround(float scale, float px, float py) {
        // scale tracks the product of factors: 0.5 followed by 2 gives 1.0.
        this.scale *= scale;
        this.matrix.postScale(scale, scale, px, py);
        this.matrix.mapPoints(this.points, this.originalPoints);
    }

    public void translate(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
        this.matrix.mapPoints(this.points, this.originalPoints);
    }

    public final PointF getCenter() {
        return new PointF(this.points[8], this.points[9]);
    }

    /**
     * True when the vector from pointF1 to pointF3 projects positively onto the edge from pointF1
     * to pointF2, meaning pointF3 lies past pointF1 along that edge; a NaN dot product also counts
     * as true.
     */
    private static boolean isSameDirection(PointF pointF1, PointF pointF2, PointF pointF3) {
        double dot = ((pointF3.x - pointF1.x) * (pointF2.x - pointF1.x)) + ((pointF3.y - pointF1.y) * (pointF2.y - pointF1.y));
        if (dot > 0.0D || Double.isNaN(dot)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hit test that requires the touch to lie past each corner along its outgoing edge. For
     * corners (0,0), (10,0), (10,5), (0,5) and a touch at (3,2), the four dot products are 30, 10,
     * 70 and 15, all positive, so it hits. If any mapped coordinate is NaN, the method returns
     * true.
     */
    public boolean contains(float x, float y) {
        boolean rs = false;
        // The clone only supplies a ten-float target array, which then becomes the new points.
        float[] points = this.originalPoints.clone();
        this.matrix.mapPoints(points, this.originalPoints);
        boolean nanFound = false;
        int i = 0;
        while (true) {
            if (i >= points.length) {
                break;
            }

            if (Float.isNaN(points[i])) {
                nanFound = true;
                break;
            }
            i++;
        }
        if (nanFound) {
            rs = true;
        } else {
            this.points = points;
            PointF p1 = new PointF(this.points[0], this.points[1]);
            PointF p2 = new PointF(this.points[2], this.points[3]);
            PointF p3 = new PointF(this.points[4], this.points[5]);
            PointF p4 = new PointF(this.points[6], this.points[7]);
            PointF p = new PointF(x,y);
            if (BaseItem.isSameDirection(p1, p2, p)
                    && BaseItem.isSameDirection(p2, p3, p)
                    && BaseItem.isSameDirection(p3, p4, p)
                    && BaseItem.isSameDirection(p4, p1, p)) {
                rs = true;
            } else {
                rs = false;
            }

        }
        return rs;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Local distance from corner 0 to corner 1 times scale, truncated to int; rotation does not
     * change it.
     */
    public final int getWidth() {
        return (int) (distance(this.originalPoints[0], this.originalPoints[1], this.originalPoints[2],
                this.originalPoints[3]) * this.scale);
    }

    public final int getHeight() {
        return (int) (distance(this.originalPoints[2], this.originalPoints[3], this.originalPoints[4],
                this.originalPoints[5]) * this.scale);
    }

    public final float[] getCenterArray() {
        return new float[]{this.points[8], this.points[9]};
    }

    public final float getCenterX() {
        return this.points[8];
    }

    public final float getCenterY() {
        return this.points[9];
    }

    /**
     * Current length of edge 0 to 1 over its local length, read back from the mapped points
     * instead of the scale field.
     */
    public float getScaleRatio() {
        float distance = GeometryUtils.getDistance(points[0], points[1],
                points[2], points[3]);
        float orginDistance = GeometryUtils.getDistance(originalPoints[0],
                originalPoints[1], originalPoints[2], originalPoints[3]);

        return distance / orginDistance;
    }

    /**
     * The acos of the normalized dot product of the local and current first edges lies between 0
     * and 180. When the current edge has a negative y and a nonzero x, the result becomes 360
     * minus that. Example: local (1,0), current (1,-1) gives cos 0.707, which is 45 degrees,
     * returned as 315.
     */
    public final float getAngle() {
        PointF originStart = new PointF(this.originalPoints[0], this.originalPoints[1]);
        PointF originEnd = new PointF(this.originalPoints[2], this.originalPoints[3]);
        PointF currentStart = new PointF(this.points[0], this.points[1]);
        PointF currentEnd = new PointF(this.points[2], this.points[3]);
        PointF v1Vector = new PointF(originEnd.x - originStart.x, originEnd.y - originStart.y);
        PointF v2Vector = new PointF(currentEnd.x - currentStart.x, currentEnd.y - currentStart.y);
        float v1v2 = v1Vector.x * v2Vector.x + v1Vector.y * v2Vector.y;
        float v1Length = v1Vector.length();
        float v2Length = v2Vector.length();
        float cosTheta = v1v2 / (v1Length * v2Length);
        float angleDegrees = (float) Math.toDegrees(Math.acos(cosTheta));
        float xSubtractX = currentEnd.x - currentStart.x;
        float ySubtractY = currentEnd.y - currentStart.y;

        if (xSubtractX < 0 && ySubtractY < 0) {// 第一,二象限
            angleDegrees = 360 - angleDegrees;
        } else if (xSubtractX > 0 && ySubtractY < 0) {
            angleDegrees = 360 - angleDegrees;
        }
        return angleDegrees;
    }


    /**
     * Both getters return the live arrays, so writes through them change the item.
     */
    public final float[] getOriginalPoints() {
        return originalPoints;
    }

    public final float[] getPoints() {
        return points;
    }

    public final float getCornerAngle() {
        // Vector from the center to corner 2, with y negated so that up is positive, passed to
        // GeometryUtils.getPolarAngle; the result is also stored in cornerAngle.
        PointF leftPoint = new PointF(points[4] - getCenter().x, getCenter().y - points[5]);
        cornerAngle = GeometryUtils.getPolarAngle(leftPoint);
        return cornerAngle;
    }

    /**
     * Same as getCornerAngle, but for the midpoint of the edge between corners 1 and 2.
     */
    public final float getEdgeMidpointAngle() {
        PointF bottomPoint = new PointF((points[2] + points[4]) / 2, (points[3] + points[5]) / 2);
        float newX = bottomPoint.x - points[8];
        float newY =points[9] - bottomPoint.y;
        PointF bottomNewPoint = new PointF(newX, newY);
        edgeMidpointAngle = GeometryUtils.getPolarAngle(bottomNewPoint);
        return edgeMidpointAngle;
    }

    /**
     * Matrices are stored as Arrays.toString text such as "[1.0, 0.0, ...]" and parsed back in
     * restoreState with AppUtils.parseFloatArray; points and originalPoints are not stored.
     */
    public void saveState() {
        this.extras.putBoolean("IsChanged", this.changed);
        this.extras.putString("Matrix", Arrays.toString(this.getMatrixValues()));
        this.extras.putDouble("Scale", this.scale);
        this.extras.putFloat("Degree", this.degree);
        this.extras.putInt("BGColor", this.bgColor);
        this.extras.putInt("LayoutWidth", this.layoutWidth);
        this.extras.putInt("LayoutHeight", this.layoutHeight);
        this.extras.putString("BackgroundMatrix", Arrays.toString(this.getBackgroundMatrixValues()));
        this.extras.putBoolean("IsVFlip", this.verticalFlip);
        this.extras.putBoolean("IsHFlip", this.horizontalFlip);
        this.extras.putBoolean("IsSelected", this.selected);
    }

    public void restoreState() {
        // Missing keys give false, scale 1.0, degree 0, white and sizes of 0. points keep their
        // old values until something such as updateLayout remaps them.
        this.changed = this.extras.getBoolean("IsChanged");
        this.setMatrixValues(AppUtils.parseFloatArray(this.extras.getString("Matrix")));
        this.scale = this.extras.getDouble("Scale", 1.0D);
        this.degree = this.extras.getFloat("Degree", 0.0F);
        this.bgColor = this.extras.getInt("BGColor", -1);
        this.layoutWidth = this.extras.getInt("LayoutWidth");
        this.layoutHeight = this.extras.getInt("LayoutHeight");
        Matrix background = this.backgroundMatrix;
        float[] values = AppUtils.parseFloatArray(this.extras.getString("BackgroundMatrix"));
        background.setValues(values);
        this.verticalFlip = this.extras.getBoolean("IsVFlip", false);
        this.horizontalFlip = this.extras.getBoolean("IsHFlip", false);
        this.selected = this.extras.getBoolean("IsSelected", false);
    }

    public final boolean isVerticalFlip() {
        return this.verticalFlip;
    }

    public final void setVerticalFlip(boolean verticalFlip) {
        this.verticalFlip = verticalFlip;
    }

    public final boolean isHorizontalFlip() {
        return this.horizontalFlip;
    }

    public final void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public final int getLayer() {
        return this.layer;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * A rounded degree that is not a multiple of 90 is reset to 0 through rotateBy(0): 180.4
     * rounds to 180 and stays, while 45 becomes 0. matrix is untouched.
     */
    public void normalizeDegree() {
        if (Math.round(this.degree) % 90 != 0) {
            this.rotateBy(0.0F);
        }
    }
}

/*
 * Describes a region as the bounding box of points in a 0..100 coordinate space and turns it into
 * rectangles scaled for a start and an end size, optionally shrunk by a zoom amount. The
 * constructor computes the bounds first, then the two rectangles, because toRect depends on minX,
 * minY, width and height. The object is Parcelable and can be shallow-copied.
 */
package com.jalralin.instashou.common;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.util.AppUtils;

import java.util.List;

public class ViewPort implements Parcelable {
    List<PointF> points; // The coordinates of each point to rect
    float minX; // Minimum value of the X coordinates
    float minY; // Minimum value of the Y coordinates
    float width; // a rectangular width for points
    float height; // a rectangular height for points
    float originX;
    float originY;
    float targetX;
    float targetY;
    /**
     * Amount by which toRect shrinks the region toward the centre 50; 0 leaves it unchanged.
     */
    float zoomPercent = 0;

    RectF rect; // rectangular range for points
    RectF startRect; // display range for original
    RectF endRect; // display range for target

    // Constructor
    public ViewPort() {
        // empty
    }

    // Constructor
    public ViewPort(List<PointF> thePoints, float ox, float oy, float theZoomPercent, float tx, float ty) {
        // Fields must be set before computeBounds, and bounds before the two rectangles, because
        // toRect reads both; the no-argument constructor leaves points and the rectangles null.
        zoomPercent = theZoomPercent;
        this.points = thePoints;
        this.originX = ox;
        this.originY = oy;
        this.targetX = tx;
        this.targetY = ty;

        computeBounds();

        startRect = this.toRect(originX, originY);
        endRect = this.toRect(targetX, targetY);
    }

    /**
     * Starts min at 100 and max at 0, so in-range points always replace them; an empty list leaves
     * minX at 100 and width at -100. Points outside 0..100 still widen the box.
     */
    private void computeBounds() {
        float maxX = 0;
        float minX = 100;
        float maxY = 0;
        float minY = 100;
        // find the points scope
        for (PointF p : this.points) {

            // get maxX
            if (p.x > maxX) {
                maxX = p.x;
            }
            // get minX
            if (p.x < minX) {
                minX = p.x;
            }
            // pick up max Y
            if (p.y > maxY) {
                maxY = p.y;
            }
            // pick up min Y
            if (p.y < minY) {
                minY = p.y;
            }
        }

        this.minX = minX;
        this.minY = minY;
        this.width = maxX - minX;
        this.height = maxY - minY;
        this.rect = new RectF(minX, minY, minX + width, minY + height);
    }

    public final RectF toRect(float xPercentOfCanvas, float yPercentOfCanvas) {
        return toRectWithZoom(xPercentOfCanvas, yPercentOfCanvas, zoomPercent);
    }

    /**
     * Scales the box about the centre 50 by (1 - zoom/100), shifts left/top by zoom/2 and shrinks
     * width/height by zoom, then multiplies by the x and y arguments over 100. E.g. minX 20, width
     * 60, zoom 10 give left 28, width 44, right 72; with x 1000 that becomes 280..720.
     */
    public final RectF toRectWithZoom(float xPercentOfCanvas, float yPercentOfCanvas, float theZoomPercent) {
        float left = (minX - 50) * (1 - theZoomPercent / 100) + 50 + theZoomPercent / 2;
        float top = (minY - 50) * (1 - theZoomPercent / 100) + 50 + theZoomPercent / 2;
        float width = this.width * (1 - theZoomPercent / 100) - theZoomPercent;
        float height = this.height * (1 - theZoomPercent / 100) - theZoomPercent;
        return new RectF(left * xPercentOfCanvas / 100, top * yPercentOfCanvas / 100,
                (left + width) * xPercentOfCanvas / 100, (top + height) * yPercentOfCanvas / 100);
    }

    /**
     * to get source rect
     */
    public final RectF getStartRect() {
        return this.startRect;
    }

    /**
     * to get original center
     */
    public final PointF getCenter() {
        // Centre of the start rectangle, not of the raw points.
        PointF center = new PointF();
        center.x = startRect.left + startRect.width() / 2;
        center.y = startRect.top + startRect.height() / 2;
        return center;
    }

    /**
     * to get target rect
     */
    public final RectF getEndRect() {
        return this.endRect;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in this fixed order, and the parcel must be read back in the same
        // order.
        out.writeList(this.points);
        out.writeFloat(this.minX);
        out.writeFloat(this.minY);
        out.writeFloat(this.width);
        out.writeFloat(this.height);
        out.writeFloatArray(AppUtils.rectToArray(this.rect));
        out.writeFloatArray(AppUtils.rectToArray(this.startRect));
        out.writeFloatArray(AppUtils.rectToArray(this.endRect));
        out.writeFloat(this.originX);
        out.writeFloat(this.originY);
        out.writeFloat(this.targetX);
        out.writeFloat(this.targetY);
        out.writeFloat(this.zoomPercent);
    }

    public static final Parcelable.Creator<ViewPort> CREATOR = new ViewPortCreator();

    @Override
    protected Object clone() {
        // Shallow copy: the points list and the three RectF objects are shared with this instance,
        // so changing them in place affects both.
        ViewPort obj = new ViewPort();
        obj.points = points;
        obj.minX = minX;
        obj.minY = minY;
        obj.width = width;
        obj.height = height;
        obj.rect = rect;

        obj.startRect = startRect;
        obj.endRect = endRect;

        obj.originX = originX;
        obj.originY = originY;
        obj.targetX = targetX;
        obj.targetY = targetY;

        obj.zoomPercent = zoomPercent;
        return obj;
    }
}

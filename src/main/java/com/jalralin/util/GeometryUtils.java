/*
 * Plain geometry helpers for touch handling: angles of points in screen coordinates, the distance
 * between points, and a random index.
 */
package com.jalralin.util;

import android.graphics.PointF;

import java.util.Random;

public final class GeometryUtils {
    /**
     * The sine of the angle comes from x over the distance, clamped to [-1, 1], and the signs of x
     * and y choose the quadrant. With center minus target, a target to the right gives 90, above
     * gives 180, to the left 270, and below 360. Coincident points divide 0 by 0 and give NaN.
     */
    public static float getAngleBetween(PointF centerPoint, PointF targetPoint) {
        float returnValue = 0;
        float x = centerPoint.x - targetPoint.x;
        float y = centerPoint.y - targetPoint.y;
        double tranX = x / Math.sqrt(x * x + y * y);
        if (tranX > 1.0f) {
            tranX = 1.0f;
        }
        if (tranX < -1.0f) {
            tranX = -1.0f;
        }
        returnValue = (float) (Math.asin(tranX) * 180 / Math.PI);
        if (x >= 0 && y <= 0) {
            return 360.0f - returnValue;
        } else if (x <= 0 && y <= 0) {
            return -returnValue;
        } else if (x <= 0 && y >= 0) {
            return 180.0f + returnValue;
        } else if (x >= 0 && y >= 0) {
            return 180 + returnValue;
        }
        return 0;
    }

    /*
     * 由x,y轴与画布构成的逆时针角度
     */
    public static float getPolarAngle(PointF point) {
        // sectionA is y², sectionB is x², and sectionC is r².
        float polarAngle = 0;
        double sectionA = Math.pow(point.y, 2);
        double sectionB = Math.pow(point.x, 2);
        double sectionC = Math.pow(point.x, 2) + Math.pow(point.y, 2);

        // Points on an axis are answered directly; the origin matches no branch and gives 0.
        if (point.x == 0 || point.y == 0) {
            if (point.x > 0 && point.y == 0) {
                polarAngle = 0;
            } else if (point.x < 0 && point.y == 0) {
                polarAngle = 180;
            } else if (point.y > 0 && point.x == 0) {
                polarAngle = 270;
            } else if (point.y < 0 && point.x == 0) {
                polarAngle = 90;
            }
        } else {
            // By the law of cosines this is acos(|x| / r), the reference angle from 0 to 90
            // degrees, which the quadrant branches below then place.
            double angle = (Math.acos((sectionB + sectionC - sectionA)
                    / (2 * Math.sqrt(sectionC) * Math.sqrt(sectionB))) * 180) / Math.PI;
            // A positive y points down on screen, so (1, -1) gives 45 and (1, 1) gives 315.
            if (point.x > 0 && point.y > 0) {
                polarAngle = 360 - (float) angle;
            } else if (point.x < 0 && point.y > 0) {
                polarAngle = (float) (180 + angle);
            } else if (point.x < 0 && point.y < 0) {
                polarAngle = (float) (180 - angle);
            } else if (point.x > 0 && point.y < 0) {
                polarAngle = (float) angle;
            }
        }

        // Any angle whose integer part reaches 360 is reported as 0.
        return (int) polarAngle < 360 ? polarAngle : 0;
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public static int getRandomIndex() {
        // Returns 0 to 4 inclusive, from a new Random on every call.
        return 0 + new Random().nextInt(5);
    }

}

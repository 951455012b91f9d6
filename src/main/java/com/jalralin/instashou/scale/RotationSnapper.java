/*
 * Turns an item's current angle into a rotation correction that pulls it onto the nearest multiple
 * of 90 degrees and then holds it there. snapRotation keeps three fields across calls, so it must
 * be called once per rotation step on the same item, with findNearestRightAngle picking the
 * target.
 */
package com.jalralin.instashou.scale;

import com.jalralin.instashou.common.BaseItem;

/**
 * 角度旋转帮助类
 */

public final class RotationSnapper {

    private boolean snapEnabled;
    private boolean settled;

    private float accumulated;

    public RotationSnapper() {
        snapEnabled = true;
        settled = true;
        accumulated = 0.0f;
    }

    /**
     * Snapping starts when the angle is within 5 degrees of a right angle and returns the jump, so
     * 87 gives 3. While snapped, each call adds -snapThreshold to accumulated and returns 0 until
     * its size passes 8; three calls with 3 reach -9 and release. Moving beyond 8 degrees ends the
     * snap.
     */
    public final float snapRotation(BaseItem item, float snapThreshold) {
        float angle = item.getAngle();
        float rotateDegree = -snapThreshold;

        // 未处于吸附状态时
        if (!snapEnabled) {
            int expectAngle = findNearestRightAngle(angle, 5.0f);   // 寻找最近的吸附角
            if (expectAngle != -1) {
                // 首次找 到吸附角
                snapEnabled = true;
                settled = false;
                accumulated = 0.0f;
                rotateDegree = expectAngle - angle;
            } else {
                settled = true;
            }

        } else {
            int expectAngle = findNearestRightAngle(angle, 8.0f);
            if (expectAngle == -1) {
                // 脱离吸附范围
                snapEnabled = false;
                accumulated = 0.0f;

            } else {
                // 持续吸附状态
                accumulated += rotateDegree;
            }
            // 已经脱离吸附区
            if (Math.abs(accumulated) > 8.0f) {
                settled = true;
            }

            if (!settled) {
                rotateDegree = 0.0f;
            }
        }

        return rotateDegree;
    }

    /**
     * Checks 0, 90, 180, 270 and 360 in order and returns the first within the threshold, so -3
     * maps to 0 and 357 to 360; -1 means none matched.
     */
    private static int findNearestRightAngle(float snapAngle, float snapThreshold) {
        for (int i : new int[] {0, 90, 180, 270, 360}) {
            if (Math.abs(((float) i) - snapAngle) <= snapThreshold) {
                return i;
            }
        }
        return -1;
    }
}

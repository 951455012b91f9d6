/*
 * Maps a seek-bar progress of 0 to 360 onto a rotation angle, with progress 172 to 188 (180 plus
 * or minus snapRange) snapping to 0. convertProgressToScale wraps negatives into 0 to 360 and
 * records the previous and new angle. convertProgressToAngle is stateless and returns a signed
 * whole angle.
 */
package com.jalralin.instashou.scale;

public final class ScaleProgressConverter {

    /**
     * 旋转角范围  -180~180 角度
     */
    private float minAngle = -180.0f;
    private float maxAngle = 180.0f;
    private float currentAngle = -2.1474836E9f;

    private float angleDelta = -2.1474836E9f;     //    角度差值
    private float lastAngle = -2.1474836E9f;

    /**
     * 旋转区域 ,实际区域为 snapRange * 2
     */
    int snapMargin = 8;
    /**
     * Changing snapRange widens the snap zone and also the divisor 180 - snapRange in both
     * methods, so both stay in step.
     */
    int snapRange = 8;      //吸附区域半径
    int centerAngle = 0;


    /**
     *  进度转换为旋转角
     *  旋转角前半圈 范围：  -180.0 ~ 0.0    对应   1~180
     *  旋转角后半圈 范围：   0.0 ~ 180.0   对应 181~360
     */

    public final float convertProgressToScale(int progress) {
        // 旋转角进度 归 0 ~ 360 (安顺时针继续递增角度）

        float scale = 0.0f;
        // Progress 86 gives -180 + 180 * 86 / 172 = -90, returned as 270; progress 360 gives 180.
        if (progress < 180 - snapRange) {
            // 负范围  -180 ~ 0, 左区域
            scale = minAngle + (centerAngle - minAngle) * progress / (180 - snapRange);
            System.out.println("----反向" + scale + " , progress=" + progress);

        } else if (Math.abs(progress - 180) <= snapRange) {

            // 旋转吸附区
            scale = centerAngle;
            currentAngle = scale;
            lastAngle = scale;

        } else {

            // 0 ~ 180, 右区域
            scale = centerAngle + (maxAngle - centerAngle) * (progress - 180 - snapRange) / (180 - snapRange);
            System.out.println("----正向"+scale + " , progress=" +progress);
        }

        // angleDelta is the previous angle minus the new one.
        lastAngle = currentAngle;
        currentAngle = scale;
        angleDelta = (lastAngle - currentAngle);

        System.out.println("----convertProgressToScale:" + scale);

        if (scale < 0.0f)
            scale = 360.f + scale;
        return scale;
    }

    /**
     * Progress 0 gives -180, 86 gives -90 and 360 gives 180; the int cast truncates toward zero,
     * so 171 gives -1.
     */
    public final int convertProgressToAngle(int progress){
        // 正负旋转区 进度转换为旋转角
        float scale = 0.0f;
        if (progress < 180 - snapRange) {

            // 负范围  -180 ~ 0
            scale = -180.0f * ((180 - snapRange) - progress) / (180 - snapRange);

        } else if (Math.abs(progress - 180) <= snapRange) {

            // 吸附区域
            scale = 0;
        } else {

            // 0 ~ 180
            scale = (progress - 180 - snapRange) / (float) (180 - snapRange) * 180.0f;
        }

        return (int) scale;

    }

}

package com.jalralin.instashou.render;

/**
 * The background behind the video frame: a colour, or (blur level 0 and up) the frame itself
 * scaled up by blurSize and blurred with blurRadius, placed by the model matrix.
 */
public class BlurParams {
    private int bgColor;
    private float[] bgMatrix;
    private float blurSize;
    private float blurRadius;
    private int blurLevel = -1;
    private float orgRatio;

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgMatrix(float[] bgMatrix) {
        this.bgMatrix = bgMatrix;
    }

    public float[] getBgMatrix() {
        return bgMatrix;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public float getBlurSize() {
        return blurSize;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setOrgRatio(float orgRatio) {
        this.orgRatio = orgRatio;
    }

    public float getOrgRatio() {
        return orgRatio;
    }
}

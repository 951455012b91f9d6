/*
 * Maps a 0 to 100 zoom progress to a scale and back, with progress 45 to 55 snapping to 1.0.
 * setScaleRange must run first, since minScale and maxScale stay 0 until then. progressToScale
 * also stores its result as the current scale that getProgress converts back.
 */
package com.jalralin.instashou.scale;

public final class ZoomScaleMapper {
	
	protected float minScale;
	protected float maxScale;
	protected float targetScale;	// 目标缩放比
	protected float currentScale = 1.0F;
   
    public final float getCurrentScale() {
    	return this.currentScale;
    }
    
    /**
     * A target of 1.0 still allows zooming to 1.5, and any other target becomes the top of the
     * range, so 2.0 lets progress 100 reach 2.0; the bottom is fixed at about 0.667.
     */
    public final void setScaleRange(float current, float target) {

    	this.targetScale = target;
        if(this.targetScale == 1.0F)
            this.maxScale = 1.5F;
        else
        	this.maxScale = this.targetScale;
        
        this.minScale = 0.6666667F;
        this.currentScale = current;
    }
    
    public final float getTargetScale() {
    	return this.targetScale;
    }
    
    public final void setCurrentScale(float current){
    	this.currentScale = current;
    }
    
    /**
     * Progress 0 gives minScale and 100 gives maxScale; above the snap zone a result within 0.02
     * of targetScale is replaced by it.
     */
    public final float progressToScale(int progress) {
    	float scale = 1.0F;
        if(progress < 45) { // 小于 1.0 比例		
        	scale = this.minScale + (1.0F - this.minScale) * (float)progress / 45F;
        } else {
            if(Math.abs(progress - 50) <= 5) { // 处于吸附区域中间-50介乎45~55之间
            	scale = 1.0F;
            } else { // 大于 1.0 比例
            	scale = 	   1.0F + (this.maxScale - 1.0F) * (progress - 50 - 5) / 45F;
            	if (Math.abs(scale - this.targetScale) < 0.02F) {
                	scale = this.targetScale;
                }
            }
        }
        this.currentScale = scale;
        return scale;
    }
    
    /**
     * Inverse of progressToScale: 1.0 gives 50, minScale gives 0 and maxScale gives 100.
     */
    public final int scaleToProgress(float scale) {
    	return scale < 1.0f ? (int) ((45.0f * (scale - this.minScale)) / (1.0f - this.minScale))
                : scale == 1.0f ? 50 : (int) (((45.0f * (scale - 1.0f)) / (this.maxScale - 1.0f)) + 55.0f);
    }
    
    public final int getProgress() {
    	return scaleToProgress(this.currentScale);
    }
    
    /**
     * Static and independent of the scale range: progress 0 gives -50, 100 gives 50, 45 to 55 give
     * 0, and 44 gives -1 after truncation.
     */
    public static int progressToAngle(int progress){
    	if(progress < 45){	//-50<angle<0
    		return (int) (-50.0f * (45.0f - progress) / 45.0f);
    	}else if(Math.abs(progress - 50) <= 5){
    		return 0;	//旋转吸附区域
    	}else{	//0<angle<50
    		return (int) ((progress - 50 - 5) / 45.0f * 50.0f);
    	}
    }

}

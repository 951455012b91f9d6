package com.jalralin.instashou.listener;

/**
 * The collage's inner border changed.
 */
public interface CollageAdjustListener {
    void onBorderChanged(float border);
}

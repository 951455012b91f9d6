/*
 * Callback interface that reports a scale for the item at an index.
 */
package com.jalralin.instashou.listener;

public interface FrameChangeListener {
    void onZoomChanged(int index, float scale);
}

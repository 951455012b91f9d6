package com.jalralin.instashou.listener;

/**
 * Shows or hides the edit view's alignment lines while an item is moved.
 */
public interface ImageEditStateListener {
    void onShadowVisibilityChanged(boolean hideVertical, boolean hideHorizontal);
}

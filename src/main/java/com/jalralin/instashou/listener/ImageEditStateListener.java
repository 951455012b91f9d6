package com.jalralin.instashou.listener;

/**
 * Shows or hides the edit view's alignment shadows while an item is moved.
 */
public interface ImageEditStateListener {
    void onShadowVisibilityChanged(boolean visible, boolean visibleWhenNotColor);
}

/*
 * Callback interface that hands a new blur level to its implementer.
 */
package com.jalralin.instashou.listener;

public interface BlurChangeListener {
    void onBlurLevelChanged(int level);
}

/*
 * Callback interface that passes a new mode number to its implementer.
 */
package com.jalralin.instashou.listener;

public interface ModeListener {
    void onModeChanged(int mode);
}

package com.jalralin.instashou.listener;

/**
 * done is true once the change is final (for example a button), false while it is still moving
 * (a seek bar).
 */
public interface RatioListener {
    void onRatioChanged(float ratio, boolean done);
}

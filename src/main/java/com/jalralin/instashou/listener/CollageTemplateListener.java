/*
 * Callback interface that passes a template index and its grid of points.
 */
package com.jalralin.instashou.listener;

import android.graphics.PointF;

public interface CollageTemplateListener {
    void onCollageTemplateChanged(int templateIndex, PointF[][] points);
}

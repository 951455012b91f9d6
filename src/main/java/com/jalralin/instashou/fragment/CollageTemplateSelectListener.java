/*
 * Passes a template pick from the templates adapter on to the collage fragment's template
 * listener, with the index and crop points unchanged. When no listener is set, the pick is
 * dropped.
 */
package com.jalralin.instashou.fragment;

import android.graphics.PointF;

import com.jalralin.instashou.adapter.CollageTemplatesAdapter;

final class CollageTemplateSelectListener implements CollageTemplatesAdapter.OnTemplateSelectListener {
    final PhotoCollageFragment owner;
    CollageTemplateSelectListener(PhotoCollageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTemplateSelected(int templateIndex, PointF[][] cropPoints) {
        if (owner.templateListener != null) {
            owner.templateListener.onCollageTemplateChanged(templateIndex, cropPoints);
        }
    }
}

/*
 * On a template click, reads the clicked holder's position from the view tag, marks it selected,
 * redraws the list, and passes that index with its layouts from LayoutTemplates to the adapter's
 * listener if one is set.
 */
package com.jalralin.instashou.adapter;

import android.view.View;

import com.jalralin.instashou.layout.LayoutTemplates;

final class TemplateClickListener implements View.OnClickListener {
    
    final CollageTemplatesAdapter adapter;

    TemplateClickListener(CollageTemplatesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        adapter.selectedPosition = ((CollageTemplatesAdapter.TemplateViewHolder) v.getTag()).getLayoutPosition();
        adapter.notifyDataSetChanged();
        if (adapter.getListener() != null) {
            adapter.getListener().onTemplateSelected(adapter.selectedPosition, 
                    LayoutTemplates.getLayouts(adapter.templateIds[adapter.selectedPosition]));
        }
    }

}

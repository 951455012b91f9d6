/*
 * Handles a tap on a time-axis row: it highlights the row in the owner's adapter, redraws the
 * list, then reports the owner's itemType and the row position to the listener if one is set.
 */
package com.jalralin.instashou.fragment;

import android.view.View;
import android.widget.AdapterView;

final class TimeAxisItemClickListener implements AdapterView.OnItemClickListener {

    final TimeAxisFragment owner;

    TimeAxisItemClickListener(TimeAxisFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.adapter.setSelectedIndex(position);
        owner.adapter.notifyDataSetInvalidated();
        if (owner.listener != null) {
            owner.listener.onItemSelected(owner.itemType, position);
        }
    }

}

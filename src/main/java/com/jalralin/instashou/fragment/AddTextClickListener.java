/*
 * Handles a tap on the time axis's add button: it logs and tracks the click, then either shows a
 * limit hint or asks the owner's TimeAxisListener to add text of the owner's itemType.
 */
package com.jalralin.instashou.fragment;

import android.view.View;
import android.widget.Toast;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.VideoTextAdapter;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.ReportLogBuffer;

final class AddTextClickListener implements View.OnClickListener {

    final TimeAxisFragment owner;

    AddTextClickListener(TimeAxisFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ReportLogBuffer.appendLog("TimeAxisFragment:AddText");
        AnalyticsTracker.trackAlert(owner.activity, "TimeAxisFragment", "Click", "AddText");

        // The cap applies only to VideoTextAdapter lists: with 19 items the listener is called,
        // but with 20 only the toast appears.
        if (owner.adapter instanceof VideoTextAdapter
                && owner.adapter.getItems().size() >= 20) {
            Toast.makeText(owner.activity, R.string.video_text_quantity_limit_hint, Toast.LENGTH_SHORT).show();
        } else if (owner.listener != null) {
            owner.listener.onAddText(owner.itemType);
        }
    }

}

/*
 * Clears the tag selection in HistoryTagAcitivity when tapped, by passing null to selectTag.
 */
package com.jalralin.instashou;

import android.view.View;

final class HistoryTagClearClickListener implements View.OnClickListener {

    final HistoryTagAcitivity activity;

    HistoryTagClearClickListener(HistoryTagAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.selectTag(null);
    }
}

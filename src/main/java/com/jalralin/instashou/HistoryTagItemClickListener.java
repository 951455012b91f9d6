package com.jalralin.instashou;

import android.view.View;
import android.widget.AdapterView;

/**
 * Maps a tapped row in the history list to its tag string and selects it in HistoryTagAcitivity.
 */
final class HistoryTagItemClickListener implements AdapterView.OnItemClickListener {

    final HistoryTagAcitivity activity;

    HistoryTagItemClickListener(HistoryTagAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps before the list is loaded or at a position outside it. For example,
        // position 3 with a three-tag list returns without selecting anything.
        if (activity.historyTags == null || position < 0 || position >= activity.historyTags.size()) {
            return;
        }
        String hashTag = activity.historyTags.get(position);
        activity.selectTag(hashTag);
    }
}

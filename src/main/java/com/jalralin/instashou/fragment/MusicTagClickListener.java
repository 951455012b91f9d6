/*
 * Resolves a path for the item stored in the clicked view's tag: type 1 through its audio source,
 * type 3 from its file path. It sends that path with message 4104 and then dismisses the parent
 * music screen.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.layout.MusicItem;
import com.jalralin.util.AlbumArtHelper;

final class MusicTagClickListener implements View.OnClickListener {
    final BaseMusicPanel panel;

    MusicTagClickListener(BaseMusicPanel vineMusicPanel) {
        panel = vineMusicPanel;
    }

    public final void onClick(View v) {
        MusicItem item = (MusicItem) v.getTag();
        if (item != null) {
            if (item.getType() == 1) {
                String uriString = AlbumArtHelper.getAudioPath(panel.context, item.getAudioSource());
                panel.sendMessage(4104, uriString, -1, -1);
            } else if (item.getType() == 3) {
                String uriString = item.getFilePath();
                panel.sendMessage(4104, uriString, -1, -1);
            }
        }
        // Runs even when the tag is null or of another type, so the music screen closes without a
        // selection.
        panel.notifyParentFragment();
    }
}

/*
 * Handles a finished gallery selection. If the number of chosen paths differs from the photo count
 * the templates were built for, it rebuilds the template list. It then enables the controls and
 * passes the paths to the outer listener, if one is set.
 */
package com.jalralin.instashou.fragment;

import com.jalralin.instashou.listener.MultiSelectListener;

import java.util.ArrayList;

final class GallerySelectionListener implements MultiSelectListener {
    final PhotoCollageFragment owner;

    GallerySelectionListener(PhotoCollageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPathsSelected(ArrayList<String> selectedPaths) {
        // An unchanged count keeps the current adapter and the chosen template index.
        if (selectedPaths.size() != owner.itemCount) {
            owner.setTemplates(selectedPaths);
        }
        owner.setControlsEnabled(true);
        if (owner.selectionListener != null) {
            owner.selectionListener.onPathsSelected(selectedPaths);
        }
    }
}

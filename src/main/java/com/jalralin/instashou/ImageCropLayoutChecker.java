/*
 * Checks the layout of the root view during editing, and when the keyboard was marked as shown but
 * the root has returned to its initial height, clears that mark and notifies the activity.
 */
package com.jalralin.instashou;

final class ImageCropLayoutChecker implements Runnable {

    final EditLayoutListener owner;

    ImageCropLayoutChecker(EditLayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A zero difference means the keyboard no longer takes space. The flag test keeps
        // onSoftKeyboardChanged from firing more than once.
        if (owner.activity.initialRootHeight - owner.activity.editRootView.getHeight() == 0
                && owner.activity.isSoftKeyboardShown) {
            owner.activity.isSoftKeyboardShown = false;
            owner.activity.onSoftKeyboardChanged();
        }
    }
}

/*
 * Asks the input method manager for the soft keyboard on inputEditText with no flags, passing
 * softInputResultReceiver to receive the outcome.
 */
package com.jalralin.instashou;

final class ShowKeyboardRunnable implements Runnable {
    final AbstractEditActivity activity;

    ShowKeyboardRunnable(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.inputMethodManager.showSoftInput(this.activity.inputEditText, 0, this.activity.softInputResultReceiver);
    }
}

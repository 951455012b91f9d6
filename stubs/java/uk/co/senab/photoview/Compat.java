// Stand-in for the PhotoView library's uk.co.senab.photoview.Compat (the fork this app used is not
// served): only the member the app calls, written from its caller.
package uk.co.senab.photoview;

import android.view.View;

public final class Compat {

    private Compat() {
    }

    /**
     * Runs the action on the next animation frame of the view.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}

/*
 * Builds the dialog fragment named by a tag, "MusicFragment" or "ShotAppAdFragment", and hands it
 * the handler; any other tag, including null, returns null and leaves the handler unused.
 */
package com.jalralin.instashou.fragment;

import android.os.Handler;
import android.text.TextUtils;

public final class FragmentFactory {
    public static BaseDialogFragment createFragment(String fragmentTag, Handler handler) {
        BaseDialogFragment bdf = null;

        if (TextUtils.equals(fragmentTag, "MusicFragment")) {
            bdf = new MusicFragment();
        } else if (TextUtils.equals(fragmentTag, "ShotAppAdFragment")) {
            bdf = new AppAdFragment();
        }

        if (bdf != null) {
            bdf.setHandler(handler);
        }
        return bdf;
    }
}

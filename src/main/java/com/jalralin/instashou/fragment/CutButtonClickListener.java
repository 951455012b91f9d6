/*
 * Sends the cut tool's cancel and apply buttons, from both the regular bar and the pre-cut preview
 * bar, to the hosting activity after CutFragment records the action. The activity always receives
 * the stored regular btn_cancel or btn_apply view, not the pressed one, so it handles both bars by
 * the same ids.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.R;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.instashou.ga.ScreenTracker;

final class CutButtonClickListener
implements View.OnClickListener {
    final CutFragment cutFragment;
    final View cancelBtn;
    final View applyBtn;

    CutButtonClickListener(CutFragment fragment, View view, View view2) {
        this.cutFragment = fragment;
        this.cancelBtn = view;
        this.applyBtn = view2;
    }

    @Override
    public final void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.btn_cancel:
            case R.id.btn_pre_cut_cancel:
                cutFragment.recordAction("Cancel");
                ((View.OnClickListener) cutFragment.activity).onClick(cancelBtn);
                // In preview only, this reports the preview flow screen to analytics and leaves
                // the CutPreview screen in ScreenTracker.
                if (cutFragment.preview) {
                    AnalyticsTracker.trackFlowScreen(cutFragment.activity,
                            "Cut_Out_Preview");
                    ScreenTracker.exitScreen("CutPreview");
                }
                break;
            case R.id.btn_apply:
            case R.id.btn_pre_cut_apply:
                cutFragment.recordAction("Apply");
                ((View.OnClickListener) cutFragment.activity).onClick(applyBtn);

                if (cutFragment.preview) {
                    AnalyticsTracker.trackFlowScreen(cutFragment.activity,
                            "Cut_Out_Preview");
                    ScreenTracker.exitScreen("CutPreview");
                }
                break;
            default:
                break;
        }
    }
}

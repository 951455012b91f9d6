/*
 * Shows the background-colour panel for the image or video editor and applies the colour picked on
 * its ColorSelectorBar. Its blur, cancel and apply buttons hand their clicks to the host activity,
 * which must implement View.OnClickListener. A chosen colour first takes the editor out of
 * position mode 7 and clears any blur level, then sets the colour on whichever editor is present.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.widget.ColorSelectorBar;
import com.jalralin.util.AppUtils;

public final class BackgroundFragment extends BaseFragment implements ColorSelectorBar.ColorListener {
    private String editorName;

    @Override
    public final void onAttach(Activity activity) {
        // The name is chosen before super.onAttach and only feeds getLogTag, which gives
        // "VideoBackgroundFragment" or "ImageBackgroundFragment".
        if ((activity instanceof VideoEditActivity)) {
            this.editorName = "Video";
        } else {
            this.editorName = "Image";
        }
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_background_layout, container, false);
        FragmentActivity activity = getActivity();

        ColorSelectorBar csb = (ColorSelectorBar) v
                .findViewById(R.id.color_selector_bar);
        csb.setColorListener(this);
        ((TextView) v.findViewById(R.id.info_title)).setText(getString(R.string.background_color));
        View btnCancel = v.findViewById(R.id.btn_cancel);
        View btnApply = v.findViewById(R.id.btn_apply);
        View btnBlurBg = v.findViewById(R.id.btn_blur_bg);

        HorizontalScrollView scrollView = (HorizontalScrollView) v
                .findViewById(R.id.hsv_backgroud);
        // The scroll view's parent must supply LinearLayout params for this cast; the 13 dp left
        // margin takes effect only once the params are set back.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView
                .getLayoutParams();
        lp.leftMargin = AppUtils.dpToPx(activity, 13);
        scrollView.setLayoutParams(lp);

        btnBlurBg.setOnClickListener((View.OnClickListener) activity);
        btnCancel.setOnClickListener((View.OnClickListener) activity);
        btnApply.setOnClickListener((View.OnClickListener) activity);

        return v;
    }

    @Override
    protected final String getLogTag() {
        return this.editorName + "BackgroundFragment";
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onColorSelected(int color) {
        // The image editor takes precedence; the video branch runs only when there is no image
        // editor.
        if (hasImageEditor()) {
            // Leaving mode 7 returns to mode 1, sends message 16389 carrying false and clears the
            // blurred background, all before any colour is set.
            if (this.imageEditor.getPositionMode() == 7) {
                this.imageEditor.setPositionMode(1);
                sendMessage(16389, Boolean.valueOf(false), -1, -1);
                this.imageEditor.clearBlurBg();
            }

            if (this.imageEditor.getBlurLevel() != -1) {
                this.imageEditor.setBlurLevel(-1);
            }

            // The colour background is enabled before the colour is set, and message 16388 is sent
            // only after both.
            this.imageEditor.setColorBackgroundEnabled(true);
            this.imageEditor.setBgColor(color);

            sendMessage(16388, null, -1, -1);
        } else if (isVideoEdit()) {
            if (this.videoEditor.getPositionMode() == 7) {
                this.videoEditor.setPositionMode(1);
                this.videoEditor.setScaleAnimating(false);
            }

            // The video editor resets the blur level unconditionally, while the image branch
            // checks the current level first.
            this.videoEditor.setBlurLevel(-1);
            this.videoEditor.setBackgroundColor(color);
        }
    }
}

/*
 * Builds the editor's row of tool buttons and picks which ones are shown from the hosting activity
 * type, the Android version and stored new-feature flags. It then resizes the buttons to fit the
 * screen and applies the app font to their labels. Nine buttons send clicks straight to the
 * activity; the other five use small listener classes in this package, which may hide a badge or
 * update a preference before forwarding. onCreateView fills visibleCount, columnCount and
 * hasNewMark, and onResume reads them to play a one-time slide hint for each app version code.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.filter.FilterHelper;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AppUtils;
import com.jalralin.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ButtonFragment extends BaseFragment {

    /**
     * Badge views over the frame, music and collage buttons. They are package-visible so the click
     * listeners can hide them.
     */
    View frameMark;
    View musicMark;
    View collageMark;
    private View btnLayout;
    /**
     * Set when onCreateView shows the frame or collage badge. onResume plays the slide only when
     * this is true.
     */
    private boolean hasNewMark = false;
    /**
     * Gates the slide in the video editor only; the image editor branch ignores it.
     */
    private boolean smoothEnabled = true;
    /**
     * Both values are filled by fitButtons and stay at zero if it returns early without an
     * activity, in which case onResume skips the slide.
     */
    private int visibleCount = 0;
    /**
     * Holds how many buttons fit across the screen, as whole buttons plus 0.5.
     */
    private float columnCount = 0;

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_btn_layout, null);
        btnLayout = view.findViewById(R.id.btn_layout);

        final RelativeLayout btnPosition = (RelativeLayout) view
                .findViewById(R.id.btn_position);
        final RelativeLayout btnBackground = (RelativeLayout) view.findViewById(R.id.btn_background);
        final RelativeLayout btnFlip = (RelativeLayout) view
                .findViewById(R.id.btn_flip);
        final RelativeLayout btnRotate90 = (RelativeLayout) view
                .findViewById(R.id.btn_rotate90);
        final RelativeLayout btnFilter = (RelativeLayout) view
                .findViewById(R.id.btn_filter);
        final RelativeLayout btnCut = (RelativeLayout) view
                .findViewById(R.id.btn_cut);
        final RelativeLayout btnMusic = (RelativeLayout) view
                .findViewById(R.id.btn_music);
        final RelativeLayout btnBlurBackground = (RelativeLayout) view
                .findViewById(R.id.btn_blur_bg);

        final RelativeLayout btnText = (RelativeLayout) view
                .findViewById(R.id.btn_text);
        final RelativeLayout btnEmoji = (RelativeLayout) view
                .findViewById(R.id.btn_emoji);
        final RelativeLayout btnCrop = (RelativeLayout) view
                .findViewById(R.id.btn_crop);
        final RelativeLayout btnFrame = (RelativeLayout) view
                .findViewById(R.id.btn_frame);
        final RelativeLayout btnRotate = (RelativeLayout) view.findViewById(R.id.btn_rotate);
        final RelativeLayout btnCollage = (RelativeLayout) view.findViewById(R.id.btn_collage);

        frameMark = view.findViewById(R.id.new_mark_frame);
        musicMark = view.findViewById(R.id.new_mark_music);
        collageMark = view.findViewById(R.id.new_mark_collage);

        FragmentActivity activity = getActivity();
        btnText.setVisibility(View.VISIBLE);
        // Filter is shown only in the image editor, and only when FilterHelper.isFilterSupported
        // returns true for this activity.
        if (activity instanceof ImageEditActivity && FilterHelper.isFilterSupported(getActivity())) {
            btnFilter.setVisibility(View.VISIBLE);
            btnText.setVisibility(View.VISIBLE);
        } else {
            btnFilter.setVisibility(View.GONE);
        }

        btnBlurBackground.setVisibility(View.VISIBLE);

        // The frame badge shows outside the image editor until FrameClickListener stores false
        // under Feature_Video_Frame. An unset key defaults to true, so the badge shows on first
        // use.
        if (!(activity instanceof ImageEditActivity) && AppPreferences.getPrefs(getActivity()).getBoolean(
                "Feature_Video_Frame", true)) {
            hasNewMark = true;
            frameMark.setVisibility(View.VISIBLE);
        } else {
            frameMark.setVisibility(View.GONE);
        }

        boolean isImageEdit = activity instanceof ImageEditActivity;
        // The collage badge shows in the image editor until CollageClickListener stores false
        // under New_Feature_16.
        if (isImageEdit && AppPreferences.getPrefs(getActivity()).getBoolean("New_Feature_16", true)) {
            hasNewMark = true;
            ImageLoader.setVisible(collageMark, true);
        } else {
            ImageLoader.setVisible(collageMark, false);
        }

        // The video editor offers cut but not crop, frame or collage. Every other host hides cut,
        // music, flip and rotate-by-90.
        if (activity instanceof VideoEditActivity) {
            btnCut.setVisibility(View.VISIBLE);
            btnCrop.setVisibility(View.GONE);
            btnFrame.setVisibility(View.GONE);
            btnCollage.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT < 14) {
                // These buttons are hidden before Android 4.0
                btnFlip.setVisibility(View.GONE);
                btnRotate90.setVisibility(View.GONE);
                btnPosition.setVisibility(View.GONE);
                btnMusic.setVisibility(View.GONE);
                btnText.setVisibility(View.GONE);
                btnRotate.setVisibility(View.GONE);
            } else {
                btnPosition.setVisibility(View.VISIBLE);
                btnMusic.setVisibility(View.VISIBLE);
                btnFlip.setVisibility(View.VISIBLE);
                btnRotate90.setVisibility(View.VISIBLE);
                btnRotate.setVisibility(View.GONE);
                // The music badge follows New_Feature_8, which MusicMarkClickListener passes to
                // AppPreferences.clearFlag on click.
                musicMark.setVisibility(AppPreferences.getPrefs(getActivity()).getBoolean("New_Feature_8", true) ? View.VISIBLE : View.GONE);
            }
        } else {
            btnCut.setVisibility(View.GONE);
            btnMusic.setVisibility(View.GONE);
            btnFlip.setVisibility(View.GONE);
            btnRotate90.setVisibility(View.GONE);
        }

        // The cast throws ClassCastException if the host does not implement View.OnClickListener.
        btnRotate.setOnClickListener((View.OnClickListener) activity);
        btnMusic.setOnClickListener(new MusicMarkClickListener(this));
        btnBackground.setOnClickListener((View.OnClickListener) activity);
        btnFlip.setOnClickListener((View.OnClickListener) activity);
        btnRotate90.setOnClickListener((View.OnClickListener) activity);
        btnCut.setOnClickListener((View.OnClickListener) activity);
        btnPosition.setOnClickListener((View.OnClickListener) activity);
        btnFilter.setOnClickListener(new FilterClickListener(this));
        btnBlurBackground.setOnClickListener((View.OnClickListener) activity);
        btnText.setOnClickListener((View.OnClickListener) activity);
        btnFrame.setOnClickListener(new FrameClickListener(this));
        btnEmoji.setOnClickListener(new EmojiClickListener(this));
        btnCrop.setOnClickListener((View.OnClickListener) activity);
        btnCollage.setOnClickListener(new CollageClickListener(this));

        List<View> buttons = new ArrayList<>();
        buttons.addAll(Arrays.asList(new RelativeLayout[]{btnPosition, btnCut, btnBlurBackground,
                btnBackground, btnMusic,
                btnFilter, btnFlip, btnRotate90, btnText, btnEmoji, btnCrop, btnRotate, btnFrame,
                btnCollage}));
        // All visibility must be settled before this call, because fitButtons counts only VISIBLE
        // buttons.
        fitButtons(buttons);
        applyTextStyle(buttons, activity);
        return view;
    }

    /**
     * Counts the visible buttons. When they overflow the screen, it sets every button to
     * screenWidth / columnCount so that half a button shows at the edge. Example: a width of 1080
     * px and a button of 250 px give 1080 / 250 = 4 by integer division, so columnCount is 4.5.
     * With 7 visible buttons each becomes (int)(1080 / 4.5) = 240 px. With 4 visible, 4 < 4.5 and
     * the sizes stay as laid out.
     */
    private void fitButtons(List<View> buttons) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        visibleCount = 0;
        for (View btn : buttons) {
            if (btn.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }

        int buttonWidth = activity.getResources().getDimensionPixelSize(R.dimen.edit_btn_width);
        // Whole buttons that fit on screen plus a half one
        columnCount = screenWidth / buttonWidth + 0.5f;

        if (visibleCount < columnCount) {
            return;
        }

        int newButtonWidth =  (int)(screenWidth / columnCount);
        for (View btn : buttons) {
            // Each button's parent must be a LinearLayout or this cast fails. GONE buttons are
            // resized too, but they take no space.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params.width = newButtonWidth;
            btn.setLayoutParams(params);
        }
    }

    /**
     * Applies AppUtils.applyFont to each TextView that is a direct child of a button. Deeper
     * descendants, and buttons that are not ViewGroups, are skipped.
     */
    private static void applyTextStyle(List<View> buttons, Context activity) {
        for (View btn : buttons) {
            if (!(btn instanceof ViewGroup)) {
                continue;
            }

            ViewGroup container = (ViewGroup)btn;
            for (int i=0; i < container.getChildCount(); ++i) {
                View child = container.getChildAt(i);
                if (!(child instanceof TextView)) {
                    continue;
                }

                AppUtils.applyFont((TextView)child, activity);
            }
        }
    }

    public final void setSmoothEnabled(final boolean smoothEnabled) {
        this.smoothEnabled = smoothEnabled;
    }

    /**
     * Plays the slide hint at most once per app version code for each editor type. The stored
     * ImageSmoothVersion or VideoSmoothVersion defaults to -1, so the first resume finds it lower
     * than the version code, writes the current code and shows the hint. Later resumes find the
     * values equal and skip it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // There is nothing to slide without a laid-out row, a visible button or a shown badge.
        if (null == btnLayout || visibleCount == 0 || !hasNewMark) {
            return;
        }

        boolean show = false;
        FragmentActivity activity = getActivity();
        
        if (activity != null) {
        	int smoothVersion = AppUtils.getVersionCode(activity);
            if (activity instanceof ImageEditActivity) {
            	int showVersion = AppPreferences.getPrefs(activity).getInt(
            			"ImageSmoothVersion", -1);
        		if (showVersion < smoothVersion) {
        			AppPreferences.getPrefs(activity).edit()
        			    .putInt("ImageSmoothVersion", smoothVersion).commit();
        			show = true;
        		}
        	} else if (activity instanceof VideoEditActivity && smoothEnabled) {
        		int showVersion = AppPreferences.getPrefs(activity).getInt(
        				"VideoSmoothVersion", -1);
        		if (showVersion < smoothVersion) {
        			AppPreferences.getPrefs(activity).edit()
        			    .putInt("VideoSmoothVersion", smoothVersion).commit();
        			show = true;
        		}
        	}
        }

        if (show) {
            View v = btnLayout;
            // The start offset is the share of buttons lying beyond the screen, clamped to 0..0.3
            // and negated so the row starts shifted left. Example: 9 visible buttons with
            // columnCount 4.5 give 0.5, which clamps to 0.3 and becomes -0.3. 5 visible buttons
            // give 0.1, which becomes -0.1. If fewer buttons than columns are visible, the offset
            // clamps to 0 and nothing moves.
            float deltaX = (visibleCount - columnCount) / visibleCount;
            deltaX = -Math.min(Math.max(deltaX, 0f), 0.3f);

            boolean isVideoEdit = getActivity() instanceof VideoEditActivity;
            // Runs the slide on the main thread after a delay of 300 ms in the video editor and
            // 1000 ms elsewhere.
            new Handler(Looper.getMainLooper()).postDelayed(
                new ButtonSlideRunnable(this, deltaX, v), isVideoEdit ? 300 : 1000
            );
        }
    }

    @Override
    protected final String getLogTag() {
        return "ButtonFragment";
    }

}

/*
 * Drives the video cut tool: a VideoCutBar whose trim and seek callbacks reach the inherited
 * videoEditor, plus three fit buttons that set a position mode and a scale ratio. It runs in
 * either an edit layout or a preview layout. The preview layout is chosen by calling setPreview
 * before attach, which also restores the saved position mode. Fit clicks and bar callbacks pass
 * through the fragment's own ModeListener, RatioListener and CutBarCallback methods, which act
 * only in the video editor. The last user action is kept and reported to analytics in onDestroy.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.instashou.common.TouchAlphaListener;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.listener.ModeListener;
import com.jalralin.instashou.listener.RatioListener;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.scale.BackKeyListener;
import com.jalralin.instashou.widget.VideoCutBar;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.ReportLogBuffer;

public final class CutFragment extends BaseFragment implements
        View.OnClickListener,
        BackKeyListener, ModeListener, RatioListener, VideoCutBar.CutBarCallback {

    /**
     * onAttach points both listeners back at this fragment, and onClick notifies the editor
     * through them.
     */
    private ModeListener modeListener;
    private RatioListener ratioListener;
    private VideoCutBar cutBar;
    private TouchAlphaListener fitAttribute;
    /**
     * These bounds are set by setFitRatio. Until it runs they are zero, so onClick's ratio mapping
     * depends on it having been called.
     */
    private float fullRatio;
    private float minRatio;
    private float currentRatio;
    /**
     * lastMode holds the latest non-seek action for the onDestroy report. lastSeekMode becomes
     * Seek-Video once any seek starts.
     */
    private String lastMode = "Unknown";
    private String lastSeekMode = "Unknown";
    /**
     * In preview this swallows the first recorded action, which is the automatic fit click made in
     * onCreateView.
     */
    private boolean skipFirstRecord = true;
    /**
     * Throttle state for CutBarListener in preview. seekIdle lets the next progress update pass,
     * and lastSeekTime is when the last accepted update arrived.
     */
    private boolean seekIdle = true;
    private long lastSeekTime = 0;

    /**
     * Copied from the editor in preview; it selects which of the fit and original icons gets the
     * _h drawable.
     */
    private boolean customFit = false;
    private ImageView fitFitBtn;
    private ImageView fitFullBtn;
    private ImageView fitOriginalBtn;

    /**
     * Must be set through setPreview before onAttach and onCreateView, since both branch on it.
     */
    boolean preview = false;
    // 7: original, 1: fit, 2: full
    private int positionMode = 1;

    public final void resetSeekIdle() {
        this.seekIdle = true;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Only the preview layout restores the mode from videoPositionMode, defaulting to 1; the
        // edit layout keeps the field's initial value of 1.
        if (preview == true) {
            positionMode = AppPreferences.getPrefs(activity).getInt(
                    "videoPositionMode", 1);
            // Modes 3 to 6 are not offered here; fall back to fit
            if (positionMode == 3
                    || positionMode == 5
                    || positionMode == 4
                    || positionMode == 6) {
                positionMode = 1;
            }
        }
        this.ratioListener = this;
        this.modeListener = this;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cut_layout,
                container, false);

        final TextView title = (TextView) view.findViewById(R.id.info_title);
        title.setText(getString(R.string.cut_video));
        seekIdle = true;
        cutBar = (VideoCutBar) view.findViewById(R.id.video_cut_bar);
        // Trimming starts disabled. In the video editor it is set from the editor's state further
        // down.
        cutBar.setCutEnabled(Boolean.valueOf(false));
        // Bar callbacks pass through CutBarListener, which records seeks and throttles preview
        // updates, before they reach this fragment.
        cutBar.setCallback(new CutBarListener(this));

        final View btnCancel = view.findViewById(R.id.btn_cancel);
        final View btnApply = view.findViewById(R.id.btn_apply);
        final View btnPreCutCancel = view.findViewById(R.id.btn_pre_cut_cancel);
        final View btnPreCutApply = view.findViewById(R.id.btn_pre_cut_apply);

        fitOriginalBtn = (ImageView) view.findViewById(R.id.btn_fitoriginal);
        fitFitBtn = (ImageView) view.findViewById(R.id.btn_fitfit);
        fitFullBtn = (ImageView) view.findViewById(R.id.btn_fitfull);

        View preCutView = view.findViewById(R.id.pre_cut_layout);
        View cutCancelApplyBar = view.findViewById(R.id.cut_cancel_apply_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cutBar.getLayoutParams();
        // Preview replaces the cancel/apply bar with the pre-cut layout and gives the cut bar 16
        // dp margins and its own style. The edit layout uses 40 dp side margins and no bottom
        // margin.
        if (preview) {
            preCutView.setVisibility(View.VISIBLE);
            cutCancelApplyBar.setVisibility(View.GONE);
            params.leftMargin = AppUtils.dpToPx(getContext(), 16);
            params.rightMargin = AppUtils.dpToPx(getContext(), 16);
            params.bottomMargin = AppUtils.dpToPx(getContext(), 16);

            cutBar.applyPreviewStyle();
            cutBar.setTextColor(Color.rgb(130, 130, 130));
            cutBar.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));
            skipFirstRecord = true;
            ImageView hitButton = null;
            // Clicks the button for the restored mode, which pushes its highlight, mode and ratio
            // to the editor. Its recordAction call is swallowed by skipFirstRecord. Modes other
            // than 7, 1 and 2 click nothing.
            if (positionMode == 7) {
                hitButton = fitOriginalBtn;
            } else if (positionMode == 1) {
                hitButton = fitFitBtn;
            } else if (positionMode == 2) {
                hitButton = fitFullBtn;
            }
            if (hitButton != null) {
                onClick(hitButton);
            }

        } else {
            params.leftMargin = AppUtils.dpToPx(getContext(), 40);
            params.rightMargin = AppUtils.dpToPx(getContext(), 40);
            params.bottomMargin = AppUtils.dpToPx(getContext(), 0);
        }
        cutBar.setLayoutParams(params);

        btnCancel.setOnTouchListener(fitAttribute);
        btnApply.setOnTouchListener(fitAttribute);

        final CutButtonClickListener buttonClickListener = new CutButtonClickListener(this, btnCancel, btnApply);
        btnApply.setOnClickListener(buttonClickListener);
        btnCancel.setOnClickListener(buttonClickListener);
        btnPreCutApply.setOnClickListener(buttonClickListener);
        btnPreCutCancel.setOnClickListener(buttonClickListener);

        fitOriginalBtn.setOnClickListener(this);
        fitFitBtn.setOnClickListener(this);
        fitFullBtn.setOnClickListener(this);
        updateFitButtons(positionMode);

        if (isVideoEdit()) {
            VideoCutBar vCutBar = this.cutBar;
            if (vCutBar != null) {
                vCutBar.setCutRange(videoEditor.getDuration(), videoEditor.getCutStart(), videoEditor.getCutEnd());
                vCutBar.setCutEnabled(Boolean.valueOf(videoEditor.isCutEnabled()));
                // The tool opens only once the video is loaded, so the editor's setReady(true) came
                // before this bar existed.
                vCutBar.setReady(Boolean.valueOf(true));
            }
        }

        if (isVideoEdit() && preview) {
            this.customFit = videoEditor.isCustomFit();
            updateFitButtons(positionMode);
        }
        return view;
    }

    public final void setPreview() {
        this.preview = true;
    }

    public final boolean isPreview() {
        return this.preview;
    }

    /**
     * Stores the video's fit ratio and derives the bounds used by onClick. The lower bound is
     * fixed at 2/3. The upper bound equals the ratio, except that a ratio of exactly 1 gets 1.5,
     * so fullRatio - 1 is never zero. Example: 1.2 gives an upper bound of 1.2, and 1.0 gives 1.5.
     */
    public final void setFitRatio(final float fitRatio) {
        currentRatio = fitRatio;
        fullRatio = currentRatio == 1.0f ? 1.5f : currentRatio;
        minRatio = 0.6666667f;
    }

    public final VideoCutBar getCutBar() {
        return cutBar;
    }

    @Override
    protected final String getLogTag() {
        return "CutFragment";
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Tints the selected mode's button with filter_selected_color and the others white. It does
     * nothing before the views exist.
     */
    private void updateFitButtons(final int mode) {
        if (fitOriginalBtn == null || fitFullBtn == null || fitFitBtn == null) {
            return;
        }
        int positiveColor = getResources().getColor(
                R.color.filter_selected_color);
        int defaultColor = getResources().getColor(R.color.text_white);
        fitOriginalBtn
                .setColorFilter(mode == 7 ? positiveColor
                        : defaultColor);
        fitFullBtn.setColorFilter(mode == 2 ? positiveColor
                : defaultColor);
        fitFitBtn.setColorFilter(mode == 1 ? positiveColor
                : defaultColor);

        if (preview) {
            if (customFit) {
                fitFitBtn.setImageResource(R.drawable.icon_fitfit_h);
                fitOriginalBtn.setImageResource(R.drawable.icon_fitoriginal);
            } else {
                fitFitBtn.setImageResource(R.drawable.icon_fitfit);
                fitOriginalBtn.setImageResource(R.drawable.icon_fitoriginal_h);
            }
        }
    }

    /**
     * Maps a fit button to a position mode and a ratio, then notifies the mode listener and, for
     * every mode except original (7), the ratio listener. On the 0..100 scale, 0..45 maps to
     * minRatio..1, 45..55 to exactly 1, and 55..100 to 1..fullRatio. Fit and original keep 50,
     * which gives 1.0, while full uses currentRatio directly. Any other view sets 0, which maps to
     * minRatio unless the mode is already full.
     */
    @Override
    public final void onClick(final View v) {
        // Position on a 0..100 scale, 50 meaning a ratio of 1
        int ratio = 50;
        switch (v.getId()) {
            case R.id.btn_fitoriginal:
                positionMode = 7;
                recordAction("Fit-Original");
                ReportLogBuffer.appendLog("CutFragment:fit_original");
                AnalyticsTracker.trackAlert(this.activity, "CutFragment",
                        "Fit", "Original");
                break;
            case R.id.btn_fitfit:
                positionMode = 1;
                recordAction("Fit-Fit");
                ReportLogBuffer.appendLog("CutFragment:fit_fit");
                AnalyticsTracker.trackAlert(this.activity, "CutFragment",
                        "Fit", "Fit");
                break;
            case R.id.btn_fitfull:

                if (currentRatio < 1.0F) {
                    // Example: a current ratio of 0.8 with a minimum of 2/3 gives 0.1333 * 45 /
                    // 0.3333 = 18. A current ratio of 1.2 with an upper bound of 1.2 gives 0.2 *
                    // 45 / 0.2 + 55 = 100.
                    ratio = (int) ((currentRatio - minRatio) * 45.0F / (1.0F - minRatio));
                } else if (currentRatio == 1.0F) {
                    ratio = 50;
                } else {
                    ratio = (int) ((currentRatio - 1.0F) * 45.0F / (fullRatio - 1.0F)
                            + 55.0F);
                }
                positionMode = 2;
                recordAction("Fit-Full");
                ReportLogBuffer.appendLog("CutFragment:fit_full");
                AnalyticsTracker.trackAlert(this.activity, "CutFragment",
                        "Fit", "Full");
                break;
            default:
                ratio = 0;
                break;
        }

        float initRatio = 1.0F;
        if (positionMode == 2) {
            initRatio = currentRatio;
        } else {
            if (ratio < 45.0F) {
                initRatio = minRatio + ratio * (1.0F - minRatio) / 45.0F;
            } else if (Math.abs(ratio - 50.0F) <= 5.0F) {
                initRatio = 1.0F;
            } else {
                initRatio = 1.0F + (fullRatio - 1.0F) * (ratio - 55.0F) / 45.0F;

                // Snaps to currentRatio when within 0.02, so rounding on the integer scale does
                // not leave a slightly different ratio.
                if (Math.abs(initRatio - currentRatio) < 0.02F) {
                    initRatio = currentRatio;
                }
            }
        }

        updateFitButtons(positionMode);
        if (this.modeListener != null) {
            this.modeListener.onModeChanged(positionMode);
        }
        // Original mode sends no ratio; only its mode change reaches the editor.
        if (this.ratioListener != null && positionMode != 7) {
            this.ratioListener.onRatioChanged(initRatio, true);
        }
    }

    /**
     * The first call in preview is dropped. Cancel, Apply, Return and Unknown fill lastMode only
     * while it is still Unknown. Seek-Video goes to lastSeekMode, and any other action overwrites
     * lastMode. Example: Fit-Full followed by Apply leaves Fit-Full.
     */
    final void recordAction(final String action) {
        if (preview && skipFirstRecord) {
            skipFirstRecord = false;
            return;
        }

        if (action.equals("Cancel") || action.equals("Unknown")
                || action.equals("Apply") || action.equals("Return")) {
            if (lastMode.equals("Unknown")) {
                lastMode = action;
            }
            return;
        }

        if (action.equals("Seek-Video")) {
            lastSeekMode = action;
        } else {
            lastMode = action;
        }
    }

    @Override
    public final boolean onKeyPressed(final int keyCode) {
        // Back records Return and, in preview, leaves the CutPreview screen. The method returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            recordAction("Return");
            if (preview) {
                ScreenTracker.exitScreen("CutPreview");
            }
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        // Reports lastMode under cut-preview or cut-edit. In preview, a seek is reported as a
        // second event.
        if (preview) {
            AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "CutFragment",
                    "cut-preview", lastMode);
            if (lastSeekMode.equals("Seek-Video")) {
                AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(),
                        "CutFragment", "cut-preview", lastSeekMode);
            }
        } else {
            AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "CutFragment",
                    "cut-edit", lastMode);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Resets the preview throttle so the first update after returning is not dropped.
        seekIdle = true;
    }

    @Override
    public final void onRatioChanged(float ratio, boolean finish) {
        if (isVideoEdit()) {
            applyVideoScale(ratio);
        }
    }

    @Override
    public final void onModeChanged(int mode) {
        if (isVideoEdit()) {
            applyAspectMode(mode);
        }
    }

    @Override
    public final void onCutProgress(int which, int leftProgress,
                                    int rightProgress) {
        if (isVideoEdit()) {
            // A which value of 0 or 1 passes true as the first argument, and any other value
            // passes false. Both progress values pass through unchanged.
            videoEditor.updateCut(
                    which == 0 || which == 1,
                    leftProgress, rightProgress);
        }
    }

    @Override
    public final void onSeekStart() {
        if (isVideoEdit()) {
            // Pauses the editor when a seek starts and sends message 4102 with argument 4.
            // onSeekEnd sends the same message with 0.
            videoEditor.pause();
            sendMessage(4102, null, 4, -1);
        }
    }

    @Override
    public final void onSeekEnd() {
        if (isVideoEdit()) {
            sendMessage(4102, null, 0, -1);
        }
    }

    /**
     * Wraps the fragment's own callbacks. Seeks are recorded for analytics. In preview, progress
     * is accepted at most once per 500 ms after an accepted update; the first update and the
     * last one of a drag always pass.
     */
    private final class CutBarListener implements VideoCutBar.CutBarCallback {

        VideoCutBar.CutBarCallback delegate = null;

        public CutBarListener(VideoCutBar.CutBarCallback callback) {
            delegate = callback;
        }

        @Override
        public void onCutProgress(int which, int leftProgress, int rightProgress) {
            // In preview, drop updates that come within 500 ms of the last one
            if (!seekIdle && preview) {
                if (System.currentTimeMillis() - lastSeekTime > 500) {
                    seekIdle = true;
                } else {
                    return;
                }
            }

            // Example: updates arrive at 0, 200 and 600 ms. The update at 0 passes, 200 is
            // dropped, and 600 passes because 600 > 500, after which timing restarts from 600.
            if (preview) {
                lastSeekTime = System.currentTimeMillis();
                seekIdle = false;
            }

            if (delegate != null) {
                delegate.onCutProgress(which, leftProgress, rightProgress);
            }
        }

        @Override
        public void onSeekStart() {
            recordAction("Seek-Video");
            if (delegate != null) {
                delegate.onSeekStart();
            }
        }

        @Override
        public void onSeekEnd() {
            // The bar's last position, reported after this, always gets through.
            resetSeekIdle();
            if (delegate != null) {
                delegate.onSeekEnd();
            }
        }
    }

}

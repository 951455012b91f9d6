/*
 * Position panel for the image or video editor. Five fit buttons choose how the picture sits in
 * its frame, and a zoom seek bar from 0 to 100 sets its scale through ZoomScaleMapper. A fit click
 * sets fitMode, recolors the buttons, and reports the mode through onModeChanged and the scale
 * through onRatioChanged. The fragment is its own listener for both and routes them to the image
 * editor when one exists, otherwise to the video editor. The host sets the zoom range, fit mode
 * and fitEnabled before onCreateView reads them. Cancel and apply go straight to the activity.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.common.TouchAlphaListener;
import com.jalralin.instashou.listener.ModeListener;
import com.jalralin.instashou.listener.RatioListener;
import com.jalralin.instashou.scale.ZoomScaleMapper;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.ReportLogBuffer;

public final class PositionFragment extends BaseFragment implements View.OnClickListener, ModeListener, RatioListener {

    private SeekBar zoomSeekBar;
    private TextView zoomValueText;
    private LinearLayout zoomValueLayout;

    private View fitOriginalButton;
    private View fitFullButton;
    /**
     * Package-private so ZoomSeekBarListener can replay a click on it.
     */
    View fitFitButton;
    private View fitLeftButton;
    private View fitRightButton;
    private View rootView;

    /**
     * Set in onAttach. Before that it is null, so string concatenation makes getLogTag return
     * "nullPositionFragment".
     */
    private String tagPrefix;

    private ImageView iconFitOriginal;
    private ImageView iconFitFull;
    private ImageView iconFitFit;
    private ImageView iconFitLeft;
    private ImageView iconFitRight;

    private TextView textFitOriginal;
    private TextView textFitFull;
    private TextView textFitFit;
    private TextView textFitLeft;
    private TextView textFitRight;

    /**
     * When true, the left and right buttons act as top and bottom (modes 4 and 6) and show
     * vertical icons.
     */
    private boolean useTopFit = false;

    // 1 fit, 2 full, 3 left, 4 top, 5 right, 6 bottom, 7 original
    int fitMode = 1;
    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    private boolean fitEnabled = true;

    /**
     * Maps between seek bar progress and scale and holds the current and target scales.
     * ZoomSeekBarListener shares it.
     */
    ZoomScaleMapper zoomModel = new ZoomScaleMapper();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (this.activity instanceof VideoEditActivity) {
            tagPrefix = "VideEdit";
        } else {
            tagPrefix = "ImageEdit";
        }
        // The fragment listens to itself, so the reports from onClick reach onModeChanged and
        // onRatioChanged below.
        mainListener = this;
        secondaryListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position_layout, container, false);
        zoomValueText = (TextView) view.findViewById(R.id.text_zoomin_value);
        zoomValueLayout = (LinearLayout) view.findViewById(R.id.zoomin_value_layout);

        View cancelButton = view.findViewById(R.id.btn_cancel);
        View applyButton = view.findViewById(R.id.btn_apply);

        fitOriginalButton = view.findViewById(R.id.btn_fitoriginal);
        fitFullButton = view.findViewById(R.id.btn_fitfull);
        fitFitButton = view.findViewById(R.id.btn_fitfit);
        fitLeftButton = view.findViewById(R.id.btn_fitleft);
        fitRightButton = view.findViewById(R.id.btn_fitright);
        TouchAlphaListener touchAlphaListener = new TouchAlphaListener();

        iconFitOriginal = (ImageView) view.findViewById(R.id.icon_fitoriginal);
        iconFitFull = (ImageView) view.findViewById(R.id.icon_fitfull);
        iconFitFit = (ImageView) view.findViewById(R.id.icon_fitfit);
        iconFitLeft = (ImageView) view.findViewById(R.id.icon_fitleft);
        iconFitRight = (ImageView) view.findViewById(R.id.icon_fitright);

        textFitOriginal = (TextView) view.findViewById(R.id.text_fitoriginal);
        textFitFull = (TextView) view.findViewById(R.id.text_fitfull);
        textFitFit = (TextView) view.findViewById(R.id.text_fitfit);
        textFitLeft = (TextView) view.findViewById(R.id.text_fitleft);
        textFitRight = (TextView) view.findViewById(R.id.text_fitright);

        // The activity must implement View.OnClickListener; cancel and apply are handled there.
        cancelButton.setOnClickListener((View.OnClickListener) activity);
        applyButton.setOnClickListener((View.OnClickListener) activity);

        fitOriginalButton.setOnClickListener(this);
        fitFullButton.setOnClickListener(this);
        fitFitButton.setOnClickListener(this);
        fitLeftButton.setOnClickListener(this);
        fitRightButton.setOnClickListener(this);

        // One TouchAlphaListener instance serves all five fit buttons.
        fitOriginalButton.setOnTouchListener(touchAlphaListener);
        fitFullButton.setOnTouchListener(touchAlphaListener);
        fitFitButton.setOnTouchListener(touchAlphaListener);
        fitLeftButton.setOnTouchListener(touchAlphaListener);
        fitRightButton.setOnTouchListener(touchAlphaListener);

        // fit effect
        if (!fitEnabled) {
            // Only original, left and right are disabled; fit and full stay usable.
            fitOriginalButton.setEnabled(false);
            fitOriginalButton.setAlpha(0.1f);
            textFitOriginal.setAlpha(0.1f);

            fitLeftButton.setEnabled(false);
            fitLeftButton.setAlpha(0.1f);
            textFitLeft.setAlpha(0.1f);
            fitRightButton.setEnabled(false);
            fitRightButton.setAlpha(0.1f);
            textFitRight.setAlpha(0.1f);
        } else {
            fitOriginalButton.setEnabled(true);
            fitLeftButton.setEnabled(true);
            fitRightButton.setEnabled(true);
        }

        zoomSeekBar = (SeekBar) view.findViewById(R.id.zoomin_seekbar);
        zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));
        // The progress values used here, such as 50, assume this maximum of 100.
        zoomSeekBar.setMax(100);
        // fromUser is false here, so ZoomSeekBarListener passes this initial value on to nothing
        // beyond its base class.
        zoomSeekBar.setProgress(zoomModel.getProgress());
        updateZoomValue(zoomModel.getProgress());
        rootView = view;
        updateFitColors(fitMode);
        updateFitIcons();

        // An image editor sets useTopFit first, and video editing, if also active, overrides it.
        // With neither, the value from setFitMode or the default false stays.
        if (hasImageEditor()) {
            useTopFit = isImageRotated();
        }
        if (isVideoEdit()) {
            useTopFit = isVideoRotated();
        }
        useTopFit = useTopFit;

        // Runs again once useTopFit reflects the rotation, so the left and right icons and labels
        // match it.
        updateFitIcons();

        return view;
    }

    public void setZoomRange(float minScale, float maxScale) {
        zoomModel.setScaleRange(minScale, maxScale);
    }

    /**
     * Stores the mode for the next onCreateView or click without recoloring views already built.
     * Other modes never clear useTopFit.
     */
    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
        // top and bottom fits use the vertical layout
        if (this.fitMode == 6 || this.fitMode == 4) {
            useTopFit = true;
        }
    }

    private void updateFitIcons() {
        // Returns until onCreateView has found every icon and label.
        if (iconFitLeft == null || iconFitRight == null ||
                textFitLeft == null || textFitRight == null ||
                iconFitFit == null || iconFitOriginal == null ||
                textFitFit == null || textFitOriginal == null) {
            return;
        }
        if (useTopFit) {
            iconFitLeft.setImageResource(R.drawable.icon_fittop);
            iconFitRight.setImageResource(R.drawable.icon_fitbottom);
            // In the vertical layout the fit icon uses its _h variant and original the plain one;
            // the horizontal layout swaps them.
            iconFitFit.setImageResource(R.drawable.icon_fitfit_h);
            iconFitOriginal.setImageResource(R.drawable.icon_fitoriginal);

            textFitLeft.setText(R.string.fit_top);
            textFitRight.setText(R.string.fit_bottom);
            textFitFit.setText(R.string.fit_fit);
            textFitOriginal.setText(R.string.fit_original);
        } else {
            iconFitLeft.setImageResource(R.drawable.icon_fitleft);
            iconFitRight.setImageResource(R.drawable.icon_fitright);
            iconFitFit.setImageResource(R.drawable.icon_fitfit);
            iconFitOriginal.setImageResource(R.drawable.icon_fitoriginal_h);

            textFitLeft.setText(R.string.fit_left);
            textFitRight.setText(R.string.fit_right);
            textFitFit.setText(R.string.fit_fit);
            textFitOriginal.setText(R.string.fit_original);
        }
    }

    final void updateZoomValue(int progress) {
        // Shows the value for this progress. The spacers get weights progress and max - progress,
        // so at 30 of 100 they weigh 30 and 70 and the label sits 30% along. zoomSeekBar must
        // already exist.
        zoomValueText.setText("" + ZoomScaleMapper.progressToAngle(progress));
        zoomValueLayout.findViewById(R.id.left_holder)
                .setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
        zoomValueLayout.findViewById(R.id.right_holder)
                .setLayoutParams(new LinearLayout.LayoutParams(0, 0, zoomSeekBar.getMax() - progress));
    }

    @Override
    public void onClick(View v) {
        // Full takes the progress of the target scale, and every other button resets to the
        // midpoint 50. An unknown id leaves fitMode unchanged and progress at 0.
        int progress = 0;
        switch (v.getId()) {
        case R.id.btn_fitoriginal:
            fitMode = 7;
            ReportLogBuffer.appendLog("PositionFragment:fit_original");
            AnalyticsTracker.trackAlert(activity, tagPrefix, "Fit", "Original");
            progress = 50;
            break;
        case R.id.btn_fitfull:
            fitMode = 2;
            ReportLogBuffer.appendLog("PositionFragment:fit_full");
            AnalyticsTracker.trackAlert(activity, tagPrefix, "Fit", "Full");
            progress = zoomModel.scaleToProgress(zoomModel.getTargetScale());
            break;
        case R.id.btn_fitfit:
            fitMode = 1;
            ReportLogBuffer.appendLog("PositionFragment:fit_fit");
            AnalyticsTracker.trackAlert(activity, tagPrefix, "Fit", "Fit");
            progress = 50;
            break;
        case R.id.btn_fitleft:
            // Left and right give 3 and 5, or 4 and 6 when useTopFit is set.
            fitMode = useTopFit ? 4 : 3;
            ReportLogBuffer.appendLog("PositionFragment:fit_left_top");
            AnalyticsTracker.trackAlert(activity, tagPrefix, "Fit", useTopFit ? "Top" : "Left");
            progress = 50;
            break;
        case R.id.btn_fitright:
            fitMode = useTopFit ? 6 : 5;
            ReportLogBuffer.appendLog("PositionFragment:fit_right_bottom");
            AnalyticsTracker.trackAlert(activity, tagPrefix, "Fit", useTopFit ? "Bottom" : "Right");
            progress = 50;
            break;
        }
        updateFitColors(fitMode);
        if (secondaryListener != null) {
            secondaryListener.onModeChanged(fitMode);
        }

        // Full applies the target scale directly; other modes take the scale their progress maps
        // to.
        if (fitMode == 2) {
            zoomModel.setCurrentScale(zoomModel.getTargetScale());
        } else {
            zoomModel.setCurrentScale(zoomModel.progressToScale(progress));
        }
        zoomSeekBar.setProgress(progress);
        updateZoomValue(progress);
        // In original mode only the mode is reported, not a scale.
        if (mainListener != null && fitMode != 7) {
            mainListener.onRatioChanged(zoomModel.getCurrentScale(), true);
        }
    }

    /**
     * Left covers modes 3 and 4, and right covers 5 and 6, so the highlight follows the button in
     * either layout.
     */
    private void updateFitColors(int fitMode) {
        int selected = getResources().getColor(R.color.filter_selected_color);
        int normal = getResources().getColor(R.color.text_white);

        iconFitOriginal.setColorFilter(fitMode == 7 ? selected : normal);
        iconFitFull.setColorFilter(fitMode == 2 ? selected : normal);
        iconFitFit.setColorFilter(fitMode == 1 ? selected : normal);
        iconFitLeft.setColorFilter(fitMode == 3 || fitMode == 4 ? selected : normal);
        iconFitRight.setColorFilter(fitMode == 5 || fitMode == 6 ? selected : normal);

        textFitOriginal.setTextColor(fitMode == 7 ? selected : normal);
        textFitFull.setTextColor(fitMode == 2 ? selected : normal);
        textFitFit.setTextColor(fitMode == 1 ? selected : normal);
        textFitLeft.setTextColor(fitMode == 3 || fitMode == 4 ? selected : normal);
        textFitRight.setTextColor(fitMode == 5 || fitMode == 6 ? selected : normal);
    }

    public void setFitEnabled(boolean fitEnabled) {
        this.fitEnabled = fitEnabled;
    }

    @Override
    protected String getLogTag() {
        return tagPrefix + "PositionFragment";
    }

    /**
     * Set to this in onAttach. ZoomSeekBarListener only reacts while it is non-null.
     */
    RatioListener mainListener;
    private ModeListener secondaryListener;

    @Override
    public void onRatioChanged(float newRatio, boolean done) {
        // The image editor gets zoom, and video edit gets applyVideoScale with the same value. With
        // neither, the value is ignored.
        if (hasImageEditor()) {
            applyZoom(newRatio, done);
        } else if (isVideoEdit()) {
            applyVideoScale(newRatio);
        }
    }

    @Override
    public void onModeChanged(int newMode) {
        // Same routing as onRatioChanged: the image editor gets applyRatio, otherwise video
        // editing gets applyAspectMode.
        if (hasImageEditor()) {
            applyRatio(newMode);
        } else if (isVideoEdit()) {
            applyAspectMode(newMode);
        }
    }

    /**
     * The photo stands sideways after an odd number of quarter turns.
     */
    private boolean isImageRotated() {
        return imageEditor.isRotated90();
    }

    private boolean isVideoRotated() {
        // An odd count, for example 3, gives true; an even one, for example 2, gives false.
        return videoEditor.getRotationCount() % 2 != 0;
    }
}

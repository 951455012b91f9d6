/*
 * Text color and alignment panel. onCreateView wires three alignment views and a color selector
 * bar, and marks the alignment stored in the activity's text config as selected. An alignment
 * click maps the view id to a Layout.Alignment, logs it, moves the selection and notifies the
 * StyleListener. Color picks go through ColorSelectListener, which reads the package-private
 * listener field directly.
 */
package com.jalralin.instashou.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.instashou.AbstractEditActivity;
import com.jalralin.instashou.R;
import com.jalralin.instashou.widget.ColorSelectorBar;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.ReportLogBuffer;

import java.util.Arrays;
import java.util.List;

/**
 * 文本颜色/对齐面板
 */
public final class FontStylePanelFragment extends BaseFragment
        implements View.OnClickListener {
    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * Package-private so ColorSelectListener can reach it. It may be null, and both the alignment
     * and color paths check for that before calling.
     */
    TextEditFragment.StyleListener listener;

    public void setListener(TextEditFragment.StyleListener listener) {
        this.listener = listener;
    }

    private List<View> alignmentViews;

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_fontstyle_layout, container, false);
        ColorSelectorBar gradiantbar = (ColorSelectorBar) rootView.findViewById(R.id.font_color_selector_bar);
        View middleAlignmentView = rootView.findViewById(R.id.alignment_middle);
        View leftAlignmentView = rootView.findViewById(R.id.alignment_left);
        View rightAlignmentView = rootView.findViewById(R.id.alignment_right);
        middleAlignmentView.setOnClickListener(this);
        leftAlignmentView.setOnClickListener(this);
        rightAlignmentView.setOnClickListener(this);
        // The list order is middle, left, right. setSelectedView gets this list together with the
        // chosen view each time.
        alignmentViews = Arrays.asList(middleAlignmentView, leftAlignmentView, rightAlignmentView);
        Layout.Alignment alignment = ((AbstractEditActivity) activity).getTextConfig().getAlignment();

        // Centre maps to the middle view, normal to the left view and opposite to the right view.
        // Any other alignment value leaves no view selected.
        switch (alignment) {
            case ALIGN_CENTER:
                AppUtils.setSelectedView(alignmentViews, rootView.findViewById(R.id.alignment_middle));
                break;
            case ALIGN_NORMAL:
                AppUtils.setSelectedView(alignmentViews, rootView.findViewById(R.id.alignment_left));
                break;
            case ALIGN_OPPOSITE:
                AppUtils.setSelectedView(alignmentViews, rootView.findViewById(R.id.alignment_right));
                break;
        }

        gradiantbar.setColorListener(new ColorSelectListener(this));
        return rootView;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {

        // Stays null for any other view id, so the listener is then not called.
        Layout.Alignment alignment = null;
        switch (v.getId()) {
            case R.id.alignment_middle:
                alignment = Layout.Alignment.ALIGN_CENTER;
                AnalyticsTracker.trackAlert(activity, "Text", "TextFontStylePanel", "TextAlignmentMiddle");
                ReportLogBuffer.appendLog("TextAlignmentMiddle");
                // The selection moves only for the three known ids, before the listener is told.
                AppUtils.setSelectedView(alignmentViews, v);
                break;
            case R.id.alignment_left:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                AnalyticsTracker.trackAlert(activity, "Text", "TextFontStylePanel", "TextAlignmentLeft");
                ReportLogBuffer.appendLog("TextAlignmentLeft");
                AppUtils.setSelectedView(alignmentViews, v);
                break;
            case R.id.alignment_right:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                AnalyticsTracker.trackAlert(activity, "Text", "TextFontStylePanel", "TextAlignmentRight");
                ReportLogBuffer.appendLog("TextAlignmentRight");
                AppUtils.setSelectedView(alignmentViews, v);
                break;
        }

        if (alignment != null && listener != null) {
            listener.onAlignmentChanged(alignment);
        }
    }
}

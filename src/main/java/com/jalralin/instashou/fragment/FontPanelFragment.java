/*
 * Font picker panel for text editing. onCreateView builds one TextView per font from two parallel
 * arrays, shows each name in its own typeface, and highlights the font stored in the activity's
 * text config. A click finds the tapped view's index in fontViews, recolors the list, logs the
 * choice and passes that font's file name to the StyleListener. fontViews is filled in
 * onCreateView and cleared in onDestroyView, so its positions match the array indexes while the
 * view exists.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashou.AbstractEditActivity;
import com.jalralin.instashou.R;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.FontUtils;
import com.jalralin.util.ReportLogBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文本字体选择
 */
public final class FontPanelFragment extends Fragment implements View.OnClickListener {

    /**
     * Entry i here must pair with fontFiles[i], because selection is kept as one index that is
     * used for both arrays.
     */
    private static String[] fontNames = {"Roboto-Medium", "PermanentMarker", "BEBAS",
            "Aileron", "Roboto-Thin", "CaviarDreams",
            "Aleo", "AmaticSC", "Daniel",
            "SEASRN", "AlexBrush", "PUSAB",
            "Lobster", "Blackout-2am", "Blackout-Midnight",
            "Roboto-Regular", "RobotoCondensed"};
    private static String[] fontFiles = {"Roboto-Medium.ttf", "PermanentMarker.ttf", "BEBAS.ttf",
            "Aileron.otf", "Roboto-Thin.ttf", "CaviarDreams.ttf",
            "Aleo-Regular.otf", "AmaticSC-Regular.ttf", "danielbd.ttf",
            "SEASRN.ttf", "AlexBrush-Regular.ttf", "PUSAB.otf",
            "Lobster_1.3.otf", "Blackout-2am.ttf", "Blackout-Midnight.ttf",
            "Roboto-Regular.ttf", "RobotoCondensed-Regular.ttf"};

    /**
     * Views are held in array order, hidden ones included, so a view's position equals its font
     * index.
     */
    private List<TextView> fontViews = new ArrayList<>();

    /**
     * Keeps its last value when selectFont finds no match or a click comes from a view outside the
     * list. It starts at 0 on a new instance.
     */
    private int selectedIndex;
    private TextEditFragment.StyleListener listener;
    private Activity activity;

    public void setListener(TextEditFragment.StyleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_font_layout, container, false);
        // 获取所有字体样式，填充
        LinearLayout fontListLayout = (LinearLayout) view.findViewById(R.id.font_list_layout);

        // 填充字体选项
        for (int i = 0; i < fontNames.length; i++) {
            TextView textView = new TextView(activity);
            textView.setText(fontNames[i]);
            textView.setGravity(Gravity.CENTER);

            Typeface face = FontUtils.getTypeface(activity, fontFiles[i]);
            if (face != null) {
                textView.setTypeface(face);
            } else {
                // A font that fails to load is hidden, but it is still added below so the indexes
                // stay aligned with the arrays.
                textView.setVisibility(View.GONE);
            }
            textView.setTextColor(activity.getResources().getColor(R.color.text_font_color));
            textView.setBackgroundResource(R.drawable.bg_common_rectangle_item);
            textView.setTextSize(24);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) activity.getResources().getDimension(R.dimen.text_font_height));
            textView.setOnClickListener(this);
            textView.setLayoutParams(params);
            fontListLayout.addView(textView);
            fontViews.add(textView);
        }

        // The stored font is a file name, so selectFont matches it against fontFiles, not
        // fontNames.
        String fontfile = ((AbstractEditActivity) activity).getTextConfig().getFontName();
        selectFont(fontfile);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fontViews.clear();
    }

    @Override
    public void onClick(View v) {
        int counter = 0;
        // Linear scan by identity. If v is not in the list, selectedIndex is unchanged and the
        // previous font is logged and sent again.
        for (Iterator<TextView> it = fontViews.iterator(); it.hasNext(); ) {
            TextView view = it.next();
            if (view == v) {
                selectedIndex = counter;
            }
            counter++;
        }

        updateColors();
        AnalyticsTracker.trackAlert(activity, "TextFontPanel", "TextFont", fontNames[selectedIndex]);
        ReportLogBuffer.appendLog("TextFont:" + fontNames[selectedIndex]);

        if (listener != null) {
            listener.onFontChanged(fontFiles[selectedIndex]);
        }
    }

    /**
     * Matches by file name. If several entries match, the last one wins. A null font never
     * matches, because equals is called on the array entry.
     */
    private void selectFont(String font) {
        for (int i = 0; i < fontNames.length; i++) {
            if (fontFiles[i].equals(font)) {
                selectedIndex = i;
            }
        }

        updateColors();
    }

    /**
     * Colors each view by identity against the view at selectedIndex. fontViews must already be
     * filled by onCreateView, since get would fail on an empty list.
     */
    private void updateColors() {
        int defaultColor = getResources().getColor(R.color.text_font_color);
        int selectedColor = getResources().getColor(R.color.text_font_selected_color);
        TextView selectedView = fontViews.get(selectedIndex);

        for (TextView view : fontViews) {
            view.setTextColor(view == selectedView ? selectedColor : defaultColor);
        }
    }
}

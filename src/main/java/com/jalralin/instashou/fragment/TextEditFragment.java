/*
 * Bottom panel for editing text. Three buttons switch between the soft keyboard, a style panel and
 * a font panel, while cancel and apply go straight to the host activity. The style and font child
 * panels are created lazily, receive the StyleListener held here, and are swapped into the child
 * container through BaseFragment's helpers. Each switch is reported to the PanelSwitchListener
 * with the chosen button id. The host's text-align box is shown in onCreateView and hidden in
 * onDestroy, and setDimmed greys out and blocks the style and font buttons.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalralin.instashou.AbstractEditActivity;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.util.DebugLog;

/**
 * 文字编辑主面板
 * 文字编辑基本面板
 */
public final class TextEditFragment extends BaseFragment implements View.OnClickListener {

    private PanelSwitchListener listener;
    private StyleListener styleListener;
    private ImageButton cancelButton;
    private ImageButton applyButton;
    private ImageButton keyboardButton;
    private ImageButton fontStyleButton;
    private ImageButton fontButton;
    /**
     * Read only in onCreateView: true highlights the keyboard button and reports its id, and false
     * reports 0.
     */
    private boolean keyboardSelected = true;
    private FontPanelFragment fontPanel;
    private FontStylePanelFragment fontStylePanel;
    private View spaceHolder;
    /**
     * While true, taps on the style and font buttons are ignored; it changes only through
     * setDimmed.
     */
    private boolean dimmed = false;
    private String editorName;

    /**
     * Takes effect only if called before onCreateView, the only place that reads the flag.
     */
    public final void setKeyboardSelected(boolean keyboardSelected) {
        this.keyboardSelected = keyboardSelected;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Any host other than VideoEditActivity is treated as image editing.
        if (this.activity instanceof VideoEditActivity) {
            editorName = "VideEdit";
        } else {
            editorName = "ImageEdit";
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_layout, container, false);
        // The host must be an AbstractEditActivity; its align box is initialised before being made
        // visible.
        AbstractEditActivity owner = (AbstractEditActivity)activity;
        owner.initTextAlignBox();
        owner.setTextAlignBoxVisible(true);
        cancelButton = (ImageButton) rootView.findViewById(R.id.btn_cancel);
        applyButton = (ImageButton) rootView.findViewById(R.id.btn_apply);
        keyboardButton = (ImageButton) rootView.findViewById(R.id.text_keyboard_btn);
        fontStyleButton = (ImageButton) rootView.findViewById(R.id.text_fontstyle_btn);
        fontButton = (ImageButton) rootView.findViewById(R.id.text_font_btn);
        spaceHolder = rootView.findViewById(R.id.text_fragment_space_holder);
        // Cancel and apply are handled by the host, which therefore must implement
        // View.OnClickListener.
        cancelButton.setOnClickListener((View.OnClickListener) activity);
        applyButton.setOnClickListener((View.OnClickListener) activity);
        keyboardButton.setOnClickListener(this);
        fontStyleButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        if (keyboardSelected) {
            keyboardButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_keyboard_selected));
        }
        // This first report is missed unless setPanelSwitchListener was called before the view is
        // created.
        if (activity != null && listener != null) {
            listener.onButtonSelected(keyboardSelected ? R.id.text_keyboard_btn : 0);
        }
        return rootView;
    }

    /**
     * Looks the button up in the activity's view tree, so it finds nothing until this fragment's
     * view is attached; when found, the keyboard branch of onClick runs as if the button had been
     * tapped.
     */
    public final void openKeyboard()
    {
        View keyboardView = activity.findViewById(R.id.text_keyboard_btn);

        if (keyboardView != null) {
            this.onClick(keyboardView);
        }
    }

    @Override
    public final void onClick(View v) {
        Resources resources = getActivity().getResources();
        switch (v.getId()) {
            // 点击“键盘”按钮
            case R.id.text_keyboard_btn:
                DebugLog.log("", "text_keyboard_btn");
                keyboardButton.setImageDrawable(resources.getDrawable(R.drawable.icon_keyboard_selected));
                fontStyleButton.setImageDrawable(resources.getDrawable(R.drawable.icon_fontstyle));
                fontButton.setImageDrawable(resources.getDrawable(R.drawable.icon_font));
                // Both panels are removed, the listener is told, and then hide is called, which
                // acts only on a tag the child manager can still find.
                removeChildFragment("TextFontPanel");
                removeChildFragment("TextFontStylePanel");
                if (listener != null) {
                    listener.onButtonSelected(R.id.text_keyboard_btn);
                }
                hideChildFragment("TextFontPanel");
                hideChildFragment("TextFontStylePanel");
                break;

            // 点击“样式”按钮
            case R.id.text_fontstyle_btn:
                if (!dimmed) {
                    fontStyleButton.setImageDrawable(resources.getDrawable(R.drawable.icon_fontstyle_selected));
                    keyboardButton.setImageDrawable(resources.getDrawable(R.drawable.icon_keyboard));
                    fontButton.setImageDrawable(resources.getDrawable(R.drawable.icon_font));
                    // The font panel is hidden first, then the style panel takes over the child
                    // container.
                    hideChildFragment("TextFontPanel");
                    // Created once and reused; a StyleListener set after this point never reaches
                    // an existing panel.
                    if (fontStylePanel == null) {
                        fontStylePanel = new FontStylePanelFragment();
                        fontStylePanel.setListener(styleListener);
                    }
                    replaceChildFragment(fontStylePanel, "TextFontStylePanel");
                    if (listener != null) {
                        listener.onButtonSelected(R.id.text_fontstyle_btn);
                    }
                }
                break;

            // 点击“字体字型”按钮
            case R.id.text_font_btn:
                if (!dimmed) {
                    fontButton.setImageDrawable(resources.getDrawable(R.drawable.icon_font_selected));
                    fontStyleButton.setImageDrawable(resources.getDrawable(R.drawable.icon_fontstyle));
                    keyboardButton.setImageDrawable(resources.getDrawable(R.drawable.icon_keyboard));

                    // Unlike the style branch, the listener is told before the panel is swapped,
                    // and the style panel is not hidden first.
                    if (listener != null) {
                        listener.onButtonSelected(R.id.text_font_btn);
                    }
                    if (fontPanel == null) {
                        fontPanel = new FontPanelFragment();
                        fontPanel.setListener(styleListener);
                    }
                    replaceChildFragment(fontPanel, "TextFontPanel");
                }

                break;

            default:
                break;
        }
    }

    public final void setDimmed(boolean dimmed) {
        // Acts only on a real change; 51 is 20% of 255. The buttons are dereferenced, so
        // onCreateView must have run.
        if (this.dimmed != dimmed) {
            this.dimmed = dimmed;
            if (this.dimmed) {
                fontStyleButton.setAlpha(51);
                fontButton.setAlpha(51);
            } else {
                fontStyleButton.setAlpha(255);
                fontButton.setAlpha(255);
            }
        }
    }

    @Override
    protected final String getLogTag() {
        return "TextFragment";
    }

    public final void setSpaceHolderVisible(boolean visible) {
        // Before onCreateView, spaceHolder is null and the call has no effect; GONE also gives up
        // the layout space.
        if (spaceHolder != null) {
            if (visible) {
                spaceHolder.setVisibility(View.VISIBLE);
            } else {
                spaceHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives font, alignment and colour choices from the panels; each panel gets it when it is
     * first created.
     */
    public static interface StyleListener {
        public void onFontChanged(String font);

        public void onAlignmentChanged(Layout.Alignment alignment);

        public void onColorChanged(int color);
    }

    /**
     * Told which bottom button is active: a button id, or 0 when the keyboard starts unselected.
     */
    public static interface PanelSwitchListener {
        public void onButtonSelected(int id);
    }

    public final void setPanelSwitchListener(PanelSwitchListener listener) {
        this.listener = listener;
    }

    public final StyleListener getStyleListener() {
        return styleListener;
    }

    public final void setStyleListener(StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    @Override
    public final void onDestroy() {
        // Hides the align box that onCreateView showed, before the base class logs the
        // destruction.
        AbstractEditActivity owner = (AbstractEditActivity)activity;
        owner.setTextAlignBoxVisible(false);
        super.onDestroy();
    }
}

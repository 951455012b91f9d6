/*
 * Top toolbar whose back and save buttons send their clicks straight to the host activity, which
 * must therefore implement View.OnClickListener; the save label's font is applied through
 * AppUtils.applyFont.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.util.AppUtils;

/**
 * 顶部工具栏
 */
public final class ToolbarFragment extends BaseFragment {
    private View rootView;

    @Override
    public final void onAttach(Activity activity)
    {
        // Adds nothing: BaseFragment stores the activity and picks up the image or video editor.
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This local, taken from getActivity, shadows the inherited activity field.
        FragmentActivity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_toolbar_layout, container, false);
        ImageButton backBtn = (ImageButton)view.findViewById(R.id.btn_back);
        View saveBtn = view.findViewById(R.id.btn_save);
        TextView saveTextView = (TextView)view.findViewById(R.id.text_save);
        AppUtils.applyFont(saveTextView, activity);
        backBtn.setOnClickListener((android.view.View.OnClickListener)activity);
        saveBtn.setOnClickListener((android.view.View.OnClickListener)activity);
        rootView = view;
        return view;
    }

    @Override
    protected final String getLogTag()
    {
        return "ToolbarFragment";
    }
}

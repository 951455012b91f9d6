/*
 * Dialog fragment that shows a single in-app ad. onCreateView inflates the ad layout with an icon,
 * title, cover, description and two buttons. Clicks on the root view and on every element except
 * the second button go to AdClickListener. The second button goes to NoClickListener, which
 * dismisses the dialog. The window is created without a title and is given a transparent
 * background on resume.
 */
package com.jalralin.instashou.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.util.AppUtils;

public final class AppAdFragment extends BaseDialogFragment {

  protected ImageView mAdIconImageView;

  protected TextView mAdTitleTextView;

  protected TextView mAdDescTextView;

  protected ImageView mAdCoverImageView;

  protected Button mAdCTAFirstButton;

  protected Button mAdCTASecondButton;

  /**
   * Built in the field initializer, so both listeners exist before onCreateView wires them.
   */
  final View.OnClickListener mNoClickListener = new NoClickListener(this);

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Window features must be requested before the dialog's content is set, which is why this runs
    // right after the dialog is created.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onResume() {
    super.onResume();
    // getDialog is available by onResume. Replacing the window background with transparent leaves
    // only the inflated layout visible.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setStyle(STYLE_NO_FRAME, android.R.style.Theme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_shot_app_ad_layout, containers, false);

    mAdIconImageView = (ImageView) view.findViewById(R.id.ad_icon_imageview);
    mAdTitleTextView = (TextView) view.findViewById(R.id.ad_title_tv);
    mAdCoverImageView = (ImageView) view.findViewById(R.id.ad_cover_imageview);
    mAdDescTextView = (TextView) view.findViewById(R.id.ad_desc_tv);
    mAdCTAFirstButton = (Button) view.findViewById(R.id.yes_btn);
    mAdCTASecondButton = (Button) view.findViewById(R.id.no_btn);

    // Only the second button gets the custom font.
    AppUtils.applyFont(mAdCTASecondButton, getContext());

    view.setOnClickListener(mAdClickListener);
    mAdIconImageView.setOnClickListener(mAdClickListener);
    mAdTitleTextView.setOnClickListener(mAdClickListener);
    mAdCoverImageView.setOnClickListener(mAdClickListener);
    mAdDescTextView.setOnClickListener(mAdClickListener);
    mAdCTAFirstButton.setOnClickListener(mAdClickListener);
    mAdCTASecondButton.setOnClickListener(mNoClickListener);

    return view;
  }

  /**
   * A field initializer runs when the fragment is constructed, so this is set before onCreateView
   * even though it is declared below it.
   */
  final View.OnClickListener mAdClickListener = new AdClickListener(this);

  @Override
  public String getFragmentName() {
    return "ShotAppAdFragment";
  }
}

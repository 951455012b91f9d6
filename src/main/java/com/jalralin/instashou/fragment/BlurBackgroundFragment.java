/*
 * Screen for choosing a background blur level and, in image editing, a custom background photo.
 * blurLevel holds -1 for off or a seekbar value from 0 to 4. Every change goes through
 * onBlurLevelChanged to the image or video editor; onAttach registers the fragment as its own
 * listener, and the level is saved across recreation. The small listener classes in this package
 * read and write the fragment's package-private fields directly. onAttach must run before
 * onCreateView, since the media type and the listener come from it, and setCustomUri needs the
 * views to already exist.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.listener.BlurChangeListener;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.FileUtils;
import com.jalralin.util.ImageLoader;
import com.jalralin.util.ReportLogBuffer;

public final class BlurBackgroundFragment extends BaseFragment implements View.OnClickListener, BlurChangeListener {

    /**
     * Weighted spacers on either side of the level label; updateLevelLayout sets their weights to
     * level and max-level, so the label follows the thumb.
     */
    private View leftHolder;
    private View rightHolder;
    private TextView levelLabel;
    private SeekBar levelSeekBar;
    /**
     * Clicking the status text also reaches onClick, but only btn_blur_off toggles; this view just
     * re-applies the current level.
     */
    private TextView blurStatusText;
    private View blurOffButton;
    private View blurView;
    private View selectPhotoView;
    Button selectPhotoButton;
    private View deleteButton;

    private View selectedPhotoView;
    private View reselectButton;
    ImageView previewImage;

    /**
     * setCustomUriOnly may set this before the view exists, and onCreateView then reads it.
     */
    Uri customUri;
    /**
     * -1 means blur off; 0 to 4 match seekbar positions. BlurSeekBarListener writes this field
     * directly.
     */
    int blurLevel = -1;

    public final int getBlurLevel() {
        return blurLevel;
    }

    public final void setBlurLevel(int lev) {
        blurLevel = lev;
    }

    /**
     * "Video" or "Image", chosen in onAttach; used in analytics labels and in getLogTag.
     */
    private String mediaType;
    /**
     * Always this fragment once attached; applyBlurLevel and the seekbar listener call through it.
     */
    BlurChangeListener blurUpdateListener;
    /**
     * 0 means no photo chosen, so the select view shows; 1 means a photo is loaded, so the preview
     * shows.
     */
    int customBgState = 0;

    /**
     * The media type and listener are set before super.onAttach, so anything that runs from the
     * super call already sees them.
     */
    @Override
    public final void onAttach(Activity activity) {
        this.activity = activity;
        if (this.activity instanceof VideoEditActivity) {
            mediaType = "Video";
        } else {
            mediaType = "Image";
        }
        blurUpdateListener = this;
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blurbg_layout, container, false);
        // The local activity is only used to load the button typeface; the field this.activity set
        // in onAttach decides the video/image layout.
        final Activity activity = getActivity();
        ((TextView) rootView.findViewById(R.id.info_title)).setText(getString(R.string.blur_background));

        View cancelButton = rootView.findViewById(R.id.btn_cancel);
        View applyButton = rootView.findViewById(R.id.btn_apply);
        blurOffButton = rootView.findViewById(R.id.btn_blur_off);
        leftHolder = rootView.findViewById(R.id.left_holder);
        rightHolder = rootView.findViewById(R.id.right_holder);
        blurStatusText = (TextView) rootView.findViewById(R.id.blur_level_text);
        blurView = rootView.findViewById(R.id.view_blurbg);
        selectPhotoView = rootView.findViewById(R.id.view_select_photo);
        selectedPhotoView = rootView.findViewById(R.id.view_selected_photo);
        blurButton = (ImageButton) rootView.findViewById(R.id.blurButton);
        customBgView = rootView.findViewById(R.id.view_customBg);
        customBgImage = (ImageView) rootView.findViewById(R.id.customBgImage);
        selectPhotoButton = ((Button) rootView.findViewById(R.id.button_select_photo));
        selectPhotoButton.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                "Roboto-Medium.ttf"));
        previewImage = (ImageView) rootView.findViewById(R.id.image_preview);
        reselectButton = rootView.findViewById(R.id.btn_reselect);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        blurOffButton.setOnClickListener(this);
        blurStatusText.setOnClickListener(this);

        levelLabel = (TextView) rootView.findViewById(R.id.text_blur_level);
        levelSeekBar = (SeekBar) rootView.findViewById(R.id.blur_level_seekbar);
        // A max of 4 gives levels 0 to 4, the range applyBlurLevel accepts besides -1.
        levelSeekBar.setMax(4);
        // Restores the saved level, defaulting to 2 only if the key is absent; with no saved state
        // the field keeps its current value (-1 unless setBlurLevel ran).
        if (savedInstanceState != null) {
            blurLevel = savedInstanceState.getInt("KEY_BLUR_BG_LEVEL", 2);
        }
        // Sends the level to the editor even when it is -1; the seekbar is only moved for levels 0
        // to 4.
        applyBlurLevel(blurLevel);
        updateBlurText();
        // Attached after the initial setProgress, so restoring the level does not run the
        // listener.
        levelSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(this));

        // Both top-bar buttons log leaving the screen before forwarding the click to the activity.
        cancelButton.setOnClickListener(new TopCancelListener(this, activity));
        applyButton.setOnClickListener(new TopApplyListener(this, activity));
        blurButton.setOnClickListener(new BlurOffListener(this));
        customBgView.setOnClickListener(new CustomBgClickListener(this));
        selectPhotoButton.setOnClickListener(new SelectPhotoListener(this));
        reselectButton.setOnClickListener(new ReselectListener(this));
        deleteButton.setOnClickListener(new DeleteListener(this));

        // The bottom bar's buttons forward to the activity without the screen-exit tracking that
        // the top bar performs.
        View bottomCancelApplyBar = rootView.findViewById(R.id.bg_cancel_apply_bar);
        bottomCancelApplyBar.findViewById(R.id.btn_cancel).setOnClickListener(new BarCancelListener(this));
        bottomCancelApplyBar.findViewById(R.id.btn_apply).setOnClickListener(new BarApplyListener(this));

        View topCancelApplyBar = rootView.findViewById(R.id.view_top_cancel_apply_bar);
        // Video editing shows only the bottom bar and hides the Blur / Custom row and both photo
        // views. Image editing uses the top bar and offers the custom background.
        if (this.activity instanceof VideoEditActivity) {
            topCancelApplyBar.setVisibility(View.GONE);
            ((View) customBgView.getParent()).setVisibility(View.GONE);
            selectPhotoView.setVisibility(View.GONE);
            selectedPhotoView.setVisibility(View.GONE);
            bottomCancelApplyBar.setVisibility(View.VISIBLE);
        } else {
            topCancelApplyBar.setVisibility(View.VISIBLE);
            bottomCancelApplyBar.setVisibility(View.GONE);
            // blurSelected false highlights the custom-background button; true highlights the
            // blur button.
            if (customUri != null && FileUtils.exists(customUri.getPath())) {
                blurSelected = false;
                customBgState = 1;
                ImageLoader.loadInto(AppUtils.getPathFromUri(this.activity, customUri),
                        previewImage);
                showCustomBg();
            } else {
                // A missing URI, or one whose file no longer exists, falls back to the plain blur
                // view.
                customBgState = 0;
                blurSelected = true;
                showNoCustomBg();
            }
        }
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // The same key that onCreateView restores from.
        outBundle.putInt("KEY_BLUR_BG_LEVEL", blurLevel);
    }

    /**
     * The hint toast shows only while the preference flag is true, and the flag is cleared first
     * so the hint appears once. A custom background also switches blur from off to level 2, so it
     * never stays at -1.
     */
    final void showCustomBg() {
        boolean showHint = hasImageEditor() && AppPreferences
                .getPrefs(InstashotApplication.getAppContext())
                .getBoolean("IsShowCustomBlurBG", true);
        if (showHint) {
            // commit writes the flag synchronously before the toast is shown.
            AppPreferences.getPrefs(InstashotApplication.getAppContext()).edit().putBoolean("IsShowCustomBlurBG", false).commit();
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.blur_bg_custom_hint), Toast.LENGTH_SHORT).show();
        }
        if (blurLevel == -1) {
            blurLevel = 2;
            applyBlurLevel(blurLevel);
            updateBlurText();
        }
        blurSelected = false;
        updateSelectionColor();
        blurView.setVisibility(View.GONE);
        // Chooses between the picker prompt (state 0) and the loaded preview (state 1).
        if (customBgState == 0) {
            showSelectPhotoView();
        } else /* state==1 */{
            selectPhotoView.setVisibility(View.GONE);
            selectedPhotoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves blurLevel and customUri unchanged; only the highlight and which views are shown
     * change.
     */
    final void showNoCustomBg() {
        blurSelected = true;
        updateSelectionColor();
        blurView.setVisibility(View.VISIBLE);
        selectPhotoView.setVisibility(View.GONE);
        selectedPhotoView.setVisibility(View.GONE);
    }

    /**
     * Example: level 3 with max 4 gives the left spacer weight 3 and the right spacer weight 1,
     * placing the label three quarters of the way across.
     */
    final void updateLevelLayout(int level) {
        levelLabel.setText(String.valueOf(level));
        leftHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0, (float) level));
        rightHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0, (float) (levelSeekBar.getMax() - level)));
    }

    /**
     * Values outside -1..4 are ignored, and so is any call made while the fragment has no
     * activity.
     */
    private void applyBlurLevel(int level) {
        if (level < -1 || level > 4) {
            return;
        }
        if (getActivity() != null) {
            if (blurUpdateListener != null) {
                blurUpdateListener.onBlurLevelChanged(level);
            }
            // Skipping the seekbar for -1 keeps the last real level on it, so onClick can restore
            // that level when blur is switched back on.
            if (level != -1) {
                // apply the level to seekbar when necessary
                levelSeekBar.setProgress(level);
                updateLevelLayout(level);
            }
        }
    }

    /**
     * Maps each level to an analytics label; a value outside -1..4 keeps the initial "Off".
     */
    final void reportBlurLevel() {
        String levelValue = "Off";
        switch (blurLevel) {
            case 4:
                levelValue = "Heavy";
                break;
            case 3:
                levelValue = "Medium";
                break;
            case 2:
                levelValue = "Light";
                break;
            case 1:
                levelValue = "MoreLight";
                break;
            case 0:
                levelValue = "NoBlur";
                break;
            case -1:
                levelValue = "Off";
                break;
            default:
                break;
        }
        AnalyticsTracker.trackAlert(activity, "BlurBG", mediaType, levelValue);
    }

    /**
     * Toggle example: at level 3 a click sets -1 while the seekbar stays at 3; a second click
     * reads 3 back from the seekbar. Every click, on either view, ends by re-applying the level.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blur_off:
                if (blurLevel != -1) {
                    blurLevel = -1;
                } else {
                    blurLevel = levelSeekBar.getProgress();
                }
                updateBlurText();
                reportBlurLevel();
                break;
            default:
                break;
        }
        applyBlurLevel(blurLevel);
    }

    /**
     * Guarded so that it is harmless if called before onCreateView has found the view.
     */
    final void updateBlurText() {
        if (blurStatusText != null) {
            blurStatusText.setText(blurLevel != -1 ? R.string.blur_on : R.string.blur_off);
        }
    }

    /**
     * For example, "ImageBlurBackgroundFragment" when attached to an image editing activity.
     */
    @Override
    protected final String getLogTag() {
        return mediaType + "BlurBackgroundFragment";
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Tries ACTION_PICK first and falls back to ACTION_GET_CONTENT, both with request code 5 on
     * the activity, so the result reaches the activity. If neither resolves, the file source is
     * reset to None and nothing opens.
     */
    public final void pickImageFromGallery() {
        ReportLogBuffer.appendLog("BlurBackgroundFragment:selectFromGallery");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 5);
        } else {
            ReportLogBuffer.appendLog("BlurBackgroundFragment:selectFromGallery");
            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
            intent1.setType("image/*");
            if (intent1.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent1, 5);
            } else {
                AppState.orgFileSource = AppState.FileSource.None;
            }
        }
    }

    final void showSelectPhotoView() {
        selectPhotoView.setVisibility(View.VISIBLE);
        selectedPhotoView.setVisibility(View.GONE);
    }


    @Override
    public final void onDestroy() {
        // Stops any pending image load into the preview before the fragment goes away.
        ImageLoader.clear(previewImage);
        super.onDestroy();
    }

    /**
     * Optional hook that SelectPhotoListener calls just before the picker opens.
     */
    private SelectPhotoCallback selectPhotoCallback;

    public final SelectPhotoCallback getSelectPhotoCallback() {
        return selectPhotoCallback;
    }

    public final void setSelectPhotoCallback(SelectPhotoCallback selectPhotoCallback) {
        this.selectPhotoCallback = selectPhotoCallback;
    }

    public interface SelectPhotoCallback {
        void onPhotoPickRequested();
    }

    /**
     * Takes the same branch as onCreateView but updates the views right away, so it must only be
     * called after onCreateView.
     */
    public final void setCustomUri(android.net.Uri uri) {
        this.customUri = uri;
        if (this.customUri != null && FileUtils.exists(this.customUri.getPath())) {
            blurSelected = false;
            customBgState = 1;
            ImageLoader.loadInto(AppUtils.getPathFromUri(activity, this.customUri),
                    previewImage);
            showCustomBg();
        } else {
            customBgState = 0;
            blurSelected = true;
            showNoCustomBg();
        }
    }

    private ImageButton blurButton;
    private View customBgView;
    private ImageView customBgImage;
    /**
     * true tints the blur button as selected; false tints the custom-background image instead.
     */
    private boolean blurSelected = true;

    private void setFilterColor(ImageView iv, int colorResId) {
        iv.setColorFilter(getResources().getColor(colorResId));
    }

    /**
     * Exactly one of the two buttons gets the selected color; the other is reset to white.
     */
    private void updateSelectionColor() {
        if (blurSelected) {
            setFilterColor(blurButton, R.color.filter_selected_color);
            setFilterColor(customBgImage, android.R.color.white);
        } else {
            setFilterColor(customBgImage, R.color.filter_selected_color);
            setFilterColor(blurButton, android.R.color.white);
        }
    }

    /**
     * Stores the URI without touching any view, so it is the one to use before onCreateView.
     */
    public final void setCustomUriOnly(android.net.Uri uri) {
        this.customUri = uri;
    }

    /**
     * The image editor takes priority; the video editor is used only when no image editor is
     * present. Each branch then sends its message code with no payload and -1 arguments.
     */
    @Override
    public final void onBlurLevelChanged(int level) {
        if (hasImageEditor()) {
            imageEditor.setBlurLevel(level);
            imageEditor.selectBackground();
            sendMessage(16388, null, -1, -1);
        } else if (isVideoEdit()) {
            videoEditor.setBlurLevel(level);
            sendMessage(4101, null, -1, -1);
        }
    }

    /**
     * Has no effect in video editing; only the image editor has a custom background to clear.
     */
    protected final void clearCustomBlur() {
        if (hasImageEditor()) {
            imageEditor.clearBlurBg();
            sendMessage(16388, null, -1, -1);
        }
    }

    /**
     * Activities other than the two edit activities are not tracked; enter picks between starting
     * and ending the screen record.
     */
    static void trackBlurScreen(BlurBackgroundFragment fragment, boolean enter) {
        String screenName = null;
        if (fragment.activity instanceof VideoEditActivity) {
            screenName = "VideoBlurBackgroundFragment";
        } else if (fragment.activity instanceof ImageEditActivity) {
            screenName = "ImageBlurBackgroundFragment";
        }
        if (screenName != null) {
            if (enter) {
                ScreenTracker.trackScreen(screenName);
            } else {
                ScreenTracker.exitScreen(screenName);
            }
        }
    }
}

/*
 * Shows the settings screen as a list backed by SettingAdapter and offers a dialog for choosing
 * the video codec. The codec choice is written to AppPreferences through the dialog's OK button. A
 * save directory returned from another activity under request code 1 is stored in the same
 * preferences, and the list is then rebuilt so it shows the new path. Both the header back icon
 * and the hardware Back key go through returnToMainActivity(false). The lifecycle callbacks report
 * the screen to the trackers and reset TextAdManager.
 */
package com.jalralin.instashou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalralin.instashou.adapter.SettingAdapter;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.ErrorDialogHelper;
import com.cc.promote.TextAdManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    ListView settingListView;
    /**
     * Assigned only once showVideoCodecDialog has shown its dialog; the OK listener reads it at
     * click time.
     */
    RadioGroup codecRadioGroup;

    /**
     * When true, onResume resets TextAdManager before the base resume runs.
     */
    protected boolean showPromote = false;

    /**
     * Builds and shows the dialog first, then looks up the radio group inside it, because the
     * dialog's views can only be found after show(); the stored choice is checked after that.
     */
    protected final void showVideoCodecDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.change_video_codec_dialog, null);
        builder.setView(textEntryView);
        builder.setTitle(R.string.change_video_codec_dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the first button to 0 and any other checked id to 1.
                int codecChoice = codecRadioGroup.getCheckedRadioButtonId() == R.id.btn_codec_1 ? 0 : 1;
                AppPreferences.setVideoCodec(SettingActivity.this, codecChoice);
            }
        });
        // Cancel only dismisses the dialog, so the stored codec stays as it was.
        builder.setNegativeButton(getResources().getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.bg_common_rectangle_item);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.bg_common_rectangle_item);

        codecRadioGroup = (RadioGroup) dialog.findViewById(R.id.codec_radiogroup);
        int codecChoice = AppPreferences.getVideoCodec(this);
        // A stored value of -1 is treated as 0. For example, -1 or 0 checks btn_codec_1, and 1
        // checks btn_codec_2.
        if (codecChoice == -1) codecChoice = 0;

        if (codecChoice == 0) {
            codecRadioGroup.check(R.id.btn_codec_1);
        } else {
            codecRadioGroup.check(R.id.btn_codec_2);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("SettingActivity");
    }

    @Override
    public void onResume() {
        // Clears the ad manager's static instance so that a fresh one can be made after resuming.
        if (showPromote) {
            TextAdManager.reset(this);
            TextAdManager.instance = null;
        }
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the ad manager and drops its static instance, so that none outlives this screen.
        TextAdManager.reset(this);
        TextAdManager.instance = null;
        ActivityTracker.trackActivity(this, getClass().getSimpleName(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated, adsDisabled is set and an error dialog is shown; the
        // check below then skips all view setup.
        try {
            setContentView(R.layout.settings);
        } catch (Exception e) {
            e.printStackTrace();
            adsDisabled = true;
            new ErrorDialogHelper(this).show();
        }
        if (adsDisabled) {
            return;
        }

        settingListView = (ListView)findViewById(R.id.setting_list);

        ((View)findViewById(R.id.icon_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMainActivity(false);
            }
        });
        // Resets ads before the list is filled.
        TextAdManager.reset(this);
        settingListView.setAdapter(new SettingAdapter(this));
        settingListView.setOnItemClickListener(new SettingItemClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1 when extras are present. If the "file" extra equals the
        // stored save path, nothing changes. If the path was "/a" and "/b" comes back, "/b" is
        // saved, IsSavePathChanged is set to true, and the adapter is rebuilt.
        if(requestCode == 1 && data != null){
            Bundle b = data.getExtras();
            if(b!=null){
                String path = AppPreferences.getSavePath(this);
                if(!path.equals(b.getString("file"))){
                    String dirPath = b.getString("file");
                    AppPreferences.getPrefs(this).edit().putString("savePath", dirPath).commit();
                    AppPreferences.getPrefs(this).edit().putBoolean("IsSavePathChanged", true).commit();
                    settingListView.setAdapter(new SettingAdapter(this));
                }
            }
        }
    }



    @Override
    public void onClick(View v) {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false so that no options menu is shown.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Back returns to the main activity instead of closing this screen in the default way.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMainActivity(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}

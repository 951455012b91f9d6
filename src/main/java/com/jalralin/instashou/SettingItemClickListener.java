/*
 * Dispatches taps on the settings list using the setting id the adapter reports for the tapped
 * position. Toggle rows flip the switch inside the tapped row, update its on/off caption and store
 * the new value. Other rows open dialogs, start activities or hand content to other apps. The
 * web-content rows open SettingWebViewActivity with a content key and finish the settings screen,
 * which SettingWebViewBackListener later starts again. Ids without a case do nothing.
 */
package com.jalralin.instashou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashou.adapter.SettingAdapter;
import com.jalralin.instashou.adapter.SettingItem;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.LanguageList;
import com.jalralin.instashou.ga.AnalyticsReporter;
import com.jalralin.instashou.widget.FolderSelector;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.AppUtils;
import com.jalralin.util.StorageUtils;
import com.cc.promote.model.PromoteInfo;
import com.cc.promote.data.PromoteRecords;
import com.cc.promote.util.PromoteReporter;
import com.cc.promote.TextAdManager;

import java.util.Locale;

final class SettingItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SettingActivity activity;

    SettingItemClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean enabled;
        // Switches on the adapter's setting id rather than the raw position, so each case follows
        // its id wherever that row appears in the list.
        switch (((SettingAdapter) this.activity.settingListView.getAdapter()).getSettingId(position)) {
            case SettingItem.SETTING_LANGUAGE:
                // The dialog preselects the stored language index, and SettingRestartListener
                // handles the choice.
                new AlertDialog.Builder(this.activity).setTitle(R.string.change_language_title)
                        .setSingleChoiceItems(LanguageList.languageNames, AppPreferences.getLanguage(this.activity),
                                new SettingRestartListener(this.activity)).show();
                return;
            case SettingItem.SETTING_ADDTAG:
                // Views are found inside the tapped row. If either one is missing, nothing is
                // toggled or stored.
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.list_item_switch);
                TextView textView = (TextView) view.findViewById(R.id.item_description);
                if (switchCompat != null && textView != null) {
                    switchCompat.toggle();
                    // The caption is read from the switch after toggle(), so it shows the same
                    // value that is stored on the next line.
                    textView.setText(switchCompat.isChecked() ? R.string.on : R.string.off);
                    AppPreferences.setTurnOnTags(this.activity.getApplicationContext(), switchCompat.isChecked());
                    return;
                }
                return;
            case SettingItem.SETTING_SAVEPATH:
                // The folder picker returns its result to SettingActivity with request code 1.
                // Without mounted storage, only a long toast is shown.
                if (StorageUtils.isSdCardMounted()) {
                    this.activity.startActivityForResult(new Intent(this.activity, FolderSelector.class), 1);
                    return;
                }
                Toast.makeText(this.activity, R.string.sd_card_not_mounted_hint, Toast.LENGTH_LONG).show();
                return;
            case SettingItem.SETTING_VIDEOCODEC:
                this.activity.showVideoCodecDialog();
                return;
            case SettingItem.SETTING_FAQ: {
                Intent intent = new Intent();
                // The content extra selects what SettingWebViewActivity shows; this listener uses
                // FAQ, ThankYou, PrivacyPolicy and Legal.
                intent.setClass(this.activity, SettingWebViewActivity.class);
                intent.putExtra("content", "FAQ");
                this.activity.startActivity(intent);
                // Finishing here pairs with SettingWebViewBackListener, which starts
                // SettingActivity again when the user goes back.
                this.activity.finish();
                return;
            }
            case SettingItem.SETTING_FEEDBACK:
                DialogHelper.showFeedbackDialog(this.activity);
                return;
            case SettingItem.SETTING_SHARE: {
                // Sends an HTML subject and body through ACTION_SEND. The body string resource is
                // converted with Html.fromHtml before it is put as the text extra.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/html");
                intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.share_subject));
                intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(this.activity.getString(R.string.share_content)));
                // Prefer Gmail when it is installed
                if (AppUtils.isAppInstalled(this.activity, "com.google.android.gm")) {
                    // setFlags replaces every flag on the intent with NEW_TASK. It is only applied
                    // when the intent is pinned to that package.
                    intent.setPackage("com.google.android.gm");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The intent is wrapped in a chooser titled with the share subject.
                this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(R.string.share_subject)));
                return;
            }
            case SettingItem.SETTING_RATE5STAR:
                DialogHelper.createDialog(this.activity);
                return;
            case SettingItem.SETTING_LOCALIZATION: {
                // The body is the help text followed by the device locale as language_country.
                // Example: French in Canada appends fr_CA; an empty country gives fr_.
                StringBuffer buffer = new StringBuffer();
                buffer.append(this.activity.getString(R.string.help_translate_content));
                buffer.append(Locale.getDefault().getLanguage()).append("_")
                        .append(Locale.getDefault().getCountry());
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // EXTRA_EMAIL takes a String array, so the single recipient is wrapped in one.
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"translate@mail.example"});
                intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.help_translate_subject));
                intent.putExtra("android.intent.extra.TEXT", buffer.toString());
                // Uses the same package pinning and NEW_TASK flag as the share row.
                if (AppUtils.isAppInstalled(this.activity, "com.google.android.gm")) {
                    intent.setPackage("com.google.android.gm");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                this.activity.startActivity(Intent.createChooser(intent,
                        this.activity.getResources().getString(R.string.help_translate_subject)));
                return;
            }
            case SettingItem.SETTING_THANKYOU: {
                Intent intent = new Intent();
                intent.setClass(this.activity, SettingWebViewActivity.class);
                intent.putExtra("content", "ThankYou");
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
            }
            case SettingItem.SETTING_PRIVACYPOLICY: {
                Intent intent = new Intent();
                intent.setClass(this.activity, SettingWebViewActivity.class);
                intent.putExtra("content", "PrivacyPolicy");
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
            }
            case SettingItem.SETTING_LEGAL: {
                Intent intent = new Intent();
                intent.setClass(this.activity, SettingWebViewActivity.class);
                intent.putExtra("content", "Legal");
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
            }
            case SettingItem.SETTING_SWITCH_HW_CODEC:
                SwitchCompat codecSwitch = (SwitchCompat) view.findViewById(R.id.list_item_switch);
                TextView codecDescription = (TextView) view.findViewById(R.id.item_description);
                // Same pattern as the tag switch, except the value is written directly to the
                // preferences under isTurnOnHWCodec with a synchronous commit.
                if (codecSwitch != null && codecDescription != null) {
                    codecSwitch.toggle();
                    codecDescription.setText(codecSwitch.isChecked() ? R.string.on : R.string.off);
                    Context applicationContext = this.activity.getApplicationContext();
                    if (!codecSwitch.isChecked()) {
                        enabled = false;
                    } else {
                        enabled = true;
                    }
                    AppPreferences.getPrefs(applicationContext).edit().putBoolean("isTurnOnHWCodec", enabled).commit();
                    return;
                }
                return;
            case SettingItem.SETTING_PROMOTE:
                SettingActivity settingActivity = this.activity;
                // Acts only when the text ad manager returns an ad; with none, the tap is ignored.
                PromoteInfo ad = TextAdManager.getInstance(settingActivity).getAd();
                if (ad != null) {
                    // Set before launching, so it stays true even if both launches below fail.
                    settingActivity.showPromote = true;
                    try {
                        // Try the Play Store first, then any app that can open the link
                        try {
                            // The first attempt pins the view intent to the store package. If that
                            // throws, for example ActivityNotFoundException when the package is
                            // absent, the same URL is opened without a package.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(ad.marketUrl));
                            intent.setPackage("com.android.vending");
                            settingActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent fallbackIntent = new Intent("android.intent.action.VIEW");
                            fallbackIntent.setData(Uri.parse(ad.marketUrl));
                            settingActivity.startActivity(fallbackIntent);
                        }
                        // Reporting and recording run only if one launch succeeded. A failing
                        // fallback jumps to the outer catch, which skips both, but the analytics
                        // call below still runs.
                        PromoteReporter.getInstance();
                        PromoteReporter.reportClick(settingActivity, ad.packageName, "\u8bbe\u7f6e\u5e95\u90e8");
                        PromoteRecords.addRecord(settingActivity, ad.packageName, 2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs whether or not the launch and reporting succeeded.
                    AnalyticsReporter.trackPromoteClick(ad.packageName);
                    return;
                }
                return;
            default:
                return;
        }
    }
}

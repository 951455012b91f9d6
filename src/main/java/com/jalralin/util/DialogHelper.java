package com.jalralin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.billing.PurchaseManager;
import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.AppPreferences;

import java.util.HashMap;

/**
 * Builds the app's dialogs. A dialog whose buttons the callers tell apart by id is built in code
 * with those ids; every button closes its dialog before the caller's listener runs.
 */
public final class DialogHelper {

    /**
     * The listeners of an error dialog with a report button. The dialog fills in the "report"
     * and "subject" texts before it shows.
     */
    public abstract static class ShareDialogCallback {
        private final HashMap<String, Object> extras = new HashMap<String, Object>();

        public Object getExtra(String key) {
            return extras.get(key);
        }

        void putExtra(String key, Object value) {
            extras.put(key, value);
        }

        /**
         * OK: closes without a report.
         */
        public abstract View.OnClickListener getConfirmListener();

        /**
         * Report: sends the report text.
         */
        public abstract View.OnClickListener getReportListener();

        public abstract DialogInterface.OnCancelListener getCancelListener();
    }

    private DialogHelper() {
    }

    public static View inflateView(Context context, int layoutRes) {
        try {
            return LayoutInflater.from(context).inflate(layoutRes, null);
        } catch (Exception e) {
            DebugLog.error("DialogHelper", "inflateView", e);
            return null;
        }
    }

    private static Button button(Context context, int id, String text) {
        Button b = new Button(context);
        b.setId(id);
        b.setText(text);
        AppUtils.applyFont(b, context);
        return b;
    }

    private static LinearLayout column(Context context, String message) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtils.dpToPx(context, 16);
        root.setPadding(pad, pad, pad, pad);
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            root.addView(text);
        }
        return root;
    }

    private static Dialog show(Activity activity, View content) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * A save or filter failure: the message with the error code, OK, and when offerReport a
     * button that mails the report.
     */
    public static void showErrorDialog(final Activity activity, boolean offerReport, String msg, int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(msg + " (" + code + ")")
                .setPositiveButton(R.string.ok, null);
        if (offerReport) {
            final String report = reportText(activity, msg, code);
            final String subject = reportSubject(activity, code);
            builder.setNegativeButton("Report", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.sendReport(activity, report, subject);
                }
            });
        }
        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * An open failure: the message, OK (confirm) and Report; the callback gets the report and
     * subject texts.
     */
    public static Dialog showErrorDialog(Activity activity, String msg, int code, ShareDialogCallback callback) {
        callback.putExtra("report", reportText(activity, msg, code));
        callback.putExtra("subject", reportSubject(activity, code));
        LinearLayout root = column(activity, msg + " (" + code + ")");
        Button ok = button(activity, R.id.btn_no, activity.getString(R.string.ok));
        Button report = button(activity, R.id.btn_yes, "Report");
        root.addView(ok);
        root.addView(report);
        Dialog dialog = show(activity, root);
        ok.setOnClickListener(new DismissDelegateClickListener(dialog, callback.getConfirmListener()));
        report.setOnClickListener(new DismissDelegateClickListener(dialog, callback.getReportListener()));
        dialog.setOnCancelListener(callback.getCancelListener());
        return dialog;
    }

    private static String reportText(Context context, String msg, int code) {
        return msg + "\nError code: " + code + "\n" + AppUtils.getDeviceInfo(context);
    }

    private static String reportSubject(Context context, int code) {
        return context.getString(R.string.app_name) + " error " + code;
    }

    /**
     * The video save failed: Retry and Choose another resolution (R.id.btn_retry,
     * R.id.btn_retry_choose). The dialog is returned to be shown again.
     */
    public static Dialog showSaveFailedDialog(Activity activity, int result, View.OnClickListener retry) {
        LinearLayout root = column(activity, activity.getString(R.string.video_convert_failed_hint2) + " (" + result + ")");
        Button retryBtn = button(activity, R.id.btn_retry, "Retry");
        Button chooseBtn = button(activity, R.id.btn_retry_choose, "Choose resolution");
        root.addView(retryBtn);
        root.addView(chooseBtn);
        Dialog dialog = show(activity, root);
        dialog.setCancelable(false);
        retryBtn.setOnClickListener(new DismissDelegateClickListener(dialog, retry));
        chooseBtn.setOnClickListener(new DismissDelegateClickListener(dialog, retry));
        return dialog;
    }

    /**
     * The rate prompt: Rate (RateEntryClickListener) or Later. Each prompt is counted.
     */
    public static Dialog createDialog(BaseActivity activity) {
        AppPreferences.setRatePromptCount(activity, AppPreferences.getRatePromptCount(activity) + 1);
        LinearLayout root = column(activity, activity.getString(R.string.setting_rate5star_des));
        Button rate = button(activity, R.id.give5rate_btn, activity.getString(R.string.setting_rate5star_title));
        Button later = button(activity, R.id.reject_btn, "Later");
        root.addView(rate);
        root.addView(later);
        Dialog dialog = show(activity, root);
        rate.setOnClickListener(new RateEntryClickListener(dialog, activity));
        later.setOnClickListener(new RateLaterClickListener(dialog, activity));
        return dialog;
    }

    /**
     * "Later": the count of saves before the next prompt starts again.
     */
    public static void handleRateLater(BaseActivity activity) {
        AppPreferences.setRateCount(activity, 0);
    }

    /**
     * The remove-ads offer: Buy opens the store's purchase page; where the store offers none, the
     * purchase is not available.
     */
    public static void showShareDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.remove_ads)
                .setMessage(R.string.remove_ads_des)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!PurchaseManager.getInstance(activity).buy(activity, PurchaseManager.SKU_REMOVE_ADS)) {
                            AppUtils.showToast(activity, activity.getString(R.string.purchase_not_available));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Delete confirmation: Yes (R.id.btn_yes), No (R.id.btn_no); back or a tap outside the
     * buttons (R.id.show_delete_text_layout) counts as no.
     */
    public static void showShareDialog(Activity activity, final View.OnClickListener listener) {
        final LinearLayout root = column(activity, activity.getString(R.string.delete_text_dlg_title));
        root.setId(R.id.show_delete_text_layout);
        Button yes = button(activity, R.id.btn_yes, activity.getString(R.string.ok));
        Button no = button(activity, R.id.btn_no, activity.getString(R.string.cancel));
        root.addView(yes);
        root.addView(no);
        Dialog dialog = show(activity, root);
        yes.setOnClickListener(new DismissDelegateClickListener(dialog, listener));
        no.setOnClickListener(new DismissDelegateClickListener(dialog, listener));
        root.setOnClickListener(new DismissDelegateClickListener(dialog, listener));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onClick(root);
            }
        });
    }

    /**
     * The tags for Instagram, typed in a field that counts them: tapping their row or Copy & share
     * copies the typed tags to the clipboard and keeps them in the tag history first; History
     * (R.id.tags_dlg_history_btn) picks earlier tags.
     */
    public static void showCopyTagsDialog(final Activity activity, final View.OnClickListener listener, final String tags) {
        LinearLayout root = column(activity, null);
        LinearLayout tagsView = new LinearLayout(activity);
        tagsView.setId(R.id.tags_layout);
        final android.widget.EditText tagsText = new android.widget.EditText(activity);
        TextView count = new TextView(activity);
        // a light row, on which the typed tags and HashtagCounter's grey count both read
        tagsView.setBackgroundColor(android.graphics.Color.WHITE);
        tagsText.setTextColor(android.graphics.Color.BLACK);
        count.setPadding(AppUtils.dpToPx(activity, 8), 0, AppUtils.dpToPx(activity, 8), 0);
        tagsView.addView(tagsText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tagsView.addView(count);
        new com.jalralin.instashou.widget.HashtagCounter(tagsText, count).bindText(tags == null ? "" : tags);
        Button copy = button(activity, R.id.tags_dlg_copyshare_btn, "Copy & Share");
        Button history = button(activity, R.id.tags_dlg_history_btn, activity.getString(R.string.show_tags_dlg_btn_history));
        root.addView(tagsView);
        root.addView(copy);
        root.addView(history);
        final Dialog dialog = show(activity, root);
        View.OnClickListener copyThen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = tagsText.getText().toString();
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("tags", typed));
                AppPreferences.addRecentTagsForMoreLikes(activity, typed);
                dialog.dismiss();
                listener.onClick(v);
            }
        };
        tagsView.setOnClickListener(copyThen);
        copy.setOnClickListener(copyThen);
        history.setOnClickListener(new DismissDelegateClickListener(dialog, listener));
    }

    /**
     * Offers a video ad to unlock the watermark (kind 0) or the stickers (kind 1): Play
     * (R.id.confirm_read_video_ad_btn) or Cancel (R.id.cancel_read_video_ad_btn).
     */
    public static void showVideoAdDialog(Activity activity, View.OnClickListener listener, int kind) {
        LinearLayout root = column(activity, activity.getString(R.string.no_video_ad_tip));
        Button play = button(activity, R.id.confirm_read_video_ad_btn, activity.getString(R.string.ok));
        TextView cancel = button(activity, R.id.cancel_read_video_ad_btn, activity.getString(R.string.cancel));
        root.addView(play);
        root.addView(cancel);
        Dialog dialog = show(activity, root);
        play.setOnClickListener(new DismissDelegateClickListener(dialog, listener));
        cancel.setOnClickListener(new AdCloseClickListener(activity, dialog, listener, cancel));
        DebugLog.log("DialogHelper", "showVideoAdDialog kind=" + kind);
    }

    public static void showSeekTime(Activity activity, long ms) {
        AppUtils.showToast(activity, AppUtils.formatDuration(ms));
    }

    /**
     * Feedback by mail, with the device details.
     */
    public static void showFeedbackDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.setting_feedback_title)
                .setMessage(R.string.setting_feedback_des)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.sendReport(activity, "\n\n" + AppUtils.getDeviceInfo(activity),
                                activity.getString(R.string.setting_feedback_title));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Storage access was refused: opens the app's settings page to grant it.
     */
    public static void showStoragePermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.sd_card_not_mounted_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                android.net.Uri.fromParts("package", activity.getPackageName(), null));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

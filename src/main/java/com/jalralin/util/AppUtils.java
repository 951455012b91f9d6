/*
 * Stateless static helpers for the app's screens and service: dp conversion and toasts,
 * notifications, size and matrix maths, Uri-to-path resolution and media type detection, media
 * queries and file copying, per-app directories, a storage permission gate, device and version
 * reports, and intents for sharing, viewing, store pages and mail. Only constants are held, so
 * calls need no order. Several helpers feed each other: getMediaType falls back on getPathFromUri,
 * shareToApp and openMediaFile build their Uri through pathToUri, and getVersionCode,
 * getDeviceInfo and getPackageIndex all read package info through getPackageInfo. Errors from the
 * content resolver, media retriever, file streams and missing activities are caught and turned
 * into null, 0, -1 or false.
 */
package com.jalralin.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.BuiltInAudioNames;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.stackblur.BlurManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the service and the items.
 */
public final class AppUtils {
    /**
     * getMediaType compares against these only after lower-casing the extension, so entries must
     * stay lower case and without the dot.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    /**
     * Checked only after the image list fails, so an extension in both lists would count as an
     * image.
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3gpp", "mov", "mkv", "webm", "avi", "m4v", "ts"};

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private AppUtils() {
    }

    // ---- UI / metrics

    public static int dpToPx(Context context, float dp) {
        // The + 0.5f before the cast rounds a positive result to the nearest pixel instead of
        // truncating, e.g. 10 dp at density 1.55 gives 15.5, then 16.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown at the bottom, yOffset pixels above it.
     */
    public static void showToast(Context context, String msg, int yOffset) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The gravity sets the anchor and the third argument lifts the toast yOffset pixels off
        // the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Marks only the given view of the group as selected.
     */
    public static void setSelectedView(List<View> group, View selected) {
        // Null entries are skipped; if selected is not in the group, every view ends up
        // deselected.
        for (View v : group) {
            if (v != null) {
                v.setSelected(v == selected);
            }
        }
    }

    /**
     * Upper-cases the first letter and lower-cases the rest, e.g. "FLIP" becomes "Flip".
     */
    public static String formatLabel(String label) {
        // Null and empty text come back as given, so substring(0, 1) is never called on an empty
        // string.
        if (label == null || label.length() == 0) {
            return label;
        }
        // Locale.US keeps the casing independent of the device language, which would otherwise
        // change letters such as the Turkish dotted and dotless i.
        return label.substring(0, 1).toUpperCase(Locale.US) + label.substring(1).toLowerCase(Locale.US);
    }

    /**
     * Posts the text as a notification that opens targetActivity when tapped.
     */
    public static void showNotification(Context context, int stringRes, Class<?> targetActivity) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "video_save";
        // Channels exist only from API 26; creating one with an id that already exists is a no-op,
        // so calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, targetActivity);
        // NEW_TASK is needed because the Context may be a service or application context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // as the service's progress notification: the page shows the stored result, no new save
        intent.putExtra("fromNotification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across calls and
        // replaces its extras, so only the latest target and extras survive.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(stringRes);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Falls back to a system icon when the application declares no icon, since a notification
        // without a small icon is rejected.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_more)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        // The string resource doubles as the notification id, so posting the same message again
        // replaces the earlier notification instead of stacking.
        nm.notify(stringRes, builder.build());
    }

    /**
     * The app font on a text view or button; the default face stays when the font can't be had.
     */
    public static void applyFont(TextView view, Context context) {
        Typeface face = FontUtils.getTypeface(context, "Roboto-Medium.ttf");
        // Both a null view and a font that could not be loaded leave the view untouched.
        if (view != null && face != null) {
            view.setTypeface(face);
        }
    }

    // ---- size maths

    /**
     * Rounds a pixel size to the nearest even value, as the encoder needs, e.g. 639.4 gives 640
     * and 641 gives 642.
     */
    public static int alignToEven(double size) {
        // Halving, rounding and doubling gives the nearest even integer; an exact odd value such
        // as 641 sits at 320.5, which Math.round takes upward.
        return (int) Math.round(size / 2.0) * 2;
    }

    // ---- geometry / parcel helpers

    public static float getMatrixScale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // The length of the transformed x unit vector, so rotation does not change it: a 90-degree
        // turn with scale 2 has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public static RectF createRect(float[] values) {
        // Fewer than four values cannot describe left, top, right and bottom, so null is returned;
        // extra values are ignored.
        if (values == null || values.length < 4) {
            return null;
        }
        return new RectF(values[0], values[1], values[2], values[3]);
    }

    public static float[] rectToArray(RectF rect) {
        if (rect == null) {
            return null;
        }
        // Same order createRect reads, so the two round-trip a rect through a float array.
        return new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    public static float[] copyArray(float[] src) {
        return src == null ? null : src.clone();
    }

    /**
     * Reads the text Arrays.toString(float[]) writes, e.g. "[1.0, 0.0]"; null for null text.
     */
    public static float[] parseFloatArray(String text) {
        if (text == null) {
            return null;
        }
        // Brackets and surrounding spaces are optional; the body between them is split on commas
        // and each part trimmed.
        String body = text.trim();
        if (body.startsWith("[")) {
            body = body.substring(1);
        }
        if (body.endsWith("]")) {
            body = body.substring(0, body.length() - 1);
        }
        // "[]" and blank text give an empty array rather than one failed parse; a part that is not
        // a number makes Float.parseFloat throw NumberFormatException.
        if (body.trim().length() == 0) {
            return new float[0];
        }
        String[] parts = body.split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /**
     * Blur levels 0..4 give radii 6..30 on the bitmap scaled to 320 px on its long side, the blur
     * source size that ImageItem2 asks for, so a level looks the same at any size.
     */
    public static Bitmap blur(Bitmap src, int level) {
        if (!BitmapUtils.isValid(src)) {
            return null;
        }
        // The long side is scaled to 320 px, up or down; e.g. 1280x720 gives scale 0.25 and a
        // 320x180 copy, and level 2 then gives radius 18.
        float scale = 320f / Math.max(src.getWidth(), src.getHeight());
        if (scale != 1f) {
            // Math.max(1, ...) keeps a very thin image from rounding to a zero-pixel side, which
            // createScaledBitmap would reject.
            src = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                    Math.max(1, Math.round(src.getHeight() * scale)), true);
        }
        // A level below 0 would give a radius of 0 or less, so the radius is clamped to at least
        // 1.
        return new BlurManager(src).blur(Math.max(1, (level + 1) * 6));
    }

    // ---- Uri / path

    public static Uri pathToUri(String path) {
        if (path == null) {
            return null;
        }
        // A string that already is a Uri (content://, file://) is taken as that Uri.
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * The file path behind a file or media Uri; null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the MediaStore DATA column is asked for; providers that lack it leave index at
            // -1 and the method returns null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            DebugLog.log("AppUtils", "getPathFromUri " + uri + ":" + e);
        } finally {
            // Runs on every exit, including the early return of the found path, so the cursor is
            // always closed.
            closeQuietly(cursor);
        }
        return null;
    }

    public static boolean isSameUri(Uri a, Uri b) {
        if (a == null || b == null) {
            // Two nulls count as the same Uri; one null and one non-null do not.
            return a == b;
        }
        return a.equals(b);
    }

    /**
     * A photos-provider Uri carries the media Uri of a local item in one of its path segments; a
     * cloud-only item has none.
     */
    public static boolean isCloudUri(Uri uri) {
        // The Uri must not be null, since toString is called on it directly.
        return embeddedMediaUri(uri.toString()) == null;
    }

    /**
     * The media Uri embedded in a photos-provider Uri; other text is returned unchanged.
     */
    public static String getRealUri(String uri) {
        String embedded = embeddedMediaUri(uri);
        return embedded != null ? embedded : uri;
    }

    private static String embeddedMediaUri(String uri) {
        for (String segment : Uri.parse(uri).getPathSegments()) {
            if (segment.startsWith("content://")) {
                return segment;
            }
        }
        return null;
    }

    /**
     * 0 for an image, 1 for a video, -1 for anything else: by the resolver's type, else by the
     * file extension.
     */
    public static int getMediaType(Context context, Uri uri) {
        if (uri == null) {
            return -1;
        }
        String mime = null;
        try {
            // getType can throw for a Uri the app may not read, so a failure here just falls
            // through to the extension check.
            mime = context.getContentResolver().getType(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mime != null) {
            if (mime.startsWith("image/")) {
                return 0;
            }
            if (mime.startsWith("video/")) {
                return 1;
            }
        }
        String path = getPathFromUri(context, uri);
        // Uses the resolved file path when there is one, else the Uri's own path, so file Uris and
        // content Uris with a DATA column are both matched by extension.
        String ext = PathUtils.getFileExtension(path != null ? path : uri.getPath());
        if (ext != null) {
            ext = ext.toLowerCase(Locale.US);
            for (String e : IMAGE_EXTENSIONS) {
                if (e.equals(ext)) {
                    return 0;
                }
            }
            for (String e : VIDEO_EXTENSIONS) {
                if (e.equals(ext)) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Fills out with the path and time of the newest item under the media Uri.
     */
    public static boolean queryMedia(Context context, Uri mediaUri, MediaItem out) {
        Cursor cursor = null;
        try {
            // Sorting by DATE_MODIFIED descending makes the first row the newest item, the only
            // one read.
            cursor = context.getContentResolver().query(mediaUri,
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED},
                    null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                out.setPath(cursor.getString(0));
                out.setDateModified(cursor.getLong(1));
                // out may already hold the time when the path is null; callers should trust it
                // only when true is returned.
                return out.getPath() != null;
            }
        } catch (Exception e) {
            DebugLog.log("AppUtils", "queryMedia " + getStackTraceString(e));
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Duration in ms; 0 when it can't be read.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws for a missing or unreadable file, and a non-numeric duration
            // makes parseLong throw; both are caught and give 0.
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // release runs on every path, including the early returns, so the native retriever
                // is always freed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on; e.g. 65000 ms gives "1:05".
     */
    public static String formatDuration(long ms) {
        // Whole seconds only; the remainder under 1000 ms is dropped. E.g. 3725000 ms gives total
        // 3725, h 1, m 62 % 60 = 2, s 5, so "1:02:05".
        long total = ms / 1000;
        long h = total / 3600;
        long m = (total / 60) % 60;
        long s = total % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    public static boolean copyUriToFile(Context context, Uri uri, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers, which counts as failure before
            // any file is created.
            if (in == null) {
                return false;
            }
            File file = new File(dest);
            // Missing parent directories are made first so the FileOutputStream can open the file.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            DebugLog.log("AppUtils", "copyUriToFile " + getStackTraceString(e));
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 0 when no drawable has the name.
     */
    public static int getResourceId(Context context, String name) {
        // Looks up drawables only, by entry name within this app's package.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    /**
     * The name of the frame's mask shape, e.g. for the save report.
     */
    public static String getFrameName(Context context, int index) {
        int[] frames = BuiltInAudioNames.maskShapeResIds;
        // An index outside the shape table is reported as its number instead of throwing.
        if (index < 0 || index >= frames.length) {
            return String.valueOf(index);
        }
        return context.getResources().getResourceEntryName(frames[index]);
    }

    // ---- directories (made on first use)

    private static String dir(File parent, String name) {
        // mkdirs is called on every request and its result is not checked, so the path is returned
        // even if the directory could not be made.
        File f = new File(parent, name);
        f.mkdirs();
        return f.getAbsolutePath();
    }

    public static String getLogDir(Context context) {
        return dir(context.getFilesDir(), "log");
    }

    public static String getCacheFolder(Context context) {
        return dir(context.getCacheDir(), "report");
    }

    /**
     * The native crash dumps (.dmp) of the video engine.
     */
    public static String getCrashDir(Context context) {
        return dir(context.getFilesDir(), "crash");
    }

    public static String getTempDir(Context context) {
        // A hidden .temp folder under the user-chosen save path from preferences, not under
        // app-private storage.
        return dir(new File(AppPreferences.getSavePath(context)), ".temp");
    }

    public static String getMusicDir(Context context) {
        return dir(context.getFilesDir(), "music");
    }

    public static String getPrivateDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    // ---- storage gate

    /**
     * Shared storage can be used: mounted, and (before Android 13) the storage permission held.
     * Without it an Activity asks for it (request code 5) and false is returned.
     */
    public static boolean checkStorage(Context context) {
        if (!StorageUtils.isSdCardMounted()) {
            return false;
        }
        // The runtime check applies only on API 23 to 32; below 23 the permission is granted at
        // install, and from 33 on it is not checked.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33
                && context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // A non-Activity context cannot ask for the permission, so it just gets false.
            if (context instanceof Activity) {
                ((Activity) context).requestPermissions(new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
            return false;
        }
        return true;
    }

    // ---- app and device info

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // -1 marks that the package info could not be read.
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Comma-separated key=value pairs; the version name is left blank when package info is
        // missing, and the version code then shows as -1.
        return "Model=" + Build.MODEL + ",Brand=" + Build.BRAND + ",Android=" + Build.VERSION.RELEASE
                + ",SDK=" + Build.VERSION.SDK_INT + ",Version=" + (info == null ? "" : info.versionName)
                + "(" + getVersionCode(context) + "),Locale=" + Locale.getDefault();
    }

    public static String getDebugInfo(Context context) {
        return getDeviceInfo(context) + ",Time=" + System.currentTimeMillis();
    }

    public static String getSaveInfo(Context context) {
        String path = AppPreferences.getSavePath(context);
        // The available-space value divided by 1048576 with integer division, so it is truncated
        // to whole units.
        return "SavePath=" + path + ",FreeMB=" + StorageUtils.getAvailableSpace(path) / 1048576L
                + ",Time=" + System.currentTimeMillis();
    }

    /**
     * The version name: the debug tap-sequence needs one that ends in a letter (a test build).
     */
    public static String getPackageIndex(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // Only NameNotFoundException is caught; any other failure from the package manager
            // propagates.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An ad blocker maps the ad hosts in the system hosts file.
     */
    public static boolean isAdsBlocked() {
        BufferedReader reader = null;
        try {
            // Reads the hosts file line by line and answers true at the first line mentioning
            // either ad host.
            reader = new BufferedReader(new FileReader("/system/etc/hosts"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("admob") || line.contains("doubleclick")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no hosts file: nothing blocks
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Facebook ads need the Facebook app; DummyActivity stores whether it is installed.
     */
    public static boolean shouldUseFanAd(Context context) {
        // Defaults to false when the flag has never been stored.
        return AppPreferences.getPrefs(context).getBoolean("hasFacebook", false);
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            // A null throwable gives an empty string, so log calls can concatenate the result
            // without a check.
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Printing into a StringWriter captures the full trace, causes included, as text.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    // ---- share / store / mail / scan

    public static void shareFile(Activity activity, String path, String mime) {
        shareToApp(activity, null, path, mime);
    }

    public static void shareToInstagram(Activity activity, String path, String mime) {
        // The fixed package name restricts the send to that one app.
        shareToApp(activity, "com.instagram.android", path, mime);
    }

    /**
     * Sends the file to the package, or to a chooser when pkg is null.
     */
    public static void shareToApp(Activity activity, String pkg, String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, pathToUri(path));
        // Lets the receiving app read the stream Uri when it is a content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (pkg != null) {
                intent.setPackage(pkg);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_subject)));
            }
        } catch (ActivityNotFoundException e) {
            // A missing target, such as the named package not being installed, is only logged; the
            // user sees nothing.
            DebugLog.log("AppUtils", "share to " + pkg + " failed:" + e);
        }
    }

    public static void openMediaFile(Activity activity, String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set together because setData and setType each clear the other.
        intent.setDataAndType(pathToUri(path), mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.log("AppUtils", "openMediaFile failed:" + e);
        }
    }

    public static void scanMediaFile(Context context, String path) {
        scanMediaFile(context, path, null);
    }

    public static void scanMediaFile(Context context, String path, String mime) {
        // The application context is used so the scan does not hold on to an Activity; a null mime
        // lets the scanner infer the type.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                mime == null ? null : new String[]{mime}, null);
    }

    public static void openStorePage(Context context, String pkg) {
        openStorePage(context, pkg, "");
    }

    /**
     * The store app when there is one, else the store's web page.
     */
    public static void openStorePage(Context context, String pkg, String referrerQuery) {
        // The referrer text is appended right after the id, so it must start with "&"; e.g. pkg
        // "a.b" and "&referrer=x" give "id=a.b&referrer=x". Null counts as empty.
        String query = "id=" + pkg + (referrerQuery == null ? "" : referrerQuery);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Same query on the store's web address, for devices without a store app.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                DebugLog.log("AppUtils", "openStorePage failed:" + e2);
            }
        }
    }

    /**
     * Starts the promoted app when installed, else opens its store page.
     */
    public static void openPromotedApp(Activity activity, String pkg) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, and both cases open the store page.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            openStorePage(activity, pkg);
        }
    }

    /**
     * Mails the report to the feedback address, through Gmail when it is installed.
     */
    public static void sendReport(Activity activity, String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // When the named mail package is installed the intent is pinned to it, so the chooser
        // shows only that app; otherwise any app that takes text/plain is offered.
        if (isAppInstalled(activity, "com.google.android.gm")) {
            intent.setPackage("com.google.android.gm");
        }
        try {
            // A null subject would be a null chooser title, so an empty string is used.
            activity.startActivity(Intent.createChooser(intent, subject == null ? "" : subject));
        } catch (ActivityNotFoundException e) {
            DebugLog.log("AppUtils", "sendReport failed:" + e);
        }
    }
}

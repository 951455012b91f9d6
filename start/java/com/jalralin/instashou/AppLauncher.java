package com.jalralin.instashou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import phone.StartedServices;
import phone.StorageCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the host: the Application comes up as Android brings it, then the
 * launcher DummyActivity (or ShareEntryActivity with -Dstart.file=photo-or-video), and each Activity
 * that one starts in turn, the way Android would, and runs the services they start. It prints what
 * the last screen shows, and a dialog open over it, and writes a PNG screenshot of its window with
 * that dialog (-Dstart.png, default target/start.png). It plays the phone's part: the storage card
 * is mounted (with its folder's free space), and the host pieces in robolectric.properties stand in
 * for the native video library and the media player (which open the real file,
 * stubs/host/nativevideo); the media store lists the storage's photos and videos
 * (-Dstart.storage=DIR: the folder that stands for the storage card; default, an empty one), and
 * -Dstart.apps names the other apps installed on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("start.storage", "");
        StorageCard.mount(storage.isEmpty() ? null : new File(storage));
        for (String app : System.getProperty("start.apps", "").split(",")) {
            if (!app.isEmpty()) {
                PackageInfo installed = new PackageInfo();
                installed.packageName = app.trim();
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
            }
        }
        Robolectric.setupContentProvider(mediastore.DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
        String file = System.getProperty("start.file", "");
        Intent intent;
        Class<? extends Activity> first;
        if (file.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            first = DummyActivity.class;
        } else {
            File media = new File(file).getAbsoluteFile();
            String name = media.getName().toLowerCase();
            String type = name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mov")
                    || name.endsWith(".mkv") ? "video/*" : "image/*";
            intent = new Intent(Intent.ACTION_SEND).setType(type)
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
            first = ShareEntryActivity.class;
        }
        intent.setClass(RuntimeEnvironment.getApplication(), first);
        Activity shown = null;
        // -Dstart.times=2 starts the app again with the data the first start left, as a phone keeps it
        for (int times = Integer.getInteger("start.times", 1); times > 0; times--) {
            shown = Robolectric.buildActivity(first, intent).setup().get();
            for (int hops = 0; hops < 10; hops++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("start: " + cls.getSimpleName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                shown = controller.get();
            }
            StartedServices.run(RuntimeEnvironment.getApplication());
        }
        // Screens load their media on worker threads and post the result: give them a moment.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("screen: " + shown.getClass().getSimpleName());
        print(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        // A dialog open at the end is printed too, and drawn over the dimmed window in its middle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            print(window);
            canvas.drawColor(0x99000000);
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "button" : "text";
            System.out.println("  " + kind + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("  button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

// Stand-in for the phone's zygote, which sets up the runtime's JNI class references before any
// app thread runs. Robolectric's native runtime sets them up on first use instead, and two app
// threads that decode their first bitmaps at once race in that set-up: the process aborts with
// "JniConstants: Class not found: java/nio/...". Before the first application starts, this
// decodes a 1x1 JPEG file once on the main thread, so the set-up is done there.
package phone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ZygotePreload implements TestEnvironmentLifecyclePlugin {

    private static boolean done;

    @Override
    public void onSetupApplicationState() {
        if (done) {
            return;
        }
        DefaultNativeRuntimeLoader.injectAndLoad();
        try {
            File image = File.createTempFile("zygote", ".jpg");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            BitmapFactory.decodeFile(image.getPath());
            image.delete();
            done = true;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the vendor's TurboJPEG JNI writer: writes the bitmap as a JPEG file through
// Bitmap.compress and answers whether it did.
package inshot.photoeditor.turbojpeg;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class TurboJpegEngine {

    public static boolean a(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}

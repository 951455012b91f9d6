// Stand-in for the native video library behind com.jalralin.instashou.common.VideoEditor's native
// methods (a Robolectric shadow, set in robolectric.properties). It reads the real facts of the
// input MP4, "converts" by writing the input MP4 to the output file, reports progress and the
// result through VideoEditor's own callbacks, and answers cancel and is-saving. It renders
// nothing: trim, overlays, music and re-encoding are not done. The other native methods (frame
// reading, crash handler, release, deliberate crash) are left unshadowed and do nothing.
package nativevideo;

import com.jalralin.instashou.common.JNIUriInterface;
import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.layout.EncodeParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VideoEditor.class)
public class ShadowVideoEditor {

    private static volatile boolean saving;
    private static volatile boolean cancelled;

    @RealObject
    private VideoEditor realEditor;

    @Resetter
    public static void reset() {
        saving = false;
        cancelled = false;
    }

    @Implementation
    protected static String nativeGetVideoInfo(String videoPath) {
        try {
            Mp4Info info = Mp4Info.read(localFile(videoPath));
            StringBuilder sb = new StringBuilder("result=0");
            sb.append(String.format(Locale.US, ",duration=%.3f", info.duration));
            sb.append(",rotate=").append(info.rotation);
            sb.append(",width=").append(info.width);
            sb.append(",height=").append(info.height);
            sb.append(",videocodec=").append(info.videoCodec);
            if (info.audioCodec != null) {
                sb.append(",audiocodec=").append(info.audioCodec);
            }
            sb.append(String.format(Locale.US, ",fps=%.2f", info.fps));
            return sb.toString();
        } catch (IOException e) {
            return "result=-1";
        }
    }

    /**
     * Returns 0 and notifies 1 when the output is written; notifies 0 when cancelled and a negative
     * code when the input is no readable MP4 (-1) or the output can't be written (-2).
     */
    @Implementation
    protected int nativeConvert(EncodeParams params) {
        saving = true;
        cancelled = false;
        int result;
        try {
            File out = new File(params.dstVideoFile);
            File in;
            try {
                in = localFile(params.orgVideoFile);
                Mp4Info.read(in);
            } catch (IOException e) {
                realEditor.notifyTransCodeResult(-1);
                return -1;
            }
            result = copy(in, out, params.duration);
        } finally {
            saving = false;
        }
        realEditor.notifyTransCodeResult(result);
        return result > 0 ? 0 : result;
    }

    /**
     * A path that is no file is opened as the library does, through JNIUriInterface (a content
     * Uri behind the app's prefix), and read into a temporary file.
     */
    private static File localFile(String path) throws IOException {
        File file = new File(path);
        JNIUriInterface uri = new JNIUriInterface();
        if (file.exists() || uri.open(path) != 1) {
            return file;
        }
        File tmp = File.createTempFile("uri", ".mp4");
        tmp.deleteOnExit();
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream os = new FileOutputStream(tmp)) {
            int n;
            while ((n = uri.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } finally {
            uri.close();
        }
        return tmp;
    }

    private int copy(File in, File out, long durationMs) {
        long total = Math.max(1L, in.length());
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            int n;
            while ((n = is.read(buffer)) > 0) {
                if (cancelled) {
                    break;
                }
                os.write(buffer, 0, n);
                done += n;
                // updateProgress takes seconds of output written
                realEditor.updateProgress(done * (double) durationMs / total / 1000.0);
            }
        } catch (IOException e) {
            out.delete();
            return -2;
        }
        if (cancelled) {
            out.delete();
            return 0;
        }
        return 1;
    }

    @Implementation
    protected static boolean nativeIsSaving() {
        return saving;
    }

    @Implementation
    protected static boolean nativeCancel() {
        cancelled = true;
        return saving;
    }
}

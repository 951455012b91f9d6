// Stand-in for the phone's media player behind android.media.MediaPlayer (a Robolectric shadow, set
// in robolectric.properties). Robolectric's own MediaPlayer opens only the sources it was told about;
// this one opens each file it is handed, as a phone does, reading the file's real duration and frame
// size the way the native video stand-in does (Mp4Info), or an MP3's duration through mp3agic. A
// source that is neither a readable MP4 with a video track nor an MP3 fails to open with an IOException. It plays nothing: position and events are
// Robolectric's. A call in a wrong state (start after a failed open) is answered as a phone's player
// does: an IllegalStateException, or the error state and onError, as Android documents each.
package nativevideo;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class ShadowMp4MediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void __constructor__() {
        super.__constructor__();
        setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    }

    @Override
    public void setDataSource(DataSource source) throws IOException {
        File file = localFile(ReflectionHelpers.getField(source, "dataSource"));
        Mp4Info info;
        try {
            info = Mp4Info.read(file);
        } catch (IOException notMp4) {
            info = new Mp4Info();
            try {
                info.duration = new Mp3File(file).getLengthInMilliseconds() / 1000.0;
            } catch (Exception notMp3) {
                throw notMp4;
            }
        }
        addMediaInfo(source, new MediaInfo((int) Math.round(info.duration * 1000), 0));
        ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "videoWidth", info.width);
        ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "videoHeight", info.height);
        super.setDataSource(source);
    }

    /** A path or file Uri names the file; a content Uri is read through the ContentResolver. */
    private static File localFile(String source) throws IOException {
        Uri uri = Uri.parse(source);
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!"content".equals(uri.getScheme())) {
            return new File(source);
        }
        File tmp = File.createTempFile("media", ".mp4");
        tmp.deleteOnExit();
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return tmp;
    }
}

// Stand-in for the phone's storage card: Robolectric reports the card as removed and StatFs as 0
// bytes. Mounting it names the folder that stands for the card (or keeps Robolectric's own) and
// has StatFs report that folder's real free and total space (this machine's disk), for the folder
// and every path under it, as a phone reports its card's.
package phone;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public final class StorageCard {

    private StorageCard() {
    }

    /** Mounts the card; dir is the folder that stands for it, or null for Robolectric's own. */
    public static void mount(File dir) {
        if (dir != null) {
            ShadowEnvironment.setExternalStorageDirectory(dir.getAbsoluteFile().toPath());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card, (int) (card.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (card.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (card.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }
}

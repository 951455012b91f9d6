// Stand-in for GPUImage's GPUImageView (the GL preview of a filtered picture). Not rebuilt: a plain
// FrameLayout that shows nothing of its own.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.widget.FrameLayout;

public class GPUImageView extends FrameLayout {

    public GPUImageView(Context context) {
        super(context);
    }
}

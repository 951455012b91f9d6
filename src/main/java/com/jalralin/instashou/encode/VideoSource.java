package com.jalralin.instashou.encode;

import android.view.Surface;

/**
 * Decodes the source video frame by frame onto a Surface, for EncodeTask.
 */
interface VideoSource {

    enum Type {
        /** MediaExtractor plus a MediaCodec decoder */
        HARDWARE
    }

    interface Listener {
        /** a frame at this source time (µs) went to the surface */
        void onFrameRendered(long timestampUs);
    }

    void setSurface(Surface surface);

    void setListener(Listener listener);

    void setPath(String path);

    /** opens the source; 0, or an error code */
    int start();

    /** the next frame drawn will be the first at or after this time (µs) */
    void seek(long timestampUs);

    /** draws the next frame to the surface and returns its time (µs), -1 at the end */
    long readTimestamp();

    /** µs */
    long getDuration();

    void release();
}

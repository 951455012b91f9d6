/*
 * Decodes the first video track of a file onto a surface that the caller supplies, one frame for
 * each readTimestamp call. setSurface and setPath come before start, which picks the track, reads
 * its duration and configures the decoder with the surface as output. After that, seek and
 * readTimestamp share the extractor, the decoder, the inputDone flag and seekTarget, and release
 * frees both objects.
 */
package com.jalralin.instashou.encode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.jalralin.util.DebugLog;

import java.nio.ByteBuffer;

/**
 * The video track of a file, read with MediaExtractor and decoded by a MediaCodec decoder straight
 * onto the surface.
 */
final class HardwareVideoSource implements VideoSource {

    /**
     * Wait in µs for each input or output dequeue (10 ms), so no loop pass blocks for long and the
     * read deadline is checked often.
     */
    private static final long TIMEOUT_US = 10000L;
    /** how long one readTimestamp may go without a frame before it gives up */
    private static final long READ_TIMEOUT_MS = 5000L;

    /**
     * Read only by start, when the decoder is configured, so setting it afterwards does not change
     * that decoder's output.
     */
    private Surface surface;
    private Listener listener;
    private String path;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private long duration;
    /**
     * Source time in µs below which decoded frames are dropped; it stays 0 until the first seek,
     * so every frame with data is rendered.
     */
    private long seekTarget;
    /**
     * Set once end of stream has been queued to the decoder, after which readTimestamp only drains
     * output; seek clears it.
     */
    private boolean inputDone;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int start() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Takes the first track whose MIME type starts with video/, so readSampleData returns
            // samples of that track only.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                DebugLog.i("HardwareVideoSource", "no video track in " + path);
                return 5890;
            }
            // Duration in µs from the track format, or 0 when the container gives none.
            duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0L;
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // With a surface given here, releaseOutputBuffer with render true draws the frame to
            // it instead of handing back bytes; there is no crypto, and flag 0 configures a
            // decoder.
            decoder.configure(format, surface, null, 0);
            decoder.start();
            return 0;
        } catch (Exception e) {
            DebugLog.i("HardwareVideoSource", "start failed " + e);
            return 5890;
        }
    }

    @Override
    public void seek(long timestampUs) {
        // Decoding must begin at a key frame, so the extractor goes back to the sync sample at or
        // before the target; frames from there up to the target are decoded but not drawn, e.g. a
        // 4.2 s target with key frames every 2 s restarts at 4.0 s.
        extractor.seekTo(timestampUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // flush drops buffers queued before the seek, so no frame from the old position comes out.
        decoder.flush();
        inputDone = false;
        seekTarget = timestampUs;
    }

    @Override
    public long readTimestamp() {
        // Wall-clock deadline in ms; each pass spends at most two 10 ms dequeues.
        long end = System.currentTimeMillis() + READ_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            // Each pass feeds at most one sample and then tries one output, so input and output
            // take turns.
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means no samples are left; an empty buffer flagged end of
                    // stream makes the decoder emit its last frames.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            // Negative indices (try again, format or buffer change) just start the next pass.
            int outIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outIndex >= 0) {
                // End of stream reaches the output after every earlier frame; its buffer goes back
                // unrendered and -1 marks the end.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    decoder.releaseOutputBuffer(outIndex, false);
                    return -1L;
                }
                // Frames before the seek target are decoded but not drawn.
                boolean render = bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= seekTarget;
                // Each output buffer is handed back to the codec; render true sends it to the
                // surface.
                decoder.releaseOutputBuffer(outIndex, render);
                if (render) {
                    if (listener != null) {
                        listener.onFrameRendered(bufferInfo.presentationTimeUs);
                    }
                    return bufferInfo.presentationTimeUs;
                }
            }
        }
        // Reached when 5 s pass without a renderable frame, e.g. a long run of frames before the
        // seek target.
        throw new IllegalStateException("no frame decoded in " + READ_TIMEOUT_MS + " ms");
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void release() {
        // Works after a failed start or a second call, because each object is released only when
        // present and then set to null.
        if (decoder != null) {
            try {
                // stop throws IllegalStateException when the decoder never started, e.g. configure
                // failed, and release still runs.
                decoder.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}

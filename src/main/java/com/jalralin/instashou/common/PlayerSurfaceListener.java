/*
 * Bridges a TextureView's surface lifecycle and frame callbacks to its owning VideoEditView. When
 * the surface is created it hands a Surface to the owner; when it is destroyed it clears the
 * Surface and releases the audio player. Each new frame reports the video position, restarts audio
 * when needed, and posts a frame refresh to the main thread. Refreshes are throttled by a minimum
 * timestamp gap that grows when frames arrive slowly.
 */
package com.jalralin.instashou.common;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.jalralin.util.DebugLog;
import com.jalralin.util.ReportLogBuffer;

//SurfaceTextureListener
final class PlayerSurfaceListener implements TextureView.SurfaceTextureListener {
    final VideoEditView owner;
    /**
     * Minimum milliseconds between posted refreshes; it starts at 20 and only grows, in steps of
     * 20, up to 200.
     */
    private int threshold;
    private long lastTimestamp;
    private long lastPostedTime;
    private Handler handler;
    private FrameUpdateTask frameTask;

    /**
     * Running sum and count of recent frame intervals, cleared after each batch of seven.
     */
    private long intervalSum;
    private int intervalCount;

    PlayerSurfaceListener(VideoEditView view) {
        this.owner = view;
        this.lastPostedTime = -10000L;
        this.lastTimestamp = -10000L;
        this.intervalSum = 0L;
        this.intervalCount = 0;
        this.threshold = 20;
        this.handler = new Handler(Looper.getMainLooper());
        this.frameTask = new FrameUpdateTask();
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ReportLogBuffer.appendLog("onSurfaceTextureAvailable");
        this.owner.surface = new Surface(surface);
        this.owner.onSurfaceReady();
    }

    /**
     * called by surfaceTexture
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        DebugLog.log("", "onSurfaceTextureDestroyed");
        this.owner.onSurfaceReleased();

        if (this.owner.audioPlayer != null) {
            this.owner.audioPlayer.releasePlayer();
        }

        this.owner.surface = null;
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (this.owner.positionListener != null && this.owner.mediaPlayer != null) {
            this.owner.positionListener.onPositionChanged(this.owner.mediaPlayer.getCurrentPosition());
        }
        // Audio resumes only when the video is in play state 5, the audio player is ready but not
        // playing, and the position is strictly inside the start/end window. It seeks to the
        // offset within that window, e.g. video at 7000 with start 2000 seeks audio to 5000.
        if (owner.audioPlayer != null && this.owner.mediaPlayer != null
                && (owner.audioPlayer.getCurrentState() != AudioPlayer.State.PLAYING)
                && this.owner.playState == 5
                && this.owner.audioPlayer.isReady()
                && this.owner.mediaPlayer.getCurrentPosition() > this.owner.startPosition
                && this.owner.mediaPlayer.getCurrentPosition() < this.owner.endPosition) {
            owner.audioPlayer.seekTo(this.owner.mediaPlayer.getCurrentPosition() - this.owner.startPosition);
            owner.audioPlayer.playAudio();
        }
        if (this.owner.activeId == -1 || this.owner.viewState == 7)
            return;
        // SurfaceTexture timestamps are in nanoseconds; dividing gives milliseconds.
        long skip = surface.getTimestamp() / 1000000L;
        long interval = skip - lastTimestamp;
        //filter interval
        if (threshold < 200 && lastTimestamp != -1) {
            // Intervals outside 1..199 ms are ignored, such as the first one measured against the
            // -10000 start value.
            if (interval > 0 && interval < 200) {
                intervalSum += interval;
                intervalCount++;
                // Every seven intervals the average is compared with the threshold: frames 33 ms
                // apart average 33, so a threshold of 20 rises to 40, after which 33 no longer
                // exceeds it.
                if (intervalCount > 6) {
                    int average = (int) (intervalSum / intervalCount);
                    if (average > threshold) {
                        threshold += 20;
                        if (threshold >= 200) {
                            threshold = 200;
                        }
                    }
                    intervalCount = 0;
                    intervalSum = 0;
                }
            }
        }
        lastTimestamp = skip;
        // Only frames more than threshold ms after the last posted one trigger a refresh; the same
        // task object is reused for every post.
        if (Math.abs(skip - this.lastPostedTime) > threshold) {
            handler.post(frameTask);
            lastPostedTime = skip;
        }
    }

    final class FrameUpdateTask implements Runnable {

        @Override
        public final void run() {
            PlayerSurfaceListener.this.owner.updateFrame();
        }

    }
}

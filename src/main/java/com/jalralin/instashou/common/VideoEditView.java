/*
 * Opens a video into a MediaPlayer, keeps an optional AudioPlayer in step with it, and lays the
 * frame out on a TextureView inside a centred square. prepareVideo builds the player and
 * onPrepared fixes the duration, checks the selection, seeks to its start and reports states 3 and
 * 4. play, pause, seekTo and reachEnd move both players together, with the audio time counted from
 * the selection start. While playing, a Timer calls refresh every 50 ms to report the time and
 * stop or loop at the selection end. updateMatrix places the texture from mode, scale, offsets,
 * quarter turns and flips, and updateFrame builds the blurred background from a grab of the
 * texture. saveState and restoreState carry these settings through a Bundle.
 */
package com.jalralin.instashou.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.jalralin.instashou.listener.ImageEditStateListener;
import com.jalralin.stackblur.BlurManager;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ReportLogBuffer;

import java.util.Timer;

/**
 * The video preview of the video editor: a TextureView played by a MediaPlayer inside a square
 * canvas, with the music track (AudioPlayer) kept in step. It holds what the encoder later needs:
 * the cut range, position mode and zoom, flip and quarter turns, the colour or blurred background,
 * the video volume and the music fade. Play states: -1 open failed, 2 preparing, 3 loaded, 4
 * paused, 5 playing, 6 reached the end of the selection.
 */
public class VideoEditView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * progress and max carry the MediaPlayer error codes when onError reports -1 and are 0
     * otherwise; deltaTime is the milliseconds since the last prepareVideo began, measured when
     * the state is set.
     */
    public interface VideoEditStateListener {
        void onStateChanged(int state, int progress, int max, int deltaTime);
    }

    /**
     * Receives positions in milliseconds of the whole video, not of the selection, from seekTo,
     * refresh and positionListener.
     */
    public interface VideoEditTimeListener {
        void onPlaybackTime(long ms);
    }

    /**
     * updateFrame passes the blurred background, or null when blur is off or mode 7 is active,
     * together with the background colour as the second argument.
     */
    public interface VideoEditSeekListener {
        void onFrameBitmap(Bitmap bitmap, int mode);
    }

    interface PositionListener {
        void onPositionChanged(int position);
    }

    /** The blur radius per blur level 0..4. */
    private static final int[] BLUR_RADIUS = {6, 10, 15, 20, 25};

    /**
     * Needed by setDataSource to resolve the video Uri.
     */
    final Context context;
    /**
     * Null before prepareVideo and after releasePlayer; it may also be non-null but not yet
     * prepared, so calls go through isReady first.
     */
    MediaPlayer mediaPlayer;
    /**
     * Optional; its positions are relative to the selection start, so audio time 0 matches
     * startPosition.
     */
    AudioPlayer audioPlayer;
    /**
     * Attached by onSurfaceReady when the player exists, or by onPrepared when the surface came
     * first, so either order shows the video.
     */
    Surface surface;
    /**
     * Only handed to releaseEditor.
     */
    VideoEditor editor;
    /** -1 while no video is open. */
    int activeId = -1;
    /** The position mode as the frame refresh sees it; 7 draws no background. */
    int viewState = 1;
    /**
     * Only setPlayState writes it; the codes are those in the class comment.
     */
    int playState = 0;
    /**
     * startPosition and endPosition are the selection in milliseconds; setSelection keeps 0 <=
     * start <= end and onPrepared also keeps end within the duration.
     */
    int startPosition = 0;
    int endPosition = 0;
    PositionListener positionListener;

    private final TextureView textureView;
    /**
     * State callbacks set from another thread are posted here so listeners always run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while polling; startPolling cancels any earlier timer, so at most one is
     * running.
     */
    private Timer pollTimer;
    private VideoEditStateListener stateListener;
    private VideoEditTimeListener timeListener;
    private VideoEditSeekListener seekListener;
    private ImageEditStateListener callback;

    private Uri videoUri;
    private int videoWidth;
    private int videoHeight;
    /**
     * Never negative, because onPrepared clamps the player's duration at 0.
     */
    private int totalDuration;
    private long openStartTime;
    /**
     * Set once per player in onPrepared and cleared by releasePlayer; it blocks a second
     * onPrepared from the same player.
     */
    private boolean prepared;
    private boolean looping;
    private boolean cutEnabled;

    /**
     * 1 centres the video, 3 to 6 push it against one side (see getVideoPosition), and 7 fits the
     * whole view without the square.
     */
    private int positionMode = 1;
    /**
     * Fraction of the square side taken by the shown video's long side: 1 fills it, below 1 leaves
     * padding, above 1 zooms in.
     */
    private float scale = 1.0f;
    /**
     * offsetX and offsetY are fractions of the square side added after the mode places the video;
     * setPositionMode clears them when the mode changes.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Quarter turns 0 to 3, kept by rotate90 with a modulo 4.
     */
    private int rotationCount;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean changed;
    private boolean fullMode;
    private boolean scaleAnimating = true;
    private boolean positionEditing;
    private boolean gestureEnabled = true;
    private boolean controlsVisible = true;

    /**
     * -1 is off; 0 to 4 index BLUR_RADIUS.
     */
    private int blurLevel = -1;
    /**
     * -1 as an ARGB int is opaque white.
     */
    private int bgColor = -1;
    /**
     * The last blur result; getFrameBitmap falls back to it when the texture can't be read.
     */
    private Bitmap blurBitmap;
    /**
     * True while the blurred background still has to be rebuilt; cleared after a successful blur
     * or after applyBackground draws the colour.
     */
    private boolean backgroundReset = true;

    /**
     * Applied to both channels of the video track, and replaced by 0 while original audio is off.
     */
    private float volume = 1.0f;
    private boolean originalAudioEnabled = true;
    private boolean volumeAdjusting;
    private boolean fadeOut;

    /** The position mode and scale of the last snapshot, read by the frame tool. */
    private int savedPositionMode = 1;
    private float savedScale = 1.0f;

    private float lastTouchX;
    private float lastTouchY;

    public VideoEditView(Context context) {
        super(context);
        this.context = context;
        // The texture fills this view; updateMatrix later places the picture inside it with a
        // transform, not by resizing it.
        this.textureView = new TextureView(context);
        this.textureView.setSurfaceTextureListener(new PlayerSurfaceListener(this));
        addView(this.textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.positionListener = new PositionListener() {
            @Override
            public void onPositionChanged(int position) {
                notifyTime(position);
            }
        };
        // Goes through the override below; blurLevel is still -1 here, so the white colour reaches
        // the real background.
        setBackgroundColor(this.bgColor);
    }

    public final void setStateListener(VideoEditStateListener listener) {
        this.stateListener = listener;
    }

    public final void setTimeListener(VideoEditTimeListener listener) {
        this.timeListener = listener;
    }

    public final void setSeekListener(VideoEditSeekListener listener) {
        this.seekListener = listener;
    }

    public final void setCallback(ImageEditStateListener callback) {
        this.callback = callback;
    }

    /*
     * Input and playback
     */

    public final void setVideoUri(Uri uri) {
        this.videoUri = uri;
    }

    /**
     * Opens the video set by setVideoUri. It may run off the UI thread; the states it reaches are
     * reported on the UI thread: 3 when the player is ready, -1 when it can't open the video.
     */
    public final void prepareVideo() {
        ReportLogBuffer.appendLog("VideoEditView:prepareVideo");
        // Start of the clock that setPlayState reports as deltaTime.
        this.openStartTime = System.currentTimeMillis();
        // Drops an earlier player and clears prepared, so callbacks still arriving from the old
        // player fail the identity check in onPrepared.
        releasePlayer();
        setPlayState(2);
        try {
            MediaPlayer player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setDataSource(this.context, this.videoUri);
            // Stored before prepare so a callback from this player matches mediaPlayer in
            // onPrepared.
            this.mediaPlayer = player;
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            ReportLogBuffer.appendLog("VideoEditView:prepareVideo failed " + e);
            releasePlayer();
            setPlayState(-1);
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from a player that has since been replaced, and repeated ones from the
        // current player.
        if (mp != this.mediaPlayer || this.prepared) {
            return;
        }
        this.prepared = true;
        // Clamped because the player can report a negative duration when none is known.
        this.totalDuration = Math.max(0, mp.getDuration());
        // A zero size keeps whatever onVideoSizeChanged stored.
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
            this.videoWidth = mp.getVideoWidth();
            this.videoHeight = mp.getVideoHeight();
        }
        // A restored selection is kept when it still fits; otherwise the whole video is selected.
        if (!this.cutEnabled || this.endPosition <= this.startPosition || this.endPosition > this.totalDuration) {
            this.startPosition = 0;
            this.endPosition = this.totalDuration;
        }
        // Any value other than -1 marks a video as open; the duration is used for that.
        this.activeId = this.totalDuration;
        // Volume set before preparing had no effect, since applyVolume needs isReady; it is
        // applied now.
        applyVolume();
        if (this.surface != null) {
            mp.setSurface(this.surface);
        }
        // Leaves the paused player on the first frame of the selection.
        mp.seekTo(this.startPosition);
        // Loaded and then paused are reported back to back, so listeners see both states in that
        // order.
        setPlayState(3);
        setPlayState(4);
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero sizes are ignored so the last good size keeps the layout.
        if (width > 0 && height > 0) {
            this.videoWidth = width;
            this.videoHeight = height;
            updateMatrix();
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        reachEnd();
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLog.log("VideoEditView", "onError " + what + "," + extra);
        releasePlayer();
        setPlayState(-1, what, extra);
        return true;
    }

    /** Play from where it stands. */
    public final void start() {
        play();
    }

    public final void play() {
        if (!isReady()) {
            return;
        }
        // A position outside the selection restarts at its start: with 2000 to 8000 and the player
        // left at 8000, it seeks to 2000 and the audio to 0.
        int position = this.mediaPlayer.getCurrentPosition();
        if (position < this.startPosition || position >= this.endPosition) {
            this.mediaPlayer.seekTo(this.startPosition);
            position = this.startPosition;
        }
        this.mediaPlayer.start();
        if (this.audioPlayer != null) {
            // Audio time is offset by the selection start: video 3500 in a selection from 2000
            // gives audio 1500.
            this.audioPlayer.seekTo(position - this.startPosition);
            this.audioPlayer.playAudio();
        }
        startPolling();
        setPlayState(5);
    }

    public final void pause() {
        // Polling stops first so refresh cannot call reachEnd while the players pause.
        stopPolling();
        if (isReady() && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.pauseAudio();
        }
        // Only playing moves to paused; states such as 6 are left as they are.
        if (this.playState == 5) {
            setPlayState(4);
        }
    }

    /** Stops and frees the player; a later prepareVideo opens the video again. */
    public final void release() {
        stopPolling();
        if (this.audioPlayer != null) {
            this.audioPlayer.releasePlayer();
        }
        releasePlayer();
        // The rest of the teardown runs on a separate thread with this view.
        new Thread(new ReleaseRunnable(this)).start();
    }

    static void releaseEditor(VideoEditor editor) {
        // Does nothing for a null editor.
        if (editor != null) {
            VideoEditor.release();
        }
    }

    private void releasePlayer() {
        this.prepared = false;
        this.activeId = -1;
        if (this.mediaPlayer != null) {
            try {
                // reset before release; a failure in either is swallowed so the field is still
                // cleared.
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mediaPlayer = null;
        }
    }

    private boolean isReady() {
        return this.mediaPlayer != null && this.prepared;
    }

    public final void seekTo(int ms) {
        // Clamped into the selection: with 1000 to 5000, seekTo(7000) goes to 5000 and the audio
        // to 4000.
        int position = Math.max(this.startPosition, Math.min(ms, this.endPosition));
        if (isReady()) {
            this.mediaPlayer.seekTo(position);
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.seekTo(position - this.startPosition);
        }
        // A seek after reaching the end brings the view back to paused, so play continues from the
        // new place.
        if (this.playState == 6) {
            setPlayState(4);
        }
        // The time is reported even when no player is ready.
        notifyTime(position);
    }

    public final void seekToStart() {
        seekTo(this.startPosition);
    }

    /** Redraws the current frame and its background. */
    public final void refreshFrame() {
        if (isReady() && !this.mediaPlayer.isPlaying()) {
            // Seeking a paused player to where it stands makes it render that frame again.
            this.mediaPlayer.seekTo(this.mediaPlayer.getCurrentPosition());
        }
        updateFrame();
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Polled while playing: reports the time and stops (or loops) at the selection end. */
    final void refresh() {
        // Does nothing unless a prepared player is in state 5.
        if (!isReady() || this.playState != 5) {
            return;
        }
        int position = this.mediaPlayer.getCurrentPosition();
        notifyTime(position);
        // A player that has stopped on its own is handled like reaching the selection end.
        if (position >= this.endPosition || !this.mediaPlayer.isPlaying()) {
            reachEnd();
        }
    }

    private void reachEnd() {
        // Looping restarts both players at the selection start and keeps state 5 and the polling
        // timer.
        if (this.looping && isReady()) {
            this.mediaPlayer.seekTo(this.startPosition);
            if (this.audioPlayer != null) {
                this.audioPlayer.seekTo(0);
            }
            if (!this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.start();
            }
            return;
        }
        // Without looping both players pause and state 6 is reported.
        stopPolling();
        if (isReady() && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.pauseAudio();
        }
        setPlayState(6);
    }

    /** Rebuilds the blurred background from the frame on screen, off the blur level. */
    final void updateFrame() {
        // With blur off, or in mode 7, the listener is told there is no blurred background, only
        // the colour.
        if (this.blurLevel == -1 || this.viewState == 7) {
            if (this.seekListener != null) {
                this.seekListener.onFrameBitmap(null, this.bgColor);
            }
            return;
        }
        Bitmap frame = getFrameBitmap();
        if (!BitmapUtils.isValid(frame)) {
            return;
        }
        // Radius comes from the level, e.g. level 2 gives 15; if the blur fails the previous
        // blurBitmap is kept and still handed to the listener.
        Bitmap blurred = new BlurManager(frame).blur(getBlurRadiusForLevel());
        if (BitmapUtils.isValid(blurred)) {
            this.blurBitmap = blurred;
            setBackground(new BitmapDrawable(getResources(), blurred));
            this.backgroundReset = false;
        }
        if (this.seekListener != null) {
            this.seekListener.onFrameBitmap(this.blurBitmap, this.bgColor);
        }
    }

    final void onSurfaceReady() {
        // Without a player yet, onPrepared attaches the surface later.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(this.surface);
        }
        updateMatrix();
    }

    final void onSurfaceReleased() {
        // Pauses first so playback does not go on without a surface, then detaches it from the
        // player.
        pause();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(null);
        }
    }

    private void startPolling() {
        stopPolling();
        this.pollTimer = new Timer();
        // No initial delay and a 50 ms period, so the time is reported about 20 times a second
        // while playing.
        this.pollTimer.schedule(new PollTimerTask(this), 0L, 50L);
    }

    private void stopPolling() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
    }

    private void notifyTime(int position) {
        if (this.timeListener != null) {
            this.timeListener.onPlaybackTime(position);
        }
    }

    private void setPlayState(int state) {
        setPlayState(state, 0, 0);
    }

    private void setPlayState(final int state, final int progress, final int max) {
        // playState changes at once on the calling thread, while the listener call may be posted
        // to the UI thread and arrive later.
        this.playState = state;
        final int deltaTime = (int) (System.currentTimeMillis() - this.openStartTime);
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (VideoEditView.this.stateListener != null) {
                    VideoEditView.this.stateListener.onStateChanged(state, progress, max, deltaTime);
                }
            }
        };
        // On the UI thread the listener runs at once; from elsewhere it is posted to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            this.mainHandler.post(notify);
        }
    }

    /*
     * State queries
     */

    public final int getPlayState() {
        return this.playState;
    }

    public final int getCurrentPosition() {
        // Before the player is ready it answers with the selection start.
        return isReady() ? this.mediaPlayer.getCurrentPosition() : this.startPosition;
    }

    public final int getStartTime() {
        return this.startPosition;
    }

    public final int getEndTime() {
        return this.endPosition;
    }

    /** The selection length, counting both ends: the whole video gives getTotalDuration() + 1. */
    public final int getSelectedDuration() {
        return this.endPosition - this.startPosition + 1;
    }

    public final int getTotalDuration() {
        return this.totalDuration;
    }

    public final long getDuration() {
        // Same value as getTotalDuration, widened to long.
        return this.totalDuration;
    }

    public final void setSelection(boolean cutEnabled, int start, int end) {
        // A negative start becomes 0 and an end before the start becomes the start: (true, -50,
        // -10) gives 0 to 0. The total duration is checked only in onPrepared.
        this.cutEnabled = cutEnabled;
        this.startPosition = Math.max(0, start);
        this.endPosition = Math.max(this.startPosition, end);
    }

    public final boolean isCutEnabled() {
        return this.cutEnabled;
    }

    public final int getCutStart() {
        return this.startPosition;
    }

    public final int getCutEnd() {
        return this.endPosition;
    }

    /** From the cut bar: the new range; the preview shows its start. */
    public final void updateCut(boolean fromHandle, int start, int end) {
        // Always turns cutting on; only a change from a handle moves the preview to the new start.
        setSelection(true, start, end);
        if (fromHandle && isReady()) {
            this.mediaPlayer.seekTo(this.startPosition);
        }
        this.changed = true;
    }

    /*
     * Audio
     */

    public final void setAudioPlayer(AudioPlayer player) {
        // A different earlier player is released; passing the same player again keeps it running.
        if (this.audioPlayer != null && this.audioPlayer != player) {
            this.audioPlayer.releasePlayer();
        }
        this.audioPlayer = player;
        if (player != null) {
            // A new music track turns the video's own sound back on.
            setOriginalAudioEnabled(true);
            if (player.getDuration() > 0) {
                // The music is told the selection length once its own duration is known.
                player.setPlayDuration(getSelectedDuration());
            }
        }
    }

    public final AudioPlayer getAudioPlayer() {
        return this.audioPlayer;
    }

    public final void setOriginalAudioEnabled(boolean enabled) {
        this.originalAudioEnabled = enabled;
        applyVolume();
    }

    public final float getVolume() {
        return this.volume;
    }

    public final void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public final void setVolumeAdjusting(boolean adjusting) {
        this.volumeAdjusting = adjusting;
    }

    public final boolean isFadeOut() {
        return this.fadeOut;
    }

    public final void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    private void applyVolume() {
        // No effect until the player is prepared; onPrepared and restoreState call it again.
        if (isReady()) {
            float v = this.originalAudioEnabled ? this.volume : 0.0f;
            this.mediaPlayer.setVolume(v, v);
        }
    }

    /*
     * Position, zoom, flip and rotation
     */

    public final int getPositionMode() {
        return this.positionMode;
    }

    public final void setPositionMode(int mode) {
        // Offsets belong to a mode, so switching modes clears them; setting the same mode keeps
        // them.
        if (mode != this.positionMode) {
            this.offsetX = 0;
            this.offsetY = 0;
        }
        this.positionMode = mode;
        this.viewState = mode;
        updateMatrix();
    }

    /**
     * The side positions 3..6 follow the shown video: a wide video moves up or down (4 top, 6
     * bottom), a tall one left or right (3 left, 5 right).
     */
    public final int resolvePositionMode(int mode) {
        // A 1920x1080 video turned once is shown 1080x1920, so it is tall and mode 4 resolves to
        // 3; a square video counts as wide.
        boolean wide = getShownWidth() >= getShownHeight();
        if (mode == 3 || mode == 4) {
            return wide ? 4 : 3;
        }
        if (mode == 5 || mode == 6) {
            return wide ? 6 : 5;
        }
        return mode;
    }

    public final void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    public final int getRotationCount() {
        return this.rotationCount;
    }

    public final void rotate90() {
        this.rotationCount = (this.rotationCount + 1) % 4;
        this.changed = true;
        updateMatrix();
    }

    public final void flip() {
        this.flipHorizontal = !this.flipHorizontal;
        this.changed = true;
        updateMatrix();
    }

    public final boolean isFlipHorizontal() {
        return this.flipHorizontal;
    }

    public final boolean isFlipVertical() {
        return this.flipVertical;
    }

    public final float getScale() {
        return this.scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    /** Whether the preview's fit button stands for the square fit rather than the original shape. */
    public final boolean isCustomFit() {
        return this.positionMode != 7;
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** The zoom at which the shown video fills the square: long side over short side. */
    public final float getClipInfo() {
        // A shown 1920x1080 video gives 1920 / 1080, about 1.78; unknown sizes give 1.
        int w = getShownWidth();
        int h = getShownHeight();
        if (w <= 0 || h <= 0) {
            return 1.0f;
        }
        return Math.max(w, h) / (float) Math.min(w, h);
    }

    /** The part of the square left free on each side of the long video side. */
    public final float getPaddingRatio() {
        // Scale 0.8 gives 0.1 on each side; scales above 1 give negative values.
        return (1.0f - this.scale) / 2.0f;
    }

    /** The position mode before the current tool started (the last snapshot). */
    public final int getOriginalLayoutMode() {
        return this.savedPositionMode;
    }

    /** The zoom before the current tool started (the last snapshot). */
    public final float getBaseRatio() {
        return this.savedScale;
    }

    public final int getVideoWidth() {
        return this.videoWidth;
    }

    public final int getVideoHeight() {
        return this.videoHeight;
    }

    private int getShownWidth() {
        return this.rotationCount % 2 == 0 ? this.videoWidth : this.videoHeight;
    }

    private int getShownHeight() {
        return this.rotationCount % 2 == 0 ? this.videoHeight : this.videoWidth;
    }

    /**
     * The top-left corner of the scaled video in the square, as fractions of its side, for a
     * display rotation in degrees (file rotation plus quarter turns).
     */
    public final PointF getVideoPosition(int displayRotation) {
        int w = this.videoWidth;
        int h = this.videoHeight;
        // Odd quarter turns swap the sides, since the video is shown on its side.
        if (displayRotation % 180 != 0) {
            w = this.videoHeight;
            h = this.videoWidth;
        }
        if (w <= 0 || h <= 0) {
            return new PointF(0, 0);
        }
        // For 1920x1080 at scale 1 the size is 1 by 0.5625 of the square, centred at x 0 and y
        // 0.21875; mode 6 moves y to 0.4375.
        float ratio = this.scale / Math.max(w, h);
        float sw = w * ratio;
        float sh = h * ratio;
        float x = (1.0f - sw) / 2.0f;
        float y = (1.0f - sh) / 2.0f;
        switch (this.positionMode) {
            case 3:
                x = 0;
                break;
            case 4:
                y = 0;
                break;
            case 5:
                x = 1.0f - sw;
                break;
            case 6:
                y = 1.0f - sh;
                break;
            default:
                break;
        }
        // Offsets are added after the mode and are not limited, so the video can be moved partly
        // out of the square.
        return new PointF(x + this.offsetX, y + this.offsetY);
    }

    /** Where the video is drawn in this view, in pixels. */
    public final RectF getVideoRect() {
        // The square is the largest centred one: a 1080x1350 view gives side 1080 with its top at
        // 135.
        int side = Math.min(getWidth(), getHeight());
        int w = getShownWidth();
        int h = getShownHeight();
        if (side <= 0 || w <= 0 || h <= 0) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        float left = (getWidth() - side) / 2.0f;
        float top = (getHeight() - side) / 2.0f;
        // Mode 7 fits the whole shown video into the view and ignores scale and offsets.
        if (this.positionMode == 7) {
            float ratio = Math.min(getWidth() / (float) w, getHeight() / (float) h);
            float dw = w * ratio;
            float dh = h * ratio;
            return new RectF((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
        }
        // Only this view's quarter turns are passed, not a file rotation.
        PointF pos = getVideoPosition(this.rotationCount * 90);
        float ratio = this.scale / Math.max(w, h);
        return new RectF(left + pos.x * side, top + pos.y * side,
                left + (pos.x + w * ratio) * side, top + (pos.y + h * ratio) * side);
    }

    /** The model matrix of the video for the encoder: flips, then the display rotation. */
    public final float[] getVideoTransform(int fileRotation) {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        // The angle is negated before the modulo, so it lies between -359 and 0: file rotation 90
        // with one quarter turn gives -180.
        android.opengl.Matrix.rotateM(m, 0, -(fileRotation + this.rotationCount * 90) % 360, 0, 0, 1);
        android.opengl.Matrix.scaleM(m, 0, this.flipHorizontal ? -1 : 1, this.flipVertical ? -1 : 1, 1);
        return m;
    }

    /** As getVideoTransform, scaled so the blurred copy covers the whole square. */
    public final float[] getBlurTransform(int fileRotation) {
        float[] m = getVideoTransform(fileRotation);
        float cover = getBlurScale();
        // Zoomed by the clip ratio, e.g. about 1.78 more for a 16:9 video.
        android.opengl.Matrix.scaleM(m, 0, cover, cover, 1);
        return m;
    }

    public final boolean isZoomedIn() {
        return this.scale > 1.0f;
    }

    public final boolean isPositionChanged() {
        return this.positionMode != 1 || this.offsetX != 0 || this.offsetY != 0;
    }

    public final void setScaleAnimating(boolean animating) {
        this.scaleAnimating = animating;
    }

    public final void setPositionEditing(boolean editing) {
        this.positionEditing = editing;
    }

    public final void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    public final void setControlsVisible(boolean visible) {
        this.controlsVisible = visible;
    }

    /** Lays the texture out by mode, zoom, flip and quarter turns. */
    public final void updateMatrix() {
        int vw = getWidth();
        int vh = getHeight();
        int w = getShownWidth();
        int h = getShownHeight();
        // Returns until the view is laid out and the video size known; onSizeChanged,
        // onVideoSizeChanged and onSurfaceReady call it again.
        if (vw <= 0 || vh <= 0 || w <= 0 || h <= 0) {
            return;
        }
        RectF dst = getVideoRect();
        Matrix matrix = new Matrix();
        // the texture stretches the frame over the view; map it back to the video's own shape
        matrix.postRotate(this.rotationCount * 90, vw / 2.0f, vh / 2.0f);
        RectF src = new RectF(0, 0, vw, vh);
        matrix.mapRect(src);
        Matrix place = new Matrix();
        // FILL maps those bounds exactly onto the target rect, stretching the texture to the
        // video's place and shape.
        place.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        matrix.postConcat(place);
        // Flipping about the target centre keeps the video where it was placed.
        matrix.postScale(this.flipHorizontal ? -1 : 1, this.flipVertical ? -1 : 1, dst.centerX(), dst.centerY());
        this.textureView.setTransform(matrix);
        this.textureView.invalidate();
    }

    public final void refreshView() {
        updateMatrix();
        updateFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Dragging moves the video in the square, outside mode 7, while gestures are on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int side = Math.min(getWidth(), getHeight());
        // Without gestures, in mode 7 or before layout, touches go to the default handling.
        if (!this.gestureEnabled || this.positionMode == 7 || side <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                if (this.callback != null) {
                    this.callback.onShadowVisibilityChanged(false, false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Drags move offsets as fractions of the square: 108 px on a 1080 side adds 0.1.
                this.offsetX += (event.getX() - this.lastTouchX) / side;
                this.offsetY += (event.getY() - this.lastTouchY) / side;
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                this.changed = true;
                // Each axis counts as centred when the video centre lies within 2 px of the view
                // centre; touch down and up report false for both.
                boolean centredX = Math.abs(getVideoRect().centerX() - getWidth() / 2.0f) < 2;
                boolean centredY = Math.abs(getVideoRect().centerY() - getHeight() / 2.0f) < 2;
                if (this.callback != null) {
                    this.callback.onShadowVisibilityChanged(centredX, centredY);
                }
                updateMatrix();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.callback != null) {
                    this.callback.onShadowVisibilityChanged(false, false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /*
     * Background and blur
     */

    public final int getBlurLevel() {
        return this.blurLevel;
    }

    public final void setBlurLevel(int level) {
        this.blurLevel = level;
        // Turning blur off drops the blurred bitmap and shows the colour at once; a level rebuilds
        // the blurred background right away.
        if (level == -1) {
            this.blurBitmap = null;
            setBackground(new ColorDrawable(this.bgColor));
        } else {
            this.backgroundReset = true;
            updateFrame();
        }
    }

    private int getBlurRadiusForLevel() {
        // Levels outside 0 to 4, including -1, give radius 0.
        return this.blurLevel >= 0 && this.blurLevel < BLUR_RADIUS.length ? BLUR_RADIUS[this.blurLevel] : 0;
    }

    public final float getBlurRadius() {
        return getBlurRadiusForLevel();
    }

    /** The blurred copy is zoomed until it covers the square. */
    public final float getBlurScale() {
        // Zoomed by the clip ratio, the short side of the copy reaches the square's side.
        return getClipInfo();
    }

    public final int getBgColor() {
        return this.bgColor;
    }

    @Override
    public final void setBackgroundColor(int color) {
        this.bgColor = color;
        // With blur on the colour is only stored; updateFrame still hands it to the seek listener.
        if (this.blurLevel == -1) {
            super.setBackgroundColor(color);
        }
    }

    /** Draws the background for the current settings now. */
    public final void applyBackground() {
        if (this.blurLevel == -1) {
            setBackground(new ColorDrawable(this.bgColor));
            this.backgroundReset = false;
        } else {
            updateFrame();
        }
    }

    /** Drops the blurred background; the next frame builds it again. */
    public final void resetBackground() {
        this.blurBitmap = null;
        this.backgroundReset = true;
        setBackground(new ColorDrawable(this.bgColor));
    }

    public final boolean isBackgroundReset() {
        return this.backgroundReset;
    }

    /*
     * Frames and state
     */

    /** Takes over the current frame as the background of the frame item. */
    public final void applyFrame() {
        updateFrame();
        invalidate();
    }

    /** The frame on screen, or the blurred background when no frame can be read. */
    public final Bitmap getFrameBitmap() {
        Bitmap frame = null;
        if (this.textureView.isAvailable()) {
            // Grabbed at a quarter of the texture size, e.g. 1080x1080 gives 270x270, at least 1
            // px each way, which keeps the blur cheap.
            frame = this.textureView.getBitmap(Math.max(1, this.textureView.getWidth() / 4),
                    Math.max(1, this.textureView.getHeight() / 4));
        }
        // May return null when nothing could be grabbed and no blur has been made yet.
        return BitmapUtils.isValid(frame) ? frame : this.blurBitmap;
    }

    public final void saveState(Bundle bundle) {
        // Keys must match those read in restoreState.
        bundle.putInt("videoStartTime", this.startPosition);
        bundle.putInt("videoEndTime", this.endPosition);
        bundle.putBoolean("videoCutEnabled", this.cutEnabled);
        bundle.putInt("videoPositionMode", this.positionMode);
        bundle.putFloat("videoScale", this.scale);
        bundle.putFloat("videoOffsetX", this.offsetX);
        bundle.putFloat("videoOffsetY", this.offsetY);
        bundle.putInt("videoRotationCount", this.rotationCount);
        bundle.putBoolean("videoFlipHorizontal", this.flipHorizontal);
        bundle.putBoolean("videoFlipVertical", this.flipVertical);
        bundle.putInt("videoBlurLevel", this.blurLevel);
        bundle.putInt("videoBgColor", this.bgColor);
        bundle.putFloat("videoVolume", this.volume);
        bundle.putBoolean("videoFadeOut", this.fadeOut);
        // The snapshot read by getOriginalLayoutMode and getBaseRatio is taken on each save.
        this.savedPositionMode = this.positionMode;
        this.savedScale = this.scale;
    }

    public final void restoreState(Bundle bundle) {
        // Each missing key keeps the current value; the selection is checked against the duration
        // later, in onPrepared.
        setSelection(bundle.getBoolean("videoCutEnabled", this.cutEnabled),
                bundle.getInt("videoStartTime", this.startPosition), bundle.getInt("videoEndTime", this.endPosition));
        this.positionMode = bundle.getInt("videoPositionMode", this.positionMode);
        this.viewState = this.positionMode;
        this.scale = bundle.getFloat("videoScale", this.scale);
        this.offsetX = bundle.getFloat("videoOffsetX", this.offsetX);
        this.offsetY = bundle.getFloat("videoOffsetY", this.offsetY);
        this.rotationCount = bundle.getInt("videoRotationCount", this.rotationCount);
        this.flipHorizontal = bundle.getBoolean("videoFlipHorizontal", this.flipHorizontal);
        this.flipVertical = bundle.getBoolean("videoFlipVertical", this.flipVertical);
        // The colour is restored before the blur level, so a level of -1 draws the restored
        // colour.
        this.bgColor = bundle.getInt("videoBgColor", this.bgColor);
        setBlurLevel(bundle.getInt("videoBlurLevel", this.blurLevel));
        this.volume = bundle.getFloat("videoVolume", this.volume);
        this.fadeOut = bundle.getBoolean("videoFadeOut", this.fadeOut);
        // applyVolume and updateMatrix do nothing until the player is ready and the view laid out;
        // onPrepared and onSizeChanged repeat them.
        applyVolume();
        updateMatrix();
    }
}

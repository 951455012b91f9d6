/*
 * Wraps at most one looping MediaPlayer at a time and tracks its state as an int from State, so
 * callers can play, pause, seek and change volume without touching the player. initPlayer tears
 * down any earlier player and prepares a new one synchronously. releasePlayer remembers the state
 * and position of a paused or playing track, and saveState and restoreState carry them through a
 * Bundle. Seek positions are offset by startTime and wrapped around the track duration. The static
 * playerCount counts players created but not yet released.
 */
package com.jalralin.instashou.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ReportLogBuffer;

import java.io.IOException;

@SuppressLint("NewApi")
public final class AudioPlayer
		 implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener
{
	private Context context;
	private MediaPlayer player;
	private int startTime = 0;

	public AudioPlayer(Context context) {
		this.context = context;
		this.stateBundle = new Bundle();
	}

	public final int getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	private int playDuration = 0;
	private Bundle stateBundle;

	public final void setPlayDuration(int playDuration) {
		this.playDuration = playDuration;
	}

	private int duration;

	public final int getDuration() {
		return this.duration;
	}

	/**
	 * Holds one of the State values. isReady and releasePlayer compare the numbers, so the order
	 * matters: PREPARED is below PAUSED and PLAYING, and ERROR is below all.
	 */
	private int currentState = State.IDLE;

	public final int getCurrentState() {
		return this.currentState;
	}

	public static int playerCount = 0;
	private Uri uri;

	private void setCurrentState(int currentState) {
		this.currentState = currentState;
		DebugLog.log("", "setCurrentState=" + currentState);
	}

	public final void setUri(Uri uri) {
		this.uri = uri;
	}

	public final Uri getUri() {
		return this.uri;
	}

	private int targetState = State.IDLE;
	private int targetPosition = 0;

	public final void initPlayer() {
		ReportLogBuffer.appendLog("AudioPlayer:initPlayer");
		releasePlayer();
		// A load that fails leaves no duration, not the previous track's.
		this.duration = 0;
		try {
			this.player = new MediaPlayer();
			this.player.setLooping(true);
			// playerCount rises here, before setDataSource, so a player that then fails still
			// counts until releasePlayer drops it.
			playerCount++;
			DebugLog.log("PlayerCount", "new playerCount=" + playerCount);

			this.player.setOnCompletionListener(this);
			this.player.setOnErrorListener(this);
			this.player.setOnInfoListener(this);
			this.player.setOnSeekCompleteListener(this);
			this.player.setDataSource(this.context, this.uri, null);
			this.player.setVolume(this.volume, this.volume);
			// prepare() blocks until the source is ready, so the duration can be read right after
			// it; any exception in this block leaves the state at ERROR.
			this.player.prepare();
			this.duration = this.player.getDuration();
			if (this.duration <= 0) {
				AnalyticsTracker.trackEventWithValue(this.context, "AudioPlayer", "init", "Error", Long.valueOf(this.duration));
			}
			setCurrentState(State.PREPARED);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			setCurrentState(State.ERROR);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			setCurrentState(State.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			setCurrentState(State.ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			setCurrentState(State.ERROR);
		}
	}

	public final void playAudio() {
		ReportLogBuffer.appendLog("AudioPlayer:playAudio");
		DebugLog.log("", "playAudio");
		if ((this.player != null) && (!this.player.isPlaying())) {
			this.player.start();
			setCurrentState(State.PLAYING);
		}
	}

	public final void pauseAudio() {
		DebugLog.log("AudioPlayer", "pauseAudio");
		ReportLogBuffer.appendLog("AudioPlayer:pauseAudio");
		if ((this.player != null) && (this.player.isPlaying())) {
			this.player.pause();
			setCurrentState(State.PAUSED);
			this.currentPosition = this.player.getCurrentPosition();
		}
	}

	public final void releasePlayer() {
		ReportLogBuffer.appendLog("AudioPlayer:releasePlayer");
		// Only a paused or playing track (state 4 or 5) has a position worth restoring; an idle or
		// prepared player leaves the saved target untouched.
		if (this.currentState > State.PREPARED) {
			if ((this.currentState == State.PLAYING) && (this.player != null)) {
				this.currentPosition = this.player.getCurrentPosition();
			}
			this.targetState = this.currentState;
			this.targetPosition = this.currentPosition;
		}
		if (this.player != null) {
			this.player.reset();
			this.player.release();
			this.player = null;
			setCurrentState(State.IDLE);

			playerCount--;
			DebugLog.log("PlayerCount", "delete playerCount=" + playerCount);
		}
	}

	public final boolean isReady() {
		return (this.player != null) && (this.currentState >= State.PREPARED);
	}

	public final void restoreState(Bundle bundle) {
		this.targetState = bundle.getInt("audioTargetState", 0);
		this.targetPosition = bundle.getInt("audioTargetPosition", 0);
		this.startTime = bundle.getInt("audioStartTime", this.startTime);
		this.playDuration = bundle.getInt("audioPlayDuration", this.playDuration);
		// Bundle.getFloat returns 0 when the key is absent, so restoring from a bundle that
		// saveState never filled sets the volume to 0.
		this.volume = bundle.getFloat("audioVolume");
	}

	public final void saveState(Bundle bundle) {
		bundle.putInt("audioTargetState", this.targetState);
		bundle.putInt("audioTargetPosition", this.targetPosition);
		bundle.putInt("audioStartTime", this.startTime);
		bundle.putInt("audioPlayDuration", this.playDuration);
		bundle.putFloat("audioVolume", this.volume);
	}

	private int loopCount = 0;

	public final void onCompletion(MediaPlayer mp) {

	}

	public final boolean onError(MediaPlayer mp, int what, int extra) {
		AnalyticsTracker.trackAlert(this.context, "AudioPlayer", "Error", what + "_" + extra);
		setCurrentState(State.ERROR);
		// Returning false tells MediaPlayer the error was not handled, which under its contract
		// makes it call onCompletion.
		return false;
	}

	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	private int currentPosition = -1;

	public final void seekTo(int pos) {
		if (!isReady()) {
			AnalyticsTracker.trackFlow(this.context, "AudioPlayer", "SeekTo", "IlleagalState");
			return;
		}
		// A zero duration would divide by zero below, so the seek is dropped.
		if (this.duration == 0) {
			AnalyticsTracker.trackAlert(this.context, "AudioPlayer", "SeekTo", "Duration=0");
			return;
		}
		// Example: duration 10000, startTime 2000 and pos 25000 give 27000, so loopCount is 2 and
		// the player seeks to 7000.
		pos += this.startTime;
		this.loopCount = (pos / this.duration);
		int seekPosition = pos % this.duration;
		this.player.seekTo(seekPosition);
	}

	public final void onSeekComplete(MediaPlayer mp) {
		// Undoes seekTo's mapping; with the example above, 2 * 10000 + 7000 - 2000 gives back
		// 25000.
		this.currentPosition = (this.loopCount * this.duration + mp.getCurrentPosition() - this.startTime);
	}

	private float volume = 1.0F;

	public final float getVolume() {
		return this.volume;
	}

	public final void setVolume(float volume) {
		this.volume = volume;
		if (this.player != null) {
			this.player.setVolume(volume, volume);
		} else {
			AnalyticsTracker.trackAlert(this.context, "AudioPlayer", "SetVolume", "Null");
		}
	}

	/**
	 * Scales the stored base volume without changing it, so a later setVolume or scaleVolume(1)
	 * returns to that base.
	 */
	public final void scaleVolume(float ratio) {
		if (this.player != null) {
			this.player.setVolume(this.volume * ratio, this.volume * ratio);
		}
	}

	public static abstract interface State {
		public static final int ERROR = -1;
		public static final int IDLE = 0;
		public static final int PREPARED = 3;
		public static final int PLAYING = 5;
		public static final int PAUSED = 4;
	}
}

/*
 * Carries a clip's size, rotation, duration, frame rate, codec names and track flags as plain
 * mutable fields. The setters store values without any checks, so negative numbers and null codec
 * names are kept as given.
 */
package com.jalralin.instashou.layout;

public final class ClipParams {

	/**
	 * -1 until setDuration is called. hasAudio and rawInfo have setters but no getters here.
	 */
	private double duration = -1;

	/**
	 * Width and height are stored as given, and nothing here swaps them to match rotation.
	 */
	private int width;

	private boolean hasAudio;

	private boolean hasVideo;

	/**
	 * Both codec names stay null until they are set.
	 */
	private String audioCodec;

	private String rawInfo;

	private String videoCodec;

	private int height;

	private int rotation = 0;

	/**
	 * The frame rate defaults to 0.0f when never set. Width and height default to 0, and rotation
	 * to 0.
	 */
	private float frameRate;

	public ClipParams() {
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final double getDuration() {
		return duration;
	}

	public final void setDuration(double duration) {
		this.duration = duration;
	}

	public final int getRotation() {
		return rotation;
	}

	public final void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Reads false until setHasVideo(true) is called.
	 */
	public final boolean hasVideo() {
		return hasVideo;
	}

	public final void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public final void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public final String getVideoCodec() {
		return videoCodec;
	}

	public final void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}

	public final String getAudioCodec() {
		return audioCodec;
	}

	public final void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	public final void setRawInfo(String rawInfo) {
		this.rawInfo = rawInfo;
	}

	public final float getFrameRate() {
		return frameRate;
	}

	public final void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

}

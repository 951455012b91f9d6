package com.jalralin.instashou.layout;

public final class ClipParams {

	/**
	 * -1 until setDuration is called. Reversed and name have setters but no getters here.
	 */
	private double duration = -1;

	private int width;

	private boolean reversed;

	private boolean muted;

	private String thumbPath;

	private String name;

	private String path;

	private int height;

	private int rotation = 0;

	/**
	 * Volume defaults to 0.0f, not 1, when never set. Width and height default to 0, and rotation
	 * to 0.
	 */
	private float volume;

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

	public final boolean isMuted() {
		return muted;
	}

	public final void setMuted(boolean muted) {
		this.muted = muted;
	}

	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getThumbPath() {
		return thumbPath;
	}

	public final void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final float getVolume() {
		return volume;
	}

	public final void setVolume(float volume) {
		this.volume = volume;
	}

}

package com.cc.promote.model;

/**
 * An app of the exit dialog. appIcon is a local file path; rate counts half stars.
 */
public final class AppInfo {
	public String packageName;
	public String appName;
	public String appIcon;
	public String download;
	public String description;
	public String marketUrl;
	public int rate;
}

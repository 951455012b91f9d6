package com.cc.promote.model;

/**
 * A promotion banner. appIcon is a local file path.
 */
public final class BannerInfo {
	public String packageName;
	public String marketUrl;
	public String appName;
	public String description;
	public String appIcon;
	public String action;
}

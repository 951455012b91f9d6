package com.cc.promote.model;

/**
 * The settings page's text ad: adName is the row's text.
 */
public final class PromoteInfo {
	public String marketUrl;
	public String packageName;
	public String adName;
}

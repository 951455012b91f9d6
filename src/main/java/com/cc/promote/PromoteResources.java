/*
 * Holds fixed int resource identifiers that BannerPromote and PromoteDialog pass to layout
 * inflation, view lookup, getString, the dialog window background and the star images; since they
 * are literals, each must equal the identifier of the matching resource built into the app.
 */
package com.cc.promote;

public final class PromoteResources {
	
	public static final class StringRes {
		public static final int rateText = 2131165285;
	}
	
	public static final class LayoutRes {
		public static final int bannerLayout = 2130903162;
		/**
		 * Inflated only when PromoteDialog.layoutMode is 1; otherwise dialogLayoutAlt is used.
		 */
		public static final int dialogLayout = 2130903089;
		public static final int dialogLayoutAlt = 2130903091;
	}
	
	public static final class IdRes {
		public static final int bannerIcon = 2131624011;
		public static final int bannerTitle = 2131624012;
		public static final int bannerDescription = 2131624571;
		public static final int bannerAction = 2131624569;
		public static final int dialogClose = 2131624215;
		public static final int dialogIcon = 2131624206;
		public static final int dialogStars = 2131624209;
		public static final int dialogName = 2131624207;
		public static final int dialogDownload = 2131624208;
		public static final int dialogDescription = 2131624210;
		public static final int dialogInstall = 2131624212;
	}
	
	public static final class WindowRes {
		public static final int windowBackground = 2131558538;
	}
	
	public static final class DrawableRes {
		public static final int starDrawable = 2130837983;
		public static final int halfStarDrawable = 2130837927;
	}
	
}

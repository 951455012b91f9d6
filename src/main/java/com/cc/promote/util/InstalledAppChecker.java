/*
 * Asks the package manager for a package's info and treats a NameNotFoundException as not
 * installed; the single shared instance holds no state.
 */
package com.cc.promote.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed apps are never promoted.
 */
public final class InstalledAppChecker {

	private static final InstalledAppChecker instance = new InstalledAppChecker();

	private InstalledAppChecker() {
	}

	public static InstalledAppChecker getInstance() {
		return instance;
	}

	public boolean isInstalled(Context context, String pkgName) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

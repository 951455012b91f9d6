/*
 * Entry activity that does startup bookkeeping, then forwards to MainActivity and finishes itself.
 * onCreate runs in a fixed order. It closes any MainActivity still held in AppState, installs the
 * crash handler and reports a crash left by an earlier process. It then sets up logging, ads and
 * the promote download service, refreshes cloud settings when they are stale, and records
 * first-install data and any upgrade result. Finally it routes by the launching intent's extras:
 * share and widget launches pass their extras on, and anything else opens MainActivity plainly.
 */
package com.jalralin.instashou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.c.mopub.MoPubInterstitialManager;
import com.jalralin.ads.AdManager;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.instashou.tracker.CrashInfo;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BlurSettings;
import com.jalralin.util.CompatUtils;
import com.jalralin.util.CrashHandler;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.VideoSupportChecker;
import com.cc.promote.data.PromoteRecords;
import com.cc.promote.service.DownloadService;
import com.report.sdk.ReportSdk;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DummyActivity extends Activity {
	//This activity is used to handle the entry of the Main Activity
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		//Check security
		try {
			// Only checks that a SHA digest provider exists; the digest is discarded, and a
			// failure is logged to the report buffer so startup goes on.
			java.security.MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			ReportLogBuffer.appendLog("DummyActivity:onCreate SHA not implementation");
		} catch (Throwable e1) {
			e1.printStackTrace();
			ReportLogBuffer.appendLog("DummyActivity:onCreate " + e1.getMessage());
		}
		
		//reset or initialize variable
		if(AppState.mainActivity != null){
			// AppState.mainActivity is a static reference; finishing and clearing it stops a stale
			// MainActivity from surviving under the one started at the end of this method.
			AppState.mainActivity.finish();//close the old mainActivity
			AppState.mainActivity = null;
		}
		AnalyticsTracker.trackScreen(this,"DummyActivity");
		// Installed before the remaining startup steps so that failures in them reach
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		ReportLogBuffer.reset();
		try {
			final CrashInfo crashInfo = ActivityTracker.getCrashInfo(this);
			// A crash record whose pid matches the current process is not from an earlier run, so
			// only a record written by a different process is reported, together with the last
			// saved footprint.
			if (crashInfo != null && crashInfo.crashed && crashInfo.pid != Process.myPid()) {
				final String footprint = AppPreferences.getPrefs(this).getString("lastFootprint",
						"");
				DebugLog.log("Utils", "crash in " + crashInfo.location + "/" + footprint);
				AnalyticsTracker.trackPrimary(this, "Crash", crashInfo.location, footprint);
			}
		} finally {
			// Runs in finally so the record is cleared even if reading or reporting it throws,
			// which keeps the same crash from being reported on every launch.
			AppPreferences.resetCrashRecord(this);
		}
		AdManager.init();
		
		// Whether this one package is installed is recomputed and stored on every launch.
		final boolean hasFacebook = AppUtils.isAppInstalled(this, "com.facebook.katana");
		AppPreferences.getPrefs(this).edit().putBoolean("hasFacebook", hasFacebook)
				.commit();
		DebugLog.init(AppUtils.getLogDir(this), "instashot");
		AppPreferences.setCloudValue(this,  BlurSettings.getCloudValue(this));
		// File logging turns on when either debug mode or log collection is set; the video-service
		// log flag is set only when CompatUtils reports support.
		if (AppPreferences.isDebugMode(this) || AppPreferences.isLogCollection(this)) {
			DebugLog.setEnabled(true);
			 DebugLog.enableFileLog();
			if (CompatUtils.isSupported()) {
				VideoServicePrefs.setCollectLog(this, true);
			}
		}
		DebugLog.log("DummyActivity", "onCreate PID=" + Process.myPid());

		
		final String url = CrashReporter.getServerUrl(this) + "/promote";
		final String mediaDir = AppPreferences.getSavePath(this);

		if (!url.equals(""))
			PromoteRecords.getPreferences(this).edit().putString("server_url", url).commit();

		// An empty save path is not written, so any earlier value in the promote preferences is
		// kept.
		if (!mediaDir.equals(""))
			PromoteRecords.getPreferences(this).edit().putString("image_save_path", mediaDir)
					.commit();
		final Intent downloadService = new Intent(this, DownloadService.class);
		startService(downloadService);

		try {
			MoPubInterstitialManager.getInstance(this).init(this);
		} catch (Exception e) {

			e.printStackTrace();
		}

		// refresh the cloud settings once the update interval has passed
		if (System.currentTimeMillis()
				- getSharedPreferences("cloudsetting", MODE_PRIVATE).getLong(
						"lastLoadTime", 0) > getSharedPreferences(
						"cloudsetting", MODE_PRIVATE).getInt("updateFrequency",
						86400) * 1000) {
			// updateFrequency is in seconds (default 86400), multiplied by 1000 to compare with
			// the millisecond gap. A missing lastLoadTime reads as 0, so the first launch always
			// loads. With the default, a load 25 hours ago gives 90,000,000 ms > 86,400,000 ms and
			// triggers a reload.
			BlurSettings.loadCloudSettings(getApplicationContext());
		}

		
		// -1 means the key was never written. This must run before the uuid is created below: an
		// existing install already has a uuid and gets 1, while a fresh install with an empty uuid
		// gets its current version code.
		final int userStatus = AppPreferences.getPrefs(this).getInt("NewUserVersion", -1);
		if (userStatus == -1) {
			int newUserVersion = 1;

			if (AppPreferences.getUuid(this).equals("")) {
				newUserVersion = AppUtils.getVersionCode(this);
			}
			AppPreferences.getPrefs(this).edit().putInt("NewUserVersion", newUserVersion)
					.commit();
		}
		// An empty uuid marks a first launch; the install version, a random UUID and the new-user
		// flag are stored once and are not regenerated while the uuid exists.
		if (AppPreferences.getUuid(this).equals("")) {
			final int versionNumber = AppUtils.getVersionCode(this);
			AppPreferences.setInstallVersion(this, versionNumber);

			final String uuid = UUID.randomUUID().toString();
			AppPreferences.getPrefs(this).edit()
					.putString("uuid", uuid).commit();

			AppPreferences.setNewUser(this, true);
		}

		// igtags_auto_random_int
		final int randomInt = AppPreferences.getPrefs(this).getInt("IG_TAGS_AUTO_RANDOM_INT",
				-1);
		// -1 means the value was never stored, in which case nothing is tracked.
		if (randomInt != -1) {
			final boolean instagramTag = AppPreferences.isTurnOnTags(this);
			AnalyticsTracker.trackPrimary(this,
					"AutoTagsRandomInt", "rndTags:" + randomInt, "setTags:"
							+ instagramTag);
		}

		// Reads the uuid after the block above, so an identifier is set even on the first launch.
		ReportSdk.getInstance().client.setUserIdentifier(AppPreferences.getUuid(this));
		DebugLog.log("DummyActivity", AppUtils.getDeviceInfo(this));

		final int upgradeVer = AppPreferences.getPrefs(this).getInt("ShowUpdateDlgVersion",
				-1);
		// Example: stored 40 with current version code 41 sends an upgrade success event. Either
		// way the value is reset to -1, so each stored value is checked only once.
		if (upgradeVer != -1) {
			if (upgradeVer < AppUtils.getVersionCode(this)) {
				// upgrade success
				AnalyticsTracker.trackPrimary(this, "UpdateManager", "Upgrade", "Success");
			}
			AppPreferences.setShowUpdateDlgVersion(this, -1);
		}
		
		final Intent intent = getIntent();
		// Share launches copy their four extras onto a MainActivity intent; CLEAR_TOP reuses an
		// existing MainActivity in the task instead of stacking another.
		if((intent != null) && (intent.getBooleanExtra("FromShare", false))){
			String filePath = intent.getStringExtra("filePath");
			boolean isUriSupported = intent.getBooleanExtra("isUriSupported", false);
			String reportMsg = intent.getStringExtra("reportMsg");
			String subjectMsg = intent.getStringExtra("subjectMsg");
			
			Intent shareIntent = new Intent(DummyActivity.this, MainActivity.class);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			shareIntent.putExtra("FromShare", true);
			shareIntent.putExtra("filePath", filePath);	
			shareIntent.putExtra("isUriSupported", isUriSupported);	
			shareIntent.putExtra("reportMsg", reportMsg);	
			shareIntent.putExtra("subjectMsg", subjectMsg);	
			startActivity(shareIntent);
			DummyActivity.this.finish();
		}else if(intent != null && intent.getStringExtra("WidgetProvider") != null &&
				(intent.getStringExtra("WidgetProvider").equalsIgnoreCase("photo") ||
				intent.getStringExtra("WidgetProvider").equalsIgnoreCase("video"))){
			// Widget launches accept only "photo" or "video", compared ignoring case. A video
			// launch where VideoSupportChecker.check does not return 1 shows a dialog instead of
			// starting MainActivity, so this activity stays open while that dialog is up.
			if(intent.getStringExtra("WidgetProvider").equalsIgnoreCase("video") 
					&& VideoSupportChecker.check(this) != 1){
				
				new AlertDialog.Builder(this)
				.setMessage(R.string.video_not_support)
				.setPositiveButton(R.string.ok, new DismissFinishClickListener(this)).create().show();
			}else {
				String buttonType = intent.getStringExtra("WidgetProvider");
				Intent shareIntent = new Intent(DummyActivity.this, MainActivity.class);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				shareIntent.putExtra("WidgetProvider", buttonType);
				startActivity(shareIntent);
				DummyActivity.this.finish();
			}
		}else {
			Intent mainIntent = new Intent(DummyActivity.this, MainActivity.class);
			// AppState.clearTop is used up here: it is reset to false, so only this plain launch
			// gets CLEAR_TOP.
			if(AppState.clearTop){
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AppState.clearTop = false;
			}
			startActivity(mainIntent);
			DummyActivity.this.finish();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}

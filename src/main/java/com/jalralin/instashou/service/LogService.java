/*
 * Started service that flushes DebugLog and then starts one worker thread. A LogFileTask runs when
 * the intent carries a non-empty logFilePath, otherwise a LogZipTask. Each task reports back
 * through handler, whose what 0 message stops the service. If starting a task throws, the service
 * stops itself at once.
 */
package com.jalralin.instashou.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.jalralin.util.DebugLog;

public class LogService extends Service {

	/**
	 * The tasks post their what 0 result here from their worker threads, so deleting the file and
	 * stopping the service happen in LogHandler.
	 */
	Handler handler = new LogHandler(this);

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate(); 
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			String logFilePath = intent.getStringExtra("logFilePath");
			DebugLog.flush();
			if(logFilePath != null && !logFilePath.equals("")){
				boolean isNativeCrash = intent.getBooleanExtra("isNativeCrash", false);
				Thread thread = new Thread(new LogFileTask(this,logFilePath,isNativeCrash));
				thread.start();
			} else {
				Log.e("LogService", "sendLogFiles");
				Thread thread = new Thread(new LogZipTask(this));
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		super.onStart(intent, startId); 
	}
	
	@Override
	public void onDestroy(){
		DebugLog.log("LogService","onDestroy");
		super.onDestroy();
	}
	
}

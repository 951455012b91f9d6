/*
 * Reads the log file at the given path and hands its bytes to CrashReporter.reportLog, along with
 * the native-crash flag. It then posts a what 0 message to the service's handler. The message
 * carries the path on success, so the file is deleted, or null on any failure, so the file is
 * kept; in both cases the service then stops.
 */
package com.jalralin.instashou.service;

import android.os.Message;

import com.jalralin.util.CrashReporter;

import java.io.File;
import java.io.FileInputStream;

final class LogFileTask implements Runnable {
	final LogService service;
	final String logFilePath;
	final boolean isNativeCrash;
	LogFileTask(LogService service,String logFilePath, boolean isNativeCrash){
		this.service = service;
		this.logFilePath = logFilePath;
		this.isNativeCrash = isNativeCrash;
	}
	
	@Override
	public final void run() {
		try{
			File file = new File(logFilePath);
        	FileInputStream in = new FileInputStream(file);
        	byte[] b = new byte[8196];
        	int byteread = 0;
        	int fileLen = 0;
        	try {
        	// The first pass only adds up the counts from read until it returns -1, so the second
        	// pass can size the buffer to the file. A 20000-byte file gives fileLen 20000 after
        	// reads of 8196, 8196 and 3608 bytes.
        	while ((byteread = in.read(b)) != -1) {
        		fileLen += byteread;
        	}
        	} finally {
        	in.close();	               	
        	}
        	file = new File(logFilePath);
        	in = new FileInputStream(file);
        	try {
        	b = new byte[fileLen];
        	in.read(b);   

        	CrashReporter.reportLog(this.service, b, isNativeCrash);
        	} finally {
            in.close();
        	}
			
        	Message message = Message.obtain();
			message.obj =  logFilePath;
			message.what = 0;
			service.handler.sendMessage(message);
		}catch(Throwable e){
			e.printStackTrace();
			Message message = Message.obtain();
			message.obj =  null;
			message.what = 0;
			service.handler.sendMessage(message);
		}
	}

}

/*
 * For what 0, deletes the file whose path is in obj when one is given, then stops the owning
 * LogService. Other what values are ignored.
 */
package com.jalralin.instashou.service;

import android.os.Handler;
import android.os.Message;

import com.jalralin.util.FileUtils;

final class LogHandler extends Handler{
	final LogService service;
	
	LogHandler(LogService service){
		super();
		this.service = service;
	}

	@Override
    public final void handleMessage(final Message msg)
    {
    	switch(msg.what){    		
	    	case 0:
	    		if (msg.obj != null){
	    			FileUtils.deleteFile((String)msg.obj);
	    		}		
				service.stopSelf();
				break;
			default:
				break;
    	}
    }
}

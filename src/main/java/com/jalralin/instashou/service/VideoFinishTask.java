/*
 * Runs the software conversion for VideoProcessService on a worker thread. It first stops whatever
 * is still saving: the hardware saver if one exists, otherwise any software conversion. It then
 * polls every 100 ms until VideoEditor no longer reports a save. Next it sets the intermediate
 * file: the ".h264" name when hardware encoding has finished and the path lacks that suffix,
 * otherwise null. Finally it calls convert with the service's shared params.
 */
package com.jalralin.instashou.service;

import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.common.VideoEditor;

final class VideoFinishTask implements Runnable {
	final VideoProcessService service;
	VideoFinishTask(VideoProcessService service){
		this.service = service;
	}
	
	@Override
	public final void run() {
		try{
			if(this.service.videoSaver != null){
				this.service.releaseVideoEngine();
			} else {
				VideoProcessService.cancelSoftwareSaving();
			}
			while(VideoEditor.isSaving())
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String tempInterVideoFile = this.service.processParams.intermediateVideoFile;
			if(VideoServicePrefs.isFinishedEncoding(this.service)
					&& !this.service.processParams.intermediateVideoFile.endsWith(".h264")){
				this.service.processParams.intermediateVideoFile += ".h264";
			}else{
				this.service.processParams.intermediateVideoFile = null;
			}
			try {
				this.service.videoEditor.convert(this.service.processParams);
			} finally {
				// The original path is restored after convert, so "tmp" becomes "tmp.h264" only for
				// the call. The restore also runs if convert throws.
				this.service.processParams.intermediateVideoFile = tempInterVideoFile;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

package com.jalralin.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.layout.AppPreferences;

import java.io.File;

/**
 * Whether this device can edit video (the native libraries and the Android version), and whether
 * its AVC hardware encoder can take a given job.
 */
public final class VideoSupportChecker {
    private static final String[] LIBRARIES = {"ffmpeg", "videoeditor"};
    private static final String AVC = "video/avc";

    private VideoSupportChecker() {
    }

    /**
     * Loads the video editor's native libraries; false (and logged) when one can't load, and the
     * editor then reports LoadLibrariesFailed.
     */
    public static boolean loadLibraries() {
        try {
            for (String lib : LIBRARIES) {
                System.loadLibrary(lib);
            }
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            DebugLog.log("VideoSupportChecker", "loadLibraries failed:" + e);
            ReportLogBuffer.appendLog("VideoSupportChecker:loadLibraries failed");
            return false;
        }
    }

    /**
     * 1 when video editing is supported; -2 on an Android version too old for it, -3 when the
     * native libraries did not load (MainActivity explains both the same way). The result is kept
     * in the videoTestResult setting.
     */
    public static int check(Context context) {
        int result = !CompatUtils.isSupported() ? -2 : VideoEditor.isLibraryLoaded() ? 1 : -3;
        AppPreferences.setVideoTestResult(context, result);
        return result;
    }

    /**
     * 0 when the hardware encoder can save the video at this width; else VideoNotFound (4357),
     * NoVideoCodec (4609) or InvalidVideoSize (4610).
     */
    public static int checkSupport(String videoPath, int width) {
        if (videoPath == null || !new File(videoPath).exists()) {
            return 4357;
        }
        MediaCodecInfo.VideoCapabilities caps = avcEncoderCapabilities();
        if (caps == null) {
            return 4609;
        }
        if (width <= 0 || !caps.getSupportedWidths().contains(width)) {
            return 4610;
        }
        return 0;
    }

    /**
     * The largest square side the AVC encoder takes, at most 1080; 640 without an encoder (the
     * software path).
     */
    public static int getMaxSupportedSize(Context context) {
        MediaCodecInfo.VideoCapabilities caps = avcEncoderCapabilities();
        if (caps == null) {
            return 640;
        }
        int size = Math.min(caps.getSupportedWidths().getUpper(), caps.getSupportedHeights().getUpper());
        return Math.min(size, 1080);
    }

    public static boolean isHighProfileSupported() {
        MediaCodecInfo info = avcEncoder();
        if (info == null) {
            return false;
        }
        for (MediaCodecInfo.CodecProfileLevel pl : info.getCapabilitiesForType(AVC).profileLevels) {
            if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                return true;
            }
        }
        return false;
    }

    private static MediaCodecInfo avcEncoder() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (AVC.equalsIgnoreCase(type)) {
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log("VideoSupportChecker", "codec list:" + e);
        }
        return null;
    }

    private static MediaCodecInfo.VideoCapabilities avcEncoderCapabilities() {
        MediaCodecInfo info = avcEncoder();
        return info == null ? null : info.getCapabilitiesForType(AVC).getVideoCapabilities();
    }
}

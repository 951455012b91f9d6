/*
 * Reports whether an H.264 encoder can be built for a given size and bit rate at 30 fps with a key
 * frame every second. It asks MediaCodecList for a matching encoder, configures it with a surface
 * input, starts and stops it, and once the codec exists it releases the codec and any surface
 * whether or not that worked.
 */
package com.jalralin.instashou.encode.probe;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import com.jalralin.util.DebugLog;

/**
 * Checks that an H.264 encoder takes this size and bit rate: one must be listed for the format,
 * and it must configure and start with a surface input.
 */
public class EncoderProbe {

    public boolean testEncode(int width, int height, int bitRate) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // REGULAR_CODECS lists the codecs for ordinary use; null means none of them accepts this
        // format.
        String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
        DebugLog.i("EncoderProbe", "encoder for " + width + "x" + height + "@" + bitRate + ": " + name);
        if (name == null) {
            return false;
        }
        MediaCodec encoder = MediaCodec.createByCodecName(name);
        Surface surface = null;
        try {
            // The input surface is made after configure and before start, as MediaCodec needs;
            // start followed by stop tests the settings without encoding any frame.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = encoder.createInputSurface();
            encoder.start();
            encoder.stop();
            return true;
        } catch (IllegalStateException | IllegalArgumentException e) {
            DebugLog.i("EncoderProbe", "encoder refused: " + e);
            return false;
        } finally {
            // The input surface is released before the codec.
            if (surface != null) {
                surface.release();
            }
            encoder.release();
        }
    }
}

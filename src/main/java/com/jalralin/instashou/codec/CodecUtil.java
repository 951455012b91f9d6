/*
 * Static helpers used when setting up media encoding. They cover error-level logging behind a
 * switch, API level checks, two fixed integer remappings, and the choice of an encoder bitrate
 * mode. chooseBitrateMode reads the encoder capabilities of the given codec and MIME type, and it
 * reports its decision through log.
 */
package com.jalralin.instashou.codec;

import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Log;

public final class CodecUtil
{
  private static boolean enabled = true;
  private static boolean logEnabled = true;
  
  /**
   * Writes at error level, and only while logEnabled is true; the enabled flag plays no part here.
   */
  public static void log(String tag, String message)
  {
    if (logEnabled) {
      Log.e(tag, message);
    }
  }
  
  public static boolean isApi18OrLater()
  {
    return Build.VERSION.SDK_INT >= 18;
  }
  
  /**
   * Maps 1 to 1 and 2 to 4; every other input, 0 included, yields 2.
   */
  public static int mapFlags(int value)
  {
    int i = 2;
    switch (value)
    {
    case 1: 
      i = 1;
      break;
    case 2: 
      i = 4;
      break;
    default: 
      break;
    }
    return i;
  }
  
  /**
   * Input 19 yields 1. Input 21 yields 2 on API 16 or later when the model or the device name
   * equals the listed string, ignoring case, and 3 otherwise. Any other input yields 0.
   */
  public static int getDeviceQuirk(int value)
  {
    int i = 1;
    switch (value)
    {
    case 19: 
      break;
    case 21: 
      if (Build.VERSION.SDK_INT >= 16)
      {
        String str1 = Build.MODEL;
        String str2 = Build.DEVICE;
        if ((str1.compareToIgnoreCase("HUAWEI U9508") != 0) && (str2.compareToIgnoreCase("HUAWEI U9508") != 0)) {
          i = 0;
        }
      }
      else
      {
        i = 0;
      }
      if (i != 0)
      {
        i = 2;
        break;
      }
      i = 3;
      break;
    default: 
      i = 0;
      break;
    }
    return i;
  }
  
  /**
   * Prefers constant quality (0), then constant bitrate (2), then variable bitrate (1). It returns
   * -1 when none is supported, when the API is below 21, or when the codec, its capabilities or
   * its encoder capabilities are null; the null cases are not logged.
   */
  public static int chooseBitrateMode(MediaCodecInfo codecInfo, String mimeType)
  {
    int i = -1;
    if (Build.VERSION.SDK_INT >= 21)
    {
      if (codecInfo != null)
      {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        if (capabilities != null)
        {
          MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
          if (encoderCapabilities != null)
          {
            if (encoderCapabilities.isBitrateModeSupported(0))
            {
              log("Util", "API-21, Choose bit mode:BITRATE_MODE_CQ");
              i = 0;
            }
            else if (encoderCapabilities.isBitrateModeSupported(2))
            {
              log("Util", "API-21, Choose bit mode:BITRATE_MODE_CBR");
              i = 2;
            }
            else if (encoderCapabilities.isBitrateModeSupported(1))
            {
              log("Util", "API-21, Choose bit mode:BITRATE_MODE_VBR");
              i = 1;
            }
            else
            {
              log("Util", "API-21, Choose bit mode:BITRATE_MODE_DISABLE");
            }
          }
        }
      }
    }
    else
    {
      log("Util", "API < 21, Choose bit mode:BITRATE_MODE_DISABLE");
    }
    return i;
  }
}

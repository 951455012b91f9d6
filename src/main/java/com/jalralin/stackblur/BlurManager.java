/*
 * Blurs one bitmap, using the native stack blur when its library loaded and the Java version
 * otherwise. If the native processor throws during blur, the manager switches to the Java
 * processor for this and later calls and retries once. The single-thread executor is shared with
 * NativeBlurProcess, so native blur passes from every manager run one at a time.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模糊处理管理器
 *
 */
public final class BlurManager {

  private BlurProcess processor;
  private final Bitmap source;
  private Bitmap result;

  final static ExecutorService executor = Executors.newFixedThreadPool(1);
  private static volatile boolean nativeEnabled = true;
  
  /**
   * 创建一个模糊处理管理器
   * @param bitmap 要处理的图像
   */
  public BlurManager(Bitmap bitmap){
    source = bitmap;
    if (NativeBlurProcess.isLoaded()){
      processor = new NativeBlurProcess();
    } else {
      processor = new JavaBlurProcess();
    }
  }
  
  
  /**
   * 生成模糊图像
   * @param radius 半径
   * @return 模糊图像
   */
  public Bitmap blur(int radius){
    try {
      result = processor.blur(source, radius);
    } catch (Exception e) {
      e.printStackTrace();
      if (processor instanceof NativeBlurProcess){
        processor = new JavaBlurProcess();
        result = processor.blur(source, radius);
      }
    }
    return result;
  }
  

  /**
   * 是否支持本地处理模式
   */
  public static boolean isNativeSupported() {
    return NativeBlurProcess.isLoaded();
  }
}

package com.jalralin.stackblur;

import android.graphics.Bitmap;

/**
 * 模糊处理接口, NativeBlurProcess and JavaBlurProcess implement it.
 */
public interface BlurProcess {

  /**
   * Returns a blurred copy of source; source itself is left unchanged.
   * @param source 原图
   * @param radius 半径
   */
  public Bitmap blur(Bitmap source, float radius);
}

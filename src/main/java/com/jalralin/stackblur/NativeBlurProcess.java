/*
 * Blurs a bitmap through the native functionToBlur from the blur library, loaded once in the
 * static initializer. blur copies the source into a mutable ARGB_8888 bitmap and runs a pass-1
 * task and then a pass-2 task over that copy on BlurManager's executor, leaving the source
 * untouched.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class NativeBlurProcess implements BlurProcess {
  private static final class BlurTask implements Callable<Object> {
    private final Bitmap bitmap;
    private final int radius;
    
    private final int direction;
    
    private final int startOffset;
    private final int pass;
    
    public BlurTask(Bitmap bitmap, int radius, int pass) {
      this.bitmap=bitmap;
      this.radius=radius;
      this.direction=1;
      this.startOffset=0;
      this.pass=pass;
    }

    @Override
    public Object call() {
      functionToBlur(this.bitmap, this.radius, this.direction, this.startOffset, this.pass);
      return null;
    }
  }

  private static boolean nativeLoaded = false;
  static{
    // Any Throwable, such as UnsatisfiedLinkError when the library is missing, leaves nativeLoaded
    // false so BlurManager picks the Java processor.
    try {
      System.loadLibrary("blur");
      nativeLoaded = true;
    } catch (Throwable t) {
      nativeLoaded = false;
    }
  }
  
  public static boolean isLoaded(){
    return nativeLoaded;
  }
  
  private static native void functionToBlur(Bitmap originalBitmap, int radius, int direction, int startOffset, int pass);
  
  @Override
  public Bitmap blur(Bitmap source, float r) {
	// The radius is truncated, so 7.9 becomes 7.
	int radius = (int) r;
    Bitmap originalBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
    
    ArrayList<BlurTask> horizontal = new ArrayList<BlurTask>(1);
    ArrayList<BlurTask> vertical = new ArrayList<BlurTask>(1);
    for (int i=0;i<1;i++){
      horizontal.add(new BlurTask(originalBitmap, radius, 1));
      vertical.add(new BlurTask(originalBitmap, radius, 2));
    }
    
    // Waiting on every pass-1 future before submitting pass 2 keeps the passes in order on the
    // shared copy. Failures are rethrown as RuntimeException, which BlurManager catches to fall
    // back to Java.
    try {
      for (Future<Object> f : BlurManager.executor.invokeAll(horizontal)) {
        f.get();
      }
      for (Future<Object> f : BlurManager.executor.invokeAll(vertical)) {
        f.get();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      throw new RuntimeException(e.getCause());
    }
    
    return originalBitmap;
  }

}

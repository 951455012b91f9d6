package com.jalralin.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur in Java, used when the native "blur" library is not loaded. Each pixel becomes the
 * average of its row (then column) neighbours within the radius, weighted radius + 1 at the
 * centre down to 1 at the edge; pixels past the border repeat the edge pixel.
 */
class JavaBlurProcess implements BlurProcess {

  @Override
  public Bitmap blur(Bitmap source, float r) {
    // As in the native process, a fractional radius is truncated and the result is a mutable
    // ARGB_8888 copy.
    int radius = (int) r;
    Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
    if (radius < 1) {
      return result;
    }
    int w = result.getWidth();
    int h = result.getHeight();
    int[] pixels = new int[w * h];
    result.getPixels(pixels, 0, w, 0, 0, w, h);

    int[] line = new int[Math.max(w, h)];
    int[] out = new int[line.length];
    // horizontal pass, row by row
    for (int y = 0; y < h; y++) {
      System.arraycopy(pixels, y * w, line, 0, w);
      blurLine(line, out, w, radius);
      System.arraycopy(out, 0, pixels, y * w, w);
    }
    // vertical pass, column by column
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        line[y] = pixels[y * w + x];
      }
      blurLine(line, out, h, radius);
      for (int y = 0; y < h; y++) {
        pixels[y * w + x] = out[y];
      }
    }
    result.setPixels(pixels, 0, w, 0, 0, w, h);
    return result;
  }

  /**
   * One pass over n pixels. The weighted sum moves by one pixel per step: the pixels at and left
   * of the centre each lose one weight, and the r + 1 pixels right of it each gain one.
   */
  private static void blurLine(int[] in, int[] out, int n, int r) {
    int div = (r + 1) * (r + 1);
    for (int shift = 0; shift <= 24; shift += 8) {
      long sum = 0;
      long sumLeft = 0;   // pixels x - r .. x
      long sumRight = 0;  // pixels x + 1 .. x + r + 1
      for (int i = -r; i <= r; i++) {
        sum += (long) (r + 1 - Math.abs(i)) * channel(in, i, n, shift);
      }
      for (int i = -r; i <= 0; i++) {
        sumLeft += channel(in, i, n, shift);
      }
      for (int i = 1; i <= r + 1; i++) {
        sumRight += channel(in, i, n, shift);
      }
      for (int x = 0; x < n; x++) {
        int value = (int) ((sum + div / 2) / div);
        if (shift == 0) {
          out[x] = value;
        } else {
          out[x] |= value << shift;
        }
        sum += sumRight - sumLeft;
        sumLeft += channel(in, x + 1, n, shift) - channel(in, x - r, n, shift);
        sumRight += channel(in, x + r + 2, n, shift) - channel(in, x + 1, n, shift);
      }
    }
  }

  private static int channel(int[] in, int i, int n, int shift) {
    if (i < 0) {
      i = 0;
    } else if (i >= n) {
      i = n - 1;
    }
    return (in[i] >>> shift) & 0xff;
  }
}

/*
 * Plain holder for one encoded frame's position, length, time and flags.
 */
package com.jalralin.instashou.codec;

public final class FrameInfo
{
  public int offset;
  public int size;
  public long timestamp;
  public int flags;
}

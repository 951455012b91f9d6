/*
 * Opens the data and index files of a base path for random access. Its main use is to read the
 * timestamp of the final index record, which shows where a recorded stream ended.
 */
package com.jalralin.instashou.codec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FrameIndexFile
{
  private RandomAccessFile dataFile;
  private RandomAccessFile indexFile;
  
  public FrameIndexFile(String basePath)
    throws FileNotFoundException
  {
    // Mode rw creates either file if it is missing.
    this.dataFile = new RandomAccessFile(basePath + ".h264", "rw");
    this.indexFile = new RandomAccessFile(basePath + ".h", "rw");
  }
  
  // Each index record is 24 bytes and starts with the frame timestamp
  public final long readLastTimestamp()
  {
    long l = 0L;
    try
    {
      // An index shorter than one record, or any read error, yields 0. For a 72-byte index the
      // seek lands at 48, the start of the third record.
      if (this.indexFile.length() >= 24L)
      {
        this.indexFile.seek(this.indexFile.length() - 24L);
        l = this.indexFile.readLong();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return l;
  }
  
  public final void close()
  {
    if (this.dataFile != null) {
      try
      {
        this.dataFile.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    if (this.indexFile != null) {
      try
      {
        this.indexFile.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
}

/*
 * Reads back frames stored as two files that share a base path: an index of fixed-size records and
 * a data file of concatenated payloads. Each readFrame call takes the next index record and the
 * matching bytes from the data file, in order. It leaves the results in fields exposed by the
 * getters, which stay valid until the next call.
 */
package com.jalralin.instashou.codec;

import android.util.Log;

import com.jalralin.instashou.videoengine.VideoEngineLog;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class EncodedFrameFileReader
{
  private byte[] buffer;
  private FileInputStream dataStream;
  private int flags;
  private DataInputStream indexStream;
  private int size;
  private long timestamp;
  
  public final int getFlags()
  {
    return this.flags;
  }
  
  /**
   * The buffer is reused and may be longer than the current frame, so only the first getSize()
   * bytes belong to it.
   */
  public final byte[] getBuffer()
  {
    return this.buffer;
  }
  
  public final int getSize()
  {
    return this.size;
  }
  
  public final long getTimestamp()
  {
    return this.timestamp;
  }
  
  public EncodedFrameFileReader(String basePath)
    throws FileNotFoundException
  {
    this.dataStream = new FileInputStream(new File(basePath + ".h264"));
    try
    {
      this.indexStream = new DataInputStream(new FileInputStream(new File(basePath + ".h")));
    }
    catch (FileNotFoundException e)
    {
      // Closes the data stream that is already open, so a missing index file leaves no open handle
      // before the exception is rethrown.
      try
      {
        this.dataStream.close();
      }
      catch (IOException ignored) {}
      throw e;
    }
  }
  
  public final void close()
    throws IOException
  {
    try
    {
      this.dataStream.close();
    }
    finally
    {
      this.indexStream.close();
    }
  }
  
  // Returns 0 on success, 1 at end of file, 3 on a short read, 4 on an I/O error
  public final int readFrame()
  {
    int m = 0;
    try
    {
      this.timestamp = this.indexStream.readLong();
      this.size = this.indexStream.readInt();
      this.flags = this.indexStream.readInt();
      // Skips the stored data offset; payloads are read sequentially instead, so index records
      // must follow payload order.
      this.indexStream.skipBytes(8);
      int i = this.size;
      if ((this.buffer == null) || (this.buffer.length < i)) {
        this.buffer = new byte[i];
      }
      // When the data file returns fewer bytes than the record states, the result is 3, but
      // timestamp, size and flags already hold the new record.
      if (this.dataStream.read(this.buffer, 0, this.size) != this.size) {
        m = 3;
      } else {
        Log.e("", "encodedTimestamp = " + this.timestamp + ", flags=" + this.flags);
      }
    }
    catch (EOFException e)
    {
      m = 1;
    }
    catch (IOException e)
    {
      VideoEngineLog.logError("EncodedFrameFileReader", "IOException:" + e.getMessage());
      e.printStackTrace();
      m = 4;
    }
    return m;
  }
}

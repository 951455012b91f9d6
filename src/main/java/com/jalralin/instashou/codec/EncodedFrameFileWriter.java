/*
 * Appends encoded frames to a data file and a matching index, both opened in append mode under one
 * base path. Each accepted frame adds one 24-byte index record (timestamp, size, flags, data
 * offset) and then its payload bytes. This is the layout EncodedFrameFileReader reads.
 */
package com.jalralin.instashou.codec;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class EncodedFrameFileWriter
{
  private long bytesWritten = 0L;
  private FileOutputStream dataStream;
  private boolean hasFrames = false;
  private DataOutputStream indexStream;
  private long lastTimestamp = 0L;
  
  public EncodedFrameFileWriter(String basePath)
    throws FileNotFoundException
  {
    File dataFile = new File(basePath + ".h264");
    // A non-empty existing data file counts as already holding frames, so flag-2 frames are
    // dropped when writing resumes.
    this.hasFrames = dataFile.length() > 0L;
    this.bytesWritten = 0L;
    this.dataStream = new FileOutputStream(dataFile, true);
    this.indexStream = new DataOutputStream(new FileOutputStream(new File(basePath + ".h"), true));
  }
  
  public final boolean writeFrame(long presentationTimeUs, byte[] data, int offset, int size, int flags)
    throws IOException
  {
    // Returns false without writing for null streams or data, a negative offset, an empty frame or
    // a range past the array end.
    if ((this.dataStream == null) || (this.indexStream == null) || (data == null) || (offset < 0) || (size <= 0) || (data.length < offset + size)) {
      return false;
    }
    // A frame with flags 2 is only written while nothing has been written yet
    if ((flags != 2) || (!this.hasFrames))
    {
      this.indexStream.writeLong(presentationTimeUs);
      this.indexStream.writeInt(size);
      this.indexStream.writeInt(flags);
      // bytesWritten counts only the bytes written through this instance, starting from zero.
      this.indexStream.writeLong(this.bytesWritten);
      this.dataStream.write(data, offset, size);
      this.bytesWritten += size;
      this.lastTimestamp = presentationTimeUs;
      this.hasFrames = true;
    }
    // A skipped flag-2 frame still returns true.
    return true;
  }
  
  public final void close()
  {
    // Each stream is closed in its own try, so a failure on the index does not keep the data
    // stream open.
    if (this.indexStream != null) {
      try
      {
        this.indexStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    if (this.dataStream != null) {
      try
      {
        this.dataStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
}

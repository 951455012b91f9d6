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
  
  public EncodedFrameFileWriter(String paramString)
    throws FileNotFoundException
  {
    File localFile = new File(paramString + ".h264");
    // If the data file already has bytes, a flags-2 frame is dropped when appending.
    this.hasFrames = localFile.length() > 0L;
    // Stored offsets count only bytes written by this instance, starting at 0 even when appending.
    this.bytesWritten = 0L;
    this.dataStream = new FileOutputStream(localFile, true);
    this.indexStream = new DataOutputStream(new FileOutputStream(new File(paramString + ".h"), true));
  }
  
  public final boolean writeFrame(long paramLong, byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3)
    throws IOException
  {
    // Rejects a null array, a negative offset, an empty frame or a range past the array end;
    // nothing is written.
    if ((this.dataStream == null) || (this.indexStream == null) || (paramArrayOfByte == null) || (paramInt1 < 0) || (paramInt2 <= 0) || (paramArrayOfByte.length < paramInt1 + paramInt2)) {
      return false;
    }
    // A frame with flags 2 is only written while nothing has been written yet
    if ((paramInt3 != 2) || (!this.hasFrames))
    {
      this.indexStream.writeLong(paramLong);
      this.indexStream.writeInt(paramInt2);
      this.indexStream.writeInt(paramInt3);
      // Record is timestamp 8 + size 4 + flags 4 + offset 8 = 24 bytes, the layout the readers
      // expect.
      this.indexStream.writeLong(this.bytesWritten);
      this.dataStream.write(paramArrayOfByte, paramInt1, paramInt2);
      this.bytesWritten += paramInt2;
      this.lastTimestamp = paramLong;
      this.hasFrames = true;
    }
    // Also true when a flags-2 frame was dropped.
    return true;
  }
  
  public final void close()
  {
    if (this.indexStream != null) {
      try
      {
        this.indexStream.close();
      }
      catch (IOException localIOException1)
      {
        localIOException1.printStackTrace();
      }
    }
    if (this.dataStream != null) {
      try
      {
        this.dataStream.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
      }
    }
  }
}

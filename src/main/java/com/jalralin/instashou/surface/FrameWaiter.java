package com.jalralin.instashou.surface;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.util.concurrent.TimeoutException;

/**
 * The surface the decoder draws into. Each decoded frame is waited for, then latched into an
 * external (OES) texture for the renderer. The texture is made on the first updateTexture, on the
 * thread whose GL context is current there.
 */
public class FrameWaiter implements SurfaceTexture.OnFrameAvailableListener {

    private static final long FRAME_TIMEOUT_MS = 2500L;

    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private int textureId = -1;

    public FrameWaiter(int width, int height) {
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Also told of every frame, after the waiter.
     */
    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        frameListener = listener;
    }

    public void reset() {
        synchronized (frameLock) {
            frameAvailable = false;
        }
    }

    public void awaitNewImage() throws TimeoutException, InterruptedException {
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException("frame wait timed out");
                }
                frameLock.wait(left);
            }
            frameAvailable = false;
        }
    }

    /**
     * Latches the newest frame and returns its texture id. width and height are the source's.
     */
    public int updateTexture(int width, int height) {
        if (textureId == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            surfaceTexture.attachToGLContext(textureId);
        }
        surfaceTexture.updateTexImage();
        return textureId;
    }

    /**
     * Frees the surface and its buffers. The texture goes with the GL context it was made in.
     */
    public void release() {
        surface.release();
        surfaceTexture.release();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
        SurfaceTexture.OnFrameAvailableListener listener = frameListener;
        if (listener != null) {
            listener.onFrameAvailable(st);
        }
    }
}

package com.jalralin.instashou.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.jalralin.util.DebugLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL view that reads the GPU's renderer name once its surface exists, then posts message 8 with
 * itself as obj to the handler given to startTest.
 */
public class GpuTestView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private Handler handler;
    private volatile String gpuModel;

    public GpuTestView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The surface may come before or after this call; the message is sent once both are there.
     */
    public synchronized void startTest(Handler handler) {
        this.handler = handler;
        if (gpuModel != null) {
            sendResult();
        }
    }

    private synchronized void sendResult() {
        // The test runs once: the handler is dropped after its message.
        Handler target = handler;
        handler = null;
        if (target != null) {
            target.sendMessage(Message.obtain(target, 8, this));
        }
    }

    public String getGpuModel() {
        return gpuModel;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gpuModel = GLES20.glGetString(GLES20.GL_RENDERER);
        if (gpuModel == null) {
            gpuModel = "";
        }
        DebugLog.log("GpuTestView", "gpuModel=" + gpuModel);
        sendResult();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}

package com.jalralin.instashou.encode;

/**
 * Receives the start, a progress value from 0 to 100 that only rises, and the final result code of
 * one encode run.
 */
public interface EncodeListener {

    /**
     * 开始编码时回调
     */
    public void onStart();

    /**
     * 编码完成时回调
     *
     * @param result 编码结果码
     */
    public void onFinish(int result);

    /**
     * 编码进度更新时回调
     *
     * @param progress
     *            0-100
     */
    public void onProgress(int progress);
}

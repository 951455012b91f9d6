package com.jalralin.instashou.videoengine;

/**
 * What the engine encodes: sizes, rates and files. duration is in µs, the start times in ms.
 */
public class EncodeInfo {
    public long duration;
    public float frameRate;
    public int bitRate;
    public int iFrameInterval;
    public int width;
    public int height;
    public String dstVideoFile;
    public String audioFile;
    public String orgVideoFile;
    public String intermediateAudioFile;
    public String intermediateVideoFile;
    public long audioStartTime;
    public long startTime;
    public float musicVolume;
    public float orgSoundVolume;
    public long audioFadeDuration;
}

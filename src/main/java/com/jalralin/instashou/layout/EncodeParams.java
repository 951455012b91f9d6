/*
 * Holds the settings for one video save as public fields that the setters fill one value at a
 * time, and writes them to and from JSON text. toString() builds the JSON, and toBundle() puts
 * that text under one key. fromString() and fromBundle() parse it back through read(), which needs
 * every scalar key and treats absent paths, arrays and the overlay list as null. Fields that are
 * null are left out of the JSON, so they read back as null rather than as empty values.
 */
package com.jalralin.instashou.layout;

import android.os.Bundle;

import com.jalralin.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything a video save needs. The editor builds it, stores it under "VideoTransCodeInfo" and
 * sends it to the video service, which keeps it under "saveparaminfo"; the result screens read it
 * back from there. toString() is that stored form (JSON), and toBundle() carries the same text.
 * Times are milliseconds and bit rates kbps.
 */
public final class EncodeParams {

    /**
     * The only key toBundle() writes and fromBundle() reads; changing it orphans bundles written
     * under the old name.
     */
    private static final String KEY_BUNDLE = "EncodeParams";

    /** An overlay image (frame, text, sticker or watermark) drawn between two times. */
    public static final class OverlayInfo {
        public int index;
        public int x;
        public int y;
        public int startTime;
        public int endTime;
    }

    public String orgVideoFile;
    public String dstVideoFile;
    public String intermediateAudioFile;
    /** A base path: the encoder writes "&lt;base&gt;.h264" and its index "&lt;base&gt;.h". */
    public String intermediateVideoFile;
    public String audioFile;
    public String watermarkFolderPath;
    public String frameMaskPath;
    public String bgColor;
    public long startTime;
    public long duration;
    public int audioStartTime;
    public int audioRepeat;
    public int audioSampleRate;
    public int audioBitRate;
    public int bitRate;
    public float fps;
    public int videoCodec;
    public int avcProfileLevel;
    public int videoWidth;
    public int videoHeight;
    public int scaledWidth;
    public int scaledHeight;
    public int orgWidth;
    public int orgHeight;
    public float offsetX;
    public float offsetY;
    public int[] cropInfo;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public int rotation;
    /** 7 keeps the original ratio. */
    public int positionMode;
    public int videoFileRotation;
    public float[] videoTransform;
    public float musicVolume;
    public float orgSoundVolume;
    /** {0, 0, fade start, fade duration}, or null for no fade. */
    public int[] audioFadeInfo;
    public float orgWidthHeightRatio;
    public float blurRadius;
    public float blurSize;
    public int blurLevel;
    public float[] blurBgModelMatrix;
    public boolean isBlurFix;
    public List<OverlayInfo> watermarkInfos;

    public final void setBlurFix(boolean blurFix) {
        isBlurFix = blurFix;
    }

    public final void setOrgVideoFilePath(String path) {
        orgVideoFile = path;
    }

    public final void setOutputFilePath(String path) {
        dstVideoFile = path;
    }

    /**
     * Kept as "#AARRGGBB", the text EncodeTask parses with Color.parseColor.
     */
    public final void setBgColor(int color) {
        // %08X writes all 32 bits with the alpha first, so opaque black (0xFF000000) becomes
        // "#FF000000" and the alpha byte is never dropped.
        bgColor = String.format("#%08X", color);
    }

    public final void setDstVideoWidth(int width) {
        videoWidth = width;
    }

    public final void setDstVideoHeight(int height) {
        videoHeight = height;
    }

    public final void setIntermediateFile(String audio, String video) {
        intermediateAudioFile = audio;
        intermediateVideoFile = video;
    }

    public final void setSelectedTime(int start, int end) {
        startTime = start;
        // Stores a length, not an end time: start 2000 and end 7000 give startTime 2000 and
        // duration 5000.
        duration = end - start;
    }

    public final void setBitRate(int kbps) {
        bitRate = kbps;
    }

    public final void setFPS(float fps) {
        this.fps = fps;
    }

    public final void setVideoCodec(int codec) {
        videoCodec = codec;
    }

    public final void setAudioFileInfo(String path, int start, int repeat) {
        audioFile = path;
        audioStartTime = start;
        audioRepeat = repeat;
    }

    public final void setAudioVolume(float videoVolume, float music) {
        orgSoundVolume = videoVolume;
        musicVolume = music;
    }

    public final void setAudioEncodeParam(int sampleRate, int kbps) {
        audioSampleRate = sampleRate;
        audioBitRate = kbps;
    }

    public final void setAudioFadeInfo(int[] fadeInfo) {
        audioFadeInfo = fadeInfo;
    }

    public final void setOrginalVideoSize(int width, int height) {
        orgWidth = width;
        orgHeight = height;
    }

    public final void setScaledVideoSize(int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    public final void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** {x, y, width, height}, or null for the whole frame. */
    public final void setCropInfo(int[] crop) {
        cropInfo = crop;
    }

    public final void setFlip(boolean horizontal, boolean vertical) {
        flipHorizontal = horizontal;
        flipVertical = vertical;
    }

    /** Quarter turns. */
    public final void setRotation(int quarterTurns) {
        rotation = quarterTurns;
    }

    public final void setPositionMode(int mode) {
        positionMode = mode;
    }

    public final void setFrameMaskPath(String path) {
        frameMaskPath = path;
    }

    public final void setWatermarkInfos(String folder, List<OverlayInfo> infos) {
        watermarkFolderPath = folder;
        watermarkInfos = infos;
    }

    public final void setAVCProfileLevel(int level) {
        avcProfileLevel = level;
    }

    public final void setVideoFileRotation(int degrees) {
        videoFileRotation = degrees;
    }

    public final void setVideoTransform(float[] transform) {
        videoTransform = transform;
    }

    public final void setOriginalWidthHeightRatio(float ratio) {
        orgWidthHeightRatio = ratio;
    }

    public final void setBlurBgInfo(float radius, float scale, int level, float[] transform) {
        blurRadius = radius;
        blurSize = scale;
        blurLevel = level;
        blurBgModelMatrix = transform;
    }

    /**
     * The overlays in the order the renderer indexes them; empty when there are none.
     */
    public static OverlayInfo[] getWatermarkInfoArray(EncodeParams params) {
        // Never returns null, so callers can loop over the result without a check.
        if (params.watermarkInfos == null) {
            return new OverlayInfo[0];
        }
        // The array is new, but it holds the same OverlayInfo objects as the list.
        return params.watermarkInfos.toArray(new OverlayInfo[params.watermarkInfos.size()]);
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE, toString());
        return bundle;
    }

    /**
     * A bundle without params, or with broken ones, leaves this object as it was.
     */
    public final void fromBundle(Bundle bundle) {
        // A null bundle and a bundle without the key are both treated as nothing to read.
        String text = bundle == null ? null : bundle.getString(KEY_BUNDLE);
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Parses into a throwaway object first. read() assigns fields as it goes, so a key
            // missing halfway would leave this object half overwritten. A failure here throws
            // before any field of this object changes.
            new EncodeParams().read(json);
            read(json);
        } catch (JSONException e) {
            DebugLog.log("EncodeParams", "fromBundle failed: " + e.getMessage());
        }
    }

    /**
     * Returns null for null or text that is not a stored EncodeParams.
     */
    public static EncodeParams fromString(String text) {
        if (text == null) {
            return null;
        }
        try {
            EncodeParams params = new EncodeParams();
            // Any missing scalar key or malformed overlay makes read() throw, so a partly filled
            // object is never returned.
            params.read(new JSONObject(text));
            return params;
        } catch (JSONException e) {
            DebugLog.log("EncodeParams", "fromString failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * A one-line text of the main fields, and the number of overlays (0 when the list is null);
     * unlike toString() it cannot be parsed back.
     */
    public final String getParamDescription() {
        return "org=" + orgVideoFile + ", dst=" + dstVideoFile + ", audio=" + audioFile
                + ", time=" + startTime + "+" + duration + ", size=" + videoWidth + "x" + videoHeight
                + ", scaled=" + scaledWidth + "x" + scaledHeight + ", org=" + orgWidth + "x" + orgHeight
                + ", rotation=" + videoFileRotation + ", fps=" + fps + ", bitRate=" + bitRate
                + ", codec=" + videoCodec + ", profile=" + avcProfileLevel + ", positionMode=" + positionMode
                + ", blurLevel=" + blurLevel + ", overlays=" + (watermarkInfos == null ? 0 : watermarkInfos.size());
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            // With Android's org.json, putting a null value removes the key, so null strings and
            // arrays are simply absent, and read() turns an absent key back into null.
            json.put("orgVideoFile", orgVideoFile);
            json.put("dstVideoFile", dstVideoFile);
            json.put("intermediateAudioFile", intermediateAudioFile);
            json.put("intermediateVideoFile", intermediateVideoFile);
            json.put("audioFile", audioFile);
            json.put("watermarkFolderPath", watermarkFolderPath);
            json.put("frameMaskPath", frameMaskPath);
            json.put("bgColor", bgColor);
            json.put("startTime", startTime);
            json.put("duration", duration);
            json.put("audioStartTime", audioStartTime);
            json.put("audioRepeat", audioRepeat);
            json.put("audioSampleRate", audioSampleRate);
            json.put("audioBitRate", audioBitRate);
            json.put("bitRate", bitRate);
            // The floats are widened to double because JSONObject takes doubles; read() narrows
            // them back with a float cast.
            json.put("fps", (double) fps);
            json.put("videoCodec", videoCodec);
            json.put("avcProfileLevel", avcProfileLevel);
            json.put("videoWidth", videoWidth);
            json.put("videoHeight", videoHeight);
            json.put("scaledWidth", scaledWidth);
            json.put("scaledHeight", scaledHeight);
            json.put("orgWidth", orgWidth);
            json.put("orgHeight", orgHeight);
            json.put("offsetX", (double) offsetX);
            json.put("offsetY", (double) offsetY);
            json.put("cropInfo", ints(cropInfo));
            json.put("flipHorizontal", flipHorizontal);
            json.put("flipVertical", flipVertical);
            json.put("rotation", rotation);
            json.put("positionMode", positionMode);
            json.put("videoFileRotation", videoFileRotation);
            json.put("videoTransform", floats(videoTransform));
            json.put("musicVolume", (double) musicVolume);
            json.put("orgSoundVolume", (double) orgSoundVolume);
            json.put("audioFadeInfo", ints(audioFadeInfo));
            json.put("orgWidthHeightRatio", (double) orgWidthHeightRatio);
            json.put("blurRadius", (double) blurRadius);
            json.put("blurSize", (double) blurSize);
            json.put("blurLevel", blurLevel);
            json.put("blurBgModelMatrix", floats(blurBgModelMatrix));
            json.put("isBlurFix", isBlurFix);
            // A null list writes no key and reads back as null, while an empty list writes [] and
            // reads back as an empty list.
            if (watermarkInfos != null) {
                JSONArray overlays = new JSONArray();
                for (OverlayInfo info : watermarkInfos) {
                    // Each overlay is stored as a five-number array in a fixed order: index, x, y,
                    // start, end. read() takes the values back by position 0 to 4, so the two
                    // orders must match.
                    overlays.put(new JSONArray().put(info.index).put(info.x).put(info.y)
                            .put(info.startTime).put(info.endTime));
                }
                json.put("watermarkInfos", overlays);
            }
            return json.toString();
        } catch (JSONException e) {
            // Only a NaN or infinite float is refused.
            DebugLog.log("EncodeParams", "toString failed: " + e.getMessage());
            // The fallback is Object's class-and-hash text, which fromString() rejects with null
            // and fromBundle() logs and ignores.
            return super.toString();
        }
    }

    private void read(JSONObject json) throws JSONException {
        // The null fallback returns null for a key that is absent, which is how toString() stores
        // a null string.
        orgVideoFile = json.optString("orgVideoFile", null);
        dstVideoFile = json.optString("dstVideoFile", null);
        intermediateAudioFile = json.optString("intermediateAudioFile", null);
        intermediateVideoFile = json.optString("intermediateVideoFile", null);
        audioFile = json.optString("audioFile", null);
        watermarkFolderPath = json.optString("watermarkFolderPath", null);
        frameMaskPath = json.optString("frameMaskPath", null);
        bgColor = json.optString("bgColor", null);
        // getLong, getInt, getDouble and getBoolean throw when the key is absent, so every scalar
        // here must be present in the text.
        startTime = json.getLong("startTime");
        duration = json.getLong("duration");
        audioStartTime = json.getInt("audioStartTime");
        audioRepeat = json.getInt("audioRepeat");
        audioSampleRate = json.getInt("audioSampleRate");
        audioBitRate = json.getInt("audioBitRate");
        bitRate = json.getInt("bitRate");
        fps = (float) json.getDouble("fps");
        videoCodec = json.getInt("videoCodec");
        avcProfileLevel = json.getInt("avcProfileLevel");
        videoWidth = json.getInt("videoWidth");
        videoHeight = json.getInt("videoHeight");
        scaledWidth = json.getInt("scaledWidth");
        scaledHeight = json.getInt("scaledHeight");
        orgWidth = json.getInt("orgWidth");
        orgHeight = json.getInt("orgHeight");
        offsetX = (float) json.getDouble("offsetX");
        offsetY = (float) json.getDouble("offsetY");
        cropInfo = ints(json.optJSONArray("cropInfo"));
        flipHorizontal = json.getBoolean("flipHorizontal");
        flipVertical = json.getBoolean("flipVertical");
        rotation = json.getInt("rotation");
        positionMode = json.getInt("positionMode");
        videoFileRotation = json.getInt("videoFileRotation");
        videoTransform = floats(json.optJSONArray("videoTransform"));
        musicVolume = (float) json.getDouble("musicVolume");
        orgSoundVolume = (float) json.getDouble("orgSoundVolume");
        audioFadeInfo = ints(json.optJSONArray("audioFadeInfo"));
        orgWidthHeightRatio = (float) json.getDouble("orgWidthHeightRatio");
        blurRadius = (float) json.getDouble("blurRadius");
        blurSize = (float) json.getDouble("blurSize");
        blurLevel = json.getInt("blurLevel");
        blurBgModelMatrix = floats(json.optJSONArray("blurBgModelMatrix"));
        isBlurFix = json.getBoolean("isBlurFix");
        JSONArray overlays = json.optJSONArray("watermarkInfos");
        // Cleared first so a list from an earlier value does not survive when the text has no
        // overlays.
        watermarkInfos = null;
        if (overlays != null) {
            watermarkInfos = new ArrayList<OverlayInfo>();
            for (int i = 0; i < overlays.length(); i++) {
                // Each element must itself be an array of at least five numbers, or the call
                // throws and the whole read fails.
                JSONArray o = overlays.getJSONArray(i);
                OverlayInfo info = new OverlayInfo();
                info.index = o.getInt(0);
                info.x = o.getInt(1);
                info.y = o.getInt(2);
                info.startTime = o.getInt(3);
                info.endTime = o.getInt(4);
                watermarkInfos.add(info);
            }
        }
    }

    /**
     * Returns null for a null array so that put() drops the key rather than storing an empty
     * array.
     */
    private static JSONArray ints(int[] values) {
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (int v : values) {
            array.put(v);
        }
        return array;
    }

    private static int[] ints(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    /**
     * Declares JSONException because putting a NaN or infinite double is rejected.
     */
    private static JSONArray floats(float[] values) throws JSONException {
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (float v : values) {
            array.put((double) v);
        }
        return array;
    }

    private static float[] floats(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }
}

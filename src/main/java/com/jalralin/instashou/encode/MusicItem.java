/*
 * Renders one output frame of a hardware save with OpenGL ES 2.0. Setters come first, then prepare
 * builds frameMatrix and stores the instance as current. For each frame, setOutputSize, setTexture
 * and setTimestamp feed draw, which clears to the background colour, may draw the external video
 * texture through the blur background matrix, draws it again through frameMatrix, and then blends
 * in each overlay whose time window holds the timestamp. The first draw compiles both programs and
 * uploads every overlay picture, so the watermark list and folder must be set before it.
 */
package com.jalralin.instashou.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.render.BlurParams;
import com.jalralin.util.DebugLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL frame renderer of a hardware save: background (colour, or the frame itself scaled up
 * behind it when blur is on), the video frame placed by the edit transform and the file's
 * rotation, then the overlay pictures (frame, text, stickers, watermark) shown at this time.
 * GL objects are made on the first draw, on the thread whose context is current.
 */
public class MusicItem {

    /**
     * One vertex shader for both programs: positions go through uMVP and texture coordinates pass
     * unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVP;\n"
            + "attribute vec4 aPos;\n"
            + "attribute vec2 aTex;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "  gl_Position = uMVP * aPos;\n"
            + "  vTex = aTex;\n"
            + "}\n";
    /**
     * Samples the decoder's output, which arrives as an external OES texture and needs this
     * extension and sampler type.
     */
    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform samplerExternalOES sTex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTex, vTex);\n"
            + "}\n";
    /**
     * Samples ordinary 2D textures, the overlay pictures uploaded from bitmaps.
     */
    private static final String FRAGMENT_2D =
            "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform sampler2D sTex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTex, vTex);\n"
            + "}\n";
    /** a quad over the whole output; the picture's top row at the top */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs v=1 with the bottom vertices and v=0 with the top ones, since texImage2D stores a
     * bitmap's first row at v=0.
     */
    private static final float[] QUAD_TEX = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * One static slot, so a single renderer is current at a time; prepare replaces it and release
     * clears it.
     */
    private static MusicItem current;

    private BlurParams blurParams;
    private float[] videoTransform;
    private EncodeParams.OverlayInfo[] watermarks;
    private String watermarkFolder;
    /**
     * Degrees; prepare turns the frame by its negative about the z axis.
     */
    private float rotation;
    private int outputWidth;
    private int outputHeight;
    /**
     * Compared with each overlay's startTime and endTime, and both ends count as inside.
     */
    private long timestamp;
    /**
     * -1 means there is no frame yet, and draw then only clears to the background.
     */
    private int texture = -1;

    /**
     * videoTransform times the rotation, built by prepare and used as the MVP of the main video
     * quad.
     */
    private final float[] frameMatrix = new float[16];
    private FloatBuffer quad;
    private FloatBuffer quadTex;
    /**
     * 0 until setupGl runs, which is how draw tells that GL objects are not built yet.
     */
    private int oesProgram;
    private int bitmapProgram;
    /**
     * Parallel to watermarks: one texture id for each overlay, 0 where the picture did not load.
     */
    private int[] overlayTextures;
    /**
     * Pixel width and height for each overlay, packed as [w0, h0, w1, h1, ...].
     */
    private int[] overlaySizes;

    public MusicItem() {
    }

    /**
     * The renderer last prepared, drawn by the engine.
     */
    public static MusicItem getCurrent() {
        return current;
    }

    public void setBlurParams(BlurParams blurParams) {
        this.blurParams = blurParams;
    }

    public void setVideoTransform(float[] videoTransform) {
        this.videoTransform = videoTransform;
    }

    public void setWatermarks(EncodeParams.OverlayInfo[] watermarks) {
        this.watermarks = watermarks;
    }

    /**
     * Overlay n is the picture "n.png" in this folder.
     */
    public void setWatermarkFolder(String folder) {
        this.watermarkFolder = folder;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Works out the frame's placement and makes this the renderer the engine draws.
     */
    public void prepare() {
        float[] rotate = new float[16];
        // Rotation about z by -rotation degrees; e.g. rotation 90 gives a -90° turn.
        Matrix.setRotateM(rotate, 0, -rotation, 0f, 0f, 1f);
        if (videoTransform != null && videoTransform.length == 16) {
            // multiplyMM(result, lhs, rhs) gives videoTransform × rotate, so a vertex is rotated
            // first and then transformed; an array that is not exactly 16 long is ignored and the
            // rotation alone is used.
            Matrix.multiplyMM(frameMatrix, 0, videoTransform, 0, rotate, 0);
        } else {
            System.arraycopy(rotate, 0, frameMatrix, 0, 16);
        }
        current = this;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * ms from the start of the saved part; decides which overlays show.
     */
    public void setTimestamp(long ms) {
        timestamp = ms;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    public void draw() {
        // oesProgram stays 0 until the first draw, so programs and overlay textures are built once
        // for each instance.
        if (oesProgram == 0) {
            setupGl();
        }
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // Colour from the blur params, or black without them; channels are scaled from 0–255 to
        // 0–1 and alpha is always opaque.
        int bgColor = blurParams != null ? blurParams.getBgColor() : Color.BLACK;
        GLES20.glClearColor(Color.red(bgColor) / 255f, Color.green(bgColor) / 255f, Color.blue(bgColor) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // With no frame texture the output is only the cleared background, with no overlays.
        if (texture == -1) {
            return;
        }
        // Video layers are drawn without blending, the background quad first so that the frame
        // covers it.
        GLES20.glDisable(GLES20.GL_BLEND);
        // The background layer needs blur params, a level of 0 or more and a 16-value matrix; it
        // samples the same frame texture through that matrix.
        if (blurParams != null && blurParams.getBlurLevel() >= 0 && blurParams.getBgMatrix() != null
                && blurParams.getBgMatrix().length == 16) {
            drawQuad(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture, blurParams.getBgMatrix());
        }
        drawQuad(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture, frameMatrix);
        drawOverlays();
    }

    private void drawOverlays() {
        if (watermarks == null) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added unscaled and the destination kept in proportion to 1 - source
        // alpha, which fits pixels whose colour is already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        float[] m = new float[16];
        for (int i = 0; i < watermarks.length; i++) {
            EncodeParams.OverlayInfo info = watermarks[i];
            // Skips overlays whose picture did not load and any outside their [startTime, endTime]
            // window.
            if (overlayTextures[i] == 0 || timestamp < info.startTime || timestamp > info.endTime) {
                continue;
            }
            // Maps the pixel box (x, y from the top left, bitmap size) to clip space, where x runs
            // -1..1; e.g. output 720 wide, x=360, width 180 gives left 0 and right 0.5.
            float left = 2f * info.x / outputWidth - 1f;
            float right = 2f * (info.x + overlaySizes[2 * i]) / outputWidth - 1f;
            // y flips because pixel y grows downward and clip y upward; e.g. output 1280 high,
            // y=0, height 128 gives top 1 and bottom 0.8.
            float top = 1f - 2f * info.y / outputHeight;
            float bottom = 1f - 2f * (info.y + overlaySizes[2 * i + 1]) / outputHeight;
            Matrix.setIdentityM(m, 0);
            // Moving to the box centre and then scaling the -1..1 quad by half the box size makes
            // the quad cover exactly the box.
            Matrix.translateM(m, 0, (left + right) / 2f, (top + bottom) / 2f, 0f);
            Matrix.scaleM(m, 0, (right - left) / 2f, (top - bottom) / 2f, 1f);
            drawQuad(bitmapProgram, GLES20.GL_TEXTURE_2D, overlayTextures[i], m);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawQuad(int program, int target, int textureId, float[] mvp) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The sampler reads texture unit 0; uniform and attribute locations are looked up on every
        // draw rather than cached.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTex"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVP"), 1, false, mvp, 0);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, quadTex);
        // Four vertices as a triangle strip make the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Arrays are disabled again so the next quad, which may use the other program, starts from
        // a known state.
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
    }

    private void setupGl() {
        quad = toBuffer(QUAD);
        quadTex = toBuffer(QUAD_TEX);
        oesProgram = buildProgram(FRAGMENT_OES);
        bitmapProgram = buildProgram(FRAGMENT_2D);
        int count = watermarks != null ? watermarks.length : 0;
        overlayTextures = new int[count];
        overlaySizes = new int[2 * count];
        for (int i = 0; i < count; i++) {
            // Files are named by the overlay's index field, not by its place in the array.
            Bitmap bitmap = BitmapFactory.decodeFile(watermarkFolder + "/" + watermarks[i].index + ".png");
            // A missing or undecodable picture leaves texture id 0, which drawOverlays skips.
            if (bitmap == null) {
                DebugLog.i("MusicItem", "overlay " + watermarks[i].index + " missing in " + watermarkFolder);
                continue;
            }
            int[] id = new int[1];
            GLES20.glGenTextures(1, id, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
            // Linear filtering with edge clamping, so texels from the opposite border do not bleed
            // in at the edges.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            overlayTextures[i] = id[0];
            overlaySizes[2 * i] = bitmap.getWidth();
            overlaySizes[2 * i + 1] = bitmap.getHeight();
            // The pixels now live in the texture, so the bitmap is freed at once.
            bitmap.recycle();
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads vertex data from native memory: a direct buffer in the platform byte order, 4
        // bytes per float, rewound so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int buildProgram(String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link throws with the driver's log, so the draw that started setup fails with
        // it.
        if (status[0] == 0) {
            throw new IllegalStateException("link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Compile errors throw with the shader's info log rather than leave a program that draws
        // nothing.
        if (status[0] == 0) {
            throw new IllegalStateException("compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Drops the renderer of the save that ended; its GL objects go with the engine's context.
     */
    public static void release() {
        current = null;
    }
}

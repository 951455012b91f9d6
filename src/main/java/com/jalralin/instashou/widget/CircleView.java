/*
 * Draws a circular thumbnail or a grey disc, with optional text on a darkened band. setThumbnail
 * builds a BitmapShader, and onDraw positions it on each frame through shaderMatrix, so the
 * picture follows the view's current size.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button showing a thumbnail cropped to a circle, with an optional text (a video's
 * duration) along its lower part. Without a thumbnail it draws a plain grey disc.
 */
public class CircleView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap thumbnail;
    private String durationText;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fillPaint.setColor(Color.rgb(200, 200, 200));
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        this.textBgPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public final void setThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
        if (bitmap != null) {
            // CLAMP repeats the edge pixels, which stay hidden because the scaled bitmap covers
            // the circle's whole bounding square.
            this.bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            this.bitmapPaint.setShader(null);
        }
        invalidate();
    }

    /**
     * null clears the text.
     */
    public final void setDurationText(String text) {
        this.durationText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest circle that fits; a view with no width or no height is skipped.
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        // A recycled bitmap falls back to the grey disc. The shader is non-null here because
        // setThumbnail set it along with the bitmap.
        if (this.thumbnail != null && !this.thumbnail.isRecycled()) {
            // Centre-crop: the shorter side of the bitmap fills the diameter.
            float scale = 2 * radius / Math.min(this.thumbnail.getWidth(), this.thumbnail.getHeight());
            this.shaderMatrix.setScale(scale, scale);
            // Example: a 200x100 bitmap in a 100-pixel view gives radius 50 and scale 1, and a
            // shift of (-50, 0) centres it, so 50 pixels on each side fall outside the circle.
            this.shaderMatrix.postTranslate(cx - this.thumbnail.getWidth() * scale / 2f,
                    cy - this.thumbnail.getHeight() * scale / 2f);
            this.bitmapPaint.getShader().setLocalMatrix(this.shaderMatrix);
            canvas.drawCircle(cx, cy, radius, this.bitmapPaint);
        } else {
            canvas.drawCircle(cx, cy, radius, this.fillPaint);
        }
        if (this.durationText != null) {
            // A dark band across the lower third keeps the text readable on any picture.
            canvas.save();
            // The clip cuts the dark disc off above cy + radius / 3, so only its lower part shows.
            canvas.clipRect(0, cy + radius / 3f, getWidth(), getHeight());
            canvas.drawCircle(cx, cy, radius, this.textBgPaint);
            canvas.restore();
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs on cy + 2r/3. That point is midway between the band's top and the circle's
            // bottom.
            float baseline = cy + radius * 2f / 3f - (this.textPaint.ascent() + this.textPaint.descent()) / 2f;
            canvas.drawText(this.durationText, cx, baseline, this.textPaint);
        }
    }
}

/*
 * Draws a SeekBar's track: a thin gray rounded bar centered vertically, then a pink rounded
 * rectangle from the current progress position to the right end at full canvas height. Sizes are
 * read from the bound SeekBar on each draw, and nothing is drawn when it is null.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.jalralin.util.AppUtils;

public final class ProgressTrackDrawable extends Drawable
{
    private SeekBar seekBar;
    /**
     * Track thickness in pixels; the constructor replaces the initial 10 with 5dp converted to
     * pixels.
     */
    private int barHeight = 10;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF backgroundRect = new RectF();
    private RectF progressRect = new RectF();

    public ProgressTrackDrawable(Context context, SeekBar seekBar) {
        this.seekBar = seekBar;
        this.barHeight = AppUtils.dpToPx(context, 5.0F);
    }

    public final void draw(Canvas canvas) {
        if (this.seekBar != null) {
            this.paint.setColor(Color.rgb(77, 77, 77));
            // The track leaves out the thumb offset on both sides. For example, a 500 px canvas
            // with a 20 px offset gives a 460 px track.
            int width = canvas.getWidth() - this.seekBar.getThumbOffset() * 2;
            int height = canvas.getHeight();
            // Multiplying by 1.0F makes this a float division: progress 30 of max 100 gives 0.3.
            float progressRatio = 1.0F * this.seekBar.getProgress() / this.seekBar.getMax();

            // Centers the bar vertically: a 40 px canvas with a 10 px bar gives top 15 and bottom
            // 25.
            this.backgroundRect.set(0.0F, (height - this.barHeight) * 1.0F / 2.0F, width, (this.barHeight + height) * 1.0F / 2.0F);
            canvas.drawRoundRect(this.backgroundRect, 5.0F, 5.0F, this.paint);

            // With the numbers above, the pink rectangle spans x from 0.3 × 460 = 138 to 460.
            this.progressRect.set(width * progressRatio, 0.0F, width, height);
            this.paint.setColor(Color.rgb(250, 64, 130));
            canvas.drawRoundRect(this.progressRect, 5.0F, 5.0F, this.paint);
            return;
        }
    }

    /**
     * Alpha and color filter changes are ignored, so only the colors set in draw are used.
     */
    public final int getOpacity() {
        return 0;
    }

    public final void setAlpha(int alpha) {  }

    public final void setColorFilter(ColorFilter colorFilter) {  }
}

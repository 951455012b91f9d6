/*
 * Grid thumbnail view that draws an optional text label at its lower left and, when checked, a
 * border around the whole view plus a selection icon in its top-right corner. The paints and the
 * icon bitmap are static, so all instances share them, and each constructor reconfigures the same
 * paints. recycleIcon frees the shared icon, and onDraw decodes it again the next time a checked
 * cell draws.
 */
package com.jalralin.shotgallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;

public class GalleryImageView extends ImageView {
    /**
     * Flags 1 and 2 are anti-aliasing and bitmap filtering; every instance shares this paint.
     */
    protected static Paint borderPaint = new Paint(3);
    protected static TextPaint textPaint = new TextPaint(3);
    protected static Bitmap selectedIcon;
    protected boolean checked = false;
    protected String label;
    protected int rightMargin;
    protected int topMargin;

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public GalleryImageView(Context context) {
        super(context);
        initPaints(context);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    private void initPaints(Context context) {
        // This 6 dp inset from the top and right edges places the selection icon.
        this.rightMargin = AppUtils.dpToPx(context, 6.0f);
        this.topMargin = this.rightMargin;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#09e6b3"));
        borderPaint.setStrokeWidth((float) AppUtils.dpToPx(getContext(), 4.0f));
        textPaint.setColor(-1);
        // Layer type 1 renders this view in a software layer using the text paint.
        setLayerType(1, textPaint);
        textPaint.setTextSize((float) AppUtils.dpToPx(context, 12));
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public static void recycleIcon() {
        BitmapUtils.recycle(selectedIcon);
    }

    public final boolean getChecked() {
        return this.checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        // The software layer keeps the old tick until the view is redrawn.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textHeight;
        super.onDraw(canvas);
        float margin;
        float bottom;
        if (this.label != null) {
            margin = (float) AppUtils.dpToPx(getContext(), 6.0f);
            // The baseline sits one text height above the bottom, so a 200 px tall view with 12 px
            // high text draws at y 188.
            bottom = (float) canvas.getHeight();
            TextPaint textPaint = GalleryImageView.textPaint;
            String str = this.label;
            if (str != null) {
                Rect bounds = new Rect();
                textPaint.getTextBounds(str, 0, str.length(), bounds);
                textHeight = (float) bounds.height();
            } else {
                textHeight = 0.0f;
            }
            textPaint.setShadowLayer(5.0f, 0.0f, 1.0f, -16777216);
            canvas.drawText(this.label, margin, bottom - textHeight, textPaint);
        }
        if (this.checked) {
            // Decodes the shared icon again if it was never loaded or has been recycled through
            // recycleIcon.
            if (!BitmapUtils.isValid(selectedIcon)) {
                selectedIcon = BitmapFactory.decodeResource(InstashotApplication.getInstance().getResources(), R.drawable.handle_selected);
            }
            int right = canvas.getWidth();
            int bottom2 = canvas.getHeight();
            canvas.drawRect(new Rect(0, 0, right, bottom2), borderPaint);
            // The icon is inset from the top-right corner; with a width of 300, a 40 px icon and
            // an 18 px margin it spans x 242 to 282 and y 18 to 58.
            Rect dst = new Rect((right - selectedIcon.getWidth()) - this.rightMargin, this.topMargin, right - this.rightMargin, selectedIcon.getHeight() + this.topMargin);
            canvas.drawBitmap(selectedIcon, null, dst, borderPaint);
        }
    }
}

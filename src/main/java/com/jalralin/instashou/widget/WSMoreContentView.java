package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.jalralin.instashou.R;

/**
 * Content of the "more" panel: camera video (position 0), camera photo (1) and the newest photo or
 * video from the gallery (2), as round buttons stacked above the spot of the "more" button, which
 * stays free at the bottom right.
 */
public class WSMoreContentView extends FloatingActionContentView {
    private final CircleView recentView;

    public WSMoreContentView(Context context) {
        this(context, null);
    }

    public WSMoreContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.RIGHT);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (8 * density);
        // The free spot is 58dp square, so its centre lies 29dp in from the right and bottom.
        int spot = (int) (58 * density);

        addItemView(createButton(context, R.drawable.icon_previewvideo), itemParams(size, margin, spot));
        addItemView(createButton(context, R.drawable.icon_previewphoto), itemParams(size, margin, spot));
        this.recentView = new CircleView(context);
        this.recentView.setContentDescription(getResources().getString(R.string.recent));
        // A fixed pixel size, which the thumbnail loader also uses as its decode size.
        addItemView(this.recentView, itemParams(size, margin, spot));
        setPadding(0, 0, 0, spot);
    }

    private static ImageView createButton(Context context, int iconRes) {
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setImageResource(iconRes);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        button.setBackground(background);
        return button;
    }

    private static LayoutParams itemParams(int size, int margin, int spot) {
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = margin;
        // Centred over the free spot.
        params.rightMargin = (spot - size) / 2;
        return params;
    }

    public final CircleView getRecentView() {
        return this.recentView;
    }

    /**
     * Back to the plain look, for when there is no recent media to show.
     */
    public final void refresh() {
        this.recentView.setThumbnail(null);
        this.recentView.setDurationText(null);
    }
}

package com.jalralin.instashou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.filter.ISGPUFilter;
import com.jalralin.instashou.hlistview.widget.AdapterView;
import com.jalralin.instashou.hlistview.widget.HListView;
import com.jalralin.util.ImageCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thumbnail per filter for the horizontal filter list: the source bitmap cut to the thumbnail
 * size and run through the filter, made on a background thread and kept in the cache under the
 * path and the filter index. The row at the selected position is highlighted.
 */
public final class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final int[] filterOrder;
    private final String[] filterNames;
    private final ImageCache cache;
    private final int thumbWidth;
    private final int thumbHeight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService loader;
    private Bitmap bitmap;
    private String path;
    private int selectedPosition = -1;
    private View selectedView;
    private HListView listView;
    private AdapterView.c itemClickListener;

    public FilterAdapter(Context context, Bitmap src, int[] filterOrder, String[] filterNames, ImageCache cache, String path) {
        this.context = context;
        this.bitmap = src;
        this.filterOrder = filterOrder;
        this.filterNames = filterNames;
        this.cache = cache;
        this.path = path;
        this.thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.filter_thumbnail_width);
        this.thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.filter_thumbnail_height);
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        if (this.listView != null) {
            for (int i = 0; i < this.listView.t(); i++) {
                View row = findRow(i);
                if (row != null) {
                    highlight(row, i == position);
                }
            }
        }
    }

    /**
     * Highlights the given row and clears the one highlighted before.
     */
    public final void setSelectedView(View view) {
        if (this.selectedView != null && this.selectedView != view) {
            highlight(this.selectedView, false);
        }
        this.selectedView = view;
        if (view != null) {
            highlight(view, true);
        }
    }

    public final void setListView(HListView listView) {
        this.listView = listView;
    }

    public final void setOnItemClickListener(AdapterView.c listener) {
        this.itemClickListener = listener;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * Drops the thumbnails not yet made; one being made is thrown away when done.
     */
    public final void stopLoading() {
        if (this.loader != null) {
            this.loader.shutdownNow();
            this.loader = null;
        }
    }

    public final void clearThumbnails() {
        this.cache.clear();
    }

    @Override
    public int getCount() {
        return this.filterOrder.length;
    }

    @Override
    public Object getItem(int position) {
        return this.filterOrder[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String keyOf(int position) {
        return this.path + "_" + this.filterOrder[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(this.context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = (int) (4 * this.context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
            row.addView(imageView, new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight));
            TextView nameView = new TextView(this.context);
            nameView.setGravity(Gravity.CENTER);
            nameView.setSingleLine(true);
            row.addView(nameView, new LinearLayout.LayoutParams(this.thumbWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        row.setTag(position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.a(view, position);
                }
            }
        });
        ImageView imageView = (ImageView) row.getChildAt(0);
        TextView nameView = (TextView) row.getChildAt(1);
        nameView.setText(position < this.filterNames.length ? this.filterNames[position] : "");
        highlight(row, position == this.selectedPosition);
        if (position == this.selectedPosition) {
            this.selectedView = row;
        }

        Bitmap thumbnail = this.cache.get(keyOf(position));
        imageView.setImageBitmap(thumbnail);
        if (thumbnail == null && this.bitmap != null && !this.bitmap.isRecycled()) {
            loadThumbnail(position);
        }
        return row;
    }

    private void highlight(View row, boolean selected) {
        int color = selected ? this.context.getResources().getColor(R.color.filter_selected_color) : Color.WHITE;
        LinearLayout layout = (LinearLayout) row;
        layout.getChildAt(0).setBackgroundColor(selected ? color : Color.TRANSPARENT);
        ((TextView) layout.getChildAt(1)).setTextColor(color);
        row.setSelected(selected);
    }

    private View findRow(int position) {
        if (this.listView == null) {
            return null;
        }
        View row = this.listView.findViewWithTag(position);
        return row instanceof LinearLayout ? row : null;
    }

    private void loadThumbnail(final int position) {
        if (this.loader == null) {
            this.loader = Executors.newSingleThreadExecutor();
        }
        final ExecutorService owner = this.loader;
        final Bitmap source = this.bitmap;
        final String key = keyOf(position);
        final int filterIndex = this.filterOrder[position];
        owner.execute(new Runnable() {
            @Override
            public void run() {
                if (cache.get(key) != null || owner.isShutdown()) {
                    return;
                }
                Bitmap thumbnail = makeThumbnail(source, filterIndex);
                if (thumbnail == null || owner.isShutdown()) {
                    return;
                }
                cache.put(key, thumbnail);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View row = findRow(position);
                        if (row != null && key.equals(keyOf(position))) {
                            ((ImageView) ((LinearLayout) row).getChildAt(0)).setImageBitmap(cache.get(key));
                        }
                    }
                });
            }
        });
    }

    /**
     * The middle of the source, cut to the thumbnail's aspect and scaled to its size, then filtered.
     */
    private Bitmap makeThumbnail(Bitmap source, int filterIndex) {
        try {
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            float scale = Math.max((float) this.thumbWidth / srcWidth, (float) this.thumbHeight / srcHeight);
            int cropWidth = Math.round(this.thumbWidth / scale);
            int cropHeight = Math.round(this.thumbHeight / scale);
            int left = (srcWidth - cropWidth) / 2;
            int top = (srcHeight - cropHeight) / 2;
            Bitmap scaled = Bitmap.createBitmap(this.thumbWidth, this.thumbHeight, Bitmap.Config.ARGB_8888);
            new Canvas(scaled).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                    new Rect(0, 0, this.thumbWidth, this.thumbHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
            ISGPUFilter filter = new ISGPUFilter();
            filter.setType((byte) filterIndex);
            return filter.doFilter(scaled);
        } catch (Throwable e) {
            // A recycled source or a failed filter leaves the thumbnail empty.
            e.printStackTrace();
            return null;
        }
    }
}

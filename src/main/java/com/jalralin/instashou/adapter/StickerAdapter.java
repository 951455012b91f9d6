/*
 * Base for the sticker grids: a RecyclerView adapter whose items are rows of up to four stickers
 * taken from an int array of drawable ids. The constructor sizes every sticker to a quarter of the
 * screen width, then calls the subclass's buildGroups to fill groups with StickerGroup slices.
 * onBindViewHolder loads each slice's bitmaps into the row's four image views and tags each view
 * with its index in the array. A click reads that tag back, asks the subclass for a category name,
 * and passes the name with the drawable's resource entry name to eventListener.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalralin.instashou.R;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;

import java.util.ArrayList;

public abstract class StickerAdapter extends EmojiBaseAdapter {
    /**
     * Static, so it is shared by every instance and rewritten by each constructor. bindImage reads
     * it at bind time for every image height.
     */
    protected static int stickerWidth;
    /**
     * Filled once by buildGroups during construction; entry n is RecyclerView position n.
     */
    protected ArrayList<StickerGroup> groups = new ArrayList<StickerGroup>();
    /**
     * Assigned by subclass constructors after super() returns, so it is null while buildGroups
     * runs. onClick maps view tags through it.
     */
    protected int[] resIds = null;

    /**
     * Holds the four image slots of one row layout, addressed 0-3 through getImageView.
     */
    public static final class StickerViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected ImageView imageView0;
        protected ImageView imageView1;
        protected ImageView imageView2;
        protected ImageView imageView3;

        StickerViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.imageView0 = (ImageView)this.rootView.findViewById(R.id.sticker_img_view_0);
            this.imageView1 = (ImageView)this.rootView.findViewById(R.id.sticker_img_view_1);
            this.imageView2 = (ImageView)this.rootView.findViewById(R.id.sticker_img_view_2);
            this.imageView3 = (ImageView)this.rootView.findViewById(R.id.sticker_img_view_3);
        }

        public final void hideAll() {
            this.imageView0.setVisibility(View.GONE);
            this.imageView1.setVisibility(View.GONE);
            this.imageView2.setVisibility(View.GONE);
            this.imageView3.setVisibility(View.GONE);
        }

        /**
         * index picks the slot, and the call does nothing outside 0-3. index_in_array goes into
         * the tag that onClick reads. The layout-params cast needs the slot's parent to be a
         * LinearLayout. Height is forced to stickerWidth, a quarter of the screen width.
         */
        public final void bindImage(int index, int index_in_array, Bitmap bitmap, View.OnClickListener onClickListener) {
            final ImageView imageView = getImageView(index);
            if (imageView != null) {
                imageView.setTag(index_in_array);
                if (BitmapUtils.isValid(bitmap)) {
                    imageView.setImageBitmap(bitmap);
                }
                // adjust image view layout parameter
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                layoutParams.height = StickerAdapter.stickerWidth;
                imageView.setLayoutParams(layoutParams);

                // handlers
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(onClickListener);
            }
        }

        /**
         * Returns null for any index outside 0-3, and both callers check for that.
         */
        public final ImageView getImageView(int index) {
            ImageView imageView = null;
            switch (index) {
                case 0:
                    imageView = this.imageView0;
                    break;
                case 1:
                    imageView = this.imageView1;
                    break;
                case 2:
                    imageView = this.imageView2;
                    break;
                case 3:
                    imageView = this.imageView3;
                    break;
            }
            return imageView;
        }
    }

    /**
     * The sizes are set first and buildGroups runs last, after super(context). Subclass overrides
     * therefore run before their own constructors and must not rely on their instance fields. On a
     * 1080-pixel-wide screen each sticker is 1080/4 = 270 pixels.
     */
    public StickerAdapter(final Context context) {
        super(context);
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(context);
        // initialize sticker parameters.
        stickerWidth = displayMetrics.widthPixels/4;
        itemWidth = stickerWidth;
        itemHeight = stickerWidth;

        // build groups
        this.buildGroups();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = this.inflater.inflate(R.layout.show_sticker_image_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // position is a row index into groups, one row per group.
        final StickerGroup group = this.groups.get(position);
        if (viewHolder instanceof StickerViewHolder) {
            int start_index = 0;
            int end_index = 0;

            final StickerViewHolder viewHolderComponents = (StickerViewHolder)viewHolder;
            // Starting from all slots GONE means a recycled holder shows nothing from its previous
            // row.
            viewHolderComponents.hideAll();
            start_index = group.startIndex;
            end_index = group.endIndex;
            // A group with endIndex 0 leaves every slot GONE. For a full row, start 4 and end 8
            // bind slots 0-3 to stickers 4-7. A short last row, such as start 28 and end 30, binds
            // only slots 0 and 1.
            if (group.resIds != null && end_index > 0) {
                for (int i = 0; i < end_index-start_index; i++) {
                    // load bitmap which are going to be displayed in {imageView(0), imageView(1), imageView(2), imageView(3)} of holder.
                    viewHolderComponents.bindImage(i, start_index+i, loadBitmap(group.resIds[start_index+i]), this);

                    // This is the slot bindImage just filled, and it also gets the adapter's
                    // shared touchListener. The adapter itself was passed as click listener, so
                    // taps reach onClick.
                    final View view = viewHolderComponents.getImageView(i);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        view.setOnTouchListener(this.touchListener);
                    }
                }
                // Leftover slots of a short row become INVISIBLE rather than GONE, so they still
                // take up layout space.
                for (int i = end_index-start_index; i < 4; i++) {
                    // set invisible
                    final View view = viewHolderComponents.getImageView(i);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (this.groups!=null? this.groups.size():0);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * number of rows of four stickers needed for the given resources.
     */
    public static int countGroups(int[] resIds) {
        int group_count = 0;

        if (resIds != null) {
            // Ceiling division by four: 28 gives 7, 30 gives 7+1 = 8, and null or an empty array
            // gives 0.
            if (resIds.length%4 == 0) {
                // the total number will be integer * 4
                group_count = resIds.length/4;
            } else {
                // this case includes group number with less than 4 (<4)
                group_count = resIds.length/4+1;
            }
        }
        return group_count;
    }

    @Override
    public void onClick(View view) {
        // the tag holds the clicked sticker's index in the resource array
        Object tag = view.getTag();
        // Only views tagged by bindImage carry an Integer tag; anything else, or a missing
        // listener or array, is ignored.
        if (this.resIds != null && this.eventListener != null && tag != null && tag instanceof Integer) {
            int id = (Integer)tag;
            // The category is named from the raw tag, before the tag is clamped to 0..length-1 for
            // the array lookup.
            String categoryName = this.getCategoryName(id);
            id = Math.max(0, id);
            id = Math.min(id, this.resIds.length-1);
            // EmojiItem.loadEmoji looks the sticker up again by its drawable name.
            String resId = context.getResources().getResourceEntryName(this.resIds[id]);
            if (resId != null) {
                this.eventListener.onEvent(categoryName, resId);
            }
        }
    }

    protected abstract void buildGroups();
    protected abstract String getCategoryName(int id);

    /**
     * A half-open slice [startIndex, endIndex) of resIds forming one row. endIndex - startIndex is
     * the number of filled slots, which the builders shown keep at four or fewer.
     */
    public static final class StickerGroup {
        public int[] resIds;
        public int startIndex;
        public int endIndex;

        public StickerGroup(int[] resIds, int startIndex, int endIndex) {
            this.resIds = resIds;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }
}

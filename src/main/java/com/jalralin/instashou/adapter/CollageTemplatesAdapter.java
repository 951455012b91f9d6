package com.jalralin.instashou.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.instashou.R;

/**
 * Lists the collage layout thumbnails for one photo count and highlights the selected one.
 */
public final class CollageTemplatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final class TemplateViewHolder extends RecyclerView.ViewHolder {

        public TemplateViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView
                    .findViewById(R.id.collageTemplateImageView);
        }

        ImageView imageView;
        View view;
    }

    public interface OnTemplateSelectListener {
        public void onTemplateSelected(int templateId, PointF[][] template);
    }

    /**
     * Each entry is a drawable id. On click the same id is passed to LayoutTemplates.getLayouts,
     * so the drawable also keys the template geometry.
     */
    public static int[] layout1Ids = { R.drawable.layout1_1 };
    public static int[] layout2Ids = { R.drawable.layout2_1,
            R.drawable.layout2_2, R.drawable.layout2_3, R.drawable.layout2_4,
            R.drawable.layout2_5, R.drawable.layout2_6 };
    public static int[] layout3Ids = { R.drawable.layout3_1,
            R.drawable.layout3_2, R.drawable.layout3_3, R.drawable.layout3_4,
            R.drawable.layout3_5, R.drawable.layout3_6, };
    public static int[] layout4Ids = { R.drawable.layout4_1,
            R.drawable.layout4_2, R.drawable.layout4_3, R.drawable.layout4_4,
            R.drawable.layout4_5 };
    public static int[] layout5Ids = { R.drawable.layout5_2,
            R.drawable.layout5_3, R.drawable.layout5_4, R.drawable.layout5_5,
            R.drawable.layout5_6 };
    public static int[] layout6Ids = { R.drawable.layout6_1,
            R.drawable.layout6_2, R.drawable.layout6_3, R.drawable.layout6_4,
            R.drawable.layout6_5, R.drawable.layout6_6, R.drawable.layout6_7,
            R.drawable.layout6_8 };

    public static int[] layout7Ids = { R.drawable.layout7_1,
            R.drawable.layout7_2, R.drawable.layout7_3, R.drawable.layout7_4,
            R.drawable.layout7_5, R.drawable.layout7_6 };
    public static int[] layout8Ids = { R.drawable.layout8_1,
            R.drawable.layout8_2, R.drawable.layout8_3, R.drawable.layout8_4,
            R.drawable.layout8_5, R.drawable.layout8_6, };
    public static int[] layout9Ids = { R.drawable.layout9_1,
            R.drawable.layout9_2, R.drawable.layout9_3, R.drawable.layout9_4,
            R.drawable.layout9_5 };

    /**
     * Indexed by photo count. Index 0 is empty, so photoCount 0 shows no templates.
     * allLayoutIds[3] holds the six three-photo layouts.
     */
    public static int[][] allLayoutIds = { new int[] {}, layout1Ids,
            layout2Ids, layout3Ids, layout4Ids, layout5Ids, layout6Ids,
            layout7Ids, layout8Ids, layout9Ids };

    private Context context;

    int[] templateIds;

    private final LayoutInflater inflater;

    private OnTemplateSelectListener listener;

    int selectedPosition = 0;

    public CollageTemplatesAdapter(Context context, int photoCount,
            int lastIndex) {
        // Accepts 0 through 9 inclusive, one value for each of the ten entries of allLayoutIds.
        if (photoCount < 0 || photoCount > 9) {
            throw new IllegalArgumentException(
                    "photo count can only be more than 0 and less than 9!");
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.templateIds = allLayoutIds[photoCount];
        // lastIndex becomes the highlighted position. A value outside the list matches no item, so
        // nothing is highlighted.
        this.selectedPosition = lastIndex;
    }

    public OnTemplateSelectListener getListener() {
        return listener;
    }

    @Override
    public int getItemCount() {
        return templateIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        int templateId = templateIds[position];
        TemplateViewHolder holder = (TemplateViewHolder) holder1;
        // The image tag keeps the drawable id. The root view's tag keeps the holder, which the
        // click listener reads to find the position.
        holder.imageView.setTag(templateId);
        holder.imageView.setImageResource(templateId);
        int colorHighLight = context.getResources().getColor(R.color.filter_selected_color);
        int normal = context.getResources().getColor(R.color.text_white);
        // Every bind sets a filter, highlight or white, so a recycled view never keeps an old
        // highlight.
        holder.imageView.setColorFilter(selectedPosition == position ? colorHighLight : normal);
        holder.view.setTag(holder1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        View view = inflater.inflate(
                R.layout.recyclerview_collage_templates_item, arg0, false);
        // The position is looked up at click time from the tagged holder, so it stays correct
        // after recycling.
        view.setOnClickListener(new TemplateClickListener(this));
        return new TemplateViewHolder(view);
    }

    public void setOnTemplateSelectListener(OnTemplateSelectListener listener) {
        this.listener = listener;
    }
}

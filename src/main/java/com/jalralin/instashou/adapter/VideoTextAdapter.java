/*
 * Fills the text rows of the range list. Each row shows a short preview of a TextItem's text in
 * that item's colour and typeface, and hands its RangeSeekBar to TextRangeAdapter, which sets the
 * bounds and listeners. Because the base class checks for this type, range changes from these rows
 * are reported with item type 2.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.widget.RangeSeekBar;

import java.util.List;
import java.util.regex.Pattern;

public final class VideoTextAdapter extends TextRangeAdapter {
    public VideoTextAdapter(Context context, List<BaseItem> items, RangeSelectionListener listener, long minValue, long maxValue) {
        super(context, items, listener, minValue, maxValue);
    }

    @Override
    public final ViewGroup createItemView(ViewGroup parent) {
        return (ViewGroup)LayoutInflater.from(context).inflate(R.layout.video_text_item, parent, false);
    }

    @Override
    public final View bindItemView(ViewGroup itemView, int position) {
        // Items must be TextItem here and TimedItem in the base getView, so each item has to be
        // both.
        TextItem textItem = (TextItem)items.get(position);
        TextView textView = (TextView)itemView.findViewById(R.id.tv_video_text);
        String text = textItem.getText();
        String preview;
        if (text == null) {
            preview = null;
        } else {
            // preview of at most six characters, split at whitespace and joined with spaces
            String head = text.length() >= 6 ? text.substring(0, 6) : text.substring(0, text.length());
            // Whitespace splits the head into pieces, and each piece gets one space after it. For
            // example, "Hi\nthere" gives head "Hi\nthe", pieces "Hi" and "the", and "Hi the " with
            // a trailing space.
            String[] parts = Pattern.compile("[\\s\\n\\r]").split(head);
            StringBuilder builder = new StringBuilder();
            int count = parts.length;
            for (int i = 0; i < count; i++) {
                builder.append(parts[i] + " ");
            }
            preview = builder.toString();
        }
        // preview is null only when the text is null, so the else branch passes that same null
        // text on.
        if (preview != null){
            textView.setText(preview);
        }else{
            textView.setText(textItem.getText());
        }

        textView.setTextColor(textItem.getTextColor());
        textView.setTypeface(textItem.getTypeface());
        // Returns the TextView, not the row; the base getView ignores the result.
        return textView;
    }

    @Override
    public final View getRangeBar(ViewGroup itemView)
    {
        // The video_text_item layout must contain both tv_video_text and text_range_bar.
        return (RangeSeekBar)itemView.findViewById(R.id.text_range_bar);
    }
}

/*
 * Time-axis panel for the text editor. It lists the items of a TextRangeAdapter in a list sized to
 * its row count, alongside play/pause, replay, add, cancel and apply buttons. The host must
 * implement both TimeAxisListener and View.OnClickListener. Selections, double taps and adds reach
 * the host together with itemType, which is 2 for a VideoTextAdapter and 1 otherwise.
 * AddTextClickListener, TimeAxisItemClickListener and TimeAxisTouchListener share the
 * package-private adapter, listener, itemType and gestureDetector. A selection requested before
 * the view exists is kept in pendingSelection and reapplied in onCreateView.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.TextRangeAdapter;
import com.jalralin.instashou.adapter.VideoTextAdapter;
import com.jalralin.instashou.common.BaseItem;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.ReportLogBuffer;

/**
 * 文字编辑的视频时间轴
 */
public final class TimeAxisFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Row height in dp, used when the list has fewer than DISPLAY_ROW_COUNT rows.
     */
    private static final int DEFAULT_ITEM_HEIGHT = 64;
    private static final int DISPLAY_ROW_COUNT = 3;
    private ListView listView;
    /**
     * Height of the list as inflated from the layout.
     */
    private int defaultListHeight;
    private ImageButton ctrlButton;
    private ImageButton replayButton;
    /**
     * Last requested position, kept so onCreateView can reapply it; -1 means none.
     */
    private int pendingSelection = -1;
    /**
     * Stays true until onCreateView finishes; while it is set, selectItem only scrolls and leaves
     * the adapter's highlight untouched.
     */
    private boolean initializing = true;
    private int iconColor = 0xFFFFFFFF;
    TimeAxisListener listener;
    TextRangeAdapter adapter;
    /**
     * 1 or 2 after setAdapter, -1 before; sent with the selection, double-tap and add callbacks.
     */
    int itemType = -1;
    GestureDetector gestureDetector = new GestureDetector(activity, new TimeAxisGestureListener());

    public final void setIconColor(int color) {
        iconColor = color;
    }

    @Override
    public final void onAttach(Activity activity) {
        this.activity = activity;
        // The cast runs before super.onAttach, so a host that does not implement TimeAxisListener
        // fails here.
        this.listener = (TimeAxisListener)activity;
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_rangeseekbar_layout, container, false);
        listView = (ListView)rootView.findViewById(R.id.lv_range_seek_bar_video);
        // Captured before updateListHeight overwrites it, so the layout height can be restored
        // once the row count reaches DISPLAY_ROW_COUNT.
        defaultListHeight = listView.getLayoutParams().height;
        if (adapter != null) {
            // The highlight is cleared every time the view is recreated.
            adapter.setSelectedIndex(-1);
            listView.setAdapter(adapter);
        }
        updateListHeight();
        listView.setOnItemClickListener(new TimeAxisItemClickListener(this));
        listView.setOnTouchListener(new TimeAxisTouchListener(this));
        replayButton = (ImageButton) rootView.findViewById(R.id.btn_video_replay);
        ctrlButton = (ImageButton) rootView.findViewById(R.id.btn_video_ctrl);
        ctrlButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        ImageButton addTextBtn = (ImageButton) rootView.findViewById(R.id.btn_add_item);
        addTextBtn.setColorFilter(iconColor);
        addTextBtn.setOnClickListener(new AddTextClickListener(this));
        rootView.findViewById(R.id.btn_cancel).setOnClickListener((View.OnClickListener) activity);
        rootView.findViewById(R.id.btn_apply).setOnClickListener((View.OnClickListener) activity);
        // Runs while initializing is still true, so only the scroll position is restored, not the
        // highlight.
        if (pendingSelection >= 0) {
            selectItem(pendingSelection);
        }
        initializing = false;
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btn_video_ctrl) {
            ReportLogBuffer.appendLog("Click:VideoCtrl");
            AnalyticsTracker.trackAlert(activity, "TimeAxisFragment", "Click", "VideoCtrl");
            if (listener != null) {
                listener.onPlayPause();
            }
        } else if (v.getId() == R.id.btn_video_replay) {
            if (listener != null) {
                listener.onReplay();
            }
            AnalyticsTracker.trackAlert(activity, "TimeAxisFragment", "Click", "VideoReplay");
        }
    }

    @Override
    protected final String getLogTag() {
        return null;
    }

    public static interface TimeAxisListener {
        public void onReplay();

        public void onPlayPause();

        public void onItemSelected(int type, int index);

        public void onItemDoubleTapped(int type, int index);

        public void onAddText(int type);
    }

    /**
     * Only stores the adapter: a view that already exists keeps its old adapter until onCreateView
     * runs again.
     */
    public final void setAdapter(TextRangeAdapter adapter) {
        this.adapter = adapter;
        itemType = (adapter instanceof VideoTextAdapter) ? 2 : 1;
    }

    public final BaseAdapter getAdapter() {
        return adapter;
    }

    public final void updatePlayButton(int state) {
        // Before onCreateView the call has no effect; state 5 shows pause, 4 and 6 show play, and
        // any other code leaves the icon as it is.
        if (ctrlButton == null) {
            return;
        }
        if (state == 5) {
            ctrlButton.setImageResource(R.drawable.icon_pause);
        } else if (state == 4) {
            ctrlButton.setImageResource(R.drawable.icon_text_play);
        } else if (state == 6) {
            ctrlButton.setImageResource(R.drawable.icon_text_play);
        }
    }

    /**
     * If an adapter is set, onCreateView must already have run, because listView is dereferenced.
     */
    public final void updateListHeight() {
        if (adapter == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)listView.getLayoutParams();
        int count = adapter.getCount();
        // With DISPLAY_ROW_COUNT or more rows the layout's own height is restored; 0 rows give a
        // height of 0.
        if (count < DISPLAY_ROW_COUNT) {
            int height = AppUtils.dpToPx(activity, DEFAULT_ITEM_HEIGHT);
            // For example, 2 rows give 2 × dpToPx(64) pixels.
            lp.height = count * height;
            listView.setLayoutParams(lp);
        } else {
            lp.height = defaultListHeight;
            listView.setLayoutParams(lp);
        }
    }

    /**
     * With no view yet, only pendingSelection is stored.
     */
    private void selectItem(int pos) {
        pendingSelection = pos;
        if (listView != null) {
            listView.setSelection(pos);
            if (!initializing) {
                adapter.setSelectedIndex(pos);
                // Invalidating redraws the rows so the new highlight shows.
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Items are matched by reference, not by equals; the first match wins, and an item that is not
     * in the list changes nothing.
     */
    public final void selectMedia(BaseItem target) {
        if (target == null || adapter == null) {
            return;
        }
        int i = 0;
        for (BaseItem item : adapter.getItems()) {
            if (item == target) {
                selectItem(i);
                break;
            }
            ++ i;
        }
    }

    final class TimeAxisGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            // pointToPosition gives ListView.INVALID_POSITION (-1) for a tap outside any row, and
            // that value is passed on unchanged.
            int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
            if (listener != null) {
                listener.onItemDoubleTapped(itemType, position);
            }
            return true;
        }
    }

}

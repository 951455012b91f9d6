package com.jalralin.instashou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.MusicAdapter;

/**
 * 音乐面板
 */
public final class MusicPanelFragment extends BaseMusicPanel {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_shot_music_layout, container, false);
    // listView and adapter come from BaseMusicPanel. The tag listener is set before the adapter
    // is attached to the list.
    listView = (ListView) view.findViewById(R.id.music_list_view);
    adapter = new MusicAdapter(getContext());
    adapter.setTagClickListener(tagClickListener);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    return view;
  }

  @Override
  protected String getLogTag() {
    return "ShotMusicPanel";
  }

}

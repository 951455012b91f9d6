/*
 * Base for the two music list panels, built by a static factory that picks the subclass from a tag
 * string and records each new panel in a shared static map. The map lets a click in one panel
 * clear the selection shown in the other. One static AudioPlayer is shared by both panels:
 * clicking an item of type 1 or 3 toggles preview playback, and type 2 opens the system audio
 * picker. Stopping a panel releases the shared player, and destroying a panel's view empties the
 * map.
 */
package com.jalralin.instashou.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.BaseMusicAdapter;
import com.jalralin.instashou.common.AudioPlayer;
import com.jalralin.instashou.layout.MusicItem;
import com.jalralin.util.AlbumArtHelper;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.ReportLogBuffer;

import java.util.HashMap;

public abstract class BaseMusicPanel extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * onItemClick uses this without a null check, so it must be set before any click arrives;
     * resetSelection does tolerate null.
     */
    protected BaseMusicAdapter adapter;

    /**
     * Parallel to panelTags by tab position; index 0 is the fallback for out-of-range positions in
     * both getters.
     */
    protected static final int[] tabTitles = {R.string.featured, R.string.my_music};
    protected static final String[] panelTags = {"ShotMusicPanel", "MyMusicPanel"};

    /**
     * Static, so both panels share one player. It is created lazily in playAudio, and onStop
     * releases it and sets it to null.
     */
    protected static AudioPlayer audioPlayer;
    /**
     * Maps each tag to the panel most recently created for it; a second createPanel with the same
     * tag replaces the entry.
     */
    protected static final HashMap<String, BaseFragment> gPanelClassMap = new HashMap<>();

    /**
     * An unknown tag returns null and registers nothing; a known tag gets the handler before it is
     * put in the map.
     */
    public static Fragment createPanel(String tag, Handler handler) {
        BaseFragment fragment = null;
        if (TextUtils.equals(tag, panelTags[0])) {
            fragment = new MusicPanelFragment();
        } else if (TextUtils.equals(tag, panelTags[1])) {
            fragment = new MyMusicFragment();
        }

        if (fragment != null) {
            fragment.setHandler(handler);
            gPanelClassMap.put(tag, fragment);
        }

        return fragment;
    }

    /**
     * Out-of-range input falls back to the first tag, e.g. position 5 gives "ShotMusicPanel".
     */
    public static String getPanelTag(int position) {
        if (position >= 0 && position < panelTags.length)
            return panelTags[position];
        else
            return panelTags[0];
    }

    public static int getTabTitle(int tab) {
        if (tab >= 0 && tab < tabTitles.length)
            return tabTitles[tab];
        else
            return tabTitles[0];
    }

    /**
     * Taking the minimum keeps indexes in bounds for both arrays; with the current arrays the
     * count is 2.
     */
    public static int getTabCount() {
        return Math.min(tabTitles.length, panelTags.length);
    }

    protected final void resetSelection() {
        if (adapter != null) {
            // Sets the adapter's current position to -1, then redraws the list so the change
            // shows.
            adapter.setCurrentPosition(-1, 0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when playback starts. A second click on the item that is playing pauses it
     * and returns false, a third click resumes it and returns true, and an empty path returns
     * false.
     */
    private boolean playAudio(String uriString) {
        if (audioPlayer == null) {
            // Built with this fragment's context on the first play after creation or after onStop
            // has cleared the shared player.
            audioPlayer = new AudioPlayer(context);
        }

        boolean play = false;
        if (audioPlayer != null && !TextUtils.isEmpty(uriString)) {
            Uri selectedUri = AppUtils.pathToUri(uriString);
            Uri originUri = audioPlayer.getUri();
            // Compares the string forms, so the same source reached from either panel counts as
            // the same track.
            if (originUri != null && originUri.toString().equals(selectedUri.toString())) {
                if (audioPlayer.getCurrentState() == AudioPlayer.State.PLAYING) {
                    audioPlayer.pauseAudio();
                } else {
                    audioPlayer.playAudio();
                    play = true;
                }
            } else {
                // A different track: the old player is released before the new URI is set and
                // prepared.
                audioPlayer.releasePlayer();
                audioPlayer.setUri(selectedUri);
                audioPlayer.initPlayer();
                audioPlayer.playAudio();
                play = true;
            }
        }
        return play;
    }

    /**
     * Only a parent that is a MusicFragment is dismissed; a panel with no parent, or with another
     * kind of parent, does nothing.
     */
    protected final void notifyParentFragment() {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof MusicFragment) {
            ((MusicFragment) parent).dismissSafely();
        }
    }

    /**
     * The adapter returns null for positions it cannot resolve, and such clicks are ignored. Item
     * types other than 1, 2 and 3 do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
        MusicItem item = adapter.getMusicItem(pos);
        if (item != null) {
            int type = item.getType();
            if (type == 1 || type == 3) {
                ImageView icon = (ImageView) view.findViewById(R.id.music_icon);
                int state = 0;
                // Literal tags equal to panelTags[1] and panelTags[0]; createPanel guarantees the
                // matching subclass is stored under each tag, so these casts hold.
                MyMusicFragment myMusic = (MyMusicFragment) gPanelClassMap.get("MyMusicPanel");
                MusicPanelFragment vineMusic = (MusicPanelFragment) gPanelClassMap.get("ShotMusicPanel");
                // Clears the other panel's selection so that only one list across both tabs marks
                // an item.
                if (vineMusic != null && this instanceof MyMusicFragment) {
                    vineMusic.resetSelection();
                } else if (myMusic != null && this instanceof MusicPanelFragment) {
                    myMusic.resetSelection();
                }

                MusicItem clickedItem = adapter.getMusicItem(pos);
                boolean play = false;
                if (clickedItem.getType() == 1) {
                    String uriString = AlbumArtHelper.getAudioPath(context, clickedItem.getAudioSource());
                    Integer tag = adapter.getCurrentPosition();
                    play = playAudio(uriString);
                } else if (clickedItem.getType() == 3) {
                    String uriString = clickedItem.getFilePath();
                    Integer tag = adapter.getCurrentPosition();
                    play = playAudio(uriString);
                }

                // state is 1 when playback started and 2 when paused or not started; it stays 0
                // when the row has no icon view.
                if (icon != null) {
                    state = play ? 1 : 2;
                    icon.setImageResource(play ? R.drawable.icon_pause : R.drawable.icon_text_play);
                }
                // The copy is stored through BaseMusicAdapter's static setter, so the adapters of
                // both panels can see the same playing item.
                MusicItem playingItem = MusicItem.copyOf(clickedItem);
                BaseMusicAdapter.setPlayingItem(playingItem);
                adapter.setPlayState(pos, state);
                adapter.notifyDataSetChanged();
            } else if (type == 2) {
                notifyParentFragment();

                AnalyticsTracker.trackAlert(context, "VideoEdit", "Music/Source", "FromGallery");
                ReportLogBuffer.appendLog("BaseMusicPanel:selectAudioFromGallery");

                // The picker is started on the activity, so the result for request code 4096
                // reaches the activity's onActivityResult, not this fragment.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                try {
                    // If no app handles the intent, or a security error occurs, the failure is
                    // logged and nothing else happens.
                    getActivity().startActivityForResult(intent, 4096);
                    AnalyticsTracker.trackFlow(context, "SelectMusic", "Start", "");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ReportLogBuffer.appendLog("selectAudioFromGallery/ActivityNotFoundException");
                } catch (SecurityException e) {
                    e.printStackTrace();
                    ReportLogBuffer.appendLog("selectAudioFromGallery/SecurityException");
                }
            }
        }
    }

    /**
     * Releasing and nulling the shared player stops the preview when either panel stops;
     * resetSelection clears the highlight left on the list.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (audioPlayer != null) {
            audioPlayer.releasePlayer();
            audioPlayer = null;
        }
        resetSelection();
    }

    /**
     * Initialized during construction with this panel, so it works in both subclasses.
     */
    protected final View.OnClickListener tagClickListener = new MusicTagClickListener(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the entries of both panels, not just this one's.
        gPanelClassMap.clear();
    }

    protected ListView listView;
}

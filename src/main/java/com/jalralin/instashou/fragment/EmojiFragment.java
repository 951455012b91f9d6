/*
 * Shows emoji and several themed sticker sets through one RecyclerView, and whichever adapter is
 * attached decides the preference lock key, the unlock banner and the analytics tag. All six
 * adapters built in onCreateView share one ImageCache sized from the device memory class. Each
 * adapter reports picks back through onEvent, which logs the pick and forwards the key to the host
 * activity's StickerCallback. Each themed set stays locked until releaseStickerLock writes its
 * preference flag false, either directly or after an ad step. Tab and button choices are funnelled
 * into lastAction by recordLastAction and reported once in onDestroy.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c.mopub.a_2;
import com.jalralin.ads.AdManager;
import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.adapter.ChristmasStickerAdapter;
import com.jalralin.instashou.adapter.EmojiAdapter;
import com.jalralin.instashou.adapter.EmojiBaseAdapter;
import com.jalralin.instashou.adapter.MixedStickerAdapter;
import com.jalralin.instashou.adapter.NewYearStickerAdapter;
import com.jalralin.instashou.adapter.StickerAdapter;
import com.jalralin.instashou.adapter.ThanksgivingStickerAdapter;
import com.jalralin.instashou.adapter.ValentinesStickerAdapter;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.callback.StickerCallback;
import com.jalralin.instashou.scale.BackKeyListener;
import com.jalralin.instashou.widget.RippleImageView;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.ImageCache;

/**
 * Implements EmojiBaseAdapter.EventListener so every adapter's picks land in onEvent, and
 * BackKeyListener so a back press is recorded as "Return".
 */
public final class EmojiFragment extends BaseFragment implements EmojiBaseAdapter.EventListener, BackKeyListener {
  RippleImageView emojiBtn;
  RippleImageView stickerBtn;
  RippleImageView valentinesBtn;
  RippleImageView thanksgivingBtn;
  RippleImageView christmasBtn;
  RippleImageView newYearBtn;
  ImageCache bitmapCache;

  StickerAdapter stickerLabelAdapter = null;

  StickerAdapter valentinesAdapter = null;
  StickerAdapter thanksgivingAdapter = null;
  StickerAdapter christmasAdapter = null;
  StickerAdapter newYearAdapter = null;

  EmojiAdapter emojiAdapter = null;
  StickerCallback callback;
  /**
   * Index of the highlighted tab, in the order emoji 0, sticker 1, Valentine's 2, Thanksgiving 3,
   * Christmas 4, New Year 5, as read by setSelectedBackground.
   */
  int selectedIndex = 0;
  /**
   * Banner offering to unlock the current sticker set; only updateUnlockVisibility shows or hides
   * it.
   */
  View unlockLayout;
  RecyclerView emojiListView;
  /**
   * Application context taken at construction, so the adapters and getContext never hold the
   * activity.
   */
  private Context appContext;
  /**
   * Starts as "Unknown", which lets recordLastAction tell whether anything has been recorded yet.
   */
  private String lastAction = "Unknown";

  public EmojiFragment() {
    this.appContext = InstashotApplication.getAppContext();
  }

  /**
   * Stores the host as both the sticker callback and the activity before calling super; a host
   * that does not implement StickerCallback fails here with a ClassCastException.
   */
  @Override
  public final void onAttach(Activity paramActivity) {
    this.callback = (StickerCallback) paramActivity;
    this.activity = paramActivity;

    super.onAttach(paramActivity);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_emoji_layout, container, false);
    this.emojiBtn = (RippleImageView) rootView.findViewById(R.id.emoji_btn);
    this.stickerBtn = (RippleImageView) rootView.findViewById(R.id.sticker_btn);
    this.valentinesBtn = (RippleImageView) rootView.findViewById(R.id.valentinesday_btn);
    this.thanksgivingBtn = (RippleImageView) rootView.findViewById(R.id.thanksgiving_btn);
    this.christmasBtn = (RippleImageView) rootView.findViewById(R.id.christmas_btn);
    this.newYearBtn = (RippleImageView) rootView.findViewById(R.id.newyear_btn);

    // Before API 21 the ripple is turned off with a transparent colour and a dark button
    // background is drawn instead; setSelectedBackground restores the same per-version background
    // when a tab loses its highlight.
    if (Build.VERSION.SDK_INT < 21) {
      this.emojiBtn.setRippleColor(R.color.transparent_color);
      this.stickerBtn.setRippleColor(R.color.transparent_color);
      this.valentinesBtn.setRippleColor(R.color.transparent_color);
      this.thanksgivingBtn.setRippleColor(R.color.transparent_color);
      this.christmasBtn.setRippleColor(R.color.transparent_color);
      this.newYearBtn.setRippleColor(R.color.transparent_color);

      this.emojiBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      this.stickerBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      this.valentinesBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      this.thanksgivingBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      this.christmasBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      this.newYearBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
    }

    View cancelButton = rootView.findViewById(R.id.btn_cancel);
    View applyButton = rootView.findViewById(R.id.btn_apply);

    // The memory class is in megabytes, so dividing by 24 gives 2 for a 48 MB class and 0 for 16
    // MB, which is raised to 1 so ImageCache never receives zero.
    int classMemory = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 24;
    if (classMemory <= 0)
      classMemory = 1;

    this.bitmapCache = new ImageCache(classMemory, (byte) 0);
    this.unlockLayout = rootView.findViewById(R.id.unlock_for_free_layout);

    this.emojiListView = ((RecyclerView) rootView.findViewById(R.id.emoji_list_view));
    this.emojiListView.setLayoutManager(new LinearLayoutManager(this.appContext));

    this.emojiAdapter = new EmojiAdapter(this.appContext);
    this.stickerLabelAdapter = new MixedStickerAdapter(this.appContext);

    this.valentinesAdapter = new ValentinesStickerAdapter(this.appContext);
    this.thanksgivingAdapter = new ThanksgivingStickerAdapter(this.appContext);
    this.christmasAdapter = new ChristmasStickerAdapter(this.appContext);
    this.newYearAdapter = new NewYearStickerAdapter(this.appContext);

    // Every adapter gets the same cache and this fragment as listener, so bitmaps are shared
    // across tabs and all picks go through onEvent.
    this.emojiAdapter.setImageCache(this.bitmapCache);
    this.emojiAdapter.setEventListener(this);
    this.stickerLabelAdapter.setImageCache(this.bitmapCache);
    this.stickerLabelAdapter.setEventListener(this);

    this.valentinesAdapter.setImageCache(this.bitmapCache);
    this.valentinesAdapter.setEventListener(this);

    this.thanksgivingAdapter.setImageCache(this.bitmapCache);
    this.thanksgivingAdapter.setEventListener(this);

    this.christmasAdapter.setImageCache(this.bitmapCache);
    this.christmasAdapter.setEventListener(this);

    this.newYearAdapter.setImageCache(this.bitmapCache);
    this.newYearAdapter.setEventListener(this);

    // The emoji list is shown first, in step with selectedIndex 0 and the emoji button highlighted
    // below.
    this.emojiListView.setAdapter(this.emojiAdapter);

    cancelButton.setOnClickListener(new CancelClickListener(this));
    applyButton.setOnClickListener(new ApplyClickListener(this));
    // With the emoji adapter attached no lock key matches, so this call hides the banner.
    updateUnlockVisibility();

    selectedIndex = 0;
    this.emojiBtn.setBackgroundResource(R.drawable.emoji_btn_selected);
    this.emojiBtn.setOnClickListener(new EmojiTabClickListener(this));
    this.stickerBtn.setOnClickListener(new StickerTabClickListener(this));

    this.valentinesBtn.setOnClickListener(new ValentinesTabClickListener(this));
    this.thanksgivingBtn.setOnClickListener(new ThanksgivingTabClickListener(this));
    this.christmasBtn.setOnClickListener(new ChristmasTabClickListener(this));
    this.newYearBtn.setOnClickListener(new NewYearTabClickListener(this));
    View localView4 = rootView.findViewById(R.id.unlock_for_free_btn);
    localView4.setOnClickListener(new SelectorClickListener(this));
    return rootView;
  }

  /**
   * Highlights the given button, then resets the tab still named by selectedIndex to its plain
   * background, so callers must change selectedIndex only after this call; if it already names the
   * new tab, that tab is reset straight after being highlighted. A null button only clears the old
   * highlight.
   */
  protected final void setSelectedBackground(View button) {
    if (button != null)
      button.setBackgroundResource(R.drawable.emoji_btn_selected);
    View view = null;
    if ((selectedIndex == 0) && (this.emojiBtn != null)) {
      view = this.emojiBtn;
    } else if ((selectedIndex == 1) && (this.stickerBtn != null)) {
      view = this.stickerBtn;
    } else if ((selectedIndex == 2) && (this.valentinesBtn != null)) {
      view = this.valentinesBtn;
    } else if ((selectedIndex == 3) && (this.thanksgivingBtn != null)) {
      view = this.thanksgivingBtn;
    } else if ((selectedIndex == 4) && (this.christmasBtn != null)) {
      view = this.christmasBtn;
    } else if ((selectedIndex == 5) && (this.newYearAdapter != null)) {
      view = this.newYearBtn;
    }


    // With no match, such as an index outside 0 to 5, no background is reset.
    if (view != null) {
      if (Build.VERSION.SDK_INT < 21) {
        view.setBackgroundResource(R.drawable.bg_common_btn_dark);
      } else {
        view.setBackgroundResource(R.color.transparent_color);
      }
    }

  }

  /**
   * If a video ad is ready, only a dialog is shown and the view is handed to its listener;
   * otherwise the current set's lock is released at once and the view hidden, whichever branch the
   * a_2 check takes.
   */
  protected final void onUnlockClick(final View paramView) {
    AdManager.getInstance();
    if (AdManager.isVideoAdReady()) {
      AnalyticsTracker.trackFlow(getContext(), "EmojiFragment", "RemoveWatermark", "DisplayedVideoAdDialog");
      DialogHelper.showVideoAdDialog(this.activity, new VideoAdDialogClickListener(this, paramView), 1);
    } else {
      if (a_2.a((Context) this.activity).b()) {
        AnalyticsTracker.trackFlow(this.activity, "EmojiFragment", "RemoveWatermark", "DisplayeAdmobAd");
        a_2.a((Context) this.activity).a();
      } else {
        AnalyticsTracker.trackFlow(this.activity, "EmojiFragment", "RemoveWatermark", "NoAd");
      }
      releaseStickerLock();
      if (paramView != null)
        paramView.setVisibility(View.GONE);
    }
  }

  /**
   * Writes false to the lock flag of the set whose adapter is attached, via commit, so
   * updateUnlockVisibility can read the new value next; with the emoji adapter attached nothing is
   * written.
   */
  protected final void releaseStickerLock() {
    if (this.emojiListView.getAdapter() == this.stickerLabelAdapter) {
      AppPreferences.getPrefs(this.activity).edit().putBoolean("isLockForStickerLabelFree", false).commit();
      AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "StickerLabel");
    } else if (this.emojiListView.getAdapter() == this.valentinesAdapter) {
      AppPreferences.getPrefs(this.activity).edit().putBoolean("isLockForStickerValentinesday", false).commit();
      AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "ValentinesDay");
    } else if (this.emojiListView.getAdapter() == this.thanksgivingAdapter) {
      AppPreferences.getPrefs(this.activity).edit().putBoolean("isLockForStickerThanksGivingFree", false).commit();
      AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "ThanksGiving");
    } else if (this.emojiListView.getAdapter() == this.christmasAdapter) {
      AppPreferences.getPrefs(this.activity).edit().putBoolean("isLockForStickerChristamsFree", false).commit();
      AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "Christmas");
    } else if (this.emojiListView.getAdapter() == this.newYearAdapter) {
      AppPreferences.getPrefs(this.activity).edit().putBoolean("isLockForStickerNewYearFree", false).commit();
      AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "NewYear");
    }
  }

  /**
   * Shows the banner only when the attached adapter is a themed set whose flag is still true; a
   * missing flag counts as locked, so every set starts locked.
   */
  protected final void updateUnlockVisibility() {
    int i = 0;
    if ((this.unlockLayout == null) || (this.emojiListView == null) || (this.unlockLayout == null)) {
      return;
    }
    if ((this.emojiListView.getAdapter() == this.stickerLabelAdapter) && (AppPreferences.getPrefs(this.activity).getBoolean("isLockForStickerLabelFree", true))) {
      i = 1;
    } else if ((this.emojiListView.getAdapter() == this.valentinesAdapter) && (AppPreferences.getPrefs(this.activity).getBoolean("isLockForStickerValentinesday", true))) {
      i = 1;
    } else if ((this.emojiListView.getAdapter() == this.thanksgivingAdapter) && (AppPreferences.getPrefs(this.activity).getBoolean("isLockForStickerThanksGivingFree", true))) {
      i = 1;
    } else if ((this.emojiListView.getAdapter() == this.christmasAdapter) && (AppPreferences.getPrefs(this.activity).getBoolean("isLockForStickerChristamsFree", true))) {
      i = 1;
    } else if ((this.emojiListView.getAdapter() == this.newYearAdapter) && (AppPreferences.getPrefs(this.activity).getBoolean("isLockForStickerNewYearFree", true))) {
      i = 1;
    }

    // 0 and 8 are View.VISIBLE and View.GONE; visibility is set only when it differs from the
    // current one.
    if ((i != 0 ? 0 : 8) != this.unlockLayout.getVisibility())
      this.unlockLayout.setVisibility(i != 0 ? 0 : 8);
  }

  /**
   * Releases the emoji adapter and clears the shared cache before the views go; the fields are
   * nulled so a later onCreateView builds fresh ones.
   */
  @Override
  public final void onDestroyView() {
    if (this.emojiAdapter != null) {
      this.emojiAdapter.release();
      this.emojiAdapter = null;
    }
    if (this.stickerLabelAdapter != null) {
      this.stickerLabelAdapter = null;
    }

    if (this.bitmapCache != null) {
      this.bitmapCache.clear();
      this.bitmapCache = null;
    }
    super.onDestroyView();
  }

  @Override
  public final void onDestroy() {
    // Any host other than ImageEditActivity is reported as "VideoEdit", and the event carries the
    // last recorded tab or action, or "Unknown".
    String editorName = (this.activity instanceof ImageEditActivity) ? "ImageEdit" : "VideoEdit";
    AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), editorName + "-" + "EmojiFragment", "SwitchEmojiLabel", this.lastAction);
    super.onDestroy();
  }

  @Override
  protected final String getLogTag() {
    return "EmojiFragment";
  }

  /**
   * Runs only while a callback is attached; the analytics label is the attached set's prefix plus
   * the category, so category "smile" in the Christmas set gives "Christmas/smile", after which
   * eventKey goes to onStickerSelected.
   */
  @Override
  public final void onEvent(String category, String eventKey) {
    if (this.callback != null) {
      String event = "ImageEdit";
      // Here the default is "ImageEdit", so any host other than VideoEditActivity counts as image
      // editing, the reverse of the default in onDestroy.
      if ((this.activity instanceof VideoEditActivity)) {
        event = "VideoEdit";
      }

      String tag;
      if (this.emojiListView.getAdapter() == this.christmasAdapter)
        tag = "Christmas/";
      else if (this.emojiListView.getAdapter() == this.thanksgivingAdapter)
        tag = "Thanksgiving/";
      else if (this.emojiListView.getAdapter() == this.stickerLabelAdapter)
        tag = "Sticker/";
      else if (this.emojiListView.getAdapter() == this.newYearAdapter)
        tag = "NewYear/";
      else if (this.emojiListView.getAdapter() == this.valentinesAdapter)
        tag = "ValentinesDay/";
      else {
        // The emoji adapter, or any adapter not listed above, is tagged "Original/".
        tag = "Original/";
      }
      AnalyticsTracker.trackAlert(this.activity, event, "Emoji", tag + category);
      callback.onStickerSelected(eventKey);
    }
  }

  @Override
  public final Context getContext() {
    return this.appContext;
  }

  /**
   * Records a back press as "Return" and always returns false.
   */
  @Override
  public final boolean onKeyPressed(int keyCode) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      recordLastAction("Return");
    }
    return false;
  }

  /**
   * Tab names always replace lastAction, while "Apply", "Cancel" and "Return" are kept only if
   * nothing was recorded yet: "Sticker" then "Apply" leaves "Sticker", but "Apply" first stores
   * "Apply". A null action throws at equals.
   */
  void recordLastAction(String action) {
    if ((!action.equals("Apply")) && (!action.equals("Cancel")) && (!action.equals("Return"))) {
      this.lastAction = action;
    } else if (this.lastAction.equals("Unknown")) {
      this.lastAction = action;
    }
  }
}

/*
 * Base activity for the photo and video edit screens. It swaps bottom-panel fragments by tag and
 * runs the text input overlay and soft keyboard. It also reacts to canvas item callbacks by
 * driving the shared EditItemManager items and sending handler messages, and it handles the
 * exit-save dialog and progress overlay. State shared across these paths is editMode, textToolId,
 * the keyboard flags and textConfig, the working text style that is loaded from the selected text
 * item or from preferences and saved back. Subclasses must assign handler, canvasView and
 * editContainer, and call initInputEditText, initExitSaveView and initTextAlignBox, before the
 * callbacks and exit handling that use those views run.
 */
package com.jalralin.instashou;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashou.callback.StickerCallback;
import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.EmojiItem;
import com.jalralin.instashou.common.GridContainerItem;
import com.jalralin.instashou.common.PhotoEditView;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.common.TimedItem;
import com.jalralin.instashou.fragment.BackgroundFragment;
import com.jalralin.instashou.fragment.BaseFragment;
import com.jalralin.instashou.fragment.BlurBackgroundFragment;
import com.jalralin.instashou.fragment.ButtonFragment;
import com.jalralin.instashou.fragment.CutFragment;
import com.jalralin.instashou.fragment.EmojiFragment;
import com.jalralin.instashou.fragment.FilterEditFragment;
import com.jalralin.instashou.fragment.FrameFragment;
import com.jalralin.instashou.fragment.PhotoCollageFragment;
import com.jalralin.instashou.fragment.PhotoRotateFragment;
import com.jalralin.instashou.fragment.PositionFragment;
import com.jalralin.instashou.fragment.TextEditFragment;
import com.jalralin.instashou.fragment.TimeAxisFragment;
import com.jalralin.instashou.fragment.ToolbarFragment;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.layout.TextStyle;
import com.jalralin.instashou.scale.BackKeyListener;
import com.jalralin.instashou.widget.AnimCircleView;
import com.jalralin.instashou.widget.EditLayoutView;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.EventLogger;
import com.jalralin.util.ImageLoader;

import java.util.Arrays;
import java.util.List;

/**
 * 编辑界面Activity的基类
 */
public abstract class AbstractEditActivity extends BaseActivity implements
        PhotoEditView.TouchCallback, TextEditFragment.PanelSwitchListener, StickerCallback {

    /**
     * Set by initExitSaveView; handleExitRequest treats a null value as having no dialog to show.
     */
    protected FrameLayout mExitSaveDlg;
    protected AnimCircleView circleView;
    protected FrameLayout previewLayout;
    protected ImageView verticalAlignLine;
    protected ImageView horizontalAlignLine;
    protected FrameLayout editContainer;
    protected Handler handler;
    protected EditText inputEditText;
    /**
     * True while a nonzero text tool button is active, false after onButtonSelected receives 0.
     */
    protected boolean textToolActive = false;
    /**
     * Read by removeNativeAd: when true, opening the input overlay also marks the current text
     * item as text-selected, not just showing its input background.
     */
    protected boolean wasItemSelected = false;
    protected boolean isEditingText = false;
    protected PhotoEditView canvasView;
    protected int lastLayoutHeight = 0;
    protected EditLayoutView editLayout;
    protected View fullMaskLayout;
    /**
     * Starts at -1 and is compared with 0, 6, 7 and 8 here; onEmojiFragmentShown sets 8, which
     * routes key events to the emoji panel.
     */
    protected int editMode = -1;
    protected InputMethodManager inputMethodManager;
    /**
     * Created once by showSoftInput and reused for every show and hide request so its result
     * updates isSoftInputShown.
     */
    ResultReceiver softInputResultReceiver;
    /**
     * Read by onSoftKeyboardChanged to decide whether the input overlay is shown or hidden.
     */
    protected boolean isSoftKeyboardShown = false;
    protected boolean isSoftInputShown = false;
    /**
     * Id of the last button passed to onButtonSelected; 0 means no text tool.
     */
    protected int textToolId = 0;
    /**
     * Height the preview may use; updatePreviewLayout and movePreviewVertically compare it with
     * the container height.
     */
    protected int availableHeight = 0;
    /**
     * Filled by initTextAlignBox; onAlignmentClick marks the clicked view as selected within this
     * list.
     */
    List<View> alignmentViews;
    /**
     * Working text style, filled by loadTextConfig and persisted by saveTextConfig; the input
     * overlay takes its text and font from here.
     */
    protected TextStyle textConfig = new TextStyle();
    protected int initialRootHeight = 0;
    /**
     * Time of the last back press that showed the discard warning toast; used for the 3000 ms
     * double-press exit.
     */
    protected long lastBackPressTime = 0;
    protected View editRootView;
    protected int lastLayoutWidth = 0;

    /**
     * Hooks for subclasses; the canvas callbacks below call onTextItemSelected,
     * stopEditingAndHideInput, onToolSelected and onModeChanged.
     */
    public abstract void onTextItemSelected();

    public abstract void stopEditingAndHideInput();

    public abstract void onToolSelected(int buttonId);

    public abstract void initItemView();

    public abstract void onModeChanged(int mode);

    public abstract RectF getMaskRect();

    public final Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags default to false when the intent lacks the extra.
        Boolean isFromResultPage = getIntent().getBooleanExtra(
                "isFromResultPage", false);
        Boolean isFromCropPage = getIntent().getBooleanExtra(
                "isFromCropPage", false);

        // Only a fresh start, with no saved state and not returning from the result or crop page,
        // resets the text color preference to white and clears every edit item; the returning
        // paths keep the items already in the manager.
        if (savedInstanceState == null && !isFromResultPage
                && !isFromCropPage) {
            SharedPreferences prefs = AppPreferences.getPrefs(this);
            prefs.edit().putInt("KEY_TEXT_COLOR", Color.WHITE)
                    .commit();
            EditItemManager.getInstance().clearAll();
        }

        // showProgressDialog looks these views up again if they are still null here.
        fullMaskLayout = findViewById(R.id.full_mask_layout);
        editLayout = (EditLayoutView) findViewById(R.id.edit_layout);
    }

    protected final void initAdLayout() {
        // bannerLayout is inherited and looked up only once.
        if (bannerLayout == null) {
            bannerLayout = (LinearLayout) findViewById(R.id.ad_layout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Emoji cache is cleared before the superclass tears down the activity.
        EmojiItem.clearCache();

        super.onDestroy();
    }

    protected final void replaceFragment(Fragment fragment, String tag,
            int containerViewId, boolean isAddBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Replace removes whatever fragment is in the container before adding this one under the
        // given tag.
        fragmentTransaction.replace(containerViewId, fragment, tag);
        if (isAddBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        try {
            // Allowing state loss lets a commit after onSaveInstanceState go through; if it still
            // throws, the exception is printed and the transaction is dropped.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 显示或隐藏Fragment
     */
    protected final void setFragmentVisible(String tag, boolean isVisible) {
        // 获取Fragment Manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // An unknown tag is a no-op; show and hide keep the fragment and its state, unlike
        // removeFragment.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            if (isVisible) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    protected final void removeFragment(String tag) {
        // 获取Fragment Manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // Does nothing when no fragment has this tag.
            fragmentTransaction.remove(fragment);
            try {
                fragmentTransaction.commitAllowingStateLoss();
                // popBackStackImmediate runs pending transactions and then pops whichever entry is
                // on top of the back stack.
                fragmentManager.popBackStackImmediate();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 清除返回栈所有内容
     */
    protected final void popBackStackAll() {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with the inclusive flag pops every entry; this call is asynchronous.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 获得具体的Fragment
     */
    public final Fragment getFragmentByTag(String tag) {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        // Returns null when no fragment is registered under the tag.
        Fragment fragment = (Fragment) fragmentMgr.findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    /**
     * 根据Tag创建Fragment
     */
    protected final Fragment createFragment(String tag) {
        BaseFragment fragment = null;
        // Tags are exact strings: "ImageFilterEditFragment" yields FilterEditFragment and
        // "TextFragment" yields TextEditFragment, so callers must use these names when later
        // finding the fragment.
        if (TextUtils.equals(tag, "ToolbarFragment")) {
            fragment = new ToolbarFragment();
        } else if (TextUtils.equals(tag, "ButtonFragment")) {
            fragment = new ButtonFragment();
        } else if (TextUtils.equals(tag, "PositionFragment")) {
            fragment = new PositionFragment();
        } else if (TextUtils.equals(tag, "ImageFilterEditFragment")) {
            fragment = new FilterEditFragment();
        } else if (TextUtils.equals(tag, "BackgroundFragment")) {
            fragment = new BackgroundFragment();
        } else if (TextUtils.equals(tag, "BlurBackgroundFragment")) {
            fragment = new BlurBackgroundFragment();
        } else if (TextUtils.equals(tag, "PhotoRotateFragment")) {
            fragment = new PhotoRotateFragment();
        } else if (TextUtils.equals(tag, "TextFragment")) {
            fragment = new TextEditFragment();
        } else if (TextUtils.equals(tag, "EmojiFragment")) {
            fragment = new EmojiFragment();
        } else if (TextUtils.equals(tag, "FrameFragment")) {
            fragment = new FrameFragment();
        } else if (TextUtils.equals(tag, "CutFragment")) {
            fragment = new CutFragment();
        } else if (TextUtils.equals(tag, "TimeAxisFragment")) {
            fragment = new TimeAxisFragment();
        } else if (TextUtils.equals(tag, "PhotoCollageFragment")) {
            fragment = new PhotoCollageFragment();
        } else if (TextUtils.equals(tag, "MusicFragment")) {
            fragment = null;
        }
        // Each created fragment gets the activity's handler, so handler should be assigned first;
        // "MusicFragment" and unmatched tags return null after logging.
        if (fragment != null) {
            fragment.setHandler(handler);
        } else {
            DebugLog.log("AbstractEditActivity", "fragment == NULL");
            fragment = null;
        }
        return fragment;
    }

    protected final void initExitSaveView() {
        mExitSaveDlg = (FrameLayout) findViewById(R.id.exit_save_dlg);
        circleView = (AnimCircleView) findViewById(R.id.circle_view);
        // Tapping the dimmed dialog area, the confirm button and the cancel button each get their
        // own listener object holding this activity.
        mExitSaveDlg.setOnClickListener(new EditActivityClickListener(this));

        View exitSaveView = findViewById(R.id.exit_save_view);
        // Touches on the dialog body go to this listener rather than to the outer click listener.
        exitSaveView.setOnTouchListener(new TouchBlockListener(this));

        findViewById(R.id.exit_save_confirm_btn)
                .setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.exit_save_cancel_btn)
                .setOnClickListener(new EditClickListener(this));
        AppUtils.applyFont(
                (TextView) findViewById(R.id.exit_save_confirm_btn), this);
        AppUtils.applyFont(
                (TextView) findViewById(R.id.exit_save_cancel_btn), this);
        editRootView = findViewById(R.id.edit_root_view);
        // The root view's layout listener is registered here, so this method must run once after
        // the content view is set.
        editRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new EditLayoutListener(this));
    }

    protected final void initPreviewListener() {
        editLayout = (EditLayoutView) findViewById(R.id.edit_layout);
        // editContainer must already be assigned by the subclass, since its view tree observer is
        // used directly.
        editContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new EditLayoutListener2(this));
    }

    public final void updatePreviewLayout() {
        TextItem textItem = EditItemManager.getInstance().getCurrentTextItem();
        int width = editContainer.getWidth();
        int height = editContainer.getHeight();

        // When the container height differs from availableHeight and a text item is current, the
        // preview is shifted so that item's center moves to the middle of min(width,
        // availableHeight). Example: width 1080, availableHeight 900, center y 700 gives offset
        // 450 - 700 = -250, passed as an absolute margin.
        if (availableHeight != height && textItem != null) {
            float[] location = textItem.getCenterArray();
            float centerY = location[1];
            int offset = (int) ((Math.min(width, availableHeight) / 2) - centerY);
            DebugLog.log("BaseActivity", "verticalMovePreviewLayout1");
            movePreviewVertically(offset, true);
        } else if (previewLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewLayout
                    .getLayoutParams();
            // Otherwise the preview's top margin is reset to 0.
            layoutParams.setMargins(0, 0, 0, 0);
            previewLayout.setLayoutParams(layoutParams);
        }
    }

    public final void movePreviewVertically(int vOffset, boolean isSetCurrent) {
        int width = editContainer.getWidth();
        int height = editContainer.getHeight();
        // Half the spare room between the usable height, capped at the container width, and the
        // container height is the most the preview may move either way. Example: width 1080,
        // availableHeight 1200, height 900 gives (1080 - 900) / 2 = 90.
        int verticalOffset = (Math.min(width, availableHeight) - height) / 2;

        if (this instanceof VideoEditActivity) {
            int bottomBarMaxHeight = getResources().getDimensionPixelSize(
                    R.dimen.video_progress_bar_height);
            // Video screens add the progress bar height to the width cap, leaving extra room for
            // the bar.
            int editMaxHeight = Math.min(width + bottomBarMaxHeight,
                    availableHeight);
            verticalOffset = (editMaxHeight - height) / 2;
        }

        // With no spare room (zero or negative) the margin is left untouched.
        if (verticalOffset > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewLayout
                    .getLayoutParams();
            // isSetCurrent true treats vOffset as the new absolute top margin; false adds it to
            // the current top margin.
            int offset = isSetCurrent ? vOffset : vOffset
                    + layoutParams.topMargin;
            DebugLog.log("BaseActivity", "verticalMovePreviewLayout:" + offset);

            // The offset is clamped into [-verticalOffset, verticalOffset]; with verticalOffset
            // 90, -250 becomes -90. A zero result returns early without changing the margin.
            if (offset < 0) {
                offset = Math.min(-offset, verticalOffset);
                offset = -offset;
            } else if (offset > 0) {
                offset = Math.min(offset, verticalOffset);
            } else {
                return;
            }

            // Skips the layout pass when the margin would not change.
            if (offset == layoutParams.topMargin) {
                return;
            }

            DebugLog.log("BaseActivity",
                    "verticalMovePreviewLayout:" + offset + "," + width + ","
                            + height + ", " + verticalOffset + ","
                            + layoutParams.topMargin);
            layoutParams.setMargins(0, offset, 0, 0);
            previewLayout.setLayoutParams(layoutParams);
        }
    }

    public final void onSoftKeyboardChanged() {
        DebugLog.log("BaseActivity", "onSoftKeyboardStatusChanged="
                + editMode);
        // Only mode 6 reacts to keyboard changes. The font style and font tools ignore them, while
        // the keyboard tool and any other id show or hide the input overlay to match
        // isSoftKeyboardShown.
        if (editMode == 6) {
            switch (textToolId) {
            case R.id.text_keyboard_btn:
                removeNativeAd(isSoftKeyboardShown);
                break;
            case R.id.text_fontstyle_btn:
                break;
            case R.id.text_font_btn:
                break;
            default:
                removeNativeAd(isSoftKeyboardShown);
                break;
            }

            // When the keyboard closes while the keyboard tool is active, mode 6 is entered again
            // through onModeChanged.
            if (!isSoftKeyboardShown && textToolId == R.id.text_keyboard_btn
                    && editMode == 6) {
                onModeChanged(6);
            }
        }
    }

    protected final void removeNativeAd(boolean isShow) {
        DebugLog.log("BaseActivity", "showTextInputLayout=" + isShow);

        // Acts only in modes 6 and 7; elsewhere nothing changes and the canvas is not redrawn.
        if (editMode == 6 || editMode == 7) {
            TextEditFragment textEditFragment = (TextEditFragment) getFragmentByTag("TextFragment");
            if (isShow) {
                // Showing disables canvas touches, fills the input with the working text and puts
                // the cursor at its end.
                canvasView.setDisableTouch(true);
                inputEditText.setVisibility(View.VISIBLE);
                inputEditText.setText(textConfig.getText());
                if (textConfig.getText() != null
                        && !textConfig.getText().equals("")) {
                    inputEditText.setSelection(textConfig.getText().length());
                }
                // The font name must name an asset file; createFromAsset throws if it cannot be
                // found.
                inputEditText.setTypeface(Typeface.createFromAsset(getAssets(),
                        textConfig.getFontName()));
                // While typing, the toolbar and ads are hidden and the text panel's placeholder is
                // hidden; the hide branch restores all three.
                setFragmentVisible("ToolbarFragment", false);
                setAdsVisible(false);
                if (textEditFragment != null) {
                    textEditFragment.setSpaceHolderVisible(false);
                }
            } else {
                canvasView.setDisableTouch(false);
                inputEditText.setVisibility(View.GONE);
                setFragmentVisible("ToolbarFragment", true);
                setAdsVisible(true);
                if (textEditFragment != null) {
                    textEditFragment.setSpaceHolderVisible(true);
                }
            }
            if (isShow) {
                // Items are locked while the overlay is open and re-enabled for editing when it
                // closes.
                EditItemManager.getInstance().lockItems();
            } else {
                EditItemManager.getInstance().setEditingEnabled(true);
            }

            BaseItem baseItem = EditItemManager.getInstance().getCurrentItem();
            // Only a current text item gets its input background shown; its text is also selected
            // only when wasItemSelected is set. Closing clears both flags.
            if (baseItem instanceof TextItem) {
                TextItem item = (TextItem) baseItem;
                if (isShow) {
                    if (wasItemSelected) {
                        item.setTextSelected(true);
                        item.setShowInputBackground(true);
                    } else {
                        item.setShowInputBackground(true);
                    }
                } else {
                    item.setTextSelected(false);
                    item.setShowInputBackground(false);
                }
            }
            canvasView.invalidate();
        }
    }

    /**
     * 设置阴影的显示情况来显示当前的状态
     */
    protected final void setShadowVisibility(boolean hideVertical,
            boolean hideHorizontal) {
        // Does nothing until both alignment lines are assigned by a subclass; true arguments hide
        // a line.
        if (verticalAlignLine == null || horizontalAlignLine == null) {
            return;
        }
        int verticalVisibility = hideVertical ? View.GONE : View.VISIBLE;
        int horizontalVisibility = hideHorizontal ? View.GONE : View.VISIBLE;
        // Visibility and z-order change only when the state actually differs, avoiding repeated
        // reordering on every touch move.
        if (verticalAlignLine.getVisibility() != verticalVisibility) {
            verticalAlignLine.setVisibility(verticalVisibility);
            verticalAlignLine.bringToFront();
        }
        if (horizontalAlignLine.getVisibility() != horizontalVisibility) {
            horizontalAlignLine.setVisibility(horizontalVisibility);
            horizontalAlignLine.bringToFront();
        }
    }

    /**
     * 显示文字编辑界面
     */
    public final void showTextFragment(boolean isNewText) {
        // Removing the old text and time axis panels first keeps only one text panel under its
        // tag.
        removeFragment("TextFragment");
        removeFragment("TimeAxisFragment");
        // isNewText preselects the keyboard tool in the new panel.
        Fragment textEditFragment = createFragment("TextFragment");
        ((TextEditFragment) textEditFragment).setKeyboardSelected(isNewText);
        ((TextEditFragment) textEditFragment)
                .setStyleListener(new TextStyleListener(this));
        // Added to the back stack, so removeFragment's pop later removes this entry.
        replaceFragment(textEditFragment, "TextFragment",
                R.id.bottom_layout, true);
        ((TextEditFragment) textEditFragment).setPanelSwitchListener(this);
        // The canvas stops scrolling and shows edit handles while text is being edited.
        canvasView.setScrolling(false);
        canvasView.setShowEditHandle(true);
    }

    protected final void sendHandlerMessage(int what, int arg1) {
        // Messages are silently dropped when no handler is set; obj is null and arg2 is always -1.
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = null;
        message.arg1 = arg1;
        message.arg2 = -1;
        handler.sendMessage(message);
    }

    public void onEmojiFragmentShown() {
        // Stale emoji and time axis panels are removed, and the toolbar, buttons and ads are
        // hidden so the emoji panel has the bottom area alone.
        removeFragment("EmojiFragment");
        removeFragment("TimeAxisFragment");
        setFragmentVisible("ToolbarFragment", false);
        setFragmentVisible("ButtonFragment", false);
        setAdsVisible(false);
        // Clearing the selection means the emoji panel opens with no item selected.
        EditItemManager.getInstance().clearSelection();

        EmojiFragment emojiFragment = (EmojiFragment) createFragment("EmojiFragment");
        replaceFragment(emojiFragment, "EmojiFragment",
                R.id.bottom_layout, true);
        // Mode 8 makes dispatchKeyToFragment route keys to the emoji panel.
        editMode = 8;
    }

    public final void showSoftInput(final boolean isShow) {
        DebugLog.log("BaseActivity", "showSoftInput="
                + isShow);
        if (inputMethodManager == null) {
            // The input manager and result receiver are fetched once and reused.
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (softInputResultReceiver == null) {
            // The receiver is bound to handler, so results arrive on the handler's thread and set
            // isSoftInputShown for both shown and already-shown replies.
            softInputResultReceiver = new ResultReceiver(handler) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == InputMethodManager.RESULT_SHOWN
                            || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                        isSoftInputShown = true;
                    } else {
                        isSoftInputShown = false;
                    }
                    DebugLog.log("BaseActivity", "mIsShowSoftInput = "
                            + isSoftInputShown);
                }
            };
        }
        // With no input view nothing happens, not even a hide.
        if (inputEditText != null) {
            if (isShow) {
                inputEditText.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                // Showing is posted so it runs after the focus request; handler must be set for
                // this path.
                handler.post(new Runnable() {
                    public void run() {
                        inputMethodManager.showSoftInput(inputEditText, 0,
                                softInputResultReceiver);
                    }
                });
            } else {
                // Hiding is immediate and uses the input view's window token.
                inputMethodManager.hideSoftInputFromWindow(
                        inputEditText.getWindowToken(), 0,
                        softInputResultReceiver);
            }
        }
    }

    /**
     * 从当前选中的文字或SharedPreferences读取当前的设置
     */
    public final void loadTextConfig() {
        TextItem item = EditItemManager.getInstance().getCurrentTextItem();
        // A selected text item supplies every style value and its text.
        if (item != null) {
            textConfig.setColor(item.getTextColor());

            textConfig.setBlendMode(item.getPorterDuffMode());

            String fontName = item.getFontName();
            textConfig.setFontName(fontName);

            Layout.Alignment alignment = item.getAlignment();
            textConfig.setAlignment(alignment);
            textConfig.setText(item.getText());
        } else {
            // With no text item, the saved style is used with defaults of white, SRC_IN, center
            // alignment and Roboto-Medium.ttf, and the text starts empty because text is never
            // saved.
            SharedPreferences prefs = AppPreferences.getPrefs(this);
            int colorDrawable = prefs
                    .getInt("KEY_TEXT_COLOR", Color.WHITE);
            textConfig.setColor(colorDrawable);

            String sBlend = prefs.getString("KEY_TEXT_BLEND_MODE",
                    PorterDuff.Mode.SRC_IN.toString());
            // valueOf accepts the enum names that saveTextConfig writes with toString, and throws
            // on any other string.
            PorterDuff.Mode blendMode = PorterDuff.Mode.valueOf(sBlend);
            textConfig.setBlendMode(blendMode);

            String sAlignment = prefs.getString(
                    "KEY_TEXT_ALIGNMENT",
                    Layout.Alignment.ALIGN_CENTER.toString());
            Layout.Alignment alignment = Layout.Alignment.valueOf(sAlignment);
            textConfig.setAlignment(alignment);
            String fontName = prefs.getString("KEY_TEXT_FONT",
                    "Roboto-Medium.ttf");
            textConfig.setFontName(fontName);
            textConfig.setText("");
        }
    }

    /**
     * 初始化文字输入框的属性
     */
    protected final void initInputEditText() {
        inputEditText = (EditText) findViewById(R.id.edittext_input);
        // Word capitalization is added on top of the input type already set on the view.
        inputEditText.setInputType(inputEditText.getInputType()
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Typing is reported through EditTextWatcher holding this activity.
        inputEditText.addTextChangedListener(new EditTextWatcher(this));
    }

    @Override
    public final void onItemDeleted(BaseItem baseItem) {

        // Deleting any non-emoji item asks first through a dialog and marks the canvas as showing
        // one; the listener handles the answer.
        if (!(baseItem instanceof EmojiItem)) {
            canvasView.isDialogShowing = true;
            DialogHelper.showShareDialog(this, new EditActionClickListener(
                    this));
        } else {
            // For emojis, the manager's current item is removed, not the argument, and the
            // selection index is reset to -1.
            EditItemManager.getInstance().removeItem(
                    EditItemManager.getInstance().getCurrentItem());
            EditItemManager.getInstance().selectedIndex = -1;

            // The time axis list and its height are refreshed so the removed item disappears from
            // it.
            TimeAxisFragment timeAxisFragment = (TimeAxisFragment) getFragmentByTag("TimeAxisFragment");
            if (timeAxisFragment != null) {
                BaseAdapter adapter = timeAxisFragment.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                timeAxisFragment.updateListHeight();
            }
            canvasView.invalidate();
        }
    }

    @Override
    public final void onItemSelected(BaseItem baseItem) {
        // Only text items post message 16387; nothing is sent without a handler.
        if (handler != null && baseItem instanceof TextItem) {
            if (baseItem instanceof TextItem) {
                handler.sendEmptyMessage(16387);
            }
        }
    }

    @Override
    public final void onItemMoved(BaseItem baseItem) {
        // Moving a text item posts message 16385.
        if (handler != null && baseItem instanceof TextItem) {
            if (baseItem instanceof TextItem) {
                handler.sendEmptyMessage(16385);
            }
        }
    }

    @Override
    public void onItemTouchUp(View view, BaseItem baseItem) {
    }

    @Override
    public void onItemSwapped(View view, BaseItem lastItem, BaseItem currentItem) {
        // Any timed item posts message 16386 before the text logic below runs.
        if (handler != null && currentItem instanceof TimedItem) {
            handler.sendEmptyMessage(16386);
        }
        // Moving onto a text item from a non-text item or from no item selects the text.
        if (lastItem == null || !(lastItem instanceof TextItem)) {
            if (currentItem instanceof TextItem) {
                onTextItemSelected();
            }
        }

        // When the selection changes, moving from text to an emoji re-enters text mode. Any target
        // other than a grid container stops the editing.
        if (lastItem != currentItem) {
            if (lastItem instanceof TextItem && currentItem instanceof EmojiItem) {
                onModeChanged(6);
            }
            if (!(currentItem instanceof GridContainerItem)) {
                stopEditingAndHideInput();
            }
        }

        if (currentItem instanceof EmojiItem) {
            BaseItem item = EditItemManager.getInstance().getCurrentItem();
            if (item != null) {
                item.setChanged(true);
            }
        }
        // textConfig is reloaded last so it follows the new selection, falling back to saved
        // preferences when no text item is current.
        loadTextConfig();
    }

    @Override
    public void onItemLongPressed(View view, BaseItem baseItem) {
        // A long press on text opens tool 6; any non-null item is then deselected.
        if (baseItem != null) {
            if (baseItem instanceof TextItem) {
                onToolSelected(6);
            }
            EditItemManager.getInstance().clearSelection();
        }
    }

    @Override
    public final void onItemEdited(BaseItem baseItem) {
        // Editing a text item switches to mode 6; other items are ignored.
        if (baseItem != null && baseItem instanceof TextItem) {
            onModeChanged(6);
        }
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onItemReplaced(BaseItem lastItem, BaseItem currentItem) {
    }

    /**
     * Hook called after a new emoji is added and selected; subclasses may override it.
     */
    protected void onEmojiAdded(EmojiItem emojiItem) {
    }

    /**
     * 添加选择好的Emoji
     */
    @Override
    public final void onStickerSelected(String emojiText) {

        EmojiItem item = new EmojiItem();
        // The item takes the canvas size as its layout size before loading.
        item.setLayoutWidth(canvasView.getWidth());
        item.setLayoutHeight(canvasView.getHeight());
        EmojiItem.resetState();
        // Used only as the analytics category below.
        String activityName = this instanceof VideoEditActivity ? "VideoEdit"
                : "ImageEdit";
        // The item is added only if loadEmoji succeeds. Its layout size is set beforehand so
        // loadEmoji can place it; updateLayout then maps its box.
        if (canvasView != null && item.loadEmoji(emojiText)) {
            item.updateLayout();
            EditItemManager.getInstance().addItem(item);
            // Clearing first and then selecting leaves the new emoji as the only selected item.
            EditItemManager.getInstance().clearSelection();
            EditItemManager.getInstance().selectItem(item);
            onEmojiAdded(item);
            canvasView.invalidate();
            AnalyticsTracker.trackPrimary(this, activityName, "Edit",
                    "SelectedEmoji/" + emojiText);
        }
    }

    public final void initTextAlignBox() {
        View alignmentContainer = findViewById(R.id.text_align_box);
        View alignMiddleView = alignmentContainer
                .findViewById(R.id.alignment_middle);
        View alignLeftView = alignmentContainer
                .findViewById(R.id.alignment_left);
        View alignRightView = alignmentContainer
                .findViewById(R.id.alignment_right);
        ViewClickListener alignClickListener = new ViewClickListener(this);
        alignMiddleView.setOnClickListener(alignClickListener);
        alignLeftView.setOnClickListener(alignClickListener);
        alignRightView.setOnClickListener(alignClickListener);

        // The three views are kept in order middle, left, right for onAlignmentClick.
        alignmentViews = Arrays.asList(alignMiddleView, alignLeftView,
                alignRightView);
        TextStyle config = textConfig;
        // The initial highlight comes from textConfig, so loadTextConfig should run first for it
        // to match the current item.
        ImageLoader.setAlignmentSelected(alignmentViews,
                config.getAlignment(), alignmentContainer);
    }

    /**
     * 显示或隐藏对齐选择区域
     */
    public final void setTextAlignBoxVisible(boolean isVisible) {
        // A missing box view is ignored.
        View alignmentBox = findViewById(R.id.text_align_box);
        if (alignmentBox != null) {
            alignmentBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 点击工具栏中的按钮
     */
    @Override
    public final void onButtonSelected(int buttonId) {
        switch (buttonId) {
        // The keyboard tool makes the input focusable and opens the keyboard; the font style and
        // font tools make it unfocusable and close the keyboard.
        case R.id.text_keyboard_btn:
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            showSoftInput(true);
            break;
        case R.id.text_fontstyle_btn:
            inputEditText.setFocusableInTouchMode(false);
            inputEditText.setFocusable(false);
            showSoftInput(false);
            break;
        case R.id.text_font_btn:
            inputEditText.setFocusableInTouchMode(false);
            inputEditText.setFocusable(false);
            showSoftInput(false);
            break;
        default:
            break;
        }

        // 0 clears the active text tool; any other id opens the input overlay (effective only in
        // modes 6 and 7) and marks a tool active.
        if (buttonId == 0) {
            textToolActive = false;
            canvasView.invalidate();
        } else {
            removeNativeAd(true);
            textToolActive = true;
            canvasView.invalidate();
        }
        // Stored after the keyboard request; onSoftKeyboardChanged reads it later.
        this.textToolId = buttonId;
    }

    public final TextStyle getTextConfig() {
        return textConfig;
    }

    protected final void saveTextConfig() {
        // Saves every style value except the text; apply writes asynchronously. The enum toString
        // values are the names that loadTextConfig reads back.
        AppPreferences.getPrefs(this)
                .edit()
                .putInt("KEY_TEXT_COLOR", textConfig.getColor())
                .putString("KEY_TEXT_BLEND_MODE",
                        textConfig.getBlendMode().toString())
                .putString("KEY_TEXT_ALIGNMENT",
                        textConfig.getAlignment().toString())
                .putString("KEY_TEXT_FONT",
                        textConfig.getFontName()).apply();
    }

    /**
     * 根据点击的对齐按钮设置文字的对齐方式
     */
    static void onAlignmentClick(AbstractEditActivity activity, View view) {
        // Static so listener classes can call it with the activity. Middle, left and right map to
        // ALIGN_CENTER, ALIGN_NORMAL and ALIGN_OPPOSITE, and each click is logged to analytics and
        // the event log.
        Layout.Alignment alignment;
        switch (view.getId()) {
        case R.id.alignment_middle:
            alignment = Layout.Alignment.ALIGN_CENTER;
            AnalyticsTracker.trackPrimary(activity, "Text", "AbstractEditActivity", "TextAlignmentMiddle");
            EventLogger.logEvent("TextAlignmentMiddle");
            AppUtils.setSelectedView(activity.alignmentViews, view);
            break;
        case R.id.alignment_left:
            alignment = Layout.Alignment.ALIGN_NORMAL;
            AnalyticsTracker.trackPrimary(activity, "Text", "AbstractEditActivity", "TextAlignmentLeft");
            EventLogger.logEvent("TextAlignmentLeft");
            AppUtils.setSelectedView(activity.alignmentViews, view);
            break;
        case R.id.alignment_right:
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            AnalyticsTracker.trackPrimary(activity, "Text", "AbstractEditActivity", "TextAlignmentRight");
            EventLogger.logEvent("TextAlignmentRight");
            AppUtils.setSelectedView(activity.alignmentViews, view);
            break;
        default:
            // Unknown view ids leave alignment null, so nothing is highlighted or forwarded.
            alignment = null;
            break;
        }
        // The choice goes to the style listener that showTextFragment set, only when the text
        // panel exists.
        TextEditFragment textEditFragment = (TextEditFragment) activity.getFragmentByTag("TextFragment");
        if (textEditFragment != null) {
            TextEditFragment.StyleListener propertyHandler = textEditFragment.getStyleListener();
            if (alignment != null && propertyHandler != null) {
                propertyHandler.onAlignmentChanged(alignment);
            }
        }
    }

    /**
     * 供退出保存对话框的监听隐藏对话框
     */
    static void dismissExitSaveDialog(AbstractEditActivity activity) {
        // Static bridge letting listener classes reach the private hide method.
        activity.hideExitSaveDialog();
    }

    /**
     * 隐藏退出保存提示对话框
     */
    private void hideExitSaveDialog() {

        // The circle's animator is stopped only when the circle is visible; both views come from
        // initExitSaveView.
        if (circleView.getVisibility() == View.VISIBLE) {
            circleView.stopAnimator();
            circleView.setVisibility(View.GONE);
        }
        mExitSaveDlg.setVisibility(View.GONE);
    }

    /**
     * 处理退出编辑的事件
     */
    public final boolean handleExitRequest() {
        // Returns true only when the discard dialog is newly shown. The dialog path runs when the
        // user has not saved ("IsClickSave" false) and no progress is showing; otherwise a double
        // back press exits.
        boolean showDialog = false;
        if (!AppPreferences.getPrefs(this).getBoolean(
                "IsClickSave", false)
                && !isProgressShowing()) {
            showDialog = true;
            // Without the dialog view, the case is logged to analytics with the ads flag and
            // nothing is shown.
            if (mExitSaveDlg == null) {
                AnalyticsTracker.trackFlow(AbstractEditActivity.this,
                        "showDiscardEditDlg", "mExitSaveDlgIsNullPointer",
                        "mIsLoadXmlError=" + adsDisabled);
                showDialog = false;
            } else {
                // A second request while the dialog is visible hides it, so back toggles the
                // dialog.
                if (mExitSaveDlg != null
                        && mExitSaveDlg.getVisibility() == View.VISIBLE) {
                    hideExitSaveDialog();
                    showDialog = false;
                } else {
                    // Title, content and confirm text are reset each time.
                    TextView titleTv = (TextView) findViewById(R.id.exit_save_title_tv);
                    TextView contentTv = (TextView) findViewById(R.id.exit_save_content_tv);
                    TextView confirmTv = (TextView) findViewById(R.id.exit_save_confirm_btn);
                    if (titleTv != null) {
                        titleTv.setText(R.string.exit_before_save_dlg_title);
                    }
                    if (contentTv != null) {
                        contentTv.setVisibility(View.VISIBLE);
                    }
                    if (confirmTv != null) {
                        confirmTv
                                .setText(R.string.exit_before_save_dlg_confirm);
                        AppUtils.applyFont(confirmTv, this);
                    }

                    LinearLayout ll = (LinearLayout) findViewById(R.id.btn_save);
                    // The animated circle is placed over the save button only when both views
                    // exist.
                    if (ll != null && circleView != null) {
                        circleView.setVisibility(View.VISIBLE);
                        // The left margin centers the circle on the save button, taken as 4dp in
                        // from the screen edge. For example, 1080 - 120/2 - 12 - 96/2 = 960 at
                        // density 3 with a 120px button and a 96px circle.
                        int leftMargin = AppUtils.getDisplayMetrics(this).widthPixels
                                - ll.getWidth() / 2 - AppUtils.dpToPx(this, 4)
                                - getResources().getDimensionPixelSize(R.dimen.circle_anim_view_widht) / 2;
                        // Centers the circle vertically in a 56dp bar; at density 3 with a 96px
                        // circle, 168 / 2 - 96 / 2 = 36.
                        int topMargin = AppUtils.dpToPx(this, 56.0F) / 2
                                - getResources().getDimensionPixelSize(R.dimen.circle_anim_view_height) / 2;
                        ViewGroup.LayoutParams params = circleView.getLayoutParams();
                        // The same margins are applied for frame, linear or relative layout
                        // params; other params are reassigned unchanged.
                        if (params instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
                            lp.setMargins(leftMargin, topMargin,
                                    leftMargin + lp.width, topMargin
                                            + lp.height);
                        } else if (params instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
                            lp.setMargins(leftMargin, topMargin,
                                    leftMargin + lp.width, topMargin
                                            + lp.height);
                        } else if (params instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
                            lp.setMargins(leftMargin, topMargin,
                                    leftMargin + lp.width, topMargin
                                            + lp.height);
                        }
                        circleView.setLayoutParams(params);
                        circleView.startAnimator();
                    }
                }
            }
            // The circle is brought in front so it shows above the dialog.
            if (showDialog) {
                mExitSaveDlg.setVisibility(View.VISIBLE);
                circleView.bringToFront();
            }
        } else {
            // A second press within 3000 ms returns to the main screen. Example: a press at 10,000
            // ms shows the toast; one at 12,500 ms exits; one at 13,500 ms instead shows the toast
            // again and resets the time.
            if (System.currentTimeMillis() - lastBackPressTime < 3000) {
                returnToMainActivity(true);
            } else {
                lastBackPressTime = System.currentTimeMillis();
                try {
                    Toast.makeText(getApplicationContext(),
                            R.string.exit_app_discard_edit_warn,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return showDialog;
    }

    protected final void showProgressDialog(String text,
            boolean isNeedShowDialog, boolean isShowMask) {
        DebugLog.log("BaseActivity", "showProgressDialog title=" + text);
        // Views are looked up again if onCreate found none.
        if (editLayout == null) {
            editLayout = (EditLayoutView) findViewById(R.id.edit_layout);
        }
        if (fullMaskLayout == null) {
            fullMaskLayout = findViewById(R.id.full_mask_layout);
        }
        if (editLayout != null) {
            editLayout.showProgress(text, isNeedShowDialog);
        }
        // The mask's visibility is set apart from the dialog, so a caller can show a mask without
        // a dialog or the reverse.
        ImageLoader.setVisible(fullMaskLayout, isShowMask);
    }

    protected final boolean isProgressShowing() {
        // Reports false when the edit layout was never found.
        if (editLayout != null) {
            return editLayout.isProgressShowing();
        } else {
            return false;
        }
    }

    protected final void dismissProgressDialog() {
        DebugLog.log("BaseActivity", "dismissProgressDialog");
        // The mask is always hidden, even when the edit layout is missing.
        if (editLayout != null) {
            editLayout.hideProgress();
        }
        ImageLoader.setVisible(fullMaskLayout, false);
    }

    /**
     * 把按键事件交给裁剪或Emoji界面处理
     */
    protected final boolean dispatchKeyToFragment(int keyCode) {
        // Mode 0 routes keys to the cut panel and mode 8 to the emoji panel; other modes return
        // false. Any Throwable, such as a failed cast, is swallowed and reported as not handled.
        try {
            BackKeyListener listener = null;
            if (editMode == 0) {
                listener = (BackKeyListener) getFragmentByTag("CutFragment");
            } else if (editMode == 8) {
                listener = (BackKeyListener) getFragmentByTag("EmojiFragment");
            }
            if (listener != null) {
                return listener.onKeyPressed(keyCode);
            }
        } catch (Throwable throwable) {
        }
        return false;
    }
}

/*
 * Bottom-bar panel for building a photo collage, with three tabs: a multi-select gallery for
 * picking photos, a horizontal list of templates for the current photo count, and a seek bar for
 * the inner border. Small package-private listener classes route clicks, template picks, gallery
 * selections and seek bar moves back into its fields and selectTab. Results leave through the
 * three listener interfaces the host sets and through sendMessage. The host sets paths, template
 * and listeners before onCreateView, which reads itemCount, selectedIndex and progress. The
 * gallery scan follows onResume and onStop.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.CollageTemplatesAdapter;
import com.jalralin.instashou.listener.CollageAdjustListener;
import com.jalralin.instashou.listener.CollageTemplateListener;
import com.jalralin.instashou.listener.MultiSelectListener;
import com.jalralin.shotgallery.display.GalleryMode;
import com.jalralin.shotgallery.ui.GalleryMultiSelectGroupView;
import com.jalralin.util.AppUtils;
import com.jalralin.util.ImageLoader;

import java.util.ArrayList;

public final class PhotoCollageFragment extends BaseFragment implements View.OnClickListener {
    private ImageView photoSelectorButton; // 选择图片的按键
    private ImageView collageTemplatesButton; // 拼图模板的按键
    private ImageView collageAdjustButton; // 边框调整的按键
    private ImageView photoSelectorView; // 添加图片

    private RecyclerView collageTemplatesRecyclerView; // 横向加载拼图模板小图
    private CollageTemplatesAdapter templatesAdapter; // 拼图模板的列表Adapter

    private View innerBorderLayout; // 宫格线调整的布局
    private SeekBar innerBorderSeekBar; // 宫格线调整的进度条

    /**
     * Border seek bar position from 0 to 100. updateProgress derives it from a scale, and only
     * updateInnerBorderProgress applies it to the bar.
     */
    private int progress = 0;
    /**
     * Border scale at full progress. It is used both to turn progress into a scale and a scale
     * back into progress.
     */
    float maxScale = 5;
    private GalleryMultiSelectGroupView galleryView;

    private ArrayList<String> selectedPaths = new ArrayList<>(); // 手动选择得到的图片

    private int selectedIndex = 0; // 选择的模板的索引
    /**
     * Photo count the template list is built for. It starts at 1 and follows the size of whichever
     * path list was last set.
     */
    int itemCount;
    float layoutRatio = 1.0F;
    /**
     * Outer listeners are package-private so the listener classes can reach them. Each may be null
     * and is checked before use.
     */
    MultiSelectListener selectionListener;
    CollageAdjustListener adjustListener;
    CollageTemplateListener templateListener;
    private ImageView cancelButton;
    private ImageView applyButton;

    public PhotoCollageFragment() {
        // The context is the application's, taken at construction, so it exists before onAttach.
        context = InstashotApplication.getAppContext();
        itemCount = 1;
    }

    public void setTemplateListener(CollageTemplateListener templateListener) {
        this.templateListener = templateListener;
    }

    public void setSelectionListener(MultiSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * This view becomes the gallery's more button in onCreateView and is shown only on the photo
     * tab. It must be set before onCreateView to be wired.
     */
    public void setPhotoSelectorView(ImageView view) {
        this.photoSelectorView = view;
    }

    public void setAdjustListener(CollageAdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    /**
     * Keeps the caller's list itself, and its size as the photo count the templates are listed
     * for. To decide the first tab shown, call this before onCreateView.
     */
    public void setSelectedPaths(ArrayList<String> paths) {
        selectedPaths = paths;
        itemCount = paths.size();
    }

    @Override
    protected String getLogTag() {
        return "PhotoCollageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_collage, container, false);
        // OK  Cancel
        cancelButton = (ImageView) view.findViewById(R.id.btn_cancel);
        applyButton = (ImageView) view.findViewById(R.id.btn_apply);
        // Both buttons share the one CancelApplyClickListener created at construction.
        cancelButton.setOnClickListener(clickListener);
        applyButton.setOnClickListener(clickListener);
        // 选择图片
        photoSelectorButton = (ImageView) view.findViewById(R.id.photoSelectorButton);
        photoSelectorButton.setOnClickListener(new PhotoSelectorTabClickListener(this));
        // 拼图模板
        collageTemplatesButton = (ImageView) view.findViewById(R.id.collageTemplatesButton);
        collageTemplatesButton.setOnClickListener(new CollageTemplatesTabClickListener(this));
        // 边框调整
        collageAdjustButton = (ImageView) view.findViewById(R.id.collageAdjustButton);
        collageAdjustButton.setOnClickListener(new CollageAdjustTabClickListener(this));
        // 拼图模板选择
        collageTemplatesRecyclerView = (RecyclerView) view.findViewById(R.id.collageTemplatesRecyclerView);
        // Horizontal list; LeftSpaceDecoration puts 17 dp to the left of every item.
        collageTemplatesRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        collageTemplatesRecyclerView.addItemDecoration(new LeftSpaceDecoration(AppUtils.dpToPx(activity, 17.0F)));
        // Needs the recycler view and its layout manager in place, and builds the adapter from
        // itemCount and selectedIndex as they stand now.
        initTemplateList();
        // 宫格线调整
        innerBorderLayout = view.findViewById(R.id.collageInnerBorderLayout);
        innerBorderSeekBar = (SeekBar) view.findViewById(R.id.collageInnerBorderSeekBar);
        // No listener is attached yet, so setting the initial progress does not reach
        // adjustListener.
        updateInnerBorderProgress();
        innerBorderSeekBar.setOnSeekBarChangeListener(new InnerBorderSeekBarListener(this));
        // 手动选择图片
        galleryView = (GalleryMultiSelectGroupView) view.findViewById(R.id.multi_select_gallery_view);
        galleryView.setSelectionListener(new GallerySelectionListener(this));
        // Controls start enabled only when getImageCount() is positive. A later gallery
        // selection enables them.
        setControlsEnabled(getImageCount() > 0);
        // The more button is wired only when the host has supplied photoSelectorView.
        if (galleryView != null && photoSelectorView != null) {
            galleryView.setMoreButton(photoSelectorView);
        }
        galleryView.setSelectedPaths(selectedPaths);
        // Two or more photos open the templates tab; zero or one open the photo picker. A list of
        // 3 paths, for example, opens templates.
        int tabResId = selectedPaths.size() > 1 ? collageTemplatesButton.getId() : photoSelectorButton.getId();
        selectTab(tabResId);
        return view;
    }

    /**
     * 启用或禁用取消、应用、模板和调整按键
     */
    protected void setControlsEnabled(boolean enabled) {
        // Disabled controls are tinted grey #636363 and enabled ones white. The same grey marks
        // unavailable tabs in selectTab. Only cancel also has its clickability changed.
        int color = enabled ? Color.WHITE : Color.parseColor("#636363");
        cancelButton.setEnabled(enabled);
        cancelButton.setClickable(enabled);
        cancelButton.setColorFilter(color);
        applyButton.setEnabled(enabled);
        applyButton.setEnabled(enabled);
        applyButton.setColorFilter(color);
        collageAdjustButton.setEnabled(enabled);
        collageAdjustButton.setEnabled(enabled);
        collageAdjustButton.setColorFilter(color);
        collageTemplatesButton.setEnabled(enabled);
        collageTemplatesButton.setEnabled(enabled);
        collageTemplatesButton.setColorFilter(color);
    }

    private void initTemplateList() {
        // Each call makes a new adapter, so a rebuild resets the list to the current itemCount and
        // selectedIndex and must attach the select listener again.
        templatesAdapter = new CollageTemplatesAdapter(context, itemCount, selectedIndex);
        collageTemplatesRecyclerView.setAdapter(templatesAdapter);
        templatesAdapter.setOnTemplateSelectListener(new CollageTemplateSelectListener(this));
    }

    /**
     * Built as a field initializer at construction, so it exists before onCreateView attaches it.
     */
    protected View.OnClickListener clickListener = new CancelApplyClickListener(this);

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // Clears the shared static video flag on attach, before onCreateView builds the gallery.
        GalleryMode.VideoModeCheck.videoMode = false;
        super.onAttach(activity);
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (galleryView != null) {
            // The gallery's data is reloaded when the view is torn down, and again in onDestroy.
            galleryView.reloadData();
        }
    }

    /**
     * Inverse of InnerBorderSeekBarListener. With maxScale 5, a scale of 2.0 gives 2.0 * 100 / 5 =
     * 40, and 1.23 gives 24.6, which the cast truncates to 24. It only updates fields.
     */
    public void updateProgress(int num, float progress) {
        itemCount = num;
        this.progress = (int) (progress * 100 / maxScale);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * The template in use and its border scale, as the container holds them.
     */
    public void setTemplate(int index, float border) {
        // Keeps itemCount as it is. The new index and progress reach the views only when
        // initTemplateList or updateInnerBorderProgress runs.
        setSelectedIndex(index);
        updateProgress(itemCount, border);
    }

    /**
     * Width over height of the collage layout the templates are shown for.
     */
    public void setLayoutRatio(float ratio) {
        layoutRatio = ratio;
    }

    // 选择需要显示的Tab
    void selectTab(int tabResId) {
        // Each case tints the chosen tab, shows its panel, reports whether the photo tab is
        // active, and sends message 10 with the tab id. The last argument is 1 only for the photo
        // tab and -1 otherwise. Any other id throws.
        int selectColor = context.getResources().getColor(R.color.filter_selected_color);
        int normalColor = context.getResources().getColor(R.color.text_white);
        int disableColor = Color.parseColor("#636363");
        int primaryColor;
        switch (tabResId) {
            case R.id.photoSelectorButton:
                photoSelectorButton.setColorFilter(selectColor);
                // On the photo tab, the other two tabs turn grey while there are no images,
                // matching setControlsEnabled.
                boolean hasImages = getImageCount() > 0;
                primaryColor = hasImages ? normalColor : disableColor;
                collageTemplatesButton.setColorFilter(primaryColor);
                primaryColor = hasImages ? normalColor : disableColor;
                collageAdjustButton.setColorFilter(primaryColor);
                showTabPanel(0);
                notifyTabChanged(true);
                sendMessage(10, null, R.id.photoSelectorButton, 1);
                break;
            case R.id.collageTemplatesButton:
                photoSelectorButton.setColorFilter(normalColor);
                collageTemplatesButton.setColorFilter(selectColor);
                collageAdjustButton.setColorFilter(normalColor);
                showTabPanel(1);
                notifyTabChanged(false);
                sendMessage(10, null, R.id.collageTemplatesButton, -1);
                break;
            case R.id.collageAdjustButton:
                photoSelectorButton.setColorFilter(normalColor);
                collageTemplatesButton.setColorFilter(normalColor);
                collageAdjustButton.setColorFilter(selectColor);
                showTabPanel(2);
                notifyTabChanged(false);
                sendMessage(10, null, R.id.collageAdjustButton, -1);
                break;
            default:
                throw new IllegalArgumentException("Illegal tab resource id!");
        }
    }

    /**
     * Index 0 shows the photo picker (the gallery plus its more button), 1 shows the template
     * list, and 2 shows the border seek bar. Only the chosen group stays visible.
     */
    private void showTabPanel(int index) {
        galleryView.setShowMoreButton(index == 0);
        ImageLoader.setVisible(photoSelectorView, index == 0);
        ImageLoader.setVisible(galleryView, index == 0);
        ImageLoader.setVisible(collageTemplatesRecyclerView, index == 1);
        ImageLoader.setVisible(innerBorderLayout, index == 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The gallery is reset on pause, its scan is paused on stop and restarted on resume. Each
        // step uses galleryView, so onCreateView must have run first.
        galleryView.resetData();
    }

    @Override
    public void onStop() {
        super.onStop();
        galleryView.pauseScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        galleryView.startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The gallery is reloaded and then released. It is not used again after release.
        galleryView.reloadData();
        galleryView.release();
    }

    public static int getBottomBarHeight(Context context) {
        // 50 dp for the tab row plus the gallery's minimum height. The method is static and needs
        // only a context.
        return AppUtils.dpToPx(context, 50f) + GalleryMultiSelectGroupView.computeMinHeight(context);
    }

    public void updateInnerBorderProgress() {
        // Before onCreateView the seek bar is null and nothing happens; onCreateView then applies
        // progress itself.
        if (innerBorderSeekBar != null) {
            innerBorderSeekBar.setProgress(progress);
        }
    }

    public void onPathRemoved(String pathName) {
        // Passes a removed path on to the gallery. It has no effect before the gallery view
        // exists.
        if (galleryView != null) {
            galleryView.deleteItem(pathName);
        }
    }

    public void setTemplates(ArrayList<String> paths) {
        // Unlike setSelectedPaths, this also resets the template index to 0 and rebuilds the
        // adapter, so the view must already exist.
        itemCount = paths.size();
        selectedPaths = paths;
        selectedIndex = 0;
        initTemplateList();
    }

    private void notifyTabChanged(boolean isPhotoTab) {
        if (hasImageEditor()) {
            // Message 9 carries 1 for the photo tab and 0 otherwise, and is sent only when
            // hasImageEditor() holds.
            sendMessage(9, null, isPhotoTab ? 1 : 0, -1);
        }
    }

    public void rotateSelected() {
        // Public entry points to the base class's rotate90 and flip.
        rotate90();
    }

    public void flipSelected() {
        flip();
    }

    /**
     * Gives every item, the first included, the same left gap in pixels; the other edges stay 0.
     */
    public final class LeftSpaceDecoration extends RecyclerView.ItemDecoration {
        private final int leftSpacing;

        public LeftSpaceDecoration(int leftSpacing) {
            this.leftSpacing = leftSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = leftSpacing;
        }
    }
}

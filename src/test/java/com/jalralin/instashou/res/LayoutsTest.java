/*
 * Inflates each of the app's layouts in a Robolectric context themed with AppTheme and checks, row
 * by row, that the listed ids resolve and that their views exist with the expected types, parents
 * and ancestors. The LAYOUTS table drives check, which parses each row's tokens. check uses type
 * to turn short names into classes, id to resolve id names, and inside to walk up the parent
 * chain. The main test also lists src/main/res/layout, so a layout file added without a row fails.
 * The other tests pin nesting, string formats and dimensions, the promotion library's resource
 * constants, and that drawables decode and that asset fonts and MP3 tracks load in exact counts.
 */
package com.jalralin.instashou.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.TextView;

import com.cc.promote.PromoteResources;
import com.jalralin.instashou.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout and finds in it the views the code looks up, of the types it casts them to.
 * A row is a layout name and its views: {@code id:Type}, then optionally {@code /Parent} (the
 * direct parent's type, where the code casts the LayoutParams) and {@code <ancestor} (the id of a
 * view it must sit inside). Types without a package are android.widget ones; {@code W.} is
 * com.jalralin.instashou.widget, {@code G.} com.jalralin.shotgallery.ui.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * A token with no colon, such as W.EditLayoutView, is a bare type that applies to the view
     * named by the next token, so it can never be a row's last token. An id may appear twice in a
     * row, as list_item_switch does, to check it as two types. An empty string makes the row only
     * inflate its layout.
     */
    private static final String[][] LAYOUTS = {
        {"activity_edit", "edit_root_view:View W.EditLayoutView edit_layout:LinearLayout full_mask_layout:View"
            + " top_layout:FrameLayout/LinearLayout middle_layout:FrameLayout/LinearLayout bottom_layout:ViewGroup/LinearLayout"
            + " ad_layout:LinearLayout/LinearLayout preview_layout:FrameLayout/FrameLayout"
            + " video_ctrl_layout:View<preview_layout btn_gotobegin:ImageView"
            + " img_alignline_h:ImageView<preview_layout img_alignline_v:ImageView<preview_layout"
            + " watermark_layout:View/FrameLayout<preview_layout btn_edit_watermark:ImageView img_watermark:ImageView"
            + " music_cut_bar_time:TextView/FrameLayout music_edit_layout:ViewStub"
            + " exit_save_dlg:FrameLayout exit_save_view:View exit_save_title_tv:TextView exit_save_content_tv:TextView"
            + " exit_save_confirm_btn:TextView exit_save_cancel_btn:TextView W.AnimCircleView circle_view:View"
            + " edittext_input:EditText text_align_box:View alignment_middle:View<text_align_box"
            + " alignment_left:View<text_align_box alignment_right:View<text_align_box collage_swap_title_layout:View"
            + " dialog_collage_menu_background_layout:View dialog_collage_menu_layout:View"
            + " btn_collage_menu_rotate:View btn_collage_menu_flip:View btn_collage_menu_swap:View btn_collage_menu_delete:View"
            + " icon_collage_menu_rotate:ImageView icon_collage_menu_flip:ImageView icon_collage_menu_swap:ImageView"
            + " icon_collage_menu_delete:ImageView to_photo_gallery_top:ImageView"},
        {"music_edit_layout", "btn_cancel:View btn_apply:View music_starttime_seekbar:SeekBar"
            + " delete_music_btn:ImageButton reselect_music_btn:ImageButton edit_volume_btn:ImageButton"},
        {"activity_main", "btn_select_video:View btn_select_photo:View btn_select_more:View btn_menu:View shot_ad_btn:View"
            + " circle_btn_icon_select_more:ImageView W.WSMoreFrameLayout ws_more_frame_layout:FrameLayout"
            + " removeads_btn:View pic_index:ImageView btn_layout:LinearLayout"},
        {"results_page_layout", "results_page_btn_back:ImageButton results_page_btn_home:ImageButton"
            + " results_page_preview_layout:View results_page_thumbnail:ImageView results_page_preview:ImageView"
            + " results_page_save_complete:TextView results_page_save_progressbar:ProgressBar save_progressbar:ProgressBar"
            + " share_with_other:RelativeLayout/LinearLayout shot_saved_btn:RelativeLayout/LinearLayout"
            + " share_with_instagram:RelativeLayout/LinearLayout share_with_vine:RelativeLayout/LinearLayout"
            + " share_with_whatsapp:RelativeLayout/LinearLayout share_with_facebook:RelativeLayout/LinearLayout"
            + " share_with_messenger:RelativeLayout/LinearLayout share_with_youtube:RelativeLayout/LinearLayout"
            + " share_witdh_twitter:RelativeLayout/LinearLayout share_with_email:RelativeLayout/LinearLayout"
            + " text_share_with_other:View text_shot_saved_btn:TextView followme_layout:View"
            + " follome_instagram_btn:View follome_googleplus_btn:View instagram_logo:ImageButton googleplus_logo:ImageButton"
            + " instagram_text:TextView googleplus_text:TextView btn_cancel:View ads_view_layout:LinearLayout"
            + " hsroll_view_ads:HorizontalScrollView medium_rectangle_adv_pager:android.support.v4.view.ViewPager"
            + " W.CirclePageIndicator circle_indicator:View ad_layout:LinearLayout"},
        {"settings", "setting_list:ListView icon_back:View ad_layout:LinearLayout"},
        {"settings_webview", "btn_back:View web_loading_progress:ProgressBar webview:android.webkit.WebView setting_title:TextView"},
        {"history_activity_layout", "btn_back:View btn_text_back:TextView history_tags_lv:ListView"},
        {"image_grid_activity", "single_select_gallery_view:G.GallerySingleSelectGroupView btn_gallery_collage:View"},
        {"custom_video_size_dialog", "video_size_range_hint:TextView edit_text_video_size:EditText btn_ok:Button"
            + " btn_cancel:TextView text_video_file_size:TextView"},
        {"choose_video_quality_dialog", "btn_vq_recommended:View sign_shareig:View<btn_vq_recommended btn_vq_high:View"
            + " textview_recommend:View<btn_vq_high btn_vq_normal:View btn_vq_custom:LinearLayout btn_vq_customize:View"
            + " video_quality_recommended:TextView video_quality_high:TextView video_quality_normal:TextView"
            + " video_quality_custom_title:TextView size_recommended:TextView size_high:TextView size_normal:TextView"
            + " size_custom:TextView"},
        {"edit_music_volume_dialog", "fade_out_checkbox:CheckBox fade_out_layout:View btn_ok:Button btn_cancel:Button"
            + " icon_video_volume:ImageView icon_music_volume:ImageView video_volume_seekbar:SeekBar music_volume_seekbar:SeekBar"},
        {"cancel_save_video_dialog", "btn_no:Button btn_yes:Button"},
        {"video_not_support_dialog", "video_not_support_title:TextView video_not_support_tv:TextView video_not_support_btn_ok:View"},
        {"new_feature_hint_dialog", "new_feature_btn:Button new_feature_image_view:View"},
        {"change_video_codec_dialog", "codec_radiogroup:RadioGroup btn_codec_1:RadioButton btn_codec_2:RadioButton"},
        {"show_give_5_rate_dlg", "reject_btn:TextView give5rate_btn:TextView"},
        {"media_classify_dialog", "photo_list:ListView"},
        {"media_gallery_entry_dlg", "media_gallery_list:ListView"},
        {"fragment_music_layout", "view_pager:android.support.v4.view.ViewPager tabpage_indicator:W.TabPageIndicator"
            + " display_mask_view:View"},
        {"fragment_shot_app_ad_layout", "ad_icon_imageview:ImageView ad_title_tv:TextView ad_cover_imageview:ImageView"
            + " ad_desc_tv:TextView yes_btn:Button no_btn:Button"},
        {"fragment_toolbar_layout", "btn_back:ImageButton btn_save:LinearLayout text_save:TextView"},
        {"fragment_btn_layout", "btn_layout:View btn_position:RelativeLayout/LinearLayout btn_background:RelativeLayout/LinearLayout"
            + " btn_flip:RelativeLayout/LinearLayout btn_rotate90:RelativeLayout/LinearLayout btn_filter:RelativeLayout/LinearLayout"
            + " btn_cut:RelativeLayout/LinearLayout btn_music:RelativeLayout/LinearLayout btn_blur_bg:RelativeLayout/LinearLayout"
            + " btn_text:RelativeLayout/LinearLayout btn_emoji:RelativeLayout/LinearLayout btn_crop:RelativeLayout/LinearLayout"
            + " btn_frame:RelativeLayout/LinearLayout btn_rotate:RelativeLayout/LinearLayout btn_collage:RelativeLayout/LinearLayout"
            + " new_mark_frame:View new_mark_music:View new_mark_collage:View"},
        {"fragment_position_layout", "btn_cancel:View btn_apply:View btn_fitoriginal:View btn_fitfull:View btn_fitfit:View"
            + " btn_fitleft:View btn_fitright:View icon_fitoriginal:ImageView icon_fitfull:ImageView icon_fitfit:ImageView"
            + " icon_fitleft:ImageView icon_fitright:ImageView text_fitoriginal:TextView text_fitfull:TextView"
            + " text_fitfit:TextView text_fitleft:TextView text_fitright:TextView zoomin_seekbar:SeekBar"
            + " text_zoomin_value:TextView zoomin_value_layout:LinearLayout left_holder:View/LinearLayout<zoomin_value_layout"
            + " right_holder:View/LinearLayout<zoomin_value_layout"},
        {"fragment_rotate_layout", "feature_title:TextView btn_box_angle:View btn_box_flip:View btn_box_rotate90:View"
            + " btn_box_zoom:View icon_angle:ImageView icon_zoom:ImageView text_angle:TextView text_zoom:TextView"
            + " text_flip:TextView text_rotate90:TextView angle_layout:View zoomin_layout:View angle_seekbar:SeekBar"
            + " zoomin_seekbar:SeekBar text_angle_value:TextView text_zoomin_value:TextView angle_value_layout:LinearLayout"
            + " angle_left_holder:View<angle_value_layout angle_right_holder:View<angle_value_layout"
            + " zoomin_value_layout:LinearLayout left_holder:View<zoomin_value_layout right_holder:View<zoomin_value_layout"
            + " btn_cancel:View btn_apply:View"},
        {"fragment_blurbg_layout", "info_title:TextView view_top_cancel_apply_bar:View bg_cancel_apply_bar:View"
            + " btn_cancel:View<view_top_cancel_apply_bar btn_apply:View<view_top_cancel_apply_bar btn_blur_off:View"
            + " blur_level_text:TextView text_blur_level:TextView blur_level_seekbar:SeekBar left_holder:View/LinearLayout"
            + " right_holder:View/LinearLayout view_blurbg:View view_select_photo:View view_selected_photo:View"
            + " blurButton:ImageButton view_customBg:View customBgImage:ImageView button_select_photo:Button"
            + " image_preview:ImageView btn_reselect:View btn_delete:View"},
        {"fragment_background_layout", "color_selector_bar:W.ColorSelectorBar info_title:TextView btn_cancel:View"
            + " btn_apply:View btn_blur_bg:View hsv_backgroud:HorizontalScrollView/LinearLayout"},
        {"fragment_frame_layout", "frame_list_layout:LinearLayout frame_zoomin_layout:RelativeLayout frame_seekbar:SeekBar"
            + " text_zoomin_value:TextView zoomin_value_layout:LinearLayout left_holder:View<zoomin_value_layout"
            + " right_holder:View<zoomin_value_layout frame_tip:TextView btn_cancel:View btn_apply:View"},
        {"fragment_cut_layout", "info_title:TextView video_cut_bar:W.VideoCutBar/LinearLayout btn_cancel:View btn_apply:View"
            + " btn_pre_cut_cancel:View btn_pre_cut_apply:View btn_fitoriginal:ImageView btn_fitfit:ImageView"
            + " btn_fitfull:ImageView pre_cut_layout:View cut_cancel_apply_bar:View"},
        {"fragment_text_layout", "btn_cancel:ImageButton btn_apply:ImageButton text_keyboard_btn:ImageButton"
            + " text_fontstyle_btn:ImageButton text_font_btn:ImageButton text_fragment_space_holder:View"
            + " text_child_fragment:ViewGroup"},
        {"fragment_text_fontstyle_layout", "font_color_selector_bar:W.ColorSelectorBar alignment_middle:View"
            + " alignment_left:View alignment_right:View"},
        {"fragment_text_font_layout", "font_list_layout:LinearLayout"},
        {"fragment_filter_edit_layout", "filter_list_view:com.jalralin.instashou.hlistview.widget.HListView"
            + " info_title:TextView btn_cancel:View btn_apply:View"},
        {"fragment_photo_collage", "btn_cancel:ImageView btn_apply:ImageView photoSelectorButton:ImageView"
            + " collageTemplatesButton:ImageView collageAdjustButton:ImageView"
            + " collageTemplatesRecyclerView:android.support.v7.widget.RecyclerView collageInnerBorderLayout:View"
            + " collageInnerBorderSeekBar:SeekBar multi_select_gallery_view:G.GalleryMultiSelectGroupView"},
        {"fragment_video_rangeseekbar_layout", "lv_range_seek_bar_video:ListView/LinearLayout btn_video_replay:ImageButton"
            + " btn_video_ctrl:ImageButton btn_add_item:ImageButton btn_cancel:View btn_apply:View"},
        {"fragment_emoji_layout", "emoji_btn:W.RippleImageView sticker_btn:W.RippleImageView valentinesday_btn:W.RippleImageView"
            + " thanksgiving_btn:W.RippleImageView christmas_btn:W.RippleImageView newyear_btn:W.RippleImageView"
            + " btn_cancel:View btn_apply:View unlock_for_free_layout:View unlock_for_free_btn:View"
            + " emoji_list_view:android.support.v7.widget.RecyclerView"},
        {"fragment_shot_music_layout", "music_list_view:ListView"},
        {"fragment_my_music_layout", "music_list_view:ListView"},
        {"image_grid_single_select_browse_layout", "gridView:GridView btn_gallery_category:View photo_nav_title:TextView"
            + " btn_more_photos:ImageView btn_photo_classify_icon:ImageView icon_back:View frame_photo_header:View"},
        {"image_grid_multi_select_browse_layout", "gridView:W.HeaderGridView frame_photo_gallery_empty:View"},
        {"image_grid_gallery_multi_select_header", "btn_gallery_category:View btn_photo_classify_icon:ImageView"
            + " photo_nav_title:TextView line:View"},
        {"recyclerview_collage_templates_item", "collageTemplateImageView:ImageView"},
        {"show_sticker_image_item", "sticker_img_view_0:ImageView/LinearLayout sticker_img_view_1:ImageView/LinearLayout"
            + " sticker_img_view_2:ImageView/LinearLayout sticker_img_view_3:ImageView/LinearLayout"},
        {"video_text_item", "tv_video_text:TextView text_range_bar:W.RangeSeekBar"},
        {"music_item_layout", "top_line:View music_icon:ImageView music_status:ImageView music_name_tv:TextView"
            + " music_author_tv:TextView music_use_tv:TextView"},
        {"music_recent_item_layout", ""},
        {"music_open_from_item_layout", ""},
        {"setting_header_item", "setting_header_tv:TextView divide_line_thick:View"},
        {"setting_default_item", "item_title:TextView item_description:TextView divide_line_thin:View"},
        {"setting_add_tags_item", "item_title:TextView item_description:TextView divide_line_thin:View"
            + " list_item_switch:android.support.v7.widget.SwitchCompat W.SwitchCompatFix list_item_switch:View"},
        {"setting_sw_hw_switch_item", "item_title:TextView item_description:TextView divide_line_thin:View"
            + " list_item_switch:android.support.v7.widget.SwitchCompat W.SwitchCompatFix list_item_switch:View"},
        {"setting_followme_item", "btn_cancel:ImageButton follome_instagram_btn:View follome_googleplus_btn:View"
            + " instagram_text:TextView googleplus_text:TextView followme_layout:View"},
        {"setting_promote_ad_item", "item_title:TextView"},
        {"history_tag_item", "tag_tv:TextView"},
        {"folder_list_item", "text:TextView"},
        {"image_select_browse_gallery_item", "gallery_image_view:G.GalleryImageView"},
        {"media_classify_list_item", "photo_img:ImageView photo_name:TextView photo_size:TextView"},
        {"media_gallery_entry_item", "btn_icon_photos:ImageView btn_gallery_entry_hint:TextView"},
        {"in_app_rectangle_ad_admob_layout", NATIVE_AD()},
        {"fan_native_ad_layout_for_result_page", NATIVE_AD()},
        {"fan_native_banner_ad_layout", "ad_title:TextView ad_desc:TextView ad_action_button:TextView ad_icon:ImageView"
            + " native_adchoicesView:View"},
        {"fan_native_ad_layout", NATIVE_AD()},
        {"video_ad_native_layout", "video_ad_layout:View video_ad_play_btn:View video_ad_progress_bar:View video_ads_tip:View"},
        {"video_ad_admob_layout", "video_ad_layout:View video_ad_play_btn:View video_ad_progress_bar:View video_ads_tip:View"},
        {"promote_banner", "promote_banner_icon:ImageView/RelativeLayout promote_banner_title:TextView"
            + " promote_banner_description:TextView promote_banner_action:TextView"},
        {"activity_image_crop", "crop_image_view:com.jalralin.instashou.crop.CropImageView crop_progress:View"
            + " btn_crop_original:View btn_crop_1_1:View btn_crop_16_9:View btn_crop_3_2:View btn_crop_4_3:View"
            + " btn_crop_5_4:View btn_crop_reset:View btn_cancel:View btn_apply:View"},
        {"promote_dialog", PROMOTE_DIALOG()},
        {"promote_dialog_alt", PROMOTE_DIALOG()},
    };

    /**
     * Layouts left out for now because a class in them is not written yet. The lead empties this as
     * the classes land; the rows above stay as they are.
     */
    private static final Set<String> PENDING = new HashSet<>(Arrays.asList());

    /**
     * Shared by the three native ad rows, so an edit here applies to all of them; the banner row
     * lists its own views without ad_cover_image.
     */
    private static String NATIVE_AD() {
        return "ad_title:TextView ad_desc:TextView ad_action_button:TextView ad_icon:ImageView ad_cover_image:ImageView"
                + " native_adchoicesView:View";
    }

    /**
     * Used by both promote_dialog and promote_dialog_alt, so the two layouts are held to the same
     * set of views.
     */
    private static String PROMOTE_DIALOG() {
        return "promote_dialog_icon:ImageView promote_dialog_name:TextView promote_dialog_download:TextView"
                + " promote_dialog_stars:LinearLayout promote_dialog_description:TextView promote_dialog_install:LinearLayout"
                + " promote_dialog_close:TextView";
    }

    /**
     * Every layout and id lookup goes through this context's resources and package name, and
     * inflation reads theme attributes from AppTheme as the app's own screens do.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Maps a row's short type name to a class. For example, W.VideoCutBar becomes
     * com.jalralin.instashou.widget.VideoCutBar, ViewStub becomes android.view.ViewStub and
     * SeekBar becomes android.widget.SeekBar, while a name that already has a dot, like
     * android.webkit.WebView, is loaded as written. An unknown name makes Class.forName throw
     * ClassNotFoundException, which the main test records as that row's failure.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.startsWith("W.")) {
            name = "com.jalralin.instashou.widget." + name.substring(2);
        } else if (name.startsWith("G.")) {
            name = "com.jalralin.shotgallery.ui." + name.substring(2);
        } else if (name.equals("View") || name.equals("ViewGroup") || name.equals("ViewStub")) {
            name = "android.view." + name;
        } else if (!name.contains(".")) {
            name = "android.widget." + name;
        }
        return Class.forName(name);
    }

    /**
     * getIdentifier returns 0 for a name with no id resource, so an unknown id fails here with a
     * "no id" message before any view is searched.
     */
    private int id(String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        assertNotEquals("no id " + name, 0, id);
        return id;
    }

    /**
     * Starts at the view's parent, so a view whose own id equals ancestorId does not count as
     * inside itself. The walk ends at the inflated root, because the root is never attached and
     * its parent is null, which is not a View.
     */
    private static boolean inside(View view, int ancestorId) {
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).getId() == ancestorId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the layout by name in the app's package and fails with "no layout" when it has
     * none.
     */
    private View inflate(String layout) {
        int res = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
        assertNotEquals("no layout " + layout, 0, res);
        // A parent gives the root its LayoutParams, as adapters and fragments inflate them.
        return LayoutInflater.from(context).inflate(res, new android.widget.FrameLayout(context), false);
    }

    /**
     * Checks every row not in PENDING and records each row's failure instead of stopping. It then
     * checks that each layout file has a row and fails once at the end, listing all recorded
     * failures on separate lines.
     */
    @Test
    public void everyLayoutHasTheViewsTheCodeLooksUp() {
        Set<String> all = new HashSet<>();
        List<String> failures = new ArrayList<>();
        for (String[] row : LAYOUTS) {
            // Set.add returns false for a name already present, so a repeated layout name stops
            // the test at once, before any later rows run.
            assertTrue("listed twice: " + row[0], all.add(row[0]));
            // A pending row is still added to all above, so its layout passes the file coverage
            // check below while its views go unchecked.
            if (!PENDING.contains(row[0])) {
                try {
                    // check stops at the first failed assertion or exception, so at most one
                    // failure is recorded per row.
                    check(row[0], row[1]);
                } catch (Throwable e) {
                    // Throwable is caught so that an AssertionError, a ClassNotFoundException and
                    // an inflation error are all recorded the same way, as the layout name
                    // followed by the error.
                    failures.add(row[0] + ": " + e);
                }
            }
        }
        // every layout of the app (not the support libraries') has a row
        for (String file : new File("src/main/res/layout").list()) {
            // For example, activity_main.xml gives activity_main, which must be one of the row
            // names gathered above.
            String name = file.replace(".xml", "");
            assertTrue("no row for layout " + name, all.contains(name));
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Parses one row and checks each token. For left_holder:View/LinearLayout<zoomin_value_layout,
     * the split on ':', '/' and '<' gives left_holder, View, LinearLayout and zoomin_value_layout.
     * The view with id left_holder must be a View, its direct parent must be a LinearLayout, and
     * some ancestor must have the id zoomin_value_layout.
     */
    private void check(String layout, String views) throws ClassNotFoundException {
        View root = inflate(layout);
        // A blank row gives no tokens, so only inflation is checked. Trimming first keeps split
        // from yielding a leading empty token.
        String[] items = views.trim().isEmpty() ? new String[0] : views.trim().split("\\s+");
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (!item.contains(":")) {
                // a bare type: the next view must also be one (the code casts it twice)
                String next = items[i + 1].split("[:/<]")[0];
                // The next token's name is resolved and found from the root. isInstance(null) is
                // false, so a missing next view also fails here. When a bare type is the last
                // token, items[i + 1] throws, and that is recorded as the row's failure.
                assertTrue(next + " is no " + item, type(item).isInstance(root.findViewById(id(next))));
                continue;
            }
            String[] parts = item.split("[:/<]");
            // The root's own id is compared first, so a token can name the layout's root view
            // itself.
            View v = root.getId() == id(parts[0]) ? root : root.findViewById(id(parts[0]));
            assertNotNull(parts[0] + " missing", v);
            // The message gives the view's actual class, so a wrong type in the table or the
            // layout shows what is really there.
            assertTrue(parts[0] + " is " + v.getClass().getName(), type(parts[1]).isInstance(v));
            int slash = item.indexOf('/');
            int lt = item.indexOf('<');
            if (slash > 0) {
                // The parent's name runs from after '/' up to '<' when a '<' follows, and to the
                // end otherwise. For example, video_cut_bar:W.VideoCutBar/LinearLayout gives
                // LinearLayout.
                String parent = item.substring(slash + 1, lt > slash ? lt : item.length());
                assertTrue(parts[0] + " parent", type(parent).isInstance(v.getParent()));
            }
            if (lt > 0) {
                // The ancestor is everything after '<', resolved through id, so an unknown
                // ancestor name fails as "no id" rather than "not inside".
                assertTrue(parts[0] + " not inside " + item.substring(lt + 1), inside(v, id(item.substring(lt + 1))));
            }
        }
    }

    /** Nesting and contents that the code's casts, indices and string cuts rely on. */
    @Test
    public void layoutsKeepWhatTheCodeReliesOn() {
        // edit_layout: the banner is re-added at index 1 or 2, so it holds at least two other views
        ViewGroup edit = (ViewGroup) inflate("activity_edit").findViewById(R.id.edit_layout);
        assertTrue(edit.getChildCount() >= 3);
        // A freshly inflated stub is still in the tree, so it is found and cast. Its layout
        // resource must be the music_edit_layout layout.
        ViewStub stub = (ViewStub) edit.findViewById(R.id.music_edit_layout);
        assertEquals(R.layout.music_edit_layout, stub.getLayoutResource());

        // the first btn_cancel of the blur panel is its top bar's (the photo editor's listeners)
        View blur = inflate("fragment_blurbg_layout");
        // findViewById returns the first btn_cancel in traversal order, so this holds only while
        // the top bar's button comes before any other btn_cancel in the layout.
        assertTrue(inside(blur.findViewById(R.id.btn_cancel), R.id.view_top_cancel_apply_bar));

        // the result page: the saved label is re-cased from its first letter, the thumbnail's size is the decode size
        View result = inflate("results_page_layout");
        // getText here is the label text set in the layout, which must not be empty.
        assertFalse(((TextView) result.findViewById(R.id.text_shot_saved_btn)).getText().toString().isEmpty());
        ViewGroup.LayoutParams thumb = result.findViewById(R.id.results_page_thumbnail).getLayoutParams();
        // match_parent and wrap_content are negative constants, so this requires a fixed positive
        // size in both directions.
        assertTrue(thumb.width > 0 && thumb.height > 0);

        // strings, dimens
        Resources res = context.getResources();
        assertFalse(res.getString(R.string.frame).isEmpty());
        // Formats the detail string with reason one and expects the result to contain that reason.
        // The detail must therefore keep a format specifier that prints its argument, because
        // String.format ignores surplus arguments and a detail without one would not contain the
        // reason.
        assertTrue(String.format(res.getString(R.string.video_not_support_detail),
                res.getString(R.string.video_not_support_reasons_one)).contains(res.getString(R.string.video_not_support_reasons_one)));
        // getDimensionPixelSize gives at least 1 pixel for any positive size, so only a zero or
        // negative dimension fails these three checks.
        assertTrue(res.getDimensionPixelSize(R.dimen.edit_btn_width) > 0);
        assertTrue(res.getDimensionPixelSize(R.dimen.frame_icon_item_layout_width) > 0);
        assertTrue(res.getDimensionPixelSize(R.dimen.reuslts_page_share_with_item_width) > 0);
    }

    /** The promotion library's numeric ids name these resources. */
    @Test
    public void promotionIdsKeepTheirValues() {
        // Each generated R value must equal the matching PromoteResources constant, whether it is
        // a layout, string, color, drawable or id. A renumbered resource therefore fails here.
        assertEquals(R.layout.promote_banner, PromoteResources.LayoutRes.bannerLayout);
        assertEquals(R.layout.promote_dialog, PromoteResources.LayoutRes.dialogLayout);
        assertEquals(R.layout.promote_dialog_alt, PromoteResources.LayoutRes.dialogLayoutAlt);
        assertEquals(R.string.promote_rate_text, PromoteResources.StringRes.rateText);
        assertEquals(R.color.promote_dialog_background, PromoteResources.WindowRes.windowBackground);
        assertEquals(R.drawable.promote_star, PromoteResources.DrawableRes.starDrawable);
        assertEquals(R.drawable.promote_half_star, PromoteResources.DrawableRes.halfStarDrawable);
        assertEquals(R.id.promote_banner_icon, PromoteResources.IdRes.bannerIcon);
        assertEquals(R.id.promote_dialog_close, PromoteResources.IdRes.dialogClose);
        assertEquals(R.id.promote_dialog_install, PromoteResources.IdRes.dialogInstall);
    }

    /** Bitmaps the code decodes, fonts it loads from the assets, music tracks it copies out. */
    @Test
    public void bitmapsFontsAndTracksLoad() throws Exception {
        Resources res = context.getResources();
        // A sample of drawables. decodeResource returns null for a resource that is not a
        // decodable bitmap, such as an XML drawable, so each listed one must be a bitmap image.
        for (int id : new int[] {R.drawable.sticker_001, R.drawable.sticker_newyear_031, R.drawable.handle_delete,
                R.drawable.handle_selected, R.drawable.img_album, R.drawable.frame_shape01_14, R.drawable.emoji_000}) {
            assertNotNull(res.getResourceName(id), BitmapFactory.decodeResource(res, id));
        }
        // list("") gives only the top level of the assets, so fonts or tracks inside subfolders
        // are neither checked nor counted.
        String[] assets = context.getAssets().list("");
        int fonts = 0;
        int tracks = 0;
        for (String name : assets) {
            if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                // Any top-level asset ending in .ttf or .otf must give a Typeface and is counted.
                assertNotNull(name, Typeface.createFromAsset(context.getAssets(), name));
                fonts++;
            } else if (name.endsWith(".mp3")) {
                try (InputStream in = context.getAssets().open(name)) {
                    byte[] head = new byte[2];
                    // read must fill both bytes, so a track shorter than two bytes fails.
                    assertEquals(2, in.read(head));
                    // an MPEG audio frame starts with 11 set bits
                    assertTrue(name, (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
                }
                tracks++;
            }
        }
        // Exact counts, so adding or removing a top-level font or MP3 asset means updating these
        // numbers.
        assertEquals(17, fonts);
        assertEquals(12, tracks);
    }
}

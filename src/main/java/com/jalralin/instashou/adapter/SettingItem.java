/*
 * Describes one settings row as a type, an id, a title and a description. The private constructor
 * sets these once, and getters read them. The type constants double as SettingAdapter view types
 * and pick the layout, while the SETTING_ ids name each row for code that handles clicks through
 * getSettingId. createItems is the only way to make instances; it fixes the row order and adds
 * some rows only when a preference or an ad allows it.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.LanguageList;
import com.cc.promote.TextAdManager;
import com.cc.promote.model.PromoteInfo;

import java.util.ArrayList;
import java.util.List;

public final class SettingItem
{
    //settings id
    public static final int SETTING_GENERAL = 0;
    public static final int SETTING_LANGUAGE = 1;
    public static final int SETTING_ADDTAG = 2;
    public static final int SETTING_SAVEPATH = 3;
    public static final int SETTING_VIDEOCODEC = 4;
    public static final int SETTING_FAQ = 5;
    public static final int SETTING_FEEDBACK = 6;
    public static final int SETTING_SHARE = 7;
    public static final int SETTING_RATE5STAR = 8;
    public static final int SETTING_LOCALIZATION = 9;
    public static final int SETTING_THANKYOU = 10;
    public static final int SETTING_PRIVACYPOLICY = 11;
    public static final int SETTING_LEGAL = 12;
    public static final int SETTING_INSHOTVERSION = 13;
    public static final int SETTING_FOLLOWME = 14;
    /**
     * Present only in debug mode; SETTING_PROMOTE below is present only when an ad with a name
     * exists.
     */
    public static final int SETTING_SWITCH_HW_CODEC = 15;
    public static final int SETTING_PROMOTE = 16;

    //item type
    static final int ITEM_TYPE_HEADER = 0;
    /**
     * Type values must stay below SettingAdapter.getViewTypeCount, which is 6 outside debug mode,
     * so a new type needs that count raised.
     */
    static final int ITEM_TYPE_DEFAULT = 1;
    static final int ITEM_TYPE_ADDTAG = 2;
    static final int ITEM_TYPE_FOLLOWME = 3;
    static final int ITEM_TYPE_SWITCH_HW_CODEC = 4;
    static final int ITEM_TYPE_PROMOTE_AD = 5;

    private int type;
    private int id;
    private String title;
    private String description;

    private SettingItem(int type, int id, String title, String description)
    {
        this.type = type;
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getType()
    {
        return type;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Joins the version label, a space and the package's versionName. If the package lookup fails,
     * the stack trace is printed and null is returned, and that null becomes the version row's
     * description.
     */
    private static String buildVersionText(Context context)
    {
        //版本号
        String version = null;
        try
        {
            version = context.getString(R.string.setting_version) + " " +
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
        {
			e.printStackTrace();
		}
        return version;
    }

    /**
     * Builds the rows in display order. The header always sits at 0, followed by 13 fixed rows
     * ending with the version row. Then come the optional promote row, the follow-me row and the
     * optional debug codec row, for 15 to 17 rows in all.
     */
    public static List<SettingItem> createItems(Context context)
    {
        List<SettingItem> items = new ArrayList<SettingItem>();

        //type, id, title, description
        Resources resources = context.getResources();
        boolean isDebugMode = AppPreferences.isDebugMode(context);

        items.add(new SettingItem(ITEM_TYPE_HEADER, SETTING_GENERAL, resources.getString(R.string.setting_general_title), ""));
        int language = AppPreferences.getLanguage(context);
        String languageName = "";
        // A stored language index outside languageNames leaves the name empty instead of throwing.
        // With three names, an index of 2 gives languageNames[2], and an index of 3 gives an empty
        // name.
        if (language >= 0 && language < LanguageList.languageNames.length)
        {
            languageName = LanguageList.languageNames[language];
        }
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_LANGUAGE, resources.getString(R.string.setting_language_title), languageName));
        items.add(new SettingItem(ITEM_TYPE_ADDTAG, SETTING_ADDTAG, resources.getString(R.string.setting_addtags_title), ""));
        // The save path is read once here, so a later change shows only in a newly built list.
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_SAVEPATH, resources.getString(R.string.setting_savepath_title), AppPreferences.getSavePath(context)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_VIDEOCODEC, resources.getString(R.string.setting_videocodec_title), resources.getString(R.string.setting_videocodec_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_FAQ, resources.getString(R.string.setting_faq_title), resources.getString(R.string.setting_faq_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_FEEDBACK, resources.getString(R.string.setting_feedback_title), resources.getString(R.string.setting_feedback_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_SHARE, resources.getString(R.string.setting_share_title), resources.getString(R.string.setting_share_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_RATE5STAR, resources.getString(R.string.setting_rate5star_title), resources.getString(R.string.setting_rate5star_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_LOCALIZATION, resources.getString(R.string.setting_localization_title), resources.getString(R.string.setting_localization_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_THANKYOU, resources.getString(R.string.setting_thankyou_title), resources.getString(R.string.setting_thankyou_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_PRIVACYPOLICY, resources.getString(R.string.setting_privacypolicy_title), resources.getString(R.string.setting_privacypolicy_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_LEGAL, resources.getString(R.string.setting_legal_title), resources.getString(R.string.setting_legal_des)));
        items.add(new SettingItem(ITEM_TYPE_DEFAULT, SETTING_INSHOTVERSION, resources.getString(R.string.setting_inshotversion_title), buildVersionText(context)));
        // The ad is queried here only to decide whether the promote row exists; SettingAdapter
        // shows its name at bind time.
        TextAdManager textAdManager = TextAdManager.getInstance(context);
        PromoteInfo promoteInfo = textAdManager.getAd();
        if (promoteInfo != null && !TextUtils.isEmpty(promoteInfo.adName))
        {
            // The title and description stay empty because the row's text comes from the ad at
            // bind time.
            items.add(new SettingItem(ITEM_TYPE_PROMOTE_AD, SETTING_PROMOTE, "", ""));
        }
        // Always added, and placed after the promote row when there is one.
        items.add(new SettingItem(ITEM_TYPE_FOLLOWME, SETTING_FOLLOWME, "", ""));

        if (isDebugMode)
        {
            items.add(new SettingItem(ITEM_TYPE_SWITCH_HW_CODEC, SETTING_SWITCH_HW_CODEC, resources.getString(R.string.setting_sw_hw_title), ""));
        }

        return items;
    }
}

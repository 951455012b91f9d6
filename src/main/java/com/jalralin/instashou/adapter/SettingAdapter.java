/*
 * Drives the settings ListView from the SettingItem list built in the constructor. Each item's
 * type is also its view type and picks both the layout and the holder class kept in the row tag,
 * so recycled rows come back with a holder of the right class. The two switch rows reread their
 * preference on every bind and get listeners that only call notifyDataSetChanged, so any toggle
 * rebinds the list. The follow-me row sends clicks to one shared FollowMeClickListener, and the
 * promote row asks TextAdManager for its text.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.ViewHolders.DefaultHolder;
import com.jalralin.instashou.adapter.ViewHolders.FollowMeHolder;
import com.jalralin.instashou.adapter.ViewHolders.HeaderHolder;
import com.jalralin.instashou.adapter.ViewHolders.HwSwitchHolder;
import com.jalralin.instashou.adapter.ViewHolders.PromoteHolder;
import com.jalralin.instashou.adapter.ViewHolders.SwitchHolder;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.widget.SwitchCompatFix;
import com.jalralin.util.AppUtils;
import com.cc.promote.TextAdManager;
import com.cc.promote.model.PromoteInfo;

import java.util.List;

public final class SettingAdapter extends BaseAdapter
{

    //context
    protected Context context;
    /**
     * Built once in the constructor, so the language, the save path and whether the promote row
     * exists all reflect the state at that moment.
     */
    protected List<SettingItem> items;
    //view holders
    protected HeaderHolder headerHolder;
    /**
     * Each holder field keeps only the holder of the most recent row of its type to be bound.
     * getView overwrites it on every call, so it holds no per-row state.
     */
    protected DefaultHolder defaultHolder;
    protected SwitchHolder tagSwitchHolder;
    protected HwSwitchHolder hwSwitchHolder;
    protected FollowMeHolder followMeHolder;
    protected PromoteHolder promoteHolder;

    /**
     * One instance serves both buttons of every follow-me row.
     */
    private View.OnClickListener clickListener = new FollowMeClickListener(this);

    public SettingAdapter(Context context)
    {
        this.context = context;
        items = SettingItem.createItems(context);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Position 0 is the general header that createItems always puts first, so it cannot be
        // clicked.
        if (position == 0)
            return false;
        return true;
    }

    @Override
    public int getViewTypeCount()
    {
        // Types 0 to 5 need a count of 6, and debug mode reports one more. The count is read from
        // the preference on each call.
        boolean isDebugMode = AppPreferences.isDebugMode(context);

        return isDebugMode ? 7 : 6;
    }

    @Override
    public int getItemViewType(int position)
    {
        int viewType = 0;

        SettingItem item = items.get(position);
        // The view type is the item's SettingItem type constant.
        viewType = item.getType();

        return viewType;
    }

    /**
     * Returns the SETTING_ id at a position, or -1 for any position outside 0 to size - 1. With
     * the createItems order, position 1 gives SETTING_LANGUAGE, which is 1.
     */
    public int getSettingId(int position)
    {
        if (position < 0 || position >= items.size())
            return -1;

        SettingItem item = items.get(position);
        return item.getId();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SettingItem item = items.get(position);
        int itemType = getItemViewType(position);

        // Any type not matched below keeps the default layout.
        int layoutId = R.layout.setting_default_item;

        if (itemType == SettingItem.ITEM_TYPE_HEADER)
        {
            layoutId = R.layout.setting_header_item;
        } else if (itemType == SettingItem.ITEM_TYPE_DEFAULT)
        {
            layoutId = R.layout.setting_default_item;
        } else if (itemType == SettingItem.ITEM_TYPE_ADDTAG)
        {
            layoutId = R.layout.setting_add_tags_item;
        } else if (itemType == SettingItem.ITEM_TYPE_FOLLOWME)
        {
            layoutId = R.layout.setting_followme_item;
        } else if (itemType == SettingItem.ITEM_TYPE_SWITCH_HW_CODEC)
        {
            layoutId = R.layout.setting_sw_hw_switch_item;
        } else if (itemType == SettingItem.ITEM_TYPE_PROMOTE_AD)
        {
            layoutId = R.layout.setting_promote_ad_item;
        }

        if (convertView == null)
        {
            // A view is inflated only when none is recycled. ListView recycles by view type, so a
            // reused view already has this type's layout and holder class.
            convertView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        if (itemType == SettingItem.ITEM_TYPE_HEADER)
        {
            // Holder pattern used by every branch: take the tag if it is set; otherwise look the
            // views up once and store them as the tag.
            headerHolder = convertView.getTag() != null ? (HeaderHolder) convertView.getTag() : null;
            if (headerHolder == null)
            {
                headerHolder = new HeaderHolder();
                headerHolder.titleView = (TextView) convertView.findViewById(R.id.setting_header_tv);
                headerHolder.divider = convertView.findViewById(R.id.divide_line_thick);
                convertView.setTag(headerHolder);
            }

            // Only the title is bound; the divider is found but left as the layout sets it.
            if (headerHolder.titleView != null && item != null)
            {
                headerHolder.titleView.setText(item.getTitle());
            }

        } else if (itemType == SettingItem.ITEM_TYPE_DEFAULT)
        {
            defaultHolder = convertView.getTag() != null ? (DefaultHolder) convertView.getTag() : null;
            if (defaultHolder == null)
            {
                defaultHolder = new DefaultHolder();
                defaultHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                defaultHolder.descriptionView = (TextView) convertView.findViewById(R.id.item_description);
                defaultHolder.divider = convertView.findViewById(R.id.divide_line_thin);
                convertView.setTag(defaultHolder);
            }

            if (item != null)
            {
                if (defaultHolder.titleView != null)
                {
                    defaultHolder.titleView.setText(item.getTitle());
                }

                if (defaultHolder.descriptionView != null)
                {
                    defaultHolder.descriptionView.setText(item.getDescription());
                }
            }
        } else if (itemType == SettingItem.ITEM_TYPE_ADDTAG)
        {
            // Switch rows go through the same steps as default rows, then overwrite the
            // description from a preference.
            tagSwitchHolder = convertView.getTag() != null ? (SwitchHolder) convertView.getTag() : null;
            if (tagSwitchHolder == null)
            {
                tagSwitchHolder = new SwitchHolder();
                tagSwitchHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                tagSwitchHolder.descriptionView = (TextView) convertView.findViewById(R.id.item_description);
                tagSwitchHolder.divider = convertView.findViewById(R.id.divide_line_thin);
                tagSwitchHolder.switchView = (SwitchCompatFix) convertView.findViewById(R.id.list_item_switch);
                convertView.setTag(tagSwitchHolder);
            }

            if (item != null)
            {
                if (tagSwitchHolder.titleView != null)
                {
                    tagSwitchHolder.titleView.setText(item.getTitle());
                }

                if (tagSwitchHolder.descriptionView != null)
                {
                    tagSwitchHolder.descriptionView.setText(item.getDescription());
                }
            }

            // The preference is read on every bind, and its on or off text replaces the item
            // description set just above.
            final boolean turnOn = AppPreferences.isTurnOnTags(context);
            tagSwitchHolder.descriptionView.setText(turnOn ? R.string.on : R.string.off);
            tagSwitchHolder.switchView.setCheckedState(turnOn);
            // A new listener is made on each bind. It only calls notifyDataSetChanged, which
            // brings the flow back here to reread the preference.
            tagSwitchHolder.switchView.setOnCheckedChangeListener(new TagSwitchListener(this));
        } else if (itemType == SettingItem.ITEM_TYPE_SWITCH_HW_CODEC)
        {
            hwSwitchHolder = convertView.getTag() != null ? (HwSwitchHolder) convertView.getTag() : null;
            if (hwSwitchHolder == null)
            {
                hwSwitchHolder = new HwSwitchHolder();
                hwSwitchHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                hwSwitchHolder.descriptionView = (TextView) convertView.findViewById(R.id.item_description);
                hwSwitchHolder.divider = convertView.findViewById(R.id.divide_line_thin);
                hwSwitchHolder.switchView = (SwitchCompatFix) convertView.findViewById(R.id.list_item_switch);
                convertView.setTag(hwSwitchHolder);
            }

            if (item != null)
            {
                if (hwSwitchHolder.titleView != null)
                {
                    hwSwitchHolder.titleView.setText(item.getTitle());
                }

                if (hwSwitchHolder.descriptionView != null)
                {
                    hwSwitchHolder.descriptionView.setText(item.getDescription());
                }
            }

            final boolean turnOn = AppPreferences.isTurnOnHWCodec(context);
            // The description names the codec mode in use instead of showing the item text.
            hwSwitchHolder.descriptionView.setText(turnOn ? R.string.use_hw_codec_mode : R.string.use_sw_codec_mode);
            hwSwitchHolder.switchView.setCheckedState(turnOn);
            hwSwitchHolder.switchView.setOnCheckedChangeListener(new HwSwitchListener(this));
        } else if (itemType == SettingItem.ITEM_TYPE_FOLLOWME)
        {
            followMeHolder = convertView.getTag() != null ? (FollowMeHolder) convertView.getTag() : null;
            if (followMeHolder == null)
            {
                followMeHolder = new FollowMeHolder();
                followMeHolder.button = (ImageButton) convertView.findViewById(R.id.btn_cancel);
                followMeHolder.instagramButton = convertView.findViewById(R.id.follome_instagram_btn);
                followMeHolder.googlePlusButton = convertView.findViewById(R.id.follome_googleplus_btn);
                followMeHolder.instagramText = (TextView) convertView.findViewById(R.id.instagram_text);
                followMeHolder.googlePlusText = (TextView) convertView.findViewById(R.id.googleplus_text);
                // Click listeners are attached only when the holder is made, and a recycled row
                // keeps them.
                followMeHolder.instagramButton.setOnClickListener(clickListener);
                followMeHolder.googlePlusButton.setOnClickListener(clickListener);
                convertView.setTag(followMeHolder);
            }

            // The background, the fonts and the hidden cancel button are applied on every bind,
            // including reused rows. INVISIBLE keeps the button's space in the layout.
            convertView.findViewById(R.id.followme_layout).setBackgroundColor(Color.rgb(255,255,255));
            AppUtils.applyFont(followMeHolder.instagramText, context);
            AppUtils.applyFont(followMeHolder.googlePlusText, context);
            followMeHolder.button.setVisibility(View.INVISIBLE);

        } else if (itemType == SettingItem.ITEM_TYPE_PROMOTE_AD)
        {
            promoteHolder = convertView.getTag() != null ? (PromoteHolder) convertView.getTag() : null;
            if (promoteHolder == null)
            {
                promoteHolder = new PromoteHolder();
                promoteHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                convertView.setTag(promoteHolder);
            }

            // The ad is fetched again on each bind. If there is no ad, or its name is empty, the
            // title is left unchanged.
            TextAdManager textAdManager = TextAdManager.getInstance(context);
            PromoteInfo promoteInfo = textAdManager.getAd();
            if (promoteInfo != null && !TextUtils.isEmpty(promoteInfo.adName))
            {
                promoteHolder.titleView.setText(promoteInfo.adName);
            }

        }

        return convertView;
    }

}

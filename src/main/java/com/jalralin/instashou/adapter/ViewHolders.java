/*
 * Groups the holder classes that SettingAdapter keeps in row tags, one class per item type, with
 * public fields filled once from findViewById. SwitchHolder and HwSwitchHolder have the same
 * fields but stay separate classes, because each switch row casts its tag to its own class.
 */
package com.jalralin.instashou.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalralin.instashou.widget.SwitchCompatFix;

public final class ViewHolders
{
    public static final class HeaderHolder
    {
        public TextView titleView;
        public View divider;
    }

    public static final class DefaultHolder
    {
        public TextView titleView;
        public TextView descriptionView;
        public View divider;
    }

    public static final class SwitchHolder
    {
        public TextView titleView;
        public TextView descriptionView;
        public View divider;
        public SwitchCompatFix switchView;
    }

    public static final class HwSwitchHolder
    {
        public TextView titleView;
        public TextView descriptionView;
        public View divider;
        public SwitchCompatFix switchView;
    }

    public static final class PromoteHolder
    {
        public TextView titleView;
    }

    public static final class FollowMeHolder
    {
        public View instagramButton;
        public View googlePlusButton;

        /**
         * The follow-me row's cancel button, which SettingAdapter hides on every bind.
         */
        public ImageButton button;
        public TextView instagramText;
        public TextView googlePlusText;
    }
}

/*
 * Any toggle of the tag switch only makes SettingAdapter rebind, and the rebind rereads the tag
 * preference and its on or off text.
 */
package com.jalralin.instashou.adapter;

import android.widget.CompoundButton;

final class TagSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingAdapter adapter;

    TagSwitchListener(SettingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.adapter.notifyDataSetChanged();
    }
}

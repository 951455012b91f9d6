/*
 * Any toggle of the hardware codec switch only makes SettingAdapter rebind, and the rebind rereads
 * the codec preference.
 */
package com.jalralin.instashou.adapter;

import android.widget.CompoundButton;

final class HwSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingAdapter adapter;

    HwSwitchListener(SettingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.adapter.notifyDataSetChanged();
    }
}

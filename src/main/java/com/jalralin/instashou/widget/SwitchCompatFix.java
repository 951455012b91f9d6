package com.jalralin.instashou.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * SwitchCompat whose state can be set on bind without reaching the checked-change listener. A
 * recycled row still holds the listener of its previous bind, and that listener must not fire for
 * a state that was only read back from the preferences.
 */
public class SwitchCompatFix extends SwitchCompat {
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public SwitchCompatFix(Context context) {
        super(context);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state with the listener detached, and without the thumb animation.
     */
    public final void setCheckedState(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(this.checkedChangeListener);
    }
}

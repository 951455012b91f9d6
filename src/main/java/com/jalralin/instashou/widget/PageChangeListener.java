/*
 * Adds nothing to ViewPager.OnPageChangeListener and can be passed wherever that listener is
 * expected.
 */
package com.jalralin.instashou.widget;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}

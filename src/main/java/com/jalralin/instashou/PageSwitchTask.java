/*
 * Runnable that smoothly scrolls the activity's ad pager to a fixed page. It does nothing if the
 * pager is null at the moment it runs.
 */
package com.jalralin.instashou;

final class PageSwitchTask implements Runnable {
    final BaseActivity activity;
    final int pageIndex;

    PageSwitchTask(BaseActivity baseActivity, int pageIndex) {
        this.activity = baseActivity;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        if (this.activity.adPager != null) {
            this.activity.adPager.setCurrentItem(this.pageIndex, true);
        }
    }
}

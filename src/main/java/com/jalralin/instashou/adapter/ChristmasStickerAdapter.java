/*
 * Supplies the Christmas stickers to the shared sticker grid. A fixed table of 28 drawable ids is
 * cut into rows of four by buildGroups, which the base constructor calls. The constructor then
 * points the inherited resIds at the same table, so row binding and click lookup index one array.
 * Every click in this set reports the same category name.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;

import com.jalralin.instashou.R;

public final class ChristmasStickerAdapter extends StickerAdapter {
    /**
     * Sticker order on screen follows this table, and each entry's index here becomes its view tag
     * and its click id.
     */
    private static final int[] christmasResIds = new int[] {
            R.drawable.sticker_christmas_000
            ,R.drawable.sticker_christmas_001
            ,R.drawable.sticker_christmas_002
            ,R.drawable.sticker_christmas_003
            ,R.drawable.sticker_christmas_004
            ,R.drawable.sticker_christmas_005
            ,R.drawable.sticker_christmas_006
            ,R.drawable.sticker_christmas_007
            ,R.drawable.sticker_christmas_008
            ,R.drawable.sticker_christmas_009
            ,R.drawable.sticker_christmas_010
            ,R.drawable.sticker_christmas_011
            ,R.drawable.sticker_christmas_012
            ,R.drawable.sticker_christmas_013
            ,R.drawable.sticker_christmas_014
            ,R.drawable.sticker_christmas_015
            ,R.drawable.sticker_christmas_016
            ,R.drawable.sticker_christmas_017
            ,R.drawable.sticker_christmas_018
            ,R.drawable.sticker_christmas_019
            ,R.drawable.sticker_christmas_020
            ,R.drawable.sticker_christmas_021
            ,R.drawable.sticker_christmas_022
            ,R.drawable.sticker_christmas_023
            ,R.drawable.sticker_christmas_024
            ,R.drawable.sticker_christmas_025
            ,R.drawable.sticker_christmas_026
            ,R.drawable.sticker_christmas_027
    };

    public ChristmasStickerAdapter(Context context) {
        super(context);
        this.resIds = christmasResIds;
    }

    @Override
    protected final String getCategoryName(int id) {
        // The id is ignored, because the whole set shares one category name.
        return "Christmas sticker";
    }

    /**
     * Runs from the StickerAdapter constructor before this class's constructor body, while resIds
     * is still null, so it reads the static table instead. With 28 ids, countGroups gives 7 and
     * the rows span 0-4, 4-8 … 24-28. Math.min would only trim a short last row, and this table
     * has none.
     */
    @Override
    protected final void buildGroups() {
        // prepare group size first
        final int group_count = StickerAdapter.countGroups(ChristmasStickerAdapter.christmasResIds);

        // build groups
        for (int i = 0; i < group_count; i++) {
            StickerAdapter.StickerGroup group = new StickerAdapter.StickerGroup(
                    ChristmasStickerAdapter.christmasResIds,
                    i*4,
                    Math.min((i+1)*4, ChristmasStickerAdapter.christmasResIds.length)
            );
            // Row i of the grid is the i-th group added here.
            this.groups.add(group);
        }
    }
}

/*
 * Supplies the Thanksgiving stickers to the shared sticker grid. buildGroups, called from the base
 * constructor, slices a static table of 24 drawable ids into six rows of four. The constructor
 * then points the inherited resIds at that table so clicks look stickers up by their tag. Every
 * click is reported under one category name.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;

import com.jalralin.instashou.R;

public final class ThanksgivingStickerAdapter extends StickerAdapter {
    /**
     * Twenty-four entries fill six rows exactly; an entry's index is also its view tag and click
     * id.
     */
    private static final int[] thanksgivingResIds = new int[] {
            R.drawable.sticker_thanksgiving_000
            ,R.drawable.sticker_thanksgiving_001
            ,R.drawable.sticker_thanksgiving_002
            ,R.drawable.sticker_thanksgiving_003
            ,R.drawable.sticker_thanksgiving_004
            ,R.drawable.sticker_thanksgiving_005
            ,R.drawable.sticker_thanksgiving_006
            ,R.drawable.sticker_thanksgiving_007
            ,R.drawable.sticker_thanksgiving_008
            ,R.drawable.sticker_thanksgiving_009
            ,R.drawable.sticker_thanksgiving_010
            ,R.drawable.sticker_thanksgiving_011
            ,R.drawable.sticker_thanksgiving_012
            ,R.drawable.sticker_thanksgiving_013
            ,R.drawable.sticker_thanksgiving_014
            ,R.drawable.sticker_thanksgiving_015
            ,R.drawable.sticker_thanksgiving_016
            ,R.drawable.sticker_thanksgiving_017
            ,R.drawable.sticker_thanksgiving_018
            ,R.drawable.sticker_thanksgiving_019
            ,R.drawable.sticker_thanksgiving_020
            ,R.drawable.sticker_thanksgiving_021
            ,R.drawable.sticker_thanksgiving_022
            ,R.drawable.sticker_thanksgiving_023
    };

    public ThanksgivingStickerAdapter(Context context) {
        super(context);
        this.resIds = thanksgivingResIds;
    }

    /**
     * Executes inside the StickerAdapter constructor, before resIds is set here, which is why it
     * reads the static table. countGroups gives 24/4 = 6, and row i spans i*4 to i*4+4, so row 5
     * covers entries 20-23.
     */
    @Override
    protected final void buildGroups() {
        // prepare group size first
        final int group_count = StickerAdapter.countGroups(ThanksgivingStickerAdapter.thanksgivingResIds);

        // build groups
        for (int i = 0; i < group_count; i++) {
            final StickerAdapter.StickerGroup group = new StickerAdapter.StickerGroup(
                    ThanksgivingStickerAdapter.thanksgivingResIds,
                    i*4,
                    Math.min((i+1)*4, ThanksgivingStickerAdapter.thanksgivingResIds.length)
            );
            // The order of adds fixes row order in the grid.
            this.groups.add(group);
        }
    }

    @Override
    protected final String getCategoryName(int id) {
        // The id is ignored; all stickers here report the same category.
        return "ThanksGivingSticker";
    }

}

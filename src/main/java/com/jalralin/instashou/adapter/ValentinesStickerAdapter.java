/*
 * Supplies the Valentine's Day stickers to the shared sticker grid. A static table of 24 drawable
 * ids becomes six rows of four through buildGroups, which the base constructor invokes. The
 * constructor afterwards sets the inherited resIds to that table for click lookups. Every click
 * reports one category name.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;

import com.jalralin.instashou.R;

public final class ValentinesStickerAdapter extends StickerAdapter {
    /**
     * Row and tag order follow this table: the entry at index k is shown in row k/4, slot k%4.
     */
    private static final int[] valentinesResIds = new int[] {
            R.drawable.sticker_valentine_001
            ,R.drawable.sticker_valentine_002
            ,R.drawable.sticker_valentine_003
            ,R.drawable.sticker_valentine_004
            ,R.drawable.sticker_valentine_005
            ,R.drawable.sticker_valentine_006
            ,R.drawable.sticker_valentine_007
            ,R.drawable.sticker_valentine_008
            ,R.drawable.sticker_valentine_009
            ,R.drawable.sticker_valentine_010
            ,R.drawable.sticker_valentine_011
            ,R.drawable.sticker_valentine_012
            ,R.drawable.sticker_valentine_013
            ,R.drawable.sticker_valentine_014
            ,R.drawable.sticker_valentine_015
            ,R.drawable.sticker_valentine_016
            ,R.drawable.sticker_valentine_017
            ,R.drawable.sticker_valentine_018
            ,R.drawable.sticker_valentine_019
            ,R.drawable.sticker_valentine_020
            ,R.drawable.sticker_valentine_021
            ,R.drawable.sticker_valentine_022
            ,R.drawable.sticker_valentine_023
            ,R.drawable.sticker_valentine_024
    };

    public ValentinesStickerAdapter(Context context) {
        super(context);
        this.resIds = valentinesResIds;
    }

    /**
     * Runs during super(context), before resIds is assigned, so it uses the static table. 24 ids
     * give countGroups 6, and rows end at 4, 8 … 24 with no short row.
     */
    @Override
    protected final void buildGroups() {
        // prepare group size first
        final int group_count = StickerAdapter.countGroups(ValentinesStickerAdapter.valentinesResIds);

        // build groups
        for (int i = 0; i < group_count; i++) {
            final StickerAdapter.StickerGroup group = new StickerAdapter.StickerGroup(
                    ValentinesStickerAdapter.valentinesResIds,
                    i*4,
                    Math.min((i+1)*4, ValentinesStickerAdapter.valentinesResIds.length)
            );
            // Each group added here is one RecyclerView position.
            this.groups.add(group);
        }
    }

    @Override
    protected final String getCategoryName(int id) {
        // The id is ignored; the whole set shares one name.
        return "ValentinesDaySticker";
    }
}

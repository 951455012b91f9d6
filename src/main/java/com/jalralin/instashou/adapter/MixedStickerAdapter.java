/*
 * Supplies a mixed set of 24 stickers to the shared sticker grid, cut into six rows of four, and
 * names each click by the block of eight the sticker falls in. buildGroups builds the rows from
 * the static table during the base constructor. The constructor then aims the inherited resIds at
 * the same table for click lookups.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;

import com.jalralin.instashou.R;

public final class MixedStickerAdapter extends StickerAdapter {
    /**
     * Positions matter here: getCategoryName decides the category from an entry's index, so moving
     * entries changes the names clicks report.
     */
    private static final int[] generalResIds = new int[] {
            R.drawable.sticker_001
            ,R.drawable.sticker_002
            ,R.drawable.sticker_003
            ,R.drawable.sticker_004
            ,R.drawable.sticker_005
            ,R.drawable.sticker_006
            ,R.drawable.sticker_007
            ,R.drawable.sticker_008
            ,R.drawable.sticker_right_top_corner_mark_009
            ,R.drawable.sticker_right_top_corner_mark_010
            ,R.drawable.sticker_right_top_corner_mark_011
            ,R.drawable.sticker_right_top_corner_mark_012
            ,R.drawable.sticker_right_top_corner_mark_013
            ,R.drawable.sticker_right_top_corner_mark_014
            ,R.drawable.sticker_right_top_corner_mark_015
            ,R.drawable.sticker_right_top_corner_mark_016
            ,R.drawable.sticker_017
            ,R.drawable.sticker_018
            ,R.drawable.sticker_019
            ,R.drawable.sticker_020
            ,R.drawable.sticker_021
            ,R.drawable.sticker_022
            ,R.drawable.sticker_023
            ,R.drawable.sticker_024
    };

    public MixedStickerAdapter(Context context) {
        super(context);
        this.resIds = MixedStickerAdapter.generalResIds;
    }

    /**
     * Called from the base constructor while resIds is still null, hence the static table. 24 ids
     * give 6 full rows whose ends are 4, 8 … 24.
     */
    @Override
    protected final void buildGroups() {
        // prepare group size first
        final int group_count = StickerAdapter.countGroups(MixedStickerAdapter.generalResIds);

        // build groups
        for (int i = 0; i < group_count; i++) {
            final StickerAdapter.StickerGroup group = new StickerAdapter.StickerGroup(
                    MixedStickerAdapter.generalResIds,
                    i*4,
                    Math.min((i+1)*4, MixedStickerAdapter.generalResIds.length)
            );
            this.groups.add(group);
        }
    }

    /**
     * Receives the sticker's unclamped array index from onClick. id/4 is its row, and each name
     * covers two rows. For example, id 9 gives row 2, "CornerMark", and id 23 gives row 5,
     * "AgeSticker". Any index of 24 or more falls to the default name.
     */
    @Override
    protected final String getCategoryName(int id) {
        int index = id/4;
        String sticker_name;
        switch(index) {
            case 0:
            case 1:
                sticker_name = "NormalSticker";
                break;
            case 2:
            case 3:
                sticker_name = "CornerMark";
                break;
            case 4:
            case 5:
                sticker_name = "AgeSticker";
                break;
            default:
                sticker_name = "UnknowSticker";
                break;
        }
        return sticker_name;
    }
}

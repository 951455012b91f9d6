/*
 * Supplies the New Year stickers to the shared sticker grid. A static table of 32 drawable ids is
 * cut into eight rows of four by buildGroups, which runs inside the base constructor. The
 * constructor then sets the inherited resIds to the same table so clicks resolve through it. Every
 * click reports one fixed category name.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;

import com.jalralin.instashou.R;

public final class NewYearStickerAdapter extends StickerAdapter {
    /**
     * Thirty-two entries, a multiple of four, so every row is full. An entry's index becomes its
     * tag and click id.
     */
    private static final int[] newYearResIds = new int[] {
            R.drawable.sticker_newyear_000
            ,R.drawable.sticker_newyear_001
            ,R.drawable.sticker_newyear_002
            ,R.drawable.sticker_newyear_003
            ,R.drawable.sticker_newyear_004
            ,R.drawable.sticker_newyear_005
            ,R.drawable.sticker_newyear_006
            ,R.drawable.sticker_newyear_007
            ,R.drawable.sticker_newyear_008
            ,R.drawable.sticker_newyear_009
            ,R.drawable.sticker_newyear_010
            ,R.drawable.sticker_newyear_011
            ,R.drawable.sticker_newyear_012
            ,R.drawable.sticker_newyear_013
            ,R.drawable.sticker_newyear_014
            ,R.drawable.sticker_newyear_015
            ,R.drawable.sticker_newyear_016
            ,R.drawable.sticker_newyear_017
            ,R.drawable.sticker_newyear_018
            ,R.drawable.sticker_newyear_019
            ,R.drawable.sticker_newyear_020
            ,R.drawable.sticker_newyear_021
            ,R.drawable.sticker_newyear_022
            ,R.drawable.sticker_newyear_023
            ,R.drawable.sticker_newyear_024
            ,R.drawable.sticker_newyear_025
            ,R.drawable.sticker_newyear_026
            ,R.drawable.sticker_newyear_027
            ,R.drawable.sticker_newyear_028
            ,R.drawable.sticker_newyear_029
            ,R.drawable.sticker_newyear_030
            ,R.drawable.sticker_newyear_031
    };

    public NewYearStickerAdapter(final Context context) {
        super(context);
        this.resIds = NewYearStickerAdapter.newYearResIds;
    }

    /**
     * The id is ignored; every sticker in this set gets the same name.
     */
    @Override
    protected final String getCategoryName(int id) {
        return "Happy new year sticker";
    }

    /**
     * Invoked by the StickerAdapter constructor before resIds is assigned, so only the static
     * table is used here. countGroups gives 32/4 = 8, so i runs 0-7 and row 7 spans 28-32. The
     * Math.min clamp would matter only if the table length stopped being a multiple of four.
     */
    @Override
    protected final void buildGroups() {
        // prepare group size first
        final int group_count = StickerAdapter.countGroups(NewYearStickerAdapter.newYearResIds);

        // build groups
        for (int i = 0; i < group_count; i++) {
            final StickerAdapter.StickerGroup group = new StickerAdapter.StickerGroup(
                    NewYearStickerAdapter.newYearResIds,
                    i*4,
                    Math.min((i+1)*4, NewYearStickerAdapter.newYearResIds.length)
            );
            // The list index of each group is its RecyclerView position.
            this.groups.add(group);
        }
    }
}

package com.jalralin.instashou.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The emoji tab: the app's emoji drawables (emoji_000, emoji_001, ...), in rows of four like the
 * sticker sets. Which drawables there are is looked up once, by name, as the grid is built.
 */
public final class EmojiAdapter extends StickerAdapter {
    private static int[] emojiResIds;

    public EmojiAdapter(Context context) {
        super(context);
        this.resIds = emojiResIds;
    }

    private static int[] findEmojiResIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; ; i++) {
            int id = context.getResources().getIdentifier(String.format("emoji_%03d", i), "drawable",
                    context.getPackageName());
            if (id == 0) {
                break;
            }
            ids.add(id);
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    @Override
    protected final String getCategoryName(int id) {
        return "Emoji";
    }

    @Override
    protected final void buildGroups() {
        // Runs in the base constructor, where context is already set.
        if (emojiResIds == null) {
            emojiResIds = findEmojiResIds(this.context);
        }
        int groupCount = StickerAdapter.countGroups(emojiResIds);
        for (int i = 0; i < groupCount; i++) {
            this.groups.add(new StickerAdapter.StickerGroup(emojiResIds, i * 4,
                    Math.min((i + 1) * 4, emojiResIds.length)));
        }
    }

    /**
     * Lets go of the cache and the listener; the cached bitmaps stay for the owner to clear.
     */
    public final void release() {
        this.bitmapCache = null;
        this.eventListener = null;
        this.groups.clear();
    }
}

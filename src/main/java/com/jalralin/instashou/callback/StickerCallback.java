package com.jalralin.instashou.callback;

/**
 * The activity hosting EmojiFragment: a sticker was picked.
 */
public interface StickerCallback {
    void onStickerSelected(String sticker);
}

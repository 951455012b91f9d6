/*
 * Maps each AppState.FileSource constant to a fixed case index from 1 to 4 through its ordinal.
 * Constants not listed keep the default 0.
 */
package com.jalralin.instashou;

import com.jalralin.instashou.layout.AppState;

/**
 * Switch table that maps {@link AppState.FileSource} values to case indexes.
 */
final class SourceTypeSwitchMap {
    static final int[] SOURCE_TYPE_MAP = new int[AppState.FileSource.values().length];

    static {
        // Each assignment has its own catch, so a constant missing at runtime leaves its slot at 0
        // instead of failing class initialization.
        try {
            SOURCE_TYPE_MAP[AppState.FileSource.VideoFromGallery.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            SOURCE_TYPE_MAP[AppState.FileSource.VideoFromCamera.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            SOURCE_TYPE_MAP[AppState.FileSource.PhotoFromGallery.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        try {
            SOURCE_TYPE_MAP[AppState.FileSource.PhotoFromCamera.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
    }
}

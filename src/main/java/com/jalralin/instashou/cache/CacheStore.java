package com.jalralin.instashou.cache;

/**
 * The on-disk store of cached cover and icon images. CoverCacheFilter and IconCacheFilter keep a
 * reference to it and pick out its "cover_cache_data" and "icon_cache_data" files; nothing else in
 * the code reads it yet.
 */
public final class CacheStore {
}

package com.jalralin.instashou.cache;

import java.io.File;
import java.io.FilenameFilter;

final class IconCacheFilter
  implements FilenameFilter
{
  final CacheStore cacheStore;
  
  /**
   * Matches on the name prefix alone; the directory and the stored cache store are ignored.
   */
  IconCacheFilter(CacheStore paramCacheStore)
  {
    this.cacheStore = paramCacheStore;
  }
  
  @Override
  public final boolean accept(File paramFile, String paramString)
  {
    return paramString.startsWith("icon_cache_data");
  }
}

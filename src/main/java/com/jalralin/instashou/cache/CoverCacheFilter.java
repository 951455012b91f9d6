package com.jalralin.instashou.cache;

import java.io.File;
import java.io.FilenameFilter;

final class CoverCacheFilter
  implements FilenameFilter
{
  final CacheStore cacheStore;
  
  CoverCacheFilter(CacheStore paramCacheStore)
  {
    this.cacheStore = paramCacheStore;
  }
  
  @Override
  public final boolean accept(File paramFile, String paramString)
  {
    // Any name beginning with this prefix matches, including longer suffixed names.
    return paramString.startsWith("cover_cache_data");
  }
}

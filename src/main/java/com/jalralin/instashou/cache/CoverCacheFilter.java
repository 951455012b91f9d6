/*
 * Lists only cover cache files: a name matches when it starts with the cover prefix, whatever
 * directory holds it.
 */
package com.jalralin.instashou.cache;

import java.io.File;
import java.io.FilenameFilter;

final class CoverCacheFilter
  implements FilenameFilter
{
  final CacheStore cacheStore;
  
  CoverCacheFilter(CacheStore cacheStore)
  {
    this.cacheStore = cacheStore;
  }
  
  @Override
  public final boolean accept(File dir, String name)
  {
    return name.startsWith("cover_cache_data");
  }
}

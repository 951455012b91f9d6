/*
 * Lists only icon cache files: a name matches when it starts with the icon prefix, whatever
 * directory holds it.
 */
package com.jalralin.instashou.cache;

import java.io.File;
import java.io.FilenameFilter;

final class IconCacheFilter
  implements FilenameFilter
{
  final CacheStore cacheStore;
  
  IconCacheFilter(CacheStore cacheStore)
  {
    this.cacheStore = cacheStore;
  }
  
  @Override
  public final boolean accept(File dir, String name)
  {
    return name.startsWith("icon_cache_data");
  }
}

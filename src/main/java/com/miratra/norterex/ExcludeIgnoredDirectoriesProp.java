/*
 * Declares the boolean system property that switches off monitoring of Git-ignored directories,
 * with its key and a default of true. IgnoredDirectoryFilterFactory reads the value once.
 * IgnoredDirectoryNotification shows KEY to the user as the setting that turns the optimization
 * off.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ExcludeIgnoredDirectoriesProp extends @QPropDescB(
  key = ExcludeIgnoredDirectoriesProp.KEY,
  def = ExcludeIgnoredDirectoriesProp.DEF,
  desc =
    "*(Linux Only)* NorteRex will by default not monitor files which are located in ignored "
    + "directories. Usually this does not cause any problems but improves Refreshing performance and reduces required "
    + "/inotify/ handles. Sometimes ignored directories are containing tracked files in which case changes to these files might "
    + "not show up automatically. If this is the case for you, you should disable this optimization by setting this system "
    + "property to `false`."
) BooleanProperty {

  public static final String KEY = "fileMonitor.excludeIgnoredDirectories";
  public static final boolean DEF = true;

}

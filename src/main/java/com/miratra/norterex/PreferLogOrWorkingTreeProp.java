/*
 * Boolean system property, default false and applied without restart, that lets
 * ToolsMenuContributor record on exit whether Log or Working Tree windows should open at startup.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class PreferLogOrWorkingTreeProp extends @QPropDescB(
  key = PreferLogOrWorkingTreeProp.KEY,
  def = PreferLogOrWorkingTreeProp.DEF,
  needsRestart = false,
  desc =
    "If set to `true` the last open Log or Working Tree windows on Exit decide what will be shown on startup."
) BooleanProperty {
  public static final String KEY = "preferLogOrWorkingTreeWindow.auto";
  public static final boolean DEF = false;
}

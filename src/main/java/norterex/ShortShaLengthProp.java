/*
 * Declares the core.shortShaLength integer property, ranging 4 to 40 with default 8, which
 * ShortSha reads once for its cut length.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class ShortShaLengthProp
  extends com.miratra.q.core.prop.@QPropDescI(
  key = "core.shortShaLength",
  min = 4,
  max = 40,
  def = 8,
  desc = "The length of a short commit ID to be used by NorteRex (mainly for displaying).") IntProperty
{}

/*
 * Declares the integer setting gui.dpiFactor, bounded to 1 through 2 with default 1, purely
 * through annotation metadata on an otherwise empty IntProperty subclass.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class DpiFactorMapper extends @QPropDescI(
  key  = "gui.dpiFactor",
  min  = 1,
  max  = 2,
  def  = 1,
  desc = "By default NorteRex tries to use the right scaling factor depending on the DPI setting of the operating system. On some systems (e.g. Linux), though, this does not work or needs tweaking. With this option you can set the dpiFactor to either `1` (= 100%) or `2` (200%).") IntProperty {
}

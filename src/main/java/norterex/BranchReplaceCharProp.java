/*
 * Declares the setting whose value replaces invalid characters in entered ref names; it defaults
 * to an underscore and applies without restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(
  key = "branch.replaceInvalidCharsWith",
  def = "_",
  needsRestart = false,
  desc = "The character used to replace invalid characters when entering a branch or tag name."
)
final class BranchReplaceCharProp extends StringProperty
{
}

/*
 * Setting read by CherryPickExecutor: true, the default, keeps a picked commit's author as is;
 * false lets its date move forward. An alternate key is also accepted.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class PreserveAuthorDateProperty extends @QPropDescB(
  key = "journal.preserveAuthorDate",
  def = true,
  needsRestart = false,
  alternates = {"pushableCommits.preserveAuthorDate"},
  desc = "Set this option to `false` to let NorteRex adjust the author dates when rearranging commits."
) BooleanProperty {
}

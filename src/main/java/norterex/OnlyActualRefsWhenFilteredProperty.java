/*
 * A boolean setting, false by default and not needing a restart, that narrows the tag and branch
 * lists to items reporting isImportant when the log is filtered.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class OnlyActualRefsWhenFilteredProperty
    extends @QPropDescB(key = "log.details.onlyShowActualCommitRefsWhenFiltered", def = false, needsRestart = false, desc = "If `true`, for a filtered Log, the *Details* view will only show branches\\/tags which are actually located on the selected commit.") BooleanProperty {
}

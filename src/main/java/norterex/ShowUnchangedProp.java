/*
 * Boolean setting, false by default, that decides whether a file without changes still gets a
 * compact builder.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ShowUnchangedProp
        extends @QPropDescB(key = "changes.compact.showUnchanged", def = false, needsRestart = false, desc = "For unchanged files, show the full file content instead of nothing.") BooleanProperty
{
}

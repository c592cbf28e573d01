/*
 * A boolean setting, false by default, that writeSeparator reads to choose newline or comma
 * separation for ref lists.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class NewLineRefSeparatorProperty
    extends @QPropDescB(key = "log.details.useNewLineAsRefSeparator", def = false, desc = "If set to `true` new-lines are used instead of commas to separate refs in the Log's Details view.") BooleanProperty {
}

/*
 * Declares a string preference, applied without restart, whose non-empty value CommitListPanel
 * uses as the comparison text for binary entries based on neither the working tree nor the index.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class ChangesDefaultDescriptionProp extends @QPropDescS(
		key = "log.changes.defaultDescription",
		needsRestart = false,
		desc = "This text is used as a default description for a single commit selection.",
		suggestions = {
				"Before vs. After"
		}
) StringProperty {
}

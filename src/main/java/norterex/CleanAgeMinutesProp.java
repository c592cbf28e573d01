/*
 * Declares the integer property, at most 10080 and 60 by default, that OutputManager multiplies by
 * 60000 to get the age in milliseconds used by cleanOld.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
		key = "output.autoCleanAgeMinutes",
		max = 10080,
		def = 60,
		desc = "The age of output messages that should be considered as too old, so they may be cleared. Set to `0` to disable automatic clearing."
)
final class CleanAgeMinutesProp extends IntProperty {}

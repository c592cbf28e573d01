/*
 * Declares the repository count preference: integer, default 5, maximum 50, no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MaxRepositoriesPref
	extends @QPropDescI(
		key = "repositories.maxCount",
		max = 50,
		def = 5,
		needsRestart = false,
		desc = "The amount of repositories shown in the Repositories popup menu."
	) IntProperty
{
}

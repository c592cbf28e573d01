/*
 * Declares the non-favorite repository count preference: integer, default 5, maximum 50, no
 * restart needed; the annotation carries every setting.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MaxNonFavoriteRepositoriesPref
	extends @QPropDescI(
		key = "repositories.maxNonFavorite",
		max = 50,
		def = 5,
		needsRestart = false,
		desc = "The amount of non-favorite repositories shown in the welcome dialog and the Repositories popup menu."
	) IntProperty
{
}

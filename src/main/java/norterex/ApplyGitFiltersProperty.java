/*
 * Declares a boolean setting, off by default and applied without restart, that turns on Git
 * filters when comparing files.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ApplyGitFiltersProperty extends @QPropDescB( key="compare.applyGitFilters", def=false, needsRestart = false, desc = "Set to `true` to apply Git filters (like LFS or git-crypt) when comparing/diffing files.") BooleanProperty
{
}

/*
 * Declares the gitlab.perPageLimit integer setting used as the page size, with a default of 100
 * and a maximum of 1000.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class GitLabPerPageLimitProperty
	extends com.miratra.q.core.prop.@QPropDescI(key = "gitlab.perPageLimit", max = 1000, def = 100, needsRestart = false, desc = "The number of objects per page retrieved from the server") IntProperty
{
}

/*
 * Integer setting log.graph.maxFilteredCommits, default 10000 with no restart needed, capping
 * commits loaded when filtering.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class GraphMaxFilteredCommitsProp
		extends com.miratra.q.core.prop.@QPropDescI(key = "log.graph.maxFilteredCommits", def = 10000, needsRestart = false, desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error.") IntProperty {}

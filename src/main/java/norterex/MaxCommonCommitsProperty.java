/*
 * Declares the integer setting that caps common commits, from 1 to 1000 with a default of 50.
 * JournalPanel's updateLimits also passes this value to the graph as its depth.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class MaxCommonCommitsProperty extends com.miratra.q.core.prop.@QPropDescI(key = "journal.layout.maxCommonCommits", min = 1, max = 1000, def = 50, desc = "The maximum number of common commits shown in the Journal.\n\n*Be careful to not use unnecessarily large values because this may affect NorteRex's performance significantly.*") IntProperty {
}

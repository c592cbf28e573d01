/*
 * Declares the integer setting that caps behind commits in the Journal, from 1 to 1000 with a
 * default of 20. JournalPanel reads it once into a static field.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class MaxBehindCommitsProperty extends com.miratra.q.core.prop.@QPropDescI(key = "journal.layout.maxBehindCommits", min = 1, max = 1000, def = 20, desc = "The maximum number of behind commits shown in the Journal.\n\n*Be careful to not use unnecessarily large values because this may affect NorteRex's performance significantly.*") IntProperty {
}

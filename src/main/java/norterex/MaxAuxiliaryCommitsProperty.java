/*
 * Declares the integer setting that caps auxiliary-branch commits in the Journal, from 1 to 1000
 * with a default of 50. JournalPanel reads it once into a static field.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class MaxAuxiliaryCommitsProperty extends com.miratra.q.core.prop.@QPropDescI(key = "journal.layout.maxAuxiliaryCommits", min = 1, max = 1000, def = 50, desc = "The maximum number of auxiliary commits shown in the Journal.\n\n*Be careful to not use unnecessarily large values because this may affect NorteRex's performance significantly.*") IntProperty {
}

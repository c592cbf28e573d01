/*
 * Declares the string option `branch.categoryOrder`, a comma-separated list of category keys;
 * BranchTreeBuilder reads it once, when the class loads, to fix the order of the Branches view
 * categories.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class BranchCategoryOrderOption extends com.miratra.q.core.prop.@QPropDescS(key = "branch.categoryOrder", desc = "Use this option to change the order of the branch categories of the *Branches* view. The order is specified using a comma-separated list of following category keys where every category key must occur exactly once in the list:\n\n`commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, remotes, tags, stashes, metaRefs, otherRefs, insignificantMerges, lostHeads`") StringProperty {
}

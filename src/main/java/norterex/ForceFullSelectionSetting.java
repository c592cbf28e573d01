/*
 * Declares a boolean program setting under the key tree.forceFullSelection, with a default of
 * true, that controls whether tree views highlight the full row width when an item is selected.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
        key = "tree.forceFullSelection",
        desc = "Defines whether the tree views throughout the " + "program should use \"full " +
                "selection\" style. \"Full selection\" means that " +
                "when an item on a tree is selected, the selection " +
                "box will fill the entire width of the tree, rather " +
                "than only the item's width.", def = true)
final class ForceFullSelectionSetting extends com.miratra.q.core.prop.BooleanProperty {
}

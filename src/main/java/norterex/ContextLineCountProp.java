/*
 * Integer setting, from 1 to 100 with default 3, giving the number of equal lines shown around
 * each change.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class ContextLineCountProp
        extends @QPropDescI(key = "changes.compact.contextLineCount", min = 1, max = 100, def = 3, needsRestart = false, desc = "The amount of equal lines to show around changed blocks to better understand the context.") IntProperty
{
}

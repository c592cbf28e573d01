/*
 * Boolean setting pull.defaultToRebase, false unless set. PullDialog2 reads it once into
 * defaultToRebase.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class PullDefaultToRebaseProperty extends @QPropDescB(key = "pull.defaultToRebase", def = false, desc = "Set this option to `true` to have the *Pull* dialog always default to *Rebase*.") BooleanProperty
{
}

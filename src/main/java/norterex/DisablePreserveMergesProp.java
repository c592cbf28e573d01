/*
 * Boolean setting rebase.disablePreserveMerges, default false, whose key, default and help text
 * all come from the type annotation.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class DisablePreserveMergesProp
        extends com.miratra.q.core.prop.@QPropDescB(key = "rebase.disablePreserveMerges", def = false,
        desc = "Set this option to `true` to skip `--preserve-merges` option even if NorteRex" +
                " has detected that one of the commits to rebase is a merge commit.") BooleanProperty {
}

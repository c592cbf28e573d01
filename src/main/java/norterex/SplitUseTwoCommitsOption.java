/*
 * Declares the boolean property rebase.split.use2Commits, default true, applied without restart;
 * its description states how Split Commits uses it.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class SplitUseTwoCommitsOption
  extends com.miratra.q.core.prop.@QPropDescB( key = "rebase.split.use2Commits", def = true, needsRestart = false, desc = "If `true`, the Split Commits command will try to apply the same commit again after having stopped for modification. That way one can remove all local changes that should not go into the first commit." ) BooleanProperty
{
}

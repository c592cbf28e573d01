/*
 * Declares log.graph.forceShowAuthorIfNotEqualCommitter, a boolean defaulting to false that shows
 * the author whenever it differs from the committer, even if it matches the previous commit.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ForceShowAuthorProp extends @QPropDescB(
    key = "log.graph.forceShowAuthorIfNotEqualCommitter",
    def = false,
    desc = "Set to `true` to force display of the author name if author and committer are different, regardless whether author is identical to the previous commit."
) BooleanProperty
{
}

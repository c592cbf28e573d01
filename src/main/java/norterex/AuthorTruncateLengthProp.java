/*
 * Declares log.graph.author.truncateLength, an integer setting (minimum 5, default 10, no restart)
 * that gives the length an over-long author name is cut to.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class AuthorTruncateLengthProp extends @QPropDescI(
    key = "log.graph.author.truncateLength",
    min = 5,
    def = 10,
    needsRestart = false,
    desc = "If an author is longer than \"log.graph.author.maxLength\" characters, it will be truncated to this length. It might be useful to set this value lower than \"log.graph.author.maxLength\"."
) IntProperty
{
}

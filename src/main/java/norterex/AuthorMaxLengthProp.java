/*
 * Declares the integer setting log.graph.author.maxLength (minimum 10, default 30, no restart),
 * the length past which an author name counts as too long.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class AuthorMaxLengthProp extends @QPropDescI(
    key = "log.graph.author.maxLength",
    min = 10,
    def = 30,
    needsRestart = false,
    desc = "Configures after what length an author should be considered too long. See also option \"log.graph.author.truncateLength\"."
) IntProperty
{
}

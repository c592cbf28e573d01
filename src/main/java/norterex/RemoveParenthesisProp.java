/*
 * Declares log.graph.author.removeParenthesis, a boolean defaulting to true and also read under an
 * alternate key, that removes parenthesized text from author names.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class RemoveParenthesisProp extends @QPropDescB(
    key = "log.graph.author.removeParenthesis",
    def = true,
    needsRestart = false,
    alternates = "log.graph.removeParenthesisFromAuthor",
    desc = "If set to `true` text in parenthesis is removed."
) BooleanProperty
{
}

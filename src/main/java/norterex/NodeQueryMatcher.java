/*
 * Decides whether one graph node satisfies a compiled text query.
 */
package norterex;

public interface NodeQueryMatcher
{
    boolean matches(KeyedNode node, TextMatcher query);
}

/*
 * Tests whether a log row matches; a CancelToken is passed along with the row.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeMatcher {

    boolean doesMatch(@NotNull LogRow node, @NotNull CancelToken token);

}

/*
 * Maps reference text to a link target; DUMMY returns the text itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinkResolver {
    LinkResolver DUMMY = (s) -> s;

    String createLink(@NotNull String text);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment that can write itself as styled text.
 */
public interface CommentEntry {
    void render(@NotNull TextAttributes attributes);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something that can describe itself in a short text for the user.
 */
public interface Describable2 {
    @NotNull
    String getDescription();
}

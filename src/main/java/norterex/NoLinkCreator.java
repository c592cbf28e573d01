/*
 * LinkResolver whose createLink returns null for every text; the private constructor leaves
 * INSTANCE as the only instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Link resolver that never creates a link.
 */
class NoLinkCreator implements LinkResolver {

    public static final NoLinkCreator INSTANCE = new NoLinkCreator();

    private NoLinkCreator() {
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public String createLink(@NotNull String text) {
        if (text == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");

        return null;
    }
}

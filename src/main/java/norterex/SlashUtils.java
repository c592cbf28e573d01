package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Utility functions for string-to-string conversions for slashes. This class consists exclusively of static methods.
 */
public final class SlashUtils {

    @NotNull
    public static String ensureLeadingSlash(@NotNull String string) {
        return string.startsWith("/")
                ? string
                : "/" + string;
    }

    @NotNull
    public static String ensureTrailingSlash(@NotNull String string) {
        return string.endsWith("/")
                ? string
                : string + "/";
    }
}

/*
 * Three author display styles, each with the text stored for it in settings; ofValue maps that
 * text back.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum AuthorStyle {
    compact("compact"),
    full("full"),
    withEmail("email");

    public final String value;

    private AuthorStyle(final String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive; null or unknown text, such as "Email", returns
     * fallback.
     */
    public static AuthorStyle ofValue(@Nullable final String text, final AuthorStyle fallback) {
        if (AuthorStyle.compact.value.equals(text)) {
            return AuthorStyle.compact;
        }
        if (AuthorStyle.full.value.equals(text)) {
            return AuthorStyle.full;
        }
        if (AuthorStyle.withEmail.value.equals(text)) {
            return AuthorStyle.withEmail;
        }
        return fallback;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Single author mapping
 *
 */
public class AuthorEntry {
    private final String alias;
    private final String name;
    private final String email;

    /**
     * Creates new author map entry
     *  @param alias author alias
     * @param authorName author preferred name
     * @param authorEmail author e-mail address
     */
    public AuthorEntry(@NotNull String alias,
            @NotNull String authorName,
            @NotNull String authorEmail) {
        this.alias = alias;
        this.name = authorName;
        this.email = authorEmail;
    }

    /**
     * Checks whether user matches an alias, ignoring case.
     *
     * @param other author to match an alias with
     *
     * @return true if matches, otherwise false
     */
    public boolean matchesAlias(@NotNull String other) {
        return  alias.equalsIgnoreCase(other);
    }

    /** Returns preferred full name */
    @NotNull
    public String getName() {
        return name;
    }

    /** Returns e-mail address */
    @NotNull
    public String getEmail() {
        return email;
    }
}

/*
 * Collects author entries in insertion order, together with a fallback resolver and a case flag,
 * and hands them to a new AuthorMap. build passes the builder's own list, not a copy, so entries
 * added after build also show up in maps already built.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * User map builder
 *
 */
public class AuthorMapBuilder {
    private final List entries;
    private IdentityResolver fallback;
    private boolean ignoreCase;

    /**
     * ignoreCase is left at its field default of false until setIgnoreCase is called.
     */
    public AuthorMapBuilder() {
        this.entries = new ArrayList();
        this.fallback = null;
    }

    @NotNull
    public AuthorMapBuilder setFallback(@Nullable IdentityResolver fallback) {
        this.fallback = fallback;
        return this;
    }

    public AuthorMapBuilder setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        return this;
    }

    /**
     * Adds an entry to map
     * @param alias entry nickname
     * @param authorName author full name
     * @param authorEmail author e-mail
     *
     */
    @NotNull
    public AuthorMapBuilder addEntry(@NotNull String alias, @NotNull String authorName, @NotNull String authorEmail) {
        // Duplicate aliases are all kept, but AuthorMap returns the earliest one added.
        AuthorEntry entry = new AuthorEntry(alias, authorName, authorEmail);
        entries.add(entry);
        return this;
    }

    @NotNull
    public AuthorMap build() {
        return new AuthorMap(entries, fallback, ignoreCase);
    }
}

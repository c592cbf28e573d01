/*
 * Resolves an author alias to a JGit PersonIdent by scanning the entry list in order and, when
 * nothing matches, handing the call to an optional fallback resolver. Matching goes through
 * AuthorEntry.matchesAlias, which ignores case, and the first match wins, so a later duplicate
 * alias is never reached.
 */
package norterex;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * User author map container
 *
 */
public class AuthorMap implements Iterable, IdentityResolver {
    private final List entries;
    private final IdentityResolver fallback;
    private final boolean ignoreCase;

    AuthorMap(@NotNull List entries, @Nullable IdentityResolver fallback, boolean ignoreCase) {
        this.entries = entries;
        this.fallback = fallback;
        this.ignoreCase = ignoreCase;
    }

    @Override
    @Nullable
    public PersonIdent resolve(@Nullable String alias, @NotNull String defaultFullName, @NotNull Date date) {
        // A null alias is searched as the empty string, so it matches only an entry with an empty
        // alias; the fallback still receives the original null.
        AuthorEntry result = findEntry(!(alias == null) ? alias : "");

        // A matched entry yields its name and e-mail with the caller's date, always in the UTC
        // time zone.
        return !(result == null)
                ? new PersonIdent(result.getName(), result.getEmail(), date, TimeZone.getTimeZone("UTC"))
                : resolveFallback(alias, defaultFullName, date);

    }

    @Override
    public Iterator iterator() {
        return entries.iterator();
    }

    @Nullable
    private IdentityResolver getFallback() {
        return fallback;
    }

    private boolean hasFallback() {
        return getFallback() != null;
    }

    @Nullable
    private PersonIdent resolveFallback(@Nullable String alias, @NotNull String defaultFullName, @NotNull Date date) {
        // With no fallback set, an unknown alias resolves to null.
        return !hasFallback()
                ? null
                : getFallback().resolve(alias, defaultFullName, date);

    }

    @Nullable
    private AuthorEntry findEntry(@NotNull String alias) {
        for(AuthorEntry next : (List<AuthorEntry>) entries) {
            if(next.matchesAlias(alias))
                return next;
        }
        return null;
    }
}

/*
 * Turns an alias, a default full name and a date into a PersonIdent, or null, and offers two
 * shared resolver constants.
 */
package norterex;

import java.util.Date;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdentityResolver {
    IdentityResolver NULL_RESOLVER = new AuthorPersonIdentFactory();

    IdentityResolver DEFAULT_RESOLVER = new NullPersonIdentFactory();

    @Nullable
    PersonIdent resolve(@Nullable String alias, @NotNull String defaultFullName, @NotNull Date date);

}

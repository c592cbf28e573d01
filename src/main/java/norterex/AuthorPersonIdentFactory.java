/*
 * Builds a Git identity from a name and an email part, always in UTC.
 */
package norterex;

import java.util.Date;
import java.util.TimeZone;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AuthorPersonIdentFactory
  implements IdentityResolver
{
  @Override
  @NotNull
  public PersonIdent resolve(@Nullable final String name, @NotNull final String email, @NotNull final Date date) {
    // A null name becomes "(no author)", and that text then also forms the local part of the
    // email.
    final String author = (name == null) ? "(no author)" : name;

    // The email is the name joined with "@" and the given value, so name "n" and value "d" give
    // "n@d".
    final PersonIdent ident = new PersonIdent(author, author + "@" + email, date, TimeZone.getTimeZone("UTC"));
    return ident;
  }
}

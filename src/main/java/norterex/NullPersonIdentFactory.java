/*
 * An IdentityResolver that never produces an identity and returns null for every input.
 */
package norterex;

import java.util.Date;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NullPersonIdentFactory
  implements IdentityResolver
{
  @Override
  @Nullable
  public PersonIdent resolve(@Nullable final String name, @NotNull final String email, @NotNull final Date date) {
    return null;
  }
}

/*
 * Contract for a credential kept in a password store: fetching it, unlocking it through a Hunk,
 * and saving or loading it under a key. DEFAULT holds a DefaultStyleResolver instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppContext2
{
  AppContext2 DEFAULT = new DefaultStyleResolver();

  CredentialStore getStoredPassphrase();

  boolean ensureUnlocked(@Nullable Hunk passwordOps);

  void savePassphrase(@NotNull ValueWriter writer, @NotNull String key, CredentialStore passphrase);

  @Nullable
  CredentialStore loadPassphrase(@NotNull ValueReader reader, @NotNull String key)
    throws DataException;
}

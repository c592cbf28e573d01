/*
 * Looks up, saves and drops StoredCredentials keyed by host, and exposes the app context they
 * belong to.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HostCredentialStore {
  StoredCredentials find(@NotNull String host);

  void store(@NotNull StoredCredentials credentials);

  void forget(@NotNull String host);

  AppContext2 getContext();
}

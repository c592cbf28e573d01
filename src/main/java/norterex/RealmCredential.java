package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A stored credential that applies to every URL under its realm.
 */
public interface RealmCredential {

  /** Returns the realm (URL prefix) the credential applies to, or null while it is not set. */
  @Nullable
  String getRealm();
}

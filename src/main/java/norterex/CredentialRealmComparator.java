/*
 * Orders realm credentials by their realm text through Comparisons.compareNullable. The comparator
 * is exposed as one shared instance behind the raw Comparator interface.
 */
package norterex;

import java.util.Comparator;

/**
 * Compares credentials by their realm.
 */
public class CredentialRealmComparator implements Comparator {

  public static final CredentialRealmComparator INSTANCE = new CredentialRealmComparator();

  private CredentialRealmComparator() {
    // is singleton
  }

  @SuppressWarnings("unchecked")
  public int compareCredentials(RealmCredential c1, RealmCredential c2) {
    return Comparisons.compareNullable(c1.getRealm(), c2.getRealm());
  }

  @Override
  public int compare(Object a, Object b) {
    // Both arguments must implement RealmCredential, and any other object makes the cast throw
    // ClassCastException.
    return compareCredentials((RealmCredential) a, (RealmCredential) b);
  }

}

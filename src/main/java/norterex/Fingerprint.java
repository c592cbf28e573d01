package norterex;

import java.util.Set;

// Commit ids of a panel's items, used to detect outdated revelations
public class Fingerprint {
  /**
   * Compared with equals, so order and duplicates of items do not matter.
   */
  final Set ids;

  public Fingerprint(Set set) {
    ids = set;
  }
}

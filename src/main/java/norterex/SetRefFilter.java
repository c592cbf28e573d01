/*
 * Matches a change status when its type is in a fixed set, and treats a null set as empty.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

public final class SetRefFilter implements RefFilter {

  public static final SetRefFilter EMPTY = new SetRefFilter(Collections.emptySet());
  private final Set refNames;

  public SetRefFilter(Set refNames) {
    this.refNames = refNames != null ? refNames : Collections.emptySet();
  }

  @Override
  public boolean matches(ChangeStatus status) {
    // A null status never matches, and EMPTY matches nothing.
    return status == null ? false : this.refNames.contains(status.getType());
  }
}

/*
 * Passes an entry when its statuses are found in their sets, combined with AND or OR according to
 * requireAll; inversion is only reported by isInverted and is not applied by this class.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Matches entries against three sets, requiring either all or any of them to contain the entry.
 */
public final class SetSelectionFilter implements FileStatusFilter {
  public static final SetSelectionFilter NONE;

  private final Set refs;
  private final Set commits;
  private final Set others;
  private final boolean requireAll;
  private final boolean inverted;

  public SetSelectionFilter(final @Nullable Set refs, final @Nullable Set commits, final @Nullable Set others,
                            final boolean inverted, final boolean requireAll) {
    this.inverted = inverted;
    // Null sets become empty, so a missing set can never contribute a match.
    this.refs = (refs != null) ? refs : Collections.emptySet();
    this.commits = (commits != null) ? commits : Collections.emptySet();
    this.others = (others != null) ? others : Collections.emptySet();
    this.requireAll = requireAll;
  }

  @Override
  public boolean matches(final @Nullable IndexStatusType row, final @Nullable FileStatusType col,
                         final @Nullable SubmoduleStatusType status) {
    // A null status never matches, even in requireAll mode. Example: requireAll false with row in
    // refs and col and status null gives true; requireAll true with the same input gives false.
    final boolean hasRefMatch = row != null && this.refs.contains(row);
    final boolean hasCommitMatch = col != null && this.commits.contains(col);
    final boolean hasOtherMatch = status != null && this.others.contains(status);
    if (this.requireAll) {
      return hasRefMatch && hasCommitMatch && hasOtherMatch;
    }
    return hasRefMatch || hasCommitMatch || hasOtherMatch;
  }

  @Override
  public boolean isInverted() {
    return this.inverted;
  }

  static {
    // Empty sets with requireAll true, so NONE matches no entry.
    NONE = new SetSelectionFilter(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), false, true);
  }
}

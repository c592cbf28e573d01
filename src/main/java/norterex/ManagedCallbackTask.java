/*
 * Repository node for a changed path that also carries a revision range. Construction checks that
 * the range has a to-revision before storing it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ManagedCallbackTask extends AbstractRepoNode {
  @NotNull
  private final RevisionRange callback;

  public ManagedCallbackTask(@NotNull RepositoryRoot source, @NotNull UnixPath path,
                             @NotNull EntryKind kind, @NotNull DiffChangeType status, @NotNull RevisionRange callback, @Nullable RenameCopyEntry rce) {
    super(source, path, kind, status, rce);
    // Rejects a range without an end revision before the field is set.
    Assertions.checkNotNull(callback.getTo());

    this.callback = callback;
  }

  @NotNull
  public RevisionRange getCallback() {
    return callback;
  }
}

/*
 * Immutable, non-local change entry. It holds a ChangeStatus, staged and ignored flags, a length
 * and a modification time in milliseconds, and its status type is read from the stored
 * ChangeStatus. StatusVisitor removes such entries when their order differs from the current
 * refresh count.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents file change of a repository.
 */
final class HistoricalChange extends AbstractChange implements FileChange {

  private final ChangeStatus commit;

  private final boolean staged;

  private final boolean ignored;

  private final long length;

  private final long dateMillis;

  public HistoricalChange(@NotNull UnixPath node, @NotNull UnixPath location, @NotNull UnixPath path,
                                  NodeContext settings, @NotNull ChangeStatus commit, boolean staged, boolean ignored,
                                  long length, long dateMillis, int order) {
    super(node, location, path, settings, order);
    this.commit = commit;
    this.staged = staged;
    this.ignored = ignored;
    this.length = length;
    this.dateMillis = dateMillis;
  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Override
  public boolean isStaged() {
    return staged;
  }

  @Override
  public boolean isIgnored() {
    return ignored;
  }

  @Override
  public long getLength() {
    return length;
  }

  @Nullable
  @Override
  public Date getModified() {
    // A time of zero or less means unknown and gives null. Otherwise a new Date is made on each
    // call, so callers cannot alter the stored time.
    return dateMillis > 0 ? new Date(dateMillis) : null;
  }

  @NotNull
  @Override
  public ChangeStatus getCommit() {
    return commit;
  }

  @NotNull
  @Override
  public StatusType getStatusType() {
    // Deriving the type from the stored status keeps getCommit and getStatusType consistent.
    return commit.getType();
  }
}

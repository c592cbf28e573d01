/*
 * A node for a single head of a branch. It is labeled "name@revisionNumber", and its key carries
 * the revision number so that heads of the same branch get distinct keys. Its closed flag is
 * reported through isMerge, and it contributes no extra entries.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchRefItem extends HgRefNode
{
  private final RefName repository;
  private final BranchHead branch;
  private final boolean closed;

  public BranchRefItem(@NotNull RefName refName, @NotNull BranchHead head, boolean closed,
                       @Nullable BranchRef branchRef)
  {
    // The superclass receives the head's target wrapped in a LabeledValue, not the branch name.
    super(new LabeledValue(head.getTarget()), branchRef);
    this.repository = refName;
    this.branch = head;
    this.closed = closed;
  }

  @Override
  public String name()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("branch");
    builder.append("\000");
    builder.append(this.repository.getName());
    builder.append("\000");
    // For branch "default" at revision 12 the key is "branch", NUL, "default", NUL, "12".
    builder.append(this.branch.getRevisionNumber());
    return builder.toString();
  }

  @Override
  public boolean isMerge()
  {
    // Reports the closed flag given to the constructor.
    return this.closed;
  }

  @Override
  @NotNull
  protected String getLabel()
  {
    // For example "default@12".
    String str = this.repository.getName() + "@" + this.branch.getRevisionNumber();
    return str;
  }

  @Override
  public void render(@NotNull Context context, @NotNull TextAttributes attrs,
                         @NotNull DateFormatSource formatCache)
  {
    super.render(context, attrs, formatCache);
    // The depth comes from getNumber, not from the revision number used in the label and key.
    writeDepthPrefix(this.branch.getNumber(), attrs);
  }

  /**
   * Adds nothing, so this node has no extra entries.
   */
  @Override
  protected void collectEntries(@NotNull Context context, @NotNull TextAttributes attrs,
                                @NotNull DateFormatSource formatCache, List entries)
  {
  }

  @NotNull
  public RefName getRefName()
  {
    return this.repository;
  }

  @NotNull
  public BranchHead getBranch()
  {
    return this.branch;
  }
}

/*
 * A node for one named branch. The constructor tallies the branch's open and closed heads once.
 * render writes a marker symbol, then the superclass output and a depth prefix, then a
 * parenthesized summary of head counts and inactive state. collectEntries adds a
 * BranchStateRenderer, which reads the package-private branch field to describe the closed and
 * inactive state.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchItem extends HgRefNode
{
  /**
   * Package-private because BranchStateRenderer reads item.branch directly.
   */
  final BranchInfo branch;
  private final boolean flagA;
  private final int headCount;
  private final int closedCount;
  private final TextSource2 revision;
  private final Integer order;

  public BranchItem(@NotNull BranchInfo branch, boolean flagA, @Nullable TextSource2 revision,
      @Nullable Integer order, @Nullable BranchRef branchRef)
  {
    super(branch.getName(), branchRef);

    int n = 0;
    int open = 0;
    // Each head lands in exactly one counter: three heads with one closed gives headCount 2 and
    // closedCount 1.
    for (BranchHead head : branch.getHeads())
    {
      if (!head.isClosed())
      {
        open++;
      }
      else
      {
        n++;
      }
    }

    this.branch = branch;
    this.flagA = flagA;
    this.headCount = open;
    this.closedCount = n;
    this.revision = revision;
    this.order = order;
  }

  @Override
  public String name()
  {
    StringBuilder buf = new StringBuilder();
    // The key is "branch", a NUL character, then the branch name, so branch "default" gives
    // "branch", NUL, "default".
    buf.append("branch");
    buf.append("\0");
    buf.append(this.branch.getName().getName());
    return buf.toString();
  }

  @Override
  public boolean isMerge()
  {
    return this.revision != null;
  }

  @Override
  public void render(@NotNull Context context, @NotNull TextAttributes attrs,
      @NotNull DateFormatSource formatCache)
  {
    // A revision takes precedence over flagA, so at most one symbol is written.
    if (this.revision != null)
    {
      attrs.setLinkData(BranchStrings.headSymbol);
    }
    else if (this.flagA)
    {
      attrs.setLinkData(BranchStrings.currentBranchSymbol);
    }

    super.render(context, attrs, formatCache);
    writeDepthPrefix(this.branch.getPosition(), attrs);

    attrs.setForeground(Themes.info);

    // True when there is more than one open head or any closed head; one open and no closed heads
    // adds no head text.
    boolean hasHeads = this.headCount > 1 || this.closedCount > 0;
    boolean nWasActive = false;
    boolean hasAttributes = hasHeads;

    // A branch counts as inactive when getCurrent is false or null and getMerged is TRUE.
    if (!Boolean.TRUE.equals(this.branch.getCurrent()) && Boolean.TRUE.equals(this.branch.getMerged()))
    {
      nWasActive = true;
      hasAttributes = true;
    }

    if (hasAttributes)
    {
      attrs.setLinkData(" (");
    }

    boolean nWasWritten = false;
    if (hasHeads)
    {
      // Written whenever hasHeads is true, even if it became true only through closed heads: one
      // open and two closed heads renders " (1 heads, 2 closed)".
      attrs.setLinkData("" + this.headCount + " heads");
      nWasWritten = true;
    }

    if (this.closedCount > 0)
    {
      if (nWasWritten)
      {
        attrs.setLinkData(", ");
      }
      attrs.setLinkData("" + this.closedCount + " closed");
      nWasWritten = true;
    }

    if (nWasActive)
    {
      if (nWasWritten)
      {
        attrs.setLinkData(", ");
      }
      attrs.setLinkData("inactive");
    }

    if (hasAttributes)
    {
      attrs.setLinkData(")");
    }
  }

  @Override
  protected void collectEntries(@NotNull Context context, @NotNull TextAttributes attrs,
      @NotNull DateFormatSource formatCache, List entries)
  {
    // Adds exactly one renderer, passing null to its package constructor.
    entries.add(new BranchStateRenderer(null));
  }

  @NotNull
  public BranchInfo getBranch()
  {
    return this.branch;
  }

  @Nullable
  public TextSource2 getRevision()
  {
    return this.revision;
  }

  @Nullable
  public Integer getOrder()
  {
    return this.order;
  }
}

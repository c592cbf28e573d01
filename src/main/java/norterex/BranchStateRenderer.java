/*
 * Builds a "State" line for a BranchItem from the tri-state getCurrent and getMerged values of its
 * branch, where null reads as "partially". Nothing is written when neither part applies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BranchStateRenderer implements RefVisitor
{
  private BranchStateRenderer()
  {
  }

  public void renderState(@NotNull BranchItem item, @NotNull TextAttributes attrs)
  {
    StringBuilder builder = new StringBuilder();
    // getCurrent is read as closed: null gives "Partially closed", true gives "Closed", false adds
    // nothing.
    Boolean closed = item.branch.getCurrent();
    if (closed == null)
      builder.append("Partially closed");
    else if (closed.booleanValue())
      builder.append("Closed");
    Boolean inactive = item.branch.getMerged();
    // Skipped when fully closed or when merged is false. current false with merged null gives
    // "Partially inactive"; current null with merged true gives "Partially closed, Inactive".
    if ((!Boolean.TRUE.equals(closed)) && (!Boolean.FALSE.equals(inactive)))
    {
      if (builder.length() > 0)
        builder.append(", ");
      if (inactive == null)
        builder.append("Partially inactive");
      else if (inactive.booleanValue())
        builder.append("Inactive");
    }
    if (builder.length() > 0)
    {
      MultiLineTooltip.writeKey("State", attrs);
      attrs.setLinkData(builder.toString());
    }
  }

  @Override
  public void apply(@NotNull HgRefNode node, @NotNull TextAttributes attrs)
  {
    // Only BranchItem nodes work here; any other node type fails the cast with ClassCastException.
    renderState((BranchItem)node, attrs);
  }

  /**
   * The holder argument is ignored.
   */
  BranchStateRenderer(PlaceholderHolder2 holder)
  {
    this();
  }
}

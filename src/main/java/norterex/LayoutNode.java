/*
 * Computes a layout index for a graph item from the indices that linked nodes report to it, with
 * an optional override taking part.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LayoutNode {

  private final Object value;

  /**
   * Holds (value, index, flag) triples added by other nodes' link calls, at most one per linking
   * value.
   */
  private final List children;

  /**
   * The nodes this one has linked into; filled only by link.
   */
  private final List parents;

  private Integer override;

  public LayoutNode(Object value)
  {
      this.children = new ArrayList();
      this.parents = new ArrayList();
      this.value = value;
  }

  @Override
  public String toString()
  {
      return String.valueOf(this.getLayout());
  }

  public int getLayout()
  {
      return this.computeLayout((Object) null);
  }

  /**
   * Entries whose value is the given object, compared by identity, are skipped. Example with no
   * override: entries (a,3,false), (b,5,true) and (c,2,true) give 2, the smallest flagged index.
   * Excluding c gives 5. With only unflagged entries (a,3) and (b,5), the largest index, 5, is
   * returned. With no entries at all the result is Integer.MAX_VALUE.
   */
  public int computeLayout(@Nullable Object object)
  {
      Integer layout = null;
      // A set override seeds the flagged minimum, so it is returned unless some flagged index is
      // smaller.
      Integer priority = this.override;

      // Flagged links pull the result down to their smallest index; otherwise the largest index wins.
      for (Object o : this.children) {
          AttributeResult result = (AttributeResult) o;
          if (result.getFirst() != object) {
              int offset = ((Integer) result.getSecond()).intValue();
              layout = layout != null ? Math.max(layout.intValue(), offset) : offset;
              if (((Boolean) result.getThird()).booleanValue()) {
                  priority = priority != null ? Math.min(priority.intValue(), offset) : offset;
              }
          }
      }

      if (priority != null) {
          return priority.intValue();
      } else if (layout != null) {
          return layout.intValue();
      } else {
          return Integer.MAX_VALUE;
      }
  }

  @Nullable
  public Integer getOverride()
  {
      return this.override;
  }

  public void setOverride(@Nullable Integer value)
  {
      this.override = value;
  }

  public int getChildCount()
  {
      return this.children.size();
  }

  /**
   * Adds an entry for this node's value to the other node. A second link with the same value adds
   * nothing: the check expects the same index as before, and the earlier flag is kept.
   */
  public void link(@NotNull LayoutNode other, int index, boolean flag)
  {
      if (other == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {

          for (Object object : other.children) {
              if (((AttributeResult) object).getFirst() == this.value) {
                  Assertions.check(((Integer) ((AttributeResult) object)
                      .getSecond()).intValue() == index);
                  return;
              }
          }

          other.children.add(new AttributeResult(this.value, Integer.valueOf(index), Boolean.valueOf(flag)));
          this.parents.add(other);
      }
  }
};

/*
 * Scroll policies, each with a sort order and a display label. The four constants each delegate
 * apply to one AbstractPanel method, with orders 0 to 3. A subclass built through the protected
 * constructor gets order 4 and the label "other", so it sorts after all of them. compare orders by
 * the order value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ScrollMode {

  public static final ScrollMode NONE = new ScrollNonePolicy(0, "none");
  public static final ScrollMode PRESERVE = new ScrollPreservePolicy(1, "preserve");
  public static final ScrollMode TO_FIRST_CHANGE = new ScrollToFirstChangePolicy(2, "to-first-change");
  public static final ScrollMode TO_LAST_CHANGE = new ScrollToLastChangePolicy(3, "to-last-change");

  private final int order;
  private final String label;

  public abstract void apply(AbstractPanel dialog, boolean isForwardNav);

  public static int compare(@NotNull ScrollMode left, @Nullable ScrollMode right) {
    // A null right-hand argument makes compare return -1, so the non-null left policy sorts first.
    if (right == null) {
      return -1;
    }
    return Comparisons.compareInts(left.order, right.order);
  }

  private ScrollMode(int order, String label) {
    this.order = order;
    this.label = label;
  }

  protected ScrollMode() {
    this(4, "other");
  }

  @Override
  public String toString() {
    return label;
  }

  // Gives the predefined policies access to the private constructor.
  ScrollMode(int order, String label, ScrollNonePolicy unused) {
    this(order, label);
  }
}

/*
 * Collects graph node holders in strictly increasing timestamp order, and tracks how many of them,
 * counted from the front, have been confirmed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SortedGraphItems {

  private final List items;

  private final List confirmed;

  /**
   * Detects a holder that is added twice; replaceAll clears it together with items.
   */
  private final Set seen;

  private final ItemLookup lookup;

  public SortedGraphItems(@NotNull ItemLookup lookup)
  {
      if (lookup == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          this.lookup = lookup;
          this.items = new ArrayList();
          this.confirmed = new ArrayList();
          this.seen = new HashSet();
      }
  }

  public void add(GraphNodeHolder holder)
  {
      // Both checks guard the order: no holder may be added twice, and each timestamp must be
      // strictly greater than the last item's, so equal timestamps fail.
      Assertions.check(this.seen.add(holder));
      if (this.items.size() > 0) {
          Assertions.check(this.lookup.getTimestamp(holder.getNode().getCommit()).longValue()
              > this.lookup.getTimestamp(((GraphNodeHolder) this.items
                  .get(this.items.size() - 1)).getNode().getCommit()).longValue());
      }

      this.items.add(holder);
  }

  public List<GraphNodeHolder> getItems()
  {
      return Collections.unmodifiableList(this.items);
  }

  /**
   * The new list must itself be in increasing timestamp order. The confirmed list is not cleared
   * here.
   */
  public void replaceAll(List holders)
  {
      this.seen.clear();
      this.items.clear();

      for (Object o : holders) {
          this.add((GraphNodeHolder) o);
      }

  }

  public List getConfirmed()
  {
      return Collections.unmodifiableList(this.confirmed);
  }

  void confirm(GraphNodeHolder holder)
  {
      // Confirmation must follow items in order: the next holder confirmed has to be the item at
      // index confirmed.size(), so the third confirm expects items.get(2).
      Assertions.check(this.items.get(this.confirmed.size()) == holder);
      this.confirmed.add(holder);
  }
}

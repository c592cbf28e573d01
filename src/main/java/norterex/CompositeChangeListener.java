/*
 * Fans ChangeListener7 calls out to a fixed list of delegates in the order given. apply and
 * process reach every delegate, while isApplicable is true as soon as any delegate reports true
 * and stops asking the rest. With no delegates, apply and process do nothing and isApplicable
 * returns false.
 */
package norterex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CompositeChangeListener implements ChangeListener7 {
  private final List delegates;

  CompositeChangeListener(@NotNull final ChangeListener7... delegates) {
    // Arrays.asList wraps the varargs array in a fixed-size list, so the set of delegates cannot
    // grow or shrink.
    this.delegates = Arrays.asList(delegates);
  }

  @Override
  public void apply(@NotNull final RepositoryRoot wtChanged) {
    for (final Iterator iterator = delegates.iterator(); iterator.hasNext(); ) {
      final ChangeListener7 updater = (ChangeListener7) iterator.next();
      updater.apply(wtChanged);
    }
  }

  @Override
  public boolean isApplicable() {
    for (final Iterator iterator = delegates.iterator(); iterator.hasNext(); ) {
      final ChangeListener7 updater = (ChangeListener7) iterator.next();
      if (updater.isApplicable()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void process(@NotNull final DateChangeListener change) {
    for (final Iterator iterator = delegates.iterator(); iterator.hasNext(); ) {
      final ChangeListener7 updater = (ChangeListener7) iterator.next();
      updater.process(change);
    }
  }
}

/*
 * Holds a set of scan filters and two flags, allowMain and allowLog, and hands out the filters for
 * a request. When a requested view is allowed, the returned set also holds a filter for the root
 * path at empty depth.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChangeSet2 {
  private final boolean allowMain;
  private final boolean allowLog;
  private final Set/*ScanFilter*/ items;

  public ChangeSet2(boolean allowMain, boolean allowLog, Set/*ScanFilter*/ items) {
    this.allowMain = allowMain;
    this.allowLog = allowLog;
    this.items = items;
  }

  public boolean isAllowMain() {
    return allowMain;
  }

  public boolean isAllowLog() {
    return allowLog;
  }

  @NotNull
  public Set/*ScanFilter*/ getItems(boolean main, boolean log) {
    // Example: with allowMain true and allowLog false, getItems(false, true) takes the else branch
    // and returns the items without the root entry, as a read-only view.
    if (main && allowMain || log && allowLog) {
      Set/*<? extends ScanFilter>*/ result = CollectionUtils.union(
          items, Collections.singleton(new ScanFilter(UnixPath.ROOT, DepthLevel.EMPTY)));
      assert result != null;
      return result;
    } else {
      Set/*<? extends ScanFilter>*/ result = Collections.unmodifiableSet(items);
      assert result != null;
      return result;
    }
  }
}

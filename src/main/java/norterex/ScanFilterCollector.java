/*
 * Base for builders that gather scan filters and the main and log flags, then produce a ChangeSet2
 * from them. Subclasses receive each path and depth from addAll through their apply method, and
 * can add entries directly with add or addEntry. build passes the live entry set rather than a
 * copy, so entries added afterwards also show up in the built ChangeSet2.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Assembles a {@link ChangeSet2}.
 */
public abstract class ScanFilterCollector {
  private final Set/*ScanFilter*/ entries = new HashSet();
  private boolean mainEnabled;
  private boolean logEnabled;

  protected abstract void apply(UnixPath nested, DepthLevel depth);

  protected ScanFilterCollector() {
  }

  /**
   * Adds nothing itself: each filter is split into path and depth and handed to the subclass's
   * apply, which decides what to keep.
   */
  protected final void addAll(Collection<? extends ScanFilter> filters) {
    for (Object item : filters) {
      ScanFilter filter = (ScanFilter) item;

      apply(filter.getPath(), filter.getDepth());
    }
  }

  /**
   * The flags only ever turn on; nothing here clears them.
   */
  protected final void enableMain() {
    mainEnabled = true;
  }

  protected final void enableLog() {
    logEnabled = true;
  }

  protected final void add(@NotNull UnixPath path, @NotNull DepthLevel depth) {
    if (path == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (depth == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      addEntry(new ScanFilter(path, depth));
    }
  }

  protected final void addEntry(@NotNull ScanFilter entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Duplicates collapse according to ScanFilter equality in the HashSet.
      entries.add(entry);
    }
  }

  protected final ChangeSet2 build() {
    return new ChangeSet2(mainEnabled, logEnabled, entries);
  }
}

package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the refs a push includes, each with the ref spec it is pushed to (none means "as
 * configured"), and builds the push's ref mapping from them. Once marked complete, further refs
 * are left out.
 */
public class PushCollector implements BranchConsumer {

  /** Refs in the order added, each with its target spec or null. */ private final Map<BranchName, PushRefSpec> targets = new LinkedHashMap<>();
  /** Whether the collection has ended. */ private boolean complete;

  /** Adds a ref pushed as configured. */
  public void add(@NotNull BranchName branch) {
    addWithSpec(branch, null);
  }

  /** Adds a ref pushed to the given spec; null pushes it as configured. */
  public void addWithSpec(@NotNull BranchName branch, @Nullable PushRefSpec spec) {
    if (!complete) {
      targets.put(branch, spec);
    }
  }

  @Override
  public void accept(@NotNull BranchName branch) {
    add(branch);
  }

  /** Ends the collection; refs added afterwards are left out. */
  public void markComplete() {
    complete = true;
  }

  /** Builds the ref mapping of the push from the refs collected so far. */
  @NotNull
  public PushRefMapping build(boolean configureTracking) {
    return new PushRefMapping(new LinkedHashMap<>(targets), configureTracking);
  }
}

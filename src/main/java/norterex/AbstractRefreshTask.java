package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Paths are copied on construction and exposed read-only.
 */
public abstract class AbstractRefreshTask {
  private final FileModel repository;
  private final Collection<UnixPath> paths;
  private final boolean priority;

  public abstract void execute(@NotNull Runnable runnable);

  public abstract void cancel();

  /**
   * Returning null means the other task cannot be absorbed and stays queued.
   */
  public abstract AbstractRefreshTask merge(AbstractRefreshTask other);

  public AbstractRefreshTask(@NotNull FileModel repository, Collection<UnixPath> paths, boolean priority) {
    this.repository = repository;
    this.paths = new ArrayList(paths);
    this.priority = priority;
  }

  public final FileModel getRepository() {
    return this.repository;
  }

  public final Collection<UnixPath> getPaths() {
    return Collections.unmodifiableCollection(this.paths);
  }

  public final boolean isPriority() {
    return this.priority;
  }
}

package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository handed out by a pool. release hands it back to the pool that opened it.
 */
public abstract class FileRepository2 {
  public static final Logger2 LOG = LoggerFactory.getLogger("norterex.repository");
  private final File directory;
  private final RepositoryPool pool;

  protected FileRepository2(@NotNull File directory, @NotNull RepositoryPool pool) {
    this.directory = directory;
    this.pool = pool;
  }

  @NotNull
  public final File getDirectory() {
    return this.directory;
  }

  public final void release() {
    this.pool.release(this);
  }

  RepositoryPool getPool() {
    return this.pool;
  }
}

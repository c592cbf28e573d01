/*
 * A repository pool that can also open with a priority and report which waiting thread outranks
 * the current holder.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface PoolingRepositoryManager extends RepositoryPool {
  @NotNull
  FileRepository2 openWithPriority(@NotNull File gitDir, int priority);

  String lockOwner(@NotNull FileRepository2 repository);
}

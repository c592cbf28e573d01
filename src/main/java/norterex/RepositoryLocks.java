/*
 * Asks a repository's own pool which waiting thread outranks the current lock holder; null when
 * that pool does not support priorities.
 */
package norterex;

public class RepositoryLocks {
  public static String lockOwnerOf(FileRepository2 repository) {
    RepositoryPool factory = repository.getPool();
    return !(factory instanceof PoolingRepositoryManager) ? null : ((PoolingRepositoryManager)factory).lockOwner(repository);
  }
}

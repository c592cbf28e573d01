/*
 * Orders repositories by the absolute path of their directory, using NaturalKeyComparator on that
 * string key.
 */
package norterex;

class RepositoryPathComparator extends NaturalKeyComparator {
  final AbstractRepositoryFactory pool;

  RepositoryPathComparator(AbstractRepositoryFactory pool) {
    this.pool = pool;
  }

  protected String absolutePath(FileRepository2 repository) {
    return repository.getDirectory().getAbsolutePath();
  }

  @Override
  protected String keyOf(Object object) {
    return this.absolutePath((FileRepository2)object);
  }
}

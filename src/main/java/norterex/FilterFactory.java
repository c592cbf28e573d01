/*
 * Produces ModifiedFileFilter instances for a path converter through the generic createObject
 * hook, keeping the RepositoryDetector2 that each filter consults when deciding which files to
 * skip.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class FilterFactory implements ArgObjectFactory {
  final RepositoryDetector2 owner;

  FilterFactory(RepositoryDetector2 owner1) {
    owner = owner1;
  }

  @NotNull
  public PathCompletion createFilter(PathConverter owner1) {
    ModifiedFileFilter filter = new ModifiedFileFilter(this, owner1, true);
    return filter;
  }

  @Override
  @NotNull
  public Object createObject(Object arg) {
    return this.createFilter((PathConverter)arg);
  }
}

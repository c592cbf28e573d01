/*
 * Path completion that rejects files that the factory's RepositoryDetector2 reports as a
 * repository or a repository container, and accepts every other file.
 */
package norterex;

import java.io.File;

class ModifiedFileFilter extends PathCompletion {
  final FilterFactory factory;

  ModifiedFileFilter(FilterFactory factory, PathConverter owner, boolean addInitial) {
    super(owner, addInitial);
    this.factory = factory;
  }

  @Override
  protected boolean acceptFile(File file) {
    boolean excluded = this.factory.owner.isRepositoryContainer(file) || this.factory.owner.isRepository(file);
    return !excluded;
  }
}

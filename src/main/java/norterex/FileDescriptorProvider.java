/*
 * Glob filter factory that matches each CommitContext row against the UnixPath returned by its
 * getTags(); toPath casts the row and delegates to toDescriptor.
 */
package norterex;

final class FileDescriptorProvider extends GlobFilterFactory {
  public FileDescriptorProvider(ContentProvider provider, boolean executeImmediately) {
    super(provider, executeImmediately);
  }

  protected UnixPath toDescriptor(CommitContext commit) {
    return commit.getTags();
  }

  @Override
  protected UnixPath toPath(Object obj) {
    return toDescriptor((CommitContext) obj);
  }
}

/*
 * Ignores the incoming location and always returns the fixed replacement. It first asserts that
 * the requested path, parsed from its string, equals the path this object was built for.
 */
package norterex;

class PathPinner implements Transformer {
  private final UnixPath path;
  private final RepoLocation replacement;

  public PathPinner(UnixPath path, RepoLocation replacement) {
    this.path = path;
    this.replacement = replacement;
  }

  @Override
  public RepoLocation transform(String path, RepoLocation refName) {
    Assertions.check(this.path.equals(UnixPath.fromString(path)));
    return this.replacement;
  }
}

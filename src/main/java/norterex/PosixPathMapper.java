/*
 * Maps a path to its lower-cased form with the leading slash removed, so case-insensitive lookups
 * match.
 */
package norterex;

final class PosixPathMapper extends PathMapper {
  PosixPathMapper() {
    super();
  }

  @Override
  public UnixPath map(final UnixPath path) {
    UnixPath p = UnixPath.fromString(LowerCaseCache.toLower(path.withoutLeadingSlash()));
    return p;
  }
}

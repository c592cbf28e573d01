package norterex;

/**
 * What a path of a repository stands for: the repository itself (its root) or a file or directory
 * inside it.
 */
public enum PathKind {
  REPOSITORY,
  PATH;

  public static PathKind of(UnixPath repoPath) {
    return repoPath.isRoot() ? REPOSITORY : PATH;
  }

  public boolean isRepository() {
    return this == REPOSITORY;
  }

  /**
   * Only a whole repository can be pushed.
   */
  public boolean isPushable() {
    return this == REPOSITORY;
  }
}

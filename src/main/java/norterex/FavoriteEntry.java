/*
 * Pairs an optional repository with an optional group and persists both under the keys
 * "repository" and "group"; either may be null, and readFrom overwrites both fields, using null
 * when a key is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class FavoriteEntry implements Persistable {
  Repository repository;
  RepositoryGroup group;

  /**
   * The no-argument form leaves both fields null so that readFrom can fill them.
   */
  FavoriteEntry() {
  }

  FavoriteEntry(Repository repository, RepositoryGroup group) {
    this.repository = repository;
    this.group = group;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    writer.putNullablePersistable("repository", this.repository);
    writer.putNullablePersistable("group", this.group);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    this.repository = (Repository)reader.getNullablePersistable("repository", (Persistable)null);
    this.group = (RepositoryGroup)reader.getNullablePersistable("group", (Persistable)null);
  }
}

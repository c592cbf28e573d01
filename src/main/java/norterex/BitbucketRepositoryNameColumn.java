/*
 * Table column whose text, and so its text ordering, is the repository name taken from a
 * RepositoryEntry's repository id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BitbucketRepositoryNameColumn extends TextOrderedColumn {
  final BitbucketHosting owner;

  BitbucketRepositoryNameColumn(final BitbucketHosting owner, final String columnKey) {
    super(columnKey);
    this.owner = owner;
  }

  public String getName(@NotNull final RepositoryEntry column) {
    return column.getRepository().getRepositoryId().getName();
  }

  @Override
  public String computeText(@NotNull final Object column) {
    return this.getName((RepositoryEntry) column);
  }
}

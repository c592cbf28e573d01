/*
 * Table column whose text, and so its ordering, is the repository owner. It uses requireOwner, so
 * the owner must be present.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OwnerColumn extends TextOrderedColumn {
  final BitbucketHosting owner;

  OwnerColumn(final BitbucketHosting owner, final String colKey) {
    super(colKey);
    this.owner = owner;
  }

  public String getOwner(@NotNull final RepositoryEntry column) {
    return column.getRepository().getRepositoryId().requireOwner();
  }

  @Override
  public String computeText(@NotNull final Object column) {
    return this.getOwner((RepositoryEntry) column);
  }
}

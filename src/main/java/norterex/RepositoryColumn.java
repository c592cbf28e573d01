/*
 * Table column showing each repository as owner/name and sorting entries by list index, then by
 * owner, then by name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryColumn extends AbstractColumn {
  final BitbucketHosting owner;

  RepositoryColumn(final BitbucketHosting owner, final String columnKey) {
    super(columnKey);
    this.owner = owner;
  }

  protected void writeValue(@NotNull final RepositoryEntry column, @NotNull final TextAttributes attribs) {
    final BitbucketRepositoryId rid = column.getRepository().getRepositoryId();
    // The owner and slash are drawn in the auxiliary dark colour, and the name is set as link
    // data.
    attribs.appendColored(rid.requireOwner() + "/", new ColorSpec("table.auxiliary.foregroundDark"));
    attribs.setLinkData(rid.getName());
  }

  public int compareEntries(@NotNull final RepositoryEntry first, @NotNull final RepositoryEntry second,
                      final boolean reverseOrder) {
    // The index decides first. Entries from RepositoryLister all carry index 0, so for two such
    // entries with owners "a" and "b" the owner comparison decides, and the name decides only
    // between entries with equal owners.
    int order = Comparisons.compareInts(first.getIndex(), second.getIndex());
    if (order != 0) {
      return Comparisons.applyOrder(order, reverseOrder);
    } else {
      final BitbucketRepositoryId fr = first.getRepository().getRepositoryId();
      final BitbucketRepositoryId sr = second.getRepository().getRepositoryId();
      order = Comparisons.compareNullable(fr.requireOwner(), sr.requireOwner());
      // The reverse flag is applied to whichever comparison decided, so reversing flips index,
      // owner and name order alike.
      return order != 0 ? Comparisons.applyOrder(order, reverseOrder) :
        Comparisons.applyOrder(Comparisons.compareNullable(fr.getName(), sr.getName()), reverseOrder);
    }
  }

  @Override
  protected void addText(@NotNull final Object entity, @NotNull final TextAttributes configuration) {
    this.writeValue((RepositoryEntry) entity, configuration);
  }

  @Override
  public int compareWithOrder(@NotNull final Object first, @NotNull final Object second, final boolean reverse) {
    return this.compareEntries((RepositoryEntry) first, (RepositoryEntry) second, reverse);
  }
}

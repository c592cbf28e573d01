package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies text matching for repository tree nodes. Each node is matched through its key, using a
 * CaseInsensitiveFactory wrapped around the contains matcher factory, with a new factory built on
 * each getFactory call.
 */
class RepositoryNodeCollector extends TreeMatcher {
  final RepositoryTreeView repositoryTree;

   RepositoryNodeCollector(final RepositoryTreeView v) {
    super();
    this.repositoryTree = v;
  }

  @NotNull
  @Override
  protected MatcherFactory getFactory() {
    return new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
  }

  protected String labelOf(@NotNull final ObjectValue n) {
    if (n == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Assumes every node value is a RepositoryTreeNode; any other value fails with a ClassCastException.
    final RepositoryTreeNode node = (RepositoryTreeNode) n.requireValue();
    return node.getKey();
  }

  @Override
  protected void collectNodes(final AbstractNodeTree u, final Set set, final List list) {
    // The base collection runs first. Then each tree node whose value is a group passes its
    // isGrouped() result to addUnique, together with the same list and set the base class filled.
    super.collectNodes(u, set, list);
    for (final ObjectValue n1 : (List<ObjectValue>) (List) u.getAllNodes()) {
      final RepositoryTreeNode node = (RepositoryTreeNode) n1.requireValue();
      if (node.asGroup() == null) continue;
      this.addUnique(n1.isGrouped(), list, set);
    }
  }

  @Override
  protected String extractText(@NotNull final Object o) {
    if (o == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Matching text always comes from labelOf, so extracted text and labels use the same key.
    return this.labelOf((ObjectValue) o);
  }
}

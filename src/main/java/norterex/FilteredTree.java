/*
 * Search-box suggestion filter over the accelerator table. It keeps the menu entries whose name
 * matches the typed pattern and, after filtering, makes sure a row is selected whenever any
 * remain.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilteredTree
  extends SuggestionField {
  private final MatcherFactory matcherFactory = new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
  final AcceleratorEditor owner;

  FilteredTree(final AcceleratorEditor owner, final SearchBox searchBox, final AcceleratorTable table, final Configurer configurer) {
    super(searchBox, table, configurer);
    this.owner = owner;
  }

  @Override
  protected List filterSuggestions(final List items, final String pattern, final boolean acceptAll) {
    // One matcher is built per call from the pattern. The result keeps the input order, and an
    // empty input gives an empty list.
    final TextMatcher matcher = this.matcherFactory.create(pattern);
    final List result = new ArrayList(items.size());
    for (final Object object : items) {
      final MenuItemEntry item = (MenuItemEntry)object;
      if (matcher.doesMatch(item.getMenuItemName())) {
        result.add(item);
      }
    }
    return result;
  }

  @Override
  protected void applyFilterText(@Nullable final String pattern, final boolean preselect, final boolean trimToVisible, @NotNull final AcceleratorTable treeModel) {
    super.applyFilterText(pattern, preselect, trimToVisible, treeModel);
    // Example: a pattern that leaves three rows with none selected selects the first of them.
    if (treeModel.getSelectionCount() == 0 && treeModel.getRowCount() > 0) {
      treeModel.selectFirst();
    }
  }
}

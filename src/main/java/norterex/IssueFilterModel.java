package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Search field that narrows the issue table by key or summary and reselects a row after updates.
 */
class IssueFilterModel extends SuggestionField {
  /**
   * Matching is case-insensitive substring matching, so "abc" matches key "ABC-12".
   */
  private final MatcherFactory matcherFactory = new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
  final JiraIssueSelectionPage page;

  IssueFilterModel(JiraIssueSelectionPage page, SearchBox searchBox, AcceleratorTable accelTable, Configurer configurer) {
    super(searchBox, accelTable, configurer);
    this.page = page;
  }

  @Override
  protected List filterSuggestions(List suggestions, String query, boolean precedingWordBreak) {
    // One matcher per call, built from the current query text.
    final TextMatcher matcher = matcherFactory.create(query);
    List filtered = new ArrayList<>(suggestions.size());

    for (Object suggestion : suggestions) {
      JiraIssue issue = (JiraIssue) suggestion;
      // Only key and summary are searched; description, components and labels never match.
      if (matcher.doesMatch(issue.getKey()) || matcher.doesMatch(issue.getSummary())) {
        filtered.add(issue);
      }
    }

    return filtered;
  }

  @Override
  protected void applyFilterText(@Nullable String filterText, boolean forceUpdate, boolean keepFilter, @NotNull AcceleratorTable table) {
    // Snapshot the keys of the selected issues before the update so they can be selected again
    // among the new items.
    Set keys = new HashSet<>();
    for (Object item : table.getSelectedRows()) {
      keys.add(((JiraIssue) item).getKey());
    }

    super.applyFilterText(filterText, forceUpdate, keepFilter, table);

    // Reselect the items whose keys were selected before the update.
    if (keys.size() > 0) {
      // Items with equal keys are kept once per object.
      Set reordered = new HashSet<>();
      for (Object item : table.getRows()) {
        if (keys.contains(((JiraIssue) item).getKey())) {
          reordered.add(item);
        }
      }
      table.selectItems(reordered);
    }

    // Without auto-select, the first row is picked whenever nothing is selected and rows exist.
    if (!page.busy && table.getSelectionCount() == 0 && table.getRowCount() > 0) {
      table.selectFirst();
    }
  }
}

/*
 * A field that shows suggestions in an accelerator table, filtered by the current search pattern.
 * setSuggestions stores the list and starts a search, and applyFilterText replaces the table rows
 * with the filtered result. Subclasses decide how filtering matches a pattern.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SuggestionField extends ObservableEditorField {
    private List suggestions;

    protected abstract List filterSuggestions(List suggestions, String pattern, boolean filterFlag);

    protected SuggestionField(@NotNull SearchBox searchBox, @NotNull AcceleratorTable accelerator, @Nullable Configurer configurer) {
        super(searchBox, accelerator, configurer);
        if (searchBox == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (accelerator == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            // Key handling on the search box moves focus to the table's control.
            searchBox.attachKeyHandler(accelerator.getControl());
        }
    }

    @Override
    protected void applyFilterText(@Nullable String pattern, boolean filterFlag, boolean updateFlag, @NotNull AcceleratorTable accelerator) {
        if (accelerator == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // Without suggestions the table gets an empty list.
            List items = this.suggestions != null ? this.suggestions : Collections.emptyList();
            // A null pattern or an empty list skips filtering, so all items are shown unchanged.
            if (pattern != null && items.size() > 0) {
                items = this.filterSuggestions(items, pattern, filterFlag);
            }

            accelerator.replaceRows(items, false, true);
        }
    }

    public final void setSuggestions(List suggestions) {
        this.suggestions = suggestions;
        // Searches at once so the new list appears filtered by the current pattern.
        this.search(false);
    }
}

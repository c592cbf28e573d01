/*
 * Search-as-you-type filter for the properties table. It keeps the properties whose key or
 * description contains the query text, ignoring case. After each filter pass it selects the first
 * row when nothing is selected.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilteredPropertyTable extends SuggestionField {
	private final MatcherFactory matcher = new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
	final LowLevelPropertiesPage owner;

	FilteredPropertyTable(LowLevelPropertiesPage aOwner, SearchBox box, AcceleratorTable table,
			Configurer pop) {
		super(box, table, pop);
		this.owner= aOwner;
	}

	@Override
	protected List filterSuggestions(List props, String query, boolean forTooltip) {
		TextMatcher pattern = this.matcher.create(query);
		List list = new ArrayList(props.size());

		// A property matching on both key and description is still added only once, and the input
		// order is kept.
		for (Property prop : (List<Property>) props) {
			if (pattern.doesMatch(prop.getKey()) || pattern.doesMatch(prop.getDescription())) {
				list.add(prop);
			}
		}
		return list;
	}

	@Override
	protected void applyFilterText(@Nullable String query, boolean forTooltip, boolean  asTooltip, @NotNull AcceleratorTable table) {
		if (table == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else {
			super.applyFilterText(query, forTooltip, asTooltip, table);
			// With no selection left and at least one row, the first row becomes selected; an
			// empty result leaves nothing to select.
			if (table.getSelectionCount() == 0 && table.getRowCount() > 0) {
				table.selectFirst();
			}

		}
	}
}

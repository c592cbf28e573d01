/*
 * Table column whose cell text is each dictionary entry's name; computeText casts the row object
 * to DictionaryEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DictionaryNameColumn extends TextOrderedColumn {

	public DictionaryNameColumn() {
		super(SpellStrings.getNameColumnTitle());
	}

	public String displayName(@NotNull DictionaryEntry item) {
		return item.getName();
	}

	@Override
	public String computeText(@NotNull Object item) {
		return displayName((DictionaryEntry) item);
	}
}

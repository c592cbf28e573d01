/*
 * Table column whose cell text is the absolute path of a dictionary entry's file, with computeText
 * casting each row to DictionaryEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DictionaryPathColumn extends TextOrderedColumn {

	public DictionaryPathColumn() {
		super(SpellStrings.getPathColumnTitle());
	}

	public String absolutePath(@NotNull DictionaryEntry item) {
		return item.getFile().getAbsolutePath();
	}

	@Override
	public String computeText(@NotNull Object item) {
		return absolutePath((DictionaryEntry) item);
	}
}

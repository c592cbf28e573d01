package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent view settings.
 */
public final class ViewSettings implements Persistable, Refreshable6 {

	/**
	 * Defaults apply until readFrom loads stored values.
	 */
	private boolean useBackgroundColorInFileTable = true;
	private MatchMode fileSearchPatternType = MatchMode.IGNORE_CASE;
	private String theme;
	private boolean themeChanged;

	@Override
	public boolean isUseBackgroundColorInFileTable() {
		return useBackgroundColorInFileTable;
	}

	@Override
	public MatcherFactory getMatcher(boolean visible) {
		return fileSearchPatternType.getMatcher(visible);
	}

	@Override
	@NotNull
	public MatcherFactory getSource() {
		return fileSearchPatternType.createMatcher();
	}

	/**
	 * Sets whether to use a background color in the file table.
	 *
	 * @param useBackgroundColorInFileTable true if a color should be used
	 */
	public void setUseBackgroundColorInFileTable(boolean useBackgroundColorInFileTable) {
		this.useBackgroundColorInFileTable = useBackgroundColorInFileTable;
	}

	/**
	 * Returns the pattern type for the file searching.
	 *
	 * @return the mode
	 */
	public MatchMode getFileSearchPatternType() {
		return fileSearchPatternType;
	}

	/**
	 * Sets the pattern type for the file searching.
	 *
	 * @param fileSearchPatternType the mode
	 */
	public void setFileSearchPatternType(MatchMode fileSearchPatternType) {
		this.fileSearchPatternType = fileSearchPatternType;
	}

	/**
	 * Returns the theme.
	 *
	 * @return the theme
	 */
	@Nullable
	public String getTheme() {
		return theme;
	}

	/**
	 * Sets the theme.
	 *
	 * @param theme the theme or null
	 */
	public void setTheme(@Nullable String theme) {
		// The flag is kept until consumed, so several changes in a row count as one; setting the
		// same value again does not set it.
		themeChanged |= !Objects.equals(this.theme, theme);
		this.theme = theme;
	}

	/**
	 * Returns whether the theme has been changed since last request and resets this state.
	 *
	 * @return whether the theme has changed
	 */
	public boolean consumeThemeChanged() {
		// Reading the flag clears it, so a change is reported only once.
		boolean changed = themeChanged;
		themeChanged = false;
		return changed;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) {
		writer.putBoolean("useBackgroundColorInFileTable", useBackgroundColorInFileTable);
		MatchMode.storeMode(writer, "fileSearchPatternType", fileSearchPatternType);
		writer.putString("theme", theme);
		// The pending change flag is persisted, so a change not yet consumed still counts after
		// reloading.
		writer.putBoolean("themeChanged", themeChanged);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		useBackgroundColorInFileTable = reader.getBoolean("useBackgroundColorInFileTable", useBackgroundColorInFileTable);
		fileSearchPatternType = MatchMode.loadMode(reader, "fileSearchPatternType", fileSearchPatternType);
		// A missing theme key always reads as null, unlike the other fields, which keep their
		// current values.
		theme = reader.getString("theme", null);
		themeChanged = reader.getBoolean("themeChanged", themeChanged);
	}
}

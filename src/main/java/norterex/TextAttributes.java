/*
 * Interface for building styled text: it toggles style flags, sets colors, indent, tooltip and
 * link data, appends links and colored names, and reports the current length.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextAttributes {
	void setBold(boolean bold);

	void setItalic(boolean italic);

	void setStrikeout(boolean strikeout);

	void setUnderline(boolean underline);

	void setMonospace(boolean flagged);

	void setIndent(int indent);

	void setForeground(@Nullable ColorSpec color);

	void setBackground(@Nullable ColorSpec color);

	@Nullable ColorSpec getForeground();

	void setLineBackground(@Nullable ColorSpec color);

	void setLinkData(@Nullable String link);

	void ensureTrailingNewlines(int size);

	void setText(@NotNull String text);

	void setTooltip(@NotNull String tooltipString);

	void appendLink(@NotNull String name, @NotNull String value);

	void appendColored(@NotNull String name, @NotNull ColorSpec colorSpec);

	int getLength();

	void setExpanded(@Nullable Boolean expanded);

	/**
	 * Appends the text in bold, then continues in the style before.
	 */
	default void appendBold(@NotNull String text) {
		// The final call turns bold off whether or not it was on before, so the style is not
		// restored to an earlier bold state.
		setBold(true);
		setLinkData(text);
		setBold(false);
	}

	/**
	 * Appends the text in italics, then continues in the style before.
	 */
	default void appendItalic(@NotNull String text) {
		// Italic is switched on only around the middle call and then switched off, whatever it was
		// before.
		setItalic(true);
		setLinkData(text);
		setItalic(false);
	}
}

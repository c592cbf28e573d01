package norterex;

/**
 * The text editors' caret and Enter key behaviour, as chosen in the preferences.
 */
public interface BackgroundProvider {

	/** Home first jumps to the first non-blank character of the line. */
	boolean isSmartHome();

	/** Ctrl+Home and Ctrl+End move within the line rather than to the document's ends. */
	boolean isHomeEndToLineNotDocument();

	/** The Left and Right keys do not move the caret past the start or end of a line. */
	boolean isCursorLeftRightLimitToLine();

	/** Enter indents the new line like the one before it. */
	boolean isSmartEnterAutoIndent();

	/** Enter removes the blanks at the caret. */
	boolean isSmartEnterDeleteWhitespace();

	/** Empty lines are skipped when looking for the indentation to copy. */
	boolean isSmartEnterIgnoreEmptyLinesForIndentation();
}

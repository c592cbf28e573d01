package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the current theme, as text and diff views paint with them; refresh drops the
 * colors built so far so a theme change takes effect.
 */
public interface ThemeColors2 extends ColorProvider5 {

	/**
	 * Disposes every color handed out so far.
	 */
	void refresh();

	@NotNull
	Color getControlColor(@NotNull Control control);

	@NotNull
	Color getPrimaryColor();

	@NotNull
	Color getSecondaryColor();

	@NotNull
	Color getBorderColor();

	@NotNull
	Color getSelectionColor();

	@NotNull
	Color getHighlightColor();

	boolean isDark();

	@NotNull
	Color getTextColor();

	@NotNull
	Color getLinkColor();

	@NotNull
	Color getErrorColor();


	@NotNull
	Color getAddedColor();

	@NotNull
	Color getRemovedColor();

	@NotNull
	Color getWarningColor();
}

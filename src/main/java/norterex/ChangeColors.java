/*
 * Contract for the colors, markers, decorations and hover text drawn for each index of a
 * DiffDocument, plus fixed selection, caret, line-number and separator colors. Methods marked
 * Nullable may return null, while the fixed colors are marked NotNull.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeColors
{

	@Nullable
	Object getMarker(int i, DiffDocument diffDocument);

	@Nullable
	Color getBackground(int i, DiffDocument diffDocument);

	/**
	 * Beyond the index, the result may depend on whether the item is selected, focused or
	 * highlighted.
	 */
	@Nullable
	Color getForeground(int i, DiffDocument diffDocument, boolean selected, boolean focused, boolean highlighted);

	@NotNull
	Color getDefaultColor();

	@Nullable
	Color getLineBackground(int i, DiffDocument diffDocument, boolean selected);

	@Nullable
	Color getLineForeground(int i, DiffDocument diffDocument, boolean selected);

	@NotNull
	Color getSelectionColor();

	@NotNull
	Color getCaretColor();

	@NotNull
	Color getLineNumberColor();

	@NotNull
	Color getSeparatorColor();

	Color getBlockColor(boolean selected);

	/**
	 * Returns a raw List, so element types are not checked at compile time.
	 */
	List getDecorations(int i, DiffDocument diffDocument);

	void invalidate();

	boolean isHighlighting();

	@Nullable
	String getHoverText(QStyledText qStyledText, int offset, boolean charOffsetAvailable);

}

/*
 * Base for annotate row renderers. A row counts as highlighted exactly when it is selected, and no
 * row gets a row color.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseLineRenderer extends ShadedRowColors<AnnotateRow> {

	protected BaseLineRenderer(@NotNull ThemeColors2 context) {
		super(context);
	}

	@Override
	protected final boolean isHighlighted(AnnotateRow line, boolean selected) {
		return selected;
	}

    @Nullable
	@Override
	protected Color getRowColor(AnnotateRow line) {
		return null;
	}
}

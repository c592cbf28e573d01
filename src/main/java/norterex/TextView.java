package norterex;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A text editor view as the compare and annotate panels track and connect them: its text widget,
 * where its lines are, and its selected text.
 */
public interface TextView extends EditorPane {

	@NotNull
	QStyledText getStyledText();

	Display getDisplay();

	/**
	 * @return the y position of the line in the widget
	 * @param includeLastLine whether a position below the last line is allowed
	 */
	int getLinePosition(int line, boolean includeLastLine);

	/**
	 * @return the selected text
	 */
	@NotNull
	String getSelectionText();
}

package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the spell-check menu needs of the text it is installed on: the widget, the misspelled word
 * at an offset, and a new check once the dictionary has changed.
 */
public interface EditorAccess {
	@NotNull
	StyledText getTextWidget();

	@Nullable
	MisspelledWord errorAt(int offset);

	void recheck();
}

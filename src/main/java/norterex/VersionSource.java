package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lines of an editable text together with a version token, so a caller can tell whether the text
 * changed since it took the token.
 */
public interface VersionSource {

	@NotNull
	String getLine(int lineIndex);

	/**
	 * @return the object behind the line, or null when the index is out of range
	 */
	@Nullable
	Object getLineObject(int lineIndex);

	int getLineCount();

	void addListener(@NotNull SourceListener listener);

	void removeListener(SourceListener listener);

	/**
	 * @return whether the text changed since the token was taken from {@link #currentToken()}
	 */
	boolean isChangedSince(@NotNull Object token);

	@NotNull
	Object currentToken();

	/**
	 * @return the selected range, start and end offset
	 */
	@NotNull
	Point getValue();
}

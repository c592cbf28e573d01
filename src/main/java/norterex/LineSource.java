package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text that can be read line by line by index, such as the content of an editor.
 */
public interface LineSource {

	int getLineCount();

	/**
	 * The line at the index, with its line ending.
	 */
	@NotNull
	String getLine(int index);
}

/*
 * Gives read access to a single line of the left or right side by index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DiffLineSource {
	@NotNull
	String getLeftLine(int index);

	@NotNull
	String getRightLine(int index);
}

/*
 * Contract for one detail line that writes itself into the given text attributes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface InfoWriter {
	void write(@NotNull TextAttributes attrs);
}

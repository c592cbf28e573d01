/*
 * Drop target contract with two check-then-act pairs: one keyed by a feedback code, one by x and y
 * coordinates.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Drop interface.
 */
public interface DropHandler {

	boolean canDropOn(@NotNull final List list, int feedback);

	void dropOn(@NotNull final List list, final int feedback);

	boolean canDropAt(@NotNull final List list, final int x, final int y);

	void dropAt(@NotNull final List list, final int x, final int y);
}

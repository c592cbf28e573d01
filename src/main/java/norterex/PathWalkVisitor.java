package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Callback for each tree entry met while a path is walked; returning false stops the walk.
 */
public interface PathWalkVisitor {
	boolean visit(@NotNull Object entry, String[][] paths, @NotNull List results, boolean recurse);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the node of a commit that the walk referred to as a parent but never reached.
 */
public interface NodeFactory {

	@NotNull
	LogRow createNode(@NotNull TextSource2 key);
}

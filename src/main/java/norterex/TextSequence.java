/*
 * A DiffLineSource that also reports each side's line count and builds the LineSequence2 that the
 * block diff runs on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextSequence extends DiffLineSource {
	@NotNull
	LineSequence2 createSequence(@NotNull CancelChecker monitor);

	int getLeftLength();

	int getRightLength();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives branches one at a time, for example the branches a push has to include.
 */
public interface BranchConsumer {

	void accept(@NotNull BranchName branch);
}

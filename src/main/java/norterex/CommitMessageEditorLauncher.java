/*
 * Prepares a commit message editor for a commit and hands it to the consumer; the shown callers
 * pass a null message and build their dialog inside the consumer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitMessageEditorLauncher {

	void launchEditor (@NotNull CommitInfo4 commit, @Nullable String message,
		@NotNull DialogParent context, @NotNull MessageFormConsumer consumer);

}

/*
 * Contract for building commit message text from two identities, an optional message, an indent, a
 * timestamp and an optional encoding; DEFAULT supplies a shared implementation.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitMessageFormatter2 {
	CommitMessageFormatter2 DEFAULT = new DefaultCommitMessageFormatter();

	String formatMessage(@NotNull PersonIdent author, @NotNull PersonIdent author2, @Nullable String message, @NotNull String indent, long timestamp, @Nullable String encoding);
}

/*
 * Package-private stateless implementation of CommitMessageFormatter2, created once for its
 * DEFAULT constant; because it keeps no fields, that one instance can be shared freely.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DefaultCommitMessageFormatter implements CommitMessageFormatter2 {
	@Override
	public String formatMessage(@NotNull PersonIdent author, @NotNull PersonIdent author2, @Nullable String message, @NotNull String indent, long timestamp, @Nullable String encoding) {
		return encoding;
	}
}

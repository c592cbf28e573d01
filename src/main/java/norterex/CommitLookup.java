/*
 * Resolves a commit id to a cached commit and may fail with an I/O error.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface CommitLookup
{
	CachedCommit lookupCommit(@NotNull TextSource2 id) throws IOException;
}

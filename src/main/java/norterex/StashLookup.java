/*
 * Read-only access to stash data: the hashes of all stashes and the log entry of one stash, as
 * StashIndex provides.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StashLookup {

	@NotNull
	Set getStashHashes();

	@Nullable
	StashEntry2 getStashEntry(TextSource2 commit);

}

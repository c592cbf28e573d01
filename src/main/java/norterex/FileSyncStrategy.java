/*
 * Contract for writing one entry from an optional message, a source file, two long values and a
 * TransferStats accumulator, failing with GitException; NULL_CHECKING and DEFAULT are shared
 * instances.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileSyncStrategy {
	FileSyncStrategy NULL_CHECKING = new NullCheckingFileSync();
	FileSyncStrategy DEFAULT = new GitGc();

	void writeEntry(
		@Nullable String message,
		@NotNull File src,
		long disp,
		long dl,
		@NotNull TransferStats transferStats
	) throws GitException;
}

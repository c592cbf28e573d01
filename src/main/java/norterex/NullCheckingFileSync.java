/*
 * FileSyncStrategy whose writeEntry does nothing with any argument; FileSyncStrategy.NULL_CHECKING
 * holds a shared instance.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NullCheckingFileSync implements FileSyncStrategy {
	@Override
	public void writeEntry(@Nullable String message, @NotNull File src, long disp, long dl, @NotNull TransferStats transferStats) {
	}
}

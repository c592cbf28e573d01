/*
 * Background work for a refresh that reports to a monitor, checks a cancel token, and may return
 * an EdtResult or null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UpdateRequest {
    @Nullable
    EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws TaskCancelledException;
}

/*
 * Work that a RefreshScheduler runs; it may stop early by throwing TaskCancelledException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CancellableTask {

  void run(@NotNull CancelToken runner) throws TaskCancelledException;

}

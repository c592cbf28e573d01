/*
 * Runs CancellableTask work; ModelRefresher calls waitIdle before running a refresh itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefreshScheduler {

  void schedule(@NotNull CancellableTask runner);

  void waitIdle();
}
